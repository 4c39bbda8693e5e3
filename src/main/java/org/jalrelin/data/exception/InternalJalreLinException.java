/*
 * Wraps a free-form internal error message as an error data item of type internal. The message is
 * stored unchanged and returned as the text content. getXml writes it as the text of an error
 * element and getJSON puts it under the error key, and the inherited getMessage serializes that
 * element.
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

public class InternalJalreLinException extends JalreLinException
{
  String m_TextContent;

  public InternalJalreLinException(String message)
  {
    // Stored as given, with no quoting, unlike the error types that wrap their argument in
    // ID="...".
    m_TextContent = message;
  }

  //
  // attributes
  //
  public Object getAttribute(String name)
  {
    if (name != null && name.equals("type"))
      return "internal";
    else
      return null;
  }

  public Map getAttributes()
  {
    Map map = new Hashtable();
    map.put("type", "internal");
    return map;
  }

  public Collection getChildren()
  {
    return null;
  }

  public String getDataType()
  {
    return "InternalJalreLinException";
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
    err.setAttribute("type", "internal");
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
      result.put("type", "internal");
      // org.json's put drops the key when given null, so a null message yields only the type
      // entry.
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
