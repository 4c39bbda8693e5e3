/*
 * Loads one element sensor's profile, its sensor type and dynamic attributes, into an "element"
 * object. Only the first matching row is read. When none matches, the result is set to null and
 * SensorNotFoundJalreLinException is thrown, so succeeded becomes true only on the found path.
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

public class GetProfileElementCommand implements
		IDbCommand {
	String m_ID;
	AbstractData m_ElementSensor = null;
	boolean m_Succeeded;

	@SuppressWarnings("unused")
	private GetProfileElementCommand() {}
	
	public GetProfileElementCommand(String id) {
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

	public String getCommandName() {
		return "GetProfileElement";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		PreparedStatement stmt = null;
		try {
		    // The WHERE test on sensor.element.id means a profile row without a matching
		    // sensor.element row never qualifies, despite the LEFT JOIN.
		    String sql = new StringBuffer("SELECT sensor.element.id,sensorType,attrs ")
		    .append("FROM profile.element ")
		    .append("LEFT JOIN sensor.element ON sensor.element.id=profile.element.id ")
		    .append("WHERE sensor.element.id=?;")
		    .toString();
		    
		    stmt = connection.prepareStatement(sql);
		    stmt.setString(1, m_ID);
		    ResultSet rset = stmt.executeQuery();
		    if (rset.next()) {
    			DataFactory df = DataFactory.getInstance();
    		    m_ElementSensor = df.create("element");
    		    
    			// The id is taken from the request, not from the row.
    			m_ElementSensor.setAttribute("id", m_ID);
    		    
    		    String sensorType = rset.getString("sensorType");
    		    // A null sensorType or attrs is left out rather than stored. Malformed attrs JSON
    		    // is ignored silently, leaving only the keys copied before the failure.
    		    if (sensorType != null) {
    		    	m_ElementSensor.setAttribute("sensorType", sensorType);
    		    }
    		    
	    		// dynamic attribute
    		    String attrs = rset.getString("attrs");
    		    if (attrs != null) {
    		    	try {
    		    		JSONObject jo = new JSONObject(attrs);
    		    		Iterator itr = jo.keys();
    		    		while(itr.hasNext()){
    		    			String key = (String)itr.next();
    		    			m_ElementSensor.setAttribute(key, jo.getString(key));
    		    		}
    		    	} catch (Exception ex) {
    		    	}
    		    }
    		    rset.close();
			} else {
    			m_ElementSensor = null;
    			throw new SensorNotFoundJalreLinException(m_ID);
    		}
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
		    if (stmt != null) stmt.close();
		}
	}

}
