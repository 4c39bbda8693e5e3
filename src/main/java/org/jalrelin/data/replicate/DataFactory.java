/*
 * Creates replication data objects by name. Each registered name maps to a class name, which
 * create instantiates by reflection. Any name it cannot serve is handed to the expression
 * package's factory. One shared instance is kept in a static field and created on first use by
 * getInstance.
 */
package org.jalrelin.data.replicate;

import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public class DataFactory {
	
	/**
	 * Assigned by the constructor itself, so every construction replaces the shared instance.
	 */
	static DataFactory m_Singleton;
	/**
	 * Maps each registered name to a fully qualified class name; a class is loaded only when
	 * create asks for it.
	 */
	Map m_DataClassMap = new Hashtable();
	
	DataFactory() {
		m_DataClassMap.put("replicateDataManager", "org.jalrelin.data.replicate.DataManagerReplicationData");
		m_DataClassMap.put("replicateSensorCombinedCollection","org.jalrelin.data.replicate.SensorCombinedCollectionReplicationData");
		m_DataClassMap.put("replicateSensorCombined","org.jalrelin.data.replicate.SensorCombinedReplicationData");
		m_DataClassMap.put("replicateSensorElementCollection","org.jalrelin.data.replicate.SensorElementCollectionReplicationData");
		m_DataClassMap.put("replicateSensorElement","org.jalrelin.data.replicate.SensorElementReplicationData");
		m_DataClassMap.put("replicateProfileCombinedArchive","org.jalrelin.data.replicate.ProfileCombinedArchiveReplicationData");
		m_DataClassMap.put("replicateProfileCombined","org.jalrelin.data.replicate.ProfileCombinedReplicationData");		
		m_DataClassMap.put("replicateProfileElementArchive","org.jalrelin.data.replicate.ProfileElementArchiveReplicationData");		
		m_DataClassMap.put("replicateProfileElement","org.jalrelin.data.replicate.ProfileElementReplicationData");		
		m_DataClassMap.put("replicateRawLatestCollection","org.jalrelin.data.replicate.RawLatestCollectionReplicationData");		
		m_DataClassMap.put("replicateRawLatest","org.jalrelin.data.replicate.RawLatestReplicationData");		
		m_DataClassMap.put("replicateRawArchiveCollection","org.jalrelin.data.replicate.RawArchiveCollectionReplicationData");		
		m_DataClassMap.put("replicateRawArchive","org.jalrelin.data.replicate.RawArchiveReplicationData");		
		m_DataClassMap.put("replicateAggregationCollection","org.jalrelin.data.replicate.AggregationCollectionReplicationData");		
		m_DataClassMap.put("replicateAggregation","org.jalrelin.data.replicate.AggregationReplicationData");		
		m_Singleton = this;
	}
	
	/**
	 *Gets the only object for this class. And if there is no object, a
	 *new object is created
	 */
	public static DataFactory getInstance() {
	    if (m_Singleton == null) {
			new DataFactory();
	    }
	    return m_Singleton;
	}
	
	/**
	 *Creates a new <code>AbstractData</code> object.
	 *
	 *@param name Abstract data type name.
	 *@return a new <code>AbstractData</code> object, falling back to the
	 *        expression data factory for names not registered here
	 */
	public AbstractData create(String name) {
	    Object className = m_DataClassMap.get(name);
		if (className != null) {
		    try {
				Class clazz = Class.forName((String)className);
				// Class.newInstance needs a no-argument constructor reachable from this class; the
				// data classes' protected constructors qualify because they share this package.
				return (AbstractData)clazz.newInstance();
	   		} catch (Exception e) {
	   		    // A failed load or instantiation prints the stack trace and falls through to the
	   		    // expression factory below, rather than returning null here.
	   		    e.printStackTrace();
	   		}
		}
		// Names with no entry in the map, such as any name not starting with replicate, are
		// resolved entirely by the expression factory.
		return org.jalrelin.data.expr.DataFactory.getInstance().create(name);
	}
	    
}
