/*
 * Runs a MergeThread over source as soon as the dialog is constructed and shows its progress. A
 * poller thread wakes every 200 ms, sets the bar from the worker's mergedBytes over totalBytes,
 * and fills the status label from the mergeTips message. It stops once the worker's running flag
 * is cleared or cancel is set, then waits 500 ms and hides and disposes the dialog. Cancel asks
 * for confirmation, and only an OK answer stops the worker. display() shows the dialog unless it
 * is already cancelled, so merging may be underway before the dialog appears.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class MergeProgressDialog extends JDialog implements ActionListener {

	/**
	 * Set by the Cancel handler; the poller and display() both check it.
	 */
	boolean cancelled = false;

	public int count = 0;

	public JProgressBar progressBar;
	JButton cancelButton;

	public JLabel statusLabel;

	public String source;

	/**
	 * Public so the poller can read its byte counters and running flag.
	 */
	public MergeThread worker;

	public MergeProgressDialog(String source) {
		this.source = source;
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));

		setSize(600, 108);

		BorderLayout layout = new BorderLayout();
		layout.setVgap(2);
		getContentPane().setLayout(layout);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);

		getContentPane().add(progressBar, BorderLayout.CENTER);

		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(new EmptyBorder(2, 10, 4, 10));
		getContentPane().add(rightPanel, BorderLayout.SOUTH);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		rightPanel.setLayout(new BorderLayout(0, 0));
		rightPanel.add(cancelButton, BorderLayout.EAST);

		statusLabel = new JLabel("");
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rightPanel.add(statusLabel, BorderLayout.CENTER);

		startMerge();
	}

	public void startMerge() {
		worker = new MergeThread(this.source);
		worker.start();


		new Thread(new Runnable() {
			public void run() {
				try {
					while (!cancelled) {
						// Sleeping before the first read means the first update appears about 200
						// ms after the start.
						Thread.sleep(200);

						// 100L keeps the product in long range, so 3 of 8 gives 37. A zero totalBytes
						// throws, which ends polling and closes the dialog.
						int barVal = (int) (worker.mergedBytes * 100L / worker.totalBytes);
						progressBar.setValue(barVal);
						// The label reports the total and merged byte counts through the mergeTips
						// resource message.
						statusLabel.setText(Resources.message("mergeTips", String.valueOf(worker.totalBytes), String.valueOf(worker.mergedBytes)));

						// keep polling while the worker is still running
						if (!worker.running) break;
					}
				}
				catch (Exception e) {

				}

				// Runs after any loop exit, including an exception, so the dialog always closes.
				try {
					Thread.sleep(500);
				}
				catch (Exception e) {
				}
				setVisible(false);
				close();
			}
		}).start();
	}
	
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
			int ret = JOptionPane.showConfirmDialog(this, Resources.bundle.getString("mergeWarn"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
			// Only OK_OPTION (0) goes on; Cancel or closing the prompt leaves the merge running.
			if (ret != 0) return;
			// Clearing worker.running stops the worker and also ends the polling loop.
			worker.running = false;
			// Also makes a later display() call skip showing the dialog.
			cancelled = true;
			setVisible(false);
		}
	}

}
