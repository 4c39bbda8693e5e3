/*
 * Refreshes the admin profile for this site from the data manager's profiles. Each run first posts
 * an invalidation of admin profile entries older than the cache validity time. It then loads all
 * profiles and, if that load succeeds, stores them as the admin profile under this site's name.
 * Command failures are logged and the run continues. An exception logs an error and skips the end
 * message.
 */
package org.jalrelin.data.batch;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.InvalidateOldAdminProfileCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.data.tools.NeighborManager;

public class DataManagerProfileMergeBatch implements AbstractBatch {
    
    int m_Interval = 0;
    
    /**
     * Age passed to InvalidateOldAdminProfileCommand; the constructor turns zero or negative
     * values into 7200.
     */
    int m_CacheValidityTime = 0;
    
    public DataManagerProfileMergeBatch() {
        ConfigManager config = ConfigManager.getInstance();
        m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:dataManagerProfileMerger/c:interval/text()");
        if (m_Interval <= 0) m_Interval = 1200;
        m_CacheValidityTime = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:dataManagerProfileMerger/c:cacheValidityTime/text()");
        if (m_CacheValidityTime <= 0) m_CacheValidityTime = 7200;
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
        LogManager.postNormal("master.dataManagerProfileManager.begin", null);
        
        try {
            AbstractData profile = null;
            NeighborManager neighbor = NeighborManager.getInstance();
            
            // Load profile from datamanager
            IDbCommand getCommand = CommandFactory.createGetProfileAllCommand();
            
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // (1)
            // Invalidate old profile
            IDbCommand invalidateCommand = new InvalidateOldAdminProfileCommand(m_CacheValidityTime);
            // The outcome of the invalidation is not checked, so the profile load runs whether it
            // succeeded or not.
            db.postCommand(invalidateCommand);
            
            // Get profile
            db.postCommand(getCommand);
            // When the load fails, profile stays null and the admin profile is left unchanged by
            // step (2).
            if (getCommand.succeeded()) {
                profile = getCommand.getResult();
            } else {
                LogManager.postError("master.dataManagerProfileManager.error", "While loading profile from datamanager");
            }
            
            // The site name is looked up even when no profile was loaded.
            String site = neighbor.getThisSiteName();
            
            // (2)
            // Set to admin
            
            if (profile != null) {
                // The whole loaded profile set is stored under this site's name.
                IDbCommand command = CommandFactory.createSetAdminProfileCommand(site, profile);
                db.postCommand(command);
                if (!command.succeeded()) {
                    LogManager.postError("master.dataManagerProfileManager.error", "While setting adminProfile");
                }
            }
        }
        catch (Exception e) {
            LogManager.postError("master.dataManagerProfileManager.error", e.getMessage());
            // Returns before the end message, so a run that threw logs only begin and the error.
            return;
        }
        
        LogManager.postNormal("master.dataManagerProfileManager.end", null);
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#getBatchName()
     */
    public String getBatchName() {
        return "DataManagerProfileMerge";
    }

}
