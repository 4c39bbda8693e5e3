/*
 * Holds one server entry with three optional string attributes, service, url and linkStatus, which
 * the generic attribute methods set and read by name. Unknown names are ignored on set and remove
 * and give null on get. getXml passes each set attribute through the formatter onto a server
 * element in the Administrator namespace, and getJSON writes them as plain keys; unset attributes
 * are left out of both. The entry has no children.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminServerData implements AbstractData {

	/**
	 * A null field means unset; each field is written out only when it is non-null.
	 */
	String m_Service;
	String m_URL;
	String m_LinkStatus;
	
	public void append(AbstractData child) { return;	}
	public Object getAttribute(String name) {
		if (name == null) return null;
		if (name.equals("service")) {
			return m_Service;
		} else if (name.equals("url")) {
			return m_URL;
		} else if (name.equals("linkStatus")) {
			return m_LinkStatus;
		} else
			return null;
	}
	public Map getAttributes() {
		// A new table on each call; Hashtable rejects null values, so unset fields must be left
		// out.
		Map attrs = new Hashtable();
		if (m_Service != null)
			attrs.put("service", m_Service);
		if (m_URL != null)
			attrs.put("url", m_URL);
		if (m_LinkStatus != null)
			attrs.put("linkStatus", m_LinkStatus);

		return attrs;
	}
	public Collection getChildren() {
		return null;
	}
	public String getDataType() {
		return "AdminServer";
	}
	public String getPublicDataType() {
		return "server";
	}
	public String getTextContent() {
		return null;
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter =
			AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		
		//Namespace
		String ns = "http://live-e.org/Administrator/2007/03/";
		
		Element server = doc.createElementNS(ns, "server");
		
		if (m_Service != null)
			server.setAttribute("service", fm.toXMLEntityString(m_Service));
		if (m_URL != null)
			server.setAttribute("url", fm.toXMLEntityString(m_URL));
		if (m_LinkStatus != null)
			server.setAttribute("linkStatus", fm.toXMLEntityString(m_LinkStatus));
		
		return server;
	}

	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();

		try {
			if (m_Service != null)
				result.put("service", m_Service);
			if (m_URL != null)
				result.put("url", m_URL);
			if (m_LinkStatus != null)
				result.put("linkStatus", m_LinkStatus);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm)
	{
		return null;	
	}
	
	public void remove(AbstractData child) {
		return;
	}
	public void removeAttribute(String name) {
		if (name == null) return;
		if (name.equals("service")) {
			m_Service = null;
		} else if (name.equals("url")) {
			m_URL = null;
		} else if (name.equals("linkStatus")) {
			m_LinkStatus = null;
		}
	}
	public void setAttribute(String name, Object value) {
		if (name == null) return;
		if (name.equals("service")) {
			// The cast requires a String or null, and any other type throws ClassCastException;
			// passing null clears the field, as removeAttribute does.
			m_Service = (String) value;
		} else if (name.equals("url")) {
			m_URL = (String) value;
		} else if (name.equals("linkStatus")) {
			m_LinkStatus = (String) value;
		}
	}
	public void setTextContent(String text) {
		return;
	}
	
}
