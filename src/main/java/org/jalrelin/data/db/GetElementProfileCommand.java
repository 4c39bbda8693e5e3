/*
 * Reads one row of profile.element by id and turns it into an "element" data node. The node
 * carries the id, created, sensorType and every key of the JSON attrs column as attributes.
 * Callers run execCommand on an open connection, then check succeeded() before reading
 * getResult().
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetElementProfileCommand implements IDbCommand
{
   String m_ID;
   AbstractData m_ElementSensor = null;
   boolean m_Succeeded;

   /**
    * Hidden so every instance is built through the id constructor, which package code and
    * subclasses can reach.
    */
   private GetElementProfileCommand() { }

   protected GetElementProfileCommand(String id)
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
      return m_ElementSensor;
   }

   public String getCommandName()
   {
      return "GetElementProfile";
   }
   public short getImplVersion()
   {
      return 0x0100;
   }

   public void execCommand(Connection connection, Map conf)
      throws Exception
   {
      PreparedStatement stmt = null;
      // Cleared first, so a lookup that finds nothing or throws on a reused command does not
      // report an earlier success.
      m_Succeeded = false;
      try
      {
         DataFactory df = DataFactory.getInstance();

         String sql = "SELECT created, sensorType, attrs from profile.element WHERE id=?";
         stmt = connection.prepareStatement(sql);
         stmt.setString(1, m_ID);
         ResultSet rset = stmt.executeQuery();
         // Only the first matching row is used. With no match the method returns normally,
         // succeeded() stays false, and getResult() keeps its earlier value, which is null on a
         // fresh command.
         if(rset.next())
         {
            m_ElementSensor = df.create("element");
            m_ElementSensor.setAttribute("id", m_ID);
            m_ElementSensor.setAttribute("created", rset.getString("created"));
            m_ElementSensor.setAttribute("sensorType", rset.getString("sensorType"));

            String attrs = rset.getString("attrs");
            try
            {
               // If the attrs text fails to parse or a key cannot be read as a string, only the
               // stack trace is printed. The node keeps whatever was set before the failure and is
               // still reported as succeeded.
               JSONObject jo = new JSONObject(attrs);
               Iterator itr = jo.keys();
               while(itr.hasNext())
               {
                  String key = (String)itr.next();
                  m_ElementSensor.setAttribute(key, jo.getString(key));
               }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            m_Succeeded = true;
         }
      }
      catch(Exception e)
      {
         throw e;
      }
      finally
      {
         // Closing the statement also closes rset, as JDBC specifies.
         if (stmt != null) stmt.close();
      }
   }
}
