/*
 * Replaces the admin copy of combined profiles with the children of the given collection, all in
 * one transaction. execCommand clears admin.combined and then handles each combined child. It
 * inserts a row with the child's id, adminSite and adminUpdated, and indexes its remaining
 * attributes through SetAdminProfileCommand.insertIndex into admin.combined_index. It then does
 * the same for the child's elements into admin.element and admin.element_index. Any exception
 * rolls the replication back and is rethrown, so succeeded() turns true only after a commit.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ProfileSchemaProcessor;

public class SetAdminProfileReplicateCommand implements IDbCommand {
	AbstractData m_Collection = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private SetAdminProfileReplicateCommand(){}
	protected SetAdminProfileReplicateCommand(AbstractData collection){
		m_Collection = collection;
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "SetAdminProfileReplicate";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();
		try {
			stmt = connection.createStatement();
			stmt.execute("START TRANSACTION;");
			// Clearing first makes this a full replacement: combined rows absent from the
			// collection are gone once the transaction commits.
			stmt.execute("DELETE FROM admin.combined;");
			String sql = null;
			
			Iterator itr = m_Collection.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData combined = (AbstractData)itr.next();
				
				String combined_id = (String)combined.getAttribute("id");
				// A child without an id is skipped, and so are all of its elements.
				if (combined_id == null){
					continue;
				}
				
				String site = null;
				String updated = null;
				// combined
				{
					Map map = combined.getAttributes();
					site = (String)map.get("adminSite");
					updated = (String)map.get("adminUpdated");
					// The bookkeeping keys are removed so that the index loop below sees only
					// profile attributes; the removal happens before the site check, so skipped
					// children lose these keys too.
					map.remove("adminSite");
					map.remove("adminUpdated");
					map.remove("class");
					map.remove("xmlns");
					map.remove("id");
					
					// A child lacking adminSite or adminUpdated is reported on standard error and
					// skipped together with its elements, without failing the transaction.
					if (site == null || updated == null){
						System.err.println(new StringBuffer("Warning: ").append(combined_id)
								.append(" not successfully replicated..").toString());
						continue;
					}
					
					sql = "INSERT INTO admin.combined (id,site,updated) VALUES (?,?,?);";
					DatabaseAdapter.executeUpdate(connection, sql, combined_id, site, updated);

					Iterator attr_itr = map.keySet().iterator();
					while(attr_itr.hasNext()){
						String key = (String)attr_itr.next();
						SetAdminProfileCommand.insertIndex(connection, schema, "admin.combined_index", combined_id, key, (String)map.get(key));
					}
				}
				
				// element
				{
					Iterator itr2 = combined.getChildren().iterator();
					while(itr2.hasNext()){
						AbstractData element = (AbstractData)itr2.next();
						
						String element_id = (String)element.getAttribute("id");
						
						sql = "INSERT INTO admin.element (id,combined_id) VALUES (?,?);";
						
						DatabaseAdapter.executeUpdate(connection, sql, element_id, combined_id);

						Map element_map = element.getAttributes();
						element_map.remove("id");

						Iterator attr_itr = element_map.keySet().iterator();
						while(attr_itr.hasNext()){
							String key = (String)attr_itr.next();
							SetAdminProfileCommand.insertIndex(connection, schema, "admin.element_index", element_id, key, (String)element_map.get(key));
						}
					}
				}
			}
			
			stmt.execute("COMMIT;");
			m_Succeeded = true;
			
		} catch (Exception e) {
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		}
		finally{
			if (stmt != null) stmt.close();
		}
	}
	
	public AbstractData getResult() {
		return null;
	}

}
