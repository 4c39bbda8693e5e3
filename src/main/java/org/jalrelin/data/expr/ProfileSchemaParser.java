/*
 * Builds a profileSchema data object from a profileSchema element in the schema namespace, parsing
 * each schema child element with the parser registered under schema.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProfileSchemaParser implements AbstractParser {
	public String getParserName() {
		return "ProfileSchema";
	}
	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		if (!namespaceURI.equals("http://live-e.org/Schema/2007/03/")) return null;
		if (!xml.getLocalName().equals("profileSchema")) return null;
		
		AbstractData profileSchema = DataFactory.getInstance().create("profileSchema");
		Node node = xml.getFirstChild();
		Element element = null;
		while (node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element)node;
				// Only the local name is checked here; SchemaParser still returns null for a
				// schema element in another namespace, and such nulls are dropped below.
				if(element.getLocalName().equals("schema")){
					AbstractParser schemaParser = ParserFactory.getInstance().get("schema");
					AbstractData schema = schemaParser.parse((Element)element);
					if(schema != null){
						profileSchema.append(schema);
					}
				}
			}
			node = node.getNextSibling();
		}
		return profileSchema;
	}
}
