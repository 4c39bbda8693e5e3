/*
 * Restores admin data from a replicate tree by sending each child, according to its data type, to
 * the matching Set… command on the same connection. Children of any other type are skipped
 * silently. Sub-commands run in child order and produce no result.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class RestoreAdminCommand implements IDbCommand {

	AbstractData m_AdminReplicate = null;
	boolean m_Succeeded;
	
	@SuppressWarnings("unused")
	private RestoreAdminCommand() {};
	protected RestoreAdminCommand(AbstractData adminReplicate) {
		m_AdminReplicate = adminReplicate;
		m_Succeeded = false;
	}
	
	public String getCommandName() { return "RestoreAdminCommand"; }
	public short getImplVersion() { return 0x0100; }
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf) throws Exception {
				
		Iterator itr = m_AdminReplicate.getChildren().iterator();
		while (itr.hasNext()) {
			AbstractData data = (AbstractData)itr.next();
			String type = data.getDataType();
			IDbCommand command = null;						
			// The string type decides which admin table set is rebuilt, for example
			// "LocaleCollection" goes to admin.locale.
			if (type.equals("AdminConfig"))				
				command = new SetAdminConfigCommand(data);
			else if (type.equals("LocaleCollection"))
				command = new SetAdminLocaleSchemaCommand(data);
			else if (type.equals("ProfileSchema"))
				command = new SetAdminProfileSchemaCommand(data);
			else if (type.equals("SensorCollection"))
				command = new SetAdminProfileReplicateCommand(data);
			
			// An exception from a sub-command stops the loop, and the sub-commands that already
			// finished are not undone here.
			if (command != null)
				command.execCommand(connection, conf);
		}
		// The sub-commands' own succeeded() flags are not checked, so this is true whenever no
		// exception escaped.
		m_Succeeded = true;
	}

	public AbstractData getResult() { return null; };
		
}
