/*
 * Manual harness for the query data classes; main runs only test(). test() parses test/query.xml
 * with the "query" parser and prints its generated SQL. It also prints the predicate each Filter
 * child generates for "combined", then the query's XML. test2() round-trips test/queryResponse.xml
 * through the "queryResponse" parser and prints the result.
 */
package org.jalrelin.data.query;

import java.util.Collection;
import java.util.Iterator;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestExpr {

	public static void main(String[] args) throws Exception {
		// test2 is not called from main and must be invoked by hand.
		test();
	}

	public static void test2() throws Exception {
		Document doc = Xml.parseXmlFile("test/queryResponse.xml");
		Element root = doc.getDocumentElement();

		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser parser = pf.get("queryResponse");
		AbstractData data = parser.parse(root);

		// getXml builds the new element with the parsed Document as its owner but does not attach
		// it; it is only turned into a string.
		System.out.println(Xml.toString(data.getXml(doc)));
	}

	public static void test() throws Exception {
		Document doc = Xml.parseXmlFile("test/query.xml");
		Element root = doc.getDocumentElement();

		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser query_parser = pf.get("query");
		AbstractData query = query_parser.parse(root);

		// The cast assumes the "query" parser returns a QueryData instance; any other type throws
		// ClassCastException here.
		System.out.println(((QueryData) query).generateSQL());

		Collection col = query.getChildren();
		Iterator itr = col.iterator();
		while (itr.hasNext()) {
			AbstractData filter = (AbstractData) itr.next();
			// Children whose data type is not "Filter" are skipped.
			if (filter.getDataType().equals("Filter")) {
				FilterData f = (FilterData)filter;
				System.out.println(f.generatePredicateElement("combined"));
			}
		}

		System.out.println(Xml.toString(query.getXml(doc)));
	}

}
