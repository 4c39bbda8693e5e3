/*
 * Fetches the profile and locale schemas, each through one invoke call with no parameters, named
 * after the method; the reply string is returned as sent.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the SchemaDistribution200703 port: see AbstractSoapBindingStub.
 */
public class SchemaDistributionSoapBindingStub extends AbstractSoapBindingStub implements SchemaDistribution200703 {

	public SchemaDistributionSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String getProfileSchema() throws RemoteException {
		return invoke("getProfileSchema");
	}

	public String getLocaleSchema() throws RemoteException {
		return invoke("getLocaleSchema");
	}
}
