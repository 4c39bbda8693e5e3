/*
 * Builds a "collection" of the working combined sensors whose position lies strictly inside a
 * latitude/longitude rectangle. Each sensor holds its elements and their latest readings. The
 * locale lookup runs first and picks the language suffix used to resolve combined attributes. The
 * combined query, filtered by the four bounds, fills the collection and an id-to-node map. The
 * element query reads every element, and the map lookup keeps only those belonging to a sensor
 * inside the rectangle.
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
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

public class GetLatestDataByAreaRectCommand implements IDbCommand
{

    /**
     * Bounds compared against the latitude and longitude columns; all four act as exclusive limits
     * in the combined query.
     */
    private double m_North;
    private double m_South;
    private double m_East;
    private double m_West;
    private TimeZone m_TimeZone;
    private String m_Locale;
    private boolean m_Succeeded;
    private AbstractData m_Collection;

    public GetLatestDataByAreaRectCommand(double north, double south, double east, double west, TimeZone tz, String locale)
    {
        m_North = north;
        m_South = south;
        m_East = east;
        m_West = west;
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
        return m_Collection;
    }

    public void execCommand(Connection connection, Map conf)
            throws Exception
    {
        DataFactory df = DataFactory.getInstance();

        // Replaced on every run. If a query throws, the tree keeps whatever was appended before
        // the failure.
        m_Collection = df.create("collection");
        String language_code = null;
        String runtime_language_code = null;

        //Locale
        String sql = "SELECT language_code FROM admin.locale WHERE name=?";
        // Prepared before the try, so finally can close it without a null check. If preparing
        // throws, there is nothing to close.
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            stmt.setString(1, m_Locale);
            ResultSet rset = stmt.executeQuery();
            // A missing locale falls back to English with suffix _eng. A found code becomes an
            // underscore-prefixed suffix.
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
            Map combinedMap = new Hashtable();
            // The bounds are appended as decimal text rather than bound as parameters. Take north
            // 36, south 35, east 140 and west 139: a sensor at 35.5, 139.5 matches, while one at
            // latitude exactly 36 does not. When west is not less than east, no longitude passes
            // both tests. There is no ORDER BY, so combined nodes follow the database's row order.
            sql = new StringBuffer("SELECT sensor.combined.id, created, latitude, longitude, attrs ")
                    .append("FROM sensor.combined LEFT JOIN profile.combined ON ")
                    .append("sensor.combined.id=profile.combined.id WHERE ")
                    .append("sensor.combined.working='t' AND latitude<")
                    .append(m_North)
                    .append(" AND latitude>")
                    .append(m_South)
                    .append(" AND longitude<")
                    .append(m_East)
                    .append(" AND longitude>")
                    .append(m_West)
                    .append(";").toString();

            // Closing the locale statement also closes its result set before the variable is
            // reused.
            stmt.close();
            stmt = connection.prepareStatement(sql);
            rset = stmt.executeQuery();
            while (rset.next())
            {
                AbstractData combined = df.create("combined");
                m_Collection.append(combined);

                String id = rset.getString("id");
                combined.setAttribute("id", id);
                combined.setAttribute("latitude", rset.getString("latitude"));
                combined.setAttribute("longitude", rset.getString("longitude"));

                String attrs = rset.getString("attrs");
                try
                {
                    // Map each generic key to its locale-specific variant, falling back to English
                    Map map = new Hashtable();
                    // With locale suffix _eng and keys label_eng then label, label_eng takes the
                    // first branch and maps label to label_eng. The later plain key label finds
                    // label already mapped and does not replace it. The node therefore gets label
                    // (valued from label_eng), label_eng, and nothing under a raw label value.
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
                        // Each raw key also maps to itself unless a suffixed key already claimed
                        // that name, so suffixed attributes are always kept under their full
                        // names.
                        if (!map.containsKey(key)) map.put(key, key);
                    }
                    itr = map.keySet().iterator();
                    while (itr.hasNext())
                    {
                        String generic_key = (String) itr.next();
                        String key = (String) map.get(generic_key);
                        combined.setAttribute(generic_key, jobj.getString(key));
                    }
                }
                catch (Exception e)
                {
                    // A parse or read failure only prints the trace. The node keeps earlier
                    // attributes and is still registered below.
                    e.printStackTrace();
                }
                combinedMap.put(id, combined);
            }
            rset.close();

            // This query is not limited to the rectangle. It returns every profile element, and
            // the map lookup below decides which ones survive.
            sql = "SELECT sensor.element.id, sensor.element.combined_id, profile.element.sensorType, profile.element.attrs AS element_attrs, "
                    + "raw.latest.time, raw.latest.value, raw.latest.sValue, raw.latest.attrs AS latest_attrs FROM profile.element LEFT JOIN sensor.element ON "
                    + "sensor.element.id=profile.element.id LEFT JOIN raw.latest ON "
                    + "profile.element.id=raw.latest.id ORDER BY sensor.element.id";
            stmt.close();
            stmt = connection.prepareStatement(sql);
            rset = stmt.executeQuery();
            while(rset.next())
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

                String combined_id = rset.getString("combined_id");
                Object obj = (combined_id == null) ? null : combinedMap.get(combined_id);
                // Rows whose combined id is null or belongs to a sensor outside the rectangle or
                // not working are skipped. This makes the map the only spatial filter for
                // elements.
                if (obj == null) continue;
                AbstractData combined = (AbstractData)obj;
                combined.append(element);

                element.setAttribute("id", rset.getString("id"));
                element.setAttribute("sensorType", rset.getString("sensorType"));

                String attrs = rset.getString("element_attrs");
                try
                {
                    JSONObject jobj = new JSONObject(attrs);
                    Iterator itr = jobj.keys();
                    while (itr.hasNext())
                    {
                            String key = (String) itr.next();
                            element.setAttribute(key, jobj.getString(key));
                    }
                }
                catch(Exception e)
                {e.printStackTrace();}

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

                attrs = rset.getString("latest_attrs");
                try
                {
                    JSONObject jobj = new JSONObject(attrs);
                    Iterator itr = jobj.keys();
                    while (itr.hasNext())
                    {
                        String key = (String) itr.next();
                        value.setAttribute(key, jobj.getString(key));
                    }
                }
                catch(Exception e)
                {}

                // The text is set even when the reading is then dropped for lack of a time.
                value.setTextContent(value_content);

                // Only readings with a time string are attached. Other elements stay without a
                // reading child.
                if (time != null)
                {
                    element.append(value);
                }
            }
            rset.close();

            // Set only after both loops complete without an exception.
            m_Succeeded = true;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // Non-null here because the statement was prepared before the try.
            stmt.close();
        }
    }

    public String getCommandName()
    {
        return "GetLatestDataByAreaRect";
    }

    public short getImplVersion()
    {
        return 0x0100;
    }
}
