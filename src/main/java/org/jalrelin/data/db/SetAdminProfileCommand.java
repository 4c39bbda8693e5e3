/*
 * Writes a collection of combined sensors into the admin tables, together with per-attribute index
 * rows for searching. Each combined sensor is handled in its own transaction. That transaction
 * replaces its admin.combined row, stamped with m_Site and the current time, indexes its
 * attributes, and inserts each element with its indexed attributes. insertIndex picks the index
 * column from the attribute's schema type. A failure rolls back only that combined sensor;
 * processing continues, and succeeded becomes false.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ProfileSchemaProcessor;
import org.jalrelin.data.tools.ProfileSchemaProcessor.Schema;

/**
 * Stores the content of the SensorCollection to the database
 */
public class SetAdminProfileCommand implements IDbCommand {

	AbstractData m_Collection = null;
	/**
	 * The site written into admin.combined.site for every sensor in the collection.
	 */
	String m_Site = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private SetAdminProfileCommand() {};
	protected SetAdminProfileCommand(AbstractData collection, String site) {
		m_Collection = collection;
		m_Site = site;
		m_Succeeded = false;
	}
	
	public String getCommandName() {  return "SetAdminProfile"; }
	public short getImplVersion() { return 0x0100; }
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
	throws Exception {
		
		Statement stmt = null;		
		ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();		
		Calendar cal = Calendar.getInstance();
		// The timestamp is Date.toString text, shared by every row written in this run.
		String updated = cal.getTime().toString();
		boolean failed = false;
		try {
			stmt = connection.createStatement();
			String sql = null;
			
			Iterator itr = m_Collection.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData combined = (AbstractData)itr.next();				
				String combined_id = (String)combined.getAttribute("id");						

				try {
					// Per sensor, so one bad sensor does not discard the sensors already stored.
					stmt.execute("START TRANSACTION;");
		
					// delete old copies at admin.combined 
					sql = "DELETE FROM admin.combined WHERE id=?";
					// Deleting first makes a re-import of the same id replace the earlier row
					// instead of duplicating it.
					DatabaseAdapter.executeUpdate(connection, sql, combined_id);
					
					// store parse all combined attributes
					sql = "INSERT INTO admin.combined (id,site,updated) VALUES (?,?,?);";
					DatabaseAdapter.executeUpdate(connection, sql, combined_id, m_Site, updated);
					// replace attributes to indexes
					Map map = combined.getAttributes();
					// These keys are excluded so that only profile attributes get index rows.
					map.remove("class");
					map.remove("xmlns");
					map.remove("id");
					Iterator attr_itr = map.keySet().iterator();
					while (attr_itr.hasNext()) {
						String key = (String)attr_itr.next();
						insertIndex(connection, schema, "admin.combined_index", combined_id, key, (String)map.get(key));
					}
					// store parse all element attributes 					
					Iterator itr2 = combined.getChildren().iterator();
					while (itr2.hasNext()) {
						AbstractData element = (AbstractData)itr2.next();
						String element_id = (String)element.getAttribute("id");
									
						sql = "INSERT INTO admin.element (id,combined_id) VALUES (?,?);";
						DatabaseAdapter.executeUpdate(connection, sql, element_id, combined_id);
						
						// replace attributes to indexes
						Map element_map = element.getAttributes();
						// The element id is already stored in admin.element, so it is not indexed
						// again.
						element_map.remove("id");
						attr_itr = element_map.keySet().iterator();
						while (attr_itr.hasNext()) {
							String key = (String)attr_itr.next();
							insertIndex(connection, schema, "admin.element_index", element_id, key, (String)element_map.get(key));
						}
					}
					stmt.execute("COMMIT;");
				} catch (Exception e) {
					// Undoes only the current sensor's delete and inserts.
					stmt.execute("ROLLBACK;");
					// the other records are still stored, but the command fails
					e.printStackTrace();
					failed = true;
				}
			}	
			// False if any sensor failed, even when the others were stored.
			m_Succeeded = !failed;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Stores one attribute in the index table (admin.combined_index or admin.element_index), in the
	 * column of its schema type; an attribute the schema doesn't index is skipped.
	 */
	static void insertIndex(Connection connection, ProfileSchemaProcessor schema, String table,
			String id, String key, String value) throws SQLException {
		// param is the text bound as the value; only the boolean case rewrites it.
		String param = value;
		String sql;
		switch (schema.getDataType(key)) {
		// An attribute that the schema does not index produces no row.
		case Schema.SCHEMA_TYPE_NULL:		// not indexed
			return;
		case Schema.SCHEMA_TYPE_BOOLEAN:
			sql = "INSERT INTO " + table + " (id,name,sValue) VALUES (?,?,?);";
			// Normalizes to "true" or "false": "t" or "true" becomes "true", while "yes", "f" or
			// null become "false".
			param = (value != null && value.startsWith("t")) ? "true" : "false";
			break;
		case Schema.SCHEMA_TYPE_INTEGER:
			// The value is bound as text and cast in SQL, so a non-numeric value raises an
			// SQLException, which rolls back the whole sensor.
			sql = "INSERT INTO " + table + " (id,name,iValue) VALUES (?,?,CAST(? AS numeric));";
			break;
		case Schema.SCHEMA_TYPE_FLOAT:		// real
			sql = "INSERT INTO " + table + " (id,name,fValue) VALUES (?,?,CAST(? AS numeric));";
			break;
		case Schema.SCHEMA_TYPE_TIME:
			sql = "INSERT INTO " + table + " (id,name,tValue) VALUES (?,?,?);";
			break;
		// Any other schema type is stored as text in sValue, the same column used for booleans.
		default:	// text
			sql = "INSERT INTO " + table + " (id,name,sValue) VALUES (?,?,?);";
			break;
		}
		DatabaseAdapter.executeUpdate(connection, sql, id, key, param);
	}

	public AbstractData getResult() { return null; }
	
}
