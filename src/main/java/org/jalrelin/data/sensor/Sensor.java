/*
 * Wraps one sensor ID and fetches its data through command objects posted to the shared
 * DatabaseAdapter. The constructor asks getSensorEntityType for the ID's type, which is cached in
 * a static map after the first successful lookup. The type "combined" or "element" makes the
 * sensor valid and picks which command family every later fetch uses. Each fetch method returns
 * null for an invalid sensor; otherwise it builds the matching command, posts it, and returns the
 * command's result only if the command reports success.
 */
package org.jalrelin.data.sensor;

import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.new200901.GetArchiveDataCombinedCommand;
import org.jalrelin.data.db.new200901.GetArchiveDataElementCommand;
import org.jalrelin.data.db.new200901.GetArchiveProfileCombinedCommand;
import org.jalrelin.data.db.new200901.GetArchiveProfileElementCommand;
import org.jalrelin.data.db.new200901.GetDataCombinedCommand;
import org.jalrelin.data.db.new200901.GetDataElementCommand;
import org.jalrelin.data.db.new200901.GetEntityTypeCommand;
import org.jalrelin.data.db.new200901.GetProfileCombinedCommand;
import org.jalrelin.data.db.new200901.GetProfileElementCommand;
import org.jalrelin.data.expr.AbstractData;

public class Sensor
        implements ISensor {
    /**
     * Stays null when the constructor rejects the ID; every fetch checks m_IsValid first, so a
     * null ID is never handed to a command.
     */
    private String m_ID;
    /**
     * Chooses between the Combined and Element command classes in all four fetch methods.
     */
    private boolean m_IsCombined;
    private boolean m_IsValid;

    public Sensor(String id) {
        // Any type string other than the two accepted ones, or a null from a failed or empty
        // lookup, leaves m_IsValid false and m_ID null.
        String type = getSensorEntityType(id);
        if (type != null) {
            if (type.equals("combined")) {
                m_IsCombined = true;
                m_ID = id;
                m_IsValid = true;
            } else if (type.equals("element")) {
                m_IsCombined = false;
                m_ID = id;
                m_IsValid = true;
            } else {
                m_IsValid = false;
            }
        } else {
            m_IsValid = false;
        }
    }

    /**
     * Static cache from sensor ID to entity type string, shared by every Sensor instance and
     * created on the first lookup.
     */
    private static Map m_EntityTypeMap = null;

    /**
     * Returns entity type of the specified sensor.
     * @param id    ID of sensor to be queried.
     * @return      Entity type of the sensor represented by id. Null if the
     *             specified sensor does not exist or server-side error occurred.
     */
    public static String getSensorEntityType(String id) {
        if (m_EntityTypeMap == null) {
            m_EntityTypeMap = new Hashtable();
        }
        Object obj = null;
        // Hashtable.get throws NullPointerException for a null key, so callers must pass a
        // non-null ID.
        if ((obj = m_EntityTypeMap.get(id)) != null) {
            // Cache hit, return type.
            return (String) obj;
        }
        // Cache miss, ask Data API.
        GetEntityTypeCommand command = new GetEntityTypeCommand(id);
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        // Any exception here is dropped without logging; the result is then decided only by
        // command.succeeded().
        try {
            db.postCommand(command);
        } catch (Exception e) { }

        if (command.succeeded()) {
            obj = command.getEntityType();
            // Only non-null types are cached, so an unknown ID or a failed call is asked again on
            // the next lookup.
            if (obj != null) {
                // Found, add it to Hashtable.
                m_EntityTypeMap.put(id, obj);
            }
            return (String) obj;
        } else {
            // DataAPI error.
            return null;
        }
    }

    public boolean isCombined() {
        return m_IsCombined;
    }

    public boolean isValid() {
        return m_IsValid;
    }

    public AbstractData getProfile() {
        // An invalid sensor returns null before any command is built or posted.
        if (!m_IsValid) {
            return null;
        }
        IDbCommand command = null;
        if (m_IsCombined) {
            command = new GetProfileCombinedCommand(m_ID);
        } else {
            command = new GetProfileElementCommand(m_ID);
        }
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        // Exceptions are printed, not rethrown, so a posting failure reaches the caller as null
        // whenever the command does not report success.
        try {
            db.postCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (command.succeeded()) {
            return command.getResult();
        } else {
            return null;
        }
    }

    /**
     * Both times go to the command unchanged; TestSensor passes them as epoch milliseconds.
     */
    public AbstractData getArchiveProfile(long startTime, long endTime) {
        if (!m_IsValid) {
            return null;
        }
        IDbCommand command = null;
        if (m_IsCombined) {
            command =
                    new GetArchiveProfileCombinedCommand(m_ID,
                            startTime,
                            endTime);
        } else {
            command =
                    new GetArchiveProfileElementCommand(m_ID,
                            startTime,
                            endTime);
        }
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        try {
            db.postCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (command.succeeded()) {
            return command.getResult();
        } else {
            return null;
        }
    }

    public AbstractData getData() {
        if (!m_IsValid) {
            return null;
        }
        IDbCommand command = null;
        if (m_IsCombined) {
            command = new GetDataCombinedCommand(m_ID);
        } else {
            command = new GetDataElementCommand(m_ID);
        }
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        try {
            db.postCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (command.succeeded()) {
            return command.getResult();
        } else {
            return null;
        }
    }

    /**
     * aggPeriodType is passed through without a range check; ISensor defines codes 0 to 3 for it.
     */
    public AbstractData getArchiveData(int aggPeriodType,
            long startTime,
            long endTime) {
        if (!m_IsValid) {
            return null;
        }
        IDbCommand command = null;
        if (m_IsCombined) {
            command =
                    new GetArchiveDataCombinedCommand(m_ID,
                            aggPeriodType,
                            startTime,
                            endTime);
        } else {
            command =
                    new GetArchiveDataElementCommand(m_ID,
                            aggPeriodType,
                            startTime,
                            endTime);
        }
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        try {
            db.postCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (command.succeeded()) {
            return command.getResult();
        } else {
            return null;
        }
    }
}
