/*
 * Declares lookup of the ProfileManagement200703 port: its address, a stub at that address, or a
 * stub at a caller-given URL.
 */
package org.jalrelin.data.soap.client;

public interface ProfileManagement200703Service extends javax.xml.rpc.Service {
    public java.lang.String getProfileManagement200703Address();

    public org.jalrelin.data.soap.client.ProfileManagement200703_PortType getProfileManagement200703() throws javax.xml.rpc.ServiceException;

    public org.jalrelin.data.soap.client.ProfileManagement200703_PortType getProfileManagement200703(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
