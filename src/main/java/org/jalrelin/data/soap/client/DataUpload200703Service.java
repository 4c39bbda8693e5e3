/*
 * Declares how callers obtain the DataUpload200703 port: the configured address, a stub at that
 * address, or a stub at a caller-supplied URL.
 */
package org.jalrelin.data.soap.client;

public interface DataUpload200703Service extends javax.xml.rpc.Service {
    public java.lang.String getDataUpload200703Address();

    public org.jalrelin.data.soap.client.DataUpload200703_PortType getDataUpload200703() throws javax.xml.rpc.ServiceException;

    public org.jalrelin.data.soap.client.DataUpload200703_PortType getDataUpload200703(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
