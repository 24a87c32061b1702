/*
 * Shows a dialog for choosing a browser and opens a page on a local server. The page covers the
 * given start time, duration and test case. The constructor fills the browser list, builds the URL
 * and shows it read-only. buildUrl starts the shared ServerThread the first time it is called. The
 * browse button puts a chosen executable path into the editable combo box. OK calls launchBrowser,
 * which builds the URL again, starts the selected browser in a way that depends on the platform
 * and browser name, and then closes the dialog.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class CodeAnalysisDialog extends JDialog implements ActionListener{
	Logger logger=Logger.getLogger(CodeAnalysisDialog.class);
	
	/**
	 * Start of the window in epoch milliseconds, since buildUrl turns it into a Date; duration is
	 * in seconds, because buildUrl adds duration*1000 to it for the end.
	 */
	long startTime;
	int duration;
	String testCase;
	
	/**
	 * Shared by all dialogs and null until the first buildUrl call creates and starts it.
	 */
	static ServerThread server;
	
	/**
	 * Entries collected by loadBrowsers, in display order; the combo box model is built from this
	 * list.
	 */
	ArrayList<String> browsers=new ArrayList<String>();
	
	public JLabel browserLabel;
	
	public JComboBox browserBox;
	
	JButton browseButton, okButton, cancelButton;
	
	JTextArea urlArea;
	
	public CodeAnalysisDialog(long startTime, int duration, String testCase) {
		
		this.startTime=startTime;
		this.duration=duration;
		this.testCase=testCase;
		setTitle(Resources.bundle.getString("codeAnalysis"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		int maxHeight=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		int maxWidth=(int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		
		int h=270;
		setSize(550, h);
		// Centres the dialog; a 1920x1080 screen gives (1920-550)/2 = 685 and (1080-270)/2 = 405.
		setLocation((maxWidth-550)/2, (maxHeight-h)/2);
		// With no layout manager, every component below needs its own setBounds to appear.
		getContentPane().setLayout(null);
		
		browserLabel=new JLabel(Resources.bundle.getString("browser")+":");
		browserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		browserLabel.setBounds(0, 13, 75, 15);
		getContentPane().add(browserLabel);
		
		
		browserBox=new JComboBox();
		// Must run before the model is created, so the combo box sees the detected browsers.
		loadBrowsers();
	
		
		browserBox.setModel(new StringListModel(browsers));
		// Editable, so a path typed by hand or set by the browse button is accepted even when it
		// is not in the list.
		browserBox.setEditable(true);
		browserBox.setBounds(82, 10, 397, 21);
		getContentPane().add(browserBox);
		// Guarded because setSelectedIndex(0) on an empty model throws IllegalArgumentException.
		if (browsers.size() > 0) browserBox.setSelectedIndex(0);
		
		
		browseButton=new JButton("");
		browseButton.setIcon(Resources.openIcon3);
		browseButton.addActionListener(this);
		browseButton.setBounds(480, 10, 30, 23);
		browseButton.setFocusable(false);
		getContentPane().add(browseButton);
		
		JLabel urlLabel=new JLabel("URL:");
		urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		urlLabel.setBounds(0, 40, 75, 15);
		getContentPane().add(urlLabel);
		
		urlArea = new JTextArea();
		urlArea.setBounds(82, 40, 430, 60);
		urlArea.setEditable(false);
		urlArea.setLineWrap(true);
		// Building the URL here can block construction for up to 3 s while the server starts.
		urlArea.setText(buildUrl());
		getContentPane().add(urlArea);
		
		
		JLabel desLabel=new JLabel("<html><body>" + Resources.bundle.getString("pinpointDes") + "</body></html>");
		desLabel.setBounds(82, 110, 420, 80);
		getContentPane().add(desLabel);
		
		
		okButton=new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		getContentPane().add(okButton);
		cancelButton=new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		getContentPane().add(cancelButton);

		okButton.setBounds(309, 200, 93, 23);
		cancelButton.setBounds(429, 200, 93, 23);
	}
	
	public void loadBrowsers() {
		try {
			// When isWindows is set, the IE entry starts first, and detected browsers are inserted
			// ahead of the last entry.
			if (Resources.isWindows) browsers.add("IE (Microsoft Internet Explorer)");
			
			HashSet<String> hs=BrowserLocator.findBrowsers();
			if (hs!=null && hs.size()>0) {
				String chrome=null;
				boolean ie=false;
				for(String e:hs) {
					// Skips names already present, such as a duplicate of the generic IE entry.
					if (browsers.contains(e)) continue;
					// The match must come after index 0, as in a full path that ends in the
					// executable name.
					if (e.toLowerCase().indexOf("iexplore.exe")>0) {
						ie=true;
					} else if (e.toLowerCase().indexOf("chrome.exe")>0) {
						// Chrome is held back from the normal insertion so it can be put at the
						// front after the loop.
						chrome=e;
						continue;
					}
					if (browsers.size()>0)
						browsers.add(browsers.size()-1, e);
					else browsers.add(e);
				}
				// A detected iexplore.exe path replaces the generic IE entry. When ie is true the
				// list is not empty, so get(0) is safe.
				if (ie && browsers.get(0).startsWith("IE"))
					browsers.remove(0);
				if (chrome!=null) {
					// Putting Chrome at index 0 makes it the default, because the constructor
					// selects index 0.
					browsers.add(0, chrome);
				}
			}
		} catch (Exception e) {
			// On failure the list keeps whatever was added before the exception.
			logger.error("", e);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()== browseButton) {
			String title=Resources.bundle.getString("browser");
			// The chooser shows .exe files on Windows and .sh files elsewhere.
			FileChooserDialog dig= new FileChooserDialog(this, ".", title, title, new String[] {Resources.isWindows?"exe":"sh"}, true);
			// Cancel leaves the current selection as it is.
			if (dig.result==JFileChooser.CANCEL_OPTION) return ;
			browserBox.setSelectedItem(dig.selectedFile.getAbsolutePath());
			dig=null;
		} else if (e.getSource()==okButton) {
			launchBrowser();
		} else if (e.getSource()==cancelButton) {
			this.dispose();
		}
	}
	
	public String buildUrl() {
		// The server is static, so every dialog shares it and it is started only once. Up to 3 s
		// is spent polling every 20 ms until listening is set.
		if (server == null) {
			try {
				server = new ServerThread();
				server.start();
				long tlimit=System.currentTimeMillis()+3000;
				while (System.currentTimeMillis()<tlimit && !server.listening) Thread.sleep(20);
			} catch (Exception e) {
				logger.error("", e);
			}
			
		}
		Date d=new Date(startTime);
		SimpleDateFormat fm=new SimpleDateFormat("yyyyMMddHHmmss");
		// The end is start plus duration in ms; start 1000000 with duration 60 gives end=1060000.
		// The date uses the local time zone in yyyyMMddHHmmss form.
		return "http://127.0.0.1:"+server.port+"/#/pinpoint?start="+startTime+"&end="+(startTime+duration*1000)+"&testcase="+testCase+"&user=admin&date="+fm.format(d);
	}
	
	public void launchBrowser() { 
		try {
			String url=buildUrl();
			// Here firefox.exe or iexplore.exe is launched through cmd start by name, not by the selected path.
			String selected=(String)browserBox.getSelectedItem();
			if (Resources.isWindows && (selected.toLowerCase().indexOf("firefox")>=0 || selected.startsWith("IE ("))) {
				// In cmd, & separates commands, so each one is escaped as ^& to keep the whole
				// query string in the URL argument.
				String command="cmd /C Start "+(selected.startsWith("IE (")?"iexplore.exe ":"firefox.exe ")+url.replace("&", "^&");
				Runtime.getRuntime().exec(command);
				return;
			} else {
				if (((String)browserBox.getSelectedItem()).toLowerCase().indexOf("firefox")>=0) {
					// url, without start-maximized; passed as a positional argument, not as shell text
					String command=((String)browserBox.getSelectedItem())+" \"$1\"";
					// The extra "sh" becomes $0 and url becomes $1, which the command string
					// quotes.
					Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command, "sh", url});
					return;
				} else if (!Resources.isWindows) {
					String command=browserBox.getSelectedItem()+" --start-maximized \"$1\"";
					Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command, "sh", url});
				} else {
									
					// The remaining case is Windows with a browser that is neither IE nor Firefox.
					// ProcessBuilder passes each list item as its own argument, with no shell, so
					// & needs no escaping.
					ProcessBuilder pb=new ProcessBuilder();
					ArrayList<String> command=new ArrayList<String>();
					command.add((String)browserBox.getSelectedItem());
					command.add("--start-maximized");
					command.add(url);
					pb.command(command);
					pb.start();
				}
			}	
		} catch (Exception e) {
			logger.error("", e);
		}
		
		// Reached after the last two launch branches or a logged exception; the cmd and Firefox
		// branches return before this line.
		this.dispose();
	}
	
	public static void main(String[] args) {
	}
}
