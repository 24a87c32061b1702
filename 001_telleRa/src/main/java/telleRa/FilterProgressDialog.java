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
 * 提供带中止按钮的进度条。
 *
 */
public class FilterProgressDialog extends JDialog implements ActionListener
{
  
  /**
   * 设值标记，表示在还没有到达100%的情况下，任务被中止。
   */
  boolean cancelled = false;
  
  /**
   * 进度条
   */
  public JProgressBar progressBar;

  public int percent=0;  //标记进度百分比
  
  JButton cancelButton;
  
  UserFilterLoader task;
 
  
  public FilterProgressDialog(UserFilterLoader t)
  {
    
    //set task
    task = t;
    
    setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
    
    setSize(500, 108);
    
    BorderLayout bl = new BorderLayout();
    bl.setVgap(2);
    getContentPane().setLayout(bl);
    
    progressBar = new JProgressBar();
    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    progressBar.setBorderPainted(true);
    
    getContentPane().add(progressBar, BorderLayout.CENTER);
    
    JPanel panel = new JPanel();
    ((FlowLayout)panel.getLayout()).setAlignment(FlowLayout.RIGHT);
    getContentPane().add(panel, BorderLayout.SOUTH);
    
    cancelButton = new JButton(Resources.bundle.getString("cancel"));
    cancelButton.addActionListener(this);
    panel.add(cancelButton);
    
    startTask();
  }
  
  
  public void startTask()
  { 
    //reset global task counters
    MonitorState.totalBytes = 0;
    MonitorState.lastTotalBytes = task.endOffset - task.offset;
    
    //start the task in its own thread
    new Thread(task).start();
    
    //create and start progress bar thread
    Runnable runner = new Runnable()
    {
      public void run()
      {
	//loop until done or cancelled
	try{
	  while (! cancelled )
	  {
	    int value = (int) (MonitorState.totalBytes * 100L / MonitorState.lastTotalBytes);
	    
	    progressBar.setValue(value);
	    
	    //check if done
	    if (MonitorState.totalBytes == MonitorState.lastTotalBytes || task.done )
	      break;
	    
	    //sleep
	    Thread.sleep(200);
	  }
	}
	catch (Exception e)
	{}
	
	task.done = true;  //to stop its subthreads
	
	try{
	  Thread.sleep(500);  //let subthreads quit
	}
	catch (Exception e)
	{}
	
	setVisible(false);
	closeDialog();
      }
    };

    new Thread(runner).start();
  }
  
  
  /**
   * 显示进度条
   */
  public void showDialog()
  {
    try
    {
      if (! isCancelled() )
      {
	super.setVisible(true);
      }
    }
    catch (Exception e)
    {}
  }



  public void setVisible(boolean t)
  {
    super.setVisible(t);
  }
  

  synchronized public void setCancelled(boolean m)
  {
    cancelled = m;
  }
  
  
  synchronized public boolean isCancelled()
  {
    return cancelled;
  }
  
  
  /**
   * 关闭进度条对话框
   */
  public void closeDialog(){

    super.dispose();
  }
  
  
  /**
   * 处理中止按钮事件，将设值标记，表示在还没有到达100%的情况下，任务被中止。
   */
  public void actionPerformed(ActionEvent e)
  {
    if ( e.getSource() == cancelButton )
    {
      task.done = true;  //to stop its subthreads
      
      cancelled = true;
      
      setVisible(false);
    }
  }
  
  
}
