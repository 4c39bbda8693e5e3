/*
 * Collects a profile replication dump by running four commands against the same connection and
 * appending each result to one DataFactory container. The order is the sensor combined collection,
 * the sensor element collection, the combined archive and the element archive. Only the two
 * archive commands receive the start and end bounds; the two collection commands are built without
 * arguments. As with the other dump commands, run execCommand, then check succeeded() and read
 * getResult().
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class DumpProfileCommand implements IDbCommand {
    boolean 			m_bSucceeded = false;
    /**
     * A null bound leaves that side of the archive range open; only the two archive queries use
     * these values.
     */
    String 				m_Start 	 = null;
    String 				m_End		 = null;
    
    // CombinedArchive         : (CombinedID, Created, Expired, Latitude, Longtitude, CombinedAttrs)*
    AbstractData m_DataManagerReplication = null;
 
    public DumpProfileCommand(String start, String end) {
    	m_Start 	 = start;
    	m_End   	 = end;
    	m_DataManagerReplication = null;
    }
    
    @Override
    public boolean succeeded() {
        return m_bSucceeded;
    }
    
    public String getCommandName() {
        return "DumpProfile";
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
        
        // Stays true until a sub-command reports failure or throws. A reported failure does not
        // stop the later sub-commands from running and appending.
        m_bSucceeded = true;        
        try {
        	IDbCommand combinedCollection_command = new GetReplicateSensorCombinedCollectionCommand();
        	combinedCollection_command.execCommand(connection, conf);
            if( combinedCollection_command.succeeded()) {
            	m_DataManagerReplication.append(combinedCollection_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }
    
        	IDbCommand elementCollection_command = new GetReplicateSensorElementCollectionCommand();
            elementCollection_command.execCommand(connection, conf);
            if(elementCollection_command.succeeded()) {
                m_DataManagerReplication.append(elementCollection_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }

        	// The range-bound queries start here: both archive commands filter their created
        	// column against these bounds.
        	IDbCommand combinedArchive_command = new GetReplicateProfileCombinedArchiveCommand(m_Start, m_End);
            combinedArchive_command.execCommand(connection, conf);
            if(combinedArchive_command.succeeded()) {
                m_DataManagerReplication.append(combinedArchive_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }
            
            IDbCommand elementArchive_command =  new GetReplicateProfileElementArchiveCommand(m_Start, m_End);
            elementArchive_command.execCommand(connection, conf);
            if(elementArchive_command.succeeded()) {
                m_DataManagerReplication.append(elementArchive_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }
        }
        catch (Exception  e) {
            // Any exception skips the remaining sub-commands, clears the flag and is rethrown,
            // leaving a partly filled container reachable through getResult().
            m_bSucceeded = false;
            throw e;
        }
    }
}
