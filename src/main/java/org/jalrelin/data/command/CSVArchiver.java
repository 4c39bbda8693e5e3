/*
 * Prints the archived raw values of one element sensor as CSV-like lines on standard output. The
 * first argument is the element ID and -s and -e give an optional start and end time. The inner
 * command first checks that the ID exists in sensor.element, then prints a "# ID" header and walks
 * the matching raw.archive rows in time order through a cursor, one FETCH per row.
 */
package org.jalrelin.data.command;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

public class CSVArchiver {
  /**
   * Filled by parseArgs; a null start or end leaves that side of the time range open.
   */
  String m_ID;
  String m_Start;
  String m_End;

  /**
   * Fails only when there are no arguments at all; any first argument is taken as the ID. Options
   * are flag and value pairs from index 1, and a trailing flag without a value is ignored.
   */
  public boolean parseArgs(String[] args) {
    boolean bRet = false;
    if (args.length >= 1) {
      m_ID = args[0];
      for (int i = 1; i < (args.length - 1); i+=2) {
        if (args[i].equals("-s")) { m_Start = args[i+1]; }
        else if (args[i].equals("-e")) { m_End = args[i+1]; }
      }
      bRet = true;
    }
    if (bRet == false) {
      printUsage();
    }
    return bRet;
  }

  private void printUsage() {
    System.out.println("Usage: java org.jalrelin.data.command.CSVArchiver ElementID [OPTIONS]");
    System.out.println();
    System.out.println("OPTIONS:=(OPTION)* | e");
    System.out.println("OPTION:= -s START_TIMESTAMP | -e END_TIMESTAMP");
    System.out.println("E.g. -s 2007-01-01T00:00:00+09 ");
  }

  /**
   * The command's succeeded flag is not checked here; nothing is printed when parsing fails except
   * the usage text.
   */
  private void execute(String[] args) throws Exception {
    if (parseArgs(args)) {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      RawDataAbstractionCommand command = new RawDataAbstractionCommand(m_ID, m_Start, m_End);
      db.postCommand(command);
    }
  }

  public static void main(String[] args) throws Exception {
    CSVArchiver archiver = new CSVArchiver();
    archiver.execute(args);
  }
  
  /*****************************************************************************
   * Command
   ****************************************************************************/
  public class RawDataAbstractionCommand implements IDbCommand
  {
    boolean m_bSucceeded;
    String  m_ID;
    String  m_From;
    String  m_To;
    
    public RawDataAbstractionCommand(String id, String from, String to) {
      m_ID = id;
      m_From = from;
      m_To = to;
      m_bSucceeded = false;
    }
    
    public boolean succeeded() { return m_bSucceeded; }

    public void execCommand(Connection connection, Map conf) throws Exception
    {
      Statement stmt=null;
      try {
        stmt = connection.createStatement();
        // check ID's existance
        String sql = new StringBuffer("SELECT id FROM sensor.element WHERE id='").append(m_ID.replace("'", "''")).append("';").toString();
        ResultSet rset = stmt.executeQuery(sql);
        if (!rset.next()) {
          rset.close();
          // Thrown before the header is printed, so an unknown ID produces no output besides the
          // exception.
          throw new Exception(new StringBuffer("ElementSensor: '").append(m_ID).append("' not found.").toString());
        }
        rset.close();
        StringBuilder query = new StringBuilder("SELECT id,time,attrs,value,sValue FROM raw.archive WHERE id='").append(m_ID.replace("'", "''")).append("'");
        // The range is start inclusive and end exclusive: -s 2007-01-01T00:00:00+09 -e
        // 2007-01-02T00:00:00+09 selects one day without its final instant.
        if (m_From != null) {
          query.append(" AND time>='");
          query.append(m_From.replace("'", "''"));
          query.append("'");
        }
        if (m_To != null) {
          query.append(" AND time<'");
          query.append(m_To.replace("'", "''"));
          query.append("'");
        }
        query.append(" ORDER BY time");
        String declare = new StringBuffer("DECLARE mycur CURSOR FOR ").append(query.toString()).toString();
        System.out.println(new StringBuffer("# ").append(m_ID).toString());
        // The cursor is declared inside the transaction opened here, so rows can be fetched one at
        // a time instead of loading the whole result at once.
        stmt.execute("START TRANSACTION;");
        stmt.execute(declare);
        while(true) {
          // Each FETCH returns a new one-row result; an empty one means the cursor is exhausted.
          rset = stmt.executeQuery("FETCH NEXT FROM mycur;");
          if (!rset.next())
            break;
          rset.getString("id");
          // Timestamps are printed in W3C form in the JVM's default time zone.
          String time = W3CTimestamp.toString(rset.getTimestamp("time"), TimeZone.getDefault());
          String attrs = rset.getString("attrs");
          String value = rset.getString("value");
          String sValue= rset.getString("sValue");
          // Gives lines such as "time","attrs",value,"sValue"; only value is unquoted, and a null
          // column prints as null.
          System.out.print(new StringBuffer("\"").append(time).append("\",").toString());
          System.out.print(new StringBuffer("\"").append(attrs).append("\",").toString());
          System.out.print(new StringBuffer(String.valueOf(value)).append(",").toString());
          System.out.println(new StringBuffer("\"").append(sValue).append("\"").toString());
          rset.close();
        }
        rset.close();
        m_bSucceeded = true;
      } catch (Exception e) {
        // Rethrown so the failure reaches the caller; finally still closes the statement.
        throw e;
      } finally {
        if (stmt != null) stmt.close();
      }
    }

    public String getCommandName() { return "RawDataAbstraction"; }
    public short getImplVersion() { return 0x0100; }
    public AbstractData getResult() { return null; }
  }
}
