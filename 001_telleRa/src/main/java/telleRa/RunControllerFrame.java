/*
 * Builds and runs the main controller window. It has a "design" tab with a task tree and a
 * property panel, and a "control" tab with a run control table, four pairs of real-time charts, a
 * statistics table, a log table and a summary tab. A static initializer reads license bytes into
 * key/value resource paths, and the constructor runs license checks between its UI building steps,
 * exiting the process when they fail. Switching to the control tab calls updateControlTable, which
 * fills the shared pending and finished lists in ControllerTaskTableModel and picks the current
 * task whose series refreshMonitorCharts, addSeries and repaintAll draw. finishRun closes a run,
 * writes result files and adds summary tabs, while clearAllState and resetAll clear the static
 * state kept in LicenseChecker, LogWriter and RunStatisticsTree before the next run or document.
 */
package telleRa;

import com.alibaba.fastjson.JSON;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

import myMail.SimpleMailSender;

import mybase64.BASE64Encoder;

import org.jfree.chart.ChartPanel;

/**
 * Main window that also listens to its own mainTabs. Entering the control tab rebuilds the run
 * table, and leaving it undoes the group splitting done there.
 */
public class RunControllerFrame extends JFrame implements ChangeListener{
    
    public static final long serialVersionUID = -2487040781020112455L;
    public static final String	APP_NAME 	="telleRa";
	/**
	 * Cleared by resetAll; it is not otherwise read or written in this class.
	 */
	public static String savedPath				=null;

   /**
    * Filled once by the static initializer below, or left as an empty array if that block throws.
    * Later code reads it as text: its first character, characters 1 to 5 (saved when the dongle
    * check fails) and the 13 characters starting at index 10 (parsed as a day value in
    * startLicenseThread).
    */
   public static byte[] licenseBytes			=null;
   static{
	   try{
		   byte [] exeBytes =new String(new byte[0]).getBytes();
	   
		   // configBytes is declared further down; Java allows this plain assignment from an
		   // earlier static block because it is not a read of the field.
		   configBytes = exeBytes;
	
	     
	      
		   // Any exception from here to the end of the block, including a license too short for
		   // the parsing below, is caught and leaves licenseBytes empty.
		   licenseBytes = LicenseFlags.decodeLicense(ByteFileUtil.readText(new String(exeBytes)));
		   if( AnalysisLog.isWarnEnabled()) AnalysisLog.warn("",new String(LicenseState.encodeForLog(new String(licenseBytes))));
		   // Only a first character of "1" or "2" turns checking off; any other value leaves
		   // LicenseChecker.checkEnabled as it was.
		   if(new String(licenseBytes, 0, 1).equals("1")||new String(licenseBytes, 0, 1).equals("2")) LicenseChecker.checkEnabled =false;
		   
		   // Everything from this offset on is parsed as lines of key=value text. An array shorter
		   // than the offset gives a negative length, which throws and falls into the catch.
		   int offset= 23;
		   
		   byte[] bytes=new byte[licenseBytes.length- offset];
		   System.arraycopy(licenseBytes, offset, bytes, 0, bytes.length);
		   String extInfo = new String(bytes).trim();
		   // Both '\r' and '\n' act as separators, so CRLF and LF files split the same way and
		   // empty lines produce no tokens.
		   StringTokenizer lines = new StringTokenizer(extInfo,"\r\n");
		   String oL="";
		   String key ="";
		   String value="";
		   StringTokenizer fieldTokenizer =null;
		   while(lines.hasMoreTokens()){
			   oL= lines.nextToken().trim();
			   // A line with one token, such as "flag" or "flag=", is stored with an empty value.
			   // Otherwise only the first two tokens count, so "a=b=c" stores a -> b. For example,
			   // "toolPath=/opt/x" becomes the entry that confirmClose later reads as the save
			   // folder root.
			   fieldTokenizer =new StringTokenizer(oL,"=");
			   // A line holding only spaces trims to "", has zero tokens and reaches the else
			   // branch, where nextToken throws and the catch empties licenseBytes.
			   if(fieldTokenizer.countTokens()==1){
				   LicenseChecker.resourcePaths.put(fieldTokenizer.nextToken().trim(),"");
			   }else{
				   key = fieldTokenizer.nextToken().trim();
				   value= fieldTokenizer.nextToken().trim();
				   LicenseChecker.resourcePaths.put(key,value);
			   }
		   }
	   }catch(Exception e){
		   licenseBytes="".getBytes();
	   }
   }
   /**
    * Holds the same array that was used above to name the license file read by the static
    * initializer.
    */
   public static byte[] configBytes;
   public ControlToolBar toolBar;
   
   /**
    * Index 0 is the "design" tab and index 1 the "control" tab. stateChanged, resetAll and
    * ChangeTabListener all rely on this order.
    */
   public JTabbedPane mainTabs;
   JTabbedPane dummyTabs =null;
   /**
    * Assigned nowhere in this class; other code reaches it through the public field.
    */
   public RunMenuBuilder runState;
   public TaskPropertyPanel propertiesPanel;
   
   /**
    * Built near the end of the constructor from the monitor list, task tree and menu listeners.
    * This class only stores the reference.
    */
   RunShortcutBindings reportCache =null;
   JSplitPane mainSplit ;
   JTabbedPane leftTabs;
   public JPanel centerPanel;
   
   public RunControlPanel controlPanel;
   /**
    * Tab order is set in the constructor: 0 charts, 1 log, 2 run summary. finishRun and
    * addScripterTab add further tabs from index 3, and clearAllState removes them again.
    */
   public JTabbedPane resultTabs;
   JPanel chartHost ;
   public JPanel chartGrid;
   GridLayout chartGridLayout;
   
   /**
    * Each card panel holds two charts of one pair under the names "1" and "2". The first chart of
    * a pair gets the raw series and the second gets the averaged series, as set by the string form
    * of addSeries.
    */
   public JPanel upperChartCards;
   public JPanel lowerChartCards;
   public CardLayout upperCardLayout;
   public CardLayout lowerCardLayout;
   public RealtimeChart upperChart1;
   public RealtimeChart upperChart2;
   public RealtimeChart lowerChart1;
   public RealtimeChart lowerChart2;
   
   /**
    * The second row of the 2x2 chart grid, built by buildDetailCharts. RunStatisticsTree.series
    * slots 2 and 3 feed these charts, and slots 0 and 1 feed the upper and lower charts.
    */
   public JPanel upperDetailCards ;
   public JPanel lowerDetailCards ;
   public CardLayout upperDetailLayout;
   public CardLayout lowerDetailLayout;
   public RealtimeChart detailUp1 ;
   public RealtimeChart detailUp2 ;
   public RealtimeChart detailDown1 ;
   public RealtimeChart detailDown2 ;

   JLabel modeLabel;
   public JButton switchButton;

   /**
    * Switches mediaCards between the "chart" card (chart grid and statistics table) and the
    * "media" card (mediaPanel).
    */
   public CardLayout mediaCardLayout =null;
   public JPanel mediaCards;
   public JSplitPane chartSplit;
   
   public JPanel switchPanel;
   public PetTablePanel mediaPanel;

   
   
   /**
    * Root children with data == null are treated as groups by updateControlTable, groupByMail and
    * restoreGroups, and their children as the entries they run.
    */
   public RunTaskTree taskTree =null;
   JScrollPane taskTreeScroll;
   /**
    * Position where paintOverlay last drew, kept so the next call can repaint that area before
    * drawing at the new spot.
    */
   public int  mouseX = 0;
   public int mouseY = 0; 
   public AnalysisMonitorTree monitorList;
   public ChartMenu dataSource;
   public MenuActionListener actionHandler;
   PortListener serverThread;

   public JLabel leftStatusLabel;
   public JLabel totalLabel;
   JLabel elapsedLabel;
   JLabel startTimeLabel;
   JLabel errorLabel;

    LogAnalyzer pendingRun;
	 
	/**
	 * Original groups taken out of the tree by splitGroup, in the order they were split, so
	 * restoreGroups can put them back.
	 */
	ArrayList<SettingNode> mergedNodes = new ArrayList<SettingNode>();
   public JTable logTable;
   public RunLogTableModel logModel;
   public RunFilterPanel logFilterBar;
   public StatItemTableModel taskModel;
   public JTable taskTable;
   public JLabel summaryLabel;
   
   public ScripterSummaryPanel scripterSummary;
   public TaskPanel taskSummary;	
   public RunErrorPanel failSummary;
   public UrlNodePanel scripterSummary2;  
    
   /**
    * Replaced by the real screen width in the constructor. statusText adds its longer prefixes
    * only when this is at least 1280.
    */
   public int screenWidth = 1280;
   /**
    * refCount and activeCount are read and changed only through the synchronized methods near the
    * end of the class.
    */
   int refCount =0;
   public static Toolkit toolkit;
   public boolean closing = false;

   static {
	   
	   // Shared toolkit used for the window icon, the screen size and the global key listener.
	   toolkit = Toolkit.getDefaultToolkit();
   }
   
	/**
	 * Builds the frame on the Swing event thread. Constructor exceptions are printed and the
	 * window is then never shown.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					RunControllerFrame frame = new RunControllerFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	int activeCount =0;
	/**
	 * Create the frame.
	 */
	public RunControllerFrame() throws BadLocationException {
		
		
		// Registered before anything else, because dialogs, helpers and exitWithMessage reach the
		// window through LicenseChecker.currentShell while the constructor is still running.
		LicenseChecker.currentShell = this;
		
		Resources.initChartIcons();
		setIconImage(toolkit.createImage("resources/controller.png"));
		// Unless the marker file workspace/conf/onefont exists, every font default that is a
		// FontUIResource is replaced by a 12-point plain font of the default family. Exceptions
		// and Errors from this pass are ignored.
		if(!new File("workspace/conf/onefont").exists()){
			try{
				FontUIResource fontRes = new FontUIResource(new Font(null, Font.PLAIN, 12));
			    for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
			      Object key = keys.nextElement();
			      Object value = UIManager.get(key);
			      if (value instanceof javax.swing.plaf.FontUIResource) {
			        UIManager.put(key, fontRes);
			      }
			    }
			}catch(Exception a){
				
			}catch(Error e){
				
			}
		}
		
		
		// The look and feel comes from the class name stored in the file "lookandfeel" when it is
		// not empty. Otherwise it is the system look on Windows and the cross-platform look
		// elsewhere. Any failure falls back to the cross-platform look, and a failure of that
		// fallback is ignored.
		try {
			
		
			AnalysisLog.error("", System.getProperty("os.name"));
			screenWidth =  toolkit.getScreenSize().width;
			File lFile = new File("lookandfeel");
			if(lFile.exists()&& lFile.length()>0){

				UIManager.setLookAndFeel(new String(ByteFileUtil.getDataFromFile(lFile.getAbsolutePath(),0)));

			}else{
				if(Resources.isWindows){
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}else{
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}
			}

		} catch (Exception e) {
			try{
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}catch(Exception e1){
				
			}
		} 
		
		// Same title that updateTitle(true, ...) produces for an unnamed document.
		setTitle(RunAboutDialog.getProductName(0)+" -- [edit*]");
		// Runs only when the static initializer turned checking off. If DongleLicense.checkLicense
		// fails, characters 1 to 5 of licenseBytes are saved, and the process exits unless
		// isLocalLicense holds. After loadLicense, a Resources.unusedString2 of two characters or
		// fewer also ends the process.
		if(!LicenseChecker.checkEnabled){
			if(!DongleLicense.checkLicense()){
				LicenseChecker.saveLicense(new String(licenseBytes, 1, 5).getBytes());
				if(!LicenseChecker.isLocalLicense()){
					exitWithMessage(new String(new byte[]{}));
				}
			}
			
			
			LicenseFlags.loadLicense();

			if(Resources.unusedString2.length()<=2){
				exitWithMessage(new String(new byte[]{}));
			}
		}
		
		
		// The result of this check decides, at three points further down, whether the constructor
		// goes on or calls exitWithError.
		LicenseChecker.lenientCheck =  LicenseState.check(true);
		// baseTime is scaled by 10,000,000 and used as a lower bound. The stored time is refreshed
		// only when checking is off, the check passed and the expiry is past that bound.
		long tempTime  =DongleLicense.baseTime*10000000L;
		if(!LicenseChecker.checkEnabled&&LicenseChecker.lenientCheck&&LicenseState.expiry> tempTime){
			DongleLicense.updateStoredTime();
		
		}
		// Closing is routed through processWindowEvent below, which never calls the superclass, so
		// this default close operation does not take effect.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// On Windows the frame is maximized. Elsewhere it is sized to the whole screen at the
		// origin, because the state listener added later gives a smaller box to the normal state.
		if (Resources.isWindows) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else {
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setLocation(0, 0);
		}
		getContentPane().setLayout(new BorderLayout(0, 2));
		
		// One listener instance serves the toolbar, the average switch button and the shortcut
		// bindings.
		actionHandler =  new  MenuActionListener(this);
		
		toolBar = new ControlToolBar(actionHandler);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		// GridLayout(1, 0) puts everything in one row with as many equal columns as components:
		// left status, total, the elapsed/start-time pair and the error count.
		JPanel panel_3 = new JPanel();
		getContentPane().add(panel_3, BorderLayout.SOUTH);
		panel_3.setLayout(new GridLayout(1, 0, 0, 0));
		
		leftStatusLabel = new JLabel("");
		leftStatusLabel.setForeground(SystemColor.textHighlight);
		leftStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(leftStatusLabel);
		totalLabel = new JLabel( Resources.bundle.getString("showTotal"));
		totalLabel.setForeground(new Color(255, 0, 0));
		totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(totalLabel);
		
		JPanel panel_17 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_17.getLayout();
		flowLayout_1.setHgap(20);
		
		elapsedLabel  = new JLabel("");
		elapsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_17.add(elapsedLabel);
		startTimeLabel  = new JLabel("");
		startTimeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_17.add(startTimeLabel);
		
		
		panel_3.add(panel_17);
		
		errorLabel  = new JLabel(Resources.message("errorLogs",0));
		errorLabel.setForeground(Color.RED);
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(errorLabel);
		
		
		// Tabs sit at the bottom. Every change of the selected tab calls stateChanged in this
		// class.
		mainTabs = new JTabbedPane(JTabbedPane.BOTTOM);
		mainTabs.addChangeListener (this);
		getContentPane().add(mainTabs, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		panel.setLayout(new BorderLayout(0, 0));
		
		// A 140-pixel wide tree column on the left and the property panel on the right. The panel
		// stays hidden until other code shows it.
		mainSplit = new JSplitPane();
		
		panel.add(mainSplit, BorderLayout.CENTER);
		mainSplit.setDividerSize(2);
		mainSplit.setDividerLocation(140);
		
		leftTabs = new JTabbedPane(JTabbedPane.TOP);
		mainSplit.setLeftComponent(leftTabs);
		
		propertiesPanel = new TaskPropertyPanel(this,"hello",false);
		propertiesPanel.setVisible(false);
		mainSplit.setRightComponent(propertiesPanel);
		// With a failed check, the license is written when checking is on, the recent-file list is
		// saved and exitWithError is called. With a passed check and checking on,
		// LicenseChecker.checkLicense is run and its answer replaces the flag.
		if(!LicenseChecker.lenientCheck){
	        if(LicenseChecker.checkEnabled){
				LicenseChecker.writeLicense();
	        }
	        toolBar.recentFiles.save();
	        LicenseChecker.exitWithError(false);
		}else{
	        if(LicenseChecker.checkEnabled){
	        	LicenseChecker.lenientCheck =  LicenseChecker.checkLicense();
	        }
		}
		// Runs before any file work, so a missing write permission on the logs folder is reported
		// at startup.
		checkLogFile();
		taskTree = new  RunTaskTree();      
		ToolTipManager.sharedInstance().registerComponent(taskTree);
		taskTreeScroll = new JScrollPane(taskTree);
		leftTabs.addTab(Resources.bundle.getString("taskManager"), null, taskTreeScroll, null);

		// This local vertical split shadows the field of the same name and becomes the "control"
		// main tab: run controls on top, result tabs below.
		JSplitPane  centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		centerPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));

		
		controlPanel = new RunControlPanel(this);
		centerPanel.setTopComponent(controlPanel);
		
		
		resultTabs = new JTabbedPane(JTabbedPane.TOP);
		centerPanel.setBottomComponent(resultTabs);
		
		chartHost = new JPanel();
		chartHost.setLayout(new BorderLayout(0, 0));
		this.resultTabs.addTab("  "+Resources.bundle.getString("chartTab")+"    ", Resources.chartIcon, chartHost, null);
		
		JTabbedPane jTabbedPane1 = new JTabbedPane(JTabbedPane.TOP);
		chartHost.add(jTabbedPane1, BorderLayout.EAST);
		// Same failure path as above. When checking is on, a passed check is replaced by the
		// outcome of checkTimeValid.
		if(!LicenseChecker.lenientCheck){
	        LicenseChecker.exitWithError(false);
		}else{
	        if(LicenseChecker.checkEnabled){
	        	LicenseChecker.lenientCheck =  checkTimeValid();
	        }
		}

		// The monitor list is built over the same root node as the task tree, so both views share
		// one node structure.
		this.monitorList = new AnalysisMonitorTree(this.taskTree.root);
		JScrollPane jScrollPane2 = new JScrollPane(this.monitorList);
		jScrollPane2.setPreferredSize(new Dimension(200, 0));
		jTabbedPane1.addTab(Resources.bundle.getString("monitorItems")+"("+Resources.bundle.getString("doubleClick")+")"
				, null, jScrollPane2, null);
		
		this.mediaCards = new JPanel();
		chartHost.add(mediaCards, BorderLayout.CENTER);
		
		chartSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		mediaCards.add(chartSplit,"chart");
		this.chartGrid = new JPanel();
		
		chartSplit.setTopComponent(chartGrid);
		// Two rows of two cells with a 2-pixel vertical gap, filled in the order they are added:
		// upper charts, lower charts, upper detail, lower detail.
		this.chartGridLayout = new GridLayout(2, 2,0,2);
		this.chartGrid.setLayout(chartGridLayout);
		
		this.upperChartCards = new JPanel();
		this.upperChartCards.setBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(0, 152, 250), new Color(0, 152, 250)));
		this.lowerChartCards = new JPanel();
		
		this.upperDetailCards = new JPanel();
		this.lowerDetailCards = new JPanel();
		
		upperChart1 = new RealtimeChart(1);
		// One mouse listener serves all four card panels and every chart panel. It is handed the
		// grid, its layout and all four card panels so it can act on any of them.
		PanelMouseListener mouseListen = new PanelMouseListener(this, this.chartGridLayout, this.chartGrid, this.upperChartCards, this.lowerChartCards, this.upperDetailCards, this.lowerDetailCards);
		// Each upper chart is given lowerChartCards and each lower chart is given upperChartCards,
		// so each pair is linked to the opposite card panel.
		ChartPanel chartPanel1 = upperChart1.createChartPanel( lowerChartCards,mouseListen);
		upperChart2 = new RealtimeChart(2);
		ChartPanel chartPanel2 = upperChart2.createChartPanel( lowerChartCards,mouseListen);
		this.chartGrid.add(this.upperChartCards);
		this.upperCardLayout = new CardLayout(0, 0);
		this.upperChartCards.setLayout(upperCardLayout);
		this.upperChartCards.add(chartPanel1,"1");
		this.upperChartCards.add(chartPanel2,"2");
		this.upperChartCards.addMouseListener(mouseListen);
		
		lowerChart1 = new RealtimeChart(1);
		ChartPanel chartPanel3 = lowerChart1.createChartPanel( upperChartCards,mouseListen);
		lowerChart2 = new RealtimeChart(2);
		ChartPanel chartPanel4 = lowerChart2.createChartPanel( upperChartCards,mouseListen);
		this.chartGrid.add(this.lowerChartCards);
		this.lowerCardLayout = new CardLayout(0, 0);
		this.lowerChartCards.setLayout(lowerCardLayout);
		this.lowerChartCards.add(chartPanel3,"1");
		this.lowerChartCards.add(chartPanel4,"2");
		this.lowerChartCards.addMouseListener(mouseListen);
		buildDetailCharts(mouseListen);
		
		
		// The table starts with the plain column set; refreshTableFor switches it to
		// percentColumns for node ids 5 and 12.
		taskModel = new StatItemTableModel(true,null);
		taskModel.columns = StatItemTableModel.plainColumns;
		// mediaCards gets its CardLayout here, after the chart split was added;
		// mediaCardLayout.show is later used to pick "chart" or "media".
		this.mediaCardLayout = new CardLayout(0, 0);
		this.mediaCards.setLayout(mediaCardLayout);

		switchPanel = new JPanel();
		switchPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
		switchPanel.setLayout(new BorderLayout(0, 0));
		modeLabel= new JLabel("NULL -- NULL "+Resources.bundle.getString("second300"));
		modeLabel.setFont(new Font("????", Font.BOLD, 14));
		modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		switchPanel.add(modeLabel, BorderLayout.CENTER);
		
		// Other methods read this button's text as a mode flag. statusText checks whether it
		// contains "300", and the guard in addSeries checks whether it ends with a space.
		switchButton = new JButton(" "+Resources.message("switchAve", RealtimeChart.defaultTickCount));
		switchButton.setIcon(Resources.switchIcon);
		switchButton.setFocusable(false);
		switchButton.addActionListener(actionHandler);
		switchPanel.add(switchButton, BorderLayout.EAST);

		this.mediaPanel = new PetTablePanel();
		mediaCards.add(mediaPanel,"media");
		// With checking on, an expired license sets LicenseState.edition and ends through
		// exitWithError(true).
		if(!LicenseChecker.lenientCheck){
	        LicenseChecker.exitWithError(false);
		}else{
	        if(LicenseChecker.checkEnabled){
		    	if(LicenseChecker.isExpired())
		    	{
		    		LicenseState.edition = 6.4f;
		    		LicenseChecker.exitWithError(true);
		    	}
	        }
		}
		taskTable = new JTable();
		// A double click opens the selected statistic's data in a modal ChartDataDialog. It is
		// ignored in debug mode or when the row is past the end of taskModel.items.
		// MenuActionListener.switchFlag chooses between the raw and the averaged series.
		taskTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event) {
				if(event.getClickCount()==2){
					if(!LicenseChecker.debugMode){
						int row = taskTable.getSelectedRow ();
						if(row>=taskModel.items.size()) return;
						Statistic targetSerie = taskModel.items.get(row);
						ChartDataDialog trend =null;
						double [][] sample = null;
						if(MenuActionListener.switchFlag)
							sample = targetSerie.rawSeries.getData();
						else
							sample = targetSerie.averagedSeries.getData();
						trend = new ChartDataDialog(sample);
						LicenseChecker.centerWindow (trend, trend.getWidth (), trend.getHeight ());
						trend.setModal (true);
						trend.setVisible (true);
					}
				}
			}
		});

		// Mode 0 is ListSelectionModel.SINGLE_SELECTION, so the double-click handler always reads
		// a single row.
		taskTable.setSelectionMode (0);
		taskTable.setToolTipText (Resources.bundle.getString("doubleClickDes"));
		taskTable.setModel(this.taskModel);
		JScrollPane scrollPane = new JScrollPane(taskTable);
		scrollPane.setToolTipText (Resources.bundle.getString("doubleClickDes"));
		chartSplit.setBottomComponent(scrollPane);
		scrollPane.setPreferredSize(new Dimension(0,78));
		// The statistics table gets the bottom of the chart split, with the divider placed 400
		// pixels above the screen height.
		chartSplit.setDividerLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-400);
		LicenseChecker.checkLicenseAsync();
		logTable = new JTable();
		logModel = new RunLogTableModel();
		logTable.setModel(logModel);
		// The same sorter is handed to RunFilterPanel, so its filters act on this table. resetAll
		// and clearAllState clear the filter through logFilterBar.sorter.
		TableRowSorter<RunLogTableModel> sorter = new TableRowSorter<RunLogTableModel>(logModel);
		logTable.setRowSorter(sorter);
		// Columns 0 to 2 share StatusCellRenderer and have fixed maximum widths. Column 5 is
		// squeezed to zero width in both the column model and the header but stays in the model,
		// because the double-click handler reads each row's record index from it.
		TableColumnModel cm =logTable.getColumnModel();
		StatusCellRenderer columnRenderer = new StatusCellRenderer();
		TableColumn column1 = cm.getColumn(0);
		column1.setMaxWidth(180);
		column1.setPreferredWidth(100);
		column1.setCellRenderer(columnRenderer);
		
		TableColumn columnTime = cm.getColumn(1);
		columnTime.setMaxWidth(200);
		columnTime.setPreferredWidth(200);
		columnTime.setCellRenderer(columnRenderer);
		
		TableColumn columnSampler = cm.getColumn(2);
		columnSampler.setMaxWidth(80);
		columnSampler.setPreferredWidth(80);
		columnSampler.setCellRenderer(columnRenderer);
		
		TableColumn column2 = cm.getColumn(3);
		column2.setMaxWidth(80);
		column2.setPreferredWidth(80);
		
		TableColumn dummyLeft = cm.getColumn(5);
		dummyLeft.setMaxWidth(0);
		dummyLeft.setPreferredWidth(0);
		dummyLeft.setWidth(0);
		dummyLeft.setMinWidth(0);
		logTable.getTableHeader().getColumnModel().getColumn(5).setMaxWidth(0);
		logTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event) {
				if(event.getClickCount()==2){
					FragmentChartDialog detailDialog;
					int row =	logTable.getSelectedRow ();
					// Column 5 holds, as a string, the index of the row's entry in
					// LogMessageRecord.entries. JTable.getValueAt maps the sorted view row back to
					// the model.
					int orderNo = Integer.valueOf((String)logTable.getValueAt (row, 5));
					LogMessageRecord desInfo = LogMessageRecord.entries.get(orderNo);
					// Entries with a type above 3 open their data in a FragmentChartDialog.
					// Entries with neither payload nor detail open an EncodingDialog. All other
					// entries need LicenseChecker.verifyEnabled, which finishRun sets, and
					// otherwise a notice is shown.
					if(desInfo.type>3)
					{
						detailDialog = new FragmentChartDialog (LicenseChecker.currentShell,true);
						detailDialog.chartPanel.onDataReceived(desInfo.data);
						detailDialog.setModal (true);
						detailDialog.setVisible (true);
						return;
					}
					if(desInfo.payload==null&&desInfo.detail==null)
					{
						EncodingDialog dummyDialog = new EncodingDialog(LicenseChecker.currentShell,desInfo);
						dummyDialog.setModal (true);
						dummyDialog.setVisible (true);
						return;
					}else{
						if(!LicenseChecker.verifyEnabled){
							JOptionPane.showMessageDialog(LicenseChecker.currentShell, Resources.bundle.getString("showDebugStop"));
							return;
						}
					}
					
					TaskLogInfo reqInfo = new TaskLogInfo();
					int userId =0;
					// The detail text is "_"-separated: user id, timestamp, step, then an optional
					// extra field. "7_120_3" gives user 7, timestamp 120, step 3 and rounds 4.
					// "7_120_3_5" gives rounds 6. The total comes from
					// AgentIndexThread.agentCounts for the entry's target, or stays 0.
					if( desInfo.detail!=null){
						reqInfo.text=desInfo.detail;
						StringTokenizer idTokenizer = new StringTokenizer(desInfo.detail,"_");
						userId= Integer.valueOf(idTokenizer.nextToken());
						reqInfo.timestamp = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.step = Integer.valueOf(idTokenizer.nextToken());
						if(idTokenizer.hasMoreTokens()){
							reqInfo.rounds = Integer.valueOf(idTokenizer.nextToken())+1;
						}else{
							reqInfo.rounds = reqInfo.step+1;
						}
						reqInfo.total =0;
						if( AgentIndexThread.agentCounts.containsKey(desInfo.target)){
							reqInfo.total = AgentIndexThread.agentCounts.get(desInfo.target);
						}
					}else{
						// Without detail, the message minus its first two characters is read as
						// "user,timestamp,step,code". For example, "xx12,30,4,200" gives user 12,
						// timestamp 30, step 4 and code 200.
						StringTokenizer idTokenizer = new StringTokenizer(desInfo.message.substring(2),",");
						userId= Integer.valueOf(idTokenizer.nextToken());
						reqInfo.timestamp = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.step = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.code = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.total = 0;
					}
					
		            // The trace dialog is rooted at the folder that holds
		            // LicenseChecker.extraPath, which finishRun sets to the run's result file.
		            RunLogDialog tracePanel= new RunLogDialog(LicenseChecker.currentShell,reqInfo.timestamp,reqInfo.total,new File(LicenseChecker.extraPath).getParent(),reqInfo,userId);  
					tracePanel.setModal(true);
					MonitorState.centerWindow( LicenseChecker.currentShell, tracePanel, tracePanel.getWidth(), tracePanel.getHeight());
					tracePanel.setVisible(true);
				}
			}
		});
		
		JPanel logPanel = new JPanel();
		logPanel.setLayout(new BorderLayout(0,0));
		JScrollPane logScroll = new JScrollPane(logTable);
		logScroll.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		logScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		logPanel.add(logScroll,BorderLayout.CENTER);
		
		// The filter bar gets a fixed 32-pixel height under the log table and works through the
		// shared sorter.
		logFilterBar = new RunFilterPanel(sorter,logTable);
		logFilterBar.setPreferredSize(new Dimension(0,32));
		logPanel.add(logFilterBar,BorderLayout.SOUTH);
		
		
		resultTabs.addTab("   "+Resources.bundle.getString("logTab")+"     ", Resources.logIcon, logPanel, null);
		
		// Filled by finishRun with the text rendered by SummaryReport and cleared by
		// clearAllState.
		summaryLabel = new JLabel();
		summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane summaryTabScroll = new JScrollPane(summaryLabel);
		resultTabs.addTab("   "+Resources.bundle.getString("runSummary")+"   ", Resources.summaryIcon,summaryTabScroll,null);
		
		reportCache = new RunShortcutBindings(monitorList.mouseListener,this.taskTree.handler,actionHandler); 

		// The chart and log views are ready here. Adding the design tab first makes it index 0,
		// and the control tab becomes index 1.
		this.mainTabs.addTab("  "+Resources.bundle.getString("design"), Resources.taskIcon, panel, null);
		this.mainTabs.addTab("  "+Resources.bundle.getString("control"), Resources.chartIcon, centerPanel, null);
		this.mainTabs.setFocusable(false);
		// Registered at toolkit level, so key events from any component of the application reach
		// ChangeTabListener, not just those from focused tabs.
		toolkit.addAWTEventListener(new ChangeTabListener(this.mainTabs,this.controlPanel),AWTEvent.KEY_EVENT_MASK);
		
        // The listener writes received entries into logModel. Its thread starts only when the
        // server socket opened. exitApp later stops it and deletes the workspace/conf/onlyport
        // file.
        serverThread = new PortListener(this.logModel); 
        if(serverThread.serverSocket!=null){   
        	serverThread.start ();
        }
        
		LicenseChecker.checkResourcesAsync();
		startLicenseThread();
		// Puts the default "task" group with the local agent into the empty tree, so a new window
		// starts with one group.
		addNewNode();
		LicenseChecker.startCloudSession();
	    // Leaving the maximized state for the normal state resets the frame to a 900x519 box at
	    // (100, 100). Iconifying changes nothing.
	    this.addWindowStateListener(new WindowStateListener() {
	        public void windowStateChanged(WindowEvent e) {
	            if (e.getNewState() != Frame.MAXIMIZED_BOTH) {
	                if (e.getNewState() == Frame.NORMAL) {
	                    setBounds(100, 100, 900, 519);
	                    repaint();
	                }
	                else if (e.getNewState() == Frame.ICONIFIED) {
	                }
	            }
	        }
	    });
	    // Starts the periodic license check thread; see startAutoSave.
	    this.startAutoSave();
	    
	    // After a two-second delay, a notice is shown when the java.version property contains
	    // "1.7" anywhere. Any exception in this thread is ignored.
	    new Thread(){
	    	public void run (){
	    		try{
	    			sleep(2000);
	    			String javaVersion = System.getProperty("java.version");
		    		if((javaVersion!=null)&&javaVersion.indexOf("1.7")>=0){
		        		JOptionPane.showMessageDialog(LicenseChecker.currentShell, Resources.bundle.getString("newVersion"));
			        }
		    	}catch(Exception e)
		    	{
		    		
		    	}
	    	}
	    } .start();
	    
	}
	
	/**
	 * Clears the document and all run state. When directly is true, the file name and title are
	 * kept, and the control table lists are cleared only if the design tab is showing. When false,
	 * everything is reset to an unnamed document.
	 */
	public void resetAll(boolean directly)
	{
	       // Clears the tree, the name-to-node map and the selection, and puts the chart card back
	       // in front. This happens only when the tree has groups.
	       if(this.taskTree.root.getChildCount()>0)
	        {
				RunTaskTree.current = null;
	       		this.taskTree.root.removeAllChildren();
	       		taskTree.model.nodeStructureChanged(taskTree.root);
	       		LicenseChecker.taskMap.clear();
				taskTree.setSelectionPath(null);
	       		LicenseChecker.currentShell.chartSplit.setVisible(true);
	       		LicenseChecker.currentShell.mediaCardLayout.show(LicenseChecker.currentShell.mediaCards, "chart");
	       		propertiesPanel.setVisible(false);
	        }
	       // Each agent group is walked from its last index down, so lower indices still point at
	       // the same agents if stopAgent takes entries out.
	       for(int i= LicenseChecker.agentGroup1.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker.stopAgent(LicenseChecker.agentGroup1,i);
	       }
	       
	       for(int i= LicenseChecker.agentGroup3.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker.stopAgent(LicenseChecker.agentGroup3,i);
	       }
	       
	       for(int i= LicenseChecker.agentGroup5.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker.stopAgent(LicenseChecker.agentGroup5,i);
	       }
	       
	       for(int i= LicenseChecker.agentGroup2.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker.stopAgent(LicenseChecker.agentGroup2,i);
	       }
	       LicenseChecker.agentGroup4.clear();
	       if(monitorList.listItems!=null){
		       monitorList.listItems.clear();
		       monitorList.listItems =null;
	       }
	       for(int i= LicenseChecker.agentGroup6.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker.stopAgent(LicenseChecker.agentGroup6,i);
	       }
	       if(monitorList.otherItems!=null){
		       monitorList.otherItems.clear();
		       monitorList.otherItems=null;
	       }
	       MediaRecordTableModel.current =null;
	       // Each threshold's info link is dropped before the list is emptied.
	       int size = RunThresholdStore.thresholds.size();
	       if(size>0){
		       for(int i=0;i<size;i++)
		       {
		    	   RunThresholdStore.thresholds.get(i).info= null;
		       }
		       RunThresholdStore.thresholds.clear();
	       }
	       LicenseChecker.currentConfig =null;
	       if(CertTableModel.certs!=null){
		       CertTableModel.certs.clear();
		       CertTableModel.certs =null;
	       }
	       
	       if(CipherSuiteTable.suites!=null){
		       CipherSuiteTable.suites.clear();
		       CipherSuiteTable.suites =null;
	       }
	       LicenseChecker.agentGroup1.clear();
           // The shared run lists are emptied unless a direct reset happens while the control tab
           // is showing.
           if(!directly||LicenseChecker.currentShell.mainTabs.getSelectedIndex()==0){
               ControllerTaskTableModel.pending.clear();
               ControllerTaskTableModel.finished.clear();
               this.controlPanel.table.updateUI();
           }
				   
           LicenseChecker.currentTask = null;
           // After the series reset, every chart is cleared and the statistics rows, log records,
           // filter and log counters are emptied, so the next run starts from zero.
           RunStatisticsTree.resetSeries(true);
           monitorList.rebuild(true);
           upperChart1.clear();
           upperChart2.clear();
           lowerChart1.clear();
           lowerChart2.clear();
           detailUp1.clear();
           detailUp2.clear();
           detailDown1.clear();
           detailDown2.clear();
           this.taskModel.items.clear();
           LogMessageRecord.entries.clear();
           this.logFilterBar.sorter.setRowFilter(null);
           LogWriter.entryCount = 0;
           LogWriter.logEntryCount = 0;
           this.logTable.updateUI();
           savedPath =null;
           // Only a full reset forgets the file name and goes back to the "[edit*]" title.
           if(!directly){
               LicenseChecker.displayEnabled = true;
               LicenseChecker.currentFileName= null;
        	   updateTitle(true,false);
           }
           // Leaves the control tab, which also calls stateChanged for the design tab and runs
           // restoreGroups.
           if(mainTabs.getSelectedIndex()==1){
        	   mainTabs.setSelectedIndex(0);
           }
           LicenseChecker.licenseFlag= false;
	}
	/**
	 * An empty document shows "[edit*]". Otherwise the current file name is shown, with a trailing
	 * "*" when modified is true. For example, "/w/a.cpet" with modified true gives "<product> --
	 * [/w/a.cpet*]". LicenseChecker.stopFlag is cleared in both cases.
	 */
	public void  updateTitle(boolean isEmpty,boolean modified)
	{
		  if(isEmpty){
		        setTitle(RunAboutDialog.getProductName(0)+" -- [edit*]");
		    }else{
		    	setTitle(RunAboutDialog.getProductName(0)+" -- ["+LicenseChecker.currentFileName+(modified?"*]":"]"));
		    }
			LicenseChecker.stopFlag =false;
	}
	/**
	 * Marks the document as changed. Setting refreshEnabled makes stateChanged rebuild the control
	 * table the next time the control tab opens. The title is rewritten only when it does not
	 * already end in "*]" or when RunRecentFiles.licenseState() is positive. reload also repaints
	 * the tree.
	 */
	public void markChanged(boolean reload)
	{
		LicenseChecker.displayEnabled=true;
		LicenseChecker.refreshEnabled = true;
		if(!this.getTitle().endsWith("*]")||RunRecentFiles.licenseState()>0){
			updateTitle(false,true);
		}
		LicenseChecker.stopFlag =false;
		if(reload)
			taskTree.repaint();
		
	}
		
	
	/**
	 * Draws comp onto the tree's scroll pane at (x, y). The area at the previous position, taken
	 * at comp's preferred size, is repainted first so the last drawing is removed. The new
	 * position is then stored for the next call.
	 */
	public void paintOverlay(Component comp, int x, int y) {
		Dimension dim = comp.getPreferredSize();
		taskTreeScroll.paintImmediately(mouseX, mouseY, dim.width, dim.height);
		getLayeredPane().setLayer(comp, JLayeredPane.DRAG_LAYER);
		SwingUtilities.paintComponent(taskTreeScroll.getGraphics(), comp, taskTreeScroll, x, y, dim.width, dim.height);
		mouseX = x;
		mouseY = y;
	}

	/**
	 * Only WINDOW_CLOSING is handled. The superclass method is not called, so WindowListeners do
	 * not receive these events. A refused confirmClose keeps the window open.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if(!this.confirmClose())
				return;
			
			exitApp();
			
		}

	}
	/**
	 * The server thread is flagged to stop and the window is disposed before the recent files and
	 * configuration are saved. The dongle is released only when checking is off. The port marker
	 * file is removed only if this instance opened the server socket. Then the process ends.
	 */
	public void exitApp()
	{
        serverThread.stopped = true;
        super.dispose();
        toolBar.recentFiles.save();
		RunConfigFile.save();
		if(!LicenseChecker.checkEnabled){
			DongleLicense.release();
		}
		try{
			if(serverThread!=null&&serverThread.serverSocket!=null){
				new File("workspace/conf/onlyport").delete();
			}
			
		}catch(Exception e){
			
		}
		System.exit(0);
	}
	public boolean confirmClose()
	{
    	// In debug mode the user must confirm with OK; any other answer cancels the close.
    	if(LicenseChecker.debugMode)
    	{
			int confirmResult = JOptionPane.showConfirmDialog(this,Resources.bundle.getString("closeWarn"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
    		if(confirmResult!=0)
    			return false;
    	}
    	try{
        	monitorList.clearItems();
		}catch(Exception e){
			//do nothing
		}
    	// A fresh document, with no file name and a single group whose info has no file path,
    	// closes without asking.
    	if(LicenseChecker.currentFileName==null
                &&this.taskTree.root.getChildCount()==1
                && ((SettingNode) this.taskTree.root.getChildAt(0)).info.filePath==null){
			return true;
		}
        // Yes saves and closes, No closes without saving, and Cancel keeps the window. If the
        // document has no file name, a save dialog opens under the toolPath resource plus
        // "workspace/Controller", and cancelling it also keeps the window.
        if(LicenseChecker.displayEnabled&&(LicenseChecker.currentFileName != null||taskTree!=null&&taskTree.root.getChildCount()>0)){  	
            int ret = JOptionPane.showConfirmDialog(this,Resources.bundle.getString("saveChange"), "Warnnig", JOptionPane.YES_NO_CANCEL_OPTION);
            if(ret == JOptionPane.YES_OPTION){
            	
                if(LicenseChecker.currentFileName==null){
                    String filePath = LicenseChecker.resourcePaths.get("toolPath")+"/"+"workspace/Controller";
                    FileChooserDialog saveDialog= new FileChooserDialog(this,filePath,"Save File","Controller (.spet)",new String[]{"cpet"},false);
                    if(saveDialog.result==JFileChooser.CANCEL_OPTION){
                    	return false;
                    }
                    LicenseChecker.currentFileName= saveDialog.selectedFile.getAbsolutePath();
                    saveDialog = null;
                    
                	// A chosen name without the extension gets it appended, so "plan" becomes
                	// "plan.cpet".
                	if(!LicenseChecker.currentFileName.endsWith(".cpet")){
                		LicenseChecker.currentFileName+=".cpet";
                	}         
                }
                // The save runs on the calling thread, so the window closes only after the file
                // has been written.
                ConfigFileTask saveOperation= new ConfigFileTask(LicenseChecker.currentFileName,false);
                saveOperation.run();
                return true;
            }else  if(ret == JOptionPane.CANCEL_OPTION){   
                return false;
            }
        }

		return true;
	}

	/**
	 * Prepares one group for the control table. A group with one child takes that child's state;
	 * if that child is checked and not named "local", the method returns before the group is
	 * listed. A group with several children gets a new StatsGroup and is disabled until
	 * trimControlList decides. runMode counts the runnable entries.
	 */
	public void prepareNode(int ChildCount,SettingNode  v1){

	    	trimControlList();//如果上一组最后一个节点没并发，删除该组节点

	        // A group with no children keeps its state and goes straight to the listing step
	        // below.
	        if(ChildCount>=1){
	            v1.state = null;
	            if(ChildCount==1){

	                SettingNode comp =( (SettingNode) v1.getChildAt(0));
	                v1.state = comp.state;

	                if(comp.checked&&!((String)comp.getUserObject()).equals("local")) return;
	                LicenseChecker.runMode++;
	                
	            }
	            else {
	                v1.state = new StatsGroup(v1==this.taskTree.root, true);
	                v1.enabled=false;
	            } 
	        }
    	
    	// An unchecked group is added to both lists. finished holds only groups, while pending
    	// also gets the entries added by updateControlTable.
    	if(!v1.checked){
			ControllerTaskTableModel.pending.add(v1);
			ControllerTaskTableModel.finished.add(v1);
		}
	}
	@Override
	public void stateChanged(ChangeEvent arg0) {
		if(mainTabs.getSelectedIndex()==1){
			this.toolBar.agentsButton.setEnabled(false);
			this.toolBar.agentsItem.setEnabled(false);
			if(!LicenseChecker.debugMode)
			{
				if(LicenseChecker.refreshEnabled||this.controlPanel.table.getValueAt(0, 0)==null||AreaTaskDialog.areaTaskChecked)
				{
					updateControlTable();

				}
				monitorList.mouseListener.saveAll();
            }
            
		}else{
			// Back on the design tab, the agent panel of the current node is hidden in debug mode
			// and shown otherwise, and the agent controls come back outside debug mode.
			// restoreGroups then undoes any splitting groupByMail did during the rebuild.
			if(LicenseChecker.debugMode)
			{
				if(RunTaskTree.current!=null
						&&RunTaskTree.current.data!=null
						&& this.propertiesPanel.agentPanel.isVisible()){
					this.propertiesPanel.agentPanel.setVisible(false);
				}
			}else{
				if(RunTaskTree.current!=null
						&&RunTaskTree.current.data!=null
						&&!this.propertiesPanel.agentPanel.isVisible()){
					this.propertiesPanel.agentPanel.setVisible(true);
				}
				this.toolBar.agentsButton.setEnabled(true);
				this.toolBar.agentsItem.setEnabled(true);
			}
			restoreGroups();
		}
	}
	/**
	 * Settles the last group in finished, and only when it has more than one child. It starts
	 * disabled. If exactly one entry of it was listed after it, that entry's state becomes the
	 * group's state and the group is enabled again. If no entry was listed, the group is enabled
	 * and dropped from both lists. For example, finished = [G] and pending = [G, a] gives G a's
	 * state.
	 */
	public void trimControlList(){
		int size = ControllerTaskTableModel.finished.size();
		if(size==0){return ;}
		SettingNode lastParent = ControllerTaskTableModel.finished.get(ControllerTaskTableModel.finished.size()-1);
		if(lastParent.getChildCount()>1)
		{
			lastParent.enabled = false;
			int sizeItem = ControllerTaskTableModel.pending.size();
			if(sizeItem>1&&ControllerTaskTableModel.pending.get(sizeItem-2)==lastParent)//倒数第二个节点和lastParent相等,说明上一组只有一个
			{
				lastParent.state = ControllerTaskTableModel.pending.get(sizeItem-1).state;
				lastParent.enabled = true;
			}
			else
				if(sizeItem>0&&ControllerTaskTableModel.pending.get(sizeItem-1)==lastParent)//倒数第一个节点和lastParent相等,说明只有一个
				{ 
					lastParent.enabled = true;
					ControllerTaskTableModel.finished.remove(size-1);
					ControllerTaskTableModel.pending.remove(sizeItem-1);
				}
		}
		
	}
	

    
	/**
	 * Rebuilds the run list for the control tab. Ranks are numbered inside groups that have
	 * several children. Area groups are split, each group is prepared and its unchecked entries
	 * are listed. The root is added as an overall first row when there are several groups, and the
	 * first listed group becomes the current task.
	 */
	public void updateControlTable()
	{
        LicenseChecker.runMode =0;
		ControllerTaskTableModel.pending.clear();
		ControllerTaskTableModel.finished.clear();
        
        try{
            // getNextNode from the root returns its first child, and getNextSibling then walks
            // only the root's direct children.
            SettingNode ftParent  = (SettingNode)taskTree.root.getNextNode();

			while(ftParent!=null)
			{
	    		int ChildCount= ftParent.getChildCount();
	    		if(ftParent.getChildCount()>1){
	    			for(int j=0;j<ChildCount;j++)
	    			{
	    				( (SettingNode) ftParent.getChildAt(j)).rank = j;
	    			}       
	    		}	    		 
				 ftParent = (SettingNode)ftParent.getNextSibling();
			}
    	}catch(Exception e){
    		 AnalysisLog.error(logTag(),"public void updateControlTable(): ",e);
    	}

    	groupByMail();

       // Preorder walk over the whole tree. A group with exactly one child skips that child,
       // because prepareNode already took the child's state.
       SettingNode composite  = (SettingNode)taskTree.root.getNextNode();
     int  ChildCount=0;
		while(composite!=null)
		{
			if(composite.data==null){

				ChildCount= composite.getChildCount();

				prepareNode(ChildCount,composite);

				if(ChildCount==1){
					composite = (SettingNode) composite.getNextNode();
				}
			}else if(!composite.checked&&!((SettingNode)composite.getParent()).checked)
			{
				ControllerTaskTableModel.pending.add(composite);
				LicenseChecker.runMode++;
			}
			composite = (SettingNode) composite.getNextNode();
		}
        // Repeats the last-group check for the final group, because prepareNode only settles the
        // group before the one it is given.
        trimControlList();
		// With several groups and more than one listed group, the root goes first in both lists,
		// so it becomes the current task below.
		if(this.taskTree.root.getChildCount()>1&&ControllerTaskTableModel.finished.size()>1)
		{
			ControllerTaskTableModel.pending.add(0,(SettingNode) taskTree.root);
			ControllerTaskTableModel.finished.add(0,(SettingNode) taskTree.root);
		}
	 	this.controlPanel.table.updateUI();
	    if(ControllerTaskTableModel.finished.size()>0)
	    {
            SettingNode firstJMX = ControllerTaskTableModel.finished.get(0);
        	// The charts are rebound only when the first group is a different task from before, so
        	// repeated rebuilds keep the current chart data.
        	if(LicenseChecker.currentTask == null||LicenseChecker.currentTask!= firstJMX){
        		LicenseChecker.currentTask = firstJMX;
        		LicenseChecker.currentShell.refreshMonitorCharts();
        	}
    		LicenseChecker.currentConfig = firstJMX.state;     	
	    }else{
	    	LicenseChecker.currentTask = null;
	    }
        LicenseChecker.refreshEnabled = false;
	}
	/**
	 * Binds the four series slots to the four chart pairs in grid order. emptyValue true stops
	 * addSeries from switching table columns. Afterwards each slot's list is refilled, the
	 * statistics table gets the entries of slot RunStatisticsTree.tickCount, and that slot's
	 * maximum is reset.
	 */
	public void refreshMonitorCharts()
	{

		addSeries(RunStatisticsTree.series[0].node, upperChart1, upperChart2,true,RunStatisticsTree.series[0].series);
		addSeries(RunStatisticsTree.series[1].node, lowerChart1, lowerChart2,true,RunStatisticsTree.series[1].series);
		addSeries(RunStatisticsTree.series[2].node, detailUp1, detailUp2,true,RunStatisticsTree.series[2].series);
		addSeries(RunStatisticsTree.series[3].node, detailDown1, detailDown2,true,RunStatisticsTree.series[3].series);
		fillTableFor(RunStatisticsTree.series[0].node, RunStatisticsTree.series[0].series);
		fillTableFor(RunStatisticsTree.series[1].node, RunStatisticsTree.series[1].series);
		fillTableFor(RunStatisticsTree.series[2].node, RunStatisticsTree.series[2].series);
		fillTableFor(RunStatisticsTree.series[3].node, RunStatisticsTree.series[3].series);
		
		this.taskModel.items.clear();
		int size = RunStatisticsTree.series[ RunStatisticsTree.tickCount].series.size();
		for(int j =0;j< size;j++)
		{
			this.taskModel.items.add(RunStatisticsTree.series[ RunStatisticsTree.tickCount].series.get(j));
		}	

		RunStatisticsTree.series[ RunStatisticsTree.tickCount].max = 0;
	}
	
	
	/**
	 * Binds one chart pair to a node and collects the node's statistics into items. The same
	 * taskTable lock guards fillTable, fillTableFor and repaintAll, so the lists are not refilled
	 * during a repaint.
	 */
	public void addSeries(ResourceNode owingComponent,RealtimeChart chart1,RealtimeChart chart2,boolean emptyValue,ArrayList<Statistic> items){		   
		 // Without a usable node, meaning no current task, no node, a checked task or a disabled
		 // node, both charts and the label get "NULL" placeholders. The label gets " (300
		 // Seconds)" when the switch button text ends in a space.
		 if(LicenseChecker.currentTask==null || owingComponent==null || LicenseChecker.currentTask.checked
		 		|| !owingComponent.enabled){
			
			String nameStr = owingComponent==null?"null":(String)owingComponent.getUserObject();
			modeLabel.setText("NULL -- "+nameStr+(switchButton.getText().endsWith(" ")?" (300 Seconds)":""));
		chart1.setPrimary("NULL", nameStr,"", AppDefaults.defaultHolder, 0);
		chart2.setPrimary("NULL", nameStr,"", AppDefaults.defaultHolder, 0);
			return;
		}			   
		
			// Node id 93, when it is not a monitor node, shows its data in mediaPanel and binds no
			// chart.
			if(owingComponent.id==93&&!(owingComponent instanceof MonitorResourceNode)){
				mediaPanel.refresh();
				return;
			}
			synchronized(taskTable) {
				for(int i=0;i<RunStatisticsTree.series.length;i++)
				{
			        // The maximum of the slot bound to this node is reset, so the string form of
			        // addSeries can build it again from the new series.
			        if(RunStatisticsTree.series[i].node==owingComponent)
			          {
			        	  RunStatisticsTree.series[i].max = 0;
			        	  break;
			          }
				}
		
	            items.clear();
	            if(owingComponent instanceof MonitorResourceNode ){	
	         	   MonitorResourceNode leaveComponent = (MonitorResourceNode)owingComponent;
			       addSeries(null,(String)owingComponent.getUserObject(),leaveComponent.detail,
		                   chart1,chart2,owingComponent,items );
	            }
	            else if(owingComponent.id>90&&owingComponent.id<100){
					StatsNode visualComponent= (StatsNode)owingComponent.getParent();
					if(owingComponent.id==91){
				       addSeries(null,(String)owingComponent.getUserObject(),visualComponent.runningValue,
			                    chart1, chart2, owingComponent, items);	
					}else{
				       addSeries(null,(String)owingComponent.getUserObject(),visualComponent.throughputValue,
			                    chart1, chart2, owingComponent, items);	
					}
				}else{
	                // For the root the statistics come from the whole tree; for a single group
	                // they come from that group's own state and info.
	                if(LicenseChecker.currentTask == taskTree.root){
                         String  compTaskName= (String)owingComponent.getUserObject();
                		 LicenseChecker.currentTask.state.addTreeItem(chart1,
                				 chart2, taskTree.root, compTaskName
                           , owingComponent.id,owingComponent.path, items);
	           	      }else{
                         String owengTaskName= (String)LicenseChecker.currentTask.getUserObject();
                         String compTaskName= (String)owingComponent.getUserObject();
                		 LicenseChecker.currentTask.state.addStat(LicenseChecker.currentTask.info,
                				 chart1,
                				 chart2, owengTaskName,
                                    compTaskName, owingComponent.id,owingComponent.path, items);
	                }
	            }

	            // Every collected series is marked as not yet reported.
	            int size2 = items.size();
	            for (int i2 = 0;i2 < size2;++i2){
	                items.get(i2).reported= false;
	            }
	        	onRefresh();
				if(!emptyValue)
				{
					refreshTableFor(owingComponent);
				} 
			}
	}
	
	/**
	 * Empty hook; addSeries calls it after new series are bound.
	 */
	public void onRefresh(){
		
	}

	
/**
 * Builds the status caption for the given component.
 */
	public String statusText(ResourceNode owingComponent)
	{
		// Example: with a current task "T1" other than the root, node "rt", a screen width of 1280
		// and a switch button without "300", the result is "T1 -- rt (" plus the "second300" text
		// plus ")". Narrower screens drop the task prefix.
		if(owingComponent==null) return "NULL -- NULL";
		StringBuilder  statusBuffer = new StringBuilder(48);
		
			if(owingComponent instanceof MonitorResourceNode ){
				// For a monitor node the parent is cast to MonitorHostNode and its agent name
				// becomes the prefix.
				MonitorHostNode host=(MonitorHostNode) owingComponent.getParent();
				if(this.screenWidth>=1280)
				{
					statusBuffer.append(host.connection.agentName).append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject());
			}else if(owingComponent.id>90&&owingComponent.id<100){
				StatsNode host=(StatsNode) owingComponent.getParent();
				statusBuffer.append("media-").append(host.summary.agentName).append(" -- ");
				if(owingComponent.id==91)
				{
					statusBuffer.append(Resources.bundle.getString("running_s"));
				}else{
					statusBuffer.append(Resources.bundle.getString("throughput_s"));
				}
				 
	        }else if(LicenseChecker.currentTask == taskTree.root){
				if(screenWidth>=1280)
				{
					statusBuffer.append(taskTree.root.getUserObject()).append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject() );
	       }else{
	    	   if(this.screenWidth>=1280)
				{
		    	   if(LicenseChecker.currentTask==null){
		    		   statusBuffer.append("NULL");
		    	   }else{
		    		   statusBuffer.append(LicenseChecker.currentTask.getUserObject());
		    	   }
				statusBuffer.append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject());
	       }
		statusBuffer.append(" (");

		if(this.switchButton.getText().indexOf("300")<0){
			if(screenWidth>=1280)
			{
				statusBuffer.append(Resources.bundle.getString("second300"));
			}else{
				statusBuffer.append("");
			}
		}else{
			// In averaged mode, the tick count is followed by a suffix chosen by the node's level:
			// level 1 adds the "max" text and level 2 the "min" text.
			statusBuffer.append(RealtimeChart.defaultTickCount).append("");
			if(owingComponent.level==0){
				statusBuffer.append(Resources.bundle.getString(""));
			}else if(owingComponent.level==1){
				statusBuffer.append(Resources.bundle.getString("max"));
			}else if(owingComponent.level==2){
				statusBuffer.append(Resources.bundle.getString("min"));
			}
		}
		statusBuffer.append(")");
        return statusBuffer.toString();
	}
	/**
	 * Node ids 5 and 12 use the percent column set and all others the plain set. Changing the set
	 * fires a structure change so the table rebuilds its columns. With the same set, only the UI
	 * is refreshed.
	 */
	public void refreshTableFor(ResourceNode owingComponent){
		if(owingComponent==null) return;
		if(owingComponent.id == 5||owingComponent.id == 12)
		{
			if( this.taskModel.columns!= StatItemTableModel.percentColumns){
				this.taskModel.columns= StatItemTableModel.percentColumns;
				taskModel.fireTableStructureChanged();
			}else{
				this.taskTable.updateUI();
			}		
		}else{
			if( this.taskModel.columns!= StatItemTableModel.plainColumns){
				this.taskModel.columns= StatItemTableModel.plainColumns;
				taskModel.fireTableStructureChanged();
			}else{
				this.taskTable.updateUI();
			}
		}
	}
	/**
	 * Copies items into the statistics table model under the taskTable lock, then adjusts the
	 * columns for owingComponent.
	 */
	public void fillTable(ResourceNode owingComponent,ArrayList<Statistic> items)
	{
		synchronized(taskTable) {
			this.taskModel.items.clear();
			int size = items.size();
			for(int j =0;j<size;j++)
			{
				this.taskModel.items.add(items.get(j));
			}
			refreshTableFor(owingComponent);
		}
	}
	/**
	 * Refills a slot's list from the same sources as addSeries, but binds no chart, then adjusts
	 * the table columns. Nothing happens without a current task or a node.
	 */
	public void fillTableFor(ResourceNode owingComponent,ArrayList<Statistic> items)
	{
		if((LicenseChecker.currentTask == null||owingComponent==null  )){

			return;

		}
		
		synchronized(taskTable) {
		
			items.clear();
			  if(owingComponent instanceof MonitorResourceNode ){
	          	   MonitorResourceNode leaveComponent = (MonitorResourceNode)owingComponent;
	          	   items.add((leaveComponent.detail));
	              }else if(owingComponent.id>90&&owingComponent.id<100){
		        	StatsNode visualComponent = (StatsNode)owingComponent.getParent();
		        	items.add(visualComponent.runningValue);
          
	              }else if(LicenseChecker.currentTask == taskTree.root){
	            		 LicenseChecker.currentTask.state.collectTreeItems(taskTree.root, owingComponent.id, items);
		              }else{
	    
	        			LicenseChecker.currentTask.state.collectItems(LicenseChecker.currentTask.info, owingComponent.id, items);
	             }
	
				refreshTableFor(owingComponent);
		}
	}
	public void repaintTable()
	{
			this.controlPanel.table.repaint();
	}

	/**
	 * Per-update refresh. The control table is always repainted. Chart points are added only when
	 * there is a current task and slot 0 has a node. The run timers and the error count are
	 * updated every time.
	 */
	public void repaintAll()
	{
		this.controlPanel.table.repaint();
		if(LicenseChecker.currentTask != null&&RunStatisticsTree.series!=null&&RunStatisticsTree.series[0].node!=null)
		synchronized (taskTable) {
			
				taskTable.repaint();
				// In multi-resolution mode each slot's maximum is raised to the largest maximum
				// among its series. It only grows here; addSeries and refreshMonitorCharts reset
				// it.
				if(Statistic.multiResolution){
					for(int i =0;i< RunStatisticsTree.series.length;i++)
					{

						int size = RunStatisticsTree.series[i].series.size();
						for(int j =0;j< size;j++)
						{
							Statistic singleSerie =RunStatisticsTree.series[i].series.get(j);
							if(singleSerie.max > RunStatisticsTree.series[i].max)
								RunStatisticsTree.series[i].max = singleSerie.max;
						}	

					}
				} 

		
			
		   // Each chart pair gets one new point, with its slot's current maximum passed along.
		   addPoint(upperChart1,upperChart2,RunStatisticsTree.series[0].node,RunStatisticsTree.series[0].max);
		   addPoint(lowerChart1,lowerChart2,RunStatisticsTree.series[1].node,RunStatisticsTree.series[1].max);
		   addPoint(detailUp1,detailUp2,RunStatisticsTree.series[2].node,RunStatisticsTree.series[2].max);
		   addPoint(detailDown1,detailDown2,RunStatisticsTree.series[3].node,RunStatisticsTree.series[3].max);
		}	
		updateTimers();
	}


	/**
	 * Adds one point to a chart pair. Monitor nodes use their host's pendingCount as the x value;
	 * other nodes use the current task's count, and only if that task is editable. The second
	 * chart is updated only when the count is a multiple of RealtimeChart.defaultTickCount. With a
	 * tick count of 5, for example, counts 5, 10 and 15 reach it while every count reaches the
	 * first chart.
	 */
	public void addPoint(RealtimeChart chart1,RealtimeChart chart2,ResourceNode owingComponent,	       
			double latest90){	
		if (owingComponent.enabled && owingComponent instanceof MonitorResourceNode) {
			MonitorHostNode host = (MonitorHostNode) owingComponent.getParent();
			chart1.update(host.pendingCount, latest90);
			if (host.pendingCount % RealtimeChart.defaultTickCount == 0) {
				chart2.update(host.pendingCount, latest90);
			}
		} else if (owingComponent.enabled && LicenseChecker.currentTask.editable) {
			chart1.update(LicenseChecker.currentTask.state.count, latest90);
			if (LicenseChecker.currentTask.state.count % RealtimeChart.defaultTickCount == 0) {
				chart2.update(LicenseChecker.currentTask.state.count, latest90);
			}
		}				
	}

	/**
	 * Puts a series on a chart pair: the raw data goes on the first chart and the averaged data on
	 * the second. The raw series key is set to the statistic's label. The statistic is added to
	 * items, and the max and min of the slot bound to owingComponent are widened.
	 */
	public void addSeries(String sceneName, String description ,Statistic singleSerie,
                   RealtimeChart chart1,RealtimeChart chart2,ResourceNode owingComponent,ArrayList<Statistic> items){
	    chart1.setPrimary(sceneName, description,owingComponent.path, singleSerie.rawSeries, singleSerie.max);
        chart2.setPrimary(sceneName, description,owingComponent.path, singleSerie.averagedSeries, singleSerie.max);
        singleSerie.rawSeries.series.setKey(singleSerie.label);
        items.add(singleSerie);
		for(int i=0;i<RunStatisticsTree.series.length;i++)
		{
	        if(owingComponent!=RunStatisticsTree.series[i].node)	continue;
		    if(( singleSerie.max > RunStatisticsTree.series[i].max)) {
		    	RunStatisticsTree.series[i].max = singleSerie.max;
		    }
		    if(( singleSerie.min < RunStatisticsTree.series[i].min)) {
		    	RunStatisticsTree.series[i].min = singleSerie.min;
		    }
		    break;
		}

	}
	public void updateTimers(){
		// A value of -1 means no run has started; clearAllState sets it. Since the value is
		// subtracted from System.nanoTime, it holds a nanoTime reading, and integer division by
		// 1,000,000,000 turns the gap into whole seconds, so 90.7 s shows as 90.
		if( LicenseChecker.minTimestamp != -1){
			int duration= (int)((System.nanoTime() - LicenseChecker.minTimestamp)/1000000000);
			elapsedLabel.setText(ByteFileUtil.formatSeconds(duration));
		    // The start time is written once per run, from an epoch milliseconds value, when the
		    // label is still empty.
		    if(startTimeLabel.getText().length() == 0 && LicenseChecker.maxTimestamp >0){
				SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				startTimeLabel.setText(" ("+Resources.bundle.getString("startTime")+" "+sdf.format(new Date( LicenseChecker.maxTimestamp ))+")");
		    }
		}
        updateErrorTab();
	}
	/**
	 * Ends a run. With reset true it only clears all state. Otherwise it tells the selected agent
	 * to finish, waits for late log entries, renders the summary, writes the result files,
	 * optionally mails the report and adds the analysis tabs. In both cases the controls are then
	 * set for the matching state.
	 */
	public void finishRun(boolean reset){

		if(reset){
			this.clearAllState();
		}else{		
			if(LicenseChecker.selectedAgent!=null){
				
	 			AnalysisLog.error("","justRunInit_End start");
				try{
					// Five-byte request: a 4-byte value of 0 written from offset 0 by
					// ByteFileUtil.putValue, and a final byte of 0xce.
					byte[] endReqContent= new byte[5];
					endReqContent[4]=(byte)0xce;
					ByteFileUtil.putValue(0L,4,endReqContent,0);
					LicenseChecker.selectedAgent.sendWithRetry(endReqContent);
					
				}catch(Exception e){
					AnalysisLog.error(logTag(),"do end failed:", e);
				}
				AnalysisLog.error("","justRunInit_End end");
				
 				LicenseChecker.selectedAgent=null;
			}
			
	        LicenseChecker.verifyEnabled = true;
	        LicenseChecker.closeAgentSocket();
			// Unless LicenseChecker.checkedOnce is set, the run summary tab (index 2) is brought
			// to front.
			if(!LicenseChecker.checkedOnce)
			{
				this.resultTabs.setSelectedIndex(2);
			}
			// Polls every 500 ms, for at most 10 seconds, until the error count stops changing
			// between two polls. For example, 10, then 14, then 14 stops after about one second.
			try{
				int lastCount= LogWriter.zeroTypeCount;
				long should= System.currentTimeMillis()+10000;
				while(System.currentTimeMillis()<should){
					Thread.sleep(500);
					if(LogWriter.zeroTypeCount==lastCount) 
						break;
					lastCount = LogWriter.zeroTypeCount;
				}
			}catch(Exception e0){
				
			}
			System.nanoTime();
			
			String datafileName="";
			// The summary report is built from the folder above workDir, meaning workDir up to its
			// last "/".
			if(LicenseChecker.workDir!=null)
			{
				
				int sepIndex= LicenseChecker.workDir.lastIndexOf("/");
                datafileName= LicenseChecker.workDir.substring(0,sepIndex);

			}
			SummaryReport report =null;
			
			try{
				
			
				report = new SummaryReport(datafileName);
				String report_=report.render(false);
				summaryLabel.setText(report_);
			}catch(Exception e){
	            AnalysisLog.error(logTag(),"report HTML",e);
			}
		try{

			if(LicenseChecker.workDir!=null)
			{

		        FileInputStream is  =null;
		        FileOutputStream fo =null;
				// The configuration file is copied into workDir under its own name. The index of
				// the last "/" or "\" keeps the separator, so "C:\p\a.cpet" becomes workDir +
				// "\a.cpet".
				if(LicenseChecker.currentFileName!=null){
					is  =new FileInputStream(LicenseChecker.currentFileName);
			        int sep2 = LicenseChecker.currentFileName.lastIndexOf("/");
			        if(sep2<0){
			        	sep2 = LicenseChecker.currentFileName.lastIndexOf("\\");
			        }
			        datafileName= LicenseChecker.currentFileName.substring(sep2);
					fo = new FileOutputStream(LicenseChecker.workDir+datafileName);
				}
	            // The script label cache is written as JSON. The two companion files are written
	            // only when the cache itself is not empty.
	            if(MonitorState.labelCache.size()>0){
	    	    	 ByteFileUtil.writeFile(LicenseChecker.workDir+"/mergeScript",
	    		         JSON.toJSONString(MonitorState.labelCache).getBytes());
		    	 if(MonitorState.values.size()>0){
		    	   	 ByteFileUtil.writeFile(LicenseChecker.workDir+"/mergeScriptTran",
			    		         JSON.toJSONString(MonitorState.values).getBytes());
		    	   	 
		    	 }
		    	 if(MonitorState.sizes.size()>0){
			    	   	 ByteFileUtil.writeFile(LicenseChecker.workDir+"/mergeScriptIndex",
					    		         JSON.toJSONString(MonitorState.sizes).getBytes());
			    }
	         }
				 
					
	 				// From here on extraPath names the result file and workDir is cleared. The
	 				// report is written under LicenseChecker.lock.
	 				LicenseChecker.extraPath =LicenseChecker.workDir+"/result.rpet";
	 				LicenseChecker.workDir = null;
	 				LogWriter.closeStreams();
					synchronized(LicenseChecker.lock){
		 				ReportWriter dwr = new ReportWriter(LicenseChecker.extraPath);
		 				dwr.writeAll();	
					}
	                if(LicenseChecker.currentFileName!=null){
						// available() gives the file size here, and one read copies the whole
						// configuration.
						byte[] all= new byte[is.available()];
						is.read(all);
						fo.write(all);
						is.close();
						fo.close();
	                }
					// A mail failure is added to the log table as a message and the error count is
					// updated; the run still finishes.
					if(MailSettingsDialog.enabled){
						try{
		 					report.generate();
		 		            new SimpleMailSender().run(report.report.toString(), MailSettingsDialog.recipients, MailSettingsDialog.sender,
		 		            		MailSettingsDialog.user, MailSettingsDialog.password, MailSettingsDialog.host, MailSettingsDialog.port, MailSettingsDialog.auth);	
						}catch(Exception e){
		 					LogWriter.addMessage(logModel, 0,"send mail failed, Exception: "+e.getMessage());
		 					this.updateErrorTab();
						}
					}
		 				if(LicenseChecker.checkEnabled){
		 					LicenseChecker.writeLicense();
		 				}
	 				try{
		 				// Drops a summary tab from an earlier run before the new ones are added.
		 				if(this.resultTabs.getTabCount()>3){   
		      	    		this.resultTabs.removeTabAt(3);
		      	    		resultTabs.updateUI();
		      	    	}
	 				}catch(Exception e){
	 					
	 				}
	                // Save index 1 shows a download dialog. When it downloaded nothing, a merge
	                // progress dialog follows; otherwise the user is asked whether to fetch the
	                // remote data. Save index 2 fetches without asking. Any fetch is dropped when
	                // no "agentSocket" file sits next to the result file.
	                if(WebDetailDialog.savedEnabled&&RunRecentFiles.licenseState()<=0){          
						boolean acted = false;
						if(WebDetailDialog.savedSaveIndex==1)
						{
							DownloadDialog resultDialog = new DownloadDialog(LicenseChecker.extraPath,true);
			                resultDialog.setModal (true);
			                MonitorState.centerWindow(LicenseChecker.currentShell, resultDialog, resultDialog.getWidth(), resultDialog.getHeight());
		               		resultDialog.setVisible (true);
		                	if(resultDialog.downloader.progress.size()==0){
		                		
					        	MergeProgressDialog dummyFail = new MergeProgressDialog(LicenseChecker.extraPath);
					        	dummyFail.setModal (true);
					        	MonitorState.centerWindow(LicenseChecker.currentShell, dummyFail, dummyFail.getWidth(), dummyFail.getHeight());
					        	dummyFail.setVisible (true);
					            
		                	}else{
		                		acted =(JOptionPane.showConfirmDialog(this, Resources.bundle.getString("getRemote"), "Warnnig", JOptionPane.OK_CANCEL_OPTION)==0);
		                	}
						}else if( WebDetailDialog.savedSaveIndex==2)
						{
							acted =true;
						}
						try{
							if(acted&&!new File(new File(LicenseChecker.extraPath).getParent()+"/agentSocket").exists()){
								acted =false;
							}
						}catch(Exception e)
						{
							
						}
		                MonitorState.extraFlag = LogWriter.zeroTypeCount;
	            		File resultFile = new File(LicenseChecker.extraPath);
	            		LogAnalyzer dwr = new LogAnalyzer(LicenseChecker.extraPath,resultFile.getParent());
	            		dwr.prepare();
	            		dwr.setModes(acted,true);
	            		dwr.doAnalysis(LicenseChecker.currentShell,LicenseChecker.countC,LicenseChecker.portConfigs);

	            		IconCellRenderer ftm = new IconCellRenderer();
	            		taskSummary = new TaskPanel(ftm,
	            				dwr.maxCount,
	            				LicenseChecker.currentShell,LicenseChecker.currentShell.monitorList,LicenseChecker.currentShell.taskTree.root);
	            		JScrollPane taskScroll = new JScrollPane(taskSummary);
	            		failSummary = new RunErrorPanel(dwr,taskSummary.nameColumnWidth,
	            				LicenseChecker.currentShell,resultFile.getParent(),SimulationThread.tick,LicenseChecker.currentShell.monitorList,LicenseChecker.currentShell.taskTree.root);  
	            		JScrollPane failScroll = new JScrollPane(failSummary);   
	            		scripterSummary2 = new UrlNodePanel(ftm,
	            				dwr.maxCount,
	            				LicenseChecker.currentShell,resultFile.getParent(),SimulationThread.tick,LicenseChecker.currentShell.monitorList,LicenseChecker.currentShell.taskTree.root);
	            		JScrollPane scripterScroll = new JScrollPane(scripterSummary2);
	            		this.resultTabs.addTab("   "+Resources.bundle.getString("taskAndTransactionSummary")+"   ", Resources.summaryIcon,taskScroll,null);
          		
	            		this.resultTabs.addTab("   "+Resources.bundle.getString("failSummary")+"   ", Resources.summaryIcon,failScroll,null);
	            		
	            		this.resultTabs.addTab("   "+Resources.bundle.getString("scripterSummary")+"   ", Resources.summaryIcon,scripterScroll,null);
	            		resultTabs.updateUI();	
	            		
	            		// When area tasks are on and at least one area exists, the summaries open
	            		// on the first area; otherwise method stays null.
	            		String method = null;
	            		if(AreaTaskDialog.areaTaskChecked&&AreaTaskMerger.areaNames.size()>0){
	            			method = AreaTaskMerger.firstArea;
	            		}

	            		taskSummary.update(method,0, MonitorState.streams, LicenseChecker.countC,  
	    	            		resultFile.getParent());
	            		failSummary.refresh(method,0);
	            		scripterSummary2.refresh(method,0);
						
	                }else{
	                	File resultFile = new File(LicenseChecker.extraPath);
	                	
	                	// Without the full analysis, only a scripter summary is added, and only
	                	// when an "httpInfo" file exists next to the result.
	                	if((new File(resultFile.getParent()+"/httpInfo")).exists()){
	                		LogAnalyzer dwr = new LogAnalyzer(LicenseChecker.extraPath,resultFile.getParent());
		            		dwr.prepare();
		            		IconCellRenderer ftm = new IconCellRenderer();
		            		UrlNodePanel summaryy = new UrlNodePanel(ftm,dwr.maxCount,LicenseChecker.currentShell,
		            				resultFile.getParent(), SimulationThread.tick, LicenseChecker.currentShell.monitorList,null);
		            		JScrollPane scripterScroll = new JScrollPane(summaryy);
		            		this.resultTabs.addTab("   "+Resources.bundle.getString("scripterSummary")+"   ", Resources.summaryIcon,scripterScroll,null);
		            		resultTabs.updateUI(); 
		            		summaryy.refresh((String)null, 0);
	                	} 
	                }
			}
					
			
			}catch (Exception e){
				
                AnalysisLog.error(logTag(),"",e);
			}
            // Runs after the whole non-reset path, even when it failed, so the saved-result
            // settings are put back for the next run.
            WebDetailDialog.restoreSettings();

		}
        setControlsEnabled(reset);
	}
		
	/**
	 * The error label is always updated, but the log tab title changes only for a positive count.
	 * Leading and trailing padding shrink as the count grows: 5 gives "   Log(5)  ", 50 gives "
	 * Log(50) " and 2000 gives "  Log(2000)".
	 */
	public synchronized void updateErrorTab(){
    	this.errorLabel.setText(Resources.message("errorLogs", LogWriter.zeroTypeCount));
		if(LogWriter.zeroTypeCount==0) return; 
		try{
	    	String prepend="   ";
	        if(LogWriter.zeroTypeCount>100000){
	        	prepend ="";
	        }else if(LogWriter.zeroTypeCount>10000){
	        	prepend =" ";
	        }else if(LogWriter.zeroTypeCount>1000){
	        	prepend ="  ";
	        }
	      
	    	String follow= "  ";
	        if(LogWriter.zeroTypeCount>100){
	        	follow ="";
	        }else if(LogWriter.zeroTypeCount>10){
	        	follow =" ";
	        }
			resultTabs.setTitleAt(1, prepend+Resources.bundle.getString("logTab")+"("+ LogWriter.zeroTypeCount +")"+follow );

		}catch(Exception e1){
		
		}
	}

	/**
	 * True means a run is active: Start and Test are disabled and Stop is enabled. False does the
	 * opposite. Both cases reset Stop's label and icon and the controller selection.
	 */
	public void setControlsEnabled(boolean disable)
	{
		toolBar.setRunning(disable);
    	this.controlPanel.startButton.setEnabled (!disable);
    	this.controlPanel.stopButton.setEnabled (disable);
    	this.controlPanel.ready=true;
    	this.controlPanel.stopButton.setText(Resources.bundle.getString("stop"));
    	this.controlPanel.stopButton.setIcon(Resources.stopIcon);
       	this.controlPanel.controller.updateSelection(-2);
    	this.controlPanel.testScriptButton.setEnabled (!disable);
	}
	
	/**
	 * Resets everything kept between runs: log entries and counters, filters, timestamps (back to
	 * -1), chart maxima, statistics, threshold selections, agent indexes and the pending analyzer.
	 */
	public void clearAllState()
	{
		logFilterBar.agentBox.removeAllItems ();
		logFilterBar.byIndexButton.setText ("");
		summaryLabel.setText("");
		this.logFilterBar.sorter.setRowFilter(null);
		LogWriter.entryCount = 0;
		LogWriter.logEntryCount = 0;
        LogWriter.urlIndexStrings.clear();
		LogWriter.urlIndexObjects.clear();
        LogWriter.zeroTypeCount = 0;		
		LogWriter.addedItems.clear();
		LogMessageRecord.entries.clear();
        logModel.fireTableDataChanged();
		LicenseChecker.minTimestamp = -1;
		LicenseChecker.entryMap.clear();
   
		AgentLoadData.clear();
		RunStatisticsTree.resetAll();
     	upperChart1.maxValue=0;
     	upperChart2.maxValue=0;
        lowerChart1.maxValue=0;
        lowerChart2.maxValue=0;
     	detailUp1.maxValue=0;
     	detailUp2.maxValue=0;
     	detailDown1.maxValue=0;
     	detailDown2.maxValue=0; 
 
		this.elapsedLabel.setText("");
		LicenseChecker.maxTimestamp = -1;
		this.startTimeLabel.setText("");        
        this.errorLabel.setText(Resources.message("errorLogs", 0));
        logFilterBar.countLabel.setText ("");
        logFilterBar.byIndexButton.setText ("");
        LicenseChecker.firstTimes.clear();
		LicenseChecker.lastTimes.clear();
		LicenseChecker.countA = 0;
		LicenseChecker.countB = 0;
		LicenseChecker.countC = 0;
		LicenseChecker.portConfigs.clear();

		MonitorState.indexMap.clear();
 		int size = RunThresholdStore.thresholds.size();
 		for(int k=0;k<size;k++)
 		{
 			RunThresholdStore.thresholds.get(k).selected = false;
 		}
		LicenseChecker.savedTime = 0;
		LicenseChecker.fileTable.clear();
		LicenseChecker.errorReports.clear();
		LicenseChecker.extraName=null;
		
	    AgentIndexThread.agentCounts.clear();
	    AgentIndexThread.agentNames.clear();

	      
		if( this.pendingRun!=null)
			this.pendingRun.resetState();  
		try{
			this.resultTabs.setTitleAt(1, "   "+Resources.bundle.getString("logTab")+"     ");
		}catch(Exception ea){
			
		}
		// Extra tabs are removed from the highest index down, so each remove leaves the lower
		// indices unchanged.
		if(this.resultTabs.getTabCount()>3){
			try{
		    	if(this.resultTabs.getTabCount()>5) 
		    		this.resultTabs.remove(5);
		    	if(this.resultTabs.getTabCount()>4) 
		    		this.resultTabs.remove(4);
		    	if(this.resultTabs.getTabCount()>3) 
		    		this.resultTabs.remove(3);
			}catch(Exception e){
				
			}
		}
		if(this.taskSummary!=null){
			this.taskSummary = null;
			this.failSummary = null;
			this.scripterSummary2 = null;
		}
		
	}
	/**
	 * Adds a scripter summary tab only when the root's minLevel is one of the values listed. Any
	 * exception is printed and no tab is added.
	 */
	public void addScripterTab(){
		try{
			if(this.taskTree.root.info.minLevel == 1||this.taskTree.root.info.minLevel ==13
					||this.taskTree.root.info.minLevel ==5
					||this.taskTree.root.info.minLevel ==6
					||this.taskTree.root.info.minLevel ==15||this.taskTree.root.info.minLevel ==16
					||this.taskTree.root.info.minLevel ==14
					||this.taskTree.root.info.minLevel ==101||this.taskTree.root.info.minLevel ==102
					||this.taskTree.root.info.minLevel ==224){
		    	this.scripterSummary = new ScripterSummaryPanel(LicenseChecker.currentShell,LicenseChecker.currentShell.monitorList,LicenseChecker.currentShell.taskTree.root);
		    	this.resultTabs.addTab("   "+Resources.bundle.getString("scripterSummary")+"   ", Resources.summaryIcon,scripterSummary,null);
				resultTabs.updateUI();	
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	/**
	 * Builds the default tree: the local agent joins agent group 1, and a "task" group at root
	 * index 0 gets one child for that agent, registered in taskMap by agent name and selected. If
	 * the agent is not connected, a background thread reconnects it and then reloads its node on
	 * the event thread.
	 */
	public void addNewNode()
	{
		LicenseChecker.agentGroup1.add(LicenseChecker.localAgent);
		final SettingNode taskNode = new SettingNode("task");
		taskTree.model.insertNodeInto(taskNode, taskTree.root, 0);
		final SettingNode fileLog = new  SettingNode(LicenseChecker.localAgent );
		LicenseChecker.localAgent.stopped=true;
		taskTree.model.insertNodeInto(fileLog, taskNode, 0);
		LicenseChecker.taskMap.put(LicenseChecker.localAgent.agentName, fileLog);

		this.taskTree.expandAll();
		this.taskTree.setSelectionPath(new TreePath(taskTree.root).pathByAddingChild(taskNode));

		if(LicenseChecker.localAgent.isConnected())
		{
			return;
		}
		
		new Thread(){
			public void run ()
			{
				LicenseChecker.localAgent.reconnect(false);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						taskTree.model.reload(fileLog);
						if(!Resources.isWindows){
							taskTree.updateUI();
						}
					}});
				
			} 
		}.start (); 
		
	}
	/**
	 * Writes an empty file and checks that it exists. If the file is missing afterwards, the user
	 * is told about missing rights. If the write throws, the exception is only printed.
	 */
	public void checkLogFile(){
		try{
			ByteFileUtil.writeFile("logs/newFile", new byte[0]);
			if(!new File("logs/newFile").exists()){
				JOptionPane.showMessageDialog(LicenseChecker.currentShell, Resources.bundle.getString("noRightsDes"));
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Raises both counters under one lock, so readers never see one raised without the other.
	 */
	public synchronized void incBoth()
	{
		refCount++;
		activeCount++;
	}
	
	public synchronized void incRefCount()
	{
		refCount++;
	}
	
	public synchronized void decRefCount()
	{
		refCount--;
	}
	public synchronized int getRefCount()
	{
		return refCount;
	}
	public synchronized void decActive()
	{
		activeCount--;
	}
	public synchronized int getActive()
	{
		return activeCount;
	}
	/**
	 * Ctrl+Tab switches the main tabs from any focused component: from the design tab to the
	 * control tab, and from any other tab back to the design tab.
	 */
	class ChangeTabListener implements AWTEventListener{
		JTabbedPane tabs;
		RunControlPanel controlPanel;
		public ChangeTabListener(JTabbedPane tPanel,RunControlPanel cPanel){
			this.tabs = tPanel;
			this.controlPanel = cPanel;
		}
	 	public void eventDispatched(AWTEvent event){
	    	KeyEvent kEvent =(KeyEvent) event;
			if(kEvent.getKeyCode() == KeyEvent.VK_TAB&&kEvent.isControlDown()) {
				if(this.tabs.getSelectedIndex()==0){
				  this.tabs.setSelectedIndex(1);

				}else{
				  this.tabs.setSelectedIndex(0);

				}
			} 
	 	}
	 }
	public int boundsX()
	{
		
		return this.getBounds().x;
	}
	public int boundsY()
	{

		return this.getBounds().y;
	}

	/**
	 * Background license work. With checking on, it waits two seconds, builds a key from the first
	 * two network addresses, the machine id and the OS architecture, writes it to a .txt file
	 * under logs and may end the process based on userLimit. With checking off, it compares today
	 * with the day stored in licenseBytes.
	 */
	public  void startLicenseThread()
	{
		new Thread(){
			 public void run() { 
			 	
			 	try{
					if(LicenseChecker.checkEnabled){
						if(LicenseFlags.addressCheck == -1) LicenseFlags.addressCheck = 10.1;
						try{
							Thread.sleep(2000);
							MacInfo.refreshFromJar();
							String  macInfo=Resources.getAddressList();
							File macFile = new File("workspace/conf/mac.txt");
							// An address from workspace/conf/mac.txt that also appears in the list
							// is put first, so it is always among the two addresses used.
							if(macFile.exists()){
								String filterMac =new String(ByteFileUtil.getDataFromFile(macFile.getAbsolutePath(), 0)).trim().toLowerCase();
								if(macInfo.contains(filterMac)){
									macInfo = filterMac +"\r\n" +macInfo;
								}
							}
							StringTokenizer infoTokenizer = new StringTokenizer(macInfo,"\r\n");
							int count =0;
							StringBuilder cardInfo =new StringBuilder();
							String tempInfo ="";
							// Only the first two lines are taken, joined by a comma, each without
							// a trailing "-". For example, "aa-bb", "cc-" and "dd" give
							// "aa-bb,cc".
							while(infoTokenizer.hasMoreTokens())
							{
								if(cardInfo.length()>0){
									cardInfo.append(",");
								}
								tempInfo = infoTokenizer.nextToken();
								if(tempInfo.endsWith("-"))
								{
									cardInfo.append(tempInfo.substring(0,tempInfo.length()-1));
								}else{
									cardInfo.append(tempInfo);
								}
								count++;
								if(count>1)
									break;
							}
							String cpuID = LicenseState.machineId();
							cpuID = cpuID.trim();
							boolean isErr = false;
							if(cpuID.startsWith("err"))
								isErr = true;
							// A machine id that starts with "err" and is shorter than 8 characters
							// has only its first four characters written.
							if(isErr &&cpuID.length()<8){
								ByteFileUtil.writeFile("logs/"+new String(new byte[]{}) + ".txt", 
										cpuID.substring(0,4).getBytes());
							}else
							{
								String cardPlus =cardInfo.toString()+"`"+cpuID+"`"+System.getProperty("os.arch");
								if( Resources.debugPrint)
									AnalysisLog.error("",cardPlus);
								BASE64Encoder b64 =new BASE64Encoder();
								// An empty address list gives the key "1". Otherwise the key is
								// the Base64 of the encrypted "cards`cpu`arch" text. For an "err"
								// id, the key is prefixed with its first four characters and a
								// "-".
								byte [] key = (macInfo==null||macInfo.trim().length()==0)?"1".getBytes():
									 b64.encodeBuffer(CryptoUtil.encrypt(cardPlus.getBytes("utf-8"),new String(AnalysisLog.keyBytes),ByteFileUtil.salt)).getBytes();
								if(isErr)
									key = (cpuID.substring(0,4)+"-"+new String(key)).getBytes();
								byte [] allData =(new String(key)+"\r\n"+cardInfo.toString()).getBytes() ;
								ByteFileUtil.writeFile("logs/"+new String(new byte[]{}) + ".txt", 
									allData);
							}

							
						}catch(Exception  | Error e){

						}
						if((int)LicenseState.userLimit==4) System.exit(0); 
						return;
					}
			        // Characters 10 to 22 of licenseBytes hold the last valid day as a number. A
			        // later current time, or any failure to read it, saves an empty license and
			        // sets addressCheck to 0.
			        long lastDay = Long.valueOf(new String(licenseBytes, 10, 13));
			        if(DongleLicense.currentTime()>lastDay)
			        {
						LicenseChecker.saveLicense( new byte[]{});
			        	LicenseFlags.addressCheck = 0;
			        }else{

			            if(LicenseFlags.addressCheck == -1) LicenseFlags.addressCheck = 10.1;
			        }
				}catch(Exception er)
				{
			        LicenseFlags.addressCheck = 0;
					LicenseChecker.saveLicense( new byte[]{});
	
				}				  
	        }
		}.start();
		
	}
	
	/**
	 * Periodic license check. It does not start when checking is on or a local license is present.
	 * Every LicenseState.checkMinutes minutes it runs LicenseState.check, and a failure ends the
	 * process through exitWithMessage. Exceptions during the sleep or the check just start the
	 * next wait.
	 */
	public void startAutoSave(){
		if(LicenseChecker.checkEnabled||LicenseChecker.isLocalLicense()) return;
		
		new Thread(){
			 public void run() { 
				 while(true){
					 try{
						 Thread.sleep(LicenseState.checkMinutes*60000L);
						 boolean sucess = LicenseState.check(true);
						 if(!sucess){
							 exitWithMessage(new String(new byte[]{}));
						 }
							 
					 }catch(Exception a){
						 continue;
					 }

				 }
			}
		}.start();
	}

	/**
	 * Scales the expiry with fixed constants using long integer division and compares it with
	 * RunRecentFiles.lastStamp. A smaller result saves an empty license, lowers the edition and
	 * returns false.
	 */
	public static boolean checkTimeValid()
	{
        if(( LicenseState.expiry+31536111000L)/3000000L-450651L<RunRecentFiles.lastStamp)
        {
			LicenseChecker.saveLicense( new byte[]{});
            LicenseState.edition = 0.3f;
            return false;
        }else{
        	return true;
        }
	}
	
	/**
	 * Empty tag passed to every AnalysisLog.error call in this class.
	 */
	public String logTag(){
		return "";
	}
	 /**
	  * With area tasks on, splits each group whose entries carry different "@" suffixes into one
	  * group per suffix. A group is split when its entries fall into more than one bucket, and
	  * each group's buckets are checked when the next group starts and once more after the walk.
	  */
	 public void groupByMail(){
		 if(!AreaTaskDialog.areaTaskChecked)
		 {
			 return;
		 }
		 mergedNodes.clear();
		 HashMap<String,ArrayList<SettingNode>>  mailTask = new HashMap<String,ArrayList<SettingNode>>();
		 SettingNode composite  = (SettingNode)taskTree.root.getNextNode();
		 SettingNode graphTask = null;
		 while(composite!=null)
		 {
			 if(composite.data==null){
				 if(mailTask.size()>1)
				 {
					 splitGroup(graphTask,mailTask);
				 }				 
				 mailTask.clear();
				 graphTask = composite;
				 // A one-child group skips its child, as in updateControlTable, so that child is
				 // never bucketed.
				 if(graphTask.getChildCount()==1)
					 composite = (SettingNode)composite.getNextNode();
				 composite = (SettingNode)composite.getNextNode();
				 continue;
			 }
			 // The key is the name from "@" on, and it keeps the "@": "u1@east" and "u2@east"
			 // share "@east". Names without "@", or with "@" at index 0, go to "other".
			 String key = "other";
			 String nodeName = (String)composite.getUserObject();
			 int indexOf = nodeName.indexOf("@");
			 if(indexOf>0)
			 {
				 key = nodeName.substring(indexOf);
			 }
			 ArrayList<SettingNode> groupList = (ArrayList<SettingNode>)mailTask.get(key);
			 if(groupList==null)
			 {
				 groupList = new ArrayList<SettingNode>();
				 mailTask.put(key, groupList);
			 }
			 groupList.add(composite);
			 composite = (SettingNode)composite.getNextNode();
		 }
		 if(mailTask.size()>1){
			 splitGroup(graphTask,mailTask);
		 }
		 
	 }
	 /**
	  * Turns the group's entries into agents, records the original in mergedNodes and takes it off
	  * the root. Then one new group per bucket is appended, named the original name plus the key
	  * (for example "G@east"), with a copy of the original's state and the bucket's entries. The
	  * caller's map is emptied at the end.
	  */
	 public void splitGroup(SettingNode  graphTask,HashMap<String,ArrayList<SettingNode>> mailTasks){
		 new TaskGroupEditor(LicenseChecker.currentShell.taskTree.root).toAgents(graphTask);
		 mergedNodes.add(graphTask);
		 taskTree.root.remove(graphTask);
		 ArrayList<SettingNode> statusListes = new ArrayList<SettingNode>();
		 for(Map.Entry<String, ArrayList<SettingNode>> mail :mailTasks.entrySet()){
			 SettingNode mailMerge = new SettingNode((String)graphTask.getUserObject()+(String)mail.getKey());
			 graphTask.copyStateTo(mailMerge);
			 taskTree.root.add(mailMerge);
			 for(int j =0;j<mail.getValue().size();j++)
			 {
				 mailMerge.add(mail.getValue().get(j));
			 }
			 statusListes.add(mailMerge);
		 }
		 new ItemRefresher(graphTask).refresh(statusListes);
		 mailTasks.clear();
	 }
	 /**
	  * Undoes groupByMail when area tasks are on and splits were recorded. The current groups are
	  * collected, the root is emptied and each original group is added back in split order. Every
	  * node whose name starts with the original's name plus "@" gives its children back, taking
	  * the first child once for each child it had.
	  */
	 public void restoreGroups(){
		 if(!AreaTaskDialog.areaTaskChecked)
		 {
			 return;
		 }
		 int size = mergedNodes.size();
		 if(size>0){
			 ArrayList<SettingNode> allMails 
			 													= new ArrayList<SettingNode>();
			 SettingNode composite  = (SettingNode)taskTree.root.getNextNode();
			 while(composite!=null)
			 {
				 if(composite.data==null){
					 allMails.add(composite);
					 if(composite.getChildCount()==1)
						 composite = (SettingNode)composite.getNextNode();
				 }
				 composite = (SettingNode)composite.getNextNode();
			 }
			 taskTree.root.removeAllChildren();
			 for(int i=0;i<size;i++){
				 SettingNode graphTask = mergedNodes.get(i);
				 String graphName = (String)graphTask.getUserObject();
				 // Statistics of restored groups are disabled until the control table is rebuilt.
				 if(graphTask.stats!=null){
					 graphTask.stats.enabled = false;
				 }
				 taskTree.root.add(graphTask);
				 int sizeMail = allMails.size();
				 
				 for(int j=0;j<sizeMail;j++){
					 SettingNode nodeMail =allMails.get(j);
					 if( ((String)nodeMail.getUserObject()).startsWith(graphName+"@")){
						 int countStatus = nodeMail.getChildCount();
						 while(countStatus>0){
							 graphTask.add((SettingNode)nodeMail.getChildAt(0)); 
							 countStatus--;
						 }
					 }
				 }
			 }		
			 mergedNodes.clear();
			 // The tree is redrawn and expanded once, after all groups are back.
			 taskTree.updateUI();
			 taskTree.expandAll();

			 allMails.clear();
		 }
	 }
	 /**
	  * Blocks on a warning dialog, then releases the dongle, sets the edition and user limit, and
	  * ends the process. It is static, so the license checks can call it before the frame is fully
	  * built.
	  */
	 public static void exitWithMessage(String msg){
		 
		 JOptionPane.showConfirmDialog(LicenseChecker.currentShell, msg, "Warnnig", JOptionPane.DEFAULT_OPTION);
	  	DongleLicense.release();
        LicenseState.edition = 0.3f;
        LicenseState.userLimit= 10;
        System.exit(0);
		 
	 }
	 /**
	  * Fills the second grid row: upper detail cards first, then lower detail cards. Every detail
	  * chart is given lowerDetailCards as its linked panel. Card "1" holds the type-1 chart and
	  * card "2" the type-2 chart of each pair.
	  */
	 public void buildDetailCharts(PanelMouseListener mouseListen){
		 this.upperDetailLayout = new CardLayout(0, 0);
			this.lowerDetailLayout = new CardLayout(0, 0);
			this.chartGrid.add(this.upperDetailCards);
			this.chartGrid.add(this.lowerDetailCards);
			detailUp1 = new RealtimeChart(1);
			detailUp2 = new RealtimeChart(2);
			ChartPanel chartPanel5 = detailUp1.createChartPanel( lowerDetailCards,mouseListen);
			ChartPanel chartPanel6 = detailUp2.createChartPanel( lowerDetailCards,mouseListen);
			this.upperDetailCards.setLayout(upperDetailLayout);
			this.upperDetailCards.add(chartPanel5,"1");
			this.upperDetailCards.add(chartPanel6,"2");
			this.upperDetailCards.addMouseListener(mouseListen);
			
			detailDown1 = new RealtimeChart(1);
			detailDown2 = new RealtimeChart(2);
			ChartPanel chartPanel7 = detailDown1.createChartPanel( lowerDetailCards,mouseListen);
			ChartPanel chartPanel8 = detailDown2.createChartPanel( lowerDetailCards,mouseListen);
			this.lowerDetailCards.setLayout(lowerDetailLayout);
			this.lowerDetailCards.add(chartPanel7,"1");
			this.lowerDetailCards.add(chartPanel8,"2");
			this.lowerDetailCards.addMouseListener(mouseListen);
	}
}
