/*
 * Fetches combined archive data for one id and time window from the admin servers listed under a
 * site. The constructor stores the five request values and builds one admin-domain query that
 * filters on the id. generateKey joins the same values into a key. retrieveSite asks each eligible
 * server's data provider for XML and parses the first usable answer.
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

public class GetArchiveCombinedDataRetriever implements IRetriever{
	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_Start;
	String m_End;
	String m_QueryString;
	/**
	 * Built once in the constructor. getQuery returns this same object, and m_QueryString holds
	 * its XML text.
	 */
	AbstractData m_Query;
	public GetArchiveCombinedDataRetriever(String id, String start, String end, String timezone, String locale) throws JalreLinException{		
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
		
		// Serializes the query into a fresh DOM document and prints it to standard output.
		// getQueryString reuses the stored text afterwards.
		Document doc=Xml.newDocument();
		String query_str=Xml.toString(query.getXml(doc));
		System.out.println(query_str);
		m_Query = query;
		
		m_QueryString = query_str;
	}
	/**
	 * Example: id "42", start "s", end "e", timezone "UTC" and locale "en" give
	 * "archiveCombinedData,42,s,e,UTC,en". A null field appears as the text "null".
	 */
	public String generateKey(){
		//[TYPE],[ID],[Start],[End],[TimeZone],[Locale]
		StringBuffer sb = new StringBuffer("archiveCombinedData");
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
		return "GetArchiveCombinedData";
	}
	/**
	 * Returns the parsed result from the first admin server that yields data. Returns null when
	 * the site is null, has no children, or no server succeeds.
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
			
			// A server with no linkStatus attribute is still tried. Only a present value other
			// than "up" skips it.
			if(linkStatus!=null){
				if(linkStatus==null){	
				}else if (!linkStatus.equals("up")){
					continue;
				}else{
				}
			}

			if ( service.equals("Admin200703") ){
				String combined = null;
				String dataProviderUrl = null;
		        // Swaps the last path segment of the admin URL: in "x/y/Admin" the last slash is
		        // at index 3, giving "x/y/DataProvider200703". With no slash past index 0 the
		        // address stays null, the URL constructor throws, the empty catch absorbs it, and
		        // the fallback runs.
		        int r = url.lastIndexOf('/');
		        if(r > 0){
		        	dataProviderUrl = url.substring(0,r)+"/DataProvider200703";
		        }
		        try{
					DataProvider200703Service dp = new DataProvider200703ServiceLocator();
					DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));
					combined = srv.getArchiveCombinedData(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
		        }catch(Exception e){
		        }
		        
		        // Fallback: asks the admin service where the provider lives, then repeats the same
		        // request there.
		        if(combined ==null){
					try {
						Admin200703Service admin = new Admin200703ServiceLocator();
						Admin200703_PortType srv = admin.getAdmin200703(new URL(url));
						dataProviderUrl = srv.queryService("DataProvider200703");
						
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));
						combined = dpsrv.getArchiveCombinedData(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
					} catch (Exception e) {
						e.printStackTrace();
					} 			
		        }
		        
		        // Uses the "combined" parser. A parse failure is printed and the loop continues
		        // with the next server.
		        if ( combined != null ){
		        	try{
			        	Document doc = Xml.parseXml(combined);
			        	Element xml = doc.getDocumentElement();
			        	ParserFactory pf = ParserFactory.getInstance();
			        	AbstractParser collection_parser = pf.get("combined");
			        	AbstractData collection = collection_parser.parse(xml);			
			        	return collection;
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
			      
		        }
			}		
		}
		return null;	
	}
	
}
