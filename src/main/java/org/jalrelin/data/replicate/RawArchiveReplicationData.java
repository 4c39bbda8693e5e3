/*
 * Holds one raw-archive replication record as five optional fields (id, time, attrs, value,
 * sValue) and renders it as a rawArchive XML element or as a flat JSON object. Values are set by
 * key, usually from the raw-archive parser. A null field is left out of the map, the XML and the
 * JSON. The record is a leaf, so child and text operations do nothing.
 */
package org.jalrelin.data.replicate;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RawArchiveReplicationData implements AbstractData {

	// data type : id, time, attrs, value, sValue
	String m_ID = null;
	/**
	 * time and attrs are declared as Object, but setAttribute only stores them through a String
	 * cast.
	 */
	Object m_Time = null;
	Object m_Attrs = null;
	String m_Value = null;
	String m_SValue = null;

	protected RawArchiveReplicationData() {
		

	}

	public void append(AbstractData child) {
		// leaf only 

	}

	public Object getAttribute(String key) {
		if (key == null)
			return null;
		if (key.equals("id"))
			return m_ID;
		if (key.equals("time"))
			return m_Time;
		if (key.equals("attrs"))
			return m_Attrs;
		if (key.equals("value"))
			return m_Value;
		if (key.equals("sValue"))
			return m_SValue;
		return null;
	}

	/**
	 * Builds a new Hashtable holding only the non-null fields, since Hashtable rejects null
	 * values.
	 */
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_ID != null)
			attrs.put("id", m_ID);
		if (m_Time != null)
			attrs.put("time", m_Time);
		if (m_Attrs != null)
			attrs.put("attrs", m_Attrs);
		if (m_Value != null)
			attrs.put("value", m_Value);
		if (m_SValue != null)
			attrs.put("sValue", m_SValue);
		return attrs;
	}

	public Collection getChildren() {
		return null;
	}

	public String getDataType() {
		return "RawArchiveReplication";
	}
	
	public String getPublicDataType() {
		return "rawArchive";
	}

	public String getTextContent() {
		return null;
	}

	public void remove(AbstractData child) {

	}

	public void removeAttribute(String key) {
		if (key == null)
			return;
		if (key.equals("id"))
			m_ID = null;
		else if (key.equals("time"))
			m_Time = null;
		else if (key.equals("attrs"))
			m_Attrs = null;
		else if (key.equals("value"))
			m_Value = null;
		else if (key.equals("sValue"))
			m_SValue = null;
	}

	/**
	 * Every key casts its value to String, so a non-String value throws ClassCastException.
	 * Unknown keys and a null key are ignored, and a null value clears the field.
	 */
	public void setAttribute(String key, Object value) {
		if (key == null)
			return;
		if (key.equals("id"))
			m_ID = (String) value;
		else if (key.equals("time"))
			m_Time = (String) value;
		else if (key.equals("attrs"))
			m_Attrs = (String) value;
		else if (key.equals("value"))
			m_Value = (String) value;
		else if (key.equals("sValue"))
			m_SValue = (String) value;

	}

	public void setTextContent(String txt) {

	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	/**
	 * id is written unchanged, while the other four fields pass through the formatter's
	 * toXMLEntityString.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element element = doc.createElementNS(ns, "rawArchive");
		if (m_ID != null)
			element.setAttribute("id", m_ID);
		if (m_Time != null) {
			element.setAttribute("time", fm.toXMLEntityString(m_Time));
		}
		if (m_Attrs != null) {
			element.setAttribute("attrs", fm.toXMLEntityString(m_Attrs));
		}
		if (m_Value != null) {
			element.setAttribute("value", fm.toXMLEntityString(m_Value));
		}
		if (m_SValue != null) {
			element.setAttribute("sValue", fm.toXMLEntityString(m_SValue));
		}
		return element;
	}
	
	/**
	 * Puts each non-null field under its own key. On JSONException the stack trace is printed and
	 * the object built so far is returned.
	 */
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			if (m_ID != null)
				result.put("id", m_ID);
			if (m_Time != null)
				result.put("time", m_Time);
			if (m_Attrs != null)
				result.put("attrs", m_Attrs);
			if (m_Value != null)
				result.put("value", m_Value);
			if (m_SValue != null)
				result.put("sValue", m_SValue);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}
}
