/*
 * Holds the list of AdminSite entries naming the sites a client should ask instead of this one. It
 * has no attributes or text content, so those members return null or do nothing. It serializes to
 * a redirectTo element in the Query namespace, holding each site's own XML, or to JSON with the
 * sites grouped under their public data type.
 */
package org.jalrelin.data.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RedirectToData implements AbstractData {

	/**
	 * Only AdminSite children are kept, in append order.
	 */
	ArrayList m_AdminSiteCol;

	protected RedirectToData() {
		m_AdminSiteCol = new ArrayList();
	}

	public void append(AbstractData child) {
		if (child == null) {
			return;
		}
		// Children of any other data type are silently dropped.
		if (child.getDataType().equals("AdminSite")) {
			m_AdminSiteCol.add(child);
		}
	}

	public Object getAttribute(String name) {
		return null;
	}

	/**
	 * Returns null rather than an empty map, so callers must check before iterating.
	 */
	public Map getAttributes() {
		return null;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter this object's children.
	 */
	public Collection getChildren() {
		return m_AdminSiteCol;
	}

	public String getDataType() {
		return "RedirectTo";
	}

	public String getPublicDataType() {
		return "redirectTo";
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
		Element redirectTo = doc.createElementNS(ns, "redirectTo");
		Iterator itr = m_AdminSiteCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			// append never stores null, so this check only skips entries added some other way.
			if (obj != null) {
				AbstractData child = (AbstractData) obj;
				redirectTo.appendChild(child.getXml(doc, fm));
			}
		}
		return redirectTo;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_AdminSiteCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData data = (AbstractData) obj;
					// append places sites in a JSONArray under their public data type, even when
					// there is only one site.
					result.append(data.getPublicDataType(), data.getJSON());
				}
			}
			return result;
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
	}

	/**
	 * Ignored: this type has no attributes, so values set here are dropped.
	 */
	public void setAttribute(String name, Object value) {
	}

	public void setTextContent(String text) {
	}

}
