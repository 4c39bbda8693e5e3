/*
 * Loads every row of sensor.combined into a collection of "replicateSensorCombined" records built
 * by DataFactory, carrying id, passwd, working, ownerName and ownerMailAddress as string
 * attributes. execCommand fills the collection row by row and sets the success flag only after the
 * last row, so callers read succeeded() before getResult().
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class GetReplicateSensorCombinedCollectionCommand
	implements IDbCommand
{
	AbstractData	m_SensorCombinedCol;
	boolean			m_bSucceeded;
	
	public GetReplicateSensorCombinedCollectionCommand()
	{
		m_bSucceeded = false;
	}
	
	public boolean succeeded()
	{
		return m_bSucceeded;
	}
	
	public AbstractData getResult()
	{
		return m_SensorCombinedCol;
	}

	public void execCommand(Connection connection, Map parameters)
			throws Exception
	{
		Statement 		stmt = null;
		DataFactory		df = DataFactory.getInstance();
		
		// Replaced on every call, so after a failed run getResult() returns a partially filled
		// collection rather than an earlier result.
		m_SensorCombinedCol = df.create("replicateSensorCombinedCollection");

		try
		{
			stmt = connection.createStatement();
			String sql;

			sql = "SELECT id,passwd,working,ownerName,ownerMailAddress FROM sensor.combined;";

			ResultSet rset = stmt.executeQuery(sql);
			
			while (rset.next())
			{
				String					id = null;
				String					passwd = null;
				// Starts as "false" and becomes "true" only when the column is true; JDBC
				// getBoolean returns false for SQL NULL, so a NULL working column also yields
				// "false".
				String					working = "false";
				String					ownerName = null;
				String					ownerMailAddress = null;
				
				id = rset.getString(1);
				passwd = rset.getString(2);
				
				if (rset.getBoolean(3))
					working = "true";
				
				ownerName = rset.getString(4);
				ownerMailAddress = rset.getString(5);
				
		        AbstractData sensorCombined = df.create("replicateSensorCombined");
		        
		        sensorCombined.setAttribute("id", id);
		        sensorCombined.setAttribute("passwd", passwd);
		        sensorCombined.setAttribute("working", working);
		        sensorCombined.setAttribute("ownerName", ownerName);
		        sensorCombined.setAttribute("ownerMailAddress", ownerMailAddress);
		        
		        m_SensorCombinedCol.append(sensorCombined);
			}
			
			// Only reached once every row is appended; an exception skips it and succeeded() stays
			// false.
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
		return "GetReplicateSensorCombinedCollection";
	}

	public short getImplVersion()
	{
		return 256;
	}
}
