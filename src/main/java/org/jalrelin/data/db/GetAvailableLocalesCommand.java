/*
 * Lists every locale row as a Locale child of a LocaleCollection node, ordered by name, with each
 * child carrying the locale name and its language code.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

/**
 * <p>Title: Get Available Locale</p> 
 * <p>Description: Get Available Locale</p> 
 */

public class GetAvailableLocalesCommand implements IDbCommand
{
	private boolean m_Succeeded = false;
	private AbstractData m_Locales;
	
	/**
	 * Protected, so instances are created within this package or by subclasses.
	 */
	protected GetAvailableLocalesCommand()
	{
	}
	
	public boolean succeeded()
	{
		return m_Succeeded;
	}
	public AbstractData getResult()
	{
		return m_Locales;
	}
	public void execCommand( Connection c, Map conf ) throws Exception
	{
		DataFactory df = DataFactory.getInstance();
		// Created before the query, so a failure leaves a collection with whatever locales were
		// appended up to that point.
		m_Locales = df.create("LocaleCollection");
		
		Statement stmt = null;
		try
		{
			stmt = c.createStatement();
			String sql = "SELECT name,language_code FROM admin.locale ORDER BY name";
			ResultSet rset = stmt.executeQuery( sql );
			// An empty locale table still succeeds, with an empty collection.
			while( rset.next() )
			{
				String name = rset.getString( 1 );
				String code = rset.getString( 2 );
				
				AbstractData locale = df.create( "Locale" );
				locale.setAttribute( "name", name );
				locale.setAttribute( "code", code );
				m_Locales.append( locale );
			}
			rset.close();
			m_Succeeded = true;
		}
		catch( Exception e )
		{
			throw e;
		}
		finally
		{
			if (stmt != null) stmt.close();
		}		
	}
	
	public String getCommandName()
	{
		return "GetAvailableLocales";
	}
	
	public short getImplVersion()
	{
		return 0x0100;
	}
}
