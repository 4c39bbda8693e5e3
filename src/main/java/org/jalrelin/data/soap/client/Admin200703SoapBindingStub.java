/*
 * Maps each Admin200703 operation to one call of the inherited invoke, passing the operation name
 * and the method's arguments in order, and returns the reply string as the service sends it; a
 * RemoteException from the call reaches the caller unchanged.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the Admin200703_PortType port: see AbstractSoapBindingStub.
 */
public class Admin200703SoapBindingStub extends AbstractSoapBindingStub implements Admin200703_PortType {

	public Admin200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	/**
	 * The query goes out as the single parameter in0, typed as a string.
	 */
	public String search(String query) throws RemoteException {
		return invoke("search", query);
	}

	public String getSchema() throws RemoteException {
		return invoke("getSchema");
	}

	public String getProfileAll() throws RemoteException {
		return invoke("getProfileAll");
	}

	public String getNeighbor() throws RemoteException {
		return invoke("getNeighbor");
	}

	public String replicate() throws RemoteException {
		return invoke("replicate");
	}

	public String queryService(String ifName) throws RemoteException {
		return invoke("queryService", ifName);
	}
}
