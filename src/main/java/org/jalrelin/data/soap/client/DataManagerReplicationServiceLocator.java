/*
 * Axis client-side locator that builds SOAP stubs implementing DataManagerReplication for the
 * single DataManagerReplication200703 port. The endpoint address and WSDD port name live in
 * mutable fields that are read whenever a stub is created, so setter calls only affect stubs made
 * afterwards. Callers obtain a stub directly through getDataManagerReplication200703, by default
 * address or explicit URL, or through the JAX-RPC getPort methods. Those methods match either the
 * requested interface or the port's local name. getPorts and getServiceName report the one port
 * and the service QName.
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

public class DataManagerReplicationServiceLocator extends Service implements
        org.jalrelin.data.soap.client.DataManagerReplicationService {

    public DataManagerReplicationServiceLocator() {
    }


    public DataManagerReplicationServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public DataManagerReplicationServiceLocator(String wsdlLoc, QName sName)
            throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DataManagerReplication200703
    private String DataManagerReplication200703_address = "http://sensor-dev.example/axis/services/DataManagerReplication200703";

    public String getDataManagerReplication200703Address() {
        return DataManagerReplication200703_address;
    }

    // The WSDD service name defaults to the port name.
    private String DataManagerReplication200703WSDDServiceName = "DataManagerReplication200703";

    public String getDataManagerReplication200703WSDDServiceName() {
        return DataManagerReplication200703WSDDServiceName;
    }

    public void setDataManagerReplication200703WSDDServiceName(String name) {
        DataManagerReplication200703WSDDServiceName = name;
    }

    /**
     * A malformed stored address becomes a ServiceException; otherwise the call delegates to the
     * URL overload.
     */
    public DataManagerReplication getDataManagerReplication200703()
            throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DataManagerReplication200703_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDataManagerReplication200703(endpoint);
    }

    /**
     * The stub is bound to the given URL, not the stored address, and an AxisFault during
     * construction returns null instead of throwing.
     */
    public DataManagerReplication getDataManagerReplication200703(
            URL portAddress)
            throws ServiceException {
        try {
            DataManagerReplication200703SoapBindingStub _stub = new DataManagerReplication200703SoapBindingStub(
                    portAddress,
                    this);
            _stub.setPortName(getDataManagerReplication200703WSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setDataManagerReplication200703EndpointAddress(String address) {
        DataManagerReplication200703_address = address;
    }

    /**
     * For the given interface, get the stub implementation. If this service has
     * no port corresponding to the endpoint interface, a ServiceException is
     * thrown.
     */
    public Remote getPort(Class serviceEndpointInterface)
            throws ServiceException {
        try {
            // Accepts DataManagerReplication or any subtype of it; an unrelated class skips to the
            // ServiceException after the try block.
            if (org.jalrelin.data.soap.client.DataManagerReplication.class
                    .isAssignableFrom(serviceEndpointInterface)) {
                DataManagerReplication200703SoapBindingStub _stub = new DataManagerReplication200703SoapBindingStub(
                        new URL(DataManagerReplication200703_address),
                        this);
                _stub.setPortName(getDataManagerReplication200703WSDDServiceName());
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
        // A null QName falls back to matching by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Matching uses the local part only, so any namespace with local name
        // "DataManagerReplication200703" gets the default-address stub.
        if ("DataManagerReplication200703".equals(inputPortName)) {
            return getDataManagerReplication200703();
        } else {
            // The cast to Stub holds because the class-based getPort only returns
            // DataManagerReplication200703SoapBindingStub or throws.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName(
                "http://sensor-dev.example/axis/services/DataManagerReplication200703",
                "DataManagerReplicationService");
    }

    /**
     * Created lazily on the first getPorts call and kept for later calls; it contains the single
     * port QName.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName(
                    "http://sensor-dev.example/axis/services/DataManagerReplication200703",
                    "DataManagerReplication200703"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address)
            throws ServiceException {

        // Any port name other than "DataManagerReplication200703" throws ServiceException and
        // leaves the address unchanged.
        if ("DataManagerReplication200703".equals(portName)) {
            setDataManagerReplication200703EndpointAddress(address);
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
        // Drops the namespace and delegates by local part; a null portName throws
        // NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
