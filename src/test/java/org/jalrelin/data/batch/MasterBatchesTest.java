/*
 * Runs each master-side batch against a freshly cleaned database with the topology and schema
 * loaded and one sensor registered, then checks the rows or warning-log lines the batch leaves.
 * setUp fixes the order: the server starts first, then the database is cleaned and loaded, and the
 * sensor is registered last. The merge tests read admin.combined and its index tables, and the
 * check batches are judged by lines awaited in warning.log.
 */
package org.jalrelin.data.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.data.srv.DataUpload200703;
import org.junit.Before;
import org.junit.Test;

/**
 * The master batches, each run as the daemon runs it, after the topology and schema it loads at
 * start.
 */
public class MasterBatchesTest {

	/**
	 * The combined sensor registered in setUp. Its element id is this id with the sensor type
	 * appended, so its temperature element ends in Temperature.
	 */
	static final String ID = "live-e.org/Test/00000010/";

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
		TestDatabase.register(ID, "Temperature");
	}

	/**
	 * Returns a single value as a string; a null answer means no row matched, which the assertNull
	 * checks rely on.
	 */
	static String query(String sql) throws Exception {
		return TestDatabase.query(sql);
	}

	@Test
	public void dataManagerProfileMergeIndexesThisSiteAndDropsOldEntries() throws Exception {
		// Seeds a stale combined entry, its index row, and an archived element whose combined id
		// was never registered, so the merge must rebuild the index from current profiles.
		TestDatabase.sql("INSERT INTO admin.combined VALUES ('old/', 'local', '2000-01-01T00:00:00Z')");
		TestDatabase.sql("INSERT INTO admin.combined_index (id, name, svalue) VALUES ('old/', 'sensorType', 'x')");
		TestDatabase.sql("INSERT INTO profile.element_archive VALUES ('orphan/T', now(), NULL, 'Temperature', '{}')");
		new DataManagerProfileMergeBatch().execute();
		// The registered sensor is indexed under site local, with latitude held as a float value
		// and the sensor type as a string value on the element.
		assertEquals("local", query("SELECT site FROM admin.combined WHERE id='" + ID + "'"));
		assertEquals("35.5", query("SELECT fvalue FROM admin.combined_index WHERE id='" + ID + "' AND name='latitude'"));
		assertEquals("Temperature", query("SELECT svalue FROM admin.element_index WHERE id='" + ID + "Temperature'"));
		// Rows that existed before the merge but belong to no current profile are gone from both
		// tables.
		assertNull(query("SELECT id FROM admin.combined WHERE id='old/'"));
		assertNull(query("SELECT id FROM admin.combined_index WHERE id='old/'"));
	}

	@Test
	public void childProfileMergeStoresTheChildsProfilesUnderItsName() throws Exception {
		// The local merge runs first, then the topology names this same server as child, so the
		// child merge fetches the profiles just merged and stores them again with site child.
		new DataManagerProfileMergeBatch().execute();
		TestDatabase.setTopology("child", "child", TestServer.URL + "Admin200703");
		new ChildProfileMergeBatch().execute();
		assertEquals("child", query("SELECT site FROM admin.combined WHERE id='" + ID + "'"));
		assertEquals("Temperature", query("SELECT svalue FROM admin.element_index WHERE id='" + ID + "Temperature'"));
	}

	@Test
	public void profileSchemaLoadTakesTheParentsSchema() throws Exception {
		// Alters the local schema and locale rows so the load can pass only by taking the parent's
		// copy.
		TestDatabase.sql("UPDATE admin.schema SET class=NULL WHERE name='latitude'");
		TestDatabase.sql("DELETE FROM admin.locale WHERE name='Japanese'");
		TestDatabase.setTopology("top", "parent", TestServer.URL + "Admin200703");
		new ProfileSchemaLoadBatch().execute();
		assertEquals(".*", query("SELECT class FROM admin.schema WHERE name='latitude'"));
		assertEquals("8", query("SELECT count(*) FROM admin.schema"));
		assertEquals("eng", query("SELECT string_agg(language_code, ',') FROM admin.locale"));
	}

	@Test
	public void profileCheckWarnsOfAttributesTheSchemaRefuses() throws Exception {
		// Stores a profile with an attribute name the schema does not define, giving the check
		// batch one invalid attribute to report.
		AbstractData combined = DataFactory.getInstance().create("combined");
		combined.setAttribute("id", ID);
		combined.setAttribute("colour", "blue");
		TestDatabase.post(CommandFactory.createSetProfileCommand(combined, TestDatabase.PASSWD));
		new ProfileCheckBatch().execute();
		// awaitLog waits for the line, because the warning goes to warning.log rather than back to
		// the caller.
		TestDatabase.awaitLog("warning.log", "master.profileChecker.warning \"colour\" is invalid attribute name.");
	}

	@Test
	public void sensorLivingCheckReportsAStoppedSensor() throws Exception {
		new DataUpload200703().uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-01-01T00:00:00+09:00", "1"));
		// Adds a second sensor with no owner name whose only latest reading is also old, so the
		// living check has two stopped sensors to report.
		TestDatabase.sql("INSERT INTO sensor.combined VALUES ('ownerless/', 'x', true, NULL, NULL);"
			+ "INSERT INTO sensor.element VALUES ('ownerless/T', 'ownerless/', true);"
			+ "INSERT INTO raw.latest VALUES ('ownerless/T', '2026-01-01T00:00:00Z', '{}', 1, NULL)");
		new SensorLivingCheckBatch().execute();
		TestDatabase.awaitLog("warning.log", "Taro Example's sensor (" + ID + ") is stopped..");
		// A sensor without an owner name is still reported, with null printed for the name.
		TestDatabase.awaitLog("warning.log", "null's sensor (ownerless/) is stopped..");
	}
}
