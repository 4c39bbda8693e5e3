/*
 * Retrieves daily aggregated data for one id and time range from the data providers behind a
 * site's admin servers. The constructor records the request values and prebuilds an admin-domain
 * query that filters on that id. generateKey makes a comma-joined key from the same values.
 * retrieveSite contacts each eligible server until one returns XML that the "combined" parser
 * accepts.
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

public class GetDataDailyAggregatedRetriever implements IRetriever{	
	String m_ID;
	String m_TimeZone;
	String m_Locale;
	String m_Start;
	String m_End;
	String m_QueryString;
	AbstractData m_Query;

	/**
	 * Keeps the five request values as given. The query's filter uses targetClass "combined" with
	 * id equal to the passed id.
	 */
	public GetDataDailyAggregatedRetriever(String id, String start, String end, String timezone, String locale) throws JalreLinException{
		m_ID = id;
		m_TimeZone = timezone;
		m_Locale = locale;
		m_Start = start;
		m_End = end;
		DataFactory df = DataFactory.getInstance();
		AbstractData query=df.create("query");
		query.setAttribute("domain", "admin");
        query.setAttribute("name","*");
        
        // The filter becomes a child of the query, so the query's XML carries it.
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
	 * For id "9", start "1", end "2", timezone "UTC" and locale "de" the key is
	 * "dailyAggregated,9,1,2,UTC,de".
	 */
	public String generateKey(){
		StringBuffer sb = new StringBuffer("dailyAggregated");
		//[TYPE],[ID],[Start],[End],[TimeZone],[Locale]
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
		return "GetDataDailyAggregated";
	}
	/**
	 * Returns the first successfully parsed answer, or null if the site is null, empty, or every
	 * server fails.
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
			
			// Servers lacking linkStatus are still queried. Those whose status is present but not
			// "up" are skipped.
			if(linkStatus!=null){
				if(linkStatus==null){	
				}else if (!linkStatus.equals("up")){
					continue;
				}else{
				}
			}

			// Only children whose service attribute equals "Admin200703" are contacted. Others are
			// passed over.
			if ( service.equals("Admin200703") ){
				String aggData = null;
				String dataProviderUrl = null;
		        // In "m/n/Admin" the last slash is at index 3, so the guessed provider address is
		        // "m/n/DataProvider200703". With the last slash at index 0 or none at all, the
		        // address stays null.
		        int r = url.lastIndexOf('/');
		        if(r > 0){
		        	dataProviderUrl = url.substring(0,r)+"/DataProvider200703";
		        }
		        // Any exception from the guessed address is ignored, and aggData stays null.
		        try{
					DataProvider200703Service dp = new DataProvider200703ServiceLocator();
					DataProvider200703_PortType srv = dp.getDataProvider200703(new URL(dataProviderUrl));
					aggData = srv.getDataDailyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
		        }catch (Exception e){
		        }
		        
		        // Looks the provider address up through the admin service and retries the same
		        // daily request.
		        if ( aggData == null ){
		        	try {
						Admin200703Service admin = new Admin200703ServiceLocator();
						Admin200703_PortType srv = admin.getAdmin200703(new URL(url));
						dataProviderUrl = srv.queryService("DataProvider200703");
						
						DataProvider200703Service dp = new DataProvider200703ServiceLocator();
						DataProvider200703_PortType dpsrv = dp.getDataProvider200703(new URL(dataProviderUrl));
						aggData = dpsrv.getDataDailyAggregated(m_ID, m_Start, m_End, m_TimeZone, m_Locale);
					} catch (Exception e) {
						e.printStackTrace();
					} 			
		        }
		        
			      
		        if ( aggData != null ){
		        	try{
			        	Document doc = Xml.parseXml(aggData);
			        	Element xml = doc.getDocumentElement();
			        	ParserFactory pf = ParserFactory.getInstance();
			        	// A parse failure is printed and the next server is tried.
			        	AbstractParser parser = pf.get("combined");
			        	return parser.parse(xml);
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		        }
			}
		}
		// No server returned parsable daily data.
		return null;	
	}	
}
