/*
 * Shows that the aggregation command folds queued readings into hourly rows and merges a later
 * pass into the stored hour instead of replacing it. queue inserts readings straight into
 * aggregation.work, and hour reads back one aggregate type for the 10:00 hour as its value and
 * attrs joined by a space.
 */
package org.jalrelin.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.jalrelin.TestDatabase;
import org.junit.Test;

public class AggregationCommandTest {

	static final String ID = "live-e.org/Test/00000003/Temperature";

	/**
	 * value and svalue are pasted into the SQL as written, so callers pass null or a quoted
	 * literal.
	 */
	static void queue(String time, String value, String svalue) throws Exception {
		TestDatabase.sql("INSERT INTO aggregation.work (id, time, attrs, value, svalue) VALUES ('" + ID
			+ "', '" + time + "', '{}', " + value + ", " + svalue + ")");
	}

	static String hour(String type) throws Exception {
		return TestDatabase.query("SELECT value || ' ' || attrs FROM aggregation.hour WHERE aggregationtype='"
			+ type + "' AND time='2026-12-12T10:00:00+09:00'");
	}

	@Test
	public void laterPassesMergeIntoStoredPeriods() throws Exception {
		TestDatabase.clean();
		queue("2026-12-12T10:05:00+09:00", "10", "null");
		// The string-only reading has no numeric value and is left out, so the first pass counts
		// 1.
		queue("2026-12-12T10:10:00+09:00", "null", "'ERROR'");
		AggregationCommand command = (AggregationCommand) TestDatabase.post(CommandFactory.createAggregationCommand());
		// After one post the command has no further pass pending.
		assertFalse(command.tryNext());
		assertEquals("10 {\"count\":\"1\"}", hour("avg"));

		queue("2026-12-12T10:40:00+09:00", "20", "null");
		queue("2026-12-12T10:50:00+09:00", "30", "null");
		// Trace: the second pass merges 20 and 30 with the stored 10, giving avg 20, max 30 and
		// min 10 over a count of 3; the 11:00 reading belongs to the next hour.
		queue("2026-12-12T11:00:00+09:00", "99", "null");
		TestDatabase.post(command);
		assertEquals("20 {\"count\":\"3\"}", hour("avg"));
		assertEquals("30 {\"count\":\"3\"}", hour("max"));
		assertEquals("10 {\"count\":\"3\"}", hour("min"));
		assertEquals("3", TestDatabase.query("SELECT count(*) FROM aggregation.day WHERE aggregationtype IN ('avg','max','min')"));
		// Every queued row is consumed, including the one for the next hour.
		assertEquals("0", TestDatabase.query("SELECT count(*) FROM aggregation.work"));
	}
}
