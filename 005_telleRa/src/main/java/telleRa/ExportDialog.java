/*
 * Shows a progress bar and a label for a report export and starts the export work as soon as it is
 * built. The constructor picks the worker by mode, hands it this dialog and runs it on a new
 * thread before the dialog is shown. showDialog makes the dialog visible only if it has not been
 * cancelled; the flag is accessed through synchronized methods.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ExportDialog extends JDialog {
	boolean cancelled = false;
	public int progress = 0;
	public JProgressBar progressBar;
	public  JLabel label;
	public MainActionListener report;
	public int mode;
	public ExportDialog(MainActionListener report, int mode) {
		this.report = report;
		this.mode = mode;
		this.setTitle(Resources.bundle.getString("exportReport"));	
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		this.setSize(416, 108);
		BorderLayout bl = new BorderLayout();
		bl.setVgap(10);
		this.getContentPane().setLayout(bl);

		label = new JLabel(" ");
		label.setPreferredSize(new Dimension(0, 28));
		this.getContentPane().add(label, BorderLayout.NORTH);
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);
		this.getContentPane().add(progressBar, BorderLayout.CENTER);	 
		
		Runnable runnable = null;
		ReportGenerator.running = false;
		// Mode 1 or above runs ReportGenerator with its static running flag set; any lower mode
		// runs ReportTask with the flag cleared.
		if (mode >=1) {
			ReportGenerator.running = true;
			runnable = new ReportGenerator( ToolConfig.mainFrame,ReportExportDialog.savePath, this);
		} else { 
			runnable = new ReportTask(ToolConfig.mainFrame,ReportExportDialog.savePath, this) ;
		}
		Thread t = new Thread(runnable);
		t.start();
	}
	public void showDialog() {
		try {
			if ( !this.isCancelled()){
				super.setVisible(true);
			}
		} catch (Exception ex2) {}
	}
	synchronized public void setCancelled(boolean flag) {
		cancelled = flag;
	}
	synchronized public boolean isCancelled() {
		return cancelled;
	}
}
