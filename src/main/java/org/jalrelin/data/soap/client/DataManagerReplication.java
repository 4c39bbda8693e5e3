package org.jalrelin.data.soap.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote replication operations; every call returns its result as a String.
 */
public interface DataManagerReplication extends Remote {
	public String replicateProfile(String param1, String param2) throws RemoteException;
	public String replicateLatestData() throws RemoteException;
	public String replicateArchiveData(String param1, String param2)
	throws RemoteException;
}
