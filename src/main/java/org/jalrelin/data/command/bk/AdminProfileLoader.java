/*
 * Command-line loader for admin profiles held through DatabaseAdapter. "list" posts a
 * GetAdminProfileCommand and prints its result as XML. "load file site" and "remote url site" get
 * profile XML either from a local file or from the getProfileAll call of an Admin200703 service at
 * the URL. They parse its root with the "collection" parser and post a SetAdminProfileCommand for
 * the given site. After posting, each path reads command.succeeded() and prints a success or
 * failure line.
 */
package org.jalrelin.data.command.bk;

import java.net.URL;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAdminProfileCommand;
import org.jalrelin.data.db.SetAdminProfileCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminProfileLoader {
    private static void printUsage(){
        System.out.println("Usage: java org.jalrelin.data.command.ProfileLoader COMMAND FIELD");
        System.out.println("<<COMMAND>>");
        System.out.println("list          -- displays system profile schema");
        System.out.println("load filename targetSite    -- load system locale schema (from localfile)");
        System.out.println("remote url targetSite       -- load system locale schema (from remote Admin200703 service)");
        System.out.println();
    }
    /**
     * Follows the same steps as loadProfile, but takes its XML from the remote service. Errors
     * from building the URL or calling the service reach main, which prints the stack trace.
     */
    private static void loadRemoteProfile(String url, String targetSite) throws Exception{
        Admin200703Service srv = new Admin200703ServiceLocator();
        Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
        
        String xml = admin.getProfileAll();
        Document doc = Xml.parseXml(xml);
        // A null document means the returned XML could not be parsed, so nothing is posted.
        if(doc == null){
            System.err.println("An error occured while loading and parsing the specified xml file.");
            return;
        }
        // Topmost Element
        Element root = doc.getDocumentElement();
        // Get Parser for this Xml
        ParserFactory pf = ParserFactory.getInstance();
        // The parser is looked up by the name "collection", and that name must match the root
        // structure of the profile XML.
        AbstractParser collection_parser = pf.get("collection");
        AbstractData collection = null;
        // Convert Xml message to data
        try{
            collection = collection_parser.parse(root);
        }catch(Exception e){
            System.err.println("An error occured while parsing the profile document.");
            e.printStackTrace();
            return;
        }
        // Construct the SetAdminProfileCommand
        try{
            // targetSite is passed through unchanged from the command line as the destination of
            // the profile.
            SetAdminProfileCommand command = CommandFactory.createSetAdminProfileCommand(targetSite, collection);
            
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Post Command
            db.postCommand(command);
            
            // The outcome is read from the command object after postCommand returns.
            if(command.succeeded()){
                System.out.println("Succeeded...");
            }else{
                System.err.println("Failed to load...");
            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Same steps as loadRemoteProfile, reading from a local file. This method handles its own
     * parse and posting errors, so it declares no exceptions.
     */
    private static void loadProfile(String filepath, String targetSite)
    {
        Document doc = Xml.parseXmlFile(filepath);
        if(doc == null){
            System.err.println("An error occured while loading and parsing the specified xml file.");
            return;
        }
        // Topmost Element
        Element root = doc.getDocumentElement();
        // Get Parser for this Xml
        ParserFactory pf = ParserFactory.getInstance();
        AbstractParser collection_parser = pf.get("collection");
        AbstractData collection = null;
        // Convert Xml message to data
        try{
            collection = collection_parser.parse(root);
        }catch(Exception e){
            System.err.println("An error occured while parsing the profile document.");
            e.printStackTrace();
            return;
        }
        // Construct the SetAdminProfileCommand
        try{
            SetAdminProfileCommand command = CommandFactory.createSetAdminProfileCommand(targetSite, collection);
            
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Post Command
            db.postCommand(command);
            
            if(command.succeeded()){
                System.out.println("Succeeded...");
            }else{
                System.err.println("Failed to load...");
            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Prints "Failed..." both when the command did not succeed and when it succeeded with a null
     * result.
     */
    private static void showProfile(){
        try{
        GetAdminProfileCommand command = CommandFactory.createGetAdminProfileCommand();
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Post Command
            db.postCommand(command);
            
            if(command.succeeded()){
                AbstractData collection = command.getResult();
                if(collection != null){
                    // A new document owns the element that getXml builds, and only that element is
                    // serialized.
                    Document doc = Xml.newDocument();
                    Element root = collection.getXml(doc);
                    System.out.println(Xml.toString(root));
                    return;
                }
            }
            System.err.println("Failed...");
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * The argument count chooses the mode: one argument must be "list", and three arguments must
     * be "load" or "remote" followed by a source and a target site. Any other count prints usage.
     */
    public static void main(String[] args) {
        if(args.length == 1){
            if(args[0].equals("list")){
                showProfile();
            }else{
                printUsage();
            }
        }else if(args.length == 3){
            if(args[0].equals("load")) {
                loadProfile(args[1], args[2]);
            }else if(args[0].equals("remote")) {
                try{
                    loadRemoteProfile(args[1], args[2]);
                }catch(Exception e){e.printStackTrace();}
            }else{
                printUsage();
            }
        }else{
            printUsage();
        }
    }

}
