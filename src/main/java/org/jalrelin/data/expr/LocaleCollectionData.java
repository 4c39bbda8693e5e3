/*
 * Ordered container of locale children with no attributes and no text. Its attribute and text
 * setters do nothing, and its getters return null. append keeps only children whose data type is
 * "Locale". getXml writes a locales element in the schema namespace, not the data-type namespace
 * used by the sensor classes, with each child's XML nested inside. Because remove does nothing,
 * the list only grows.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * LocaleCollectionData is the data class of locale collection.
 */
public class LocaleCollectionData
	implements AbstractData {

	Collection m_LocaleCol = new ArrayList();

	protected LocaleCollectionData() {
	}
	
	public void append(AbstractData child) {
		if (child == null) {
			return;
		}
		// Any other data type is dropped without error; a child whose getDataType returns null
		// throws NullPointerException.
		if (child.getDataType().equals("Locale")) {
			m_LocaleCol.add(child);
		}
	}
	
	public Object getAttribute(String name) {
		return null;
	}
	
	/**
	 * Unlike the sensor classes, this returns null rather than a map, so callers that iterate
	 * attributes must check for null.
	 */
	public Map getAttributes() {
		return null;
	}
	
	public Collection getChildren() {
		return m_LocaleCol;
	}
	
	public String getDataType() {
		return "LocaleCollection";
	}
	
	public String getPublicDataType() {
		return "locales";
	}
	
	public String getTextContent() {
		return null;
	}
	
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter
			= AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		Element collection = doc.createElementNS(ns, "locales");
		Iterator itr = m_LocaleCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData child = (AbstractData) obj;
				collection.appendChild(child.getXml(doc, fm));
			}
		}
		return collection;
	}
	
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_LocaleCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData child = (AbstractData) obj;
					// JSONObject.append collects children into an array under their public type,
					// even when there is only one locale.
					result.append(child.getPublicDataType(), child.getJSON());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}
	
	public void remove(AbstractData child) {
		return;
	}
	
	public void removeAttribute(String name) {
		return;
	}
	
	public void setAttribute(
		String name, Object value) {
		return;
	}
	
	public void setTextContent(String text) {
		return;
	}
}
