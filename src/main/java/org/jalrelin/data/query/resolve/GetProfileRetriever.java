/*
 * Fetches one profile by id, time zone and locale from remote admin sites. The constructor builds
 * a query for admin entries whose combined id equals the given id, and serializes it.
 * RetrieveManager uses that query to locate admin sites, keys its cache with generateKey, and
 * calls retrieveSite on each located site. retrieveSite walks the site's admin servers and returns
 * the first profile that can be fetched and parsed.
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

public class GetProfileRetriever implements IRetriever {

	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_QueryString;
	AbstractData m_Query;
	public GetProfileRetriever	( String id, String tz, String lang)
		throws JalreLinException
	{
		m_ID = id;	
		m_TimeZone = tz;
		m_Locale = lang;
		DataFactory df = DataFactory.getInstance();
		// The query has domain admin and name *, plus one filter: the id attribute of the combined
		// target class must equal the given id.
		AbstractData query = df.create( "query");	
		query.setAttribute( "domain", "admin");
		query.setAttribute( "name", "*");	
		AbstractData filter = df.create( "filter");
		filter.setAttribute( "targetClass", "combined");
		filter.setAttribute( "attrName", "id");
		filter.setAttribute( "eq", m_ID);
		query.append( filter);
		
		Document doc = Xml.newDocument();
		// The serialized form is kept because QueryResolver caches resolved sites by this exact
		// string.
		String query_str = Xml.toString( query.getXml( doc));
		System.out.println( query_str);

		m_Query = query;
		m_QueryString = query_str;
	}
	
	/**
	 * Cache key for RetrieveManager, for example id 42, time zone UTC and locale en give
	 * profile,42,UTC,en.
	 */
	public String generateKey() {
		return new StringBuffer()
			.append( "profile,")
			.append( m_ID)
			.append( ",")
			.append( m_TimeZone)
			.append( ",")
			.append( m_Locale)
			.toString();	
	}
	

	public AbstractData getQuery() {
		return m_Query;
	}


	public String getQueryString() {
		return m_QueryString;
	}


	public String getRetrieverName() {
		return "GetProfile";
	}

	/**
	 * Tries each usable admin server of the site in order. Each one first gets a direct call to a
	 * sibling DataProvider200703 endpoint, then a lookup of that endpoint through the admin
	 * service. The first profile that parses is returned.
	 */
	public AbstractData retrieveSite(AbstractData adminSite) {
		if( adminSite == null)
			return null;
		Iterator itr = adminSite.getChildren().iterator();
		while( itr.hasNext()) {
			AbstractData adminServer = (AbstractData) itr.next();
			String service = (String) adminServer.getAttribute( "service");
			String url = (String) adminServer.getAttribute( "url");
			String linkStatus = (String) adminServer.getAttribute( "linkStatus");
			// Servers that report a link status other than up are skipped, while servers that
			// report no status are still tried.
			if( linkStatus != null) {
				if( linkStatus == null || !linkStatus.equals( "up"))
					continue;
			}
			// Only admin servers of the Admin200703 service are used; this assumes every server
			// has a service attribute.
			if( !service.equals( "Admin200703"))
				continue;
			String profile = null;
			//try direct access to url+/DataProvider200703
			String dataProviderUrl = null;
			// Swaps the last path segment for DataProvider200703, so .../svc/Admin200703 becomes
			// .../svc/DataProvider200703.
			int slashIndex = url.lastIndexOf( '/');
			if( slashIndex > 0) {
				dataProviderUrl =
					new StringBuffer()	
					.append( url.substring( 0, slashIndex))
					.append( "/DataProvider200703")
					.toString();
			}
			// Any failure of the direct call is swallowed so that the admin lookup below runs;
			// this includes the null URL left when no slash lies past index 0.
			try {
			
			DataProvider200703Service dp = new DataProvider200703ServiceLocator();
			DataProvider200703_PortType srv = dp.getDataProvider200703( new URL( dataProviderUrl));
			profile = srv.getProfile( m_ID, m_TimeZone, m_Locale);	
			} catch( Exception e) { }
			if( profile == null) {	
				try {
				Admin200703Service admin = new Admin200703ServiceLocator();
				Admin200703_PortType srv = admin.getAdmin200703( new URL( url));
				// The admin service is asked where its DataProvider200703 lives, for when the
				// guessed sibling URL is wrong.
				dataProviderUrl = srv.queryService( "DataProvider200703");
				DataProvider200703Service dp = new DataProvider200703ServiceLocator();
				DataProvider200703_PortType dpsrv = dp.getDataProvider200703( new URL( dataProviderUrl));
				profile = dpsrv.getProfile( m_ID, m_TimeZone, m_Locale);
				} catch( Exception e) {
					e.printStackTrace();
				}
			}
			if( profile != null) {
				try {
					// The profile XML is parsed with the combined parser; a parse failure moves on
					// to the next server instead of ending the search.
					Document doc = Xml.parseXml( profile);
					Element xml = doc.getDocumentElement();
					ParserFactory pf = ParserFactory.getInstance();
					AbstractParser parser = pf.get( "combined");
					return parser.parse( xml);
				} catch( Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null means no server of this site gave a parsable profile, and RetrieveManager then
		// skips the site.
		return null;
	}
	

}
