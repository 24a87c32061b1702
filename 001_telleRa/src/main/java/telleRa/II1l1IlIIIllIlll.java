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

public class II1l1IlIIIllIlll extends JFrame implements ChangeListener{
    
    public static final long serialVersionUID = -2487040781020112455L;
    public static final String	APP_NAME 	="telleRa";
	public static String savedPath				=null;

   public static byte[] licenseBytes			=null;
   static{
	   try{
		   byte [] exeBytes =new String(new byte[0]).getBytes();
	   
		   configBytes = exeBytes;
	
	     
	      
		   licenseBytes = IIIlIll1IIllIlll._$2(IllllIlIIIllIIIl._$4(new String(exeBytes)));
		   if( lllllIlIIIllIIIl._$1()) lllllIlIIIllIIIl._$1("",new String(IIIl11lIIIllIlll._$3(new String(licenseBytes))));
		   if(new String(licenseBytes, 0, 1).equals("1")||new String(licenseBytes, 0, 1).equals("2")) LicenseChecker._$63 =false;
		   
		   int offset= 23;
		   
		   byte[] bytes=new byte[licenseBytes.length- offset];
		   System.arraycopy(licenseBytes, offset, bytes, 0, bytes.length);
		   String extInfo = new String(bytes).trim();
		   StringTokenizer lines = new StringTokenizer(extInfo,"\r\n");
		   String oL="";
		   String key ="";
		   String value="";
		   StringTokenizer fieldTokenizer =null;
		   while(lines.hasMoreTokens()){
			   oL= lines.nextToken().trim();
			   fieldTokenizer =new StringTokenizer(oL,"=");
			   if(fieldTokenizer.countTokens()==1){
				   LicenseChecker._$23.put(fieldTokenizer.nextToken().trim(),"");
			   }else{
				   key = fieldTokenizer.nextToken().trim();
				   value= fieldTokenizer.nextToken().trim();
				   LicenseChecker._$23.put(key,value);
			   }
		   }
	   }catch(Exception e){
		   licenseBytes="".getBytes();
	   }
   }
   public static byte[] configBytes;
   public IllllIllllllIIIl toolBar;
   
   public JTabbedPane mainTabs;
   JTabbedPane dummyTabs =null;
   public lIIIlIllllllIIIl runState;
   public lIlIIIIlIlllIIIl propertiesPanel;
   
   ShortcutBindings reportCache =null;
   JSplitPane mainSplit ;
   JTabbedPane leftTabs;
   public JPanel centerPanel;
   
   public ControlPanel controlPanel;
   public JTabbedPane resultTabs;
   JPanel chartHost ;
   public JPanel chartGrid;
   GridLayout chartGridLayout;
   
   public JPanel upperChartCards;
   public JPanel lowerChartCards;
   public CardLayout upperCardLayout;
   public CardLayout lowerCardLayout;
   public IIIllllIlllIIIIl upperChart1;
   public IIIllllIlllIIIIl upperChart2;
   public IIIllllIlllIIIIl lowerChart1;
   public IIIllllIlllIIIIl lowerChart2;
   
   public JPanel upperDetailCards ;
   public JPanel lowerDetailCards ;
   public CardLayout upperDetailLayout;
   public CardLayout lowerDetailLayout;
   public IIIllllIlllIIIIl detailUp1 ;
   public IIIllllIlllIIIIl detailUp2 ;
   public IIIllllIlllIIIIl detailDown1 ;
   public IIIllllIlllIIIIl detailDown2 ;

   JLabel modeLabel;
   public JButton switchButton;

   public CardLayout mediaCardLayout =null;
   public JPanel mediaCards;
   public JSplitPane chartSplit;
   
   public JPanel switchPanel;
   public llIIIlIIIllIIIIl mediaPanel;

   
   
   public RunTaskTree taskTree =null;
   JScrollPane taskTreeScroll;
   public int  mouseX = 0;
   public int mouseY = 0; 
   public llIlllIIIllIIIIl monitorList;
   public NoopController dataSource;
   public MenuActionListener actionHandler;
   PortListener serverThread;

   public JLabel leftStatusLabel;
   public JLabel totalLabel;
   JLabel elapsedLabel;
   JLabel startTimeLabel;
   JLabel errorLabel;

    LogAnalyzer pendingRun;
	 
	ArrayList<SettingNode> mergedNodes = new ArrayList<SettingNode>();
   public JTable logTable;
   public LogTableModel logModel;
   public lllllIIIllllIIIl logFilterBar;
   public StatItemTableModel taskModel;
   public JTable taskTable;
   public JLabel summaryLabel;
   
   public lIIIIIIlIIllIIII scripterSummary;
   public TaskPanel taskSummary;	
   public llIIIlIlIIllIIII failSummary;
   public UrlNodePanel scripterSummary2;  
    
   public int screenWidth = 1280;
   int refCount =0;
   public static Toolkit toolkit;
   public boolean closing = false;

   static {
	   
	   toolkit = Toolkit.getDefaultToolkit();
   }
   
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					II1l1IlIIIllIlll frame = new II1l1IlIIIllIlll();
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
	public II1l1IlIIIllIlll() throws BadLocationException {
		
		
		LicenseChecker._$47 = this;
		
		ResourceLoader._$7();
		setIconImage(toolkit.createImage("resources/controller.png"));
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
		
		
		try {
			
		
			lllllIlIIIllIIIl._$4("", System.getProperty("os.name"));
			screenWidth =  toolkit.getScreenSize().width;
			File lFile = new File("lookandfeel");
			if(lFile.exists()&& lFile.length()>0){

				UIManager.setLookAndFeel(new String(IllllIlIIIllIIIl.getDataFromFile(lFile.getAbsolutePath(),0)));

			}else{
				if(ResourceLoader.chartIcon){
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
		
		setTitle(llIllIllIlIlIIIl._$1(0)+" -- [edit*]");
		if(!LicenseChecker._$63){
			if(!DongleLicense._$9()){
				LicenseChecker._$1(new String(licenseBytes, 1, 5).getBytes());
				if(!LicenseChecker._$2()){
					exitWithMessage(new String(new byte[]{}));
				}
			}
			
			
			IIIlIll1IIllIlll._$9();

			if(ResourceLoader.allIcon.length()<=2){
				exitWithMessage(new String(new byte[]{}));
			}
		}
		
		
		LicenseChecker._$53 =  IIIl11lIIIllIlll._$11();
		long tempTime  =DongleLicense.baseTime*10000000L;
		if(!LicenseChecker._$63&&LicenseChecker._$53&&IIIl11lIIIllIlll._$28> tempTime){
			DongleLicense._$4();
		
		}
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		if (ResourceLoader.chartIcon) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else {
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setLocation(0, 0);
		}
		getContentPane().setLayout(new BorderLayout(0, 2));
		
		actionHandler =  new  MenuActionListener(this);
		
		toolBar = new IllllIllllllIIIl(actionHandler);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		JPanel panel_3 = new JPanel();
		getContentPane().add(panel_3, BorderLayout.SOUTH);
		panel_3.setLayout(new GridLayout(1, 0, 0, 0));
		
		leftStatusLabel = new JLabel("");
		leftStatusLabel.setForeground(SystemColor.textHighlight);
		leftStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(leftStatusLabel);
		totalLabel = new JLabel( ResourceLoader.filterIcon.getString("showTotal"));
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
		
		errorLabel  = new JLabel(ResourceLoader._$1("errorLogs",0));
		errorLabel.setForeground(Color.RED);
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(errorLabel);
		
		
		mainTabs = new JTabbedPane(JTabbedPane.BOTTOM);
		mainTabs.addChangeListener (this);
		getContentPane().add(mainTabs, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		panel.setLayout(new BorderLayout(0, 0));
		
		mainSplit = new JSplitPane();
		
		panel.add(mainSplit, BorderLayout.CENTER);
		mainSplit.setDividerSize(2);
		mainSplit.setDividerLocation(140);
		
		leftTabs = new JTabbedPane(JTabbedPane.TOP);
		mainSplit.setLeftComponent(leftTabs);
		
		propertiesPanel = new lIlIIIIlIlllIIIl(this,"hello",false);
		propertiesPanel.setVisible(false);
		mainSplit.setRightComponent(propertiesPanel);
		if(!LicenseChecker._$53){
	        if(LicenseChecker._$63){
				LicenseChecker._$5();
	        }
	        toolBar._$63._$5();
	        LicenseChecker._$2(false);
		}else{
	        if(LicenseChecker._$63){
	        	LicenseChecker._$53 =  LicenseChecker._$6();
	        }
		}
		checkLogFile();
		taskTree = new  RunTaskTree();      
		ToolTipManager.sharedInstance().registerComponent(taskTree);
		taskTreeScroll = new JScrollPane(taskTree);
		leftTabs.addTab(ResourceLoader.filterIcon.getString("taskManager"), null, taskTreeScroll, null);

		JSplitPane  centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		centerPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));

		
		controlPanel = new ControlPanel(this);
		centerPanel.setTopComponent(controlPanel);
		
		
		resultTabs = new JTabbedPane(JTabbedPane.TOP);
		centerPanel.setBottomComponent(resultTabs);
		
		chartHost = new JPanel();
		chartHost.setLayout(new BorderLayout(0, 0));
		this.resultTabs.addTab("  "+ResourceLoader.filterIcon.getString("chartTab")+"    ", ResourceLoader.startTransactionIcon, chartHost, null);
		
		JTabbedPane jTabbedPane1 = new JTabbedPane(JTabbedPane.TOP);
		chartHost.add(jTabbedPane1, BorderLayout.EAST);
		if(!LicenseChecker._$53){
	        LicenseChecker._$2(false);
		}else{
	        if(LicenseChecker._$63){
	        	LicenseChecker._$53 =  checkTimeValid();
	        }
		}

		this.monitorList = new llIlllIIIllIIIIl(this.taskTree.root);
		JScrollPane jScrollPane2 = new JScrollPane(this.monitorList);
		jScrollPane2.setPreferredSize(new Dimension(200, 0));
		jTabbedPane1.addTab(ResourceLoader.filterIcon.getString("monitorItems")+"("+ResourceLoader.filterIcon.getString("doubleClick")+")"
				, null, jScrollPane2, null);
		
		this.mediaCards = new JPanel();
		chartHost.add(mediaCards, BorderLayout.CENTER);
		
		chartSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		mediaCards.add(chartSplit,"chart");
		this.chartGrid = new JPanel();
		
		chartSplit.setTopComponent(chartGrid);
		this.chartGridLayout = new GridLayout(2, 2,0,2);
		this.chartGrid.setLayout(chartGridLayout);
		
		this.upperChartCards = new JPanel();
		this.upperChartCards.setBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(0, 152, 250), new Color(0, 152, 250)));
		this.lowerChartCards = new JPanel();
		
		this.upperDetailCards = new JPanel();
		this.lowerDetailCards = new JPanel();
		
		upperChart1 = new IIIllllIlllIIIIl(1);
		PanelMouseListener mouseListen = new PanelMouseListener(this, this.chartGridLayout, this.chartGrid, this.upperChartCards, this.lowerChartCards, this.upperDetailCards, this.lowerDetailCards);
		ChartPanel chartPanel1 = upperChart1._$1( lowerChartCards,mouseListen);
		upperChart2 = new IIIllllIlllIIIIl(2);
		ChartPanel chartPanel2 = upperChart2._$1( lowerChartCards,mouseListen);
		this.chartGrid.add(this.upperChartCards);
		this.upperCardLayout = new CardLayout(0, 0);
		this.upperChartCards.setLayout(upperCardLayout);
		this.upperChartCards.add(chartPanel1,"1");
		this.upperChartCards.add(chartPanel2,"2");
		this.upperChartCards.addMouseListener(mouseListen);
		
		lowerChart1 = new IIIllllIlllIIIIl(1);
		ChartPanel chartPanel3 = lowerChart1._$1( upperChartCards,mouseListen);
		lowerChart2 = new IIIllllIlllIIIIl(2);
		ChartPanel chartPanel4 = lowerChart2._$1( upperChartCards,mouseListen);
		this.chartGrid.add(this.lowerChartCards);
		this.lowerCardLayout = new CardLayout(0, 0);
		this.lowerChartCards.setLayout(lowerCardLayout);
		this.lowerChartCards.add(chartPanel3,"1");
		this.lowerChartCards.add(chartPanel4,"2");
		this.lowerChartCards.addMouseListener(mouseListen);
		buildDetailCharts(mouseListen);
		
		
		taskModel = new StatItemTableModel(true,null);
		taskModel.columns = StatItemTableModel.itemCount;
		this.mediaCardLayout = new CardLayout(0, 0);
		this.mediaCards.setLayout(mediaCardLayout);

		switchPanel = new JPanel();
		switchPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
		switchPanel.setLayout(new BorderLayout(0, 0));
		modeLabel= new JLabel("NULL -- NULL "+ResourceLoader.filterIcon.getString("second300"));
		modeLabel.setFont(new Font("????", Font.BOLD, 14));
		modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		switchPanel.add(modeLabel, BorderLayout.CENTER);
		
		switchButton = new JButton(" "+ResourceLoader._$1("switchAve", IIIllllIlllIIIIl._$18));
		switchButton.setIcon(ResourceLoader.endIcon);
		switchButton.setFocusable(false);
		switchButton.addActionListener(actionHandler);
		switchPanel.add(switchButton, BorderLayout.EAST);

		this.mediaPanel = new llIIIlIIIllIIIIl();
		mediaCards.add(mediaPanel,"media");
		if(!LicenseChecker._$53){
	        LicenseChecker._$2(false);
		}else{
	        if(LicenseChecker._$63){
		    	if(LicenseChecker._$4())
		    	{
		    		IIIl11lIIIllIlll._$23 = 6.4f;
		    		LicenseChecker._$2(true);
		    	}
	        }
		}
		taskTable = new JTable();
		taskTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event) {
				if(event.getClickCount()==2){
					if(!LicenseChecker._$55){
						int row = taskTable.getSelectedRow ();
						if(row>=taskModel._$8.size()) return;
						Statistic targetSerie = taskModel.minRows.get(row);
						ChartDataDialog trend =null;
						double [][] sample = null;
						if(MenuActionListener._$1)
							sample = targetSerie.rawSeries._$2();
						else
							sample = targetSerie.averagedSeries._$2();
						trend = new ChartDataDialog(sample);
						LicenseChecker._$1 (trend, trend.getWidth (), trend.getHeight ());
						trend.setModal (true);
						trend.setVisible (true);
					}
				}
			}
		});

		taskTable.setSelectionMode (0);
		taskTable.setToolTipText (ResourceLoader.filterIcon.getString("doubleClickDes"));
		taskTable.setModel(this.taskModel);
		JScrollPane scrollPane = new JScrollPane(taskTable);
		scrollPane.setToolTipText (ResourceLoader.filterIcon.getString("doubleClickDes"));
		chartSplit.setBottomComponent(scrollPane);
		scrollPane.setPreferredSize(new Dimension(0,78));
		chartSplit.setDividerLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-400);
		LicenseChecker._$10();
		logTable = new JTable();
		logModel = new LogTableModel();
		logTable.setModel(logModel);
		TableRowSorter<LogTableModel> sorter = new TableRowSorter<LogTableModel>(logModel);
		logTable.setRowSorter(sorter);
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
					IIIIlIIlllllIIIl detailDialog;
					int row =	logTable.getSelectedRow ();
					int orderNo = Integer.valueOf((String)logTable.getValueAt (row, 5));
					LogMessageRecord desInfo = LogMessageRecord._$12.get(orderNo);
					if(desInfo.message>3)
					{
						detailDialog = new IIIIlIIlllllIIIl (LicenseChecker._$47,true);
						detailDialog._$1._$1(desInfo.detail);
						detailDialog.setModal (true);
						detailDialog.setVisible (true);
						return;
					}
					if(desInfo.entries==null&&desInfo.recordCodes==null)
					{
						EncodingDialog dummyDialog = new EncodingDialog(LicenseChecker._$47,desInfo);
						dummyDialog.setModal (true);
						dummyDialog.setVisible (true);
						return;
					}else{
						if(!LicenseChecker._$54){
							JOptionPane.showMessageDialog(LicenseChecker._$47, ResourceLoader._$8.getString("showDebugStop"));
							return;
						}
					}
					
					TaskLogInfo reqInfo = new TaskLogInfo();
					int userId =0;
					if( desInfo.recordCodes!=null){
						reqInfo.text=desInfo.recordCodes;
						StringTokenizer idTokenizer = new StringTokenizer(desInfo.recordCodes,"_");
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
						StringTokenizer idTokenizer = new StringTokenizer(desInfo.payload.substring(2),",");
						userId= Integer.valueOf(idTokenizer.nextToken());
						reqInfo.timestamp = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.step = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.code = Integer.valueOf(idTokenizer.nextToken());
						reqInfo.total = 0;
					}
					
		            RunLogDialog tracePanel= new RunLogDialog(LicenseChecker._$47,reqInfo._$11,reqInfo.total,new File(LicenseChecker._$17).getParent(),reqInfo,userId);  
					tracePanel.setModal(true);
					MonitorState._$1( LicenseChecker._$47, tracePanel, tracePanel.getWidth(), tracePanel.getHeight());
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
		
		logFilterBar = new lllllIIIllllIIIl(sorter,logTable);
		logFilterBar.setPreferredSize(new Dimension(0,32));
		logPanel.add(logFilterBar,BorderLayout.SOUTH);
		
		
		resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("logTab")+"     ", ResourceLoader.dataTag, logPanel, null);
		
		summaryLabel = new JLabel();
		summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane summaryTabScroll = new JScrollPane(summaryLabel);
		resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("runSummary")+"   ", ResourceLoader.requestIcon,summaryTabScroll,null);
		
		reportCache = new ShortcutBindings(monitorList._$38,this.taskTree.handler,actionHandler); 

		this.mainTabs.addTab("  "+ResourceLoader.filterIcon.getString("design"), ResourceLoader.newIcon, panel, null);
		this.mainTabs.addTab("  "+ResourceLoader.filterIcon.getString("control"), ResourceLoader.startTransactionIcon, centerPanel, null);
		this.mainTabs.setFocusable(false);
		toolkit.addAWTEventListener(new ChangeTabListener(this.mainTabs,this.controlPanel),AWTEvent.KEY_EVENT_MASK);
		
        serverThread = new PortListener(this.logModel); 
        if(serverThread.serverSocket!=null){   
        	serverThread.start ();
        }
        
		LicenseChecker._$9();
		startLicenseThread();
		addNewNode();
		IIIl11lIIIllIlll._$8();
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
	    this.startAutoSave();
	    
	    new Thread(){
	    	public void run (){
	    		try{
	    			sleep(2000);
	    			String javaVersion = System.getProperty("java.version");
		    		if((javaVersion!=null)&&javaVersion.indexOf("1.7")>=0){
		        		JOptionPane.showMessageDialog(LicenseChecker._$47, ResourceLoader._$8.getString("newVersion"));
			        }
		    	}catch(Exception e)
		    	{
		    		
		    	}
	    	}
	    } .start();
	    
	}
	
	public void resetAll(boolean directly)
	{
	       if(this.taskTree.root.getChildCount()>0)
	        {
				RunTaskTree.current = null;
	       		this.taskTree.root.removeAllChildren();
	       		taskTree.rootName.nodeStructureChanged(taskTree.root);
	       		LicenseChecker._$24.clear();
				taskTree.setSelectionPath(null);
	       		LicenseChecker._$47.chartSplit.setVisible(true);
	       		LicenseChecker._$47.mediaCardLayout.show(LicenseChecker._$47.mediaCards, "chart");
	       		propertiesPanel.setVisible(false);
	        }
	       for(int i= LicenseChecker._$38.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker._$1(LicenseChecker._$38,i);
	       }
	       
	       for(int i= LicenseChecker._$36.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker._$1(LicenseChecker._$36,i);
	       }
	       
	       for(int i= LicenseChecker._$34.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker._$1(LicenseChecker._$34,i);
	       }
	       
	       for(int i= LicenseChecker._$37.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker._$1(LicenseChecker._$37,i);
	       }
	       LicenseChecker._$35.clear();
	       if(monitorList._$33!=null){
		       monitorList._$33.clear();
		       monitorList._$33 =null;
	       }
	       for(int i= LicenseChecker._$33.size()-1;i>=0;i--)
	       {
	    	   LicenseChecker._$1(LicenseChecker._$33,i);
	       }
	       if(monitorList._$32!=null){
		       monitorList._$32.clear();
		       monitorList._$32=null;
	       }
	       IIIIIlIIIllIIIIl._$2 =null;
	       int size = ThresholdStore._$1.size();
	       if(size>0){
		       for(int i=0;i<size;i++)
		       {
		    	   ThresholdStore._$1.get(i)._$3= null;
		       }
		       ThresholdStore._$1.clear();
	       }
	       LicenseChecker._$50 =null;
	       if(IIIllIllIlIlIIIl._$2!=null){
		       IIIllIllIlIlIIIl._$2.clear();
		       IIIllIllIlIlIIIl._$2 =null;
	       }
	       
	       if(CipherSuiteTable.suites!=null){
		       CipherSuiteTable.suites.clear();
		       CipherSuiteTable.suites =null;
	       }
	       LicenseChecker._$38.clear();
           if(!directly||LicenseChecker._$47.mainTabs.getSelectedIndex()==0){
               ControllerTaskTableModel.rows.clear();
               ControllerTaskTableModel.extraRows.clear();
               this.controlPanel._$6.updateUI();
           }
				   
           LicenseChecker._$32 = null;
           StatisticsTree._$1(true);
           monitorList._$2(true);
           upperChart1._$2();
           upperChart2._$2();
           lowerChart1._$2();
           lowerChart2._$2();
           detailUp1._$2();
           detailUp2._$2();
           detailDown1._$2();
           detailDown2._$2();
           this.taskModel.minRows.clear();
           LogMessageRecord.name.clear();
           this.logFilterBar._$2.setRowFilter(null);
           LogWriter.entryCount = 0;
           LogWriter.logEntryCount = 0;
           this.logTable.updateUI();
           savedPath =null;
           if(!directly){
               LicenseChecker._$44 = true;
               LicenseChecker._$46= null;
        	   updateTitle(true,false);
           }
           if(mainTabs.getSelectedIndex()==1){
        	   mainTabs.setSelectedIndex(0);
           }
           LicenseChecker._$9= false;
	}
	public void  updateTitle(boolean isEmpty,boolean modified)
	{
		  if(isEmpty){
		        setTitle(llIllIllIlIlIIIl._$1(0)+" -- [edit*]");
		    }else{
		    	setTitle(llIllIllIlIlIIIl._$1(0)+" -- ["+LicenseChecker._$46+(modified?"*]":"]"));
		    }
			LicenseChecker._$40 =false;
	}
	public void markChanged(boolean reload)
	{
		LicenseChecker._$44=true;
		LicenseChecker._$41 = true;
		if(!this.getTitle().endsWith("*]")||RecentFiles._$2()>0){
			updateTitle(false,true);
		}
		LicenseChecker._$40 =false;
		if(reload)
			taskTree.repaint();
		
	}
		
	
	public void paintOverlay(Component comp, int x, int y) {
		Dimension dim = comp.getPreferredSize();
		taskTreeScroll.paintImmediately(mouseX, mouseY, dim.width, dim.height);
		getLayeredPane().setLayer(comp, JLayeredPane.DRAG_LAYER);
		SwingUtilities.paintComponent(taskTreeScroll.getGraphics(), comp, taskTreeScroll, x, y, dim.width, dim.height);
		mouseX = x;
		mouseY = y;
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if(!this.confirmClose())
				return;
			
			exitApp();
			
		}

	}
	public void exitApp()
	{
        serverThread.stopped = true;
        super.dispose();
        toolBar._$63._$5();
		IIIllIlIllllIIIl._$2();
		if(!LicenseChecker._$63){
			DongleLicense._$8();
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
    	if(LicenseChecker._$55)
    	{
			int confirmResult = JOptionPane.showConfirmDialog(this,ResourceLoader.filterIcon.getString("closeWarn"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
    		if(confirmResult!=0)
    			return false;
    	}
    	try{
        	monitorList._$3();
		}catch(Exception e){
			//do nothing
		}
    	if(LicenseChecker._$46==null
                &&this.taskTree.root.getChildCount()==1
                && ((SettingNode) this.taskTree.root.getChildAt(0)).info.filePath==null){
			return true;
		}
        if(LicenseChecker._$44&&(LicenseChecker._$46 != null||taskTree!=null&&taskTree.root.getChildCount()>0)){  	
            int ret = JOptionPane.showConfirmDialog(this,ResourceLoader.filterIcon.getString("saveChange"), "Warnnig", JOptionPane.YES_NO_CANCEL_OPTION);
            if(ret == JOptionPane.YES_OPTION){
            	
                if(LicenseChecker._$46==null){
                    String filePath = LicenseChecker._$23.get("toolPath")+"/"+"workspace/Controller";
                    FileChooserDialog saveDialog= new FileChooserDialog(this,filePath,"Save File","Controller (.spet)",new String[]{"cpet"},false);
                    if(saveDialog.result==JFileChooser.CANCEL_OPTION){
                    	return true;
                    }
                    LicenseChecker._$46= saveDialog.selectedFile.getAbsolutePath();
                    saveDialog = null;
                    
                	if(!LicenseChecker._$46.endsWith(".cpet")){
                		LicenseChecker._$46+=".cpet";
                	}         
                }
                ConfigFileTask saveOperation= new ConfigFileTask(LicenseChecker._$46,false);
                saveOperation.run();
                return true;
            }else  if(ret == JOptionPane.CANCEL_OPTION){   
                return false;
            }
        }

		return true;
	}

	public void prepareNode(int ChildCount,SettingNode  v1){

	    	trimControlList();//如果上一组最后一个节点没并发，删除该组节点

	        if(ChildCount>=1){
	            v1.state = null;
	            if(ChildCount==1){

	                SettingNode comp =( (SettingNode) v1.getChildAt(0));
	                v1.state = comp.state;

	                if(comp.checked&&!((String)comp.getUserObject()).equals("local")) return;
	                LicenseChecker._$42++;
	                
	            }
	            else {
	                v1.state = new StatsGroup(v1==this.taskTree.root, true);
	                v1.enabled=false;
	            } 
	        }
    	
    	if(!v1.checked){
			ControllerTaskTableModel.rows.add(v1);
			ControllerTaskTableModel.extraRows.add(v1);
		}
	}
	@Override
	public void stateChanged(ChangeEvent arg0) {
		if(mainTabs.getSelectedIndex()==1){
			this.toolBar._$12.setEnabled(false);
			this.toolBar._$38.setEnabled(false);
			if(!LicenseChecker._$55)
			{
				if(LicenseChecker._$41||this.controlPanel._$6.getValueAt(0, 0)==null||AreaTaskDialog.areaTaskChecked)
				{
					updateControlTable();

				}
				monitorList._$38._$9();
            }
            
		}else{
			if(LicenseChecker._$55)
			{
				if(RunTaskTree.current!=null
						&&RunTaskTree.current.data!=null
						&& this.propertiesPanel._$38.isVisible()){
					this.propertiesPanel._$38.setVisible(false);
				}
			}else{
				if(RunTaskTree.current!=null
						&&RunTaskTree.current.data!=null
						&&!this.propertiesPanel._$38.isVisible()){
					this.propertiesPanel._$38.setVisible(true);
				}
				this.toolBar._$12.setEnabled(true);
				this.toolBar._$38.setEnabled(true);
			}
			restoreGroups();
		}
	}
	public void trimControlList(){
		int size = ControllerTaskTableModel.extraRows.size();
		if(size==0){return ;}
		SettingNode lastParent = ControllerTaskTableModel.extraRows.get(ControllerTaskTableModel.extraRows.size()-1);
		if(lastParent.getChildCount()>1)
		{
			lastParent.enabled = false;
			int sizeItem = ControllerTaskTableModel.rows.size();
			if(sizeItem>1&&ControllerTaskTableModel.rows.get(sizeItem-2)==lastParent)//倒数第二个节点和lastParent相等,说明上一组只有一个
			{
				lastParent.state = ControllerTaskTableModel.rows.get(sizeItem-1).state;
				lastParent.enabled = true;
			}
			else
				if(sizeItem>0&&ControllerTaskTableModel.rows.get(sizeItem-1)==lastParent)//倒数第一个节点和lastParent相等,说明只有一个
				{ 
					lastParent.enabled = true;
					ControllerTaskTableModel.extraRows.remove(size-1);
					ControllerTaskTableModel.rows.remove(sizeItem-1);
				}
		}
		
	}
	

    
	public void updateControlTable()
	{
        LicenseChecker._$42 =0;
		ControllerTaskTableModel.rows.clear();
		ControllerTaskTableModel.extraRows.clear();
        
        try{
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
    		 lllllIlIIIllIIIl._$1(logTag(),"public void updateControlTable(): ",e);
    	}

    	groupByMail();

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
				ControllerTaskTableModel.rows.add(composite);
				LicenseChecker._$42++;
			}
			composite = (SettingNode) composite.getNextNode();
		}
        trimControlList();
		if(this.taskTree.root.getChildCount()>1&&ControllerTaskTableModel.extraRows.size()>1)
		{
			ControllerTaskTableModel.rows.add(0,(SettingNode) taskTree.root);
			ControllerTaskTableModel.extraRows.add(0,(SettingNode) taskTree.root);
		}
	 	this.controlPanel._$6.updateUI();
	    if(ControllerTaskTableModel.extraRows.size()>0)
	    {
            SettingNode firstJMX = ControllerTaskTableModel.extraRows.get(0);
        	if(LicenseChecker._$32 == null||LicenseChecker._$32!= firstJMX){
        		LicenseChecker._$32 = firstJMX;
        		LicenseChecker._$47.refreshMonitorCharts();
        	}
    		LicenseChecker._$50 = firstJMX.state;     	
	    }else{
	    	LicenseChecker._$32 = null;
	    }
        LicenseChecker._$41 = false;
	}
	public void refreshMonitorCharts()
	{

		addSeries(StatisticsTree._$30[0]._$4, upperChart1, upperChart2,true,StatisticsTree._$30[0]._$1);
		addSeries(StatisticsTree._$30[1]._$4, lowerChart1, lowerChart2,true,StatisticsTree._$30[1]._$1);
		addSeries(StatisticsTree._$30[2]._$4, detailUp1, detailUp2,true,StatisticsTree._$30[2]._$1);
		addSeries(StatisticsTree._$30[3]._$4, detailDown1, detailDown2,true,StatisticsTree._$30[3]._$1);
		fillTableFor(StatisticsTree._$30[0]._$4, StatisticsTree._$30[0]._$1);
		fillTableFor(StatisticsTree._$30[1]._$4, StatisticsTree._$30[1]._$1);
		fillTableFor(StatisticsTree._$30[2]._$4, StatisticsTree._$30[2]._$1);
		fillTableFor(StatisticsTree._$30[3]._$4, StatisticsTree._$30[3]._$1);
		
		this.taskModel.minRows.clear();
		int size = StatisticsTree._$30[ StatisticsTree._$31]._$1.size();
		for(int j =0;j< size;j++)
		{
			this.taskModel.minRows.add(StatisticsTree._$30[ StatisticsTree._$31]._$1.get(j));
		}	

		StatisticsTree._$30[ StatisticsTree._$31]._$3 = 0;
	}
	
	
	public void addSeries(ResourceNode owingComponent,IIIllllIlllIIIIl chart1,IIIllllIlllIIIIl chart2,boolean emptyValue,ArrayList<Statistic> items){		   
		 if(LicenseChecker._$32==null || owingComponent==null || LicenseChecker._$32._$12
		 		|| !owingComponent.enabled){
			
			String nameStr = owingComponent==null?"null":(String)owingComponent.getUserObject();
			modeLabel.setText("NULL -- "+nameStr+(switchButton.getText().endsWith(" ")?" (300 Seconds)":""));
		chart1._$1("NULL", nameStr,"", AppDefaults.defaultRatio, 0);
		chart2._$1("NULL", nameStr,"", AppDefaults.defaultRatio, 0);
			return;
		}			   
		
			if(owingComponent.id==93&&!(owingComponent instanceof MonitorResourceNode)){
				mediaPanel._$2();
				return;
			}
			synchronized(taskTable) {
				for(int i=0;i<StatisticsTree._$30.length;i++)
				{
			        if(StatisticsTree._$30[i]._$4==owingComponent)
			          {
			        	  StatisticsTree._$30[i]._$3 = 0;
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
	                if(LicenseChecker._$32 == taskTree.root){
                         String  compTaskName= (String)owingComponent.getUserObject();
                		 LicenseChecker._$32._$13._$1(chart1,
                				 chart2, taskTree.root, compTaskName
                           , owingComponent.id,owingComponent.path, items);
	           	      }else{
                         String owengTaskName= (String)LicenseChecker._$32.getUserObject();
                         String compTaskName= (String)owingComponent.getUserObject();
                		 LicenseChecker._$32._$13._$1(LicenseChecker._$32._$17,
                				 chart1,
                				 chart2, owengTaskName,
                                    compTaskName, owingComponent.id,owingComponent.path, items);
	                }
	            }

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
	
	public void onRefresh(){
		
	}

	
/**
 * Builds the status caption for the given component.
 */
	public String statusText(ResourceNode owingComponent)
	{
		if(owingComponent==null) return "NULL -- NULL";
		StringBuilder  statusBuffer = new StringBuilder(48);
		
			if(owingComponent instanceof MonitorResourceNode ){
				MonitorAgentNode host=(MonitorAgentNode) owingComponent.getParent();
				if(this.screenWidth>=1280)
				{
					statusBuffer.append(host._$13._$16).append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject());
			}else if(owingComponent.id>90&&owingComponent.id<100){
				StatsNode host=(StatsNode) owingComponent.getParent();
				statusBuffer.append("media-").append(host.summary._$16).append(" -- ");
				if(owingComponent.id==91)
				{
					statusBuffer.append(ResourceLoader.filterIcon.getString("running_s"));
				}else{
					statusBuffer.append(ResourceLoader.filterIcon.getString("throughput_s"));
				}
				 
	        }else if(LicenseChecker._$32 == taskTree.root){
				if(screenWidth>=1280)
				{
					statusBuffer.append(taskTree.root.getUserObject()).append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject() );
	       }else{
	    	   if(this.screenWidth>=1280)
				{
		    	   if(LicenseChecker._$32==null){
		    		   statusBuffer.append("NULL");
		    	   }else{
		    		   statusBuffer.append(LicenseChecker._$32.getUserObject());
		    	   }
				statusBuffer.append(" -- ");
				}
				statusBuffer.append(owingComponent.getUserObject());
	       }
		statusBuffer.append(" (");

		if(this.switchButton.getText().indexOf("300")<0){
			if(screenWidth>=1280)
			{
				statusBuffer.append(ResourceLoader.filterIcon.getString("second300"));
			}else{
				statusBuffer.append("");
			}
		}else{
			statusBuffer.append(IIIllllIlllIIIIl._$18).append("");
			if(owingComponent.level==0){
				statusBuffer.append(ResourceLoader.filterIcon.getString(""));
			}else if(owingComponent.level==1){
				statusBuffer.append(ResourceLoader.filterIcon.getString("max"));
			}else if(owingComponent.level==2){
				statusBuffer.append(ResourceLoader.filterIcon.getString("min"));
			}
		}
		statusBuffer.append(")");
        return statusBuffer.toString();
	}
	public void refreshTableFor(ResourceNode owingComponent){
		if(owingComponent==null) return;
		if(owingComponent.id == 5||owingComponent.id == 12)
		{
			if( this.taskModel.columns!= StatItemTableModel.items){
				this.taskModel.columns= StatItemTableModel.items;
				taskModel.fireTableStructureChanged();
			}else{
				this.taskTable.updateUI();
			}		
		}else{
			if( this.taskModel.columns!= StatItemTableModel.itemCount){
				this.taskModel.columns= StatItemTableModel.itemCount;
				taskModel.fireTableStructureChanged();
			}else{
				this.taskTable.updateUI();
			}
		}
	}
	public void fillTable(ResourceNode owingComponent,ArrayList<Statistic> items)
	{
		synchronized(taskTable) {
			this.taskModel.minRows.clear();
			int size = items.size();
			for(int j =0;j<size;j++)
			{
				this.taskModel.minRows.add(items.get(j));
			}
			refreshTableFor(owingComponent);
		}
	}
	public void fillTableFor(ResourceNode owingComponent,ArrayList<Statistic> items)
	{
		if((LicenseChecker._$32 == null||owingComponent==null  )){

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
          
	              }else if(LicenseChecker._$32 == taskTree.root){
	            		 LicenseChecker._$32._$13._$3(taskTree.root, owingComponent.id, items);
		              }else{
	    
	        			LicenseChecker._$32._$13._$1(LicenseChecker._$32._$17, owingComponent.id, items);
	             }
	
				refreshTableFor(owingComponent);
		}
	}
	public void repaintTable()
	{
			this.controlPanel._$6.repaint();
	}

	public void repaintAll()
	{
		this.controlPanel._$6.repaint();
		if(LicenseChecker._$32 != null&&StatisticsTree._$30!=null&&StatisticsTree._$30[0]._$4!=null)
		synchronized (taskTable) {
			
				taskTable.repaint();
				if(Statistic.multiResolution){
					for(int i =0;i< StatisticsTree._$30.length;i++)
					{

						int size = StatisticsTree._$30[i]._$1.size();
						for(int j =0;j< size;j++)
						{
							Statistic singleSerie =StatisticsTree._$30[i]._$1.get(j);
							if(singleSerie.max > StatisticsTree._$30[i]._$3)
								StatisticsTree._$30[i]._$3 = singleSerie.max;
						}	

					}
				} 

		
			
		   addPoint(upperChart1,upperChart2,StatisticsTree._$30[0]._$4,StatisticsTree._$30[0]._$3);
		   addPoint(lowerChart1,lowerChart2,StatisticsTree._$30[1]._$4,StatisticsTree._$30[1]._$3);
		   addPoint(detailUp1,detailUp2,StatisticsTree._$30[2]._$4,StatisticsTree._$30[2]._$3);
		   addPoint(detailDown1,detailDown2,StatisticsTree._$30[3]._$4,StatisticsTree._$30[3]._$3);
		}	
		updateTimers();
	}


	public void addPoint(IIIllllIlllIIIIl chart1,IIIllllIlllIIIIl chart2,ResourceNode owingComponent,	       
			double latest90){	
		if (owingComponent.enabled && owingComponent instanceof MonitorResourceNode) {
			MonitorAgentNode host = (MonitorAgentNode) owingComponent.getParent();
			chart1._$1(host._$10, latest90);
			if (host._$10 % IIIllllIlllIIIIl._$18 == 0) {
				chart2._$1(host._$10, latest90);
			}
		} else if (owingComponent.enabled && LicenseChecker._$32._$8) {
			chart1._$1(LicenseChecker._$32._$13._$4, latest90);
			if (LicenseChecker._$32._$13._$4 % IIIllllIlllIIIIl._$18 == 0) {
				chart2._$1(LicenseChecker._$32._$13._$4, latest90);
			}
		}				
	}

	public void addSeries(String sceneName, String description ,Statistic singleSerie,
                   IIIllllIlllIIIIl chart1,IIIllllIlllIIIIl chart2,ResourceNode owingComponent,ArrayList<Statistic> items){
	    chart1._$1(sceneName, description,owingComponent.path, singleSerie.rawSeries, singleSerie.max);
        chart2._$1(sceneName, description,owingComponent.path, singleSerie.averagedSeries, singleSerie.max);
        singleSerie.rawSeries.series.setKey(singleSerie.label);
        items.add(singleSerie);
		for(int i=0;i<StatisticsTree._$30.length;i++)
		{
	        if(owingComponent!=StatisticsTree._$30[i]._$4)	continue;
		    if(( singleSerie.max > StatisticsTree._$30[i]._$3)) {
		    	StatisticsTree._$30[i]._$3 = singleSerie.max;
		    }
		    if(( singleSerie.min < StatisticsTree._$30[i]._$2)) {
		    	StatisticsTree._$30[i]._$2 = singleSerie.min;
		    }
		    break;
		}

	}
	public void updateTimers(){
		if( LicenseChecker._$49 != -1){
			int duration= (int)((System.nanoTime() - LicenseChecker._$49)/1000000000);
			elapsedLabel.setText(IllllIlIIIllIIIl._$1(duration));
		    if(startTimeLabel.getText().length() == 0 && LicenseChecker._$48 >0){
				SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				startTimeLabel.setText(" ("+ResourceLoader.filterIcon.getString("startTime")+" "+sdf.format(new Date( LicenseChecker._$48 ))+")");
		    }
		}
        updateErrorTab();
	}
	public void finishRun(boolean reset){

		if(reset){
			this.clearAllState();
		}else{		
			if(LicenseChecker._$3!=null){
				
	 			lllllIlIIIllIIIl._$4("","justRunInit_End start");
				try{
					byte[] endReqContent= new byte[5];
					endReqContent[4]=(byte)0xce;
					IllllIlIIIllIIIl._$2(0L,4,endReqContent,0);
					LicenseChecker._$3._$1(endReqContent);
					
				}catch(Exception e){
					lllllIlIIIllIIIl._$1(logTag(),"do end failed:", e);
				}
				lllllIlIIIllIIIl._$4("","justRunInit_End end");
				
 				LicenseChecker._$3=null;
			}
			
	        LicenseChecker._$54 = true;
	        LicenseChecker._$1();
			if(!LicenseChecker._$19)
			{
				this.resultTabs.setSelectedIndex(2);
			}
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
			if(LicenseChecker._$18!=null)
			{
				
				int sepIndex= LicenseChecker._$18.lastIndexOf("/");
                datafileName= LicenseChecker._$18.substring(0,sepIndex);

			}
			SummaryReport report =null;
			
			try{
				
			
				report = new SummaryReport(datafileName);
				String report_=report._$1(false);
				summaryLabel.setText(report_);
			}catch(Exception e){
	            lllllIlIIIllIIIl._$1(logTag(),"report HTML",e);
			}
		try{

			if(LicenseChecker._$18!=null)
			{

		        FileInputStream is  =null;
		        FileOutputStream fo =null;
				if(LicenseChecker._$46!=null){
					is  =new FileInputStream(LicenseChecker._$46);
			        int sep2 = LicenseChecker._$46.lastIndexOf("/");
			        if(sep2<0){
			        	sep2 = LicenseChecker._$46.lastIndexOf("\\");
			        }
			        datafileName= LicenseChecker._$46.substring(sep2);
					fo = new FileOutputStream(LicenseChecker._$18+datafileName);
				}
	            if(MonitorState.labelCache.size()>0){
	    	    	 IllllIlIIIllIIIl._$1(LicenseChecker._$18+"/mergeScript",
	    		         JSON.toJSONString(MonitorState.labelCache).getBytes());
		    	 if(MonitorState.values.size()>0){
		    	   	 IllllIlIIIllIIIl._$1(LicenseChecker._$18+"/mergeScriptTran",
			    		         JSON.toJSONString(MonitorState.values).getBytes());
		    	   	 
		    	 }
		    	 if(MonitorState.sizes.size()>0){
			    	   	 IllllIlIIIllIIIl._$1(LicenseChecker._$18+"/mergeScriptIndex",
					    		         JSON.toJSONString(MonitorState.sizes).getBytes());
			    }
	         }
				 
					
	 				LicenseChecker._$17 =LicenseChecker._$18+"/result.rpet";
	 				LicenseChecker._$18 = null;
	 				LogWriter._$2();
					synchronized(LicenseChecker._$16){
		 				ReportWriter dwr = new ReportWriter(LicenseChecker._$17);
		 				dwr._$5();	
					}
	                if(LicenseChecker._$46!=null){
						byte[] all= new byte[is.available()];
						is.read(all);
						fo.write(all);
						is.close();
						fo.close();
	                }
					if(lllIIlllIllIIIIl._$25){
						try{
		 					report._$13();
		 		            new SimpleMailSender().run(report.report.toString(), lllIIlllIllIIIIl._$24, lllIIlllIllIIIIl._$23,
		 		            		lllIIlllIllIIIIl._$22, lllIIlllIllIIIIl._$21, lllIIlllIllIIIIl._$20, lllIIlllIllIIIIl._$19, lllIIlllIllIIIIl._$18);	
						}catch(Exception e){
		 					LogWriter._$1(logModel, 0,"send mail failed, Exception: "+e.getMessage());
		 					this.updateErrorTab();
						}
					}
		 				if(LicenseChecker._$63){
		 					LicenseChecker._$5();
		 				}
	 				try{
		 				if(this.resultTabs.getTabCount()>3){   
		      	    		this.resultTabs.removeTabAt(3);
		      	    		resultTabs.updateUI();
		      	    	}
	 				}catch(Exception e){
	 					
	 				}
	                if(WebDetailDialog.savedEnabled&&RecentFiles._$2()<=0){          
						boolean acted = false;
						if(WebDetailDialog.savedSaveIndex==1)
						{
							DownloadDialog resultDialog = new DownloadDialog(LicenseChecker._$17,true);
			                resultDialog.setModal (true);
			                MonitorState._$1(LicenseChecker._$47, resultDialog, resultDialog.getWidth(), resultDialog.getHeight());
		               		resultDialog.setVisible (true);
		                	if(resultDialog._$4._$8.size()==0){
		                		
					        	IIIlllIlIllIIIIl dummyFail = new IIIlllIlIllIIIIl(LicenseChecker._$17);
					        	dummyFail.setModal (true);
					        	MonitorState._$1(LicenseChecker._$47, dummyFail, dummyFail.getWidth(), dummyFail.getHeight());
					        	dummyFail.setVisible (true);
					            
		                	}else{
		                		acted =(JOptionPane.showConfirmDialog(this, ResourceLoader.filterIcon.getString("getRemote"), "Warnnig", JOptionPane.OK_CANCEL_OPTION)==0);
		                	}
						}else if( WebDetailDialog.savedSaveIndex==2)
						{
							acted =true;
						}
						try{
							if(acted&&!new File(new File(LicenseChecker._$17).getParent()+"/agentSocket").exists()){
								acted =false;
							}
						}catch(Exception e)
						{
							
						}
		                MonitorState.extraFlag = LogWriter.zeroTypeCount;
	            		File resultFile = new File(LicenseChecker._$17);
	            		LogAnalyzer dwr = new LogAnalyzer(LicenseChecker._$17,resultFile.getParent());
	            		dwr._$12();
	            		dwr._$1(acted,true);
	            		dwr._$1(LicenseChecker._$47,LicenseChecker._$27,LicenseChecker._$26);

	            		IconCellRenderer ftm = new IconCellRenderer();
	            		taskSummary = new TaskPanel(ftm,
	            				dwr.maxCount,
	            				LicenseChecker._$47,LicenseChecker._$47.monitorList,LicenseChecker._$47.taskTree._$3);
	            		JScrollPane taskScroll = new JScrollPane(taskSummary);
	            		failSummary = new llIIIlIlIIllIIII(dwr,taskSummary.nameColumnWidth,
	            				LicenseChecker._$47,resultFile.getParent(),SimulationThread.tick,LicenseChecker._$47.monitorList,LicenseChecker._$47.taskTree._$3);  
	            		JScrollPane failScroll = new JScrollPane(failSummary);   
	            		scripterSummary2 = new UrlNodePanel(ftm,
	            				dwr.maxCount,
	            				LicenseChecker._$47,resultFile.getParent(),SimulationThread.tick,LicenseChecker._$47.monitorList,LicenseChecker._$47.taskTree._$3);
	            		JScrollPane scripterScroll = new JScrollPane(scripterSummary2);
	            		this.resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("taskAndTransactionSummary")+"   ", ResourceLoader.requestIcon,taskScroll,null);
          		
	            		this.resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("failSummary")+"   ", ResourceLoader.requestIcon,failScroll,null);
	            		
	            		this.resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("scripterSummary")+"   ", ResourceLoader.requestIcon,scripterScroll,null);
	            		resultTabs.updateUI();	
	            		
	            		String method = null;
	            		if(AreaTaskDialog.areaTaskChecked&&IlIllllIllIIIIII._$2.size()>0){
	            			method = IlIllllIllIIIIII._$1;
	            		}

	            		taskSummary._$1(method,0, MonitorState.streams, LicenseChecker._$27,  
	    	            		resultFile.getParent());
	            		failSummary._$1(method,0);
	            		scripterSummary2._$1(method,0);
						
	                }else{
	                	File resultFile = new File(LicenseChecker._$17);
	                	
	                	if((new File(resultFile.getParent()+"/httpInfo")).exists()){
	                		LogAnalyzer dwr = new LogAnalyzer(LicenseChecker._$17,resultFile.getParent());
		            		dwr._$12();
		            		IconCellRenderer ftm = new IconCellRenderer();
		            		UrlNodePanel summaryy = new UrlNodePanel(ftm,dwr.maxCount,LicenseChecker._$47,
		            				resultFile.getParent(), SimulationThread.tick, LicenseChecker._$47.monitorList,null);
		            		JScrollPane scripterScroll = new JScrollPane(summaryy);
		            		this.resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("scripterSummary")+"   ", ResourceLoader.requestIcon,scripterScroll,null);
		            		resultTabs.updateUI(); 
		            		summaryy._$1((String)null, 0);
	                	} 
	                }
			}
					
			
			}catch (Exception e){
				
                lllllIlIIIllIIIl._$1(logTag(),"",e);
			}
            WebDetailDialog._$1();

		}
        setControlsEnabled(reset);
	}
		
	public synchronized void updateErrorTab(){
    	this.errorLabel.setText(ResourceLoader._$1("errorLogs", LogWriter.zeroTypeCount));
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
			resultTabs.setTitleAt(1, prepend+ResourceLoader.filterIcon.getString("logTab")+"("+ LogWriter.zeroTypeCount +")"+follow );

		}catch(Exception e1){
		
		}
	}

	public void setControlsEnabled(boolean disable)
	{
		toolBar._$1(disable);
    	this.controlPanel._$5.setEnabled (!disable);
    	this.controlPanel._$4.setEnabled (disable);
    	this.controlPanel._$1=true;
    	this.controlPanel._$4.setText(ResourceLoader.filterIcon.getString("stop"));
    	this.controlPanel._$4.setIcon(ResourceLoader.downIcon);
       	this.controlPanel._$7._$1(-2);
    	this.controlPanel._$2.setEnabled (!disable);
	}
	
	public void clearAllState()
	{
		logFilterBar._$9.removeAllItems ();
		logFilterBar._$4.setText ("");
		summaryLabel.setText("");
		this.logFilterBar._$2.setRowFilter(null);
		LogWriter.entryCount = 0;
		LogWriter.logEntryCount = 0;
        LogWriter.urlIndexStrings.clear();
		LogWriter.urlIndexObjects.clear();
        LogWriter.zeroTypeCount = 0;		
		LogWriter.addedItems.clear();
		LogMessageRecord.name.clear();
        logModel.fireTableDataChanged();
		LicenseChecker._$49 = -1;
		LicenseChecker._$58.clear();
   
		lIIIlllIlllIIIIl._$3();
		StatisticsTree._$1();
     	upperChart1._$2=0;
     	upperChart2._$2=0;
        lowerChart1._$2=0;
        lowerChart2._$2=0;
     	detailUp1._$2=0;
     	detailUp2._$2=0;
     	detailDown1._$2=0;
     	detailDown2._$2=0; 
 
		this.elapsedLabel.setText("");
		LicenseChecker._$48 = -1;
		this.startTimeLabel.setText("");        
        this.errorLabel.setText(ResourceLoader._$1("errorLogs", 0));
        logFilterBar._$3.setText ("");
        logFilterBar._$4.setText ("");
        LicenseChecker._$31.clear();
		LicenseChecker._$30.clear();
		LicenseChecker._$29 = 0;
		LicenseChecker._$28 = 0;
		LicenseChecker._$27 = 0;
		LicenseChecker._$26.clear();

		MonitorState.indexMap.clear();
 		int size = ThresholdStore._$1.size();
 		for(int k=0;k<size;k++)
 		{
 			ThresholdStore._$1.get(k)._$2 = false;
 		}
		LicenseChecker._$15 = 0;
		LicenseChecker._$14.clear();
		LicenseChecker._$7.clear();
		LicenseChecker._$6=null;
		
	    AgentIndexThread.agentCounts.clear();
	    AgentIndexThread.agentNames.clear();

	      
		if( this.pendingRun!=null)
			this.pendingRun._$13();  
		try{
			this.resultTabs.setTitleAt(1, "   "+ResourceLoader.filterIcon.getString("logTab")+"     ");
		}catch(Exception ea){
			
		}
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
	public void addScripterTab(){
		try{
			if(this.taskTree.root.info.minLevel == 1||this.taskTree.root.info.minLevel ==13
					||this.taskTree.root.info.minLevel ==5
					||this.taskTree.root.info.minLevel ==6
					||this.taskTree.root.info.minLevel ==15||this.taskTree.root.info.minLevel ==16
					||this.taskTree.root.info.minLevel ==14
					||this.taskTree.root.info.minLevel ==101||this.taskTree.root.info.minLevel ==102
					||this.taskTree.root.info.minLevel ==224){
		    	this.scripterSummary = new lIIIIIIlIIllIIII(LicenseChecker._$47,LicenseChecker._$47.monitorList,LicenseChecker._$47.taskTree._$3);
		    	this.resultTabs.addTab("   "+ResourceLoader.filterIcon.getString("scripterSummary")+"   ", ResourceLoader.requestIcon,scripterSummary,null);
				resultTabs.updateUI();	
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	public void addNewNode()
	{
		LicenseChecker._$38.add(LicenseChecker._$39);
		final SettingNode taskNode = new SettingNode("task");
		taskTree.rootName.insertNodeInto(taskNode, taskTree.root, 0);
		final SettingNode fileLog = new  SettingNode(LicenseChecker._$39 );
		LicenseChecker._$39._$17=true;
		taskTree.rootName.insertNodeInto(fileLog, taskNode, 0);
		LicenseChecker._$24.put(LicenseChecker._$39._$16, fileLog);

		this.taskTree._$1();
		this.taskTree.setSelectionPath(new TreePath(taskTree.root).pathByAddingChild(taskNode));

		if(LicenseChecker._$39._$9())
		{
			return;
		}
		
		new Thread(){
			public void run ()
			{
				LicenseChecker._$39._$1(false);
				synchronized (taskTree) {
					taskTree.rootName.reload(fileLog);
					if(!ResourceLoader.chartIcon){
						taskTree.updateUI();
					}
				}
				
			} 
		}.start (); 
		
	}
	public void checkLogFile(){
		try{
			IllllIlIIIllIIIl._$1("logs/newFile", new byte[0]);
			if(!new File("logs/newFile").exists()){
				JOptionPane.showMessageDialog(LicenseChecker._$47, ResourceLoader.filterIcon.getString("noRightsDes"));
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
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
	class ChangeTabListener implements AWTEventListener{
		JTabbedPane tabs;
		ControlPanel controlPanel;
		public ChangeTabListener(JTabbedPane tPanel,ControlPanel cPanel){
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

	public  void startLicenseThread()
	{
		new Thread(){
			 public void run() { 
			 	
			 	try{
					if(LicenseChecker._$63){
						if(IIIlIll1IIllIlll._$4 == -1) IIIlIll1IIllIlll._$4 = 10.1;
						try{
							Thread.sleep(2000);
							MacInfo._$2();
							String  macInfo=ResourceLoader._$2();
							File macFile = new File("workspace/conf/mac.txt");
							if(macFile.exists()){
								String filterMac =new String(IllllIlIIIllIIIl.getDataFromFile(macFile.getAbsolutePath(), 0)).trim().toLowerCase();
								if(macInfo.contains(filterMac)){
									macInfo = filterMac +"\r\n" +macInfo;
								}
							}
							StringTokenizer infoTokenizer = new StringTokenizer(macInfo,"\r\n");
							int count =0;
							StringBuilder cardInfo =new StringBuilder();
							String tempInfo ="";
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
							String cpuID = IIIl11lIIIllIlll._$4();
							cpuID = cpuID.trim();
							boolean isErr = false;
							if(cpuID.startsWith("err"))
								isErr = true;
							if(isErr &&cpuID.length()<8){
								IllllIlIIIllIIIl._$1("logs/"+new String(new byte[]{}) + ".txt", 
										cpuID.substring(0,4).getBytes());
							}else
							{
								String cardPlus =cardInfo.toString()+"`"+cpuID+"`"+System.getProperty("os.arch");
								if( ResourceLoader._$1)
									lllllIlIIIllIIIl._$4("",cardPlus);
								BASE64Encoder b64 =new BASE64Encoder();
								byte [] key = (macInfo==null||macInfo.trim().length()==0)?"1".getBytes():
									 b64.encodeBuffer(lllIIIllIllIIIIl._$2(cardPlus.getBytes("utf-8"),new String(lllllIlIIIllIIIl._$4),IllllIlIIIllIIIl._$11)).getBytes();
								if(isErr)
									key = (cpuID.substring(0,4)+"-"+new String(key)).getBytes();
								byte [] allData =(new String(key)+"\r\n"+cardInfo.toString()).getBytes() ;
								IllllIlIIIllIIIl._$1("logs/"+new String(new byte[]{}) + ".txt", 
									allData);
							}

							
						}catch(Exception  | Error e){

						}
						if((int)IIIl11lIIIllIlll._$22==4) System.exit(0); 
						return;
					}
			        long lastDay = Long.valueOf(new String(licenseBytes, 10, 13));
			        if(DongleLicense._$6()>lastDay)
			        {
						LicenseChecker._$1( new byte[]{});
			        	IIIlIll1IIllIlll._$4 = 0;
			        }else{

			            if(IIIlIll1IIllIlll._$4 == -1) IIIlIll1IIllIlll._$4 = 10.1;
			        }
				}catch(Exception er)
				{
			        IIIlIll1IIllIlll._$4 = 0;
					LicenseChecker._$1( new byte[]{});
	
				}				  
	        }
		}.start();
		
	}
	
	public void startAutoSave(){
		if(LicenseChecker._$63||LicenseChecker._$2()) return;
		
		new Thread(){
			 public void run() { 
				 while(true){
					 try{
						 Thread.sleep(IIIl11lIIIllIlll._$25*60000L);
						 boolean sucess = IIIl11lIIIllIlll._$11();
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

	public static boolean checkTimeValid()
	{
        if(( IIIl11lIIIllIlll._$28+31536111000L)/3000000L-450651L<RecentFiles.timestamp)
        {
			LicenseChecker._$1( new byte[]{});
            IIIl11lIIIllIlll._$23 = 0.3f;
            return false;
        }else{
        	return true;
        }
	}
	
	public String logTag(){
		return "";
	}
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
				 graphTask = composite;
				 if(graphTask.getChildCount()==1)
					 composite = (SettingNode)composite.getNextNode();
				 composite = (SettingNode)composite.getNextNode();
				 continue;
			 }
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
	 public void splitGroup(SettingNode  graphTask,HashMap<String,ArrayList<SettingNode>> mailTasks){
		 new IIlllIlIllllIIIl(LicenseChecker._$47.taskTree._$3)._$1(graphTask);
		 mergedNodes.add(graphTask);
		 taskTree.root.remove(graphTask);
		 ArrayList<SettingNode> statusListes = new ArrayList<SettingNode>();
		 for(Map.Entry<String, ArrayList<SettingNode>> mail :mailTasks.entrySet()){
			 SettingNode mailMerge = new SettingNode((String)graphTask.getUserObject()+(String)mail.getKey());
			 graphTask._$1(mailMerge);
			 taskTree.root.add(mailMerge);
			 for(int j =0;j<mail.getValue().size();j++)
			 {
				 mailMerge.add(mail.getValue().get(j));
			 }
			 statusListes.add(mailMerge);
		 }
		 new ItemRefresher(graphTask)._$1(statusListes);
		 mailTasks.clear();
	 }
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
			 taskTree.updateUI();
			 taskTree._$1();

			 allMails.clear();
		 }
	 }
	 public static void exitWithMessage(String msg){
		 
		 JOptionPane.showConfirmDialog(LicenseChecker._$47, msg, "Warnnig", JOptionPane.DEFAULT_OPTION);
	  	DongleLicense._$8();
        IIIl11lIIIllIlll._$23 = 0.3f;
        IIIl11lIIIllIlll._$22= 10;
        System.exit(0);
		 
	 }
	 public void buildDetailCharts(PanelMouseListener mouseListen){
		 this.upperDetailLayout = new CardLayout(0, 0);
			this.lowerDetailLayout = new CardLayout(0, 0);
			this.chartGrid.add(this.upperDetailCards);
			this.chartGrid.add(this.lowerDetailCards);
			detailUp1 = new IIIllllIlllIIIIl(1);
			detailUp2 = new IIIllllIlllIIIIl(2);
			ChartPanel chartPanel5 = detailUp1._$1( lowerDetailCards,mouseListen);
			ChartPanel chartPanel6 = detailUp2._$1( lowerDetailCards,mouseListen);
			this.upperDetailCards.setLayout(upperDetailLayout);
			this.upperDetailCards.add(chartPanel5,"1");
			this.upperDetailCards.add(chartPanel6,"2");
			this.upperDetailCards.addMouseListener(mouseListen);
			
			detailDown1 = new IIIllllIlllIIIIl(1);
			detailDown2 = new IIIllllIlllIIIIl(2);
			ChartPanel chartPanel7 = detailDown1._$1( lowerDetailCards,mouseListen);
			ChartPanel chartPanel8 = detailDown2._$1( lowerDetailCards,mouseListen);
			this.lowerDetailCards.setLayout(lowerDetailLayout);
			this.lowerDetailCards.add(chartPanel7,"1");
			this.lowerDetailCards.add(chartPanel8,"2");
			this.lowerDetailCards.addMouseListener(mouseListen);
	}
}
