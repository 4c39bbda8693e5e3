/*
 * Declares the lookup contract for the GlobalDataProvider200703 port, returning
 * GlobalDataProvider200703_PortType stubs from the configured address or from a given URL.
 */
package org.jalrelin.data.soap.client;

public interface GlobalDataProvider200703Service extends javax.xml.rpc.Service {
    public java.lang.String getGlobalDataProvider200703Address();

    public org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType getGlobalDataProvider200703() throws javax.xml.rpc.ServiceException;

    public org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType getGlobalDataProvider200703(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
