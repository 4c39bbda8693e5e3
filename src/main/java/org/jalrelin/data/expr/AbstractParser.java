/*
 * Contract for parsers that build one AbstractData from a DOM element.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

public interface AbstractParser
{

  String getParserName();

  AbstractData parse(Element xml)
      throws Exception;
}
