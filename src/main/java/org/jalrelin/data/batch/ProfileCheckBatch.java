/*
 * Checks every combined profile against the profile schema and reports the problems found. execute
 * loads all profiles with GetProfileAllCommand and passes each child to
 * ProfileSchemaProcessor.validateAttribute. It logs each returned string at the configured level.
 * Level "null" turns the check off, and the run then logs only begin and end.
 */
package org.jalrelin.data.batch;

import java.util.Collection;
import java.util.Iterator;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetProfileAllCommand;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.data.tools.ProfileSchemaProcessor;

/*
 *	An implement of AbstractBatch , which processes process checking profile integrity of each combined.
 */
public class ProfileCheckBatch implements AbstractBatch {
    
    int m_Interval = 0;
    
    /**
     * One of null, normal, warning or error. The constructor turns a missing or other value into
     * "error", so the comparisons in execute always match one of the four.
     */
    String m_OutputLevel = null;
    
    public ProfileCheckBatch() {
        ConfigManager config = ConfigManager.getInstance();
        m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:profileChecker/c:interval/text()");
        if (m_Interval <= 0) m_Interval = 600;
        m_OutputLevel = config.getStringParameter("/c:jalrelinConfiguration/c:master/c:profileChecker/c:errOutputLevel/text()");
        if (m_OutputLevel== null) m_OutputLevel = "error";
        else if (!m_OutputLevel.matches("null|normal|warning|error")) m_OutputLevel = "error";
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
        LogManager.postNormal("master.profileChecker.begin", null);
        
        // With level "null" no database access happens at all; the end message is still logged for
        // a consistent begin/end pair.
        if (m_OutputLevel.equals("null")) {
            LogManager.postNormal("master.profileChecker.end", null);
            return;
            }
        try {
            // do profile check procedure
            
            // (1) Load all profiles
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            IDbCommand command = new GetProfileAllCommand();
            db.postCommand(command);
            // If the load fails, no message is logged beyond begin and end.
            if (command.succeeded()) {
                AbstractData collection = command.getResult();
                
                // (2) Check a profile
                ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();
                // A null child collection means there are no profiles to check, and the run ends
                // normally.
                Collection children = collection.getChildren();
                if (children != null) {
                    Iterator itr = children.iterator();
                    while (itr.hasNext()) {
                        AbstractData combined = (AbstractData) itr.next();
                        // A null result means the profile passed. Otherwise each returned string
                        // becomes its own log entry, so a profile with three problems produces
                        // three entries.
                        String[] warnings = schema.validateAttribute(combined);
                        if (warnings != null) {
                            if (m_OutputLevel.equals("normal")) {
                                for (int i = 0; i < warnings.length; i++)
                                    LogManager.postNormal("master.profileChecker.message", warnings[i]);
                            } else if (m_OutputLevel.equals("warning")) {
                                for (int i = 0; i < warnings.length; i++)
                                    LogManager.postWarning("master.profileChecker.warning", warnings[i]);
                            } else if (m_OutputLevel.equals("error")) {
                                for (int i = 0; i < warnings.length; i++)
                                    LogManager.postError("master.profileChecker.error", warnings[i]);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Returns before the end message; an exception while checking one profile also stops
            // the checks for the rest.
            LogManager.postError("master.profileChecker.error", e.getMessage());
            return;
        }
        
        LogManager.postNormal("master.profileChecker.end", null);
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#getBatchName()
     */
    public String getBatchName() {
        // Name under which this batch is identified.
        return "ProfileCheck";
    }

}
