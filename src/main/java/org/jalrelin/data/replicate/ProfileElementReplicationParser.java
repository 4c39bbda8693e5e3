/*
 * Builds a profile-element record from a profileElement element in the replication namespace, or
 * returns null when the namespace or local name differs. The instance comes from DataFactory under
 * replicateProfileElement, and each of the five attributes is copied in as a String.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class ProfileElementReplicationParser implements AbstractParser {
	public String getParserName() {
		return "ProfileElementReplication";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if (xml.getLocalName().equals("profileElement")) {
				AbstractData profileElement = DataFactory.getInstance().create(
						"replicateProfileElement");

				String id = xml.getAttribute("id");
				String created = xml.getAttribute("created");
				String expired = xml.getAttribute("expired");
				String sensorType = xml.getAttribute("sensorType");
				String attrs = xml.getAttribute("attrs");

				// DOM getAttribute returns an empty string for an absent attribute, so missing and
				// empty attributes are treated alike and leave the field null.
				if (id != null && !id.equals(""))
					profileElement.setAttribute("id", id);

				if (created != null && !created.equals(""))
					profileElement.setAttribute("created", created);

				if (expired != null && !expired.equals(""))
					profileElement.setAttribute("expired", expired);

				if (sensorType != null && !sensorType.equals(""))
					profileElement.setAttribute("sensorType", sensorType);

				if (attrs != null && !attrs.equals(""))
					profileElement.setAttribute("attrs", attrs);
				return profileElement;
			}
		}
		return null;
	}
}
