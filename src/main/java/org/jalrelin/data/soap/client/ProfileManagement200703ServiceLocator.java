/*
 * Creates ProfileManagement200703SoapBindingStub clients for the ProfileManagement200703 port
 * using the Axis client Service. An endpoint address field and a WSDD service name field feed
 * every stub it builds. getProfileManagement200703() converts the address to a URL and calls the
 * URL overload, getPort(Class) constructs the stub itself, and getPort(QName, Class) picks one of
 * those by the name's local part. Changing either field through its setter affects the stubs built
 * by later calls.
 */
package org.jalrelin.data.soap.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class ProfileManagement200703ServiceLocator extends org.apache.axis.client.Service implements org.jalrelin.data.soap.client.ProfileManagement200703Service {

    public ProfileManagement200703ServiceLocator() {
    }

    public ProfileManagement200703ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Axis reads the named service from the given WSDL location; any failure is reported as
     * ServiceException.
     */
    public ProfileManagement200703ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ProfileManagement200703
    private java.lang.String ProfileManagement200703_address =
        "http://soap-secondary.example/axis/services/ProfileManagement200703";

    /**
     * Returns whatever string was stored last, unparsed.
     */
    public java.lang.String getProfileManagement200703Address() {
        return ProfileManagement200703_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ProfileManagement200703WSDDServiceName = "ProfileManagement200703";

    public java.lang.String getProfileManagement200703WSDDServiceName() {
        return ProfileManagement200703WSDDServiceName;
    }

    /**
     * Becomes the port name of later stubs built by getProfileManagement200703(URL) or
     * getPort(Class).
     */
    public void setProfileManagement200703WSDDServiceName(java.lang.String name) {
        ProfileManagement200703WSDDServiceName = name;
    }

    /**
     * Converts the current address on each call; a MalformedURLException is rethrown wrapped in
     * ServiceException.
     */
    public org.jalrelin.data.soap.client.ProfileManagement200703_PortType getProfileManagement200703() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(ProfileManagement200703_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getProfileManagement200703(endpoint);
    }

    /**
     * Takes the caller's URL instead of the stored address. When the stub constructor throws
     * AxisFault, null is returned and the fault is dropped, so a null result is the only sign that
     * construction failed.
     */
    public org.jalrelin.data.soap.client.ProfileManagement200703_PortType getProfileManagement200703(java.net.URL portAddress) throws ServiceException {
        try {
            ProfileManagement200703SoapBindingStub _stub = new ProfileManagement200703SoapBindingStub(portAddress, this);
            _stub.setPortName(getProfileManagement200703WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * No parsing or validation here; the value is checked only when a stub is built from it.
     */
    public void setProfileManagement200703EndpointAddress(java.lang.String address) {
        ProfileManagement200703_address = address;
    }


    // Use to get a proxy class for ProfileManagement200703
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches ProfileManagement200703_PortType or any subtype; for example
            // java.rmi.Remote.class is a supertype and so reaches the exception below. Parsing and
            // stub construction run inside the try, so any failure is rethrown as ServiceException
            // rather than returned as null.
            if (org.jalrelin.data.soap.client.ProfileManagement200703_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                ProfileManagement200703SoapBindingStub _stub = new ProfileManagement200703SoapBindingStub(new java.net.URL(ProfileManagement200703_address), this);
                _stub.setPortName(getProfileManagement200703WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Use to get a proxy class for ProfileManagement200703
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        // No name means the stub is chosen by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is taken; the namespace is not compared.
        String inputPortName = portName.getLocalPart();
        // A matching name yields the default stub, whose port name is the WSDD service name; the
        // interface argument goes unused.
        if ("ProfileManagement200703".equals(inputPortName)) {
            return getProfileManagement200703();
        }
        else  {
            // A different name still needs a matching interface, and the stub is then given the
            // caller's complete QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName per call; its namespace is fixed and not tied to the current endpoint
        // address.
        return new javax.xml.namespace.QName("http://soap-secondary.example/axis/services/ProfileManagement200703", "ProfileManagement200703Service");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built on first use holding one QName, then reused for each later iterator.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://soap-secondary.example/axis/services/ProfileManagement200703", "ProfileManagement200703"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {

// Exact, case-sensitive check; null or any other string leads to the ServiceException.
if ("ProfileManagement200703".equals(portName)) {
            setProfileManagement200703EndpointAddress(address);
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
        // Forwards only the local part, so the namespace is ignored; a null portName fails on
        // getLocalPart.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
