package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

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
		// the language, as the controller's tool bar loads it before the licence gate
		new RecentFiles("workspace/conf/controller.ini", null, false);
		port = ResultFixture.startMonitorAgent();
	}

	static MonitorHostNode connectHost(String name) throws Exception {
		AgentLink link = new AgentLink();
		link.agentName = name;
		link.host = "127.0.0.1";
		link.port = String.valueOf(port);
		link.connect();
		// named as the results' readers take a monitor: its .mpet name, then "[" (both analysers)
		MonitorHostNode host = new MonitorHostNode(name + "[127.0.0.1]", null);
		host.connection = link;
		return host;
	}

	/** An item of the agent's "Total", as the resource dialog (ResourcePanel) adds it: "% cpuTime[CPU]". */
	static MonitorResourceNode addResource(MonitorHostNode host, int type, int code, String name) {
		MonitorTarget target = new MonitorTarget();
		target.type = type;
		target.description = "Total";
		target.hostName = String.valueOf(code);
		target.path = name;
		MonitorResourceNode node = new MonitorResourceNode(name + "[" + target.typeName() + "]", target, "percent");
		host.add(node);
		host.nodesById.put(node.id, node);
		return node;
	}

	/**
	 * The run's part of MonitorThread.run after the description was acknowledged: the start frame,
	 * the samples read for the given time while the run goes on, then the stop frame.
	 */
	static void sample(final MonitorThread monitor, MonitorHostNode host, long millis) throws Exception {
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
		Thread.sleep(millis);
		LicenseChecker.debugMode = false;
		receiver.join(5000);
		// as run() ends: the stop frame, then up to 3 s for the agent's reply
		host.connection.sendData(new byte[] { 0, 0, 0, 0, 11 });
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			byte[] ack = host.connection.readFrame();
			if (ack != null && ack.length == 6)
				break;
		}
		monitor.closeLog();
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
	 * A refresh on the event thread (ResourcePanel.refreshSelected) while two items are gone from the
	 * agent's lists: both leave the tree, the item it still has stays.
	 */
	@Test
	public void everyMissingResourceLeavesTheTree() throws Exception {
		final MonitorHostNode host = connectHost("mon3");
		MonitorResourceNode cpu = addResource(host, 0, 11, "% cpuTime");
		addResource(host, 0, 11, "% gone1").source.description = "CPU8";
		addResource(host, 0, 11, "% gone2").source.description = "CPU9";
		SwingUtilities.invokeAndWait(() -> {
			host.owner = new RunStatisticsTree(new SettingNode("plan"));
			try {
				host.poll(true);
			} catch (NullPointerException e) {
				// the log line naming them goes to the controller frame, which stays behind its licence gate
			}
		});
		assertEquals(1, host.getChildCount());
		assertTrue(host.getChildAt(0) == cpu);
	}

	/**
	 * Over SSH (SystemMonitor), a total-disk line with a disk-usage code (ending in 36) beside CPU
	 * Total: the sample still holds CPU Total's record.
	 */
	@Test
	public void sshSampleWithTotalDiskUsageKeepsCpu() throws Exception {
		SshShell shell = new SshShell() {
			public String send(String cmd) {
				return cmd.startsWith("top") ? "%Cpu(s):  2.6 us,  1.0 sy,  0.0 ni, 96.3 id,  0.0 wa,  0.0 hi,  0.0 si,  0.0 st\n" : "";
			}
		};
		SystemMonitor monitor = new SystemMonitor();
		assertTrue(monitor.initialStatistic("1,Total@36,\r\n0,Total@11,\r\n", shell, 1));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		monitor.getMonitorValueAntToBuffer(out);
		byte[] sample = out.toByteArray();
		assertEquals(6, sample.length);
		assertEquals(11, ByteFileUtil.getValue(sample, 0, 2));
		assertEquals(4, ByteFileUtil.getValue(sample, 2, 4));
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
		MonitorResourceNode cpu = addResource(host, 0, 11, "% cpuTime");
		MonitorResourceNode memory = addResource(host, 2, 54, "% usedMemory");
		final MonitorThread monitor = new MonitorThread(host);
		assertTrue(monitor.sendKey());
		assertTrue(host.serializedForm.startsWith("1\r\n"));
		assertTrue(host.serializedForm.contains("\n0,Total@11,\r\n") && host.serializedForm.contains("\n2,Total@54,\r\n"));

		sample(monitor, host, 3500);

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

	/**
	 * Thresholds set in the threshold editor (QueryControlPanel, opened on the monitor tree as
	 * the controller's monitor menu opens it) act on the agent's samples in MonitorThread: a value
	 * below min, or above max where max is positive, marks the item. What the breach does next
	 * (its log line, then pause or stop) goes through the controller frame's log and tree
	 * (LicenseChecker.currentShell), which the frame's licence gate keeps out of reach here.
	 */
	@Test
	public void thresholdsActOnTheSamples() throws Exception {
		final MonitorHostNode host = connectHost("mon2");
		final MonitorResourceNode usedMb = addResource(host, 2, 53, "usedMemory");
		final MonitorResourceNode usedPercent = addResource(host, 2, 54, "% usedMemory");
		final AnalysisMonitorTree[] monitors = new AnalysisMonitorTree[1];
		RunThresholdStore.thresholds.clear();
		SwingUtilities.invokeAndWait(() -> {
			monitors[0] = new AnalysisMonitorTree(new SettingNode("plan"));
			monitors[0].addItem(host, false);
			QueryControlPanel editor = new QueryControlPanel(monitors[0], null, true, true);
			// used memory above 1 MB: stop the run
			editor.tree.setSelectionPath(new TreePath(usedMb.getPath()));
			editor.maxField.setText("1");
			editor.actionBox.setSelectedIndex(2);
			editor.setButton.doClick();
			// used memory % with min and max 0: no bound (max counts only when positive); log
			editor.tree.setSelectionPath(new TreePath(usedPercent.getPath()));
			editor.minField.setText("0");
			editor.maxField.setText("0");
			editor.setButton.doClick();
			editor.dispose();
		});
		try {
			LicenseChecker.workDir = Files.createTempDirectory("mpet").toString();
			LicenseChecker.checkedOnce = false;
			MonitorThread monitor = new MonitorThread(host);
			assertTrue(monitor.sendKey());
			sample(monitor, host, 2500);
			assertTrue(usedMb.detail.current > 1);
			assertTrue(usedMb.selected);
			assertTrue(usedPercent.detail.current > 0);
			assertFalse(usedPercent.selected);

			// saved with the plan, the thresholds find their items again when it is read
			StringBuilder plan = new StringBuilder();
			RunThresholdStore.write(plan);
			String[] lines = plan.toString().split("\r\n");
			assertEquals("1,mon2[127.0.0.1],53,1,0,2,0,true", lines[1]);
			RunThresholdStore.thresholds.clear();
			usedMb.info = null;
			RunThresholdStore.read(lines[1], monitors[0]);
			assertEquals(1, usedMb.info.second);
			assertEquals(2, usedMb.info.third);
		} finally {
			RunThresholdStore.thresholds.clear();
		}
	}
}
