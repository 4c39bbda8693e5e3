/*
 * Maps a server element in the Administrator namespace onto a server data object from the data
 * factory and copies its service, url and linkStatus attributes; any other element gives null.
 */
package org.jalrelin.data.expr;

import org.w3c.dom.Element;

public class AdminServerParser implements AbstractParser {
	
	public AdminServerParser() {
		super();
	}
	
	public String getParserName() {
		
		return "AdminServer";
		
	}
	
	public AbstractData parse(Element xml) throws Exception {
		
		if (!xml.getNamespaceURI().equals("http://live-e.org/Administrator/2007/03/")) return null;
		
		if (xml.getLocalName().equals("server")) {
			
			//AdminServerData create
			AbstractData adminServer =
				DataFactory.getInstance().create("adminServer");
			
			// DOM getAttribute returns an empty string for a missing attribute, so the checks
			// below leave absent or empty attributes unset.
			String service = xml.getAttribute("service");
			String url = xml.getAttribute("url");
			String linkStatus = xml.getAttribute("linkStatus");
			
			if (service != null && !service.equals("")) {
				adminServer.setAttribute("service", service);
			}
			if (url != null && !url.equals("")) {
				adminServer.setAttribute("url", url);
			}
			if (linkStatus != null && !linkStatus.equals("")) {
				adminServer.setAttribute("linkStatus", linkStatus);
			}
			return adminServer;
		}
		return null;
	}
}
