/*
 * Fetches an archive profile for one id and time window by querying the data providers behind a
 * site's admin servers. The constructor keeps the request values and prebuilds an admin-domain
 * query that filters on the id. generateKey turns those values into a comma-joined key.
 * retrieveSite tries each eligible server in turn and returns the first profile XML it can parse.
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

public class GetArchiveProfileRetriever implements IRetriever{
	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_Start;
	String m_End;
	String m_QueryString;
	AbstractData m_Query;

	/**
	 * Stores the arguments unchanged. The query's filter targets the "combined" class with id
	 * equal to the given id, the same filter the sibling retrievers build.
	 */
	public GetArchiveProfileRetriever(String id, String start, String end, String timezone, String locale) throws JalreLinException{
		m_ID = id;
		m_TimeZone = timezone;
		m_Locale = locale;
		m_Start = start;
		m_End = end;
		DataFactory df = DataFactory.getInstance();
		AbstractData query=df.create("query");
		query.setAttribute("domain", "admin");
        query.setAttribute("name","*");
        
        AbstractData filter = df.create("filter");
		filter.setAttribute("targetClass", "combined");
		filter.setAttribute("attrName", "id");
		filter.setAttribute("eq",m_ID);              

		query.append(filter);
		
		// The XML text is produced once here and cached in m_QueryString. Printing goes to
		// standard output on every construction.
		Document doc=Xml.newDocument();
		String query_str=Xml.toString(query.getXml(doc));
		System.out.println(query_str);
		m_Query = query;
		
		m_QueryString = query_str;
	}
	/**
	 * For id "7", start "a", end "b", timezone "GMT" and locale "fr" the key is
	 * "archiveProfile,7,a,b,GMT,fr".
	 */
	public String generateKey(){
		//"[TYPE],[ID],[Start],[End],[TimeZone],[Locale]"
		StringBuffer sb = new StringBuffer("archiveProfile");
		sb.append(",").append(m_ID);
		sb.append(",").append(m_Start);
		sb.append(",").append(m_End);
		sb.append(",").append(m_TimeZone);
		sb.append(",").append(m_Locale);
		return sb.toString();
	}
	public AbstractData getQuery(){
		return m_Query;
	}
	public String getQueryString(){
		return m_QueryString;
	}
	public String getRetrieverName(){
		return "GetArchiveProfile";
	}
	/**
	 * Walks the site's children in iteration order and stops at the first server whose answer
	 * parses. Returns null if the site is null or nothing succeeds.
	 */
	public AbstractData retrieveSite(AbstractData adminSite){
		if ( adminSite == null ){
			return null;
		}
		Iterator itr = adminSite.getChildren().iterator();	
		while ( itr.hasNext() ){
			AbstractData adminServer = (AbstractData)itr.next();
	
			String service = (String)adminServer.getAttribute("service");
			String url = (String)adminServer.getAttribute("url");
			
			String linkStatus = (String)adminServer.getAttribute("linkStatus");
			// An absent linkStatus lets the server through. Only an explicit value other than "up"
			// causes a skip.
			if(linkStatus!=null){
				if(linkStatus==null){	
				}else if (!linkStatus.equals("up")){
					continue;
				}else{
				}
			}
			

			if ( service.equals("Admin200703") ){
				String collection = null;
				String dataProviderUrl = null;
		        // Keeps everything before the last '/' and appends the provider name. For
		        // "p/q/Admin" the index is 3, giving "p/q/DataProvider200703".
		        int r = url.lastIndexOf('/');
		        if(r > 0){
		        	dataProviderUrl = url.substring(0,r)+"/DataProvider200703";
		        }
				
				// Direct call to the derived address. Errors are dropped silently, leaving
				// collection null so the admin lookup below is tried.
				try{
					DataProvider200703Service dp = new DataProvider200703ServiceLocator();
					DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));
					collection = srv.getArchiveProfile(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
				}catch(Exception e){
				}
				
				// Second route: the admin service reports the provider's address via queryService,
				// and the profile is requested there.
				if(collection==null){
					try {
						Admin200703Service admin = new Admin200703ServiceLocator();
						Admin200703_PortType srv = admin.getAdmin200703(new URL(url));
						dataProviderUrl = srv.queryService("DataProvider200703");

						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));
						collection = dpsrv.getArchiveProfile(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
					} catch (Exception e) {
						e.printStackTrace();
					} 			
				}


		        if ( collection != null ){
		        	try{
			        	Document doc = Xml.parseXml(collection);
			        	Element xml = doc.getDocumentElement();
			        	ParserFactory pf = ParserFactory.getInstance();
			        	// Profile answers go through the "collection" parser, unlike the
			        	// "combined" parser used by the sibling retrievers.
			        	AbstractParser collection_parser = pf.get("collection");
			        	AbstractData ret_collection = collection_parser.parse(xml);		
			        	return ret_collection;
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
			        
		        }
			}
		}
		// Reached when no server produced a parsable profile.
		return null;	
	}
	
}
