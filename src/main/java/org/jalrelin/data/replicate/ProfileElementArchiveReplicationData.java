/*
 * Holds an ordered list of profile-element replication records and renders it as one
 * profileElementArchive XML element or as a JSON object. Records enter only through append, which
 * enforces a count limit. The warning and error borders are static: they are read from
 * configuration on the first qualifying append and then shared by every instance of the class.
 * Both outputs delegate to each stored child's own getXml or getJSON, so the container supplies
 * only the wrapper and the iteration order.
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

public class ProfileElementArchiveReplicationData implements AbstractData {

	//restriction limit
	private static boolean m_bSizeBorderLoaded = false;
	private static int m_WarningBorder;
	private static int m_ErrorBorder;

	Collection m_ProfileElementCol;

	/**
	 * Reads both borders once. A configured value of zero or less is replaced by a default: 16 *
	 * 1024 = 16384 for the warning border and 32 * 1024 = 32768 for the error border. The loaded
	 * flag is set last, so later appends skip the reload.
	 */
	private static void loadSizeBorder() {
		ConfigManager config = ConfigManager.getInstance();
		int warning = config
				.getIntParameter(
						"/c:jalrelinConfiguration/c:restriction/c:replication/c:maxProfileElementArchiveCount/c:warning/text()");
		int error = config
				.getIntParameter(
						"/c:jalrelinConfiguration/c:restriction/c:replication/c:maxProfileElementArchiveCount/c:error/text()");
		if (warning > 0)
			m_WarningBorder = warning;
		else
			m_WarningBorder = 1024 * 16;
		if (error > 0)
			m_ErrorBorder = error;
		else
			m_ErrorBorder = 1024 * 32;
		m_bSizeBorderLoaded = true;

	}

	protected ProfileElementArchiveReplicationData() {
		m_ProfileElementCol = new ArrayList();
	}

	/**
	 * Only children whose data type is ProfileElementReplication are stored; null and other types
	 * are dropped silently. The check uses the count before adding. With the default error border
	 * of 32768, the append made at a count of 32768 still succeeds and leaves 32769 entries. The
	 * next append logs an error and throws OutOfMaxSizeJalreLinException without adding. Each
	 * append made at counts 16385 through 32768 logs a warning.
	 */
	public void append(AbstractData child) throws JalreLinException {
		if (child == null)
			return;
		if (child.getDataType().equals("ProfileElementReplication")) {
			int size = m_ProfileElementCol.size();
			if (!m_bSizeBorderLoaded) {
				loadSizeBorder();
			}
			if (size > m_WarningBorder) {
				if (size > m_ErrorBorder) {
					String errorMessage = "The size of profile element exceeded error level("
							+ m_ErrorBorder + "): " + size;
					LogManager
							.postError(
									"restriction.replication.maxProfileElementArchiveCount.error",
									errorMessage);
					throw new OutOfMaxSizeJalreLinException(
							"profileElementArchive", m_ErrorBorder);
				} else {
					LogManager
							.postWarning(
									"restriction.replication.maxProfileElementArchiveCount.warning",
									"The size of profile element exceeded warning level("
											+ m_WarningBorder + "): " + size);
				}
			}
			m_ProfileElementCol.add(child);
		}

	}

	public Object getAttribute(String key) {
		return null;
	}

	public Map getAttributes() {
		return null;
	}

	/**
	 * Returns the list field itself, so anything added through the returned collection skips the
	 * limit check in append.
	 */
	public Collection getChildren() {
		return m_ProfileElementCol;
	}

	public String getDataType() {
		return "ProfileElementArchiveReplication";
	}
	
	public String getPublicDataType() {
		return "profileElementArchive";
	}
	
	public String getTextContent() {
		return null;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter
				.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element collection = doc.createElementNS(ns, "profileElementArchive");
		Iterator itr = m_ProfileElementCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			// Null entries are skipped rather than rendered.
			if (obj == null)
				continue;
			AbstractData child = (AbstractData) obj;
			collection.appendChild(child.getXml(doc, fm));
		}

		return collection;
	}
    
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_ProfileElementCol.iterator();
			while(itr.hasNext()) {
				Object obj = itr.next();
				if(obj != null) {
					AbstractData data = (AbstractData) obj;
					// org.json append gathers values under one key into an array. Every stored
					// child reports profileElement as its public type, so all of them land in a
					// single array under that key.
					result.append(data.getPublicDataType(), data.getJSON());
				}
			}
		}catch (JSONException e) {
			// On a JSON error the stack trace is printed and the object built so far is returned.
			e.printStackTrace();
		}
		
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	/**
	 * Removal and attribute or text updates are ignored; the container is filled only through
	 * append.
	 */
	public void remove(AbstractData child) {

	}

	public void removeAttribute(String key) {

	}

	public void setAttribute(String key, Object value) {

	}

	public void setTextContent(String txt) {

	}

}
