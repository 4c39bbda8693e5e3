package org.jalrelin.data.soap.client;

/**
 * All three upload calls take the XML document as one string and return the service's reply as a
 * string.
 */
public interface DataUpload200703_PortType extends java.rmi.Remote {

/**
 * Upload xml which includes single element
 */
    public java.lang.String uploadElement(java.lang.String data) throws java.rmi.RemoteException;

/**
 * Upload xml which includes combined element
 */
    public java.lang.String uploadCombined(java.lang.String data) throws java.rmi.RemoteException;

/**
 * Upload xml which includes combined and/or element
 */
    public java.lang.String uploadCollection(java.lang.String data) throws java.rmi.RemoteException;
}
