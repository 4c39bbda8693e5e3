/*
 * Endless loop that runs one round every five minutes. It reads all profiles and prints them as
 * XML, then finds the first neighbor site whose type attribute is "colleague". It then posts a
 * SetAdminProfileCommand that sends the profile to that site. The two query commands are created
 * once and posted again in every round. An exception inside a round is printed, and the loop
 * sleeps and continues.
 */
package org.jalrelin.data.command.bk;

import java.util.Iterator;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAdminNeighborCommand;
import org.jalrelin.data.db.GetProfileAllCommand;
import org.jalrelin.data.db.SetAdminProfileCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Xml;

public class DataManager {
    public static void main(String[] args) {
        GetProfileAllCommand getCommand = CommandFactory.createGetProfileAllCommand();
        GetAdminNeighborCommand neighbor = CommandFactory.createGetAdminNeighborCommand();
        while(true){
            // Get DatabaseAdapter
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            // Reset each round so that no site or profile from an earlier round carries over.
            String site = null;
            AbstractData profile = null;
            try{
                db.postCommand(getCommand);
                if(getCommand.succeeded()){
                    profile = getCommand.getResult();
                    System.out.println(Xml.toString(profile.getXml(Xml.newDocument())));
                }
                db.postCommand(neighbor);
                if(neighbor.succeeded()){
                    AbstractData sites = neighbor.getResult();
                    // Takes the first child whose type is "colleague". If none matches, site stays
                    // null and that null is still passed to the set command.
                    Iterator itr = sites.getChildren().iterator();
                    while(itr.hasNext()){
                        AbstractData adminSite = (AbstractData)itr.next();
                        if(adminSite.getAttribute("type").equals("colleague")){
                            site = (String)adminSite.getAttribute("name");
                            break;
                        }
                    }
                }
                // The set command is built only when a profile was read in this round. It needs no
                // successful neighbor query.
                if(profile != null){
                    SetAdminProfileCommand command = 
                        CommandFactory.createSetAdminProfileCommand(site, profile);
                    db.postCommand(command);
                    if(command.succeeded()){
                        System.out.println("Admin Updated...");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                // 5 * 60 * 1000 = 300000 milliseconds, which is five minutes between rounds. An
                // interrupt during the sleep is ignored.
                Thread.sleep(5*60*1000);
            }catch(Exception e){}
        }
    }

}
