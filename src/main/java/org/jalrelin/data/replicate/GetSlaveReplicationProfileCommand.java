/*
 * Looks up the completion time recorded for one replication type in slaveReplicationProfile. The
 * type is fixed at construction and bound as a query parameter; after execCommand, succeeded() is
 * true only if a matching row was found, and getDone() returns its time as a Calendar. getResult()
 * returns null, so the time is read through getDone().
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

public class GetSlaveReplicationProfileCommand
	implements IDbCommand
{
	String		m_ReplicationType;
	Calendar	m_Done;
	boolean		m_bSucceeded;
	
	public GetSlaveReplicationProfileCommand(String replicationType)
	{
		m_ReplicationType = replicationType;
		m_Done = null;
		m_bSucceeded = false;
	}
	
	public boolean succeeded()
	{
		return m_bSucceeded;
	}
	
	public Calendar getDone()
	{
		return m_Done;
	}

	public void execCommand(Connection connection, Map parameters)
			throws Exception
	{
		PreparedStatement stmt = null;

		try
		{
			String sql;

        	StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT replicationType, done ");
			buffer.append("FROM slaveReplicationProfile ");
			buffer.append("WHERE replicationType=?;");
        	sql = buffer.toString();
        	
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ReplicationType);
        	ResultSet rset = stmt.executeQuery();
        	
        	// Only the first matching row is used; with no match, m_Done and the success flag keep
        	// their current values.
        	if (rset.next())
        	{
        		// Formats the SQL timestamp as a W3C string in the JVM default zone and parses it
        		// back, which turns it into the Calendar that getDone() returns.
        		m_Done = W3CTimestamp.parse(W3CTimestamp.toString(rset.getTimestamp(2), TimeZone.getDefault()));
        		m_bSucceeded = true;
        	}
		}
		catch (Exception e)
		{
			// Exceptions are printed and not rethrown, so callers see a failed query only as
			// succeeded() staying false.
			e.printStackTrace();
		}
		finally
		{
			if (stmt != null)
				stmt.close();
		}
	}

	public String getCommandName()
	{
		return "GetSlaveReplicationProfile";
	}

	public short getImplVersion()
	{
		return 256;
	}
	
	public AbstractData getResult()
	{
		return null;
	}
}
