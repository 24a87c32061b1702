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
 * 进度条
 */
public class LogReaderProgressDialog extends JDialog implements ActionListener
{
	boolean stopped=false;
	public int count=0;
	public JProgressBar progressBar;
	JButton cancelButton;
	Pet101Reader task;
    public LogReaderProgressDialog(Pet101Reader task)
    {
    	this.task = task;
    	
    	setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setSize(500, 108);
		
    	BorderLayout layout = new BorderLayout();
    	layout.setVgap(2);
    	this.getContentPane().setLayout(layout);
		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setBorderPainted(true);
		this.getContentPane().add(progressBar, BorderLayout.CENTER);
	
		JPanel panel3 = new JPanel();
		FlowLayout f = (FlowLayout)panel3.getLayout();
		f.setAlignment(FlowLayout.RIGHT);
		this.getContentPane().add(panel3,BorderLayout.SOUTH);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		panel3.add(cancelButton);
		
		if(task == null)
			startThreads();
		else
			monitorTask();
    }
    
    /**
     * 启动线程
     */
    public void startThreads()
    {
		for(int i = 0; i < MonitorState.slots.length; i++)
			new Thread(MonitorState.slots[i]).start();
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while(stopped == false)
					{
						//计算进度
						long value = MonitorState.totalBytes * 100 / MonitorState.lastTotalBytes;
						progressBar.setValue((int)value);
						
						if(MonitorState.totalBytes == MonitorState.lastTotalBytes)
							break;
						//读文件的任务已经停止
						boolean b = true;
						for(int i = 0; i < MonitorState.slots.length; i++)
						{
							if(MonitorState.slots[i].running)
							{
								b = false;
								break;
							}
						}
						if(b)
							break;
						
						Thread.sleep(200);
					}
					
				}catch(Exception e){}
				try
				{
					Thread.sleep(500);
				}catch(Exception e){}
				
				setVisible(false);
				disposeDialog();
			}
		}).start();
    }    
    
    /**
     * 监控任务
     */
    public void monitorTask()
    {
		MonitorState.totalBytes = 0;
		MonitorState.lastTotalBytes = task.endOffset - task.offset;
		new Thread(task).start();
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while(stopped == false)
					{
						//计算进度
						long value = MonitorState.totalBytes * 100 / MonitorState.lastTotalBytes;
						progressBar.setValue((int)value);
						
						if(MonitorState.totalBytes == MonitorState.lastTotalBytes)
							break;
						//读文件的任务已经停止
						if(task.finished)
							break;
						
						Thread.sleep(200);
					}
					
				}catch(Exception e){}
				
				task.finished = true;//----------通知任务停止
				
				try
				{
					Thread.sleep(500);
				}catch(Exception e){}
				
				setVisible(false);
				disposeDialog();
			}
		}).start();
    }
    
    /**
     * 显示窗口
     */
    public void showDialog()
    {
		try
		{
			if(!isStopped())
				super.setVisible(true);
		}catch(Exception e){}
    }
    
    /**
     * 显示或关闭窗口
     */
    public void setVisible(boolean b)
    {
		super.setVisible(b);
    }    
    //-------------------------------------------以下函数是用于线程间通信的------------------------------------------------------------------
    public synchronized void setStopped(boolean stopped)
    {
		this.stopped = stopped;
    }
    
    public synchronized boolean isStopped()
    {
		return stopped;
    }
    //-------------------------------------------以上函数是用于线程间通信的------------------------------------------------------------------
    public void disposeDialog()
    {
		super.dispose();
    }
 
    public void actionPerformed(ActionEvent e)
    {
		Object o = e.getSource();
		if(o == cancelButton)
		{
			/*
			 * 关闭所有正在读数据的线程
			 */
			MonitorState.paused = true;
			for(int i = 0; i < MonitorState.slots.length; i++)
				MonitorState.slots[i].running = false;
			
			stopped = true;
			this.setVisible(false);
		}
    }
}
