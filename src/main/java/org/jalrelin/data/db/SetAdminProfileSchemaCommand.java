/*
 * Replaces the contents of admin.schema with the entries of a profile schema inside one
 * transaction. Each child must carry a name and a type. The other attributes are optional, and
 * class and value fall back to ".*".
 */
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
		// The statement is created before the try, so a failure here propagates without any
		// rollback attempt.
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
				
				// Entries missing a name or a type are skipped silently rather than failing the
				// batch.
				if (name == null)
					continue;
				if (type == null)
					continue;

				// Compiling the value as a regular expression validates it: a malformed pattern
				// throws PatternSyntaxException, which rolls back every insert, including those
				// for earlier entries.
				if (value != null){
					Pattern.compile(value);
				}

				// multilanguage is stored as "t" when the attribute is present with any value,
				// even "false", and as null when it is absent.
				DatabaseAdapter.executeUpdate(connection, "INSERT INTO admin.schema (name,type,class,value,multilanguage,description,visibility,delegate) VALUES (?,?,?,?,?,?,?,?);",
					name, type, (clazz != null) ? clazz : ".*", (value != null) ? value : ".*",
					(multilanguage != null) ? "t" : null, description, visibility, delegate);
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
