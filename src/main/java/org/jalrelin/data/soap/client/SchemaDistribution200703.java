/*
 * Declares two no-argument remote calls, each returning a string.
 */
package org.jalrelin.data.soap.client;

public interface SchemaDistribution200703 extends java.rmi.Remote {
    public java.lang.String getProfileSchema() throws java.rmi.RemoteException;
    public java.lang.String getLocaleSchema() throws java.rmi.RemoteException;
}
