/*
 * Root of a replication message. It holds at most one each of six collection or archive kinds,
 * plus any number of aggregation collections, and renders them as one dataManagerReplication XML
 * element or JSON object. The parser feeds children through append, which sorts them into slots by
 * data type. getChildren, getXml and getJSON then visit the slots in the same fixed order, with
 * aggregation collections last in insertion order. The root has no attributes or text of its own.
 */
package org.jalrelin.data.replicate;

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

public class DataManagerReplicationData implements AbstractData {

    /**
     * Each slot keeps one child, and appending another of the same data type replaces the earlier
     * one.
     */
    AbstractData m_SensorCombinedCollection = null;
    AbstractData m_SensorElementCollection = null;
    AbstractData m_ProfileCombinedArchive = null;
    AbstractData m_ProfileElementArchive = null;
    AbstractData m_RawLatestCollection = null;
    AbstractData m_RawArchiveCollection = null;
    
    /**
     * Aggregation collections are the only kind that accumulates, kept in append order.
     */
    ArrayList m_AggregationCollectionCol = new ArrayList();
    
    protected DataManagerReplicationData() {
        
    }
    
    /**
     * Null children and unrecognised data types are ignored. The checks are independent ifs, but
     * the data type strings all differ, so a child lands in at most one slot.
     */
    public void append(AbstractData child) {
        if (child == null) {
            return;
        }
        if (child.getDataType().equals("SensorCombinedCollectionReplication")) {
            m_SensorCombinedCollection = child;
        }
        if (child.getDataType().equals("SensorElementCollectionReplication")) {
            m_SensorElementCollection = child;
        }
        if (child.getDataType().equals("ProfileCombinedArchiveReplication")) {
            m_ProfileCombinedArchive = child;
        }
        if (child.getDataType().equals("ProfileElementArchiveReplication")) {
            m_ProfileElementArchive = child;
        }
        if (child.getDataType().equals("RawLatestCollectionReplication")) {
            m_RawLatestCollection = child;
        }
        if (child.getDataType().equals("RawArchiveCollectionReplication")) {
            m_RawArchiveCollection = child;
        }
        if (child.getDataType().equals("AggregationCollectionReplication")) {
            m_AggregationCollectionCol.add(child);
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
     * Builds a new list on each call, so adding to or removing from it leaves the root unchanged.
     * The order is the six slots followed by every aggregation collection.
     */
    public Collection getChildren() {
        ArrayList array = new ArrayList();
        if (m_SensorCombinedCollection != null) {
            array.add(m_SensorCombinedCollection);
        }
        if (m_SensorElementCollection != null) {
            array.add(m_SensorElementCollection);
        }
        if (m_ProfileCombinedArchive != null) {
            array.add(m_ProfileCombinedArchive);
        }
        if (m_ProfileElementArchive != null) {
            array.add(m_ProfileElementArchive);
        }
        if (m_RawLatestCollection != null) {
            array.add(m_RawLatestCollection);
        }
        if (m_RawArchiveCollection != null) {
            array.add(m_RawArchiveCollection);
        }
        array.addAll(m_AggregationCollectionCol);
        return array;
    }

    public String getDataType() {
        return "DataManagerReplication";
    }
    
    public String getPublicDataType() {
        return "dataManagerReplication";
    }

    public String getTextContent() {
        return null;
    }

    
    public Element getXml(Document doc) {
        AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
        return this.getXml(doc, globalFormatter);
    }
    
    /**
     * Children are serialized with the same formatter and appended in the getChildren order; the
     * root element itself carries no attributes.
     */
    public Element getXml(Document doc, AbstractDataFormatter fm) {
        String ns = "http://live-e.org/DataManager/2007/03/";
        Element dataManagerReplication = doc.createElementNS(ns, "dataManagerReplication");
        
        if (m_SensorCombinedCollection != null) {
            dataManagerReplication.appendChild(m_SensorCombinedCollection.getXml(doc, fm));
        }
        if (m_SensorElementCollection != null) {
            dataManagerReplication.appendChild(m_SensorElementCollection.getXml(doc, fm));
        }
        if (m_ProfileCombinedArchive != null) {
            dataManagerReplication.appendChild(m_ProfileCombinedArchive.getXml(doc, fm));
        }
        if (m_ProfileElementArchive != null) {
            dataManagerReplication.appendChild(m_ProfileElementArchive.getXml(doc, fm));
        }
        if (m_RawLatestCollection != null) {
            dataManagerReplication.appendChild(m_RawLatestCollection.getXml(doc, fm));
        }
        if (m_RawArchiveCollection != null) {
            dataManagerReplication.appendChild(m_RawArchiveCollection.getXml(doc, fm));
        }
        
        for (Iterator itr = m_AggregationCollectionCol.iterator(); itr.hasNext();) {
            // Entries reach this list only through append, which rejects null, so no null check is
            // needed here.
            AbstractData child = (AbstractData)itr.next();
            dataManagerReplication.appendChild(child.getXml(doc, fm));
        }
        
        return dataManagerReplication;
    }

    public JSONObject getJSON() {
        JSONObject result = new JSONObject();
        
        try {
            // Each slot is stored with put under its child's public data type, giving one key per
            // slot.
            if (m_SensorCombinedCollection != null) {
                result.put(m_SensorCombinedCollection.getPublicDataType(), m_SensorCombinedCollection.getJSON());
            }
            if (m_SensorElementCollection != null) {
                result.put(m_SensorElementCollection.getPublicDataType(), m_SensorElementCollection.getJSON());
            }
            if (m_ProfileCombinedArchive != null) {
                result.put(m_ProfileCombinedArchive.getPublicDataType(), m_ProfileCombinedArchive.getJSON());
            }
            if (m_ProfileElementArchive != null) {
                result.put(m_ProfileElementArchive.getPublicDataType(), m_ProfileElementArchive.getJSON());
            }
            if (m_RawLatestCollection != null) {
                result.put(m_RawLatestCollection.getPublicDataType(), m_RawLatestCollection.getJSON());
            }
            if (m_RawArchiveCollection != null) {
                result.put(m_RawArchiveCollection.getPublicDataType(), m_RawArchiveCollection.getJSON());
            }
            
            // JSONObject.append collects all aggregation collections under one key as a JSON
            // array, one entry per collection, while the slots above stay single objects.
            for (Iterator itr = m_AggregationCollectionCol.iterator(); itr.hasNext();) {
                AbstractData data = (AbstractData)itr.next();
                result.append(data.getPublicDataType(), data.getJSON());
            }
            
            return result;
        }
        catch (JSONException e) {
            // A JSON error prints its trace, and the keys added so far are returned.
            e.printStackTrace();
        }
        
        return result;
    }
    
    public JSONObject getJSON(AbstractDataFormatter fm) {
        return null;
    }
    
    public void remove(AbstractData child) {}

    public void removeAttribute(String name) {}

    public void setAttribute(String name, Object value) {}

    public void setTextContent(String text) {}

}
