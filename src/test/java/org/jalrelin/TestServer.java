package org.jalrelin;

import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * The services of the shipped server-config.wsdd over HTTP, at the URL the tests' topology names.
 */
public class TestServer {

	public static final String URL = "http://localhost:18765/axis/services/";

	private static SimpleAxisServer m_Server;

	public static synchronized void start() throws Exception {
		if (m_Server == null) {
			m_Server = new SimpleAxisServer();
			m_Server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
			m_Server.setServerSocket(new ServerSocket(18765));
			m_Server.start(true);
		}
	}
}
