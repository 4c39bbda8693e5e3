/*
 * Turns an sValue element from the data-type namespace into a data object, copying each attribute
 * by its qualified name and the element's full text content. Any other element, or one with no
 * namespace, gives null, so a caller can try other parsers.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parse a string value
 * 
 */
public class StringValueParser implements AbstractParser {

	public String getParserName() {
		return "Value";
	}

	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		if (namespaceURI == null) {
			return null;
		} else if (!namespaceURI.equals("http://live-e.org/DataType/2007/03/")) {
			return null;
		}
		if (xml.getLocalName().equals("sValue")) {
			AbstractData val = DataFactory.getInstance().create("sValue");
			NamedNodeMap map = xml.getAttributes();			
			for (int i = 0, length = map.getLength(); i < length; i ++) {
				Node n = map.item(i);
				String name = n.getNodeName();
				String value = n.getNodeValue();
				val.setAttribute(name, value);
			}
			val.setTextContent(xml.getTextContent());
			return val;
		} else {
			return null;
		}
	}

}
