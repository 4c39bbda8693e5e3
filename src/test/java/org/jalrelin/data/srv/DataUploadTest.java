/*
 * Exercises the upload entry points: single-element, combined and collection documents through
 * DataUpload200703, and the DB_INSERT update form. Each test starts from a cleaned database with
 * ID registered for Temperature and Weather and OTHER for Temperature, and it checks raw.archive,
 * raw.latest and aggregation.work directly by SQL.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jalrelin.TestDatabase;
import org.jalrelin.util.Base64Coder;
import org.junit.Before;
import org.junit.Test;

public class DataUploadTest {

	static final String ID = "live-e.org/Test/00000004/";
	static final String OTHER = "live-e.org/Test/00000005/";
	/**
	 * Namespace each upload document declares, either as the default or under a prefix.
	 */
	static final String NS = "http://live-e.org/DataType/2007/03/";

	DataUpload200703 upload = new DataUpload200703();

	@Before
	public void setUp() throws Exception {
		TestDatabase.clean();
		TestDatabase.register(ID, "Temperature", "Weather");
		TestDatabase.register(OTHER, "Temperature");
	}

	/**
	 * Builds a one-point upload for ID's Temperature element, with the Base64 of the registered
	 * password in authorization.
	 */
	static String element(String time, String value) {
		return "<sensor xmlns=\"" + NS + "\" id=\"" + ID + "Temperature\" authorization=\""
			+ Base64Coder.encodeString(TestDatabase.PASSWD) + "\"><value time=\"" + time + "\">" + value
			+ "</value></sensor>";
	}

	@Test
	public void uploadElementAgainAnswersTrue() throws Exception {
		assertEquals("<true />", upload.uploadElement(element("2026-12-12T10:00:00+09:00", "1.5")));
		// A second upload to the same element is still answered <true />, adds a second archive
		// row and moves latest to 2.5.
		assertEquals("<true />", upload.uploadElement(element("2026-12-12T10:01:00+09:00", "2.5")));
		assertEquals("2", TestDatabase.query("SELECT count(*) FROM raw.archive"));
		assertEquals("2.5", TestDatabase.query("SELECT value FROM raw.latest"));
		// The same document with the namespace bound to the prefix d must be read the same way.
		assertEquals("<true />", upload.uploadElement("<d:sensor xmlns:d=\"" + NS + "\" id=\"" + ID + "Temperature\" authorization=\""
			+ Base64Coder.encodeString(TestDatabase.PASSWD) + "\"><d:value time=\"2026-12-12T10:02:00+09:00\">3.5</d:value></d:sensor>"));
		assertEquals("3.5", TestDatabase.query("SELECT value FROM raw.latest"));
	}

	@Test
	public void uploadSkipsABrokenLastPoint() throws Exception {
		assertEquals("<true />", upload.uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:02:00+09:00", "3.5", "Temperature", "2026-12-12T10:03:00+09:00", "warm")));
		// "warm" is not a number; the upload still answers <true /> and latest stays at 3.5 from
		// the good point.
		assertEquals("3.5", TestDatabase.query("SELECT value FROM raw.latest"));
	}

	@Test
	public void uploadCollectionInOneNamespace() throws Exception {
		String auth = Base64Coder.encodeString(TestDatabase.PASSWD);
		// Two groups in one collection, each with its own authorization; Weather is sent as
		// sValue, so it lands in the svalue column.
		String collection = "<sensorGroup class=\"collection\" xmlns=\"" + NS + "\">"
			+ "<sensorGroup id=\"" + ID + "\" authorization=\"" + auth + "\"><sensor id=\"" + ID
			+ "Weather\"><sValue time=\"2026-12-12T10:00:00+09:00\">Sunny</sValue></sensor></sensorGroup>"
			+ "<sensorGroup id=\"" + OTHER + "\" authorization=\"" + auth + "\"><sensor id=\"" + OTHER
			+ "Temperature\"><value time=\"2026-12-12T10:00:00+09:00\">3</value></sensor></sensorGroup></sensorGroup>";
		assertEquals("<true />", upload.uploadCollection(collection));
		assertEquals("Sunny", TestDatabase.query("SELECT svalue FROM raw.latest WHERE id='" + ID + "Weather'"));
		assertEquals("3", TestDatabase.query("SELECT value FROM raw.latest WHERE id='" + OTHER + "Temperature'"));

		// Only OTHER's authorization is swapped for a wrong one, yet the answer is an
		// authentication error.
		String refused = upload.uploadCollection(collection.replace(auth + "\"><sensor id=\"" + OTHER,
			Base64Coder.encodeString("wrongpass") + "\"><sensor id=\"" + OTHER));
		assertTrue(refused, refused.contains("type=\"authentication\""));
	}

	@Test
	public void dbInsertStoresAReading() throws Exception {
		DB_INSERT insert = new DB_INSERT();
		assertEquals("<OK />", insert.init(""));
		// The six-digit fraction in Time is accepted, and the numeric 39.4 goes to value and
		// queues one aggregation row.
		assertEquals("<OK />", insert.update("<Data><Time>2007-04-24T19:30:00.000000+09:00</Time><ID><Live-EID>"
			+ ID + "Temperature</Live-EID></ID><Value>39.4</Value></Data>"));
		assertEquals("39.4", TestDatabase.query("SELECT value FROM raw.archive"));
		assertEquals("1", TestDatabase.query("SELECT count(*) FROM aggregation.work"));
		// Text that is not a number, with a quote in it, is stored in svalue instead.
		assertEquals("<OK />", insert.update("<Data><Time>2007-04-24T19:31:00+09:00</Time><ID><Live-EID>"
			+ ID + "Temperature</Live-EID></ID><Value>it's dry</Value></Data>"));
		assertEquals("it's dry", TestDatabase.query("SELECT svalue FROM raw.latest"));
	}
}
