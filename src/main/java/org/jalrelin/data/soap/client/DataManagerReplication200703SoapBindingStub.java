/*
 * Forwards each replication operation to invoke under its own name, and returns the reply string
 * unchanged.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the DataManagerReplication port: see AbstractSoapBindingStub.
 */
public class DataManagerReplication200703SoapBindingStub extends AbstractSoapBindingStub implements DataManagerReplication {

	public DataManagerReplication200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	/**
	 * timeStart is sent as in0 and timeEnd as in1. A null bound is still declared as a string,
	 * because only Double arguments are declared as doubles.
	 */
	public String replicateProfile(String timeStart, String timeEnd) throws RemoteException {
		return invoke("replicateProfile", timeStart, timeEnd);
	}

	public String replicateLatestData() throws RemoteException {
		return invoke("replicateLatestData");
	}

	public String replicateArchiveData(String timeStart, String timeEnd) throws RemoteException {
		return invoke("replicateArchiveData", timeStart, timeEnd);
	}
}
