/*
 * Runs the console tools the way an operator would, checking what they print and what they leave
 * in the database. Tools that return normally are called in this JVM with standard output captured
 * by out. Tools that read standard input, or that are better kept apart, are started in a separate
 * process through TestServer.run. setUp starts the server and resets the database with topology
 * and schema loaded, and file writes the XML inputs under target for the tools that take a path.
 */
package org.jalrelin.data.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.jalrelin.data.batch.DataManagerProfileMergeBatch;
import org.jalrelin.data.command.bk.AdminProfileLoader;
import org.jalrelin.data.command.bk.LocaleLoader;
import org.jalrelin.data.command.bk.ProfileSchemaLoader;
import org.jalrelin.data.srv.DataUpload200703;
import org.jalrelin.test.SensorCollectionAuthorization;
import org.jalrelin.test.SensorProfileRegistration;
import org.junit.Before;
import org.junit.Test;

/**
 * The console tools, run with their arguments: in this process where they return and leave the
 * connection as they found it, else in a process of their own.
 */
public class ToolsTest {

	/**
	 * Sensor used by the profile, data and archive tests.
	 */
	static final String ID = "live-e.org/Test/00000012/";

	/**
	 * Lets a lambda call a main that throws checked exceptions, which Runnable would not allow.
	 */
	interface Main {
		void run() throws Exception;
	}

	/** What a main that returns printed on standard output. */
	static String out(Main main) throws Exception {
		// Standard output is swapped for a UTF-8 buffer and restored in finally, so a throwing
		// tool does not leave later tests printing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		// Decoded with the same charset the PrintStream wrote, so non-ASCII output compares
		// correctly.
		return buf.toString("UTF-8");
	}

	/**
	 * Writes xml as UTF-8 to target/name, overwriting any earlier file, and returns the relative
	 * path the tools are given.
	 */
	static String file(String name, String xml) throws Exception {
		File f = new File("target", name);
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * Stops at the first missing part and uses the whole answer as the failure message, so a
	 * failure shows what the tool actually printed.
	 */
	static void assertHas(String answer, String... parts) {
		for (String part : parts) {
			assertTrue(answer, answer.contains(part));
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
	}

	@Test
	public void authorization() throws Exception {
		String id = "live-e.org/Test/00000013/";
		// Add, update and close act in turn on the same id, so list then shows the updated owner
		// together with the closed state.
		assertHas(out(() -> Authorization.main(new String[] { "add", "-i", id, "-p", "secret1", "-o", "Owner", "-m", "o@mail.example" })), "Succeeded...");
		assertHas(out(() -> Authorization.main(new String[] { "update", "-i", id, "-o", "New Owner" })), "Succeeded...");
		assertHas(out(() -> Authorization.main(new String[] { "close", "-i", id })), "was closed..");
		assertHas(out(() -> Authorization.main(new String[] { "list" })), id + ", ", ",  closed, New Owner, o@mail.example", "1 sensors are registered");
		assertHas(out(() -> Authorization.main(new String[] { "restore", "-i", id })), "is now restored..");
		// Restore marks the sensor working again, which the database returns as t.
		assertEquals("t", TestDatabase.query("SELECT working FROM sensor.combined"));
		// A subcommand the tool does not know prints usage instead of throwing.
		assertHas(out(() -> Authorization.main(new String[] { "remove" })), "Usage: ");
		// Given no options, add reads the id, the password twice, the owner and the mail from
		// standard input, one per line, so it runs in its own process fed this text.
		assertHas(TestServer.run("live-e.org/Test/00000014/\nsecret1\nsecret1\nOwner\no@mail.example\n", 10000,
			Authorization.class.getName(), "add"), "Succeeded...");
	}

	@Test
	public void profileManager() throws Exception {
		// The password is stored as its SHA1 digest, and set then succeeds with the plain test
		// password.
		TestDatabase.sql("INSERT INTO sensor.combined VALUES ('" + ID + "', '"
			+ org.jalrelin.util.Security.SHA1(TestDatabase.PASSWD) + "', true, 'Owner', 'o@mail.example')");
		String profile = file("profile.xml", "<sensorGroup xmlns=\"http://live-e.org/DataType/2007/03/\" id=\"" + ID
			+ "\" latitude=\"35.7\" location_eng=\"Rooftop\"><sensor id=\"" + ID + "Temperature\" sensorType=\"Temperature\"/></sensorGroup>");
		String pm = ProfileManager.class.getName();
		assertHas(TestServer.run(20000, pm, "set", "-f", profile, "-p", TestDatabase.PASSWD), "<true />");
		// Without -f and -p, set reads the file path and the password twice from standard input.
		assertHas(TestServer.run(profile + "\n" + TestDatabase.PASSWD + "\n" + TestDatabase.PASSWD + "\n", 20000, pm, "set"), "<true />");
		assertHas(TestServer.run(20000, pm, "get", "-i", ID), "location_eng=\"Rooftop\"", "sensorType=\"Temperature\"");
		assertHas(TestServer.run(20000, pm, "list"), "id=\"" + ID + "\"");
		assertHas(TestServer.run(20000, pm, "schema"), "name=\"latitude\"");
		assertHas(TestServer.run(20000, pm, "delete"), "Usage: ");
	}

	@Test
	public void localDataRetriever() throws Exception {
		// Adds a configuration entry with no value before the tool runs.
		TestDatabase.sql("INSERT INTO conf VALUES ('note', NULL)");
		TestDatabase.register(ID, "Temperature");
		new DataUpload200703().uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:05:00+09:00", "20.5"));
		String ldr = LocalDataRetriever.class.getName();
		// With -tz JST the reading's time prints with the +09:00 offset it was uploaded with.
		assertHas(TestServer.run(20000, ldr, "getLatestData", "-i", ID, "-tz", "JST"),
			"time=\"2026-12-12T10:05:00+09:00\">20.5<");
		// getLatestData without -i names the missing option, while an unknown command prints
		// usage.
		assertHas(TestServer.run(20000, ldr, "getLatestData"), "Error: getLatestData needs -i option.");
		assertHas(TestServer.run(20000, ldr, "getLatest"), "Usage: ");
	}

	@Test
	public void globalDataRetriever() throws Exception {
		TestDatabase.register(ID, "Temperature");
		// The merge fills the admin index the global queries read, so server, sensor and value all
		// find the registered sensor.
		new DataManagerProfileMergeBatch().execute();
		String gdr = GlobalDataRetriever.class.getName();
		assertHas(TestServer.run(20000, gdr, "server"), "<site name=\"local\"");
		assertHas(TestServer.run(20000, gdr, "sensor"), "id=\"" + ID + "\"");
		assertHas(TestServer.run(20000, gdr, "value"), "id=\"" + ID + "\"");
		assertHas(TestServer.run(20000, gdr, "values"), "Usage: ");
	}

	@Test
	public void csvArchiver() throws Exception {
		TestDatabase.register(ID, "Temperature");
		new DataUpload200703().uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:05:00Z", "1.5", "Temperature", "2026-12-12T11:05:00Z", "2.5"));
		String csv = CSVArchiver.class.getName();
		String all = TestServer.run(20000, csv, ID + "Temperature");
		// Each row holds the attributes, the value and the string value; when there is no string
		// value, the last column is the quoted word null.
		assertHas(all, "# " + ID + "Temperature\n", "\"{}\",1.5,\"null\"\n", "\"{}\",2.5,\"null\"\n");
		// Only the 11:05 reading falls inside the 11:00 to 12:00 window, so 2.5 appears and 1.5
		// does not.
		String window = TestServer.run(20000, csv, ID + "Temperature", "-s", "2026-12-12T11:00:00Z", "-e", "2026-12-12T12:00:00Z");
		assertHas(window, ",2.5,");
		assertTrue(window, !window.contains(",1.5,"));
		assertHas(TestServer.run(20000, csv), "Usage: ");
	}

	@Test
	public void adminLoaders() throws Exception {
		// The loaders' remote mode needs a master process to fetch from.
		TestServer.startMaster();
		String profiles = file("profiles.xml", "<sensorGroup class=\"collection\" xmlns=\"http://live-e.org/DataType/2007/03/\">"
			+ "<sensorGroup id=\"far/\" latitude=\"10.5\"><sensor id=\"far/T\" sensorType=\"Temperature\"/></sensorGroup></sensorGroup>");
		assertHas(out(() -> AdminProfileLoader.main(new String[] { "load", profiles, "far" })), "Succeeded...");
		String mixed = file("mixed.xml", "<sensorGroup class=\"collection\" xmlns=\"http://live-e.org/DataType/2007/03/\">"
			+ "<sensorGroup id=\"roof/\" location_eng=\"Tom's roof\"/><sensorGroup id=\"bad/\" latitude=\"north\"/></sensorGroup>");
		// One group is valid and one has a latitude that is not a number, so the tool does not
		// report success, yet the valid group's location is still stored.
		String loaded = out(() -> AdminProfileLoader.main(new String[] { "load", mixed, "far" }));
		assertTrue(loaded, !loaded.contains("Succeeded..."));
		assertEquals("Tom's roof", TestDatabase.query("SELECT svalue FROM admin.combined_index WHERE id='roof/'"));
		// Remote fetches the master's profiles and stores them under site master, alongside those
		// loaded from file.
		assertHas(out(() -> AdminProfileLoader.main(new String[] { "remote", TestServer.MASTER_URL + "Admin200703", "master" })), "Succeeded...");
		assertHas(out(() -> AdminProfileLoader.main(new String[] { "list" })), "id=\"far/\"", "id=\"m/\"");
		assertEquals("master", TestDatabase.query("SELECT site FROM admin.combined WHERE id='m/'"));
		// Load without a site name prints usage.
		assertHas(out(() -> AdminProfileLoader.main(new String[] { "load", profiles })), "Usage: ");

		String locales = file("locales.xml", "<locales xmlns=\"http://live-e.org/Schema/2007/03/\"><locale name=\"Gwich'in\" code=\"gwi\"/><locale name=\"French\" code=\"fra\"/></locales>");
		assertHas(out(() -> LocaleLoader.main(new String[] { "load", locales })), "Succeeded...");
		assertHas(out(() -> LocaleLoader.main(new String[] { "list" })), "<locale code=\"fra\" name=\"French\"/><locale code=\"gwi\" name=\"Gwich'in\"/></locales>");
		// After the remote load the table holds only English and Gwich'in, so French, loaded from
		// file above, is gone.
		assertHas(out(() -> LocaleLoader.main(new String[] { "remote", TestServer.MASTER_URL + "SchemaDistribution" })), "Succeeded...");
		assertEquals("English,Gwich'in", TestDatabase.query("SELECT string_agg(name, ',' ORDER BY name) FROM admin.locale"));

		// The second schema entry has no name, and the load still reports success.
		String schema = file("schema.xml", "<profileSchema xmlns=\"http://live-e.org/Schema/2007/03/\"><schema name=\"altitude\" type=\"float\" description=\"the sensor's height\"/><schema type=\"float\"/></profileSchema>");
		assertHas(out(() -> ProfileSchemaLoader.main(new String[] { "load", schema })), "Succeeded...");
		assertHas(out(() -> ProfileSchemaLoader.main(new String[] { "list" })), "name=\"altitude\" type=\"float\"");
		assertHas(out(() -> ProfileSchemaLoader.main(new String[] { "remote", TestServer.MASTER_URL + "SchemaDistribution" })), "Succeeded...");
		// After the remote load only the master's three names remain, so altitude, loaded from
		// file, is gone.
		assertEquals("latitude,location,sensorModel", TestDatabase.query("SELECT string_agg(name, ',' ORDER BY name) FROM admin.schema"));

		// Restores the topology and schema the other tests expect, since the loads above replaced
		// them.
		TestDatabase.loadTopologyAndSchema();
	}

	@Test
	public void testDataTools() throws Exception {
		// Output is captured only to keep it off the console; the checks below read the database
		// instead.
		out(() -> SensorCollectionAuthorization.main(new String[] { "5", "6" }));
		out(() -> SensorProfileRegistration.main(new String[] { "5", "6" }));
		assertEquals("2", TestDatabase.query("SELECT count(*) FROM profile.combined"));
		assertEquals("7", TestDatabase.query("SELECT count(*) FROM profile.element WHERE id LIKE 'live-e.org/Virtual/00000006/%'"));
		// The pool runs in its own process, and the latest table is then checked for the rows it
		// uploaded.
		assertHas(TestServer.run(4000, "org.jalrelin.test.SensorPool", "5", "6"), "@0", "@1");
		assertEquals("14", TestDatabase.query("SELECT count(*) FROM raw.latest"));
	}
}
