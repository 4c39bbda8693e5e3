/*
 * Builds a result tree for one combined sensor. The root holds the sensor's location and profile
 * attributes, with one element child per element of that sensor, and under each element the hourly
 * aggregation rows in the requested time window. execCommand runs four queries in order on one
 * connection, reusing a single statement variable: locale to language code, then the combined
 * sensor with its profile, then its elements with their profiles, then the hourly aggregates. The
 * language code only decides which suffixed profile keys fill the root's generic attribute names.
 * Element nodes are kept in a map by id so that each aggregate row can be hung under its element.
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

/**
 * <p>Title: Get Aggregation Value within One Hour Command</p>
 * <p>Description: Get Aggregation Value within One Hour Command</p>
 */

public class GetAggHourCommand implements IDbCommand
{
  /**
   * Set to true only as the last step of execCommand, so any exception leaves it false.
   */
  boolean m_bSucceeded;

  String m_ID;
  String m_StartTimestamp;
  String m_EndTimestamp;
  TimeZone m_TimeZone;
  String m_Locale;

  /**
   * Root of the result tree. It becomes null when the sensor is not found, and stays as a partly
   * filled tree if a later query throws.
   */
  AbstractData m_CombinedSensor;

  public boolean succeeded()
  {
    return m_bSucceeded;
  }

  public AbstractData getResult()
  {
    return m_CombinedSensor;
  }

  /**
   * Only stores the query inputs; the database is not touched until execCommand runs. A null end
   * leaves the time window open above the start.
   */
  public GetAggHourCommand(String id, String start, String end, TimeZone tz, String locale)
  {
    m_ID = id;
    m_StartTimestamp = start;
    m_EndTimestamp = end;
    m_TimeZone = tz;
    m_Locale = locale;
    m_bSucceeded = false;
  }

  public void execCommand(Connection c, Map conf) throws Exception
  {
    DataFactory df = DataFactory.getInstance();
    // Created before any query runs, so getResult returns this empty node if the locale lookup
    // itself fails.
    m_CombinedSensor = df.create("combined");

    String language_code = null;
    String runtime_language_code = null;

    PreparedStatement stmt = null;
    try
    {
      /**
       * Get the language_code of this locale and generate sql statement
       */
      String sql = "SELECT language_code FROM admin.locale WHERE name=?";
      stmt = c.prepareStatement(sql);
      stmt.setString(1, m_Locale);
      ResultSet rset = stmt.executeQuery();
      // A locale with no row falls back to English. A row whose language_code is null gives the
      // runtime code "_null", but the null check in the key loop then skips all suffix handling.
      if (rset.next())
      {
        language_code = rset.getString(1);
        // generate the runtime language code
        runtime_language_code = new StringBuffer("_").append(language_code).toString();
      }
      else
      {
        // unknown locale: default to 'eng'
        language_code = "eng";
        runtime_language_code = "_eng";
      }

      /**
       * Get combined Sensor
       */
      sql = "SELECT sensor.combined.id, created, latitude, longitude, attrs FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id WHERE sensor.combined.id=?";
      // Each query closes the previous statement before preparing the next one; only the last
      // statement is left for the finally block.
      stmt.close();
      stmt = c.prepareStatement(sql);
      stmt.setString(1, m_ID);
      rset = stmt.executeQuery();
      // The combined sensor must exist; with no row the result is set to null and
      // SensorNotFoundJalreLinException is thrown, so succeeded() stays false.
      if (rset.next())
      {
        String id = rset.getString("id");
        m_CombinedSensor.setAttribute("id", id);
        m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
        m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
        // get attrs
        String attrs = rset.getString("attrs");
        try
        {
          /**
           * In order to avoid same key be overwritten, we have to determine if 'attrs' has _eng and
           * if has, put to the map
           */
          Map map = new Hashtable();
          JSONObject jobj = new JSONObject(attrs);
          Iterator itr = jobj.keys();
          while (itr.hasNext())
          {
            String key = (String) itr.next();

            // first, search '_'
            int index = key.lastIndexOf("_");
            // _ existing, goto next step
            if (language_code != null && index > 0)
            {
              String generic_key = key.substring(0, index);

              /**
               * Now _ finded, determine if the string end with the runtime language code, if finded,
               * put the key_lang_code at first priority
               */
              if (key.endsWith(runtime_language_code))
              {
                // A key in the runtime language always takes the generic slot. Trace with code fra
                // and attrs name_eng=Tower, name_fra=Tour: in either key order name ends mapped to
                // name_fra, because a _eng key claims the slot only when it is empty or still
                // points at the plain key.
                map.put(generic_key, key);
              }
              /**
               * if there are no one has been put into map, we put key_eng in the map as default
               * one.
               */
              else if (key.endsWith("_eng") && (!map.containsKey(generic_key) || generic_key.equals(map.get(generic_key))))
              {
                // Here _eng wins over a plain key. With attrs name=X and name_eng=Tower, both key
                // orders give name=Tower, because the plain key only fills its own slot when that
                // slot is free.
                map.put(generic_key, key);
              }
            }

            // Adds the key under its own name unless a generic choice already occupies that name,
            // which would otherwise be overwritten.
            if (!map.containsKey(key)) map.put(key, key);
          }
          itr = map.keySet().iterator();
          while (itr.hasNext())
          {
            String generic_key = (String) itr.next();
            String key = (String) map.get(generic_key);
            // Each value is read from the JSON through the chosen source key but stored under the
            // generic name.
            m_CombinedSensor.setAttribute(generic_key, jobj.getString(key));
          }
        }
        catch (Exception e)
        {
          // A profile that cannot be parsed is logged and skipped. Attributes already set stay,
          // and the command carries on to the elements.
          e.printStackTrace();
        }
      }
      else
      {
        m_CombinedSensor = null;
        throw new SensorNotFoundJalreLinException(m_ID);
      }
      rset.close();

      // Maps element id to element node; the aggregate loop uses it to find each row's parent.
      Map elementMap = new Hashtable();

      // Element
      sql = "SELECT sensor.element.id,sensorType,attrs FROM sensor.element LEFT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.combined_id=?";
      stmt.close();
      stmt = c.prepareStatement(sql);
      stmt.setString(1, m_ID);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        // Elements come from a LEFT JOIN, so an element with no profile row still appears, with
        // only its id and perhaps sensorType.
        AbstractData element = df.create("element");
        m_CombinedSensor.append(element);

        String id = rset.getString("id");
        String sensorType = rset.getString("sensorType");
        String attrs = rset.getString("attrs");

        element.setAttribute("id", id);
        if (sensorType != null)
          element.setAttribute("sensorType", sensorType);

        // Element profile keys are copied as they are, with no language selection. Parse failures
        // are ignored without logging.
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
        catch (Exception e)
        {
        }
        elementMap.put(id, element);
      }
      rset.close();

      // Hour
      if (m_EndTimestamp == null)
        sql = "SELECT aggregation.hour.id, aggregation.hour.aggregationType, aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue FROM sensor.element, aggregation.hour WHERE sensor.element.id=aggregation.hour.id AND sensor.element.combined_id=? AND aggregation.hour.time>=?"
            + " ORDER BY aggregation.hour.id, aggregation.hour.time";
      else
        sql = "SELECT aggregation.hour.id, aggregation.hour.aggregationType, aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue FROM sensor.element, aggregation.hour WHERE sensor.element.id=aggregation.hour.id AND sensor.element.combined_id=? AND aggregation.hour.time>=?"
            + " AND aggregation.hour.time<=? ORDER BY aggregation.hour.id, aggregation.hour.time";
      stmt.close();
      stmt = c.prepareStatement(sql);
      stmt.setString(1, m_ID);
      // Timestamps are bound as Types.OTHER rather than as text, so the database converts the
      // string to its time type. Both bounds are inclusive.
      stmt.setObject(2, m_StartTimestamp, Types.OTHER);
      if (m_EndTimestamp != null)
        stmt.setObject(3, m_EndTimestamp, Types.OTHER);
      // Rows are ordered by element id, then time, so each element receives its values in
      // ascending time order.
      rset = stmt.executeQuery();
      while (rset.next())
      {
        AbstractData value = df.create("aggValue");
        String id = rset.getString("id");

        String time = null;
        try
        {
          // If formatting through W3CTimestamp throws, the raw column text is used instead.
          time = W3CTimestamp.toString(rset.getTimestamp("time"), m_TimeZone);
        }
        catch (Exception e)
        {
          time = rset.getString("time");
        }
        if (time != null)
          value.setAttribute("time", time);

        // get aggregation type
        String aggType = rset.getString("aggregationType");
        if (aggType != null && !aggType.equals(""))
          value.setAttribute("aggType", aggType);
        // get the time scope
        value.setAttribute("timeScope", "hour");

        // get abstract properties
        String attrs = rset.getString("attrs");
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
        catch (Exception exp)
        {
          exp.printStackTrace();
        }

        String text = rset.getString("value");
        // An empty or null numeric value falls back to sValue. When both are null, the node gets
        // no text content.
        if (text == null || text.equals(""))
          text = rset.getString("sValue");
        if (text != null)
          value.setTextContent(text);

        // Rows whose id has no element node are dropped.
        Object obj = elementMap.get(id);
        if (obj != null)
        {
          AbstractData element = (AbstractData) obj;
          element.append(value);
        }
      }
      rset.close();

      m_bSucceeded = true;
    }
    catch (Exception e)
    {
      // Exceptions propagate unchanged; the real work at the end is the statement close in
      // finally.
      throw e;
    }
    finally
    {
      if (stmt != null) stmt.close();
    }
  }

  public String getCommandName()
  {
    return "GetAggHour";
  }

  public short getImplVersion()
  {
    return 0x0100;
  }
}
