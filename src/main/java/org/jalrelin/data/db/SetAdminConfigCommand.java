/*
 * Replaces the whole admin.conf table with the AdminConfigParameter children, inside a single
 * transaction. An AdminNeighbor child is delegated to SetAdminNeighborCommand within the same
 * transaction, so the neighbor table is rebuilt atomically together with the configuration. Any
 * exception rolls back both and is rethrown.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class SetAdminConfigCommand implements IDbCommand {

	private boolean m_Succeeded;
	private AbstractData m_AdminConfig;

	protected SetAdminConfigCommand(AbstractData adminConfig) {		
		m_AdminConfig = adminConfig;
		m_Succeeded = false;
	}
	
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
	throws Exception {

		Statement stmt = null;
				
		try {
			stmt = connection.createStatement();
			// The delete and all inserts commit or roll back together, so readers never see an
			// empty config table.
			stmt.execute("START TRANSACTION;");
			stmt.execute("DELETE FROM admin.conf;");
						
			Iterator itr = m_AdminConfig.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData data = (AbstractData)itr.next();
				if (data.getDataType().equals("AdminConfigParameter")) {					
					String name = (String)data.getAttribute("name");
					String value = (String)data.getAttribute("value");
					// A parameter without a name is skipped; a null value is still inserted.
					if (name==null) continue;
					
					DatabaseAdapter.executeUpdate(connection, "INSERT INTO admin.conf (name,value) VALUES (?,?);", name, value);
				} else if (data.getDataType().equals("AdminNeighbor")) {
					SetAdminNeighborCommand command = new SetAdminNeighborCommand(data);
					// Must be set before execCommand so the nested command neither starts nor
					// commits its own transaction.
					command.m_InTransaction = true;
					command.execCommand(connection, conf);
				}
			}
			stmt.execute("COMMIT;");			
			m_Succeeded = true;
		} catch (Exception e) {			
			// Rolls back the delete together with all the inserts before the exception propagates.
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() { return "SetAdminConfigCommand"; }
	public short getImplVersion() { return 0x0100; }
	public AbstractData getResult() { return null; }
	
}
