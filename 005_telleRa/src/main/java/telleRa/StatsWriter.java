/*
 * Builds a comma-separated text snapshot of the controller's run from shared static state and
 * writes it to outputFile as three encrypted blocks. save sets the order. The first block holds
 * the header, then one or two lines per node from TaskTableModel.cachedNodes, then the monitor
 * section. buildMediaList supplies the second block and ThresholdStore the third. Each block is
 * encrypted with CryptoUtil and written after a four-byte length, so the blocks can be split
 * without parsing the text. Lines end in CRLF, most fields carry a trailing comma, and an absent
 * optional metric group is written as one blank field.
 */
package telleRa;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class StatsWriter {

	public String outputFile = null;

	public StatsWriter(String file) {
		outputFile = file;
	}

	public void run() {
		save();
	}

	/**
	 * Writes the first line: start time, whole seconds since startNanos, log row and error counts,
	 * format version and three counters. Optional i and r sections of key,value pairs follow.
	 */
	public void writeHeader(StringBuilder buffer) {
		buffer.append(ControllerGlobals.startMillis);
		buffer.append(",");

		long elapsed = System.nanoTime() - ControllerGlobals.startNanos;

		// Integer division truncates to whole seconds, so 125,900,000,000 ns becomes 125. The
		// product 1000*1000*1000 fits in an int before it is widened to long.
		elapsed /= (1000 * 1000 * 1000);

		buffer.append((int) elapsed);
		buffer.append(",");
		buffer.append(LogRecorder.rowCount);
		buffer.append(",");
		buffer.append(LogRecorder.errorCount);
		buffer.append(",");
		buffer.append(MonitorAgentNode.FORMAT_VERSION);
		buffer.append(",");
		buffer.append(ControllerGlobals.countA);
		buffer.append(",");
		buffer.append(ControllerGlobals.countB);
		buffer.append(",");
		buffer.append(ControllerGlobals.countC);
		buffer.append(",");

		// Each section is left out entirely when its map is empty, so neither the marker nor any
		// pairs appear.
		if (ControllerGlobals.firstTimes.size() > 0) {
			buffer.append("i" + ",");
			Iterator<String> keys = ControllerGlobals.firstTimes.keySet().iterator();

			while (keys.hasNext()) {
				String key = keys.next();

				buffer.append(key);
				buffer.append(",");
				buffer.append(ControllerGlobals.firstTimes.get(key));
				buffer.append(",");
			}
		}

		if (ControllerGlobals.lastTimes.size() > 0) {
			buffer.append("r" + ",");
			Iterator<String> keys = ControllerGlobals.lastTimes.keySet().iterator();

			while (keys.hasNext()) {
				String key = keys.next();

				buffer.append(key);
				buffer.append(",");
				buffer.append(ControllerGlobals.lastTimes.get(key));
				buffer.append(",");
			}
		}

		buffer.append("\r\n");
	}

	/**
	 * Appends six fields, each followed by a comma, so several entries can run on one line. Unlike
	 * writeStatLine, the average goes through ByteFileUtil.percentFormat.
	 */
	public void writeEntry(StatsRecorder summary, StringBuilder buffer) {
		buffer.append(summary.name);
		buffer.append(",");
		buffer.append(summary.totalTime);
		buffer.append(",");
		buffer.append(summary.maxValue);
		buffer.append(",");
		buffer.append(summary.minValue);
		buffer.append(",");
		buffer.append(ByteFileUtil.percentFormat.format(summary.average));
		buffer.append(",");
		buffer.append(summary.currentValue);
		buffer.append(",");
	}

	/**
	 * Writes two lines per node. The first holds the node name and, for task nodes (agent null),
	 * the script versions, flags and names. The second holds the count, the pending count and
	 * every metric group in a fixed order.
	 */
	public void writeNode(TaskNode node, StringBuilder buffer) {
		buffer.append("node=" + node.getUserObject());
		buffer.append(",");

		if (node.agent == null) {
			buffer.append(node.script.majorVersion);
			buffer.append(",");
			buffer.append(node.script.minorVersion);
			buffer.append(",");
			buffer.append(node.script.hasSecondFlag);
			buffer.append(",");
			buffer.append(node.script.hasNames);
			buffer.append(",");

			// Names are written only when hasNames is set, so the field count of this line depends
			// on the flag.
			if (node.script.hasNames && node.script.names != null)
				for (int i = 0; i < node.script.names.length; i++) {
					buffer.append(node.script.names[i]);
					buffer.append(",");
				}
		}

		buffer.append("\r\n");
		buffer.append(node.metrics.count);
		buffer.append(",");
		buffer.append(node.metrics.requestStats.pendingCount);
		buffer.append(",");

		writeEntry(node.metrics.requestStats.successCounter, buffer);
		writeEntry(node.metrics.requestStats.totalCounter, buffer);
		writeEntry(node.metrics.requestStats.failedCounter, buffer);
		writeEntry(node.metrics.requestStats.runningCounter, buffer);

		// Latency pairs carry no count prefix, so their number follows only from the length of
		// counts.
		if (node.metrics.latencyStats != null) {
			writeEntry(node.metrics.latencyStats.wholeTran, buffer);
			writeEntry(node.metrics.latencyStats.wholeTranStd, buffer);

			for (int i = 0; i < node.metrics.latencyStats.counts.length; i++) {
				buffer.append(node.metrics.latencyStats.counts[i][0]);
				buffer.append(",");
				buffer.append(node.metrics.latencyStats.counts[i][1]);
				buffer.append(",");
			}
		} else {
			buffer.append(" ");
			buffer.append(",");
		}

		writeEntry(node.metrics.ioStats.request, buffer);
		writeEntry(node.metrics.ioStats.response, buffer);

		writeEntry(node.metrics.throughputStats, buffer);

		if (node.metrics.sendThroughputStats != null)
			writeEntry(node.metrics.sendThroughputStats, buffer);
		else {
			buffer.append(" ");
			buffer.append(",");
		}

		// The array length comes before the channel entries, and before the group entries below,
		// giving the number of entries that follow.
		if (node.metrics.channelStats != null) {
			buffer.append(node.metrics.channelStats.length);
			buffer.append(",");

			for (int i = 0; i < node.metrics.channelStats.length; i++)
				writeEntry(node.metrics.channelStats[i], buffer);
		} else {
			buffer.append(" ");
			buffer.append(",");
		}

		if (node.metrics.groupStats != null) {
			buffer.append(node.metrics.groupStats.length);
			buffer.append(",");

			for (int i = 0; i < node.metrics.groupStats.length; i++) {
				// Each group writes four entries in the order pane11, pane10, pane9, pane8.
				writeEntry(node.metrics.groupStats[i].pane11, buffer);
				writeEntry(node.metrics.groupStats[i].pane10, buffer);
				writeEntry(node.metrics.groupStats[i].pane9, buffer);
				writeEntry(node.metrics.groupStats[i].pane8, buffer);
			}
		} else {
			buffer.append(" ");
			buffer.append(",");
		}

		if (node.metrics.memoryStats != null) {
			writeEntry(node.metrics.memoryStats.success, buffer);
			writeEntry(node.metrics.memoryStats.failed, buffer);
			writeEntry(node.metrics.memoryStats.connectionTime, buffer);
			writeEntry(node.metrics.memoryStats.running, buffer);
		} else {
			buffer.append(" ");
			buffer.append(",");
		}

		if (node.metrics.cpuStats != null) {
			writeEntry(node.metrics.cpuStats.success, buffer);
			writeEntry(node.metrics.cpuStats.failed, buffer);
		} else {
			buffer.append(" ");
			buffer.append(",");
		}

		buffer.append("\r\n");
	}

	/**
	 * The monitors: header is always written, even when the list is null or empty. That early
	 * return also skips the closing blank line.
	 */
	public void writeMonitors(StringBuilder buffer) {
		buffer.append("\r\n");
		buffer.append("monitors:\r\n");

		Vector<MonitorAgentNode> monitors = null;

		monitors = ControllerGlobals.frame.monitorList.extraNodes;

		if (monitors == null || monitors.size() == 0)
			return;

		int count = monitors.size();

		for (int i = 0; i < count; i++) {
			MonitorAgentNode monitor = monitors.get(i);

			// Monitors without any frame are skipped without output.
			if (monitor.count <= 0)
				continue;

			// The monitor line holds the count and the name, then each pending sample as two
			// values, with no trailing comma.
			buffer.append("monitor=" + monitor.count);
			buffer.append(",");
			buffer.append(monitor.getUserObject());

			int n = monitor.pending.size();

			for (int j = 0; j < n; j++) {
				int[] sample = monitor.pending.get(j);

				buffer.append(",");
				buffer.append(sample[0]);
				buffer.append(",");
				buffer.append(sample[1]);
			}

			buffer.append("\r\n");
			writeMonitorTree(monitor, buffer);
		}

		buffer.append("\r\n");
	}

	/**
	 * One line per item: its file, id and title, then the total, maximum, minimum, average and
	 * current value of its stats.
	 */
	public void writeMonitorTree(MonitorAgentNode monitor, StringBuilder buffer) {
		if (monitor.getChildCount() == 0)
			return;

		// Walks the monitor's direct children from the first one via getNextSibling until it
		// returns null. Every child must be an ItemNode or the cast throws.
		ItemNode node = (ItemNode) monitor.getChildAt(0);

		while (node != null) {
			buffer.append(node.path);
			buffer.append(",");
			buffer.append(node.id);
			buffer.append(",");
			buffer.append(node.getUserObject());
			buffer.append(",");
			buffer.append(node.node.totalTime);
			buffer.append(",");
			buffer.append(node.node.maxValue);
			buffer.append(",");
			buffer.append(node.node.minValue);
			buffer.append(",");
			buffer.append(node.node.average);
			buffer.append(",");
			buffer.append(node.node.currentValue);
			buffer.append("\r\n");
			node = (ItemNode) node.getNextSibling();
		}
	}

	/**
	 * One line with the name, total, maximum, minimum, average and current value of a stat.
	 */
	public void writeStatLine(StatsRecorder stat, StringBuilder buffer) {
		// Writes no trailing comma or line end; the caller adds the CRLF.
		buffer.append(stat.name);
		buffer.append(",");
		buffer.append(stat.totalTime);
		buffer.append(",");
		buffer.append(stat.maxValue);
		buffer.append(",");
		buffer.append(stat.minValue);
		buffer.append(",");
		buffer.append(stat.average);
		buffer.append(",");
		buffer.append(stat.currentValue);
	}

	/**
	 * Returns the media section as its own string. On any exception the partial buffer is dropped
	 * and only the medias: header is returned.
	 */
	public String buildMediaList() {
		try {
			Vector<MediaStatsNode> medias = ControllerGlobals.frame.monitorList.otherNodes;

			if (medias == null || medias.size() == 0)
				return ("medias:\r\n");

			int count = medias.size();
			// The capacity assumes about 320 characters per media; the builder grows beyond it
			// when needed.
			StringBuilder buffer = new StringBuilder(count * 320);

			buffer.append("medias:\r\n");

			for (int i = 0; i < count; i++) {
				MediaStatsNode media = medias.get(i);

				// Media with an index of zero or below are left out.
				if (media.index <= 0)
					continue;

				buffer.append("media=" + media.index);
				buffer.append(",");
				buffer.append(media.getUserObject());
				buffer.append(",");
				buffer.append(media.settings.boolSetting27);
				buffer.append(",");
				// An empty setting string is written as a single space, so no field between commas
				// is empty.
				buffer.append(media.settings.stringSetting26.length() == 0 ? " "
						: media.settings.stringSetting26);
				buffer.append(",");
				buffer.append(media.settings.boolSetting25);
				buffer.append(",");
				buffer.append(media.settings.stringSetting24.length() == 0 ? " "
						: media.settings.stringSetting24);
				buffer.append(",");
				buffer.append(media.settings.boolSetting21);
				buffer.append(",");
				buffer.append(media.settings.stringSetting20.length() == 0 ? " "
						: media.settings.stringSetting20);
				buffer.append(",");
				buffer.append(media.settings.boolSetting23);
				buffer.append(",");
				buffer.append(media.settings.stringSetting22.length() == 0 ? " "
						: media.settings.stringSetting22);
				buffer.append(",");
				buffer.append(media.settings.boolSetting19);
				buffer.append(",");
				buffer.append(media.settings.stringSetting18.length() == 0 ? " "
						: media.settings.stringSetting18);
				buffer.append(",");
				buffer.append(media.settings.boolSetting17);
				buffer.append(",");
				buffer.append(media.settings.stringSetting16.length() == 0 ? " "
						: media.settings.stringSetting16);
				buffer.append(",");
				buffer.append(media.settings.intSetting15);
				buffer.append(",");
				buffer.append(media.settings.boolSetting14);
				buffer.append(",");
				buffer.append(media.settings.stringSetting13.length() == 0 ? " "
						: media.settings.stringSetting13);
				buffer.append("\r\n");
				writeStatLine(media.runningStats, buffer);
				buffer.append("\r\n");
				writeStatLine(media.throughputStats, buffer);

				buffer.append("\r\n");

				// Per-sample lines are written only in a debug run or when a media has fewer than
				// 50 records. With 50 or more records, only the two stat lines appear.
				if (ControllerGlobals.debugRun || media.records.size() < 50)
					writeMediaSamples(media, buffer);
			}

			buffer.append("\r\n");

			return (buffer.toString());

		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}

		return ("medias:\r\n");

	}

	public void writeMediaSamples(MediaStatsNode media, StringBuilder buffer) {
		try {
			// 0.# keeps at most one decimal and drops a zero fraction, so 3.14 writes 3.1 and 2.0
			// writes 2.
			DecimalFormat df = new DecimalFormat("0.#");
			int count = media.records.size();

			for (int i = 0; i < count; i++) {
				MediaSeriesRecord sample = media.records.get(i);

				buffer.append(sample.index);
				buffer.append(",");
				buffer.append(sample.seconds);
				buffer.append(",");
				buffer.append(sample.stream);
				buffer.append(",");
				buffer.append(sample.packets);
				buffer.append(",");
				buffer.append(sample.lossPercent);
				buffer.append(",");
				buffer.append(sample.throughput);
				buffer.append(",");

				// Pairs each odd-index value with the one before it, minimum then maximum. With
				// four values this writes yValues[1] with yValues[0] and yValues[3] with yValues[2].
				for (int k = 1; k < sample.yValues.length; k += 2) {
					// With an odd length the last value has no partner and is not written: length
					// 5 writes indexes 1,0 and 3,2 only.
					buffer.append(df.format(sample.yValues[k]));
					buffer.append(",");
					buffer.append(df.format(sample.yValues[k - 1]));
					buffer.append(",");
				}

				buffer.append(sample.mrValue);
				buffer.append(",");
				buffer.append(sample.points);
				buffer.append(",");
				buffer.append(sample.indexStep);
				buffer.append("\r\n");
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}
	}

	/**
	 * The header, node lines and monitors must be appended in this order, because the whole buffer
	 * becomes the first block. Any exception is logged and ends the write at that point.
	 */
	public void save() {
		try {
			StringBuilder buffer = new StringBuilder(1000);

			writeHeader(buffer);

			// Outside a debug run, short pauses separate the steps.
			if (!ControllerGlobals.debugRun)
				Thread.sleep(10);

			int count = TaskTableModel.cachedNodes.size();

			for (int i = 0; i < count; i++) {
				TaskNode node = TaskTableModel.cachedNodes.get(i);

				// Nodes with errors are skipped, and so are agent nodes whose task has errors.
				if (node.hasError)
					continue;

				if (node.agent != null) {
					TaskNode parent = (TaskNode) node.getParent();

					if (parent.hasError)
						continue;

					// An agent under a task with more than one child that shares its stats is
					// written as its name only.
					if (parent.getChildCount() > 1 && parent.shared) {
						buffer.append("node=" + node.getUserObject());
						buffer.append("\r\n");

						continue;
					}
				}

				writeNode(node, buffer);

				// A task with exactly one child also names that child on its own line.
				if (node.agent == null && node.getChildCount() == 1) {
					TaskNode child = (TaskNode) node.getChildAt(0);

					buffer.append("node=" + child.getUserObject());
					buffer.append("\r\n");
				}
			}

			if (!ControllerGlobals.debugRun)
				Thread.sleep(10);

			writeMonitors(buffer);

			if (!ControllerGlobals.debugRun)
				Thread.sleep(5);

			// Opening the stream creates or truncates outputFile before any block is written.
			FileOutputStream fs = new FileOutputStream(outputFile);
			byte[] data = buffer.toString().getBytes("utf-8");

			// All three blocks are encrypted with the same key bytes and salt.
			data = CryptoUtil.encrypt(data, new String(AnalysisLog.keyBytes),
					ByteFileUtil.salt);

			// The same four-byte array holds the length prefix for all three blocks.
			byte[] item = new byte[4];

			// each block is written as a 4-byte length followed by the encrypted bytes
			ByteFileUtil.putValue(data.length, 4, item, 0);
			fs.write(item);
			fs.write(data);

			data = null;

			if (!ControllerGlobals.debugRun)
				Thread.sleep(10);

			// This block and the thresholds block are encoded with the platform default charset,
			// while the first block uses UTF-8.
			data = buildMediaList().getBytes();
			data = CryptoUtil.encrypt(data, new String(AnalysisLog.keyBytes),
					ByteFileUtil.salt);

			ByteFileUtil.putValue(data.length, 4, item, 0);
			fs.write(item);
			fs.write(data);

			if (!ControllerGlobals.debugRun)
				Thread.sleep(5);

			// A fresh builder holds only the threshold text that ThresholdStore appends.
			buffer = new StringBuilder(200);
			ThresholdStore.appendThresholds(buffer);

			data = buffer.toString().getBytes();
			data = CryptoUtil.encrypt(data, new String(AnalysisLog.keyBytes),
					ByteFileUtil.salt);
			ByteFileUtil.putValue(data.length, 4, item, 0);
			fs.write(item);
			fs.write(data);

			item = null;
			data = null;
			fs.flush();
			fs.close();

		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}
	}

	/**
	 * Tag passed with every error this class logs.
	 */
	public String getTag() {
		return "PET299";
	}

}
