package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

//
// DB_INSERT Command Class
//
// Usage:
// 
//   DB_INSERTCommand c = new DB_INSERTCommand(in_id_,in_time_,in_vlue_);
//   com.postCommand(c);
//   
//   if( c.succeeded()){
//       // value inserted
//   } else{
//       // value insertion failed,
//       // element SHOULD be registerd
//       // before insert its value
//   }
//

public 
class DB_INSERTCommand
    implements IDbCommand
{
    String m_ID;
    String m_Time;
    String m_Value;
    boolean m_Succeeded;
    
    private DB_INSERTCommand(){}

    protected
        DB_INSERTCommand( String id, String time, String value )
    {
        m_ID = id;
        m_Time = time;
        m_Value = value;
        m_Succeeded = false;
    }

    public boolean
        succeeded()
    {
        return m_Succeeded;
    }

    public String getCommandName()
    {
        return "DB_INSERT";
    }

    public short
        getImplVersion()
    {
        return 256;
    }

    public void
        execCommand( Connection connection, Map conf )
        throws Exception
    {
        Statement stmt = connection.createStatement();

        // 
        // timezone を物理設定値へ変更する
        //
        
         stmt.execute( "SET TIMEZONE TO DEFAULT;" );

        // check if id exists
        String sql = (new StringBuffer("SELECT id FROM sensor.element WHERE id='")).
            append(m_ID).append("' AND working='t';").toString();
        ResultSet rset = stmt.executeQuery( sql );
        
        // not exists, return
        if(!rset.next())
        {
            rset.close();
            stmt.close();
            return;
        }
        
        // id is found in the database

        String insert_sql;

        try
        {
            Double.parseDouble(m_Value);

            // This is numerical value
            sql = (new StringBuffer("UPDATE raw.latest SET time='")).
                append(m_Time).
                append("', attrs='{}', value=").
                append(m_Value).
                append(", sValue=null WHERE id='").
                append(m_ID).append("'").
                toString();

            insert_sql = (new StringBuffer("(id, time, attrs, value, sValue) VALUES ('")).
                append(m_ID).append("','").append(m_Time).append("','{}',").
                append(m_Value).append(",null);").
                toString();
            
        }
        catch(Exception e)
        {
            // This is string value
            sql = (new StringBuffer("UPDATE raw.latest SET time='")).
                append(m_Time).
                append("', attrs='{}', value=null, sValue='").
                append(m_Value).append("' WHERE id='").
                append(m_ID).
                append("'").
                toString();

            insert_sql = (new StringBuffer("(id, time, attrs, value, sValue) VALUES ('")).
                append(m_ID).append("','").append(m_Time).append("','{}',null,'").
                append(m_Value).append("');").
                toString();
        }
        
        // try insert into database
        try
        {
            if( stmt.executeUpdate( sql ) == 0 ) // No Update Happened
            {
                sql = (new StringBuffer("INSERT INTO raw.latest ")).append(insert_sql).toString();
                stmt.execute( sql );
            }
 
            sql = (new StringBuffer("INSERT INTO aggregation.work ")).append(insert_sql).toString();
            stmt.execute( sql );

            sql = (new StringBuffer("INSERT INTO raw.archive ")).append(insert_sql).toString();
            stmt.execute( sql );

            m_Succeeded = true;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return;
        }
        finally 
        {
            stmt.close(); 
        }
    }

    public AbstractData getResult()
        {
            return null;
        }
}
