package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * The worker thread gets this dialog. A monitor thread copies progress to the bar every 200 ms
 * until isFinished, then closes the dialog.
 */
public class UpdateProgressDialog extends JDialog implements ActionListener{
	boolean finished=false;
	
	public int progress=0;
	public boolean needsUpdate=false;
	public JProgressBar progressBar;	
	JButton cancelButton;	

	public JLabel statusLabel;
	lllllIIlllllIIIl owner;
	
	public UpdateProgressDialog(HashMap<String, IIlllIIlllllIIIl> t_files, lllllIIlllllIIIl owner){		
		super();
		this.owner=owner;
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		this.setSize(500, 90);	
		
		BorderLayout borderLayout=new BorderLayout();
		borderLayout.setVgap(2);
		getContentPane().setLayout(borderLayout);
		
		JPanel progressPanel=new JPanel();
		progressPanel.setBorder(new EmptyBorder(5, 10, 5, 0));
		getContentPane().add(progressPanel, "North");
		progressPanel.setLayout(new BorderLayout(0, 0));
		
		statusLabel=new JLabel("");		
		progressPanel.add(statusLabel);
		
		progressBar=new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);
		
		getContentPane().add(progressBar, "Center");
				
		// Workers start in the constructor, so the work may finish before showDialog is called.
		startWorkers(t_files);
	}
	
	public void startWorkers(HashMap<String, IIlllIIlllllIIIl> t_files){
		new IlIlllllIlIlIIIl(t_files, this).start();
		
		new Thread(new Runnable() {
			public void run() {				
				try {  
					while(!isFinished()) {
						progressBar.setValue(progress);
						Thread.sleep(200);
					}  
				} catch (Exception e) {
				
				}
				
				// Pauses 500 ms after finishing before acting on needsUpdate and closing.
				try {
					Thread.sleep(500);
				} catch(Exception e) {	
				
				}
				
				// The follow-up runs on the monitor thread, and the dialog stays open until it
				// returns.
				if(needsUpdate) {
					progressBar.setValue(100);
					statusLabel.setText(Resources.bundle.getString("updateFile"));
					new UpdateFileCopier(owner).copyToDir();
				}
				setVisible(false);
				closeDialog();
			}  
		}).start(); 
	}

	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
	}
	
	public void showDialog(){
		try{
			// Not shown once the work has finished, since the monitor has already closed or is
			// closing the dialog.
			if(!this.isFinished()) {
				super.setVisible(true);
			}		
		}catch(Exception e){} 
	}
	
	/**
	 * Synchronized because the worker sets the flag while the monitor thread reads it.
	 */
	public synchronized void setFinished(boolean flag){
		this.finished=flag;
	}
	
	public synchronized boolean isFinished(){
		return this.finished;
	}
	
	public void closeDialog(){
		super.dispose();
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==cancelButton) {
			
		}		
	}
		
}
