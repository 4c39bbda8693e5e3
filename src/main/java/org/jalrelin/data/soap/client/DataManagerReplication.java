/*
 * Remote interface with three replication calls; the profile and archive calls take start and end
 * times as strings.
 */
package org.jalrelin.data.soap.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DataManagerReplication extends Remote {
	public String replicateProfile(String timeStart, String timeEnd) throws RemoteException;
	public String replicateLatestData() throws RemoteException;
	public String replicateArchiveData(String timeStart, String timeEnd)
	throws RemoteException;
}
