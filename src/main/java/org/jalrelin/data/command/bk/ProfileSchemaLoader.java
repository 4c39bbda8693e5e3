/*
 * Command-line loader for the admin profile schema held through DatabaseAdapter. "list" posts a
 * GetAdminProfileSchemaCommand and prints the result as XML. "load file" reads the schema XML from
 * a local file, and "remote url" gets it from getProfileSchema on the SchemaDistribution200703
 * service at that URL. Both parse the root with the "profileSchema" parser and post a
 * SetAdminProfileSchemaCommand built from the result. After posting, each path reads
 * command.succeeded() and prints a success or failure line.
 */
package org.jalrelin.data.command.bk;

import java.net.URL;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAdminProfileSchemaCommand;
import org.jalrelin.data.db.SetAdminProfileSchemaCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.soap.client.SchemaDistribution200703;
import org.jalrelin.data.soap.client.SchemaDistribution200703Service;
import org.jalrelin.data.soap.client.SchemaDistribution200703ServiceLocator;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileSchemaLoader {
    private static void printUsage(){
        System.out.println("Usage: java org.jalrelin.data.command.ProfileSchemaLoader COMMAND FIELD");
        System.out.println("<<COMMAND>>");
        System.out.println("list             -- displays system profile schema");
        System.out.println("load filename    -- load system profile schema (from localfile)");
        System.out.println("remote url       -- load system profile schema (from remote SchemaDistribution service)");
        System.out.println();
    }
    /**
     * Follows the same steps as loadProfileSchema, but its XML comes from the service. URL and
     * service errors reach main, which prints the stack trace.
     */
    private static void loadRemoteProfileSchema(String url) throws Exception
    {
        SchemaDistribution200703Service srv = new SchemaDistribution200703ServiceLocator();
        SchemaDistribution200703 schema = srv.getSchemaDistribution(new URL(url));
        
        String xml = schema.getProfileSchema();
        Document doc = Xml.parseXml(xml);
        // A null document means the returned text did not parse, so no command is posted.
        if(doc == null){
            System.err.println("An error occured while loading and parsing the specified xml file.");
            return;
        }
        // Topmost Element
        Element root = doc.getDocumentElement();
        // Get Parser for this Xml
        ParserFactory pf = ParserFactory.getInstance();
        // The parser is looked up by the name "profileSchema" and is given the document's root
        // element.
        AbstractParser profile_schema_parser = pf.get("profileSchema");
        AbstractData profile_schema = null;
        // Convert Xml message to data
        try{
            profile_schema = profile_schema_parser.parse(root);
        }catch(Exception e){
            System.err.println("An error occured while parsing the profile schema document.");
            e.printStackTrace();
            return;
        }
        // Construct the SetAdminProfileSchemaCommand
        try{
            // The parsed schema is the only input to the command, and no target site is involved.
            SetAdminProfileSchemaCommand command = CommandFactory.createSetAdminProfileSchemaCommand(profile_schema);
            
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Post Command
            db.postCommand(command);
            
            // The outcome is read from the command after postCommand returns.
            if(command.succeeded()){
                System.out.println("Succeeded...");
            }else{
                System.err.println("Failed to load...");
            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Reads the schema from a local file and catches its own parse and posting errors.
     */
    private static void loadProfileSchema(String filepath)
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
        // Uses the same parser name as the remote path, so both sources must share one XML layout.
        AbstractParser profile_schema_parser = pf.get("profileSchema");
        AbstractData profile_schema = null;
        // Convert Xml message to data
        try{
            profile_schema = profile_schema_parser.parse(root);
        }catch(Exception e){
            System.err.println("An error occured while parsing the profile schema document.");
            e.printStackTrace();
            return;
        }
        // Construct the SetAdminProfileSchemaCommand
        try{
            SetAdminProfileSchemaCommand command = CommandFactory.createSetAdminProfileSchemaCommand(profile_schema);
            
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
     * Prints "Failed..." when the command fails or returns a null schema.
     */
    private static void showProfileSchema(){
        try{
        GetAdminProfileSchemaCommand command = CommandFactory.createGetAdminProfileSchemaCommand();
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            
            // Post Command
            db.postCommand(command);
            
            if(command.succeeded()){
                AbstractData profileSchema = command.getResult();
                if(profileSchema != null){
                    // A new document owns the element that getXml builds, and only that element is
                    // serialized.
                    Document doc = Xml.newDocument();
                    Element root = profileSchema.getXml(doc);
                    System.out.println(Xml.toString(root));
                    return;
                }
            }
            System.err.println("Failed...");
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * One argument must be "list", and two arguments must be "load" or "remote" followed by a path
     * or URL. Any other count or word prints usage.
     */
    public static void main(String[] args) {
        if(args.length == 1){
            if(args[0].equals("list")){
                showProfileSchema();
            }else{
                printUsage();
            }
        }else if(args.length == 2){
            if(args[0].equals("load")) {
                loadProfileSchema(args[1]);
            }else if(args[0].equals("remote")) {
                try{
                    loadRemoteProfileSchema(args[1]);
                }catch(Exception e){e.printStackTrace();}
            }else{
                printUsage();
            }
        }else{
            printUsage();
        }
    }

}
