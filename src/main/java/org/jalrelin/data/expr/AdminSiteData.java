/*
 * Represents one site with a name and a type attribute plus a list of server entries. append keeps
 * only children of data type AdminServer, in order. getXml writes a site element in the
 * Administrator namespace with the attributes and each server's element nested inside, and getJSON
 * writes the attributes as keys and the servers as an array. The name and type values are what
 * getRelation in the neighbor data compares.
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

public class AdminSiteData implements AbstractData {

	String m_Name;
	String m_Type;
	
	/**
	 * The live list that getChildren returns; null entries are skipped when writing.
	 */
	Collection m_AdminServerCol = new ArrayList();
	
	protected AdminSiteData() {
		/** nop */
	}
	public void append(AbstractData child) {
		if (child == null) return;
		if (child.getDataType().equals("AdminServer"))
			m_AdminServerCol.add(child);
	}
	public Object getAttribute(String name) {
		if (name == null) return null;
		if (name.equals("name")) {
			return m_Name;
		} else if (name.equals("type")) {
			return m_Type;
		} else 
			return null;
	}
	
	public Map getAttributes() {
		// A fresh table on each call; unset attributes are omitted because Hashtable does not
		// accept null values.
		Map attrs = new Hashtable();
		if (m_Name != null)
			attrs.put("name", m_Name);
		if (m_Type != null)
			attrs.put("type", m_Type);
		
		return attrs;
	}
	
	public Collection getChildren() {
		return m_AdminServerCol;
	}
	public String getDataType() {
		return "AdminSite";
	}
	public String getPublicDataType() {
		return "site";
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
		
		Element site = doc.createElementNS(ns, "site");
		
		if (m_Name != null)
			site.setAttribute("name", fm.toXMLEntityString(m_Name));
		if (m_Type != null)
			site.setAttribute("type", fm.toXMLEntityString(m_Type));

		Iterator itr = m_AdminServerCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj == null) continue;
			AbstractData child = (AbstractData) obj;
			// Servers are written with the same formatter, in insertion order, after the
			// attributes are set.
			site.appendChild(child.getXml(doc, fm));
		}
		
		return site;
	}
	
	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();

		try {
			if (m_Name != null)
				result.put("name", m_Name);
			if (m_Type != null)
				result.put("type", m_Type);
	
			Iterator itr = m_AdminServerCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj == null) continue;
				AbstractData child = (AbstractData) obj;
				// JSONObject.append collects servers into an array under the key server, so a
				// single server still gives a one-element array next to the name and type keys.
				result.append(child.getPublicDataType(),child.getJSON());
			}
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
		if (name.equals("name")) {
			m_Name = null;
		} else if (name.equals("type")) {
			m_Type = null;
		} 
	}
	public void setAttribute(String name, Object value) {
		if (name == null) return;
		if (name.equals("name")) {
			// The value must be a String or null, or the cast throws; null clears the field.
			m_Name = (String) value;
		} else if (name.equals("type")) {
			m_Type = (String) value;
		}
	}
	public void setTextContent(String text) {
		return;
	}
	
	

}
