/*
 * Deletes admin.combined rows whose updated timestamp is older than a validity window given in
 * seconds. The cutoff is the current time minus m_ValidityTime, formatted by W3CTimestamp and
 * compared as a string literal. For example, a validity of 3600 at 12:00 removes the rows updated
 * before 11:00.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

public class InvalidateOldAdminProfileCommand implements IDbCommand {

	int m_ValidityTime;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private InvalidateOldAdminProfileCommand() {};
	public InvalidateOldAdminProfileCommand(int validityTime) {
		m_ValidityTime = validityTime;
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "InvalidateOldAdminProfile";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
			throws Exception {
		Statement stmt = null;		
		Calendar cal = Calendar.getInstance();
		// Negated so the cutoff lies in the past; a validity of 0 removes every row updated before
		// now.
		cal.add(Calendar.SECOND, -m_ValidityTime);		
		String expires = W3CTimestamp.toString(cal);
		try {
			stmt = connection.createStatement();
			String sql = new StringBuffer().
				append("DELETE FROM admin.combined WHERE updated<'").
				append(expires).append("';").toString();
			stmt.execute(sql);
			// Set true even when no rows matched; only an exception leaves it false.
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		} 
	}

	public AbstractData getResult() {		
		return null;
	}

}
