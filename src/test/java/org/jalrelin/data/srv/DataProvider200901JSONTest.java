/*
 * Checks the JSON data provider for both a combined id and its element, after one uploaded reading
 * and an aggregation pass. Each lookup must answer for both ids, times appear as epoch
 * milliseconds, and isCombined and getData return null for an unknown id.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jalrelin.TestDatabase;
import org.jalrelin.data.batch.AggregationBatch;
import org.jalrelin.util.W3CTimestamp;
import org.json.JSONObject;
import org.junit.Test;

public class DataProvider200901JSONTest {

	static final String ID = "live-e.org/Test/00000006/";

	@Test
	public void answersWithTimesForCombinedAndElement() throws Exception {
		TestDatabase.clean();
		TestDatabase.register(ID, "Temperature");
		String time = "2026-12-12T10:05:00+09:00";
		long millis = W3CTimestamp.parse(time).getTimeInMillis();
		assertEquals("<true />", new DataUpload200703().uploadCombined(
			TestDatabase.combinedXml(ID, TestDatabase.PASSWD, "Temperature", time, "20.5")));
		new AggregationBatch().execute();

		DataProvider200901JSON api = new DataProvider200901JSON();
		// The window runs from forty days before the reading to one day after it, wide enough for
		// every archive type asked for below.
		long start = millis - 40 * 86400000L, end = millis + 86400000L;
		assertEquals("true", api.isCombined(ID));
		assertEquals("false", api.isCombined(ID + "Temperature"));
		for (String id : new String[] { ID, ID + "Temperature" }) {
			assertTrue(api.getProfile(id).contains("\"sensorType\":\"Temperature\""));
			assertTrue(api.getData(id), api.getData(id).contains("{\"time\":\"" + millis + "\",\"value\":\"20.5\"}"));
			// Types 0 to 3 are asked for in turn; each answer only has to contain the value and
			// parse as a non-empty JSON object.
			for (int type = 0; type <= 3; type++) {
				String answer = api.getArchiveData(id, type, start, end);
				assertTrue(type + answer, answer.contains("20.5") && new JSONObject(answer).length() > 0);
			}
			// The window ends a minute after now, so the profile archived during this test falls
			// inside it.
			assertTrue(api.getArchiveProfile(id, start, System.currentTimeMillis() + 60000).contains("\"created\":\""));
		}
		assertNull(api.isCombined("no/such/"));
		assertNull(api.getData("no/such/"));
	}
}
