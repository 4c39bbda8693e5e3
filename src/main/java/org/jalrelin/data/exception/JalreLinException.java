/*
 * Base for errors that are also AbstractData items, so they can be thrown and also rendered like
 * any data node. All the mutating methods of AbstractData are no-ops here, which leaves each
 * subclass's content fixed after construction. The read side and getXml(Document) stay abstract.
 */
package org.jalrelin.data.exception;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class JalreLinException extends Exception
    implements AbstractData
{
  public void append(AbstractData child)
      throws JalreLinException
  {
  }

  public abstract Collection getChildren();

  public void remove(AbstractData child)
  {
  }

  public void setAttribute(String name, Object value)
  {
  }

  public abstract Object getAttribute(String name);

  public abstract Map getAttributes();

  public void removeAttribute(String name)
  {
  }

  public void setTextContent(String text)
  {
  }

  public abstract String getTextContent();

  public abstract String getDataType();

  public abstract String getPublicDataType();

  /**
   * Builds a new DOM document, lets the subclass render itself and serializes the result. The
   * message is therefore always the getXml form, not a string given to a constructor.
   */
  public String getMessage()
  {
    Document doc = Xml.newDocument();
    Element root = getXml(doc);
    return Xml.toString(root);
  }

  public abstract Element getXml(Document doc);

  //
  // getXml(Document, format) and getJSON(format) need to be implemented
  // by each subclass.
  //
  public abstract JSONObject getJSON();

}
