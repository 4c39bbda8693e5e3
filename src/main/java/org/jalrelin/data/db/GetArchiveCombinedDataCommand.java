/*
 * Builds a tree of raw archive readings for one combined sensor within a time window. After
 * confirming the sensor id exists, it creates an element child for each element flagged as
 * working, keyed by id in a map. It then walks the archive rows of that sensor's elements and
 * attaches each one to its element. A row becomes a value node or an sValue node depending on
 * which column carries its data. The success flag and result are only meaningful after
 * execCommand; a missing sensor yields a null result and an exception.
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
 * <p>Title: Get Combined Sensor Archive Data within Given Time</p> <p>Description: Get Combined Sensor 
 * Archive Data within Given Time</p>
 */

public class GetArchiveCombinedDataCommand implements IDbCommand
{
  public class ValueElement
  {
    public String id;
    public String time;
    public AbstractData value;
  }

  /**
   * Query inputs set by the constructor. A null end timestamp drops the upper bound.
   */
  private String m_ID;
  private String m_StartTimestamp;
  private String m_EndTimestamp;
  private TimeZone m_TimeZone;
  private String m_Locale;

  /**
   * Set true only after the archive loop completes inside the found branch.
   */
  private boolean m_Succeeded;
  private AbstractData m_CombinedSensor;

  public GetArchiveCombinedDataCommand( String id, String start, String end, TimeZone tz, String locale )
  {
    m_ID = id;
    m_StartTimestamp =start;
    m_EndTimestamp = end;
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

  public void execCommand(Connection connection, Map conf) throws Exception
  {
    DataFactory df = DataFactory.getInstance();
    // The result stays null unless the sensor row exists, so a failure before that point leaves
    // getResult returning null.
    m_CombinedSensor = null;
    PreparedStatement stmt = null;
    
    String language_code = null;
    String runtime_language_code = null;
    try
    {
      /**
       * Get the language_code of this locale and generate sql statement
       */
      String sql = "SELECT language_code FROM admin.locale WHERE name=?";
      stmt = connection.prepareStatement( sql );
      stmt.setString( 1, m_Locale );
      ResultSet rset = stmt.executeQuery();
      if( rset.next() )
      {
        language_code = rset.getString( 1 );
        // generate the runtime language code
        runtime_language_code = 
          new StringBuffer( "_" ).append( language_code ).toString();
      }
      else
      {
        // unknown locale: default to 'eng'
        language_code = "eng";
        runtime_language_code = "_eng";
      }
      
      // Only checks that the id exists in sensor.combined; unlike the profile commands, no
      // location or profile attributes are read.
      sql = "SELECT id FROM sensor.combined WHERE id=?";
      stmt.close();
      stmt = connection.prepareStatement(sql);
      stmt.setString(1, m_ID);
      rset = stmt.executeQuery();
      if(rset.next())
      {
        m_CombinedSensor = df.create("combined");
        String id = rset.getString("id");
        m_CombinedSensor.setAttribute("id", id);
        rset.close();
        
        Map elementMap = new Hashtable();
        
        // Only elements with working='t' get nodes. Archive rows of other elements are still
        // returned below, but they find no entry in elementMap and are dropped.
        sql = "SELECT id FROM sensor.element WHERE working='t' AND combined_id=?";
        stmt.close();
        stmt = connection.prepareStatement(sql);
        stmt.setString(1, m_ID);
        rset = stmt.executeQuery();
        while(rset.next())
        {
          AbstractData element = df.create("element");
          m_CombinedSensor.append(element);
          
          String elementId = rset.getString("id");
          element.setAttribute("id", elementId);
          
          elementMap.put(elementId, element);
        }
        rset.close();
        
        // Although written as a RIGHT JOIN, the WHERE test on sensor.element.combined_id drops
        // archive rows with no element, so it acts as an inner join. Both time bounds are
        // inclusive.
        if( m_EndTimestamp == null )
          sql = "SELECT raw.archive.id, raw.archive.time, raw.archive.attrs, raw.archive.value, raw.archive.sValue FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id WHERE sensor.element.combined_id=?"
            + " AND raw.archive.time>=?"
            + " ORDER BY time";
        else
          sql = "SELECT raw.archive.id, raw.archive.time, raw.archive.attrs, raw.archive.value, raw.archive.sValue FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id WHERE sensor.element.combined_id=?"
            + " AND raw.archive.time>=?"
            + " AND raw.archive.time<=?"
            + " ORDER BY time";
        stmt.close();
        stmt = connection.prepareStatement( sql );
        stmt.setString( 1, m_ID );
        stmt.setObject( 2, m_StartTimestamp, Types.OTHER );
        if( m_EndTimestamp != null ) stmt.setObject( 3, m_EndTimestamp, Types.OTHER );
        rset = stmt.executeQuery();
        // Rows are ordered by time only, so values for different elements interleave, but each
        // element still receives its own values in ascending time.
        while( rset.next() )
        {
          String elementId = rset.getString( "id" );
          
          AbstractData value = null;
          // for the text_content saving
          String v = rset.getString( "value" );
          String value_content = null;
          // Only a SQL NULL in value switches to sValue; an empty string still produces a value
          // node. The node name then tells a reader which column the text came from.
          if( v != null )
          {
            value_content = v;
            value = df.create( "value" );
          }
          else
          {
            value_content = rset.getString( "sValue" );
            value = df.create( "sValue" );
          }
          
          // time attribute
          String time = null;
          try
          {
            // If W3CTimestamp formatting throws, the raw column text is used instead.
            time = W3CTimestamp.toString( rset.getTimestamp( "time" ), m_TimeZone );
          }
          catch( Exception e )
          {
            time  = rset.getString( "time" );
          }
          if( time != null ) value.setAttribute( "time", time );
  
          // abstract properties
          String attrs = rset.getString( "attrs" );
          // An unparsable attrs string is logged. The node keeps its time and text and is still
          // attached.
          try
          {
            JSONObject jobj = new JSONObject( attrs );
            Iterator itr = jobj.keys();
            while( itr.hasNext() )
            {
              String key = ( String)itr.next();
              value.setAttribute( key, jobj.getString( key ) );
            }
          }
          catch( Exception exp )
          {
            exp.printStackTrace();
          }
          
          // set the text content
          value.setTextContent( value_content );
          
          // Lookup by element id; rows of non-working elements end here with no node added.
          Object obj = elementMap.get( elementId );
          if( obj != null )
          {
            AbstractData element = ( AbstractData )obj;
            element.append( value );
          }
        }
        rset.close();
        
        m_Succeeded = true;
      }
      else
      {
        m_CombinedSensor = null;
        throw new SensorNotFoundJalreLinException(m_ID);
      }
    }
    catch(Exception e)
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
    return "GetArchiveCombinedDataArchive";
  }
  
  public short getImplVersion()
  {
    return 0x0100;
  }
}
