/*
 * Axis client-side locator that hands out SOAP stubs for the Admin200703 port. The endpoint
 * address and WSDD port name are mutable fields read each time a stub is built, so the setters
 * affect only stubs created afterwards. Stubs come from getAdmin200703, by URL or from the default
 * address, or from the generic getPort methods, which match the requested interface or the port's
 * local name. getPorts and getServiceName describe the single port this locator knows.
 */
package org.jalrelin.data.soap.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class Admin200703ServiceLocator extends Service implements
        org.jalrelin.data.soap.client.Admin200703Service {

    public Admin200703ServiceLocator() {
    }


    public Admin200703ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public Admin200703ServiceLocator(String wsdlLoc, QName sName)
            throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for Admin200703
    private String Admin200703_address = "http://sensor-dev.example/axis/services/Admin200703";

    public String getAdmin200703Address() {
        return Admin200703_address;
    }

    // The WSDD service name defaults to the port name.
    private String Admin200703WSDDServiceName = "Admin200703";

    public String getAdmin200703WSDDServiceName() {
        return Admin200703WSDDServiceName;
    }

    public void setAdmin200703WSDDServiceName(String name) {
        Admin200703WSDDServiceName = name;
    }

    /**
     * A malformed address is wrapped in a ServiceException rather than returned as null.
     */
    public Admin200703_PortType getAdmin200703()
            throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(Admin200703_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getAdmin200703(endpoint);
    }

    /**
     * An AxisFault while building the stub yields null, not an exception, so callers must check
     * the result.
     */
    public Admin200703_PortType getAdmin200703(
            URL portAddress)
            throws ServiceException {
        try {
            Admin200703SoapBindingStub _stub = new Admin200703SoapBindingStub(
                    portAddress,
                    this);
            // The port name comes from the WSDD name field, which defaults to "Admin200703" unless
            // changed by its setter.
            _stub.setPortName(getAdmin200703WSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setAdmin200703EndpointAddress(String address) {
        Admin200703_address = address;
    }

    /**
     * For the given interface, get the stub implementation. If this service has
     * no port corresponding to the endpoint interface, a ServiceException is
     * thrown.
     */
    public Remote getPort(Class serviceEndpointInterface)
            throws ServiceException {
        try {
            // isAssignableFrom accepts Admin200703_PortType itself or any subtype of it; any other
            // class falls through to the ServiceException below.
            if (org.jalrelin.data.soap.client.Admin200703_PortType.class
                    .isAssignableFrom(serviceEndpointInterface)) {
                Admin200703SoapBindingStub _stub = new Admin200703SoapBindingStub(
                        new URL(Admin200703_address),
                        this);
                _stub.setPortName(getAdmin200703WSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException(
                "There is no stub implementation for the interface:  "
                + (serviceEndpointInterface == null ? "null"
                : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation. If this service has
     * no port corresponding to the endpoint interface, a ServiceException is
     * thrown.
     */
    public Remote getPort(QName portName,
            Class serviceEndpointInterface)
            throws ServiceException {
        // With no port name, the lookup is by interface only.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName does not matter here.
        if ("Admin200703".equals(inputPortName)) {
            return getAdmin200703();
        } else {
            // For other names, the stub found by interface is returned with its port name replaced
            // by the given QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName(
                "http://sensor-dev.example/axis/services/Admin200703",
                "Admin200703Service");
    }

    /**
     * Built once on the first getPorts call and then reused; it holds one QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName(
                    "http://sensor-dev.example/axis/services/Admin200703",
                    "Admin200703"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address)
            throws ServiceException {

        // Only "Admin200703" is accepted; any other name, including null, raises ServiceException.
        if ("Admin200703".equals(portName)) {
            setAdmin200703EndpointAddress(address);
        } else { // Unknown Port Name
            throw new ServiceException(
                    " Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address)
            throws ServiceException {
        // Only the local part is used, so a null portName throws NullPointerException before any
        // check.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
