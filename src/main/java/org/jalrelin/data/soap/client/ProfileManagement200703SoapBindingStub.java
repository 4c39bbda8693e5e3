/*
 * Maps each profile-management operation to invoke with the method's name and its string arguments
 * in order, and returns the reply string. No argument is checked or transformed before it is sent.
 */
package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;

/**
 * Client stub of the ProfileManagement200703_PortType port: see AbstractSoapBindingStub.
 */
public class ProfileManagement200703SoapBindingStub extends AbstractSoapBindingStub implements ProfileManagement200703_PortType {

	public ProfileManagement200703SoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		super(endpointURL, service);
	}

	public String getAvailableLocales() throws RemoteException {
		return invoke("getAvailableLocales");
	}

	public String getProfileSchema() throws RemoteException {
		return invoke("getProfileSchema");
	}

	public String getProfile(String id) throws RemoteException {
		return invoke("getProfile", id);
	}

	public String getProfileAll(String timezone, String locale) throws RemoteException {
		return invoke("getProfileAll", timezone, locale);
	}

	public String setProfile(String profile) throws RemoteException {
		return invoke("setProfile", profile);
	}

	/**
	 * id, oldPassword and newPassword go out as in0, in1 and in2, so swapping the last two
	 * arguments swaps them in the request.
	 */
	public String updatePassword(String id, String oldPassword, String newPassword) throws RemoteException {
		return invoke("updatePassword", id, oldPassword, newPassword);
	}
}
