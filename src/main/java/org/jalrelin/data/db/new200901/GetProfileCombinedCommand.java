/*
 * Loads the profile of a combined sensor and of each element sensor under it, without checking
 * whether the sensor is working. The first query confirms the combined sensor and reads its
 * location and dynamic attributes. The second appends one "element" per element profile to the
 * returned "combined" object. An unknown id nulls the result and throws
 * SensorNotFoundJalreLinException.
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetProfileCombinedCommand implements
		IDbCommand {
	String m_ID;
	AbstractData m_CombinedSensor = null;
	boolean m_Succeeded;

	@SuppressWarnings("unused")
	private GetProfileCombinedCommand() {}

	public GetProfileCombinedCommand(String id) {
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

	public String getCommandName() {
		return "GetProfileCombined";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		PreparedStatement stmt = null;
		try {
		    String sql = new StringBuffer("SELECT sensor.combined.id, created, latitude,longitude,attrs ")
		    .append("FROM sensor.combined ")
		    .append("LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
		    .append("WHERE sensor.combined.id=?;")
		    .toString();
		    
		    stmt = connection.prepareStatement(sql);
		    stmt.setString(1, m_ID);
		    ResultSet rset = stmt.executeQuery();

		    DataFactory df = DataFactory.getInstance();
		    
		    m_CombinedSensor = df.create("combined");
    		// The id comes from the request rather than from the row.
    		m_CombinedSensor.setAttribute("id", m_ID);

    		if (rset.next()) {
    			String created = null;
    			if (created != null) {
    				m_CombinedSensor.setAttribute("created", created);
    			}

    			// Through the LEFT JOIN, a combined sensor without a profile row still matches,
    			// leaving latitude and longitude null.
    			m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
    			m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
    			
    	    	// dynamic attribute
    			try {
    				// No null check precedes parsing here, so a missing attrs column throws into
    				// the empty catch and adds no keys.
    				JSONObject jo = new JSONObject(rset.getString("attrs"));
    				Iterator itr = jo.keys();
    				while(itr.hasNext()){
    					String key = (String)itr.next();
    					m_CombinedSensor.setAttribute(key, jo.getString(key));
    				}
    			} catch (Exception ex) {
    			}
    			rset.close();

    			// The WHERE test on sensor.element.combined_id discards right-join rows with no
    			// sensor.element match. Only elements registered under this combined sensor are
    			// listed, in no set order.
    			sql = new StringBuffer("SELECT sensor.element.id,created,sensorType,attrs ")
    				.append("FROM sensor.element ")
    				.append("RIGHT JOIN profile.element ON sensor.element.id=profile.element.id ")
    				.append("WHERE sensor.element.combined_id=?;")
    				.toString();
    			// Closing the first statement before reuse matters because finally closes only the
    			// last one assigned.
    			stmt.close();
    			stmt = connection.prepareStatement(sql);
    			stmt.setString(1, m_ID);
    			rset = stmt.executeQuery();
    			while( rset.next() ){
    				AbstractData element = df.create("element");
    				
    				element.setAttribute("id", rset.getString("id"));
    				String elementCreated = null;
    		    	if (elementCreated != null) {
    		    		element.setAttribute("created", elementCreated);
    		    	}
    		    	
    		    	element.setAttribute("sensorType", rset.getString("sensorType"));
    		    	
    		    	// dynamic attribute
    		    	String attrs = rset.getString("attrs");
    		    	// Element attrs are checked for null first, and malformed JSON is still
    		    	// ignored silently.
    		    	if (attrs != null) {
    		    		try {
    		    			JSONObject jo = new JSONObject(attrs);
    		    			Iterator itr = jo.keys();
    		    			while(itr.hasNext()){
    		    				String key = (String)itr.next();
    		    				element.setAttribute(key, jo.getString(key));
    		    			}
    		    		} catch (Exception ex) {
    		    		}
    		    	}
    		    	m_CombinedSensor.append(element);
    			}
    		    // This is set only on the found path, since the else branch always throws.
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

}
