/*
 * Manual drivers for several database commands, each building a command, posting it through the
 * adapter from DatabaseAdapter.getInstance and printing the outcome. main calls only
 * testAggregation, 10000 times in a row; the other methods run only when called by hand. The
 * getter tests print the result's XML only when succeeded() is true, while the setter tests parse
 * an XML file first and never check the outcome.
 */
package org.jalrelin.data.db;

import java.util.TimeZone;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestDbCommand {
	public static void main(String[] args) throws Exception {
		// Each pass builds and posts a new AggregationCommand; a pass that does not succeed prints
		// nothing.
		for(int i=0;i< 10000;i++)
			testAggregation();
	}
	
	public static void testAggregation() throws Exception {
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		AggregationCommand command = new AggregationCommand();
		db.postCommand(command);
		if(command.succeeded())	{
			System.out.println("Succeeded");
		}
	}
	
	
	public static void testGetAggHour() throws Exception {
		Document doc = Xml.newDocument();
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		GetAggHourCommand command = new GetAggHourCommand("sensors.example/Virtual/00000000/", "2007-06-01T00:00:00+09:00", null, TimeZone.getDefault(), "Japanese");
		db.postCommand(command);
		if(command.succeeded()) {
			AbstractData data = command.getResult();
			System.out.println(Xml.toString(data.getXml(doc)));
		}
	}
	
	public static void testGetAdminNeighbor() throws Exception {
		Document doc = Xml.newDocument();
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		// Commands here come from CommandFactory, unlike the aggregation and hourly tests, which
		// call the constructors directly.
		GetAdminNeighborCommand command = CommandFactory.createGetAdminNeighborCommand();
		db.postCommand(command);
		if (command.succeeded()) {
			AbstractData neighbor = command.getResult();
			System.out.println(Xml.toString(neighbor.getXml(doc)));
		}
	}
	
	public static void testSetAdminNeighbor() throws Exception {
		Document doc = Xml.parseXmlFile("test/neighbor.xml");
		Element xml = doc.getDocumentElement();
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser neighbor_parser = pf.get("adminNeighbor");
		AbstractData neighbor = neighbor_parser.parse(xml);
		// The parsed neighbor data is printed before it is posted, so the input can be compared
		// with what gets stored; success of the post is not checked.
		System.out.println(Xml.toString(neighbor.getXml(doc)));
		
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		SetAdminNeighborCommand command = CommandFactory.createSetAdminNeighborCommand(neighbor);
		db.postCommand(command);
	}
	
	public static void testGetAdminProfile() throws Exception {
		Document doc = Xml.newDocument();
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		GetAdminProfileCommand command = CommandFactory.createGetAdminProfileCommand();
		db.postCommand(command);
		if (command.succeeded()) {
			AbstractData profile = command.getResult();
			System.out.println(Xml.toString(profile.getXml(doc)));
		}
	}
	
	public static void testSetAdminProfile() throws Exception {
		Document doc = Xml.parseXmlFile("latestDataAll.xml");
		Element xml = doc.getDocumentElement();
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser collection_parser = pf.get("collection");
		AbstractData collection = collection_parser.parse(xml);
		System.out.println(Xml.toString(collection.getXml(doc)));
		
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		// The parsed collection is posted under the first argument; as in the neighbor test, the
		// outcome is not printed.
		SetAdminProfileCommand command = CommandFactory.createSetAdminProfileCommand("thai.sensors.example", collection);
		db.postCommand(command);
	}

}
