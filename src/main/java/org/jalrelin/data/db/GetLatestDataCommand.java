/*
 * Fills one "combined" node for m_ID. After the locale lookup, the working combined row supplies
 * the position and language-resolved attributes. A second query, scoped to that id, then appends
 * each element with its latest reading. Both lookups bind m_ID as a parameter. On success the
 * method returns from inside the found branch, so reaching the code after that branch means no row
 * matched.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

/**
 * Loads one working combined sensor by id with its elements and their latest readings; throws
 * SensorNotFoundJalreLinException if it is missing or not working.
 */
public class GetLatestDataCommand implements IDbCommand
{

    private String m_ID;
    private TimeZone m_TimeZone;
    private String m_Locale;
    private boolean m_Succeeded;
    /**
     * Created fresh at the start of execCommand and set to null when the sensor is not found.
     */
    private AbstractData m_CombinedSensor;

    public GetLatestDataCommand(String id, TimeZone tz, String locale)
    {
        m_ID = id;
        m_TimeZone = tz;
        m_Locale = locale;
        m_Succeeded = false;
    }

    public boolean succeeded()
    {
        return m_Succeeded;
    }

    public AbstractData getResult()
    {
        return m_CombinedSensor;
    }


    public void execCommand(Connection connection, Map conf)
            throws Exception
    {
        DataFactory df = DataFactory.getInstance();


        m_CombinedSensor = df.create("combined");
        String language_code = null;
        String runtime_language_code = null;
        PreparedStatement stmt = null;
        try
        {
            //Locale
            String sql = "SELECT language_code FROM admin.locale WHERE name=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_Locale);
            ResultSet rset = stmt.executeQuery();
            // An unknown locale falls back to English with suffix _eng. Otherwise the suffix is an
            // underscore plus the looked-up code.
            if (rset.next())
            {
                language_code = rset.getString(1);
                runtime_language_code = new StringBuffer("_").append(language_code).toString();
            }
            else
            {
                language_code = "eng";
                runtime_language_code = "_eng";
            }

            //combined
            sql = new StringBuffer("SELECT sensor.combined.id, created, latitude, longitude, attrs ")
                    .append("FROM sensor.combined LEFT JOIN profile.combined ON ")
                    .append("sensor.combined.id=profile.combined.id WHERE ")
                    .append("sensor.combined.working='t' AND sensor.combined.id=?").toString();
            // Closing the locale statement also closes its result set before the variable is
            // reassigned.
            stmt.close();
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_ID);
            rset = stmt.executeQuery();
            // Only the first matching row is used. With no row, control falls through to the
            // not-found path below.
            if (rset.next())
            {
                String id = rset.getString("id");
                m_CombinedSensor.setAttribute("id", id);
                m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
                m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));

                String attrs = rset.getString("attrs");
                try
                {
                    // Map each generic key to its locale-specific variant, falling back to English
                    Map map = new Hashtable();
                    // Take locale suffix _jpn with keys name then name_eng. The plain name maps to
                    // itself. name_eng's generic form name currently maps to itself, so the _eng
                    // key replaces it and name takes name_eng's value. A later name_jpn would
                    // replace that again, because a locale match always wins.
                    JSONObject jobj = new JSONObject(attrs);
                    Iterator itr = jobj.keys();
                    while (itr.hasNext())
                    {
                        String key = (String) itr.next();
                        int index = key.lastIndexOf("_");
                        if (language_code != null && index > 0)
                        {
                            String generic_key = key.substring(0, index);
                            if (key.endsWith(runtime_language_code))
                            {
                                map.put(generic_key, key);
                            }
                            else if (key.endsWith("_eng")
                                    && (!map.containsKey(generic_key) || generic_key.equals(map.get(generic_key))))
                            {
                                map.put(generic_key, key);
                            }
                        }
                        // Raw keys also map to themselves unless already claimed, so suffixed
                        // attributes stay available under their full names.
                        if (!map.containsKey(key)) map.put(key, key);
                    }
                    itr = map.keySet().iterator();
                    while (itr.hasNext())
                    {
                        String generic_key = (String) itr.next();
                        String key = (String) map.get(generic_key);
                        // Attributes are set in Hashtable iteration order, which is unspecified.
                        m_CombinedSensor.setAttribute(generic_key, jobj.getString(key));
                    }
                }
                catch (Exception e)
                {
                    // On a parse or read failure the trace is printed and loading continues. The
                    // sensor keeps what was set before the failure.
                    e.printStackTrace();
                }

                // Closed before rset is reassigned to the element query.
                rset.close();
                sql = new StringBuffer("SELECT sensor.element.id, profile.element.sensorType, profile.element.attrs AS element_attrs, ")
                        .append("raw.latest.time, raw.latest.value, raw.latest.sValue, raw.latest.attrs AS latest_attrs FROM profile.element LEFT JOIN sensor.element ON ")
                        .append("sensor.element.id=profile.element.id LEFT JOIN raw.latest ON ")
                        .append("sensor.element.id=raw.latest.id WHERE sensor.element.combined_id=?")
                        .append(" ORDER BY sensor.element.id").toString();

                // Element rows are limited to this combined id, and raw.latest is joined on
                // sensor.element.id. Elements without a reading still return, with null reading
                // columns.
                stmt.close();
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, m_ID);
                rset = stmt.executeQuery();
                while (rset.next())
                {
                    AbstractData element = df.create("element");
                    AbstractData value = null;
                    String v = rset.getString("value");
                    String value_content = null;
                    if (v != null)
                    {
                        value_content = v;
                        value = df.create("value");
                    }
                    else
                    {
                        value_content = rset.getString("sValue");
                        value = df.create("sValue");
                    }

                    // Appended without a map lookup, since the query already scopes rows to this
                    // sensor.
                    m_CombinedSensor.append(element);

                    element.setAttribute("id", rset.getString("id"));
                    element.setAttribute("sensorType", rset.getString("sensorType"));

                    String rowAttrs = rset.getString("element_attrs");
                    try
                    {
                        JSONObject jobj = new JSONObject(rowAttrs);
                        Iterator itr = jobj.keys();
                        while (itr.hasNext())
                        {
                            String key = (String) itr.next();
                            element.setAttribute(key, jobj.getString(key));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String time = null;
                    try
                    {
                        // If the timestamp cannot be converted, the raw column text is used as the
                        // time.
                        time = W3CTimestamp.toString(rset.getTimestamp("time"), m_TimeZone);
                    }
                    catch (Exception e)
                    {
                        time = rset.getString("time");
                    }
                    if (time != null)
                    {
                        value.setAttribute("time", time);
                    }

                    rowAttrs = rset.getString("latest_attrs");
                    try
                    {
                        JSONObject jobj = new JSONObject(rowAttrs);
                        Iterator itr = jobj.keys();
                        while (itr.hasNext())
                        {
                            String key = (String) itr.next();
                            value.setAttribute(key, jobj.getString(key));
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // The text is set even when the reading is then dropped for lack of a time.
                    value.setTextContent(value_content);

                    // The reading is attached only when a time string was obtained. Otherwise the
                    // element appears without one.
                    if (time != null)
                    {
                        element.append(value);
                    }
                }
                rset.close();

                m_Succeeded = true;
                // Returning here skips the not-found branch below, and finally still closes the
                // statement.
                return;
            }

            // Cleared so getResult() gives null rather than a partly built node after a miss.
            m_CombinedSensor = null;
            throw new SensorNotFoundJalreLinException(m_ID);
        }
        catch (Exception e)
        {
            // Every failure, including the not-found exception, is rethrown unchanged once finally
            // has closed the statement.
            throw e;
        }
        finally
        {
            if (stmt != null) stmt.close();
        }
    }

    public String getCommandName()
    {
        return "GetLatestData";
    }

    public short getImplVersion()
    {
        return 0x0100;
    }
}
