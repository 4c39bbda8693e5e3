/*
 * Builds a "collection" of every working combined sensor and copies all profile attributes
 * verbatim, with no locale resolution. Each profile element is attached to its combined node. A
 * single plain Statement runs both queries in order, and an id-to-node map built from the first
 * query links elements in the second. No reading data is loaded.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetProfileAllCommand implements IDbCommand
{
   /**
    * Replaced with a new collection on each execCommand.
    */
   AbstractData m_Collection = null;
   /**
    * Becomes true only after both queries have been fully processed.
    */
   boolean m_Succeeded = false;

   public boolean succeeded()
   {
      return m_Succeeded;
   }

   public AbstractData getResult()
   {
      return m_Collection;
   }

   public String getCommandName()
   {
      return "GetProfileAll";
   }
   public short getImplVersion()
   {
      return 0x0100;
   }

   public void execCommand(Connection connection, Map conf)
      throws Exception
   {
      Statement stmt = null;

      DataFactory df = DataFactory.getInstance();

      m_Collection = df.create("collection");

      Map combinedMap = new Hashtable();

      try
      {
         stmt = connection.createStatement();

         String sql = "SELECT sensor.combined.id,created,latitude,longitude,attrs FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id WHERE sensor.combined.working='t' ORDER BY sensor.combined.id;";
         ResultSet rset = stmt.executeQuery(sql);

         while(rset.next())
         {
            AbstractData combined = df.create("combined");
            m_Collection.append(combined);

            String id = rset.getString("id");
            String latitude = rset.getString("latitude");
            String longitude = rset.getString("longitude");

            // Registered before attributes are set, so a node whose attrs fail to parse can still
            // receive its elements.
            combinedMap.put(id, combined);

            combined.setAttribute("id", id);
            combined.setAttribute("latitude", latitude);
            combined.setAttribute("longitude", longitude);

            try
            {
               // A parse or read failure is swallowed, leaving the node with its id, position and
               // any keys already copied.
               JSONObject jo = new JSONObject(rset.getString("attrs"));
               Iterator itr = jo.keys();
               while(itr.hasNext())
               {
                  String key = (String)itr.next();
                  combined.setAttribute(key, jo.getString(key));
               }
            }
            catch(Exception e){}
         }
         rset.close();

         // The RIGHT JOIN keeps every profile element. Elements with no sensor.element row get a
         // null combined_id and are dropped below.
         sql = "SELECT profile.element.id, sensor.element.combined_id, profile.element.created, profile.element.sensorType, profile.element.attrs FROM sensor.element RIGHT JOIN profile.element ON sensor.element.id=profile.element.id;";

         // Executing a new query on the same Statement closes the previous result set, as JDBC
         // specifies.
         rset = stmt.executeQuery(sql);
         while(rset.next())
         {
            AbstractData element = df.create("element");

            String id = rset.getString("id");
            String combined_id = rset.getString("combined_id");
            String sensorType = rset.getString("sensorType");
            AbstractData combined = (combined_id == null) ? null : (AbstractData)combinedMap.get(combined_id);
            // Elements of combined sensors that are not working or not present are absent from the
            // map and are skipped without being added anywhere.
            if(combined != null)
            {
               combined.append(element);

               element.setAttribute("id", id);
               element.setAttribute("sensorType", sensorType);

               String attrs = rset.getString("attrs");
               try
               {
                  JSONObject jo = new JSONObject(attrs);
                  Iterator itr = jo.keys();
                  while(itr.hasNext())
                  {
                     String key = (String)itr.next();
                     element.setAttribute(key, jo.getString(key));
                  }
               }
               catch(Exception e){}
            }
         }
         m_Succeeded = true;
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
}
