/*
 * Contract for one retrieval: a cache key, the locating query, and the fetch done per site.
 */
package org.jalrelin.data.query.resolve;

import org.jalrelin.data.expr.AbstractData;

public interface IRetriever {
	public String generateKey();
	public String getQueryString();
	public AbstractData getQuery();
	public AbstractData retrieveSite( AbstractData adminSite);
	public String getRetrieverName();
}
