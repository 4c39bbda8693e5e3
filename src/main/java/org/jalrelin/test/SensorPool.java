/*
 * Posts simulated readings for a range of virtual sensors once a minute until the process stops.
 * For each combined ID it builds a combined element with one child element per sensor type. Each
 * child holds a timestamped random value from generateValue. The whole element is posted with a
 * fixed password as an upload command through DatabaseAdapter.
 */
package org.jalrelin.test;

import java.util.Calendar;
import java.util.Random;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.UploadCombinedCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

public class SensorPool {

	private static Random m_Random = new Random();
	private static final String m_Password = "00000000";

	public static void main(String args[]) {
		int start = 0;
		int end = 99;

		try {
			start = Integer.parseInt(args[0]);
			end = Integer.parseInt(args[1]);
		}
		catch (Exception e) {
			System.out.println("Usage: $java org.jalrelin.test.SensorPool start end");
			System.exit(1);
		}
		System.out.println(new StringBuffer("start=").append(start).append("; end=").append(end).toString());

		GenerateSensorID gen = new GenerateSensorID();
		String combined[] = gen.generateCombinedID(start, end);

		// Each pass goes through every sensor. A failure while posting one sensor is printed and
		// the next sensor follows. Anything else that escapes the pass is swallowed, and the cycle
		// starts again after the sleep.
		while (true) {
		
			try {
				for (int c = 0; c < combined.length; c++) {
					DataFactory df = DataFactory.getInstance();
					//create <combined/> data
					AbstractData combinedData = df.create("combined");
					combinedData.setAttribute("id", combined[c]);
					String element[] = gen.generateElementID(combined[c]);
					String type[] = gen.getSensorType();
					for (int e = 0; e < element.length; e++) {
						//create <element/> data with children
						AbstractData elementData = df.create("element");
						elementData.setAttribute("id", element[e]);
						combinedData.append(elementData);
						// type[e] matches element[e] because generateElementID walks the same type
						// array in the same order.
						AbstractData value = generateValue(type[e]);
						elementData.append(value);
					}
					//post data
					UploadCombinedCommand cmd = CommandFactory.createUploadCombinedCommand(combinedData, m_Password);
					DatabaseAdapter adpt = DatabaseAdapter.getInstance();
					try {
						adpt.postCommand(cmd);
						if (cmd.succeeded()) System.out.println(new StringBuffer("@").append(c).toString());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) {;}
			
			try {
				// 60 * 1000L milliseconds is one minute. The long literal keeps the product in
				// long arithmetic.
				Thread.sleep(60 * 1000L);
			}
			catch (Exception e) {;}
		}
	}

	/**
	 * Creates a value stamped with the current time, holding a uniform random reading in a range
	 * set by the type. Temperature gives 20.0 up to but not including 30.0, and WindDir gives 0.0
	 * up to 360.0. An unknown type leaves the text content unset.
	 */
	private static AbstractData generateValue(String type) {
		AbstractData value = DataFactory.getInstance().create("value");
		Calendar now = Calendar.getInstance();
		String time = W3CTimestamp.toString(now);
		value.setAttribute("time", time);
		if (type.equals("Temperature")) {
			value.setTextContent(Double.toString(20.0 + m_Random.nextDouble() *10.0));
		}
		else if (type.equals("Humidity")) {
			value.setTextContent(Double.toString(40.0 + m_Random.nextDouble() * 30.0));
		}
		else if (type.equals("Pressure")) {
			value.setTextContent(Double.toString(1000.0 + m_Random.nextDouble() *30.0));
		}
		else if (type.equals("RainFall")) {
			value.setTextContent(Double.toString(0.0 + m_Random.nextDouble()*3.0));
		}
		else if (type.equals("DayRainFall")) {
			value.setTextContent(Double.toString(0.0 + m_Random.nextDouble()*50.0));
		}
		else if (type.equals("WindDir")) {
			value.setTextContent(Double.toString(0.0 + m_Random.nextDouble()*360.0));
		}
		else if (type.equals("WindSpeed")) {
			value.setTextContent(Double.toString(0.0 + m_Random.nextDouble()*20.0));
		}

		return value;
	}
}
