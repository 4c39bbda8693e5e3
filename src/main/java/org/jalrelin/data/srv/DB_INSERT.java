/*
 * Accepts XML update lines and stores one value per update. init ignores its input and answers OK.
 * update reads a time, an identifier and a value from the root's child elements, and when all
 * three are present it posts an insert command to the shared DatabaseAdapter. Replies are small
 * XML strings, never exceptions.
 */
package org.jalrelin.data.srv;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DB_INSERT {
    /**
     * initialize is invoked
     */
    public String init(String line) {
		return "<OK />";
    }

    /**
     * update is executed.
     */
    public String update(String line) {
		String ret_string = "<OK />";
		try {
			Document doc = Xml.parseXml(line);
			Element root = doc.getDocumentElement();
			String id = null;
			String time = null;
			String value = null;
			// Only direct children of the root are examined, and a repeated tag overwrites the
			// earlier one, so the last Time, ID or Value wins.
			for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)node;
					String tagName = e.getTagName();
					if(tagName.equals("Time")) {
						time = W3CTimestamp.parseToDateString(e.getTextContent());
					} else if(tagName.equals("ID")) {
						for(Node node2 = e.getFirstChild(); node2 != null; node2 = node2.getNextSibling()) {
							if(node2.getNodeType() == Node.ELEMENT_NODE) {
								Element e2 = (Element)node2;
								if(e2.getTagName().equals("Live-EID"))
									id = e2.getTextContent();
							}
						}
					} else if(tagName.equals("Value")) {
						value = e.getTextContent();
					}
				}
			}
			// If any part is missing, nothing is inserted and the reply is still OK.
			if(id != null && time != null && value != null) {
				IDbCommand command = CommandFactory.createDB_INSERTCommand(id, time, value);
				DatabaseAdapter db = DatabaseAdapter.getInstance();
				db.postCommand(command);
				if(!command.succeeded()) {
					ret_string = "<error type='unknown'/>";
				}
			}
		} catch (Exception e) {
			// The exception message becomes the error type attribute.
			ret_string = "<error type='" + e.getMessage() + "' />";
		}
		return ret_string;
    }
}
