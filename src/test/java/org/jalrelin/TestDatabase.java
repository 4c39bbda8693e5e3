/*
 * Gives the tests short helpers over the configured database: sql and query each open and close a
 * fresh connection. register and loadTopologyAndSchema drive the project's own commands through
 * post, which turns a failed command into an exception so that bad setup stops the test.
 * combinedXml builds upload text whose password can match the one register stores, and awaitLog
 * polls the files under LOG.
 */
package org.jalrelin;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.NeighborManager;
import org.jalrelin.data.tools.SchemaCache;
import org.jalrelin.util.Base64Coder;
import org.jalrelin.util.Xml;
import org.w3c.dom.Element;

/**
 * The tests' database (datamanager_test, made from sql/schema.sql): emptied before each test, and
 * sensors registered through the project's own commands.
 */
public class TestDatabase {

	/**
	 * register authorizes every sensor with this password, and callers of combinedXml pass it so
	 * that their uploads match.
	 */
	public static final String PASSWD = "00000000";

	/** Where LogManager writes the tests' logs. */
	public static final File LOG = new File(System.getenv("JALRELIN_HOME"), "log");

	static {
		// Runs in the static initializer, so the folder exists before any test logs; mkdirs does
		// nothing when the folder is already there.
		LOG.mkdirs();
	}

	public static Connection connect() throws Exception {
		String url = ConfigManager.getInstance().getStringParameter("/c:jalrelinConfiguration/c:dbAccess/text()");
		return DriverManager.getConnection(url, "postgres", "postgres");
	}

	public static void clean() throws Exception {
		// One TRUNCATE covers every listed table, so each test starts with all of them empty.
		sql("TRUNCATE conf, slavereplicationprofile, sensor.combined, sensor.element,"
			+ " profile.combined_archive, profile.element_archive, profile.schema, profile.locale,"
			+ " raw.latest, raw.archive, aggregation.work, aggregation.hour, aggregation.day,"
			+ " aggregation.month, admin.conf, admin.locale, admin.neighbor, admin.schema,"
			+ " admin.combined, admin.element, admin.combined_index, admin.element_index");
	}

	public static void sql(String sql) throws Exception {
		Connection c = connect();
		try {
			c.createStatement().execute(sql);
		} finally {
			c.close();
		}
	}

	/** The first column of the first row, or null. */
	public static String query(String sql) throws Exception {
		Connection c = connect();
		try {
			ResultSet rset = c.createStatement().executeQuery(sql);
			// Only the first column of the first row is read. An empty result gives null, and a
			// SQL NULL also comes back as null.
			return rset.next() ? rset.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** Registers a combined sensor ID (ending in "/") with a profile of the given elements. */
	public static void register(String id, String... elements) throws Exception {
		// The authorization is posted first, so the combined sensor exists with PASSWD before its
		// profile is set with the same password.
		post(CommandFactory.createAuthorizeSensorCommand(id, PASSWD, "Taro Example", "owner@mail.example"));
		DataFactory df = DataFactory.getInstance();
		AbstractData combined = df.create("combined");
		combined.setAttribute("id", id);
		combined.setAttribute("latitude", "35.5");
		combined.setAttribute("longitude", "139.5");
		combined.setAttribute("location_eng", "Lab");
		// Each element ID is the combined ID followed by the type; for example, register("s/",
		// "T") adds element s/T with sensorType T.
		for (String type : elements) {
			AbstractData element = df.create("element");
			element.setAttribute("id", id + type);
			element.setAttribute("sensorType", type);
			combined.append(element);
		}
		post(CommandFactory.createSetProfileCommand(combined, PASSWD));
	}

	/** What the daemon loads at start in master mode: the configured topology and admin schema. */
	public static void loadTopologyAndSchema() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		ParserFactory pf = ParserFactory.getInstance();
		Element topology = (Element) config.getNodeParameter("/c:jalrelinConfiguration/c:neighbor/c:topology/a:neighbor");
		// The topology is parsed and handed to NeighborManager directly, while the admin schema
		// goes through a database command.
		NeighborManager.getInstance().setNeighbor(pf.get("adminNeighbor").parse(topology));
		Element schema = (Element) config.getNodeParameter("/c:jalrelinConfiguration/c:profileSchema/c:schema/a:adminSchema");
		post(CommandFactory.createSetAdminSchemaCommand(pf.get("adminSchema").parse(schema)));
		SchemaCache.forget();
	}

	/** Sets a topology of this site, served by TestServer, and one neighbour site. */
	public static void setTopology(String name, String type, String adminUrl) throws Exception {
		// The first site is this process, named local, at TestServer.URL plus Admin200703. The
		// second site takes the given name, type and admin URL, which are placed into the
		// attribute text as given.
		Element xml = Xml.parseXml("<neighbor xmlns=\"http://live-e.org/Administrator/2007/03/\">"
			+ "<site name=\"local\" type=\"colleague\"><server service=\"Admin200703\" url=\"" + TestServer.URL
			+ "Admin200703\"/></site><site name=\"" + name + "\" type=\"" + type + "\"><server service=\"Admin200703\""
			+ " url=\"" + adminUrl + "\"/></site></neighbor>").getDocumentElement();
		NeighborManager.getInstance().setNeighbor(ParserFactory.getInstance().get("adminNeighbor").parse(xml));
	}

	/** Waits up to ten seconds for the text to be logged in the file under the log folder. */
	public static void awaitLog(String file, String text) throws Exception {
		File log = new File(LOG, file);
		// There are 100 checks 100 ms apart, which gives the ten seconds. The whole file is reread
		// each time, and a missing file counts as not yet logged.
		for (int i = 0; i < 100; i++) {
			if (log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(text)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(text + " not logged in " + log);
	}

	public static IDbCommand post(IDbCommand command) throws Exception {
		DatabaseAdapter.getInstance().postCommand(command);
		// succeeded() is read right after postCommand returns; a false result becomes an
		// IllegalStateException carrying the command name.
		if (!command.succeeded()) {
			throw new IllegalStateException(command.getCommandName() + " failed");
		}
		return command;
	}

	/** A combined upload: each reading is ELEMENT, TIME, VALUE. */
	public static String combinedXml(String id, String passwd, String... readings) {
		StringBuilder sb = new StringBuilder("<sensorGroup xmlns=\"http://live-e.org/DataType/2007/03/\" class=\"combined\" id=\"")
			.append(id).append("\" authorization=\"").append(Base64Coder.encodeString(passwd)).append("\">");
		// Readings are taken three at a time, so a count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException. The element part is appended to id as in register, and
		// the password is Base64-encoded into the authorization attribute.
		for (int i = 0; i < readings.length; i += 3) {
			sb.append("<sensor id=\"").append(id).append(readings[i]).append("\"><value time=\"")
				.append(readings[i + 1]).append("\">").append(readings[i + 2]).append("</value></sensor>");
		}
		return sb.append("</sensorGroup>").toString();
	}
}
