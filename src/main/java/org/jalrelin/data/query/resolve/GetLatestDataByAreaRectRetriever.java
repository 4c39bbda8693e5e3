/*
 * Builds a latitude/longitude rectangle request for the latest data and runs it against SOAP data
 * providers. The constructor stores the four bounds, time zone and locale, turns them into a query
 * with two filters, and serializes that query to XML once. generateKey, the getters and
 * retrieveSite read these fields as the constructor set them. retrieveSite goes through the
 * servers of an admin site, calls getLatestDataByAreaRect on a data provider, and parses the XML
 * reply into a collection.
 */
package org.jalrelin.data.query.resolve;

import java.net.URL;
import java.util.Iterator;

import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.query.DataFactory;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.soap.client.DataProvider200703Service;
import org.jalrelin.data.soap.client.DataProvider200703ServiceLocator;
import org.jalrelin.data.soap.client.DataProvider200703_PortType;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * implements the IRetriever.
 * access the data provider's "getLatestDataByAreaRect" function.
 */
public class GetLatestDataByAreaRectRetriever implements IRetriever
{
	double m_North;

	double m_South;

	double m_East;

	double m_West;

	String m_TimeZone;

	String	m_Locale;

	String	m_QueryString;

	AbstractData	m_Query;

	public GetLatestDataByAreaRectRetriever(double north, double south, double east, double west, String tz, String lang)
	throws JalreLinException
	{
		// init parameter
		m_North = north;
		m_South = south;
		m_East = east;
		m_West = west;
		m_TimeZone = tz;
		m_Locale = lang;

		// create query    
		DataFactory df = DataFactory.getInstance();
		AbstractData query = df.create("query");
		query.setAttribute("domain","admin");
		query.setAttribute("name","*");

		// create latitude filter
		AbstractData filter = df.create("filter");
		filter.setAttribute("targetClass","combined");
		filter.setAttribute("attrName","latitude");
		// North becomes the "lt" bound and south the "gt" bound. For example, north 36.0 and south
		// 35.0 give lt "36.0" and gt "35.0".
		filter.setAttribute("lt",Double.toString(m_North));
		filter.setAttribute("gt",Double.toString(m_South));
		query.append(filter);

		// create longitude filter
		filter = df.create("filter");
		filter.setAttribute("targetClass","combined");
		filter.setAttribute("attrName","longitude");
		// East is the "lt" bound and west the "gt" bound, using the same pattern as the latitude
		// filter.
		filter.setAttribute("lt",Double.toString(m_East));
		filter.setAttribute("gt",Double.toString(m_West));
		query.append(filter);

		Document doc = Xml.newDocument();
		// The string is built only here, so getQueryString keeps returning this text even if the
		// returned m_Query object is changed later.
		String query_str = Xml.toString( query.getXml(doc) );
		System.out.println(query_str);
		m_Query = query;
		m_QueryString = query_str;
	}

    /**
     * generate the unique key of the query.
     * 
     * @return key
     */
	public String generateKey()
	{
		// Joins the prefix, the four bounds, the time zone and the locale with commas. For
		// example, 36.0, 35.0, 140.0, 139.0, "UTC", "en" gives
		// "latestDataByAreaRect,36.0,35.0,140.0,139.0,UTC,en".
		return (new StringBuffer("latestDataByAreaRect,")).append(m_North).append(",")
		.append(m_South).append(",").append(m_East).append(",").append(m_West).append(",")
		.append(m_TimeZone).append(",").append(m_Locale).toString();
	}

	/**
	 * query.
	 * 
	 * @return query
	 */	
	public AbstractData getQuery()
	{
		return m_Query;
	}

	/**
	 * query string.
	 * 
	 * @return query string
	 */	
	public String getQueryString()
	{
		return m_QueryString;
	}

	/**
	 * retriever's name.
	 * 
	 * @return GetLatestDataByAreaRect
	 */	
	public String getRetrieverName()
	{
		return "GetLatestDataByAreaRect";
	}

	/**
     * using the SOAP, the method will route the "getLatestDataByAreaRect" to the right data provider's services.
     * got the latest data by AreaRect from the data provider's services.
	 * 
	 * @param adminSite
	 * 
	 * @return the result
	 */	
	public AbstractData retrieveSite(AbstractData adminSite)
	{
		if(adminSite == null) return null;

		// Servers are tried in child order, and the method returns on the first reply that parses,
		// so later servers are not contacted.
		Iterator itr = adminSite.getChildren().iterator();
		while(itr.hasNext()) {
			AbstractData adminServer = (AbstractData)itr.next();
			String service = (String)adminServer.getAttribute("service");
			String url     = (String)adminServer.getAttribute("url");
			String linkStatus  = (String)adminServer.getAttribute("linkStatus");

			// A server with no linkStatus counts as up. Any value other than "up" skips the
			// server.
			if(linkStatus == null || (linkStatus != null && linkStatus.equals("up"))){
				if(service.equals("Admin200703")){
					String latestData = null;
					String dataProviderUrl = null;
					// Replaces the last path segment of the admin URL, so ".../svc/Admin200703"
					// becomes ".../svc/DataProvider200703". If there is no '/' past position 0,
					// the URL stays null, step 1 fails and step 2 runs.
					int r = url.lastIndexOf('/');
					if(r > 0){
						dataProviderUrl = (new StringBuffer(url.substring(0,r))).append("/DataProvider200703").toString();
					}

					// 1. trying to get latest data from the url beside the admin service
					try{
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));

						latestData = srv.getLatestDataByAreaRect(m_North, m_South, m_East, m_West, m_TimeZone, m_Locale);
					}
					catch(Exception e){
						// Any failure in step 1 is ignored here, because step 2 retries with the
						// address the admin service reports.
						;
					}

					// 2. trying to get dataProviderUrl and latestData again if necessary
					if(latestData == null){
						try{
							Admin200703Service admin = new Admin200703ServiceLocator();
							Admin200703_PortType srv = admin.getAdmin200703(new URL(url));

							String dataProvider200703 = "DataProvider200703";
							// Asks the admin service where its DataProvider200703 lives, then
							// calls that address with the same arguments.
							dataProviderUrl = srv.queryService(dataProvider200703);

							DataProvider200703Service dp = new DataProvider200703ServiceLocator();
							DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));

							latestData = dpsrv.getLatestDataByAreaRect(m_North, m_South, m_East, m_West, m_TimeZone, m_Locale);
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}

					// If parsing fails, a trace is printed and the loop moves on to the next
					// server.
					if(latestData != null){
						try{
							Document doc = Xml.parseXml(latestData);
							Element xml = doc.getDocumentElement();

							ParserFactory pf = ParserFactory.getInstance();

							// for collection
							AbstractParser collection_parser = pf.get("collection");
							// The root element of the reply is parsed with the "collection"
							// parser.
							AbstractData collection = collection_parser.parse(xml);

							return collection;
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}    
		}

		// Returns null if the site has no children, no server qualifies, or every attempt failed.
		return null;
	}
}
