/*
 * Groups schema data objects by their name attribute and writes them out together as one
 * profileSchema element or JSON object. Appending a schema whose name is already present replaces
 * the earlier one, and removal also goes by name, so the object passed to remove only needs a
 * matching name.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileSchemaData implements AbstractData {
	/**
	 * Keyed by schema name; Hashtable keeps no insertion order, so children come out of
	 * getChildren, getXml and getJSON in an unspecified order.
	 */
	Map m_Schemas;
	protected ProfileSchemaData() {
		m_Schemas = new Hashtable();
	}
	public void append(AbstractData child) {
		if (child == null) return;
		// A schema without a name is skipped, as the commands that store schemas skip it.
		if (child.getDataType().equals("Schema") && child.getAttribute("name") != null) 
			m_Schemas.put(child.getAttribute("name"), child);
	}
	public Object getAttribute(String name) {
		return null;
	}
	public Map getAttributes() {
		return null;
	}
	/**
	 * Returns the map's live values view, so later appends and removes show through it.
	 */
	public Collection getChildren() {
		return m_Schemas.values();
	}
	public String getDataType() {
		return "ProfileSchema";
	}
	public String getPublicDataType() {
		return "profileSchema";
	}
	public String getTextContent() {
		return null;
	}
	public void remove(AbstractData child) {
		if (child == null) return;
		if (child.getDataType().equals("Schema")) 
			m_Schemas.remove(child.getAttribute("name"));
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
	 * Each stored schema writes its own element with the same formatter, nested under
	 * profileSchema.
	 */
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Schema/2007/03/";
		Element profileSchema = doc.createElementNS(ns, "profileSchema");
		Iterator itr = m_Schemas.values().iterator();
		Object obj = null;
		while(itr.hasNext()){
			obj = itr.next();
			if(obj != null){
				AbstractData schema = (AbstractData)obj;
				profileSchema.appendChild(schema.getXml(doc, fm));
			}
		}
		return profileSchema;
	}
    public JSONObject getJSON() {
    	JSONObject result = new JSONObject();
		try {
			Iterator itr = m_Schemas.values().iterator();
			Object obj = null;
			while(itr.hasNext()){
				obj = itr.next();
				if(obj != null){
					AbstractData data = (AbstractData)obj;
					// JSONObject.append collects values under one key in an array, so all schemas
					// end up in an array under the key schema, even when there is only one.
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
