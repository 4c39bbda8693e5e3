/*
 * Manual check that parses profile.sample.xml with the "combined" parser, stores the result for
 * "sampleuser" through SetProfileCommand and prints whether the command succeeded.
 */
package org.jalrelin.data.db;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;

public class Test {

	public static void main(String[] args) {
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		Document doc = Xml.parseXmlFile("profile.sample.xml");
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser combinedParser = pf.get("combined");
		try {
			AbstractData combined = combinedParser.parse(doc.getDocumentElement());
			SetProfileCommand command = new SetProfileCommand(combined, "sampleuser");
			// Posting failures are caught here, so they are printed apart from parse failures,
			// which the outer block catches.
			try {
				db.postCommand(command);
				System.out.println(command.succeeded());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
