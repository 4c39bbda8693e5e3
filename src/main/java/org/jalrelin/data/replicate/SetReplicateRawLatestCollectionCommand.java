/*
 * Brings raw.latest in line with a collection of raw readings by doing an update-or-insert per
 * child keyed on id. For each reading an UPDATE runs first. When it reports zero changed rows, an
 * INSERT adds the record. Only a failed INSERT clears the success flag. An exception from the
 * UPDATE itself is not caught inside the loop and propagates out of execCommand.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class SetReplicateRawLatestCollectionCommand implements IDbCommand {

	AbstractData m_RawLatestCol = null;
	boolean m_bSucceeded = false;
	
	public SetReplicateRawLatestCollectionCommand(AbstractData rawLatestCol) {		
		this.m_RawLatestCol = rawLatestCol;
		this.m_bSucceeded = false;
	}

	public boolean succeeded() {
		return this.m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		try {
			// The flag starts true for this run and is only ever cleared inside the loop. An empty
			// collection therefore reports success.
			m_bSucceeded = true;
			String sql = null;
			Iterator itr =  m_RawLatestCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData raw = (AbstractData)itr.next();								
				//Abnormal case, just ignore it
				if(raw == null) continue;
				
				String id = (String) raw.getAttribute("id");
				String time = (String) raw.getAttribute("time");
				String attrs = (String) raw.getAttribute("attrs");
				String value = (String) raw.getAttribute("value");
				String sValue = (String) raw.getAttribute("sValue");
				
				if(id == null || time == null)
					continue;
				
				if(attrs == null){
					attrs = "{}";
				}
				sql = "UPDATE raw.latest SET time=?, attrs=?, value=?, sValue=? WHERE id=?;";
				// The return value is taken as the count of changed rows. With id present in the
				// table it returns, for example, 1 and no insert follows. With id absent it
				// returns 0 and the insert below runs.
				if(DatabaseAdapter.executeUpdate(connection, sql, time, attrs, value, sValue, id) == 0){
					//Ooops, no record updated, insert a new one
					sql = "INSERT INTO raw.latest (id,time,attrs,value,sValue) VALUES (?,?,?,?,?);";
					try{
						DatabaseAdapter.executeUpdate(connection, sql, id, time, attrs, value, sValue);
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
		return "SetReplicateRawLatestCollection";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
