package telleRa;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Result writer of a normal run. AgentRunThread queues each agent record as it arrives, RunThread
 * one record per merged node and tick, and this thread appends each record to
 * workDir/<node name>.dpet, keeping one open stream per node. Once running
 * is cleared it writes what is still queued, closes the files and writes the agentIndex file.
 * A special run has no service, so it leaves no result files.
 */
public class RunService extends Thread {

	public HashMap<TaskNode, FileOutputStream> files = new HashMap<TaskNode, FileOutputStream>();

	ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<Object[]>();

	public boolean running = true;

	public void run() {
		try {
			// Polls every 100 ms instead of blocking, so a cleared running is noticed within that
			// time.
			while (running) {
				Object[] item = queue.poll();
				if (item != null)
					writeItem((TaskNode) item[0], (byte[]) item[1]);
				else
					Thread.sleep(100);
			}

			// Records queued before the stop are still written before the files are closed.
			Object[] item;
			while ((item = queue.poll()) != null)
				writeItem((TaskNode) item[0], (byte[]) item[1]);
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run():", ex);
		}

		closeAll();
		writeAgentIndex();
	}

	/**
	 * The stats of a node in record order, the order PetDataReader.parseRecord reads them: the
	 * running, success, failed and total counters, the latency pair, request, response,
	 * throughput, send throughput, the channels, four panes per group, four connection stats and
	 * two check stats. Parts the node does not have are left out.
	 */
	public static void listStats(MetricsCollector m, ArrayList<StatsRecorder> list) {
		list.add(m.requestStats.runningCounter);
		list.add(m.requestStats.successCounter);
		list.add(m.requestStats.failedCounter);
		list.add(m.requestStats.totalCounter);
		if (m.latencyStats != null) {
			list.add(m.latencyStats.wholeTran);
			list.add(m.latencyStats.wholeTranStd);
		}
		list.add(m.ioStats.request);
		list.add(m.ioStats.response);
		list.add(m.throughputStats);
		if (m.sendThroughputStats != null)
			list.add(m.sendThroughputStats);
		if (m.channelStats != null)
			for (int i = 0; i < m.channelStats.length; i++)
				list.add(m.channelStats[i]);
		if (m.groupStats != null)
			for (int i = 0; i < m.groupStats.length; i++) {
				list.add(m.groupStats[i].pane11);
				list.add(m.groupStats[i].pane10);
				list.add(m.groupStats[i].pane9);
				list.add(m.groupStats[i].pane8);
			}
		if (m.memoryStats != null) {
			list.add(m.memoryStats.success);
			list.add(m.memoryStats.failed);
			list.add(m.memoryStats.connectionTime);
			list.add(m.memoryStats.running);
		}
		if (m.cpuStats != null) {
			list.add(m.cpuStats.success);
			list.add(m.cpuStats.failed);
		}
	}

	/**
	 * Queues the node's record for this tick: its count as the frame, then the current value of
	 * each stat, 4 bytes each.
	 */
	public void writeNode(TaskNode node) {
		ArrayList<StatsRecorder> stats = new ArrayList<StatsRecorder>();
		listStats(node.metrics, stats);
		byte[] line = new byte[4 + stats.size() * 4];
		int pos = 0;
		ByteFileUtil.putValue(node.metrics.count, 4, line, pos);
		pos += 4;
		for (int i = 0; i < stats.size(); i++) {
			ByteFileUtil.putValue(stats.get(i).currentValue, 4, line, pos);
			pos += 4;
		}
		queue.add(new Object[] { node, line });
	}

	public void writeItem(TaskNode node, byte[] line) {
		try {
			FileOutputStream os = files.get(node);
			if (os == null) {
				// Opened once per node and kept until closeAll; the file is named after the node.
				os = new FileOutputStream(ControllerGlobals.workDir + "/" + node.getUserObject() + ".dpet");
				files.put(node, os);
			}
			os.write(line);
			os.flush();
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void writeItem():", ex);
		}
	}

	public void closeAll() {
		try {
			for (Map.Entry<TaskNode, FileOutputStream> set : files.entrySet())
				set.getValue().close();
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void closeAll():", ex);
		}
		files.clear();
	}

	/**
	 * Each record is a length byte and the UTF-8 task folder, a length byte and the UTF-8 agent
	 * name, then the agent's index in 2 bytes, as TaskAnalyzer.readAgentIndex reads it.
	 */
	public void writeAgentIndex() {
		try {
			FileOutputStream fos = new FileOutputStream(ControllerGlobals.workDir + "/agentIndex");
			Iterator<Map.Entry<String, Integer>> it = AgentReceiver.agentCodes.entrySet().iterator();
			byte[] buf = new byte[2];
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				String folder = AgentReceiver.agentNames.get(entry.getKey());
				if (folder == null)
					folder = "media";
				byte[] nb = folder.getBytes("utf-8");
				fos.write(nb.length);
				fos.write(nb);
				nb = entry.getKey().getBytes("utf-8");
				fos.write(nb.length);
				fos.write(nb);
				ByteFileUtil.putValue(entry.getValue().intValue(), 2, buf, 0);
				fos.write(buf);
			}
			fos.close();
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void writeAgentIndex():", ex);
		}
	}

	public String getTag() {
		return "PET266";
	}
}
