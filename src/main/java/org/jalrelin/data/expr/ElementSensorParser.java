/*
 * Turns a sensor element into the factory's "element" data object, or returns null when the local
 * name is not sensor. There are two branches: an element in the data-type namespace drops a copied
 * "xmlns" attribute, and any other or absent namespace renames "location" to "organization". Both
 * branches copy every DOM attribute, then pass value, sValue and aggValue child elements to the
 * matching parser from ParserFactory. Non-null results are appended in document order, and any
 * exception from a child parser or from append aborts the whole parse.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ElementSensorParser creates the data object of sensor elements in XML.
 */
public class ElementSensorParser
	implements AbstractParser {
	
	public String getParserName() {
		return "ElementSensor";
	}
	
	public AbstractData parse(Element xml) 
		throws Exception {
		String namespaceURI;
		// A null namespace fails this test and takes the else branch below.
		if ((namespaceURI = xml.getNamespaceURI()) != null
			&& namespaceURI.equals("http://live-e.org/DataType/2007/03/")) {
			if (xml.getLocalName().equals("sensor")) {
				AbstractData element 
					= DataFactory
						.getInstance().create("element");
				NamedNodeMap map = xml.getAttributes();
				int length = map.getLength();
				for (int i = 0; i < length; i++) {
					Node n = map.item(i);
					// getNodeName gives the qualified name, so a prefixed attribute is stored
					// under its prefix, such as xsi:type.
					String name = n.getNodeName();
					String value = n.getNodeValue();
					element.setAttribute(name, value);
				}
				// This runs after the loop so that a default namespace declaration copied in as an
				// attribute is not written back out as an ordinary attribute. Prefixed
				// declarations such as xmlns:x stay in the map.
				element.removeAttribute("xmlns");
				Node node = xml.getFirstChild();
				while (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) node;
						// Text, comment and other non-element nodes are skipped, as are child
						// elements with other local names.
						String tagName = childElement.getLocalName();
						if (tagName.equals("value")) {
							AbstractParser value_parser
								= ParserFactory
									.getInstance().get("value");
							AbstractData value = value_parser.parse(childElement);
							if (value != null) {
								// append may throw OutOfMaxSizeJalreLinException, which stops the
								// parse; declared as Exception.
								element.append(value);
							}
						} else if (tagName.equals("sValue")) {
							AbstractParser svalue_parser
								= ParserFactory
									.getInstance().get("sValue");
							AbstractData svalue 
								= svalue_parser.parse(childElement);
							if (svalue != null) {
								element.append(svalue);
							}
	                    } else if (tagName.equals("aggValue")) {
							AbstractParser aggvalue_parser
								= ParserFactory
									.getInstance().get("aggValue");
							AbstractData aggvalue 
								= aggvalue_parser.parse(childElement);
							if (aggvalue != null) {
								element.append(aggvalue);
							}
						}
					}
					node = node.getNextSibling();
				}
				return element;
			} else {
				return null;
			}
		} else {
			if (xml.getLocalName().equals("sensor")) {
				AbstractData element 
					= DataFactory
						.getInstance().create("element");
				NamedNodeMap map = xml.getAttributes();
				int length = map.getLength();
				for (int i = 0; i < length; i++) {
					Node n = map.item(i);
					String name = n.getNodeName();
					String value = n.getNodeValue();
					// With location="X" the object stores organization="X". If the element has
					// both attributes, whichever one the NamedNodeMap lists later overwrites the
					// other.
					if (name.equals("location")) {
						//store location under the name organization
						name = "organization";
					}
					element.setAttribute(name, value);
				}
				Node node = xml.getFirstChild();
				while (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) node;
						String tagName = childElement.getLocalName();
						if (tagName.equals("value")) {
							AbstractParser value_parser
								= ParserFactory
									.getInstance().get("value");
							AbstractData value = value_parser.parse(childElement);
							if (value != null) {
								element.append(value);
							}
						} else if (tagName.equals("sValue")) {
							AbstractParser svalue_parser
								= ParserFactory
									.getInstance().get("sValue");
							AbstractData svalue 
								= svalue_parser.parse(childElement);
							if (svalue != null) {
								element.append(svalue);
							}
	                    } else if (tagName.equals("aggValue")) {
							AbstractParser aggvalue_parser
								= ParserFactory
									.getInstance().get("aggValue");
							AbstractData aggvalue 
								= aggvalue_parser.parse(childElement);
							if (aggvalue != null) {
								element.append(aggvalue);
							}
						}
					}
					node = node.getNextSibling();
				}
				return element;
			} else {
				return null;
			}
		}
	}
	
}
