/*
 * Builds a "collection" tree of every working combined sensor. Each sensor holds its elements, and
 * each element holds its latest reading when a time exists for it. execCommand runs three queries
 * in order through one statement variable. The locale lookup picks a language suffix. The combined
 * query fills both the collection and an id-to-node map. The element query then attaches each
 * element to its combined node through that map. Combined attributes are resolved per language,
 * while element and reading attributes are copied as they are.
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

public class GetLatestDataAllCommand implements IDbCommand
{

    /**
     * Zone used to render raw.latest.time as a W3C timestamp string.
     */
    private TimeZone m_TimeZone;
    /**
     * Locale name looked up in admin.locale to choose which language variant of each combined
     * attribute to expose.
     */
    private String m_Locale;
    private boolean m_Succeeded;
    /**
     * Root node, replaced at the start of each execCommand. If a query throws, it holds whatever
     * was appended before the failure.
     */
    private AbstractData m_Collection;

    public GetLatestDataAllCommand(TimeZone tz, String locale)
    {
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


        m_Collection = df.create("collection");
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
            // An unknown locale falls back to English: code eng and suffix _eng. Otherwise the
            // suffix is an underscore plus the code, so a code jpn gives _jpn.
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

            // Combined id to its node. The first loop fills it and the element loop reads it, so
            // the combined query must run before the element query.
            Map combinedMap = new Hashtable();
            sql = "SELECT sensor.combined.id, created, latitude, longitude, attrs "
                    + "FROM sensor.combined LEFT JOIN profile.combined ON "
                    + "sensor.combined.id=profile.combined.id WHERE "
                    + "sensor.combined.working='t' "
                    + "ORDER BY sensor.combined.id;";
            // Closing the previous statement also closes its result set before the variable is
            // reassigned.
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
                    // With suffix _jpn and keys name_eng, name_jpn and unit, the steps run as
                    // follows. name_eng maps name to name_eng because name is not yet mapped.
                    // name_jpn then maps name to name_jpn, because a locale match always replaces
                    // the entry. unit has no underscore and maps to itself. Each raw key is also
                    // added to itself unless already present, so the node gets name (valued from
                    // name_jpn), name_eng, name_jpn and unit.
                    JSONObject jobj = new JSONObject(attrs);
                    Iterator itr = jobj.keys();
                    while (itr.hasNext())
                    {
                        String key = (String) itr.next();
                        // index > 0 excludes keys with no underscore and keys whose only
                        // underscore is the first character; such keys get no generic form.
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
                        if (!map.containsKey(key)) map.put(key, key);
                    }
                    itr = map.keySet().iterator();
                    while (itr.hasNext())
                    {
                        String generic_key = (String) itr.next();
                        String key = (String) map.get(generic_key);
                        // Attributes are set in Hashtable iteration order, which is unspecified.
                        combined.setAttribute(generic_key, jobj.getString(key));
                    }
                }
                catch (Exception e)
                {
                }
                // Any error while handling attributes is swallowed. The node keeps what was set
                // before the error and is still registered, so its elements can attach.
                combinedMap.put(id, combined);
            }
            rset.close();

            // Every profile.element row is left-joined to its sensor mapping and its latest
            // reading. A missing mapping or missing reading comes back as null columns instead of
            // dropping the row.
            sql = "SELECT profile.element.id, sensor.element.combined_id, profile.element.sensorType, profile.element.attrs AS element_attrs, "
                    + "raw.latest.time, raw.latest.value, raw.latest.sValue, raw.latest.attrs AS latest_attrs FROM profile.element LEFT JOIN sensor.element ON "
                    + "sensor.element.id=profile.element.id LEFT JOIN raw.latest ON "
                    + "profile.element.id=raw.latest.id ORDER BY sensor.element.id;";
            stmt.close();
            stmt = connection.prepareStatement(sql);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                AbstractData element = df.create("element");
                AbstractData value = null;
                String v = rset.getString("value");
                String value_content = null;
                // A non-null numeric value column wins. Otherwise the reading becomes an sValue
                // node whose text is the sValue column.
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
                // Elements whose combined id is null or not among the working combined sensors in
                // the map are skipped before anything is appended.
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
                {}

                String time = null;
                // If the timestamp cannot be converted, the raw column text is used instead.
                try
                {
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

                value.setTextContent(value_content);

                // The reading is attached only when some time string was obtained. Otherwise the
                // element appears without a reading child.
                if (time != null)
                {
                    element.append(value);
                }
            }
            rset.close();

            // Reached only after both loops finish. Any exception is rethrown before this line and
            // leaves the flag as it was.
            m_Succeeded = true;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null) stmt.close();
        }
    }

    public String getCommandName()
    {
        return "GetLatestDataAll";
    }

    public short getImplVersion()
    {
        return 0x0100;
    }


}
