/*
 * Bundles up to four parts of a replicate record: an admin config, a profile schema, a locale
 * collection and a sensor collection, each in its own slot. append routes a child to a slot by its
 * data type and replaces any earlier child of that type. The XML and JSON writers emit the filled
 * slots in that fixed order and skip empty ones. The attribute and text operations are no-ops.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminReplicateData implements AbstractData {

	/**
	 * Each slot holds at most one child; a later append of the same data type overwrites it.
	 */
	AbstractData m_AdminConfig = null;
	AbstractData m_ProfileSchema = null;
	AbstractData m_LocaleSchema = null;
	AbstractData m_SensorCollection = null;
	
	protected AdminReplicateData() {
		/** nop */
	}
	public void append(AbstractData child) {
		if (child == null) return;
		if (child.getDataType().equals("AdminConfig"))
			m_AdminConfig = child;
		if (child.getDataType().equals("ProfileSchema"))
			m_ProfileSchema = child;
		if (child.getDataType().equals("LocaleCollection"))
			m_LocaleSchema = child;
		if (child.getDataType().equals("SensorCollection"))
			m_SensorCollection = child;
	}
	public Object getAttribute(String name) {
		return null;
	}
	public Map getAttributes() {
		return null;
	}
	public Collection getChildren() {
		// Builds a new list of exactly four entries in slot order, with null for any slot never
		// filled, so callers must check each entry.
		ArrayList array = new ArrayList();
		array.add(m_AdminConfig);
		array.add(m_ProfileSchema);
		array.add(m_LocaleSchema);
		array.add(m_SensorCollection);
		return array;
	}
	public String getDataType() {
		return "AdminReplicate";
	}
	public String getPublicDataType() {
		return "adminReplicate";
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
		Element adminReplicate = doc.createElementNS(ns, "adminReplicate");
		// Empty slots are left out, so the element has zero to four children.
		if (m_AdminConfig != null)
			adminReplicate.appendChild(m_AdminConfig.getXml(doc,fm));
		if (m_ProfileSchema != null)
			adminReplicate.appendChild(m_ProfileSchema.getXml(doc,fm));
		if (m_LocaleSchema != null)
			adminReplicate.appendChild(m_LocaleSchema.getXml(doc,fm));
		if (m_SensorCollection != null)
			adminReplicate.appendChild(m_SensorCollection.getXml(doc,fm));

		return adminReplicate;
	}

	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();

		try {
			if (m_AdminConfig!= null)
				result.put(m_AdminConfig.getPublicDataType(),m_AdminConfig.getJSON());
			if (m_ProfileSchema!= null)
				result.put(m_ProfileSchema.getPublicDataType(),m_ProfileSchema.getJSON());
			if (m_LocaleSchema!= null)
				result.put(m_LocaleSchema.getPublicDataType(),m_LocaleSchema.getJSON());
			if (m_SensorCollection!= null)
				result.put(m_SensorCollection.getPublicDataType(),m_SensorCollection.getJSON());
		}
		catch(JSONException e) {
			// On a JSON error, the parts already written are still returned.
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
