/*
 * Holds one sensorElement replication record: its own id, the id of the sensorCombined it belongs
 * to, and a working value, all optional strings. The matching parser fills it through
 * setAttribute. SensorElementCollectionReplicationData accepts it because of the type name
 * getDataType returns. The names id, combined_id and working must match in every method, and a
 * null field is left out of the map, the XML and the JSON.
 */
package org.jalrelin.data.replicate;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * replicate/sensorElementを表すクラス.<br>
 * 
 */
public class SensorElementReplicationData
	implements	AbstractData
{
	
	/** ID */
	String		m_ID		= null;
	/** 親 sensorCombined の ID*/
	String		m_CombinedID = null;
	/** 状態 */
	String		m_Working	= null;

	/**
	 * Protected; all three fields start as null.
	 */
	protected SensorElementReplicationData() {
		super();
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#append(org.jalrelin.data.expr.AbstractData)
	 */
	public void append(AbstractData child) {
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name) {
		// combined_id is written with an underscore, unlike the camel-case names of
		// SensorCombinedReplicationData. A null or unknown name gives null.
		if(name==null) return(null);
		if(name.equals("id")) {
			return(m_ID);
		}
		if(name.equals("combined_id")) {
			return(m_CombinedID);
		}
		if(name.equals("working")) {
			return(m_Working);
		}
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getAttributes()
	 */
	public Map getAttributes() {
		// A new Hashtable on each call; null fields are skipped because Hashtable refuses null
		// values.
		Map attrs = new Hashtable();
		if(m_ID!=null)
			attrs.put("id",m_ID);
		if(m_CombinedID!=null)
			attrs.put("combined_id",m_CombinedID);
		if(m_Working!=null)
			attrs.put("working",m_Working);
		return(attrs);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getChildren()
	 */
	public Collection getChildren() {
		// A leaf record: append and remove do nothing, so this returns null rather than an empty
		// collection.
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getDataType()
	 */
	public String getDataType() {
		// Must stay equal to the string SensorElementCollectionReplicationData.append compares
		// against, or that method silently drops this record.
		return("SensorElementReplication");
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getPublicDataType()
	 */
	public String getPublicDataType() {
		return("sensorElement");
	}
	

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getTextContent()
	 */
	public String getTextContent() {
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
		// A null or unknown name is ignored. A cleared field drops out of every later output.
		if(name==null) return;
		if(name.equals("id")) {
			m_ID = null;
		} else if(name.equals("combined_id")) {
			m_CombinedID = null;
		} else if(name.equals("working")) {
			m_Working = null;
		}
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String name, Object value) {
		// The value is cast to String, so a value of another type throws ClassCastException. A
		// null value clears the field.
		if(name==null) return;
		if(name.equals("id")) {
			m_ID = (String)value;
		} else if(name.equals("combined_id")) {
			m_CombinedID = (String)value;
		} else if(name.equals("working")) {
			m_Working = (String)value;
		}
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#setTextContent(java.lang.String)
	 */
	public void setTextContent(String text) {
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getXml(org.w3c.dom.Document)
	 */
	public Element getXml(Document doc) {
		// Passes on the global formatter, although this element does not use it.
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return(getXml(doc, globalFormatter));
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getXml(org.w3c.dom.Document, org.jalrelin.data.expr.AbstractDataFormatter)
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		// Uses the same namespace the parser checks, so the element it produces passes that check.
		Element element = doc.createElementNS(ns,"sensorElement");
		if(m_ID!=null)
			element.setAttribute("id",m_ID);
		if(m_CombinedID!=null)
			element.setAttribute("combined_id",m_CombinedID);
		if(m_Working!=null)
			element.setAttribute("working",m_Working);
		return(element);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getJSON()
	 */
	public JSONObject getJSON() {
		// A JSONException is printed, and the object built so far is returned.
		JSONObject result = new JSONObject();
		try {
			if(m_ID!=null)
				result.put("id",m_ID);
			if(m_CombinedID!=null)
				result.put("combined_id",m_CombinedID);
			if(m_Working!=null)
				result.put("working",m_Working);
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
}
