/*
 * Command-line tool that prints XML from GlobalDataProvider200703 for one of three commands.
 * "server" runs a fixed search query, while "sensor" and "value" fetch all profiles or all latest
 * data for a time zone and locale. These default to English and the JVM's default zone unless -l
 * or -tz override them.
 */
package org.jalrelin.data.command;

import java.util.TimeZone;

import org.jalrelin.data.srv.GlobalDataProvider200703;

public class GlobalDataRetriever {
  
  String m_Command;
  String m_ID;
  String m_Locale;
  String m_TimeZone;
  
  public boolean parseArgs(String[] args) {
    boolean bRet = false;
    if (args.length >= 1) {
      m_Command = args[0];
      // matches needs the whole word to be server, sensor or value; anything else prints the
      // usage.
      if (m_Command.matches("server|sensor|value")) {
        int i=1;
        // Defaults are set before the option loop so -l and -tz can override them.
        m_Locale = "English";
        m_TimeZone = TimeZone.getDefault().getID();
        // Options are flag and value pairs from index 1; a trailing flag without a value is
        // ignored.
        for (; i < (args.length - 1); i+=2) {
          if (args[i].equals("-i")) { m_ID = args[i+1]; }
          else if (args[i].equals("-l")) { m_Locale = args[i+1]; }
          else if (args[i].equals("-tz")) { m_TimeZone = args[i+1]; }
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
    System.out.println("Usage: java org.jalrelin.data.command.GlobalDataRetriever COMMAND [OPTIONS]");
    System.out.println();
    System.out.println("COMMAND:= server | sensor | value ");
    System.out.println("OPTIONS:=(OPTION)* | e");
    System.out.println("OPTION:= -l LOCALE | -tz TIMEZONE");
  }
  
  private void execute(String[] args) throws Exception {
    if (parseArgs(args)) {
      GlobalDataProvider200703 provider = new GlobalDataProvider200703();
      if (m_Command.equals("server")) {
        // Fixed query for the admin domain with every name, so no option changes it.
        String query = "<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\" />";
        System.out.println(provider.search(query));
      } else if (m_Command.equals("sensor")) {
        System.out.println(provider.getProfileAll(m_TimeZone, m_Locale));
      } else if (m_Command.equals("value")) {
        System.out.println(provider.getLatestDataAll(m_TimeZone, m_Locale));
      }
    }
  }

  public static void main(String[] args) throws Exception {
    GlobalDataRetriever resolver = new GlobalDataRetriever();
    resolver.execute(args);
    // Ends the JVM with status 0 even when parsing failed, so threads still running cannot keep
    // the process alive.
    System.exit(0);
  }
}
