/*
 * Collects sensor profiles from child admin sites and stores them in the local database. For each
 * site that the neighbor manager returns, the site's admin servers are tried in order. The profile
 * XML is fetched over SOAP, parsed with the "collection" parser, and saved through a command keyed
 * by the site name. The first server that completes all three steps ends the search for that site.
 * A failing step logs a warning and moves on to the next server.
 */
package org.jalrelin.data.batch;

import java.net.URL;
import java.util.Iterator;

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
import org.jalrelin.data.tools.NeighborManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChildProfileMergeBatch implements AbstractBatch {
	int m_Interval;
	public ChildProfileMergeBatch() {
		ConfigManager config = ConfigManager.getInstance();
		m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:childProfileMerger/c:interval/text()");
		// A missing or non-positive interval falls back to 3600.
		if (m_Interval <= 0) m_Interval = 3600;
	}
	public int interval() {
		return m_Interval;
	}
	public void execute() throws Exception {
		LogManager.postNormal("master.childProfileMerger.begin", null);
		NeighborManager neighbor = NeighborManager.getInstance();
		AbstractData[] adminSites = neighbor.getChildrenAdminSite();
		// With no child sites the batch only logs its begin and end messages.
		if (adminSites != null) {
			for (int i = 0; i < adminSites.length; i ++) {
				AbstractData adminSite = adminSites[i];
				String site = (String)adminSite.getAttribute("name");
				Iterator itr = adminSite.getChildren().iterator();
				boolean b_succeeded = false;
				// The loop stops at the first server whose profile was stored, so later servers of
				// the same site are not contacted.
				while (itr.hasNext() && !b_succeeded) {
					AbstractData adminServer = (AbstractData)itr.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					// Only servers offering the Admin200703 service are used. A missing linkStatus
					// counts as up, and any other value than "up" skips the server.
					if (service.equals("Admin200703") && (linkStatus == null || linkStatus.equals("up"))) {
						String profileAll = null;
						try {
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							profileAll = admin.getProfileAll();
						} catch (Exception e) {
							LogManager.postWarning
								("master.childProfileMerger.warning", "Service access failure: " + e.getMessage());
							// Each continue in this block drops the rest of the attempt and goes
							// straight to the next server of the same site.
							continue;
						}
						// A null profile skips parsing and saving and leaves b_succeeded false.
						if (profileAll != null) {
							Document doc = Xml.parseXml(profileAll);
							if (doc == null) {
								LogManager.postWarning("master.childProfileMerger.warning", "XML parse failure");
								continue;
							}
							AbstractData sensorCollection = null;
							try {
								Element xml = doc.getDocumentElement();
								ParserFactory pf = ParserFactory.getInstance();
								AbstractParser sensorCollection_parser = pf.get("collection");
								sensorCollection = sensorCollection_parser.parse(xml);
							} catch (Exception e) {
								LogManager.postWarning
									("master.childProfileMerger.warning", "While parsing the data: " + e.getMessage());
								continue;
							}
							try {
						    	IDbCommand command = CommandFactory.createSetAdminProfileCommand(site, sensorCollection);
							    DatabaseAdapter db = DatabaseAdapter.getInstance();
							    db.postCommand(command);
						    	if (!command.succeeded()) {
									LogManager.postWarning("master.childProfileMerger.warning", "While saving the data");
									continue;
						    	}
						    	// This is set only after the save command reports success, and it
						    	// ends the server loop for this site.
						    	b_succeeded = true;
							} catch (Exception e) {
								LogManager.postWarning
									("master.childProfileMerger.warning", "While saving the data: " + e.getMessage());
								continue;
						    }
						}
					}
					if (!b_succeeded)
						LogManager.postError("master.childProfileMerger.error", "Site access failure: " + site);
				}
			}
		}
		LogManager.postNormal("master.childProfileMerger.end", null);
	}
	public String getBatchName() {
		return "ChildProfileMerge";
	}
}
