package org.jalrelin.data.db;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;

/**
 * Drains the readings queued in aggregation.work into aggregation.hour, day and month: one row per
 * element, period (its start, in the default time zone) and aggregation type (avg, max, min), the
 * number of readings behind them in attrs as "count". Each pass takes at most BATCH_SIZE queued
 * readings in one transaction and merges them into the rows already there; tryNext() tells
 * whether more may be queued. String readings have no aggregate and are dropped from the queue.
 */
public class AggregationCommand implements IDbCommand {

	/**
	 * Caps the readings deleted from the queue in one transaction; a pass that takes exactly this
	 * many sets tryNext so the caller runs another.
	 */
	static final int BATCH_SIZE = 10000;
	static final String[] SCOPES = { "hour", "day", "month" };

	boolean m_Succeeded;
	boolean m_TryNext;

	/** Count, sum, maximum and minimum of the readings of one element in one period. */
	static class Stat {
		final String scope;
		final String id;
		final Timestamp time;
		long count;
		BigDecimal sum = BigDecimal.ZERO;
		BigDecimal max;
		BigDecimal min;

		/**
		 * time is the period start from periodStart, not the instant of a reading.
		 */
		Stat(String scope, String id, long time) {
			this.scope = scope;
			this.id = id;
			this.time = new Timestamp(time);
		}

		/**
		 * The first add takes high and low as they are, so max and min stay null only while count
		 * is zero.
		 */
		void add(long n, BigDecimal total, BigDecimal high, BigDecimal low) {
			count += n;
			sum = sum.add(total);
			max = (max == null) ? high : max.max(high);
			min = (min == null) ? low : min.min(low);
		}
	}

	public AggregationCommand() {
	}

	public String getCommandName() {
		return "Aggregation";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public boolean tryNext() {
		return m_TryNext;
	}

	public AbstractData getResult() {
		return null;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		m_Succeeded = false;
		m_TryNext = false;
		boolean autoCommit = connection.getAutoCommit();
		// Deleting from the queue and writing hour, day and month rows must commit or roll back
		// together, or readings would be lost or counted twice.
		connection.setAutoCommit(false);
		try {
			// scope, element id and period start -> Stat
			Map periods = new HashMap();
			int taken = 0;
			// PostgreSQL's DELETE has no LIMIT, so the batch is picked by ctid in a subselect;
			// RETURNING reads the rows as it removes them.
			PreparedStatement stmt = connection.prepareStatement(
				"DELETE FROM aggregation.work WHERE ctid IN (SELECT ctid FROM aggregation.work LIMIT ?) RETURNING id, time, value");
			try {
				stmt.setInt(1, BATCH_SIZE);
				ResultSet rset = stmt.executeQuery();
				while (rset.next()) {
					// String readings are counted too, so a batch made only of them still asks for
					// another pass.
					taken++;
					BigDecimal value = rset.getBigDecimal("value");
					// A null numeric value is a string reading; it is already deleted, so skipping
					// it here drops it.
					if (value == null) {
						continue;
					}
					String id = rset.getString("id");
					long time = rset.getTimestamp("time").getTime();
					for (int i = 0; i < SCOPES.length; i++) {
						long start = periodStart(SCOPES[i], time);
						// Tab-separated, e.g. "day\tx/T\t" plus the millis of midnight, so one
						// reading lands under three keys.
						String key = SCOPES[i] + "\t" + id + "\t" + start;
						Stat stat = (Stat) periods.get(key);
						if (stat == null) {
							stat = new Stat(SCOPES[i], id, start);
							periods.put(key, stat);
						}
						stat.add(1, value, value, value);
					}
				}
				rset.close();
			} finally {
				stmt.close();
			}

			Iterator itr = periods.values().iterator();
			while (itr.hasNext()) {
				merge(connection, (Stat) itr.next());
			}
			connection.commit();
			// Fewer than BATCH_SIZE means the queue was drained; exactly BATCH_SIZE may leave
			// nothing, and the next pass then takes zero and stops.
			m_TryNext = (taken == BATCH_SIZE);
			m_Succeeded = true;
		} catch (Exception e) {
			// Puts the deleted queue rows back.
			connection.rollback();
			throw e;
		} finally {
			// Restores the caller's mode, also after a failure.
			connection.setAutoCommit(autoCommit);
		}
	}

	/**
	 * The start of the hour, day or month holding the instant, in the default time zone.
	 */
	static long periodStart(String scope, long time) {
		// Uses the default time zone, so the boundaries follow it.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		// E.g. 14:37:12.5 on the 20th gives 14:00 for hour, 00:00 on the 20th for day and 00:00 on
		// the 1st for month.
		if (!scope.equals("hour")) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			if (scope.equals("month")) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Folds the rows already stored for the element and period into the new readings, then
	 * replaces them.
	 */
	private void merge(Connection connection, Stat stat) throws Exception {
		String table = "aggregation." + stat.scope;
		String id = stat.id;
		Timestamp time = stat.time;
		PreparedStatement stmt = connection.prepareStatement(
			"SELECT aggregationType, attrs, value FROM " + table + " WHERE id=? AND time=?");
		try {
			stmt.setString(1, id);
			stmt.setTimestamp(2, time);
			ResultSet rset = stmt.executeQuery();
			Map old = new HashMap();
			long count = 0;
			while (rset.next()) {
				// One row per aggregationType; all three are written with the same count, so the
				// last count read stands for them all.
				old.put(rset.getString("aggregationType"), rset.getBigDecimal("value"));
				try {
					count = Long.parseLong(new JSONObject(rset.getString("attrs")).getString("count"));
				} catch (Exception e) {
					// a row without a count is taken as holding none
				}
			}
			rset.close();
			// Old rows are folded in only when all three types and a positive count are present;
			// otherwise they are replaced by the new readings alone.
			if (count > 0 && old.get("avg") != null && old.get("max") != null && old.get("min") != null) {
				// The sum is rebuilt from avg times count, e.g. avg 7.5 and count 2 give 15; a
				// rounded avg can make it differ from the true sum in the last digits.
				BigDecimal sum = ((BigDecimal) old.get("avg")).multiply(BigDecimal.valueOf(count));
				stat.add(count, sum, (BigDecimal) old.get("max"), (BigDecimal) old.get("min"));
			}
		} finally {
			stmt.close();
		}

		// Delete then insert, so the three rows are replaced whole rather than updated.
		stmt = connection.prepareStatement("DELETE FROM " + table + " WHERE id=? AND time=?");
		try {
			stmt.setString(1, id);
			stmt.setTimestamp(2, time);
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}

		// count is at least 1, since every Stat got a reading; DECIMAL64 keeps 16 digits so
		// quotients like 10/3 don't throw.
		BigDecimal avg = stat.sum.divide(BigDecimal.valueOf(stat.count), MathContext.DECIMAL64);
		// Stored as a string, the form parseLong reads back at the next merge.
		String attrs = new JSONObject().put("count", Long.toString(stat.count)).toString();
		stmt = connection.prepareStatement("INSERT INTO " + table
			+ " (id, time, aggregationType, attrs, value, sValue) VALUES (?, ?, ?, ?, ?, null)");
		try {
			String[] types = { "avg", "max", "min" };
			BigDecimal[] values = { avg, stat.max, stat.min };
			for (int i = 0; i < types.length; i++) {
				stmt.setString(1, id);
				stmt.setTimestamp(2, time);
				stmt.setString(3, types[i]);
				stmt.setString(4, attrs);
				stmt.setBigDecimal(5, values[i]);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
	}
}
