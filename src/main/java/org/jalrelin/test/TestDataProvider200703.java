/*
 * Calls each query of the data provider SOAP service on a local endpoint in turn and prints each
 * result after a label. The queries cover the schema, latest data, aggregated data, profiles and
 * the archive profile. Requests pass JST and Japanese as time zone and language arguments, and
 * several target one virtual sensor. All calls share one try, so the first exception prints its
 * trace and skips the rest.
 */
package org.jalrelin.test;

import java.net.URL;

import org.jalrelin.data.soap.client.DataProvider200703Service;
import org.jalrelin.data.soap.client.DataProvider200703ServiceLocator;
import org.jalrelin.data.soap.client.DataProvider200703_PortType;

public class TestDataProvider200703 {

	public static void main(String args[]) {
		try {
			DataProvider200703Service dps = new DataProvider200703ServiceLocator();
			DataProvider200703_PortType srv = dps.getDataProvider200703(new URL("http://127.0.0.1/axis/services/DataProvider200703"));

			//GetProfileSchema
			System.out.println("GetProfileSchema");
			System.out.println(srv.getProfileSchema());

			//GetLatestDataAll
			System.out.println("GetLatestDataAll");
			System.out.println(srv.getLatestDataAll("JST", "Japanese"));
		
			//GetLatestData
			System.out.println("GetLatestData live-e.org/Virtual/01000001/");
			// This ID has the GenerateSensorID form: prefix, the eight digits 01000001, then a
			// slash.
			System.out.println(srv.getLatestData("live-e.org/Virtual/01000001/", "JST", "Japanese"));

			//GetLatestDataByAreaRect
			System.out.println("GetLatestDataByAreaRect");
			// The four bounds are the extremes of latitude (±90) and longitude (±180), the same
			// ranges SensorProfileRegistration draws its coordinates from.
			System.out.println(srv.getLatestDataByAreaRect(90.0, -90.0, 180.0, -180.0, "JST", "Japanese"));

			//GetDataDailyAggregated
			System.out.println("GetDataDailyAggregated live-e.org/Virtual/01000001/");
			// Start and end are timestamp strings with a +09:00 offset. The same window is reused
			// for the hourly, monthly and archive profile queries.
			System.out.println(srv.getDataDailyAggregated("live-e.org/Virtual/01000001/", "2007-01-01T00:00:00.0000000+09:00", "2007-08-01T00:00:00.0000000+09:00", "JST", "Japanese"));

			//GetDataHourlyAggregated
			System.out.println("GetDataHourlyAggregated live-e.org/Virtual/01000001/");
			System.out.println(srv.getDataHourlyAggregated("live-e.org/Virtual/01000001/", "2007-01-01T00:00:00.0000000+09:00", "2007-08-01T00:00:00.0000000+09:00", "JST", "Japanese"));

			//GetDataMonthlyAggregated
			System.out.println("GetDataMonthlyAggregated live-e.org/Virtual/01000001/");
			System.out.println(srv.getDataMonthlyAggregated("live-e.org/Virtual/01000001/", "2007-01-01T00:00:00.0000000+09:00", "2007-08-01T00:00:00.0000000+09:00", "JST", "Japanese"));


			//GetProfileAll
			System.out.println("GetProfileAll");
			System.out.println(srv.getProfileAll("JST", "Japanese"));
		
			//GetProfile
			System.out.println("GetProfile live-e.org/Virtual/01000001/");
			System.out.println(srv.getProfile("live-e.org/Virtual/01000001/", "JST", "Japanese"));

			//GetProfileByAreaRect
			System.out.println("GetProfileByAreaRect");
			System.out.println(srv.getProfileByAreaRect(90.0, -90.0, 180.0, -180.0, "JST", "Japanese"));

			//GetArchiveProfile
			System.out.println("GetArchiveProfile live-e.org/Virtual/01000001/");
			System.out.println(srv.getArchiveProfile("live-e.org/Virtual/01000001/", "2007-01-01T00:00:00.0000000+09:00", "2007-08-01T00:00:00.0000000+09:00", "JST", "Japanese"));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
