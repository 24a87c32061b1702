/*
 * Shows a progress bar for a ReaderTask. The constructor starts the task on its own thread, plus a
 * second thread that polls the shared Settings byte counters every 200 ms and sets the bar.
 * Polling ends when the bytes read reach the target, when the task reports stopped, or when cancel
 * is set. The poller then marks the task stopped, waits 500 ms, and hides and disposes the dialog.
 * Since the work starts in the constructor, display() is called afterwards and shows the dialog
 * only if it has not already been cancelled.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class AnalysisProgressDialog extends JDialog implements ActionListener {

	/**
	 * Written by the Cancel handler without the synchronized setter, and read by the poller loop
	 * and by display().
	 */
	boolean cancelled = false;

	public int count = 0;

	public JProgressBar progressBar;
	JButton cancelButton;

	ReaderTask task;

	public AnalysisProgressDialog(ReaderTask task) {
		this.task = task;

		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		setSize(500, 108);

		BorderLayout layout = new BorderLayout();
		layout.setVgap(2);
		getContentPane().setLayout(layout);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);

		getContentPane().add(progressBar, BorderLayout.CENTER);

		JPanel rightPanel = new JPanel();
		FlowLayout flp = (FlowLayout) rightPanel.getLayout();
		flp.setAlignment(FlowLayout.RIGHT);

		getContentPane().add(rightPanel, BorderLayout.SOUTH);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);

		rightPanel.add(cancelButton);

		// Work starts here, so the task may be running before display() is called.
		startAnalysis();
	}

	public void startAnalysis() {
		// The poller compares Settings.totalBytes against what is left of the file. For example,
		// fileLength 1000 with bytesRead 200 gives bytesToRead 800.
		Settings.totalBytes = 0;
		Settings.bytesToRead = task.fileLength-task.bytesRead;

		new Thread(task).start();

		new Thread(new Runnable() {
			public void run() {
				try {
					while (!cancelled) {
						// Computing in long keeps the product from overflowing, so 200 of 800
						// gives 25.
						int barVal = (int) (Settings.totalBytes * 100L / Settings.bytesToRead);
						progressBar.setValue(barVal);
						if (Settings.totalBytes == Settings.bytesToRead || task.stopped) break;
						Thread.sleep(200);
					}
				}
				catch (Exception e) {

				}
				// Reached after a normal exit or after any exception in the loop, so the task is
				// always marked stopped before the dialog closes.
				task.stopped = true;
				try {
					// Holds the last bar value on screen briefly before the dialog goes away.
					Thread.sleep(500);
				}
				catch (Exception e) {
				}
				setVisible(false);
				close();
			}
		}).start();
	}

	/**
	 * Any exception from showing the dialog is swallowed.
	 */
	public void display() {
		try {
			if (!isCancelled()) {
				super.setVisible(true);
			}
		}
		catch (Exception e) {
		}
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public void close() {
		super.dispose();
	}

	public void actionPerformed(ActionEvent ev) {

		if (ev.getSource() == cancelButton) {
			// Cancel raises the shared analysisCancelled flag and clears running on every itemArray entry; the poller
			// then closes the dialog.
			Settings.analysisCancelled = true;
			for (int k = 0; k < Settings.itemArray.length; k++)
				Settings.itemArray[k].running = false;
			cancelled = true;
			setVisible(false);
		}
	}

}
