/*
 * Replaces the whole contents of the profile.schema table with the entries held as children of one
 * AbstractData. execCommand opens a transaction with plain SQL statements, deletes every existing
 * row, inserts one row per usable child and then commits, so the table holds either the old schema
 * or the complete new one. Any exception, including a value that is not a valid regular
 * expression, rolls back the DELETE as well and is rethrown.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.jalrelin.data.expr.AbstractData;

public class SetProfileSchemaCommand implements IDbCommand {
	/**
	 * Set only after COMMIT has run, so it stays false whenever execCommand throws.
	 */
	private boolean m_Succeeded;
	private AbstractData m_ProfileSchema;
	
	protected SetProfileSchemaCommand(AbstractData profileSchema) {
		m_ProfileSchema = profileSchema;
		m_Succeeded = false;
	}
	
	public boolean succeeded() {
		return m_Succeeded;
	}
	
	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute("START TRANSACTION;");
			stmt.execute("DELETE FROM profile.schema;");
			Iterator itr = m_ProfileSchema.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData schema = (AbstractData) itr.next();
				String name = (String) schema.getAttribute("name");
				String type = (String) schema.getAttribute("type");
				String value = (String) schema.getAttribute("value");
				String description = (String) schema.getAttribute("description");
				String visibility = (String) schema.getAttribute("visibility");
				String multilanguage = (String) schema.getAttribute("multilanguage");
				String clazz = (String) schema.getAttribute("class");
				
				// A child without a name or a type is skipped silently instead of failing the
				// whole replacement.
				if (name == null || type == null)
					continue;

				PreparedStatement pstmt = connection.prepareStatement("INSERT INTO profile.schema (name,type,class,value,multilanguage,description,visibility) VALUES (?,?,?,?,?,?,?)");
				try {
					pstmt.setString(1, name);
					pstmt.setString(2, type);
					// A missing class, like a missing value below, is stored as ".*", a pattern
					// that matches any string.
					pstmt.setString(3, (clazz != null) ? clazz : ".*");
					if (value != null) {
						pstmt.setString(4, value);
						// rejects an invalid regular expression before it is stored
						Pattern.compile(value);
					}
					else {
						pstmt.setString(4, ".*");
					}
					// Any multilanguage attribute that is present becomes "t" whatever its text,
					// so multilanguage="no" is still stored as "t"; only an absent attribute gives
					// NULL.
					setNullableString(pstmt, 5, (multilanguage != null) ? "t" : null);
					setNullableString(pstmt, 6, description);
					setNullableString(pstmt, 7, visibility);
					pstmt.executeUpdate();
				} finally {
					pstmt.close();
				}
			}
			stmt.execute("COMMIT;");
			m_Succeeded = true;
		} catch(Exception e) {
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}
		
	private void setNullableString(PreparedStatement pstmt, int index, String s) throws SQLException {
		if (s != null) {
			pstmt.setString(index, s);
		} else {
			pstmt.setNull(index, Types.VARCHAR);
		}
	}
	
	public String getCommandName() {
		return "SetProfileSchemaCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}
	
	public AbstractData getResult() {
		return null;
	}
}
