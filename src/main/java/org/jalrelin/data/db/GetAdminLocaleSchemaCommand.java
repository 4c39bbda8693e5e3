/*
 * Reads admin.locale, sorted by name, into a LocaleCollection with one Locale child per row. Each
 * Locale carries the row's name and language code as attributes. An empty table gives an empty
 * collection and still counts as success. A query error propagates after the statement is closed.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminLocaleSchemaCommand
	implements IDbCommand {
	
	private boolean m_Succeeded = false;
	private AbstractData m_Locales;
	
	//
	// default constructor
	//
	
	protected
	GetAdminLocaleSchemaCommand(){}
	
	public
	boolean succeeded(){
		return m_Succeeded;
	}
	
	public AbstractData getResult()
   	{
		return m_Locales;
	}
	
	public void execCommand( Connection connection, Map conf)
		throws Exception 
	{
		DataFactory df = DataFactory.getInstance();
		// The collection is created fresh on each run, and getResult is null until execCommand has
		// run.
		m_Locales = df.create("LocaleCollection");
		// prepare sql stirng
		
		Statement stmt = null;
		
		try
		{
			stmt = connection.createStatement();
			
			String sql = "SELECT name,language_code FROM admin.locale ORDER BY name";		
			ResultSet rset = stmt.executeQuery(sql);
			
			while(rset.next())
			{
				String name = rset.getString(1);
				String code = rset.getString(2);
				
				AbstractData locale = df.create("Locale");
				locale.setAttribute("name", name);
				// The language_code column is exposed under the shorter attribute name "code".
				locale.setAttribute("code", code);
				
				m_Locales.append(locale);
			}
			rset.close();
                        m_Succeeded = true;
		}catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null) stmt.close();
		}
	}
	
	public String getCommandName(){
		return "GetAdminLocaleSchemaCommand";
	}
	
	public short getImplVersion()
   	{
       		return 256;
   	}
}
