/*
 * Builds a replication container holding the latest raw values by running a single
 * GetReplicateRawLatestCollectionCommand and appending its result. Call execCommand before
 * succeeded() or getResult(); getResult() is null until then.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class DumpLatestDataCommand implements IDbCommand {
    boolean 			m_bSucceeded = false;
    
    AbstractData m_DataManagerReplication = null;
 
    public DumpLatestDataCommand() {
    	m_DataManagerReplication = null;
    }
    
    @Override
    public boolean succeeded() {
        return m_bSucceeded;
    }
    
    public String getCommandName() {
        return "DumpLatestData";
    }
    
    public short getImplVersion() {
        return 256;
    }
    
    @Override
    public AbstractData getResult() {
    	return m_DataManagerReplication;
    }
    
    
    @Override
    public void execCommand(Connection connection, Map conf) throws Exception {
    	m_DataManagerReplication = DataFactory.getInstance().create ("replicateDataManager");
    	IDbCommand command =  new GetReplicateRawLatestCollectionCommand();
    	command.execCommand(connection, conf);
        // The flag starts false and is only ever set here. A sub-command that reports failure
        // leaves an empty container with succeeded() false. An exception from the sub-command
        // reaches the caller without changing the flag.
        if(command.succeeded()) {
        	m_DataManagerReplication.append(command.getResult());
            m_bSucceeded = true;
        }
    }
}
