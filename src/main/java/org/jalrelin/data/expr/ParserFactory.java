/*
 * Maps parser keys to parser instances, built once in a lazily created shared instance; parsers
 * for nested elements look up their child parsers here by key. Several classes are registered
 * twice, under a lowercase key and a capitalized one such as locale and Locale, each with its own
 * instance.
 */
package org.jalrelin.data.expr;

import java.util.Hashtable;
import java.util.Map;

public class ParserFactory {
	/**
	 * Set by the constructor itself, so any construction, even a direct one from inside the
	 * package, replaces the shared instance.
	 */
	static ParserFactory m_Singleton;
	Map m_ParserMap;
	ParserFactory() {
		m_ParserMap = new Hashtable();
		m_ParserMap.put("adminReplicate", new AdminReplicateParser());
		m_ParserMap.put("adminSchema", new AdminSchemaParser());
		m_ParserMap.put("adminNeighbor", new AdminNeighborParser());
		m_ParserMap.put("adminSite", new AdminSiteParser());
		m_ParserMap.put("adminServer", new AdminServerParser());
		m_ParserMap.put("adminConfig", new AdminConfigParser());
		m_ParserMap.put("adminConfigParameter", new AdminConfigParameterParser());
		m_ParserMap.put("warning", new WarningParser());
		m_ParserMap.put("warningCollection", new WarningCollectionParser());
		m_ParserMap.put("localeCollection", new LocaleCollectionParser());
		m_ParserMap.put("locale", new LocaleParser());
		m_ParserMap.put("profileSchema", new ProfileSchemaParser());
		m_ParserMap.put("schema", new SchemaParser());
		m_ParserMap.put("collection", new SensorCollectionParser());
		m_ParserMap.put("combined", new CombinedSensorParser());
		m_ParserMap.put("element", new ElementSensorParser());
		m_ParserMap.put("value", new ValueParser());
		m_ParserMap.put("sValue", new StringValueParser());
		m_ParserMap.put("aggValue", new AggValueParser());
		m_ParserMap.put("SensorCollection", new SensorCollectionParser());
		m_ParserMap.put("CombinedSensor", new CombinedSensorParser());
		m_ParserMap.put("ElementSensor", new ElementSensorParser());
		m_ParserMap.put("Value", new ValueParser());
		m_ParserMap.put("StringValue", new StringValueParser());
		m_ParserMap.put("LocaleCollection", new LocaleCollectionParser());
		m_ParserMap.put("Locale", new LocaleParser());
		m_Singleton = this;
	}
	/**
	 * Creates the instance on the first call; the constructor stores itself in m_Singleton, so the
	 * result of new is not needed here.
	 */
	public static ParserFactory getInstance() {
		if (m_Singleton == null)
			new ParserFactory();
		return m_Singleton;
	}
	/**
	 * Lookup is by exact, case-sensitive key; an unknown key gives null, and a null key throws
	 * NullPointerException from Hashtable.
	 */
	public AbstractParser get(String name) 	{
		Object o = m_ParserMap.get(name);
		if (o != null) 
			return (AbstractParser)o;
		else return null;
	}
}
