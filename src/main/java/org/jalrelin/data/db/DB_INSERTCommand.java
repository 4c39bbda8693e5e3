/*
 * Stores one reading for an element. It checks that the element id exists and is working in
 * sensor.element, then updates or inserts its row in raw.latest and appends the reading to
 * aggregation.work and raw.archive. Whether the value string parses as a double decides if it goes
 * into the numeric value column or the string sValue column. succeeded() becomes true only after
 * all writes have run. An unknown or non-working element leaves it false and writes nothing.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
        // The connection is shared by every posted command. Resetting the session time zone first
        // keeps a zone set by an earlier command from affecting how the time strings below are
        // stored.
        Statement stmt = connection.createStatement();

        // 
        // timezone を物理設定値へ変更する
        //
        
         stmt.execute( "SET TIMEZONE TO DEFAULT;" );

        // check if id exists
        String sql = "SELECT id FROM sensor.element WHERE id=? AND working='t';";
        PreparedStatement pstmt = connection.prepareStatement( sql );
        pstmt.setString( 1, m_ID );
        ResultSet rset = pstmt.executeQuery();
        
        // not exists, return
        if(!rset.next())
        {
            rset.close();
            pstmt.close();
            stmt.close();
            return;
        }
        pstmt.close();
        
        // id is found in the database

        String insert_sql;

        try
        {
            // Only whether the string parses matters here. The parsed double is discarded, and the
            // original string is bound and cast to numeric in SQL. For example, "12.5" fills
            // value, while "on" throws here and fills sValue.
            Double.parseDouble(m_Value);

            // This is numerical value
            sql = "UPDATE raw.latest SET time=?, attrs='{}', value=CAST(? AS numeric), sValue=null WHERE id=?";

            insert_sql = "(id, time, attrs, value, sValue) VALUES (?,?,'{}',CAST(? AS numeric),null);";
            
        }
        catch(Exception e)
        {
            // This is string value
            sql = "UPDATE raw.latest SET time=?, attrs='{}', value=null, sValue=? WHERE id=?";

            insert_sql = "(id, time, attrs, value, sValue) VALUES (?,?,'{}',null,?);";
        }
        
        // try insert into database
        try
        {
            // The UPDATE binds (time, value, id) and the inserts bind (id, time, value), each
            // matching its placeholder order. A row count of zero means the element has no latest
            // row yet, so one is inserted. Otherwise the existing row is overwritten.
            if( DatabaseAdapter.executeUpdate( connection, sql, m_Time, m_Value, m_ID ) == 0 ) // No Update Happened
            {
                sql = (new StringBuffer("INSERT INTO raw.latest ")).append(insert_sql).toString();
                DatabaseAdapter.executeUpdate( connection, sql, m_ID, m_Time, m_Value );
            }
 
            // Unlike raw.latest, aggregation.work and raw.archive get a new row for every reading.
            sql = (new StringBuffer("INSERT INTO aggregation.work ")).append(insert_sql).toString();
            DatabaseAdapter.executeUpdate( connection, sql, m_ID, m_Time, m_Value );

            sql = (new StringBuffer("INSERT INTO raw.archive ")).append(insert_sql).toString();
            DatabaseAdapter.executeUpdate( connection, sql, m_ID, m_Time, m_Value );

            m_Succeeded = true;
        }
        catch( Exception e ) {
            // Write failures are printed and not rethrown. postCommand's reconnect-and-retry
            // therefore does not run for them, and the caller sees only succeeded() returning
            // false.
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
