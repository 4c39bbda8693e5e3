/*
 * Holds one aggregation replication record as six optional string attributes. It writes them out
 * either as the attributes of an XML element or as the fields of a flat JSON object. Values arrive
 * through setAttribute, and only non-null ones appear in any output. The record is a leaf with no
 * children and no text content.
 */
package org.jalrelin.data.replicate;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AggregationReplicationData implements AbstractData {
    
    /**
     * Each field is null until set, and null means the attribute is left out of getAttributes, XML
     * and JSON alike.
     */
    String m_ID = null;
    String m_AggregationType = null;
    String m_Time = null;
    String m_Attrs = null;
    String m_Value = null;
    String m_SValue = null;
    
    protected AggregationReplicationData() {}

    /**
     * Children are ignored, so this record never nests other data; getChildren accordingly returns
     * null rather than an empty collection.
     */
    public void append(AbstractData child) {}

    /**
     * Unknown or null names give null, the same result as a known attribute that has not been set.
     */
    public Object getAttribute(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals("id")) {
            return m_ID;
        } else if (name.equals("aggregationType")) {
            return m_AggregationType;
        } else if (name.equals("time")) {
            return m_Time;
        } else if (name.equals("attrs")) {
            return m_Attrs;
        } else if (name.equals("value")) {
            return m_Value;
        } else if (name.equals("sValue")) {
            return m_SValue;
        }
        return null;
    }
    
    public Map getAttributes() {
        // Nulls are skipped because Hashtable rejects null values with a NullPointerException. The
        // map is built fresh on each call, so changing it does not change the record.
        Map attrs = new Hashtable();
        if (m_ID != null) {
            attrs.put("id", m_ID);
        }
        if (m_AggregationType != null) {
            attrs.put("aggregationType", m_AggregationType);
        }
        if (m_Time != null) {
            attrs.put("time", m_Time);
        }
        if (m_Attrs != null) {
            attrs.put("attrs", m_Attrs);
        }
        if (m_Value != null) {
            attrs.put("value", m_Value);
        }
        if (m_SValue != null) {
            attrs.put("sValue", m_SValue);
        }
        return attrs;
    }

    public Collection getChildren() {
        return null;
    }

    public String getDataType() {
        return "AggregationReplication";
    }
    
    public String getPublicDataType() {
        return "aggregation";
    }

    public String getTextContent() {
        return null;
    }

    public void remove(AbstractData child) {}

    public void removeAttribute(String name) {
        if (name == null) {
            return;
        }
        if (name.equals("id")) {
            m_ID = null;
        } else if (name.equals("aggregationType")) {
            m_AggregationType = null;
        } else if (name.equals("time")) {
            m_Time = null;
        } else if (name.equals("attrs")) {
            m_Attrs = null;
        } else if (name.equals("value")) {
            m_Value = null;
        } else if (name.equals("sValue")) {
            m_SValue = null;
        }
        
    }

    /**
     * Names outside the six known ones are ignored. A non-String value throws ClassCastException
     * at the cast, and a null value clears the attribute.
     */
    public void setAttribute(String name, Object value) {
        if (name == null) {
            return;
        }
        if (name.equals("id")) {
            m_ID = (String)value;
        } else if (name.equals("aggregationType")) {
            m_AggregationType = (String)value;
        } else if (name.equals("time")) {
            m_Time = (String)value;
        } else if (name.equals("attrs")) {
            m_Attrs = (String)value;
        } else if (name.equals("value")) {
            m_Value = (String)value;
        } else if (name.equals("sValue")) {
            m_SValue = (String)value;
        }
        
    }

    public void setTextContent(String text) {}
    
    public Element getXml(Document doc) {
        AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
        return this.getXml(doc, globalFormatter);
    }

    /**
     * Every value goes through the formatter's toXMLEntityString before being set, and the element
     * gets no children or text.
     */
    public Element getXml(Document doc, AbstractDataFormatter fm) {
        String ns = "http://live-e.org/DataManager/2007/03/";
        Element aggregation = doc.createElementNS(ns, "aggregation");
        
        if (m_ID != null) {
            aggregation.setAttribute("id", fm.toXMLEntityString(m_ID));
        }
        
        if (m_AggregationType != null) {
            aggregation.setAttribute("aggregationType", fm.toXMLEntityString(m_AggregationType));
        }
        
        if (m_Time != null) {
            aggregation.setAttribute("time", fm.toXMLEntityString(m_Time));
        }
        
        if (m_Attrs != null) {
            aggregation.setAttribute("attrs", fm.toXMLEntityString(m_Attrs));
        }
        
        if (m_Value != null) {
            aggregation.setAttribute("value", fm.toXMLEntityString(m_Value));
        }
        
        if (m_SValue != null) {
            aggregation.setAttribute("sValue", fm.toXMLEntityString(m_SValue));
        }
        
        return aggregation;
    }

    /**
     * Unlike getXml, values are put without passing through a formatter. Keys match the XML
     * attribute names, so both outputs carry the same fields.
     */
    public JSONObject getJSON() {
        JSONObject result = new JSONObject();
        
        try {
            if (m_ID != null) {
                result.put("id", m_ID);
            }
            
            if (m_AggregationType != null) {
                result.put("aggregationType", m_AggregationType);
            }
            
            if (m_Time != null) {
                result.put("time", m_Time);
            }
            
            if (m_Attrs != null) {
                result.put("attrs", m_Attrs);
            }
            
            if (m_Value != null) {
                result.put("value", m_Value);
            }
            
            if (m_SValue != null) {
                result.put("sValue", m_SValue);
            }
            
        }
        catch (JSONException e) {
            // A JSON error prints its stack trace, and the fields added before it are returned.
            e.printStackTrace();
        }
        
        return result;
    }
    
    public JSONObject getJSON(AbstractDataFormatter fm) {
        return null;
    }

}
