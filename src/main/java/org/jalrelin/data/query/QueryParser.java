/*
 * Builds a query data object from a query element in the query namespace: non-empty name and
 * domain attributes are copied, then each direct child element named filter is parsed by the
 * filter parser from ParserFactory and appended in document order. Any other element yields null.
 */
package org.jalrelin.data.query;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QueryParser implements AbstractParser {

	@Override
	public String getParserName() {
		return "Query";
	}

	@Override
	public AbstractData parse(Element xml) throws Exception {
		final String NS = "http://live-e.org/Query/2007/03/";
		
		String nsURI = xml.getNamespaceURI();
		
		if (nsURI != null && nsURI.equals(NS)) {
			if (xml.getLocalName().equals("query")) {
				
				AbstractData query = DataFactory.getInstance().create("query");
				
				String name = xml.getAttribute("name");
				String domain = xml.getAttribute("domain");
				if (name != null && !name.equals("")) {
					query.setAttribute("name", name);
				}
				if (domain != null && !domain.equals("")) {
					query.setAttribute("domain", domain);
				}
				
				Node child = xml.getFirstChild();
				while (child != null) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element child_element = (Element)child;
						// Only direct children are scanned and non-element nodes are skipped; a
						// filter the parser rejects, such as one in another namespace, comes back
						// null and is left out.
						if (child_element.getLocalName().equals("filter")) {
							AbstractParser filter_parser = ParserFactory.getInstance().get("filter");
							AbstractData filter = filter_parser.parse(child_element);
							if (filter != null) {
								query.append(filter);
							}
						}
					}
					child = child.getNextSibling();
				}
				return query;
			}
		} 
		
		return null;
	}

}
