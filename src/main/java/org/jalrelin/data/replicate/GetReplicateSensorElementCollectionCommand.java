/*
 * Loads every row of sensor.element into a collection of "replicateSensorElement" records built by
 * DataFactory, each carrying id, combined_id and working as strings. execCommand sets the success
 * flag only after the last row is appended, and getResult() then returns the filled collection.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class GetReplicateSensorElementCollectionCommand
	implements IDbCommand
{
	AbstractData	m_SensorElementCol;
	boolean			m_bSucceeded;
	
	public GetReplicateSensorElementCollectionCommand()
	{
		m_bSucceeded = false;
	}
	
	public boolean succeeded()
	{
		return m_bSucceeded;
	}
	
	public AbstractData getResult()
	{
		return m_SensorElementCol;
	}

	public void execCommand(Connection connection, Map parameters)
			throws Exception
	{
		Statement 		stmt = null;
		DataFactory		df = DataFactory.getInstance();
		
		// Replaced on every call, so a failed run leaves a partial collection visible through
		// getResult().
		m_SensorElementCol = df.create("replicateSensorElementCollection");

		try
		{
			stmt = connection.createStatement();
			String sql;

			sql = "SELECT id,combined_id,working FROM sensor.element;";

			ResultSet rset = stmt.executeQuery(sql);
			
			while (rset.next())
			{
				String					id = null;
				String					combined_id = null;
				// JDBC getBoolean yields false for SQL NULL, so both a false and a NULL column
				// leave this as "false".
				String					working = "false";
				
				id = rset.getString(1);
				combined_id = rset.getString(2);
				
				if (rset.getBoolean(3))
					working = "true";
				
		        AbstractData sensorElement = df.create("replicateSensorElement");
		        
		        sensorElement.setAttribute("id", id);
		        sensorElement.setAttribute("combined_id", combined_id);
		        sensorElement.setAttribute("working", working);
		        
		        m_SensorElementCol.append(sensorElement);
			}
			
			// Skipped by any exception, which keeps succeeded() false while the exception
			// propagates.
			m_bSucceeded = true;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (stmt != null)
				stmt.close();
		}
	}

	public String getCommandName()
	{
		return "GetReplicateSensorElementCollection";		
	}

	public short getImplVersion()
	{
		return 256;	
	}
}
