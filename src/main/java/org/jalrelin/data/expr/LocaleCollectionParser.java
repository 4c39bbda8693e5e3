/*
 * Builds a LocaleCollectionData from a locales element in the schema namespace by passing each
 * locale child element to the "locale" parser from ParserFactory. Non-null results are appended in
 * document order, and any other namespace or element name yields null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * LocaleCollectionParser creates the data object of locale collection elements in XML.
 */
public class LocaleCollectionParser
	implements AbstractParser {

	public String getParserName() {
		return "LocaleCollection";
	}
	
	public AbstractData parse(Element xml) 
		throws Exception {
		// Calling equals on the constant makes a null namespace simply fail the test instead of
		// throwing.
		if ("http://live-e.org/Schema/2007/03/".equals(xml.getNamespaceURI())) {
			if (xml.getLocalName().equals("locales")) {
				AbstractData localeCollection
					= DataFactory
						.getInstance().create("LocaleCollection");
				Node node = xml.getFirstChild();
				while (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) node;
						// Non-element nodes and other child names are skipped, and an exception
						// from the locale parser stops the whole parse.
						if (childElement.getLocalName().equals("locale")) {
							AbstractParser locale_parser
								= ParserFactory
									.getInstance().get("locale");
							AbstractData locale 
								= locale_parser.parse(childElement);
							if (locale != null) {
								localeCollection.append(locale);
							}
						}
					}
					node = node.getNextSibling();
				}
				return localeCollection;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
