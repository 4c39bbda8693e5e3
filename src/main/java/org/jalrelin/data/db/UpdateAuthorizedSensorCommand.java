/*
 * Updates the password hash, owner name and owner mail address of one row in sensor.combined,
 * touching only the fields that were given. The constructor hashes a new password with
 * Security.SHA1. execCommand builds an UPDATE whose SET list and parameter list grow together,
 * then binds the parameters in the same order.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

public class UpdateAuthorizedSensorCommand implements IDbCommand {
	String m_ID;
	String m_Passwd;
	String m_OwnerName;
	String m_OwnerMailAddress;
	boolean m_Succeeded;
	
	public boolean succeeded() {
		return m_Succeeded;
	}

	private UpdateAuthorizedSensorCommand() {
		// do nothing
	}
	
	public UpdateAuthorizedSensorCommand(String id, String new_passwd, String owner_name, String owner_mail_address) {
		m_ID = id;
		m_OwnerName = owner_name;
		m_OwnerMailAddress = owner_mail_address;
		if (new_passwd != null) {
			try {
				// If hashing throws, the trace is printed and m_Passwd stays null, so the password
				// column is left unchanged.
				m_Passwd = Security.SHA1(new_passwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			m_Passwd = new_passwd;
		}
		m_Succeeded = false;
	}

	public String getCommandName() {
		return "UpdateAuthorizedSensorCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		try {
			StringBuilder sb = new StringBuilder();
			List params = new ArrayList();
			sb.append("UPDATE sensor.combined SET ");
			if (m_Passwd != null) {
				sb.append("passwd=?, ");
				params.add(m_Passwd);
			}
			if (m_OwnerName != null) {
				sb.append("ownerName=?, ");
				params.add(m_OwnerName);
			}
			if (m_OwnerMailAddress != null) {
				sb.append("ownerMailAddress=?, ");
				params.add(m_OwnerMailAddress);
			}
			// For example, with a password and an owner name given, the SQL becomes "UPDATE
			// sensor.combined SET passwd=?, ownerName=? WHERE id=?" and the parameters are hash,
			// name, id.
			if (m_Passwd != null || m_OwnerName != null || m_OwnerMailAddress != null) {
				// delete last ", "
				sb.deleteCharAt(sb.length() - 1);
				sb.deleteCharAt(sb.length() - 1);

				sb.append(" WHERE id=?");
				params.add(m_ID);
				String sql = sb.toString();
				PreparedStatement pstmt = connection.prepareStatement(sql);
				try {
					for (int i = 0; i < params.size(); i++) {
						pstmt.setString(i + 1, (String) params.get(i));
					}
					pstmt.executeUpdate();
				} finally {
					pstmt.close();
				}
			}
			// Also set when no field was given and no SQL ran; the update count is not checked, so
			// success means only that no exception occurred.
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		}
	}

	public AbstractData getResult() {
		return null;
	}
	
}
