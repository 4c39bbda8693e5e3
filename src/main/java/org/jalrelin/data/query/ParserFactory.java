/*
 * Hands out parsers for query-namespace element names from a table filled once in the constructor,
 * so all callers share the same parser objects; unmapped names go to the expression-level parser
 * factory.
 */
package org.jalrelin.data.query;

import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractParser;

public class ParserFactory {

	static ParserFactory m_Singleton;

	Map m_ParserMap;

	ParserFactory() {
		m_ParserMap = new Hashtable();
		m_ParserMap.put("query", new QueryParser());
		m_ParserMap.put("filter", new FilterParser());
		m_ParserMap.put("queryResponse", new QueryResponseParser());
		m_ParserMap.put("redirectTo", new RedirectToParser());
		m_Singleton = this;
	}

	public static ParserFactory getInstance() {
		if (m_Singleton == null) {
			new ParserFactory();
		}
		return m_Singleton;
	}

	public AbstractParser get(String parserName) {
		// Lookup is by exact key such as filter; a null name makes Hashtable.get throw.
		Object parser = m_ParserMap.get(parserName);
		if (parser != null) {
			return (AbstractParser) parser;
		}
		return org.jalrelin.data.expr.ParserFactory.getInstance().get(parserName);
	}
}
