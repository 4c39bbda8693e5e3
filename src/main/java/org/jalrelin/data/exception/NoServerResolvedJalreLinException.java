/*
 * Reports that no server could be resolved, carrying either a message string or the query data
 * that failed, each set by its own constructor. getXml puts the query's own XML inside an error
 * element of type noServerResolved, or sets the message as its text. getJSON does the same under
 * the query's public type name or the error key. getTextContent always returns null, so the detail
 * is visible only through those renderings.
 */
package org.jalrelin.data.exception;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NoServerResolvedJalreLinException
    extends JalreLinException
{
  /**
   * Set only by the query constructor; whichever field the other constructor does not set stays
   * null.
   */
  AbstractData m_Query;
  String m_Message;

  public NoServerResolvedJalreLinException(String message)
  {
    m_Message = message;
  }

  public NoServerResolvedJalreLinException(AbstractData query)
  {
    m_Query = query;
  }

  //
  // attributes
  //
  public Object getAttribute(String name)
  {
    if (name != null && name.equals("type"))
      return "noServerResolved";
    else
      return null;
  }

  public Map getAttributes()
  {
    Map map = new Hashtable();
    map.put("type", "noServerResolved");
    return map;
  }

  public Collection getChildren()
  {
    return null;
  }

  public String getDataType()
  {
    return "NoServerResolvedJalreLinException";
  }

  public String getPublicDataType()
  {
    return "error";
  }

  public String getTextContent()
  {
    return null;
  }

  public Element getXml(Document doc)
  {
    String ns = "http://live-e.org/Error/2007/03/";
    Element err = doc.createElementNS(ns, "error");
    err.setAttribute("type", "noServerResolved");
    // Each constructor sets just one field, so the element carries either the query child or the
    // message text. DOM setTextContent removes existing children, so text set after appending
    // would replace the child.
    if (null != m_Query)
      err.appendChild(m_Query.getXml(doc));
    if (m_Message != null)
      err.setTextContent(m_Message);
    return err;
  }

  public Element getXml(Document doc,
                        AbstractDataFormatter fm)
  {
    return null;
  }

  public JSONObject getJSON()
  {
    JSONObject result = new JSONObject();
    try {
      result.put("type", "noServerResolved");
      if (m_Query != null) {
        result.put(m_Query.getPublicDataType(),
                   m_Query.getJSON());
      }
      if (m_Message != null)
        result.put("error", m_Message);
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
