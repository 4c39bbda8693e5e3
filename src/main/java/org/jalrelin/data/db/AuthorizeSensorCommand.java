/*
 * Registers a sensor by inserting one row into sensor.combined, marked as working, with the SHA1
 * digest of the password in place of the plain text. A caller gets the command from CommandFactory
 * and passes it to DatabaseAdapter.postCommand, which calls execCommand with the shared
 * connection. The caller then reads succeeded(). getResult returns null because the insert yields
 * no data.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;

public
class AuthorizeSensorCommand
    implements IDbCommand
{
    // ------------------------
    // private and proteced memvers
    // ------------------------
    String m_ID;
    String m_Passwd;
    String m_OwnerName;
    String m_OwnerMailAddress;
    boolean m_Succeeded;

    // ------------------------
    // Default constructor
    // ------------------------

    private AuthorizeSensorCommand() {};

    protected
    AuthorizeSensorCommand(String id, String passwd,
                           String owner_name, String owner_mail_address)
    {
        m_ID = id;
        m_OwnerName = owner_name;
        m_OwnerMailAddress = owner_mail_address;

        // The digest is computed once here, so execCommand binds only the hashed value. If hashing
        // throws, m_Passwd stays null and the insert binds a null password.
        try{ m_Passwd = Security.SHA1(passwd); } catch(Exception e){} ;

        m_Succeeded = false;
    }

    // ------------------------
    // succeeded
    // ------------------------

    public boolean
    succeeded()
    {
        return m_Succeeded;
    }

    // -----------------------------
    // IDbCommand Interface Methods
    // -----------------------------

    public String
    getCommandName()
    {
        return "AuthorizeSensor";
    }

    public short
    getImplVersion()
    {
        // This matches the one version DatabaseAdapter.postCommand accepts. Any other value makes
        // postCommand throw before execCommand runs.
        return 256;
    }

    public void
    execCommand(Connection connection, Map conf)
        throws Exception
    {
        PreparedStatement stmt = null;

        try {
            // The working column is written as the literal true, so a newly authorized sensor
            // starts active. Only id, digest, owner name and mail address are bound, in
            // placeholder order 1 to 4.
            String sql =
                (new StringBuffer("INSERT INTO sensor.combined ")).
                append("(id, passwd, working,").
                append("ownerName,ownerMailAddress)").
                append(" values (?, ?, true, ?, ?)").
                toString();

            stmt = connection.prepareStatement(sql);
            stmt.setString(1, m_ID);
            stmt.setString(2, m_Passwd);
            stmt.setString(3, m_OwnerName);
            stmt.setString(4, m_OwnerMailAddress);

            stmt.execute();
            // This is reached only when execute returns without throwing. Any SQL error propagates
            // from execute and leaves the flag false.
            m_Succeeded = true;
        } catch(Exception e){
            throw e;
        } finally{
            // The statement is closed on both paths, including when the insert throws.
            if (stmt != null) stmt.close();
        }
    }

    public AbstractData getResult()
    {
        return null;
    }
}
