/*
 * Maps data names to fully qualified class names and builds instances by reflection through each
 * class's no-argument constructor. The constructor fills the table and registers itself as the
 * singleton, and getInstance builds it lazily on first use. create returns null for an unknown
 * name or any reflection failure, so callers must check for null.
 */
package org.jalrelin.data.expr;

import java.util.Hashtable;
import java.util.Map;

/**
 * DataFactory is used to create JalreLin data classes.
 */
public class DataFactory {

	/**
	 * This field is set by the constructor rather than by getInstance, so any package-level new
	 * DataFactory() replaces the shared instance.
	 */
	static DataFactory m_Singleton = null;

	/**
	 * Several keys point to one class, and keys are case-sensitive: "combined" and
	 * "CombinedSensor" both give CombinedSensorData, while "collection" and "Collection" are
	 * separate entries.
	 */
	Map m_DataClassMap = new Hashtable();
	
	DataFactory() {
		m_DataClassMap.put("adminReplicate",
			"org.jalrelin.data.expr.AdminReplicateData");
		m_DataClassMap.put("adminSchema",
			"org.jalrelin.data.expr.AdminSchemaData");
		m_DataClassMap.put("adminNeighbor",
			"org.jalrelin.data.expr.AdminNeighborData");
		m_DataClassMap.put("adminSite",
			"org.jalrelin.data.expr.AdminSiteData");
		m_DataClassMap.put("adminServer",
			"org.jalrelin.data.expr.AdminServerData");
		m_DataClassMap.put("adminConfig",
			"org.jalrelin.data.expr.AdminConfigData");
		m_DataClassMap.put("adminConfigParameter",
			"org.jalrelin.data.expr.AdminConfigParameterData");
		m_DataClassMap.put("warning",
			"org.jalrelin.data.expr.WarningData");
		m_DataClassMap.put("warningCollection",
			"org.jalrelin.data.expr.WarningCollectionData");
		m_DataClassMap.put("profileSchema",
			"org.jalrelin.data.expr.ProfileSchemaData");
		m_DataClassMap.put("schema",
			"org.jalrelin.data.expr.SchemaData");
		m_DataClassMap.put("collection",
			"org.jalrelin.data.expr.SensorCollectionData");
		m_DataClassMap.put("combined",
			"org.jalrelin.data.expr.CombinedSensorData");
		m_DataClassMap.put("element",
			"org.jalrelin.data.expr.ElementSensorData");
		m_DataClassMap.put("value",
			"org.jalrelin.data.expr.ValueData");
		m_DataClassMap.put("sValue",
			"org.jalrelin.data.expr.StringValueData");
		m_DataClassMap.put("aggValue",
			"org.jalrelin.data.expr.AggValueData");
		m_DataClassMap.put("locale",
			"org.jalrelin.data.expr.LocaleData");
		m_DataClassMap.put("localeCollection",
			"org.jalrelin.data.expr.LocaleCollectionData");
		m_DataClassMap.put("Locale",
			"org.jalrelin.data.expr.LocaleData");
		m_DataClassMap.put("LocaleCollection",
			"org.jalrelin.data.expr.LocaleCollectionData");
		m_DataClassMap.put("TimeZone",
			"org.jalrelin.data.expr.TimeZoneData");
		m_DataClassMap.put("TimeZoneCollection",
			"org.jalrelin.data.expr.TimeZoneCollectionData");
		m_DataClassMap.put("Collection",
			"org.jalrelin.data.expr.SensorCollectionData");
		m_DataClassMap.put("CombinedSensor",
			"org.jalrelin.data.expr.CombinedSensorData");
		m_DataClassMap.put("ElementSensor",
			"org.jalrelin.data.expr.ElementSensorData");
		m_DataClassMap.put("ValueData",
			"org.jalrelin.data.expr.ValueData");
		m_DataClassMap.put("StringValueData",
			"org.jalrelin.data.expr.StringValueData");
		m_Singleton = this;
	}
	
	public static DataFactory getInstance() {
		if (m_Singleton == null) {
			new DataFactory();
		}
		return m_Singleton;
	}
		
	/**
	 * For example, create("aggValue") yields an AggValueData, but create("AggValue") yields null
	 * because that key is absent. A null name makes Hashtable.get throw NullPointerException.
	 */
	public AbstractData create(String name) {
		Object className = m_DataClassMap.get(name);
		if (className != null) {
			try {
				Class clazz = Class.forName((String) className);
				// The data classes declare protected constructors, which this same-package
				// reflective call can reach. Any failure, including ClassNotFoundException, is
				// printed and the method falls through to return null.
				return (AbstractData) clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
