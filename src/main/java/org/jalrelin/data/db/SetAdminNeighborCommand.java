/*
 * Rebuilds admin.neighbor from the site children of an AdminNeighbor node. Each site's server
 * children become a JSON array of service, url and linkStatus objects stored in the server column.
 * The command runs in its own transaction unless m_InTransaction is set, in which case the
 * caller's transaction owns the START, COMMIT and ROLLBACK. Any exception is rethrown.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;

public class SetAdminNeighborCommand implements IDbCommand {

	private boolean m_Succeeded;
	private AbstractData m_AdminNeighbor;
	// set when the caller's transaction holds this command's statements
	boolean m_InTransaction = false;

	public SetAdminNeighborCommand(AbstractData adminNeighbor) {		
		m_AdminNeighbor = adminNeighbor;
		m_Succeeded = false;
	}
	
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
	throws Exception {

		Statement stmt = null;
				
		try {
			stmt = connection.createStatement();
			// Starting a nested transaction here would interfere with the one
			// SetAdminConfigCommand already holds.
			if (!m_InTransaction) stmt.execute("START TRANSACTION;");
			stmt.execute("DELETE FROM admin.neighbor;");
						
			Iterator itr = m_AdminNeighbor.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData adminSite = (AbstractData)itr.next();
				String name = (String)adminSite.getAttribute("name");
				String type = (String)adminSite.getAttribute("type");
				String server=null;
				// For example, one server with service "s", url "u" and linkStatus "ok" yields
				// [{"service":"s","url":"u","linkStatus":"ok"}]. A site with no servers stores
				// "[]".
				JSONArray json_server = new JSONArray();
				Iterator itr2 = adminSite.getChildren().iterator();
				while (itr2.hasNext()) {
					AbstractData adminServer = (AbstractData)itr2.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					JSONObject map = new JSONObject();
					// With org.json, putting a null value removes the key, so missing server
					// attributes are left out of the object.
					map.put("service", service);
					map.put("url", url);					
					map.put("linkStatus", linkStatus);					
					json_server.put(map);
				}
				// toString always returns a string here, so only a missing name or type causes the
				// site to be skipped.
				server = json_server.toString();				
				
				if (name==null || type==null || server == null) 
					continue;				
				
				DatabaseAdapter.executeUpdate(connection, "INSERT INTO admin.neighbor (name,type,server) VALUES (?,?,?);", name, type, server);
			}
			// In caller-owned mode the inserts stay uncommitted until the caller commits.
			if (!m_InTransaction) stmt.execute("COMMIT;");			
			m_Succeeded = true;
		} catch (Exception e) {			
			// In caller-owned mode the rollback is left to the caller, which receives the rethrown
			// exception.
			if (!m_InTransaction && stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() { return "SetAdminNeighbor"; }
	public short getImplVersion() { return 0x0100; }
	public AbstractData getResult() { return null; }
	
}
