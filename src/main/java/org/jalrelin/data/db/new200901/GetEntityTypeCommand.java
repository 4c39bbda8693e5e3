/*
 * Determines whether an id names a combined or an element sensor by probing sensor.combined first
 * and sensor.element only if that finds nothing, so an id present in both is reported as
 * "combined". The outcome is read through getEntityType, since getResult always returns null.
 * succeeded is true only when one of the tables matched, and no exception is thrown for an unknown
 * id.
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class GetEntityTypeCommand implements IDbCommand {

	String m_ID;
	String m_EntityType;
	boolean m_Succeeded;

	@SuppressWarnings("unused")
	private GetEntityTypeCommand() {}
	
	public GetEntityTypeCommand(String id) {
		m_ID = id;
		m_EntityType = null;
		m_Succeeded = false;
	}
	
	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult() {
		return null;
	}

	public String getEntityType() {
		return m_EntityType;
	}
	
	public String getCommandName() {
		return "GetEntityType";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		PreparedStatement stmt = null;
		try {
			String sql = null;
			ResultSet rset = null;

			// combined
			sql = new StringBuffer("SELECT * FROM sensor.combined ")
					.append("WHERE id=?;")
					.toString();
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();
			if (rset.next()) {
				m_EntityType = "combined";
			}
			rset.close();
			
			// element
			if (m_EntityType == null) {
				sql = new StringBuffer("SELECT * FROM sensor.element ")
						.append("WHERE id=?;")
						.toString();
				// The first statement is closed before the variable is replaced, since finally
				// closes only the last one.
				stmt.close();
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();
				if (rset.next()) {
					m_EntityType = "element";
				}
				rset.close();
			}

			if (m_EntityType != null) {
				m_Succeeded = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

}
