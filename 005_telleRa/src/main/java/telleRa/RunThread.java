package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The run's clock. It waits until every agent thread has loaded its task, lets them start, then
 * once a second merges the agent nodes' stats into their tasks and the root, queues the records
 * for the service and refreshes the view. When the run ends it waits for the agents, lets the
 * service finish and closes the run.
 */
public class RunThread extends Thread {

	/** Seconds of the run; 0 until the first agent data arrives. */
	public static int tick = 0;

	/** Agent records of the run so far (AgentRunThread.receiveData counts them). */
	public static int records = 0;

	/** records at the last merge. */
	int merged = 0;

	/** Each merged stat's total at its last record of the run. */
	HashMap<StatsRecorder, Long> recorded = new HashMap<StatsRecorder, Long>();

	/** Each agent node's second at the last merge. */
	HashMap<TaskNode, Integer> sent = new HashMap<TaskNode, Integer>();

	RunService service;

	public RunThread(RunService service) {
		this.service = service;
	}

	public void run() {
		setPriority(Thread.MAX_PRIORITY);
		try {
			tick = 0;
			records = 0;
			// Polls every 100 ms until no agent thread is still loading; it ends at once if the
			// run stops.
			while (ControllerGlobals.running) {
				if (ControllerGlobals.frame.getPending() == 0)
					break;
				ControllerGlobals.frame.updateTimers();
				sleep(100L);
			}
			// Agent threads and monitor senders wait for this before they send their start command.
			ControllerGlobals.frame.running = true;

			int refreshCount = 0;
			while (ControllerGlobals.running) {
				// The run goes on only while the check made at the start still holds.
				if ((int) Resources.unusedDouble6 - 49 != 1) {
					ControllerGlobals.running = false;
					continue;
				}
				// Until the first data arrives the view is refreshed about every 120 ms.
				if (tick == 0) {
					if (refreshCount % 4 == 0) {
						ControllerGlobals.frame.updateTimers();
						refreshCount = 0;
					}
					sleep(30L);
					refreshCount++;
					continue;
				}
				long stamp = System.nanoTime();
				// A merge that waits for an agent's second is tried again until 100 ms before the
				// next tick, so the agents' same second is merged under its own tick.
				while (!accumulate() && ControllerGlobals.running
						&& System.nanoTime() - ControllerGlobals.startNanos < tick * 1000000000L + 900000000L)
					sleep(20L);
				ControllerGlobals.frame.refreshCharts();
				long now = System.nanoTime();
				// Sleeps for the rest of the second, measured from the run's start so the ticks do
				// not drift.
				long remain = 998000000L - (now - stamp + (now - ControllerGlobals.startNanos) - tick * 1000000000L);
				if (remain > 0L) {
					int nanos = (int) (remain % 1000000L);
					sleep((remain - nanos) / 1000000L, nanos);
				}
				tick++;
				if (tick % 300 == 0)
					saveResult();
			}

			// The agents get at most a minute to end their sessions.
			long stamp = System.currentTimeMillis() + 60000L;
			while (ControllerGlobals.frame.getActive() != 0 && System.currentTimeMillis() < stamp) {
				ControllerGlobals.frame.refreshCharts();
				sleep(500L);
			}
			// Last update.
			tick++;
			accumulate();
			ControllerGlobals.frame.refreshCharts();

			if (service != null) {
				service.running = false;
				while (service.isAlive())
					sleep(10L);
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run():", ex);
		}

		try {
			ControllerGlobals.frame.runOrReset(false);
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run() close:", ex);
		}
	}

	/**
	 * Merges the agents of a task with several working agents into the task, and the tasks into
	 * the root when there are several. A task with one working agent shares that agent's stats.
	 * An agent's records are written as they arrive (AgentRunThread.receiveData), and a tick that
	 * brought none (before an agent's next second, or the last update after the last one) merges
	 * none, so no second is repeated. While the run goes on a merge waits until each agent still
	 * running (state above 1) has sent a second since the last one, so the agents' same second is
	 * in one merged record. Returns whether it merged.
	 */
	public boolean accumulate() {
		if (merged == records)
			return false;
		TaskNode root = ControllerGlobals.frame.taskTree.rootNode;
		for (TaskNode n = (TaskNode) root.getNextNode(); n != null && ControllerGlobals.running; n = (TaskNode) n.getNextNode())
			if (n.agent != null && n.metrics.requestStats.state > 1 && n.metrics.count == sent.getOrDefault(n, 0))
				return false;
		merged = records;
		for (TaskNode task = (TaskNode) root.getNextNode(); task != null; task = (TaskNode) task.getNextSibling()) {
			if (task.hasError)
				continue;
			boolean merge = task.getChildCount() > 1 && !task.shared;
			boolean first = true;
			// Stops at the first node without an agent, which is the next task.
			for (TaskNode agent = (TaskNode) task.getNextNode(); agent != null && agent.agent != null; agent = (TaskNode) agent.getNextNode()) {
				if (agent.hasError)
					continue;
				sent.put(agent, agent.metrics.count);
				if (merge) {
					synchronized (agent.metrics) {
						mergeMetrics(task.metrics, agent.metrics, first);
					}
					first = false;
				}
			}
			if (merge) {
				recordMetrics(task.metrics);
				if (service != null)
					service.writeNode(task);
			}
		}

		if (root.getChildCount() > 1 && TaskTableModel.pendingNodes.size() > 1) {
			boolean first = true;
			for (TaskNode task = (TaskNode) root.getNextNode(); task != null; task = (TaskNode) task.getNextSibling()) {
				if (task.hasError)
					continue;
				mergeMetrics(root.metrics, task.metrics, first);
				first = false;
			}
			recordMetrics(root.metrics);
			if (service != null)
				service.writeNode(root);
		}
		return true;
	}

	/**
	 * The first source overwrites the target's values and later ones add to them, so the totals
	 * are rebuilt from this tick's sources. The state is the highest one, running (4) above all.
	 */
	public void mergeMetrics(MetricsCollector target, MetricsCollector source, boolean first) {
		int state = source.requestStats.state;
		if (!first) {
			int old = target.requestStats.state;
			if (old == 4 || (state != 4 && old > state))
				state = old;
		}
		target.requestStats.state = state;

		target.requestStats.runningCounter.merge(source.requestStats.runningCounter, first);
		target.requestStats.successCounter.merge(source.requestStats.successCounter, first);
		target.requestStats.failedCounter.merge(source.requestStats.failedCounter, first);
		target.requestStats.totalCounter.merge(source.requestStats.totalCounter, first);
		// A time is the mean of the samples its count counts this second (StatsRecorder.merge
		// weighs it by them): transactions' by their successes, connections' by those made.
		if (target.latencyStats != null && source.latencyStats != null) {
			source.latencyStats.wholeTran.totalBytes = source.latencyStats.wholeTranStd.totalBytes = source.requestStats.successCounter.currentValue;
			target.latencyStats.wholeTran.merge(source.latencyStats.wholeTran, first);
			target.latencyStats.wholeTranStd.merge(source.latencyStats.wholeTranStd, first);
		}
		target.ioStats.request.merge(source.ioStats.request, first);
		target.ioStats.response.merge(source.ioStats.response, first);
		target.throughputStats.merge(source.throughputStats, first);
		if (target.sendThroughputStats != null && source.sendThroughputStats != null)
			target.sendThroughputStats.merge(source.sendThroughputStats, first);
		if (target.channelStats != null && source.channelStats != null)
			for (int i = 0; i < target.channelStats.length && i < source.channelStats.length; i++)
				target.channelStats[i].merge(source.channelStats[i], first);
		if (target.groupStats != null && source.groupStats != null)
			for (int i = 0; i < target.groupStats.length && i < source.groupStats.length; i++) {
				source.groupStats[i].pane11.totalBytes = source.groupStats[i].pane10.totalBytes = source.groupStats[i].pane9.currentValue;
				target.groupStats[i].pane11.merge(source.groupStats[i].pane11, first);
				target.groupStats[i].pane10.merge(source.groupStats[i].pane10, first);
				target.groupStats[i].pane9.merge(source.groupStats[i].pane9, first);
				target.groupStats[i].pane8.merge(source.groupStats[i].pane8, first);
			}
		if (target.memoryStats != null && source.memoryStats != null) {
			target.memoryStats.success.merge(source.memoryStats.success, first);
			target.memoryStats.failed.merge(source.memoryStats.failed, first);
			source.memoryStats.connectionTime.totalBytes = source.memoryStats.success.currentValue;
			target.memoryStats.connectionTime.merge(source.memoryStats.connectionTime, first);
			target.memoryStats.running.merge(source.memoryStats.running, first);
		}
		if (target.cpuStats != null && source.cpuStats != null) {
			target.cpuStats.success.merge(source.cpuStats.success, first);
			target.cpuStats.failed.merge(source.cpuStats.failed, first);
		}
	}

	/**
	 * Puts the merged values of this tick into the series of every stat of a merged node. A count
	 * takes what its total grew by since its last record of the run, so each agent second is in
	 * the series once, whichever tick brought it; users and open connections (levels) and times
	 * keep the merged value.
	 */
	public void recordMetrics(MetricsCollector m) {
		m.count = tick;
		ArrayList<StatsRecorder> stats = new ArrayList<StatsRecorder>();
		RunService.listStats(m, stats);
		for (int i = 0; i < stats.size(); i++) {
			StatsRecorder s = stats.get(i);
			Long before = recorded.put(s, s.totalTime);
			if (!s.inMillis && s != m.requestStats.runningCounter && (m.memoryStats == null || s != m.memoryStats.running))
				s.currentValue = (int) (s.totalTime - (before == null ? 0 : before));
			s.record(tick, 0);
		}
	}

	/**
	 * Writes the result file of the run so far on a low-priority thread, as the end of the run
	 * does.
	 */
	public void saveResult() {
		if (service == null)
			return;
		new Thread() {
			public void run() {
				setPriority(3);
				if (ControllerGlobals.workDir != null)
					synchronized (ControllerGlobals.lock) {
						new StatsWriter(ControllerGlobals.workDir + "/result.rpet").save();
					}
			}
		}.start();
	}

	public String getTag() {
		return "PET267";
	}
}
