/*
 * Builds a warning object from a warning element in the warning namespace, copying its type
 * attribute and text content; other elements give null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

/**
 * Parse a warning element
 * 
 * {@code
 *  <element name="warning" type="codeType"/>
 *	<complexType name="codeType"> 
 *		<attribute name="type" type="reference"/>
 *	</complexType>
 * }
 */
public class WarningParser implements AbstractParser {

	public String getParserName() {
		return "Warning";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (!"http://sensor-data.example/Warning/2007/03/".equals(xml.getNamespaceURI())) {
			return null;
		} else if (!xml.getLocalName().equals("warning")) {
			return null;
		}
		AbstractData warning = DataFactory.getInstance().create("warning");
		// Under DOM rules, a missing attribute comes back as an empty string, not null.
		String type = xml.getAttribute("type");
		String text = xml.getTextContent();
		warning.setAttribute("type", type);
		warning.setTextContent(text);
		return warning;
	}

}
