/*
 * Reports sensors that are marked as working but whose latest raw reading is older than a
 * threshold. The inner CheckStoppedSensorCommand runs one SQL query through
 * DatabaseAdapter.postCommand. It reads its cutoff from the enclosing batch's threshold fields and
 * collects one map per matching combined sensor. execute then logs a line with the owner and id of
 * each sensor at the configured level. Level "null" skips the query entirely.
 */
package org.jalrelin.data.batch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.W3CTimestamp;

/*
 *	An implement of AbstractBatch , which processes process checking emergency stop of sensor device.
 */
public class SensorLivingCheckBatch implements AbstractBatch {
    
    int m_Interval = 0;
    
    /**
     * Amount of time without readings before a sensor counts as stopped; zero or negative becomes
     * 3, so with the default unit a sensor is reported after three days.
     */
    int m_ThresholdTime = 0;
    
    /**
     * Unit of m_ThresholdTime; only minute, hour and day are accepted, and anything else becomes
     * "day".
     */
    String m_ThresholdTimeBase = null;
    
    /**
     * One of null, normal, warning or error; a missing or other value becomes "error".
     */
    String m_OutputLevel = null;
    
    /**
     * Non-static inner class: it reads m_ThresholdTime and m_ThresholdTimeBase from the enclosing
     * batch, so it can only be created through a batch instance. Results are returned through
     * getStoppedSensorCollection, not getResult.
     */
    public class CheckStoppedSensorCommand implements IDbCommand {
        
        /**
         * Each entry is a Map with keys id, ownerName and ownerMailAddress.
         */
        Collection m_Collection;
        /**
         * Stays false until every row has been read, so any exception leaves it false.
         */
        boolean m_Succeeded;
        
        public CheckStoppedSensorCommand() {
            m_Collection = new ArrayList();
        }
        
        /* (non-Javadoc)
         *	@see org.jalrelin.data.db.IDbCommand#succeeded()
         */
        public boolean succeeded() {
            return m_Succeeded;
        }
        
        /* (non-Javadoc)
         *	@see org.jalrelin.data.db.IDbCommand#getResult()
         */
        public AbstractData getResult() {
            // Always null; callers read getStoppedSensorCollection instead.
            return null;
        }
        
        public Collection getStoppedSensorCollection() {
            return m_Collection;
        }
        
        /* (non-Javadoc)
         *	@see org.jalrelin.data.db.IDbCommand#getCommandName()
         */
        public String getCommandName() {
            return "CheckStoppedSensor";
        }
        
        /* (non-Javadoc)
         *	@see org.jalrelin.data.db.IDbCommand#getImplVersion()
         */
        public short getImplVersion() {
            return 0x0100;
        }
        
        /* (non-Javadoc)
         *	@see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
         */
        public void execCommand(Connection connection, Map conf) throws Exception {
            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                
                // Detect discon Elements
                Calendar cal = Calendar.getInstance();
                // The cutoff is now minus the threshold. For example, 3 days at noon gives noon
                // three days earlier. Any sensor element whose latest reading is older than that
                // makes its combined sensor match.
                if (m_ThresholdTimeBase.equals("day")) {
                    cal.add(Calendar.DAY_OF_MONTH, -m_ThresholdTime);
                } else if (m_ThresholdTimeBase.equals("hour")) {
                    cal.add(Calendar.HOUR, -m_ThresholdTime);
                } else if(m_ThresholdTimeBase.equals("minute")) {
                    cal.add(Calendar.MINUTE, -m_ThresholdTime);
                }
                // Selects working combined sensors with at least one element whose raw.latest time
                // is before the cutoff, ordered by id. The cutoff is written into the statement as
                // a W3C timestamp string literal.
                String sql = new StringBuffer("SELECT id,ownerName,ownerMailAddress FROM sensor.combined")
                .append(" WHERE id IN (SELECT sensor.element.combined_id AS id FROM raw.latest, sensor.element")
                .append(" WHERE raw.latest.id=sensor.element.id AND time<'").append(W3CTimestamp.toString(cal)).append("')")
                .append("AND working='t' ORDER BY id").toString();
                ResultSet rset = stmt.executeQuery(sql);
                while (rset.next()) {
                    String id = rset.getString("id");
                    String ownerName = rset.getString("ownerName");
                    String ownerMailAddress = rset.getString("ownerMailAddress");
                    
                    // A HashMap keeps a null owner column, which the report prints as "null".
                    Map table = new HashMap();
                    table.put("id", id);
                    table.put("ownerName", ownerName);
                    table.put("ownerMailAddress", ownerMailAddress);
                    m_Collection.add(table);
                }
                rset.close();
                
                // Rows added before an exception stay in m_Collection, but execute ignores them
                // because this flag stays false.
                m_Succeeded = true;
            }
            catch (Exception e) {
                // A failure leaves m_Succeeded false
                return;
            }
            finally {
                // The statement is closed on both the success and the failure path.
                if (stmt != null) stmt.close();
            }
        }
    }
    
    /**
     * The constructor reads the configuration and replaces out-of-range values with defaults.
     */
    public SensorLivingCheckBatch() {
        ConfigManager config = ConfigManager.getInstance();
        m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:sensorLivingChecker/c:interval/text()");
        m_ThresholdTime = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:sensorLivingChecker/c:thresholdTime/text()");
        m_ThresholdTimeBase = config.getStringParameter("/c:jalrelinConfiguration/c:master/c:sensorLivingChecker/c:thresholdTimeBase/text()");
        m_OutputLevel = config.getStringParameter("/c:jalrelinConfiguration/c:master/c:sensorLivingChecker/c:errOutputLevel/text()");
        
        if (m_Interval <= 0) m_Interval = 600;
        if (m_ThresholdTime <= 0) m_ThresholdTime = 3;
        if (m_ThresholdTimeBase == null || !m_ThresholdTimeBase.matches("minute|hour|day")) m_ThresholdTimeBase = "day";
        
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
        LogManager.postNormal("master.sensorLivingChecker.begin", null);
        
        if (m_OutputLevel.equals("null")) {
            LogManager.postNormal("master.sensorLivingChecker.end", null);
            return;
            }
        try {
            // do sensor living check procedure
            
            // (1) Load stopped sensors
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            // A new command is created on each run, so the collection starts empty and earlier
            // results are not reported again.
            CheckStoppedSensorCommand command = new CheckStoppedSensorCommand();
            db.postCommand(command);
            // A failed query produces no per-sensor messages, only begin and end.
            if (command.succeeded()) {
                Collection collection = command.getStoppedSensorCollection();
                
                // (2) Report each stopped sensor
                Iterator itr = collection.iterator();
                while (itr.hasNext()) {
                    Map combined = (Map) itr.next();
                    String id = (String) combined.get("id");
                    String ownerName = (String) combined.get("ownerName");
                    
                    if (m_OutputLevel.equals("normal")) {
                        // For an owner "lab" and id "s01" the text is "lab's sensor (s01) is
                        // stopped..".
                        LogManager.postNormal(
                            "master.sensorLivingChecker.message",
                            new StringBuffer(String.valueOf(ownerName)).append("'s sensor (").append(id).append(") is stopped..").toString()
                        );
                    } else if (m_OutputLevel.equals("warning")) {
                        LogManager.postWarning(
                            "master.sensorLivingChecker.warning",
                            new StringBuffer(String.valueOf(ownerName)).append("'s sensor (").append(id).append(") is stopped..").toString()
                        );
                    } else if (m_OutputLevel.equals("error")) {
                        LogManager.postError(
                            "master.sensorLivingChecker.error",
                            new StringBuffer(String.valueOf(ownerName)).append("'s sensor (").append(id).append(") is stopped..").toString()
                        );
                    }
                }
            }
        }
        catch (Exception e) {
            // This catch does not return, so unlike the other batches the end message is logged
            // even after an exception.
            LogManager.postError("master.sensorLivingChecker.error", e.getMessage());
        }
        
        LogManager.postNormal("master.sensorLivingChecker.end", null);
    }
    
    /* (non-Javadoc)
     *	@see org.jalrelin.data.batch.AbstractBatch#getBatchName()
     */
    public String getBatchName() {
        // Name under which this batch is identified.
        return "SensorLivingCheck";
    }
}
