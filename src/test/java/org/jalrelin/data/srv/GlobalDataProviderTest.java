/*
 * Checks GlobalDataProvider200703 end to end over SOAP, against a test server started in the same
 * JVM. Setup runs once for the class: it uploads one Temperature reading of 20.5 and runs the
 * aggregation and profile merge batches, so each federated read has data. It then binds a client
 * stub to the server URL.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.jalrelin.data.batch.AggregationBatch;
import org.jalrelin.data.batch.DataManagerProfileMergeBatch;
import org.jalrelin.data.soap.client.GlobalDataProvider200703ServiceLocator;
import org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The federated reads, resolved through this site's Admin200703 and DataProvider200703 over SOAP.
 */
public class GlobalDataProviderTest {

	static final String ID = "live-e.org/Test/00000008/";
	static final String START = "2026-12-01T00:00:00+09:00";
	static final String END = "2026-12-31T00:00:00+09:00";

	/**
	 * Shared by every test; bound once in setUp.
	 */
	static GlobalDataProvider200703_PortType global;

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
		TestDatabase.register(ID, "Temperature");
		new DataUpload200703().uploadCombined(TestDatabase.combinedXml(ID, TestDatabase.PASSWD,
			"Temperature", "2026-12-12T10:05:00+09:00", "20.5"));
		new AggregationBatch().execute();
		new DataManagerProfileMergeBatch().execute();
		global = new GlobalDataProvider200703ServiceLocator().getGlobalDataProvider200703(
			new URL(TestServer.URL + "GlobalDataProvider200703"));
	}

	/**
	 * Fails on the first missing part and shows the whole answer.
	 */
	static void assertHas(String answer, String... parts) {
		for (String part : parts) {
			assertTrue(answer, answer.contains(part));
		}
	}

	@Test
	public void readsThisSitesData() throws Exception {
		String reading = ">20.5</value>";
		assertHas(global.getLatestData(ID, "JST", "English"), reading);
		assertHas(global.getLatestDataAll("JST", "English"), "class=\"collection\"", reading);
		// These bounds cover the whole globe.
		assertHas(global.getLatestDataByAreaRect(90.0, -90.0, 180.0, -180.0, "JST", "English"), reading);
		// With a single point, the hour, day and month series all come out at 20.5.
		assertHas(global.getDataHourlyAggregated(ID, START, END, "JST", "English"), "timeScope=\"hour\">20.5<");
		assertHas(global.getDataDailyAggregated(ID, START, END, "JST", "English"), "timeScope=\"day\">20.5<");
		assertHas(global.getDataMonthlyAggregated(ID, START, END, "JST", "English"), "timeScope=\"month\">20.5<");
		assertHas(global.getProfile(ID, "JST", "English"), "sensorType=\"Temperature\"");
		assertHas(global.getProfileAll("JST", "English"), "id=\"" + ID + "\"");
		assertHas(global.getProfileByAreaRect(36.0, 35.0, 140.0, 139.0, "JST", "English"), "id=\"" + ID + "\"");
		assertHas(global.getArchiveCombinedData(ID, START, END, "JST", "English"), reading);
		assertHas(global.getArchiveProfile(ID, START, "2099-01-01T00:00:00+09:00", "JST", "English"), "created=\"");
		// An admin-domain query for name * lists this site as local.
		assertHas(global.search("<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\"/>"),
			"<site name=\"local\"");
	}

	@Test
	public void unknownSensorIsNotResolved() throws Exception {
		// The global provider reports an unknown id as unresolved to any server, where
		// DataProvider200703 answers sensorNotFound.
		assertHas(global.getLatestData("no/such/", "JST", "English"), "type=\"noServerResolved\"");
	}
}
