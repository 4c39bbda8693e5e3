/*
 * Turns a profileElementArchive element in the replication namespace into the archive container,
 * returning null when the namespace or local name does not match. Each direct child element named
 * profileElement is handed to the parser registered as replicateProfileElement. Non-null results
 * are appended in document order, while text nodes and other element names are skipped.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProfileElementArchiveReplicationParser implements AbstractParser {

	public String getParserName() {
		return "ProfileElementArchiveReplication";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if (xml.getLocalName().equals("profileElementArchive")) {
				AbstractData profileElementCol = DataFactory.getInstance()
						.create("replicateProfileElementArchive");
				// Only direct children are visited; profileElement elements nested deeper are not
				// parsed.
				for (Node node = xml.getFirstChild(); node != null; node = node
						.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element profileElement = (Element) node;
						if (profileElement.getLocalName().equals("profileElement")) {

							AbstractParser parser = ParserFactory.getInstance()
									.get("replicateProfileElement");
							AbstractData child = parser.parse(profileElement);
							if (child != null) {
								// An OutOfMaxSizeJalreLinException from append aborts the whole
								// parse, and the partial container is discarded.
								profileElementCol.append(child);
							}

						}
					}
				}

				return profileElementCol;

			}
		}
		return null;
	}
}
