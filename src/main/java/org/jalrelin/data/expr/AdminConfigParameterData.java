/*
 * A single configuration entry with an optional name and value, both plain strings held in fields
 * and reached through the generic attribute methods; it has no children or text. The XML form is a
 * parameter element in the administrator namespace, with each set attribute passed through the
 * formatter. The JSON form has the same keys with the raw strings, and unset attributes are left
 * out of both forms.
 */
package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminConfigParameterData implements AbstractData
{
  String m_Name;
  String m_Value;

  //
  // getters/setters
  //
  public void append(AbstractData child)
  {
  }

  public void remove(AbstractData child)
  {
  }

  public void setAttribute(String name, Object value)
  {
    // Null names and any name other than name or value are ignored. The value is cast to String,
    // so any other type throws ClassCastException.
    if (name == null)
      return;
    if (name.equals("name"))
      m_Name = (String) value;
    else if (name.equals("value"))
      m_Value = (String) value;
  }

  public Object getAttribute(String name)
  {
    if (name == null)
      return null;
    if (name.equals("name"))
      return m_Name;
    else if (name.equals("value"))
      return m_Value;
    else
      return null;
  }

  public Map getAttributes()
  {
    Map attrs = new Hashtable();
    // Only set attributes are included, and a Hashtable cannot hold a null value anyway.
    if (m_Name != null)
      attrs.put("name", m_Name);
    if (m_Value != null)
      attrs.put("value", m_Value);
    return attrs;
  }

  public void removeAttribute(String name)
  {
    if (name == null)
      return;
    if (name.equals("name"))
      m_Name = null;
    else if (name.equals("value"))
      m_Value = null;
  }

  public void setTextContent(String text)
  {
  }

  public Collection getChildren()
  {
    return null;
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
    return "AdminConfigParameter";
  }

  public String getPublicDataType()
  {
    return "parameter";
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

  public Element getXml(Document doc, AbstractDataFormatter fm)
  {
    String ns = "http://live-e.org/Administrator/2007/03/";
    Element param = doc.createElementNS(ns, "parameter");
    // toXMLEntityString returns a String argument unchanged, so the attribute is the stored value.
    if (m_Name != null)
      param.setAttribute("name", fm.toXMLEntityString(m_Name));
    if (m_Value != null)
      param.setAttribute("value", fm.toXMLEntityString(m_Value));
    return param;
  }

  public JSONObject getJSON()
  {
    JSONObject result = new JSONObject();
    try {
      if (m_Name != null)
        result.put("name", m_Name);
      if (m_Value != null)
        result.put("value", m_Value);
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
