/*
 * Turns a sensorCombined DOM element into a data object from DataFactory and copies each of the
 * five attributes that is present and non-empty. An element with a different namespace or local
 * name gives null, so a caller can offer this parser any element and skip the null results.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

/**
 * replicate/sensorCombined要素を表すパーサ.<br>
 * 
 */
public class SensorCombinedReplicationParser
	implements AbstractParser
{
	
	
	public SensorCombinedReplicationParser() {
		super();
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#getParserName()
	 */
	public String getParserName() {
		return("SensorCombinedReplication");
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#parse(org.w3c.dom.Element)
	 */
	public AbstractData parse(Element xml) throws Exception {
		// Both checks come before the factory call, so a mismatched element creates no data
		// object.
		if(!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			return(null);
		}
		if(!xml.getLocalName().equals("sensorCombined")) {
			return(null);
		}
		AbstractData			sensorCombined		= DataFactory.getInstance().create("replicateSensorCombined");

/* <sensorCombined 
  id="sensorCombined_id" 
  passwd="sensorCombined_pass" 
  working="sensorCombined_working"
  ownerName="sensorCombined_owner_name"
  ownerMailAddress="sensorCombined_owner_mail_address"
 >
*/
		String	id					= xml.getAttribute("id");
		String	passwd				= xml.getAttribute("passwd");
		String	working				= xml.getAttribute("working");
		String	ownerName			= xml.getAttribute("ownerName");
		String	ownerMailAddress	= xml.getAttribute("ownerMailAddress");
		
		// DOM getAttribute returns an empty string for a missing attribute. An empty value is
		// therefore treated as absent and the field stays null, so id="" and no id at all give the
		// same record.
		if(id!=null && !id.equals("")) {
			sensorCombined.setAttribute("id",id);
		}
		if(passwd!=null && !passwd.equals("")) {
			sensorCombined.setAttribute("passwd",passwd);
		}
		if(working!=null && !working.equals("")) {
			sensorCombined.setAttribute("working",working);
		}
		if(ownerName!=null && !ownerName.equals("")) {
			sensorCombined.setAttribute("ownerName",ownerName);
		}
		if(ownerMailAddress!=null && !ownerMailAddress.equals("")) {
			sensorCombined.setAttribute("ownerMailAddress",ownerMailAddress);
		}
		
		// Fields whose attribute was missing or empty are still null here.
		return(sensorCombined);
	}

}
