/*
 * Reports an unknown sensor ID as an error data item of type sensorNotFound. The constructor fixes
 * a text quoting the ID, and getXml and getJSON render it with that type; the XML form carries it
 * as an error element's text. The inherited getMessage returns that element serialized.
 */
package org.jalrelin.data.exception;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SensorNotFoundJalreLinException extends JalreLinException
{
  String m_TextContent;

  public SensorNotFoundJalreLinException(String id)
  {
    // For id "s1" this gives ID="s1". The ID is not escaped, so a quote inside it is copied
    // through.
    m_TextContent = (new StringBuffer("ID=\"")).
        append(id).append("\"").toString();
  }

  //
  // attributes
  //
  public Object getAttribute(String name)
  {
    if (name != null && name.equals("type"))
      return "sensorNotFound";
    else
      return null;
  }

  /**
   * A new Hashtable on every call, so callers may change it without affecting this exception.
   */
  public Map getAttributes()
  {
    Map map = new Hashtable();
    map.put("type", "sensorNotFound");
    return map;
  }

  public Collection getChildren()
  {
    return null;
  }

  public String getDataType()
  {
    return "SensorNotFoundJalreLinException";
  }

  public String getPublicDataType()
  {
    return "error";
  }

  public String getTextContent()
  {
    return m_TextContent;
  }

  public Element getXml(Document doc)
  {
    String ns = "http://live-e.org/Error/2007/03/";
    Element err = doc.createElementNS(ns, "error");
    err.setAttribute("type", "sensorNotFound");
    err.setTextContent(m_TextContent);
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
      result.put("type", "sensorNotFound");
      result.put("error", m_TextContent);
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
