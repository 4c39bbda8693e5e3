/*
 * Resolves sensor IDs to ISensor objects and caches each valid Sensor in a static map, so later
 * calls with the same ID reuse it. An invalid ID returns null and is not cached.
 */
package org.jalrelin.data.sensor;

import java.util.Hashtable;
import java.util.Map;

public class SensorManager {
    private static Map m_SensorMap = null;

    public static ISensor resolve(String ID) {
        if (m_SensorMap == null) {
            m_SensorMap = new Hashtable();
        } else {
            Object obj = null;
            if ((obj = m_SensorMap.get(ID)) != null) {
                return (ISensor) obj;
            }
        }

        // A cache miss builds a new Sensor, which queries the entity type before validity is
        // known.
        Sensor s = new Sensor(ID);
        if (s.isValid()) {
            m_SensorMap.put(ID, s);
            return s;
        } else {
            return null;
        }
    }

}
