/*
 * Registers a profile once for each virtual sensor in a range. A combined element carries the
 * vendor, the model, an English location placeholder and a random latitude and longitude. One
 * child element per sensor type carries its ID and type name. A JalreLinException from posting
 * ends the run, while other exceptions are printed and the next sensor follows.
 */
package org.jalrelin.test;

import java.util.Random;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.SetProfileCommand;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class SensorProfileRegistration {
	private static Random m_Random = new Random();

	public static void main(String args[]) throws JalreLinException {
		int start = 0;
		int end = 99;

		try {
			start = Integer.parseInt(args[0]);
			end = Integer.parseInt(args[1]);
		}
		catch (Exception e) {
			// Missing or non-numeric arguments end the run with status 1 instead of using
			// defaults.
			System.out.println("Usage: $java org.jalrelin.test.ProfileRegistrator start end");
			System.exit(1);
		}
		System.out.println(new StringBuffer("start=").append(start).append("; end=").append(end).toString());

		GenerateSensorID gen = new GenerateSensorID();
		String combined[] = gen.generateCombinedID(start, end);

		for (int c = 0; c < combined.length; c++) {
			DataFactory df = DataFactory.getInstance();
			//create <combined/> data
			AbstractData combinedData = df.create("combined");
			combinedData.setAttribute("id", combined[c]);
			combinedData.setAttribute("sensorVendor", sensorVendorGenerator(c));
			combinedData.setAttribute("sensorModel", sensorModelGenerator(c));
			combinedData.setAttribute("location_eng", "Location Information in English");
			combinedData.setAttribute("latitude", latitudeGenerator(c));
			combinedData.setAttribute("longitude", longitudeGenerator(c));


			String element[] = gen.generateElementID(combined[c]);
			String type[] = gen.getSensorType();
			for (int e = 0; e < element.length; e++) {
			 //create <element/> data
				AbstractData elementData = df.create("element");
				elementData.setAttribute("id", element[e]);
				// Element IDs and type names share an index because both come from the same type
				// array.
				elementData.setAttribute("sensorType", type[e]);

				combinedData.append(elementData);
				
			}
			//post data
			SetProfileCommand cmd = CommandFactory.createSetProfileCommand(combinedData, "00000000");
			DatabaseAdapter adpt = DatabaseAdapter.getInstance();
			try {
				adpt.postCommand(cmd);
				if (cmd.succeeded()) System.out.println(new StringBuffer("@").append(c).toString());
			}
			catch (JalreLinException e) {
				throw(e);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignores c and returns a fixed vendor name; sensorModelGenerator does the same for the model.
	 */
	private static String sensorVendorGenerator(int c) {
		return "Vaisala";
	}
	
	private static String sensorModelGenerator(int c) {
		return "WXT510";
	}

	/**
	 * Gives a uniform value from -90 up to but not including 90. For example, nextDouble 0.25
	 * gives -90 + 45 = -45.
	 */
	private static String latitudeGenerator(int c) {
		return Double.toString(-90 + m_Random.nextDouble()*180.0);
	}

	/**
	 * Gives a uniform value from -180 up to but not including 180. For example, nextDouble 0.75
	 * gives -180 + 270 = 90.
	 */
	private static String longitudeGenerator(int c) {
		return Double.toString(-180 + m_Random.nextDouble()*360.0);
	}

}
