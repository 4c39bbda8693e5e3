/*
 * Records a new archived version of one element sensor's profile, keyed on id, created and
 * sensorType. All other attributes become a JSON object stored as attrs. Within one transaction,
 * it sets expired on the open archive row for that id to the new created value. It then inserts
 * the new row with expired explicitly null.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;

public class SetElementProfileCommand implements IDbCommand{
	AbstractData m_ElementSensor = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private SetElementProfileCommand(){}
	
	protected SetElementProfileCommand(AbstractData elementSensor){
		m_ElementSensor = elementSensor;
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "SetElementProfileCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		try{
			stmt = connection.createStatement();
			
			String id = null;
			String created = null;
			String sensorType = null;
			JSONObject attrs = new JSONObject();
			
			Map map = m_ElementSensor.getAttributes();
			Iterator itr = map.keySet().iterator();
			while(itr.hasNext()){
				String key = (String)itr.next();
				String value = (String)map.get(key);
				if (key.equals("id")){
					id = value;
				}
				else if (key.equals("created")){
					created = value;
				}
				else if (key.equals("sensorType")){
					sensorType = value;
				}
				else{
					attrs.put(key, value);
				}
			}
			
			// created falls back to the current time as Date.toString text, and this one value
			// becomes both the previous row's expired time and the new row's created time.
			if (created == null)
				created = Calendar.getInstance().getTime().toString();
			
			stmt.execute("START TRANSACTION;");
			// The update must come before the insert: the new row has a null expired, so reversing
			// them would close the row just written.
			PreparedStatement ps = connection.prepareStatement(
					"UPDATE profile.element_archive SET expired=? WHERE id=? and expired IS NULL");
			try {
				bind(ps, 1, created);
				bind(ps, 2, id);
				ps.executeUpdate();
			}
			finally {
				ps.close();
			}

			ps = connection.prepareStatement(
					"INSERT INTO profile.element_archive (id, created, expired, sensorType, attrs) values (?, ?, null, ?, ?)");
			try {
				bind(ps, 1, id);
				bind(ps, 2, created);
				bind(ps, 3, sensorType);
				bind(ps, 4, attrs.toString());
				ps.execute();
			}
			finally {
				ps.close();
			}
			
			stmt.execute("COMMIT;");
			m_Succeeded = true;

		}
		catch(Exception e){
			if (stmt != null) stmt.execute("ROLLBACK");
			throw e;
		}
		finally{
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Binds the value as Types.OTHER, so the string is converted to each column's type on the
	 * database side.
	 */
	private static void bind(PreparedStatement ps, int index, String value) throws SQLException {
		ps.setObject(index, value, Types.OTHER);
	}
	
	public AbstractData getResult() {
		return null;
	}
}
