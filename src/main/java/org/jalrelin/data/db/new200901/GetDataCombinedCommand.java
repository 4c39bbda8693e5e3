/*
 * Loads a working combined sensor together with the latest reading of each element sensor under
 * it. A first query fetches the combined row and its optional profile into a "combined" object. A
 * second query lists its elements with their profiles and latest raw data, appending one "element"
 * per row with a "value" or "sValue" child when a latest time exists. An unknown or non-working id
 * nulls the result and throws SensorNotFoundJalreLinException.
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
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetDataCombinedCommand implements
		IDbCommand 
{
	private String	m_ID;
	private boolean m_Succeeded;
	private AbstractData m_CombinedSensor;

	public GetDataCombinedCommand(String id)
	{
		m_ID = id;
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult()
	{	
		return m_CombinedSensor;
	}

	public void execCommand(Connection connection, Map conf) throws Exception
	{
		DataFactory df = DataFactory.getInstance();
		m_CombinedSensor = df.create("combined");	
		
		PreparedStatement stmt = null;
		try {
			String sql = null;
			ResultSet rset = null;
			
		    // The LEFT JOIN keeps a combined sensor that has no profile row, in which case
		    // latitude, longitude and attrs come back null. The working='t' filter makes a
		    // non-working sensor look not found.
		    sql = new StringBuffer("SELECT sensor.combined.id, created, latitude, longitude, attrs ")
	    		.append("FROM sensor.combined ")
	    		.append("LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
	    		.append("WHERE sensor.combined.working='t' ")
	    		.append("AND sensor.combined.id=?;")
		        .toString();
		    
		    stmt = connection.prepareStatement(sql);
		    stmt.setString(1, m_ID);
		    rset = stmt.executeQuery();
		    // Only the first matching row is used.
		    if( rset.next() )
		    {
		    	// profile of E-ACSS
		    	String id = rset.getString("id");
		    	m_CombinedSensor.setAttribute("id", id);
		    	
		    	m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
		    	m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
		    
		    	// dynamic attribute  	
		    	String attrs = rset.getString("attrs");
		    	// A null attrs column makes the JSONObject constructor throw, so the sensor gets
		    	// no dynamic attributes and the stack trace is printed.
		    	try {
		    		JSONObject jobj = new JSONObject(attrs);
		    		Iterator itr = jobj.keys();
		    		while(itr.hasNext()){
		    			String key = (String)itr.next();
		    			m_CombinedSensor.setAttribute(key, jobj.getString(key));
		    	    }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		    	rset.close();

		    	// data of E-ACSS
		    	sql = new StringBuffer("SELECT sensor.element.id, profile.element.sensorType, profile.element.attrs AS element_attrs, ")
		    		.append("raw.latest.time, raw.latest.value, raw.latest.sValue, raw.latest.attrs AS latest_attrs ")
		    		.append("FROM profile.element ")
		    		.append("LEFT JOIN sensor.element ON sensor.element.id=profile.element.id ")
		    		.append("LEFT JOIN raw.latest ON sensor.element.id=raw.latest.id ")
		    		.append("WHERE sensor.element.combined_id=? ")
		    		.append("ORDER BY sensor.element.id;")
			        .toString();
			    
		    	// The first statement is closed before the variable is reused, because the finally
		    	// block closes only the statement it last holds.
		    	stmt.close();
		    	stmt = connection.prepareStatement(sql);
		    	stmt.setString(1, m_ID);
		    	rset = stmt.executeQuery();
			    while( rset.next() ){
			    	// profile of E-CSS
			    	AbstractData element = df.create("element");
			    	AbstractData value = null;
			    	String v = rset.getString("value");
			    	String value_content = null;
			    	// The child is named after the column that carries the reading. A non-null
			    	// numeric value wins; otherwise the string sValue is used, even when that is
			    	// null too.
			    	if (v != null) {
			    		value_content=v;
			    		value = df.create("value");
			    	} else {
			    		value_content=rset.getString("sValue");
			    		value = df.create("sValue");
			    	}
			    	m_CombinedSensor.append(element);
			    	
			    	element.setAttribute("id", rset.getString("id"));
			    	element.setAttribute("sensorType", rset.getString("sensorType"));
			    	
			    	// dynamic attribute
			    	attrs = rset.getString("element_attrs");			    	
			    	try {
			    		JSONObject jobj = new JSONObject(attrs);
			    		Iterator itr = jobj.keys();
			    		while(itr.hasNext()){
			    			String key = (String)itr.next();
			    			element.setAttribute(key, jobj.getString(key));
			    	    }
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
			    	// checking latest data
					Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// A null time means the element has no row in raw.latest, since the LEFT JOIN
					// fills those columns with null.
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
					// Failures parsing the reading's attrs are ignored without output, unlike the
					// profile attrs above.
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
					// The reading is attached only when a latest time exists, so an element
					// without data still appears with just its profile attributes.
					if (time != null) {
						element.append(value);
					}
			    }
			    rset.close();
			    
				// This is reached only after both queries complete, and every failure path
				// rethrows and leaves it false.
				m_Succeeded = true;  
		    } else {
		    	m_CombinedSensor = null;
		    	throw new SensorNotFoundJalreLinException(m_ID);
		    }

		} catch (Exception e) {
			throw e;
		} finally {
		    if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "GetDataCombined";
	}
		
	public short getImplVersion() {
		return 0x0100;
	}
}
