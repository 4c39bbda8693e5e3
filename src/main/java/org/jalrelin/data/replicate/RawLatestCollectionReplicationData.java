/*
 * Holds rawLatest replication records in an ordered list and renders them either as one
 * rawLatestCollection XML element or as a JSON object. append accepts only children whose data
 * type is RawLatestReplication. Before each add it checks the current count against a warning
 * limit and an error limit, which are read from the configuration once and shared by every
 * instance of the class. Both renderings walk the list in insertion order, skip null entries and
 * let each child produce its own part.
 */
package org.jalrelin.data.replicate;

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
import org.w3c.dom.Element;

public class RawLatestCollectionReplicationData implements AbstractData {

	/**
	 * Static, so once this is set every later append reuses the stored limits and the
	 * configuration is not read again.
	 */
	private static boolean m_bSizeBorderLoaded = false;
	private static int m_WarningBorder;
	private static int m_ErrorBorder;

	/**
	 * A configured value of zero or less falls back to a default: 1024 for the warning limit and
	 * 2048 for the error limit.
	 */
	private static void loadSizeBorder() {
		ConfigManager config = ConfigManager.getInstance();
		int warning = config
				.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxRawLatestCollectionCount/c:warning/text()");
		int error = config
				.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxRawLatestCollectionCount/c:error/text()");
		if (warning > 0) {
			m_WarningBorder = warning;
		} else {
			m_WarningBorder = 1024;
		}
		if (error > 0) {
			m_ErrorBorder = error;
		} else {
			m_ErrorBorder = 2048;
		}
		m_bSizeBorderLoaded = true;
	}

	Collection m_RawLatestCol;

	protected RawLatestCollectionReplicationData() {
		m_RawLatestCol = new java.util.ArrayList();
	}

	public void append(AbstractData child) throws JalreLinException {
		if (child == null)
			return;
		// Children of any other data type are dropped without notice.
		if (child.getDataType().equals("RawLatestReplication")) {
			// The count is taken before the add, so the limits are compared with the size without
			// the new child. With the default error limit of 2048, an append at 2048 entries is
			// still accepted, giving 2049, and the next append throws.
			int size = m_RawLatestCol.size();
			if (!m_bSizeBorderLoaded) {
				loadSizeBorder();
			}
			// The warning is logged on every append past the warning limit, not just the first.
			// With the defaults that starts at the 1026th append, when 1025 entries are already
			// held.
			if (size > m_WarningBorder) {
				if (size > m_ErrorBorder) {
					String errorMessage = new StringBuffer("The size of rawLatest exceeded error level(").append(m_ErrorBorder).append("): ").append(size).toString();
					LogManager.postError("restriction.replication.maxRawLatestCollectionCount.error", 
							errorMessage);
					// When this throws, the child is not added and the entries already held stay
					// in the collection.
					throw new OutOfMaxSizeJalreLinException("rawLatestCollection", m_ErrorBorder);
				} else {
					LogManager.postWarning("restriction.replication.maxRawLatestCollectionCount.warning", new StringBuffer("The size of rawLatest exceeded warning level(").append(m_WarningBorder).append("): ").append(size).toString());
				}
			}
			m_RawLatestCol.add(child);
		}
	}

	public Object getAttribute(String name) {
		return null;
	}

	public Map getAttributes() {
		return null;
	}

	/**
	 * Returns the list itself, so callers see later appends.
	 */
	public Collection getChildren() {
		return m_RawLatestCol;
	}

	public String getDataType() {
		return "RawLatestCollectionReplication";
	}

	public String getPublicDataType() {
		return "rawLatestCollection";
	}

	public String getTextContent() {
		return null;
	}
	
	public org.w3c.dom.Element getXml(org.w3c.dom.Document doc) {
	    AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public org.w3c.dom.Element getXml(org.w3c.dom.Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
        Element collection = doc.createElementNS(ns, "rawLatestCollection");
        Iterator itr = m_RawLatestCol.iterator();
        while(itr.hasNext()) {
        	Object obj = itr.next();
        	if(obj == null) continue;
        	AbstractData child = (AbstractData)obj;
        	collection.appendChild(child.getXml(doc, fm));
        }
        return collection;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_RawLatestCol.iterator();
			while(itr.hasNext()) {
				Object obj = itr.next();
				if(obj == null) continue;
				AbstractData data = (AbstractData)obj;
				// JSONObject.append collects values under the same key into a JSONArray, so all
				// children land in one array under their public type, for example rawLatest.
				result.append(data.getPublicDataType(), data.getJSON());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	public void remove(AbstractData child) {
	}

	public void removeAttribute(String name) {
	}

	public void setAttribute(String name, Object value) {
	}

	public void setTextContent(String text) {
	}

}
