/*
 * Reads the archived profile history of one element sensor and returns each archive row whose
 * lifetime overlaps a requested period. Each such row becomes an "element" inside one
 * "collection", ordered by creation time. The constructor turns the period bounds, given as epoch
 * milliseconds, into W3C timestamp strings. execCommand runs one query and fills the collection
 * that getResult returns, and succeeded turns true only after every row has been read.
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

public class GetArchiveProfileElementCommand implements
		IDbCommand
{
	private String	m_ID;
	private String	m_StartTimestamp;
	private String	m_EndTimestamp;
	private boolean m_Succeeded;
	private AbstractData m_Collection;

	public GetArchiveProfileElementCommand(String id, long start, long end)
	{
		m_ID = id;
		// Both bounds are formatted in UTC, so the literals later compared with created and
		// expired are UTC-based strings.
		m_StartTimestamp = W3CTimestamp.toString(start, TimeZone.getTimeZone("UTC"));
		m_EndTimestamp = W3CTimestamp.toString(end, TimeZone.getTimeZone("UTC"));
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult()
	{	
		return m_Collection;
	}	
								
	public void execCommand(Connection connection, Map conf) throws Exception
	{
		DataFactory df = DataFactory.getInstance();
		// The collection exists before the query runs, so an id with no overlapping rows yields an
		// empty collection rather than null.
		m_Collection = df.create("collection");    

		PreparedStatement stmt = null;
		try {
			String sql = null;
			ResultSet rset = null;

			// statement
		    
		    if (m_EndTimestamp == null) {
		    	// A row is kept when it expires after the start or has not expired. In the bounded
		    	// branch it must also have been created before the end. With start 10:00 and end
		    	// 12:00, a row created 09:00 and expired 11:00 is kept, while one that expired at
		    	// 09:30 or was created at 12:30 is not. The bounds are inlined as quoted literals,
		    	// while the id is bound as a parameter.
		    	sql = new StringBuffer("SELECT sensor.element.id, sensor.element.combined_id, profile.element_archive.created, profile.element_archive.expired, profile.element_archive.sensorType, profile.element_archive.attrs ")
		    		.append("FROM sensor.element,profile.element_archive ")
		    		.append("WHERE sensor.element.id=profile.element_archive.id ")
		    		.append("AND sensor.element.id=? ")
					.append("AND (expired>'").append(m_StartTimestamp).append("' OR expired IS NULL) ")
	    			.append("ORDER BY created")
			        .toString();
	        } else {
		    	sql = new StringBuffer("SELECT sensor.element.id, sensor.element.combined_id, profile.element_archive.created, profile.element_archive.expired, profile.element_archive.sensorType, profile.element_archive.attrs ")
		    		.append("FROM sensor.element,profile.element_archive ")
		    		.append("WHERE sensor.element.id=profile.element_archive.id ")
		    		.append("AND sensor.element.id=? ")
					.append("AND (expired>'").append(m_StartTimestamp).append("' OR expired IS NULL) ")
		    		.append("AND created<'").append(m_EndTimestamp).append("' ")
	    			.append("ORDER BY created")
			        .toString();
	        }
		    stmt = connection.prepareStatement(sql);
		    stmt.setString(1, m_ID);
		    rset = stmt.executeQuery();
		    
		    while( rset.next() ){
		    	AbstractData element = df.create("element");		    	
		    	element.setAttribute("id", rset.getString("id"));
		    	
		    	Timestamp created = rset.getTimestamp("created");
		    	Timestamp expired = rset.getTimestamp("expired");
		    	// A null created or expired column leaves that attribute unset, and present ones
		    	// become UTC calendars.
		    	if (created != null) {
		    		Calendar ccreated = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			    	ccreated.setTime(created);
			    	element.setAttribute("created", ccreated);
		    	}
		    	if (expired != null) {
		    		Calendar cexpired = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		    		cexpired.setTime(expired);
		    		element.setAttribute("expired", cexpired);  		
		    	}
		    	element.setAttribute("sensorType", rset.getString("sensorType"));

		    	// dynamic attribute  	
		    	String attrs = rset.getString("attrs");
		    	// Each key of the attrs JSON object is copied as a string attribute. A null or
		    	// unparsable value throws into the empty catch, and the row is still appended with
		    	// whatever keys were copied before the failure.
		    	try {
		    		JSONObject jobj = new JSONObject(attrs);
		    		Iterator itr = jobj.keys();
		    		while(itr.hasNext()){
		    			String key = (String)itr.next();
		    			element.setAttribute(key, jobj.getString(key));
		    	    }
				} catch (Exception ex) {
				}
		    	m_Collection.append(element);
		    }
		    rset.close();

		    // Exceptions are rethrown unchanged and leave this false, and the finally block closes
		    // the statement either way.
		    m_Succeeded = true;
		} 
		catch (Exception e) {
	    	throw e;
		} 
		finally {
		    if (stmt != null) stmt.close();
		}
	 }

	public String getCommandName()
	{
		return "GetArchiveProfileElement";
	}
		
	public short getImplVersion() {
		return 0x0100;
	}
}
