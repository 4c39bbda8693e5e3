package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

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
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			m_bSucceeded = true;
			Iterator itr =  m_SensorElementCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData sensorElement = (AbstractData)itr.next();
				
				if(sensorElement == null) continue;
				
				String id = (String) sensorElement.getAttribute("id");
				String combined_id = (String) sensorElement.getAttribute("combined_id");
				String working = (String) sensorElement.getAttribute("working");
				
				if(id == null || combined_id == null)
					continue;
				
				StringBuilder update = new StringBuilder();
				update.append("UPDATE sensor.element SET combined_id='");
				update.append(combined_id);
				update.append("', ");
				if(working != null && working.startsWith("t")){
					update.append("working='t' ");
				}else{
					update.append("working='f' ");
				}
				update.append("WHERE id='");
				update.append(id);
				update.append("';");
				String sql = update.toString();
				if(stmt.executeUpdate(sql) == 0){
					//Ooops, no record updated, insert a new one
					StringBuilder insert = new StringBuilder();
					insert.append("INSERT INTO sensor.element (id,combined_id,working) VALUES ('");
					insert.append(id);
					insert.append("','");
					insert.append(combined_id);
					if(working != null && working.startsWith("t")){
						insert.append("','t');");
					}else{
						insert.append("','f');");
					}
					sql = insert.toString();
					try{
						stmt.execute(sql);
					}catch(Exception e){
						//Insertion failed, mark the command as failed
						m_bSucceeded = false;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			stmt.close();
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
