/*
 * Holds a query response: optional name and domain attributes, an ordered list of AdminSite
 * children and at most one RedirectTo child. It serializes to a queryResponse element in the Query
 * namespace or to JSON, and in both outputs the admin sites come before the redirect.
 */
package org.jalrelin.data.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QueryResponseData implements AbstractData {

	String m_Name;
	String m_Domain;
	/**
	 * Raw list of AdminSite children kept in append order, which is the order used for XML and
	 * JSON output.
	 */
	ArrayList m_AdminSiteCol;
	/**
	 * Only one redirect is held; appending another RedirectTo replaces the previous one.
	 */
	AbstractData m_RedirectTo;

	protected QueryResponseData() {
		m_Name = null;
		m_Domain = null;

		m_AdminSiteCol = new ArrayList();
		m_RedirectTo = null;
	}

	public void append(AbstractData child) {
		if (child == null) {
			return;
		}
		// Children of any other data type are dropped without an error.
		if (child.getDataType().equals("AdminSite")) {
			m_AdminSiteCol.add(child);
		}
		if (child.getDataType().equals("RedirectTo")) {
			m_RedirectTo = child;
		}
	}

	public Object getAttribute(String name) {
		if (name == null)
			return null;

		if (name.equals("name"))
			return m_Name;
		if (name.equals("domain"))
			return m_Domain;

		return null;
	}

	/**
	 * A new Hashtable is built on each call; unset attributes are left out, since Hashtable
	 * rejects null values.
	 */
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_Name != null) {
			attrs.put("name", m_Name);
		}
		if (m_Domain != null) {
			attrs.put("domain", m_Domain);
		}
		return attrs;
	}

	/**
	 * Returns a fresh list, so changes to it do not affect this object.
	 */
	public Collection getChildren() {
		ArrayList array = new ArrayList();
		array.addAll(m_AdminSiteCol);
		if (m_RedirectTo != null)
			array.add(m_RedirectTo);
		return array;
	}

	public String getDataType() {
		return "QueryResponse";
	}

	public String getPublicDataType() {
		return "queryResponse";
	}

	public String getTextContent() {
		return null;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/Query/2007/03/";
		Element queryResponse = doc.createElementNS(ns, "queryResponse");
		if (m_Name != null) {
			// Attribute values pass through the formatter's toXMLEntityString before being set.
			queryResponse.setAttribute("name", fm.toXMLEntityString(m_Name));
		}
		if (m_Domain != null) {
			queryResponse.setAttribute("domain", fm.toXMLEntityString(m_Domain));
		}
		if (m_AdminSiteCol != null) {
			int size = m_AdminSiteCol.size();
			for (int i = 0; i < size; i++) {
				AbstractData adminSite = (AbstractData) m_AdminSiteCol.get(i);
				queryResponse.appendChild(adminSite.getXml(doc, fm));
			}
		}
		if (m_RedirectTo != null) {
			queryResponse.appendChild(m_RedirectTo.getXml(doc, fm));
		}
		return queryResponse;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			if (m_Name != null) {
				result.put("name", m_Name);
			}
			if (m_Domain != null) {
				result.put("domain", m_Domain);
			}
			if (m_AdminSiteCol != null) {
				int size = m_AdminSiteCol.size();
				for (int i = 0; i < size; i++) {
					AbstractData adminSite = (AbstractData) m_AdminSiteCol.get(i);
					// JSONObject.append stores each site in a JSONArray under the child's public
					// data type, so a single site still comes out as a one-element array.
					result.append(adminSite.getPublicDataType(), adminSite.getJSON());
				}
			}
			if (m_RedirectTo != null) {
				result.put(m_RedirectTo.getPublicDataType(), m_RedirectTo.getJSON());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The formatter variant is not implemented and returns null.
	 */
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	public void remove(AbstractData child) {
	}

	public void removeAttribute(String name) {
		if (name == null)
			return;
		if (name.equals("name"))
			m_Name = null;
		else if (name.equals("domain"))
			m_Domain = null;
	}

	/**
	 * Only "name" and "domain" are stored, and the value is cast to String; other names are
	 * ignored.
	 */
	public void setAttribute(String name, Object value) {
		if (name == null)
			return;
		if (name.equals("name"))
			m_Name = (String) value;
		else if (name.equals("domain"))
			m_Domain = (String) value;
	}

	public void setTextContent(String text) {
	}

}
