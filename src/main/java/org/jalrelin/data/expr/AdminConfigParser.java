/*
 * Parses an adminConfig element in the administrator namespace into an AdminConfig data item, and
 * returns null for any other element. It walks the direct child elements and hands parameter and
 * neighbor ones to parsers obtained from ParserFactory. Each non-null result is appended, so the
 * item's order follows the document.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdminConfigParser
    implements AbstractParser
{

  public String getParserName()
  {
    return "AdminConfig";
  }

  public AbstractData parse(Element xml)
      throws Exception
  {
    if (xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) {
      if (xml.getLocalName().equals("adminConfig")) {
        AbstractData adminConfig = DataFactory.getInstance().
                                   create("adminConfig");

        Node node = xml.getFirstChild();
        // Only direct children are visited; text, comments and elements with other names are
        // skipped. An exception from a child parser ends the whole parse.
        for (; node != null; node = node.getNextSibling()) {
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element child = (Element) node;
            String tagName = child.getLocalName();
            AbstractParser parser = null;
            if (tagName.equals("parameter"))
              parser = ParserFactory.getInstance().
                       get("adminConfigParameter");
            else if (tagName.equals("neighbor"))
              parser = ParserFactory.getInstance().
                       get("adminNeighbor");
            if (parser != null) {
              AbstractData data = parser.parse(child);
              if (data != null)
                adminConfig.append(data);
            }
          }
        }

        return adminConfig;
      }
      else
        return null;
    }
    else
      return null;
  }
}
