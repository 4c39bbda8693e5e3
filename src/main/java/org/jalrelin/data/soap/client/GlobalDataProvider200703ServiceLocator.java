/*
 * Supplies GlobalDataProvider200703SoapBindingStub clients for the GlobalDataProvider200703 port
 * through the Axis client Service. The stored endpoint address and WSDD service name are shared by
 * the stub-building methods. getGlobalDataProvider200703() parses the address and delegates to the
 * URL overload, getPort(Class) builds a stub directly from the address, and getPort(QName, Class)
 * dispatches between them on the local part of the name. The QNames from getServiceName and
 * getPorts use fixed literals that are independent of the endpoint address.
 */
package org.jalrelin.data.soap.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;

public class GlobalDataProvider200703ServiceLocator extends org.apache.axis.client.Service implements org.jalrelin.data.soap.client.GlobalDataProvider200703Service {

    public GlobalDataProvider200703ServiceLocator() {
    }

    public GlobalDataProvider200703ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Hands the WSDL location and service name to the Axis Service constructor; its
     * ServiceException propagates unchanged.
     */
    public GlobalDataProvider200703ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for GlobalDataProvider200703
    private java.lang.String GlobalDataProvider200703_address =
        "http://localhost/axis/services/GlobalDataProvider200703";

    /**
     * Reflects the latest value stored by setGlobalDataProvider200703EndpointAddress or
     * setEndpointAddress.
     */
    public java.lang.String getGlobalDataProvider200703Address() {
        return GlobalDataProvider200703_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String GlobalDataProvider200703WSDDServiceName = "GlobalDataProvider200703";

    public java.lang.String getGlobalDataProvider200703WSDDServiceName() {
        return GlobalDataProvider200703WSDDServiceName;
    }

    /**
     * Affects only stubs created after this call, through getGlobalDataProvider200703(URL) or
     * getPort(Class).
     */
    public void setGlobalDataProvider200703WSDDServiceName(java.lang.String name) {
        GlobalDataProvider200703WSDDServiceName = name;
    }

    /**
     * The address is parsed on every call, so a malformed value set earlier appears here as a
     * ServiceException wrapping the MalformedURLException.
     */
    public org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType getGlobalDataProvider200703() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(GlobalDataProvider200703_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getGlobalDataProvider200703(endpoint);
    }

    /**
     * Bypasses the stored address entirely. An AxisFault during stub construction is caught and
     * null is returned instead, so callers that dereference the result need a null check.
     */
    public org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType getGlobalDataProvider200703(java.net.URL portAddress) throws ServiceException {
        try {
            GlobalDataProvider200703SoapBindingStub _stub = new GlobalDataProvider200703SoapBindingStub(portAddress, this);
            _stub.setPortName(getGlobalDataProvider200703WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Accepts any string without checks; the next stub-building call is where it gets parsed.
     */
    public void setGlobalDataProvider200703EndpointAddress(java.lang.String address) {
        GlobalDataProvider200703_address = address;
    }


    // Use to get a proxy class for GlobalDataProvider200703
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom accepts GlobalDataProvider200703_PortType or a subtype of it.
            // DataProvider200703_PortType.class does not match, despite its near-identical
            // methods, because neither interface extends the other. Every Throwable from parsing
            // or stub construction is rethrown as ServiceException.
            if (org.jalrelin.data.soap.client.GlobalDataProvider200703_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                GlobalDataProvider200703SoapBindingStub _stub = new GlobalDataProvider200703SoapBindingStub(new java.net.URL(GlobalDataProvider200703_address), this);
                _stub.setPortName(getGlobalDataProvider200703WSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // Use to get a proxy class for GlobalDataProvider200703
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null name falls back to choosing by interface only.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // The namespace is ignored; only the local part decides.
        String inputPortName = portName.getLocalPart();
        // The matching branch uses the WSDD service name as the port name and ignores the
        // interface argument.
        if ("GlobalDataProvider200703".equals(inputPortName)) {
            return getGlobalDataProvider200703();
        }
        else  {
            // For other names the interface must still match, after which the stub's port name is
            // overwritten with the full QName passed in.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Returns a new object per call, with a namespace that stays fixed even after
        // setEndpointAddress.
        return new javax.xml.namespace.QName("http://soap-primary.example/axis/services/GlobalDataProvider200703", "GlobalDataProvider200703Service");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is filled once, with one port QName, on the first call.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://soap-primary.example/axis/services/GlobalDataProvider200703", "GlobalDataProvider200703"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {
        
// Case-sensitive; a null portName is not equal and goes to the throw.
if ("GlobalDataProvider200703".equals(portName)) {
            setGlobalDataProvider200703EndpointAddress(address);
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
        // Only the local part is forwarded, so the namespace never matters; portName itself must
        // be non-null.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
