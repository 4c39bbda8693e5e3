/*
 * Checks the master's replication operations, which return profile, latest and archive data as XML
 * text. setUp resets the database, registers a sensor and uploads one reading, so each test starts
 * with the same profile and value. The archive test also parses its dump back with a namespace
 * prefix and restores it, linking the master's dump to the slave's restore.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.jalrelin.TestDatabase;
import org.jalrelin.data.batch.AggregationBatch;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.replicate.ParserFactory;
import org.jalrelin.data.replicate.RestoreArchiveDataCommand;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.junit.Before;
import org.junit.Test;

/**
 * The replication source: each operation dumps its part of the master for a time window.
 */
public class DataManagerReplicationTest {

	static final String ID = "live-e.org/Test/00000011/";

	/**
	 * A new instance for each test, because JUnit builds a new test object per method.
	 */
	DataManagerReplication200703 replication = new DataManagerReplication200703();

	@Before
	public void setUp() throws Exception {
		TestDatabase.clean();
		TestDatabase.register(ID, "Temperature");
		new DataUpload200703().uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:05:00+09:00", "20.5"));
	}

	@Test
	public void replicateProfile() {
		// A window from an hour before now to an hour after covers the profile just registered,
		// while the fixed one-day window below does not.
		long now = System.currentTimeMillis();
		String in = replication.replicateProfile(W3CTimestamp.toString(now - 3600000, TimeZone.getDefault()),
			W3CTimestamp.toString(now + 3600000, TimeZone.getDefault()));
		assertTrue(in, in.contains("<sensorCombined ") && in.contains("<profileCombined ") && in.contains("id=\"" + ID + "\"")
			&& in.contains("sensorType=\"Temperature\""));
		String before = replication.replicateProfile("2026-01-01T00:00:00+00:00", "2026-01-02T00:00:00+00:00");
		assertFalse(before, before.contains("<profileCombined "));
	}

	@Test
	public void replicateLatestData() {
		String latest = replication.replicateLatestData();
		assertTrue(latest, latest.contains("<rawLatest ") && latest.contains("value=\"20.5\""));
	}

	@Test
	public void replicateArchiveData() throws Exception {
		// Aggregation has to run first so that the hourly avg row exists for the dump.
		new AggregationBatch().execute();
		String in = replication.replicateArchiveData("2026-12-12T10:00:00+09:00", "2026-12-12T11:00:00+09:00");
		assertTrue(in, in.contains("<rawArchive ") && in.contains("value=\"20.5\"") && in.contains("aggregationType=\"avg\""));

		// what a slave restores, also when the elements carry a namespace prefix
		String prefixed = in.replaceAll("<(/?)(\\w+)", "<$1dm:$2").replace("xmlns=", "xmlns:dm=");
		// The hourly table is emptied first, so the avg row found afterwards comes from the
		// restore.
		TestDatabase.sql("DELETE FROM aggregation.hour");
		AbstractData data = ParserFactory.getInstance().get("replicateDataManager").parse(Xml.parseXml(prefixed).getDocumentElement());
		TestDatabase.post(new RestoreArchiveDataCommand(data));
		assertEquals("20.5", TestDatabase.query("SELECT value FROM aggregation.hour WHERE aggregationtype='avg'"));
		// The next hour's window excludes the 10:05 reading, so its value does not appear again.
		String after = replication.replicateArchiveData("2026-12-12T11:00:00+09:00", "2026-12-12T12:00:00+09:00");
		assertFalse(after, after.contains("value=\"20.5\""));
	}
}
