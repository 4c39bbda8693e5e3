/*
 * Checks the local read services against data written through the upload service in the same JVM.
 * Before each test the database is cleaned and one group with Temperature and Humidity is
 * registered, along with an orphaned element profile, and the group gets four readings at 10:05
 * and 10:35. Answers are XML strings checked by substring, so the attribute order and spelling in
 * each expected fragment matter.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jalrelin.TestDatabase;
import org.jalrelin.data.batch.AggregationBatch;
import org.junit.Before;
import org.junit.Test;

/**
 * Uploads through DataUpload200703 and reads back through DataProvider200703 and
 * DataProvider200901, as the deployed services do.
 */
public class DataServicesTest {

	/**
	 * Group id with a trailing slash; element ids are this plus the sensor type, as in ID +
	 * "Temperature".
	 */
	static final String ID = "live-e.org/Test/00000001/";
	static final String START = "2026-12-01T00:00:00+09:00";
	static final String END = "2026-12-31T00:00:00+09:00";

	DataUpload200703 upload = new DataUpload200703();
	DataProvider200703 provider = new DataProvider200703();

	@Before
	public void setUp() throws Exception {
		// Cleaning and registering before each test means every test sees only the four readings
		// uploaded below, whatever an earlier test wrote.
		TestDatabase.clean();
		TestDatabase.register(ID, "Temperature", "Humidity");
		// an element's profile without its sensor row, which every read skips
		TestDatabase.sql("INSERT INTO profile.element_archive VALUES ('orphan/T', now(), NULL, 'Temperature', '{}')");
		// The upload sends two points per element, and the second Temperature stamp has a
		// seven-digit fraction; the answer is <true /> only if that stamp is accepted too.
		assertEquals("<true />", upload.uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:05:00+09:00", "20.5",
			"Humidity", "2026-12-12T10:05:00+09:00", "50",
			"Temperature", "2026-12-12T10:35:00.0000000+09:00", "21.5",
			"Humidity", "2026-12-12T10:35:00+09:00", "55")));
	}

	@Test
	public void uploadedReadingsAreStored() throws Exception {
		// Each of the four points is both archived and queued for aggregation.
		assertEquals("4", TestDatabase.query("SELECT count(*) FROM raw.archive"));
		assertEquals("4", TestDatabase.query("SELECT count(*) FROM aggregation.work"));
		// Latest holds the 10:35 value 21.5, not the earlier 20.5.
		assertEquals("21.5", TestDatabase.query("SELECT value FROM raw.latest WHERE id='" + ID + "Temperature'"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String answer = upload.uploadCombined(TestDatabase.combinedXml(ID, "wrongpass",
			"Temperature", "2026-12-12T11:05:00+09:00", "30"));
		assertTrue(answer, answer.contains("type=\"authentication\""));
		// The count staying at 4 shows the refused upload stored nothing.
		assertEquals("4", TestDatabase.query("SELECT count(*) FROM raw.archive"));
	}

	@Test
	public void latestReadings() {
		String one = provider.getLatestData(ID, "JST", "English");
		assertTrue(one, one.contains("time=\"2026-12-12T10:35:00+09:00\"") && one.contains(">21.5</value>")
			&& one.contains(">55</value>") && !one.contains(">20.5<"));
		String all = provider.getLatestDataAll("JST", "English");
		assertTrue(all, all.contains("class=\"collection\"") && all.contains(">21.5</value>"));
		// Bounds 36/35 and 140/139 enclose the group; moving the last two to 139/138 must leave
		// its id out of the answer.
		String area = provider.getLatestDataByAreaRect(36.0, 35.0, 140.0, 139.0, "JST", "English");
		assertTrue(area, area.contains(">21.5</value>"));
		assertTrue(provider.getLatestDataByAreaRect(36.0, 35.0, 139.0, 138.0, "JST", "English").indexOf(ID) < 0);
		String unknown = provider.getLatestData("no/such/", "JST", "English");
		assertTrue(unknown, unknown.contains("type=\"sensorNotFound\""));
	}

	@Test
	public void profiles() throws Exception {
		String one = provider.getProfile(ID, "JST", "English");
		assertTrue(one, one.contains("latitude=\"35.5\"") && one.contains("location=\"Lab\"")
			&& one.contains("sensorType=\"Humidity\""));
		String all = provider.getProfileAll("JST", "English");
		assertTrue(all, all.contains("id=\"" + ID + "\""));
		String area = provider.getProfileByAreaRect(36.0, 35.0, 140.0, 139.0, "JST", "English");
		assertTrue(area, area.contains("id=\"" + ID + "\""));
		TestDatabase.loadTopologyAndSchema();
		assertTrue(provider.getProfileSchema().contains("name=\"sensorType\""));
		// the locale's variant of an attribute wins over the plain key, whatever their order
		TestDatabase.sql("UPDATE profile.combined_archive SET attrs='{\"location\":\"Here\",\"location_eng\":\"Lab\",\"location_jpn\":\"Lab JP\"}'");
		// With attrs Here, Lab and Lab JP for the plain, eng and jpn keys, Japanese picks Lab JP;
		// the single, all and archive profile reads are each checked.
		assertTrue(provider.getProfile(ID, "JST", "Japanese").contains("location=\"Lab JP\""));
		assertTrue(provider.getProfileAll("JST", "Japanese").contains("location=\"Lab JP\""));
		assertTrue(provider.getArchiveProfile(ID, START, "2099-01-01T00:00:00+09:00", "JST", "Japanese").contains("location=\"Lab JP\""));
	}

	@Test
	public void archives() {
		String data = provider.getArchiveCombinedData(ID, START, END, "JST", "English");
		assertTrue(data, data.contains(">20.5</value>") && data.contains(">21.5</value>"));
		// The far end bound keeps profile rows stamped with the current time inside the range.
		String profile = provider.getArchiveProfile(ID, START, "2099-01-01T00:00:00+09:00", "JST", "English");
		assertTrue(profile, profile.contains("created=\"") && profile.contains("sensorType=\"Temperature\""));
	}

	@Test
	public void aggregatedSeries() throws Exception {
		// The aggregated reads below depend on this batch having run first.
		new AggregationBatch().execute();
		String hour = provider.getDataHourlyAggregated(ID, START, END, "JST", "English");
		// Temperature 20.5 at 10:05 and 21.5 at 10:35 fall in the 10:00 hour: avg (20.5 + 21.5) /
		// 2 = 21.0 over count 2.
		assertTrue(hour, hour.contains("aggType=\"avg\" count=\"2\" time=\"2026-12-12T10:00:00+09:00\" timeScope=\"hour\">21.0<"));
		// 52.5 is the Humidity hour average, (50 + 55) / 2.
		assertTrue(hour, hour.contains("aggType=\"max\"") && hour.contains(">52.5<"));
		String day = provider.getDataDailyAggregated(ID, START, END, "JST", "English");
		// These look only for the value inside some day or month series, not for which aggType
		// carries it.
		assertTrue(day, day.contains("timeScope=\"day\">20.5<"));
		String month = provider.getDataMonthlyAggregated(ID, START, END, "JST", "English");
		assertTrue(month, month.contains("timeScope=\"month\">55<"));
	}

	@Test
	public void dataApi2009AsXml() throws Exception {
		DataProvider200901 api = new DataProvider200901();
		// The 2009 API takes a group id here but an element id for getProfile and the
		// aggPeriodNone archive.
		assertEquals("<true />", api.isCombined(ID));
		assertTrue(api.getProfile(ID + "Humidity").contains("sensorType=\"Humidity\""));
		assertTrue(api.getArchiveProfile(ID, START, "2099-01-01T00:00:00+09:00").contains("created=\""));
		String data = api.getData(ID);
		assertTrue(data, data.contains(">21.5</value>"));
		String raw = api.getArchiveData(ID + "Temperature", "aggPeriodNone", START, END);
		assertTrue(raw, raw.contains(">20.5</value>") && raw.contains(">21.5</value>"));
		// An unparseable start here, or a null start on the next line, comes back as an internal
		// error element rather than an exception.
		assertTrue(api.getArchiveData(ID + "Temperature", "aggPeriodNone", "yesterday", END).contains("type=\"internal\""));
		assertTrue(api.getArchiveProfile(ID, null, END).contains("type=\"internal\""));
		new AggregationBatch().execute();
		// Hourly over the group id includes the Humidity hour, hence 52.5.
		String hourly = api.getArchiveData(ID, "aggPeriodHourly", START, END);
		assertTrue(hourly, hourly.contains("timeScope=\"hour\">52.5<"));
	}
}
