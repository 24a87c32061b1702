package telleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The load model on the load agent (LoadRun): a task's model, as the model dialog leaves it
 * in the task's RunConfig, runs on the real agent through LoadRunTest's plan and start (the run
 * Run > start, just behind the licence check, with the licensed state LoadRunTest puts in place).
 */
public class LoadModelTest {

	LoadRunTest gate = new LoadRunTest();

	@BeforeClass
	public static void startAgentAndServer() throws Exception {
		LoadRunTest.startAgentAndServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		LoadRunTest.stopServer();
	}

	@Before
	public void licensedState() {
		gate.licensedState();
	}

	@After
	public void unlicensedState() throws Exception {
		gate.unlicensedState();
	}

	/** A plan of one task on the agent in users mode, its model to be set as the dialog's OK leaves it. */
	static TaskNode plan() throws Exception {
		return LoadRunTest.plan(LoadRunTest.script.getPath(), 1);
	}

	static RunConfig model(TaskNode agentNode) {
		return ((TaskNode) agentNode.getParent()).runConfig;
	}

	/** Runs the plan until it ends by itself; returns the agent's per-second records: its second, then the running users. */
	static ArrayList<int[]> runToItsEnd(TaskNode agentNode, int seconds) throws Exception {
		LoadRunTest.start();
		assertTrue(LoadRunTest.await(seconds, LoadRunTest::ended));
		byte[] records = Files.readAllBytes(new File(new File(ControllerGlobals.resultFile).getParentFile(), "agent1.dpet").toPath());
		ArrayList<int[]> list = new ArrayList<int[]>();
		for (int pos = 0; pos < records.length; pos += 4 + 18 * 4)
			list.add(new int[] { ByteFileUtil.getValue(records, pos, 4), ByteFileUtil.getValue(records, pos + 4, 4) });
		return list;
	}

	/**
	 * A stepped model (users 1 up to 4 by 1 a second, kept at the maximum, 20 in all): the agent's
	 * second n runs the users the dialog's chart (ModelDialog.refreshModel) draws at n, and the run
	 * ends by itself after the chart's drop to 0.
	 */
	@Test
	public void runningUsersFollowTheDialogsSeries() throws Exception {
		TaskNode agentNode = plan();
		RunConfig model = model(agentNode);
		model.modelType = 1;
		model.totalUsers = "20";
		model.caps = "1";
		model.limit = "4";
		model.keepTime = "1";
		model.step = "1";
		model.chooseType = 1;
		TimeSeriesChartHolder chart = new TimeSeriesChartHolder();
		ModelDialog.refreshModel(chart, model);
		SwingUtilities.invokeAndWait(() -> {
		});
		double[][] series = chart.data.getData();

		ArrayList<int[]> records = runToItsEnd(agentNode, 20);
		int compared = 0;
		for (int[] record : records)
			for (double[] point : series)
				if (point[0] == record[0]) {
					assertEquals("second " + record[0], (int) point[1], record[1]);
					compared++;
					break;
				}
		assertEquals(7, compared);
		assertEquals(0, records.get(records.size() - 1)[1]);
	}

	/**
	 * A stepped model with no total (0) and a keep time of 0 (users 10 up to 40 by 10): the
	 * dialog's chart (ModelDialog.refreshModel) is drawn within its bound of points, and the event
	 * thread goes on.
	 */
	@Test(timeout = 20000)
	public void steppedModelWithKeepTimeZeroIsDrawn() throws Exception {
		RunConfig model = new RunConfig();
		model.modelType = 1;
		model.totalUsers = "0";
		model.caps = "10";
		model.limit = "40";
		model.keepTime = "0";
		model.step = "10";
		model.chooseType = 1;
		TimeSeriesChartHolder chart = new TimeSeriesChartHolder();
		ModelDialog.refreshModel(chart, model);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(chart.data.getData().length > 1);
		assertTrue(ChartAlgorithms.segmentCount <= ChartAlgorithms.maxSegments + 1);
	}

	/**
	 * A steady model of 2 users started after a delay of 2 s and stopped after 2 s: no users in
	 * the delay, 2 for 2 seconds, then the run ends by itself though its total is far from used.
	 */
	@Test
	public void delayedStartAndStopAfterATime() throws Exception {
		TaskNode agentNode = plan();
		RunConfig model = model(agentNode);
		model.totalUsers = "1000";
		model.caps = "2";
		model.startIndex = 1;
		model.startUser = "00:00:02";
		model.stopIndex = 3;
		model.onlineTime = "00:00:02";
		ArrayList<int[]> records = runToItsEnd(agentNode, 15);
		assertEquals(5, records.size());
		int[] running = { 0, 0, 2, 2, 0 };
		for (int i = 0; i < running.length; i++)
			assertEquals(running[i], records.get(i)[1]);
	}

	/**
	 * Start and stop at a time of the dialog's picker (yyyy-MM-dd HH:mm:ss, with its space): no
	 * users before the start, the run ends by itself at the stop.
	 */
	@Test
	public void startAndStopAtATime() throws Exception {
		TaskNode agentNode = plan();
		RunConfig model = model(agentNode);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		model.totalUsers = "1000";
		model.caps = "2";
		model.startIndex = 2;
		model.startTime = format.format(new Date(now + 3000));
		model.stopIndex = 4;
		model.stopTime = format.format(new Date(now + 6000));
		ArrayList<int[]> records = runToItsEnd(agentNode, 15);
		assertEquals(0, records.get(0)[1]);
		assertEquals(0, records.get(1)[1]);
		int running = 0;
		for (int[] record : records)
			running += record[1] == 2 ? 1 : 0;
		assertTrue(running >= 2 && running <= 4);
	}

	/** Stop after N users (build B's reading: N failed): a script whose server is gone stops its run by itself. */
	@Test
	public void failedUsersStopTheRun() throws Exception {
		String port = System.getProperty("ping.port");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("ping.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			TaskNode agentNode = plan();
			RunConfig model = model(agentNode);
			model.totalUsers = "1000";
			model.stopIndex = 1;
			model.stopUser = "5";
			ArrayList<int[]> records = runToItsEnd(agentNode, 10);
			assertTrue(records.size() <= 3);
			assertTrue(agentNode.metrics.requestStats.failedCounter.totalTime >= 5);
		} finally {
			System.setProperty("ping.port", port);
		}
	}
}
