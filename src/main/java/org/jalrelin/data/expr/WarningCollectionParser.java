/*
 * Reads a warningCollection element from the warning namespace into a collection object. Each
 * direct warning child element is parsed with the parser registered as warning, and the results
 * are appended; any other element gives null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schema as following (regarding&lt;warningCollection&gt;
 * 
 * {@code 
 * 	 	<element name="warningCollection">
 *			<complexType>
 *				<sequence>
 *					<element name="warning" minOccurs="0" maxOccurs="unbounded"/>
 *				</sequence>
 *			</complexType>
 *		</element>
 * }
 */
public class WarningCollectionParser implements AbstractParser {
	/**
	 * @see AbstractParser#getParserName()
	 */
	public String getParserName() { 
		return "WarningCollection"; 
	}
	
	public AbstractData parse(Element xml) throws Exception {
		// The constant is on the left, so an element without a namespace gives null instead of a
		// NullPointerException.
		if (!"http://sensor-data.example/Warning/2007/03/".equals(xml.getNamespaceURI())) {
			return null;
		} else if (!xml.getLocalName().equals("warningCollection")) {
			return null;
		}
		AbstractData warningCollection = DataFactory.getInstance().create("warningCollection");
		Node node = xml.getFirstChild();
		while (node != null) {
			// Text, comments and other non-element children are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			Element child = (Element) node;
			if (child.getLocalName().equals("warning")) {
				AbstractParser parser = ParserFactory.getInstance().get("warning");
				AbstractData warning = parser.parse(child);
				// A child that the warning parser rejects, for example one in another namespace,
				// is left out instead of failing the whole collection.
				if (warning != null) {
					warningCollection.append(warning);
				}
			}
			node = node.getNextSibling();
		}
		return warningCollection;
	}
}
