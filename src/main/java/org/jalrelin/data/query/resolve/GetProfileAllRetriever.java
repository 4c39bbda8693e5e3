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
 * access the data provider's "getProfileAll" function.
 */
public class GetProfileAllRetriever implements IRetriever
{
	String m_TimeZone;

	String	m_Locale;

	String	m_QueryString;

	AbstractData	m_Query;

	/**
	 * Builds the unfiltered admin-domain query once, so getQuery and getQueryString return the
	 * same object and text on every call.
	 */
	public GetProfileAllRetriever(String tz, String lang)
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
	 * generate the unique key of the query.
	 * 
	 * @return key
	 */	
	public String generateKey()
	{
		// Example: "UTC", "en" gives "profileAll,UTC,en"; the "profileAll" prefix keeps it apart
		// from the latestDataAll key for the same arguments.
		return (new StringBuffer("profileAll,")).append(m_TimeZone).append(",").append(m_Locale).toString();
	}

	/**
	 * retriever's name.
	 * 
	 * @return GetProfileAll
	 */	
	public String getRetrieverName()
	{
		return "GetProfileAll";
	}

	/**
     * using the SOAP, the method will route the "getProfileAll" to the right data provider's services.
     * got the profile all from the data provider's services.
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

			// A missing linkStatus counts as up; any value other than "up" skips the server.
			if(linkStatus == null || (linkStatus != null && linkStatus.equals("up"))){
				// A missing "service" attribute throws a NullPointerException here, which is not
				// caught.
				if(service.equals("Admin200703")){
					String profile = null;
					String dataProviderUrl = null;
					// Replaces the last path segment of the admin URL with "DataProvider200703";
					// with no slash past index 0 the URL stays null.
					int r = url.lastIndexOf('/');
					if(r > 0){
						dataProviderUrl = (new StringBuffer(url.substring(0,r))).append("/DataProvider200703").toString();
					}

					// 1. trying to get profile from the url beside the admin service
					try{
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));

						profile = srv.getProfileAll(m_TimeZone, m_Locale);
					}
					catch(Exception e){
						// A step 1 failure is silent because step 2 retries through the admin
						// service.
						;
					}

					// 2. trying to get dataProviderUrl and profile again if necessary
					if(profile == null){
						try{
							Admin200703Service admin = new Admin200703ServiceLocator();
							Admin200703_PortType srv = admin.getAdmin200703(new URL(url));

							String dataProvider200703 = "DataProvider200703";
							// Asks the admin service for the provider's actual URL.
							dataProviderUrl = srv.queryService(dataProvider200703);

							DataProvider200703Service dp = new DataProvider200703ServiceLocator();
							DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));

							profile = dpsrv.getProfileAll(m_TimeZone, m_Locale);
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}

					// If both attempts fail or parsing throws, the next admin server is tried.
					if(profile != null){
						try{
							Document doc = Xml.parseXml(profile);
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
