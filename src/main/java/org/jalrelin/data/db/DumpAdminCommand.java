/*
 * Builds an adminReplicate tree by running four admin readers in turn on the caller's connection
 * and appending each result: admin config (which itself includes neighbors), locale schema,
 * profile schema and profile replicate. The readers are executed directly rather than posted, so
 * they share one connection and any reconnect is handled once, around the whole dump. succeeded()
 * is true only if all four report success. A reader that runs but fails is left out while the
 * others are still appended. An exception from any reader stops the dump and propagates.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class DumpAdminCommand
    implements IDbCommand
{
    //
    // <adminReplicate/> from Database 
    //
    
    private boolean m_Succeeded = false;
    /**
     * This tree is rebuilt on each execCommand and is null before the first run.
     */
    private AbstractData m_AdminReplicate;

    //
    // Default constructor
    //

    protected
    DumpAdminCommand(){}

    //
    // succeeded
    //

    public boolean succeeded()
    {
        return m_Succeeded;
    }

    public AbstractData getResult() 
    {
        return m_AdminReplicate;
    }

    public void execCommand( Connection connection, Map conf )
        throws Exception {

        DataFactory df = DataFactory.getInstance();
        m_AdminReplicate = df.create("adminReplicate");

        //
        // Get Composite Commands
        //

        IDbCommand adminConfig_command = 
            new GetAdminConfigCommand();
        IDbCommand adminLocaleSchema_command = 
            new GetAdminLocaleSchemaCommand();
        IDbCommand adminProfileSchema_command = 
            new GetAdminProfileSchemaCommand();
        IDbCommand adminProfile_command = 
            new GetAdminProfileReplicateCommand();
		
        try
        {
            // The flag starts true and each failing reader clears it, so it ends true only when
            // none failed. For example, if only the locale reader fails, config, profile schema
            // and profile are still appended and the flag is false.
            m_Succeeded = true;

			//
			// get adminConfig
                        //
            adminConfig_command.execCommand(connection, conf);
            if(adminConfig_command.succeeded() == true)
            {
                m_AdminReplicate.append(adminConfig_command.getResult());
            }  
            else
            {
                m_Succeeded = false;
            }

			//
			// get adminLocaleSchema
                        //
            adminLocaleSchema_command.execCommand(connection, conf);
            if(adminLocaleSchema_command.succeeded() == true)
            {
                m_AdminReplicate.append(adminLocaleSchema_command.getResult());
            }
            else
            {
                m_Succeeded = false;
            }

			//
			// get adminProfileSchema
                        //
            adminProfileSchema_command.execCommand(connection, conf);
            if(adminProfileSchema_command.succeeded() == true)
            {
                m_AdminReplicate.append(adminProfileSchema_command.getResult());
            }
            else
            {
                m_Succeeded = false;
            }

			//
			// get adminProfile
			//
            adminProfile_command.execCommand(connection, conf);
            if(adminProfile_command.succeeded() == true)
            {
                m_AdminReplicate.append(adminProfile_command.getResult());
            }
            else
            {
                m_Succeeded = false;
            }
        }
        catch (Exception e)
        {
            // The partial tree built before the throw stays in m_AdminReplicate, so getResult
            // returns it even though the flag is false.
            m_Succeeded = false;
            throw e;
        }
    }

    public String getCommandName(){
        return "DumpAdminCommand";
    }

    public short getImplVersion(){
        return 256;
    }
}
