/*
 * Retrieves hourly aggregated data for one id and time range from the data providers behind a
 * site's admin servers. The constructor saves the request values and builds an admin-domain query
 * that filters on the id, with its XML text. generateKey combines the same values into a key.
 * retrieveSite tries each eligible server and returns the first answer that parses.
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

public class GetDataHourlyAggregatedRetriever implements IRetriever{
	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_Start;
	String m_End;
	String m_QueryString;
	AbstractData m_Query;
	/**
	 * Stores the arguments as given. The query filters targetClass "combined" by id, and its XML
	 * is kept for getQueryString.
	 */
	public GetDataHourlyAggregatedRetriever(String id, String start, String end, String timezone, String locale) throws JalreLinException{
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
		
		// Serialization happens once per instance, and the text is echoed to standard output.
		Document doc=Xml.newDocument();
		String query_str=Xml.toString(query.getXml(doc));
		System.out.println(query_str);
		m_Query = query;
		
		m_QueryString = query_str;
	}
	/**
	 * Example: id "3", start "t0", end "t1", timezone "UTC" and locale "en" give
	 * "hourlyAggregated,3,t0,t1,UTC,en". Null values show as "null".
	 */
	public String generateKey(){
		StringBuffer sb = new StringBuffer("hourlyAggregated");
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
		return "GetDataHourlyAggregated";
	}
	/**
	 * Loops over the site's children and returns on the first parsed hourly result. Returns null
	 * when the site is null or all servers fail.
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
			// No linkStatus means the server is tried. A present value other than "up" skips it.
			if(linkStatus!=null){
				if(linkStatus==null){	
				}else if (!linkStatus.equals("up")){
					continue;
				}else{
				}
			}
		
			

			// Only servers with service "Admin200703" are contacted.
			if ( service.equals("Admin200703") ){
				String aggData = null;
				String dataProviderUrl = null;
		        // Cuts the admin URL at its last '/'. "u/v/Admin" has it at index 3 and becomes
		        // "u/v/DataProvider200703".
		        int r = url.lastIndexOf('/');
		        if(r > 0){
		        	dataProviderUrl = url.substring(0,r)+"/DataProvider200703";
		        }
		        // A failure here is silently absorbed, leaving aggData null for the fallback.
		        try{
					DataProvider200703Service dp = new DataProvider200703ServiceLocator();
					DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));
					aggData = srv.getDataHourlyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
		        }catch (Exception e){
		        }
		        
		        // Asks the admin service for the provider address and repeats the hourly request
		        // there.
		        if ( aggData == null ){
		        	try {
						Admin200703Service admin = new Admin200703ServiceLocator();
						Admin200703_PortType srv = admin.getAdmin200703(new URL(url));
						dataProviderUrl = srv.queryService("DataProvider200703");
						
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));
						aggData = dpsrv.getDataHourlyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
					} catch (Exception e) {
						e.printStackTrace();
					} 			
		        }
		        
			      
		        // The XML is parsed with the "combined" parser. Errors are printed and the loop
		        // continues.
		        if ( aggData != null ){
		        	try{
			        	Document doc = Xml.parseXml(aggData);
			        	Element xml = doc.getDocumentElement();
			        	ParserFactory pf = ParserFactory.getInstance();
			        	AbstractParser parser = pf.get("combined");
			        	return parser.parse(xml);
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		        }
			}	
		}
		// Reached only when no server produced a parsable hourly answer.
		return null;
	}
}
