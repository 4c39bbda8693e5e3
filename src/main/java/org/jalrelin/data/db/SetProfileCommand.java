/*
 * Stores a full profile report from a combined sensor and its element children after checking the
 * sensor's password. The constructor keeps a hashed form of the password. execCommand parses the
 * combined attributes, opens a transaction, authenticates against sensor.combined and archives a
 * new combined version. It then retires every element of that combined and, for each child, marks
 * it working (registering it if new) and archives a new version. Any failure, including failed
 * authentication, rolls everything back and is rethrown.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.AuthenticationJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

/**
 * Process a command from a Combined Sensor.
 */
public class SetProfileCommand implements IDbCommand{

	AbstractData m_CombinedSensor = null;
	String m_passwd = null;
	boolean m_Succeeded;
	/**
	 * Holds the combined id read from the attributes in execCommand; updateElement reads it to
	 * link newly registered elements, so it must be set before the element loop.
	 */
	private String m_CombinedId;
	
	private SetProfileCommand(){}
	protected SetProfileCommand(AbstractData combinedSensor, String passwd){
		m_CombinedSensor = combinedSensor;
		try {
			// Only the Security.SHA1 result is kept; if hashing throws, the trace is printed and
			// m_passwd stays null.
			m_passwd = Security.SHA1(passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "SetProfileCommand";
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
			
			String id=null;
			String latitude = null;
			String longitude = null;
			// One timestamp is taken per call and used for the combined and for every element that
			// lacks its own created attribute, so they all share one version time.
			String default_created = Calendar.getInstance().getTime().toString();
			String created = default_created;
			JSONObject attrs = new JSONObject();
			
			// Combined
			{
				Map map = m_CombinedSensor.getAttributes();
				Iterator itr = map.keySet().iterator();
				while(itr.hasNext()){
					String key = (String)itr.next();
					String value = (String)map.get(key);
					if (key.equals("latitude")){
						latitude = value;
					}
					else if (key.equals("longitude")){
						longitude = value;
					}
					else if (key.equals("created")){
						created = value;
					}
					else if (key.equals("id")){
						id = value;
						m_CombinedId = id;
					}
					else{
						attrs.put(key, value);
					}
				}
			}
			
			stmt = connection.createStatement();
			stmt.execute("START TRANSACTION;");
			
			// Authenticate here
			{
				// Authentication runs inside the transaction and matches on both the id and the
				// hashed password; when no row is found, AuthenticationJalreLinException is thrown
				// and the outer catch rolls back.
				PreparedStatement auth = connection.prepareStatement("SELECT passwd from sensor.combined where id=? AND passwd=?");
				try {
					auth.setString(1, id);
					auth.setString(2, m_passwd);
					ResultSet rset = auth.executeQuery();
					
					if (!rset.next()){
						rset.close();	
						throw new AuthenticationJalreLinException(id, m_passwd);
					}
					
					rset.close();
				}
				finally{
					auth.close();
				}
			}
			
			// Combined
			updateCombined(stmt, id, created, latitude, longitude, attrs.toString());
			
			// Element
			deleteElement(stmt, id, created);
			// deleteElement has just marked every element of this combined as not working and
			// expired its open archive rows; this loop revives only the elements present in the
			// report.
			Collection elements = m_CombinedSensor.getChildren();
			Iterator element_itr = elements.iterator();
			while(element_itr.hasNext()){
				AbstractData element = (AbstractData)element_itr.next();
				// Per-element values are reset so that nothing carries over from the combined or
				// from the previous element; id now holds the element id, while m_CombinedId keeps
				// the combined one.
				id = null;
				created = default_created;
				attrs = new JSONObject();
				String sensorType = null;
				
				Map map = element.getAttributes();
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
			
				updateElement(stmt,id,created,sensorType,attrs.toString());
			}
			
			stmt.execute("COMMIT;");
			m_Succeeded = true;
		}
		catch (Exception e) {
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		}
		finally{
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Closes the open combined_archive row for the id by setting its expired to created, then
	 * inserts the new version with its coordinates and attrs JSON.
	 */
	private void updateCombined
			(Statement stmt, String id, String created, String latitude,String longitude, String attrs) throws Exception{
		Connection connection = stmt.getConnection();
		
		PreparedStatement ps = connection.prepareStatement(
				"UPDATE profile.combined_archive SET expired=? WHERE id=? and expired IS NULL");
		try {
			bind(ps, 1, created);
			bind(ps, 2, id);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}

		ps = connection.prepareStatement(
				"INSERT INTO profile.combined_archive (id, created, latitude,longitude,attrs) VALUES (?,?,?,?,?)");
		try {
			bind(ps, 1, id);
			bind(ps, 2, created);
			bind(ps, 3, latitude);
			bind(ps, 4, longitude);
			bind(ps, 5, attrs);
			ps.execute();
		}
		finally {
			ps.close();
		}
	}
	
	private static void bind(PreparedStatement ps, int index, String value) throws SQLException {
		ps.setObject(index, value, Types.OTHER);
	}
	
	/**
	 * Marks the element working and archives a new version. For example, an id not yet in
	 * sensor.element updates 0 rows, so it is inserted under m_CombinedId with working true before
	 * its archive row is added.
	 */
	private void updateElement
			(Statement stmt, String id, String created, String sensorType, String attrs) throws Exception{
		Connection connection = stmt.getConnection();
		int updated;

		PreparedStatement ps = connection.prepareStatement("UPDATE sensor.element SET working=true WHERE id=?");
		try {
			bind(ps, 1, id);
			updated = ps.executeUpdate();
		}
		finally {
			ps.close();
		}
		if (updated == 0){
			ps = connection.prepareStatement("INSERT INTO sensor.element (id, combined_id, working) VALUES (?, ?, true)");
			try {
				bind(ps, 1, id);
				bind(ps, 2, m_CombinedId);
				ps.execute();
			}
			finally {
				ps.close();
			}
		}
			
		ps = connection.prepareStatement(
				"INSERT INTO profile.element_archive (id, created, expired, sensorType, attrs) VALUES (?,?,null,?,?)");
		try {
			bind(ps, 1, id);
			bind(ps, 2, created);
			bind(ps, 3, sensorType);
			bind(ps, 4, attrs);
			ps.execute();
		}
		finally {
			ps.close();
		}
	}
	
	/**
	 * Both updates run before any element is revived. The subquery therefore expires the open
	 * archive rows of every element currently registered under this combined, using the report's
	 * created time.
	 */
	private void deleteElement(Statement stmt, String id, String created) throws Exception{
		Connection connection = stmt.getConnection();
		PreparedStatement ps = connection.prepareStatement("UPDATE sensor.element SET working=false WHERE combined_id=?");
		try {
			bind(ps, 1, id);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
			
		ps = connection.prepareStatement("UPDATE profile.element_archive SET expired=?"
				+ " WHERE id IN (SELECT id FROM sensor.element WHERE combined_id=?) AND expired IS NULL");
		try {
			bind(ps, 1, created);
			bind(ps, 2, id);
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}
	
	public AbstractData getResult() {
		return null;
	}

}
