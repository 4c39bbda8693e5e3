/*
 * Holds one profile-element replication record as five optional fields (id, created, expired,
 * sensorType, attrs) and writes it out as a profileElement XML element. Values arrive through
 * setAttribute, usually from the profile-element parser, and are read back by key or as a map. A
 * field left null is omitted from the map and the XML. The record is a leaf, so child and text
 * operations do nothing.
 */
package org.jalrelin.data.replicate;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileElementReplicationData implements AbstractData {

	// data type : (id, created, expired, sensorType, attrs)
	String m_ID = null;
	/**
	 * created and expired accept any object; the formatter decides how they are written to XML.
	 */
	Object m_Created = null;
	Object m_Expired = null;
	String m_SensorType = null;
	String m_Attrs = null;

	protected ProfileElementReplicationData() {

	}

	public void append(AbstractData child) {
		// not need to do anything

	}

	public Object getAttribute(String key) {
		if (key == null)
			return null;
		if (key.equals("id"))
			return m_ID;
		if (key.equals("created"))
			return m_Created;
		if (key.equals("expired"))
			return m_Expired;
		if (key.equals("sensorType"))
			return m_SensorType;
		if (key.equals("attrs"))
			return m_Attrs;
		return null;
	}

	/**
	 * Builds a new Hashtable on each call holding only the non-null fields, which is required
	 * because Hashtable rejects null values.
	 */
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_ID != null)
			attrs.put("id", m_ID);
		if (m_Created != null)
			attrs.put("created", m_Created);
		if (m_Expired != null)
			attrs.put("expired", m_Expired);
		if (m_SensorType != null)
			attrs.put("sensorType", m_SensorType);
		if (m_Attrs != null)
			attrs.put("attrs", m_Attrs);
		return attrs;
	}

	public Collection getChildren() {
		// No children
		return null;
	}

	public String getDataType() {
		return "ProfileElementReplication";
	}
	
	public String getPublicDataType() {
		return "profileElement";
	}
	
	public String getTextContent() {
		// No child content
		return null;

	}

	public void remove(AbstractData child) {
		// not need to do anything

	}

	public void removeAttribute(String key) {
		if (key == null)
			return;
		if (key.equals("id"))
			m_ID = null;
		else if (key.equals("created"))
			m_Created = null;
		else if (key.equals("expired"))
			m_Expired = null;
		else if (key.equals("sensorType"))
			m_SensorType = null;
		else if (key.equals("attrs"))
			m_Attrs = null;
	}

	/**
	 * id, sensorType and attrs are cast to String, so a non-String value for those keys throws
	 * ClassCastException. Unknown keys and a null key are ignored. Passing a null value clears a
	 * field just as removeAttribute does.
	 */
	public void setAttribute(String key, Object value) {
		if (key == null)
			return;
		if (key.equals("id"))
			m_ID = (String) value;
		else if (key.equals("created"))
			m_Created = value;
		else if (key.equals("expired"))
			m_Expired = value;
		else if (key.equals("sensorType"))
			m_SensorType = (String) value;
		else if (key.equals("attrs"))
			m_Attrs = (String) value;
	}

	public void setTextContent(String txt) {
		// not need to do anything
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter
				.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	/**
	 * id is written unchanged, while the other four fields go through the formatter's
	 * toXMLEntityString.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element element = doc.createElementNS(ns, "profileElement");
		if (m_ID != null)
			element.setAttribute("id", m_ID);
		if (m_Created != null) {
			element.setAttribute("created", fm.toXMLEntityString(m_Created));

		}
		if (m_Expired != null) {
			element.setAttribute("expired", fm.toXMLEntityString(m_Expired));
		}

		if (m_SensorType != null) {
			element.setAttribute("sensorType", fm.toXMLEntityString(m_SensorType));
		}

		if (m_Attrs != null) {
			element.setAttribute("attrs", fm.toXMLEntityString(m_Attrs));
		}

		return element;
	}

	/**
	 * No JSON form is built for this record; both overloads return null.
	 */
	public JSONObject getJSON() {
		return null;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}
}
