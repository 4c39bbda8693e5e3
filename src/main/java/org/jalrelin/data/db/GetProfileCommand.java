/*
 * Builds one "combined" data tree for a single sensor id by running two queries in order on the
 * caller's connection. The first reads the sensor row joined with its profile, and the second
 * reads the element rows whose combined_id matches. The caller constructs the command with the id,
 * runs execCommand, and then reads succeeded() and getResult(). succeeded() stays false until a
 * run completes. Profile attrs hold a JSON object, and each of its keys is copied as an attribute.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

/**
 * Loads one combined sensor by id together with its elements; a missing sensor row raises
 * SensorNotFoundJalreLinException instead of returning an empty result.
 */
public class GetProfileCommand implements IDbCommand {

	/**
	 * Sensor id that is bound to both queries and written as the result's id attribute.
	 */
	String m_ID;
	AbstractData m_CombinedSensor = null;
	boolean m_Succeeded;

	@SuppressWarnings("unused")
	private GetProfileCommand() {
	}

	public GetProfileCommand(String id) {
		m_ID = id;

		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult() {
		return m_CombinedSensor;
	}

	public String getCommandName() {
		return "GetProfile";
	}

	public short getImplVersion() {
		return 0x100;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		PreparedStatement stmt = null;
		try {
			// The LEFT JOIN keeps the sensor row even when it has no profile row, so latitude,
			// longitude and attrs then come back null. Only a missing sensor.combined row reaches
			// the not-found branch.
			String sql = "SELECT sensor.combined.id, created, latitude,longitude,attrs FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id WHERE sensor.combined.id=?;";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			ResultSet rset = stmt.executeQuery();

			DataFactory df = DataFactory.getInstance();
			// The result is created before the row check. The else branch clears it again, so a
			// missing sensor leaves getResult() null.
			m_CombinedSensor = df.create("combined");
			m_CombinedSensor.setAttribute("id", m_ID);
			if (rset.next()) {
				// attributes:id,created,latitude,longitude,attrs
				String created = null;		// 'created' is disabled
				if (created != null) {
					m_CombinedSensor.setAttribute("created", created);
				}
				m_CombinedSensor.setAttribute("latitude", rset.getString("latitude"));
				m_CombinedSensor.setAttribute("longitude", rset.getString("longitude"));

				// Any failure while parsing attrs or reading a key is swallowed. Keys copied
				// before the failure stay set.
				try {
					JSONObject jo = new JSONObject(rset.getString("attrs"));
					Iterator itr = jo.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						m_CombinedSensor.setAttribute(key, jo.getString(key));
					}
				}
				catch (Exception e) {
				}

				rset.close();
				// stmt is closed here because the variable is reused for the element query. The
				// finally block only closes whatever stmt holds last.
				stmt.close();

				// The WHERE test on sensor.element.combined_id drops the profile-only rows that
				// the RIGHT JOIN would add, because their sensor columns are null and never equal
				// the id.
				sql = "SELECT sensor.element.id,created,sensorType,attrs FROM sensor.element RIGHT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.combined_id=?;";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();
				while (rset.next()) {
					AbstractData element = df.create("element");

					element.setAttribute("id", rset.getString("id"));
					created = null;		// 'created' is disabled
					if (created != null) {
						element.setAttribute("created", created);
					}
					element.setAttribute("sensorType", rset.getString("sensorType"));

					String attrs = rset.getString("attrs");
					try {
						JSONObject jo = new JSONObject(attrs);
						Iterator itr = jo.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							element.setAttribute(key, jo.getString(key));
						}
					}
					catch (Exception e) {
					}

					// Elements are appended in whatever order the database returns them, since
					// this query has no ORDER BY.
					m_CombinedSensor.append(element);
				}

				m_Succeeded = true;
			}
			else {
				m_CombinedSensor = null;
				throw new SensorNotFoundJalreLinException(m_ID);
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}
}
