package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * C9 with the older monitor agent (003: ReportAgent, ControllerSession, ReportThread) on this
 * machine, through build A's controller: the agent is added in the monitor list (Setting >
 * monitorAgents), whose editor connects and reads its resources; items are picked from them in
 * the resources panel; a run records the agent's samples (ActionHandler.startMonitors,
 * MonitorSender) in the result's .mpet, and the analyser charts them. The run begins behind the
 * licence gate: the test does what ActionHandler.startRun and RunThread.run do after their checks.
 */
public class ReportAgentTest {

	/** Picks a monitor of a resource-tree leaf and adds it, as the resources panel's add button does. */
	static void pick(ResourcesPanel panel, ResourceNode leaf, String monitor) {
		panel.tree.setSelectionPath(new TreePath(leaf.getPath()));
		panel.monitorList.setSelectedValue(monitor, false);
		panel.addButton.doClick();
	}

	@Test(timeout = 90000)
	public void controllerRecordsAndAnalyserChartsTheOlderAgent() throws Exception {
		final int port = ResultFixture.startMonitorAgent(true);
		final ControllerFrame frame = ResultFixture.frame();
		// a plan with a task (the result's readers take its monitors after its nodes)
		SwingUtilities.invokeAndWait(() -> {
			frame.resetTasks(true);
			ResultFixture.addAgent(frame, ResultFixture.addTask(frame, "web", 0, null), "agent1");
		});
		SwingUtilities.invokeLater(() -> frame.toolBar.monitorItem.doClick());
		final AgentListDialog list = ResultFixture.await(AgentListDialog.class);
		SwingUtilities.invokeLater(() -> list.addButton.doClick());
		final NodeEditDialog edit = ResultFixture.await(NodeEditDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			edit.nameField.setText("old");
			edit.ipField.setText("127.0.0.1");
			edit.portField.setText(String.valueOf(port));
			edit.okButton.doClick();
		});
		for (int i = 0; i < 200 && (frame.monitorList.extraNodes == null || frame.monitorList.extraNodes.get(0).info.column4 == null); i++)
			Thread.sleep(50);
		final MonitorAgentNode server = frame.monitorList.extraNodes.get(0);
		// the agent's resources: CPU Total and one per core, and among the processes this JVM
		assertEquals("Total", server.info.column0[0]);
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

		// ActionHandler.startRun after its checks: the monitors' senders send the key
		final ActionHandler handler = frame.controlBar.controller;
		SwingUtilities.invokeAndWait(() -> {
			ControllerGlobals.debugRun = false;
			ControllerGlobals.stopRequested = false;
			frame.runOrReset(true);
			ControllerGlobals.running = true;
			if (handler.prepareTree(true))
				frame.monitorList.updateView(false);
			handler.applyPending();
			handler.initNodes();
			frame.running = false;
			handler.startMonitors();
		});
		MonitorSender sender = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MonitorSender)
				sender = (MonitorSender) t;
		// RunThread.run: the clock starts, the senders ask for the samples ("r")
		ControllerGlobals.startNanos = System.nanoTime();
		ControllerGlobals.startMillis = System.currentTimeMillis();
		frame.running = true;
		Thread.sleep(3500);
		// the stop button: the sender sends "s" and reads until the agent's "finish"
		ControllerGlobals.stopRequested = true;
		sender.join(10000);
		assertTrue(!sender.isAlive());
		File dir = new File(ControllerGlobals.workDir);
		ControllerGlobals.running = false;
		SwingUtilities.invokeAndWait(() -> frame.runOrReset(false));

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
				TreeMap<Integer, Double> expected = new TreeMap<Integer, Double>();
				for (int r = 0; r < mpet.length; r += length)
					for (int p = r + 4; p < r + length; p += 6)
						if (ByteFileUtil.getValue(mpet, p, 2) == item.id)
							expected.put(ByteFileUtil.getValue(mpet, r, 4), (double) ByteFileUtil.getValue(mpet, p + 2, 4));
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
}
