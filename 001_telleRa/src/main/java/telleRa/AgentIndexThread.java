/*
 * Runs a background worker that passes queued payloads to LogWriter.handlePacket for the table
 * model, plus a companion thread that refreshes the table once a second. Clearing running stops
 * both loops; the worker then drains what is left, refreshes the log table and writes agentCounts,
 * paired with agentNames, to an agentIndex file in LicenseChecker.workDir before calling
 * updateErrorTab. Both maps are static, so every instance shares one pair.
 */
package telleRa;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.table.AbstractTableModel;

public class AgentIndexThread extends Thread {

	public AgentMessageQueue queue = new AgentMessageQueue();

	public static ConcurrentHashMap<String, String> agentNames = new ConcurrentHashMap<String, String>();

	public static ConcurrentHashMap<String, Integer> agentCounts = new ConcurrentHashMap<String, Integer>();

	AbstractTableModel model;

	/**
	 * Both loops test this flag; setting it false ends the refresher and makes run drain the queue
	 * and save the index.
	 */
	public boolean running = true;

	public AgentIndexThread(AbstractTableModel model) {
		if (AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(tag(), "public PET170()"); //$NON-NLS-1$
		this.model = model;
		try {
			// Priority 3 is below Thread.NORM_PRIORITY (5); a failure here is only logged.
			setPriority(3);
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "public PET170():" //$NON-NLS-1$
					+ ex.getMessage(), ex);
		}
	}

	public void run() {
		if (AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(tag(), "public void run()"); //$NON-NLS-1$

		startRefresher();
		try {
			while (running) {
				// A payload is polled only after handlePacket returns, so an exception leaves it
				// at the head and ends the loop.
				Payload node = queue.peek();
				if (node == null)
					Thread.sleep(50);
				else {
					LogWriter.handlePacket(model, node.name, node.data,
							0);
					queue.poll();
				}
			}

			// Runs once running is false, handling payloads that arrived before shutdown.
			Payload node = null;
			while ((node = queue.peek()) != null) {
				LogWriter.handlePacket(model, node.name, node.data,
						0);
				queue.poll();
			}
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "public void run(1):" //$NON-NLS-1$
					+ ex.getMessage(), ex);
		}

		try {
			LicenseChecker.currentShell.logTable.updateUI();
		} catch (Exception ex) {
		}
		LogWriter.limitReached = false;
		// Discards whatever an exception left behind.
		queue.clear();

		try {

			FileOutputStream fos = new FileOutputStream(LicenseChecker.workDir
					+ "/agentIndex");
			// Each record is a name length byte, the name, a key length byte, the key, then a
			// 2-byte count.
			Iterator it = agentCounts.entrySet().iterator();
			byte[] buf = new byte[2];

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String name = agentNames.get(entry.getKey());
				// Keys without an entry in agentNames are saved as "media".
				if (name == null)
					name = "media";

				byte[] nb = name.getBytes("utf-8");
				// write(int) keeps only the low 8 bits, so each length field is one byte.
				fos.write(nb.length);
				fos.write(nb);

				nb = ((String) entry.getKey()).getBytes("utf-8");
				fos.write(nb.length);
				fos.write(nb);

				ByteFileUtil.putValue(((Integer) entry.getValue())
						.intValue(), 2, buf, 0);
				fos.write(buf);
			}
			fos.close();
		} catch (Exception e1) {
			AnalysisLog.error(tag(),
					"public void run(2): save agentIndex: " + e1.getMessage(),
					e1);
		}

		LicenseChecker.currentShell.updateErrorTab();

	}

	/**
	 * Ticks once a second while running, under LogWriter.lock. If LogWriter.limitReached is set it repaints fully and
	 * clears it; otherwise it announces new rows only. Exceptions are swallowed so the loop keeps
	 * going.
	 */
	public void startRefresher() {

		new Thread() {
			public void run() {
				// Holds the number of rows already announced to the table.
				int count = 0;

				while (running) {
					try {
						Thread.sleep(1000);
						synchronized (LogWriter.lock) {
							// When the size differs from count, rows count to k-1 are announced;
							// with count 10 and k 13, rows 10 to 12 fire.
							int k = LogMessageRecord.entries.size();
							if (LogWriter.limitReached) {
								try {
									LicenseChecker.currentShell.logTable.updateUI();
								} catch (Exception ex) {
								}
								LogWriter.limitReached = false;
							} else if (k != count)
								model.fireTableRowsInserted(count, k - 1);

							// Reset from the model rather than k, so the next tick compares
							// against what the model reports.
							count = model.getRowCount();
						}
					} catch (Exception ex) {
					}

				}
			}

		}.start();

	}

	public String tag() {
		return "PET170"; //$NON-NLS-1$
	}
}
