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

public class ReaderProgressDialog extends JDialog implements ActionListener {
	public JProgressBar progressBar;
	boolean cancelled = false;
	JButton cancelButton;
	ReaderTask analyzer;
	public int progressValue = 0;

	public ReaderProgressDialog(ReaderTask ana) {
		analyzer = ana;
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

		JPanel panel = new JPanel();
		((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		start();
	}

	public void start() {
		MonitorState.totalBytes = 0;
		// Counters are reset before the analyzer thread starts so the poller never sees a previous
		// run's count.
		MonitorState.lastTotalBytes = analyzer.fileLength - analyzer.bytesRead;
		new Thread(analyzer).start();
		// polls the analyzer's progress and closes the dialog when it finishes or is stopped
		new Thread(new Runnable() {
			public void run() {
				try {
					while (!cancelled) {
						int percent = (int) (MonitorState.totalBytes * 100 / MonitorState.lastTotalBytes);
						progressBar.setValue(percent);

						// Polling ends when the count exactly equals the total or when the
						// analyzer was asked to stop. It checks every 200 ms.
						if (MonitorState.totalBytes == MonitorState.lastTotalBytes || analyzer.stopped) {
							break;
						}
						Thread.sleep(200);
					}
				} catch (Exception e) {

				}
				// Set on every exit from the loop, including cancel and exceptions, so the
				// analyzer always gets a stop request.
				analyzer.stopped = true;

				try {
					Thread.sleep(500);
				} catch (Exception e) {

				}
				setVisible(false);
				disposeDialog();
			}
		}).start();
	}

	public void showDialog() {

		try {
			// If cancel was pressed before the dialog is shown, it is never made visible.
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

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == cancelButton) {
			// Stops all workers. The polling thread sees cancelled within about 200 ms and then
			// disposes the dialog.
			MonitorState.paused = true;
			for (int i = 0; i < MonitorState.slots.length; i++) {
				MonitorState.slots[i].running = false;
			}
			cancelled = true;
			setVisible(false);
		}
	}
}
