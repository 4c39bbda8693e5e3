/*
 * Reads every name/value pair from admin.conf, sorted by name, into an adminConfig tree with one
 * adminConfigParameter child per row. It then appends the neighbor list produced by
 * GetAdminNeighborCommand on the same connection. A neighbor read that reports failure only leaves
 * the neighbors out. An exception from either query propagates and leaves succeeded() false.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminConfigCommand
	implements IDbCommand{
	private boolean m_Succeeded = false;
	private AbstractData m_AdminConfig;
	
	protected
	GetAdminConfigCommand(){}
	
	public boolean succeeded(){
		return m_Succeeded;
	}
	
	public AbstractData getResult(){
		return m_AdminConfig;
	}
	
	public void execCommand( Connection connection, Map conf)
		throws Exception {

		DataFactory df = DataFactory.getInstance();
		// A new tree is created on each run, so repeated executions do not accumulate parameters.
		m_AdminConfig = df.create("adminConfig");
		// prepare sql string
		
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();			 
			String sql = "SELECT name,value FROM admin.conf ORDER BY name";
		
			ResultSet rset = stmt.executeQuery(sql);
			
			while(rset.next()){
				String name = rset.getString(1);
				String value = rset.getString(2);
			
				AbstractData param = df.create("adminConfigParameter");
				param.setAttribute( "name", name );
				param.setAttribute("value", value);
				
				m_AdminConfig.append(param);
			}
			// Admin Neighbor command
			IDbCommand adminNeighbor_command = 
			new GetAdminNeighborCommand();
            
            // The neighbor reader opens its own statement on the shared connection, so the result
            // set above is still open while it runs.
            adminNeighbor_command.execCommand(connection, conf);
            if(adminNeighbor_command.succeeded() == true){
                m_AdminConfig.append(adminNeighbor_command.getResult());
            }
			rset.close();
                        // This is reached only after both the config query and the neighbor read
                        // have completed without throwing.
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
		return "GetAdminConfigCommand";
	}
	
	public short getImplVersion(){
		return 256;
   	}
}
