/*
 * Declares the remote calls of the ProfileManagement200703 port, each returning a string or
 * throwing RemoteException.
 */
package org.jalrelin.data.soap.client;

public interface ProfileManagement200703_PortType extends java.rmi.Remote {
    public java.lang.String getAvailableLocales() throws java.rmi.RemoteException;
    public java.lang.String getProfileSchema() throws java.rmi.RemoteException;
    /**
     * Takes only an id, unlike the data provider getProfile calls, which also take a time zone and
     * locale.
     */
    public java.lang.String getProfile(java.lang.String id) throws java.rmi.RemoteException;
    public java.lang.String getProfileAll(java.lang.String timezone, java.lang.String locale) throws java.rmi.RemoteException;
    public java.lang.String setProfile(java.lang.String profile) throws java.rmi.RemoteException;
    public java.lang.String updatePassword(java.lang.String id, java.lang.String oldPassword, java.lang.String newPassword) throws java.rmi.RemoteException;
}
