/*
 * Builds identifiers for virtual sensors. A combined ID is a fixed prefix, an eight-digit
 * zero-padded number and a trailing slash. An element ID is a combined ID followed by one of seven
 * sensor type names.
 */
package org.jalrelin.test;

import java.util.ArrayList;
import java.util.Collection;

public class GenerateSensorID {

	private String m_Prefix = "live-e.org/Virtual/";
	private String m_SensorType[] = {
		"Temperature",
		"Humidity",
		"Pressure",
		"RainFall",
		"DayRainFall",
		"WindDir",
		"WindSpeed",
	};

	public String[] generateCombinedID(int begin, int end) {
		Collection idArray = new ArrayList();
		for (int i = begin; i <= end; i++) {

			// zero-padded to eight digits
			String str = new StringBuffer("000000000").append(i).toString();
			// Keeps the last eight characters. For i = 42, "00000000042" becomes "00000042". A
			// number longer than eight digits loses its leading digits.
			str = str.substring(str.length()-8);

			String id = new StringBuffer(m_Prefix)
				.append(str)
				.append("/")
				.toString();

			idArray.add(id);
		}
		Object[] array = idArray.toArray();
		if (array.length > 0) {
			String arrays[] = new String[array.length];
			for (int i = 0; i < array.length; i++) {	
				arrays[i] = (String)array[i];
			}
			return arrays;
		}
		else {
			// This is null rather than an empty array, which happens when begin exceeds end.
			return null;
		}
	}

	public String[] getSensorType() {
		return m_SensorType;
	}
	
	public String[] generateElementID(String combined_id) {
		if (m_SensorType.length > 0) {
			String[] element = new String[m_SensorType.length];
			for (int i = 0; i < element.length; i++) {
				element[i] = new StringBuffer(String.valueOf(combined_id))
					.append(m_SensorType[i])
					.toString();
			}
			return element;
		}
		else {
			return null;
		}
	}
}
