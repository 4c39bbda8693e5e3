/*
 * Restores latest values by running the raw latest collection replicate command on each
 * RawLatestCollectionReplication child in turn, stopping at the first one that succeeds. No
 * transaction is opened here.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class RestoreLatestDataCommand implements IDbCommand {

	boolean m_bSucceeded = false;
	
	AbstractData m_DataManagerReplication;
	public RestoreLatestDataCommand(AbstractData dataManager) {
		m_DataManagerReplication = dataManager;
	}
	
	public boolean succeeded() {
		return m_bSucceeded;
	}
	
	@Override
	public void execCommand(Connection connection, Map conf) throws Exception {
		Iterator itr = m_DataManagerReplication.getChildren().iterator();
		while(itr.hasNext()) {
			AbstractData rawLatestCol = (AbstractData)itr.next();
			// Null children and children of other data types are passed over.
			if(rawLatestCol != null) {
				if(rawLatestCol.getDataType().equals("RawLatestCollectionReplication")) {
					IDbCommand rawLatestCollection_command = 
						new SetReplicateRawLatestCollectionCommand(rawLatestCol);
					rawLatestCollection_command.execCommand(connection, conf);
					// A success marks the command done and ends the loop, so later collections are
					// not run. If none succeeds, or there are no such children, succeeded keeps
					// its initial false.
					if(rawLatestCollection_command.succeeded()) {
						m_bSucceeded = true;
						break;
					}
				}
			}
		}
	}

	@Override
	public String getCommandName() {
		return "RestoreLatestData";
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
