/*
 * Rebuilds a queryResponse object from a DOM element. It returns null unless the element is
 * queryResponse in the Query namespace. It copies non-empty name and domain attributes, then hands
 * child elements to parsers from ParserFactory: redirectTo in the Query namespace and site in the
 * Administrator namespace. Each parsed result is appended, and any other child is skipped.
 */
package org.jalrelin.data.query;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QueryResponseParser implements AbstractParser {

	public String getParserName() {
		return "QueryResponse";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/Query/2007/03/")) {
			if (xml.getLocalName().equals("queryResponse")) {
				AbstractData queryResponse = DataFactory.getInstance().create("queryResponse");
				String name = xml.getAttribute("name");
				String domain = xml.getAttribute("domain");

				// DOM getAttribute returns an empty string for a missing attribute, so the empty
				// check is what leaves unset attributes null.
				if (name != null && !name.equals(""))
					queryResponse.setAttribute("name", name);
				if (domain != null && !domain.equals(""))
					queryResponse.setAttribute("domain", domain);

				for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element child = (Element)node;
						String ns = child.getNamespaceURI();
						String tag = child.getLocalName();
						AbstractParser parser = null;
						// Comparing with the constant first keeps children that have no namespace
						// from throwing; they simply get no parser.
						if ("http://live-e.org/Query/2007/03/".equals(ns)) {
							if (tag.equals("redirectTo")) {
								parser = ParserFactory.getInstance().get("redirectTo");
							}
						} else if ("http://live-e.org/Administrator/2007/03/".equals(ns)) {
							if (tag.equals("site")) {
								parser = ParserFactory.getInstance().get("adminSite");
							}
						}
						if (parser != null) {
							// Exceptions from a child parser propagate out of parse, so one bad
							// child aborts the whole response.
							AbstractData data = parser.parse(child);
							queryResponse.append(data);
						}
					}
				}
				
				return queryResponse;
			}
		}
		return null;
	}



}
