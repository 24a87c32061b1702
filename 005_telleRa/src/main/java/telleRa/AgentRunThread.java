package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Runs one agent node of a task. It loads the task onto the agent, waits until every agent has
 * loaded, starts it, then reads the agent's frames until the agent reports the end: stats records
 * go into the node's stats, log records into the run log. Stop and pause requests of the run are
 * passed on to the agent.
 *
 * Frames sent to the agent are a 4-byte length of the payload, a type byte, then the payload:
 * type 3 loads the task, type 4 carries a one-byte command (114 run, 115 stop, 113 stop and end,
 * 112 pause adding users, 117 go on adding users).
 */
public class AgentRunThread extends Thread {

	TaskNode node;
	String nodeName;
	RunService service;

	/**
	 * Registers the agent under its name: its task folder in AgentReceiver.agentNames and its
	 * index in AgentReceiver.agentCodes, which the agentIndex file and the remote downloads use.
	 */
	public AgentRunThread(TaskNode node, RunService service) {
		this.node = node;
		this.service = service;
		nodeName = (String) node.getUserObject();
		String folder = (String) ((TaskNode) node.getParent()).getUserObject();
		if (folder == null)
			folder = "1";
		else
			folder = folder.replace(";", "_").replace(",", "_");
		AgentReceiver.agentNames.put(nodeName, folder);
		synchronized (AgentReceiver.agentCodes) {
			AgentReceiver.agentCodes.put(nodeName, AgentReceiver.agentCodes.size());
		}
	}

	public void run() {
		setPriority(Thread.MAX_PRIORITY);
		try {
			node.metrics.requestStats.state = 3;
			boolean loaded = load();
			ControllerGlobals.frame.decrementPending();
			if (!loaded) {
				finish();
				return;
			}

			// The start is sent only when every agent has loaded, so all agents start together.
			while (!ControllerGlobals.frame.running && ControllerGlobals.running)
				sleep(30);
			if (!ControllerGlobals.running) {
				finish();
				return;
			}

			node.metrics.requestStats.state = 4;
			sendCommand(114);
			if (!receiveData())
				sendCommand(113);
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run():" + ex.getMessage(), ex);
		}
		finish();
	}

	/**
	 * The last agent to end ends the run.
	 */
	public void finish() {
		node.metrics.requestStats.state = 1;
		ControllerGlobals.frame.decrementActive();
		if (ControllerGlobals.running && ControllerGlobals.frame.getActive() == 0)
			ControllerGlobals.running = false;
	}

	public void sendCommand(int command) {
		sendPacket(4, new byte[] { (byte) command });
	}

	public boolean sendPacket(int type, byte[] data) {
		byte[] buf = new byte[5 + data.length];
		ByteFileUtil.putValue(data.length, 4, buf, 0);
		buf[4] = (byte) type;
		System.arraycopy(data, 0, buf, 5, data.length);
		return node.agent.sendData(buf);
	}

	/**
	 * Sends the task to the agent and waits up to 10 s for its "ok". The users of the task are
	 * counted against the licence's user limit first; a task over the limit is not sent.
	 */
	public boolean load() {
		try {
			if (!node.agent.isSocketConnected())
				node.agent.ensureConnected(false);
			TaskNode task = (TaskNode) node.getParent();
			RunConfig config = node.runConfig != null ? node.runConfig : task.runConfig;

			int users = 0;
			try {
				users = Integer.valueOf(config.totalUsers.trim()).intValue();
			} catch (Exception e) {
			}
			synchronized (ControllerGlobals.lock) {
				if (ControllerGlobals.allocatedUsers + users > LicenseState.userLimit) {
					ControllerGlobals.updateStatusText();
					return false;
				}
				ControllerGlobals.allocatedUsers += users;
			}

			// Payload: the load model text and the source addresses, each with a 2-byte length,
			// then the script count and per script its 2-byte header length, header, 4-byte body
			// length and body.
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[4];
			byte[] text = (config == null ? "" : config.toString()).getBytes("utf-8");
			ByteFileUtil.putValue(text.length, 2, buf, 0);
			out.write(buf, 0, 2);
			out.write(text);
			StringBuilder entries = new StringBuilder();
			node.agent.appendEntries(entries);
			text = entries.toString().getBytes("utf-8");
			ByteFileUtil.putValue(text.length, 2, buf, 0);
			out.write(buf, 0, 2);
			out.write(text);
			int count = task.script.scripters.size();
			out.write(count);
			for (int i = 0; i < count; i++) {
				byte[] header = task.script.scripters.get(i).header;
				if (header == null)
					header = new byte[0];
				ByteFileUtil.putValue(header.length, 2, buf, 0);
				out.write(buf, 0, 2);
				out.write(header);
				byte[] body = task.script.getBody(i);
				if (body == null)
					body = new byte[0];
				ByteFileUtil.putValue(body.length, 4, buf, 0);
				out.write(buf);
				out.write(body);
			}
			if (!sendPacket(3, out.toByteArray()))
				return false;

			long t = System.currentTimeMillis() + 10000L;
			while (System.currentTimeMillis() < t) {
				byte[] reply = node.agent.readBlock();
				if (reply == null) {
					if (node.agent.socket == null)
						break;
					continue;
				}
				if (reply.length == 2 && reply[0] == 'o' && reply[1] == 'k')
					return true;
				LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "agent [" + nodeName + "] " + new String(reply, "utf-8"));
				return false;
			}
			LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "agent [" + nodeName + "] load failed.");
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public boolean load():" + ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Reads frames while the run goes on. A run ended here (a quick stop) is sent its stop and
	 * end, and its frames are read on until the agent's end, at most 10 s, so the node's last
	 * second is the agent's last one, as after a stop. Returns true when the agent sent its
	 * "finish" frame or dropped the connection, false when it sent neither.
	 */
	public boolean receiveData() {
		long end = 0;
		boolean stopSent = false;
		boolean paused = false;
		ArrayList<StatsRecorder> stats = new ArrayList<StatsRecorder>();
		RunService.listStats(node.metrics, stats);
		// A run counts from 0: what an earlier run left in the node's stats and its last second
		// are dropped.
		for (int i = 0; i < stats.size(); i++)
			stats.get(i).reset(stats.get(i).recording);
		node.metrics.count = 0;
		while (end == 0 || System.currentTimeMillis() < end) {
			if (!ControllerGlobals.running && end == 0) {
				sendCommand(113);
				end = System.currentTimeMillis() + 10000L;
			} else if (ControllerGlobals.stopRequested && !stopSent) {
				node.metrics.requestStats.state = 2;
				sendCommand(115);
				stopSent = true;
			} else if (ControllerGlobals.addingPaused && !paused) {
				sendCommand(112);
				paused = true;
			} else if (!ControllerGlobals.addingPaused && paused) {
				sendCommand(117);
				paused = false;
			}

			byte[] data = node.agent.readBlock();
			if (data == null) {
				if (node.agent.socket == null) {
					LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "agent [" + nodeName + "] disconnect.");
					return true;
				}
				continue;
			}
			if (data.length >= 2 && data[0] == 'f' && data[1] == 'i')
				return true;
			// A frame whose length header came flipped is a run log block.
			if (node.agent.flipped) {
				LogRecorder.parsePacket(ControllerGlobals.frame.logModel, nodeName, data, 0);
				continue;
			}

			// The first data of the run starts the clock.
			synchronized (RunThread.class) {
				if (RunThread.tick == 0) {
					RunThread.tick = 1;
					ControllerGlobals.startNanos = System.nanoTime() - 1000000000L;
					ControllerGlobals.startMillis = System.currentTimeMillis() - 1000L;
				}
			}
			// A stats record: the agent's second, then one 4-byte value per stat in record order.
			// The agent's second places the values, so two records within one tick of this clock
			// keep a point each, and it is the frame of the record written to the node's file.
			synchronized (node.metrics) {
				int pos = 4;
				int second = ByteFileUtil.getValue(data, 0, 4);
				for (int i = 0; i < stats.size() && pos + 4 <= data.length; i++) {
					stats.get(i).add(ByteFileUtil.getValue(data, pos, 4), second, 0);
					pos += 4;
				}
				node.metrics.count = second;
				if (service != null)
					service.writeNode(node);
				RunThread.records++;
			}
		}
		return false;
	}

	public String getTag() {
		return "PET253";
	}
}
