/*
 * Writes each child of a data collection as a new row of profile.combined_archive, one
 * parameterized INSERT per child. A caller builds the command with the collection, calls
 * execCommand on an open connection, then reads succeeded(). getResult always returns null, so
 * that flag is the only outcome. Children that are null or lack id or created are skipped without
 * touching the flag. A failed insert marks the command failed but the loop still goes on to the
 * remaining children.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class SetReplicateProfileCombinedArchiveCommand implements
		IDbCommand {

	AbstractData m_ProfileCombinedCol = null;
	boolean m_bSucceeded = false;
	
	public SetReplicateProfileCombinedArchiveCommand(
			AbstractData profileCombinedArchive) {
		this.m_ProfileCombinedCol = profileCombinedArchive;
	}

	public boolean succeeded() {
		return this.m_bSucceeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		boolean failed = false;
		try {
			Iterator itr =  m_ProfileCombinedCol.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData profileCombined = (AbstractData)itr.next();
				
				if(profileCombined == null) continue;
				
				String id = (String) profileCombined.getAttribute("id");
				String created = (String) profileCombined.getAttribute("created");
				String expired = (String) profileCombined.getAttribute("expired");
				String latitude = (String) profileCombined.getAttribute("latitude");
				String longitude = (String) profileCombined.getAttribute("longitude");
				String attrs = (String) profileCombined.getAttribute("attrs");
				
				// Only id and created are checked. Expired, latitude and longitude reach the
				// insert as they are, including null.
				if(id == null || created == null)
					continue;
				
				String sql = "INSERT INTO profile.combined_archive (id, created, expired, latitude, longitude, attrs) VALUES(?,?,?,?,?,?);";
				try{
					DatabaseAdapter.executeUpdate(connection, sql, id, created, expired, latitude, longitude, (attrs != null) ? attrs : "{}");
				}catch(Exception e){
					//Insertion failed, mark the command as failed
					failed = true;
				}
			}
			// This is set only after every child has been tried, so an empty collection yields
			// true. An exception from getChildren or from the cast escapes before this line and
			// leaves the flag at its previous value.
			m_bSucceeded = !failed;
		} catch (Exception e) {
			throw e;
		}
	}

	public String getCommandName() {
		return "SetReplicateProfileCombinedArchive";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {		
		return null;
	}
	
}
