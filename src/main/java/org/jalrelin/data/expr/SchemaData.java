/*
 * Holds one schema entry as eight optional string attributes, read and written by name through the
 * generic data interface, and writes them to a schema element in the schema namespace or to a JSON
 * object. An attribute that is null is left out everywhere: in getAttributes, in the XML and in
 * the JSON, so removing an attribute drops it from every output. Children and text content are not
 * supported.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaData implements AbstractData {
	String m_Name;
	String m_Type;
	String m_Value;
	String m_Multilanguage;
	String m_Description;
	String m_Visibility;
	String m_Delegate;
	String m_Class;
	/**
	 * All fields start as null, so a fresh schema writes an empty schema element and an empty JSON
	 * object.
	 */
	public SchemaData() {
	}
	public void append(AbstractData child) {
	}
	/**
	 * Attribute names are matched exactly; for example, getAttribute of Name returns null, as does
	 * any name not in the list.
	 */
	public Object getAttribute(String name) {
		if (name == null) return null;
		if (name.equals("name")) return m_Name;
		if (name.equals("type")) return m_Type;
		if (name.equals("value")) return m_Value;
		if (name.equals("class")) return m_Class;
		if (name.equals("multilanguage")) return m_Multilanguage;
		if (name.equals("description")) return m_Description;
		if (name.equals("visibility")) return m_Visibility;
		if (name.equals("delegate")) return m_Delegate;
		return null;
	}
	/**
	 * Hashtable rejects null values, so each field is checked before it is put; the map is newly
	 * built on each call, and changing it does not change this schema's fields.
	 */
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_Name != null) attrs.put("name", m_Name);
		if (m_Type != null) attrs.put("type", m_Type);
		if (m_Value != null) attrs.put("value", m_Value);
		if (m_Class != null) attrs.put("class", m_Class);
		if (m_Multilanguage != null) attrs.put("multilanguage", m_Multilanguage);
		if (m_Description != null) attrs.put("description", m_Description);
		if (m_Visibility != null) attrs.put("visibility", m_Visibility);
		if (m_Delegate != null) attrs.put("delegate", m_Delegate);
		return attrs;
	}
	public Collection getChildren() {
		return null;
	}
	public String getDataType() {
		return "Schema";
	}
	public String getPublicDataType() {
		return "schema";
	}
	public String getTextContent() {
		return null;
	}
	public void remove(AbstractData child) {
	}
	/**
	 * Setting a field to null is how an attribute is removed; an unknown name does nothing.
	 */
	public void removeAttribute(String name) {
		if (name == null) return;
		if (name.equals("name")) m_Name = null;
		else if (name.equals("type")) m_Type = null;
		else if (name.equals("value")) m_Value = null;
		else if (name.equals("class")) m_Class = null;
		else if (name.equals("multilanguage")) m_Multilanguage = null;
		else if (name.equals("description")) m_Description = null;
		else if (name.equals("visibility")) m_Visibility = null;
		else if (name.equals("delegate")) m_Delegate = null;
	}
	/**
	 * Stores only the eight known names and ignores others. A null value clears the field just
	 * like removeAttribute, and a non-String value fails the cast.
	 */
	public void setAttribute(String name, Object value) {
		if (name == null) return;
		if (name.equals("name")) m_Name = (String)value;
		else if (name.equals("type")) m_Type = (String)value;
		else if (name.equals("value")) m_Value = (String)value;
		else if (name.equals("class")) m_Class = (String)value;
		else if (name.equals("multilanguage")) m_Multilanguage = (String)value;
		else if (name.equals("description")) m_Description = (String)value;
		else if (name.equals("visibility")) m_Visibility = (String)value;
		else if (name.equals("delegate")) m_Delegate = (String)value;
	}
	public void setTextContent(String text) {
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	/**
	 * Attribute order here matches the order in getAttributes, and each value goes through the
	 * formatter's toXMLEntityString before being set.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		Element schema = doc.createElementNS(ns, "schema");
		if (m_Name != null) schema.setAttribute("name", fm.toXMLEntityString(m_Name));
		if (m_Type != null) schema.setAttribute("type", fm.toXMLEntityString(m_Type));
		if (m_Value != null) schema.setAttribute("value", fm.toXMLEntityString(m_Value));
		if (m_Class != null) schema.setAttribute("class", fm.toXMLEntityString(m_Class));
		if (m_Multilanguage != null) schema.setAttribute("multilanguage", fm.toXMLEntityString(m_Multilanguage));
		if (m_Description != null) schema.setAttribute("description", fm.toXMLEntityString(m_Description));
		if (m_Visibility != null) schema.setAttribute("visibility", fm.toXMLEntityString(m_Visibility));
		if (m_Delegate != null) schema.setAttribute("delegate", fm.toXMLEntityString(m_Delegate));
		return schema;
	}
    /**
     * Values are written without the formatter; if put throws JSONException, the trace is printed
     * and the fields added so far are returned.
     */
    public JSONObject getJSON() {
    	JSONObject result = new JSONObject();
		try {
	    	if (m_Name != null) result.put("name", m_Name);
	    	if (m_Type != null) result.put("type", m_Type);
	    	if (m_Value != null) result.put("value", m_Value);
	    	if (m_Class != null) result.put("class", m_Class);
	    	if (m_Multilanguage != null) result.put("multilanguage", m_Multilanguage);
	    	if (m_Description != null) result.put("description", m_Description);
	    	if (m_Visibility != null) result.put("visibility", m_Visibility);
	    	if (m_Delegate != null) result.put("delegate", m_Delegate);
		} catch (JSONException e) {e.printStackTrace();}
    	return result;
    }
    public JSONObject getJSON(AbstractDataFormatter fm) {
    	return null;
    }
}
