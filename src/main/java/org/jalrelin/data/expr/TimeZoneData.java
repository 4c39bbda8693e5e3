/*
 * Carries a single time zone string, which starts empty and is set by setTextContent. It is
 * written back as the text of a timezone element or as a one-key JSON object. It keeps no
 * attributes or children, so those methods return null or do nothing.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A single time zone, held as text
 * 
 */
public class TimeZoneData implements AbstractData {
	String m_TimeZone;
	/**
	 * Prevent non-parser to create instance of this class directly
	 * One should use DataFactory abstractly
	 */
	protected TimeZoneData() {
		m_TimeZone = "";
	}

	public void append(AbstractData child) {

	}

	public Object getAttribute(String name) {
		return null;
	}

	public Map getAttributes() {		
		return null;
	}

	public Collection getChildren() {
		return null;
	}

	public String getDataType() {
		return "TimeZone";
	}

	public String getPublicDataType() {		
		return "timezone";
	}

	public String getTextContent() {
		return m_TimeZone;
	}

	public void remove(AbstractData child) {
	}

	public void removeAttribute(String name) {

	}

	public void setAttribute(String name, Object value) {

	}

	public void setTextContent(String text) {
		m_TimeZone = text;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		// The formatter is not used here; the text is written out exactly as stored.
		Element element = doc.createElementNS(ns, "timezone");		
		element.setTextContent(m_TimeZone);
		return element;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {			
			// setTextContent may store null, and this check then yields an empty JSON object
			// instead of a null entry.
			if (m_TimeZone != null) {
				result.put("timezone", m_TimeZone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

}
