/*
 * Command-line tool that lists, adds, updates, closes and restores sensor accounts kept in the
 * sensor.combined table. exec calls parseArgs first, which stores the command word and the -i, -p,
 * -o and -m values in fields; the action methods then prompt on standard input for any required
 * value still missing. Each action builds a database command, posts it through the DatabaseAdapter
 * singleton and prints a success or failure line. The list action uses the inner
 * GetSensorListCommand, which turns every row into one text line.
 */
package org.jalrelin.data.command;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.AuthorizeSensorCommand;
import org.jalrelin.data.db.CloseCombinedCommand;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.RestoreCombinedCommand;
import org.jalrelin.data.db.UpdateAuthorizedSensorCommand;
import org.jalrelin.data.expr.AbstractData;

public class Authorization {
  
  /**
   * Set by parseArgs; the other fields stay null until an option or a prompt fills them.
   */
  private String m_Command = null;
  private String m_ID = null;
  private String m_Passwd = null;
  private String m_OwnerName = null;
  private String m_OwnerMailAddress = null;
  /**
   * One reader is shared by every prompt, so input it has already buffered is not lost between
   * prompts.
   */
  private BufferedReader m_Reader = new BufferedReader(new InputStreamReader(System.in));
  
  /**
   * Returns true only for one of the five command words. Options are read as flag and value pairs
   * from index 1; the bound args.length - 1 drops a trailing flag that has no value, unknown flags
   * are skipped with their value, and a repeated flag keeps its last value. For example, ["add",
   * "-i", "abc", "-p"] sets the ID to "abc" and leaves the password to be prompted for.
   */
  private boolean parseArgs(String[] args) {
    boolean bRet = false;
    if (args.length >= 1) {
      m_Command = args[0];
      if (m_Command.equals("list") ||
          m_Command.equals("add")  ||
          m_Command.equals("update") ||
          m_Command.equals("close") ||
          m_Command.equals("restore")) {
        for (int i = 1; i < (args.length - 1); i+=2) {
          if (args[i].equals("-i")) { m_ID = args[i+1]; }
          else if (args[i].equals("-p")) { m_Passwd = args[i+1]; }
          else if (args[i].equals("-o")) { m_OwnerName = args[i+1]; }
          else if (args[i].equals("-m")) { m_OwnerMailAddress = args[i+1]; }
        }
        bRet = true;
      }
    }
    if (bRet == false) {
      printUsage();
    }
    return bRet;
  }

  private void printUsage() {
    System.out.println("Usage: java org.jalrelin.data.command.Authorization COMMAND [OPTIONS]");
    System.out.println();
    System.out.println("COMMAND:= list | add | update | close | restore");
    System.out.println("OPTIONS:=(OPTION)* | e");
    System.out.println("OPTION:= -i ID | -p PASSWORD | -o OWNER_NAME | -m OWNER_MAIL_ADDRESS");
  }
  /**
   * Exceptions are swallowed, so a database error prints nothing at all. If the command fails
   * inside, its collection may be empty and the count line then reports 0.
   */
  private void showAuthorizationList() {
    try {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      GetSensorListCommand command = new GetSensorListCommand();
      db.postCommand(command);
      Collection collection = command.getSensorCollection();
      
      Iterator itr = collection.iterator();
      int count = 0;
      while (itr.hasNext()) {
        String combined = (String)itr.next();
        System.out.println(combined);
        ++count;
      }
      System.out.println();
      System.out.println(new StringBuffer(String.valueOf(count)).append(" sensors are registered now...").toString());
    } catch (Exception e) {}
  }
  
  /**
   * The next line of standard input, read through one reader for every prompt; the end of the
   * input ends the tool.
   */
  private String readLine() throws IOException {
    String line = m_Reader.readLine();
    // A null would otherwise leave the prompt loops below repeating forever, since null never
    // satisfies their conditions.
    if (line == null) throw new EOFException("end of standard input");
    return line;
  }

  /**
   * Any exception while building or posting the command is swallowed; a null command and an
   * unsucceeded one print the same failure line.
   */
  private void addAuthorization() throws IOException {
    // Each field missing from the command line is prompted for until it is non-empty.
    while (m_ID == null || "".equals(m_ID)) {
      System.out.print("new ID: ");
      m_ID = readLine();
    }
    while (m_Passwd == null || "".equals(m_Passwd)) {
      System.out.print("Password: ");
      String pass0 = readLine();
      System.out.print("Retype-Password: ");
      String pass1 = readLine();
      // Both entries must match, else the loop asks again.
      if ((pass0 == null && pass1 == null) || (pass0 != null && pass0.equals(pass1))) {
        // Two empty entries match, but an empty password keeps the loop running, so pressing Enter
        // twice just asks again.
        m_Passwd = pass0;
      }
    }
    while (m_OwnerName == null || "".equals(m_OwnerName)) {
      System.out.print("Owner Name: ");
      m_OwnerName = readLine();
    }
    while (m_OwnerMailAddress == null || "".equals(m_OwnerMailAddress)) {
      System.out.print("Owner Mail Address: ");
      m_OwnerMailAddress = readLine();
    }
    AuthorizeSensorCommand command = null;
    try {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      command = CommandFactory.createAuthorizeSensorCommand(m_ID, m_Passwd, m_OwnerName, m_OwnerMailAddress);
      db.postCommand(command);
    } catch (Exception e) {}
    if (command != null && command.succeeded()) {
      System.out.println("Succeeded...");
    } else {
      System.out.println("Failed.. The id might exist already. len(id)<10 or len(pass)<6");
    }
  }
  
  /**
   * Only the ID is prompted for; password, owner name and mail address are passed exactly as given
   * on the command line, null when absent.
   */
  private void updateAuthorizationPassword() throws Exception {
    while (m_ID == null || "".equals(m_ID)) {
      System.out.print("update ID: ");
      m_ID = readLine();
    }
    UpdateAuthorizedSensorCommand command = null;
    try {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      command = CommandFactory.createUpdateAuthorizedSensorCommand(m_ID, m_Passwd,
          m_OwnerName, m_OwnerMailAddress);
      db.postCommand(command);
    } catch (Exception e) {}
    if (command != null && command.succeeded()) {
      System.out.println("Succeeded...");
    } else {
      System.out.println("Failed.. The id might be incorrect. or len(id)<10 or len(pass)<6");
    }
  }
  
  
  private void closeSensor() throws Exception {
    while (m_ID == null || "".equals(m_ID)) {
      System.out.print("close sensor ID: ");
      m_ID = readLine();
    }
    
    try {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      // The second constructor argument is passed as null; exceptions are printed and not
      // rethrown, so the tool still ends normally.
      CloseCombinedCommand command = new CloseCombinedCommand(m_ID, null);
      db.postCommand(command);
      if (command.succeeded()) {
        System.out.println(new StringBuffer("Sensor: ").append(m_ID).append(" was closed..").toString());
      } else {
        System.out.println(new StringBuffer("Failed.. ").append(m_ID).append(" might not have been registered..").toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void restoreSensor() throws Exception {
    while (m_ID == null || "".equals(m_ID)) {
      System.out.print("restore sensor ID: ");
      m_ID = readLine();
    }
    
    try {
      DatabaseAdapter db = DatabaseAdapter.getInstance();
      // Mirrors closeSensor, posting a RestoreCombinedCommand for the same ID.
      RestoreCombinedCommand command = new RestoreCombinedCommand(m_ID, null);
      db.postCommand(command);
      if (command.succeeded()) {
        System.out.println(new StringBuffer("Sensor: ").append(m_ID).append(" is now restored..").toString());
      } else {
        System.out.println(new StringBuffer("Failed.. ").append(m_ID).append(" might not have been registered..").toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  
  /**
   * parseArgs has already limited the command to five words, so when it returns true exactly one
   * branch runs.
   */
  private void exec(String[] args) throws Exception {
    if (parseArgs(args)) {
      if (m_Command.equals("list")) {
        showAuthorizationList();
      } else if (m_Command.equals("add")) {
        addAuthorization();
      } else if (m_Command.equals("update")) {
        updateAuthorizationPassword();
      } else if (m_Command.equals("close")) {
        closeSensor();
      } else if (m_Command.equals("restore")) {
        restoreSensor();
      }
    }
  }

  /**
   * An EOFException from a prompt at the end of standard input propagates out of main and ends the
   * program.
   */
  public static void main(String[] args) throws Exception {
    Authorization auth = new Authorization();
    auth.exec(args);
  }

/**************************** COMMAND ******************************/
  public class GetSensorListCommand implements IDbCommand {

    /**
     * Gets one formatted line per row, in id order.
     */
    Collection m_Collection = new ArrayList();
    /**
     * Stays false unless the whole query and row loop complete.
     */
    boolean m_Succeeded;
    
    public boolean succeeded() { return m_Succeeded; }
    public AbstractData getResult() { return null; }
    public Collection getSensorCollection() { return m_Collection; }

    public String getCommandName() { return "GetSensorList"; }
    public short getImplVersion() { return 0x0100; }
    /**
     * Reads every row ordered by id and formats each as "id, passwd, working, owner, mail". The
     * closed label gets an extra space, so ",  closed, " and ", working, " have the same width and
     * the columns line up.
     */
    public void execCommand(Connection connection, Map conf) throws Exception {
      Statement stmt = null;
      try {
        stmt = connection.createStatement();
        String sql = "SELECT id,passwd,working,ownerName,ownerMailAddress FROM sensor.combined ORDER BY id";
        ResultSet rset = stmt.executeQuery(sql);
        while(rset.next()) {
          String id = rset.getString("id");
          String passwd = rset.getString("passwd");
          boolean working = rset.getBoolean("working");
          String ownerName = rset.getString("ownerName");
          String ownerMailAddress = rset.getString("ownerMailAddress");
          if (working) {
            m_Collection.add(new StringBuffer(String.valueOf(id)).append(", ").append(passwd).append(", working, ").append(ownerName).append(", ").append(ownerMailAddress).toString());
          } else {
            m_Collection.add(new StringBuffer(String.valueOf(id)).append(", ").append(passwd).append(",  closed, ").append(ownerName).append(", ").append(ownerMailAddress).toString());
          }
        }
        rset.close();
        m_Succeeded = true;
      } catch (Exception e) {
      } finally {
        if (stmt != null) stmt.close();
      }
    }
  }
}
