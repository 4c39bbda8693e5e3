/*
 * Command-line driver that reads a command name and flag pairs into fields, then calls the
 * matching DataProvider200703 query and prints what it returns to standard output. main creates
 * one instance and calls execute, which runs parseArgs first; parseArgs fills the fields, and
 * execute checks for each command that the fields it needs are set. When a command needs an ID, or
 * an ID plus start and end, and those flags are absent, it prints an error and returns without
 * querying. The locale defaults to "English" and the time zone to the JVM's default zone ID unless
 * -l or -tz override them.
 */
package org.jalrelin.data.command;

import java.util.TimeZone;

import org.jalrelin.data.srv.DataProvider200703;

/**
 * DataRetriever is intended to control and to test the DataProvider. 
 * 
 */
public class LocalDataRetriever {
    /**
     * Holds the first argument; parseArgs sets the other fields only when this matches one of the
     * known command names.
     */
    String m_Command;
    /**
     * m_ID, m_Start and m_End stay null unless their flag is given, and execute tests for null to
     * find missing options.
     */
    String m_ID;
    String m_Start;
    String m_End;
    String m_Locale;
    String m_TimeZone;
    /**
     * Returns true when the first argument is a known command, even if options that command needs
     * are missing. An empty args array or an unknown command such as "foo" prints usage and
     * returns false.
     */
    public boolean parseArgs(String[] args) {
        boolean bRet = false;
        if(args.length >= 1){
            m_Command = args[0];
            // String.matches needs the whole string to match one alternative, so a command name
            // with extra text, such as "getProfileX", is rejected.
            if(m_Command.matches("getProfileSchema|getLatestDataAll|"
                    +"getLatestData|getDataHourlyAggregated|"
                    +"getDataDailyAggregated|getDataMonthlyAggregated|"
                    +"getProfileAll|getProfile")
            ){
                int i = 1;
                // The defaults are set before the flag loop so that -l and -tz can override them.
                m_Locale = "English";
                m_TimeZone = TimeZone.getDefault().getID();
                // Reads flags in pairs. The bound args.length - 1 makes sure args[i+1] exists, so
                // a trailing flag with no value is ignored. Unknown flags are skipped together
                // with the word after them. A missing value shifts the pairing: for
                // {"getProfile","-i","-s","T"}, i=1 sets m_ID to "-s", and at i=3 the loop stops
                // because 3 is not less than 3.
                for (; i < (args.length -1) ; i += 2) {
                    if(args[i].equals("-i")){
                        m_ID = args[i+1];
                    }else if(args[i].equals("-s")){
                        m_Start = args[i+1];
                    }else if(args[i].equals("-e")){
                        m_End = args[i+1];
                    }else if(args[i].equals("-l")){
                        m_Locale = args[i+1];
                    }else if(args[i].equals("-tz")){
                        m_TimeZone = args[i+1];
                    }
                }
                bRet = true;
            }
        }
        if(bRet == false){
            printUsage();
        }
        
        return bRet;
    }
    
    private void printUsage(){
        System.out.println("Usage: java org.jalrelin.data.command.LocalDataRetriever COMMAND [OPTIONS]");
        System.out.println();
        System.out.println("COMMAND:= getProfileSchema | getLatestDataAll ");
        System.out.println( "        | getLatestData | getDataHourlyAggregated ");
        System.out.println( "        | getDataDailyAggregated | getDataMonthlyAggregated");
        System.out.println("        | getProfileAll | getProfile");
        System.out.println("OPTIONS:=(OPTION)* | e");
        System.out.println("OPTION:= -i ID | -s START_TIMESTAMP"
                +" | -e END_TIMESTAMP");
        System.out.println("       | -l LOCALE | -tz TIMEZONE");
        
    }
    
    /**
     * Does nothing more when parseArgs fails, because usage has already been printed. Each run
     * creates its own provider.
     */
    private void execute(String[] args) throws Exception{
        if(parseArgs(args)){
            DataProvider200703 provider = new DataProvider200703();
            if(m_Command.equals("getProfileSchema")){
                System.out.println(provider.getProfileSchema());
            }else if(m_Command.equals("getLatestDataAll")){
                System.out.println(provider.getLatestDataAll(m_TimeZone,m_Locale));
            }else if(m_Command.equals("getLatestData")){
                if(m_ID == null){
                    System.out.println("Error: getLatestData needs -i option.");
                    return;
                }
                System.out.println(provider.getLatestData( m_ID,
                                                m_TimeZone,
                                                m_Locale ));
            }else if(m_Command.equals("getDataHourlyAggregated")){
                // The three aggregated commands each need all of -i, -s and -e. A null in any one
                // of them prints the error and skips the provider call.
                if(m_ID == null || m_Start == null || m_End == null){
                    System.out.println("Error: getHourlyAggregated " +
                        "needs -i,-s and -e options.");
                    return;
                }
                System.out.println(provider.getDataHourlyAggregated( 
                                                    m_ID,
                                                    m_Start,
                                                    m_End,
                                                    m_TimeZone,m_Locale));
                
            }else if(m_Command.equals("getDataDailyAggregated")){
                if(m_ID == null || m_Start == null || m_End == null){
                    System.out.println("Error: getDailyAggregated " +
                        "needs -i,-s and -e options.");
                    return;
                }
                System.out.println(provider.getDataDailyAggregated(
                                                    m_ID,
                                                    m_Start,
                                                    m_End,
                                                    m_TimeZone,m_Locale));
                
            }else if(m_Command.equals("getDataMonthlyAggregated")){
                if(m_ID == null || m_Start == null || m_End == null){
                    System.out.println("Error: getMonthlyAggregated " +
                        "needs -i,-s and -e options.");
                    return;
                }
                System.out.println(provider.getDataMonthlyAggregated(
                                                    m_ID,
                                                    m_Start,
                                                    m_End,
                                                    m_TimeZone,m_Locale));
                
            }else if(m_Command.equals("getProfileAll")){
                System.out.println(provider.getProfileAll(
                                        m_TimeZone,m_Locale));
                
            }else if(m_Command.equals("getProfile")){
                // getProfile needs only the ID. getProfileAll and getLatestDataAll need no ID.
                if(m_ID == null){
                    System.out.println("Error: getProfile " +
                    "needs -i options.");
                    return;
                }
                System.out.println(provider.getProfile(
                        m_ID,
                        m_TimeZone,m_Locale));
                
            }
        }
    }
    
    /**
     * If execute throws, the exception leaves main before System.exit is reached.
     */
    public static void main(String[] args)throws Exception {
        LocalDataRetriever resolver = new LocalDataRetriever();
        resolver.execute(args);
        /**
         * Used to Immediate exit.
         * */
        System.exit(0);
    }

}
