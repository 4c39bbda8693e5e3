/*
 * Holds a locale as two string attributes, name and code, behind the generic data interface, and
 * writes them out as a locale element in the schema namespace or as a JSON object. Children and
 * text content are not supported: the related methods do nothing or return null.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LocaleData implements AbstractData {
	String m_Name;
	String m_Code;
	/**
	 * A new locale starts with empty strings, not null, so it still writes both attributes until
	 * they are set or removed.
	 */
	protected LocaleData() {
		m_Name = "";
		m_Code = "";
	}
	public void append(AbstractData child) {
	}
	public Object getAttribute(String name) {
		if (name == null) return null;
		if (name.equals("name")) return m_Name;
		if (name.equals("code")) return m_Code;
		return null;
	}
	/**
	 * The null checks are needed because Hashtable rejects null values; a removed attribute is
	 * simply left out of the map.
	 */
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_Name != null) attrs.put("name", m_Name);
		if (m_Code != null) attrs.put("code", m_Code);
		return attrs;
	}
	public Collection getChildren() {
		return null;
	}
	public String getDataType() {
		return "Locale";
	}
	public String getPublicDataType() {
		return "locale";
	}
	public String getTextContent() {
		return null;
	}
	public void remove(AbstractData child) {
	}
	public void removeAttribute(String name) {
		if (name == null) return;
		if (name.equals("code")) m_Code = null;
		else if (name.equals("name")) m_Name = null;
	}
	/**
	 * Only name and code are stored and other names are ignored; a value that is not a String
	 * fails the cast with a ClassCastException.
	 */
	public void setAttribute(String name, Object value) {
		if (name == null) return;
		if (name.equals("code")) m_Code = (String)value;
		else if (name.equals("name")) m_Name = (String)value;
	}
	public void setTextContent(String text) {
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		Element locale = doc.createElementNS(ns, "locale");
		if (m_Name != null) locale.setAttribute("name", fm.toXMLEntityString(m_Name));
		if (m_Code != null) locale.setAttribute("code", fm.toXMLEntityString(m_Code));
		return locale;
	}
    /**
     * Unlike getXml, values are written as they are, without the formatter; a JSONException is
     * printed and the object built so far is returned.
     */
    public JSONObject getJSON() {
    	JSONObject result = new JSONObject();
		try {
	    	if (m_Name != null) result.put("name", m_Name);
	    	if (m_Code != null) result.put("code", m_Code);
		} catch (JSONException e) {e.printStackTrace();}
    	return result;
    }
    public JSONObject getJSON(AbstractDataFormatter fm) {
    	return null;
    }
}
