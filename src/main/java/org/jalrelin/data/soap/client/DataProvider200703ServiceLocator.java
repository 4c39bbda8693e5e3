/*
 * Hands out client stubs for the DataProvider200703 SOAP port on top of the Axis client Service.
 * Two mutable fields, the endpoint address and the WSDD service name, are read by each
 * stub-building path. getDataProvider200703() parses the address into a URL and passes it to the
 * URL overload, which builds a DataProvider200703SoapBindingStub bound to this locator and names
 * its port. getPort(Class) repeats those steps itself, and getPort(QName, Class) routes to one of
 * them by the QName's local part. The setters change what later stub-building calls read.
 */
package org.jalrelin.data.soap.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class DataProvider200703ServiceLocator extends org.apache.axis.client.Service implements org.jalrelin.data.soap.client.DataProvider200703Service {

    public DataProvider200703ServiceLocator() {
    }

    public DataProvider200703ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets Axis load service metadata from the given WSDL location for the named service; a
     * failure there surfaces as the ServiceException.
     */
    public DataProvider200703ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DataProvider200703
    private java.lang.String DataProvider200703_address =
        "http://localhost/axis/services/DataProvider200703";

    /**
     * Returns the address string as currently stored, which setDataProvider200703EndpointAddress
     * or setEndpointAddress may have replaced.
     */
    public java.lang.String getDataProvider200703Address() {
        return DataProvider200703_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String DataProvider200703WSDDServiceName = "DataProvider200703";

    public java.lang.String getDataProvider200703WSDDServiceName() {
        return DataProvider200703WSDDServiceName;
    }

    /**
     * The name set here becomes the port name of each stub built afterwards by
     * getDataProvider200703(URL) and getPort(Class).
     */
    public void setDataProvider200703WSDDServiceName(java.lang.String name) {
        DataProvider200703WSDDServiceName = name;
    }

    /**
     * Reads the stored address at call time; a malformed string, such as one set without a scheme,
     * is wrapped in a ServiceException instead of escaping as MalformedURLException.
     */
    public org.jalrelin.data.soap.client.DataProvider200703_PortType getDataProvider200703() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(DataProvider200703_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDataProvider200703(endpoint);
    }

    /**
     * Ignores the stored address and uses portAddress as given, with this locator as the stub's
     * service and the current WSDD name as its port name. An AxisFault from the stub constructor
     * is swallowed and null is returned, so callers must check the result for null rather than
     * wait for an exception.
     */
    public org.jalrelin.data.soap.client.DataProvider200703_PortType getDataProvider200703(java.net.URL portAddress) throws ServiceException {
        try {
            DataProvider200703SoapBindingStub _stub = new DataProvider200703SoapBindingStub(portAddress, this);
            _stub.setPortName(getDataProvider200703WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * No validation happens here; the string is only parsed when a stub is next built, so a bad
     * address shows up then as a ServiceException.
     */
    public void setDataProvider200703EndpointAddress(java.lang.String address) {
        DataProvider200703_address = address;
    }


    // Use to get a proxy class for DataProvider200703
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom is true for DataProvider200703_PortType itself or any subtype, so a
            // subinterface matches while a supertype such as java.rmi.Remote falls through to the
            // exception below. Because the URL and stub are built inline, a malformed address or
            // an AxisFault lands in the Throwable handler and becomes a ServiceException, not a
            // null result.
            if (org.jalrelin.data.soap.client.DataProvider200703_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                DataProvider200703SoapBindingStub _stub = new DataProvider200703SoapBindingStub(new java.net.URL(DataProvider200703_address), this);
                _stub.setPortName(getDataProvider200703WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Use to get a proxy class for DataProvider200703
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null portName skips name matching and picks the stub by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared; the namespace plays no part.
        String inputPortName = portName.getLocalPart();
        // On a match serviceEndpointInterface is not consulted and the stub keeps the WSDD service
        // name as its port name.
        if ("DataProvider200703".equals(inputPortName)) {
            return getDataProvider200703();
        }
        else  {
            // Otherwise the interface chooses the stub and the caller's full QName replaces its
            // port name; for example, local part Foo with DataProvider200703_PortType.class yields
            // a stub at the stored address named Foo.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Built fresh on each call; its namespace is a fixed literal that setEndpointAddress never
        // changes.
        return new javax.xml.namespace.QName("http://localhost/axis/services/DataProvider200703", "DataProvider200703Service");
    }

    /**
     * Created lazily by getPorts and reused after that.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Filled on the first call with the single known port QName; later calls return an
        // iterator over the same set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://localhost/axis/services/DataProvider200703", "DataProvider200703"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {
        
// Exact, case-sensitive match; a null portName fails it and lands in the exception branch.
if ("DataProvider200703".equals(portName)) {
            setDataProvider200703EndpointAddress(address);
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
        // Drops the namespace and delegates, so any QName whose local part is DataProvider200703
        // matches; portName must be non-null since getLocalPart is called on it.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
