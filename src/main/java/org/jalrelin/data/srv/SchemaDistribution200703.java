/*
 * Serves the locale and profile schemas as XML strings by posting a command through the shared
 * DatabaseAdapter and serializing its result. Every failure yields the fixed string "<error />"
 * rather than an exception message.
 */
package org.jalrelin.data.srv;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * It's used to distribute the locale and profile schemas to clients.
 */
public class SchemaDistribution200703 {
		
	public SchemaDistribution200703() {}

	public String getLocaleSchema() {
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		IDbCommand command =  CommandFactory.createGetAvailableLocalesCommand();
		try {
			// An exception here is only printed, and execution continues to the succeeded() check,
			// which alone decides the returned string.
			db.postCommand(command);
		}catch(Exception e) {
			e.printStackTrace();	
		}
		
		if (command.succeeded() == true) {
			Document doc = Xml.newDocument();
			AbstractData data = command.getResult();
			Element root = data.getXml(doc);
			return Xml.toString(root);
		}
		return "<error />";	
	}

	public String getProfileSchema() {
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		IDbCommand command =  CommandFactory.createGetProfileSchemaCommand();
		try {
			db.postCommand(command);
		}catch(Exception e) {
			e.printStackTrace();	
		}
		
		if (command.succeeded() == true) {
			Document doc = Xml.newDocument();
			AbstractData data = command.getResult();
			Element root = data.getXml(doc);
			return Xml.toString(root);
		}
		return "<error />";	
	}
}
