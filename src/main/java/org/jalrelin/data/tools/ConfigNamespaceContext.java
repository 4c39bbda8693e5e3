/*
 * Maps the three XPath prefixes c, a and s to fixed namespace URIs and back, so that
 * ConfigManager's expressions such as /c:jalrelinConfiguration/... can match the namespaced
 * configuration file. An unknown prefix or URI maps to the empty string.
 */
package org.jalrelin.data.tools;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class ConfigNamespaceContext implements NamespaceContext
{
	public String getNamespaceURI(String prefix)
	{
		if( prefix.equals("c") ){
			return "http://live-e.org/Configuration/2007/03/";
		}else if( prefix.equals("a") ){
			return "http://live-e.org/Administrator/2007/03/";
		}else if( prefix.equals("s") ){
			return "http://live-e.org/Schema/2007/03/";
		}else{
			return "";
		}
	}

	public String getPrefix(String namespaceURI)
	{
		if( namespaceURI.equals("http://live-e.org/Configuration/2007/03/") )
			return "c";
		else if( namespaceURI.equals("http://live-e.org/Administrator/2007/03/"))
			return "a";
		else if( namespaceURI.equals("http://live-e.org/Schema/2007/03/") )
			return "s";
		else
			return "";
	}

	/**
	 * Ignores its argument and always returns all three prefixes in the order c, a, s.
	 */
	public Iterator getPrefixes(String namespaceURI)
	{
		ArrayList prefixes = new ArrayList();
		prefixes.add("c");
		prefixes.add("a");
		prefixes.add("s");
		return prefixes.iterator();
	}
}
