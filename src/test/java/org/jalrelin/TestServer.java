/*
 * start serves the services once inside the test JVM on port 18765, on a daemon server.
 * startMaster builds a separate database, launches this class's main as a child process on port
 * 18767, and returns once that port accepts connections. Child processes go through process, which
 * reuses the current java binary and class path and points JALRELIN_HOME at a test resource
 * folder. run launches any main the same way and reads its merged output back from a file.
 */
package org.jalrelin;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * The services of the shipped server-config.wsdd over HTTP: in the tests' own process at the URL
 * their topology names, or as a master of its own (process, database datamanager_test_master and
 * configuration under master/) for the slave and remote tests. Also runs a main in a process of
 * its own, as its users run it.
 */
public class TestServer {

	/**
	 * The port in URL matches the one start listens on, and the port in MASTER_URL matches the one
	 * startMaster launches.
	 */
	public static final String URL = "http://localhost:18765/axis/services/";
	public static final String MASTER_URL = "http://localhost:18767/axis/services/";

	private static SimpleAxisServer m_Server;
	private static Process m_Master;

	public static synchronized void start() throws Exception {
		// The method is synchronized and checks for null, so repeated calls from several tests
		// start the server only once.
		if (m_Server == null) {
			m_Server = serve(18765, true);
		}
	}

	static SimpleAxisServer serve(int port, boolean daemon) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
		server.setServerSocket(new ServerSocket(port));
		// With daemon true, the in-process server ends with the test JVM. main passes false, so
		// the master process keeps serving.
		server.start(daemon);
		return server;
	}

	static Process process(String home, File output, String... mainAndArgs) throws Exception {
		List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(mainAndArgs));
		// Standard error is merged into standard output, and both go to the given file, which is
		// overwritten on each launch.
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
		// home names a class path resource; when it is absent, getResource returns null and the
		// launch fails.
		pb.environment().put("JALRELIN_HOME", new File(TestServer.class.getResource(home).toURI()).getPath());
		return pb.start();
	}

	/**
	 * Runs a main with the tests' configuration and returns what it printed; one still running
	 * after the timeout is stopped.
	 */
	public static String run(long timeoutMillis, String... mainAndArgs) throws Exception {
		return run("", timeoutMillis, mainAndArgs);
	}

	/** As run, with the input on the main's standard input. */
	public static String run(String input, long timeoutMillis, String... mainAndArgs) throws Exception {
		File output = new File("target/test-main.out");
		Process p = process("/home", output, mainAndArgs);
		p.getOutputStream().write(input.getBytes("UTF-8"));
		// Closing standard input lets a main that reads to the end of its input finish, even when
		// the input is empty.
		p.getOutputStream().close();
		p.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
		// destroy runs whether or not the wait timed out, and the second waitFor makes sure the
		// process has exited before its output file is read.
		p.destroy();
		p.waitFor();
		return new String(Files.readAllBytes(output.toPath()), "UTF-8");
	}

	/** Creates the master's database with one sensor and its data, and starts the master once. */
	public static synchronized void startMaster() throws Exception {
		if (m_Master != null) {
			return;
		}
		TestDatabase.sql("DROP DATABASE IF EXISTS datamanager_test_master");
		TestDatabase.sql("CREATE DATABASE datamanager_test_master");
		Connection c = DriverManager.getConnection(
			"jdbc:postgresql://localhost/datamanager_test_master", "postgres", "postgres");
		try {
			// The master database is dropped and recreated through the test database connection,
			// and then the whole schema file runs as one statement on a direct connection to it.
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("sql/schema.sql")), "UTF-8"));
			// The seed holds one combined sensor m/ with a numeric element m/T, a string reading
			// for m/W, one hourly aggregate with count 1, and admin rows. Apostrophes in several
			// values are doubled for SQL.
			c.createStatement().execute("INSERT INTO sensor.combined VALUES ('m/', 'hash', true, 'Master O''Owner', 'm@mail.example');"
				+ "INSERT INTO sensor.element VALUES ('m/T', 'm/', true);"
				+ "INSERT INTO profile.combined_archive VALUES ('m/', '2026-12-01T00:00:00Z', NULL, 35, 139, '{\"location_eng\":\"Tom''s Hill\"}');"
				+ "INSERT INTO profile.element_archive VALUES ('m/T', '2026-12-01T00:00:00Z', NULL, 'Temperature', '{\"sensorModel\":\"Tom''s\"}');"
				+ "INSERT INTO raw.latest VALUES ('m/T', '2026-12-01T00:30:00Z', '{}', 7.5, NULL);"
				+ "INSERT INTO raw.archive VALUES ('m/T', '2026-12-01T00:30:00Z', '{}', 7.5, NULL);"
				+ "INSERT INTO raw.latest VALUES ('m/W', '2026-12-01T00:30:00Z', '{}', NULL, 'it''s dry');"
				+ "INSERT INTO raw.archive VALUES ('m/W', '2026-12-01T00:30:00Z', '{}', NULL, 'it''s dry');"
				+ "INSERT INTO aggregation.hour VALUES ('m/T', '2026-12-01T00:00:00Z', 'avg', '{\"count\":\"1\"}', 7.5, NULL);"
				+ "INSERT INTO admin.conf VALUES ('motto', 'it''s ours');"
				+ "INSERT INTO admin.locale VALUES ('English', 'eng'), ('Gwich''in', 'gwi');"
				+ "INSERT INTO admin.schema (name, type, class, value, description) VALUES ('latitude', 'float', '.*', '.*',"
				+ " 'the sensor''s latitude'), ('location', 'string', '.*', '.*', NULL), ('sensorModel', 'string', '.*', '.*', NULL);"
				+ "INSERT INTO admin.combined VALUES ('m/', 'master', now());"
				+ "INSERT INTO admin.combined_index (id, name, fvalue, svalue) VALUES ('m/', 'latitude', 35, NULL),"
				+ " ('m/', 'location_eng', NULL, 'Tom''s Hill');"
				+ "INSERT INTO admin.element VALUES ('m/T', 'm/');"
				+ "INSERT INTO admin.element_index (id, name, svalue) VALUES ('m/T', 'sensorModel', 'Tom''s')");
		} finally {
			c.close();
		}
		final Process master = process("/master", new File("target/test-master.log"),
			TestServer.class.getName(), "18767");
		// The hook destroys the child when the test JVM exits, so the master does not keep running
		// after the tests.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				master.destroy();
			}
		});
		// There are up to 200 connection attempts 100 ms apart, about twenty seconds. m_Master is
		// set only on success, so after a failed start a later call tries again.
		for (int i = 0; i < 200; i++) {
			try {
				new Socket("localhost", 18767).close();
				m_Master = master;
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the master did not start");
	}

	public static void main(String[] args) throws Exception {
		serve(Integer.parseInt(args[0]), false);
	}
}
