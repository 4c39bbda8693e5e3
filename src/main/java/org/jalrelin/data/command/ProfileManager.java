/*
 * Command-line tool that lists, reads, writes and describes profiles through
 * ProfileManagement200703. parseArgs accepts list, get, set and schema with -i, -p and -f flag
 * pairs, and exec dispatches to one handler for each command. get and set prompt on standard input
 * for any value the flags did not supply, all through one shared reader, and an EOFException ends
 * the tool when input runs out. set loads an XML file, puts the Base64 form of the password into
 * the root's authorization attribute, and sends the serialized root.
 */
package org.jalrelin.data.command;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;

import org.jalrelin.data.srv.ProfileManagement200703;
import org.jalrelin.util.Base64Coder;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileManager {
    String m_Command;
    String m_ID;
    String m_Passwd;
    String m_FilePath;
    /**
     * One buffered reader serves every prompt. A second reader over System.in could buffer ahead
     * and take lines meant for a later prompt.
     */
    BufferedReader m_Reader = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Flags are read in pairs up to args.length - 1, so a trailing flag with no value is ignored.
     * Unknown flags are skipped with their value.
     */
    private boolean parseArgs(String[] args) {
        boolean bRet = false;
        if(args.length >= 1){
            m_Command = args[0];
            if(m_Command.equals("list")
                    || m_Command.equals("get")
                    || m_Command.equals("set")
                    || m_Command.equals("schema")
            ){
                int i = 1;
                for (; i < (args.length -1) ; i += 2) {
                    if(args[i].equals("-i")){
                        m_ID = args[i+1];
                    }else if(args[i].equals("-p")){
                        m_Passwd = args[i+1];
                    }else if(args[i].equals("-f")){
                        m_FilePath = args[i+1];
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
        System.out.println("Usage: java org.jalrelin.data.command.ProfileManager"
                           +" COMMAND [OPTIONS]");
        System.out.println();
        System.out.println("COMMAND:= list | get | set | schema");
        System.out.println("OPTIONS:=(OPTION)* | e");
        System.out.println("OPTION:= -i ID | -p PASSWORD | -f FILEPATH");
    }
    
    /**
     * Lists all profiles in the JVM's default time zone, with the locale fixed to "English".
     */
    private void showSensorList(){
        ProfileManagement200703 pm = new ProfileManagement200703();
        System.out.println(
                pm.getProfileAll(TimeZone.getDefault().getID(),"English"));
    }
    /**
     * The next line of standard input, read through one reader for every prompt; the end of the
     * input ends the tool.
     */
    private String readLine() throws IOException{
        String line = m_Reader.readLine();
        if(line == null) throw new EOFException("end of standard input");
        return line;
    }
    /**
     * Prompts until a non-empty ID is read.
     */
    private void getProfile() throws IOException{
        while((m_ID == null) || ("".equals(m_ID))){
            System.out.print("ID: ");
            m_ID = readLine();
        }
        ProfileManagement200703 pm = new ProfileManagement200703();
        System.out.println(pm.getProfile(m_ID));
    }
    /**
     * Prompts for a non-empty file path. It then asks for the password twice and repeats until the
     * two entries are equal and not empty. If both entries are blank, m_Passwd becomes "" and the
     * loop asks again.
     */
    private void setProfile() throws IOException{
        while((m_FilePath == null) || ("".equals(m_FilePath))){
            System.out.print("FilePath: ");
            m_FilePath = readLine();
        }
        while((m_Passwd == null) || ("".equals(m_Passwd))){
            System.out.print("Password: ");
            String pass0 = readLine();
            System.out.print("Retype-Password: ");
            String pass1 = readLine();
            if(((pass0 == null) && (pass1 == null))
                    || ((pass0 != null) && pass0.equals(pass1))){
                m_Passwd = pass0;
            }
        }
        // When the file cannot be parsed, an error is printed and nothing is sent to the service.
        Document doc = Xml.parseXmlFile(m_FilePath);
        if(doc == null){
            System.err.println(new StringBuffer("Failed to load: ")
                .append(m_FilePath).toString());
            System.err.println("File may not be existed or the Xml is broken.");
            return;
        }
        Element root = doc.getDocumentElement();
        // The attribute is set before serialization so that the sent XML includes it.
        root.setAttribute("authorization", Base64Coder.encodeString(m_Passwd));
        ProfileManagement200703 pm = new ProfileManagement200703();
        System.out.println(pm.setProfile(Xml.toString(root)));
    }
    private void getProfileSchema(){
        ProfileManagement200703 pm = new ProfileManagement200703();
        System.out.println(pm.getProfileSchema());
    }
    /**
     * Runs only when parseArgs accepts the command. Any other command has already printed usage.
     */
    private void exec(String[] args) throws Exception{
        if(parseArgs(args)){
            if(m_Command.equals("list")){
                showSensorList();
            }else if(m_Command.equals("get")){
                getProfile();
            }else if(m_Command.equals("set")){
                setProfile();
            }else if(m_Command.equals("schema")){
                getProfileSchema();
            }
        }
    }
    public static void main(String[] args) throws Exception{
        ProfileManager pm = new ProfileManager();
        pm.exec(args);
        /**
         * Used to Immediate exit.
         * */
        System.exit(0);
    }
}
