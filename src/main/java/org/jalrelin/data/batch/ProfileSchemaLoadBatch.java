/*
 * Fetches the profile schema from the parent admin site and stores it locally. The parent site's
 * children are tried in order, and only those with service "Admin200703" and a missing or "up"
 * link status are used. For each one, the schema is downloaded, parsed with the "adminSchema"
 * parser and saved with a set-admin-schema command. Any failure logs a warning and moves on to the
 * next server. The first save that succeeds ends the search. If no parent site exists or no server
 * succeeds, an error is logged instead of the end message.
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

/*
 *	Loads the profile schema from a parent admin server and stores it.
 */
public class ProfileSchemaLoadBatch implements AbstractBatch {
    
    int m_Interval = 0;
    
    public ProfileSchemaLoadBatch() {
        ConfigManager config = ConfigManager.getInstance();
        m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:profileSchemaLoader/c:interval/text()");
        if (m_Interval <= 0) m_Interval = 3600;
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#interval()
     */
    public int interval() {
        return m_Interval;
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#execute()
     */
    public void execute() throws Exception {
        LogManager.postNormal("master.profileSchemaLoader.begin", null);
        
        boolean b_succeeded = false;
        String schema = null;
        NeighborManager neighbor = NeighborManager.getInstance();
        AbstractData adminSite = neighbor.getParentAdminSite();
        if (adminSite != null) {
            Iterator itr = adminSite.getChildren().iterator();
            // The !b_succeeded test stops the search right after the first server whose schema was
            // saved.
            while (itr.hasNext() && !b_succeeded) {
                AbstractData adminServer = (AbstractData) itr.next(); // attribute-set
                String service = (String) adminServer.getAttribute("service");
                String url = (String) adminServer.getAttribute("url");
                String linkStatus = (String) adminServer.getAttribute("linkStatus");
                // A server with no linkStatus attribute is treated as up.
                if (service.equals("Admin200703") &&
                    (linkStatus == null || linkStatus.equals("up"))) {
                    try {
                        Admin200703Service srv = new Admin200703ServiceLocator();
                        Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
                        schema = admin.getSchema();
                    } catch (Exception e) {
                        LogManager.postWarning("master.profileSchemaLoader.warning", "While accessing a remote service: " + e.getMessage());
                        // Each continue moves to the next server, so one unreachable server does
                        // not stop the search.
                        continue;
                    }
                    // A null schema moves to the next server without any warning being logged.
                    if (schema != null) {
                        AbstractData adminSchema = null;
                        Document doc = Xml.parseXml(schema);
                        // Xml.parseXml returning null counts as a parse failure for this server.
                        if (doc == null) {
                            LogManager.postWarning("master.profileSchemaLoader.warning", "XML parse failure");
                            continue;
                        }
                        try {
                            Element xml = doc.getDocumentElement();
                            ParserFactory pf = ParserFactory.getInstance();
                            AbstractParser adminSchema_parser = pf.get("adminSchema");
                            adminSchema = adminSchema_parser.parse(xml);
                        } catch (Exception e) {
                            LogManager.postWarning("master.profileSchemaLoader.warning", "While parsing a schema: " + e.getMessage());
                            continue;
                        }
                        try {
                            IDbCommand command = CommandFactory.createSetAdminSchemaCommand(adminSchema);
                            DatabaseAdapter db = DatabaseAdapter.getInstance();
                            db.postCommand(command);
                            if (command.succeeded()) {
                                // Setting the flag ends the while loop, so later servers are not
                                // contacted.
                                b_succeeded = true; 
                            } else {
                                LogManager.postWarning("master.profileSchemaLoader.warning", "Failed to save the gotton schema");
                                continue;
                            }
                        } catch (Exception e) {
                            LogManager.postWarning("master.profileSchemaLoader.warning", e.getMessage());
                            continue;
                        }
                    }
                }
            }
        }
        // Exceptions thrown outside the inner try blocks, for example while reading the parent
        // site or its children, are not caught here and propagate to the caller of execute.
        if (b_succeeded && adminSite != null) {
            LogManager.postNormal("master.profileSchemaLoader.end", null);
        } else {
            LogManager.postError("master.profileSchemaLoader.error", "Failed to get the schema");
        }
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#getBatchName()
     */
    public String getBatchName() {
        // Name under which this batch is identified.
        return "ProfileSchemaLoad";
    }

}
