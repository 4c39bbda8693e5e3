/*
 * Holds the process-wide JDBC connection to PostgreSQL and the key/value settings read from the
 * conf table, and runs commands against them. getInstance builds the single instance on first use.
 * The constructor reads URL, user and password overrides from ConfigManager. initConnection then
 * opens the connection, loads conf, and only after that publishes the instance. postCommand checks
 * the command's version, passes it the shared connection and settings map, and on an SQLException
 * reconnects once and runs the command again. The static executeUpdate binds string parameters in
 * order for the commands.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.tools.ConfigManager;

public  class DatabaseAdapter {
    //
    // Singleton Design pattern
    // (Synchronize Not Considered...)
    // 
    static DatabaseAdapter m_DatabaseAdapter=null;

    // JDBC Connection Parameters
    // (defaults; c:dbAccess, c:dbUser and c:dbPassword of the configuration replace them)
    static String m_ConnectionString="jdbc:postgresql:datamanager";
    static String m_ConnectionUser="postgres";
    static String m_ConnectionPassword="postgres";
    
    Connection m_SqlConnection;
    Map m_DbConfiguration = new Hashtable();

    //
    // Retreive Singleton Object
    //

    public static DatabaseAdapter getInstance()
    {
        try{
           
            if(m_DatabaseAdapter==null){
                // The instance is published inside initConnection, not by assignment here. If
                // loading conf failed, m_DatabaseAdapter is still null and null is returned, so
                // the next call tries again with a new connection.
                new DatabaseAdapter();
            }
            return m_DatabaseAdapter;
        }
        catch( Exception e ){
            // Constructor failures, such as a missing driver or a refused connection, are printed
            // and turned into a null return.
            e.printStackTrace();
            return null;
        }   
    }

    //
    // Initialize Connection (private)
    //

    private DatabaseAdapter() throws Exception
    {        
        // Parse Parameters of Database
        // from ConfigManagerConfiguration
        
        ConfigManager config = ConfigManager.getInstance();
        String connection = config.getStringParameter("/c:jalrelinConfiguration/c:dbAccess/text()");
        String user = config.getStringParameter("/c:jalrelinConfiguration/c:dbUser/text()");
        String password = config.getStringParameter("/c:jalrelinConfiguration/c:dbPassword/text()");
        
        // Prepare JDBC Driver
        
        Class.forName("org.postgresql.Driver");

        // Initialize SQL Connection
        // jdbc:(protocol):(host)/(dbname)

        if( connection != null )
        {
            // A configured value without a colon, such as a bare database name, is ignored and the
            // default URL is kept.
            if( connection.contains(":"))
            {
                m_ConnectionString = connection;
            }
        }
        // A missing or empty user or password keeps the default value instead of being sent as
        // empty.
        if( user != null && !user.equals("") )
        {
            m_ConnectionUser = user;
        }
        if( password != null && !password.equals("") )
        {
            m_ConnectionPassword = password;
        }
        
        initConnection();
    }

    private void
        initConnection()
        throws Exception
    {
        m_SqlConnection =
            DriverManager.getConnection(m_ConnectionString,
                                        m_ConnectionUser,
                                        m_ConnectionPassword);
        
        // Load Database Configuration

        try
        {
            Statement stmt = m_SqlConnection.createStatement();
            ResultSet rset = stmt.executeQuery("SELECT name,value FROM conf;");
            
            while(rset.next())
            {
                String name = rset.getString("name");
                String value = rset.getString("value");
                // Rows with a null name or value are skipped, since Hashtable rejects null keys
                // and values.
                if( name != null && value != null )
                {
                    m_DbConfiguration.put( name, value );
                }
            }
            rset.close();
            stmt.close();
            
            // The instance becomes visible only after conf has been read completely, so
            // getInstance never returns an adapter whose settings failed to load.
            m_DatabaseAdapter=this; // Now ready...
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if( m_DatabaseAdapter != this )
            {
                // not ready: the next getInstance() tries again on a new connection
                m_SqlConnection.close();
            }
        }
    }

    //
    // Database Configuration Key/Value Accessor
    //

    public String getConfiguration( String name )
    {
        // An absent key gives null. Values are always strings, because only column strings are
        // ever stored in the map.
        Object o = m_DbConfiguration.get( name );
        if( o != null )
        {
            return (String)o;
        }
        else
        {
            return null;
        }
    }
    
    //
    // Executes an update whose values are its parameters
    //

    public static int
        executeUpdate( Connection connection, String sql, String... params )
        throws SQLException
    {
        PreparedStatement pstmt = connection.prepareStatement( sql );
        try
        {
            // JDBC placeholders count from 1, so params[0] binds to the first ?. Callers must pass
            // values in the statement's placeholder order, for example (time, value, id) for the
            // raw.latest UPDATE.
            for( int i = 0; i < params.length; i++ )
            {
                pstmt.setString( i + 1, params[i] );
            }
            return pstmt.executeUpdate();
        }
        finally
        {
            // The statement is closed even when binding or executing throws.
            pstmt.close();
        }
    }

    //
    // Post Command
    //

    public void
        postCommand( IDbCommand command )
        throws Exception
    {

        // only commands of implementation version 256 are supported
        if( command.getImplVersion() == 256 )
        {
            try
            {
                // Only SQLException triggers the retry. Any other exception from the command
                // propagates directly.
                command.execCommand(m_SqlConnection,m_DbConfiguration);
            }
            catch( SQLException e )
            {
                // The old connection is closed and a new one opened, and conf is reloaded into the
                // same map, overwriting existing keys. The command's execCommand then runs a
                // second time on the same object, and a second failure propagates to the caller.
                m_SqlConnection.close();
                initConnection();

                // 2nd try
                command.execCommand(m_SqlConnection,m_DbConfiguration);
            }
            return;
        }
        else
        {
            throw new Exception( "Unsupported Version Command" );
        }
    }
}
