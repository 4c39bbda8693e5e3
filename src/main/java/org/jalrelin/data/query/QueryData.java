/*
 * Holds a query request: a name, a domain and an ordered list of filters, filled in by QueryParser
 * through setAttribute and append. It can be written back as a namespaced XML element with one
 * child per filter, as JSON with the filters gathered under their public type name, or turned by
 * generateSQL into a statement listing neighbor sites whose combined data match every filter.
 */
package org.jalrelin.data.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QueryData implements AbstractData {
	
	String m_Domain;

	String m_Name;
	
	/**
	 * Keeps filters in append order; generateSQL casts each entry to FilterData.
	 */
	Collection m_FilterCol;
	
	protected QueryData() {
		m_FilterCol = new ArrayList();
	}
	
	@Override
	public void append(AbstractData child) {
		if (child == null) {
			return;
		}
		// Children of any other type are dropped without notice, so the list holds only filters.
		if (child.getDataType().equals("Filter")) {
			m_FilterCol.add(child);
		}
	}

	@Override
	public Object getAttribute(String attrName) {
		if (attrName == null) {
			return null;
		}
		if (attrName.equals("name")) {
			return m_Name;
		} else if (attrName.equals("domain")) {
			return m_Domain;
		}
		
		return null;
	}

	@Override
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

	@Override
	public Collection getChildren() {
		// Returns the live list rather than a copy, so changes made through it reach generateSQL
		// and the serializers.
		return m_FilterCol;
	}

	@Override
	public String getDataType() {
		return "Query";
	}
	
	public String getPublicDataType() {
		return "query";	
	}

	@Override
	public String getTextContent() {
		// QueryData has no text content
		return null;
	}

	@Override
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	@Override
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		final String NS = "http://live-e.org/Query/2007/03/";
		Element query = doc.createElementNS(NS, "query");
		
		if (m_Name != null) {
			query.setAttribute("name", fm.toXMLEntityString(m_Name));
		}
		if (m_Domain != null) {
			query.setAttribute("domain", fm.toXMLEntityString(m_Domain));
		}
		
		// Filters are written with the same formatter in append order; null entries are skipped.
		Iterator itr = m_FilterCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj != null) {
				AbstractData filter = (AbstractData)obj;
				Element filter_element = filter.getXml(doc, fm);
				query.appendChild(filter_element);
			}
		}
		
		return query;
	}

	@Override
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		
		try {
			if (m_Name != null) {
				result.put("name", m_Name);
			}
			if (m_Domain != null) {
				result.put("domain", m_Domain);
			}
			
			Iterator itr = m_FilterCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj != null) {
					AbstractData filter = (AbstractData)obj;
					// JSONObject.append gathers values under one key into an array, so even a
					// single filter appears as "filter": [ {...} ].
					result.append(filter.getPublicDataType(), filter.getJSON());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;	
	}

	@Override
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	@Override
	public void remove(AbstractData child) {
		// do nothing
	}

	@Override
	public void removeAttribute(String attrName) {
		if (attrName == null) {
			return;
		}
		if (attrName.equals("name")) {
			m_Name = null;
		} else if (attrName.equals("domain")) {
			m_Domain = null;
		}
		
	}

	/**
	 * Values are cast to String; other names are ignored.
	 */
	@Override
	public void setAttribute(String attrName, Object value) {
		if (attrName == null) {
			return;
		}
		if (attrName.equals("name")) {
			m_Name = (String) value;
		} else if (attrName.equals("domain")) {
			m_Domain = (String) value;
		}
		
	}

	@Override
	public void setTextContent(String text) {
		// QueryData has no text content
	}

	/**
	 * Asks every filter for a predicate against the combined target and joins them with AND inside
	 * the site subquery; with no filters, all child and colleague neighbors are listed. Example:
	 * one id filter with eq=s1 ends the statement in "...admin.combined WHERE id='s1');".
	 */
	public String generateSQL() {
		StringBuilder sb;
		int length;
		
		if (m_FilterCol.size() > 0) {
			// No space follows WHERE because each predicate begins with one.
			sb = new StringBuilder("SELECT name,server FROM admin.neighbor WHERE (type='child' OR type='colleague') AND name IN (SELECT site AS name FROM admin.combined WHERE");

			Iterator itr = m_FilterCol.iterator();
			while (itr.hasNext()) {
				FilterData filter = (FilterData) itr.next();
				String filter_predicate = filter.generatePredicateElement("combined");
				sb.append(filter_predicate);
				sb.append(" AND");
			}
			
			length = sb.length();
			sb.delete(length - 4, length);  // delete the last AND in " AND"
			sb.append(");");
		} else {
			sb = new StringBuilder("SELECT name,server FROM admin.neighbor WHERE type='child' OR type='colleague';");
		}
		
		return sb.toString();
	}
}
