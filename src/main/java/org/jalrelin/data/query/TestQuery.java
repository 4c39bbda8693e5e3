/*
 * Manual harness for query handling, reading test/query.xml; main runs only testQueryResolver.
 * testSearch sends the query XML as a string to Admin200703.search and prints both strings.
 * testQueryResolver checks only that parsing and resolver creation succeed.
 * testQueryProcessCommand posts a QueryProcessCommand to the DatabaseAdapter and prints the
 * response XML when the command reports success.
 */
package org.jalrelin.data.query;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.query.resolve.QueryResolver;
import org.jalrelin.data.srv.Admin200703;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestQuery {

	public static void main(String[] args) throws Exception {
		testQueryResolver();
	}

	/**
	 * Unlike the other tests it declares no checked exceptions, so everything it calls must throw
	 * only unchecked ones.
	 */
	public static void testSearch()
	{
		Document doc = Xml.parseXmlFile("test/query.xml");
		Element root = doc.getDocumentElement();

		String query = Xml.toString(root);
		Admin200703 admin = new Admin200703();
		String response = admin.search(query);

		System.out.println(query);
		System.out.println(response);
	}

	public static void testQueryResolver() throws Exception {
		Document doc = Xml.parseXmlFile("test/query.xml");
		Element root = doc.getDocumentElement();

		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser query_parser = pf.get("query");
		// The parsed result is discarded; the step only shows that parsing succeeds before the
		// resolver singleton is fetched.
		query_parser.parse(root);

		QueryResolver.getInstance();
	}

	public static void testQueryProcessCommand() throws Exception {
		Document doc = Xml.parseXmlFile("test/query.xml");
		Element root = doc.getDocumentElement();

		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser query_parser = pf.get("query");
		AbstractData query = query_parser.parse(root);

		DatabaseAdapter db = DatabaseAdapter.getInstance();
		QueryProcessCommand command = new QueryProcessCommand(query);
		// The result is read right after posting, so printing depends on the command having run by
		// the time postCommand returns.
		db.postCommand(command);
		// succeeded() is true only when execCommand finished its try block, so a failed query
		// prints nothing.
		if (command.succeeded()) {
			AbstractData response = command.getResult();
			System.out.println(Xml.toString(response.getXml(doc)));
		}
	}

}
