/*
 * Replicates the admin data of a master node onto this slave node. It asks the master's
 * Admin200703 SOAP service for a replication document, parses it with the "adminReplicate" parser,
 * and posts a restore command built from the result to the local database. Every failure path logs
 * and returns early, so the end message is posted only after a successful restore.
 */
package org.jalrelin.data.batch;

import java.net.URL;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CopyAdminBatch implements AbstractBatch {
	int m_Interval;
	String m_MasterAdminURL;
	public CopyAdminBatch() {
		ConfigManager config = ConfigManager.getInstance();
		m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyAdmin/c:interval/text()");
		m_MasterAdminURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:masterAdminURL/text()");
		// A missing or non-positive interval falls back to 600.
		if (m_Interval <= 0) m_Interval = 600;
	}
	public int interval() {
		return m_Interval;
	}
	public void execute() throws Exception {
		LogManager.postNormal("slave.copyAdmin.begin", null);
		// Without a configured master admin URL, no service is contacted.
		if (m_MasterAdminURL == null) {
			LogManager.postError("slave.copyAdmin.error", "MasterAdminURL Error");
			return;
		}
		String replicated_xml = null;
		try {
			Admin200703Service srv = new Admin200703ServiceLocator();
			Admin200703_PortType admin = srv.getAdmin200703(new URL(m_MasterAdminURL));
			replicated_xml = admin.replicate();
		} catch (Exception e) {
			LogManager.postError("slave.copyAdmin.error", e.getMessage());
			return;
		}
		if (replicated_xml == null) {
			LogManager.postError("slave.copyAdmin.error", "Failed to get master's replication file.");
			return;
		}
		try {
			// A null parse result makes getDocumentElement throw, and the handler below catches
			// that like any parser or database exception.
			Document doc = Xml.parseXml(replicated_xml);
			Element root = doc.getDocumentElement();
			ParserFactory pf = ParserFactory.getInstance();
			AbstractParser adminReplicate_parser = pf.get("adminReplicate");
			AbstractData adminReplicate = adminReplicate_parser.parse(root);
		    DatabaseAdapter db = DatabaseAdapter.getInstance();
		    IDbCommand command = CommandFactory.createRestoreAdminCommand(adminReplicate);
		    db.postCommand(command);
		    // A restore that reports failure without throwing is logged here and also ends the
		    // run.
		    if (!command.succeeded()) {
				LogManager.postError("slave.copyAdmin.error", "Failed to parse or save master's replication file.");
				return;
		    }
		} catch (Exception e) {
			LogManager.postNormal("slave.copyAdmin.error", e.getMessage());
			return;
		}
		LogManager.postNormal("slave.copyAdmin.end", null);
	}
	public String getBatchName() {
		return "CopyAdmin";
	}
}
