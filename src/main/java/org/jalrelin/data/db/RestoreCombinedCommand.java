/*
 * Marks a combined sensor as working again, optionally only when the stored password hash matches.
 * The constructor hashes the plain password with Security.SHA1, and execCommand compares that hash
 * with the passwd column. Success means that at least one row was updated.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

public class RestoreCombinedCommand implements IDbCommand {

	/**
	 * Sensor id, bound as the first parameter of the UPDATE.
	 */
	String m_ID;
	/**
	 * SHA1 hash of the supplied password, or null when no password was given.
	 */
	String m_passwd;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private RestoreCombinedCommand() {};
	public RestoreCombinedCommand(String id, String passwd) {
		m_ID = id;
		if (passwd != null) {
			try { m_passwd = Security.SHA1(passwd); }
			catch (Exception ex) { ex.printStackTrace(); }
		} else m_passwd = null;
		m_Succeeded = false;
	}
	
	public boolean succeeded() { return m_Succeeded; }
	public String getCommandName() { return "RestoreCombined"; }	
	public short getImplVersion() { return 0x0100; }

	public void execCommand(Connection connection, Map conf) 
	throws Exception {
		
		PreparedStatement stmt = null;
		String sql = null;
		m_Succeeded = false;
		
		// With a password, the WHERE clause gets a second parameter; without one, the sensor is
		// matched by id alone.
		if (m_passwd != null) 
			sql = new StringBuffer().
				append("UPDATE sensor.combined SET working=true WHERE id=?").
				append(" AND passwd=?").toString();
		else sql = new StringBuffer().
				append("UPDATE sensor.combined SET working=true WHERE id=?").toString();

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			if (m_passwd != null)
				stmt.setString(2, m_passwd);
			// An unknown id or a wrong hash updates zero rows, which leaves succeeded false
			// without throwing.
			if (stmt.executeUpdate() != 0)
				m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public AbstractData getResult() { return null; }
}
