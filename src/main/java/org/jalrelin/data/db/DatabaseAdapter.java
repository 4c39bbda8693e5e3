package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.DriverManager;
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
                new DatabaseAdapter();
            }
            return m_DatabaseAdapter;
        }
        catch( Exception e ){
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
        
        // Prepare JDBC Driver
        
        Class.forName("org.postgresql.Driver");

        // Initialize SQL Connection
        // jdbc:(protocol):(host)/(dbname)

        if( connection != null )
        {
            if( connection.contains(":"))
            {
                m_ConnectionString = connection;
            }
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
                m_DbConfiguration.put( name, value );
            }
            rset.close();
            stmt.close();
            
            m_DatabaseAdapter=this; // Now ready...
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //
    // Database Configuration Key/Value Accessor
    //

    public String getConfiguration( String name )
    {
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
                command.execCommand(m_SqlConnection,m_DbConfiguration);
            }
            catch( SQLException e )
            {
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
