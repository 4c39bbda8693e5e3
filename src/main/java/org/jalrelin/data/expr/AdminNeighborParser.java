/*
 * Turns a neighbor element in the Administrator namespace into a neighbor data object. Each site
 * child element is handed to the parser registered as adminSite, and every non-null result is
 * appended. Elements with another namespace or local name give null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdminNeighborParser implements AbstractParser {
	
	public AdminNeighborParser() {
		super();
	}
	
	public String getParserName() {
		
		return "AdminNeighbor";
		
	}
	
	public AbstractData parse(Element xml) throws Exception {
		
		if (!xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) return null;
		
		if (xml.getLocalName().equals("neighbor")) {
			
			//AdminNeighborData create
			AbstractData adminNeighbor =
				DataFactory.getInstance().create("adminNeighbor");
			
			// Only element children named site are handled; text, comments and other elements are
			// skipped.
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					if (element.getLocalName().equals("site")) {
						//AdminSiteParser get
						AbstractParser siteParser =
							ParserFactory.getInstance().get("adminSite");
						//AdminSite Parser parse
						AbstractData site = siteParser.parse(element);
							
						// A null result from the site parser is not appended.
						if (site != null)
							adminNeighbor.append(site);

					}
				}
			}
			return adminNeighbor;
			
		}
		return null;
	}
}
