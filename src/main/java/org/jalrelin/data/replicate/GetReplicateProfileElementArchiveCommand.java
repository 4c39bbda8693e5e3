/*
 * Reads sensor element profile rows from profile.element_archive whose created time lies in an
 * optional half-open range. Each row becomes a replicateProfileElement item in a
 * replicateProfileElementArchive collection. The null state of the two bounds selects both the SQL
 * text and the parameters bound to it. The created and expired timestamps become W3C text, and
 * sensorType and attrs are copied as strings. The statement is closed whether reading succeeds or
 * throws.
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

public class GetReplicateProfileElementArchiveCommand implements IDbCommand {
    /**
     * Inclusive lower bound on created, passed as a string; null removes the lower condition.
     */
    String        m_Start;     
	String        m_End;     
	AbstractData  m_ProfileElementCol;    
	boolean       m_bSucceeded;
    
    public GetReplicateProfileElementArchiveCommand(String start, String end) {
      m_Start = start;
      m_End   = end;
      m_bSucceeded = false;
    }
    
    public boolean succeeded() {
        return m_bSucceeded;
    }


    public AbstractData getResult() {
        return m_ProfileElementCol;
    }
 
    public void execCommand(Connection connection, Map conf) throws Exception {
        PreparedStatement stmt = null;
    	DataFactory df   = DataFactory.getInstance();
    	// A new collection on every run, so repeated calls never mix rows from different ranges.
    	m_ProfileElementCol = df.create ("replicateProfileElementArchive");
    	
        try {
            String  sql = null;
            // the bounds are passed to the query as statement parameters
            if(m_Start == null) {
                if(m_End == null) {
                    sql = "SELECT id,created,expired,sensorType,attrs FROM profile.element_archive;";
                }
                else {
                    sql = "SELECT id,created,expired,sensorType,attrs FROM profile.element_archive WHERE created<?";
                }
             }  
             else {
                 if(m_End == null) {
                     sql = "SELECT id,created,expired,sensorType,attrs FROM profile.element_archive WHERE created>=?;";
                 }
                 else {
                     sql = "SELECT id,created,expired,sensorType,attrs FROM profile.element_archive WHERE created>=? AND created<?";
                }
            }
            stmt = connection.prepareStatement(sql);
            // Placeholders are filled left to right. For example, a null start with end set
            // selects created<? and binds the end at position 1; both set bind start at 1 and end
            // at 2.
            int index = 1;
            if(m_Start != null) {
                stmt.setString(index++, m_Start);
            }
            if(m_End != null) {
                stmt.setString(index++, m_End);
            }
            ResultSet rset = stmt.executeQuery();
            String 	id;
            String 	created;
            String 	expired;
            String	sensorType;
            String	attrs;
            
            while (rset.next()) {
                id   		 = rset.getString(1);
                // Timestamps are rendered in the JVM's default time zone; hosts with different
                // zone settings yield different text for the same instant.
                created      = W3CTimestamp.toString(rset.getTimestamp(2), TimeZone.getDefault());
                expired      = W3CTimestamp.toString(rset.getTimestamp(3), TimeZone.getDefault());
                sensorType   = rset.getString(4);
                attrs        = rset.getString(5);
                
                // One item per row, keyed by the same attribute names as the selected columns.
                AbstractData  profileElement = df.create ("replicateProfileElement");
                profileElement.setAttribute("id", id);
                profileElement.setAttribute("created", created);
                profileElement.setAttribute("expired", expired);
                profileElement.setAttribute("sensorType", sensorType);
                profileElement.setAttribute("attrs", attrs);
            	    
                m_ProfileElementCol.append(profileElement);
            }
            // True only after the loop finishes. A failure while reading leaves it false, with the
            // partial collection still returned by getResult().
            m_bSucceeded = true;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // The null check covers a failure in prepareStatement itself, where there is no
            // statement yet to close.
            if (stmt != null) stmt.close();
        }
    }
    
    public String getCommandName() {
    	return "GetReplicateProfileElementArchive";
    }
    
    public short getImplVersion() {
    	return 256;
    }


}
