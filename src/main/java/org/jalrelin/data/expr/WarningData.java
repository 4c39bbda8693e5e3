package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A warning with a "type" attribute and text content
 * 
 * {@code
 *  <element name="warning" type="codeType"/>
 *	<complexType name="codeType"> 
 *		<attribute name="type" type="reference"/>
 *	</complexType>
 * }
 */
public class WarningData implements AbstractData {
	/**
	 * @see AbstractData#append(AbstractData)
	 */
	public void append(AbstractData child) {
		// do nothing
		
	}

	/**
	 * In this context, the attribute value is a string.
	 * @see AbstractData#getAttribute(String)
	 * 
	 */	
	public Object getAttribute(String name) {
		// Only "type" is supported; any other name returns null.
		if (name == null) return null;
		if (name.equals("type")) {
			return m_Type;
		} else {
			return null;
		}			
	}

	/**
	 * @see AbstractData#getAttributes()
	 */
	public Map getAttributes() {
		// A new map is built on each call, so changing it does not change the warning.
		Map attrs = new Hashtable();
		if (m_Type != null) {
			attrs.put("type", m_Type);
		}	
		return attrs;
	}

	/**
	 * @see AbstractData#getChildren()
	 */
	public Collection getChildren() {
		return null;
	}
	
	/**
	 * @see AbstractData#getDataType()
	 * @see AbstractData#getPublicDataType()
	 */
	public String getDataType() {return "Warning"; }
	public String getPublicDataType() { return "warning"; }
		
	/**
	 * @see AbstractData#getTextContent()
	 */
	String m_TextContent;
	public String getTextContent() {
		return m_TextContent;
	}		
	
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	/**
	 * Only the type attribute is written; m_TextContent is not written.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://sensor-data.example/Warning/2007/03/";
		Element server = doc.createElementNS(ns, "warning");
		if (m_Type != null) {
			server.setAttribute("type", fm.toXMLEntityString(m_Type));
		}		
		return server;
	}

	/**
	 * The JSON also leaves out the text content; a warning with no type gives an empty object.
	 */
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {			
			if (m_Type != null) {
				result.put("type", m_Type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	/**
	 * @see AbstractData#remove(AbstractData)
	 */
	public void remove(AbstractData child) {		
		
	}

	/**
	 * @see AbstractData#removeAttribute(String)
	 */
	public void removeAttribute(String name) {
		if (name == null) return;
		if (name.equals("type")) {
			m_Type = null;
		}
	}

	String m_Type;
	/**
	 * @see AbstractData#setAttribute(String, Object)
	 */
	public void setAttribute(String name, Object value) {
		if (name == null) return;
		if (name.equals("type")) {
			// The cast means a value that is not a String throws ClassCastException; null clears
			// the type.
			m_Type = (String) value;
		}
	}

	/**
	 * @see AbstractData#setTextContent(String)
	 */
	public void setTextContent(String text) {
		m_TextContent = text;
	}

}
