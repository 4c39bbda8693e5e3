/*
 * Manual driver whose static methods call service classes and tools directly and print their
 * results. Only main runs when the class is launched, and it sends a service query through
 * Admin200703. The other methods cover an admin search, writing the latest data to a file,
 * replication, collection upload, profile schema validation and parsing, a raw insert, and the
 * profile schema call.
 */
package org.jalrelin.data.srv;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.tools.ProfileSchemaProcessor;
import org.jalrelin.util.Base64Coder;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSrv {
	
	public static void main(String[] argv) {
		Admin200703 admin = new Admin200703();
		admin.queryService("DataManagerReplicatio200703");
	}
	

	public static void testAdminQuery() {
		// Queries the admin domain with name "*"; the search result is discarded and only an empty
		// line is printed.
		String query = "<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\" />";
		
		Admin200703 admin = new Admin200703();
		admin.search(query);
		System.out.println();
	}
		
	
	public static void testDataLoad() {
		DataProvider200703 dp = new DataProvider200703();
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter("test.xml"));
			// Takes timezone and locale strings, as getProfileAll does, and writes the returned
			// XML to test.xml in the working directory.
			writer.write(dp.getLatestDataAll("JST", "Japanese"));
			writer.close();
		}catch(Exception e) {
		}
	}
	
	public static void test() {
		Admin200703 admin = new Admin200703();
		System.out.println(admin.replicate());
	}
	
	public static void uploadTest() {
		// A combined sensor group with two sensors, each holding five timestamped values including
		// one "ERROR" entry; it is then wrapped in a collection element to form the upload
		// payload.
		String combined = "<sensorGroup class=\"combinedSensor\" id=\"station.example/WM918/lab/\" authorization=\"MDAwMDAwMDA=\">" +
				"<sensor id=\"station.example/WM918/lab/Temperature\">" +
				"<value time=\"2007-08-02T00:00:00.0000000+09:00\">25.5</value>" +
				"<value time=\"2007-08-02T01:00:00.0000000+09:00\">25.6</value>" +
				"<value time=\"2007-08-02T02:00:00.0000000+09:00\">25.7</value>" +
				"<value time=\"2007-08-02T03:00:00.0000000+09:00\">ERROR</value>" +
				"<value time=\"2007-08-02T04:00:00.0000000+09:00\">35.5</value>" +
				"</sensor>" +
				"<sensor id=\"station.example/WM918/lab/Pressure\">" +
				"<value time=\"2007-08-02T00:00:00.0000000+09:00\">1025.5</value>" +
				"<value time=\"2007-08-02T01:00:00.0000000+09:00\">1025.6</value>" +
				"<value time=\"2007-08-02T02:00:00.0000000+09:00\">1025.7</value>" +
				"<value time=\"2007-08-02T03:00:00.0000000+09:00\">ERROR</value>" +
				"<value time=\"2007-08-02T04:00:00.0000000+09:00\">1035.5</value>" +
				"</sensor>" +
				"</sensorGroup>";
		// Only the outer collection element declares the namespace; the nested elements inherit it
		// through normal XML namespace scoping.
		String collection = new StringBuffer("<sensorGroup class=\"collection\" xmlns=\"http://live-e.org/DataType/2007/03/\">")
							.append(combined).append("</sensorGroup>").toString();
		
		DataUpload200703 uploader = new DataUpload200703();
		System.out.println(uploader.uploadCollection(collection));

	}
	
	public static void testProfileSchema2() {
		ProfileSchemaProcessor p = ProfileSchemaProcessor.getInstance();
		try {
			// Uses the overload that checks a single attribute name and value pair, unlike
			// setProfile, which validates a whole parsed object.
			System.out.println(p.validateAttribute("location", "hello world!!"));
		}catch(Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	
	public static void testProfileSchema() {
		// The file path is relative to the working directory; the "profileSchema" parser's
		// children are printed one per line as name:type:value.
		Document doc = Xml.parseXmlFile("profile_schema.xml");
		Element root = doc.getDocumentElement();
		
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser profile_parser = pf.get("profileSchema");
		
		try {
			AbstractData profileSchema = profile_parser.parse(root);
			Iterator itr = profileSchema.getChildren().iterator();
			while(itr.hasNext()) {
				AbstractData schema = (AbstractData)itr.next();
				System.out.println(new StringBuffer()
						.append(schema.getAttribute("name"))
						.append(":")
						.append(schema.getAttribute("type"))
						.append(":")
						.append(schema.getAttribute("value")).toString());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void DB_INSERTTest() {
		// A single Data element carrying a time, an ID and a value is passed as raw XML to
		// DB_INSERT.update.
		String xml = "<Data><Time>2007-04-24T19:30:00.000000+09:00</Time>" +
						"<ID><Live-EID>station.example/WM918/lab/Temperature</Live-EID></ID>" +
						"<Value>39.4</Value></Data>";

		DB_INSERT db_insert = new DB_INSERT();
		db_insert.update( xml);
	}
	
	public static void profileManagementTest() {
		System.out.println(Base64Coder.encodeString("00000000"));
		
		String str = "<sensorGroup class=\"combinedSensor\" id=\"station.example/WM918/lab/\"" +
				" authorization=\"MDAwMDAwMDA=\" latitude=\"35.3\" longitude=\"135.5\" " +
				"organization_jp=\"Japanese\" organization_en=\"English\"" +
				" xmlns=\"http://live-e.org/DataType/2007/03/\" ><sensor id=\"station.example/WM918/lab/Temperature\" sensorType=\"Temperature\" />" +
				"<sensor id=\"station.example/WM918/lab/Pressure\" sensorType=\"Pressure\" /></sensorGroup>";
		ProfileManagement200703 management = new ProfileManagement200703();
		
		// Prints either the schema XML or the error message string that getProfileSchema returns
		// on failure.
		System.out.println(management.getProfileSchema());
	}

}
