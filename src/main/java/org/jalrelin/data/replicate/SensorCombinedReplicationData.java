/*
 * Holds one sensorCombined replication record as five optional string attributes and writes it out
 * as an attribute map, an XML element or a JSON object. The matching parser fills it through
 * setAttribute. getAttribute, getAttributes, getXml and getJSON all read the same five names, so a
 * name added to one method has to be added to all of them. A null field means the attribute is
 * absent, and it is left out of the map, the element and the JSON.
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
 * replicationのデータを表すクラス.<br>
 * 
 */
public class SensorCombinedReplicationData
	implements	AbstractData
{
	
	/** ID */
	String		m_ID			= null;
	/** パスワード */
	String		m_Passwd		= null;
	/** 状態 */
	String		m_Working		= null;
	/** 名前 */
	String		m_OwnerName		= null;
	/** メールアドレス */
	String		m_OwnerMailAddress	= null;

	/**
	 * Protected, so only this package and subclasses can construct it; every field starts as null.
	 */
	protected SensorCombinedReplicationData() {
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
		// A null name, or any name other than the five below, gives null, the same as an attribute
		// that was never set.
		if(name==null) return(null);
		if(name.equals("id")) {
			return(m_ID);
		}
		if(name.equals("passwd")) {
			return(m_Passwd);
		}
		if(name.equals("working")) {
			return(m_Working);
		}
		if(name.equals("ownerName")) {
			return(m_OwnerName);
		}
		if(name.equals("ownerMailAddress")) {
			return(m_OwnerMailAddress);
		}
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getAttributes()
	 */
	public Map getAttributes() {
		// A new Hashtable is built on each call, so editing the map does not change the fields.
		// Hashtable rejects null values, which is why each field is checked before put. With only
		// id set, the result holds just the id entry.
		Map attrs = new Hashtable();
		if(m_ID!=null)
			attrs.put("id",m_ID);
		if(m_Passwd!=null)
			attrs.put("passwd",m_Passwd);
		if(m_Working!=null)
			attrs.put("working",m_Working);
		if(m_OwnerName!=null)
			attrs.put("ownerName",m_OwnerName);
		if(m_OwnerMailAddress!=null)
			attrs.put("ownerMailAddress",m_OwnerMailAddress);
		return(attrs);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getChildren()
	 */
	public Collection getChildren() {
		// This record has no children because append and remove do nothing, so this returns null
		// rather than an empty collection.
		return(null);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getDataType()
	 */
	public String getDataType() {
		// Internal type name; getPublicDataType gives the name used for the XML element and the
		// JSON key.
		return("SensorCombinedReplication");
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getPublicDataType()
	 */
	public String getPublicDataType() {
		return("sensorCombined");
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
		// A null or unknown name is ignored. A cleared field drops out of getAttributes, getXml
		// and getJSON.
		if(name==null) return;
		if(name.equals("id")) {
			m_ID = null;
		} else if(name.equals("passwd")) {
			m_Passwd = null;
		} else if(name.equals("working")) {
			m_Working = null;
		} else if(name.equals("ownerName")) {
			m_OwnerName = null;
		} else if(name.equals("ownerMailAddress")) {
			m_OwnerMailAddress = null;
		}
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String name, Object value) {
		// The value is cast to String, so a value of another type throws ClassCastException. A
		// null value clears the field, just as removeAttribute does. A null or unknown name is
		// ignored.
		if(name==null) return;
		if(name.equals("id")) {
			m_ID = (String)value;
		} else if(name.equals("passwd")) {
			m_Passwd = (String)value;
		} else if(name.equals("working")) {
			m_Working = (String)value;
		} else if(name.equals("ownerName")) {
			m_OwnerName = (String)value;
		} else if(name.equals("ownerMailAddress")) {
			m_OwnerMailAddress = (String)value;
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
		// Passes on the global formatter, although building this element does not use it.
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return(getXml(doc, globalFormatter));
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getXml(org.w3c.dom.Document, org.jalrelin.data.expr.AbstractDataFormatter)
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		// Uses the same namespace the parser checks, so the element it produces passes that check.
		// Attributes are set without a namespace.
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element element = doc.createElementNS(ns,"sensorCombined");
		if(m_ID!=null)
			element.setAttribute("id",m_ID);
		if(m_Passwd!=null)
			element.setAttribute("passwd",m_Passwd);
		if(m_Working!=null)
			element.setAttribute("working",m_Working);
		if(m_OwnerName!=null)
			element.setAttribute("ownerName",m_OwnerName);
		if(m_OwnerMailAddress!=null)
			element.setAttribute("ownerMailAddress",m_OwnerMailAddress);
		return(element);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractData#getJSON()
	 */
	public JSONObject getJSON() {
		// A JSONException from put is printed, and the object filled so far is still returned.
		JSONObject result = new JSONObject();
		try {
			if(m_ID!=null)
				result.put("id",m_ID);
			if(m_Passwd!=null)
				result.put("passwd",m_Passwd);
			if(m_Working!=null)
				result.put("working",m_Working);
			if(m_OwnerName!=null)
				result.put("ownerName",m_OwnerName);
			if(m_OwnerMailAddress!=null)
				result.put("ownerMailAddress",m_OwnerMailAddress);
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
