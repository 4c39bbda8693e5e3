/*
 * Loads one sensor together with its elements and their daily aggregated values into a single
 * "combined" tree. execCommand runs four queries in order: the locale's language code, the sensor
 * row with its JSON attributes resolved to localized names, the element rows with their JSON
 * attributes, and the aggregation.day rows in the time range. Elements are gathered in a map by id
 * so each aggregation row can be attached under its element. A missing sensor yields a null result
 * and a SensorNotFoundJalreLinException.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

public class GetAggDayCommand implements IDbCommand
{
    /**
     * Set true only after all four queries finish.
     */
    boolean m_bSucceeded;
    String m_ID, m_StartTimestamp, m_EndTimestamp;
    TimeZone m_TimeZone;
    String m_Locale;
    /**
     * The result tree; set to null when the sensor id is not found.
     */
    AbstractData m_CombinedSensor;
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#succeeded()
     */
    public boolean succeeded()
    {
        return m_bSucceeded;
    }
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getResult()
     */
    public AbstractData getResult()
    {
        return m_CombinedSensor;
    }

    /**
     * start is always bound as the lower time bound, while end may be null for no upper bound. tz
     * is used to format aggregation times, and locale is a name looked up in admin.locale.
     */
    public GetAggDayCommand(
        String id,
        String start,
        String end,
        TimeZone tz,
        String locale)
    {
        m_ID = id;
        m_StartTimestamp = start;
        m_EndTimestamp = end;
        m_TimeZone = tz;
        m_Locale = locale;
        m_bSucceeded = false;
    }


    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
     */
    public void execCommand(Connection connection, Map conf) throws Exception
    {
        DataFactory df = DataFactory.getInstance();
        m_CombinedSensor = df.create("combined");

        // language_code is the bare code from admin.locale; runtime_language_code is that code
        // with a leading underscore, matched against JSON key suffixes.
        String language_code = null;
        String runtime_language_code = null;
        
        PreparedStatement stmt = null;
        try {
            // Look up the language code of m_Locale, e.g., for choosing name_eng, name_jpn, etc.
            String sql = new StringBuffer()
                .append("SELECT language_code FROM admin.locale WHERE name=?")
                .toString();
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_Locale);
            ResultSet rset = stmt.executeQuery();
            // Only the first matching locale row is used; an unknown locale falls back to "eng"
            // and "_eng".
            if ( rset.next() ) {
                language_code = rset.getString(1);
                runtime_language_code = new StringBuffer()
                    .append("_")
                    .append(language_code)
                    .toString();
            } else {
                language_code = "eng";
                runtime_language_code = "_eng";
            }
            
            // Sensor profile.
            sql = new StringBuffer()
                .append("SELECT sensor.combined.id, created, latitude, longitude, attrs ")
                .append("FROM sensor.combined LEFT JOIN profile.combined ")
                .append("ON sensor.combined.id=profile.combined.id ")
                .append("WHERE sensor.combined.id=?")
                .toString();
            // Each step closes the previous ResultSet and statement before preparing the next, so
            // at most one statement is open and the finally block closes the last one.
            rset.close();
            stmt.close();
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_ID);
            rset = stmt.executeQuery();
            // The LEFT JOIN keeps a sensor that has no profile.combined row; its attrs is then
            // null and yields no JSON attributes.
            if ( rset.next() ) {
                String id = rset.getString("id");
                m_CombinedSensor.setAttribute("id", id);
                m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
                m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
                String attrs = rset.getString("attrs");
                try {
                    // Maps each attribute name to be set to the JSON key whose value it receives.
                    Map map = new Hashtable();
                    JSONObject jobj = new JSONObject(attrs);
                    Iterator itr = jobj.keys();
                    while ( itr.hasNext() ) {
                        String key = (String) itr.next();
                        // Example with language "jpn" and keys name_eng, name_jpn, note: name_eng
                        // maps name to name_eng, name_jpn then remaps name to name_jpn, and note,
                        // having no underscore, maps to itself. So name gets the name_jpn text,
                        // while name_eng and name_jpn are also kept under their own names.
                        int index = key.lastIndexOf("_");
                        if ( language_code != null && index > 0 ) {
                            String generic_key = key.substring(0, index);
                            // The runtime language always wins for its generic key; "_eng" fills
                            // it when it is not set yet or holds the plain key. Because key order
                            // in the JSON is not fixed, an "_eng" key seen after the runtime one is
                            // ignored, while a runtime key seen later overwrites it.
                            if ( key.endsWith(runtime_language_code) )
                                map.put(generic_key, key);
                            else if ( key.endsWith("_eng") && (!map.containsKey(generic_key) || generic_key.equals(map.get(generic_key))) )
                                map.put(generic_key, key);
                        }
                        // Every key is also kept under its own name unless a localized key already
                        // claimed that name as its generic key; e.g. a plain name key seen after
                        // name_jpn is not read.
                        if (!map.containsKey(key)) map.put(key, key);
                    }
                    itr = map.keySet().iterator();
                    while ( itr.hasNext() ) {
                        String generic_key = (String) itr.next();
                        String key = (String) map.get(generic_key);
                        m_CombinedSensor.setAttribute(generic_key, jobj.getString(key));
                    }
                } catch (Exception e) {
                    // Any JSON failure is printed and the sensor keeps only the attributes set so
                    // far; the load still goes on to the elements.
                    e.printStackTrace();
                }
                rset.close();
                
                // Element profile.
                Map elementMap = new Hashtable();
                // elementMap lets the aggregation rows below find their element by id; elements
                // are appended to the sensor in the order this query returns them, which the SQL
                // does not fix.
                sql = new StringBuffer()
                    .append("SELECT sensor.element.id,sensorType,attrs ")
                    .append("FROM sensor.element LEFT JOIN profile.element ")
                    .append("ON sensor.element.id=profile.element.id ")
                    .append("WHERE sensor.element.combined_id=?")
                    .toString();
                stmt.close();
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, m_ID);
                rset = stmt.executeQuery();
                while ( rset.next() ) {
                    AbstractData element = df.create("element");
                    m_CombinedSensor.append(element);
                    
                    String element_id = rset.getString("id");
                    String sensorType = rset.getString("sensorType");
                    String element_attrs = rset.getString("attrs");
                    
                    element.setAttribute("id", element_id);
                    if ( sensorType != null ) element.setAttribute("sensorType", sensorType);
                    // Element attributes are copied as they stand, with no language resolution;
                    // unparseable or missing attrs leave the element with id and sensorType only.
                    try {
                        JSONObject jobj = new JSONObject(element_attrs);
                        Iterator itr = jobj.keys();
                        while ( itr.hasNext() ) {
                            String key = (String) itr.next();
                            element.setAttribute(key, jobj.getString(key));
                        }
                    } catch ( Exception e ) {
                        // Ignore.
                    }
                    
                    elementMap.put(element_id, element);
                }
                rset.close();
                
                // Now, append aggregated value.
                if ( m_EndTimestamp == null ) {
                    // A null end timestamp drops the upper bound, taking every day from start on;
                    // both forms sort by element and time, so each element's values are appended
                    // in time order.
                    sql = new StringBuffer()
                        .append("SELECT aggregation.day.id, aggregation.day.aggregationType, aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
                        .append("FROM sensor.element, aggregation.day ")
                        .append("WHERE sensor.element.id=aggregation.day.id AND sensor.element.combined_id=?")
                        .append(" AND aggregation.day.time>=?")
                        .append(" ORDER BY aggregation.day.id, aggregation.day.time")
                        .toString();
                }
                else {
                    sql = new StringBuffer()
                        .append("SELECT aggregation.day.id, aggregation.day.aggregationType, aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
                        .append("FROM sensor.element, aggregation.day ")
                        .append("WHERE sensor.element.id=aggregation.day.id AND sensor.element.combined_id=?")
                        .append(" AND aggregation.day.time>=?")
                        .append(" AND aggregation.day.time<=?")
                        .append(" ORDER BY aggregation.day.id, aggregation.day.time")
                        .toString();
                }
                stmt.close();
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, m_ID);
                // The timestamps are bound with Types.OTHER, leaving their conversion from the
                // strings to the driver and database.
                stmt.setObject(2, m_StartTimestamp, Types.OTHER);
                if ( m_EndTimestamp != null )
                    stmt.setObject(3, m_EndTimestamp, Types.OTHER);
                rset = stmt.executeQuery();
                while ( rset.next() ) {
                    AbstractData value = df.create("aggValue");
                    
                    // id
                    String element_id = rset.getString("id");
                    
                    // time
                    String time = null;
                    try {
                        // Formats with W3CTimestamp in m_TimeZone; if that throws, the raw column
                        // text is used.
                        time = W3CTimestamp.toString(rset.getTimestamp("time"), m_TimeZone);
                    } catch ( Exception e ) {
                        time = rset.getString("time");
                    }
                    if ( time != null ) value.setAttribute("time", time);
                    
                    // aggType
                    String aggType = rset.getString("aggregationType");
                    // An empty aggregationType sets no aggType.
                    if ( aggType != null && !aggType.equals("") ) value.setAttribute("aggType", aggType);
                    
                    // timeScope
                    value.setAttribute("timeScope", "day");
                    
                    // attrs
                    String value_attrs = rset.getString("attrs");
                    try {
                        JSONObject jobj = new JSONObject(value_attrs);
                        Iterator itr = jobj.keys();
                        while ( itr.hasNext() ) {
                            String key = (String) itr.next();
                            value.setAttribute(key, jobj.getString(key));
                        }
                    } catch ( Exception e ) {
                        // Ignore
                    }
                    
                    // value or sValue
                    String text = rset.getString("value");
                    // value wins over sValue, and an empty value falls back; e.g. value "" and
                    // sValue "on" give text "on". If sValue is also null, no text is set.
                    if ( text == null || text.equals("") )
                        text = rset.getString("sValue");
                    if ( text != null ) value.setTextContent(text);
                    
                    // Rows whose id has no element in the map are not attached.
                    Object obj = elementMap.get(element_id);
                    if ( obj != null ) {
                        AbstractData element = (AbstractData) obj;
                        element.append(value);
                    }
                }
                rset.close();
                m_bSucceeded = true;
            }
            else {
                // m_bSucceeded stays false and getResult returns null.
                m_CombinedSensor = null;
                throw new SensorNotFoundJalreLinException(m_ID);
            }
        }
        catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getCommandName()
     */
    public String getCommandName() {
        return "GetAggDay";
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
     */
    public short getImplVersion() {
        return 0x0100;
    }

}
