package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ReportBuildProgressDialog extends JDialog {

	boolean finished = false;
	public int progress = 0;
	public AnalyserMenuController owner;
	public JLabel label;
	public JProgressBar progressBar;

	public ReportBuildProgressDialog(AnalyserMenuController owner) {
		this.owner = owner;
		setTitle(Resources.bundle.getString("exportReport"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setSize(416, 108);
		BorderLayout layout = new BorderLayout();
		layout.setVgap(10);
		getContentPane().setLayout(layout);

		label = new JLabel(" ");
		label.setPreferredSize(new Dimension(0, 28));
		getContentPane().add(label, BorderLayout.NORTH);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);
		getContentPane().add(progressBar, BorderLayout.CENTER);

		Runnable reportRunnable = new ReportCreator(ToolConfig.analyserFrame, "", this);
		new Thread(reportRunnable).start();
	}

	public void showDialog() {
		try {
			if (!isFinished())
				super.setVisible(true);
		} catch (Exception ex) {
		}
	}

	synchronized public void setFinished(boolean finished) {
		this.finished = finished;
	}

	synchronized public boolean isFinished() {
		return finished;
	}

}
