/*
 * Holds one rawLatest record as five optional attributes (id, time, attrs, value and sValue) and
 * renders it as a rawLatest XML element or a JSON object. The attribute accessors map each name to
 * its field; unknown names are ignored on write and read back as null. A null field is left out of
 * the attribute map, the XML and the JSON alike.
 */
package org.jalrelin.data.replicate;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Element;

public class RawLatestReplicationData implements AbstractData {
	
	/**
	 * time and attrs are kept as plain objects. id, value and sValue are cast to String in
	 * setAttribute, so a non-String value for those names throws ClassCastException.
	 */
	String m_ID = null;
	Object m_Time = null;
	Object m_Attrs = null;
	String m_Value = null;
	String m_SValue = null;
	
	protected RawLatestReplicationData() {
	}
	
	/**
	 * A record is a leaf: append and remove do nothing, and getChildren returns null.
	 */
	public void append(AbstractData child) {
	}

	public Object getAttribute(String name) {
		if(name == null) return null;
		if(name.equals("id")) return m_ID;
		else
		if(name.equals("time")) return m_Time; 
		else
		if(name.equals("attrs")) return m_Attrs;
		else
		if(name.equals("value")) return m_Value;
		else
		if(name.equals("sValue")) return m_SValue;
		return null;
	}

	public Map getAttributes() {
		// Hashtable rejects null values, so each field is added only when it is set. The map is
		// built fresh on each call, and writing to it does not change the record.
		Map attrs = new java.util.Hashtable();
		if(m_ID != null) attrs.put("id", m_ID);
		if(m_Time != null) attrs.put("time", m_Time);
		if(m_Attrs != null) attrs.put("attrs", m_Attrs);
		if(m_Value != null) attrs.put("value", m_Value);
		if(m_SValue != null) attrs.put("sValue", m_SValue);
		return attrs;
	}

	public Collection getChildren() {
		return null;
	}

	public String getDataType() {
		return "RawLatestReplication";
	}

	public String getPublicDataType() {
		return "rawLatest";
	}

	public String getTextContent() {
		return null;
	}

	public void remove(AbstractData child) {
	}

	/**
	 * Clearing a field removes that attribute from getAttributes, the XML and the JSON. A null or
	 * unknown name changes nothing.
	 */
	public void removeAttribute(String name) {
		if(name == null) return;
		if(name.equals("id")) m_ID = null;
		else
		if(name.equals("time")) m_Time = null; 
		else
		if(name.equals("attrs")) m_Attrs = null;
		else
		if(name.equals("value")) m_Value = null;
		else
		if(name.equals("sValue")) m_SValue = null;
	}

	public void setAttribute(String name, Object value) {
		if(name == null) return;
		if(name.equals("id")) m_ID = (String)value;
		else
		if(name.equals("time")) m_Time = value; 
		else
		if(name.equals("attrs")) m_Attrs = value;
		else
		if(name.equals("value")) m_Value = (String)value;
		else
		if(name.equals("sValue")) m_SValue = (String)value;

	}

	public void setTextContent(String text) {
	}

	public org.w3c.dom.Element getXml(org.w3c.dom.Document doc) {
	    AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public org.w3c.dom.Element getXml(org.w3c.dom.Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element element = doc.createElementNS(ns, "rawLatest");
		// The id is written as is, while the other four values pass through the formatter's
		// toXMLEntityString first.
		if(m_ID != null) element.setAttribute("id", m_ID);
		if(m_Time != null) element.setAttribute("time", fm.toXMLEntityString(m_Time));
		if(m_Attrs != null) element.setAttribute("attrs", fm.toXMLEntityString(m_Attrs));
		if(m_Value != null) element.setAttribute("value", fm.toXMLEntityString(m_Value));
		if(m_SValue != null) element.setAttribute("sValue", fm.toXMLEntityString(m_SValue));
		return element;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			// Each put is guarded, so unset fields produce no key. A JSON error is printed and the
			// partial object is returned.
			if(m_ID != null) result.put("id", m_ID);
			if(m_Time != null) result.put("time", m_Time);
			if(m_Attrs != null) result.put("attrs", m_Attrs);
			if(m_Value != null) result.put("value", m_Value);
			if(m_SValue != null) result.put("sValue", m_SValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

}
