/*
 * Rebuilds admin.locale from the locale children of a LocaleCollection, mapping each name to its
 * language code inside one transaction. GetViewProfileCommand reads this table to resolve locale
 * names. An empty collection leaves the table empty, so every locale then falls back to English.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class SetAdminLocaleSchemaCommand implements IDbCommand {

	private boolean m_Succeeded;
	private AbstractData m_LocaleCollection;

	protected SetAdminLocaleSchemaCommand(AbstractData localeCollection) {		
		m_LocaleCollection = localeCollection;
		m_Succeeded = false;
	}
	
	public boolean succeeded() { return m_Succeeded; }

	@SuppressWarnings("unchecked")
	public void execCommand(Connection connection, Map conf)
	throws Exception {

		Statement stmt = null;
				
		try {
			stmt = connection.createStatement();
			stmt.execute("START TRANSACTION;");
			// The old rows are cleared first, so locales absent from the collection disappear.
			stmt.execute("DELETE FROM admin.locale;");
						
			Iterator itr = m_LocaleCollection.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData locale = (AbstractData)itr.next();							
				String name = (String)locale.getAttribute("name");
				String code = (String)locale.getAttribute("code");
				// Incomplete entries are skipped rather than failing the whole rebuild.
				if (name==null || code==null) 
					continue;
					
				DatabaseAdapter.executeUpdate(connection, "INSERT INTO admin.locale (name,language_code) VALUES (?,?);", name, code);
			}
			stmt.execute("COMMIT;");			
			m_Succeeded = true;
		} catch (Exception e) {			
			// Restores the previous locale table if any insert fails.
			if (stmt != null) stmt.execute("ROLLBACK;");
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() { return "SetAdminLocaleSchema"; }
	public short getImplVersion() { return 0x0100; }
	public AbstractData getResult() { return null; }
	
}
