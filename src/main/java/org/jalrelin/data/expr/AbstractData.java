package org.jalrelin.data.expr;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.JalreLinException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common tree node for data exchanged as XML and JSON; attributes, children and text form its
 * content, and type names select parsers and factories.
 */
public interface AbstractData
{
  void append(AbstractData child)
      throws JalreLinException;

  Collection getChildren();

  void remove(AbstractData child);

  void setAttribute(String name, Object value);

  Object getAttribute(String name);

  Map getAttributes();

  void removeAttribute(String name);

  void setTextContent(String text);

  String getTextContent();

  /**
   * Internal type name, matched by containers such as AdminConfigData.append.
   */
  String getDataType();

  /**
   * Name used as the XML tag or JSON key when the node is output.
   */
  String getPublicDataType();

  //
  // getXml(Document) and related methods
  //
  // getXml(Document) is defined as a shortcut to getXml(Document, format)
  // with the global format, which is often not desirable for the class
  // whose contents might have various representation forms, such as
  // AbstractData. Such classes should implement both methods.
  // getXml(Document, format) and should prevent the global format
  // from being employed.
  //
  Element getXml(Document doc);

  Element getXml(Document doc, AbstractDataFormatter fm);

  //
  // getJSON and related methods
  //
  JSONObject getJSON();

  JSONObject getJSON(AbstractDataFormatter fm);

}
