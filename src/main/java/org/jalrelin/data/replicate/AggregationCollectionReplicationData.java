/*
 * Holds a list of aggregation replication records under an optional scope and renders them as XML
 * or JSON. Parsers add records through append, which caps the list size. The limits are read once
 * from the configuration and shared by every instance. getXml and getJSON then walk the list in
 * insertion order, passing each record the same formatter or asking it for its own JSON.
 */
package org.jalrelin.data.replicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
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

public class AggregationCollectionReplicationData implements AbstractData {
    
    /**
     * Static, so the limits are read on the first append of an aggregation record and then reused
     * by every instance.
     */
    private static boolean m_bSizeBorderLoaded = false;
    private static int m_WarningBorder;
    private static int m_ErrorBorder;
    // Reads the warning and error size limits from the configuration, using defaults when unset
    private static void loadSizeBorder() {
        ConfigManager config = ConfigManager.getInstance();
        int warning = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxAggregationCollectionCount/c:warning/text()");
        int error   = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxAggregationCollectionCount/c:error/text()");
        // A configured value of zero or below falls back to the default, so both limits always end
        // up positive; for example, an unset warning level gives 1024.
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
    
    /**
     * Holds only children whose data type is AggregationReplication, in the order they were
     * appended; getChildren returns this list itself rather than a copy.
     */
    Collection m_AggregationCol = new ArrayList();
    String m_Scope = null;
    
    protected AggregationCollectionReplicationData() {}

    public void append(AbstractData child) throws JalreLinException {
        if (child == null) {
            return;
        }
        // Children of any other data type are dropped without error, as are the null children
        // rejected above.
        if (child.getDataType().equals("AggregationReplication")) {
            
            // The size is taken before the new child is added. With the default limits, the
            // warning is first posted when the 1026th record is appended (1025 already held), and
            // the exception is thrown on the 2050th, leaving 2049 in the list.
            int size = this.m_AggregationCol.size();
            if (!m_bSizeBorderLoaded) {
                loadSizeBorder();
            }
            if (size > m_WarningBorder) {
                if (size > m_ErrorBorder) {
                    String errorMessage = new StringBuffer("The size of aggregation replication exceeded error level(")
                    .append(m_ErrorBorder).append("): ").append(size).toString();
                    LogManager.postError("restriction.replication.maxAggregationCollectionCount.error", errorMessage);
                    // Throwing here means the child is not added, and the exception propagates to
                    // the caller, such as the collection parser.
                    throw new OutOfMaxSizeJalreLinException("aggregateCollection", m_ErrorBorder);
                } else {
                    // Past the warning limit the child is still added after the warning is logged.
                    LogManager.postWarning("restriction.replication.maxAggregationCollectionCount.warning", 
                            new StringBuffer("The size of aggregation replication exceeded warning level(")
                            .append(m_WarningBorder).append("): ").append(size).toString());
                }
            }
            
            m_AggregationCol.add(child);
        }
    }
    
    public Object getAttribute(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals("scope")) {
            return m_Scope;
        }
        return null;
    }
    
    public Map getAttributes() {
        Map attrs = new Hashtable();
        if (m_Scope != null) {
            attrs.put("scope", m_Scope);
        }
        return attrs;
    }

    public Collection getChildren() {
        return m_AggregationCol;
    }

    public String getDataType() {
        return "AggregationCollectionReplication";
    }
    
    public String getPublicDataType() {
        return "aggregationCollection";
    }

    public String getTextContent() {
        return null;
    }

    public Element getXml(Document doc) {
        AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
        return this.getXml(doc, globalFormatter);
    }
    
    /**
     * Builds the aggregationCollection element in the replication namespace. The scope is escaped
     * by the formatter, each stored record is serialized with the same formatter, and null entries
     * are skipped.
     */
    public Element getXml(Document doc, AbstractDataFormatter fm) {
        String ns = "http://live-e.org/DataManager/2007/03/";
        Element collection = doc.createElementNS(ns, "aggregationCollection");
        
        if (m_Scope != null) {
            collection.setAttribute("scope", fm.toXMLEntityString(m_Scope));
        }
        
        for (Iterator itr = m_AggregationCol.iterator(); itr.hasNext();) {
            Object obj = itr.next();
            if (obj != null) {
                AbstractData child = (AbstractData)obj;
                collection.appendChild(child.getXml(doc, fm));
            }
        }
        
        return collection;
    }

    public JSONObject getJSON() {
        JSONObject result = new JSONObject();
        
        try {
            if (m_Scope != null) {
                result.put("scope", m_Scope);
            }
            
            // JSONObject.append gathers every record under the single key aggregation as a JSON
            // array, so even one record yields an array of one.
            for (Iterator itr = m_AggregationCol.iterator(); itr.hasNext();) {
                Object obj = itr.next();
                if (obj != null) {
                    AbstractData data = (AbstractData)obj;
                    result.append(data.getPublicDataType(), data.getJSON());
                }
            }
            
            return result;
        }
        catch (JSONException e) {
            // On a JSON error the stack trace is printed and whatever was built so far is returned
            // instead of failing.
            e.printStackTrace();
        }
        
        return result;
    }
    
    public JSONObject getJSON(AbstractDataFormatter fm) {
        return null;
    }
    
    public void remove(AbstractData child) {}

    public void removeAttribute(String name) {
        if (name == null) {
            return;
        }
        if (name.equals("scope")) {
            m_Scope = null;
        }
    }

    public void setAttribute(String name, Object value) {
        if (name == null) {
            return;
        }
        if (name.equals("scope")) {
            // A non-String value makes this cast throw ClassCastException, and passing null clears
            // the scope just as removeAttribute does.
            m_Scope = (String)value;
        }
    }

    public void setTextContent(String text) {}

}
