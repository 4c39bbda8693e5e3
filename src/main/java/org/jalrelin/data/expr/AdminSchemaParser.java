/*
 * Reads an adminSchema element in the Administrator namespace into an admin schema data object.
 * Child elements in the Schema namespace named profileSchema or locales go to the parsers
 * registered as profileSchema and localeCollection, and each result is appended. All other
 * children are ignored, and any other root element gives null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdminSchemaParser implements AbstractParser {

	public AdminSchemaParser() {
		super();
	}
	
	public String getParserName() {
		return "AdminSchema";
	}
	
	public AbstractData parse(Element xml) throws Exception {
		
		if (!xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) return null;
		if (xml.getLocalName().equals("adminSchema")) {
			
			//AdminSchemaData create
			AbstractData adminSchema = DataFactory.getInstance().create("adminSchema"); 
			
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// A namespace-less child element gives null and is skipped.
					String ns = element.getNamespaceURI();
					String tag = element.getLocalName();
					AbstractParser parser = null;
					if ("http://live-e.org/Schema/2007/03/".equals(ns)) {
						if (tag.equals("profileSchema")) {
							parser = ParserFactory.getInstance().get("profileSchema");
						} else if (tag.equals("locales")) {
							parser = ParserFactory.getInstance().get("localeCollection");
						} 
						
						// Other local names in the Schema namespace leave parser null and are
						// skipped.
						if (parser != null) {
							AbstractData data = parser.parse(element);
							adminSchema.append(data);
						}
					}
				}
			}
			//Return
			return adminSchema;
		}
		return null;
	}
}
