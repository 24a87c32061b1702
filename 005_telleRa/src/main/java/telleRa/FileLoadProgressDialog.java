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

/**
 * Progress dialog for the given task. It starts the task on one thread and a poller on a second
 * thread that reads the shared counters in Settings every 200 ms.
 */
public class FileLoadProgressDialog extends JDialog implements ActionListener
{
	boolean   cancelled = false;
	public int progress = 0;
	public JProgressBar progressBar;
	JButton cancelButton;
	FileLoader task;
	
	public FileLoadProgressDialog(FileLoader task)
	{
		this.task = task;
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		this.setSize(500, 108);
		
		BorderLayout layout = new BorderLayout();
		layout.setVgap(2);
        this.getContentPane().setLayout(layout);
        
        progressBar = new JProgressBar();  
        progressBar.setMinimum(0);  
        progressBar.setMaximum(100);  
        progressBar.setBorderPainted(true);
        
        this.getContentPane().add(progressBar, BorderLayout.CENTER);
        
        JPanel buttonPane = new JPanel();
        
        ((FlowLayout)buttonPane.getLayout()).setAlignment(FlowLayout.RIGHT);
        this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
		
		startTracking();
	}
	
	public void startTracking()
	{
		// The counter is reset and the total is set before the task thread starts, so the poller
		// never reads a count left from an earlier run. For example, with position = 100 and fileLength = 600
		// the total is 500.
		Settings.totalBytes = 0;
		Settings.bytesToRead = task.fileLength - task.position;
		
		new Thread(task).start();

		new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					while(!cancelled)
					{
						// Multiplying before dividing keeps the integer result exact. For example,
						// 250 * 100 / 500 = 50, whereas dividing first would give 0.
						int pr = (int)(Settings.totalBytes*100/Settings.bytesToRead);
						progressBar.setValue(pr);
						
						if(Settings.totalBytes == Settings.bytesToRead || task.finished)
							break;
						
						Thread.sleep(200);
					}
				} 
				catch (Exception e) 
				{
					
				}

				// This is reached on completion, on cancel and on any exception, so the task
				// always sees its stop flag set.
				task.finished = true;
				
				try
				{
					// The short pause lets the final bar value show before the dialog is hidden
					// and disposed.
					Thread.sleep(500);
				} 
				catch (Exception e) 
				{
					
				}
				
				FileLoadProgressDialog.this.setVisible(false);
				FileLoadProgressDialog.this.closeDialog();
			}
		}).start();
	}
	
	public void showDialog()
	{
		try 
		{
			// A cancel that comes before the dialog is shown keeps it hidden.
			if(!isCancelled())
				super.setVisible(true);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void setVisible(boolean vis)
	{
		super.setVisible(vis);
	}
	
	public synchronized void setCancelled(boolean cancelled) 
	{
		this.cancelled = cancelled;
	}
	 
	public synchronized boolean isCancelled() 
	{
	    return cancelled;
	}
	
	public void closeDialog()
	{
		super.dispose();
	}

	@Override
	public void actionPerformed(ActionEvent ev) 
	{
		if(ev.getSource() == cancelButton)
		{
			task.finished = true;
			cancelled = true;
			this.setVisible(false);
		}
	}
}
