/*
 * Loads test/neighbor.xml, parses its root with the adminNeighbor parser and stores the result in
 * NeighborManager, then prints the manager's current neighbor data as XML every 10 seconds until
 * the process is stopped.
 */
package org.jalrelin.data.tools;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestNeighborManager {
    public static void main(String[] args) throws Exception {
	String xml = "test/neighbor.xml";
	Document doc = Xml.parseXmlFile(xml);
	Element root = doc.getDocumentElement();
	AbstractParser parser = ParserFactory.getInstance().get("adminNeighbor");
	AbstractData new_Neighbor = parser.parse(root);

	NeighborManager neighbor = NeighborManager.getInstance();
	neighbor.setNeighbor(new_Neighbor);

	// Never exits; an interrupted sleep just starts the next print.
	for(;;) {
	    AbstractData adminNeighbor = neighbor.getNeighbor();
	    System.out.println(Xml.toString(adminNeighbor.getXml(Xml.newDocument())));
	    try {
		Thread.sleep(10000);
	    } catch(Exception e) {
	    }
	}
    }
}
