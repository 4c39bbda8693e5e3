package org.jalrelin;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * The services of the shipped server-config.wsdd over HTTP: in the tests' own process at the URL
 * their topology names, or, as a master for the slave tests, in a process of its own with the
 * configuration under master/.
 */
public class TestServer {

	public static final String URL = "http://localhost:18765/axis/services/";
	public static final String MASTER_URL = "http://localhost:18767/axis/services/";

	private static SimpleAxisServer m_Server;

	public static synchronized void start() throws Exception {
		if (m_Server == null) {
			m_Server = serve(18765, true);
		}
	}

	static SimpleAxisServer serve(int port, boolean daemon) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
		server.setServerSocket(new ServerSocket(port));
		server.start(daemon);
		return server;
	}

	/** Starts the master's process and waits until it answers; the caller destroys it. */
	public static Process startMaster() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), TestServer.class.getName(), "18767");
		pb.environment().put("JALRELIN_HOME", new File(TestServer.class.getResource("/master").toURI()).getPath());
		pb.redirectErrorStream(true).redirectOutput(new File("target/test-master.log"));
		Process master = pb.start();
		for (int i = 0; i < 200; i++) {
			try {
				new Socket("localhost", 18767).close();
				return master;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		master.destroy();
		throw new IllegalStateException("the master did not start");
	}

	public static void main(String[] args) throws Exception {
		serve(Integer.parseInt(args[0]), false);
	}
}
