package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ProfileSchemaProcessor;

/**
 * Stores the content of the SensorCollection to the database
 */
public class SetAdminProfileCommand implements IDbCommand {

	AbstractData m_Collection = null;
	String m_Site = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private SetAdminProfileCommand() {};
	protected SetAdminProfileCommand(AbstractData collection, String site) {
		m_Collection = collection;
		m_Site = site;
		m_Succeeded = false;
	}
	
	public String getCommandName() {  return "SetAdminProfile"; }
	public short getImplVersion() { return 0x0100; }
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
	throws Exception {
		
		Statement stmt = null;		
		ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();		
		Calendar cal = Calendar.getInstance();
		String updated = cal.getTime().toString();
		try {
			stmt = connection.createStatement();
			String sql = null;
			
			Iterator itr = m_Collection.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData combined = (AbstractData)itr.next();				
				String combined_id = (String)combined.getAttribute("id");						

				try {
					stmt.execute("START TRANSACTION;");
		
					// delete old copies at admin.combined 
					sql = new StringBuffer().
						append("DELETE FROM admin.combined WHERE id='").
			        	append(combined_id).append("'").toString();				
					stmt.execute(sql);
					
					// store parse all combined attributes
					sql = new StringBuffer().
						append("INSERT INTO admin.combined (id,site,updated) VALUES ('").
						append(combined_id).append("','").
						append(m_Site).append("','").
						append(updated).append("');").toString();
					stmt.execute(sql);					
					// replace attributes to indexes
					Map map = combined.getAttributes();
					map.remove("class");
					map.remove("xmlns");
					map.remove("id");
					Iterator attr_itr = map.keySet().iterator();
					while (attr_itr.hasNext()) {
						String key = (String)attr_itr.next();
						String value = (String)map.get(key);						
						sql = null;
						int type = schema.getDataType(key);
						switch (type) {						
						case 0:		// not indexed
							break;
						case 1:		// boolean
							if (value != null && value.startsWith("t"))
								sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,sValue) VALUES ").
									append("('").append(combined_id).append("','").
									append(key).append("','").append("true');").toString();
							else
								sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,sValue) VALUES ").
									append("('").append(combined_id).append("','").
									append(key).append("','").append("false');").toString();
							break;
						case 2:		// integer
							sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,iValue) VALUES ").
								append("('").append(combined_id).append("','").
								append(key).append("',").append(value).append(");").toString();
							break;
						case 3:		// real
							sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,fValue) VALUES ").
								append("('").append(combined_id).append("','").
								append(key).append("',").append(value).append(");").toString();
							break;
						case 4:		// time
							sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,tValue) VALUES ").
								append("('").append(combined_id).append("','").
								append(key).append("','").append(value).append("');").toString();
							break;
						default:	// text
							sql = new StringBuffer().append("INSERT INTO admin.combined_index (id,name,sValue) VALUES ").
								append("('").append(combined_id).append("','").
								append(key).append("','").append(value.replaceAll("'", "\\\\'")).append("');").toString();
							break;						
						}
						if (sql != null) stmt.execute(sql);
					}
					// store parse all element attributes 					
					Iterator itr2 = combined.getChildren().iterator();
					while (itr2.hasNext()) {
						AbstractData element = (AbstractData)itr2.next();
						String element_id = (String)element.getAttribute("id");
									
						sql = new StringBuffer().
							append("INSERT INTO admin.element (id,combined_id) VALUES ('").
							append(element_id).append("','").
							append(combined_id).append("');").toString();					
						stmt.execute(sql);
						
						// replace attributes to indexes
						Map element_map = element.getAttributes();
						element_map.remove("id");
						attr_itr = element_map.keySet().iterator();
						while (attr_itr.hasNext()) {
							String key = (String)attr_itr.next();
							String value = (String)element_map.get(key);
							sql = null;
							int type = schema.getDataType(key);
							switch (type) {						
							case 0:		// not indexed
								break;
							case 1:		// boolean
								if (value != null && value.startsWith("t"))
									sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,sValue) VALUES ").
										append("('").append(element_id).append("','").
										append(key).append("','").append("true');").toString();
								else
									sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,sValue) VALUES ").
										append("('").append(element_id).append("','").
										append(key).append("','").append("false');").toString();
								break;
							case 2:		// integer
								sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,iValue) VALUES ").
									append("('").append(element_id).append("','").
									append(key).append("',").append(value).append(");").toString();
								break;
							case 3:		// real
								sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,fValue) VALUES ").
									append("('").append(element_id).append("','").
									append(key).append("',").append(value).append(");").toString();
								break;
							case 4:		// time
								sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,tValue) VALUES ").
									append("('").append(element_id).append("','").
									append(key).append("','").append(value).append("');").toString();
								break;
							default:	// text
								sql = new StringBuffer().append("INSERT INTO admin.element_index (id,name,sValue) VALUES ").
									append("('").append(element_id).append("','").
									append(key).append("','").append(value.replaceAll("'", "\\\\'")).append("');").toString();
								break;						
							}
							if (sql != null) stmt.execute(sql);
						}
					}
					stmt.execute("COMMIT;");
				} catch (Exception e) {
					stmt.execute("ROLLBACK;");
				}
			}	
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			stmt.close();
		}
	}

	public AbstractData getResult() { return null; }
	
}
