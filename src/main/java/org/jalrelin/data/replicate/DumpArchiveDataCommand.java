/*
 * Gathers one replication dump for a time range by running four query commands in a fixed order:
 * raw archive, then hourly, daily and monthly aggregations. All four share the caller's connection
 * and configuration, and each successful result is appended to one container obtained from
 * DataFactory. The start and end bounds given to the constructor are passed unchanged to every
 * sub-command. Callers run execCommand first and then read succeeded() and getResult(); until the
 * first run, getResult() returns null.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class DumpArchiveDataCommand implements IDbCommand {
    /**
     * Cleared by any failed sub-command or by an exception in execCommand, so it ends true only
     * when all four queries report success.
     */
    boolean 			m_bSucceeded = false;
    /**
     * Range bounds forwarded as-is to each sub-command; a null bound leaves that side of the range
     * open in every query.
     */
    String 				m_Start 	 = null;
    String 				m_End		 = null;
    
    // ArchiveCollection       : (Archive)*
    //                            Archive ==> (ID, Time, Attrs, Value, SValue)
    // AggHourCollection       : (AggregationAttrs)*
    //                            AggregationAttrs ==> (ID, Time, Type, Attrs, Value, SValue)
    // AggDayCollection        : (AggregationAttrs)*
    //                            AggregationAttrs ==> (ID, Time, Type, Attrs, Value, SValue)
    // AggMonthCollection      : (AggregationAttrs)*
    //                            AggregationAttrs ==> (ID, Time, Type, Attrs, Value, SValue)
    AbstractData m_DataManagerReplication = null;
 
    public DumpArchiveDataCommand(String start, String end) {
    	m_Start 	 = start;
    	m_End   	 = end;
    	m_DataManagerReplication = null;
    }
    
    @Override
    public boolean succeeded() {
        return m_bSucceeded;
    }
    
    public String getCommandName() {
        return "DumpArchiveData";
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
    	// A new container is made on each run, so items from an earlier call are replaced rather
    	// than merged with the new ones.
    	m_DataManagerReplication = DataFactory.getInstance().create ("replicateDataManager");    	
    	IDbCommand rawArchiveCollection_command = new GetReplicateRawArchiveCollectionCommand(m_Start, m_End);
        IDbCommand aggHourCol_command =  new GetReplicateAggHourCollectionCommand(m_Start, m_End);
        IDbCommand aggDayCol_command  =  new GetReplicateAggDayCollectionCommand(m_Start, m_End);
        IDbCommand aggMonthCol_command = new GetReplicateAggMonthCollectionCommand(m_Start, m_End);
    	
        // Set to true before the queries run, and every failure branch below only clears it. One
        // failed step therefore leaves it false, while the remaining steps still run and append
        // their results.
        m_bSucceeded = true;        
        try {
        	rawArchiveCollection_command.execCommand(connection, conf);
            if( rawArchiveCollection_command.succeeded()) {
            	m_DataManagerReplication.append(rawArchiveCollection_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }

            aggHourCol_command.execCommand(connection, conf);
            if(aggHourCol_command.succeeded()) {
                m_DataManagerReplication.append(aggHourCol_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }
    
            aggDayCol_command.execCommand(connection, conf);
            if(aggDayCol_command.succeeded()) {
                m_DataManagerReplication.append(aggDayCol_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }

            aggMonthCol_command.execCommand(connection, conf);
            if(aggMonthCol_command.succeeded()) {
                m_DataManagerReplication.append(aggMonthCol_command.getResult());
            }
            else {
                m_bSucceeded = false;
            }
        }
        catch (Exception  e) {
        	// An exception skips the later queries and clears the flag. The container keeps
        	// whatever was appended before the throw, and the exception is passed on to the
        	// caller.
        	m_bSucceeded = false;
            throw e;
        }
    }
}
