/*
 * Pairs a profile schema with a locale collection under one admin schema record. append fills
 * whichever of the two slots matches the child's data type and replaces any earlier child there.
 * getXml and getJSON write the filled slots, profile first, either inside an adminSchema element
 * in the Administrator namespace or as keys of one JSON object. The attribute and text operations
 * do nothing.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminSchemaData implements AbstractData {

	/**
	 * One child per slot; children of other data types passed to append are dropped.
	 */
	AbstractData m_ProfileSchema = null;
	AbstractData m_LocaleSchema = null;
	
	protected AdminSchemaData() {
		/** nop */
	}
	public void append(AbstractData child) {
		if (child == null) return;
		if (child.getDataType().equals("ProfileSchema"))
			m_ProfileSchema = child;
		if (child.getDataType().equals("LocaleCollection"))
			m_LocaleSchema = child;
	}
	public Object getAttribute(String name) {
		return null;
	}
	public Map getAttributes() {
		return null;
	}
	public Collection getChildren() {
		// Returns a fresh two-entry list in slot order, holding null for an empty slot.
		ArrayList array = new ArrayList();
		
		array.add(m_ProfileSchema);
		array.add(m_LocaleSchema);
		
		return array;
	}
	public String getDataType() {
		return "AdminSchema";
	}
	public String getPublicDataType() {
		return "adminSchema";
	}
	public String getTextContent() {
		return null;
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter =
			AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		
		String ns = "http://live-e.org/Administrator/2007/03/";
		Element adminSchema = doc.createElementNS(ns, "adminSchema");
		
		// Empty slots are skipped, so an empty record gives a bare adminSchema element.
		if (m_ProfileSchema != null)
			adminSchema.appendChild(m_ProfileSchema.getXml(doc,fm));
		if (m_LocaleSchema != null)
			adminSchema.appendChild(m_LocaleSchema.getXml(doc,fm));

		return adminSchema;
	}
	
	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();

		try {
			if (m_ProfileSchema != null)
				result.put(m_ProfileSchema.getPublicDataType(),m_ProfileSchema.getJSON());
			if (m_LocaleSchema != null)
				result.put(m_LocaleSchema.getPublicDataType(),m_LocaleSchema.getJSON());
		}
		catch(JSONException e) {
			// A JSON error is printed, and whatever was already put is returned.
			e.printStackTrace();
		}
		return result;		

	}
	
	public JSONObject getJSON(AbstractDataFormatter fm)
	{
		return null;	
	}
	
	public void remove(AbstractData child) {
		return;
	}
	public void removeAttribute(String name) {
		return;
	}
	public void setAttribute(String name, Object value) {
		return;
	}
	public void setTextContent(String text) {
		return;
	}
}
