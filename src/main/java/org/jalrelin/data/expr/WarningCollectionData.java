/*
 * Gathers warning entries in order and writes them as a warningCollection element in the warning
 * namespace. That is the namespace and name WarningCollectionParser accepts, so the output can be
 * parsed back. JSON output groups each entry's JSON in an array under its public type.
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

public class WarningCollectionData implements AbstractData {
	/**
	 * Holds only children whose data type is Warning; getChildren returns this list itself.
	 */
	Collection m_WarningCol;
	/**
	 * Prevent non-parser to create instance of this class directly
	 * One should use DataFactory abstractly
	 */
	protected WarningCollectionData() {
		m_WarningCol = new ArrayList();
	}

	public void append(AbstractData child) {
		if (child == null) return;
		// Other data types and null are ignored without error.
		if (child.getDataType().equals("Warning")) {
			m_WarningCol.add(child);
		}
	}

	public Object getAttribute(String name) {		
		return null;
	}

	public Map getAttributes() {
		return null;
	}

	public Collection getChildren() {
		return m_WarningCol;
	}

	public String getDataType() {
		return "WarningCollection";
	}

	public String getPublicDataType() {
		return "warningCollection";
	}

	public String getTextContent() {
		return null;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://sensor-data.example/Warning/2007/03/";
		Element collection = doc.createElementNS(ns, "warningCollection");
		Iterator itr = m_WarningCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData child = (AbstractData) obj;
				// Child XML is built with the same document and formatter, so it can be appended
				// directly.
				collection.appendChild(child.getXml(doc, fm));
			}
		}
		return collection;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_WarningCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData data = (AbstractData) obj;
					// For WarningData children of types a and b, this gives
					// {"warning":[{"type":"a"},{"type":"b"}]}.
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
