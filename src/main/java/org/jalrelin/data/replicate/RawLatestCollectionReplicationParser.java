/*
 * Turns a rawLatestCollection element into a collection data object. It parses each direct
 * rawLatest child element with the rawLatest parser obtained from the parser factory and appends
 * each result to a collection created by the data factory.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RawLatestCollectionReplicationParser implements AbstractParser {

	@Override
	public String getParserName() {
		return "RawLatestCollectionReplication";
	}

	@Override
	public AbstractData parse(Element xml) throws Exception {
		// An element in another namespace, or with another local name, gives null rather than an
		// error.
		if(xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if(xml.getLocalName().equals("rawLatestCollection")) {
				AbstractData rawLatestCol = DataFactory.getInstance().create("replicateRawLatestCollection");
				Node node = xml.getFirstChild();
				// Only direct children are visited. Text, comments and elements with other names
				// are skipped, and an append past the error limit throws out of parse.
				while(node != null) {
					if(node.getNodeType() == Node.ELEMENT_NODE) {
						Element rawLatest = (Element)node;
						if(rawLatest.getLocalName().equals("rawLatest")) {
							AbstractParser parser = ParserFactory.getInstance().get("replicateRawLatest");
							AbstractData child = parser.parse(rawLatest);
							if(child != null) rawLatestCol.append(child);
						}
					}
					node = node.getNextSibling();
				}
				return rawLatestCol;
			}
			else
				return null;
		}
		else
			return null;
	}
	
}
