/*
 * Loads an Axis engine from the deployment descriptor and calls a service in-process through
 * LocalTransport, so no HTTP server is involved. The test registers a sensor and checks that the
 * getProfile operation of the deployed DataProvider200703 returns its profile.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertTrue;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.jalrelin.TestDatabase;
import org.junit.Test;

/**
 * Calls a service through an Axis engine loaded from the shipped server-config.wsdd.
 */
public class AxisDeploymentTest {

	/**
	 * Builds a new engine for every call from a descriptor path relative to the working directory,
	 * so the call only works when run from the project root. The operation is named in the urn
	 * namespace of the service.
	 */
	static Object call(String service, String operation, Object... args) throws Exception {
		AxisServer server = new AxisServer(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
		LocalTransport transport = new LocalTransport(server);
		transport.setRemoteService(service);
		Call call = (Call) new Service().createCall();
		call.setTransport(transport);
		call.setOperationName(new QName("urn:" + service, operation));
		return call.invoke(args);
	}

	@Test
	public void deployedServiceAnswers() throws Exception {
		TestDatabase.clean();
		TestDatabase.register("live-e.org/Test/00000002/", "Pressure");
		String answer = (String) call("DataProvider200703", "getProfile", "live-e.org/Test/00000002/", "JST", "English");
		assertTrue(answer, answer.contains("sensorType=\"Pressure\""));
	}
}
