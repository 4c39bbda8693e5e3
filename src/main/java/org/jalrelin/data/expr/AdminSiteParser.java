/*
 * Parses a site element in the Administrator namespace into a site data object. The name and type
 * attributes are copied when present and non-empty. Each child element named server is parsed by
 * the parser registered as adminServer and appended if the result is non-null, and other roots
 * give null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdminSiteParser implements AbstractParser {
	
	public AdminSiteParser() {
		super();
	}
	
	public String getParserName() {
		
		return "AdminSite";
		
	}
	
	public AbstractData parse(Element xml) throws Exception {
		
		if (!xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) return null;
		
		if (xml.getLocalName().equals("site")) {
			
			//AdminSiteData create
			AbstractData adminSite =
				DataFactory.getInstance().create("adminSite");
			
			// DOM getAttribute reads a missing attribute as an empty string, hence the
			// empty-string checks.
			String name = xml.getAttribute("name");
			String type = xml.getAttribute("type");
			if (name != null && !name.equals("")) {
				adminSite.setAttribute("name", name);
			}
			if (type != null && !type.equals("")) {
				adminSite.setAttribute("type", type);
			}
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// Only the local name is checked here; a null from the registered server
					// parser is dropped below.
					if (element.getLocalName().equals("server")) {
						//AdminServerParser get
						AbstractParser serverParser =
							ParserFactory.getInstance().get("adminServer");
						//AdminServer Parser parse
						AbstractData server = serverParser.parse(element);
							
						if (server != null)
							adminSite.append(server);

					}
				}
			}
			return adminSite;
			
		}
		return null;
	}
}
