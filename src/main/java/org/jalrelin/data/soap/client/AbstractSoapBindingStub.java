package org.jalrelin.data.soap.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;

/**
 * What the SOAP binding stubs share: each operation is an RPC/encoded call to the stub's endpoint,
 * named as the operation in the namespace of the locator's service name, with its string and
 * double parameters in the port type's order (named in0, in1, ...) and a string result.
 */
public abstract class AbstractSoapBindingStub extends Stub {

	private final String m_Namespace;

	protected AbstractSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
		// A null service gets a fresh Axis Service, whose name may be null and give the empty
		// namespace.
		this.service = (service == null) ? new org.apache.axis.client.Service() : service;
		this.cachedEndpoint = endpointURL;
		QName name = this.service.getServiceName();
		// Every operation name is qualified with this namespace.
		m_Namespace = (name == null) ? "" : name.getNamespaceURI();
	}

	protected String invoke(String operation, Object... args) throws RemoteException {
		Call call;
		try {
			// A new Call each time, so no parameters or operation carry over between calls.
			call = _createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		call.setOperationName(new QName(m_Namespace, operation));
		call.setOperationStyle(Style.RPC);
		call.setOperationUse(Use.ENCODED);
		call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
		// An empty SOAPAction is sent.
		call.setSOAPActionURI("");
		for (int i = 0; i < args.length; i++) {
			// Double arguments go as xsd:double, all others, null too, as xsd:string; primitive
			// doubles reach here boxed.
			QName type = (args[i] instanceof Double) ? XMLType.XSD_DOUBLE : XMLType.XSD_STRING;
			call.addParameter("in" + i, type, ParameterMode.IN);
		}
		call.setReturnType(XMLType.XSD_STRING);
		// The result is cast to String, so any other return type throws ClassCastException.
		return (String) call.invoke(args);
	}
}
