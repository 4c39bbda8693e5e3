/*
 * Collects the sensorElement replication records parsed from one sensorElementCollection and
 * writes them back as XML or JSON. append accepts only children whose data type is
 * SensorElementReplication. It enforces two size limits that are read once from configuration into
 * static fields shared by every instance. Past the warning limit it logs a warning; past the error
 * limit it logs an error and throws OutOfMaxSizeJalreLinException. The attribute methods do
 * nothing, since the collection has no attributes of its own.
 */
package org.jalrelin.data.replicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.OutOfMaxSizeJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * replication/sensorElementCollectionのデータを表すクラス.<br>
 * 
 */
public class SensorElementCollectionReplicationData
	implements	AbstractData
{

	/**
	 * Set after the first load, so the limits stay fixed from then on for every instance.
	 */
	private static	boolean	m_bSizeBorderLoaded	= false;
	private static	int		m_WarningBorder;
	private static	int		m_ErrorBorder;
	
	/**
	 * Reads both limits by XPath from configuration. A value of zero or below falls back to 1024
	 * for the warning limit and 2048 for the error limit.
	 */
	private static void loadSizeBorder() {
		ConfigManager config = ConfigManager.getInstance();
		int warning = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxSensorElementCollectionCount/c:warning/text()");
		int error   = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxSensorElementCollectionCount/c:error/text()");
		if(warning>0) {
			m_WarningBorder = warning;
		} else {
			m_WarningBorder = 1024;
		}
		if(error>0) {
			m_ErrorBorder = error;
		} else {
			m_ErrorBorder = 2048;
		}
		m_bSizeBorderLoaded = true;
	}
	
	/** 子SensorElementを保持するコレクション */
	Collection	m_SensorElementCol	= new ArrayList();
	
	protected SensorElementCollectionReplicationData() {
		super();
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#append(org.jalrelin.data.expr.AbstractData)
	 */
	public void append(AbstractData child) throws JalreLinException {
		
		// A null child is ignored with no error, and so is any child whose data type is not
		// SensorElementReplication.
		if(child==null) return;
		
		if(child.getDataType().equals("SensorElementReplication")) {
			// The size is read before the add, so the checks compare the number already held. With
			// the default limits of 1024 and 2048: holding 1025, an append logs a warning and
			// still adds. Holding 2048, it warns and adds the 2049th. Holding 2049, it throws and
			// adds nothing.
			int size = m_SensorElementCol.size();
			// The limits load on the first accepted append, not when the class loads.
			if(!m_bSizeBorderLoaded) {
				loadSizeBorder();
			}
			if(size>m_WarningBorder) {

				if(size>m_ErrorBorder) {
					String errorMessage = new StringBuffer("The size of sensor element exceeded error level(")
						.append(m_ErrorBorder)
						.append("): ")
						.append(size)
						.toString();
					LogManager.postError(
						"restriction.replication.maxSensorElementCollectionCount.error",
						errorMessage
					);
					// Thrown after the error is logged; elements added earlier stay in the
					// collection.
					throw new OutOfMaxSizeJalreLinException("sensorElementCollection", m_ErrorBorder);
				} else {
					LogManager.postWarning(
						"restriction.replication.maxSensorElementCollectionCount.warning",
						new StringBuffer("The size of sensor element exceeded warning level(")
							.append(m_WarningBorder)
							.append("): ")
							.append(size)
							.toString()
					);
				}
				
			}
			// Reached with no warning or after a warning; only the error case skips the add.
			m_SensorElementCol.add(child);
		}
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name) {
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getAttributes()
	 */
	public Map getAttributes() {
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getChildren()
	 */
	public Collection getChildren() {
		// Callers get the live list, so they see later appends.
		return(m_SensorElementCol);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getDataType()
	 */
	public String getDataType() {
		return("SensorElementCollectionReplication");
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getPublicDataType()
	 */
	public String getPublicDataType() {
		return("sensorElementCollection");
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getTextContent()
	 */
	public String getTextContent() {
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getXml(org.w3c.dom.Document)
	 */
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return(getXml(doc, globalFormatter));
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getXml(org.w3c.dom.Document, org.jalrelin.data.expr.AbstractDataFormatter)
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		// Each child builds its own element with the same document and formatter, and null entries
		// are skipped. An empty collection gives an empty sensorElementCollection element.
		Element collection = doc.createElementNS(ns,"sensorElementCollection");
		Iterator itr = m_SensorElementCol.iterator();
		while(itr.hasNext()) {
			Object obj = itr.next();
			if(obj!=null) {
				AbstractData child = (AbstractData)obj;
				collection.appendChild(child.getXml(doc, fm));
			}
		}
		return(collection);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getJSON()
	 */
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_SensorElementCol.iterator();
			while(itr.hasNext()) {
				Object obj = itr.next();
				if(obj!=null) {
					AbstractData data = (AbstractData)obj;
					// JSONObject.append puts the first value into an array under the key and adds
					// later values to that array. Three sensorElement children therefore give one
					// sensorElement key holding an array of three objects, and an empty collection
					// gives {}.
					result.append(data.getPublicDataType(), data.getJSON());
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getJSON(org.jalrelin.data.expr.AbstractDataFormatter)
	 */
	public JSONObject getJSON(AbstractDataFormatter fm) {
		// Returns null; only the no-argument getJSON builds the JSON form.
		return(null);
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#remove(org.jalrelin.data.expr.AbstractData)
	 */
	public void remove(AbstractData child) {
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#removeAttribute(java.lang.String)
	 */
	public void removeAttribute(String name) {
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String name, Object value) {
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#setTextContent(java.lang.String)
	 */
	public void setTextContent(String text) {
	}

}
