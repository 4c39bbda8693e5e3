package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the GlobalDataProvider200703_PortType port: see AbstractSoapBindingStub.
 */
public class GlobalDataProvider200703SoapBindingStub extends AbstractSoapBindingStub implements GlobalDataProvider200703_PortType {

	public GlobalDataProvider200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String getProfileSchema() throws RemoteException {
		return invoke("getProfileSchema");
	}

	public String getLatestDataAll(String offset, String limit) throws RemoteException {
		return invoke("getLatestDataAll", offset, limit);
	}

	public String getLatestData(String dataType, String areaId, String count) throws RemoteException {
		return invoke("getLatestData", dataType, areaId, count);
	}

	public String getLatestDataByAreaRect(double SWlong, double SWlat, double NElong, double NElat, String dataType, String offset) throws RemoteException {
		return invoke("getLatestDataByAreaRect", SWlong, SWlat, NElong, NElat, dataType, offset);
	}

	public String getDataHourlyAggregated(String areaId, String date, String offset, String limit, String dataType) throws RemoteException {
		return invoke("getDataHourlyAggregated", areaId, date, offset, limit, dataType);
	}

	public String getDataDailyAggregated(String areaId, String month, String offset, String limit, String dataType) throws RemoteException {
		return invoke("getDataDailyAggregated", areaId, month, offset, limit, dataType);
	}

	public String getDataMonthlyAggregated(String areaId, String year, String offset, String limit, String dataType) throws RemoteException {
		return invoke("getDataMonthlyAggregated", areaId, year, offset, limit, dataType);
	}

	public String getProfileAll(String offset, String limit) throws RemoteException {
		return invoke("getProfileAll", offset, limit);
	}

	public String getProfileByAreaRect(double SWlong, double SWlat, double NElong, double NElat, String offset, String limit) throws RemoteException {
		return invoke("getProfileByAreaRect", SWlong, SWlat, NElong, NElat, offset, limit);
	}

	public String getArchiveCombinedData(String areaId, String starttime, String endtime, String offset, String limit) throws RemoteException {
		return invoke("getArchiveCombinedData", areaId, starttime, endtime, offset, limit);
	}

	public String getArchiveProfile(String areaId, String starttime, String endtime, String offset, String limit) throws RemoteException {
		return invoke("getArchiveProfile", areaId, starttime, endtime, offset, limit);
	}

	public String getProfile(String areaId, String starttime, String endtime) throws RemoteException {
		return invoke("getProfile", areaId, starttime, endtime);
	}

	public String search(String key) throws RemoteException {
		return invoke("search", key);
	}
}
