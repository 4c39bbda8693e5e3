/*
 * Builds an AdminConfigParameter data item from a parameter element in the administrator
 * namespace, and returns null for any other element.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

public class AdminConfigParameterParser
    implements AbstractParser
{

  public String getParserName()
  {
    return "AdminConfigParameter";
  }

  public AbstractData parse(Element xml)
      throws Exception
  {
    // getNamespaceURI is dereferenced directly, so the element must come from a namespace-aware
    // parse.
    if (xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) {
      if (xml.getLocalName().equals("parameter")) {
        AbstractData param = DataFactory.getInstance().
                             create("adminConfigParameter");

        String name = xml.getAttribute("name");
        String value = xml.getAttribute("value");
        // DOM getAttribute returns an empty string for a missing attribute. Empty and absent are
        // therefore treated alike and leave the attribute unset.
        if (name != null && !name.equals(""))
          param.setAttribute("name", name);
        if (value != null && !value.equals(""))
          param.setAttribute("value", value);

        return param;
      }
      else
        return null;
    }
    else
      return null;
  }
}
