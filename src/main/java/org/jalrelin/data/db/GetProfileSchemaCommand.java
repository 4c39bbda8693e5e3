/*
 * Reads every row of admin.schema, sorted by name, into a "profileSchema" node. That node holds
 * one "schema" child per row, carrying the row's name, type, class, value, description and
 * visibility. The finished tree is stored in m_ProfileSchema only after all rows are read, so
 * getResult() stays null if the query or any row fails. The constructor is protected, so instances
 * come only from this package or subclasses.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

/**
 * データベースから profileSchema を取得するためのコマンド。
 * 
 */
public class GetProfileSchemaCommand implements IDbCommand {

	private boolean m_Succeeded;
	private AbstractData m_ProfileSchema = null;

	protected GetProfileSchemaCommand() {
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult() {
		return m_ProfileSchema;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		try {
			DataFactory df = DataFactory.getInstance();
			AbstractData profileSchema = df.create("profileSchema");

			//検索実行
			stmt = connection.createStatement();
			// Each column read below must exist under that label. Otherwise getString throws and
			// the run fails.
			ResultSet rset = stmt.executeQuery("SELECT * FROM admin.schema ORDER BY name;");

			//結果の取得
			while (rset.next()) {
				AbstractData schema = df.create("schema");
				schema.setAttribute("name", rset.getString("name"));
				schema.setAttribute("type", rset.getString("type"));
				schema.setAttribute("class", rset.getString("class"));
				schema.setAttribute("value", rset.getString("value"));
				schema.setAttribute("description", rset.getString("description"));
				schema.setAttribute("visibility", rset.getString("visibility"));
				// JDBC getBoolean returns false for SQL NULL. A false or NULL flag therefore
				// leaves the attribute absent rather than setting it to "false".
				if (rset.getBoolean("multilanguage")) {
					schema.setAttribute("multilanguage", "true");
				}
				profileSchema.append(schema);
			}
			rset.close();

			m_ProfileSchema = profileSchema;

			m_Succeeded = true;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "GetProfileSchemaCommand";
	}

	public short getImplVersion() {
		return 0x100;
	}
}
