package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parse a numeric value
 * 
 */
public class ValueParser implements AbstractParser {

	/**
	 * The tag this parser reads, which is also the DataFactory name of the data it creates.
	 */
	private final String m_Tag;

	public ValueParser() {
		this("value");
	}

	/**
	 * Subclasses choose the tag, which also names the data they create.
	 */
	protected ValueParser(String tag) {
		m_Tag = tag;
	}

	public String getParserName() {
		return "Value";
	}

	/**
	 * Returns null when the element has another tag or is in a namespace other than DataType; an
	 * element without a namespace is the legacy form and is read too.
	 */
	public AbstractData parse(Element xml) throws Exception {
		String namespaceURI = xml.getNamespaceURI();
		// A null namespace passes this check and goes on to the tag test.
		if (namespaceURI != null && !namespaceURI.equals("http://live-e.org/DataType/2007/03/")) {
			return null;
		}
		if (!xml.getLocalName().equals(m_Tag)) {
			return null;
		}
		AbstractData val = DataFactory.getInstance().create(m_Tag);
		NamedNodeMap map = xml.getAttributes();
		// Attributes are copied by qualified name with their text unchecked.
		for (int i = 0, length = map.getLength(); i < length; i ++) {
			Node n = map.item(i);
			val.setAttribute(n.getNodeName(), n.getNodeValue());
		}
		// The text is kept unparsed, surrounding whitespace included.
		val.setTextContent(xml.getTextContent());
		return val;
	}

}
