/*
 * Runs the replication pieces by hand from a main method. It parses an XML file through the parser
 * registered as replicateDataManager, and either restores it into the database or prints it back
 * out as XML.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestReplicate {

	public static void main(String[] args) throws Exception{
		testRestore();
	}
	
	/**
	 * The file path is relative to the working directory. The parsed data goes into a
	 * RestoreLatestDataCommand, which is handed to the shared DatabaseAdapter through postCommand.
	 * Success is printed only when succeeded() is true afterwards.
	 */
	public static void testRestore() throws Exception{
		Document doc = Xml.parseXmlFile("test/dataManagerReplication.xml");		
		Element xml = doc.getDocumentElement();
		AbstractParser parser = ParserFactory.getInstance().get("replicateDataManager");
		AbstractData dataManager = parser.parse(xml);
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		RestoreLatestDataCommand command = new RestoreLatestDataCommand(dataManager);
		db.postCommand(command);
		if(command.succeeded()) System.out.println("Restore succeeded...");
	}
	
	/**
	 * Round-trips the same file: it parses it into data, then rebuilds XML with getXml on the
	 * original document and prints it. This gives a way to compare input and parsed form without
	 * touching the database.
	 */
	public static void testExpr() throws Exception {		
		Document doc = Xml.parseXmlFile("test/dataManagerReplication.xml");		
		Element xml = doc.getDocumentElement();
		AbstractParser parser = ParserFactory.getInstance().get("replicateDataManager");
		AbstractData dataManager = parser.parse(xml);
		System.out.println(Xml.toString(dataManager.getXml(doc)));
	}
	

}
