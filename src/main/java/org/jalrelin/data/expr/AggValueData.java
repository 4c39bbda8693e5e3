/*
 * Holds one aggregated value: a text payload plus attributes, where timeScope and aggType are kept
 * both in their own fields and in the shared attribute map. getAttribute reads those two names
 * from the fields and every other name from the map, while both serializers read only the map and
 * the text. getXml builds an aggValue element in the data-type namespace, and getJSON builds a
 * flat object. The value has no children, so append and remove change nothing.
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
 * AggValueData is the data class for aggValue element.
 */
public class AggValueData 
	implements AbstractData {
	
	String m_TimeScope = "";
	
	String m_AggType = "";
	
	String m_Value = "";
	
	/**
	 * Hashtable rejects null keys and null values, which is why setAttribute stores nothing when
	 * the value is null.
	 */
	Map m_Attributes = new Hashtable();
	
	protected AggValueData() {
	}
	
	public void append(AbstractData child) {
		return;
	}
	
	/**
	 * A fresh object answers "" for timeScope even though the map has no entry, so getXml emits no
	 * timeScope attribute until setAttribute is called.
	 */
	public Object getAttribute(String name) {
		if (name == null) {
			return null;
		}
		if (name.equals("timeScope")) {
			return m_TimeScope;
		} else if (name.equals("aggType")) {
			return m_AggType;
		} else {
			return m_Attributes.get(name);
		}
	}
	
	/**
	 * The live map is returned, so a caller's put or remove shows up in getXml and getJSON output
	 * but does not update m_TimeScope or m_AggType.
	 */
	public Map getAttributes() {
		return m_Attributes;
	}
	
	public Collection getChildren() {
		return null;
	}
	
	public String getDataType() {
		return "AggValue";
	}
	
	public String getPublicDataType() {
		return "aggValue";
	}
	
	public String getTextContent() {
		return m_Value;
	}
	
	public void remove(AbstractData child) {
		return;
	}
	
	public void removeAttribute(String name) {
		if (name == null) {
			return;
		}
		if (name.equals("timeScope")) {
			m_TimeScope = null;
		} else if (name.equals("aggType")) {
			m_AggType = null;
		}
		m_Attributes.remove(name);
	}
	
	/**
	 * For timeScope or aggType the value is cast to String, so any other type throws
	 * ClassCastException. A null value still sets the field to null but leaves any earlier map
	 * entry in place.
	 */
	public void setAttribute(
		String name, Object value) {
		if (name == null) {
			return;
		}
		if (name.equals("timeScope")) {
			m_TimeScope = (String) value;
		} else if (name.equals("aggType")) {
			m_AggType = (String) value;
		}
		if (value != null) {
			m_Attributes.put(name, value);
		}
	}
	
	public void setTextContent(String text) {
		m_Value = text;
	}
	
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter
			= AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	public Element getXml(
		Document doc,
		AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataType/2007/03/";
		Element val = doc.createElementNS(ns, "aggValue");
		//set the attributes
		Iterator itr = m_Attributes.keySet().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				String key = (String) obj;
				String value 
					= fm.toXMLEntityString(m_Attributes.get(key));
				val.setAttribute(key, value);
			}
		}
		//set the value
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
					String value 
						= AbstractDataFormatter.getGlobalInstance().toJSONEntityString(m_Attributes.get(key));
					result.put(key, value);
				}
			}
			//set the value
			result.put("aggValue", m_Value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}
	
}
