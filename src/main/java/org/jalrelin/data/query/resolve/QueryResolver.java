/*
 * Resolves a query to the admin sites that can answer it, following redirects between admin
 * servers, and caches the result by query string. resolve first checks a time-limited cache and
 * then evaluates the query through the local database adapter. evalResponse then gathers AdminSite
 * entries and asks redirect targets through queryRequest over the Admin200703 service. The sites
 * found are wrapped in a new queryResponse, cached and returned; if none are found,
 * NoServerResolvedJalreLinException is raised. One shared instance owns a cache whose background
 * thread evicts stale entries.
 */
package org.jalrelin.data.query.resolve;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.NoServerResolvedJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.query.DataFactory;
import org.jalrelin.data.query.ParserFactory;
import org.jalrelin.data.query.QueryProcessCommand;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QueryResolver {
	
	/**
	 * Bounded map from query string to response, with its own thread that evicts entries past
	 * their validity.
	 */
	static public class QueryResolverCache extends Thread {
		public class CacheEntry {
			public AbstractData queryResponse;
			public long cachedTime; //in mili second
			public CacheEntry( AbstractData qr, long time) { queryResponse = qr; cachedTime = time;}
		}
		Map m_CacheMap;
		int m_MaxCacheSize;
		long m_CacheValidityTime; //in mili second
			
		final QueryResolver owner;
		public QueryResolverCache( QueryResolver resolver) {
			owner = resolver;	
			m_CacheMap = new Hashtable();
			ConfigManager config = ConfigManager.getInstance();
			// Both settings are read from configuration. Validity is in seconds and is turned into
			// milliseconds, so 30 gives 30000. Non-positive values fall back to 10 minutes and 100
			// entries.
			int validityTime=config.getIntParameter( "/c:jalrelinConfiguration/c:search/c:queryResolver/c:cacheValidityTime/text()");
			int cacheSize = config.getIntParameter("/c:jalrelinConfiguration/c:search/c:queryResolver/c:cacheSize/text()");
			if( validityTime > 0)
				m_CacheValidityTime = validityTime*1000;
			else
				m_CacheValidityTime = 10*60*1000;
			if( cacheSize  > 0)
				m_MaxCacheSize = cacheSize;
			else
				m_MaxCacheSize = 100;
			// The sweep thread starts as soon as the cache is built and loops forever.
			start();
		}
		
		/**
		 * The entry's age is not checked here, so an expired entry can still be served until the
		 * next sweep removes it.
		 */
		public AbstractData getCachedQueryResponse( String query) {
			Object cached = m_CacheMap.get( query);
			if( cached != null) {
				CacheEntry entry = (CacheEntry) cached;
				return entry.queryResponse;
			}	
			return null;
		}
		
		public void setQueryResponse( String query, AbstractData queryResponse, long current) {
			CacheEntry entry = new CacheEntry( queryResponse, current);
			// When the cache is full, new responses are simply not stored; no existing entry is
			// evicted to make room.
			if( m_CacheMap.size() < m_MaxCacheSize) {
				synchronized( m_CacheMap) {
					m_CacheMap.put( query, entry);
				}
			}
		}
		
		public void run() {
			while(true) {
				// Keys are copied under the lock so that the map can change while each key is
				// checked.
				ArrayList keyset = new ArrayList();
				int i;
				synchronized( m_CacheMap) {
					keyset.addAll( m_CacheMap.keySet());
				} 
				for( i = 0; i < keyset.size(); i++) {
					long current = System.currentTimeMillis();
					String key = (String) keyset.get(i);
					synchronized( m_CacheMap) {
						CacheEntry entry = (CacheEntry) m_CacheMap.get( key);
						// An entry is removed once it is older than the validity, or when its time
						// lies in the future because the clock went back. For example, an entry
						// cached at 1000 with 600000 ms validity goes once current passes 601000.
						if( (current - m_CacheValidityTime) > entry.cachedTime || current < entry.cachedTime) {
							m_CacheMap.remove( key);
						}
					}
					try {
						// The 300 ms pause per key and the 10 s pause per pass keep sweeping
						// cheap, but they delay eviction.
						Thread.sleep( 300);
					} catch( Exception e) {}
				}
				try {
					Thread.sleep(10000);
				} catch(Exception e) {}
			}
		}
	}

	static QueryResolver m_Singleton = null;	
	QueryResolverCache m_Cache = null;

	/**
	 * Registers itself as the singleton before building the cache, which starts the sweep thread.
	 */
	protected QueryResolver() {
		m_Singleton = this;	
		m_Cache = new QueryResolverCache( this);
	}

	static public QueryResolver getInstance() {
		if( m_Singleton == null)
			new QueryResolver();
		return m_Singleton;
	}

	/**
	 * Returns the cached sites for query_str if present; otherwise it resolves them, caches them
	 * and returns them.
	 */
	public AbstractData resolve( AbstractData query, String query_str) throws JalreLinException
	{
		AbstractData queryResponse = null;
		//check cached query
		queryResponse = m_Cache.getCachedQueryResponse( query_str);
		if( queryResponse != null)
			return queryResponse;
	
		//evaluate query
		Map adminServerMap = new Hashtable();
		QueryProcessCommand command = new QueryProcessCommand( query);
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		try {
			db.postCommand( command);
			if( command.succeeded()) {
				queryResponse=command.getResult();
			}
		} catch( JalreLinException e) {
			// Domain exceptions are passed to the caller; any other failure is printed and treated
			// as an empty local result.
			throw e;
		} catch( Exception e) {
			e.printStackTrace();
		}
		if( queryResponse != null)
			evalResponse( query_str, queryResponse, adminServerMap, new Hashtable());

		// Sites gathered from the local result and every redirect are merged into one new
		// queryResponse in map order, so each site name appears once.
		if( adminServerMap.size() > 0) {
			queryResponse = DataFactory.getInstance().create( "queryResponse");
			Iterator itr = adminServerMap.values().iterator();
			while( itr.hasNext()) {
				queryResponse.append( (AbstractData)itr.next());
			}
			//cache result
			m_Cache.setQueryResponse( query_str, queryResponse, System.currentTimeMillis());
	
			return queryResponse;
		} else {
			throw new NoServerResolvedJalreLinException( query);
		}
	}
	
	/**
	 * Walks one response recursively. AdminSite children are collected by name, and the admin
	 * sites listed under each RedirectTo child are searched remotely. Their responses are
	 * evaluated the same way, so chains of redirects are followed.
	 */
	protected void evalResponse( String query, AbstractData queryResponse, Map adminServerMap, Map triedServerMap) {
		if( queryResponse == null)
			return;
		Iterator itr = queryResponse.getChildren().iterator();
		while( itr.hasNext()) {
			AbstractData data = (AbstractData) itr.next();
			if( data == null)
				continue;
			if( data.getDataType().equals( "AdminSite")) {
				String name = (String) data.getAttribute( "name");
				// When two sites share a name, the first one seen is kept.
				if( !adminServerMap.containsKey( name))
					adminServerMap.put( name, data);	
			} else if( data.getDataType().equals( "RedirectTo")) {
				Iterator itr2 = data.getChildren().iterator();
				while( itr2.hasNext()) {
					AbstractData adminSite = (AbstractData) itr2.next();
					String name = (String) adminSite.getAttribute( "name");
					// Each redirect target is contacted at most once per resolve, which also stops
					// redirect cycles.
					if( !triedServerMap.containsKey( name)) {
						triedServerMap.put( name, "accessed");
						AbstractData response = queryRequest( name, query, adminSite);
						if( response != null)	
							evalResponse( query, response, adminServerMap, triedServerMap);
					}
				}
			}
		}

	}

	/**
	 * Sends the query string to the first usable Admin200703 server of the site and parses its
	 * reply as a queryResponse. Servers that fail or return null are passed over, and null is
	 * returned when none answer.
	 */
	private AbstractData queryRequest( String name, String query, AbstractData adminSite) {
		if( adminSite == null)
			return null;
		Iterator itr = adminSite.getChildren().iterator();
		while( itr.hasNext()) {
			AbstractData adminServer = (AbstractData) itr.next();
			String service = (String) adminServer.getAttribute( "service");
			String url = (String) adminServer.getAttribute( "url");
			String linkStatus = (String) adminServer.getAttribute( "linkStatus");
			if( linkStatus != null) {
				if( linkStatus == null || !linkStatus.equals( "up"))
					continue;
			}
			if( !service.equals( "Admin200703"))
				continue;
			try {
				Admin200703Service admin = new Admin200703ServiceLocator();
				Admin200703_PortType srv = admin.getAdmin200703( new URL( url));
				String response = srv.search( query);
				if( response == null)
					continue;
				Document doc = Xml.parseXml( response); 
				Element xml = doc.getDocumentElement();
				AbstractParser queryResponse_parser = ParserFactory.getInstance().get( "queryResponse");
				return queryResponse_parser.parse( xml);
			} catch( Exception e) {}
		}
		return null;
	}
}
