/*
 * Turns a rawArchiveCollection element in the replication namespace into the collection container,
 * returning null on any other namespace or local name. Each direct child element named rawArchive
 * is parsed by the parser registered as replicateRawArchive, and non-null results are appended in
 * document order. An exception from append, such as the size limit, ends the whole parse.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RawArchiveCollectionReplicationParser implements AbstractParser {
	public String getParserName() {
		return "RawArchiveCollectionReplication";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if (xml.getLocalName().equals("rawArchiveCollection")) {
				AbstractData rawArchiveCol = DataFactory.getInstance().create(
						"replicateRawArchiveCollection");
				// Only direct children are visited; text nodes and other element names are
				// skipped.
				for (Node node = xml.getFirstChild(); node != null; node = node
						.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element rawArchive = (Element) node;
						if (rawArchive.getLocalName().equals("rawArchive")) {

							AbstractParser parser = ParserFactory.getInstance()
									.get("replicateRawArchive");
							AbstractData child = parser.parse(rawArchive);
							if (child != null) {
								rawArchiveCol.append(child);
							}
						}
					}
				}
				return rawArchiveCol;
			}
		}
		return null;
	}
}
