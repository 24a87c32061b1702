package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Test helper: makes a complete result folder workspace/ResultData/<plan>_<time>/ (result.rpet,
 * one .dpet per node, agentIndex, log.lpet, <monitor>.mpet and the plan copy) the way a
 * controller run ends, through the controller's own classes: ControllerFrame and its task tree,
 * ProjectFile (plan), ActionHandler (run start after the licence gate), AgentRunThread
 * (agent registration), RunService and RunThread.accumulate (.dpet, agentIndex), LogRecorder
 * (log.lpet), MonitorSender.handleData (.mpet) and ControllerFrame.runOrReset(false), which
 * writes result.rpet with StatsWriter.
 *
 * The run itself begins behind the licence gate (ActionHandler.validateTree and RunThread.run
 * refuse an unlicensed controller): the agents' per-second stats records and log frames are
 * input of this helper, fed as AgentRunThread.receiveData feeds them, and each tick is merged
 * as RunThread does. Paths are relative to the working directory.
 *
 * Tree of the plan: task "login" with agents "agent1" and "agent2" (transactions "home",
 * "signin", HTTP status groups), task "browse" with agent "agent3", and a monitor "server"
 * with two items (ids 1 and 2).
 */
public class ResultFixture {

	/**
	 * The stats record agent n (1..3) sends for second sec, in RunService.listStats order: users
	 * ramp to 10 n by 2 n a second, each makes 3 calls a second, n calls fail every fifth second;
	 * response time 100 + 20 n + sec ms; 512 bytes out and 2048 in per call; status groups
	 * (2xx, 3xx, 4xx, 5xx); per transaction its time, deviation, successes and failures.
	 */
	public static int[] agentRecord(int n, int sec, MetricsCollector m) {
		ArrayList<Integer> v = new ArrayList<Integer>();
		int users = Math.min(sec * 2 * n, 10 * n);
		int failed = sec % 5 == 0 ? n : 0;
		int total = users * 3;
		v.add(users); // running
		v.add(total - failed); // success
		v.add(failed);
		v.add(total);
		v.add(100 + 20 * n + sec); // response time, ms
		v.add(10 + sec % 7); // its deviation, ms
		v.add(total * 512); // request bytes
		v.add(total * 2048); // response bytes
		v.add(total * 2048 * 128 / 1000); // receive throughput, 1/128 KB/s
		v.add(total * 512 * 128 / 1000); // send throughput
		if (m.channelStats != null) {
			int[] groups = { total - failed, 0, 0, failed };
			for (int i = 0; i < m.channelStats.length; i++)
				v.add(groups[i % 4]);
		}
		if (m.groupStats != null)
			for (int i = 0; i < m.groupStats.length; i++) {
				v.add(50 + 30 * i + sec % 10); // transaction time, ms
				v.add(5 + i); // its deviation, ms
				v.add(users - (failed > 0 ? 1 : 0)); // transactions passed
				v.add(failed > 0 ? 1 : 0); // transactions failed
			}
		int[] record = new int[v.size()];
		for (int i = 0; i < record.length; i++)
			record[i] = v.get(i);
		return record;
	}

	public static ControllerFrame frame() throws Exception {
		if (ControllerGlobals.frame == null)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					new ControllerFrame();
				}
			});
		return ControllerGlobals.frame;
	}

	/**
	 * Runs the plan for the given seconds and returns the result folder; result.rpet is in it.
	 */
	public static File make(final String plan, final int seconds) throws Exception {
		final ControllerFrame frame = frame();
		final TaskNode[] agents = new TaskNode[3];
		final MonitorAgentNode[] monitor = new MonitorAgentNode[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.resetTasks(true);
				ControllerGlobals.planPath = null;
				TaskNode login = addTask(frame, "login", 1, new String[] { "home", "signin" });
				agents[0] = addAgent(frame, login, "agent1");
				agents[1] = addAgent(frame, login, "agent2");
				TaskNode browse = addTask(frame, "browse", 0, null);
				agents[2] = addAgent(frame, browse, "agent3");

				AgentConnection host = new AgentConnection();
				host.agentName = "server";
				host.host = "127.0.0.1";
				host.port = "1999";
				ControllerGlobals.monitorAgents.add(host);
				monitor[0] = new MonitorAgentNode("server[127.0.0.1]", frame.monitorList);
				monitor[0].connection = host;
				frame.monitorList.addExtraNode(monitor[0], true);
				addItem(frame, monitor[0], "1", 0, "Total", "Used%[CPU]", "cpu");
				addItem(frame, monitor[0], "2", 2, "Memory", "Used%[Memory]", "memory");

				// The plan is saved as the toolbar's save does; the run copies it into the result.
				new File("workspace/Controller").mkdirs();
				ControllerGlobals.planPath = "workspace/Controller/" + plan + ".cpet";
				new ProjectFile(ControllerGlobals.planPath, false).save();
				// The control tab builds the process lists (refreshTaskList).
				frame.mainTabs.setSelectedIndex(1);
			}
		});

		// ActionHandler.startRun after its checks, up to validateTree's licence gate.
		final ActionHandler handler = frame.controlBar.controller;
		final RunService[] service = new RunService[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ControllerGlobals.debugRun = false;
				ControllerGlobals.stopRequested = false;
				frame.runOrReset(true);
				ControllerGlobals.running = true;
				ControllerGlobals.addingPaused = false;
				if (handler.prepareTree(true))
					frame.monitorList.updateView(false);
				handler.applyPending();
				frame.running = false;
				service[0] = new RunService();
			}
		});
		// validateTree behind the gate: result folder, agent registration (agentIndex).
		AgentReceiver.agentNames.clear();
		AgentReceiver.agentCodes.clear();
		handler.createResultDir();
		final String workDir = ControllerGlobals.workDir;
		for (TaskNode agent : agents)
			new AgentRunThread(agent, service[0]);
		service[0].start();
		MonitorSender sender = new MonitorSender(monitor[0]);
		frame.running = true;

		// The agents' first data started the clock the given seconds ago.
		ControllerGlobals.startNanos = System.nanoTime() - seconds * 1000000000L;
		ControllerGlobals.startMillis = System.currentTimeMillis() - seconds * 1000L;
		RunThread clock = new RunThread(service[0]);
		// RunThread.run starts the clock at 0.
		RunThread.tick = 0;
		LogRecorder.addEntry(frame.logModel, 2, "run " + plan + " started");
		for (int sec = 1; sec <= seconds; sec++) {
			RunThread.tick = sec;
			for (int n = 0; n < agents.length; n++) {
				ArrayList<StatsRecorder> stats = new ArrayList<StatsRecorder>();
				RunService.listStats(agents[n].metrics, stats);
				int[] v = agentRecord(n + 1, sec, agents[n].metrics);
				synchronized (agents[n].metrics) {
					for (int i = 0; i < stats.size(); i++)
						stats.get(i).add(v[i], RunThread.tick, 0);
					agents[n].metrics.count = RunThread.tick;
					service[0].writeNode(agents[n]);
					RunThread.records++;
				}
				if (v[2] > 0)
					LogRecorder.parsePacket(frame.logModel, (String) agents[n].getUserObject(),
							logFrame(0, sec, "home", "HTTP 500 on /home, user " + sec), 0);
				if (sec % 3 == 0)
					LogRecorder.parsePacket(frame.logModel, (String) agents[n].getUserObject(),
							logFrame(2, sec, null, "user " + sec + " logged in"), 0);
			}
			sender.handleData(monitorRecord(sec, new int[][] { { 1, 20 + sec % 50 }, { 2, 40 + sec % 20 } }));
			clock.accumulate();
		}
		LogRecorder.addEntry(frame.logModel, 2, "run " + plan + " stopped");

		// RunThread's end: one more tick after its loop, then the service writes what is queued
		// and agentIndex, and the run closes.
		RunThread.tick += 2;
		clock.accumulate();
		service[0].running = false;
		service[0].join();
		sender.closeOutput();
		ControllerGlobals.running = false;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.runOrReset(false);
			}
		});
		return new File(workDir);
	}

	static TaskNode addTask(ControllerFrame frame, String name, int major, String[] names) {
		TaskNode task = new TaskNode(name);
		// What a loaded script header sets (ScriptLoader.parse).
		task.script.majorVersion = major;
		task.script.hasNames = names != null;
		task.script.names = names;
		RunConfig config = new RunConfig();
		config.totalUsers = "10";
		task.runConfig = config;
		frame.taskTree.treeModel.insertNodeInto(task, frame.taskTree.rootNode, frame.taskTree.rootNode.getChildCount());
		return task;
	}

	static TaskNode addAgent(ControllerFrame frame, TaskNode task, String name) {
		AgentConnection agent = new AgentConnection();
		agent.agentName = name;
		agent.host = "127.0.0.1";
		agent.port = "1998";
		agent.flag = true;
		ControllerGlobals.agents.add(agent);
		TaskNode node = new TaskNode(agent);
		frame.taskTree.treeModel.insertNodeInto(node, task, task.getChildCount());
		ControllerGlobals.taskNodes.put(name, node);
		return node;
	}

	static void addItem(ControllerFrame frame, MonitorAgentNode monitor, String id, int type, String description,
			String title, String path) {
		MonitorTarget target = new MonitorTarget();
		target.type = type;
		target.description = description;
		target.hostName = id;
		target.path = path;
		ItemNode item = new ItemNode(title, target, path);
		frame.monitorList.treeModel.insertNodeInto(item, monitor, monitor.getChildCount());
		monitor.childMap.put(item.id, item);
	}

	/** A run log frame as an agent sends it: type, 255, second, target, content. */
	public static byte[] logFrame(int type, int sec, String target, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bs = new byte[4];
		out.write(type);
		out.write(255);
		ByteFileUtil.putValue(sec, 4, bs, 0);
		out.write(bs, 0, 4);
		byte[] t = target == null ? new byte[0] : target.getBytes();
		out.write(t.length);
		out.write(t, 0, t.length);
		byte[] c = text.getBytes();
		ByteFileUtil.putValue(c.length, 4, bs, 0);
		out.write(bs, 0, 4);
		out.write(c, 0, c.length);
		return out.toByteArray();
	}

	/** A monitor agent's record: second, (2-byte item id, 4-byte value) pairs, end mark 0xFFFF. */
	public static byte[] monitorRecord(int sec, int[][] values) {
		byte[] buf = new byte[4 + values.length * 6 + 2];
		ByteFileUtil.putValue(sec, 4, buf, 0);
		int pos = 4;
		for (int[] v : values) {
			ByteFileUtil.putValue(v[0], 2, buf, pos);
			ByteFileUtil.putValue(v[1], 4, buf, pos + 2);
			pos += 6;
		}
		ByteFileUtil.putValue(0xFFFF, 2, buf, pos);
		return buf;
	}

	/** java -cp ... telleRa.ResultFixture [plan] [seconds]: makes a result in the working directory. */
	public static void main(String[] args) throws Exception {
		File dir = make(args.length > 0 ? args[0] : "demo", args.length > 1 ? Integer.parseInt(args[1]) : 60);
		System.out.println(new File(dir, "result.rpet").getPath());
		System.exit(0);
	}
}
