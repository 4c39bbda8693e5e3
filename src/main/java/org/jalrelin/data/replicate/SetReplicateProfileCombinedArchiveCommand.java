package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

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
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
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
				
				if(id == null || created == null)
					continue;
				
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO profile.combined_archive (id, created, expired, latitude, longitude, attrs) VALUES('");
				sb.append(id);
				sb.append("','");
				sb.append(created);
				sb.append("',");
				if(expired != null){
					sb.append("'");
					sb.append(expired);
					sb.append("',");
				}else{
					sb.append("null,");
				}
				if(latitude != null){
					sb.append(latitude);
					sb.append(",");					
				}else{
					sb.append("null,");
				}
				if(longitude != null){
					sb.append(longitude);
					sb.append(",");
				}else{
					sb.append("null,");
				}
				if(attrs != null){
					sb.append("'");
					sb.append(attrs);
					sb.append("');");
				}else{
					sb.append("'{}');");
				}
				String sql = sb.toString();
				try{
					stmt.execute(sql);
				}catch(Exception e){
					//Ignore insertion exception
				}
			}
			m_bSucceeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			stmt.close();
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
