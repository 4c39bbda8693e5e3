package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.jalrelin.data.expr.AbstractData;

public class SetAdminProfileSchemaCommand implements IDbCommand {
	private boolean m_Succeeded;
	private AbstractData m_ProfileSchema;

	protected SetAdminProfileSchemaCommand(AbstractData profileSchema){
		m_ProfileSchema = profileSchema;
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = connection.createStatement();
		try{
			stmt.execute("START TRANSACTION;");
			stmt.execute("DELETE FROM admin.schema;");
			
			Iterator itr = m_ProfileSchema.getChildren().iterator();
			while(itr.hasNext()){
				AbstractData schema = (AbstractData)itr.next();
				String name = (String)schema.getAttribute("name");
				String type = (String)schema.getAttribute("type");
				String value = (String)schema.getAttribute("value");
				String description = (String)schema.getAttribute("description");
				String visibility = (String)schema.getAttribute("visibility");
				String multilanguage = (String)schema.getAttribute("multilanguage");
				String clazz = (String)schema.getAttribute("class");
				String delegate = (String)schema.getAttribute("delegate");
				
				if (name == null)
					continue;
				if (type == null)
					continue;

				StringBuilder sb = new StringBuilder("INSERT INTO admin.schema (name,type,class,value,multilanguage,description,visibility,delegate) VALUES ('");
				sb.append(name);
				sb.append("','");
				sb.append(type);
				sb.append("',");

				if (clazz != null){
					sb.append("'");
					sb.append(clazz.replaceAll("'","\\\\'"));
					sb.append("',");
				}
				else{
					sb.append("'.*',");
				}
				
				if (value != null){
					sb.append("'"); 
					sb.append(value.replaceAll("'","\\\\'")); 
					sb.append("',");	
					Pattern.compile(value);
				}				
				else{
					sb.append("'.*',");
				}
				
				if (multilanguage != null)
					sb.append("'t',");
				else
					sb.append("null,");

				if (description != null){
					sb.append("'"); 
					sb.append(description.replaceAll("'","\\\\'")); 
					sb.append("',");
				}
				else
				sb.append("null,");
				
				if (visibility != null){
					sb.append("'"); 
					sb.append(visibility.replaceAll("'","\\\\'")); 
					sb.append("',");
				}
				else
					sb.append("null,");
				
				if (delegate != null){
					sb.append("'"); 
					sb.append(delegate.replaceAll("'","\\\\'")); 
					sb.append("');");
				}
				else
					sb.append("null);");

				String sql = sb.toString();
				stmt.execute(sql);
			}
			stmt.execute("COMMIT;");
			m_Succeeded = true;
		}
		catch(Exception e){
			stmt.execute("ROLLBACK;");
			throw e;
		}
		finally{
			stmt.close();
		}
	}

	public String getCommandName() {
		return "SetAdminProfileSchemaCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public AbstractData getResult() {
		return null;
	}
}
