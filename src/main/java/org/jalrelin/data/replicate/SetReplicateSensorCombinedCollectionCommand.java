package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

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
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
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
				
				if(id == null || passwd == null)
					continue;
				
				StringBuilder update = new StringBuilder();
				update.append("UPDATE sensor.combined SET passwd='");
				update.append(passwd);
				update.append("'");
				if(working != null && working.startsWith("t")){
					update.append(", working='t'");
				}else{
					update.append(", working='f'");
				}
				if(ownerName != null){
					update.append(", ownerName='");
					update.append(ownerName.replaceAll("'", "\\\\'"));
					update.append("'");					
				}
				if(ownerMailAddress != null){
					update.append(", ownerMailAddress='");
					update.append(ownerMailAddress.replaceAll("'", "\\\\'"));
					update.append("'");					
				}
				update.append(" WHERE id='");
				update.append(id);
				update.append("';");
				String sql = update.toString();
				if(stmt.executeUpdate(sql) == 0){
					//Ooops, no record updated, insert a new one
					StringBuilder insert = new StringBuilder();
					insert.append("INSERT INTO sensor.combined (id,passwd,working,ownerName,ownerMailAddress) VALUES ('");
					insert.append(id);
					insert.append("','");
					insert.append(passwd);
					if(working != null && working.startsWith("t")){
						insert.append("','t',");
					}else{
						insert.append("','f',");
					}
					if(ownerName != null){
						insert.append("'");
						insert.append(ownerName.replaceAll("'", "\\\\'"));
						insert.append("',");
					}else{
						insert.append("null,");
					}
					if(ownerMailAddress != null){
						insert.append("'");
						insert.append(ownerMailAddress.replaceAll("'", "\\\\'"));
						insert.append("');");
					}else{
						insert.append("null);");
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
		return "SetReplicateSensorCombinedCollection";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
