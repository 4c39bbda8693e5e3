/*
 * Reads one combined sensor's profile row into a combined node that carries its id, creation time,
 * location, and every key of its JSON attrs. Only profile.combined is queried, so a sensor with no
 * profile row counts as not found.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

/**
 * <p>Title: Get combined sensor profile</p>
 * <p>Description: Get combined sensor profile</p>
 */

public class GetCombinedProfileCommand implements IDbCommand
{
  String m_ID;
  AbstractData m_CombinedSensor = null;
  boolean m_Succeeded;
  
  /**
   * Private, so every instance must be built with an id through the constructor below.
   */
  private GetCombinedProfileCommand()
  {
  }
  
  protected GetCombinedProfileCommand( String id )
  {
    m_ID = id;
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
  
  public String getCommandName()
  {
    return "GetCombinedProfile";
  }
  
  public short getImplVersion()
  {
    return 0x0100;
  }
  
  /**
   * Reads the combined profile row; the id attribute is set before the lookup, but with no row the
   * result becomes null and SensorNotFoundJalreLinException is thrown.
   */
  public void execCommand(Connection connection, Map conf) throws Exception
  {
    PreparedStatement stmt = null;
    try
    {
      // Only the profile table is read; sensor.combined is not consulted.
      String sql = "SELECT created, latitude,longitude,attrs FROM profile.combined WHERE id=?";
      stmt = connection.prepareStatement( sql );
      stmt.setString( 1, m_ID );
      ResultSet rset = stmt.executeQuery();
      
      DataFactory df = DataFactory.getInstance();
      m_CombinedSensor = df.create("combined");
      m_CombinedSensor.setAttribute("id", m_ID);
      
      if( rset.next() )
      {
        m_CombinedSensor.setAttribute("created", rset.getString("created"));
        m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
        m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
        try
        {
          // JSON keys are copied as they are, with no language selection. A key named created,
          // latitude, or longitude would replace the column value set above.
          JSONObject jo = new JSONObject( rset.getString("attrs") );
          Iterator itr = jo.keys();
          while( itr.hasNext() )
          {
            String key = ( String )itr.next();
            m_CombinedSensor.setAttribute( key, jo.getString( key ) );
          }
        }
        catch( Exception e )
        {
          // A parse failure is logged. The column attributes remain, and the command still
          // succeeds.
          e.printStackTrace();
        }
      }
      else
      {
        m_CombinedSensor = null;
        throw new SensorNotFoundJalreLinException( m_ID );
      }
      rset.close();
      
      m_Succeeded = true;
    }
    catch(Exception e)
    {
      // Rethrown unchanged; the finally block closes the statement in both the success and failure
      // cases.
      throw e;
    }
    finally
    {
      if (stmt != null) stmt.close();
    }
  }
}
