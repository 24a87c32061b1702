package telleRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static telleRa.ResultFixture.find;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The controller's task tree, task set-up and load-agent list, driven through the
 * frame's own menu items, buttons and listeners, with the modal dialogs they open answered as a
 * user would. The controller runs unlicensed here (at most two tasks); nothing passes the gate.
 */
public class ControllerTreeTest {
	static ControllerFrame frame;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void frame() throws Exception {
		if (ControllerGlobals.frame == null)
			SwingUtilities.invokeAndWait(() -> new ControllerFrame());
		frame = ControllerGlobals.frame;
	}

	/**
	 * File > New on an unchanged plan: one task "task" holding the local agent, which the tests
	 * share, so it gets back its start-up state first; no source-IP mode.
	 */
	@Before
	public void newPlan() throws Exception {
		ControllerGlobals.modified = false;
		ControllerGlobals.running = false;
		AgentConnection local = ControllerGlobals.localAgent;
		local.agentName = "local";
		local.host = "";
		local.port = "1998";
		local.tag = null;
		local.entries = null;
		local.entryCount = 0;
		local.totalNumber = 0;
		frame.toolBar.setSourceIpMode(0);
		SwingUtilities.invokeAndWait(() -> frame.toolBar.newItem.doClick());
		// New connects the local agent on a thread of its own and then reloads its node; the tests
		// set the agent's address and watch the reloads after, so that thread is waited out
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == ControllerFrame.class)
				t.join();
		settle();
		ControllerGlobals.modified = false;
	}

	static void settle() throws Exception {
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> frame.validate());
	}

	/** Runs the action on the event thread and answers the dialogs it opens, in turn, one answer each. */
	@SafeVarargs
	static void answer(Runnable action, Consumer<JDialog>... answers) throws Exception {
		Set<Window> seen = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		int[] next = { 0 };
		Timer timer = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && seen.add(w) && next[0] < answers.length) {
					Consumer<JDialog> a = answers[next[0]++];
					SwingUtilities.invokeLater(() -> a.accept((JDialog) w));
				}
		});
		timer.start();
		try {
			SwingUtilities.invokeAndWait(action);
			// some actions open their dialog from work they queue
			for (int i = 0; i < 100 && next[0] < answers.length; i++) {
				Thread.sleep(50);
				settle();
			}
		} finally {
			timer.stop();
		}
		assertEquals("dialogs answered", answers.length, next[0]);
		settle();
	}

	static Consumer<JDialog> name(String text) {
		return d -> {
			((TaskNameDialog) d).nameField.setText(text);
			((TaskNameDialog) d).okButton.doClick();
		};
	}

	static Consumer<JDialog> node(String name, String ip, String port) {
		return d -> {
			NodeEditDialog e = (NodeEditDialog) d;
			e.nameField.setText(name);
			e.ipField.setText(ip);
			e.portField.setText(port);
			e.okButton.doClick();
		};
	}

	static Consumer<JDialog> ok() {
		return d -> find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
	}

	static TaskNode task(int i) {
		return (TaskNode) frame.taskTree.rootNode.getChildAt(i);
	}

	static void select(TaskNode... nodes) throws Exception {
		TreePath[] paths = new TreePath[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			paths[i] = new TreePath(nodes[i].getPath());
		SwingUtilities.invokeAndWait(() -> frame.taskTree.setSelectionPaths(paths));
		settle();
	}

	static List<String> children(TaskNode task) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < task.getChildCount(); i++)
			names.add((String) ((TaskNode) task.getChildAt(i)).getUserObject());
		return names;
	}

	static AgentConnection agent(String name, String host, String port) {
		AgentConnection a = new AgentConnection();
		a.agentName = name;
		a.host = host;
		a.port = port;
		ControllerGlobals.agents.add(a);
		return a;
	}

	/** The plan as the controller's own writer saves it, and its text as ProjectFile reads it. */
	String save() throws Exception {
		File f = tmp.newFile("plan.cpet");
		SwingUtilities.invokeAndWait(() -> new ProjectFile(f.getPath(), false).run());
		byte[] data = Files.readAllBytes(f.toPath());
		return new String(CryptoUtil.decrypt(data, new String(AnalysisLog.keyBytes), ByteFileUtil.salt), "utf-8");
	}

	void saveAndOpen() throws Exception {
		File f = tmp.newFile("reopen.cpet");
		SwingUtilities.invokeAndWait(() -> new ProjectFile(f.getPath(), false).run());
		SwingUtilities.invokeAndWait(() -> new ProjectFile(f.getPath(), true).run());
		settle();
	}

	/** A task is made, renamed, given agents, copied, cut and pasted, deleted; the plan holds it. */
	@Test
	public void editTaskTree() throws Exception {
		agent("web1", "127.0.0.1", "2998");
		agent("db1", "127.0.0.2", "3998");
		ContextMenu menu = frame.taskTree.controller;
		select(task(0));
		answer(() -> menu.newTaskItem.doClick(), name("login"));
		answer(() -> menu.renameItem.doClick(), name("browse"));
		TaskNode browse = task(1);
		assertEquals("browse", browse.getUserObject());
		assertEquals("browse", browse.script.title);

		answer(() -> menu.itsAgentItem.doClick(), d -> {
			AgentDialog a = (AgentDialog) d;
			a.freeList.setSelectedIndices(new int[] { 0, 1 });
			a.addButton.doClick();
			SwingUtilities.invokeLater(() -> a.closeButton.doClick());
		});
		assertEquals(new HashSet<String>(Arrays.asList("web1", "db1")), new HashSet<String>(children(browse)));

		TaskNode web1 = ControllerGlobals.taskNodes.get("web1");
		select(web1);
		SwingUtilities.invokeAndWait(() -> menu.cutItem.doClick());
		settle();
		assertEquals(Arrays.asList("db1"), children(browse));
		select(task(0));
		SwingUtilities.invokeAndWait(() -> menu.pasteItem.doClick());
		settle();
		assertEquals(Arrays.asList("local", "web1"), children(task(0)));

		RunConfig model = new RunConfig();
		model.totalUsers = "100";
		model.caps = "5";
		browse.runConfig = model;
		select(task(0));
		answer(() -> menu.sameAsItem.doClick(), name("browse"));
		assertNotSame(model, task(0).runConfig);
		assertEquals("100", task(0).runConfig.totalUsers);

		select(browse);
		answer(() -> menu.deleteItem.doClick(), ok());
		assertEquals(1, frame.taskTree.rootNode.getChildCount());
		assertNull(ControllerGlobals.taskNodes.get("db1"));
		assertTrue(ControllerGlobals.modified);

		String plan = save();
		assertTrue(plan, plan.contains("tasks:1\r\ntask=task`true` `1`0`100`5`"));
		// instance lines name the agents by their place in the agents section: local 0, web1 1
		assertTrue(plan, plan.contains("\r\n0% % % % \r\n1% % % % \r\n"));
	}

	/** A Java script class packed as the Scripter saves a script: header, then the class as body. */
	File script() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = getClass().getResourceAsStream("/telleRa/TelleRaImpl.class")) {
			in.transferTo(body);
		}
		byte[] names = "download".getBytes();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(new byte[] { 3, 1, 0, 0, 0, (byte) names.length });
		header.write(names);
		header.write(new byte[] { 0, 0 });
		File f = tmp.newFile("download.spet");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 0, (byte) header.size() });
			header.writeTo(out);
			body.writeTo(out);
		}
		return f;
	}

	/** A task gets its script and load model, the local agent a source-IP range; all reopen. */
	@Test
	public void setUpTask() throws Exception {
		File script = script();
		PropertyPanel panel = frame.propertyPanel;
		SwingUtilities.invokeAndWait(() -> frame.toolBar.sourceIpItem1.doClick());
		select(task(0));
		answer(() -> panel.scriptButton.doClick(), d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFile(script);
			chooser.approveSelection();
		});
		assertEquals(script.getAbsolutePath(), panel.scriptField.getText());
		assertEquals("download", panel.infoLabel.getText());
		assertEquals(3, task(0).script.majorVersion);

		answer(() -> panel.modelButton.doClick(), d -> {
			ModelDialog m = (ModelDialog) d;
			m.totalCaps.setText("100");
			m.focusLost(new FocusEvent(m.totalCaps, FocusEvent.FOCUS_LOST));
			m.initCaps.setText("5");
			m.focusLost(new FocusEvent(m.initCaps, FocusEvent.FOCUS_LOST));
			m.okButt.doClick();
		});
		assertEquals("100", task(0).runConfig.totalUsers);
		assertEquals("5", task(0).runConfig.caps);
		assertTrue(panel.modelChart.data.series.getItemCount() > 0);

		select((TaskNode) task(0).getChildAt(0));
		assertTrue(panel.ipRangePanel.isVisible());
		answer(() -> panel.ipRangePanel.addButton.doClick(), d -> {
			IpRangeDialog r = (IpRangeDialog) d;
			r.startField.setText("10.0.0.1");
			r.endField.setText("10.0.0.20");
			r.okButton.doClick();
		});
		assertEquals(20, ControllerGlobals.localAgent.totalNumber);

		saveAndOpen();
		TaskNode task = task(0);
		assertEquals(script.getAbsolutePath(), task.script.scriptPath);
		assertEquals("100", task.runConfig.totalUsers);
		AgentConnection local = ((TaskNode) task.getChildAt(0)).agent;
		assertArrayEquals(new String[] { "10.0.0.1", "10.0.0.20" }, local.entries.get(0));
		assertEquals(20, local.totalNumber);
	}

	/** Load agents are added, edited and removed in the agent list; the plan keeps the list. */
	@Test
	public void keepAgentList() throws Exception {
		answer(() -> frame.toolBar.agentsItem.doClick(), d -> {
			AgentListDialog a = (AgentListDialog) d;
			a.addButton.doClick();
			a.addButton.doClick();
			a.table.setRowSelectionInterval(0, 0);
			a.editButton.doClick();
			a.table.setRowSelectionInterval(2, 2);
			a.deleteButton.doClick();
			a.closeButton.doClick();
		}, node("web1", "127.0.0.1", "2998"), node("web2", "127.0.0.2", "2998"), node("lab", "127.0.0.1", "1998"), ok());
		List<String> names = new ArrayList<String>();
		for (AgentConnection a : ControllerGlobals.agents)
			names.add(a.agentName + "@" + a.host + ":" + a.port);
		assertEquals(Arrays.asList("lab@127.0.0.1:1998", "web1@127.0.0.1:2998"), names);
		// the renamed agent keeps its place in the task
		assertEquals(Arrays.asList("lab"), children(task(0)));
		assertTrue(ControllerGlobals.modified);

		saveAndOpen();
		names.clear();
		for (AgentConnection a : ControllerGlobals.agents)
			names.add(a.agentName + "@" + a.host + ":" + a.port);
		assertEquals(Arrays.asList("lab@127.0.0.1:1998", "web1@127.0.0.1:2998"), names);
		assertEquals(Arrays.asList("lab"), children(task(0)));
	}

	/** The probe finds a local agent that answers on the port agent/conf/listenport names. */
	@Test
	public void probeLocalAgent() throws Exception {
		try (ServerSocket agent = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = agent.accept()) {
					s.getInputStream().read(new byte[5]);
					s.getOutputStream().write(new byte[] { 85, 86, 87 });
					s.getInputStream().read();
				} catch (Exception e) {
				}
			});
			t.start();
			AgentProbe probe = probe(agent.getLocalPort());
			assertTrue(probe.isRunning);
		} finally {
			deleteAgentDir();
		}
	}

	AgentProbe probe(int port) throws Exception {
		File conf = new File("agent/conf");
		conf.mkdirs();
		Files.write(new File(conf, "listenport").toPath(), (port + "\n").getBytes());
		AgentProbe probe = new AgentProbe();
		probe.probe();
		return probe;
	}

	static void deleteAgentDir() {
		new File("agent/conf/listenport").delete();
		new File("agent/conf").delete();
		new File("agent").delete();
	}

	/** A port that takes the connection but never answers, or no agent at all: the probe gives up soon. */
	@Test
	public void probeWithoutAgentNeitherHangsNorThrows() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			long t0 = System.currentTimeMillis();
			assertFalse(probe(silent.getLocalPort()).isRunning);
			assertTrue(System.currentTimeMillis() - t0 < 3000);
			int closed = silent.getLocalPort();
			silent.close();
			assertFalse(probe(closed).isRunning);
			deleteAgentDir();
			AgentProbe probe = new AgentProbe();
			probe.probe();
			assertFalse(probe.isRunning);
		} finally {
			deleteAgentDir();
		}
	}

	/** Yes to saving a changed plan that has no file, then Cancel in the save chooser: New keeps the plan. */
	@Test
	public void cancelledSaveKeepsThePlan() throws Exception {
		select(task(0));
		answer(() -> frame.taskTree.controller.newTaskItem.doClick(), name("login"));
		TaskNode login = task(1);
		assertTrue(ControllerGlobals.modified);
		answer(() -> frame.toolBar.newItem.doClick(), d -> find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.YES_OPTION)),
				d -> find(d, JFileChooser.class).cancelSelection());
		assertNull(ControllerGlobals.planPath);
		assertEquals(2, frame.taskTree.rootNode.getChildCount());
		assertTrue(login == task(1));
	}

	/** sameAs from a task that has no load model yet: the copy is made (none) and the plan marked changed. */
	@Test
	public void sameAsFromTaskWithoutModel() throws Exception {
		ContextMenu menu = frame.taskTree.controller;
		select(task(0));
		answer(() -> menu.newTaskItem.doClick(), name("login"));
		task(1).runConfig = new RunConfig();
		ControllerGlobals.modified = false;
		select(task(1));
		answer(() -> menu.sameAsItem.doClick(), name("task"));
		assertNull(task(1).runConfig);
		assertTrue(ControllerGlobals.modified);
	}

	/** Cancel in the load-model dialog leaves the task's model as it was, though fields were typed in. */
	@Test
	public void modelCancelKeepsModel() throws Exception {
		RunConfig model = new RunConfig();
		model.totalUsers = "100";
		model.caps = "5";
		task(0).runConfig = model;
		select(task(0));
		answer(() -> frame.propertyPanel.modelButton.doClick(), d -> {
			ModelDialog m = (ModelDialog) d;
			m.totalCaps.setText("50");
			m.focusLost(new FocusEvent(m.totalCaps, FocusEvent.FOCUS_LOST));
			m.cancelButt.doClick();
		});
		assertEquals("100", task(0).runConfig.totalUsers);
	}

	/** C4: a new load model that increases is accepted with its maximum cleared (OK threw on it). */
	@Test
	public void increasingModelWithMaximumCleared() throws Exception {
		select(task(0));
		answer(() -> frame.propertyPanel.modelButton.doClick(), d -> {
			ModelDialog m = (ModelDialog) d;
			try {
				m.typeBox.setSelectedIndex(1);
				m.totalCaps.setText("100");
				m.focusLost(new FocusEvent(m.totalCaps, FocusEvent.FOCUS_LOST));
				m.initCaps.setText("5");
				m.focusLost(new FocusEvent(m.initCaps, FocusEvent.FOCUS_LOST));
				m.maxCaps.setText("");
				m.focusLost(new FocusEvent(m.maxCaps, FocusEvent.FOCUS_LOST));
				m.okButt.doClick();
			} finally {
				if (m.isShowing())
					m.cancelButt.doClick();
			}
		});
		assertEquals("100", task(0).runConfig.totalUsers);
		assertEquals(1, task(0).runConfig.modelType);
	}

	/** An agent whose IP and port another agent has already is refused; the list stays as it was. */
	@Test
	public void duplicateAgentRefused() throws Exception {
		agent("web1", "127.0.0.1", "2998");
		answer(() -> frame.toolBar.agentsItem.doClick(), d -> {
			AgentListDialog a = (AgentListDialog) d;
			a.addButton.doClick();
			a.closeButton.doClick();
		}, node("web2", "127.0.0.1", "2998"), d -> {
			// the warning; the editor stays open and is cancelled then
			find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			for (Window w : Window.getWindows())
				if (w instanceof NodeEditDialog && w.isShowing())
					SwingUtilities.invokeLater(() -> ((NodeEditDialog) w).cancelButton.doClick());
		});
		assertEquals(2, ControllerGlobals.agents.size());
		assertEquals("web1", ControllerGlobals.agents.get(1).agentName);
	}

	/** C6: an agent edited into a clash with another, then cancelled, keeps its name, IP and port. */
	@Test
	public void cancelledAgentEditKeepsAgent() throws Exception {
		agent("web1", "127.0.0.1", "2998");
		answer(() -> frame.toolBar.agentsItem.doClick(), d -> {
			AgentListDialog a = (AgentListDialog) d;
			a.table.setRowSelectionInterval(1, 1);
			a.editButton.doClick();
			a.closeButton.doClick();
		}, node("local", "127.0.0.2", "3998"), d -> {
			// the warning; the editor stays open and is cancelled then
			find(d, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			for (Window w : Window.getWindows())
				if (w instanceof NodeEditDialog && w.isShowing())
					SwingUtilities.invokeLater(() -> ((NodeEditDialog) w).cancelButton.doClick());
		});
		AgentConnection web1 = ControllerGlobals.agents.get(1);
		assertEquals("web1@127.0.0.1:2998", web1.agentName + "@" + web1.host + ":" + web1.port);
	}

	interface Step {
		void run() throws Exception;
	}

	/** The threads the task tree's model changes its structure on, while the step and the work it starts run. */
	static List<String> reloadThreads(Step step) throws Exception {
		List<String> threads = Collections.synchronizedList(new ArrayList<String>());
		TreeModelListener reloads = new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				threads.add(Thread.currentThread().getName());
			}
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeNodesRemoved(TreeModelEvent e) {}
		};
		frame.taskTree.treeModel.addTreeModelListener(reloads);
		try {
			step.run();
			for (int i = 0; i < 400 && threads.isEmpty(); i++)
				Thread.sleep(50);
			settle();
		} finally {
			frame.taskTree.treeModel.removeTreeModelListener(reloads);
		}
		assertFalse(threads.isEmpty());
		return threads;
	}

	/** Connect in the agent list: the agent's task node is reloaded in the tree on the event thread. */
	@Test(timeout = 60000)
	public void agentListConnectReloadsTheTreeOnTheEventThread() throws Exception {
		List<String> threads = reloadThreads(() -> answer(() -> frame.toolBar.agentsItem.doClick(), d -> {
			AgentListDialog a = (AgentListDialog) d;
			a.table.setRowSelectionInterval(0, 0);
			a.connectButton.doClick();
			a.closeButton.doClick();
		}));
		for (String thread : threads)
			assertTrue(threads.toString(), thread.startsWith("AWT-EventQueue"));
	}

	/** Connect, then disconnect, on an agent node of the task tree: each reloads the node on the event thread. */
	@Test(timeout = 60000)
	public void connectItemsReloadTheTreeOnTheEventThread() throws Exception {
		ContextMenu menu = frame.taskTree.controller;
		AgentConnection local = ControllerGlobals.localAgent;
		try (ServerSocket agent = new ServerSocket(0)) {
			local.host = "127.0.0.1";
			local.port = String.valueOf(agent.getLocalPort());
			select((TaskNode) task(0).getChildAt(0));
			List<String> threads = reloadThreads(() -> SwingUtilities.invokeAndWait(() -> menu.connectItem.doClick()));
			assertTrue(local.isSocketConnected());
			threads.addAll(reloadThreads(() -> SwingUtilities.invokeAndWait(() -> menu.disconnectItem.doClick())));
			assertFalse(local.isSocketConnected());
			for (String thread : threads)
				assertTrue(threads.toString(), thread.startsWith("AWT-EventQueue"));
		} finally {
			local.closeSocket();
		}
	}

	/**
	 * Start Agent on a local agent node, in this frame's tree and in build B's: the agent folder's
	 * start.sh writes more than a pipe holds to its output and its error output, then notes it is
	 * through. The agent's output is discarded, not left in a pipe, so neither start blocks.
	 */
	@Test(timeout = 60000)
	public void startAgentItemsDoNotBlockOnTheAgentsOutput() throws Exception {
		File dir = new File("agent"), started = new File(dir, "started");
		assertTrue(dir.mkdir());
		try {
			File script = new File(dir, "start.sh");
			Files.write(script.toPath(), ("#!/bin/sh\ni=0\nwhile [ $i -lt 2000 ]; do\n"
					+ "echo 0123456789012345678901234567890123456789012345678901234567890123456789\n"
					+ "echo 0123456789012345678901234567890123456789012345678901234567890123456789 >&2\n"
					+ "i=$((i+1))\ndone\necho through >> started\n").getBytes());
			assertTrue(script.setExecutable(true));
			String port;
			try (ServerSocket free = new ServerSocket(0)) {
				port = String.valueOf(free.getLocalPort());
			}
			AgentConnection local = ControllerGlobals.localAgent;
			local.host = "127.0.0.1";
			local.port = port;
			select((TaskNode) task(0).getChildAt(0));
			SwingUtilities.invokeAndWait(() -> {
				// as the right-click menu enables it on an agent of this host
				frame.taskTree.controller.startAgentItem.setEnabled(true);
				frame.taskTree.controller.startAgentItem.doClick();
			});
			// build B's tree needs its licensed shell: its item's thread is run as the item starts it
			AgentLink agentB = new AgentLink();
			agentB.agentName = "local";
			agentB.host = "127.0.0.1";
			agentB.port = port;
			SettingNode nodeB = new SettingNode(agentB);
			new Thread(() -> RunTreeMouseHandler.runAgent(nodeB, null, true, agentB)).start();
			for (int i = 0; i < 300 && (!started.exists() || Files.readAllLines(started.toPath()).size() < 2); i++)
				Thread.sleep(100);
			assertTrue(started.exists() && Files.readAllLines(started.toPath()).size() == 2);
		} finally {
			// both starts wait out their 9 s for an agent to answer; no start.sh is left, nor the folder
			while (Thread.getAllStackTraces().values().stream()
					.anyMatch(s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("runAgent"))))
				Thread.sleep(100);
			ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("start.sh"))
					.forEach(p -> { p.destroy(); p.onExit().join(); });
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	/**
	 * The controller's live statistics table: two items, padded to three rows. No show box takes an edit: a real
	 * row's has no chart to hide a curve on (it threw), and the padding row's has no item (it fetched a missing one).
	 */
	@Test
	public void showBoxOfTheLiveTableIsNotEditable() throws Exception {
		int min = TaskStatTableModel.MIN_ROWS;
		try {
			SwingUtilities.invokeAndWait(() -> {
				TaskStatTableModel.MIN_ROWS = 3; // the controller's; the analyser frame sets 0
				frame.taskModel.rows.clear();
				frame.taskModel.rows.add(new StatsRecorder(false));
				frame.taskModel.rows.add(new StatsRecorder(false));
				frame.taskModel.fireTableDataChanged();
				assertEquals(3, frame.taskTable.getRowCount());
				int show = frame.taskModel.getColumnCount() - 1;
				for (int row : new int[] { 0, 2 }) {
					if (frame.taskTable.editCellAt(row, show))
						frame.taskTable.getCellEditor().stopCellEditing();
					assertFalse(frame.taskTable.isEditing());
				}
				assertEquals(0, frame.taskModel.rows.get(0).accumulator);
			});
		} finally {
			TaskStatTableModel.MIN_ROWS = min;
			SwingUtilities.invokeAndWait(() -> {
				frame.taskModel.rows.clear();
				frame.taskModel.fireTableDataChanged();
			});
		}
	}
}
