/*
 * Builds a sensor collection data object from a sensorGroup element, accepting two forms chosen by
 * namespace: class collection inside the data type namespace, or class root in any other namespace
 * or none. In both, each sensorGroup child element is parsed by the parser registered under
 * combined and appended; text and other non-element nodes are skipped.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SensorCollectionParser implements AbstractParser {
	public String getParserName() {
		return "SensorCollection";
	}
	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		if (namespaceURI != null && namespaceURI.equals("http://live-e.org/DataType/2007/03/")) {
			if (!xml.getLocalName().equals("sensorGroup") || !xml.getAttribute("class").equals("collection")) return null;
			AbstractData collection = DataFactory.getInstance().create("collection");
			Node node = xml.getFirstChild();
			Element element = null;
			while (node != null) {
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					if(element.getLocalName().equals("sensorGroup")){
						AbstractParser combinedParser = ParserFactory.getInstance().get("combined");
						AbstractData combined = combinedParser.parse(element);
						// Child results that are null are dropped; an exception from append, such
						// as the size limit error of SensorCollectionData, passes out of parse.
						if(combined != null) collection.append(combined);
					}
				}
				node = node.getNextSibling();
			}
			return collection;
		} else {
			// Elements outside the data type namespace are accepted as a "root" sensor group
			if (!xml.getLocalName().equals("sensorGroup") || !xml.getAttribute("class").equals("root")) return null;
			AbstractData collection = DataFactory.getInstance().create("collection");
			Node node = xml.getFirstChild();
			Element element = null;
			while (node != null) {
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					if (element.getLocalName().equals("sensorGroup")){
						AbstractParser combinedParser = ParserFactory.getInstance().get("combined");
						AbstractData combined = combinedParser.parse(element);
						if(combined != null) collection.append(combined);
					}
				}
				node = node.getNextSibling();
			}
			return collection;
		}
	}
}
