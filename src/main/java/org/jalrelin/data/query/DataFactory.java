/*
 * Creates query data objects by public type name: a fixed table maps each name to a class name,
 * and the class is loaded and built through its no-argument constructor. Names not in the table,
 * or classes that fail to build, are passed on to the expression-level factory.
 */
package org.jalrelin.data.query;

import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class DataFactory {

	static DataFactory m_Singleton;

	Map m_DataClassMap;

	DataFactory() {
		m_DataClassMap = new Hashtable();
		m_DataClassMap.put("query", "org.jalrelin.data.query.QueryData");
		m_DataClassMap.put("filter", "org.jalrelin.data.query.FilterData");
		m_DataClassMap.put("queryResponse", "org.jalrelin.data.query.QueryResponseData");
		m_DataClassMap.put("redirectTo", "org.jalrelin.data.query.RedirectToData");
		// The constructor publishes the singleton itself, which is why getInstance can discard the
		// new object.
		m_Singleton = this;
	}

	public static DataFactory getInstance() {
		if (m_Singleton == null) {
			new DataFactory();
		}
		return m_Singleton;
	}

	public AbstractData create(String dataType) {
		Object dataClassName = m_DataClassMap.get(dataType);
		
		if (dataClassName != null) {
			try {
				Class dataClass = Class.forName((String) dataClassName);
    			return (AbstractData) dataClass.newInstance();
	    	} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		// Reached both for unmapped names and after a reflective build has failed and its
		// exception has been printed.
		return org.jalrelin.data.expr.DataFactory.getInstance().create(dataType);
	}


}
