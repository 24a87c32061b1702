package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The plan the controller opens with (task "task" on the agent "local"), run as a user runs it:
 * the controller started by Launcher, the local agent a load agent on the port of
 * agent/conf/listenport, the task's script picked in its panel and its load model confirmed in the
 * model dialog (10 users, 1 a second), the older monitor agent added under monitorResources >
 * monitorAgents with three items; Run > start just behind the licence check, and the model ends
 * the run. Its own class: the controller reads the local agent's port as it loads.
 */
public class DefaultPlanRunTest {

	@Test(timeout = 120000)
	public void defaultPlanRunIsListedAndItsResultOpens() throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("ping.port", String.valueOf(server.getLocalPort()));
		final AtomicInteger served = new AtomicInteger();
		Thread serving = new Thread(() -> {
			while (true)
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[256]);
					s.getOutputStream().write(new byte[LoadRunTest.ANSWER]);
					served.incrementAndGet();
				} catch (Exception e) {
				}
		});
		serving.setDaemon(true);
		serving.start();
		File port = new File("agent/conf/listenport");
		port.getParentFile().mkdirs();
		Files.write(port.toPath(), String.valueOf(LoadRunTest.startAgent()).getBytes());
		final File script = File.createTempFile("ping", ".spet");
		script.deleteOnExit();
		LoadAgent.main(new String[] { "script", script.getPath(), LoadRunTest.PingScript.class.getName(), "ping" });
		final int monitorPort = ResultFixture.startMonitorAgent(true);

		Launcher.main(new String[0]);
		for (int i = 0; i < 200 && (ControllerGlobals.frame == null || !ControllerGlobals.frame.isShowing()); i++)
			Thread.sleep(100);
		port.delete();
		final ControllerFrame frame = ControllerGlobals.frame;
		// no window manager maximises the frame under Xvfb
		SwingUtilities.invokeAndWait(() -> frame.setSize(1200, 800));
		final TaskNode task = (TaskNode) frame.taskTree.rootNode.getChildAt(0);
		assertTrue(LoadRunTest.await(10, () -> ControllerGlobals.localAgent.isSocketConnected()));

		SwingUtilities.invokeAndWait(() -> frame.taskTree.setSelectionPath(new TreePath(task.getPath())));
		LoadRunTest.answer(() -> frame.propertyPanel.scriptButton.doClick(), dialog -> {
			JFileChooser chooser = (JFileChooser) LoadRunTest.find(dialog, JFileChooser.class);
			chooser.setSelectedFile(script);
			chooser.approveSelection();
		});
		assertTrue(LoadRunTest.await(5, () -> script.getPath().equals(task.script.scriptPath)));
		LoadRunTest.answer(() -> frame.propertyPanel.modelButton.doClick(), dialog -> ((ModelDialog) dialog).okButt.doClick());
		assertTrue(LoadRunTest.await(5, () -> task.runConfig != null));

		final AgentListDialog list = ResultFixture.addListed(frame.toolBar.monitorItem, "host", monitorPort);
		assertTrue(LoadRunTest.await(10, () -> frame.monitorList.extraNodes != null && frame.monitorList.extraNodes.get(0).info.column4 != null));
		final MonitorAgentNode monitor = frame.monitorList.extraNodes.get(0);
		SwingUtilities.invokeAndWait(() -> {
			list.table.setRowSelectionInterval(0, 0);
			ResourcesPanel panel = list.resourcesPanel;
			ReportAgentTest.pick(panel, panel.tree.cpuTimeNode, "Total");
			ReportAgentTest.pick(panel, panel.tree.cpuTimeNode, monitor.info.column0[1]);
			ReportAgentTest.pick(panel, panel.tree.usedMemoryPercentNode, "Total");
			list.closeButton.doClick();
		});
		assertEquals(3, monitor.childMap.size());

		// the control tab lists the task, before and during the run
		SwingUtilities.invokeAndWait(() -> frame.mainTabs.setSelectedIndex(1));
		assertEquals("task", frame.controlBar.table.getValueAt(0, 0));
		ResultFixture.startLicensed();
		try {
			assertTrue(LoadRunTest.await(10, () -> served.get() > 0));
			assertEquals("task", frame.controlBar.table.getValueAt(0, 0));
		} finally {
			ResultFixture.awaitEnd(60);
		}

		File dir = new File(ControllerGlobals.resultFile).getParentFile();
		MainFrame f = AnalyserChartsTest.open(new File(dir, "result.rpet"));
		try {
			TaskNode analysed = (TaskNode) f.treeRoot.root.getChildAt(0);
			assertEquals("task", analysed.getUserObject());
			assertEquals("local", ((TaskNode) analysed.getChildAt(0)).getUserObject());
			assertEquals(served.get(), analysed.metrics.requestStats.successCounter.totalTime);
			MonitorAgentNode charted = f.monitorTree.extraNodes.get(0);
			for (ItemNode item : monitor.childMap.values()) {
				ItemNode chartedItem = charted.childMap.get(item.id);
				AnalyserChartsTest.show(f, chartedItem);
				assertEquals(ResultFixture.samples(dir, "host", 3, item.id), AnalyserChartsTest.points(chartedItem.node));
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> f.dispose());
		}
	}
}
