/*
 * Copies the master's latest data onto this slave in a single pass. It first asks the master admin
 * service for the current replication service URL, then calls replicateLatestData there. It parses
 * the XML reply with the "replicateDataManager" parser and posts a restore command to the local
 * database. Exceptions are caught inside, so the end message is posted whether or not the copy
 * succeeded.
 */
package org.jalrelin.data.batch;

import java.net.URL;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.replicate.ParserFactory;
import org.jalrelin.data.replicate.RestoreLatestDataCommand;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.soap.client.DataManagerReplication;
import org.jalrelin.data.soap.client.DataManagerReplicationService;
import org.jalrelin.data.soap.client.DataManagerReplicationServiceLocator;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CopyLatestDataBatch implements AbstractBatch {
	int m_Interval;
	String m_MasterURL;
	String m_MasterAdminURL;
	public CopyLatestDataBatch() {
		ConfigManager config = ConfigManager.getInstance();
		m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:latestDataUpdate/c:interval/text()");
		m_MasterURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:masterURL/text()");
		m_MasterAdminURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:masterAdminURL/text()");
		// A missing or non-positive interval falls back to 60.
		if (m_Interval <= 0) m_Interval = 60;
	}
	public int interval() {
		return m_Interval;
	}
	public void execute() throws Exception {
		LogManager.postNormal("slave.copyDataManager.latestDataUpdate.begin", null);
		try {
			try {
			    Admin200703Service admins = new Admin200703ServiceLocator();
			    Admin200703_PortType admin = admins.getAdmin200703(new URL(m_MasterAdminURL));
			    String masterURL = admin.queryService("DataManagerReplication200703");
			    if (masterURL != null && masterURL.startsWith("http://"))
			    	m_MasterURL = masterURL;
			} catch (Exception e) {
				e.printStackTrace();
			}

			DataManagerReplicationService drps= new DataManagerReplicationServiceLocator();
			DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterURL));
			String dataManager_string = srv.replicateLatestData();
			// A null parse result makes getDocumentElement throw, and the outer handler logs that
			// like any connection, parse or database error.
			Document doc = Xml.parseXml(dataManager_string);
			Element dataManager_xml = doc.getDocumentElement();
			AbstractParser dm_parser = ParserFactory.getInstance().get("replicateDataManager");
			AbstractData dataManager = dm_parser.parse(dataManager_xml);
		    DatabaseAdapter db = DatabaseAdapter.getInstance();
		    IDbCommand command = new RestoreLatestDataCommand(dataManager);
		    db.postCommand(command);
		    // A restore that reports failure without throwing is logged here, and the batch still
		    // ends normally.
		    if (!command.succeeded())
				LogManager.postError("slave.copyDataManager.latestDataUpdate.error", 
					"Failed to copy master's latest data.");
		} catch (Exception e) {
			LogManager.postError("slave.copyDataManager.latestDataUpdate.error", e.getMessage());
		}
		LogManager.postNormal("slave.copyDataManager.latestDataUpdate.end", null);
	}
	public String getBatchName() {
		return "CopyLatestData";
	}
}
