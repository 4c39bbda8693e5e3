/*
 * Builds DataUpload200703SoapBindingStub clients for the DataUpload200703 port over the Axis
 * client Service. The endpoint address and WSDD service name are instance fields that each
 * stub-building call reads. getDataUpload200703() turns the address into a URL and hands it to
 * getDataUpload200703(URL), getPort(Class) builds the stub itself, and getPort(QName, Class)
 * chooses between those by the port's local name. setEndpointAddress reaches the address field
 * only for the one known port name.
 */
package org.jalrelin.data.soap.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class DataUpload200703ServiceLocator extends org.apache.axis.client.Service implements org.jalrelin.data.soap.client.DataUpload200703Service {

    public DataUpload200703ServiceLocator() {
    }

    public DataUpload200703ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Passes the WSDL location and service QName to Axis; failures there come back as
     * ServiceException.
     */
    public DataUpload200703ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DataUpload200703
    private java.lang.String DataUpload200703_address =
        "http://soap-primary.example/axis/services/DataUpload200703";

    public java.lang.String getDataUpload200703Address() {
        return DataUpload200703_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String DataUpload200703WSDDServiceName = "DataUpload200703";

    public java.lang.String getDataUpload200703WSDDServiceName() {
        return DataUpload200703WSDDServiceName;
    }

    /**
     * Later stubs from getDataUpload200703(URL) and getPort(Class) take this as their port name;
     * getPort(QName, Class) overrides it for names that do not match.
     */
    public void setDataUpload200703WSDDServiceName(java.lang.String name) {
        DataUpload200703WSDDServiceName = name;
    }

    /**
     * Parses the field as it stands now and wraps a MalformedURLException in ServiceException.
     */
    public org.jalrelin.data.soap.client.DataUpload200703_PortType getDataUpload200703() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(DataUpload200703_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDataUpload200703(endpoint);
    }

    /**
     * Uses the given URL and ignores the stored address. If the stub constructor raises AxisFault,
     * the method returns null instead of throwing, so a null result means construction failed.
     */
    public org.jalrelin.data.soap.client.DataUpload200703_PortType getDataUpload200703(java.net.URL portAddress) throws ServiceException {
        try {
            DataUpload200703SoapBindingStub _stub = new DataUpload200703SoapBindingStub(portAddress, this);
            _stub.setPortName(getDataUpload200703WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Stores the string unchecked; parsing waits until the next stub is built.
     */
    public void setDataUpload200703EndpointAddress(java.lang.String address) {
        DataUpload200703_address = address;
    }


    // Use to get a proxy class for DataUpload200703
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // True only for DataUpload200703_PortType and its subtypes:
            // DataUpload200703_PortType.class matches, but java.rmi.Remote.class does not and
            // reaches the exception below. Any Throwable here, including a malformed address or an
            // AxisFault, becomes a ServiceException, unlike the null returned by
            // getDataUpload200703(URL).
            if (org.jalrelin.data.soap.client.DataUpload200703_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                DataUpload200703SoapBindingStub _stub = new DataUpload200703SoapBindingStub(new java.net.URL(DataUpload200703_address), this);
                _stub.setPortName(getDataUpload200703WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Use to get a proxy class for DataUpload200703
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a name, the interface alone decides.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Compares the local part only; a match uses the stored address and WSDD name and never
        // looks at serviceEndpointInterface.
        if ("DataUpload200703".equals(inputPortName)) {
            return getDataUpload200703();
        }
        else  {
            // Any other name must still come with a matching interface, and the resulting stub is
            // renamed to the caller's full QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName on each call, with a fixed namespace that address changes do not affect.
        return new javax.xml.namespace.QName("http://soap-primary.example/axis/services/DataUpload200703", "DataUpload200703Service");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The first call builds a one-element set; later calls iterate that same set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://soap-primary.example/axis/services/DataUpload200703", "DataUpload200703"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {

// Exact, case-sensitive comparison; null or any other name throws.
if ("DataUpload200703".equals(portName)) {
            setDataUpload200703EndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws ServiceException {
        // The namespace is discarded, so only the local part must equal DataUpload200703; a null
        // portName fails on getLocalPart before delegation.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
