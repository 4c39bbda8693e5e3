/*
 * Builds a replicate data object from an adminReplicate element in the Administrator namespace.
 * Each child element is matched by namespace and local name to a parser from the parser factory:
 * adminConfig in the Administrator namespace, profileSchema and locales in the Schema namespace,
 * and sensorGroup in the DataType namespace. Each parsed result is appended, and the data object
 * sorts it into a slot. Unmatched children are skipped, and a non-matching root gives null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdminReplicateParser implements AbstractParser {

	public AdminReplicateParser() {
		super();
	}
	
	public String getParserName() {
		return "AdminReplicate";
	}
	
	public AbstractData parse(Element xml) throws Exception {
		
		if (!xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) return null;
		if (xml.getLocalName().equals("adminReplicate")) {
			
			//AdminReplicateData create
			AbstractData replicate = DataFactory.getInstance().create("adminReplicate"); 
			
			for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// A child element with no namespace gives null here and is skipped.
					String ns = element.getNamespaceURI();
					String tag = element.getLocalName();
					AbstractParser parser = null;
					if ("http://live-e.org/Administrator/2007/03/".equals(ns)) {
						if (tag.equals("adminConfig")) {
							parser = ParserFactory.getInstance().get("adminConfig");
						}
					}
					else if ("http://live-e.org/Schema/2007/03/".equals(ns)) {
						if (tag.equals("profileSchema")) {
							parser = ParserFactory.getInstance().get("profileSchema");
						} else if (tag.equals("locales")) {
							parser = ParserFactory.getInstance().get("localeCollection");
						}
					}
					else if (ns.equals("http://live-e.org/DataType/2007/03/")) {
						if (tag.equals("sensorGroup")) {
							parser = ParserFactory.getInstance().get("collection");
						}
					}
						
					// The parsed result goes to append without a null check, so a null from a
					// child parser reaches append.
					if (parser != null) {
						//Each Parser parse
						AbstractData data = parser.parse(element);
						//Each Data Append
						replicate.append(data);
					}
				}
			}
			//Return
			return replicate;
		}
		return null;
	}
}
