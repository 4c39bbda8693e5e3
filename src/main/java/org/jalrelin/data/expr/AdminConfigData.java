/*
 * Holds an administrator configuration: an ordered list of parameter items and at most one
 * neighbor item. append sorts incoming children by their getDataType. The XML and JSON renderings
 * emit the parameters in insertion order, then the neighbor, skipping any that are null.
 * getXml(Document) delegates to the formatted variant with the shared global formatter, which it
 * then passes down to every child.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminConfigData implements AbstractData
{
  /**
   * Parameters in the order appended; duplicates are kept.
   */
  Collection m_AdminConfigParameterCol =
      new ArrayList();
  /**
   * A later neighbor replaces an earlier one.
   */
  AbstractData m_AdminNeighbor;

  //
  // instantiation
  //
  protected AdminConfigData()
  {
  }

  //
  // getters/setters
  //
  public void append(AbstractData child)
  {
    // Null children and any type other than the two named are ignored without error.
    if (child == null)
      return;
    if (child.getDataType().equals("AdminConfigParameter"))
      m_AdminConfigParameterCol.add(child);
    else if (child.getDataType().equals("AdminNeighbor"))
      m_AdminNeighbor = child;
  }

  public void remove(AbstractData child)
  {
  }

  public void setAttribute(String name, Object value)
  {
  }

  public Object getAttribute(String name)
  {
    return null;
  }

  public Map getAttributes()
  {
    return null;
  }

  public void removeAttribute(String name)
  {
  }

  public void setTextContent(String text)
  {
  }

  public Collection getChildren()
  {
    ArrayList array = new ArrayList();
    array.addAll(m_AdminConfigParameterCol);
    // The neighbor is added even when unset, so without one the list ends with a null entry.
    array.add(m_AdminNeighbor);
    return array;
  }

  public String getTextContent()
  {
    return null;
  }

  //
  // its type
  //
  public String getDataType()
  {
    return "AdminConfig";
  }

  public String getPublicDataType()
  {
    return "adminConfig";
  }

  //
  // representation styles
  //
  public Element getXml(Document doc)
  {
    AbstractDataFormatter globalFormatter
        = AbstractDataFormatter.getGlobalInstance();
    return getXml(doc, globalFormatter);
  }

  public Element getXml(Document doc,
                        AbstractDataFormatter fm)
  {
    String ns = "http://live-e.org/Administrator/2007/03/";
    Element collection = doc.createElementNS(ns, "adminConfig");
    for (Iterator itr = m_AdminConfigParameterCol.iterator();
         itr.hasNext(); ) {
      Object obj = itr.next();
      if (obj != null) {
        AbstractData child = (AbstractData) obj;
        collection.appendChild(child.getXml(doc, fm));
      }
    }
    if (m_AdminNeighbor != null)
      collection.appendChild(m_AdminNeighbor.getXml(doc, fm));
    return collection;
  }

  public JSONObject getJSON()
  {
    JSONObject result = new JSONObject();
    try {
      for (Iterator itr = m_AdminConfigParameterCol.iterator();
           itr.hasNext(); ) {
        Object obj = itr.next();
        if (obj != null) {
          AbstractData child = (AbstractData) obj;
          // org.json's append keeps an array under each child's public type name (parameter for
          // AdminConfigParameterData). Even a single parameter therefore comes out as a
          // one-element array, e.g. {"parameter":[{"name":"a"}]}.
          result.append(child.getPublicDataType(),
                        child.getJSON());
        }
      }
      if (m_AdminNeighbor != null)
        result.put(m_AdminNeighbor.getPublicDataType(),
                   m_AdminNeighbor.getJSON());
      return result;
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  public JSONObject getJSON(AbstractDataFormatter fm)
  {
    return null;
  }

}
