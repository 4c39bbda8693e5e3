package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

/**
 * Keeps sensor.element in step with a collection of sensor elements, linking each element id to
 * its combined_id. Every child takes an UPDATE by id, followed by an INSERT when the update
 * reports zero rows. This makes repeated runs with the same data converge on one row per id.
 * succeeded() goes false only when such an insert throws. An exception from the update ends
 * execCommand.
 */
public class SetReplicateSensorElementCollectionCommand implements IDbCommand {

	AbstractData m_SensorElementCol;
	boolean m_bSucceeded;
	
	public SetReplicateSensorElementCollectionCommand(
			AbstractData sensorElementCol) {
		m_SensorElementCol = sensorElementCol;
		m_bSucceeded = false;
	}

	public boolean succeeded() {
		return m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		try {
			m_bSucceeded = true;
			Iterator itr =  m_SensorElementCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData sensorElement = (AbstractData)itr.next();
				
				if(sensorElement == null) continue;
				
				String id = (String) sensorElement.getAttribute("id");
				String combined_id = (String) sensorElement.getAttribute("combined_id");
				String working = (String) sensorElement.getAttribute("working");
				
				// combined_id is required because both statements write it. A missing working
				// attribute is allowed and becomes f.
				if(id == null || combined_id == null)
					continue;
				
				// Same t/f reduction as for combined sensors. For example, "t" or "true" map to t,
				// and anything else maps to f.
				String working_value = (working != null && working.startsWith("t")) ? "t" : "f";
				String sql = "UPDATE sensor.element SET combined_id=?, working=? WHERE id=?;";
				// Parameters follow the SQL order: combined_id and working for SET, then id for
				// WHERE.
				if(DatabaseAdapter.executeUpdate(connection, sql, combined_id, working_value, id) == 0){
					//Ooops, no record updated, insert a new one
					sql = "INSERT INTO sensor.element (id,combined_id,working) VALUES (?,?,?);";
					try{
						DatabaseAdapter.executeUpdate(connection, sql, id, combined_id, working_value);
					}catch(Exception e){
						//Insertion failed, mark the command as failed
						m_bSucceeded = false;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public String getCommandName() {
		return "SetReplicateSensorElementCollection";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
