/*
 * Copies replicated profile data from a master into the local database, one time window at a time.
 * execute reads the recorded end time for "profileArchive", or the configured default start if
 * none is recorded. It stops once that time is later than now minus the threshold. Otherwise it
 * asks the master for the window from that time to that time plus the scope, parses the returned
 * XML, restores it, and records the window end as the next start. Before each window the admin
 * service is asked for a replication URL, which can replace m_MasterURL for this run and later
 * runs.
 */
package org.jalrelin.data.batch;

import java.net.URL;
import java.util.Calendar;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.replicate.GetSlaveReplicationProfileCommand;
import org.jalrelin.data.replicate.ParserFactory;
import org.jalrelin.data.replicate.RestoreProfileCommand;
import org.jalrelin.data.replicate.SetSlaveReplicationProfileCommand;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.soap.client.DataManagerReplication;
import org.jalrelin.data.soap.client.DataManagerReplicationService;
import org.jalrelin.data.soap.client.DataManagerReplicationServiceLocator;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 *	Copy Data Manager Worker.
 */
public class CopyProfileBatch implements AbstractBatch {
    
    /**
     * Value returned by interval(); the constructor turns zero or negative values into 600.
     */
    int m_Interval = 0;
    String m_MasterURL = null;
    String m_MasterAdminURL = null;
    /**
     * W3C timestamp used as the first window start while no recorded end time exists for
     * "profileArchive".
     */
    String m_DefaultStart = null;
    /**
     * How far behind the current time the copy loop stops, counted in m_ThresholdTimeBase units.
     */
    int m_ThresholdTime = 0;
    
    /* second, minute, hour, day or month */
    String m_ThresholdTimeBase = null;
    
    /**
     * Width of each replication window; the constructor replaces zero or negative values with 600.
     */
    int m_ScopeTime = 0;
    
    /* second, minute, hour, day or month */
    String m_ScopeTimeBase = null;
    
    public CopyProfileBatch() {
        // Configuration
        ConfigManager config = ConfigManager.getInstance();
        m_MasterURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:masterURL/text()");
        m_MasterAdminURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:masterAdminURL/text()");
        m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyAdmin/c:interval/text()");
        m_DefaultStart = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:profileUpdate/c:start/text()");
        m_ThresholdTime = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:profileUpdate/c:thresholdTime/text()");
        m_ThresholdTimeBase = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:profileUpdate/c:thresholdTimeBase/text()");
        m_ScopeTime = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:profileUpdate/c:scopeTime/text()");
        m_ScopeTimeBase = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:profileUpdate/c:scopeTimeBase/text()");
        // Validation
        if (m_Interval <= 0) m_Interval = 600;
        // Only negative values are replaced, so zero is kept. With zero, the loop keeps copying
        // windows until the recorded start passes the current moment.
        if (m_ThresholdTime < 0) m_ThresholdTime = 600;
        // A missing or unknown unit falls back to seconds, so a threshold of 600 with no unit
        // means ten minutes.
        if (m_ThresholdTimeBase == null || !m_ThresholdTimeBase.matches("second|minute|hour|day|month")) m_ThresholdTimeBase = "second";
        if (m_ScopeTime <= 0) m_ScopeTime = 600;
        if (m_ScopeTimeBase == null || !m_ScopeTimeBase.matches("second|minute|hour|day|month")) m_ScopeTimeBase = "second";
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
        LogManager.postNormal("slave.copyDataManager.profileUpdate.begin", null);
        // Cleared only when a restore or the recording of the window end fails. The usual way out
        // of the loop is the break once the start has caught up.
        boolean bTry = true;
        
        try {
            // in, carried conditions
            Calendar comparator = null;
            Calendar from = null;
            Calendar to = null;
            
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Loop: upto now
            while (bTry) {
                // Set basic parameters by execution conditions
                
                // "From" parameter
                GetSlaveReplicationProfileCommand gscommand = new GetSlaveReplicationProfileCommand("profileArchive");
                // The start is re-read from the database on each pass, so it picks up the end time
                // that the previous pass stored with SetSlaveReplicationProfileCommand.
                db.postCommand(gscommand);
                if (gscommand.succeeded()) {
                    from = gscommand.getDone();
                } else {
                    from = W3CTimestamp.parse(m_DefaultStart);
                }
                
                // "Comparator" parameter
                comparator = Calendar.getInstance();
                // comparator is now minus the threshold. For example, 600 seconds at 12:00:00
                // gives 11:50:00: a start of 11:55:00 ends the loop, while 11:40:00 copies another
                // window. A start equal to comparator does not end it.
                if (m_ThresholdTimeBase.equals("second"))
                    comparator.add(Calendar.SECOND, -m_ThresholdTime);
                else if (m_ThresholdTimeBase.equals("minute"))
                    comparator.add(Calendar.MINUTE, -m_ThresholdTime);
                else if (m_ThresholdTimeBase.equals("hour"))
                    comparator.add(Calendar.HOUR, -m_ThresholdTime);
                else if (m_ThresholdTimeBase.equals("day"))
                    comparator.add(Calendar.DAY_OF_MONTH, -m_ThresholdTime);
                else if (m_ThresholdTimeBase.equals("month"))
                    comparator.add(Calendar.MONTH, -m_ThresholdTime);

                // End case
                if (from.after(comparator)) break;

                // "To" parameter
                to = Calendar.getInstance();
                // to begins as a copy of from and is then moved forward by the scope. For example,
                // a start of 10:00:00 with scope 600 seconds asks the master for 10:00:00 to
                // 10:10:00.
                to.setTimeInMillis(from.getTimeInMillis());
                if (m_ScopeTimeBase.equals("second"))
                    to.add(Calendar.SECOND, m_ScopeTime);
                else if (m_ScopeTimeBase.equals("minute"))
                    to.add(Calendar.MINUTE, m_ScopeTime);
                else if (m_ScopeTimeBase.equals("hour"))
                    to.add(Calendar.HOUR, m_ScopeTime);
                else if (m_ScopeTimeBase.equals("day"))
                    to.add(Calendar.DAY_OF_MONTH, m_ScopeTime);
                else if (m_ScopeTimeBase.equals("month"))
                    to.add(Calendar.MONTH, m_ScopeTime);
                
                LogManager.postNormal("slave.copyDataManager.profileUpdate.message", "Updating profile at " + W3CTimestamp.toString(from));
                
                // Find Master Data Manager
                try {
                    Admin200703Service admins = new Admin200703ServiceLocator();
                    Admin200703_PortType admin = admins.getAdmin200703(new URL(m_MasterAdminURL));
                    String masterURL = admin.queryService("DataManagerReplication200703");
                    if (masterURL != null && masterURL.startsWith("http://")) m_MasterURL = masterURL;
                }
                catch (Exception err) {
                    err.printStackTrace();
                }
                
                // (1) Load
                    
                // Set
                DataManagerReplicationService drps = new DataManagerReplicationServiceLocator();
                // Exceptions from here on (bad URL, remote call, XML parse, restore) leave the
                // loop for the outer catch. The window end has not been recorded yet, so the next
                // run asks for the same window again.
                DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterURL));
                String dataManager_string = srv.replicateProfile(W3CTimestamp.toString(from), W3CTimestamp.toString(to));
                
                // Parse
                Document doc = Xml.parseXml(dataManager_string);
                Element dataManager_xml = doc.getDocumentElement();
                // The master's reply is turned into profile data by the "replicateDataManager"
                // parser from the replicate package's factory.
                AbstractParser dm_parser = ParserFactory.getInstance().get("replicateDataManager");
                AbstractData dataManager = dm_parser.parse(dataManager_xml);
                    
                IDbCommand command = new RestoreProfileCommand(dataManager);
                db.postCommand(command);
                // The window end is stored only after the restore succeeds. This keeps a failed
                // window from being skipped, because the next pass and the next run start from the
                // stored value.
                if (command.succeeded()) {
                    // Set back slave replication profile
                    IDbCommand sscommand = new SetSlaveReplicationProfileCommand("profileArchive", to);
                    db.postCommand(sscommand);
                    if (sscommand.succeeded()) {
                        LogManager.postNormal("slave.copyDataManager.profileUpdate.message", "Successfully loaded.");
                    } else {
                        LogManager.postError("slave.copyDataManager.profileUpdate.error", "Failed to update \"slave replication profile\".");
                        // Ends the loop without an exception, so the end message is still logged
                        // after this error.
                        bTry = false;
                    }
                } else {
                    LogManager.postError("slave.copyDataManager.profileUpdate.error", "Failed to save replicated profile.");
                        bTry = false;
                }
            }
        }
        catch (Exception e) {
            // Returns before the end message, so a run that threw logs an error but no end
            // message.
            LogManager.postError("slave.copyDataManager.profileUpdate.error", e.getMessage());
            return;
        }
        
        LogManager.postNormal("slave.copyDataManager.profileUpdate.end", null);
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#getBatchName()
     */
    public String getBatchName() {
        // Name under which this batch is identified.
        return "CopyProfile";
    }

}
