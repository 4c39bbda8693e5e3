/*
 * Applies an admin schema by sending each child, according to its data type, to a dedicated
 * command that runs on the same connection.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class SetAdminSchemaCommand implements IDbCommand {
	AbstractData m_AdminSchema = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private SetAdminSchemaCommand(){}
	
	protected SetAdminSchemaCommand(AbstractData adminSchema){
		m_AdminSchema = adminSchema;
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "SetAdminSchemaCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		Iterator itr = m_AdminSchema.getChildren().iterator();
		while(itr.hasNext()){
			AbstractData data = (AbstractData)itr.next();
			String type = data.getDataType();
			IDbCommand command = null;
			
			// A LocaleCollection goes to SetAdminLocaleSchemaCommand and a ProfileSchema goes to
			// SetAdminProfileSchemaCommand; children of any other data type are ignored.
			if (type.equals("LocaleCollection")){
				command = new SetAdminLocaleSchemaCommand(data);
			}
			else if (type.equals("ProfileSchema")){
				command = new SetAdminProfileSchemaCommand(data);
			}
			
			if (command != null){
				// An exception from a sub-command stops the loop and propagates before m_Succeeded
				// is set.
				command.execCommand(connection, conf);
			}
		}
		m_Succeeded = true;
	}
	
	public AbstractData getResult() {
		return null;
	}

}
