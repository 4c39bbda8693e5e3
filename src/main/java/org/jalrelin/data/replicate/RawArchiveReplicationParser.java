/*
 * Builds a raw-archive record from a rawArchive element in the replication namespace, or returns
 * null when the namespace or local name differs. The instance comes from DataFactory under
 * replicateRawArchive, and its five attributes are copied in as Strings.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class RawArchiveReplicationParser implements AbstractParser {

	public String getParserName() {		
		return "RawArchiveReplication";
	}

	public AbstractData parse(Element xml) throws Exception {
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			if (xml.getLocalName().equals("rawArchive")) {
				AbstractData rawArchive = DataFactory.getInstance().create(
						"replicateRawArchive");

				String id = xml.getAttribute("id");
				String time = xml.getAttribute("time");
				String attrs = xml.getAttribute("attrs");
				String value = xml.getAttribute("value");
				String sValue = xml.getAttribute("sValue");

				// DOM getAttribute yields an empty string for an absent attribute, so missing and
				// empty values both leave the field null.
				if (id != null && !id.equals(""))
					rawArchive.setAttribute("id", id);

				if (time != null && !time.equals(""))
					rawArchive.setAttribute("time", time);

				if (attrs != null && !attrs.equals(""))
					rawArchive.setAttribute("attrs", attrs);

				if (value != null && !value.equals(""))
					rawArchive.setAttribute("value", value);

				if (sValue != null && !sValue.equals(""))
					rawArchive.setAttribute("sValue", sValue);

				return rawArchive;
			}
		}
		return null;
	}
}
