/*
 * Rebuilds a redirectTo object from a DOM element. It returns null unless the element is
 * redirectTo in the Query namespace. Each site child in the Administrator namespace is parsed by
 * the adminSite parser from ParserFactory and appended. Text, comments and all other elements are
 * skipped.
 */
package org.jalrelin.data.query;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RedirectToParser implements AbstractParser {

	public String getParserName() {
		return "RedirectTo";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/Query/2007/03/")) {
			if (xml.getLocalName().equals("redirectTo")) {
				AbstractData redirectTo = DataFactory.getInstance().create("redirectTo");

				for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element child = (Element)node;
						String ns = child.getNamespaceURI();
						String tag = child.getLocalName();
						AbstractParser parser = null;
						// Only site elements from the Administrator namespace are parsed; every
						// other element is skipped.
						if (ns.equals("http://live-e.org/Administrator/2007/03/")) {
							if (tag.equals("site")) {
								parser = ParserFactory.getInstance().get("adminSite");
							}
						}
						if (parser != null) {
							// Parser exceptions propagate to the caller; a null result is ignored
							// by append.
							AbstractData data = parser.parse(child);
							redirectTo.append(data);
						}
					}
				}

				return redirectTo;
			}
		}
		return null;
	}

}
