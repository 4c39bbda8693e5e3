/*
 * Holds an ordered list of raw-archive replication records and renders it as one
 * rawArchiveCollection XML element or as a JSON object. Records enter only through append, which
 * enforces a count limit. The warning and error borders are static, loaded from configuration on
 * the first qualifying append and shared by every instance of this class, separately from the
 * profile archive's borders. Both outputs delegate to each stored child's getXml or getJSON.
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

public class RawArchiveCollectionReplicationData implements AbstractData {

	//restriction limit
	private static boolean m_bSizeBorderLoaded = false;
	private static int m_WarningBorder;
	private static int m_ErrorBorder;
	
	Collection m_RawArchiveCol;
	
	/**
	 * A configured value of zero or less falls back to a default: 64 * 1024 = 65536 for the
	 * warning border and 128 * 1024 = 131072 for the error border. The flag is set last so later
	 * appends skip the reload.
	 */
	private static void loadSizeBorder(){
    	ConfigManager config = ConfigManager.getInstance();
    	int warning = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxRawArchiveCollectionCount/c:warning/text()");
    	int error = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxRawArchiveCollectionCount/c:error/text()");
    	if(warning > 0)
    		m_WarningBorder = warning;
    	else
    		m_WarningBorder = 1024*64;
    	if(error > 0)
    		m_ErrorBorder = error;
    	else 
    		m_ErrorBorder = 1024*128;
    	m_bSizeBorderLoaded = true;
    	
    }
	
	protected RawArchiveCollectionReplicationData() {
		m_RawArchiveCol = new ArrayList();
	}

	
	/**
	 * Only RawArchiveReplication children are stored; null and other types are dropped silently.
	 * The check uses the count before adding. With the default error border of 131072, the append
	 * made at a count of 131072 succeeds and leaves 131073 entries, and the next append logs an
	 * error and throws without adding. Each append made at counts 65537 through 131072 logs a
	 * warning.
	 */
	public void append(AbstractData child) throws JalreLinException {
		if(child == null)
			return;
		if(child.getDataType().equals("RawArchiveReplication")) {
			int size = m_RawArchiveCol.size();
			if(!m_bSizeBorderLoaded) 
				loadSizeBorder();
			if(size > m_WarningBorder) {
				if(size > m_ErrorBorder) {
					String errorMessage = "The size of rawArchive exceeded error level("
							+ m_ErrorBorder + "): " + size;
					LogManager
							.postError(
									"restriction.replication.maxRawArchiveCollectionCount.error",
									errorMessage);
					throw new OutOfMaxSizeJalreLinException("rawArchiveCollection", m_ErrorBorder);
				} else {
					LogManager
							.postWarning(
									"restriction.replication.maxRawArchiveCollectionCount.warning",
									"The size of rawArchive exceeded warning level("
											+ m_WarningBorder + "): " + size);
				}
			}
			m_RawArchiveCol.add(child);
		}
			
	}

	public Object getAttribute(String key) {
		return null;
	}

	public Map getAttributes() {
		return null;
	}

	/**
	 * Returns the list field itself, so additions made through it skip the limit check in append.
	 */
	public Collection getChildren() {
		return m_RawArchiveCol;
	}

	public String getDataType() {
		return "RawArchiveCollectionReplication";
	}
	
	public String getPublicDataType() {
		return "rawArchiveCollection";
	}
 
	public String getTextContent() {
		return null;
	}

	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	public Element getXml(Document doc, AbstractDataFormatter fm) {
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element collection = doc.createElementNS(ns, "rawArchiveCollection");
		Iterator itr = m_RawArchiveCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if(obj == null)
				continue;
			AbstractData child = (AbstractData) obj;
			collection.appendChild(child.getXml(doc, fm));
		}

		return collection;
	}

	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_RawArchiveCol.iterator();
			while(itr.hasNext()) {
				Object obj = itr.next();
				if(obj != null) {
					AbstractData data = (AbstractData) obj;
					// Every stored child reports rawArchive as its public type, and org.json
					// append gathers the children's JSON objects into one array under that key.
					result.append(data.getPublicDataType(), data.getJSON());
				}
			}
		}catch (JSONException e) {
			// On a JSON error the stack trace is printed and the partial object is returned.
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}
	
	/**
	 * Removal and attribute or text updates are ignored; the collection is filled only through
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
