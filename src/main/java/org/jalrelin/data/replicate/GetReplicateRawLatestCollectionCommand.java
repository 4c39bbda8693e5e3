/*
 * Reads every row of the raw.latest table into a collection built by DataFactory, with one
 * "replicateRawLatest" child per row holding id, time, attrs, value and sValue as strings. Callers
 * run execCommand with an open connection, then check succeeded() before reading getResult(). The
 * collection is assigned before the query runs, so after a failure getResult() may hold only the
 * rows read so far.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TimeZone;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

public class GetReplicateRawLatestCollectionCommand
	implements IDbCommand
{
	AbstractData	m_RawLatestCol;
	boolean			m_bSucceeded;
	
	public GetReplicateRawLatestCollectionCommand()
	{
		m_bSucceeded = false;
	}
	
	public boolean succeeded()
	{
		return m_bSucceeded;
	}
	
	public AbstractData getResult()
	{
		return m_RawLatestCol;
	}

	public void execCommand(Connection connection, Map parameters)
			throws Exception
	{
		Statement 		stmt = null;
		DataFactory		df = DataFactory.getInstance();
		
		// Assigned before the query, so each call starts a fresh collection and a failed run
		// leaves a partial one rather than the previous result.
		m_RawLatestCol = df.create("replicateRawLatestCollection");

		try
		{
			stmt = connection.createStatement();
			String sql;

			sql = "SELECT id,time,attrs,value,sValue FROM raw.latest;";

			ResultSet rset = stmt.executeQuery(sql);
			
			while (rset.next())
			{
				String					id = null;
				String					time = null;
				String					attrs = null;
				String					value = null;
				String					sValue = null;
				
				id = rset.getString(1);
				
				// A NULL time column gives a null timestamp and leaves the time attribute null;
				// otherwise it becomes a W3C timestamp string in the JVM default time zone.
				Timestamp timestamp = rset.getTimestamp(2);
				if (timestamp != null)
					time = W3CTimestamp.toString(timestamp, TimeZone.getDefault());

				attrs = rset.getString(3);
				value = rset.getString(4);
				sValue = rset.getString(5);
				
		        AbstractData rawLatest = df.create("replicateRawLatest");
		        
		        rawLatest.setAttribute("id", id);
		        rawLatest.setAttribute("time", time);
		        rawLatest.setAttribute("attrs", attrs);
		        rawLatest.setAttribute("value", value);
		        rawLatest.setAttribute("sValue", sValue);
		        
		        m_RawLatestCol.append(rawLatest);
			}
			
			// Reached only after every row has been appended; any exception skips it, so
			// succeeded() stays false.
			m_bSucceeded = true;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs whether or not the query threw, and under JDBC closing the statement also
			// closes its ResultSet.
			if (stmt != null)
				stmt.close();
		}
	}

	public String getCommandName()
	{
		return "GetReplicateRawLatestCollection";
	}

	public short getImplVersion()
	{
		return 256;
	}
}
