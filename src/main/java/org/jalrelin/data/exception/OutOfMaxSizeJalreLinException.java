/*
 * Reports that a size limit for some class of data was exceeded, as an error data item of type
 * outOfMaxSize. The constructor fixes a text naming the class and the limit. getXml writes it as
 * the text of an error element and getJSON puts it under the error key, and the inherited
 * getMessage serializes the XML form.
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

public class OutOfMaxSizeJalreLinException extends JalreLinException
{
  String m_TextContent;

  public OutOfMaxSizeJalreLinException(String clazz,
                                    int max_size)
  {
    // For clazz "sensor" and max_size 100 this gives class="sensor"; Max(class)=100, with the
    // number unquoted.
    m_TextContent = (new StringBuffer("class=\"")).append(clazz).
        append("\"; Max(class)=").append(max_size).toString();
  }

  //
  // attributes
  //
  public Object getAttribute(String name)
  {
    // Only the name type is known; any other name, or null, gives null.
    if (name != null && name.equals("type"))
      return "outOfMaxSize";
    else
      return null;
  }

  public Map getAttributes()
  {
    Map map = new Hashtable();
    map.put("type", "outOfMaxSize");
    return map;
  }

  public Collection getChildren()
  {
    return null;
  }

  public java.lang.String getDataType()
  {
    return "OutOfMaxSizeJalreLinException";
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
    err.setAttribute("type", "outOfMaxSize");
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
      result.put("type", "outOfMaxSize");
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
