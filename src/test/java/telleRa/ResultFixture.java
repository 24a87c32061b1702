package telleRa;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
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
 *
 * It also holds what several tests share: waiting for a window, finding a component in it, and
 * starting the monitor agent.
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
				if (withMedia)
					addMedia(frame, "cam1");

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
		MediaAgent media = withMedia ? mediaAgent(frame.monitorList.otherNodes.get(0)) : null;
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
			if (media != null)
				feedMedia(media, frame.monitorList.otherNodes.get(0), sec, seconds);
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
		if (media != null)
			endMedia(media);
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

	/** Set by makeMedia: make() runs the plan with a media agent too (addMedia, feedMedia). */
	public static boolean withMedia = false;

	/**
	 * make() with a media agent "cam1" in the plan: its result also holds the media part
	 * (media-cam1[127.0.0.1] in result.rpet; mediacam1.mpet, mediacam11.mpet, mediacam12.mpet).
	 */
	public static File makeMedia(String plan, int seconds) throws Exception {
		withMedia = true;
		try {
			return make(plan, seconds);
		} finally {
			withMedia = false;
		}
	}

	/**
	 * A media agent of the plan (AgentListDialog's port 1996), its node titled media-<name>[<IP>]
	 * as the analyser reads it (files media<name>*.mpet): the streams' DF, MLR, throughput, loss,
	 * jitter and delay; jitter above 10 ms is flagged (loss and MLR keep their threshold 0).
	 */
	static MediaStatsNode addMedia(ControllerFrame frame, String name) {
		AgentConnection host = new AgentConnection();
		host.agentName = name;
		host.host = "127.0.0.1";
		host.port = "1996";
		ControllerGlobals.mediaAgents.add(host);
		MediaStatsNode media = new MediaStatsNode("media-" + name + "[127.0.0.1]", frame.monitorList);
		media.view = host;
		media.settings.boolSetting19 = true; // DF
		media.settings.boolSetting17 = true; // MLR
		media.settings.stringSetting22 = "10"; // jitter threshold, ms
		frame.monitorList.addOtherNode(media, true);
		return media;
	}

	/**
	 * The controller's reader of the media agent. Build A's run path starts none (its controller
	 * keeps media nodes, but no class reads their frames): build B's MediaAgent does, on build B's
	 * node of the agent (StatsNode, same settings), writing the media files into the result
	 * folder. Build B's controller frame, whose live media table MediaAgent fills row by row,
	 * stays behind its licence gate: that table's row limit (log settings) is 0 for the run.
	 */
	static MediaAgent mediaAgent(MediaStatsNode media) {
		AgentLink link = new AgentLink();
		link.agentName = media.view.agentName;
		link.host = media.view.host;
		link.port = media.view.port;
		StatsNode node = new StatsNode((String) media.getUserObject(), new RunStatisticsTree(new ResourceNode("All")));
		node.summary = link;
		node.options.querySet = media.settings.boolSetting19;
		node.options.refSet = media.settings.boolSetting17;
		node.options.path = media.settings.stringSetting22;
		// as the run start does for a connected media agent (finishMediaAgents): columns, thresholds
		node.refresh();
		LicenseChecker.workDir = ControllerGlobals.workDir;
		PortListener.port = 0;
		return new MediaAgent(node, null);
	}

	/**
	 * Feeds the agent's frame of second sec to MediaAgent.handleFrame, as its receive loop does,
	 * and keeps in build A's node what MediaAgent keeps in build B's: the second, the streams
	 * running and the total received (the media part of result.rpet).
	 */
	static void feedMedia(MediaAgent agent, MediaStatsNode media, int sec, int seconds) {
		byte[] frame = mediaFrame(sec, seconds);
		media.index = sec;
		media.runningStats.add(ByteFileUtil.getValue(frame, 4, 4), media.index, media.runningNode.level);
		media.throughputStats.setCumulative(ByteFileUtil.getValue(frame, 8, 4), media.index, media.throughputNode.level);
		agent.handleFrame(frame);
	}

	static void endMedia(MediaAgent agent) {
		agent.closeStreams();
		LicenseChecker.workDir = null;
		PortListener.port = 1000; // its default
	}

	/**
	 * The streams the media agent watches in a run of the given seconds: {id, first second, last
	 * second}. Each sends its record every second; at its last second the record that ends it.
	 */
	public static int[][] mediaStreams(int seconds) {
		return new int[][] { { 0, 1, seconds }, { 1, 1, seconds / 2 }, { 2, seconds / 4 + 1, seconds } };
	}

	/**
	 * Stream id's values in its second s: {packets (total), media rate (1/1000 Mbit/s), DF ms, MLR,
	 * bytes (total), packets lost this second, lost (total), packets due this second, jitter ms,
	 * delay ms}. Stream n = id + 1 carries 2 n Mbit/s in 200 n packets a second; n of them are
	 * lost in its seconds 5, 15, 25, ...
	 */
	public static int[] mediaValues(int id, int s) {
		int n = id + 1;
		return new int[] { 200 * n * s, 2000 * n, 10 + s % 5, s % 10 == 0 ? 2 : 0, 250000 * n * s, s % 10 == 5 ? n : 0,
				n * ((s + 5) / 10), 200 * n, 5 + n + s % 7, 30 + 10 * n };
	}

	/**
	 * The media agent's frame of second sec: second, streams running, KB received (total), then
	 * per stream: 8-byte id, record length, its second (-2 in the record that ends it), name,
	 * packets, rate, DF, MLR, bytes, loss (lost, lost total, due), jitter, delay, warning.
	 */
	public static byte[] mediaFrame(int sec, int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[12];
		int running = 0;
		long kb = 0;
		for (int[] st : mediaStreams(seconds))
			if (st[1] <= sec) {
				running += sec <= st[2] ? 1 : 0;
				kb += mediaValues(st[0], Math.min(sec, st[2]) - st[1] + 1)[4] / 1024;
			}
		ByteFileUtil.putValue(sec, 4, b, 0);
		ByteFileUtil.putValue(running, 4, b, 4);
		ByteFileUtil.putValue(kb, 4, b, 8);
		out.write(b, 0, 12);
		for (int[] st : mediaStreams(seconds)) {
			if (sec < st[1] || sec > st[2])
				continue;
			int s = sec - st[1] + 1;
			int[] v = mediaValues(st[0], s);
			byte[] name = ("239.0.0." + (st[0] + 1) + ":1234").getBytes();
			byte[] r = new byte[41 + name.length];
			ByteFileUtil.putValue(st[0], 8, r, 0);
			r[8] = (byte) r.length;
			ByteFileUtil.putValue(sec == st[2] ? -2 : s, 4, r, 9);
			r[13] = (byte) name.length;
			System.arraycopy(name, 0, r, 14, name.length);
			// offsets after the name; the warning byte stays 0
			int[] at = { 0, 4, 6, 8, 10, 14, 16, 20, 22, 24 }, lengths = { 4, 2, 2, 2, 4, 2, 4, 2, 2, 2 };
			for (int i = 0; i < v.length; i++)
				ByteFileUtil.putValue(v[i], lengths[i], r, 14 + name.length + at[i]);
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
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

	/**
	 * Adds web detail to a result of make(dir's plan, seconds): the frames the agents send for
	 * it are fed to LogWriter.handlePacket as build B's agent reader feeds them, with LogWriter's
	 * state set as build B's run sets it (result folder, each agent's task folder and index as
	 * AgentRunThread registered them, the web detail setting). Build A's run path has no writer
	 * for these frames (LogRecorder keeps only log frames). Each agent sends frame 10 at the start
	 * (its task's URL index and expected responses: scripter_index_name, user_print,
	 * <task>_1_url_index, <task>_1_url_time). With users recorded (the setting's default, one
	 * user), it sends frame 11 each second (one iteration of its user: <task>_1_webInfo);
	 * without, frame 12 at the end (its sums per URL: httpInfo).
	 *
	 * Task "login" (agents 1, 2): transaction "home" (index.html, app.js, logo.png), then
	 * "signin" (POST login.jsp, answered 500 every fifth second); task "browse" (agent 3):
	 * index.html and list.html. Times: webRequest.
	 */
	public static void webDetail(File dir, int seconds, boolean users) throws Exception {
		LicenseChecker.workDir = dir.getPath();
		AgentIndexThread.agentNames.clear();
		AgentIndexThread.agentNames.putAll(AgentReceiver.agentNames);
		AgentIndexThread.agentCounts.clear();
		AgentIndexThread.agentCounts.putAll(AgentReceiver.agentCodes);
		WebDetailDialog.savedEnabled = users;
		ControllerFrame frame = frame();
		for (int n = 1; n <= 3; n++)
			LogWriter.handlePacket(frame.logModel, "agent" + n, urlIndexFrame(n), 0);
		for (int sec = 1; users && sec <= seconds; sec++)
			for (int n = 1; n <= 3; n++)
				LogWriter.handlePacket(frame.logModel, "agent" + n, webInfoFrame(n, sec), 0);
		for (int n = 1; !users && n <= 3; n++)
			LogWriter.handlePacket(frame.logModel, "agent" + n, httpInfoFrame(n, seconds), 0);
		LogWriter.closeStreams();
		WebDetailDialog.savedEnabled = true;
		LicenseChecker.workDir = null;
	}

	/** URL index of agent n's task: {url`method_<expected code><valid>, type (120/121 a transaction's start/end, 100 a request)}; ids from 1. */
	public static String[][] webUrls(int n) {
		String h = "http://127.0.0.1:18080/";
		return n < 3 ? new String[][] { { "home", "120" }, { h + "index.html`GET_2001", "100" }, { h + "app.js`GET_2001", "100" },
				{ h + "logo.png`GET_2001", "100" }, { "home", "121" }, { "signin", "120" }, { h + "login.jsp`POST_2001", "100" },
				{ "signin", "121" } } : new String[][] { { h + "index.html`GET_2001", "100" }, { h + "list.html`GET_2001", "100" } };
	}

	/**
	 * Request id of agent n's user in second sec, begun at start ms of its iteration: {status
	 * (0 ok, 1 failed), dns, start, connected, first byte, end (ms), bytes, http code}.
	 */
	public static int[] webRequest(int n, int sec, int id, int start) {
		boolean post = n < 3 && id == 7;
		boolean failed = post && sec % 5 == 0;
		int connected = start + 3;
		int firstByte = connected + (post ? 70 + n + sec % 10 : 5 + id + sec % 5);
		return new int[] { failed ? 1 : 0, id < 3 ? 2 : 0, start, connected, firstByte, firstByte + 5, 1024 * id, failed ? 500 : 200 };
	}

	/** Frame 10: url index number 1, no script name, protocol 1, then the url_time and url_index records. */
	static byte[] urlIndexFrame(int n) throws Exception {
		ByteArrayOutputStream times = new ByteArrayOutputStream(), urls = new ByteArrayOutputStream();
		String[][] list = webUrls(n);
		byte[] b = new byte[12];
		for (int id = 1; id <= list.length; id++) {
			byte[] u = list[id - 1][0].getBytes("utf-8");
			ByteFileUtil.putValue(u.length, 2, b, 0);
			urls.write(b, 0, 2);
			urls.write(u);
			ByteFileUtil.putValue(id, 2, b, 0);
			ByteFileUtil.putValue(Integer.parseInt(list[id - 1][1]), 2, b, 2);
			b[4] = 1;
			urls.write(b, 0, 5);
			if (!list[id - 1][1].equals("100"))
				continue;
			// expected: response time base 100 ms, code 200, size
			ByteFileUtil.putValue(id, 2, b, 0);
			ByteFileUtil.putValue(100, 4, b, 2);
			ByteFileUtil.putValue(200, 2, b, 6);
			ByteFileUtil.putValue(1024 * id, 4, b, 8);
			times.write(b, 0, 12);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 10, 1, 0, 0, 0, 1 });
		ByteFileUtil.putValue(times.size(), 4, b, 0);
		out.write(b, 0, 4);
		times.writeTo(out);
		urls.writeTo(out);
		return out.toByteArray();
	}

	/** One 24-byte record of an iteration: id, status, five times, bytes, kind (0 request, 2 transaction start, 3 its end) and code. */
	static void webRecord(ByteArrayOutputStream out, int id, int[] r, int kind) {
		byte[] b = new byte[24];
		ByteFileUtil.putValue(id, 2, b, 0);
		b[2] = (byte) r[0];
		for (int i = 0; i < 5; i++)
			ByteFileUtil.putValue(r[1 + i], 3, b, 3 + 3 * i);
		ByteFileUtil.putValue(r[6], 4, b, 18);
		ByteFileUtil.putValue(kind * 8 * 256 + r[7], 2, b, 22);
		out.write(b, 0, 24);
	}

	/** Frame 11: agent n's user 1 runs its iteration of second sec (port 40000 + n); failed when a request failed. */
	static byte[] webInfoFrame(int n, int sec) {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		String[][] list = webUrls(n);
		int t = 0, begin = 0, status = 0;
		for (int id = 1; id <= list.length; id++) {
			if (list[id - 1][1].equals("120")) {
				webRecord(records, id, new int[8], 2);
				begin = t;
			} else if (list[id - 1][1].equals("121")) {
				webRecord(records, id, new int[] { status, 0, 0, begin, begin, t, 0, status != 0 ? 500 : 0 }, 3);
			} else {
				int[] r = webRequest(n, sec, id, t);
				webRecord(records, id, r, 0);
				status |= r[0];
				t = r[5];
			}
		}
		byte[] out = new byte[27 + records.size()];
		out[0] = 11;
		out[1] = 1;
		ByteFileUtil.putValue(sec, 4, out, 2);
		ByteFileUtil.putValue((sec - 1) * 1000000000L, 8, out, 6);
		ByteFileUtil.putValue(40000 + n, 2, out, 14);
		ByteFileUtil.putValue(1, 6, out, 16);
		out[22] = (byte) status;
		ByteFileUtil.putValue(records.size(), 4, out, 23);
		System.arraycopy(records.toByteArray(), 0, out, 27, records.size());
		return out;
	}

	/** Frame 12: agent n's sums per request of url index 1 over the run: counts, times (a histogram by ms), failures (by code). */
	static byte[] httpInfoFrame(int n, int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(12);
		out.write(0);
		out.write(1);
		String[][] list = webUrls(n);
		byte[] b = new byte[8];
		for (int id = 1; id <= list.length; id++) {
			if (!list[id - 1][1].equals("100"))
				continue;
			long total = 0, sum = 0, failSum = 0;
			int failed = 0, max = 0, min = Integer.MAX_VALUE, failMax = 0, failMin = Integer.MAX_VALUE;
			java.util.TreeMap<Integer, Integer> histogram = new java.util.TreeMap<Integer, Integer>();
			for (int sec = 1; sec <= seconds; sec++) {
				int[] r = webRequest(n, sec, id, 0);
				int ms = r[5] - r[2] + r[1];
				total++;
				if (r[0] != 0) {
					failed++;
					failSum += ms;
					failMax = Math.max(failMax, ms);
					failMin = Math.min(failMin, ms);
				} else {
					sum += ms;
					max = Math.max(max, ms);
					min = Math.min(min, ms);
					histogram.put(ms, histogram.containsKey(ms) ? histogram.get(ms) + 1 : 1);
				}
			}
			ByteFileUtil.putValue(id, 2, b, 0);
			out.write(b, 0, 2);
			for (int slot = 0; slot < 9; slot++) {
				ByteFileUtil.putValue(slot == 0 ? failed : 0, 4, b, 0);
				out.write(b, 0, 4);
			}
			// total, time sum, max, min, failed time sum, max, min, expected time and code
			long[] values = { total, sum, max, min, failSum, failMax, failMin, 100, 200 };
			int[] lengths = { 8, 8, 4, 4, 8, 4, 4, 4, 2 };
			for (int i = 0; i < values.length; i++) {
				ByteFileUtil.putValue(values[i], lengths[i], b, 0);
				out.write(b, 0, lengths[i]);
			}
			out.write(0xFF);
			out.write(0xFF);
			for (java.util.Map.Entry<Integer, Integer> e : histogram.entrySet()) {
				ByteFileUtil.putValue(e.getKey(), 2, b, 0);
				out.write(b, 0, 2);
				ByteFileUtil.putValue(e.getValue(), 8, b, 0);
				out.write(b, 0, 8);
				ByteFileUtil.putValue((long) e.getKey() * e.getValue(), 8, b, 0);
				out.write(b, 0, 8);
			}
			out.write(0xFF);
			out.write(0xFF);
			// the failures by http code: byte length, then (code, count)
			byte[] codes = new byte[failed > 0 ? 8 : 2];
			ByteFileUtil.putValue(codes.length - 2, 2, codes, 0);
			if (failed > 0) {
				ByteFileUtil.putValue(500, 2, codes, 2);
				ByteFileUtil.putValue(failed, 4, codes, 4);
			}
			out.write(codes, 0, codes.length);
		}
		return out.toByteArray();
	}

	static <T extends Window> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static int startMonitorAgent() throws Exception {
		return startMonitorAgent(false);
	}

	/** Starts the monitor agent (004, or 003's older one) on a free port of this machine; returns once it accepts. */
	static int startMonitorAgent(boolean older) throws Exception {
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		Thread agent = new Thread(() -> {
			try {
				if (older)
					ReportAgent.main(new String[] { String.valueOf(port) });
				else
					MonitorAgent.main(new String[] { String.valueOf(port) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		agent.setDaemon(true);
		agent.start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return port;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		return port;
	}

	/** java -cp ... telleRa.ResultFixture [plan] [seconds] [media]: makes a result in the working directory. */
	public static void main(String[] args) throws Exception {
		withMedia = args.length > 2 && args[2].equals("media");
		File dir = make(args.length > 0 ? args[0] : "demo", args.length > 1 ? Integer.parseInt(args[1]) : 60);
		System.out.println(new File(dir, "result.rpet").getPath());
		System.exit(0);
	}
}
