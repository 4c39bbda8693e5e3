/*
 * Builds Axis client stubs for the SchemaDistribution port. Two pieces of per-instance state feed
 * every stub this locator creates: the endpoint address and the WSDD port name. Both the
 * no-argument getSchemaDistribution and the class-based getPort turn the stored address into a
 * URL, build a SchemaDistributionSoapBindingStub with this locator as its service, and stamp it
 * with the stored port name. The setters, including setEndpointAddress keyed by port name,
 * therefore only take effect for stubs requested after they are called.
 */
package org.jalrelin.data.soap.client;

public class SchemaDistribution200703ServiceLocator extends org.apache.axis.client.Service implements org.jalrelin.data.soap.client.SchemaDistribution200703Service {

    public SchemaDistribution200703ServiceLocator() {
    }


  
    public SchemaDistribution200703ServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public SchemaDistribution200703ServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * Default endpoint, replaced by setSchemaDistributionEndpointAddress and parsed again each
     * time a stub is built, so it must stay a parseable URL or stub creation throws
     * ServiceException.
     */
    private java.lang.String SchemaDistribution_address = "http://jalrelin-server.example/axis/services/SchemaDistribution";

    public java.lang.String getSchemaDistributionAddress() {
        return SchemaDistribution_address;
    }

    /**
     * Local port name given to every stub through setPortName; getPort(QName, Class) compares
     * against a literal rather than this field, so renaming it does not change which names that
     * method recognises.
     */
    private java.lang.String SchemaDistributionWSDDServiceName = "SchemaDistribution";

    public java.lang.String getSchemaDistributionWSDDServiceName() {
        return SchemaDistributionWSDDServiceName;
    }

    public void setSchemaDistributionWSDDServiceName(java.lang.String name) {
        SchemaDistributionWSDDServiceName = name;
    }

    public org.jalrelin.data.soap.client.SchemaDistribution200703 getSchemaDistribution() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(SchemaDistribution_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSchemaDistribution(endpoint);
    }

    public org.jalrelin.data.soap.client.SchemaDistribution200703 getSchemaDistribution(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            org.jalrelin.data.soap.client.SchemaDistributionSoapBindingStub _stub = new org.jalrelin.data.soap.client.SchemaDistributionSoapBindingStub(portAddress, this);
            _stub.setPortName(getSchemaDistributionWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault from the stub constructor yields null, so callers of either
            // getSchemaDistribution overload must check the result instead of catching an
            // exception.
            return null;
        }
    }

    public void setSchemaDistributionEndpointAddress(java.lang.String address) {
        SchemaDistribution_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // True for SchemaDistribution200703 itself or any subtype of it; any other class falls
            // through to the 'no stub implementation' exception below.
            if (org.jalrelin.data.soap.client.SchemaDistribution200703.class.isAssignableFrom(serviceEndpointInterface)) {
                org.jalrelin.data.soap.client.SchemaDistributionSoapBindingStub _stub = new org.jalrelin.data.soap.client.SchemaDistributionSoapBindingStub(new java.net.URL(SchemaDistribution_address), this);
                _stub.setPortName(getSchemaDistributionWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Catching Throwable turns URL parsing failures, AxisFaults and runtime errors into a
            // single ServiceException type.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the QName namespace is ignored, and for this name
        // the interface argument is not consulted at all.
        if ("SchemaDistribution".equals(inputPortName)) {
            return getSchemaDistribution();
        }
        else  {
            // Any other name still needs a matching interface, and the stub is then relabelled
            // with the caller's full QName instead of the stored local name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://jalrelin-server.example/axis/services/SchemaDistribution", "SchemaDistribution200703Service");
    }

    private java.util.HashSet ports = null;

    /**
     * The set is built lazily on the first call and then reused, so every iterator walks the same
     * single entry.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://jalrelin-server.example/axis/services/SchemaDistribution", "SchemaDistribution"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Port names are matched exactly and case-sensitively; only SchemaDistribution is known.
if ("SchemaDistribution".equals(portName)) {
            setSchemaDistributionEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
