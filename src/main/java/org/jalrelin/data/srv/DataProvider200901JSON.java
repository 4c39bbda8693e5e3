/*
 * JSON counterpart of the sensor-based provider: each method resolves a sensor through
 * SensorManager, asks it for data and returns the JSONObject's toString. Every failure, from an
 * unresolved id to a null JSON object, returns null with no message, and time bounds and
 * aggregation type arrive as numbers passed to the sensor unchanged.
 */
package org.jalrelin.data.srv;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.sensor.ISensor;
import org.jalrelin.data.sensor.SensorManager;

public class DataProvider200901JSON
{
	public DataProvider200901JSON()
	{
	}

	public String isCombined(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			return null;
		}

		// Boolean.toString yields the plain text true or false, unlike the element form of the XML
		// provider.
		return Boolean.toString(sensor.isCombined());
	}

	public String getProfile(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			return null;
		}

		AbstractData data = sensor.getProfile();
		if (data == null)
		{
			return null;
		}

		JSONObject obj = data.getJSON();
		if (obj == null)
		{
			return null;
		}

		return obj.toString();
	}

	public String getArchiveProfile(final String id, final long start,
		final long end)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			return null;
		}

		AbstractData data = sensor.getArchiveProfile(start, end);
		if (data == null)
		{
			return null;
		}

		JSONObject obj = data.getJSON();
		if (obj == null)
		{
			return null;
		}

		return obj.toString();
	}

	public String getData(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			return null;
		}

		AbstractData data = sensor.getData();
		if (data == null)
		{
			return null;
		}

		JSONObject obj = data.getJSON();
		if (obj == null)
		{
			return null;
		}

		return obj.toString();
	}

	// aggPeriodType: 0 = none, 1 = hourly, 2 = daily, 3 = monthly
	public String getArchiveData(final String id, final int aggPeriodType,
		final long start, final long end)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			return null;
		}

		// The int is forwarded without a range check, so a value outside the listed codes reaches
		// the sensor as is.
		AbstractData data = sensor.getArchiveData(aggPeriodType, start, end);
		if (data == null)
		{
			return null;
		}

		JSONObject obj = data.getJSON();
		if (obj == null)
		{
			return null;
		}

		return obj.toString();
	}
}
