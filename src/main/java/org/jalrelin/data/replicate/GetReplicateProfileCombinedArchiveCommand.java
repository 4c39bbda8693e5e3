/*
 * Reads rows from profile.combined_archive whose created time falls in an optional half-open
 * range. Each row becomes a replicateProfileCombined item in a replicateProfileCombinedArchive
 * collection. The filter is on created, not expired. The four SQL variants differ only in which
 * created conditions they contain, matching which of the two bounds are non-null. Both created and
 * expired are converted to W3C text, while the location and attrs columns are copied as strings.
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

public class GetReplicateProfileCombinedArchiveCommand implements IDbCommand {
    String        m_Start;     
	/**
	 * Exclusive upper bound on created; null leaves the range open at the end.
	 */
	String        m_End;     
	/**
	 * Created fresh on each execCommand call and filled row by row; getResult() returns null
	 * before the first call.
	 */
	AbstractData  m_ProfileCombinedCol;    
	boolean       m_bSucceeded;
    
    public GetReplicateProfileCombinedArchiveCommand(String start, String end) {
      m_Start = start;
      m_End   = end;
      m_bSucceeded = false;
    }
    
    public boolean succeeded() {
        return m_bSucceeded;
    }


    public AbstractData getResult() {
        return m_ProfileCombinedCol;
    }
 
    public void execCommand(Connection connection, Map conf) throws Exception {
        PreparedStatement stmt = null;
    	DataFactory    df   = DataFactory.getInstance();
    	// Unlike the aggregation commands, no scope attribute is set; the collection type itself
    	// identifies the content.
    	m_ProfileCombinedCol = df.create ("replicateProfileCombinedArchive");
    	
        try {
            String  sql = null;
            // the bounds are passed to the query as statement parameters
            if(m_Start == null) {
                if(m_End == null) {
                    sql = "SELECT id,created,expired,latitude,longitude,attrs FROM profile.combined_archive;";
                }
                else {
                    sql = "SELECT id,created,expired,latitude,longitude,attrs FROM profile.combined_archive WHERE created<?";
                }
             }  
             else {
                 if(m_End == null) {
                     sql = "SELECT id,created,expired,latitude,longitude,attrs FROM profile.combined_archive WHERE created>=?;";
                 }
                 else {
                     sql = "SELECT id,created,expired,latitude,longitude,attrs FROM profile.combined_archive WHERE created>=? AND created<?";
                }
            }
            stmt = connection.prepareStatement(sql);
            // Example: with both bounds given, start fills the first placeholder of created>=? AND
            // created<? and end fills the second. If either is null, the other still lands at
            // position 1.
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
            String 	latitude;
            String	longitude;
            String	attrs;
            
            while (rset.next()) {
                id   		 = rset.getString(1);
                // Both timestamp columns are formatted in the JVM's default time zone, so created
                // and expired share one zone in the output.
                created      = W3CTimestamp.toString(rset.getTimestamp(2), TimeZone.getDefault());
                expired      = W3CTimestamp.toString(rset.getTimestamp(3), TimeZone.getDefault());
                // Latitude and longitude are read as strings, so the replicated value is whatever
                // text the driver produces for the column, with no numeric parsing here.
                latitude     = rset.getString(4);
                longitude    = rset.getString(5);
                attrs        = rset.getString(6);
                
                AbstractData  profileCombined = df.create ("replicateProfileCombined");
                profileCombined.setAttribute("id", id);
                profileCombined.setAttribute("created", created);
                profileCombined.setAttribute("expired", expired);
                profileCombined.setAttribute("latitude", latitude);
                profileCombined.setAttribute("longitude", longitude);
                profileCombined.setAttribute("attrs", attrs);
            	    
                m_ProfileCombinedCol.append(profileCombined);
            }
            // Set only after every row has been appended; an exception leaves it false and reaches
            // the caller.
            m_bSucceeded = true;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Closing the statement on every path also closes the result set opened from it.
            if (stmt != null) stmt.close();
        }
    }
    
    public String getCommandName() {
    	return "GetReplicateProfileCombinedArchive";
    }
    
    public short getImplVersion() {
    	return 256;
    }


}
