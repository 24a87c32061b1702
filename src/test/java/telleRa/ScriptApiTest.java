package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

/** A load agent hosts a Java script on the script API. */
public class ScriptApiTest {

	/** The host's side of a run: it counts what the script reports through the hooks. */
	static class HostedScript extends TelleRaImpl {
		int responses, tcpFailures;
		long received;
		Boolean transactionOk;

		@Override public void increaseResponseTimes() { responses++; }
		@Override public void increaseTotalThroughput(int size) { received += size; }
		@Override public void increaseTcpFailedTimes() { tcpFailures++; }
		@Override public void doEndTransaction(String name, boolean success) { transactionOk = success; }
	}

	@Test
	public void javaScriptRunsAgainstServerOnThisMachine() throws Exception {
		byte[] answer = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nhi".getBytes("utf-8");
		try (ServerSocket server = new ServerSocket(18080)) {
			Thread serving = new Thread(() -> {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					byte[] request = new byte[4096];
					in.read(request);
					OutputStream out = s.getOutputStream();
					out.write(answer);
					out.flush();
					Thread.sleep(200);
				} catch (Exception e) {
				}
			});
			serving.start();
			HostedScript script = new HostedScript();
			script.initialize(new ConcurrentHashMap<String, String>(), null, 0);
			String result = script.runJAVA(new ConcurrentHashMap<String, String>(), 3);
			serving.join();
			assertNull(result);
			assertEquals(1, script.responses);
			assertEquals(Boolean.TRUE, script.transactionOk);
			// the first 12 bytes, then the whole answer
			assertEquals(12 + answer.length, script.received);
		}
	}

	@Test
	public void unreachableServerReportsTcpFailure() throws Exception {
		HostedScript script = new HostedScript();
		String result = script.runJAVA(new ConcurrentHashMap<String, String>(), 8);
		assertEquals("tcp", result);
		assertEquals(1, script.tcpFailures);
		assertNull(script.transactionOk);
	}

	@Test
	public void websocketScriptFailureLandsInFailReason() throws Exception {
		AbstractWebsocket script = new AbstractWebsocket() {
			@Override
			public String doJAVA(ConcurrentHashMap<String, String> parameterMap) {
				return userIndex == 5 ? "closed by server" : null;
			}
		};
		assertNull(script.run(new ConcurrentHashMap<String, String>(), 5));
		assertEquals("closed by server", script.failReason);
	}
}
