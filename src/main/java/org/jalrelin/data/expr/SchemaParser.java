/*
 * Reads a schema element in the schema namespace into a schema data object, copying only the
 * attributes that carry a value.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

public class SchemaParser implements AbstractParser {
	public String getParserName() {
		return "Schema";
	}
	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		if (!namespaceURI.equals("http://live-e.org/Schema/2007/03/")) return null;
		if (!xml.getLocalName().equals("schema")) return null;

		AbstractData	schema				= DataFactory.getInstance().create("schema");
		String			name				= xml.getAttribute("name");
		String			type				= xml.getAttribute("type");
		String			value				= xml.getAttribute("value");
		String			multilanguage		= xml.getAttribute("multilanguage");
		String			description			= xml.getAttribute("description");
		String			visibility			= xml.getAttribute("visibility");
		String			clazz				= xml.getAttribute("class");
		String			delegate			= xml.getAttribute("delegate");
		// DOM gives an empty string for a missing attribute, so empty values are skipped and the
		// field stays null, which keeps it out of the XML and JSON output.
		if (name != null && !name.equals("")) schema.setAttribute("name", name);
		if (type != null && !type.equals("")) schema.setAttribute("type", type);
		if (value != null && !value.equals("")) schema.setAttribute("value", value);
		if (clazz != null && !clazz.equals("")) schema.setAttribute("class", clazz);
		// multilanguage is kept only when it is exactly true; any other text, such as TRUE or yes,
		// leaves the field null.
		if (multilanguage != null && multilanguage.equals("true")) schema.setAttribute("multilanguage", "true");
		if (description != null && !description.equals("")) schema.setAttribute("description", description);
		if (visibility != null && !visibility.equals("")) schema.setAttribute("visibility", visibility);
		if (delegate != null && !delegate.equals("")) schema.setAttribute("delegate", delegate);
		return schema;
	}
}
