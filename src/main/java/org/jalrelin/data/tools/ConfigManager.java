package org.jalrelin.data.tools;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads the XML file under JALRELIN_HOME once per process and answers XPath queries against its root
 * element, caching each result by its expression string.
 */
public class ConfigManager
{
	private static ConfigManager m_Singleton = null;

	private Map m_ConfigCache;
	private Document m_Document;
	private Element m_ConfigRoot;
	private XPath m_XPath;

	ConfigManager()
	{
		String home = System.getenv("JALRELIN_HOME");
		String conf_path = null;
		// An unset or empty JALRELIN_HOME ends the process with exit code 1; the relative path
		// assigned just before is never used.
		if( home == null || home.equals("") ){
			conf_path = "conf/jalrelin_config.xml";
			System.err.println("JALRELIN_HOME is not set.");
			System.exit(1);
		}else{
			// Adds a slash only when missing, so "/opt/jalrelin" and "/opt/jalrelin/" both give
			// "/opt/jalrelin/conf/jalrelin_config.xml".
			if( home.endsWith("/") )
				conf_path = home + "conf/jalrelin_config.xml";
			else
				conf_path = home + "/conf/jalrelin_config.xml";
		}

		m_Document = Xml.parseXmlFile(conf_path);
		m_ConfigRoot = m_Document.getDocumentElement();

		XPathFactory xp_factory = XPathFactory.newInstance();
		m_XPath = xp_factory.newXPath();
		m_XPath.setNamespaceContext(new ConfigNamespaceContext());

		m_ConfigCache = new Hashtable();
		// The constructor publishes itself; getInstance relies on this rather than on the result
		// of "new".
		m_Singleton = this;
	}

	/**
	 * Not synchronized, so two threads calling this first at the same time may each build an
	 * instance.
	 */
	public static ConfigManager getInstance()
	{
		if( m_Singleton == null )
			new ConfigManager();
		return m_Singleton;
	}

	private void setCache(String key,Object o)
	{
		// Once 1000 entries are held, new results are still returned but no longer stored.
		if( m_ConfigCache.size() < 1000)
			m_ConfigCache.put(key,o);
	}

	private Object getCache(String key)
	{
		return m_ConfigCache.get(key);
	}

	public String getStringParameter(String key)
	{
		Object o = getCache(key);
		// A cached value is cast to the type its getter stored, so using one expression with two
		// getters of different types throws ClassCastException.
		if( o != null )
			return (String)o;

		String value = null;
		try{
			value = m_XPath.evaluate(key, m_ConfigRoot);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		setCache(key,value);
		return value;
	}

	public int getIntParameter(String key)
	{
		Object o = getCache(key);
		if( o != null )
			return ((Integer)o).intValue();

		Integer value = null;
		try{
			String str_value = m_XPath.evaluate(key, m_ConfigRoot);
			// A missing node evaluates to "", which fails to parse; the -1 result is not cached,
			// so it is looked up again on every call.
			value = new Integer(str_value);
		}catch(Exception e){
			return -1;
		}

		setCache(key,value);
		return value.intValue();
	}

	public double getDoubleParameter(String key)
	{
		Object o = getCache(key);
		if( o != null )
			return ((Double)o).doubleValue();

		Double value = null;
		try{
			String str_value = m_XPath.evaluate(key, m_ConfigRoot);
			value = new Double(str_value);
		}catch(Exception e){
			return 0.0;
		}

		setCache(key,value);
		return value.doubleValue();
	}

	public boolean getBooleanParameter(String key)
	{
		Object o = getCache(key);
		if( o != null )
			return ((Boolean)o).booleanValue();

		Boolean value = null;
		try{
			String str_value = m_XPath.evaluate(key, m_ConfigRoot);
			// Any text except "true", ignoring case, gives false and is cached.
			value = new Boolean(str_value);
		}catch(Exception e){
			return false;
		}

		setCache(key,value);
		return value.booleanValue();
	}

	public Node getNodeParameter(String key)
	{
		Object o = getCache(key);
		if( o != null )
			return (Node)o;

		Node value = null;
		try{
			value = (Node) m_XPath.evaluate(key, m_ConfigRoot, XPathConstants.NODE);
		}catch(Exception e){
			return null;
		}
		if( value == null ) System.out.println("NULL!!");

		// Hashtable rejects null values, so a missing node is not cached and is looked up again on
		// every call.
		if( value != null )
			setCache(key,value);
		return value;
	}
}
