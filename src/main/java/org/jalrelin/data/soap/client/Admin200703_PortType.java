/*
 * Remote interface for the Admin200703 SOAP port. It has six operations, each returning a String
 * result and declaring RemoteException for transport or server failures.
 */
package org.jalrelin.data.soap.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Admin200703_PortType extends Remote {
    public String search(String query)
            throws RemoteException;

    public String getSchema()
            throws RemoteException;

    public String getProfileAll()
            throws RemoteException;

    public String getNeighbor()
            throws RemoteException;

    public String replicate()
            throws RemoteException;

    public String queryService(String ifName)
            throws RemoteException;
}
