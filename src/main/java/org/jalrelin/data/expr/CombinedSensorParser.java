package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * CombinedSensorParser creates the data object of combined sensors in XML.
 */
public class CombinedSensorParser
	implements AbstractParser {

	public String getParserName() {
		return "CombinedSensor";
	}

	/**
	 * Returns null when the tag is not "sensorGroup". Every attribute is copied, "class" and
	 * namespace declarations included; "sensor" children go to the element parser.
	 */
	public AbstractData parse(Element xml)
		throws Exception {
		// Unlike ValueParser, the namespace is not checked.
		if (!xml.getLocalName().equals("sensorGroup")) {
			return null;
		}
		AbstractData combined = DataFactory.getInstance().create("combined");
		NamedNodeMap map = xml.getAttributes();
		for (int i = 0, length = map.getLength(); i < length; i++) {
			Node n = map.item(i);
			combined.setAttribute(n.getNodeName(), n.getNodeValue());
		}
		// Looked up once per call and used for every sensor child.
		AbstractParser element_parser = ParserFactory.getInstance().get("element");
		for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Text, comments and other child tags are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE
				&& ((Element) node).getLocalName().equals("sensor")) {
				AbstractData element = element_parser.parse((Element) node);
				// Sensors the element parser rejects are left out without error.
				if (element != null) {
					combined.append(element);
				}
			}
		}
		return combined;
	}
}
