package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build B's controller side of the resource monitor (MonitorHostNode, MonitorThread over AgentLink)
 * against a real monitor agent (004) on this machine. The controller frame stays behind its licence
 * gate, so the monitor classes are called directly.
 */
public class MonitorControllerTest {
	static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		Thread agent = new Thread(() -> {
			try {
				MonitorAgent.main(new String[] { String.valueOf(port) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		agent.setDaemon(true);
		agent.start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	static MonitorHostNode connectHost(String name) throws Exception {
		AgentLink link = new AgentLink();
		link.agentName = name;
		link.host = "127.0.0.1";
		link.port = String.valueOf(port);
		link.connect();
		MonitorHostNode host = new MonitorHostNode("127.0.0.1", null);
		host.connection = link;
		return host;
	}

	static MonitorResourceNode addResource(MonitorHostNode host, int type, int code) {
		MonitorTarget target = new MonitorTarget();
		target.type = type;
		target.description = "Total";
		target.hostName = String.valueOf(code);
		target.path = "Total";
		MonitorResourceNode node = new MonitorResourceNode("Total[" + code + "]", target, "Total");
		host.add(node);
		host.nodesById.put(node.id, node);
		return node;
	}

	/** The controller asks the agent for this host's resources (state 2) and reads its lists. */
	@Test
	public void sessionReadsHostResources() throws Exception {
		MonitorHostNode host = connectHost("mon0");
		host.poll(true);
		assertArrayEquals(new String[] { "Total" }, host.counters.zeroRows);
		String processes = String.join(",", host.counters.twoRows);
		// this test's own JVM is among the processes the agent lists
		assertTrue(processes.contains("(" + ProcessHandle.current().pid() + ")"));
	}

	/**
	 * The monitor description is acknowledged, and after the start frame each second's sample lands in
	 * the resource's live series and, record by record, in the .mpet file the analyser reads.
	 */
	@Test
	public void samplesBecomeSeriesAndMpetRecords() throws Exception {
		File dir = Files.createTempDirectory("mpet").toFile();
		LicenseChecker.workDir = dir.getPath();
		LicenseChecker.checkedOnce = false;
		MonitorHostNode host = connectHost("mon1");
		MonitorResourceNode cpu = addResource(host, 0, 11);
		MonitorResourceNode memory = addResource(host, 2, 54);
		final MonitorThread monitor = new MonitorThread(host);
		assertTrue(monitor.sendKey());
		assertTrue(host.serializedForm.startsWith("1\r\n"));
		assertTrue(host.serializedForm.contains("\n0,Total@11,\r\n") && host.serializedForm.contains("\n2,Total@54,\r\n"));

		host.connection.sendData(new byte[] { 0, 0, 0, 0, 10 });
		LicenseChecker.debugMode = true;
		Thread receiver = new Thread() {
			public void run() {
				try {
					monitor.receiveLoop();
				} catch (Exception e) {
				}
			}
		};
		receiver.start();
		Thread.sleep(3500);
		LicenseChecker.debugMode = false;
		receiver.join(5000);
		host.connection.sendData(new byte[] { 0, 0, 0, 0, 11 });
		monitor.closeLog();

		int samples = cpu.detail.rawSeries.series.getItemCount();
		assertTrue(samples >= 2);
		assertEquals(samples, memory.detail.rawSeries.series.getItemCount());
		assertTrue(memory.detail.current > 0 && memory.detail.current <= 100);
		assertEquals(samples, host.pendingCount);

		// .mpet: per second a 4-byte time stamp, then code and value per resource (no end mark)
		byte[] mpet = Files.readAllBytes(new File(dir, "mon1.mpet").toPath());
		int length = 4 + 2 * 6;
		assertEquals(samples * length, mpet.length);
		assertArrayEquals(new int[] { 1, length }, host.ranges.get(0));
		for (int i = 0; i < samples; i++) {
			assertEquals(i + 1, ByteFileUtil.getValue(mpet, i * length, 4));
		}
		int[] codes = { ByteFileUtil.getValue(mpet, 4, 2), ByteFileUtil.getValue(mpet, 10, 2) };
		java.util.Arrays.sort(codes);
		assertArrayEquals(new int[] { 11, 54 }, codes);
		assertNotNull(host.connection.socket);
	}
}
