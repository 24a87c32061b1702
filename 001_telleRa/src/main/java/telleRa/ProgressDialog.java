/*
 * Shows the progress of a MergeThread started for the given file name, with a bar, a status label
 * and a cancel button. startWorker, called from the constructor, starts the worker and a second
 * thread that polls it every 200 ms, updating the bar and label until the worker stops running or
 * the dialog is cancelled, then hides and disposes the dialog after half a second. Cancelling
 * stops the worker through its running flag once the user confirms.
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

/**
 * 处理文件的进度对话框
 */
public class ProgressDialog extends JDialog implements ActionListener {

	/**
	 * Set by the cancel button or setCancelled; the polling thread checks it on each pass and
	 * showIfNotCancelled reads it before showing.
	 */
	boolean cancelled = false;

	public JProgressBar progressBar;
	public int total = 0;
	public String name;
	public JLabel statusLabel;

	JButton cancelButton;
	public MergeThread worker;

	public ProgressDialog(String filename) {
		name = filename;
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));

		setSize(600, 108);
		BorderLayout layout = new BorderLayout();
		layout.setVgap(2);

		getContentPane().setLayout(layout);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);

		getContentPane().add(progressBar, java.awt.BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(2, 10, 4, 10));
		getContentPane().add(panel, BorderLayout.SOUTH);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(cancelButton, BorderLayout.EAST);

		statusLabel = new JLabel("");
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(statusLabel, BorderLayout.CENTER);

		// The merge starts while the dialog is still being built, before it is shown.
		startWorker();
	}

	public void startWorker() {
		worker = new MergeThread(name);
		worker.start();
		new Thread(new Runnable() {
			public void run() {
				try {
					while (!cancelled) {
						Thread.sleep(200);
						// The product is taken before dividing, e.g. mergedBytes = 50 and totalBytes = 200 give
						// 25 percent.
						int percent = (int) (worker.mergedBytes * 100L / worker.totalBytes);
						progressBar.setValue(percent);
						statusLabel.setText(Resources.message("mergeTips",
								String.valueOf(worker.totalBytes), String.valueOf(worker.mergedBytes)));

						// stop polling once the worker is no longer running
						if (!worker.running) {
							break;
						}
					}
				} catch (Exception e) {

				}

				// Reached after a normal end, a cancellation or an exception in the loop; it waits
				// 500 ms before hiding and disposing.
				try {
					Thread.sleep(500);
				} catch (Exception e) {

				}
				setVisible(false);
				disposeDialog();
			}
		}).start();
	}

	/**
	 * Shows the dialog unless cancel was already confirmed; any exception from showing is ignored.
	 */
	public void showIfNotCancelled() {
		try {
			if (!isCancelled()) {
				super.setVisible(true);
			}
		} catch (Exception e) {
		}

	}

	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public synchronized void setCancelled(boolean b) {
		cancelled = b;
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public void disposeDialog() {
		super.dispose();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {

			// Only an OK answer to the confirmation cancels; closing it or answering Cancel leaves
			// the merge running.
			if (JOptionPane.showConfirmDialog(this, Resources.bundle.getString("mergeWarn"), "Warnnig",
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				// Clearing running asks the worker to stop, and setting cancelled ends the polling
				// loop, which then disposes the dialog.
				worker.running = false;
				cancelled = true;
				setVisible(false);
			}
		}
	}

}
