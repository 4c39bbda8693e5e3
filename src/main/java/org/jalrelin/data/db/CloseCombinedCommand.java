/*
 * Marks a combined sensor as no longer working by setting working=false on its row in
 * sensor.combined. When a password is given, the row must match both the id and the SHA1 digest of
 * that password; with a null password the id alone selects it. Success means at least one row
 * changed, so an unknown id or a wrong password leaves succeeded() false without throwing.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

public 
class CloseCombinedCommand
    implements IDbCommand
{
    String m_ID;
    String m_passwd;
    boolean m_Succeeded;

    private CloseCombinedCommand() {};

    public 
    CloseCombinedCommand( String id, String passwd )
    {
        m_ID = id;
        // A null password stays null instead of being hashed. execCommand uses that null to choose
        // the id-only statement and to skip binding the second parameter.
        if( passwd != null )
        {
            try{
                m_passwd = Security.SHA1(passwd);
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            m_passwd = null;
        }
        m_Succeeded = false;
    }

    public boolean
    succeeded()
    {
        return m_Succeeded;
    }

    public String
    getCommandName()
    {
        return "CloseCombined";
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
        String sql = null;
        // The flag is reset at each run, so a reused command reports only its latest execution.
        m_Succeeded = false;

        if( m_passwd != null )
        {
        sql = "UPDATE sensor.combined SET working=false WHERE id=? AND passwd=?;";
        }
        else
        {
            sql = "UPDATE sensor.combined SET working=false WHERE id=?;";
        }
        try{
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_ID);
            if( m_passwd != null )
            {
                stmt.setString(2, m_passwd);
            }
            // executeUpdate returns the number of rows changed. Zero means no row matched id and
            // digest, for example a wrong password, so the flag stays false.
            if( stmt.executeUpdate()!= 0){
                m_Succeeded=true;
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
