/*
 * Holds one sensor's attributes and its ordered list of value children, accepting children of type
 * Value, AggValue or StringValue. append enforces a size limit whose two borders are read once
 * from ConfigManager into static fields shared by every instance. Past the warning border it logs
 * a warning, and past the error border it logs an error and throws. getXml nests each child's
 * element in document order, while getJSON groups children into arrays keyed by public type.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.OutOfMaxSizeJalreLinException;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ElementSensorData is the data class of element sensor.
 */
public class ElementSensorData
	implements AbstractData {
	
	/**
	 * The borders are loaded on the first append in the process, so later configuration changes
	 * are not picked up.
	 */
	private static boolean m_bSizeBorderLoaded = false;
	
	private static int m_WarningBorder = 0;
	
	private static int m_ErrorBorder = 0;
	
	/**
	 * A configured value of zero or less falls back to the default: a warning border of 16384 and
	 * an error border of 32768.
	 */
	private static void loadSizeBorder() {
		ConfigManager config = ConfigManager.getInstance();
		int warning
			= config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:maxValueCollectionCount/c:warning/text()");
		int error
			= config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:maxValueCollectionCount/c:error/text()");
		if (warning > 0) {
			m_WarningBorder = warning;
		} else {
			m_WarningBorder = 16 * 1024; //16k
		}
		if (error > 0) {
			m_ErrorBorder = error;
		} else {
			m_ErrorBorder = 32 * 1024; //32k
		}
		m_bSizeBorderLoaded = true;
	}
	
	String m_ID;
	
	Map m_Attributes = new Hashtable();
	
	Collection m_ValueDataCol = new ArrayList();
	
	protected ElementSensorData() {
	}
	
	public void append(AbstractData child)
		throws JalreLinException {
		if (child == null) {
			return;
		}
		// size is taken before the child is added, and the checks are strictly greater-than. With
		// the defaults, a warning is logged once the list already holds 16385 entries, and the
		// exception comes when it already holds 32769, so the list can reach 32769 entries. The
		// check runs even for a child that will be rejected below.
		int size = m_ValueDataCol.size();
		//check the size first
		if (!m_bSizeBorderLoaded) {
			loadSizeBorder();
		}
		if (size > m_WarningBorder) {
			// Because the error test sits inside the warning branch, it takes effect only above
			// the larger of the two borders. For example, with warning 100 and error 50, a size of
			// 60 passes with no log at all.
			if (size > m_ErrorBorder) {
				String errorMessage
					= new StringBuffer("The size of value exceeded error level(")
						.append(m_ErrorBorder)
						.append("): ")
						.append(size)
						.toString();
				LogManager.postError(
					"restriction.maxValueCollectionCount.error",
					errorMessage);
				throw new OutOfMaxSizeJalreLinException(
					"valueCollection",
					m_ErrorBorder);
			} else {
				LogManager.postWarning(
					"restriction.maxValueCollectionCount.warning",
					new StringBuffer("The size of value exceeded warning level(")
					.append(m_WarningBorder)
					.append("): ")
					.append(size)
					.toString());
			}
		}
		if (child != null) {
			String name = child.getDataType();
			// Children of any other data type are ignored without error.
			if (name.equals("Value") 
				|| name.equals("AggValue")
				|| name.equals("StringValue")) {
				m_ValueDataCol.add(child);
			}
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
		return m_ValueDataCol;
	}
	
	public String getDataType() {
		return "ElementSensor";
	}
	
	public String getPublicDataType() {
		return "sensor";
	}
	
	public String getTextContent() {
		return null;
	}
	
	public void remove(AbstractData child) {
		if (child != null) {
			m_ValueDataCol.remove(child);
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
		Element element = doc.createElementNS(ns, "sensor");
		Iterator itr = m_Attributes.keySet().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				String key = (String) obj;
				String value 
					= fm.toXMLEntityString(m_Attributes.get(key));
				element.setAttribute(key, value);
			}
		}
		itr = m_ValueDataCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData value = (AbstractData) obj;
				element.appendChild(value.getXml(doc, fm));
			}
		}
		return element;
	}
	
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_Attributes.keySet().iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					String key = (String) obj;
					String value = AbstractDataFormatter.getGlobalInstance().toJSONEntityString(m_Attributes.get(key));
					result.put(key, value);
				}
			}
			itr = m_ValueDataCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData value = (AbstractData) obj;
					// Children are split into arrays by public type, such as "value" and
					// "aggValue", so their relative order across types is lost in JSON but kept in
					// XML.
					result.append(value.getPublicDataType(), value.getJSON());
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
