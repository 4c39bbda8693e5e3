/*
 * Turns a sensorCombinedCollection element into a collection data object. It parses each direct
 * sensorCombined child element with the parser the factory supplies and appends each result to a
 * collection created by the data factory.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SensorCombinedCollectionReplicationParser implements AbstractParser {

	@Override
	public String getParserName() {
		return "SensorCombinedCollectionReplication";
	}

	@Override
	public AbstractData parse(Element xml) throws Exception {
		// An element in another namespace, or with another local name, gives null rather than an
		// error.
		if(xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if(xml.getLocalName().equals("sensorCombinedCollection")) {
				AbstractData sensorCombinedCol = DataFactory.getInstance().create("replicateSensorCombinedCollection");
				Node node = xml.getFirstChild();
				// Only direct children are visited. Text, comments and elements with other names
				// are skipped.
				while(node != null) {
					if(node.getNodeType() == Node.ELEMENT_NODE) {
						Element sensorCombined = (Element)node;
						if(sensorCombined.getLocalName().equals("sensorCombined")) {
							AbstractParser parser = ParserFactory.getInstance().get("replicateSensorCombined");
							AbstractData child = parser.parse(sensorCombined);
							// A child the parser returns as null is left out, and an append past
							// the error limit throws out of parse.
							if(child != null) sensorCombinedCol.append(child);
						}
					}
					node = node.getNextSibling();
				}
				return sensorCombinedCol;
			}
			else 
				return null;
		}
		else 
			return null;
	}

}
