/*
 * Sends each upload as one string parameter, in0, under the operation named after the method, and
 * returns the reply string; the stub passes the data text as given, without parsing or checking
 * it.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the DataUpload200703_PortType port: see AbstractSoapBindingStub.
 */
public class DataUpload200703SoapBindingStub extends AbstractSoapBindingStub implements DataUpload200703_PortType {

	public DataUpload200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String uploadElement(String data) throws RemoteException {
		return invoke("uploadElement", data);
	}

	public String uploadCombined(String data) throws RemoteException {
		return invoke("uploadCombined", data);
	}

	public String uploadCollection(String data) throws RemoteException {
		return invoke("uploadCollection", data);
	}
}
