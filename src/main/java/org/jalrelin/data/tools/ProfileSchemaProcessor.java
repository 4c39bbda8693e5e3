/*
 * Caches the admin profile schema read from the database and checks profile attribute names and
 * values against it. Each public lookup first calls refreshIfStale, which reloads through
 * cacheRefresh once the configured interval has passed, so the database is queried at most once
 * per interval while reloads succeed. cacheRefresh turns each child of the fetched schema data
 * into a Schema keyed by its name and swaps in the new map whole. Attribute names may carry a
 * suffix after the last underscore; it is cut off before lookup and, in validation, marks the
 * attribute as multilanguage.
 */
package org.jalrelin.data.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.W3CTimestamp;

/**
 * ProfileSchemaProcessor
 * プロフィールスキーマキャッシュクラス
 */
public class ProfileSchemaProcessor {
    /**
     * Set by the constructor, so getInstance returns the first instance built once one exists.
     */
    private static ProfileSchemaProcessor m_Singleton = null;
    /**
     * Milliseconds between reloads; set once in the constructor.
     */
    long m_CacheValidityTime;
    /**
     * Time in milliseconds of the last successful reload; 0 until then.
     */
    long m_LastCacheTime;
    AbstractData m_CachedProfileSchema;
    /**
     * Schema name to Schema; replaced as a whole by cacheRefresh and never edited in place.
     */
    Map m_CachedSchemaMap;

    /**
     * One schema entry: the type code decides how validateAttribute checks a value, and for string
     * entries value holds the regular expression the whole value must match.
     */
    public class Schema {
	public static final int SCHEMA_TYPE_NULL = 0;
	public static final int SCHEMA_TYPE_BOOLEAN = 1;
	public static final int SCHEMA_TYPE_INTEGER = 2;
	public static final int SCHEMA_TYPE_FLOAT = 3;
	public static final int SCHEMA_TYPE_TIME = 4;
	public static final int SCHEMA_TYPE_STRING = 5;

	public String name;
	public int type;
	public String value;
	public String description;
	public String visibility;
	public boolean multilanguage;
	public String clazz;
	public String delegate;

	public Schema(String name, String type, String value) {
	    this.name = name;
	    // Type names are compared case-sensitively; anything else, e.g. "Boolean", maps to
	    // SCHEMA_TYPE_NULL, for which validateAttribute returns false without a warning.
	    if(type.equals("boolean"))
		this.type = SCHEMA_TYPE_BOOLEAN;
	    else if(type.equals("integer"))
		this.type = SCHEMA_TYPE_INTEGER;
	    else if(type.equals("float"))
		this.type = SCHEMA_TYPE_FLOAT;
	    else if(type.equals("time"))
		this.type = SCHEMA_TYPE_TIME;
	    else if(type.equals("string"))
		this.type = SCHEMA_TYPE_STRING;
	    else
		this.type = SCHEMA_TYPE_NULL;		    
	    this.value = value;
	    // Defaults used when only name, type and value are known: not multilanguage, empty
	    // description and visibility, no delegate.
	    this.clazz = ".*";
	    this.multilanguage = false;
	    this.description = "";
	    this.visibility = "";
	    this.delegate = null;
	}
	public Schema(String name, String type, String value,
		      String clazz, String multilanguage, String description,
		      String visibility, String delegate) {
	    this.name = name;
	    if(type.equals("boolean"))
		this.type = SCHEMA_TYPE_BOOLEAN;
	    else if(type.equals("integer"))
		this.type = SCHEMA_TYPE_INTEGER;
	    else if(type.equals("float"))
		this.type = SCHEMA_TYPE_FLOAT;
	    else if(type.equals("time"))
		this.type = SCHEMA_TYPE_TIME;
	    else if(type.equals("string"))
		this.type = SCHEMA_TYPE_STRING;
	    else
		this.type = SCHEMA_TYPE_NULL;
	    this.value = value;
	    this.clazz = clazz;
	    // Only the exact string "true" enables multilanguage; null or "TRUE" leaves it false.
	    if(multilanguage != null && multilanguage.equals("true"))
		this.multilanguage = true;
	    else
		this.multilanguage = false;
	    this.description = description;
	    this.visibility = visibility;
	    this.delegate = delegate;
	}
    }

    ProfileSchemaProcessor() {
	ConfigManager config = ConfigManager.getInstance();
 	// The interval is in seconds: 30 gives 30000 ms, while zero or a negative value falls back to
 	// 10 minutes (600000 ms).
 	int validityTime = config.getIntParameter("/c:jalrelinConfiguration/c:profileSchema/c:interval/text()");
	if(validityTime > 0)
	    m_CacheValidityTime = validityTime*1000;
	else
	    m_CacheValidityTime = 10*60*1000;
	// empty until the first refresh succeeds
	m_CachedSchemaMap = new Hashtable();
	m_Singleton = this;
    }

    public static ProfileSchemaProcessor getInstance() {
	if(m_Singleton == null)
	    return new ProfileSchemaProcessor();
	return m_Singleton;
    }

    public int getDataType(String name) {
	refreshIfStale();
	// A suffix after the last underscore is dropped, so "title_ja" is looked up as "title"; an
	// underscore at index 0 is kept, and names not in the map give SCHEMA_TYPE_NULL.
	int underbar = name.lastIndexOf('_');
	if(underbar > 0)
	    name = name.substring(0, underbar);
	Object obj = m_CachedSchemaMap.get(name);
	if(obj != null) {
	    Schema schema = (Schema)obj;
	    return schema.type;
	}
	return Schema.SCHEMA_TYPE_NULL;
    }

    /**
     * Validates every attribute of combined and of its direct children, skipping "id", and
     * collects each failure message; grandchildren are not visited. Returns null when nothing
     * failed, otherwise the messages in the order found.
     */
    public String[] validateAttribute
	(AbstractData combined) {
	ArrayList warn_messages = new ArrayList();
	Map attrs = combined.getAttributes();
	Iterator itr = attrs.keySet().iterator();
	while(itr.hasNext()) {
	    String key = (String)itr.next();
	    if(key.equals("id"))
		continue;
	    String value = (String)attrs.get(key);
	    try {
		validateAttribute(key, value);
	    } catch(Exception e) {
		warn_messages.add(e.getMessage());
	    }
	}
	Collection children = combined.getChildren();
	if(children != null) {
	    Iterator itr2 = children.iterator();
	    while(itr2.hasNext()) {
		AbstractData element = (AbstractData)itr2.next();
		attrs = element.getAttributes();
		itr = attrs.keySet().iterator();
		while(itr.hasNext()) {
		    String key = (String)itr.next();
		    if(key.equals("id"))
			continue;
		    String value = (String)attrs.get(key);
		    try {
			validateAttribute(key, value);
		    } catch(Exception e) {
			warn_messages.add(e.getMessage());
		    }
		}
	    }
	}
	int size = warn_messages.size();
	if(size == 0)
	    return null;
	String[] warnings = new String[size];
	for(int i = 0; i < size; ++i)
	    warnings[i] = (String)warn_messages.get(i);
	return warnings;
    }

    /**
     * Returns true when value fits the named schema entry, false for a null name or an entry of
     * unknown type, and throws with a readable message otherwise, including for names not in the
     * schema.
     */
    public boolean validateAttribute(String name,
				     String value)
	throws Exception
    {
	if(name == null)
	    return false;
	refreshIfStale();
	boolean bMultilanguage = false;
	int underbar = name.lastIndexOf('_');
	// A suffix such as "_en" marks a multilanguage value: "desc_en" is checked as "desc" and fails
	// unless that entry allows multilanguage.
	if(underbar > 0) {
	    name = name.substring(0, underbar);
	    bMultilanguage = true;
	}
	Object obj = m_CachedSchemaMap.get(name);
	if(obj != null) {
	    Schema schema = (Schema)obj;
	    if(bMultilanguage && !schema.multilanguage) {
		throw new Exception("\""+name+"\" does not support multilanguage.");
	    }
	    switch(schema.type) {
	    default:
		return false;
	    case Schema.SCHEMA_TYPE_BOOLEAN:
		// Any value starting with lower-case t or f passes, e.g. "true" or "f"; "True" and null
		// fail.
		if(value != null && (value.startsWith("t") || 
				     value.startsWith("f")))
		    return true;
		throw new Exception(name+"=\""+value+"\" is invalid boolean type.");
	    case Schema.SCHEMA_TYPE_INTEGER:
		try {
		    // parseInt rejects null, decimals and values outside the int range, e.g. "3000000000".
		    Integer.parseInt(value);
		    return true;
		} catch(Exception e) {
		    throw new Exception(name+"=\""+value+"\" is invalid integer type.");
		}
	    case Schema.SCHEMA_TYPE_FLOAT:
		try {
		    Double.parseDouble(value);
		    return true;
		} catch(Exception e) {
		    throw new Exception(name+"=\""+value+"\" is invalid float type.");
		}
	    case Schema.SCHEMA_TYPE_TIME:
		try {
		    W3CTimestamp.parse(value);
		    return true;
		} catch(Exception e) {
		    throw new Exception(name+"=\""+value+"\" is invalid W3C timestamp type.");
		}		    
	    case Schema.SCHEMA_TYPE_STRING:
		// matches needs the whole value to fit the pattern: with "[0-9]+", "42" passes and "42a"
		// fails.
		if(value.matches(schema.value))
		    return true;
		throw new Exception("\""+value+"\" is invalid \""+name+"\"");
	    }
	}
	throw new Exception("\""+name+"\" is invalid attribute name.");
    }

    public AbstractData getProfileSchema() {
	// Returns null if no reload has succeeded yet.
	refreshIfStale();
	return m_CachedProfileSchema;
    }

    /**
     * Refreshes the cache once its validity time has passed. The second test forces a refresh when
     * the clock has moved backwards; m_LastCacheTime starts at 0, so the first call always
     * refreshes, and a failed refresh is tried again on the next call.
     */
    private void refreshIfStale() {
	long current = System.currentTimeMillis();
	// With a 600000 ms interval and a reload at time T, the next reload happens on the first call
	// after T+600000.
	if(current > m_LastCacheTime + m_CacheValidityTime ||
	   current < m_LastCacheTime) {
	    if(cacheRefresh())
		m_LastCacheTime = current;
	}
    }

    /**
     * On failure the old map and schema are kept and false is returned, so the caller keeps
     * m_LastCacheTime and tries again on its next call.
     */
    private boolean cacheRefresh() {
	try {
	    IDbCommand command = CommandFactory.createGetAdminProfileSchemaCommand();
	    DatabaseAdapter db = DatabaseAdapter.getInstance();
	    db.postCommand(command);
	    if(command.succeeded()) {
		AbstractData profileSchema = command.getResult();
		m_CachedProfileSchema = profileSchema;
		// Built aside and assigned only at the end, so lookups keep using the old map until this
		// one is complete; entries missing name or type are dropped, and a repeated name keeps the
		// last entry.
		Map swapSchema = new Hashtable();
		Iterator itr = profileSchema.getChildren().iterator();
		while(itr.hasNext()) {
		    AbstractData schema = (AbstractData)itr.next();
		    String name = (String)schema.getAttribute("name");
		    String type = (String)schema.getAttribute("type");
		    String value = (String)schema.getAttribute("value");
		    String clazz = (String)schema.getAttribute("class");
		    String multilanguage = (String)schema.getAttribute("multilanguage");
		    String description = (String)schema.getAttribute("description");
		    String visibility = (String)schema.getAttribute("visibility");
		    String delegate = (String)schema.getAttribute("delegate");
		    if(name != null && type != null) {
			swapSchema.put(name, new Schema(name, type, value, clazz, multilanguage, description, visibility, delegate));
		    }
		}
		m_CachedSchemaMap = swapSchema;
		return true;
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	return false;
    }
}
