package telleRa;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * Test helper: makes a complete result folder workspace/ResultData/<plan>_<time>/ (result.rpet,
 * one .dpet per node, agentIndex, log.lpet, <monitor>.mpet and the plan copy) by a run of the
 * controller (ControllerFrame): the plan is built in its task tree and saved (ProjectFile), and
 * the run is started by Run > start (ActionHandler.startRun, LoadRunTest.start) just behind the
 * licence check, with the licence state a licensed controller's own checks leave
 * (LoadRunTest.licence), put back afterwards. The run ends by itself when its agents end.
 *
 * The load agents are stand-ins on this machine that speak the agent protocol (AgentRunThread):
 * each sends chosen figures (agentRecord) and log lines (logFrames) second by second. The
 * monitor is the older monitor agent (003's ReportAgent, build A's peer) on this machine, which
 * samples this host. Paths are relative to the working directory.
 *
 * Tree of the plan: task "login" with agents "agent1" and "agent2" (transactions "home",
 * "signin", HTTP status groups), task "browse" with agent "agent3", and a monitor "server"
 * with two items: CPU (id 11) and used memory % (id 54), whose threshold (above 1 %: add no more
 * users) leaves one line of the controller in the run log.
 *
 * It also holds what several tests share: the stand-in agent, the run from behind the licence
 * check, reading a result's files, waiting for a window, finding a component in it, and
 * starting the monitor agent.
 */
public class ResultFixture {

	/**
	 * The stats record agent n (1..3) sends for second sec, in RunService.listStats order: users
	 * ramp to 10 n by 2 n a second, each makes 3 calls a second, n calls fail every fifth second;
	 * response time 100 + 20 n + sec ms; 512 bytes out and 2048 in per call; for agents 1 and 2
	 * (task login) the status groups (2xx, 3xx, 4xx, 5xx) and per transaction its time,
	 * deviation, successes and failures.
	 */
	public static int[] agentRecord(int n, int sec) {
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
		if (n < 3) {
			int[] groups = { total - failed, 0, 0, failed };
			for (int i = 0; i < 4; i++)
				v.add(groups[i]);
			for (int i = 0; i < 2; i++) {
				v.add(50 + 30 * i + sec % 10); // transaction time, ms
				v.add(5 + i); // its deviation, ms
				v.add(users - (failed > 0 ? 1 : 0)); // transactions passed
				v.add(failed > 0 ? 1 : 0); // transactions failed
			}
		}
		int[] record = new int[v.size()];
		for (int i = 0; i < record.length; i++)
			record[i] = v.get(i);
		return record;
	}

	/** Set by makeWithUserLogs: each running user of an agent logs a line each second too. */
	public static boolean userLogs = false;

	/**
	 * The run log lines agent n sends in second sec: an error when calls failed (every fifth
	 * second), a line every third second, and with userLogs one per running user.
	 */
	public static ArrayList<byte[]> logFrames(int n, int sec, boolean userLogs) {
		ArrayList<byte[]> logs = new ArrayList<byte[]>();
		if (agentRecord(n, sec)[2] > 0)
			logs.add(logFrame(0, sec, "home", "HTTP 500 on /home, user " + sec));
		if (sec % 3 == 0)
			logs.add(logFrame(2, sec, null, "user " + sec + " logged in"));
		for (int u = 1; userLogs && u <= agentRecord(n, sec)[0]; u++)
			logs.add(logFrame(2, sec, "user" + u, "user " + u + " in second " + sec));
		return logs;
	}

	/** The lines of the run log of a result of the given seconds: the agents' and the controller's (the threshold's). */
	public static int logLines(int seconds, boolean userLogs) {
		int lines = 1;
		for (int n = 1; n <= 3; n++)
			for (int sec = 1; sec <= seconds; sec++)
				lines += logFrames(n, sec, userLogs).size();
		return lines;
	}

	/**
	 * What agent n sends in a run of the given seconds, by the time it is sent (ms after every
	 * agent of the run got its start): its first second at once (it starts the controller's
	 * clock), the next ones half a second into the clock's seconds (RunThread merges the agents'
	 * seconds as each of its seconds begins), each with its log lines; then its end ("fi") half
	 * a second after its last second was merged.
	 */
	static TreeMap<Long, ByteArrayOutputStream> seconds(int n, int seconds) throws IOException {
		TreeMap<Long, ByteArrayOutputStream> frames = new TreeMap<Long, ByteArrayOutputStream>();
		for (int sec = 1; sec <= seconds; sec++) {
			ByteArrayOutputStream out = frames.computeIfAbsent(sec == 1 ? 0L : sec * 1000L - 1500, t -> new ByteArrayOutputStream());
			out.write(record(sec, agentRecord(n, sec)));
			for (byte[] log : logFrames(n, sec, userLogs))
				out.write(frame(log, true));
		}
		frames.computeIfAbsent(seconds * 1000L - 500, t -> new ByteArrayOutputStream()).write(frame("fi".getBytes(), false));
		return frames;
	}

	/** A frame as an agent sends it: its length, whose first byte is flipped (255 - it) for a run log block, then the data. */
	static byte[] frame(byte[] data, boolean log) {
		byte[] f = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
		if (log)
			f[0] = (byte) (255 - f[0]);
		return f;
	}

	/** A stats record frame: the agent's second, then one 4-byte value per stat. */
	static byte[] record(int sec, int[] values) {
		ByteBuffer record = ByteBuffer.allocate(4 + 4 * values.length).putInt(sec);
		for (int v : values)
			record.putInt(v);
		return frame(record.array(), false);
	}

	/**
	 * A load agent on this machine for one run, as AgentRunThread speaks to it: it takes the task
	 * ("ok") and its start and, once every agent of the run has its start, sends the frames, each
	 * at its time (ms after that); then it reads what the controller sends until it closes the
	 * connection. Returns its port.
	 */
	static int agent(final CountDownLatch started, final TreeMap<Long, ByteArrayOutputStream> frames) throws IOException {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				OutputStream out = c.getOutputStream();
				in.readFully(new byte[in.readInt() + 1]); // the task
				out.write(frame("ok".getBytes(), false));
				in.readFully(new byte[in.readInt() + 1]); // the start
				started.countDown();
				started.await();
				long begin = System.nanoTime();
				for (Map.Entry<Long, ByteArrayOutputStream> e : frames.entrySet()) {
					long wait = e.getKey() - (System.nanoTime() - begin) / 1000000;
					if (wait > 0)
						Thread.sleep(wait);
					e.getValue().writeTo(out);
					out.flush();
				}
				while (in.read(new byte[256]) >= 0)
					;
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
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

	static int monitorPort;

	/** The media agent of a plan with media: build A's controller only connects to it (makeMedia). */
	static ServerSocket mediaServer;

	/**
	 * Runs the plan for the given seconds and returns the result folder; result.rpet is in it.
	 */
	public static File make(final String plan, final int seconds) throws Exception {
		final ControllerFrame frame = frame();
		if (monitorPort == 0)
			monitorPort = startMonitorAgent(true);
		if (withMedia && mediaServer == null)
			mediaServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final CountDownLatch started = new CountDownLatch(3);
		final int[] ports = new int[3];
		for (int n = 0; n < 3; n++)
			ports[n] = agent(started, seconds(n + 1, seconds));
		final MediaStatsNode[] media = new MediaStatsNode[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.mainTabs.setSelectedIndex(0);
			frame.resetTasks(true);
			ControllerGlobals.planPath = null;
			TaskNode login = addTask(frame, "login", 1, new String[] { "home", "signin" });
			addAgent(frame, login, "agent1", ports[0]);
			addAgent(frame, login, "agent2", ports[1]);
			addAgent(frame, addTask(frame, "browse", 0, null), "agent3", ports[2]);

			AgentConnection host = new AgentConnection();
			host.agentName = "server";
			host.host = "127.0.0.1";
			host.port = String.valueOf(monitorPort);
			host.ensureConnected(false);
			ControllerGlobals.monitorAgents.add(host);
			MonitorAgentNode monitor = new MonitorAgentNode("server[127.0.0.1]", frame.monitorList);
			monitor.connection = host;
			frame.monitorList.addExtraNode(monitor, true);
			addItem(frame, monitor, "11", 0, "Total", "Used%[CPU]", "cpu");
			// a threshold as ThresholdStore keeps it (the plan saves it): used memory above 1 % stops
			// adding users, which the run logs once
			ItemNode memory = addItem(frame, monitor, "54", 2, "Total", "Used%[Memory]", "memory");
			memory.info = new ThresholdInfo();
			memory.info.second = 1;
			memory.info.third = 1;
			ThresholdStore.thresholds.add(memory);
			if (withMedia) {
				media[0] = addMedia(frame, "cam1");
				media[0].view.port = String.valueOf(mediaServer.getLocalPort());
				media[0].view.ensureConnected(false);
			}

			// The plan is saved as the toolbar's save does; the run copies it into the result.
			new File("workspace/Controller").mkdirs();
			ControllerGlobals.planPath = "workspace/Controller/" + plan + ".cpet";
			new ProjectFile(ControllerGlobals.planPath, false).save();
			frame.markModified(true);
			// The control tab builds the process lists (refreshTaskList), as a user opens it before pressing start.
			frame.mainTabs.setSelectedIndex(1);
		});
		startLicensed();
		try {
			// the media agent's seconds, to build B's reader of them (mediaAgent) once the run has its folder
			if (media[0] != null) {
				MediaAgent reader = mediaAgent(media[0]);
				for (int sec = 1; sec <= seconds; sec++)
					feedMedia(reader, media[0], sec, seconds);
				endMedia(reader);
			}
		} finally {
			awaitEnd(seconds + 20);
		}
		File dir = new File(ControllerGlobals.resultFile).getParentFile();
		for (TaskNode n = frame.taskTree.rootNode; n != null; n = (TaskNode) n.getNextNode())
			if (new File(dir, n.getUserObject() + ".dpet").exists())
				recorded.put(new File(dir, n.getUserObject() + ".dpet").getCanonicalFile(), records(dir, n));
		return dir;
	}

	/**
	 * Run > start (LoadRunTest.start) just behind the licence check: once the controller's own
	 * checks have run, the licence state a licensed controller's checks leave is put in place
	 * (LoadRunTest.licence).
	 */
	static void startLicensed() throws Exception {
		// The older monitor agent ends a report a second after its stop: its end clears the
		// configuration every session shares (SystemState.config), so the next run's start waits for it.
		LoadRunTest.await(5, () -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof ReportThread && t.isAlive())
					return false;
			return true;
		});
		LoadRunTest.awaitLicenceCheck();
		LoadRunTest.licence(true);
		try {
			LoadRunTest.start();
		} catch (Exception e) {
			LoadRunTest.licence(false);
			throw e;
		}
	}

	/**
	 * Waits at most the given seconds for the run's end (its clock, RunThread, which writes
	 * result.rpet, and its monitors' senders, which write the .mpet files), then puts the
	 * unlicensed state back.
	 */
	static void awaitEnd(int seconds) throws Exception {
		try {
			if (!LoadRunTest.await(seconds, () -> LoadRunTest.ended() && !sending()))
				throw new AssertionError("the run did not end in " + seconds + " s");
		} finally {
			LoadRunTest.licence(false);
		}
	}

	static boolean sending() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MonitorSender && t.isAlive())
				return true;
		return false;
	}

	/** What the nodes' .dpet files of the results made here hold, by file (records). */
	static HashMap<File, ArrayList<int[]>> recorded = new HashMap<File, ArrayList<int[]>>();

	/** The records of a node's .dpet in a result folder: per record its frame, then one value per stat of the node (RunService.listStats). */
	static ArrayList<int[]> records(File dir, TaskNode node) throws IOException {
		ArrayList<StatsRecorder> stats = new ArrayList<StatsRecorder>();
		RunService.listStats(node.metrics, stats);
		byte[] bytes = Files.readAllBytes(new File(dir, node.getUserObject() + ".dpet").toPath());
		int size = 4 + 4 * stats.size();
		if (bytes.length % size != 0)
			throw new AssertionError(node.getUserObject() + ".dpet: " + bytes.length + " bytes, records of " + size);
		ArrayList<int[]> records = new ArrayList<int[]>();
		for (int pos = 0; pos < bytes.length; pos += size) {
			int[] r = new int[1 + stats.size()];
			for (int i = 0; i < r.length; i++)
				r[i] = ByteFileUtil.getValue(bytes, pos + 4 * i, 4);
			records.add(r);
		}
		return records;
	}

	/** A stat of a node as the run recorded it in a result made here: its frame (second) -> value. */
	public static TreeMap<Integer, Double> series(File dir, String node, int stat) throws IOException {
		TreeMap<Integer, Double> points = new TreeMap<Integer, Double>();
		for (int[] r : recorded.get(new File(dir, node + ".dpet").getCanonicalFile()))
			points.put(r[0], (double) r[1 + stat]);
		return points;
	}

	/** The samples of a monitor item in the result's <monitor>.mpet (records of 4 + 6 bytes per item): second -> value. */
	public static TreeMap<Integer, Double> samples(File dir, String monitor, int items, int id) throws IOException {
		byte[] mpet = Files.readAllBytes(new File(dir, monitor + ".mpet").toPath());
		TreeMap<Integer, Double> values = new TreeMap<Integer, Double>();
		for (int r = 0; r + 4 + 6 * items <= mpet.length; r += 4 + 6 * items)
			for (int p = r + 4; p < r + 4 + 6 * items; p += 6)
				if (ByteFileUtil.getValue(mpet, p, 2) == id)
					values.put(ByteFileUtil.getValue(mpet, r, 4), (double) ByteFileUtil.getValue(mpet, p + 2, 4));
		return values;
	}

	/** A result.rpet as text. */
	static String result(File rpet) throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(rpet));
		byte[] block = new byte[in.readInt()];
		in.readFully(block);
		in.close();
		return new String(CryptoUtil.decrypt(block, new String(AnalysisLog.keyBytes), ByteFileUtil.salt), "utf-8");
	}

	/** The run's time in seconds as its result.rpet holds it (the run's clock when it ended). */
	public static int runSeconds(File dir) throws Exception {
		return Integer.parseInt(result(new File(dir, "result.rpet")).split(",")[1]);
	}

	/** The run time as the analysers show it: hhh:mm:ss. */
	public static String runTime(File dir) throws Exception {
		int s = runSeconds(dir);
		return String.format("%03d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * A task of the plan, its script saved beside the plans as the script editor saves a
	 * recorded script: the header's kind (major version, 1 with HTTP status groups) and its
	 * transactions' names (ScriptLoader.parse reads them when the run starts).
	 */
	static TaskNode addTask(ControllerFrame frame, String name, int major, String[] names) {
		TaskNode task = new TaskNode(name);
		try {
			byte[] text = names == null ? new byte[0] : String.join("`", names).getBytes();
			ByteBuffer script = ByteBuffer.allocate(2 + 8 + text.length + 5);
			script.putShort((short) (8 + text.length)).put((byte) major).put((byte) 1).putShort((short) 0).putShort((short) text.length).put(text);
			script.putShort((short) 0).put("GET /".getBytes());
			File file = new File("workspace/Controller/" + name + ".spet");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), script.array());
			task.script.setPath(file.getPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		RunConfig config = new RunConfig();
		config.totalUsers = "10";
		task.runConfig = config;
		frame.taskTree.treeModel.insertNodeInto(task, frame.taskTree.rootNode, frame.taskTree.rootNode.getChildCount());
		return task;
	}

	/** Puts the agent at the port of this machine on the task, under the name, connected (on the event thread). */
	static TaskNode addAgent(ControllerFrame frame, TaskNode task, String name, int port) {
		AgentConnection agent = new AgentConnection();
		agent.agentName = name;
		agent.host = "127.0.0.1";
		agent.port = String.valueOf(port);
		agent.flag = true;
		ControllerGlobals.agents.add(agent);
		TaskNode node = new TaskNode(agent);
		frame.taskTree.treeModel.insertNodeInto(node, task, task.getChildCount());
		ControllerGlobals.taskNodes.put(name, node);
		agent.ensureConnected(false);
		return node;
	}

	static ItemNode addItem(ControllerFrame frame, MonitorAgentNode monitor, String id, int type, String description,
			String title, String path) {
		MonitorTarget target = new MonitorTarget();
		target.type = type;
		target.description = description;
		target.hostName = id;
		target.path = path;
		ItemNode item = new ItemNode(title, target, path);
		frame.monitorList.treeModel.insertNodeInto(item, monitor, monitor.getChildCount());
		monitor.childMap.put(item.id, item);
		return item;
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

	/** make() with the agents' users logging each second (userLogs). */
	public static File makeWithUserLogs(String plan, int seconds) throws Exception {
		userLogs = true;
		try {
			return make(plan, seconds);
		} finally {
			userLogs = false;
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
	 * connects to media agents, but no class reads their frames): build B's MediaAgent does, on
	 * build B's node of the agent (StatsNode, same settings), writing the media files into the
	 * result folder of the run. Build B's controller frame, whose live media table MediaAgent
	 * fills row by row, stays behind its licence gate: that table's row limit (log settings) is 0
	 * for the run.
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

	/** Adds an agent (load or monitor) through the list the menu item opens and its edit dialog; returns the list. */
	static AgentListDialog addListed(javax.swing.JMenuItem item, String name, int port) throws Exception {
		SwingUtilities.invokeLater(() -> item.doClick());
		final AgentListDialog list = await(AgentListDialog.class);
		SwingUtilities.invokeLater(() -> list.addButton.doClick());
		final NodeEditDialog edit = await(NodeEditDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			edit.nameField.setText(name);
			edit.ipField.setText("127.0.0.1");
			edit.portField.setText(String.valueOf(port));
			edit.okButton.doClick();
		});
		return list;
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

	/**
	 * java -cp ... telleRa.ResultFixture [plan] [seconds] [media]: makes a result in the working
	 * directory by a run of the given seconds, from behind the licence check as the tests run.
	 */
	public static void main(String[] args) throws Exception {
		withMedia = args.length > 2 && args[2].equals("media");
		File dir = make(args.length > 0 ? args[0] : "demo", args.length > 1 ? Integer.parseInt(args[1]) : 60);
		System.out.println(new File(dir, "result.rpet").getPath());
		System.exit(0);
	}
}
