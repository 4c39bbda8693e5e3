/*
 * Reads admin.neighbor, sorted by name, into an adminNeighbor tree. Each row gives one adminSite
 * with its name and type. Under the site go adminServer children, one per element of the server
 * column, which holds a JSON array of objects. Only the service, url and linkStatus keys are
 * copied, each only when present and not null. A server value that fails to parse is printed and
 * skipped: the site is still added, holding the servers read before the error.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminNeighborCommand
	implements IDbCommand{
	private boolean m_Succeeded = false;
	private AbstractData m_AdminNeighbor;

	public boolean succeeded(){
		return m_Succeeded;
	}
	
	public AbstractData getResult(){
		return m_AdminNeighbor;
	}
     
	public void execCommand( Connection connection, Map conf)
		throws Exception 
	{
		DataFactory df = DataFactory.getInstance();
		m_AdminNeighbor = df.create("adminNeighbor");
		
		// prepare sql string
		
		Statement stmt = null;
		
		try
		{
			stmt = connection.createStatement();
			
			String sql = "SELECT name,type,server FROM admin.neighbor ORDER BY name";		
			ResultSet rset = stmt.executeQuery(sql);
			
			while(rset.next()){
				String name = rset.getString(1);
				String type = rset.getString(2);
				String server = rset.getString(3);
				
				AbstractData adminSite = df.create("adminSite");
				adminSite.setAttribute("name", name);
				adminSite.setAttribute("type", type);
                // A JSON error is caught per row, so one bad server column does not stop the
                // remaining neighbors from being read.
                try{
                        JSONArray json_server = new JSONArray(server);
                        int length = json_server.length();    
                        for(int i = 0 ; i < length ; i ++)
                        {
                            JSONObject map = json_server.getJSONObject(i);
                            AbstractData adminServer = df.create("adminServer");
                            // isNull is true both for a missing key and for a JSON null, so such a
                            // server simply lacks that attribute. For example, an object with only
                            // service and url gives no linkStatus.
                            if(map.isNull("service") == false)
                            {
                                String service = map.getString("service");
                                adminServer.setAttribute("service", service);
                            }
                            if(map.isNull("url") == false)
							{
                                String url = map.getString("url");
                                adminServer.setAttribute("url", url);
							}
                            if(map.isNull("linkStatus") == false)
							{
                                String linkStatus = map.getString("linkStatus");
                                adminServer.setAttribute("linkStatus", linkStatus);
							}
                            adminSite.append(adminServer);
                        }//for
                } catch(Exception e){
                    e.printStackTrace();
                }   //try
                // The site is appended after its servers, even when its JSON could not be parsed.
                m_AdminNeighbor.append(adminSite);
            }//while
			rset.close();
            // JSON errors do not clear this flag. Only an SQL exception leaves it false.
            m_Succeeded = true;
		}catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null) stmt.close();
		}
	}
	
	public String getCommandName(){
		return "GetAdminNeighborCommand";
	}
	
	public short getImplVersion()
   	{
       		return 256;
   	}
}
