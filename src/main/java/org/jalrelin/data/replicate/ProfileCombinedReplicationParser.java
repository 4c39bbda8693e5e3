/*
 * Builds a profile-combined replication record from a profileCombined XML element, copying its six
 * attributes as strings; an element with another namespace or local name yields null.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class ProfileCombinedReplicationParser
	implements AbstractParser
{
	public String getParserName()
	{
		return "ProfileCombinedReplication";
	}

	public AbstractData parse(Element xml)
			throws Exception
	{
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/"))
		{
			if (xml.getLocalName().equals("profileCombined"))
			{
				AbstractData profileCombined = DataFactory.getInstance().create("replicateProfileCombined");
				// DOM getAttribute returns an empty string for an absent attribute, so the checks
				// below treat missing and empty values alike and leave that field null in the
				// record.
				String id = xml.getAttribute("id");
				String created = xml.getAttribute("created");
				String expired = xml.getAttribute("expired");
				String latitude = xml.getAttribute("latitude");
				String longitude = xml.getAttribute("longitude");
				String attrs = xml.getAttribute("attrs");
				
				// Example: an element with only id and latitude gives a record whose created,
				// expired, longitude and attrs stay null, so they are also omitted when the record
				// is written back as XML.
				if (id != null && !id.equals(""))
					profileCombined.setAttribute("id", id);
				if (created != null && !created.equals(""))
					profileCombined.setAttribute("created", created);
				if (expired != null && !expired.equals(""))
					profileCombined.setAttribute("expired", expired);
				if (latitude != null && !latitude.equals(""))
					profileCombined.setAttribute("latitude", latitude);
				if (longitude != null && !longitude.equals(""))
					profileCombined.setAttribute("longitude", longitude);
				if (attrs != null && !attrs.equals(""))
					profileCombined.setAttribute("attrs", attrs);
				
				return profileCombined;
			}
		}
		
		return null;
	}
}
