/*
 * Checks three background tools: the neighbor manager's link-status checks, the configuration
 * lookup of an absent node, and the log manager's file and mail output. Link status is read by
 * polling admin.neighbor, and mail is caught by a minimal SMTP listener on port 18025.
 */
package org.jalrelin.data.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.junit.Test;

public class NeighborAndLoggingTest {

	/**
	 * Polls up to 100 times, 100 ms apart, so about 10 seconds, for the child's server JSON to
	 * show the given linkStatus; the doubled quote escapes the apostrophe in the name.
	 */
	static void awaitLinkStatus(String status) throws Exception {
		for (int i = 0; i < 100; i++) {
			String server = TestDatabase.query("SELECT server FROM admin.neighbor WHERE name='Tom''s child'");
			if (server != null && server.contains("\"linkStatus\":\"" + status + "\"")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("child is not " + status);
	}

	@Test
	public void neighborManagerMarksAChildDownAndUp() throws Exception {
		TestServer.start();
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
		// The test opens no listener on port 18766, and the child is expected to be marked down.
		TestDatabase.setTopology("Tom's child", "child", "http://localhost:18766/axis/services/Admin200703");
		awaitLinkStatus("down");
		TestDatabase.setTopology("Tom's child", "child", TestServer.URL + "Admin200703");
		awaitLinkStatus("up");

		// a topology set while a check waits for a child's answer is kept
		ServerSocket silent = new ServerSocket(18768);
		try {
			TestDatabase.setTopology("silent", "child", "http://localhost:18768/axis/services/Admin200703");
			// Returns once a check has connected, so the next topology is set while that check
			// waits.
			Socket probe = silent.accept();
			TestDatabase.setTopology("Tom's child", "child", TestServer.URL + "Admin200703");
			probe.close();
			awaitLinkStatus("up");
			// The silent child is gone, so the later topology was not overwritten when the stalled
			// check ended.
			assertNull(TestDatabase.query("SELECT name FROM admin.neighbor WHERE name='silent'"));
		} finally {
			silent.close();
		}
		// Loads the topology again so later tests start from it.
		TestDatabase.loadTopologyAndSchema();
	}

	@Test
	public void missingConfigurationNodeIsNull() {
		ConfigManager config = ConfigManager.getInstance();
		assertNull(config.getNodeParameter("/c:jalrelinConfiguration/c:neighbor/c:nothing"));
		// Asked twice, so a repeated lookup must also give null.
		assertNull(config.getNodeParameter("/c:jalrelinConfiguration/c:neighbor/c:nothing"));
	}

	@Test
	public void logsGoToFilesAndErrorsAreMailed() throws Exception {
		// Bound before posting, so the error mail finds a listener.
		ServerSocket smtp = new ServerSocket(18025);
		try {
			LogManager.postNormal("test.normal", "normal message");
			LogManager.postWarning("test.warning", "warning message");
			LogManager.postError("test.error", "error message");
			TestDatabase.awaitLog("normal.log", " test.normal normal message\r\n");
			TestDatabase.awaitLog("warning.log", " test.warning warning message\r\n");
			TestDatabase.awaitLog("error.log", " test.error error message\r\n");
			// accept fails after 10 seconds without a session instead of hanging the test.
			smtp.setSoTimeout(10000);
			String mail;
			// Other mail may arrive first, so sessions are read until one carries the error
			// message.
			do {
				mail = receiveMail(smtp);
			} while (!mail.contains("test.error error message"));
			assertTrue(mail, mail.contains("RCPT TO:<admin@localhost>"));
			assertTrue(mail, mail.contains("Content-Type: text/plain; charset=iso-2022-jp"));
		} finally {
			smtp.close();
		}
	}

	/** One SMTP session: what the client sent, each command answered with success. */
	static String receiveMail(ServerSocket server) throws Exception {
		Socket socket = server.accept();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			StringBuilder received = new StringBuilder();
			out.print("220 test\r\n");
			out.flush();
			boolean data = false;
			// DATA collects lines until a lone dot, which gets 250; QUIT gets 221 and ends the
			// session; other commands get 250; a closed connection also ends the loop.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				received.append(line).append('\n');
				if (data) {
					if (line.equals(".")) {
						data = false;
						out.print("250 ok\r\n");
					}
				} else if (line.startsWith("DATA")) {
					data = true;
					out.print("354 go on\r\n");
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					out.flush();
					break;
				} else {
					out.print("250 ok\r\n");
				}
				out.flush();
			}
			return received.toString();
		} finally {
			socket.close();
		}
	}
}
