/*
 * Turns a locale element in the schema namespace into a locale data object, copying its name and
 * code attributes.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

public class LocaleParser implements AbstractParser {
	public String getParserName() {
		return "Locale";
	}
	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		if (!namespaceURI.equals("http://live-e.org/Schema/2007/03/")) return null;
		if (!xml.getLocalName().equals("locale")) return null;

		AbstractData locale = DataFactory.getInstance().create("locale");
		// DOM returns an empty string for a missing attribute, so both fields end up set, possibly
		// to empty strings.
		String name = xml.getAttribute("name");
		String code = xml.getAttribute("code");
		locale.setAttribute("name", name);
		locale.setAttribute("code", code);
		return locale;
	}
}
