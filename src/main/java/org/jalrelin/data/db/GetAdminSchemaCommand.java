/*
 * Combines two schema commands into one "adminSchema" node. The locale schema command runs first
 * and then the profile schema command, both on the caller's connection and configuration, and each
 * result that succeeded is appended in that order. succeeded() is true only if both sub-commands
 * report success; a thrown exception clears it and propagates to the caller.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminSchemaCommand implements IDbCommand
{
    private boolean m_Succeeded = false;
    private AbstractData m_AdminSchema;
    
    protected GetAdminSchemaCommand() {}

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#succeeded()
     */
    public boolean succeeded()
    {
        return m_Succeeded;
    }
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getResult()
     */
    public AbstractData getResult()
    {
        return m_AdminSchema;
    }
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
     */
    public void execCommand(Connection connection, Map conf) throws Exception
    {
        DataFactory df = DataFactory.getInstance();
        // Created before the try, so getResult returns a node, possibly with fewer than two
        // children, even after a failure.
        m_AdminSchema = df.create("adminSchema");
        
        IDbCommand adminLocaleSchema_command = new GetAdminLocaleSchemaCommand();
        IDbCommand adminProfileSchema_command = new GetAdminProfileSchemaCommand();
        
        try {
            // Starts true so that each failing sub-command can clear it; a reported failure of the
            // first does not stop the second from running.
            m_Succeeded = true;
            
            adminLocaleSchema_command.execCommand(connection, conf);
            if ( adminLocaleSchema_command.succeeded() )
                m_AdminSchema.append(adminLocaleSchema_command.getResult());
            else
                m_Succeeded = false;
            
            adminProfileSchema_command.execCommand(connection, conf);
            if ( adminProfileSchema_command.succeeded() )
                m_AdminSchema.append(adminProfileSchema_command.getResult());
            else
                m_Succeeded = false;
        }
        catch (Exception e) {
            m_Succeeded = false;
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getCommandName()
     */
    public String getCommandName() {
        return "GetAdminSchemaCommand";
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
     */
    public short getImplVersion() {
        return 0x0100;
    }

}
