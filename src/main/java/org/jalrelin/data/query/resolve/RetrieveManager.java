/*
 * Runs an IRetriever against every admin site its query resolves to and merges the results from
 * each site, caching the merged result under the retriever's key. retrieve checks its own cache,
 * then asks QueryResolver for the admin sites and calls retrieveSite on each AdminSite child. The
 * children of each later result are folded into the first non-null result. The cache works like
 * QueryResolver's, as a bounded Hashtable swept by a background thread, with an extra pattern that
 * limits which keys are stored.
 */
package org.jalrelin.data.query.resolve;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.NoServerResolvedJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.ConfigManager;

public class RetrieveManager {
	
	static public class RetrieveManagerCache extends Thread {
		public class CacheEntry {
			public AbstractData queryResponse;
			public long cachedTime; //in mili second
			public CacheEntry( AbstractData qr, long time) { queryResponse = qr; cachedTime = time;}
		}
		Map m_CacheMap;
		int m_MaxCacheSize;
		int m_CacheValidityTime; //in mili second
		Pattern m_CachePredicate;
		final RetrieveManager owner;
		public RetrieveManagerCache( RetrieveManager manager) {
			owner = manager;	
			m_CacheMap = new Hashtable();
			ConfigManager config = ConfigManager.getInstance();
			int validityTime = config.getIntParameter( "/c:jalrelinConfiguration/c:search/c:retrieveManager/c:cacheValidityTime/text()");
			int cacheSize = config.getIntParameter("/c:jalrelinConfiguration/c:search/c:retrieveManager/c:cacheSize/text()");
			String cachePredicate = config.getStringParameter( "/c:jalrelinConfiguration/c:search/c:retrieveManager/c:cachePredicate/text()");
			// Validity in seconds becomes milliseconds, and non-positive settings default to 60 s
			// and 10 entries.
			if( validityTime > 0)
				m_CacheValidityTime = validityTime*1000;
			else
				m_CacheValidityTime = 60*1000;
			if( cacheSize  > 0)
				m_MaxCacheSize = cacheSize;
			else
				m_MaxCacheSize = 10;
			// An absent, empty or invalid pattern falls back to matching everything.
			try {
			m_CachePredicate = Pattern.compile( "".equals( cachePredicate) ? ".*" : cachePredicate);
			} catch( Exception e) {
				m_CachePredicate = Pattern.compile( ".*");
			}
			start();
		}
	
		public AbstractData getCachedData( String key) {
			Object o = m_CacheMap.get( key);
			if( o != null) {
				CacheEntry entry = (CacheEntry)o;
				return entry.queryResponse;
			}
			return null;
		}
	
		public void setData( String key, AbstractData sensorCollection, long current) {
			CacheEntry entry = new CacheEntry( sensorCollection, current);
			// Only keys that the cache predicate matches are cached.
			if( m_CacheMap.size() < m_MaxCacheSize && m_CachePredicate.matcher( key).matches()) {
				synchronized( m_CacheMap) {
					m_CacheMap.put( key, entry);
				}
			}

		}
	
		public void run() {	
			while( true) {
					ArrayList keyset = new ArrayList();
				int i;
				synchronized( m_CacheMap) {
					keyset.addAll( m_CacheMap.keySet());
				} 
				for( i = 0; i < keyset.size(); i++) {
					long current = System.currentTimeMillis();
					String key = (String)keyset.get(i);
					synchronized( m_CacheMap) {
						CacheEntry entry = (CacheEntry) m_CacheMap.get( key);
						// Same expiry rule as the resolver cache, swept with 100 ms between keys
						// and 5 s between passes.
						if( (current - m_CacheValidityTime) > entry.cachedTime || current < entry.cachedTime) {
							m_CacheMap.remove(key);
						}
					}
					try {
						Thread.sleep(100);
					} catch(Exception e) {}
				}
				try{
				  Thread.sleep(5000);
				} catch(Exception e) {}
			}
		}
	}
	
	static RetrieveManager m_Singleton = null;	
	RetrieveManagerCache m_Cache = null;
	
	RetrieveManager() {
		m_Cache = new RetrieveManagerCache( this);
		m_Singleton = this;
	}
	
	static public RetrieveManager getInstance() {
		if( m_Singleton == null) {
			new RetrieveManager();
		}
		return m_Singleton;
	}

	/**
	 * A cache hit skips both site resolution and the remote calls to each site.
	 */
	public AbstractData retrieve( IRetriever retriever)
	throws JalreLinException
	{
		String key = retriever.generateKey();
		AbstractData sensorCollection = m_Cache.getCachedData( key); 

		if( sensorCollection != null)
			return sensorCollection;
		String query_str = retriever.getQueryString();
		AbstractData query = retriever.getQuery();

		QueryResolver resolver = QueryResolver.getInstance();
		AbstractData queryResponse = resolver.resolve( query, query_str);	

		if( queryResponse == null)
			throw new NoServerResolvedJalreLinException( query);
		Iterator itr = queryResponse.getChildren().iterator();
		boolean bTried = false;
		while( itr.hasNext()) {
			AbstractData adminSite = (AbstractData) itr.next();
			AbstractData siteSensorCollection = null;
			// Only AdminSite children count; others are ignored and do not count as a tried site.
			if( adminSite == null || !adminSite.getDataType().equals( "AdminSite"))
				continue;
			bTried = true;
			// A site that returns null is skipped, so the other sites still contribute.
			siteSensorCollection = retriever.retrieveSite( adminSite);
			if( siteSensorCollection == null)
				continue;

			if( sensorCollection == null) {
				// The first site's result becomes the container, and later sites' children are
				// appended into that same object.
				sensorCollection = siteSensorCollection;
			} else {
				Iterator sensorItr = siteSensorCollection.getChildren().iterator();	
				while( sensorItr.hasNext()) {
					sensorCollection.append( (AbstractData) sensorItr.next());
				}
			}
		}
		// Raised when resolution found no AdminSite entries to try.
		if( !bTried)
			throw new NoServerResolvedJalreLinException( query);

		m_Cache.setData( key, sensorCollection, System.currentTimeMillis());

		return sensorCollection;
	}
}
