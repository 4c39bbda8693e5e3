/*
 * Serves sensor queries by resolving a sensor through SensorManager and asking it directly for its
 * profile, current data or archived values, then rendering the returned AbstractData as an XML
 * string. No database command or logging is involved. Each failure, whether an unresolved id, a
 * null result, a null XML root, a bad time range or an unknown aggregation name, is thrown inside
 * an enclosing try and caught on the spot, so its message becomes the returned String. The archive
 * methods validate both timestamps with invalidTimeRange before parsing and pass the sensor epoch
 * milliseconds.
 */
package org.jalrelin.data.srv;

import java.util.Calendar;

import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.sensor.ISensor;
import org.jalrelin.data.sensor.SensorManager;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataProvider200901
{
	public DataProvider200901()
	{
	}

	/**
	 * Answers with a bare XML element, "<true />" or "<false />", rather than a serialized
	 * document; an unresolved id returns the not-found exception's message instead.
	 */
	public String isCombined(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			try
			{
				// Throwing and immediately catching only yields the exception's message as the
				// return value; nothing propagates to the caller.
				throw new SensorNotFoundJalreLinException(id);
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		if (sensor.isCombined())
		{
			return "<true />";
		}
		else
		{
			return "<false />";
		}
	}

	/**
	 * Checks run in the order sensor, profile data, XML root; the first null stops the call with
	 * its own message, so a resolved sensor "s1" with no profile yields a message built from
	 * Profile on id="s1" is invalid.
	 */
	public String getProfile(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			try
			{
				throw new SensorNotFoundJalreLinException(id);
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		AbstractData data = sensor.getProfile();
		if (data == null)
		{
			try
			{
				throw new InternalJalreLinException(new StringBuffer().append(
					"Profile on id=\"").append(id).append("\" is invalid.").toString());
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		// generate XML string
		Document doc = Xml.newDocument();

		Element root = data.getXml(doc);
		if (root == null)
		{
			try
			{
				throw new InternalJalreLinException("XML Generation Error");
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		return Xml.toString(root);
	}

	// id / start / end
	public String getArchiveProfile(final String id, final String start,
		final String end)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			try
			{
				throw new SensorNotFoundJalreLinException(id);
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		// parse timestamps; a missing or malformed one is answered with an error message
		String invalid = invalidTimeRange(start, end);
		if (invalid != null)
			return invalid;
		// Parsing again is needed because invalidTimeRange returns only a message; once it
		// returned null, both strings have already parsed once.
		Calendar sCal = W3CTimestamp.parse(start);
		Calendar eCal = W3CTimestamp.parse(end);

		// convert to unixtime (millisec)
		long sUnixTime = sCal.getTimeInMillis();
		// Both bounds become epoch milliseconds, an absolute instant, so the offset written in
		// each timestamp is already applied and no zone is passed on to the sensor.
		long eUnixTime = eCal.getTimeInMillis();

		// FIXME: add assertion - check time interval

		AbstractData data = sensor.getArchiveProfile(sUnixTime, eUnixTime);
		if (data == null)
		{
			try
			{
				throw new InternalJalreLinException(new StringBuffer().append(
					"Profile on id=\"").append(id).append("\" is invalid.").toString());
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		Document doc = Xml.newDocument();

		Element root = data.getXml(doc);
		if (root == null)
		{
			try
			{
				throw new InternalJalreLinException("XML Generation Error");
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}
		else
		{
			return Xml.toString(root);
		}
	}

	/**
	 * Current-data variant with the same three null checks as getProfile, using a message that
	 * names sensor data instead of the profile.
	 */
	public String getData(final String id)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			try
			{
				throw new SensorNotFoundJalreLinException(id);
			}
			catch (Exception e)
			{
				return e.getMessage();
			}
		}

		AbstractData data = sensor.getData();
		if (data == null)
		{
			try
			{
				throw new InternalJalreLinException(new StringBuffer().append(
					"Sensor data on id=\"").append(id).append("\" is invalid.")
					.toString());
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		// generate XML string
		Document doc = Xml.newDocument();

		Element root = data.getXml(doc);
		if (root == null)
		{
			try
			{
				throw new InternalJalreLinException("XML Generation Error");
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		return Xml.toString(root);
	}

	/**
	 * aggPeriodType is a name matched against four fixed strings before the sensor is queried; the
	 * time range is validated first, so a bad range is reported even when the aggregation name is
	 * also wrong.
	 */
	public String getArchiveData(final String id, final String aggPeriodType,
		final String start, final String end)
	{
		ISensor sensor = SensorManager.resolve(id);
		if (sensor == null)
		{
			try
			{
				throw new SensorNotFoundJalreLinException(id);
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		// parse timestamps; a missing or malformed one is answered with an error message
		String invalid = invalidTimeRange(start, end);
		if (invalid != null)
			return invalid;
		Calendar sCal = W3CTimestamp.parse(start);
		Calendar eCal = W3CTimestamp.parse(end);

		// convert to unixtime (millisec)
		long sUnixTime = sCal.getTimeInMillis();
		long eUnixTime = eCal.getTimeInMillis();

		// convert string aggPeriodType value to integer aggPeriodType value
		int aggType = ISensor.aggPeriodNone;
		// Matching is exact and case-sensitive, so "aggPeriodDaily" selects ISensor.aggPeriodDaily
		// while "AggPeriodDaily" falls to the error branch.
		if (aggPeriodType.equals("aggPeriodNone"))
		{
			aggType = ISensor.aggPeriodNone;
		}
		else if (aggPeriodType.equals("aggPeriodHourly"))
		{
			aggType = ISensor.aggPeriodHourly;
		}
		else if (aggPeriodType.equals("aggPeriodDaily"))
		{
			aggType = ISensor.aggPeriodDaily;
		}
		else if (aggPeriodType.equals("aggPeriodMonthly"))
		{
			aggType = ISensor.aggPeriodMonthly;
		}
		else
		{
			// TODO: logging invalid aggregation type
			try
			{
				throw new InternalJalreLinException(
					new StringBuffer()
						.append(
							"[Temporal Error Message] Unknown Aggregation Type -- it must be one of {aggPeriodNone, aggPeriodHourly, aggPeriodDaily, aggPeriodMonthly}.")
						.toString());
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		// FIXME: add assertion - check time interval

		AbstractData data = sensor.getArchiveData(aggType, sUnixTime, eUnixTime);
		if (data == null)
		{
			try
			{
				throw new InternalJalreLinException(new StringBuffer().append(
					"Sensor data on id=\"").append(id).append("\" is invalid.")
					.toString());
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		Document doc = Xml.newDocument();
		Element root = data.getXml(doc);
		if (root == null)
		{
			try
			{
				throw new InternalJalreLinException("XML Generation Error");
			}
			catch (Exception e)
			{
				// TODO: logging
				return e.getMessage();
			}
		}

		return Xml.toString(root);
	}

	/**
	 * The error message for a start or end that is missing or no W3C timestamp, else null.
	 */
	private static String invalidTimeRange(String start, String end)
	{
		// Only IllegalArgumentException from parse is absorbed; a parse that returns null is
		// handled the same way, and both lead to the message below.
		try
		{
			if (W3CTimestamp.parse(start) != null && W3CTimestamp.parse(end) != null)
				return null;
		}
		catch (IllegalArgumentException e)
		{
		}
		// A null bound appears in the message as the text null, since StringBuffer.append prints a
		// null String that way; the exception is built only to obtain its message.
		return new InternalJalreLinException(new StringBuffer("Invalid time range: start=\"").append(start)
			.append("\", end=\"").append(end).append("\"").toString()).getMessage();
	}
}
