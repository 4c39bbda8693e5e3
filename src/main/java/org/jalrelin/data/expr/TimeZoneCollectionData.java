/*
 * Collects time zone entries in order and writes them as one timezones element that holds each
 * entry's own XML. It can also write them as a JSON object that groups each entry's JSON under its
 * public type. append is the only way to add entries, and it filters them by data type.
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
 * A TimeZoneCollectionData aggregate many TimeZoneData together
 */
public class TimeZoneCollectionData implements AbstractData {
	/**
	 * Kept in insertion order. getChildren hands out this same list, so changes made through it
	 * show up in the output.
	 */
	Collection m_TimeZoneCol;
	/**
	 * Prevent non-parser to create instance of this class directly
	 * One should use DataFactory abstractly
	 */
	protected TimeZoneCollectionData() {
		m_TimeZoneCol = new ArrayList();
	}

	public void append(AbstractData child) {
		if (child == null) return;
		// Anything whose data type is not exactly TimeZone is dropped without notice, as is null.
		if (child.getDataType().equals("TimeZone")) {
			m_TimeZoneCol.add(child);
		}
	}

	public Object getAttribute(String name) {
		return null;
	}

	public Map getAttributes() {		
		return null;
	}

	public Collection getChildren() {
		return m_TimeZoneCol;
	}

	public String getDataType() {		
		return "TimeZoneCollection";
	}

	public String getPublicDataType() {		
		return "timezones";
	}

	public String getTextContent() {
		return null;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		Element collection = doc.createElementNS(ns, "timezones");
		Iterator itr = m_TimeZoneCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData tz = (AbstractData) obj;
				// Each child is rendered with the formatter passed in here, so one formatter
				// governs the whole subtree.
				collection.appendChild(tz.getXml(doc, fm));
			}
		}
		return collection;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_TimeZoneCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData data = (AbstractData) obj;
					// JSONObject.append stores values in an array under the key, so two zones give
					// {"timezone":[{"timezone":"UTC"},{"timezone":"JST"}]}.
					result.append(data.getPublicDataType(), data.getJSON());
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

	}

	public void removeAttribute(String name) {

	}

	public void setAttribute(String name, Object value) {

	}

	public void setTextContent(String text) {

	}



}
