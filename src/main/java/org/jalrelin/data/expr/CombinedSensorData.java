/*
 * Groups element sensors under a sensor group that is marked as combined. append accepts only
 * children whose data type is "ElementSensor" and keeps them in insertion order. Both serializers
 * write the class marker first, then each attribute through the formatter, then each child's own
 * XML or JSON. Attributes live in one map, and the id is also copied into m_ID.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CombinedSensorData is the data class of combined sensor.
 */
public class CombinedSensorData 
	implements AbstractData {

	String m_ID = "";
	
	Map m_Attributes = new Hashtable();
	
	/**
	 * ArrayList allows duplicates, so appending the same sensor twice serializes it twice; remove
	 * drops only the first equal entry.
	 */
	Collection m_ElementSensorCol = new ArrayList();
	
	protected CombinedSensorData() {
	}
	
	public void append(AbstractData child) {
		if (child == null) {
			return;
		}
		// A child of any other type is ignored without error; a child whose getDataType returns
		// null throws NullPointerException here.
		if (child.getDataType().equals("ElementSensor")) {
			m_ElementSensorCol.add(child);
		}
	}
	
	public Object getAttribute(String name) {
		if (name == null) {
			return null;
		}
		return m_Attributes.get(name);
	}
	
	public Map getAttributes() {
		return m_Attributes;
	}
	
	public Collection getChildren() {
		return m_ElementSensorCol;
	}
	
	public String getDataType() {
		return "CombinedSensor";
	}
	
	public String getPublicDataType() {
		return "sensorGroup";
	}
	
	public String getTextContent() {
		return null;
	}
	
	public void remove(AbstractData child) {
		if (child != null) {
			m_ElementSensorCol.remove(child);
		}
	}
	
	public void removeAttribute(String name) {
		if (name != null) {
			m_Attributes.remove(name);
		}
	}
	
	public void setAttribute(
		String name, Object value) {
		if (name != null) {
			if (name.equals("id")) {
				m_ID = (String) value;
			}
			if (value != null) {
				m_Attributes.put(name, value);
			}
		}
	}
	
	public void setTextContent(String text) {
		return;
	}
	
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter
			= AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataType/2007/03/";
		Element combined = doc.createElementNS(ns, "sensorGroup");
		// class is set before the map is copied, so a stored attribute named class replaces
		// "combined" in the output.
		combined.setAttribute("class", "combined");
		Iterator itr = m_Attributes.keySet().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				String key = (String) obj;
				String value 
					= fm.toXMLEntityString(m_Attributes.get(key));
				combined.setAttribute(key, value);
			}
		}
		itr = m_ElementSensorCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData sensor = (AbstractData) obj;
				combined.appendChild(sensor.getXml(doc, fm));
			}
		}
		return combined;
	}
	
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			// The same ordering holds in JSON: put replaces the key, so a stored class attribute
			// wins over "combined".
			result.put("class", "combined");
			Iterator itr = m_Attributes.keySet().iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					String key = (String) obj;
					String value 
						= AbstractDataFormatter.getGlobalInstance().toJSONEntityString(m_Attributes.get(key));
					result.put(key, value);
				}
			}
			itr = m_ElementSensorCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData sensor = (AbstractData) obj;
					// JSONObject.append always stores an array, so even one child appears as
					// "sensor": [ {...} ].
					result.append(sensor.getPublicDataType(), sensor.getJSON());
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
}
