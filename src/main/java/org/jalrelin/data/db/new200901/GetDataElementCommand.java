/*
 * Loads one element sensor's profile and its latest reading in a single query joining the profile,
 * sensor and raw latest tables. The first row, if any, becomes an "element" whose child "value" or
 * "sValue" holds the reading when a latest time exists. An unknown id raises no exception:
 * getResult then returns null while succeeded still reports true.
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

public class GetDataElementCommand implements
		IDbCommand {
	private String	m_ID;
	private boolean m_Succeeded;
	private AbstractData m_ElementSensor;

	public GetDataElementCommand(String id) {
		m_ID = id;
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult()
	{	
		return m_ElementSensor;
	}

	public void execCommand(Connection connection, Map conf) throws Exception
	{
		DataFactory df = DataFactory.getInstance();
		// The result is reset here so a repeated call with no matching row does not return the
		// previous result.
		m_ElementSensor = null;
		
		PreparedStatement stmt = null;
		try {
			String sql = null;
			ResultSet rset = null;
			
		    sql = new StringBuffer("SELECT sensor.element.id, profile.element.sensorType, profile.element.attrs AS element_attrs, ")
	    		.append("raw.latest.time, raw.latest.value, raw.latest.sValue, raw.latest.attrs AS latest_attrs ")
	    		.append("FROM profile.element ")
	    		.append("LEFT JOIN sensor.element ON sensor.element.id=profile.element.id ")
	    		.append("LEFT JOIN raw.latest ON sensor.element.id=raw.latest.id ")
	    		.append("WHERE sensor.element.id=? ")
	    		.append("ORDER BY sensor.element.id;")
		        .toString();
		    
	    	stmt = connection.prepareStatement(sql);
	    	stmt.setString(1, m_ID);
	    	rset = stmt.executeQuery();
		    // Only the first row is used.
		    if( rset.next() ){
		    	// profile of E-CSS
		    	m_ElementSensor = df.create("element");
		    	AbstractData value  = null;
		    	// The numeric value takes precedence; otherwise the string sValue and its tag are
		    	// used. For example, a null value with sValue "open" gives an "sValue" child whose
		    	// text is "open".
		    	String v = rset.getString("value");
		    	String value_content = null;
		    	if (v != null) {
		    		value_content=v;
		    		value = df.create("value");
		    	} else {
		    		value_content=rset.getString("sValue");
		    		value = df.create("sValue");
		    	}
		    	
		    	m_ElementSensor.setAttribute("id", rset.getString("id"));
		    	m_ElementSensor.setAttribute("sensorType", rset.getString("sensorType"));
		    
		    	// dynamic attribute
		    	String attrs = rset.getString("element_attrs");			    	
		    	// A null or malformed element_attrs prints its stack trace and leaves only id and
		    	// sensorType set.
		    	try {
		    		JSONObject jobj = new JSONObject(attrs);
		    		Iterator itr = jobj.keys();
		    		while(itr.hasNext()){
		    			String key = (String)itr.next();
		    			m_ElementSensor.setAttribute(key, jobj.getString(key));
		    	    }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
		    	// checking latest data
				Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// A null time means no raw.latest row matched through the LEFT JOIN.
				Timestamp ts = rset.getTimestamp("time");
				if (ts != null) {
					time.setTime(ts);
				} else {
					time = null;
				}
		    	if (time != null) {
		    		value.setAttribute("time", time);
		    	}
	    		attrs = rset.getString("latest_attrs");
	    		// Parse failures of the reading's attrs are dropped silently.
	    		try {
	    			JSONObject jobj = new JSONObject(attrs);
	    			Iterator itr = jobj.keys();
	    			while(itr.hasNext()){
	    				String key = (String)itr.next();
	    				value.setAttribute(key, jobj.getString(key));
	    			}
	    		} catch (Exception ex) {
	    		}

		    	value.setTextContent(value_content);
		    	// Without a latest time the reading child is built but not attached, so the
		    	// element carries only its profile.
		    	if (time != null) {
		    		m_ElementSensor.append(value);
		    	}
		    }
		    rset.close();
	    
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
		    if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "GetDataElement";
	}
		
	public short getImplVersion() {
		return 0x0100;
	}
}
