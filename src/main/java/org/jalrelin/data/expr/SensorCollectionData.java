/*
 * Holds an ordered list of sensor data objects and writes them as a sensorGroup element of class
 * collection in the data type namespace, or as a JSON object. Appending a combined sensor is
 * checked against two size limits that are read once from configuration and shared by all
 * instances: above the lower one a warning is logged, and above the higher one an error is logged
 * and the append is refused with an exception. Element sensors are added without any size check,
 * and other data types are ignored.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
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

public class SensorCollectionData implements AbstractData {
	/**
	 * Limits on the list size, loaded by loadSizeBorder on the first combined sensor append and
	 * then kept for the life of the class.
	 */
	private static int m_WarningBorder;
	private static int m_ErrorBorder;
	private static boolean m_bSizeBorderLoaded = false;
	Collection m_SensorCol;
	/**
	 * A configured value of zero or below falls back to the default, 2048 for the warning limit
	 * and 8192 for the error limit.
	 */
	private static void loadSizeBorder(){
		ConfigManager config = ConfigManager.getInstance();
		int warning	 = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:maxSensorCollectionCount/c:warning/text()");
		int error	 = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:maxSensorCollectionCount/c:error/text()");
		if(warning > 0)
			m_WarningBorder = warning;
		else
			m_WarningBorder = 0x0800;	//2048
		if(error > 0)
			m_ErrorBorder = error;
		else
			m_ErrorBorder = 0x2000;		//8192
		m_bSizeBorderLoaded = true;
	}
	protected SensorCollectionData(){
		m_SensorCol = new ArrayList();
	}
	public void append(AbstractData child) throws JalreLinException {
		if (child == null) return;
		if (child.getDataType().equals("CombinedSensor"))  {
			// The size is taken before adding, so with the default limits a warning is posted when
			// 2049 sensors are already held, on adding the 2050th, and the error is thrown on the
			// append that finds 8193 already held.
			int size = m_SensorCol.size();
			if(!m_bSizeBorderLoaded) loadSizeBorder();
			if(size > m_WarningBorder){
				if(size > m_ErrorBorder){
					String errorMessage = new StringBuffer("The size of combined sensor exceeded error level(")
										.append(m_ErrorBorder)
										.append("): ")
										.append(size)
										.toString();
					LogManager.postError("restriction.maxSensorCollectionCount.error", errorMessage);
					// Nothing is added when this is thrown, so the list keeps its size.
					throw new OutOfMaxSizeJalreLinException("sensorCollection", m_ErrorBorder);
				}
				String warningMessage = new StringBuffer("The size of combined sensor exceeded warning level(")
										.append(m_WarningBorder)
										.append("): ")
										.append(size)
										.toString();
				LogManager.postWarning("restriction.maxSensorCollectionCount.warning", warningMessage);
			}
			m_SensorCol.add(child);
		} else if (child.getDataType().equals("ElementSensor")) {
			m_SensorCol.add(child);
		}
	}
	public Object getAttribute(String name) {
		return null;
	}
	public Map getAttributes() {
		return null;
	}
	public Collection getChildren() {
		return m_SensorCol;
	}
	public String getDataType() {
		return "SensorCollection";
	}
	public String getPublicDataType() {
		return "sensorGroup";
	}
	public String getTextContent() {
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
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	/**
	 * The class attribute collection is what SensorCollectionParser requires in this namespace, so
	 * the output can be read back by it.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) 	{
		String ns = "http://live-e.org/DataType/2007/03/";
		Element collection = doc.createElementNS(ns, "sensorGroup");
		collection.setAttribute("class", "collection");
		Iterator itr = m_SensorCol.iterator();
		Object obj = null;
		while(itr.hasNext()){
			obj = itr.next();
			if(obj != null){
				AbstractData sensor = (AbstractData)obj;
				collection.appendChild(sensor.getXml(doc, fm));
			}
		}
		return collection;
	}
    public JSONObject getJSON() {
    	JSONObject result = new JSONObject();
		try {
			Iterator itr = m_SensorCol.iterator();
			Object obj = null;
			while(itr.hasNext()){
				obj = itr.next();
				if(obj != null){
					AbstractData data = (AbstractData)obj;
					result.append(data.getPublicDataType(), data.getJSON());
				}
			}
			return result;
		} catch (JSONException e) {e.printStackTrace();}
    	return result;
    }
    public JSONObject getJSON(AbstractDataFormatter fm) {
    	return null;
    }
}
