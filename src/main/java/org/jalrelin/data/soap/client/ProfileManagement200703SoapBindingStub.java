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

	public String getProfile(String areaId) throws RemoteException {
		return invoke("getProfile", areaId);
	}

	public String getProfileAll(String offset, String limit) throws RemoteException {
		return invoke("getProfileAll", offset, limit);
	}

	public String setProfile(String profXml) throws RemoteException {
		return invoke("setProfile", profXml);
	}

	public String updatePassword(String userName, String oldPassword, String newPassword) throws RemoteException {
		return invoke("updatePassword", userName, oldPassword, newPassword);
	}
}
