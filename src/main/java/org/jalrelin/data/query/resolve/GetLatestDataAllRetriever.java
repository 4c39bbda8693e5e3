package org.jalrelin.data.query.resolve;

import java.net.URL;
import java.util.Iterator;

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
 * access the data provider's "getLatestDataAll" function.
 */

public class GetLatestDataAllRetriever implements IRetriever
{
	String m_TimeZone;

	String	m_Locale;

	String	m_QueryString;

	AbstractData	m_Query;

	/**
	 * Builds the admin-domain query once, so getQuery and getQueryString return the same object
	 * and text on every call.
	 */
	public GetLatestDataAllRetriever(String tz, String lang)
	{
		// init parameter
		m_TimeZone = tz;
		m_Locale = lang;

		// create query    
		DataFactory df = DataFactory.getInstance();
		AbstractData query = df.create("query");
		query.setAttribute("domain","admin");
		query.setAttribute("name","*");

		Document doc = Xml.newDocument();
		String query_str = Xml.toString(query.getXml(doc));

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
		// Example: tz "UTC", lang "en" gives "latestDataAll,UTC,en"; a null argument appears as
		// "null" in the key.
		return (new StringBuffer("latestDataAll,")).append(m_TimeZone).append(",").append(m_Locale).toString();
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
	 * @return GetLatestDataAll
	 */	
	public String getRetrieverName()
	{
		return "GetLatestDataAll";
	}
   
	/**
     * using the SOAP, the method will route the "getLatestDataAll" to the right data provider's services.
     * got the latest data all from the data provider's services.
	 * 
	 * @param adminSite
	 * 
	 * @return the result
	 */	
	public AbstractData retrieveSite(AbstractData adminSite)
	{
		if(adminSite == null) return null;

		// Servers are tried in child order, and the first one that yields parsed data ends the
		// loop.
		Iterator itr = adminSite.getChildren().iterator();
		while(itr.hasNext()) {
			AbstractData adminServer = (AbstractData)itr.next();
			String service = (String)adminServer.getAttribute("service");
			String url     = (String)adminServer.getAttribute("url");
			String linkStatus  = (String)adminServer.getAttribute("linkStatus");

			// A server with no linkStatus attribute is treated as up; any value other than "up"
			// skips it.
			if(linkStatus == null || (linkStatus != null && linkStatus.equals("up"))){
				// A server without a "service" attribute throws a NullPointerException here, which
				// is not caught.
				if(service.equals("Admin200703")){
					String latestData = null;
					String dataProviderUrl = null;
					int r = url.lastIndexOf('/');
					if(r > 0){
						dataProviderUrl = (new StringBuffer(url.substring(0,r))).append("/DataProvider200703").toString();
					}

					// 1. trying to get latest data from the url beside the admin service
					try{
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));

						latestData = srv.getLatestDataAll(m_TimeZone, m_Locale);
					}
					catch(Exception e){
						// A step 1 failure is silent because step 2 retries through the admin
						// service.
						;
					}

					// 2. trying to get dataProviderUrl and latestData again if necessary
					if(latestData == null){
						try{
							Admin200703Service admin = new Admin200703ServiceLocator();
							Admin200703_PortType srv = admin.getAdmin200703(new URL(url));

							String dataProvider200703 = "DataProvider200703";
							// Asks the admin service where the provider lives, replacing the
							// guessed URL.
							dataProviderUrl = srv.queryService(dataProvider200703);

							DataProvider200703Service dp = new DataProvider200703ServiceLocator();
							DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));

							latestData = dpsrv.getLatestDataAll(m_TimeZone, m_Locale);
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}

					// If both steps fail or parsing throws, the loop moves on to the next admin
					// server.
					if(latestData != null){
						try{
							Document doc = Xml.parseXml(latestData);
							Element xml = doc.getDocumentElement();

							ParserFactory pf = ParserFactory.getInstance();

							// for collection
							AbstractParser collection_parser = pf.get("collection");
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

		return null;
	}
}
