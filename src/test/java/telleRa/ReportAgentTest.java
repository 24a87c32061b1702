package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.hyperic.sigar.Sigar;
import org.junit.Test;

/**
 * Monitoring with the older monitor agent (003: ReportAgent, ControllerSession, ReportThread) on this
 * machine, through build A's controller: the agent is added in the monitor list (Setting >
 * monitorAgents), whose editor connects and reads its resources; items are picked from them in
 * the resources panel; a run records the agent's samples (ActionHandler.startMonitors,
 * MonitorSender) in the result's .mpet, and the analyser charts them. The run is started by
 * Run > start just behind the licence check (ResultFixture.startLicensed) and ends by itself when
 * its task's agent, a stand-in on this machine (ResultFixture.agent), ends.
 */
public class ReportAgentTest {

	/** Picks a monitor of a resource-tree leaf and adds it, as the resources panel's add button does. */
	static void pick(ResourcesPanel panel, ResourceNode leaf, String monitor) {
		panel.tree.setSelectionPath(new TreePath(leaf.getPath()));
		panel.monitorList.setSelectedValue(monitor, false);
		panel.addButton.doClick();
	}

	/**
	 * On the older agent, through SIGAR: its reports come one interval apart from the first on, and with one core
	 * kept busy no report's CPU Total reads 0.
	 */
	@Test(timeout = 60000)
	public void firstReportsComeOneIntervalApart() throws Exception {
		int port = ResultFixture.startMonitorAgent(true);
		// a Sigar as a freshly started agent's, which has taken no CPU figures yet
		SystemEnv.sigar = new Sigar();
		Thread busy = MonitorAgentTest.busyCore();
		try (Socket s = new Socket("127.0.0.1", port)) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// the key (2-byte length, then the interval and the item: CPU Total's usage), then "r"
			byte[] key = "1\r\n0,Total@11,".getBytes();
			out.write(new byte[] { 0, (byte) key.length });
			out.write(key);
			assertEquals('@' << 8 | '@', in.readUnsignedShort());
			out.write('r');
			long[] arrived = new long[3];
			for (int tick = 1; tick <= 2; tick++) {
				// a 4-byte count, code 11 and its value, 0xFF 0xFF
				byte[] report = new byte[12];
				in.readFully(report);
				arrived[tick] = System.nanoTime();
				assertEquals(tick, Bytes.getValue(report, 0, 4));
				assertTrue(Bytes.getValue(report, 6, 4) >= 50 / SystemEnv.sigar.getCpuList().length);
			}
			assertTrue(arrived[2] - arrived[1] > 500000000L);
			out.write('s');
			String rest = "";
			while (!rest.endsWith("finish"))
				rest += (char) in.read();
		} finally {
			busy.interrupt();
		}
	}

	/** Two processes whose names have the same character sum each get an item of their own. */
	@Test(timeout = 60000)
	public void processesWithEqualNameSumsGetItemsOfTheirOwn() throws Exception {
		final int port = ResultFixture.startMonitorAgent(true);
		final ControllerFrame frame = ResultFixture.frame();
		SwingUtilities.invokeAndWait(() -> frame.resetTasks(true));
		final AgentListDialog list = ResultFixture.addListed(frame.toolBar.monitorItem, "sums", port);
		for (int i = 0; i < 200 && (frame.monitorList.extraNodes == null || frame.monitorList.extraNodes.get(0).info.column4 == null); i++)
			Thread.sleep(50);
		final MonitorAgentNode server = frame.monitorList.extraNodes.get(0);
		// as the agent lists two processes of one program
		server.info.column5 = new String[] { "java (123)", "java (132)" };
		SwingUtilities.invokeAndWait(() -> {
			list.table.setRowSelectionInterval(0, 0);
			ResourcesPanel panel = list.resourcesPanel;
			pick(panel, panel.tree.virtualMemoryNode, "java (123)");
			pick(panel, panel.tree.virtualMemoryNode, "java (132)");
			list.closeButton.doClick();
		});
		assertEquals(2, server.childMap.size());
		SwingUtilities.invokeAndWait(() -> frame.resetTasks(true));
	}

	@Test(timeout = 90000)
	public void controllerRecordsAndAnalyserChartsTheOlderAgent() throws Exception {
		final int port = ResultFixture.startMonitorAgent(true);
		final ControllerFrame frame = ResultFixture.frame();
		// a plan with a task (the result's readers take its monitors after its nodes), its agent
		// sending agent 3's figures for 4 s
		final int agent = ResultFixture.agent(new CountDownLatch(1), ResultFixture.seconds(3, 4));
		SwingUtilities.invokeAndWait(() -> {
			frame.mainTabs.setSelectedIndex(0);
			frame.resetTasks(true);
			ResultFixture.addAgent(frame, ResultFixture.addTask(frame, "web", 0, null), "agent1", agent);
		});
		final AgentListDialog list = ResultFixture.addListed(frame.toolBar.monitorItem, "old", port);
		for (int i = 0; i < 200 && (frame.monitorList.extraNodes == null || frame.monitorList.extraNodes.get(0).info.column4 == null); i++)
			Thread.sleep(50);
		final MonitorAgentNode server = frame.monitorList.extraNodes.get(0);
		// the agent's resources: CPU Total and one per core, and among the processes this JVM
		assertEquals("Total", server.info.column0[0]);
		// its file systems, after the "Total" build A's reader adds, once
		assertEquals("Total", server.info.column1[0]);
		assertFalse(Arrays.asList(server.info.column1).subList(1, server.info.column1.length).contains("Total"));
		String self = null;
		for (String p : server.info.column5)
			if (p.endsWith("(" + ProcessHandle.current().pid() + ")"))
				self = p;
		final String process = self;
		SwingUtilities.invokeAndWait(() -> {
			list.table.setRowSelectionInterval(0, 0);
			ResourcesPanel panel = list.resourcesPanel;
			pick(panel, panel.tree.cpuTimeNode, "Total");
			pick(panel, panel.tree.usedMemoryPercentNode, "Total");
			pick(panel, panel.tree.virtualMemoryNode, process);
			list.closeButton.doClick();
			new File("workspace/Controller").mkdirs();
			ControllerGlobals.planPath = "workspace/Controller/older.cpet";
			new ProjectFile(ControllerGlobals.planPath, false).save();
			frame.mainTabs.setSelectedIndex(1);
		});
		assertEquals(3, server.childMap.size());

		// Run > start: the monitor's sender sends the key, asks for the samples ("r") as the run's
		// clock starts, and sends "s" when the run ends
		ResultFixture.startLicensed();
		ResultFixture.awaitEnd(30);
		File dir = new File(ControllerGlobals.resultFile).getParentFile();

		// .mpet: per second a 4-byte count, then code and value per item
		byte[] mpet = Files.readAllBytes(new File(dir, "old.mpet").toPath());
		int length = 4 + 3 * 6;
		assertTrue(mpet.length >= 2 * length && mpet.length % length == 0);
		MainFrame f = AnalyserChartsTest.open(new File(dir, "result.rpet"));
		try {
			MonitorAgentNode monitor = f.monitorTree.extraNodes.get(0);
			for (ItemNode item : server.childMap.values()) {
				ItemNode charted = monitor.childMap.get(item.id);
				AnalyserChartsTest.show(f, charted);
				TreeMap<Integer, Double> expected = ResultFixture.samples(dir, "old", 3, item.id);
				assertEquals(mpet.length / length, expected.size());
				assertEquals(expected, AnalyserChartsTest.points(charted.node));
				// used memory %, and this JVM's memory (MB), are sampled, not left at 0
				if (item.parentItem.type != 0)
					assertTrue(expected.firstEntry().getValue() > 0);
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				f.dispose();
				ToolConfig.mainFrame = null;
			});
		}
	}

	/** Fault: a resource the agent lacks is read in the background and leaves the tree on the event thread. */
	@Test(timeout = 60000)
	public void missingResourceLeavesTreeOnEventThread() throws Exception {
		int port = ResultFixture.startMonitorAgent(true);
		ControllerFrame frame = ResultFixture.frame();
		AgentConnection host = new AgentConnection();
		host.agentName = "gone";
		host.host = "127.0.0.1";
		host.port = String.valueOf(port);
		host.ensureConnected(false);
		MonitorAgentNode monitor = new MonitorAgentNode("gone[127.0.0.1]", frame.monitorList);
		monitor.connection = host;
		MonitorTarget disk = new MonitorTarget();
		disk.type = 1;
		disk.description = "/no/such/disk";
		disk.hostName = "31";
		ItemNode item = new ItemNode("Used%[/no/such/disk]", disk, "disk");
		monitor.add(item);
		final ArrayList<String> threads = new ArrayList<String>();
		TreeModelListener removals = new TreeModelListener() {
			public void treeNodesRemoved(TreeModelEvent e) {
				threads.add(Thread.currentThread().getName());
			}
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeStructureChanged(TreeModelEvent e) {}
		};
		frame.monitorList.treeModel.addTreeModelListener(removals);
		try {
			monitor.fetchInBackground();
			for (int i = 0; i < 200 && item.getParent() != null; i++)
				Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
			});
		} finally {
			frame.monitorList.treeModel.removeTreeModelListener(removals);
		}
		assertEquals(0, monitor.getChildCount());
		assertTrue(threads.toString(), threads.size() == 1 && threads.get(0).startsWith("AWT-EventQueue"));
	}
}
