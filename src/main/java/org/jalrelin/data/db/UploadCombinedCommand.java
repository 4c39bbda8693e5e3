/*
 * Stores a batch of sensor readings for one combined sensor and its element sensors. execCommand
 * first checks the combined id and its SHA1-hashed password against sensor.combined, throwing
 * AuthenticationJalreLinException before anything is written. For each element child, every usable
 * reading becomes a time, a JSON object of its other attributes and a numeric or text value, and
 * is written to aggregation.work and raw.archive. The last reading stored for an element then
 * replaces or creates that element's row in raw.latest. Rows are written one statement at a time
 * with no transaction, so rows written before a failure remain.
 */
package org.jalrelin.data.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.AuthenticationJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Security;
import org.jalrelin.util.W3CTimestamp;

public class UploadCombinedCommand implements IDbCommand {
	AbstractData m_CombinedSensor = null;
	String m_ID = null;
	String m_Passwd = null;
	boolean m_Succeeded;

	private UploadCombinedCommand() {
		// do nothing
	}
	
	protected UploadCombinedCommand(AbstractData combined, String passwd) {
		m_CombinedSensor = combined;
		try {
			m_ID = (String) combined.getAttribute("id");
			m_Passwd = Security.SHA1(passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_Succeeded = false;
	}
	
	public String getCommandName() {
		return "UploadCombinedCommand";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}
	
	public void execCommand(Connection connection, Map conf) throws Exception {
		Statement stmt = null;
		// Becomes true when any reading hits an SQLException; the loop keeps going, but
		// succeeded() then reports false.
		boolean failed = false;
		try {
			stmt = connection.createStatement();
			PreparedStatement pstmt = connection.prepareStatement("SELECT id FROM sensor.combined WHERE id=? AND passwd=?");
			try {
				pstmt.setString(1, m_ID);
				pstmt.setString(2, m_Passwd);
				ResultSet rset = pstmt.executeQuery();
				if (!rset.next()) {
					// An unknown id and a hash that differs from the stored one both give no row
					// and end here, before any reading is written.
					throw new AuthenticationJalreLinException(m_ID, m_Passwd);
				}
				rset.close();
			} finally {
				pstmt.close();
			}
			
			Iterator elementItr = m_CombinedSensor.getChildren().iterator();
			while (elementItr.hasNext()) {
				AbstractData element = (AbstractData) elementItr.next();
				String id = (String) element.getAttribute("id");
				
				String latestTime = null;
				String latestAttrs = null;
				AbstractData latestValue = null;
				
				Iterator itr = element.getChildren().iterator();
				while (itr.hasNext()) {
					AbstractData value = (AbstractData) itr.next();
					JSONObject attrs = new JSONObject();
					Map attrMap = value.getAttributes();
					try {
						// Time is removed after parsing so that it is not repeated inside the
						// JSON; a reading with attributes time, a and b yields the time column
						// plus attrs holding only a and b.
						String time = W3CTimestamp.parseToDateString((String) attrMap.get("time"));
						attrMap.remove("time");
						Iterator attr_itr = attrMap.keySet().iterator();
						while (attr_itr.hasNext()) {
							String k = (String) attr_itr.next();
							String v = (String) attrMap.get(k);
							attrs.put(k, v);
						}
						String attrs_string = attrs.toString();
						insertIntoLogDb(stmt, id, time, attrs_string, value);
						// only a stored data point becomes the latest one
						latestTime = time;
						latestAttrs = attrs_string;
						latestValue = value;
					} catch (SQLException e) {
						// a database error, not a broken data point: the upload fails
						e.printStackTrace();
						failed = true;
					} catch (Exception e) {
						// broken data point detected
					}
				}
				// Runs once per element even when none of its readings was stored; with latestTime
				// still null, the method returns false without touching raw.latest.
				updateLatestDb(stmt, id, latestTime, latestAttrs, latestValue);
			}
			
			// The return value of updateLatestDb does not count here; only an SQLException in the
			// reading loop makes this false.
			m_Succeeded = !failed;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Updates the element's row in raw.latest, or inserts one when the UPDATE matched no row. It
	 * returns false when an input is null or the type is neither Value nor StringValue, true only
	 * after an insert, and false after a plain update.
	 */
	private boolean updateLatestDb(Statement stmt, String id, String time, String attrs, AbstractData value) throws Exception {
		if (id == null || time == null || attrs == null || value == null) {
			return false;
		}
		
		String value_string = value.getTextContent();
		String dataType = value.getDataType();
		BigDecimal numValue = null;
		String sValue = null;
		if (dataType.equals("Value")) {
			numValue = (value_string == null) ? null : new BigDecimal(value_string.trim());
		} else if (dataType.equals("StringValue")) {
			sValue = value_string;
		} else {
			return false;
		}
		Connection connection = stmt.getConnection();
		int updated;
		PreparedStatement pstmt = connection.prepareStatement("UPDATE raw.latest SET time=?, attrs=?, value=?, sValue=? WHERE id=?");
		try {
			bindRow(pstmt, 1, time, attrs, numValue, sValue);
			pstmt.setString(5, id);
			updated = pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
		if(updated == 0) {
			insertRow(connection, "raw.latest", id, time, attrs, numValue, sValue);
			return true;
		}
		else {
			return false;
		}
	}
	
	private boolean insertIntoLogDb(Statement stmt, String id, String time, String attrs, AbstractData value) throws Exception {
		if (id == null || time == null || attrs == null || value == null) {
			return false;
		}
		
		String value_string = value.getTextContent();
		String dataType = value.getDataType();
		BigDecimal numValue = null;
		String sValue = null;
		if (dataType.equals("Value")) {
			// trim() lets surrounding whitespace through, but text such as "abc" throws
			// NumberFormatException, which the caller's loop treats as a broken reading, so that
			// reading reaches no table.
			numValue = (value_string == null) ? null : new BigDecimal(value_string.trim());
		} else if (dataType.equals("StringValue")) {
			sValue = value_string;
		} else {
			return false;
		}
		Connection connection = stmt.getConnection();
		insertRow(connection, "aggregation.work", id, time, attrs, numValue, sValue);
		insertRow(connection, "raw.archive", id, time, attrs, numValue, sValue);
		return true;
	}
	
	private void insertRow(Connection connection, String table, String id, String time, String attrs, BigDecimal numValue, String sValue) throws SQLException {
		// A table name cannot be a bind parameter, so it is joined into the SQL; every caller
		// passes a fixed name.
		PreparedStatement pstmt = connection.prepareStatement("INSERT INTO " + table + " (id, time, attrs, value, sValue) VALUES (?,?,?,?,?)");
		try {
			pstmt.setString(1, id);
			bindRow(pstmt, 2, time, attrs, numValue, sValue);
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * Binds four consecutive parameters starting at index, in the order time, attrs, value,
	 * sValue; the UPDATE starts at 1 and puts the id at 5, while insertRow puts the id at 1 and
	 * starts here at 2.
	 */
	private void bindRow(PreparedStatement pstmt, int index, String time, String attrs, BigDecimal numValue, String sValue) throws SQLException {
		pstmt.setString(index, time);
		pstmt.setString(index + 1, attrs);
		if (numValue != null) {
			pstmt.setBigDecimal(index + 2, numValue);
		} else {
			pstmt.setNull(index + 2, Types.NUMERIC);
		}
		if (sValue != null) {
			pstmt.setString(index + 3, sValue);
		} else {
			pstmt.setNull(index + 3, Types.VARCHAR);
		}
	}
	
	public AbstractData getResult() {
		return null;
	}

}
