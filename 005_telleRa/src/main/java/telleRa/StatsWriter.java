package telleRa;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class StatsWriter {

	public String outputFile = null;

	/**
	 * The output path is only stored here; the file is created or overwritten when save runs.
	 */
	public StatsWriter(String file) {
		outputFile = file;
	}

	/**
	 * Runs the whole export synchronously on the calling thread.
	 */
	public void run() {
		save();
	}

	/**
	 * Writes the first line: session id, elapsed seconds, sent and received totals, active monitor
	 * count, then optional tagged groups of int and real values.
	 */
	public void writeHeader(StringBuilder buffer) {
		buffer.append(ControllerGlobals.startMillis);
		buffer.append(",");

		long elapsed = System.nanoTime() - ControllerGlobals.startNanos;

		// Nanoseconds to whole seconds, truncating, so 2,500,000,000 ns is written as 2.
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

		// An empty group is left out entirely, tag included, rather than written with no pairs.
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
	 * Writes six comma-terminated fields and no line break, so entries chain on the caller's
	 * current line.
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
			// An absent optional group is written as one blank field, not as the fields it would
			// otherwise hold.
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

		if (node.metrics.channelStats != null) {
			// The count comes before the entries so a reader knows how many follow.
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

	public void writeMonitors(StringBuilder buffer) {
		buffer.append("\r\n");
		buffer.append("monitors:\r\n");

		Vector<MonitorNode> monitors = null;

		monitors = Stats.data.report.monitors;

		if (monitors == null || monitors.size() == 0)
			return;

		int count = monitors.size();

		for (int i = 0; i < count; i++) {
			MonitorNode monitor = monitors.get(i);

			// Monitors with a non-positive id are skipped without output.
			if (monitor.monitorId <= 0)
				continue;

			buffer.append("monitor=" + monitor.monitorId);
			buffer.append(",");
			buffer.append(monitor.getUserObject());

			int n = monitor.samples.size();

			for (int j = 0; j < n; j++) {
				int[] sample = monitor.samples.get(j);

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
	 * Depth first: each sibling writes label and value, then its own subtree, then a line break. A
	 * child's first entry therefore continues its parent's line. Every child is cast to
	 * MonitorLink.
	 */
	public void writeMonitorTree(MonitorNode monitor, StringBuilder buffer) {
		if (monitor.getChildCount() == 0)
			return;

		MonitorLink node = (MonitorLink) monitor.getChildAt(0);

		while (node != null) {
			buffer.append(node.label);
			buffer.append(",");
			buffer.append(node.value);
			buffer.append(",");

			writeMonitorTree(node.subtree, buffer);
			buffer.append("\r\n");
			node = (MonitorLink) node.getNextSibling();
		}
	}

	public String buildMediaList() {
		try {
			Vector<MediaNode> medias = Stats.data.report.medias;

			if (medias == null || medias.size() == 0)
				return ("medias:\r\n");

			int count = medias.size();
			// Capacity is an estimate of about 320 characters per media.
			StringBuilder buffer = new StringBuilder(count * 320);

			buffer.append("medias:\r\n");

			for (int i = 0; i < count; i++) {
				MediaNode media = medias.get(i);

				if (media.mediaId <= 0)
					continue;

				buffer.append("media=" + media.mediaId);
				buffer.append(",");
				buffer.append(media.getUserObject());
				buffer.append(",");
				buffer.append(media.info.throughput);
				buffer.append(",");
				// An empty description is written as a single space so the field is never empty.
				buffer.append(media.info.throughputDes.length() == 0 ? " "
						: media.info.throughputDes);
				buffer.append(",");
				buffer.append(media.info.loss);
				buffer.append(",");
				buffer.append(media.info.lossDes.length() == 0 ? " "
						: media.info.lossDes);
				buffer.append(",");
				buffer.append(media.info.delay);
				buffer.append(",");
				buffer.append(media.info.delayDes.length() == 0 ? " "
						: media.info.delayDes);
				buffer.append(",");
				buffer.append(media.info.jitter);
				buffer.append(",");
				buffer.append(media.info.jitterDes.length() == 0 ? " "
						: media.info.jitterDes);
				buffer.append(",");
				buffer.append(media.info.df);
				buffer.append(",");
				buffer.append(media.info.dfDes.length() == 0 ? " "
						: media.info.dfDes);
				buffer.append(",");
				buffer.append(media.info.mlr);
				buffer.append(",");
				buffer.append(media.info.mlrDes.length() == 0 ? " "
						: media.info.mlrDes);
				buffer.append(",");
				buffer.append(media.info.protocol);
				buffer.append(",");
				buffer.append(media.info.interval);
				buffer.append(",");
				buffer.append(media.info.comment.length() == 0 ? " "
						: media.info.comment);
				buffer.append("\r\n");
				writeMonitorTree(media.inputTree, buffer);
				buffer.append("\r\n");
				writeMonitorTree(media.outputTree, buffer);

				buffer.append("\r\n");

				// Samples are written for every media in debug mode, otherwise only for media with
				// fewer than 50.
				if (Stats.debug || media.samples.size() < 50)
					writeMediaSamples(media, buffer);
			}

			buffer.append("\r\n");

			return (buffer.toString());

		} catch (Exception ex) {
			Logger.log(getTag(), "", ex);
		}

		return ("medias:\r\n");

	}

	public void writeMediaSamples(MediaNode media, StringBuilder buffer) {
		try {
			// One decimal at most: 3.14 becomes "3.1" and 2.0 becomes "2".
			DecimalFormat df = new DecimalFormat("0.#");
			int count = media.samples.size();

			for (int i = 0; i < count; i++) {
				Sample sample = media.samples.get(i);

				buffer.append(sample.time);
				buffer.append(",");
				buffer.append(sample.sequence);
				buffer.append(",");
				buffer.append(sample.length);
				buffer.append(",");
				buffer.append(sample.first);
				buffer.append(",");
				buffer.append(sample.second);
				buffer.append(",");
				buffer.append(sample.third);
				buffer.append(",");

				// Pairs each odd-index value with the label one position before it. With five
				// values this writes values[1] with labels[0] and values[3] with labels[2].
				for (int k = 1; k < sample.values.length; k += 2) {
					buffer.append(df.format(sample.values[k]));
					buffer.append(",");
					buffer.append(sample.labels[k - 1]);
					buffer.append(",");
				}

				buffer.append(sample.last);
				buffer.append(",");
				buffer.append(sample.total);
				buffer.append(",");
				buffer.append(sample.count);
				buffer.append("\r\n");
			}
		} catch (Exception ex) {
			Logger.log(getTag(), "", ex);
		}
	}

	/**
	 * Writes three encrypted blocks in a fixed order: nodes and monitors, the media list, then
	 * extra info.
	 */
	public void save() {
		try {
			StringBuilder buffer = new StringBuilder(1000);

			writeHeader(buffer);

			if (!Stats.debug)
				Thread.sleep(10);

			int count = NodeRegistry.nodes.size();

			for (int i = 0; i < count; i++) {
				Node node = NodeRegistry.nodes.get(i);

				// Hidden nodes are skipped, and so are linked nodes whose parent is hidden.
				if (node.hidden)
					continue;

				if (node.link != null) {
					Node parent = (Node) node.getParent();

					if (parent.hidden)
						continue;

					// A linked node under a flagged parent with more than one child is written as
					// its name only.
					if (parent.getChildCount() > 1 && parent.flagged) {
						buffer.append("node=" + node.getUserObject());
						buffer.append("\r\n");

						continue;
					}
				}

				writeNode(node, buffer);

				// An unlinked node with exactly one child also names that child on its own line.
				if (node.link == null && node.getChildCount() == 1) {
					Node child = (Node) node.getChildAt(0);

					buffer.append("node=" + child.getUserObject());
					buffer.append("\r\n");
				}
			}

			if (!Stats.debug)
				Thread.sleep(10);

			writeMonitors(buffer);

			if (!Stats.debug)
				Thread.sleep(5);

			FileOutputStream fs = new FileOutputStream(outputFile);
			byte[] data = buffer.toString().getBytes("utf-8");

			data = Crypto.encrypt(data, new String(Logger.secretKey),
					Bytes.cipherName);

			// The same two-byte array holds the length prefix for all three blocks.
			byte[] item = new byte[2];

			// each block is written as a 2-byte length followed by the encrypted bytes
			Bytes.encodeInt(data.length, 2, item, 0);
			fs.write(item);
			fs.write(data);

			data = null;

			if (!Stats.debug)
				Thread.sleep(10);

			data = buildMediaList().getBytes();
			data = Crypto.encrypt(data, new String(Logger.secretKey),
					Bytes.cipherName);

			Bytes.encodeInt(data.length, 2, item, 0);
			fs.write(item);
			fs.write(data);

			if (!Stats.debug)
				Thread.sleep(5);

			buffer = new StringBuilder(200);
			Extras.appendInfo(buffer);

			data = buffer.toString().getBytes();
			data = Crypto.encrypt(data, new String(Logger.secretKey),
					Bytes.cipherName);
			Bytes.encodeInt(data.length, 2, item, 0);
			fs.write(item);
			fs.write(data);

			item = null;
			data = null;
			fs.flush();
			fs.close();

		} catch (Exception ex) {
			Logger.log(getTag(), "", ex);
		}
	}

	public String getTag() {
		return "PET299";
	}

}
