/*
 * Maps replication data type names to parser instances and hands out one shared factory.
 * getInstance() builds the factory on first use; the constructor fills the map with one parser
 * object per name and then registers itself as the singleton. get() returns the registered parser
 * for a name and passes any other name on to the general expression-layer factory. The keys match
 * the names passed to DataFactory.create in this package, so a record and its parser share a key.
 */
package org.jalrelin.data.replicate;

import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractParser;

//
// Parsers for the replication data types; other names fall back to the general parser factory.
//
public class ParserFactory
{
	/**
	 * Set by the constructor rather than by getInstance, so any construction replaces the shared
	 * instance.
	 */
	static ParserFactory m_Singleton;
	/**
	 * Each name holds a single parser instance that every caller of get() shares.
	 */
	Map m_ParserMap;
	
	ParserFactory()
	{
		m_ParserMap = new Hashtable();
		
		m_ParserMap.put("replicateDataManager",
							new DataManagerReplicationParser());
		
		m_ParserMap.put("replicateSensorCombinedCollection",
							new SensorCombinedCollectionReplicationParser());
		
		m_ParserMap.put("replicateSensorCombined",
							new SensorCombinedReplicationParser());
		
		m_ParserMap.put("replicateSensorElementCollection",
							new SensorElementCollectionReplicationParser());
		
		m_ParserMap.put("replicateSensorElement",
							new SensorElementReplicationParser());
		
		m_ParserMap.put("replicateProfileCombinedArchive",
							new ProfileCombinedArchiveReplicationParser());
		
		m_ParserMap.put("replicateProfileCombined",
							new ProfileCombinedReplicationParser());
		
		m_ParserMap.put("replicateProfileElementArchive",
							new ProfileElementArchiveReplicationParser());
		
		m_ParserMap.put("replicateProfileElement",
							new ProfileElementReplicationParser());
		
		m_ParserMap.put("replicateRawLatestCollection",
							new RawLatestCollectionReplicationParser());
		
		m_ParserMap.put("replicateRawLatest",
							new RawLatestReplicationParser());
		
		m_ParserMap.put("replicateRawArchiveCollection",
							new RawArchiveCollectionReplicationParser());
		
		m_ParserMap.put("replicateRawArchive",
							new RawArchiveReplicationParser());
		
		m_ParserMap.put("replicateAggregationCollection",
							new AggregationCollectionReplicationParser());
		
		m_ParserMap.put("replicateAggregation",
							new AggregationReplicationParser());
		
		// Registered last, after every parser is in the map.
		m_Singleton = this;
	}
	
	public static ParserFactory getInstance()
	{
		// The new instance stores itself in m_Singleton from its constructor, which is why the
		// result of new is not kept here.
		if (m_Singleton == null)
			new ParserFactory();
		return m_Singleton;
	}
	
	public AbstractParser get(String parserName)
	{
		// Example: "replicateProfileCombined" is found in this map, while a name not registered
		// above is answered by the general factory instead.
		Object o = m_ParserMap.get(parserName);
		if (o != null)
		{
			return (AbstractParser) o;
		}

		return org.jalrelin.data.expr.ParserFactory.getInstance().get(parserName);
	}
}
