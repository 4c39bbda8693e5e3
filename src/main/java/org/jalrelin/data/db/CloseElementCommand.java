/*
 * Marks one element row in sensor.element as not working, selected by id alone with no password
 * check. succeeded() is true only if the update changed at least one row. SQL errors propagate
 * after the statement is closed.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public
class CloseElementCommand
    implements IDbCommand
{
    String m_ID;
    boolean m_Succeeded;

    private CloseElementCommand() {};

    public
    CloseElementCommand( String id )
    {
        m_ID = id;
        m_Succeeded = false;
    }

    public boolean
    succeeded()
    {
        return m_Succeeded;
    }

    public String getCommandName()
    {
        return "CloseElement";
    }

    public
    short getImplVersion()
    {
        return 256;
    }
    
    public void
    execCommand( Connection connection, Map conf )
        throws Exception
    {
        PreparedStatement stmt = null;
        String sql =
            (new StringBuffer("UPDATE sensor.element SET working=false ")).
            append(" WHERE id=?;").
            toString();

        // The flag is reset so each run reports only its own outcome.
        m_Succeeded = false;
        
        try
        {
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_ID);
            // A row count of zero means no element has this id. The flag then stays false and no
            // exception is raised.
            if( stmt.executeUpdate() != 0)
            {
                m_Succeeded = true;
            }
        }
        catch( Exception e ) {
            throw e;
        }
        finally
        { 
            if (stmt != null) stmt.close(); 
        }
    }
    
    public AbstractData getResult()
    {
        return null;
    }
}
