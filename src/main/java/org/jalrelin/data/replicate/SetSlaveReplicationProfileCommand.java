/*
 * Records the time a replication of a given type finished in slaveReplicationProfile, keeping one
 * row per replicationType. It first tries an UPDATE of done for that type. When zero rows change,
 * it inserts a new row. Both statements are built as literal SQL text on one Statement, which is
 * closed in finally whether or not an exception is thrown.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class SetSlaveReplicationProfileCommand implements IDbCommand {

	String m_ReplicationType = null;
	Calendar m_Done = null;
	boolean m_bSucceeded = false;
	
	public SetSlaveReplicationProfileCommand(String replicationType, Calendar done) {		
		m_ReplicationType = replicationType;
		m_Done = done;
		m_bSucceeded = false;
	}

	public boolean succeeded() {
		return m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		try {
			stmt = connection.createStatement();		

			// done is stored as the text of Calendar.getTime().toString(), so the column receives
			// Date's default string form in the JVM's time zone.
			String sql = new StringBuffer("UPDATE slaveReplicationProfile SET done='")
					.append(m_Done.getTime().toString())
					.append("' WHERE replicationType='")
					.append(this.m_ReplicationType)
					.append("';").toString();	
			if(stmt.executeUpdate(sql) == 0){
				//No record updated for this replication type, insert a new one
				sql = new StringBuffer("INSERT INTO slaveReplicationProfile (replicationType,done) VALUES ('")												
						.append(m_ReplicationType)
						.append("','")
						.append(m_Done.getTime().toString())
						.append("');").toString();
				stmt.execute(sql);
			}			

			// This is reached only when the update, and any insert, ran without throwing.
			// Otherwise the flag keeps its earlier value.
			m_bSucceeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "SetSlaveReplicationProfile";
	}

	public short getImplVersion() {		
		return 0x0100;
	}

	public AbstractData getResult() {		
		return null;
	}



}
