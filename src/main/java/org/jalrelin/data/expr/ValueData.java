/*
 * Stores one string value with optional named attributes. It writes them as a value element in the
 * data-type namespace, with each attribute passed through the formatter, or as a JSON object whose
 * keys are the attribute names plus value. Apart from the element and key names it behaves like
 * the sValue model. Its append and remove do nothing because it has no children.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model the notion, the value is a string
 * 
 */
public class ValueData implements AbstractData {
	String m_Value = "";
	/**
	 * Hashtable throws on null keys or values, so setAttribute ignores a null name or value
	 * instead of storing it.
	 */
	Map m_Attributes = new Hashtable();

	/**
	 * Prevent non-parser to create instance of this class directly
	 * One should use DataFactory abstractly
	 */
	protected ValueData(){}
	
	public void append(AbstractData child) {}

	public Object getAttribute(String name) {
		if (name == null) return null;
		return m_Attributes.get(name);
	}

	public Map getAttributes() {
		return m_Attributes;
	}

	public Collection getChildren() {
		return null;
	}

	public String getDataType() {
		return "Value";
	}

	public String getPublicDataType() {
		return "value";
	}

	public String getTextContent() {
		return m_Value;
	}

	public void remove(AbstractData child) {}

	public void removeAttribute(String name) {
		if (name != null) {
			m_Attributes.remove(name);
		}
	}

	public void setAttribute(String name, Object value) {
		if (name != null && value != null) {
			m_Attributes.put(name, value);
		}
	}

	public void setTextContent(String text) {
		m_Value = text;
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataType/2007/03/";
		Element val = doc.createElementNS(ns, "value");
		// Hashtable gives no stable key order, so attribute order in the element can differ from
		// the order the attributes were set.
		Iterator itr = m_Attributes.keySet().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				String key = (String) obj;
				String value = fm.toXMLEntityString(m_Attributes.get(key));
				val.setAttribute(key, value);
			}
		}
		val.setTextContent(m_Value);
		return val;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_Attributes.keySet().iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					String key = (String) obj;
					// Uses the global formatter, because this overload takes none.
					String value = AbstractDataFormatter.getGlobalInstance().toJSONEntityString(m_Attributes.get(key));
					result.put(key, value);
				}
			}
			// Put last, so it replaces any attribute that is also called value. For example,
			// attributes {unit:"mm"} with text "12" give {"unit":"mm","value":"12"}.
			result.put("value", m_Value);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

}
