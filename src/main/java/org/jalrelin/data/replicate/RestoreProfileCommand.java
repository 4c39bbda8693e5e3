/*
 * Restores profile replication data in one SQL transaction. Sensor combined, sensor element,
 * profile combined and profile element children each go to their own replicate command. The
 * transaction commits only when all four kinds were present and succeeded; otherwise it rolls
 * back.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class RestoreProfileCommand implements IDbCommand {

	boolean m_bSucceeded = false;
	
	AbstractData m_DataManagerReplication;
	public RestoreProfileCommand(AbstractData dataManager) {
		m_DataManagerReplication = dataManager;
	}
	
	public boolean succeeded() {
		return m_bSucceeded;
	}
	
	@Override
	public void execCommand(Connection connection, Map conf) throws Exception {
		// one transaction: a copy that fails is rolled back whole, to be copied again
		Statement stmt = connection.createStatement();
		stmt.execute("START TRANSACTION;");
		try {
			Iterator itr = m_DataManagerReplication.getChildren().iterator();
			// There is one flag per kind, each starting false, so a kind that never appears counts
			// as a failure and the whole restore rolls back.
			boolean sensorCombinedSucceeded = false;
			boolean sensorElementSucceeded = false;
			boolean profileCombinedSucceeded = false;
			boolean profileElementSucceeded = false;
			while(itr.hasNext()) {
				AbstractData data = (AbstractData)itr.next();
				// Null children are skipped, and children of any other data type fall through
				// every branch without running a command.
				if(data == null) continue;
				IDbCommand command;
				if(data.getDataType().equals("SensorCombinedCollectionReplication")) {
					command = new SetReplicateSensorCombinedCollectionCommand(data);
					command.execCommand(connection, conf);
					// Each command overwrites its own kind's flag, so when a kind appears twice
					// only the last run counts. An earlier failure followed by a success still
					// commits.
					sensorCombinedSucceeded = command.succeeded();
				}
				else
				if(data.getDataType().equals("SensorElementCollectionReplication")) {
					command = new SetReplicateSensorElementCollectionCommand(data);
					command.execCommand(connection, conf);
					sensorElementSucceeded = command.succeeded();
				}
				else
				if(data.getDataType().equals("ProfileCombinedArchiveReplication")) {
					command = new SetReplicateProfileCombinedArchiveCommand(data);
					command.execCommand(connection, conf);
					profileCombinedSucceeded = command.succeeded();
				}
				else
				if(data.getDataType().equals("ProfileElementArchiveReplication")) {
					command = new SetReplicateProfileElementArchiveCommand(data);
					command.execCommand(connection, conf);
					profileElementSucceeded = command.succeeded();
				}
			}
			// Example: if sensor combined, sensor element and profile combined all succeed but
			// there is no profile element child, the fourth flag stays false, m_bSucceeded stays
			// false, and the finally block rolls back.
			if(sensorCombinedSucceeded && sensorElementSucceeded && profileCombinedSucceeded && profileElementSucceeded)
				m_bSucceeded = true;
		} catch (Exception e) {
			// Clearing the flag forces the rollback in the finally block before the exception is
			// rethrown.
			m_bSucceeded = false;
			throw e;
		} finally {
			stmt.execute(m_bSucceeded ? "COMMIT;" : "ROLLBACK;");
			stmt.close();
		}
	}

	@Override
	public String getCommandName() {
		return "RestoreProfile";
	}

	@Override
	public short getImplVersion() {
		return 0x0100;
	}

	@Override
	public AbstractData getResult() {
		return null;
	}
}
