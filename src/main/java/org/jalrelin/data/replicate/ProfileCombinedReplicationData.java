/*
 * Holds one profile-combined replication record as six named attributes and renders it as a
 * profileCombined XML element or as a JSON object. getAttribute, setAttribute and removeAttribute
 * dispatch on the same six names (id, created, expired, latitude, longitude, attrs) and ignore
 * null or unknown names. The record has no children or text content, so those accessors return
 * null and the matching mutators do nothing.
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

public class ProfileCombinedReplicationData
	implements AbstractData
{
	String m_ID;
	/**
	 * created and expired are kept as any Object, while the other four fields are Strings and
	 * setAttribute casts to String for them.
	 */
	Object m_Created;
	Object m_Expired;
	String m_Latitude;
	String m_Longitude;
	String m_Attrs;
	
	protected ProfileCombinedReplicationData()
	{
		m_ID = null;
		m_Created = null;
		m_Expired = null;
		m_Latitude = null;
		m_Longitude = null;
		m_Attrs = null;
	}
	
	public void append(AbstractData child) {}
	
	public Object getAttribute(String name)
	{
		if (name == null)
			return null;
		if (name.equals("id"))
			return m_ID;
		if (name.equals("created"))
			return m_Created;
		if (name.equals("expired"))
			return m_Expired;
		if (name.equals("latitude"))
			return m_Latitude;
		if (name.equals("longitude"))
			return m_Longitude;
		if (name.equals("attrs"))
			return m_Attrs;
		
		return null;
	}
	
	/**
	 * Builds a new Hashtable on each call and leaves out null fields, which a Hashtable cannot
	 * hold; changes to the returned map do not reach the record.
	 */
	public Map getAttributes()
	{
		Map attrs = new Hashtable();
		
		if (m_ID != null)
			attrs.put("id", m_ID);
		if (m_Created != null)
			attrs.put("created", m_Created);
		if (m_Expired != null)
			attrs.put("expired", m_Expired);
		if (m_Latitude != null)
			attrs.put("latitude", m_Latitude);
		if (m_Longitude != null)
			attrs.put("longitude", m_Longitude);
		if (m_Attrs != null)
			attrs.put("attrs", m_Attrs);
		
		return attrs;
	}
	
	public Collection getChildren()
	{
		return null;
	}

	public String getDataType()
	{
		return "ProfileCombinedReplication";
	}
	
	public String getPublicDataType()
	{
		return "profileCombined";
	}
	
	public String getTextContent()
	{
		return null;
	}
	
	public void remove(AbstractData child) {}
	
	public void removeAttribute(String name)
	{
		if (name == null)
			return;
		if (name.equals("id"))
			m_ID = null;
		else if (name.equals("created"))
			m_Created = null;
		else if (name.equals("expired"))
			m_Expired = null;
		else if (name.equals("latitude"))
			m_Latitude = null;
		else if (name.equals("longitude"))
			m_Longitude = null;
		else if (name.equals("attrs"))
			m_Attrs = null;
	}
	
	public void setAttribute(String name, Object value)
	{
		if (name == null)
			return;
		// Example: setAttribute("latitude", 35.6) throws ClassCastException because the boxed
		// value is a Double, whereas a Calendar given for "created" is stored as is.
		if (name.equals("id"))
			m_ID = (String) value;
		else if (name.equals("created"))
			m_Created = value;
		else if (name.equals("expired"))
			m_Expired = value;
		else if (name.equals("latitude"))
			m_Latitude = (String) value;
		else if (name.equals("longitude"))
			m_Longitude = (String) value;
		else if (name.equals("attrs"))
			m_Attrs = (String) value;
	}
	
	public void setTextContent(String text) {}
	
	public Element getXml(Document doc)
	{
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	public Element getXml(Document doc, AbstractDataFormatter fm)
	{
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element element = doc.createElementNS(ns, "profileCombined");

		// The id is written unchanged, while the other values pass through the formatter's
		// toXMLEntityString; null fields produce no XML attribute.
		if (m_ID != null)
			element.setAttribute("id", m_ID);
		if (m_Created != null)
			element.setAttribute("created", fm.toXMLEntityString(m_Created));
		if (m_Expired != null)
			element.setAttribute("expired", fm.toXMLEntityString(m_Expired));
		if (m_Latitude != null)
			element.setAttribute("latitude", fm.toXMLEntityString(m_Latitude));
		if (m_Longitude != null)
			element.setAttribute("longitude", fm.toXMLEntityString(m_Longitude));
		if (m_Attrs != null)
			element.setAttribute("attrs", fm.toXMLEntityString(m_Attrs));

		return element;
	}
	
	/**
	 * Uses the raw field values with no formatter, so created and expired appear as whatever
	 * objects were stored; a JSONException is printed and the partly filled object is still
	 * returned.
	 */
	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();
		try
		{
			if (m_ID != null)
				result.put("id", m_ID);
			if (m_Created != null)
				result.put("created", m_Created);
			if (m_Expired != null)
				result.put("expired", m_Expired);
			if (m_Latitude != null)
				result.put("latitude", m_Latitude);
			if (m_Longitude != null)
				result.put("longitude", m_Longitude);
			if (m_Attrs != null)
				result.put("attrs", m_Attrs);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm)
	{
		return null;
	}
}
