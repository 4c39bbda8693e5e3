/*
 * Turns a sensorElement DOM element into a data object made by DataFactory and copies id,
 * combined_id and working when each is present and non-empty. A different namespace or local name
 * returns null, which the collection parser skips rather than appending.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

/**
 * replicate/sensorElement要素を表すパーサ.<br>
 * 
 */
public class SensorElementReplicationParser
	implements AbstractParser
{
	
	
	public SensorElementReplicationParser() {
		super();
	}
	
	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#getParserName()
	 */
	public String getParserName() {
		return("SensorElementReplication");
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#parse(org.w3c.dom.Element)
	 */
	public AbstractData parse(Element xml) throws Exception {
		if(!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			return(null);
		}
		if(!xml.getLocalName().equals("sensorElement")) {
			return(null);
		}
		AbstractData			sensorElement		= DataFactory.getInstance().create("replicateSensorElement");

/* <sensorElement 
  id="sensorElement_id" 
  combined_id="parent_sensor_combined_id" 
  working="sensor_elem_working"
 >
*/
		String	id				= xml.getAttribute("id");
		String	combined_id		= xml.getAttribute("combined_id");
		String	working			= xml.getAttribute("working");
		
		// Through DOM, a missing attribute reads as an empty string. Missing and empty attributes
		// both leave the field null.
		if(id!=null && !id.equals("")) {
			sensorElement.setAttribute("id",id);
		}
		if(combined_id!=null && !combined_id.equals("")) {
			sensorElement.setAttribute("combined_id",combined_id);
		}
		if(working!=null && !working.equals("")) {
			sensorElement.setAttribute("working",working);
		}
		
		return(sensorElement);
	}

}
