/*
 * Loads one sensor element by id and attaches its archived readings for a time window, either raw
 * or pre-aggregated per hour, day or month. The constructor turns the long start and end times
 * into UTC W3C timestamp strings once, and execCommand dispatches on the aggregation period to one
 * of four retrieval methods. Each retrieval method first reads the element's sensorType and
 * profile attributes, and only if the element exists runs a second query whose rows become child
 * value nodes in time order. Callers run execCommand, then check succeeded() before reading
 * getResult().
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.data.sensor.ISensor;
import org.jalrelin.util.W3CTimestamp;

/**
 * Each instance carries one id, period and window fixed at construction; the result and success
 * flag are only filled in by execCommand.
 */
public class GetArchiveDataElementCommand implements IDbCommand {
	/**
	 * Element id bound as the only parameter of every query this command runs, both the element
	 * lookup and the value lookup.
	 */
	private String m_ID;
	/**
	 * Matched against the ISensor aggregation constants in execCommand; a value matching none of
	 * them makes execCommand run no query at all.
	 */
	private int m_AggPeriodType;
	/**
	 * Start and end are UTC W3C strings built once in the constructor and spliced into the SQL as
	 * quoted literals; a null end drops the upper bound from the value query.
	 */
	private String m_StartTimestamp;
	private String m_EndTimestamp;
	/**
	 * Set true only once the value query has been read to the end; a missing element leaves it
	 * false.
	 */
	private boolean m_Succeeded;
	/**
	 * The element node being built; reset to null at the start of each retrieval, so null after
	 * execCommand means the id has no sensor.element row.
	 */
	private AbstractData m_ElementSensor;
	
	/**
	 * Holder pairing an id and a time string with a data value; its public fields start out null.
	 */
	public class ValueElement {
		public String id;
		public String time;
		public AbstractData value;
	}
	
	/**
	 *  Constructor
	 *
	 * @param  id     ID
	 * @param aggPeriodType to control the granularity of the returned 
	 *  content, if aggPeriodType is 0, it returns raw data. Granularity
	 *  of hour, day, and month are also possible.
	 *  0=none,1=hour,2=day,3=month
	 * @param start the starting time for retrieving data
	 * @param end the ending time for retrieving data
	 *
	 */
	public GetArchiveDataElementCommand(String id, int aggPeriodType, long start, long end) {
		m_ID = id;
		m_AggPeriodType = aggPeriodType;
		
		// Formatting with an explicit UTC zone makes both strings independent of the JVM's default
		// time zone.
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
	 *  Return the element with its archived values
	 *
	 * @return    the element with its archived values
	 */
	public AbstractData getResult() {
		return m_ElementSensor;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		// No default branch: an unmatched period leaves m_ElementSensor and m_Succeeded exactly as
		// they were before the call.
		switch (m_AggPeriodType) {
		case ISensor.aggPeriodNone:
			implRawRetrieveExecCommand(connection, conf);
			break;
		case ISensor.aggPeriodHourly:
			implHourlyAggregatedRetrieveExecCommand(connection, conf);
			break;
		case ISensor.aggPeriodDaily:
			implDailyAggregatedRetrieveExecCommand(connection, conf);
			break;
		case ISensor.aggPeriodMonthly:
			implMonthlyAggregatedRetrieveExecCommand(connection, conf);
			break;
		}
	}

	public String getCommandName() {
		return "GetArchiveCombinedDataArchive";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	/**
	 * Builds the element from its profile row, then appends one child per raw.archive reading
	 * inside the window, ordered by time.
	 */
	private void implRawRetrieveExecCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();

		PreparedStatement stmt = null;
		// Cleared first so a missing element shows as a null result rather than a node left over
		// from an earlier run.
		m_ElementSensor = null;

		try {
			String sql = null;
			ResultSet rset = null;

			// The LEFT JOIN keeps the element even when it has no profile.element row, in which
			// case sensorType and attrs come back null.
			sql = new StringBuffer(
					"SELECT sensor.element.id,sensorType,attrs FROM sensor.element ")
					.append("LEFT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.id=?")
					.toString();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();

			// At most one row is read; if the id is absent, no element is built and the value
			// query below is skipped.
			if (rset.next()) {
				m_ElementSensor = df.create("element");
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");

				m_ElementSensor.setAttribute("id", id);
				if (sensorType != null) {
					m_ElementSensor.setAttribute("sensorType", sensorType);
				}

				// Profile attributes are copied after id and sensorType, so a JSON key with either
				// name is the last one set; any parse or lookup exception is ignored, leaving the
				// element with whatever was set before it.
				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						m_ElementSensor.setAttribute(key, jobj
								.getString(key));
					}
				} catch (Exception ignore) {
				}
			}
			// Closed here because stmt is reassigned below and the finally block only closes
			// whichever statement stmt holds last.
			rset.close();
			stmt.close();

			if (m_ElementSensor != null) {
				// Without an end timestamp the query has only a lower bound and returns every
				// reading from the start time onward.
				if (m_EndTimestamp == null) {
					sql = new StringBuffer(
							"SELECT raw.archive.id, raw.archive.time, raw.archive.attrs, ")
							.append("raw.archive.value, raw.archive.sValue ")
							.append("FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id ")
							.append("WHERE sensor.element.id=?")
							.append(" AND raw.archive.time>='")
							.append(
									m_StartTimestamp)
							.append("' ORDER BY time").toString();
				} else {
					// Both bounds are inclusive, so a reading stamped exactly at the start or the
					// end time is returned.
					sql = new StringBuffer(
							"SELECT raw.archive.id, raw.archive.time, raw.archive.attrs, ")
							.append("raw.archive.value, raw.archive.sValue ")
							.append("FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id ")
							.append("WHERE sensor.element.id=?")
							.append(" AND raw.archive.time>='")
							.append(
									m_StartTimestamp)
							.append("' AND raw.archive.time<='").append(
									m_EndTimestamp)
							.append("' ORDER BY time").toString();
				}

				// The id stays a bound parameter while the timestamps are already part of the SQL
				// text.
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();

				// Each row becomes one child node appended in ORDER BY time order, so the
				// element's children run oldest to newest.
				while (rset.next()) {
					AbstractData value = null;

					// The value column takes precedence: a row with value 21.5 becomes a value
					// node with text 21.5, while a row with a null value and sValue OPEN becomes
					// an sValue node with text OPEN.
					String v = rset.getString("value");
					String value_content = null;

					if (v != null) {
						value_content = v;
						value = df.create("value");
					} else {
						value_content = rset.getString("sValue");
						value = df.create("sValue");
					}

					// The SQL timestamp is wrapped in a UTC Calendar; a row with a null time gets
					// no time attribute.
					Timestamp time = rset.getTimestamp("time");
					if (time != null) {
						Calendar ctime = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						ctime.setTime(time);
						value.setAttribute("time", ctime);
					}

					// set the other attributes
					String attrs = rset.getString("attrs");
					// Per-row attributes come from a JSON object; on failure the stack trace is
					// printed and the value is still appended with the attributes set so far.
					try {
						JSONObject jobj = new JSONObject(attrs);
						Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							value.setAttribute(key, jobj.getString(key));
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					
					value.setTextContent(value_content);

					// add this value to the element
					m_ElementSensor.append(value);
				}
				rset.close();
				// Reached only when the element exists; an empty window still counts as success,
				// with no children.
				m_Succeeded = true;
			}
		} catch (Exception e) {
			// Rethrows unchanged so the caller sees the database error; the finally block still
			// closes the open statement.
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Same two-step flow as the raw path, but reads aggregation.hour through an inner join and
	 * tags each value with its aggregation type and an hour time scope.
	 */
	private void implHourlyAggregatedRetrieveExecCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();
		
		PreparedStatement stmt = null;
		m_ElementSensor = null;

		try {
			String sql = null;
			ResultSet rset = null;

			sql = new StringBuffer(
			"SELECT sensor.element.id,sensorType,attrs FROM sensor.element ")
			.append("LEFT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.id=?")
			.toString();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();

			if (rset.next()) {
				m_ElementSensor = df.create("element");
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");

				m_ElementSensor.setAttribute("id", id);
				if (sensorType != null) {
					m_ElementSensor.setAttribute("sensorType", sensorType);
				}

				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						m_ElementSensor.setAttribute(key,
								jobj.getString(key));
					}
				} catch (Exception ignore) {
				}
			}
			rset.close();
			stmt.close();

			if (m_ElementSensor != null) {
				// Ordering by id then time sorts by time alone here, since the parameter fixes the
				// id; without an end timestamp only the lower bound applies.
				if (m_EndTimestamp == null) {
					sql = new StringBuffer(
							"SELECT aggregation.hour.id, aggregation.hour.aggregationType, ")
							.append("aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue ")
							.append("FROM sensor.element, aggregation.hour ")
							.append("WHERE sensor.element.id=aggregation.hour.id AND sensor.element.id=?")
							.append(" AND aggregation.hour.time>='")
							.append(m_StartTimestamp).append("' ")
							.append("ORDER BY aggregation.hour.id, aggregation.hour.time").toString();
				} else {
					// Inclusive on both ends, matching the raw query's bounds.
					sql = new StringBuffer(
							"SELECT aggregation.hour.id, aggregation.hour.aggregationType, ")
							.append("aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue ")
							.append("FROM sensor.element, aggregation.hour ")
							.append("WHERE sensor.element.id=aggregation.hour.id AND sensor.element.id=? ")
							.append("AND aggregation.hour.time>='").append(m_StartTimestamp).append("'")
							.append(" AND aggregation.hour.time<='").append(m_EndTimestamp).append("' ")
							.append("ORDER BY aggregation.hour.id, aggregation.hour.time").toString();
				}
				
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();

				while (rset.next()) {
					AbstractData value = null;
					
					String v = rset.getString("value");
					String value_content = null;
					
					if (v != null) {
						value_content = v;
						value = df.create("value");
					} else {
						value_content = rset.getString("sValue");
						value = df.create("sValue");
					}

					Timestamp time = rset.getTimestamp("time");
					if (time != null) {
						Calendar ctime = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						ctime.setTime(time);
						value.setAttribute("time", ctime);
					}
					
					// aggType is copied only when the column is neither null nor empty, so an
					// empty aggregationType leaves that attribute unset.
					String aggType = rset.getString("aggregationType");
					if (aggType != null && !aggType.equals("")) {
						value.setAttribute("aggType", aggType);
					}
					
					// timeScope is set before the JSON attributes are applied, so a row attribute
					// named timeScope is set after it.
					value.setAttribute("timeScope", "hour");
					
					// set the other attributes
					String attrs = rset.getString("attrs");
					try {
						JSONObject jobj = new JSONObject(attrs);
						Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							value.setAttribute(key, jobj.getString(key));
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					value.setTextContent(value_content);
					
					// add this value to the element
					m_ElementSensor.append(value);
				}
				// As in the raw path, success means the element existed; zero hourly rows still
				// yields true with no children.
				rset.close();
				m_Succeeded = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}

	}

	/**
	 * Daily counterpart of the hourly path: identical steps against aggregation.day, with each
	 * value's timeScope set to day.
	 */
	private void implDailyAggregatedRetrieveExecCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();

		PreparedStatement stmt = null;
		m_ElementSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;

			sql = new StringBuffer(
					"SELECT sensor.element.id,sensorType,attrs FROM sensor.element ")
					.append("LEFT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.id=?")
					.toString();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();

			if (rset.next()) {
				m_ElementSensor = df.create("element");
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");

				m_ElementSensor.setAttribute("id", id);
				if (sensorType != null) {
					m_ElementSensor.setAttribute("sensorType", sensorType);
				}

				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						m_ElementSensor.setAttribute(key,
								jobj.getString(key));
					}
				} catch (Exception ignore) {
				}
			}
			rset.close();
			stmt.close();

			if (m_ElementSensor != null) {
				// Open-ended when there is no end timestamp; otherwise both bounds are inclusive.
				if (m_EndTimestamp == null) {
					sql = new StringBuffer(
							"SELECT aggregation.day.id, aggregation.day.aggregationType, ")
							.append("aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
							.append("FROM sensor.element, aggregation.day ")
							.append("WHERE sensor.element.id=aggregation.day.id AND sensor.element.id=?")
							.append(" AND aggregation.day.time>='")
							.append(m_StartTimestamp)
							.append("' ORDER BY aggregation.day.id, aggregation.day.time").toString();
				} else {
					sql = new StringBuffer(
							"SELECT aggregation.day.id, aggregation.day.aggregationType, ")
							.append("aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
							.append("FROM sensor.element, aggregation.day ")
							.append("WHERE sensor.element.id=aggregation.day.id AND sensor.element.id=? ")
							.append("AND aggregation.day.time>='").append(m_StartTimestamp).append("'")
							.append(" AND aggregation.day.time<='").append(m_EndTimestamp).append("' ")
							.append("ORDER BY aggregation.day.id, aggregation.day.time").toString();
				}
				
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();

				while (rset.next()) {
					AbstractData value = null;
					
					String v = rset.getString("value");
					String value_content = null;
					
					if (v != null) {
						value_content = v;
						value = df.create("value");
					} else {
						value_content = rset.getString("sValue");
						value = df.create("sValue");
					}

					Timestamp time = rset.getTimestamp("time");
					if (time != null) {
						Calendar ctime = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						ctime.setTime(time);
						value.setAttribute("time", ctime);
					}

					// Same aggType rule as the hourly path: only a non-null, non-empty value is
					// copied.
					String aggType = rset.getString("aggregationType");
					if (aggType != null && !aggType.equals("")) {
						value.setAttribute("aggType", aggType);
					}

					value.setAttribute("timeScope", "day");
					
					// set the other attributes
					String attrs = rset.getString("attrs");
					try {
						JSONObject jobj = new JSONObject(attrs);
						Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							value.setAttribute(key,
									jobj.getString(key));
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					
					value.setTextContent(value_content);
					
					// add this value to the element
					m_ElementSensor.append(value);
				}
				rset.close();
				m_Succeeded = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Monthly counterpart: the same steps against aggregation.month with timeScope month, after
	 * the same element lookup the other three paths use.
	 */
	private void implMonthlyAggregatedRetrieveExecCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();

		PreparedStatement stmt = null;
		m_ElementSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;

			sql = new StringBuffer(
					"SELECT sensor.element.id,sensorType,attrs FROM sensor.element ")
					.append("LEFT JOIN profile.element ON sensor.element.id=profile.element.id WHERE sensor.element.id=?")
					.toString();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();

			if (rset.next()) {
				m_ElementSensor = df.create("element");
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");

				m_ElementSensor.setAttribute("id", id);
				if (sensorType != null) {
					m_ElementSensor.setAttribute("sensorType", sensorType);
				}

				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						m_ElementSensor.setAttribute(key,
								jobj.getString(key));
					}
				} catch (Exception ignore) {
				}
			}
			rset.close();
			stmt.close();

			// The month rows are read only when the element lookup found a row; otherwise the
			// result stays null and succeeded() stays false.
			if (m_ElementSensor != null) {
				if (m_EndTimestamp == null) {
					sql = new StringBuffer(
							"SELECT aggregation.month.id, aggregation.month.aggregationType, ")
							.append("aggregation.month.time, aggregation.month.attrs, aggregation.month.value, aggregation.month.sValue ")
							.append("FROM sensor.element, aggregation.month ")
							.append("WHERE sensor.element.id=aggregation.month.id AND sensor.element.id=?")
							.append(" AND aggregation.month.time>='")
							.append(m_StartTimestamp)
							.append("' ORDER BY aggregation.month.id, aggregation.month.time").toString();
				} else {
					sql = new StringBuffer(
							"SELECT aggregation.month.id, aggregation.month.aggregationType, ")
							.append("aggregation.month.time, aggregation.month.attrs, aggregation.month.value, aggregation.month.sValue ")
							.append("FROM sensor.element, aggregation.month ")
							.append("WHERE sensor.element.id=aggregation.month.id AND sensor.element.id=? ")
							.append("AND aggregation.month.time>='").append(m_StartTimestamp).append("'")
							.append(" AND aggregation.month.time<='").append(m_EndTimestamp).append("' ")
							.append("ORDER BY aggregation.month.id, aggregation.month.time").toString();
				}
				
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, m_ID);
				rset = stmt.executeQuery();

				while (rset.next()) {
					AbstractData value = null;
					
					String v = rset.getString("value");
					String value_content = null;
					
					if (v != null) {
						value_content = v;
						value = df.create("value");
					} else {
						value_content = rset.getString("sValue");
						value = df.create("sValue");
					}

					Timestamp time = rset.getTimestamp("time");
					if (time != null) {
						Calendar ctime = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						ctime.setTime(time);
						value.setAttribute("time", ctime);
					}
					
					String aggType = rset.getString("aggregationType");
					if (aggType != null && !aggType.equals("")) {
						value.setAttribute("aggType", aggType);
					}
					
					value.setAttribute("timeScope", "month");
					
					// set the other attributes
					String attrs = rset.getString("attrs");
					try {
						JSONObject jobj = new JSONObject(attrs);
						Iterator itr = jobj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							value.setAttribute(key,
									jobj.getString(key));
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					value.setTextContent(value_content);
					
					// add this value to the element
					m_ElementSensor.append(value);
				}
				rset.close();
				// Set after the last month row is appended, even when the window held no rows.
				m_Succeeded = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}
}
