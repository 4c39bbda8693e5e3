/*
 * Keeps the list of site entries for a neighbor record and writes it as a namespaced neighbor XML
 * element or as a JSON object. Sites come in through append, which keeps only children of data
 * type AdminSite, and getChildren hands back that same list. The static getRelation reads the name
 * and type attributes of the sites of two such records and classifies how the two relate. The
 * attribute and text setters and removers do nothing.
 */
package org.jalrelin.data.expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminNeighborData implements AbstractData {

	/**
	 * Holds only children that passed the AdminSite check in append; both writers still skip null
	 * entries.
	 */
	Collection m_AdminSiteCol = new ArrayList();
	
	protected AdminNeighborData() {
		/** nop */
	}
	public void append(AbstractData child) {
		if (child == null) return;
		// Children of any other data type are dropped without notice.
		if (child.getDataType().equals("AdminSite"))
			m_AdminSiteCol.add(child);
	}
	public Object getAttribute(String name) {
		return null;
	}
	public Map getAttributes() {
		return null;
	}
	public Collection getChildren() {
		// Returns the live list, not a copy, so changes made through the result change what getXml
		// and getJSON write.
		return m_AdminSiteCol;
	}
	public String getDataType() {
		return "AdminNeighbor";
	}
	public String getPublicDataType() {
		return "neighbor";
	}
	public String getTextContent() {
		return null;
	}
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter =
			AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		
		//Namespace
		String ns = "http://live-e.org/Administrator/2007/03/";
		
		Element neighbor = doc.createElementNS(ns, "neighbor");
		
		Iterator itr = m_AdminSiteCol.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj == null) continue;
			AbstractData child = (AbstractData) obj;
			// Each site writes its own element with the same formatter, so site and server markup
			// nests under this element in list order.
			neighbor.appendChild(child.getXml(doc, fm));
		}
		
		return neighbor;
	}
	
	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();
		try {
			Iterator itr = m_AdminSiteCol.iterator();
			while (itr.hasNext()) {
				Object obj = itr.next();
				if (obj == null) continue;
				AbstractData child = (AbstractData) obj;
				// JSONObject.append stores values in an array under the key, so two sites give an
				// array of two objects under site, and even a single site gives a one-element
				// array.
				result.append(child.getPublicDataType(),child.getJSON());
			}
		}
		catch(JSONException e) {
			// A JSON error is only printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return result;		

	}

	
	public JSONObject getJSON(AbstractDataFormatter fm) {
	return null;
	}
	
	public void remove(AbstractData child) {
		return;
	}
	public void removeAttribute(String name) {
		return;
	}
	public void setAttribute(String name, Object value) {
		return;
	}
	public void setTextContent(String text) {
		return;
	}
	
	/**
	 * Codes returned by getRelation.
	 */
	public static final int NEIGHBOR_NONE = 0;
	public static final int NEIGHBOR_PARENT = 1;
	public static final int NEIGHBOR_CHILD = 2;
	public static final int NEIGHBOR_COLLEAGUE = 3;
	/**
	 * get AdminSiteData linkage relations between Site <i>base</i> and Site <i>target</i> and return
	 * <br/>values:NEIGHBOR_NONE,NEIGHBOR_PARENT,NEIGHBOR_CHILD,NEIGHBOR_COLLEAGUE defined in
	 * <br/> AdminNeighborData class.
	 * 
	 * @param base AdminSiteData object
	 * @param target AdminSiteData object
	 * @return NEIGHBOR_NONE,NEIGHBOR_PARENT,NEIGHBOR_CHILD,NEIGHBOR_COLLEAGUE, defined in this class.
	 */
	public static int getRelation(AbstractData base, AbstractData target) {

		/*
		 * 
		 * This method does not take consideration of Site linkage
		 * Status attribute.
		 * 
		 */
		
		String bParent = null;
		String bColleague = null;
		// Child names can repeat, so they go into a list; for parent and colleague, the last
		// matching site wins.
		ArrayList bChild = new ArrayList();
		
		String tParent = null;
		String tColleague = null;
		ArrayList tChild = new ArrayList();
		
		Iterator itr = base.getChildren().iterator();
		while (itr.hasNext()) {
			AbstractData site = (AbstractData) itr.next();
			String name = (String) site.getAttribute("name");
			String type = (String) site.getAttribute("type");
			
			// Type is compared with equals on the value, so every site child must carry a type;
			// any other type value is ignored.
			if (type.equals("parent"))
				bParent = name;
			else if (type.equals("colleague"))
				bColleague = name;
			else if (type.equals("child"))
				bChild.add(name);
		}

		itr = target.getChildren().iterator();
		while (itr.hasNext()) {
			AbstractData site = (AbstractData) itr.next();
			String name = (String) site.getAttribute("name");
			String type = (String) site.getAttribute("type");
			
			if (type.equals("parent"))
				tParent = name;
			else if (type.equals("colleague"))
				tColleague = name;
			else if (type.equals("child"))
				tChild.add(name);
		}
		
		// A shared colleague name decides before the other checks; a base with no colleague never
		// matches here.
		if (bColleague != null &&
				bColleague.equals(tColleague))
			return NEIGHBOR_COLLEAGUE;
		
		// base's parent(bParent) same as target's colleague(tColleague)
		if (bParent != null && bColleague != null) {
			int size2 = tChild.size();
			// Example: the base has parent A and colleague B, and the target has colleague A and
			// children B and C; bParent equals tColleague and B is in tChild, so the result is
			// NEIGHBOR_PARENT.
			if (bParent.equals(tColleague)) {
				for (int l = 0; l < size2; l++) {
					if (bColleague.equals(tChild.get(l)))
						return NEIGHBOR_PARENT;
				}
			}
				
		}
		// Mirror of the previous check with the roles swapped: the target's parent equals the
		// base's colleague, and the target's colleague is among the base's children, which gives
		// NEIGHBOR_CHILD.
		if (tParent != null && tColleague != null) {
			int size1 = bChild.size();
			if (tParent.equals(bColleague)) {
				for (int k = 0; k < size1; k++) {
					if (tColleague.equals(bChild.get(k)))
						return NEIGHBOR_CHILD;
				}
				return NEIGHBOR_NONE;
			}
		}
		// No rule matched, which includes either record having no sites.
		return NEIGHBOR_NONE;
	}
	
	
}
