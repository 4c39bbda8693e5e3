/*
 * Exercises the slave's copy batches, each pulling one part of the data from a master that runs in
 * a separate process with its own database, then reading the copied rows locally. The master is
 * started once for the class, while the local database is cleaned before every test, so each copy
 * starts from empty tables unless a test seeds them. Many expected values contain apostrophes, so
 * the checks also show that quoted text survives being written into SQL.
 */
package org.jalrelin.data.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.jalrelin.data.tools.SchemaCache;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slave's copy batches, run as the daemon runs them in slave mode, against a master in a
 * process of its own with its own database.
 */
public class SlaveBatchesTest {

	/**
	 * Started once per class, so the master's data stays the same for every test.
	 */
	@BeforeClass
	public static void startMaster() throws Exception {
		TestServer.startMaster();
	}

	@Before
	public void setUp() throws Exception {
		TestDatabase.clean();
	}

	@Test
	public void copyAdmin() throws Exception {
		// Drops any cached schema first, so the batch does not work from a copy cached by an
		// earlier test.
		SchemaCache.forget();
		new CopyAdminBatch().execute();
		assertEquals("float", TestDatabase.query("SELECT type FROM admin.schema WHERE name='latitude'"));
		assertEquals("the sensor's latitude", TestDatabase.query("SELECT description FROM admin.schema WHERE name='latitude'"));
		assertEquals("eng", TestDatabase.query("SELECT language_code FROM admin.locale WHERE name='English'"));
		assertEquals("Gwich'in", TestDatabase.query("SELECT name FROM admin.locale WHERE language_code='gwi'"));
		assertEquals("it's ours", TestDatabase.query("SELECT value FROM admin.conf WHERE name='motto'"));
		// Profiles copied from the master keep the site name master.
		assertEquals("master", TestDatabase.query("SELECT site FROM admin.combined WHERE id='m/'"));
		assertEquals("Tom's Hill", TestDatabase.query("SELECT svalue FROM admin.combined_index WHERE name='location_eng'"));
		assertEquals("Tom's", TestDatabase.query("SELECT svalue FROM admin.element_index WHERE id='m/T'"));
	}

	@Test
	public void copyProfile() throws Exception {
		new CopyProfileBatch().execute();
		assertEquals("Master O'Owner", TestDatabase.query("SELECT ownername FROM sensor.combined WHERE id='m/'"));
		assertEquals("m/", TestDatabase.query("SELECT combined_id FROM sensor.element WHERE id='m/T'"));
		assertTrue(TestDatabase.query("SELECT attrs FROM profile.combined WHERE id='m/'").contains("Tom's Hill"));
		assertTrue(TestDatabase.query("SELECT attrs FROM profile.element WHERE id='m/T'").contains("Tom's"));
		assertEquals("Temperature", TestDatabase.query("SELECT sensortype FROM profile.element WHERE id='m/T'"));
		// The batch records when it ran in slavereplicationprofile under profileArchive; any time
		// within the last two days is accepted.
		assertEquals("t", TestDatabase.query("SELECT done > now() - interval '2 days' FROM slavereplicationprofile"
			+ " WHERE replicationtype='profileArchive'"));
	}

	@Test
	public void copyArchiveData() throws Exception {
		new CopyArchiveDataBatch().execute();
		assertEquals("7.5", TestDatabase.query("SELECT value FROM raw.archive WHERE id='m/T'"));
		assertEquals("it's dry", TestDatabase.query("SELECT svalue FROM raw.archive WHERE id='m/W'"));
		// Hourly aggregates are copied along with the raw archive rows.
		assertEquals("avg", TestDatabase.query("SELECT aggregationtype FROM aggregation.hour WHERE id='m/T'"));
		assertEquals("t", TestDatabase.query("SELECT done > now() - interval '2 days' FROM slavereplicationprofile"
			+ " WHERE replicationtype='dataArchive'"));
	}

	@Test
	public void copyArchiveDataGoesOnFromWhereItStopped() throws Exception {
		// Marks the data archive as already copied past the master's readings, so the batch starts
		// from that mark, copies nothing, and still moves the mark forward.
		TestDatabase.sql("INSERT INTO slavereplicationprofile VALUES ('dataArchive', '2026-12-02T00:00:00Z')");
		new CopyArchiveDataBatch().execute();
		assertNull(TestDatabase.query("SELECT value FROM raw.archive WHERE id='m/T'"));
		assertEquals("t", TestDatabase.query("SELECT done > '2026-12-02T00:00:00Z' FROM slavereplicationprofile"));
	}

	@Test
	public void copyLatestData() throws Exception {
		// Latest values are copied for both a numeric element and a string element, the string one
		// in svalue.
		new CopyLatestDataBatch().execute();
		assertEquals("7.5", TestDatabase.query("SELECT value FROM raw.latest WHERE id='m/T'"));
		assertEquals("it's dry", TestDatabase.query("SELECT svalue FROM raw.latest WHERE id='m/W'"));
	}
}
