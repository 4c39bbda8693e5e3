/*
 * Retrieves monthly aggregated data for one id and time range from the data providers behind a
 * site's admin servers. The constructor keeps the request values and prebuilds an admin-domain
 * query that filters on the id, with its XML. generateKey builds a comma-separated key from those
 * values. retrieveSite contacts eligible servers one by one until an answer parses.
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

public class GetDataMonthlyAggregatedRetriever implements IRetriever{
	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_Start;
	String m_End;
	String m_QueryString;
	AbstractData m_Query;
	/**
	 * Saves the arguments unchanged. The query filter matches targetClass "combined" where id
	 * equals the given id.
	 */
	public GetDataMonthlyAggregatedRetriever(String id, String start, String end, String timezone, String locale) throws JalreLinException{
		m_ID = id;
		m_TimeZone = timezone;
		m_Locale = locale;
		m_Start = start;
		m_End = end;
		DataFactory df = DataFactory.getInstance();
		AbstractData query=df.create("query");
		query.setAttribute("domain", "admin");
        query.setAttribute("name","*");
        
        // The filter becomes a child of the query, and its XML form is printed and stored below.
        AbstractData filter = df.create("filter");
		filter.setAttribute("targetClass", "combined");
		filter.setAttribute("attrName", "id");
		filter.setAttribute("eq",m_ID);              

		query.append(filter);
		
		Document doc=Xml.newDocument();
		String query_str=Xml.toString(query.getXml(doc));
		System.out.println(query_str);
		m_Query = query;
		
		m_QueryString = query_str;
	}
	
	/**
	 * Example: id "5", start "x", end "y", timezone "CET" and locale "it" give
	 * "monthlyAggregated,5,x,y,CET,it".
	 */
	public String generateKey(){
		StringBuffer sb = new StringBuffer("monthlyAggregated");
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
		return "GetDataMonthlyAggregated";
	}
	/**
	 * Returns the first parsed monthly result in the children's iteration order. Returns null for
	 * a null site or when every server fails.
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
			// Servers without linkStatus are queried. A present status other than "up" skips the
			// server.
			if(linkStatus!=null){
				if(linkStatus==null){	
				}else if (!linkStatus.equals("up")){
					continue;
				}else{
				}

			}
			// Only "Admin200703" services are contacted.
			if ( service.equals("Admin200703") ){
				String aggData = null;
				String dataProviderUrl = null;
		        // "k/l/Admin" has its last slash at index 3, giving "k/l/DataProvider200703". When
		        // the index is 0 or -1 the address stays null.
		        int r = url.lastIndexOf('/');
		        if(r > 0){
		        	dataProviderUrl = url.substring(0,r)+"/DataProvider200703";
		        }
		        // Any error from this direct call is ignored so the admin lookup can follow.
		        try{
					DataProvider200703Service dp = new DataProvider200703ServiceLocator();
					DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));
					aggData = srv.getDataMonthlyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
		        }catch (Exception e){
		        }
		        
		        // Gets the provider address from the admin service and repeats the monthly
		        // request.
		        if ( aggData == null ){
		        	try {
						Admin200703Service admin = new Admin200703ServiceLocator();
						Admin200703_PortType srv = admin.getAdmin200703(new URL(url));
						dataProviderUrl = srv.queryService("DataProvider200703");
						
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));
						aggData = dpsrv.getDataMonthlyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
					} catch (Exception e) {
						e.printStackTrace();
					} 			
		        }
		        
			      
		        // Parsed with the "combined" parser. A failure prints a stack trace and moves to
		        // the next server.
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
		// No server returned parsable monthly data.
		return null;
	}
}
