/*
 * Answers queries by running one database command per call and returning its result rendered as an
 * XML string. Most methods share one sequence: log a begin event, turn the timezone ID into a
 * TimeZone, build the command, post it to the DatabaseAdapter singleton, and if it succeeded,
 * render the command's AbstractData into a fresh DOM Document and serialize the root element.
 * Failures never leave a method as exceptions; the caller gets an error message through the same
 * String return, so a result can only be told apart by its content. A command that neither
 * succeeds nor throws reaches a trailing block that returns the message of an
 * InternalJalreLinException built from "unknown".
 */
package org.jalrelin.data.srv;

import java.util.Calendar;
import java.util.TimeZone;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAggDayCommand;
import org.jalrelin.data.db.GetAggHourCommand;
import org.jalrelin.data.db.GetAggMonthCommand;
import org.jalrelin.data.db.GetArchiveCombinedDataCommand;
import org.jalrelin.data.db.GetLatestDataAllCommand;
import org.jalrelin.data.db.GetLatestDataByAreaRectCommand;
import org.jalrelin.data.db.GetLatestDataCommand;
import org.jalrelin.data.db.GetViewProfileAllCommand;
import org.jalrelin.data.db.GetViewProfileArchiveCommand;
import org.jalrelin.data.db.GetViewProfileByAreaRectCommand;
import org.jalrelin.data.db.GetViewProfileCommand;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances carry no fields, so one object can serve any number of calls; every method builds its
 * own command and Document.
 */
public class DataProvider200703
{
	/**
	 * No setup happens at construction; the adapter and commands are obtained inside each call, so
	 * construction itself does nothing that could fail.
	 */
	public DataProvider200703()
	{
	}

	/**
	 * Returns the profile schema as XML. On failure it returns the message of the JalreLinException
	 * or of an InternalJalreLinException that wraps any other exception.
	 */
	public String getProfileSchema()
	{
		// Begin, end and error events use the same key prefix with a different suffix, so a call's
		// events can be paired in the log; the begin event carries no detail.
		LogManager.postNormal("service.DataProvider200703.getProfileSchema.begin",
			null);

		try
		{
			// The command is only posted; whether it worked is read back from the command object
			// afterwards, not from anything postCommand returns.
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			// Unlike the other methods, the command comes from CommandFactory and takes no
			// timezone or locale, and this method itself takes no parameters.
			IDbCommand command = CommandFactory.createGetProfileSchemaCommand();
			db.postCommand(command);
			// On false the if is skipped without any exception, which falls out of the try and
			// into the unknown-error block below.
			if (command.succeeded())
			{
				// Each call gets a new Document, which is passed to getXml to build the root
				// element; Xml.toString then serializes that root rather than the document.
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				// Serialization happens before the end event, so a failure in Xml.toString is
				// reported through a catch branch and never logged as end.
				String retXml = Xml.toString(root);

				LogManager.postNormal("service.DataProvider200703.getProfileSchema.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			// A JalreLinException message is logged and returned as it stands, with no wrapping.
			String msg = e.getMessage();
			LogManager.postError("service.DataProvider200703.getProfileSchema.error",
				msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			// Any other exception is wrapped in an InternalJalreLinException; the log records the
			// raw message while the caller receives the wrapper's message.
			LogManager.postError("service.DataProvider200703.getProfileSchema.error", e
				.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			// Reached only when succeeded() returned false without throwing; the fixed text
			// "unknown" is both logged and used to build the returned message.
			LogManager.postError("service.DataProvider200703.getProfileSchema.error",
				"unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Returns the latest data for every entry as one XML string; timezone and locale are only
	 * passed on to the command.
	 */
	public String getLatestDataAll(String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getLatestDataAll.begin",
			null);

		try
		{
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so
			// "Asia/Tokyo" yields that zone while a misspelled "Asia/Tokio" quietly yields GMT
			// instead of an error.
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetLatestDataAllCommand(tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal("service.DataProvider200703.getLatestDataAll.end",
					null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError("service.DataProvider200703.getLatestDataAll.error",
				msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataProvider200703.getLatestDataAll.error",
				e.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError("service.DataProvider200703.getLatestDataAll.error",
				"unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Same sequence as getLatestDataAll, restricted by id; the id goes to the command unchecked,
	 * so an unknown id shows up only through the command's success flag or an exception it throws.
	 */
	public String getLatestData(String id, String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getLatestData.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetLatestDataCommand(id, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal("service.DataProvider200703.getLatestData.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError("service.DataProvider200703.getLatestData.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataProvider200703.getLatestData.error", e
				.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError("service.DataProvider200703.getLatestData.error",
				"unknown");
			return exp.getMessage();
		}
	}

	/**
	 * The four edges are passed on exactly as received, with no range or ordering check in this
	 * method.
	 */
	public String getLatestDataByAreaRect(double north, double south, double east,
		double west, String timezone, String locale)
	{
		LogManager.postNormal(
			"service.DataProvider200703.getLatestDataByAreaRect.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			// Argument order must match the constructor's north, south, east, west order; swapping
			// two of them compiles silently since all four are double.
			IDbCommand command = new GetLatestDataByAreaRectCommand(north, south, east,
				west, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getLatestDataByAreaRect.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getLatestDataByAreaRect.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getLatestDataByAreaRect.error", e
					.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getLatestDataByAreaRect.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Returns hourly aggregates for one id between start and end; both bounds stay strings here
	 * and are interpreted by GetAggHourCommand, so if the command throws on a malformed bound the
	 * caller receives that as a returned message.
	 */
	public String getDataHourlyAggregated(String id, String start, String end,
		String timezone, String locale)
	{
		LogManager.postNormal(
			"service.DataProvider200703.getDataHourlyAggregated.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetAggHourCommand(id, start, end, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getDataHourlyAggregated.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getDataHourlyAggregated.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getDataHourlyAggregated.error", e
					.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getDataHourlyAggregated.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Daily counterpart of getDataHourlyAggregated, differing only in building a GetAggDayCommand;
	 * parameters and error handling are the same.
	 */
	public String getDataDailyAggregated(String id, String start, String end,
		String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getDataDailyAggregated.begin",
			null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetAggDayCommand(id, start, end, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getDataDailyAggregated.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getDataDailyAggregated.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getDataDailyAggregated.error", e
					.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getDataDailyAggregaed.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Monthly counterpart using GetAggMonthCommand, with the same parameters and the same begin,
	 * end and error logging.
	 */
	public String getDataMonthlyAggregated(String id, String start, String end,
		String timezone, String locale)
	{
		LogManager.postNormal(
			"service.DataProvider200703.getDataMonthlyAggregated.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetAggMonthCommand(id, start, end, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);

				// Logged before Xml.toString runs on the return line, so unlike the sibling
				// methods an exception during serialization here follows an end event in the log
				// and is then caught and returned as a message.
				LogManager.postNormal(
					"service.DataProvider200703.getDataMonthlyAggregated.end", null);
				return Xml.toString(root);
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getDataMonthlyAggregated.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getDataMonthlyAggregated.error", e
					.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getDataMonthlyAggregated.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Returns every view profile as one XML string through GetViewProfileAllCommand, with no id
	 * filter.
	 */
	public String getProfileAll(String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getProfileAll.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetViewProfileAllCommand(tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal("service.DataProvider200703.getProfileAll.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError("service.DataProvider200703.getProfileAll.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataProvider200703.getProfileAll.error", e
				.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError("service.DataProvider200703.getProfileAll.error",
				"unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Single-id counterpart of getProfileAll using GetViewProfileCommand; the id goes to the
	 * command unchecked.
	 */
	public String getProfile(String id, String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getProfile.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetViewProfileCommand(id, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal("service.DataProvider200703.getProfile.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError("service.DataProvider200703.getProfile.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataProvider200703.getProfile.error", e
				.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager
				.postError("service.DataProvider200703.getProfile.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Profile counterpart of getLatestDataByAreaRect: the same four edges, in the same order, go
	 * to GetViewProfileByAreaRectCommand.
	 */
	public String getProfileByAreaRect(double north, double south, double east,
		double west, String timezone, String locale)
	{
		LogManager.postNormal(
			"service.DataProvider200703.getProfileByAreaRect.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetViewProfileByAreaRectCommand(north, south, east,
				west, tz, locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getProfileByAreaRect.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getProfileByAreaRect.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getProfileByAreaRect.error", e.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getProfileByAreaRect.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Returns archived combined data for one id from start to end; like the aggregate methods it
	 * leaves both bounds as strings for the command to interpret.
	 */
	public String getArchiveCombinedData(String id, String start, String end,
		String timezone, String locale)
	{
		LogManager.postNormal(
			"service.DataProvider200703.getArchiveCombinedData.begin", null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetArchiveCombinedDataCommand(id, start, end, tz,
				locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getArchiveCombinedData.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getArchiveCombinedData.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getArchiveCombinedData.error", e
					.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getArchiveCombinedData.error", "unknown");
			return exp.getMessage();
		}
	}

	/**
	 * Unlike the other range methods, this one parses start and end itself and hands Calendar
	 * objects to the command, so timestamp parsing errors arise inside this method.
	 */
	public String getArchiveProfile(String id, String start, String end,
		String timezone, String locale)
	{
		LogManager.postNormal("service.DataProvider200703.getArchiveProfile.begin",
			null);

		try
		{
			TimeZone tz = TimeZone.getTimeZone(timezone);

			// Both bounds are parsed before the adapter is fetched, so a start or end that makes
			// parse throw ends the call before any command is posted; the resolved tz is not given
			// to parse but passed separately to the command.
			Calendar c_start = W3CTimestamp.parse(start);
			Calendar c_end = W3CTimestamp.parse(end);

			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetViewProfileArchiveCommand(id, c_start, c_end, tz,
				locale);
			db.postCommand(command);
			if (command.succeeded())
			{
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);

				LogManager.postNormal(
					"service.DataProvider200703.getArchiveProfile.end", null);
				return retXml;
			}
		}
		catch (JalreLinException e)
		{
			String msg = e.getMessage();
			LogManager.postError(
				"service.DataProvider200703.getArchiveProfile.error", msg);
			return msg;
		}
		catch (Exception e)
		{
			// convert to JalreLinException
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError(
				"service.DataProvider200703.getArchiveProfile.error", e.getMessage());
			return exp.getMessage();
		}

		{
			// unknown error case
			JalreLinException exp = new InternalJalreLinException("unknown");
			LogManager.postError(
				"service.DataProvider200703.getArchiveProfile.error", "unknown");
			return exp.getMessage();
		}
	}

}
