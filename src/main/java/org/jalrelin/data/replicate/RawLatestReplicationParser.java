/*
 * Builds one rawLatest record from a rawLatest element by copying its five attributes, as strings,
 * into a record created by the data factory.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class RawLatestReplicationParser implements AbstractParser {

	@Override
	public String getParserName() {
		return "RawLatestReplication";
	}

	@Override
	public AbstractData parse(Element xml) throws Exception {
		if(xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if(xml.getLocalName().equals("rawLatest")) {
				AbstractData rawLatest = DataFactory.getInstance().create("replicateRawLatest");
				// DOM getAttribute returns an empty string for a missing attribute. The checks
				// below therefore treat missing and empty attributes alike and leave those fields
				// null.
				String id = xml.getAttribute("id");
				String time = xml.getAttribute("time");
				String attrs = xml.getAttribute("attrs");
				String value = xml.getAttribute("value");
				String sValue = xml.getAttribute("sValue");
				if(id != null && !id.equals("")) rawLatest.setAttribute("id", id);
				if(time != null && !time.equals("")) rawLatest.setAttribute("time", time);
				if(attrs != null && !attrs.equals("")) rawLatest.setAttribute("attrs", attrs);
				if(value != null && !value.equals("")) rawLatest.setAttribute("value", value);
				// Every value is stored as a String, including time and attrs, which the record
				// would also accept as other objects.
				if(sValue != null && !sValue.equals("")) rawLatest.setAttribute("sValue", sValue);
				return rawLatest;
			}
			else { 
				// The right namespace with another local name gives null, as does a wrong
				// namespace.
				return null;
			}
		}
		else 
			return null;
	}

}
