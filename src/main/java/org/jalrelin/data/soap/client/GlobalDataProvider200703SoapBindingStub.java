/*
 * Inherits every DataProvider200703 call and adds search, which sends the query as its only string
 * parameter. The namespace of all calls comes from the service given to the constructor.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the GlobalDataProvider200703 port: the DataProvider200703 operations and search.
 */
public class GlobalDataProvider200703SoapBindingStub extends DataProvider200703SoapBindingStub
	implements GlobalDataProvider200703_PortType {

	public GlobalDataProvider200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String search(String query) throws RemoteException {
		return invoke("search", query);
	}
}
