package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller's run path (AgentRunThread, RunThread, RunService, StatsWriter) fed by agents on
 * this machine that send the records a test chooses: what the agents' seconds become in the
 * tasks' figures and in the result files.
 *
 * The runs begin just behind the licence check, as LoadRunTest's: the licence state a licensed
 * controller's checks leave (LoadRunTest.licence), then Run > start (LoadRunTest.start).
 */
public class RunPathTest {

	static File script;

	@BeforeClass
	public static void scriptAndFrame() throws Exception {
		// the tasks' script, as a user makes it with the load agent's start command
		script = File.createTempFile("ping", ".spet");
		script.deleteOnExit();
		LoadAgent.main(new String[] { "script", script.getPath(), LoadRunTest.PingScript.class.getName(), "ping" });
		SwingUtilities.invokeAndWait(() -> {
			if (ControllerGlobals.frame == null)
				new ControllerFrame();
		});
		LoadRunTest.awaitLicenceCheck();
	}

	@Before
	public void licensedState() {
		LoadRunTest.licence(true);
	}

	@After
	public void unlicensedState() {
		LoadRunTest.licence(false);
	}

	/**
	 * An agent's second in RunService.listStats order for the ping script: users, transactions
	 * done (all well, one call and one connection each), their time and deviation (us), the
	 * connections' time (us).
	 */
	static int[] second(int users, int done, int time, int deviation, int connectTime) {
		return new int[] { users, done, 0, done, time, deviation, done, done, 1, 1, time, deviation, done, 0, done, 0,
				connectTime, users };
	}

	/**
	 * An agent on this machine for one run (ResultFixture.agent): once every agent of the run is
	 * started, it sends its seconds (1, 2, ...), each after the pause, then its end. Returns its port.
	 */
	static int agent(final CountDownLatch started, final long pause, final int[]... seconds) throws IOException {
		TreeMap<Long, ByteArrayOutputStream> frames = new TreeMap<Long, ByteArrayOutputStream>();
		for (int i = 0; i < seconds.length; i++)
			frames.computeIfAbsent(pause * (i + 1), t -> new ByteArrayOutputStream()).write(ResultFixture.record(i + 1, seconds[i]));
		frames.computeIfAbsent(pause * seconds.length, t -> new ByteArrayOutputStream()).write(ResultFixture.frame("fi".getBytes(), false));
		return ResultFixture.agent(started, frames);
	}

	/**
	 * A plan with a task per entry ("task1", ...), each on the agents at the entry's ports ("run1",
	 * ...), the control tab opened as a user does before pressing start. Returns the agent nodes.
	 */
	static TaskNode[] plan(final int[]... ports) throws Exception {
		final ArrayList<TaskNode> agents = new ArrayList<TaskNode>();
		SwingUtilities.invokeAndWait(() -> {
			ControllerFrame frame = ControllerGlobals.frame;
			frame.mainTabs.setSelectedIndex(0);
			frame.resetTasks(true);
			ControllerGlobals.planPath = null;
			for (int t = 0; t < ports.length; t++) {
				TaskNode task = new TaskNode("task" + (t + 1));
				task.script.setPath(script.getPath());
				task.runConfig = new RunConfig();
				task.runConfig.isCaps = 0;
				task.runConfig.caps = "1";
				frame.taskTree.treeModel.insertNodeInto(task, frame.taskTree.rootNode, t);
				for (int port : ports[t])
					agents.add(ResultFixture.addAgent(frame, task, "run" + (agents.size() + 1), port));
			}
			frame.markModified(true);
			frame.mainTabs.setSelectedIndex(1);
		});
		return agents.toArray(new TaskNode[0]);
	}

	static void run() throws Exception {
		LoadRunTest.start();
		assertTrue(LoadRunTest.await(20, LoadRunTest::ended));
	}

	/** The node's .dpet records of the run: per record its frame, then one value per stat. */
	static ArrayList<int[]> records(TaskNode node) throws Exception {
		return ResultFixture.records(new File(ControllerGlobals.resultFile).getParentFile(), node);
	}

	/** The run's result.rpet as text. */
	static String result() throws Exception {
		return ResultFixture.result(new File(ControllerGlobals.resultFile));
	}

	/**
	 * A task's times are its agents' means weighted by their counts: 2 transactions of 121 ms and
	 * 6 of 141 ms are 8 of 136 ms (not 262 ms), in the task's figures and its file, also when one
	 * agent's second comes later than the other's.
	 */
	@Test
	public void taskTimeIsTheAgentsWeightedMean() throws Exception {
		CountDownLatch started = new CountDownLatch(2);
		TaskNode[] agents = plan(new int[] { agent(started, 0, second(1, 2, 121000, 10000, 3000)),
				agent(started, 300, second(3, 6, 141000, 30000, 5000)) });
		run();
		TaskNode task = (TaskNode) agents[0].getParent();
		MetricsCollector m = task.metrics;
		assertEquals(8, m.requestStats.successCounter.currentValue);
		assertEquals(136000, m.latencyStats.wholeTran.currentValue);
		assertEquals(25000, m.latencyStats.wholeTranStd.currentValue);
		assertEquals(136000, m.groupStats[0].pane11.currentValue);
		assertEquals(25000, m.groupStats[0].pane10.currentValue);
		assertEquals(4500, m.memoryStats.connectionTime.currentValue);
		ArrayList<int[]> records = records(task);
		// the late agent's first second is merged under the run's first second, not the next
		assertEquals(1, records.get(0)[0]);
		int[] last = records.get(records.size() - 1);
		assertEquals(8, last[2]);
		assertEquals(136000, last[5]);
		assertEquals(136000, last[11]);
		assertEquals(4500, last[17]);
	}

	/**
	 * Each second an agent sent is in the files once, the second that came late too, and that of
	 * an agent that ended before the others of its task: the series of the agents, of the task
	 * with two agents and of the run (two tasks) sum to the totals of result.rpet.
	 */
	@Test
	public void seriesSumToTheTotals() throws Exception {
		CountDownLatch started = new CountDownLatch(3);
		TaskNode[] agents = plan(new int[] { agent(started, 1500, second(2, 10, 90000, 0, 1000), second(2, 7, 90000, 0, 1000)) },
				new int[] { agent(started, 1500, second(3, 15, 90000, 0, 1000), second(3, 11, 90000, 0, 1000)),
						agent(started, 0, second(1, 4, 90000, 0, 1000)) });
		run();
		TaskNode root = ControllerGlobals.frame.taskTree.rootNode;
		TaskNode[] nodes = { agents[0], agents[1], agents[2], (TaskNode) agents[1].getParent(), root };
		long[] totals = { 17, 26, 4, 30, 47 };

		String result = result();
		for (int n = 0; n < nodes.length; n++) {
			long sum = 0;
			for (int[] r : records(nodes[n]))
				sum += r[2];
			assertEquals(nodes[n].getUserObject().toString(), totals[n], sum);
			assertEquals(totals[n], nodes[n].metrics.requestStats.successCounter.totalTime);
			assertTrue(result, result.contains("success_s," + totals[n] + ","));
		}
	}

	/**
	 * The most users a task ran at once (the analyser's maxOnline) is in result.rpet also for the
	 * tasks of a plan of two, which the controller does not chart: the task of two agents has its
	 * highest merged second (6, not its last 4 nor the agents' highest 3 + 4), the task of one
	 * agent that agent's highest.
	 */
	@Test
	public void taskRunningMaximumIsKept() throws Exception {
		CountDownLatch started = new CountDownLatch(3);
		TaskNode[] agents = plan(new int[] { agent(started, 1500, second(2, 1, 90000, 0, 1000), second(3, 1, 90000, 0, 1000)),
				agent(started, 1500, second(4, 1, 90000, 0, 1000), second(1, 1, 90000, 0, 1000)) },
				new int[] { agent(started, 1500, second(5, 1, 90000, 0, 1000), second(2, 1, 90000, 0, 1000)) });
		run();
		String result = result();
		assertTrue(result, Pattern.compile("node=task1,[^\\n]*\\n[^\\n]*,running_s,10,6\\.0,").matcher(result).find());
		assertTrue(result, Pattern.compile("node=task2,[^\\n]*\\n[^\\n]*,running_s,7,5\\.0,").matcher(result).find());
	}

	/**
	 * An agent's log connection (AgentReceiver) delivers a block's four-byte length in two parts,
	 * as TCP may: the block is read whole, not by a length taken from the first part alone.
	 */
	@Test
	public void logBlockLengthInTwoPartsIsReadWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket agent = new Socket("127.0.0.1", server.getLocalPort());
				Socket socket = server.accept()) {
			AgentReceiver receiver = new AgentReceiver(null, socket);
			receiver.input = twoBytesASegment(new byte[] { 0, 0, 0, 3, 'a', 'b', 'c' });
			assertEquals("abc", new String(receiver.readMessage()));
		}
	}

	/** The bytes as a stream that hands over at most two of them a read, as TCP segments may. */
	static ByteArrayInputStream twoBytesASegment(byte[] data) {
		return new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 2));
			}
		};
	}
}
