/*
 * Gathers the archived combined profiles for one id whose validity periods overlap a time window,
 * and nests under each one the archived element profiles valid during its own period. execCommand
 * runs two queries, first the combined profiles by id and then the element profiles of sensors
 * whose combined_id matches, and then pairs them by comparing their created and expired Calendars.
 * The results build up in a single collection node read through getResult() after execCommand, and
 * succeeded() turns true only when both queries and the pairing finish without an exception.
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

public class GetArchiveProfileCombinedCommand implements IDbCommand {
	/**
	 * Id of the combined profile; bound both as profile.combined_archive.id and as
	 * sensor.element.combined_id.
	 */
	private String m_ID;
	/**
	 * UTC W3C strings from the constructor, inserted into both queries as quoted literals; a null
	 * end removes the upper bound.
	 */
	private String m_StartTimestamp;
	private String m_EndTimestamp;
	private boolean m_Succeeded;
	/**
	 * Root collection node; each combined profile is appended to it as soon as its row is read.
	 */
	private AbstractData m_Collection;

	/**
	 *  Constructor
	 *
	 * @param  id     ID
	 * @param start the starting time for retrieving profiles
	 * @param end the ending time for retrieving profiles
	 */
	public GetArchiveProfileCombinedCommand(String id, long start, long end) {
		m_ID = id;
		m_StartTimestamp = W3CTimestamp.toString(start, TimeZone
											.getTimeZone("UTC"));

		m_EndTimestamp = W3CTimestamp.toString(end, TimeZone
										.getTimeZone("UTC"));
		m_Succeeded = false;
	}

	/**
	 *  Whether the operation succeeded
	 *
	 * @return    whether the operation succeeded
	 */
	public boolean succeeded() {
		return m_Succeeded;
	}

	/**
	 *  Return the collection of archived combined profiles
	 *
	 * @return    the collection of archived combined profiles
	 */
	public AbstractData getResult() {
		return m_Collection;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();
		// Created before any query, so each run replaces the previous collection and getResult is
		// non-null once execCommand has started.
		m_Collection = df.create("collection");

		PreparedStatement stmt = null;

		try {
			String sql = null;
			ResultSet rset = null;

			// retrieve all required combined profiles information
			Collection m_CombinedCollection = new ArrayList();
			
			// Overlap test against the window: expired strictly after start or open-ended, and
			// created strictly before end. With start 10:00 and end 12:00, a profile expiring at
			// 10:00 or created at 12:00 is left out.
			if (m_EndTimestamp == null) {
				sql = new StringBuffer(
					"SELECT id, created, expired, latitude, longitude, attrs FROM profile.combined_archive ")
					.append("WHERE id=?")
					.append(" AND (expired>'")
					.append(m_StartTimestamp)
					.append("' OR expired IS NULL) ORDER BY created").toString();
			} else {
				sql = new StringBuffer(
				"SELECT id, created, expired, latitude, longitude, attrs FROM profile.combined_archive ")
				.append("WHERE id=?")
				.append(" AND (expired>'")
				.append(m_StartTimestamp)
				.append("' OR expired IS NULL) AND created<'").append(m_EndTimestamp)
				.append("' ORDER BY created").toString();
			}
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();

			while (rset.next()) {
				AbstractData combined = df.create("combined");
				// Appended before its attributes are filled; the same object is kept in the local
				// list, so elements attached later also appear under the collection.
				m_Collection.append(combined);

				String id = rset.getString("id");
				combined.setAttribute("id", id);

				Timestamp created = rset.getTimestamp("created");
				Timestamp expired = rset.getTimestamp("expired");

				if (created != null) {
					Calendar ccreated = Calendar.getInstance(TimeZone
							.getTimeZone("UTC"));
					ccreated.setTime(created);

					combined.setAttribute("created", ccreated);
				}

				if (expired != null) {
					Calendar cexpired = Calendar.getInstance(TimeZone
							.getTimeZone("UTC"));
					cexpired.setTime(expired);

					combined.setAttribute("expired", cexpired);
				}

				combined.setAttribute("latitude", rset.getString("latitude"));
				combined.setAttribute("longitude", rset.getString("longitude"));

				String attrs = rset.getString("attrs");
				// A failure to parse attributes prints a stack trace, but the profile stays in the
				// collection.
				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						combined.setAttribute(key, jobj.getString(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				m_CombinedCollection.add(combined);
			}
			rset.close();
			stmt.close();
			
			// retrieve all required element profiles information
			Collection m_ElementCollection = new ArrayList();
			
			// Element profiles are picked through sensor.element.combined_id, using the same
			// overlap window as the combined query.
			if (m_EndTimestamp == null) {
				sql = new StringBuffer(
				"SELECT sensor.element.id, sensor.element.combined_id, ")
				.append("profile.element_archive.created, profile.element_archive.expired, ")
				.append("profile.element_archive.sensorType, profile.element_archive.attrs ")
				.append("FROM sensor.element,profile.element_archive ")
				.append("WHERE sensor.element.id=profile.element_archive.id ")
				.append("AND sensor.element.combined_id=? ")
				.append("AND (expired>'").append(m_StartTimestamp)
				.append("' OR expired IS NULL) ORDER BY created").toString();
			} else {
				sql = new StringBuffer(
				"SELECT sensor.element.id, sensor.element.combined_id, ")
				.append("profile.element_archive.created, profile.element_archive.expired, ")
				.append("profile.element_archive.sensorType, profile.element_archive.attrs ")
				.append("FROM sensor.element,profile.element_archive ")
				.append("WHERE sensor.element.id=profile.element_archive.id ")
				.append("AND sensor.element.combined_id=? ")
				.append("AND (expired>'").append(m_StartTimestamp)
				.append("' OR expired IS NULL) AND created<'").append(m_EndTimestamp)
				.append("' ORDER BY created").toString();
			}
			
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();
			
			while (rset.next()) {
				AbstractData element = df.create("element");
				
				element.setAttribute("id", rset.getString("id"));
				
				Timestamp created = rset.getTimestamp("created");
				Timestamp expired = rset.getTimestamp("expired");
				
				if (created != null) {
					Calendar ccreated = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					ccreated.setTime(created);

					element.setAttribute("created", ccreated);
				}
				
				if (expired != null) {
					Calendar cexpired = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					cexpired.setTime(expired);
					
					element.setAttribute("expired", cexpired);
				}
				
				element.setAttribute("sensorType", rset.getString("sensorType"));
				
				String attrs = rset.getString("attrs");
				// Element attribute parse failures are dropped silently, unlike the combined
				// profile path, which prints them.
				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							element.setAttribute(key, jobj.getString(key));
						}
				} catch (Exception e) {}
				
				m_ElementCollection.add(element);
			}
			rset.close();
			
			// attach each element to every combined profile whose validity period overlaps its own
			Iterator citr = m_CombinedCollection.iterator();
			// Nested loop over every combined and element pair; an element overlapping several
			// combined periods is appended under each. Example: combined 01:00 to 05:00 and
			// element 04:00 to 08:00 gives 04:00 < 05:00 and 08:00 > 01:00, so it is attached,
			// while an element created at 05:00 is not.
			while (citr.hasNext()) {
				AbstractData combined = (AbstractData) citr.next();
				Calendar created = (Calendar) combined.getAttribute("created");
				Calendar expired = (Calendar) combined.getAttribute("expired");
				
				Iterator eitr = m_ElementCollection.iterator();
				while (eitr.hasNext()) {
					AbstractData element = (AbstractData) eitr.next();
					Calendar c = (Calendar) element.getAttribute("created");
					Calendar e = (Calendar) element.getAttribute("expired");
					
					// An open-ended combined profile needs only that the element is itself
					// open-ended or expires after the combined profile was created.
					if (expired == null) {
						if (e == null || e.compareTo(created) > 0) {
							combined.append(element);
						}
					} else {
						if (c.compareTo(expired) < 0) {
							if (e == null || e.compareTo(created) > 0) {
								combined.append(element);
							}
						}
					}
				}
			}
			// Set only after both queries and the pairing finish; any exception is rethrown first
			// and leaves it false.
			m_Succeeded = true;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "GetArchiveProfileCombined";
	}

	public short getImplVersion() {
		return 0x0100;
	}
}
