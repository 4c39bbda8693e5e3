/*
 * Loads one working combined sensor and its elements into an AbstractData tree, resolving
 * locale-specific attributes stored as JSON. First the locale name is turned into a language code,
 * with English as the fallback. That code then picks, for each generic attribute key, either the
 * localized variant or the "_eng" variant. Element rows are then added as children with their JSON
 * attributes copied as they are. Call execCommand before getResult and succeeded; a missing or
 * non-working sensor throws SensorNotFoundJalreLinException and leaves the result null.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetViewProfileCommand implements IDbCommand {

	private String m_ID;
	private TimeZone m_TimeZone;
	private String m_Locale;
	private boolean m_Succeeded;
	private AbstractData m_CombinedSensor;
	
	public GetViewProfileCommand(String id, TimeZone tz, String locale) {
		m_ID = id;
		m_TimeZone = tz;
		m_Locale = locale;
		// Stays false until both the sensor and its elements have been read without error.
		m_Succeeded = false;
	}

	public boolean succeeded() { return m_Succeeded; };	
	public AbstractData getResult() { return m_CombinedSensor; };
	
	@SuppressWarnings({ "unchecked" })
	public void execCommand(Connection connection, Map conf)	throws Exception {

		DataFactory df = DataFactory.getInstance();
		// The result object exists before any query runs, so partial attributes can accumulate; it
		// is nulled again only in the not-found branch.
		m_CombinedSensor = df.create("combined");
		String language_code=null, runtime_language_code=null;

		PreparedStatement stmt = null;
		try {
			/*
			 * Step 0: Obtain language code for LocaleSpecific attributes
			 */
			String sql = new StringBuffer().
				append("SELECT language_code FROM admin.locale WHERE name=?").toString();
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_Locale);
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				language_code = rset.getString(1);
				// The suffix form, for example "_deu" for code "deu", is what attribute keys are
				// matched against with endsWith.
				runtime_language_code = new StringBuffer("_").append(language_code).toString();				
			} else {
				// A locale name with no row in admin.locale falls back to English instead of
				// failing.
				language_code="eng";
				runtime_language_code="_eng";
			}
			stmt.close();
			
			/*
			 * Step 1: Get the combined sensor
			 */
			sql = new StringBuffer().
				append("SELECT sensor.combined.id, created, latitude, longitude, attrs FROM sensor.combined ").
				append("LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ").
				append("WHERE sensor.combined.working='t' AND sensor.combined.id=?").toString();				
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();
			// Only a row with working='t' matches, so a disabled sensor is reported exactly like
			// an unknown id.
			if (rset.next()) {
				// copy attributes to abstractData object
				String id = rset.getString("id");
				m_CombinedSensor.setAttribute("id", id);					
				m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
				m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));
								
				// use attributes and adapt them to current locale
				String attrs = rset.getString("attrs");
				try {
					// Maps each output attribute name to the JSON key whose value it receives.
					// With runtime "_deu" and keys name_eng, name_deu, unit, the result is
					// name->name_deu, plus name_eng, name_deu and unit each mapped to themselves.
					Map map = new Hashtable();							// this is for localeSpecific-attrs
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String)itr.next();
						// index>0 means a key with no underscore, or with only a leading one, is
						// never treated as locale-specific.
						int index = key.lastIndexOf("_");
						//
						// there is $language_code attribute *and* this attribute 
						// has $language_code at its end -> localeSpecific-attr
						//
						if (language_code != null && index>0) {							
							String generic_key = key.substring(0, index); 
							
							//
							// possible attributes are "name_deu" or "name_eng",
							// following algo supplies saver language (English)
							// if user language is not attend to attributes by default.
							//
							if (key.endsWith(runtime_language_code)) {
								// current language match
								map.put(generic_key, key);								
							} else if (key.endsWith("_eng") && (!map.containsKey(generic_key) || generic_key.equals(map.get(generic_key)))) {
								// set english as default
								map.put(generic_key, key);
							} 
						}
						// set other attributes "as is"
						if (!map.containsKey(key)) map.put(key, key);
					}					
					// Hashtable order is unspecified, so attributes are set in no fixed order.
					itr = map.keySet().iterator();
					while (itr.hasNext()) {
						String generic_key = (String)itr.next();
						String key = (String)map.get(generic_key);
						// The catch surrounds the whole loop, so any exception stops copying, and
						// the attributes set so far are kept.
						m_CombinedSensor.setAttribute(generic_key, jobj.getString(key));
					}
				} catch (Exception ex) {
					//ignore invalid JSON
				}
				// Both are closed before stmt is reassigned; otherwise the step-1 statement would
				// never be closed.
				rset.close();
				stmt.close();
				 
				/*
				 * Step 2: Get elements of this combined sensor 
				 */
				sql = new StringBuffer().
					append("SELECT profile.element.id, profile.element.sensorType, profile.element.attrs FROM sensor.element ").
					append("RIGHT JOIN profile.element ON sensor.element.id=profile.element.id ").
					append("WHERE sensor.element.combined_id=?").toString();	
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();
				while (rset.next()) {
					// Each element is appended to the sensor before its attributes are filled, so
					// a later JSON failure still leaves the element in place.
					AbstractData element = df.create("element");				
					m_CombinedSensor.append(element);
					element.setAttribute("id", rset.getString("id"));					
					element.setAttribute("sensorType", rset.getString("sensorType"));
					String attrs1 = rset.getString("attrs");
					try {
						JSONObject jobj = new JSONObject(attrs1);						 
						Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String)itr.next();
							// Element attributes are copied verbatim, with no locale resolution
							// like the one used for the sensor.
							element.setAttribute(key, jobj.getString(key));
						}
					} catch (Exception ex) {
						//ignore invalid JSON
					}
				}
				rset.close();
				m_Succeeded = true;
			} else {
				m_CombinedSensor = null;
				throw new SensorNotFoundJalreLinException(m_ID);
			}		
					
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes only the last prepared statement; the earlier ones were closed explicitly.
			if (stmt != null) stmt.close();
		} 
	}

	public String getCommandName() { return "GetViewProfile"; }
	public short getImplVersion() { return 0x0100; }
	
}
