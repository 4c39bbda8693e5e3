/*
 * Reads daily aggregation rows from aggregation.day, optionally bounded by start and end on the
 * time column. Each row becomes a replicateAggregation item, appended to a collection whose scope
 * attribute is day. The SQL text is one of four variants, chosen by which bounds are null, and the
 * parameters are bound in the same order. succeeded() becomes true only after every row has been
 * read, and the prepared statement is closed on every path.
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

public class GetReplicateAggDayCollectionCommand implements IDbCommand {
    /**
     * Inclusive lower bound and exclusive upper bound on time, bound as strings so that the
     * database converts and compares them. A null bound drops that condition.
     */
    String         m_Start;     
	String         m_End;     
	AbstractData   m_AggregationCol;    
	boolean        m_bSucceeded;
    
    public GetReplicateAggDayCollectionCommand(String start, String end) {
      m_Start = start;
      m_End   = end;
      m_bSucceeded = false;
    }
    
    public boolean succeeded() {
        return m_bSucceeded;
    }


    public AbstractData getResult() {
        return m_AggregationCol;
    }
 
    public void execCommand(Connection connection, Map conf) throws Exception {
    	PreparedStatement stmt = null;
    	DataFactory       df   = DataFactory.getInstance();
    	m_AggregationCol = df.create ("replicateAggregationCollection");
    	// The scope attribute tells the consumer which aggregation level these items belong to;
    	// the hour and month commands set hour and month instead.
    	m_AggregationCol.setAttribute("scope", "day");
        try {
            String  sql = null;
            // the bounds are passed to the query as statement parameters
            if(m_Start == null) {
                if(m_End == null) {
                    sql = "SELECT id,time,aggregationType,attrs,value,sValue FROM aggregation.day;";
                }
                else {
                    sql = "SELECT id,time,aggregationType,attrs,value,sValue FROM aggregation.day WHERE time<?";
                }
             }  
             else {
                 if(m_End == null) {
                     sql = "SELECT id,time,aggregationType,attrs,value,sValue FROM aggregation.day WHERE time>=?;";
                 }
                 else {
                     sql = "SELECT id,time,aggregationType,attrs,value,sValue FROM aggregation.day WHERE time>=? AND time<?";
                }
            }
            stmt = connection.prepareStatement(sql);
            // Parameter positions follow the SQL chosen above. With both bounds, start is 1 and
            // end is 2. With only an end, the end takes position 1, because index is not advanced
            // for a null start.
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
            String 	aggregationType;
            String	attrs;
            String	value;
            String	sValue;
            AbstractData	agg;
            
            while (rset.next()) {
                id   		 = rset.getString(1);
                // Formats the timestamp as W3C text in the JVM's default time zone, so the same
                // row can print differently on hosts with different zone settings.
                time         = W3CTimestamp.toString(rset.getTimestamp(2), TimeZone.getDefault());
                aggregationType = rset.getString(3);
                attrs        = rset.getString(4);
                value  		 = rset.getString(5);
                sValue       = rset.getString(6);

                agg	         = df.create ("replicateAggregation");
                agg.setAttribute("id", id);
                agg.setAttribute("time", time);
            	agg.setAttribute("aggregationType", aggregationType);
            	agg.setAttribute("attrs", attrs);
            	agg.setAttribute("value", value);
            	agg.setAttribute("sValue", sValue);
            	    
            	m_AggregationCol.append(agg);
            }
            // Reached only after the whole result set has been read. An exception in the loop
            // leaves the flag false, while m_AggregationCol keeps the items appended so far.
            m_bSucceeded = true;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Runs on every path, including exceptions from prepare, bind or read; under JDBC,
            // closing the statement also closes its result set.
            if (stmt != null) stmt.close();
        }
    }
    
    public String getCommandName() {
    	return "GetReplicateAggDayCollection";
    }
    
    public short getImplVersion() {
    	return 256;
    }


}
