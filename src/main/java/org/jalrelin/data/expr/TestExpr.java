/*
 * Manual driver that parses sample XML files from the test directory with parsers looked up by
 * name in ParserFactory, then prints the result; main runs only the aggregation case.
 */
package org.jalrelin.data.expr;

import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestExpr {
	public static void main(String[] args) throws Exception {
		testAggExpr();
	}
	
	/**
	 * Parse an aggregation expression and print the generated XML
	 * @throws Exception
	 */
	private static void testAggExpr() throws Exception {
		Document doc = null;
		Element xml = null;
		AbstractData data = null;
		// The output element is created from this same document, so it can be serialized without
		// importing nodes.
		doc = Xml.parseXmlFile("test/aggHour.xml");
		xml = doc.getDocumentElement();
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser parser = pf.get("combined");
		data = parser.parse(xml);
		System.out.println(Xml.toString(data.getXml(doc)));
		
	}
	
	/**
	 * Load two neighbor ness docs and print the relation between them
	 * @throws Exception
	 */
	private static void testAdminNeighborNess() throws Exception {
		Document doc = null;
		Element xml = null;
		AbstractData base = null;
		AbstractData target = null;
		
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser parser = pf.get("adminNeighbor");
		//load source 
		doc = Xml.parseXmlFile("test/neighbor.xml");
		xml = doc.getDocumentElement();
		base = parser.parse(xml);
		//load target
		doc = Xml.parseXmlFile("test/neighbor_far.xml");
		xml = doc.getDocumentElement();
		target = parser.parse(xml);		
		//calculate relation
		int relation = AdminNeighborData.getRelation(base, target);
		// any other value prints nothing
		switch (relation) {
		case AdminNeighborData.NEIGHBOR_NONE:
			System.out.println("NONE");
			break;
		case AdminNeighborData.NEIGHBOR_PARENT:
			System.out.println("PARENT");
			break;
		case AdminNeighborData.NEIGHBOR_CHILD:
			System.out.println("CHILD");
			break;
		case AdminNeighborData.NEIGHBOR_COLLEAGUE:
			System.out.println("COLLEAGUE");
		}		
	}
	
	private static void testAdminNeighbor() throws Exception {
		Document doc = null;
		Element xml = null;
		AbstractData data = null;
		//test neighbor - source file 
		doc = Xml.parseXmlFile("test/neighbor.xml");
		xml = doc.getDocumentElement();
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser parser = pf.get("adminNeighbor");
		data = parser.parse(xml);
		// Prints the parsed tree serialized again, which is a quick check that parsing and getXml
		// agree.
		System.out.println(Xml.toString(data.getXml(doc)));
	}

}
