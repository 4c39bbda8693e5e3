/*
 * Turns values into strings for XML and JSON output, using a time zone for Calendar values. A
 * lazily created shared instance serves the data classes whose getXml(Document) delegates to the
 * formatted variant, so changing its zone changes every such rendering. Both conversions dispatch
 * on the value's kind. Data items render themselves, strings pass through, calendars become a W3C
 * timestamp in the zone or a millisecond count, and anything else uses toString.
 */
package org.jalrelin.data.expr;

import java.util.Calendar;
import java.util.TimeZone;

import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AbstractDataFormatter
{
  private TimeZone m_TimeZone;
  /**
   * Created on the first getGlobalInstance call and returned on every later one.
   */
  private static AbstractDataFormatter m_GlobalFormatter = null;

  public static AbstractDataFormatter getGlobalInstance()
  {
    if (m_GlobalFormatter == null)
      m_GlobalFormatter = new AbstractDataFormatter();
    return m_GlobalFormatter;
  }

  public AbstractDataFormatter()
  {
    // Each new formatter starts in the zone looked up by the ID JST; setTimeZone replaces it.
    m_TimeZone = TimeZone.getTimeZone("JST");
  }

  public void setTimeZone(TimeZone tz)
  {
    m_TimeZone = tz;
  }

  public TimeZone getTimeZone()
  {
    return m_TimeZone;
  }

  //
  // helper functions
  //
  public String toXMLEntityString(Object arg)
  {
    // Walks the class chain comparing getName(), the fully qualified names; an AbstractData is
    // known by its interface, and other values fall through to toString().
    for (Class clazz = arg.getClass(); clazz != null;
         clazz = clazz.getSuperclass()) {
      String class_name = clazz.getName();
      if (arg instanceof AbstractData) {
        Document doc = Xml.newDocument();
        Element root = ((AbstractData) arg).getXml(doc);
        return Xml.toString(root);
      }
      else if (class_name.equals("java.lang.String")) {
        return (String) arg;
      }
      else if (class_name.equals("java.util.Calendar")) {
        Calendar cal = (Calendar) arg;
        return W3CTimestamp.toString(cal.getTimeInMillis(), m_TimeZone);
      }
    }
    return arg.toString();
  }

  public String toJSONEntityString(Object arg)
  {
    // Same dispatch as the XML form, and arg must not be null because getClass is called first. A
    // GregorianCalendar matches once the walk reaches its superclass java.util.Calendar, and
    // yields getTimeInMillis as a decimal string, e.g. "0" at the epoch.
    for (Class clazz = arg.getClass(); clazz != null;
         clazz = clazz.getSuperclass()) {
      String class_name = clazz.getName();
      if (arg instanceof AbstractData) {
        return ((AbstractData) arg).getJSON().toString();
      }
      else if (class_name.equals("java.lang.String")) {
        return (String) arg;
      }
      else if (class_name.equals("java.util.Calendar")) {
        Calendar cal = (Calendar) arg;
        return (new Long(cal.getTimeInMillis())).toString();
      }
    }
    return arg.toString();
  }

}
