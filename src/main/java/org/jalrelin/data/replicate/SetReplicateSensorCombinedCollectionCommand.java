package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

/**
 * Synchronizes sensor.combined with a collection of sensor records by updating by id and inserting
 * when no row matched. Each child must carry id and passwd. working is reduced to the flag t or f.
 * The owner name and mail address are treated differently for the two statements. The success flag
 * begins true and is cleared only when a fallback INSERT throws, while an UPDATE error leaves the
 * method entirely.
 */
public class SetReplicateSensorCombinedCollectionCommand implements IDbCommand {

	AbstractData m_SensorCombinedCol;
	boolean m_bSucceeded;
	
	public SetReplicateSensorCombinedCollectionCommand(
			AbstractData sensorCombinedCol) {
		m_SensorCombinedCol = sensorCombinedCol;
		m_bSucceeded = false;
	}

	public boolean succeeded() {
		return m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		try {
			m_bSucceeded = true;
			Iterator itr =  m_SensorCombinedCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData sensorCombined = (AbstractData)itr.next();
				
				if(sensorCombined == null) continue;
				
				String id = (String) sensorCombined.getAttribute("id");
				String passwd = (String) sensorCombined.getAttribute("passwd");
				String working = (String) sensorCombined.getAttribute("working");
				String ownerName = (String) sensorCombined.getAttribute("ownerName");
				String ownerMailAddress = (String) sensorCombined.getAttribute("ownerMailAddress");
				
				// A child without id or passwd is silently skipped and does not affect
				// succeeded().
				if(id == null || passwd == null)
					continue;
				
				// Only a value starting with a lowercase t counts as true. "true" gives t, while
				// "True", "yes", "false" and null all give f.
				String working_value = (working != null && working.startsWith("t")) ? "t" : "f";
				// an owner left out keeps the stored one
				String sql = "UPDATE sensor.combined SET passwd=?, working=?, ownerName=COALESCE(?, ownerName), ownerMailAddress=COALESCE(?, ownerMailAddress) WHERE id=?;";
				// Parameter order must match the placeholders: passwd, working, ownerName,
				// ownerMailAddress, then id for the WHERE.
				if(DatabaseAdapter.executeUpdate(connection, sql, passwd, working_value, ownerName, ownerMailAddress, id) == 0){
					//Ooops, no record updated, insert a new one
					sql = "INSERT INTO sensor.combined (id,passwd,working,ownerName,ownerMailAddress) VALUES (?,?,?,?,?);";
					try{
						// Unlike the update, the insert stores a null owner name or mail address
						// as given, since there is no earlier row to fall back on.
						DatabaseAdapter.executeUpdate(connection, sql, id, passwd, working_value, ownerName, ownerMailAddress);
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
		return "SetReplicateSensorCombinedCollection";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
