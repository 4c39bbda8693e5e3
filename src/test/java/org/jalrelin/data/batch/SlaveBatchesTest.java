package org.jalrelin.data.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slave's copy batches, run as the daemon runs them in slave mode, against a master in a
 * process of its own with its own database.
 */
public class SlaveBatchesTest {

	static Process master;

	@BeforeClass
	public static void startMaster() throws Exception {
		TestDatabase.sql("DROP DATABASE IF EXISTS datamanager_test_master");
		TestDatabase.sql("CREATE DATABASE datamanager_test_master");
		Connection c = DriverManager.getConnection(
			"jdbc:postgresql://localhost/datamanager_test_master", "postgres", "postgres");
		try {
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("sql/schema.sql")), "UTF-8"));
			c.createStatement().execute("INSERT INTO sensor.combined VALUES ('m/', 'hash', true, 'Master Owner', 'm@mail.example');"
				+ "INSERT INTO sensor.element VALUES ('m/T', 'm/', true);"
				+ "INSERT INTO profile.combined_archive VALUES ('m/', '2026-12-01T00:00:00Z', NULL, 35, 139, '{\"location_eng\":\"Hill\"}');"
				+ "INSERT INTO profile.element_archive VALUES ('m/T', '2026-12-01T00:00:00Z', NULL, 'Temperature', '{}');"
				+ "INSERT INTO raw.latest VALUES ('m/T', '2026-12-01T00:30:00Z', '{}', 7.5, NULL);"
				+ "INSERT INTO raw.archive VALUES ('m/T', '2026-12-01T00:30:00Z', '{}', 7.5, NULL);"
				+ "INSERT INTO aggregation.hour VALUES ('m/T', '2026-12-01T00:00:00Z', 'avg', '{\"count\":\"1\"}', 7.5, NULL);"
				+ "INSERT INTO admin.locale VALUES ('English', 'eng');"
				+ "INSERT INTO admin.schema (name, type, class, value) VALUES ('latitude', 'float', '.*', '.*');"
				+ "INSERT INTO admin.combined VALUES ('m/', 'master', now())");
		} finally {
			c.close();
		}
		master = TestServer.startMaster();
	}

	@AfterClass
	public static void stopMaster() {
		master.destroy();
	}

	@Before
	public void setUp() throws Exception {
		TestDatabase.clean();
	}

	@Test
	public void copyAdmin() throws Exception {
		new CopyAdminBatch().execute();
		assertEquals("float", TestDatabase.query("SELECT type FROM admin.schema WHERE name='latitude'"));
		assertEquals("eng", TestDatabase.query("SELECT language_code FROM admin.locale"));
		assertEquals("master", TestDatabase.query("SELECT site FROM admin.combined WHERE id='m/'"));
	}

	@Test
	public void copyProfile() throws Exception {
		new CopyProfileBatch().execute();
		assertEquals("Master Owner", TestDatabase.query("SELECT ownername FROM sensor.combined WHERE id='m/'"));
		assertEquals("m/", TestDatabase.query("SELECT combined_id FROM sensor.element WHERE id='m/T'"));
		assertTrue(TestDatabase.query("SELECT attrs FROM profile.combined WHERE id='m/'").contains("Hill"));
		assertEquals("Temperature", TestDatabase.query("SELECT sensortype FROM profile.element WHERE id='m/T'"));
		assertEquals("t", TestDatabase.query("SELECT done > now() - interval '2 days' FROM slavereplicationprofile"
			+ " WHERE replicationtype='profileArchive'"));
	}

	@Test
	public void copyArchiveData() throws Exception {
		new CopyArchiveDataBatch().execute();
		assertEquals("7.5", TestDatabase.query("SELECT value FROM raw.archive WHERE id='m/T'"));
		assertEquals("avg", TestDatabase.query("SELECT aggregationtype FROM aggregation.hour WHERE id='m/T'"));
		assertEquals("t", TestDatabase.query("SELECT done > now() - interval '2 days' FROM slavereplicationprofile"
			+ " WHERE replicationtype='dataArchive'"));
	}

	@Test
	public void copyArchiveDataGoesOnFromWhereItStopped() throws Exception {
		TestDatabase.sql("INSERT INTO slavereplicationprofile VALUES ('dataArchive', '2026-12-02T00:00:00Z')");
		new CopyArchiveDataBatch().execute();
		assertNull(TestDatabase.query("SELECT value FROM raw.archive WHERE id='m/T'"));
		assertEquals("t", TestDatabase.query("SELECT done > '2026-12-02T00:00:00Z' FROM slavereplicationprofile"));
	}

	@Test
	public void copyLatestData() throws Exception {
		new CopyLatestDataBatch().execute();
		assertEquals("7.5", TestDatabase.query("SELECT value FROM raw.latest WHERE id='m/T'"));
	}
}
