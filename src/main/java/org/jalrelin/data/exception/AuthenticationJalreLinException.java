/*
 * Reports a failed authentication as an error data item. The constructor fixes a text holding the
 * ID and the password hash, and the getters expose it with the fixed type authentication. getXml
 * and getJSON render that same text and type. The inherited getMessage serializes the getXml form,
 * so the exception message always matches the XML output.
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

public class AuthenticationJalreLinException extends JalreLinException
{
  /**
   * Set once by the constructor and never changed afterwards, because the inherited setTextContent
   * does nothing.
   */
  String m_TextContent;

  public AuthenticationJalreLinException(String id,
                                      String hashed_pass)
  {
    // For id "u1" and hash "ab12" this gives ID="u1"; Hash(password)="ab12". A null argument is
    // appended as the text null.
    m_TextContent
        = (new StringBuffer("ID=\"")).append(id).
        append("\"; Hash(password)=\"").append(hashed_pass).
        append("\"").toString();
  }

  //
  // attributes
  //
  public Object getAttribute(String name)
  {
    if (name != null && name.equals("type"))
      return "authentication";
    else
      return null;
  }

  public Map getAttributes()
  {
    Map map = new Hashtable();
    map.put("type", "authentication");
    return map;
  }

  public Collection getChildren()
  {
    return null;
  }

  public String getDataType()
  {
    return "AuthenticationJalreLinException";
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
    err.setAttribute("type", "authentication");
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
      result.put("type", "authentication");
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
