/*
 * Shows a dialog where the user picks a browser and opens a local analysis page for one time
 * window and test case. The constructor lays out every widget with absolute bounds, fills the
 * browser list through loadBrowsers, and shows the URL from buildUrl. buildUrl starts the static
 * analysisServer on first use, so all dialogs share one server and its port. The OK button calls
 * openBrowser, which rebuilds the URL, launches the chosen browser as a separate process and then
 * disposes the dialog.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class PinpointBrowserDialog extends JDialog implements ActionListener
{
	Logger logger=Logger.getLogger(PinpointBrowserDialog.class);	  
    /**
     * Static, so it is created once by the first buildUrl call and reused by every later dialog.
     */
    static ServerThread analysisServer;
    long startTime;
    int durationSeconds;
    String testCase;
	ArrayList<String> browsers= new ArrayList<String>();
	public JLabel browserLabel;
	public JComboBox browserCombo;
	JButton browseButton;
	JButton okButton;
	JButton cancelButton;
    JTextArea urlArea;
	
	public PinpointBrowserDialog(long startTime, int durationSeconds, String testCase)
	{
	  this.startTime=startTime;
      this.durationSeconds=durationSeconds;
      this.testCase=testCase;
      this. setTitle(Resources.bundle.getString("codeAnalysis"));
      this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		
      int screenH = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight());
      int screenW = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth());
      int pw=550;
      int ph=270;
  	  this.setSize(pw,ph);
  	  // Centers the dialog on the screen; for a 1920x1080 screen the location is (685, 405).
  	  this.setLocation((screenW-pw)/2,(screenH-ph)/2);
    
  	  // With no layout manager, each component shows only where its setBounds call places it.
  	  getContentPane().setLayout(null);  
  		  
	  browserLabel= new JLabel(Resources.bundle.getString("browser")+":");
	  browserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  browserLabel.setBounds(0, 13, 75, 15);
	  getContentPane().add(browserLabel);
	  
	  browserCombo = new JComboBox();
	  loadBrowsers();
	  browserCombo.setModel(new StringListComboModel(browsers));
	  // Editable so a typed path, or one set from the file chooser, can be used even when it is
	  // not in the list.
	  browserCombo.setEditable(true);
	  browserCombo.setBounds(82, 10, 397, 21);
	  getContentPane().add(browserCombo);	
	  // The guard is needed because setSelectedIndex(0) on an empty model throws
	  // IllegalArgumentException.
	  if(browsers.size()>0)
	    browserCombo.setSelectedIndex(0);
	  
      browseButton=new JButton("");         
      browseButton.setIcon(Resources.openIcon);
      browseButton.addActionListener(this);
  	  browseButton.setBounds(480, 10, 30, 23);
  	  browseButton.setFocusable(false);
  	  getContentPane().add(browseButton);
  	  
	  JLabel urlLabel= new JLabel("URL:");
	  urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	  urlLabel.setBounds(0, 40, 75, 15);
	  getContentPane().add(urlLabel);
	  
	  urlArea=new JTextArea();
      urlArea.setBounds(82,40,430,60);
	  urlArea.setEditable(false);
	  urlArea.setLineWrap(true);
	  // Calling buildUrl here starts the shared server the first time any dialog is built.
	  urlArea.setText(buildUrl());
	  getContentPane().add(urlArea);
	  
	  JLabel desLabel= new JLabel("<html><body>" + Resources.bundle.getString("pinpointDes")+"</body></html>");
	  desLabel.setBounds(82, 110, 420, 80);
	  getContentPane().add(desLabel);
	   
      //Ok Button           
      okButton=new JButton(Resources.bundle.getString("ok"));
      okButton.addActionListener(this);
      getContentPane().add(okButton);
      
      //Cancel Button
      cancelButton=new JButton(Resources.bundle.getString("cancel"));
      cancelButton.addActionListener(this);
      getContentPane().add(cancelButton);
      
      okButton.setBounds(309, 200, 93, 23);
      cancelButton.setBounds(429, 200, 93, 23);
    
	}
//---------------------------------------
	public static void main(String[] args) 
	{
	}
//----------------------------------------
	public void loadBrowsers()
	{
	  try
	  {
		// On Windows the list starts with an "IE (...)" entry that names no path.
		if(Resources.isWindows)
		  browsers.add("IE (Microsoft Internet Explorer)");
				
        HashSet apps=BrowserFinder.findBrowsers();
        if(apps==null||apps.size()<=0)
           return;
        boolean ie=false;
        String chrome=null;
        Iterator it=apps.iterator();
        while(it.hasNext())
        {
           String app=(String)it.next();
           if(browsers.contains(app))
             continue;
           // indexOf must be greater than 0, so the name has to follow some path prefix and cannot
           // start the string.
           if(app.toLowerCase().indexOf("iexplore.exe")>0)
              ie=true;
           else if(app.toLowerCase().indexOf("chrome.exe")>0)
           {
        	   chrome=app;
        	   continue;
           }
           // Each found app goes before the current last entry, so the first entry added stays
           // last. On Windows, with Firefox and Chrome found, the list goes from [IE] to [firefox,
           // IE], and Chrome is put in front at the end, giving [chrome, firefox, IE].
           if(browsers.size()>0)
             browsers.add(browsers.size()-1, app);
           else
        	 browsers.add(app);
        }
       
       // The "IE (...)" entry is removed only if it is still at index 0. The list cannot be empty
       // here, because the iexplore.exe path was added.
       if(ie&&browsers.get(0).startsWith("IE")) //Microsoft Internet Explorer
    	 browsers.remove(0);
       if(chrome!=null)
    	 browsers.add(0,chrome);
      
	  }
	  catch(Exception e)
	  {
		logger.error("",e);
	  }
	}
	//----------------------------------------
	public void actionPerformed(ActionEvent e) 
    {
       if(e.getSource()==browseButton)
       {    
         String title=Resources.bundle.getString("browser");
       
		   // The file filter is "exe" when Resources.isWindows is set and "sh" otherwise.
		   FileChooserDialog chooser=new FileChooserDialog(this,".",title,title,new String[]{Resources.isWindows? "exe": "sh"},true);
		   
    	   // When chooser.result is 1 the current selection is left unchanged.
    	   if(chooser.result==1)
            return;
    	   // The combo is editable, so a path that is not in the list is still accepted and shown.
    	   this.browserCombo.setSelectedItem(chooser.selectedFile.getAbsolutePath());
    	   
    	   chooser=null;
       }
      else if(e.getSource()==okButton)
        openBrowser();  
      else if(e.getSource()==cancelButton)
        dispose();
    }
//--------------------------------------------
	public String buildUrl()
	{
		if(analysisServer==null)
		{
	      try
		  {
	        analysisServer=new ServerThread();
	        analysisServer.start();
	        
	        // Polls every 20 ms for up to 3 seconds for analysisServer.listening; the URL is built even
	        // if the wait runs out.
	        long deadline=System.currentTimeMillis()+3*1000;
			while(System.currentTimeMillis()<deadline)
			{
				if(analysisServer.listening)
				   break;
				Thread.sleep(20);	  
		    }
	      }
          catch(Exception ex)
          {
	        logger.error("",ex);
          }
		}
				
		Date st=new Date(this.startTime);
		SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMddHHmmss");
		// The end time is start plus the duration in milliseconds; start 1000000 with 60 seconds
		// gives end 1060000. The date part formats the start time in the default time zone.
		String url="http://127.0.0.1:"+analysisServer.port+"/#/pinpoint?start="+this.startTime+"&end="+(this.durationSeconds*1000+this.startTime)+
		"&testcase="+this.testCase+"&user=admin&date="+fmt.format(st);
		return url;
	}
	//-----------------------------------------------------------------------
	public void openBrowser()
	{
		try 
		{
		   String url=buildUrl();
		   // In this branch Firefox or IE is started by name through "cmd /C Start", so the path in
		   // the combo is not used.
		   String selected=(String)browserCombo.getSelectedItem();
		   // If nothing is selected, selected is null and the toLowerCase call throws. The catch
		   // block logs it and the dialog is still disposed.
		   if(Resources.isWindows&&(selected.toLowerCase().indexOf("firefox")>=0||selected.startsWith("IE (")))
		   {
			   // cmd treats & as a command separator, so each & in the URL is escaped with a caret
			   // to keep the query string whole.
			   String cmd="cmd /C Start "+(selected.startsWith("IE (")?"iexplore.exe ":"firefox.exe ")+url.replace("&","^&");
	           Runtime.getRuntime().exec(cmd);
		   }   
		   else if(((String)browserCombo.getSelectedItem()).toLowerCase().indexOf("firefox")>=0)
		   {
			   // The URL is quoted so /bin/sh passes it as one argument and does not read its &
			   // signs as background operators.
			   String cmd=(String)browserCombo.getSelectedItem()+" "+"\""+url+"\"";
	           Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c" ,cmd});
		   }
		   else 
		   {
			   if(!Resources.isWindows)
            	{
				   String cmd=(String)browserCombo.getSelectedItem()+" --start-maximized "+"\""+url+"\"";
                   Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", cmd});
            	} 
			   else
		       {
                 // An argument list passes the URL unchanged with no shell parsing, so no escaping
                 // is needed.
                 ProcessBuilder pb = new ProcessBuilder();
                 ArrayList ls=new ArrayList();
                 ls.add((String)browserCombo.getSelectedItem());
                 ls.add("--start-maximized");
                 ls.add(url);
                 pb.command(ls);           
                 pb.start();
		       }
		   }
         }
	     catch(Exception e)
	     {
	  	  	  logger.error("",e);    
	     }
   	   // Runs whether or not the launch threw, so the dialog always closes after OK.
   	   dispose();
	}
	//--------------------------------------------------------------------------------------------
}
