/*
 * Appends each child of a data collection to profile.element_archive as a new row, one
 * parameterized INSERT per child. execCommand must run before succeeded() means anything, and
 * getResult always returns null. A child is skipped when it is null or has no id or created. An
 * insert that throws sets a local failure mark, and the loop continues. The flag is written once,
 * after the loop.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class SetReplicateProfileElementArchiveCommand implements IDbCommand {

	AbstractData m_ProfileElementCol;
	boolean m_bSucceeded;
	public SetReplicateProfileElementArchiveCommand(
			AbstractData profileElementArchive) {
		m_ProfileElementCol = profileElementArchive;
		m_bSucceeded = false;
	}

	public boolean succeeded() {
		return m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		boolean failed = false;
		try {
			Iterator itr =  m_ProfileElementCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData profileElement = (AbstractData)itr.next();
				
				if(profileElement == null) continue;
				
				String id = (String) profileElement.getAttribute("id");
				String created = (String) profileElement.getAttribute("created");
				String expired = (String) profileElement.getAttribute("expired");
				String sensorType = (String) profileElement.getAttribute("sensorType");				
				String attrs = (String) profileElement.getAttribute("attrs");
				
				// Skipped children do not count as failures. A collection made only of incomplete
				// children still ends with succeeded() true.
				if(id == null || created == null)
					continue;
				
				String sql = "INSERT INTO profile.element_archive (id, created, expired, sensorType, attrs) VALUES(?,?,?,?,?);";
				try{
					// attrs is replaced by the literal {} when absent. sensorType and expired may
					// be passed as null.
					DatabaseAdapter.executeUpdate(connection, sql, id, created, expired, sensorType, (attrs != null) ? attrs : "{}");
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
		return "SetReplicateProfileElementArchive";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}

}
