/*
 * Turns each DataProvider200703 operation into one invoke call named after the method. The Java
 * arguments are passed in declaration order, so the positions in0, in1, ... match the port type.
 * GlobalDataProvider200703SoapBindingStub extends this class, reuses these methods and adds
 * search.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the DataProvider200703_PortType port: see AbstractSoapBindingStub.
 */
public class DataProvider200703SoapBindingStub extends AbstractSoapBindingStub implements DataProvider200703_PortType {

	public DataProvider200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String getProfileSchema() throws RemoteException {
		return invoke("getProfileSchema");
	}

	public String getLatestDataAll(String timezone, String locale) throws RemoteException {
		return invoke("getLatestDataAll", timezone, locale);
	}

	public String getLatestData(String id, String timezone, String locale) throws RemoteException {
		return invoke("getLatestData", id, timezone, locale);
	}

	/**
	 * The four bounds are autoboxed to Double, so invoke declares in0 to in3 as xsd:double, and
	 * timezone and locale follow as the strings in4 and in5. The order north, south, east, west
	 * fixes which parameter each bound is sent as.
	 */
	public String getLatestDataByAreaRect(double north, double south, double east, double west, String timezone, String locale) throws RemoteException {
		return invoke("getLatestDataByAreaRect", north, south, east, west, timezone, locale);
	}

	/**
	 * The three aggregated queries differ only in operation name. id, start and end go out as the
	 * strings in0 to in2, and the start and end text is passed through without being parsed here.
	 */
	public String getDataHourlyAggregated(String id, String start, String end, String timezone, String locale) throws RemoteException {
		return invoke("getDataHourlyAggregated", id, start, end, timezone, locale);
	}

	public String getDataDailyAggregated(String id, String start, String end, String timezone, String locale) throws RemoteException {
		return invoke("getDataDailyAggregated", id, start, end, timezone, locale);
	}

	public String getDataMonthlyAggregated(String id, String start, String end, String timezone, String locale) throws RemoteException {
		return invoke("getDataMonthlyAggregated", id, start, end, timezone, locale);
	}

	public String getProfileAll(String timezone, String locale) throws RemoteException {
		return invoke("getProfileAll", timezone, locale);
	}

	public String getProfileByAreaRect(double north, double south, double east, double west, String timezone, String locale) throws RemoteException {
		return invoke("getProfileByAreaRect", north, south, east, west, timezone, locale);
	}

	public String getArchiveCombinedData(String id, String start, String end, String timezone, String locale) throws RemoteException {
		return invoke("getArchiveCombinedData", id, start, end, timezone, locale);
	}

	public String getArchiveProfile(String id, String start, String end, String timezone, String locale) throws RemoteException {
		return invoke("getArchiveProfile", id, start, end, timezone, locale);
	}

	public String getProfile(String id, String timezone, String locale) throws RemoteException {
		return invoke("getProfile", id, timezone, locale);
	}
}
