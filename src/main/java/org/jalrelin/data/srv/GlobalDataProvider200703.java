package org.jalrelin.data.srv;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.query.ParserFactory;
import org.jalrelin.data.query.resolve.GetArchiveCombinedDataRetriever;
import org.jalrelin.data.query.resolve.GetArchiveProfileRetriever;
import org.jalrelin.data.query.resolve.GetDataDailyAggregatedRetriever;
import org.jalrelin.data.query.resolve.GetDataHourlyAggregatedRetriever;
import org.jalrelin.data.query.resolve.GetDataMonthlyAggregatedRetriever;
import org.jalrelin.data.query.resolve.GetLatestDataAllRetriever;
import org.jalrelin.data.query.resolve.GetLatestDataByAreaRectRetriever;
import org.jalrelin.data.query.resolve.GetLatestDataRetriever;
import org.jalrelin.data.query.resolve.GetProfileAllRetriever;
import org.jalrelin.data.query.resolve.GetProfileByAreaRectRetriever;
import org.jalrelin.data.query.resolve.GetProfileRetriever;
import org.jalrelin.data.query.resolve.QueryResolver;
import org.jalrelin.data.query.resolve.RetrieveManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the GlobalDataProvider service.<br>
 */
public class GlobalDataProvider200703 {
	
	/**
	 * Get the latest profile schema information
	 * @return XML data or error message
	 */
	public String getProfileSchema() {

		// Every call logs a begin event here, and every exit path logs either an end event or an
		// error event under the same method prefix.
		LogManager.postNormal("service.GlobalDataProvider200703.getProfileSchema.begin", null);

		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			// The schema request takes no parameters, so its command is built directly rather than
			// through a retriever.
			IDbCommand command = CommandFactory.createGetProfileSchemaCommand();
			db.postCommand(command);

			// A command that completes without an exception but reports failure falls through to
			// the "unknown" error below.
			if (command.succeeded()) {
				// A fresh document serves only as the factory for the result's XML nodes.
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);

				String retXml = Xml.toString(root);
				LogManager.postNormal("service.GlobalDataProvider200703.getProfileSchema.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getProfileSchema.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getProfileSchema.error", e.getMessage());
			return exp.getMessage();
		}

		// Reached only when the command reported failure without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getProfileSchema.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get all latest data from the service
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getLatestDataAll(
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getLatestDataAll.begin", null);
		
		try {
			// The timezone and locale ids are passed through unchecked. Any validation of them
			// happens inside the retriever.
			GetLatestDataAllRetriever retriever = new GetLatestDataAllRetriever(timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result is not treated as an empty answer; it falls through to the "unknown"
			// error below.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				// A new document is created on each call only to host the serialized nodes.
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getLatestDataAll.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getLatestDataAll.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getLatestDataAll.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getLatestDataAll.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Gets the latest data of a species attached to a device
	 * @param id the instance id that combines the species and device information. 
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getLatestData(
			String id,
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getLatestData.begin", null);
		
		try {
			// The id combines the species and device information. It is passed through unchecked,
			// so validation of it is left to the retriever.
			GetLatestDataRetriever retriever = new GetLatestDataRetriever(id, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result falls through to the "unknown" error rather than returning empty XML.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getLatestData.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getLatestData.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getLatestData.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getLatestData.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Gets the latest data of a area from the service
	 * @param north north bound of the area. The unit is degree.
	 * @param south south bound of the area. The unit is degree.
	 * @param east east bound of the area. The unit is degree.
	 * @param west west bound of the area. The unit is degree.
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getLatestDataByAreaRect(
			double north, 
			double south, 
			double east, 
			double west, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getLatestDataByAreaRect.begin", null);
		
		try {
			// The bounds are passed in degrees in north, south, east, west order. This method
			// neither checks nor swaps them, so that order must match the retriever's constructor.
			GetLatestDataByAreaRectRetriever retriever = new GetLatestDataByAreaRectRetriever(north, south, east, west, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result falls through to the "unknown" error.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getLatestDataByAreaRect.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getLatestDataByAreaRect.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getLatestDataByAreaRect.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getLatestDataByAreaRect.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get the hourly aggregeate data of a species attach to a device 
	 * @param id the instance id that combines the species and device information. 
	 * @param startDate the start date string
	 * @param endDate the end date string
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getDataHourlyAggregated(
			String id, 
			String startDate, 
			String endDate, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getDataHourlyAggregated.begin", null);
		
		try {
			// The start and end dates are passed as raw strings. Parsing them, and checking that
			// start comes before end, is left to the retriever.
			GetDataHourlyAggregatedRetriever retriever = new GetDataHourlyAggregatedRetriever(id, startDate, endDate, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result falls through to the "unknown" error.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getDataHourlyAggregated.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getDataHourlyAggregated.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getDataHourlyAggregated.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getDataHourlyAggregated.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get the daily aggregeate data of a species attach to a device. 
	 * @param id the instance id that combines the species and device information. 
	 * @param startDate the start date string
	 * @param endDate the end date string
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information 
	 * @return XML formatted data. 
	 */
	public String getDataDailyAggregated(
			String id, 
			String startDate, 
			String endDate, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getDataDailyAggregated.begin", null);
		
		try {
			// The date strings are forwarded unparsed. Only the retriever type distinguishes this
			// daily aggregation from the hourly and monthly ones.
			GetDataDailyAggregatedRetriever retriever = new GetDataDailyAggregatedRetriever(id, startDate, endDate, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getDataDailyAggregated.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getDataDailyAggregated.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getDataDailyAggregated.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getDataDailyAggregated.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get the monthly aggregeate data of a species attach to a device. 
	 * @param id the instance id that combines the species and device information. 
	 * @param startDate the start date string
	 * @param endDate the end date string
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getDataMonthlyAggregated(
			String id, 
			String startDate, 
			String endDate, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getDataMonthlyAggregated.begin", null);
		
		try {
			// The date strings are forwarded unparsed to the monthly retriever.
			GetDataMonthlyAggregatedRetriever retriever = new GetDataMonthlyAggregatedRetriever(id, startDate, endDate, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getDataMonthlyAggregated.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getDataMonthlyAggregated.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getDataMonthlyAggregated.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getDataMonthlyAggregated.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get all the latest profiles from the service. 
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information 
	 * @return XML formatted data. 
	 */
	public String getProfileAll(
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getProfileAll.begin", null);
		
		try {
			// The timezone and locale ids are passed through, with no area or id filter.
			GetProfileAllRetriever retriever = new GetProfileAllRetriever(timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result falls through to the "unknown" error.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getProfileAll.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getProfileAll.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getProfileAll.error", e.getMessage());
			return exp.getMessage();
		}

		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getProfileAll.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get the latest profile of a species attached to a device
	 * @param id the instance id that combines the species and device information. 
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getProfile(
			String id, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getProfile.begin", null);
		
		try {
			// The instance id is forwarded unchecked to the profile retriever.
			GetProfileRetriever retriever = new GetProfileRetriever(id, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getProfile.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getProfile.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getProfile.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getProfile.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Get the latest profile of a area from the service.
	 * @param north north bound of the area. The unit is degree.
	 * @param south south bound of the area. The unit is degree.
	 * @param east east bound of the area. The unit is degree.
	 * @param west west bound of the area. The unit is degree.
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getProfileByAreaRect(
			double north, 
			double south, 
			double east, 
			double west, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getProfileByAreaRect.begin", null);
		
		try {
			// The bounds must keep the north, south, east, west order expected by the retriever.
			// They are not validated here.
			GetProfileByAreaRectRetriever retriever = new GetProfileByAreaRectRetriever(north, south, east, west, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getProfileByAreaRect.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getProfileByAreaRect.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getProfileByAreaRect.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getProfileByAreaRect.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Gets the archive data of a species and device combination.
	 * @param id the instance id that combines the species and device information. 
	 * @param startDate the start date string
	 * @param endDate the end date string
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getArchiveCombinedData(
			String id, 
			String startDate, 
			String endDate, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getArchiveCombinedData.begin", null);
		
		try {
			// The id and date range are forwarded unparsed to the archive retriever.
			GetArchiveCombinedDataRetriever retriever = new GetArchiveCombinedDataRetriever(id, startDate, endDate, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			// A null result falls through to the "unknown" error.
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getArchiveCombinedData.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getArchiveCombinedData.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getArchiveCombinedData.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getArchiveCombinedData.error", "unknown");
		return exp.getMessage();
	}
	 
	/**
	 * Gets the archive profile of a species and device combination.
	 * @param id the instance id that combines the species and device information. 
	 * @param startDate the start date string
	 * @param endDate the end date string
	 * @param timezoneId the id of time zone to transform the time
	 * @param localeId the id of locale to transform the locale relavtive information
	 * @return XML formatted data. 
	 */
	public String getArchiveProfile(
			String id, 
			String startDate, 
			String endDate, 
			String timezoneId,
			String localeId) {
		
		LogManager.postNormal("service.GlobalDataProvider200703.getArchiveProfile.begin", null);
		
		try {
			// The id and date range are forwarded unparsed to the archive profile retriever.
			GetArchiveProfileRetriever retriever = new GetArchiveProfileRetriever(id, startDate, endDate, timezoneId, localeId);
			RetrieveManager rm = RetrieveManager.getInstance();
			AbstractData data = rm.retrieve(retriever);
			
			if (data != null) {
				Document doc = Xml.newDocument();
				String retXml = Xml.toString(data.getXml(doc));

				LogManager.postNormal("service.GlobalDataProvider200703.getArchiveProfile.end", null);
				
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.getArchiveProfile.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.getArchiveProfile.error", e.getMessage());
			return exp.getMessage();
		}
		
		// Reached only when the retriever produced null without throwing.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.GlobalDataProvider200703.getArchiveProfile.error", "unknown");
		return exp.getMessage();
	}

	/**
	 * Performs a search operation on the service to find the matched ids for further information exchange
	 * @param query query element containing the search requirements
	 * @return query response element containing the detail information
	 */
	public String search(String query) {

		// Every call logs a begin event, and every exit path logs either an end event or an error
		// event.
		LogManager.postNormal("service.GlobalDataProvider200703.search.begin", null);
		
		try {
			// Parse the xml to a query data structure
			Document doc = Xml.parseXml(query);
			// A document without a root element reaches the parser as null; any resulting
			// exception is returned through the generic catch.
			Element xml = doc.getDocumentElement();
			
			// This ParserFactory comes from the query package, not the expr factory used by
			// DataUpload200703, so "query" is looked up in that registry.
			AbstractParser parser = ParserFactory.getInstance().get("query");
			AbstractData queryData = parser.parse(xml);
			
			// Resolves the result data and generate a query response data
			QueryResolver resolver = QueryResolver.getInstance();
			// The resolver receives both the parsed query and the original text.
			AbstractData queryResponse = resolver.resolve(queryData, query);
			
			// Serialize to string
			String response = Xml.toString(queryResponse.getXml(doc));
			
			// Unlike the other methods, search has no null check and no "unknown" fallthrough. A
			// null response fails during serialization and is returned through the generic catch.
			LogManager.postNormal("service.GlobalDataProvider200703.search.end", null);
			
			return response;
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.GlobalDataProvider200703.search.error", msg);
			return msg;
		} catch (Exception e) {
			// Parse failures of the request XML also end here, and are returned as a wrapped
			// message instead of being thrown.
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.GlobalDataProvider200703.search.error", e.getMessage());
			return exp.getMessage();
		}
	}
}
