/*
 * Lets the user choose a web application path and a thread pool name reported over JMX by the
 * first connected agent, and stores that choice. The constructor lays out fixed-position widgets
 * and calls checkTomcat, whose queued task picks the agent from LicenseChecker.agentGroup3 and
 * runs loadWebPaths then loadThreadPools. Both loads go through connect, which opens one JMX
 * connector that they share. OK copies the two selections into static Pet230Monitor fields and a
 * settings file, and OK and Cancel both close the connector and dispose the dialog. Each failure
 * path (no connected agent, connect error, query error) disables OK.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TomcatSettingDialog extends JDialog implements ActionListener
{
	public final static long serialVersionUID = -2487040798559112455L;

	JLabel statusLabel;
	
	JButton okButton;
	
	JButton cancelButton;
	
	/**
	 * Null until connect succeeds; shared by both loads and closed by closeConnector.
	 */
	JMXConnector connector = null;
	
	JComboBox webPathBox;
	
	JComboBox threadPoolBox;
	
	/**
	 * Offsets x and y by 100; because checkTomcat is queued, both combo boxes are still empty when
	 * the constructor returns.
	 */
	public TomcatSettingDialog(int x, int y)
	{
		this.setTitle("Tomcat Setting");
		this.getContentPane().setLayout(null);
		this.setSize(380, 180);
		this.setLocation(x+100, y+100);
		
		JLabel webPathLabel = new JLabel(Resources.bundle.getString("webPath"));
		webPathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		webPathLabel.setBounds(0, 10, 105, 15);
		this.getContentPane().add(webPathLabel);
		
		webPathBox = new JComboBox();
		webPathBox.setBounds(115, 7, 245, 21);
		this.getContentPane().add(webPathBox);
		
		JLabel threadPoolLabel = new JLabel(Resources.bundle.getString("threadPool"));
		threadPoolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		threadPoolLabel.setBounds(0, 58, 105, 15);
		this.getContentPane().add(threadPoolLabel);
		
		threadPoolBox = new JComboBox();
		threadPoolBox.setBounds(115, 55, 245, 21);
		this.getContentPane().add(threadPoolBox);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(267, 117, 93, 23);
		this.getContentPane().add(cancelButton);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(153, 117, 93, 23);
		this.getContentPane().add(okButton);
		
		statusLabel = new JLabel("");
		statusLabel.setBounds(115, 86, 245, 15); 
		this.getContentPane().add(statusLabel);
		
		checkTomcat();
	}

	public void checkTomcat()
	{
		// Uses the first JVM in the list whose isConnected() is true. With none, OK stays disabled.
		SwingUtilities.invokeLater(new Runnable(){

			// Runs later on the event dispatch thread, so the JMX connection and queries below
			// also run on it.
			public void run()
			{
				AgentLink tomcat = null;
				int size = LicenseChecker.agentGroup3.size();
				for(int i=0;i<size;i++)
				{
					AgentLink jvm = LicenseChecker.agentGroup3.get(i);
					if(jvm.isConnected())
					{
						tomcat = jvm;
						break;
					}
				}
				
				if(tomcat==null)
				{
					statusLabel.setText(Resources.bundle.getString("tomcatOn"));
					okButton.setEnabled(false);
				}
				else
				{
					statusLabel.setText("");
					loadWebPaths(tomcat);
					loadThreadPools(tomcat);
				}
			}});
	}
	
	/**
	 * Opens one JMX connection over RMI to host:port and keeps it for both loads. A failed attempt
	 * leaves connector null, so the next load tries again before returning early.
	 */
	public void connect(AgentLink tomcat)
	{
		if(connector==null)
		{
			String serviceURL = "service:jmx:rmi:///jndi/rmi://"+tomcat.host+":"+tomcat.port+"/jmxrmi";
			
			try
			{
				JMXServiceURL url = new JMXServiceURL(serviceURL);
				Map environment = new HashMap();
				environment.put(JMXConnector.CREDENTIALS, new String[] { "admin", "admin" });
				connector = JMXConnectorFactory.connect(url, environment);	
			}
			catch(Exception e)
			{
				statusLabel.setText("connect jvm \""+serviceURL+"\" failed");
				okButton.setEnabled(false);
				AnalysisLog.error(this.getModuleId(), "public void createConnector():", e);
			}
		}
	}
	
	/**
	 * Adds "All" first so index 0 means no specific path, then one item per Manager MBean under
	 * host localhost, taken from its path key in the order the query set returns.
	 */
	public void loadWebPaths(AgentLink jvm)
	{
		connect(jvm);
		if(connector==null)
			return;
		
		try
		{
			webPathBox.addItem("All");
			ObjectName queryName = new ObjectName("Catalina:type=Manager,host=localhost,*");
			Set<ObjectName> names = connector.getMBeanServerConnection().queryNames(queryName, null);
			for(ObjectName aName:names)
			{
				String webPath = aName.getKeyProperty("path");
				webPathBox.addItem(webPath);
			}
			webPathBox.updateUI();
			// An empty saved value selects "All"; a saved value missing from the list leaves the
			// selection where addItem put it, on "All".
			if(Pet230Monitor.webPath.length() == 0)
				webPathBox.setSelectedIndex(0);
			else
				webPathBox.setSelectedItem(Pet230Monitor.webPath);
		}
		catch(Exception e)
		{
			okButton.setEnabled(false);
			AnalysisLog.error(this.getModuleId(), "public void getWEBPath():", e);
		}
	}
	
	/**
	 * Same steps as loadWebPaths for ThreadPool MBeans, using each name's name key, and it reuses
	 * the connector opened for the web paths.
	 */
	public void loadThreadPools(AgentLink jvm)
	{
		connect(jvm);
		
		if(connector==null)
			return;
		
		try
		{
			threadPoolBox.addItem("All");
			ObjectName queryName = new ObjectName("Catalina:type=ThreadPool,*");
			Set<ObjectName> names = connector.getMBeanServerConnection().queryNames(queryName, null);
			for(ObjectName aName:names)
			{
				String threadPool = aName.getKeyProperty("name");
				threadPoolBox.addItem(threadPool);
			}
			threadPoolBox.updateUI();
			if(Pet230Monitor.threadPool.length()==0)
				threadPoolBox.setSelectedIndex(0);
			else
				threadPoolBox.setSelectedItem(Pet230Monitor.threadPool);
		}
		catch(Exception e)
		{
			okButton.setEnabled(false);
			AnalysisLog.error(this.getModuleId(), "public void getThreadPool():", e);
		}
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		if(ev.getSource()==okButton)
		{
			try
			{
				// The static fields change before the file write, so they keep the new choice even
				// if the write fails, whose exception is dropped.
				Pet230Monitor.threadPool = (String)threadPoolBox.getSelectedItem();
				Pet230Monitor.webPath = (String)webPathBox.getSelectedItem();
				
				StringBuilder sb = new StringBuilder(50);
				sb.append("webPath=");
				sb.append(Pet230Monitor.webPath);
				sb.append("\r\n");
				sb.append("threadPool=");
				sb.append(Pet230Monitor.threadPool);
				
				// Overwrites the file, relative to the working directory, with two lines such as
				// "webPath=All" and "threadPool=All" joined by CRLF, encoded in the platform
				// default charset.
				FileOutputStream fos = new FileOutputStream("workspace/conf/tomcat.ini");
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			catch(Exception e)
			{
				
			}
			// Both buttons close the connector before disposing the dialog.
			this.closeConnector();
			this.dispose();
		}
		else if(ev.getSource()==cancelButton)
		{
			this.closeConnector();
			this.dispose();
		}
	}
	
	/**
	 * Errors on close are ignored, and connector keeps its reference afterwards.
	 */
	public void closeConnector()
	{
		try
		{
			if(connector!=null)
				connector.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Tag passed to AnalysisLog with each logged error.
	 */
	public String getModuleId()
	{
		return "PET232";
	}
}
