package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller runs a Java script on the load agent (LoadAgent),
 * over real sockets on this machine, against a server on this machine.
 *
 * The runs begin just behind the licence check: a test puts in place the licence state that a
 * licensed controller's own checks leave, then picks Run > start, which runs ActionHandler.startRun
 * as the program does, and puts the unlicensed state back afterwards.
 */
public class LoadRunTest {

	// public: the agent loads the script class shipped in its load message with a loader of its own
	public static final int ANSWER = 1000;
	public static final byte[] REQUEST = "GET /init/getTips HTTP/1.0\r\n\r\n".getBytes();
	static int agentPort;
	static ServerSocket server;
	static AtomicInteger served = new AtomicInteger();
	static ControllerFrame frame;
	static File script;

	static long userLimit;
	static double ratio, startCheck, runCheck;

	/**
	 * A Java script for the agent: one GET to the server on this machine, as TelleRaImpl's (on the
	 * test's port, system property ping.port), without its pause of seconds (100 ms, or the system
	 * property ping.pause); it tells each of its report hooks what it did.
	 */
	public static class PingScript extends AbstractTelleRa {
		boolean started = false;

		public void initialize(ConcurrentHashMap<String, String> parameterMap, byte[] srcIP, int srcPort) {
		}

		public String doJAVA(ConcurrentHashMap<String, String> parameterMap) throws Exception {
			if (!started)
				log("user " + userIndex + " started");
			started = true;
			doStartTransaction("ping");
			long time = System.currentTimeMillis();
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("ping.port")), 2000);
				increaseTcpSuccessTimes(System.currentTimeMillis() - time);
				s.getOutputStream().write(REQUEST);
				increaseUpTotalThroughput(REQUEST.length);
				increaseRequestTimes();
				byte[] answer = s.getInputStream().readAllBytes();
				increaseResponseTimes();
				increaseTotalThroughput(answer.length);
				doEndTransaction("ping", answer.length == ANSWER);
			} catch (IOException e) {
				increaseTcpFailedTimes();
				doEndTransaction("ping", false);
				return "tcp";
			} finally {
				increaseTcpCloseTimes();
			}
			Thread.sleep(Long.getLong("ping.pause", 100));
			return null;
		}

		public byte[] send(byte[] content, int length, ConcurrentHashMap<String, String> parameterMap, String tips) {
			return content;
		}

		public byte[] receive(byte[] content, ConcurrentHashMap<String, String> parameterMap, String tips) {
			return content;
		}

		public void destroy() {
		}
	}

	/** Starts a load agent on a free port of this machine; returns its port once it accepts. */
	static int startAgent() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Thread agent = new Thread(() -> {
			try {
				LoadAgent.main(new String[] { String.valueOf(port) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		agent.setDaemon(true);
		agent.start();
		for (int i = 0; i < 100; i++)
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		return port;
	}

	@BeforeClass
	public static void startAgentAndServer() throws Exception {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("ping.port", String.valueOf(server.getLocalPort()));
		Thread serving = new Thread(() -> {
			byte[] head = "HTTP/1.0 200 OK\r\nContent-Length: 960\r\n\r\n".getBytes();
			byte[] answer = new byte[ANSWER];
			System.arraycopy(head, 0, answer, 0, head.length);
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[256]);
					s.getOutputStream().write(answer);
					served.incrementAndGet();
				} catch (Exception e) {
				}
		});
		serving.setDaemon(true);
		serving.start();

		agentPort = startAgent();

		// the script file, as a user makes it with the agent's start command
		script = File.createTempFile("ping", ".spet");
		script.deleteOnExit();
		LoadAgent.main(new String[] { "script", script.getPath(), PingScript.class.getName(), "ping" });

		SwingUtilities.invokeAndWait(() -> {
			if (ControllerGlobals.frame == null)
				new ControllerFrame();
		});
		awaitLicenceCheck();
		frame = ControllerGlobals.frame;
	}

	/**
	 * Waits for the licence checks the controller starts as it opens (ControllerGlobals.
	 * checkLicenseAsync, and checkResourcesAsync 2 s later): unlicensed, they set the values that
	 * startRun and RunThread check, so a run begun before them (with the licensed values a test
	 * sets) would be refused or ended with its agents' records still on the way.
	 */
	static void awaitLicenceCheck() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingMethod() != null && t.getClass().getEnclosingMethod().getName().matches("checkLicenseAsync|checkResourcesAsync"))
				t.join();
	}

	/**
	 * Licensed: puts in place the state a licensed controller's own checks leave: Resources.initRatio
	 * and ControllerGlobals.checkLicenseAsync (checked by startRun and validateTree),
	 * RecentFiles.isValid (checkBeforeRun, and RunThread each second) and the licence's user limit
	 * (AgentRunThread.load). Unlicensed: puts back the state found before.
	 */
	static void licence(boolean licensed) {
		if (licensed) {
			userLimit = LicenseState.userLimit;
			ratio = Resources.ratio;
			startCheck = Resources.unusedDouble5;
			runCheck = Resources.unusedDouble6;
			LicenseState.userLimit = 1000;
			Resources.initRatio(new StringBuilder());
			RecentFiles.isValid();
			Resources.unusedDouble5 = 60.1;
		} else {
			LicenseState.userLimit = userLimit;
			Resources.ratio = ratio;
			Resources.unusedDouble5 = startCheck;
			Resources.unusedDouble6 = runCheck;
			ControllerGlobals.running = false;
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Before
	public void licensedState() {
		licence(true);
	}

	@After
	public void unlicensedState() throws Exception {
		licence(false);
		System.clearProperty("ping.pause");
		await(5, () -> usersAlive() == 0 && ended());
	}

	/** The agent's virtual users still running (threads named after their user). */
	static int usersAlive() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("user") && t.isAlive())
				n++;
		return n;
	}

	/**
	 * A plan with one task running the script on the agent: users mode, users running at once,
	 * for far longer than a test (the default total of 10 users, split over two agents as 8 and 2,
	 * ended the second agent's user after 2 s, before a test could count it). The control tab is
	 * opened, as a user does before pressing start.
	 */
	static TaskNode plan(String scriptPath, int users) throws Exception {
		final TaskNode[] agentNode = new TaskNode[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.mainTabs.setSelectedIndex(0);
			frame.resetTasks(true);
			ControllerGlobals.planPath = null;
			TaskNode task = new TaskNode("ping");
			task.script.setPath(scriptPath);
			task.runConfig = new RunConfig();
			task.runConfig.isCaps = 0;
			task.runConfig.caps = String.valueOf(users);
			// the model's total is a budget the chart spends: enough for a run that is stopped
			task.runConfig.totalUsers = "1000";
			frame.taskTree.treeModel.insertNodeInto(task, frame.taskTree.rootNode, 0);
			agentNode[0] = addAgent(task, "agent1");
			frame.markModified(true);
			frame.mainTabs.setSelectedIndex(1);
		});
		return agentNode[0];
	}

	/** Puts the agent on this machine on the task, under the name, connected (on the event thread). */
	static TaskNode addAgent(TaskNode task, String name) {
		AgentConnection agent = new AgentConnection();
		agent.agentName = name;
		agent.host = "127.0.0.1";
		agent.port = String.valueOf(agentPort);
		ControllerGlobals.agents.add(agent);
		TaskNode node = new TaskNode(agent);
		frame.taskTree.treeModel.insertNodeInto(node, task, task.getChildCount());
		ControllerGlobals.taskNodes.put(name, node);
		agent.ensureConnected(false);
		return node;
	}

	/**
	 * Run > start, as the user picks it: ActionHandler.startRun runs on the event thread (its
	 * checks, the first-run layout, the walk that starts the agent threads and the run's clock).
	 */
	public static void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> ControllerGlobals.frame.toolBar.startItem.doClick());
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Whether the run's clock (RunThread), which ends the run, has ended. */
	static boolean ended() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof RunThread && t.isAlive())
				return false;
		return true;
	}

	/**
	 * Presses a button of the control panel and answers the modal dialog it opens.
	 */
	static void press(final JButton button, final Consumer<JDialog> answer) throws Exception {
		answer(() -> frame.controlBar.controller.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")), answer);
	}

	/**
	 * Runs the action on the event thread and answers the modal dialog it opens.
	 */
	static void answer(Runnable action, final Consumer<JDialog> answer) throws Exception {
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(() -> answer.accept((JDialog) w));
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	static void confirm(JDialog dialog) {
		((JOptionPane) dialog.getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
	}

	/**
	 * Waits until the condition holds, at most the given seconds.
	 */
	static boolean await(int seconds, java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}

	/** Starts a run of users, waits until they run, stops it with the stop button and waits for its end. */
	static TaskNode run(int users) throws Exception {
		return run(plan(script.getPath(), users), users);
	}

	static TaskNode run(TaskNode agentNode, int users) throws Exception {
		start();
		MetricsCollector m = agentNode.metrics;
		assertTrue(await(10, () -> m.requestStats.runningCounter.currentValue == users && m.ioStats.response.totalTime > 2 * users));
		press(frame.controlBar.stopButton, LoadRunTest::confirm);
		assertTrue(await(20, LoadRunTest::ended));
		return agentNode;
	}

	/** Picking the task's script in its panel gives the live charts the script's transaction and connection items. */
	@Test
	public void pickedScriptAddsItsStatistics() throws Exception {
		final TaskNode task = (TaskNode) plan(null, 1).getParent();
		SwingUtilities.invokeAndWait(() -> frame.mainTabs.setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> frame.taskTree.setSelectionPath(new TreePath(task.getPath())));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(StatisticsTree.transactionStatisticNode.getParent());
		answer(() -> frame.propertyPanel.scriptButton.doClick(), dialog -> {
			JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class);
			chooser.setSelectedFile(script);
			chooser.approveSelection();
		});
		assertTrue(await(5, () -> script.getPath().equals(task.script.scriptPath)));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotNull(StatisticsTree.transactionStatisticNode.getParent());
		assertNotNull(StatisticsTree.connectionStatisticNode.getParent());
	}

	static Component find(Container in, Class<?> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return c;
			Component inner = c instanceof Container ? find((Container) c, type) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** The controller finds the agent on this machine (agent/conf/listenport) and connects to it. */
	@Test
	public void probeFindsAgentAndControllerConnects() throws Exception {
		File port = new File("agent/conf/listenport");
		port.getParentFile().mkdirs();
		Files.write(port.toPath(), String.valueOf(agentPort).getBytes());
		AgentProbe probe = new AgentProbe();
		probe.probe();
		port.delete();
		assertTrue(probe.isRunning);

		AgentConnection agent = new AgentConnection();
		agent.host = "127.0.0.1";
		agent.port = String.valueOf(agentPort);
		agent.ensureConnected(false);
		assertTrue(agent.isSocketConnected());
		agent.closeSocket();
	}

	/** A run starts its users on the agent, the number of users changes, stop ends it. */
	@Test
	public void runStartsChangesUsersAndStops() throws Exception {
		TaskNode agentNode = plan(script.getPath(), 2);
		start();
		MetricsCollector m = agentNode.metrics;
		assertTrue(await(10, () -> m.requestStats.runningCounter.currentValue == 2));
		assertEquals(4, m.requestStats.state);

		// the user selects the task's row of the control table
		SwingUtilities.invokeAndWait(() -> {
			frame.controlBar.table.setRowSelectionInterval(0, 0);
			frame.controlBar.controller.updateButtons(-2);
		});
		assertTrue(frame.controlBar.changeCapsButton.isEnabled());
		press(frame.controlBar.changeCapsButton, dialog -> {
			((ChangeCapsDialog) dialog).textField.setText("5");
			((ChangeCapsDialog) dialog).okButton.doClick();
		});
		assertTrue(await(5, () -> m.requestStats.runningCounter.currentValue == 5));

		press(frame.controlBar.stopButton, LoadRunTest::confirm);
		assertTrue(await(20, LoadRunTest::ended));
		assertFalse(ControllerGlobals.running);
		assertEquals(1, m.requestStats.state);
		assertEquals(0, m.requestStats.runningCounter.currentValue);
	}

	/** Closing the users dialog with the window's close button changes nothing. */
	@Test
	public void closingTheUsersDialogKeepsTheUsers() throws Exception {
		TaskNode agentNode = plan(script.getPath(), 2);
		start();
		MetricsCollector m = agentNode.metrics;
		assertTrue(await(10, () -> m.requestStats.runningCounter.currentValue == 2));
		SwingUtilities.invokeAndWait(() -> {
			frame.controlBar.table.setRowSelectionInterval(0, 0);
			frame.controlBar.controller.updateButtons(-2);
		});
		press(frame.controlBar.changeCapsButton, dialog -> {
			((ChangeCapsDialog) dialog).textField.setText("5");
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("2", frame.controlBar.tableModel.nodes.get(0).runConfig.caps);

		press(frame.controlBar.stopButton, LoadRunTest::confirm);
		assertTrue(await(20, LoadRunTest::ended));
	}

	/**
	 * The task's users are split over its two agents (the first run's layout): 3 users are 2 and 1.
	 * The second agent, on a port of its own, is added as a user adds it: Setting > taskAgents,
	 * then the task's agents dialog (itsAgent), with the control tab opened before.
	 */
	@Test
	public void taskUsersAreSplitOverItsAgents() throws Exception {
		final TaskNode first = plan(script.getPath(), 3);
		final TaskNode task = (TaskNode) first.getParent();
		final int port = startAgent();
		SwingUtilities.invokeAndWait(() -> frame.mainTabs.setSelectedIndex(0));
		final AgentListDialog list = ResultFixture.addListed(frame.toolBar.agentsItem, "agent2", port);
		SwingUtilities.invokeAndWait(() -> {
			list.closeButton.doClick();
			frame.taskTree.setSelectionPath(new TreePath(task.getPath()));
		});
		SwingUtilities.invokeLater(() -> frame.taskTree.controller.itsAgentItem.doClick());
		final AgentDialog agents = ResultFixture.await(AgentDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < agents.freeAgents.size(); i++)
				if ("agent2".equals(agents.freeAgents.get(i).agentName))
					agents.freeList.setSelectedIndex(i);
			agents.addButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> agents.closeButton.doClick());
		final TaskNode[] second = { (TaskNode) task.getChildAt(1) };
		assertTrue(await(5, () -> second[0].agent.isSocketConnected()));
		start();
		assertTrue(await(10, () -> first.metrics.requestStats.runningCounter.currentValue == 2
				&& second[0].metrics.requestStats.runningCounter.currentValue == 1));
		assertEquals(3, usersAlive());
		press(frame.controlBar.stopButton, LoadRunTest::confirm);
		assertTrue(await(20, LoadRunTest::ended));
	}

	/**
	 * The statistics the agent sends each second are the script's calls: the server's count of
	 * answers is the requests, responses, transactions and connections of the run, and the bytes
	 * it sent are the throughput in KB (bytes short of a KB carried to the next second); the
	 * charts have their points.
	 */
	@Test
	public void liveStatisticsAreTheScriptsFigures() throws Exception {
		int before = served.get();
		MetricsCollector m = run(3).metrics;
		int answers = served.get() - before;
		assertEquals(answers, m.requestStats.successCounter.totalTime);
		assertEquals(answers, m.requestStats.totalCounter.totalTime);
		assertEquals(0, m.requestStats.failedCounter.totalTime);
		assertEquals(answers, m.ioStats.request.totalTime);
		assertEquals(answers, m.ioStats.response.totalTime);
		assertEquals(answers * ANSWER / 1024, m.throughputStats.totalTime);
		assertEquals(answers * REQUEST.length / 1024, m.sendThroughputStats.totalTime);
		assertEquals(answers, m.groupStats[0].pane9.totalTime);
		assertEquals(0, m.groupStats[0].pane8.totalTime);
		assertEquals(answers, m.memoryStats.success.totalTime);
		// the users' time (us) includes the script's pause of 100 ms
		assertTrue(m.latencyStats.wholeTran.totalTime >= 100000);
		assertTrue(m.requestStats.runningCounter.rawSeries.series.getItemCount() > 0);
		assertTrue(m.throughputStats.rawSeries.series.getItemCount() > 0);
	}

	/** A second run of the same plan counts from 0 (the task's figures, result.rpet, the analyser's summary). */
	@Test
	public void secondRunCountsFromZero() throws Exception {
		TaskNode agentNode = run(2);
		int before = served.get();
		MetricsCollector m = run(agentNode, 2).metrics;
		assertEquals(served.get() - before, m.requestStats.successCounter.totalTime);
		assertEquals(served.get() - before, m.ioStats.response.totalTime);
	}

	/** What the script logs reaches the run log table and the run's log.lpet. */
	@Test
	public void scriptLogReachesRunLog() throws Exception {
		run(2);
		boolean shown = false;
		for (LogRow row : LogRow.instances)
			shown |= "agent1".equals(row.name) && "user1".equals(row.target) && "user 1 started".equals(row.content);
		assertTrue(shown);
		String log = new String(Files.readAllBytes(new File(new File(ControllerGlobals.resultFile).getParent(), "log.lpet").toPath()), "iso-8859-1");
		assertTrue(log.contains("user 1 started"));
	}

	/** With no licence, as the controller's own checks leave it here, Run > start starts no run. */
	@Test
	public void startRefusedWithoutLicence() throws Exception {
		licence(false);
		plan(script.getPath(), 1);
		int before = served.get();
		start();
		Thread.sleep(500);
		assertFalse(ControllerGlobals.running);
		assertTrue(ended());
		assertEquals(0, usersAlive());
		assertEquals(before, served.get());
	}

	/**
	 * The run leaves its result folder: result.rpet with the task's totals, the agent's
	 * per-second records; the analyser opens it.
	 */
	@Test
	public void resultIsWritten() throws Exception {
		int before = served.get();
		run(2);
		int answers = served.get() - before;
		File dir = new File(ControllerGlobals.resultFile).getParentFile();
		assertTrue(dir.getPath().contains("ResultData"));

		String result = ResultFixture.result(new File(ControllerGlobals.resultFile));
		assertTrue(result, result.contains("node=ping,0,0,false,true,ping,"));
		assertTrue(result, result.contains("success_s," + answers + ","));

		// one record a second: the tick, then the 18 stats the agent sends, running users first
		byte[] records = Files.readAllBytes(new File(dir, "agent1.dpet").toPath());
		int size = 4 + 18 * 4;
		assertEquals(0, records.length % size);
		int most = 0;
		for (int pos = 0; pos < records.length; pos += size)
			most = Math.max(most, ByteFileUtil.getValue(records, pos + 4, 4));
		assertEquals(2, most);
		assertTrue(new File(dir, "agentIndex").length() > 0);

		MainFrame f = AnalyserChartsTest.open(new File(ControllerGlobals.resultFile));
		try {
			// the analyser's task, with the answers of the run
			TaskNode task = (TaskNode) f.treeRoot.root.getChildAt(0);
			assertEquals("ping", task.getUserObject());
			assertEquals(answers, task.metrics.requestStats.successCounter.totalTime);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				f.dispose();
				ToolConfig.mainFrame = null;
			});
		}
	}

	/** A recorded script of the script editor is no Java class: the agent refuses it and the run log says why. */
	@Test
	public void agentRefusesScriptItCannotRun() throws Exception {
		File recorded = File.createTempFile("recorded", ".spet");
		recorded.deleteOnExit();
		Files.write(recorded.toPath(), new byte[] { 0, 8, 1, 1, 0, 0, 0, 0, 0, 0, 'G', 'E', 'T', ' ', '/' });
		TaskNode agentNode = plan(recorded.getPath(), 1);
		int rows = LogRow.instances.size();
		start();
		assertTrue(await(10, LoadRunTest::ended));
		boolean logged = false;
		for (int i = rows; i < LogRow.instances.size(); i++)
			logged |= LogRow.instances.get(i).content.startsWith("agent [agent1] load failed: java.lang.ClassNotFoundException");
		assertTrue(logged);
		assertEquals(1, agentNode.metrics.requestStats.state);
	}

	/**
	 * A quick stop (the stop button pressed twice) ends the users at once, even in the middle of a
	 * long iteration; a stop lets them end their iteration. The task's row then reads stopped with
	 * no users running, as after a stop.
	 */
	@Test
	public void quickStopEndsUsersAtOnce() throws Exception {
		System.setProperty("ping.pause", "8000");
		TaskNode agentNode = plan(script.getPath(), 3);
		start();
		MetricsCollector m = agentNode.metrics;
		assertTrue(await(10, () -> m.requestStats.runningCounter.currentValue == 3 && m.ioStats.response.totalTime == 3));
		press(frame.controlBar.stopButton, LoadRunTest::confirm);
		Thread.sleep(1000);
		assertEquals(3, usersAlive());
		SwingUtilities.invokeAndWait(() -> frame.controlBar.controller
				.actionPerformed(new ActionEvent(frame.controlBar.stopButton, ActionEvent.ACTION_PERFORMED, "")));
		assertTrue(await(10, LoadRunTest::ended));
		assertTrue(await(2, () -> usersAlive() == 0));
		assertEquals(1, m.requestStats.state);
		assertEquals(0, m.requestStats.runningCounter.currentValue);
	}

	/** The controller's connection dropping ends its run on the agent: the users stop sending. */
	@Test
	public void lostControllerEndsItsRun() throws Exception {
		TaskNode agentNode = plan(script.getPath(), 2);
		start();
		MetricsCollector m = agentNode.metrics;
		assertTrue(await(10, () -> m.requestStats.runningCounter.currentValue == 2));
		agentNode.agent.closeSocket();
		assertTrue(await(10, LoadRunTest::ended));
		assertTrue(await(2, () -> usersAlive() == 0));
		int after = served.get();
		Thread.sleep(500);
		assertEquals(after, served.get());
	}
}
