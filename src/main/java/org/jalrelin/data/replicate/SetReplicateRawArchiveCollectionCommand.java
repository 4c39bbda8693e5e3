/*
 * Copies each child of a raw data collection into raw.archive as a new row keyed by id and time.
 * It uses plain inserts with no update, so each call adds rows. Null children and children without
 * id or time are passed over. A failing insert is remembered but does not stop the loop, and
 * succeeded() reports whether every attempted insert went through.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class SetReplicateRawArchiveCollectionCommand implements IDbCommand {

	AbstractData m_RawArchiveCol = null;
	boolean m_bSucceeded = false;
	
	public SetReplicateRawArchiveCollectionCommand(AbstractData rawArchiveCol) {
		this.m_RawArchiveCol = rawArchiveCol;
		this.m_bSucceeded = false;
	}

	public boolean succeeded() {
		return this.m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		boolean failed = false;
		try {
			String sql = null;
			Iterator itr =  m_RawArchiveCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData raw = (AbstractData)itr.next();
				//Abnormal case, just ignore it
				if(raw == null) continue;
				
				String id = (String) raw.getAttribute("id");
				String time = (String) raw.getAttribute("time");
				String attrs = (String) raw.getAttribute("attrs");
				String value = (String) raw.getAttribute("value");
				String sValue = (String) raw.getAttribute("sValue");
				
				// id and time are the only required attributes. value and sValue may both be null
				// in the stored row.
				if(id == null || time == null)
					continue;
				
				sql = "INSERT INTO raw.archive (id,time,attrs,value,sValue) VALUES (?,?,?,?,?);";
				try{
					// Parameter order follows the column list id, time, attrs, value, sValue.
					// attrs defaults to {} here rather than earlier.
					DatabaseAdapter.executeUpdate(connection, sql, id, time, (attrs != null) ? attrs : "{}", value, sValue);
				}catch(Exception e){
					//Insertion failed, mark the command as failed
					failed = true;
				}
			}

			m_bSucceeded = !failed;
		} catch (Exception e) {
			throw e;
		}
	}

	public String getCommandName() {
		return "SetReplicateRawArchiveCollection";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
