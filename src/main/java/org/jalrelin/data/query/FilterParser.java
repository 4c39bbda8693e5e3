/*
 * Turns a filter element in the query namespace into a filter data object made by the query
 * DataFactory, copying each of the nine recognized attributes that has a non-empty value. Elements
 * in another namespace or with another local name give null, which lets QueryParser leave them
 * out.
 */
package org.jalrelin.data.query;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class FilterParser implements AbstractParser {

	@Override
	public String getParserName() {
		return "Filter";
	}

	@Override
	public AbstractData parse(Element xml) throws Exception {
		final String NS = "http://live-e.org/Query/2007/03/";
		
		String nsURI = xml.getNamespaceURI();
		
		// An element without a namespace is rejected here, before its local name is read.
		if (nsURI != null && nsURI.equals(NS)) {
			if (xml.getLocalName().equals("filter")) {
				AbstractData filter = DataFactory.getInstance().create("filter");
				
				// DOM getAttribute returns an empty string for a missing attribute, so the checks
				// below treat absent and empty attributes alike and leave those bounds null.
				String targetClass = xml.getAttribute("targetClass");
				String attrName = xml.getAttribute("attrName");
				String eq = xml.getAttribute("eq");
				String neq = xml.getAttribute("neq");
				String lt = xml.getAttribute("lt");
				String gt = xml.getAttribute("gt");
				String lteq = xml.getAttribute("lteq");
				String gteq = xml.getAttribute("gteq");
				String contains = xml.getAttribute("contains");
				
				if (targetClass != null && !targetClass.equals("")) {
					filter.setAttribute("targetClass", targetClass);
				}
				if (attrName != null && !attrName.equals("")) {
					filter.setAttribute("attrName", attrName);
				}
				if (eq != null && !eq.equals("")) {
					filter.setAttribute("eq", eq);
				}
				if (neq != null && !neq.equals("")) {
					filter.setAttribute("neq", neq);
				}
				if (lt != null && !lt.equals("")) {
					filter.setAttribute("lt", lt);
				}
				if (gt != null && !gt.equals("")) {
					filter.setAttribute("gt", gt);
				}
				if (lteq != null && !lteq.equals("")) {
					filter.setAttribute("lteq", lteq);
				}
				if (gteq != null && !gteq.equals("")) {
					filter.setAttribute("gteq", gteq);
				}
				if (contains != null && !contains.equals("")) {
					filter.setAttribute("contains", contains);
				}
				
				return filter;
			}			
		}
		
		return null;
	}

}
