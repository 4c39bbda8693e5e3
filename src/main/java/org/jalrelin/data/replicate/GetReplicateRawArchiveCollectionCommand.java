/*
 * Reads raw archive rows from raw.archive whose time lies in an optional half-open range [start,
 * end). Each row becomes a replicateRawArchive item in a replicateRawArchiveCollection. The chosen
 * SQL text and the bound parameters both depend on which bounds are null, so the two branches must
 * stay aligned. Rows have five columns, with no aggregation type. success is flagged only after a
 * full read, and the statement is closed on every path.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.TimeZone;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

public class GetReplicateRawArchiveCollectionCommand implements IDbCommand {
    String        m_Start;     
	/**
	 * Exclusive upper bound on time; null drops the upper condition.
	 */
	String        m_End;     
	AbstractData  m_RawArchiveCol;    
	boolean       m_bSucceeded;
    
    public GetReplicateRawArchiveCollectionCommand(String start, String end) {
      m_Start = start;
      m_End   = end;
      m_bSucceeded = false;
    }
    
    public boolean succeeded() {
        return m_bSucceeded;
    }


    public AbstractData getResult() {
        return m_RawArchiveCol;
    }
 
    public void execCommand(Connection connection, Map conf) throws Exception {
        PreparedStatement stmt = null;
    	DataFactory df   = DataFactory.getInstance();
    	// The collection is replaced on each run, and getResult() is null before the first call.
    	m_RawArchiveCol = df.create ("replicateRawArchiveCollection");
        try {
            String  sql = null;
            // the bounds are passed to the query as statement parameters
            if(m_Start == null) {
                if(m_End == null) {
                    sql = "SELECT id,time,attrs,value,sValue FROM raw.archive;";
                }
                else {
                    sql = "SELECT id,time,attrs,value,sValue FROM raw.archive WHERE time<?";
                }
             }  
             else {
                 if(m_End == null) {
                     sql = "SELECT id,time,attrs,value,sValue FROM raw.archive WHERE time>=?;";
                 }
                 else {
                     sql = "SELECT id,time,attrs,value,sValue FROM raw.archive WHERE time>=? AND time<?";
                }
            }
            stmt = connection.prepareStatement(sql);
            // Example: start given and end null selects time>=?, binds the start at position 1 and
            // skips the end, so no second placeholder is left unbound.
            int index = 1;
            if(m_Start != null) {
                stmt.setString(index++, m_Start);
            }
            if(m_End != null) {
                stmt.setString(index++, m_End);
            }
            ResultSet rset = stmt.executeQuery();
            String 	id;
            String 	time;
            String 	attrs;
            String	value;
            String	sValue;
            
            while (rset.next()) {
                id   		 = rset.getString(1);
                // Formats the time in the JVM's default time zone, as the aggregation commands do.
                time         = W3CTimestamp.toString(rset.getTimestamp(2), TimeZone.getDefault());
                attrs        = rset.getString(3);
                value  		 = rset.getString(4);
                sValue       = rset.getString(5);
                
                // Each row gives one item carrying its five columns as string attributes under the
                // query's column names.
                AbstractData  rawArchive = df.create ("replicateRawArchive");
                rawArchive.setAttribute("id", id);
                rawArchive.setAttribute("time", time);
                rawArchive.setAttribute("attrs", attrs);
                rawArchive.setAttribute("value", value);
                rawArchive.setAttribute("sValue", sValue);
            	    
                m_RawArchiveCol.append(rawArchive);
            }
            // Reached only when the whole result set was consumed. On an exception the flag stays
            // false and the error is rethrown to the caller.
            m_bSucceeded = true;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // The statement is closed on success and failure alike, which under JDBC also closes
            // its result set.
            if (stmt != null) stmt.close();
        }
    }
    
    public String getCommandName() {
    	return "GetReplicateRawArchiveCollection";
    }
    
    public short getImplVersion() {
    	return 256;
    }


}
