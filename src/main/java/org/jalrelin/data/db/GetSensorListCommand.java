/*
 * Lists every sensor id in sensor.combined, sorted by id, as a "collection" of "combined" nodes
 * that carry only an id attribute. The collection is assigned before the loop. If reading a row
 * throws, getResult() can return a partly filled collection while succeeded() stays false.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetSensorListCommand implements IDbCommand {

	String m_ID;
	AbstractData m_Collection = null;
	boolean m_Succeeded;

	protected GetSensorListCommand() {
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult() {
		return m_Collection;
	}

	public String getCommandName() {
		return "GetSensorList";
	}

	public short getImplVersion() {
		return 0x100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		try {
			stmt = connection.createStatement();

			String sql = "SELECT id FROM sensor.combined ORDER BY id";
			ResultSet rset = stmt.executeQuery(sql);

			DataFactory df = DataFactory.getInstance();
			m_Collection = df.create("collection");
			while (rset.next()) {
				AbstractData combined = df.create("combined");
				combined.setAttribute("id", rset.getString("id"));
				m_Collection.append(combined);
			}
			rset.close();

			m_Succeeded = true;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}
}
