/*
 * Restores archived replication data inside one SQL transaction by passing each child collection
 * to the matching replicate command. Raw archive collections go to one command; aggregation
 * collections go to an hourly, daily or monthly command according to their scope attribute. The
 * transaction commits only if every command that ran reports success.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class RestoreArchiveDataCommand implements IDbCommand {

	boolean m_bSucceeded = false;
	
	AbstractData m_DataManagerReplication;
	public RestoreArchiveDataCommand(AbstractData dataManager) {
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
			// Set before the loop and only ever cleared afterwards, so one failed command rolls
			// back the whole batch, and an empty child list commits with success.
			m_bSucceeded = true;
			while(itr.hasNext()) {
				AbstractData col = (AbstractData)itr.next();
				IDbCommand command;
				if(col.getDataType().equals("RawArchiveCollectionReplication")) {
					IDbCommand rawArchiveCollection_command = 
						new SetReplicateRawArchiveCollectionCommand(col);
					rawArchiveCollection_command.execCommand(connection, conf);
					if(!rawArchiveCollection_command.succeeded()) m_bSucceeded = false;
				}
				else 
				if(col.getDataType().equals("AggregationCollectionReplication")) {
					// An aggregation collection with no scope is skipped, as is any scope other
					// than hour, day or month. Skipped children and unrecognised data types leave
					// the flag unchanged.
					String scope = (String)col.getAttribute("scope");
					if(scope == null) continue;
					if(scope.equals("hour")) {
						command = new SetReplicateAggHourCollectionCommand(col);
						command.execCommand(connection, conf);
						if(!command.succeeded()) m_bSucceeded = false;
					}
					else if(scope.equals("day")) {
						command = new SetReplicateAggDayCollectionCommand(col);
						command.execCommand(connection, conf);
						if(!command.succeeded()) m_bSucceeded = false;
					}
					else if(scope.equals("month")) {
						command = new SetReplicateAggMonthCollectionCommand(col);
						command.execCommand(connection, conf);
						if(!command.succeeded()) m_bSucceeded = false;
					}
				}
			}		
		} catch (Exception e) {
			// Clearing the flag makes the finally block roll back before the exception is
			// rethrown.
			m_bSucceeded = false;
			throw e;
		} finally {
			// Runs on every path, so the transaction always ends with either COMMIT or ROLLBACK.
			stmt.execute(m_bSucceeded ? "COMMIT;" : "ROLLBACK;");
			stmt.close();
		}
	}

	@Override
	public String getCommandName() {
		return "RestoreArchiveData";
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
