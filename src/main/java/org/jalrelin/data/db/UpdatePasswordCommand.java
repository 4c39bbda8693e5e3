/*
 * Changes the stored password hash of one sensor in sensor.combined inside a transaction. The
 * three-argument constructor hashes both passwords so that execCommand can compare the old hash
 * with the stored one; the two-argument constructor stores the marker "force" instead, which skips
 * that comparison. execCommand reads the stored hash and throws SensorNotFoundJalreLinException
 * for an unknown id or AuthenticationJalreLinException for a mismatch. Otherwise it writes the new
 * hash and commits; any exception rolls back and is rethrown.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.exception.AuthenticationJalreLinException;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

public class UpdatePasswordCommand implements IDbCommand {
	String m_ID;
	String m_new_passwd;
	String m_old_passwd;
	boolean m_Succeeded;
	
	public boolean succeeded() {
		return m_Succeeded;
	}
	
	private UpdatePasswordCommand() {
		// do nothing
	}
	
	public UpdatePasswordCommand(String id, String new_passwd) {
		m_ID = id;
		try {
			m_new_passwd = Security.SHA1(new_passwd);
			m_old_passwd = "force";
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_Succeeded = false;
	}

	public UpdatePasswordCommand(String id, String old_passwd, String new_passwd) {
		m_ID = id;
		try {
			m_new_passwd = Security.SHA1(new_passwd);
			m_old_passwd = Security.SHA1(old_passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "UpdatePasswordCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		// Reset so that a reused command reports false unless this run gets through the update.
		m_Succeeded = false;
		try {
			stmt = connection.createStatement();
			stmt.execute("START TRANSACTION;");
			PreparedStatement pstmt = connection.prepareStatement("SELECT passwd FROM sensor.combined WHERE id=?");
			try {
				pstmt.setString(1, m_ID);
				ResultSet rset = pstmt.executeQuery();
				if (!rset.next()) {
					throw new SensorNotFoundJalreLinException(m_ID);
				} else {
					String old_passwd = rset.getString("passwd");
					rset.close();
					if (!m_old_passwd.equals(old_passwd) && !m_old_passwd.equals("force")) {  // "force" skips the old password check
						throw new AuthenticationJalreLinException(m_ID, m_old_passwd);
					}
				}
			} finally {
				pstmt.close();
			}
			// Reached only after the lookup and the check have passed; the SELECT statement has
			// already been closed in its finally block.
			pstmt = connection.prepareStatement("UPDATE sensor.combined SET passwd=? WHERE id=?");
			try {
				pstmt.setString(1, m_new_passwd);
				pstmt.setString(2, m_ID);
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
			m_Succeeded = true;
			stmt.execute("COMMIT;");
		} catch (Exception e) {
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public AbstractData getResult() {
		return null;
	}

}
