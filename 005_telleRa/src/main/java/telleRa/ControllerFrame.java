package telleRa;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;

public class ControllerFrame extends JFrame implements ChangeListener {

	public static final long serialVersionUID = -2487040781020112455L;
	ControllerToolBar toolBar;
	JTabbedPane mainTabs;
	PopupMenuHolder mainModel;
	public PropertyPanel propertyPanel;
	ShortcutBindings reportView = null;
	JSplitPane designSplit;
	JTabbedPane designLeftTabs;
	public JPanel unusedPanel;
	public ControlPanel controlBar;
	public JTabbedPane controlTabs;
	JPanel chartTab;
	public JPanel chartGrid;
	GridLayout chartGridLayout;
	JPanel upperChartDeck, lowerChartDeck;
	CardLayout upperDeckLayout, lowerDeckLayout;
	public RealtimeChart upChartOne, upChartTwo, downChartOne, downChartTwo;
	JLabel statusLabel;
	public JButton switchButton;
	public CardLayout chartCards = null;
	public JPanel cardPanel, chartPanel, chartHeader;
	public PetTablePanel mediaPanel;
	public ControllerTaskTree taskTree = null;
	JScrollPane taskScroll;
	public int lastX = 0;
	public int lastY = 0;
	public ResultTree  monitorList;
	public PopupMenuBuilder auxiliaryView;
	public ToolbarListener actionHandler;
	PortServerThread refreshThread;
	public JLabel hintLabel, totalLabel;
	JLabel elapsedLabel, errorLabel;
	public int screenWidth = 1280;	
	JTabbedPane unusedTabs = null;
	JTable logTable;
	public LogTableModel  logModel;
	public FilterPanel logBar;
	public TaskStatTableModel  taskModel;
	public JTable  taskTable;
	public JLabel reportLabel;
	public Toolkit toolkit = Toolkit.getDefaultToolkit();
	int pendingCount = 0;
	public boolean running = false;
	int activeCount = 0;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {             
				try {
					ControllerFrame frame = new ControllerFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public ControllerFrame() {
		// Stored before anything else because resetTasks and the log-table listener reach this
		// frame through ControllerGlobals.frame.
		ControllerGlobals.frame = this;
		Resources.loadMonitorIcons();
		setIconImage(toolkit.createImage("resources/controller.png"));
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// Shares the try block with the look-and-feel call, so if that call throws,
			// screenWidth stays at 1280.
			screenWidth = toolkit.getScreenSize().width;
		} catch (Exception e) {};
		setTitle("telleRa Controller - [edit*]");
		ControllerGlobals.licensed = LicenseState.check(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		getContentPane().setLayout(new BorderLayout(0, 2));
		
		actionHandler = new ToolbarListener(this);
				
		toolBar = new ControllerToolBar(actionHandler);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		JPanel statusBar = new JPanel();
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		statusBar.setLayout(new GridLayout(1, 0, 0, 0));

		hintLabel = new JLabel("");
		hintLabel.setForeground(SystemColor.textHighlight);
		hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusBar.add(hintLabel);
		
		totalLabel = new JLabel(Resources.bundle.getString("showTotal"));
		totalLabel.setForeground(Color.RED);
		totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusBar.add(totalLabel);
		
		elapsedLabel = new JLabel("000:00:00");
		elapsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusBar.add(elapsedLabel);
		
		errorLabel = new JLabel(Resources.message("errorLog", 0));
		errorLabel.setForeground(Color.RED);
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusBar.add(errorLabel);

		mainTabs = new JTabbedPane(JTabbedPane.BOTTOM);
		mainTabs.addChangeListener(this);
		getContentPane().add(mainTabs, BorderLayout.CENTER);

		JPanel designPanel = new JPanel();
		designPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		designPanel.setLayout(new BorderLayout(0, 0));

		designSplit = new JSplitPane();
		designPanel.add(designSplit, BorderLayout.CENTER);
		designSplit.setDividerSize(2);
		designSplit.setDividerLocation(140);

		designLeftTabs = new JTabbedPane(JTabbedPane.TOP);
		designSplit.setLeftComponent(designLeftTabs);
		
		propertyPanel = new PropertyPanel(this, "hello", false);
		propertyPanel.setVisible(false);
		designSplit.setRightComponent(propertyPanel);
		
		if (!ControllerGlobals.licensed) {
			ControllerGlobals.writeLicense();
			toolBar.recentFiles.save();
			ControllerGlobals.updateStatusText();
		} else ControllerGlobals.licensed =  ControllerGlobals.checkLicense();
		
		taskTree = new ControllerTaskTree();
		ToolTipManager.sharedInstance().registerComponent(taskTree);
		taskScroll = new JScrollPane(taskTree);
		designLeftTabs.addTab(Resources.bundle.getString("taskManager"), null, taskScroll, null);

		JPanel controlPanel = new JPanel();
		controlPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		controlPanel.setLayout(new BorderLayout(0, 0));

		controlBar = new ControlPanel(this);
		controlPanel.add(controlBar, BorderLayout.NORTH);

		controlTabs = new JTabbedPane(JTabbedPane.TOP);
		controlPanel.add(controlTabs, BorderLayout.CENTER);

		chartTab = new JPanel();
		chartTab.setLayout(new BorderLayout(0, 0));
		controlTabs.addTab( "  "+Resources.bundle.getString("chartTab")+"    ", Resources.toRightIcon, chartTab, null);

		JTabbedPane monitorTabs = new JTabbedPane(JTabbedPane.TOP);
		chartTab.add(monitorTabs, BorderLayout.EAST);
		
		if (!ControllerGlobals.licensed) {
			ControllerGlobals.updateStatusText();		
		} else ControllerGlobals.licensed = isValidPeriod();

		monitorList = new ResultTree(taskTree.rootNode);
		JScrollPane monitorSroll = new JScrollPane(monitorList);
		monitorSroll.setPreferredSize(new Dimension(200, 0));
		monitorTabs.addTab(Resources.bundle.getString("monitorItems"), null, monitorSroll, null);
		

		cardPanel = new JPanel();
		chartTab.add(cardPanel, BorderLayout.CENTER);

		chartPanel = new JPanel();
		cardPanel.add(chartPanel, "chart");
		chartPanel.setLayout(new BorderLayout(0, 0));

		chartGrid = new JPanel();
		chartPanel.add(chartGrid, BorderLayout.CENTER);
		// The chart grid has two rows in one column, with a 2 px gap: the upper deck above the
		// lower deck.
		chartGridLayout = new GridLayout(2, 1, 0, 2);
		chartGrid.setLayout(chartGridLayout);

		upperChartDeck = new JPanel();
		upperChartDeck.setBorder(new EtchedBorder(EtchedBorder.LOWERED, UIManager.getColor("Button.darkShadow"), UIManager.getColor("Button.darkShadow")));

		lowerChartDeck = new JPanel();

		upChartOne = new RealtimeChart(1);
		// Each chart deck's listener gets its own deck first and the other deck second. The final
		// flag is true only for the upper deck.
		PanelToggleListener listenerUp = new PanelToggleListener(this, chartGridLayout, chartGrid, upperChartDeck, lowerChartDeck, true);
		ChartPanel upChartPanelOne = upChartOne.createChartPanel(lowerChartDeck, listenerUp);	

		upChartTwo = new RealtimeChart(2);
		ChartPanel upChartPanelTwo = upChartTwo.createChartPanel(lowerChartDeck, listenerUp);	

		chartGrid.add(upperChartDeck);
		upperDeckLayout = new CardLayout(0, 0);
		upperChartDeck.setLayout(upperDeckLayout);
		upperChartDeck.add(upChartPanelOne, "1");
		upperChartDeck.add(upChartPanelTwo, "2");
		
		upperChartDeck.addMouseListener(listenerUp);

		downChartOne = new RealtimeChart(1);
		PanelToggleListener listenerDown = new PanelToggleListener(this, chartGridLayout, chartGrid, lowerChartDeck, upperChartDeck, false);
		ChartPanel downChartPanelOne = downChartOne.createChartPanel(upperChartDeck, listenerDown);

		downChartTwo = new RealtimeChart(2);
		ChartPanel downChartPanelTwo = downChartTwo.createChartPanel(upperChartDeck, listenerDown);

		chartGrid.add(lowerChartDeck);
		lowerDeckLayout = new CardLayout(0, 0);
		lowerChartDeck.setLayout(lowerDeckLayout);
		lowerChartDeck.add(downChartPanelOne, "1");
		lowerChartDeck.add(downChartPanelTwo, "2");
		
		lowerChartDeck.addMouseListener(listenerDown);

		taskModel = new TaskStatTableModel (true, null);
		// The initial column layout matches the one refreshTable picks for item types other than
		// 5.
		taskModel.columns = TaskStatTableModel.COLUMNS_SIMPLE;
		
		chartCards= new CardLayout(0, 0);
		cardPanel.setLayout(chartCards);

		chartHeader = new JPanel();
		chartPanel.add(chartHeader, BorderLayout.NORTH);
		chartHeader.setBorder(new EmptyBorder(0, 0, 0, 10));
		chartHeader.setLayout(new BorderLayout(0,0));
		
		statusLabel = new JLabel("NULL -- NULL "+Resources.bundle.getString("second300"));
		statusLabel.setFont(new Font("????", Font.BOLD, 14));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		chartHeader.add(statusLabel, BorderLayout.CENTER);
		
		switchButton = new JButton(" "+Resources.message("switchAve", RealtimeChart.defaultTickCount));
		switchButton.setIcon(Resources.chartIcon);
		switchButton.setFocusable(false);
		switchButton.addActionListener(actionHandler);
		chartHeader.add(switchButton, BorderLayout.EAST);
		
		mediaPanel = new PetTablePanel();
		cardPanel.add(mediaPanel, "media");
		
		if (!ControllerGlobals.licensed) {		
			ControllerGlobals.updateStatusText();
		} else if (ControllerGlobals.isExpired()) {
			ControllerGlobals.updateStatusText();
		}

		taskTable = new JTable();
		taskTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !ControllerGlobals.running) {
					int min = taskTable.getSelectedRow();			
					if (min<taskModel.rows.size()) {
						StatsRecorder monitor = taskModel.rows.get(min);
						double[][] curve = null;
						
						// A label showing the 300-second text opens the raw curve; otherwise the
						// aggregated curve opens. Double-clicks are ignored while ControllerGlobals.running is set.
						if (statusLabel.getText().indexOf(Resources.bundle.getString("second300")) < 0) curve = monitor.aggregatedSeries.getData();
						else curve = monitor.rawSeries.getData();

						ChartDataDialog showCurve = new ChartDataDialog(curve);
						ControllerGlobals.centerWindow(showCurve, showCurve.getWidth(), showCurve.getHeight());
						showCurve.setModal(true);
						showCurve.setVisible(true);
					}
				}
			}
		});
		taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		taskTable.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		taskTable.setModel(taskModel);
		JScrollPane scrollPane3 = new JScrollPane(taskTable);
		scrollPane3.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		chartPanel.add(scrollPane3, BorderLayout.SOUTH);
		scrollPane3.setPreferredSize(new Dimension(0, 78));
		
		ControllerGlobals.checkLicenseAsync();

		logTable = new JTable();
		logModel = new LogTableModel();
		logTable.setModel(logModel);		
		
		TableRowSorter<LogTableModel> sorter = new TableRowSorter<LogTableModel>(logModel);
		logTable.setRowSorter(sorter);
		
		TableColumnModel tcm = logTable.getColumnModel();
		TableColumn tc= tcm.getColumn(0);
		tc.setMaxWidth(180);
		tc.setPreferredWidth(180);
		
		tc= tcm.getColumn(1);
		tc.setMaxWidth(200);
		tc.setPreferredWidth(200);

		tc= tcm.getColumn(2);
		tc.setMaxWidth(80);
		tc.setPreferredWidth(80);
		tc.setCellRenderer(new ColorCellRenderer( ));
		
		tc= tcm.getColumn(3);
		tc.setMaxWidth(80);
		tc.setPreferredWidth(80);
		
		// Column 5 is squeezed to zero width on every bound so it stays invisible while its value
		// remains readable for the double-click lookup.
		tc= tcm.getColumn(5);
		tc.setMaxWidth(0);
		tc.setPreferredWidth(0);
		tc.setWidth(0);
		tc.setMinWidth(0);
		
		logTable.getTableHeader().getColumnModel().getColumn(5).setMaxWidth(0);
		
		logTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					int index = logTable.getSelectedRow();
					// Column 5 is hidden but holds the record's index in LogRow.instances as
					// a string. JTable.getValueAt takes view coordinates, so the sorter can
					// reorder rows and the lookup still reaches the right record.
					int row = Integer.valueOf((String)logTable.getValueAt(index, 5));
					LogRow record = LogRow.instances.get(row);
					if (record.type > 3) {
						FragmentChartDialog dlg = new FragmentChartDialog(ControllerGlobals.frame, true);
						dlg.chartPanel.onDataReceived(record.bytes);
						dlg.setModal(true);
						dlg.setVisible(true);
					} else {
						LogDialog dlg = new LogDialog(ControllerGlobals.frame, record);
						dlg.setModal(true);
						dlg.setVisible(true);
					}
				}
			}
		});
		
		JPanel logPanel = new JPanel();

		logPanel.setLayout(new BorderLayout(0,0));
		
		JScrollPane logScrollPane = new JScrollPane(logTable);
		logScrollPane.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null),new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		// 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED.
		logScrollPane.setVerticalScrollBarPolicy(20);
		logPanel.add(logScrollPane,  BorderLayout.CENTER);

		logBar = new FilterPanel(sorter, logTable);
		logBar.setPreferredSize(new Dimension(0, 32));	
		logPanel.add(logBar,  BorderLayout.SOUTH);

		controlTabs.addTab( "   "+Resources.bundle.getString("logTab")+"     ", Resources.webInfoIcon, logPanel, null);

		reportLabel = new JLabel();
		reportLabel.setHorizontalAlignment(SwingConstants.CENTER);	

		scrollPane3 = new JScrollPane(reportLabel);
		
		controlTabs.addTab( "   "+Resources.bundle.getString("report")+"   ", Resources.insertChildIcon, scrollPane3, null);

		 reportView = new ShortcutBindings(monitorList.mouseHandler, taskTree.treeListener, actionHandler);

		mainTabs.addTab("  "+Resources.bundle.getString("design"), Resources.copyIcon, designPanel, null);
		mainTabs.addTab("  "+Resources.bundle.getString("control"), Resources.toRightIcon, controlPanel, null);
		mainTabs.setFocusable(false);
		toolkit.addAWTEventListener(new ChangeTabListener(mainTabs, controlBar), AWTEvent.KEY_EVENT_MASK);
	
		refreshThread = new PortServerThread(logModel);
		// The refresh thread starts only when its serverSocket is set.
		if (refreshThread.serverSocket != null) refreshThread.start();
		ControllerGlobals.checkResourcesAsync();
		
		postInit();
		initTree();
		
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent e) {
				if (e.getNewState()==MAXIMIZED_BOTH) {
			    }
			    else if (e.getNewState()==Frame.NORMAL){
			    	// Restoring from maximized places the frame at a fixed 900 by 519 at (100,
			    	// 100).
			    	setBounds(100, 100, 900, 519);
			    	repaint();
			    }
			    else if (e.getNewState()==Frame.ICONIFIED){
			    	
			    }
			}
		});
	}
	
	/**
	 * reset the application's tasks
	 */
	public void resetTasks(boolean change) {
		if (taskTree.rootNode.getChildCount() > 0) {
			ControllerTaskTree.lastNode = null;
			taskTree.rootNode.removeAllChildren();
			taskTree.treeModel.nodeStructureChanged(taskTree.rootNode);
			ControllerGlobals.taskNodes.clear();
			taskTree.setSelectionPath(null);
			ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "chart");
			propertyPanel.setVisible(false);
		}
		
		for (int k = ControllerGlobals.agents.size()-1;k>=0; k--)
			ControllerGlobals.stopAgent(ControllerGlobals.agents, k);
		
		for (int k = ControllerGlobals.monitorAgents.size()-1; k>=0; k--)
			ControllerGlobals.stopAgent(ControllerGlobals.monitorAgents, k);
		
		if (monitorList.extraNodes != null) {
			monitorList.extraNodes.clear();
			monitorList.extraNodes = null;
		}
		
		for (int k = ControllerGlobals.mediaAgents.size()-1; k>=0; k--)
			ControllerGlobals.stopAgent(ControllerGlobals.mediaAgents, k);
		
		if (monitorList.otherNodes != null) {
			monitorList.otherNodes.clear();
			monitorList.otherNodes = null;
		}
		
		StatTableModel.current = null;
		
		final int size = ThresholdStore.thresholds.size();
		if (size>0) {
			for (int k = 0; k<size; k++)
				ThresholdStore.thresholds.get(k).info = null;
			ThresholdStore.thresholds.clear();
		}
		ControllerGlobals.currentCollector = null;
		
		ControllerGlobals.agents.clear();
		// Processor lists are kept only when this is a change made while the control tab is
		// showing.
		if (!change || ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0) {
			TaskTableModel.cachedNodes.clear();
			TaskTableModel.pendingNodes.clear();controlBar.table.updateUI();
		}
		
		ControllerGlobals.currentTask = null;
		ResultTree.selectedNode = StatisticsTree.runningUsersNode;
		StatisticsTree.lastNode = StatisticsTree.failedUsersNode;
		
		monitorList.rebuild(true);
		
		upChartOne.clear();
		upChartTwo.clear();
		downChartOne.clear();
		downChartTwo.clear();
		taskModel.rows.clear();
		ControllerGlobals.otherRecorders.clear();

		LogRow.instances.clear();
		LogRecorder.rowCount = 0;
		logTable.updateUI();
		
		// A full reset also forgets the file path and marks the task as modified under a new
		// title.
		if (!change) {
			ControllerGlobals.modified = true;
			ControllerGlobals.planPath = null;
			updateTitle(true, false);
		}
		
		// Always returns to the design tab afterwards.
		if (mainTabs.getSelectedIndex() == 1) {
			mainTabs.setSelectedIndex(0);
		}
	}
	
	/**
	 * update application's title
	 * @param newFile New or open a file
	 * @param dirty Whether save the task
	 */
	public void updateTitle(boolean newFile, boolean dirty) {
		if (newFile) {
			setTitle("telleRa Controller - [edit*]");
		} else {
			// For example, with path "/w/a.cpet" and dirty set, the title becomes "telleRa
			// Controller - [/w/a.cpet*]".
			setTitle("telleRa Controller - ["+ControllerGlobals.planPath+(dirty?"*]":"]"));
		}
		ControllerGlobals.scriptLogDone = false;
	}
	
	/**
	 * when the task changed, set modified flag
	 * @param topologyOnly Whether to repaint the task tree
	 */
	public void markModified(boolean topologyOnly) {
		ControllerGlobals.modified = true;
		ControllerGlobals.taskChanged = true;
		// A new file's title "[edit*]" already ends in "*]", so it is left alone. Only a saved
		// file's title gains the marker.
		if(!getTitle().endsWith("*]")) updateTitle(false, true);
		ControllerGlobals.scriptLogDone = false;
		if (topologyOnly) taskTree.repaint();
	}
	
	/**
	 * paint the component over the task tree scroll pane
	 */
	public void paintPopup( Component comp, int x, int y) 
	{
		Dimension dim = comp.getPreferredSize();		
		// Repaints the area at the previous position, sized by the new component, before the
		// component is drawn directly onto the scroll pane's graphics.
		taskScroll.paintImmediately(lastX, lastY, dim.width, dim.height);		
		getLayeredPane().setLayer(comp, 400);
		SwingUtilities.paintComponent(taskScroll.getGraphics(), comp, taskScroll,x, y, dim.width, dim.height);
		
		// The position is remembered so the next call can clear this drawing.
		lastX = x; lastY = y; 
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (confirmClose()) exitApp();
		}
	}
	
	public void exitApp() {		
		refreshThread.running = true;
		super.dispose();
		toolBar.recentFiles.save();
		ConfigFile.save();
		System.exit(0);
	}
	
	/**
	 * to confirm whether user really want to close application
	 * @return boolean
	 */
	public boolean confirmClose() {
		if (ControllerGlobals.running)
			if (JOptionPane.showConfirmDialog(this,
				Resources.bundle.getString("closeWarn"),
				"Warnnig", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return false;
		
		// A frame with no file and a single top node whose script.scriptPath is null closes without any
		// save prompt.
		if ((ControllerGlobals.planPath == null) && (taskTree.rootNode.getChildCount() == 1) && 
				((TaskNode)taskTree.rootNode.getChildAt(0)).script.scriptPath == null)
			return true;
		
		if (ControllerGlobals.modified && ((ControllerGlobals.planPath != null) || (taskTree != null && taskTree.rootNode.getChildCount() > 0))) {
			int n = JOptionPane.showConfirmDialog(this, Resources.bundle.getString("saveChange"),
			    "Warnnig", JOptionPane.YES_NO_CANCEL_OPTION);
			// Only YES saves; CANCEL, or cancelling the save chooser after YES, keeps the window.
			// NO, and closing the dialog (CLOSED_OPTION), both fall through to return true.
			if (n == JOptionPane.YES_OPTION) {
				if (ControllerGlobals.planPath == null) {
					final String root = ControllerGlobals.paths.get("toolPath")+"/workspace/Controller";
					FileChooserDialog fileDlg = new FileChooserDialog(this, root,
							"Save File","Controller (.spet)", new String[]{"cpet"}, false);
					if (fileDlg.result == 1) return false;					
					ControllerGlobals.planPath = fileDlg.selectedFile.getAbsolutePath();
					fileDlg = null;
					// Adds the extension when it is missing, e.g. "/work/run" becomes
					// "/work/run.cpet".
					if (!ControllerGlobals.planPath.endsWith(".cpet"))
						ControllerGlobals.planPath = ControllerGlobals.planPath + ".cpet";
					
				}
				
				ProjectFile save = new ProjectFile(ControllerGlobals.planPath, false);
				// run() is called directly, not on a new thread, so the save finishes before true
				// is returned and the caller exits.
				save.run();
				
				return true;
			} else if (n == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}

		return true;
	}

	/**
	 * to add a branch node into the process lists
	 */
	public void expandNode(int size, TaskNode mpm) {
		// The previous branch is merged first, so mergeLastNode always sees the branch added just
		// before this one.
		mergeLastNode();
		
		if (size >= 1) {
			mpm.metrics = null;
			
			if (size == 1) {
				TaskNode child = (TaskNode)mpm.getChildAt(0);
				mpm.metrics = child.metrics;

				// A single child with hasError set ends here: the branch is neither counted nor added
				// to the lists. The local agent, whose address is left blank, is always marked so by
				// the tree's renderer, and is listed all the same.
				if (child.hasError && !"local".equals(child.getUserObject())) return;
				ControllerGlobals.processCount++;
			} else {
				// Several children get a fresh MetricsCollector. Its first flag is true only when
				// the branch is the tree root.
				mpm.metrics = new MetricsCollector(mpm == taskTree.rootNode, true);
				mpm.shared = false;
			}
		}
		
		if (!mpm.hasError) {
			TaskTableModel.cachedNodes.add(mpm);
			TaskTableModel.pendingNodes.add(mpm);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {

		// Main tab index 1 is the control tab. Both tool bar buttons stay disabled there, and on
		// the design tab while ControllerGlobals.running is set.
		if (mainTabs.getSelectedIndex() == 1) {
			toolBar.agentsButton.setEnabled(false);
			toolBar.agentsItem.setEnabled(false);
			if (!ControllerGlobals.running) {
				// The process list is rebuilt when the task was modified or the control table's
				// first cell is still empty.
				if (ControllerGlobals.taskChanged || controlBar.table.getValueAt(0, 0) == null)
					refreshTaskList();
				monitorList.mouseHandler.saveAll();
			}
		} else {						
			if (ControllerGlobals.running) {
				if (propertyPanel.editPanel.isVisible())
					propertyPanel.editPanel.setVisible(false);				

				if (ControllerTaskTree.lastNode != null && ControllerTaskTree.lastNode.agent != null)
					if (propertyPanel.agentPanel.isVisible())
						propertyPanel.agentPanel.setVisible(false);
			} else {
				if (!propertyPanel.editPanel.isVisible())
					propertyPanel.editPanel.setVisible(true);				

				if (ControllerTaskTree.lastNode != null && ControllerTaskTree.lastNode.agent != null) 
					if (!propertyPanel.agentPanel.isVisible())
						propertyPanel.agentPanel.setVisible(true);

				toolBar.agentsButton.setEnabled(true);
				toolBar.agentsItem.setEnabled(true);
			}
		}
	}	

	/**
	 * to merge the last one of processor set
	 */
	public void mergeLastNode() {
		final int size = TaskTableModel.pendingNodes.size();
		if (size == 0) return;

		// Works only on the most recently added branch, and only when it has more than one child.
		final TaskNode mpm = TaskTableModel.pendingNodes.get(TaskTableModel.pendingNodes.size() - 1);
		if (mpm.getChildCount() > 1) {
			mpm.shared = false;
			final int inv = TaskTableModel.cachedNodes.size();
			// If this branch is second to last in cachedNodes, it takes the metrics of the entry added after
			// it.
			if (inv > 1 && TaskTableModel.cachedNodes.get(inv - 2) == mpm) {
				mpm.metrics = TaskTableModel.cachedNodes.get(inv - 1).metrics;
				mpm.shared = true;
			} else if (inv > 0 && TaskTableModel.cachedNodes.get(inv - 1) == mpm) {
				mpm.shared = true;
				TaskTableModel.pendingNodes.remove(size - 1);
				TaskTableModel.cachedNodes.remove(inv - 1);
			}
		}
	}
	
	/**
	 * when select tabbed Control, to rebuild task(process) list
	 */	
	public void refreshTaskList() {
		ControllerGlobals.processCount = 0;
		TaskTableModel.cachedNodes.clear();
		TaskTableModel.pendingNodes.clear();

		TaskNode mpm = (TaskNode)taskTree.rootNode.getNextNode();
		while (mpm != null) {
			if (mpm.agent == null) {
				final int size = mpm.getChildCount();
				expandNode(size, mpm);
				// A branch with one child has already taken that child's metrics in expandNode. This
				// extra step skips the child so it is not listed a second time.
				if (size == 1) mpm = (TaskNode)mpm.getNextNode();
			} else if (!mpm.hasError && !((TaskNode)mpm.getParent()).hasError) {
				TaskTableModel.cachedNodes.add(mpm);
				ControllerGlobals.processCount++;
			}

			mpm = (TaskNode)mpm.getNextNode();
		}
		
		mergeLastNode();

		// The root goes to the front of both lists only when it has several top children and more
		// than one branch was collected.
		if (taskTree.rootNode.getChildCount() > 1 && TaskTableModel.pendingNodes.size() > 1) {
			TaskTableModel.cachedNodes.add(0, taskTree.rootNode);
			TaskTableModel.pendingNodes.add(0, taskTree.rootNode);
		}

		controlBar.table.updateUI();

		if (TaskTableModel.pendingNodes.size() > 0) {
			TaskNode first = TaskTableModel.pendingNodes.get(0);
			// The charts are rebuilt only when the first branch changes, which avoids wiping the
			// current selection on every tab switch.
			if (ControllerGlobals.currentTask == null || ControllerGlobals.currentTask != first) {
				ControllerGlobals.currentTask = first;
				ControllerGlobals.frame.refreshMonitors();
			}
			
			ControllerGlobals.currentCollector = first.metrics;
		}else ControllerGlobals.currentTask = null;
		
		// Clearing this flag stops stateChanged from rebuilding the list again until the task is
		// modified.
		ControllerGlobals.taskChanged = false;
	}
	/**
	 * when select monitor items in table, refresh the charts
	 */
	public void refreshMonitors() {
		selectItem(StatisticsTree.selectedNode, upChartOne, upChartTwo, true);
		selectItem(StatisticsTree.lastNode, downChartOne, downChartTwo, true);
		
		// StatisticsTree.count decides which side's items go into the table list; the other side's items go into
		// otherRecorders.
		if (StatisticsTree.count == 0) {
			fillItems(StatisticsTree.selectedNode, taskModel.rows);
			fillItems(StatisticsTree.lastNode, ControllerGlobals.otherRecorders);
		}else {
			fillItems(StatisticsTree.lastNode, taskModel.rows);
			fillItems(StatisticsTree.selectedNode, ControllerGlobals.otherRecorders);
		}
	}
	
	/**
	 * change the monitor items for new monitor
	 * @param item The new node
	 * @param chart1 A chart panel
	 * @param chart2 Another chart panel
	 * @param clear Whether to skip refreshing the table
	 */
	public void selectItem(final ResourceNode item, RealtimeChart chart1, RealtimeChart chart2, boolean clear) {
		if (ControllerGlobals.currentTask == null || item == null || ControllerGlobals.currentTask.hasError || !item.enabled) {
			String name = (item == null?"null":(String)item.getUserObject());
			statusLabel.setText("NULL -- "+name+(switchButton.getText().endsWith(" ")?
					" (300 Seconds)":" (Ave)"));
			chart1.setPrimary("NULL", name, "", StatusConfig.provider, 0.0);
			chart2.setPrimary("NULL", name, "", StatusConfig.provider, 0.0);
			return;
		}
		// Item type 93 is drawn by the media panel instead of the charts.
		if (item.id == 93) {
			mediaPanel.refresh();
			return;
		}
		// This uses the same lock as fillItems, swapMonitorItems and refreshCharts, so the table
		// list is not rebuilt while points are being added.
		synchronized(taskTable) {
			// Resets the running maximum for whichever side is being reselected.
			if (item == StatisticsTree.selectedNode) StatisticsTree.maxValue = 0.0;
			else StatisticsTree.maxTime = 0.0;
			taskModel.rows.clear();

			if (item instanceof ItemNode) {
				addMonitorItem(null, null, ((ItemNode)item).node, chart1, chart2, item);
			} else if (item.id > 90 &&
					item.id < 100) {
				MediaStatsNode mpm = (MediaStatsNode)item.getParent();
				// In the 91 to 99 media range, 91 uses the parent's runningStats series and every other
				// type uses throughputStats.
				if (item.id == 91)
					addMonitorItem(null, null, mpm.runningStats, chart1, chart2, item);
				else addMonitorItem(null, null, mpm.throughputStats, chart1, chart2, item);
			} else if (ControllerGlobals.currentTask == taskTree.rootNode)
				ControllerGlobals.currentTask.metrics.collectNode(chart1,  chart2, taskTree.rootNode, null, item.id, item.path, taskModel.rows);
			else ControllerGlobals.currentTask.metrics.collectByType(ControllerGlobals.currentTask.script, chart1,  chart2,
					null, null, item.id, item.path, taskModel.rows);
	
			updateStatusText();

			if (!clear)
				refreshTable(item);
		}
	}
	
	/**
	 * update the status text of particular selection
	 */
	public void updateStatusText() {
		// When PanelToggleListener.singleMode is set, only the side chosen by StatisticsTree.count is described. Otherwise
		// both sides are shown and the chosen side is drawn in blue.
		if (PanelToggleListener.singleMode) {
			if (StatisticsTree.count == 0)
				statusLabel.setText(describeItem(StatisticsTree.selectedNode));
			else statusLabel.setText(describeItem(StatisticsTree.lastNode));
		} else {
			StringBuilder sb = new StringBuilder(180);
			sb.append("<html><body>");
			if (StatisticsTree.count == 0) {				
				sb.append("<font color=blue>");
				sb.append("["); sb.append(Resources.bundle.getString("up"));
				sb.append("] "); sb.append(describeItem(StatisticsTree.selectedNode));	
				// The separator shrinks with the screen width: three spaces on each side at 1280
				// px or more, two at 1150 px or more, and one below that.
				if (screenWidth >= 1280) sb.append("</font>&nbsp;&nbsp;&nbsp;|&nbsp;&nbsp;&nbsp;");
				else if (screenWidth >= 1150) sb.append("</font>&nbsp;&nbsp;|&nbsp;&nbsp;");
				else sb.append("</font>&nbsp;|&nbsp;");
				sb.append("[");sb.append(Resources.bundle.getString("down"));
				sb.append("] ");sb.append(describeItem(StatisticsTree.lastNode));
			} else {
				sb.append("[");sb.append(Resources.bundle.getString("up"));
				sb.append("] ");sb.append(describeItem(StatisticsTree.selectedNode));	
				if (screenWidth >= 1280) sb.append("&nbsp;&nbsp;&nbsp;|&nbsp;&nbsp;&nbsp;<font color=blue>");
				else if (screenWidth >= 1150) sb.append("&nbsp;&nbsp;|&nbsp;&nbsp;<font color=blue>");
				else sb.append("&nbsp;|&nbsp;<font color=blue>");
				sb.append("[");sb.append(Resources.bundle.getString("down"));
				sb.append("] ");sb.append(describeItem(StatisticsTree.lastNode));
				sb.append("</font>");
			}
			sb.append("</body></html>");
			statusLabel.setText(sb.toString());
		}
	}
	
	/**
	 * to describe the details of selected item
	 * @param item The selected item
	 * @return String of description
	 */
	public String describeItem(ResourceNode item) {
		if (item == null) return "NULL -- NULL";
		StringBuilder sb = new StringBuilder(48);
		if (item instanceof ItemNode) {
			MonitorAgentNode mpm = (MonitorAgentNode)item.getParent();
			// The parent's name prefix is shown only at 1280 px or wider, so narrow screens get
			// the item name alone.
			if (screenWidth >= 1280) {
				sb.append(mpm.connection.agentName);
				sb.append(" -- ");
			}
			
			sb.append(item.getUserObject());
		} else if (item.id > 90 &&
				item.id < 100) { 
			MediaStatsNode media = (MediaStatsNode)item.getParent();
			sb.append("media-");
			sb.append(media.view.agentName);
			sb.append(" -- ");
			if (item.id == 91)
				sb.append("running/s");
			else sb.append("throughput/s");
		} else if (ControllerGlobals.currentTask == taskTree.rootNode) {
			if (screenWidth >= 1280) {
				sb.append(taskTree.rootNode.getUserObject());
				sb.append(" -- ");
			}
			sb.append(item.getUserObject());
		} else {
			if (screenWidth >= 1280) {
				if (ControllerGlobals.currentTask == null)
					sb.append("NULL");
				else sb.append(ControllerGlobals.currentTask.getUserObject());
				sb.append(" -- ");
			}
			sb.append(item.getUserObject());
		}
		
		sb.append(" (");
		// Without "300" in the button text, the 300-second label is shown; at widths under 1280 px
		// it is shortened to "300s", e.g. "cpu (300s)". Otherwise defaultTickCount is followed by ave, max or
		// min for level values 0, 1 and 2, and any other value adds no suffix.
		if (switchButton.getText().indexOf("300") < 0) {
			if (screenWidth >= 1280)
				sb.append(Resources.bundle.getString("second300"));
			else sb.append("300s");
		} else {
			sb.append(RealtimeChart.defaultTickCount);
			sb.append("s ");
			if(item.level == 0)
				sb.append(Resources.bundle.getString("ave"));
			else if(item.level == 1)
				sb.append(Resources.bundle.getString("max"));
			else if (item.level == 2)
				sb.append(Resources.bundle.getString("min"));
		}
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * refresh the table line for the selected item
	 * @param item The selected item
	 */
	public void refreshTable(ResourceNode item) {
		if (item == null) return;
		else if (item.id == 5) {
			// Type 5 items use column layout COLUMNS_FULL and every other type uses COLUMNS_SIMPLE. The table
			// structure is refired only when the layout actually switches; otherwise it is just
			// repainted.
			if (taskModel.columns != TaskStatTableModel.COLUMNS_FULL) {
				taskModel.columns = TaskStatTableModel.COLUMNS_FULL;
				taskModel.fireTableStructureChanged();
			} else taskTable.updateUI();
		} else if (taskModel.columns != TaskStatTableModel.COLUMNS_SIMPLE) {
			taskModel.columns = TaskStatTableModel.COLUMNS_SIMPLE;
			taskModel.fireTableStructureChanged();
		} else taskTable.updateUI();
	}
	
	/**
	 * to change tendency items to value items
	 */
	public void swapMonitorItems(ResourceNode item) {
		synchronized(taskTable) {
			final int size1 = taskModel.rows.size();
			final int size2 = ControllerGlobals.otherRecorders.size();
			for (int k=0; k<size1; k++)
				ControllerGlobals.otherRecorders.add(taskModel.rows.get(k));
			
			taskModel.rows.clear();
			for (int k=0; k<size2; k++) {
				// Moves the original otherRecorders entries into the table list, swapping the two lists. For
				// example, table [a,b] and otherRecorders [x] become table [x] and otherRecorders [a,b].
				taskModel.rows.add(ControllerGlobals.otherRecorders.get(0));
				ControllerGlobals.otherRecorders.remove(0);
			}	
			
			refreshTable(item);
		}
	}
	
	/**
	 * fill in monitor items, these items will be added into charts
	 * @param item Particular node 
	 * @param monitorList The list of monitor items, to clear out as soon as possible
	 */
	public void fillItems(ResourceNode item, ArrayList<StatsRecorder> monitorList) {
		if (ControllerGlobals.currentTask == null || item == null) return;
		
		synchronized(taskTable) {
			// The parameter shadows the monitorList field. It is emptied before refilling, so
			// repeated calls never accumulate entries.
			monitorList.clear();
			if (item instanceof ItemNode) {
				monitorList.add(((ItemNode)item).node);
			} else if (item.id > 90 &&
					item.id < 100) { 
				MediaStatsNode media = (MediaStatsNode)item.getParent();
				if (item.id == 91)
					monitorList.add(media.runningStats);
				else monitorList.add(media.throughputStats);
			} else if(ControllerGlobals.currentTask == taskTree.rootNode) 
				ControllerGlobals.currentTask.metrics.collectNodeByType(taskTree.rootNode, item.id, monitorList);
			else ControllerGlobals.currentTask.metrics.addByType(ControllerGlobals.currentTask.script, item.id, monitorList);			
	
			refreshTable(item);
		}
	}

	/**
	 * add new values into the charts
	 */
	public void refreshCharts() {
		controlBar.table.repaint();
		
		if (ControllerGlobals.currentTask != null && ResultTree.selectedNode != null) {
			synchronized(taskTable) {
				taskTable.repaint();
				
				if (StatsRecorder.useShortWindows) {
					final int size = ControllerGlobals.otherRecorders.size();
					for (int k = 0; k< size; k++) {
						StatsRecorder monitor = ControllerGlobals.otherRecorders.get(k);
						// When StatisticsTree.count is 0, otherRecorders holds the lower side's items (see refreshMonitors),
						// so the lower maximum maxTime is raised; otherwise the upper maximum maxValue is
						// raised.
						if (StatisticsTree.count == 0 ) {
							if (monitor.maxValue > StatisticsTree.maxTime)
								StatisticsTree.maxTime = monitor.maxValue;
						} else if (monitor.maxValue > StatisticsTree.maxValue)
							StatisticsTree.maxValue = monitor.maxValue;
					}
				}
				
				addChartPoint(upChartOne, upChartTwo, ResultTree.selectedNode, StatisticsTree.maxValue);
				addChartPoint(downChartOne, downChartTwo, ResultTree.lastNode, StatisticsTree.maxTime);
				
			}
		}
		
		updateTimers();
	}
	
	/**
	 * to add a point into charts
	 */
	public void addChartPoint(RealtimeChart chart1, RealtimeChart chart2,
			final ResourceNode item, double y) {		
		if (item.enabled && item instanceof ItemNode ) {
			MonitorAgentNode mpm = (MonitorAgentNode)item.getParent();		
			chart1.update(mpm.count, y);
			// The second chart gets only every defaultTickCount-th point. If defaultTickCount were 10, only x = 10, 20, 30
			// and so on would reach it.
			if (mpm.count % RealtimeChart.defaultTickCount == 0)
				chart2.update(mpm.count, y);
		} else if (item.enabled && ControllerGlobals.currentTask.detailed) {
			chart1.update(ControllerGlobals.currentTask.metrics.count, y);
			if (ControllerGlobals.currentTask.metrics.count % RealtimeChart.defaultTickCount == 0)
				chart2.update(ControllerGlobals.currentTask.metrics.count, y);
		}
	}
	
	/**
	 * to add new monitor item
	 * @param main A main tree node
	 * @param mpm A branch node
	 * @param monitor The monitor item
	 * @param chart1 A chart panel
	 * @param chart2 Another chart panel
	 * @param item The selected item
	 */
	public void addMonitorItem(String main, String mpm, StatsRecorder monitor, RealtimeChart chart1, 
			RealtimeChart chart2, ResourceNode item) {
		chart1.setPrimary(main, mpm, item.path, monitor.rawSeries, monitor.maxValue);
		chart2.setPrimary(main, mpm, item.path, monitor.aggregatedSeries, monitor.maxValue);
		monitor.rawSeries.series.setKey(monitor.name);
		taskModel.rows.add(monitor);
		// The upper selection updates the upper range fields maxValue and minValue; any other item updates
		// the lower ones, maxTime and minTime.
		if (item == ResultTree.selectedNode) {
			if (monitor.maxValue > StatisticsTree.maxValue)
				StatisticsTree.maxValue = monitor.maxValue;
			
			if (monitor.minValue < StatisticsTree.minValue)
				StatisticsTree.minValue = monitor.minValue;
		} else {
			if (monitor.maxValue > StatisticsTree.maxTime)
				StatisticsTree.maxTime = monitor.maxValue;
			
			if (monitor.minValue < StatisticsTree.minTime)
				StatisticsTree.minTime = monitor.minValue;
		}
	}
	
	public void repaintCharts() {
		controlBar.table.repaint();
	}
	
	public void updateTimers() {
		if (ControllerGlobals.startNanos != -1) {
			// startNanos is -1 until a start time is set (clearResults resets it). Integer division
			// truncates, so 125.9e9 ns shows as 125 s.
			int speed = (int) ((System.nanoTime()-ControllerGlobals.startNanos)/1000000000);
			elapsedLabel.setText(ByteFileUtil.formatSeconds(speed));
		}
		
		errorLabel.setText(Resources.message("errorLog", LogRecorder.errorCount));
	}
	
	/**
	 * reset the program or run it
	 * @param reset Whether reset all results
	 */
	public void runOrReset(boolean reset) {
		if (reset)
			clearResults();
		else {
			
			ControllerGlobals.stopRequested = true;
			// Control tab index 2 is the report tab; the chart tab is 0 and the log tab is 1.
			if (!ControllerGlobals.debugRun) controlTabs.setSelectedIndex(2);
			@SuppressWarnings("unused")
			long current = System.nanoTime();
	
			String tempPath = "";	
			if (ControllerGlobals.workDir != null) {
				int slash = ControllerGlobals.workDir.lastIndexOf("/");
				tempPath= ControllerGlobals.workDir.substring(0, slash);
			}
						
			reportLabel.setText("");
			try {
				if (ControllerGlobals.workDir != null) {
					FileInputStream fis = null;
					FileOutputStream fos = null;
					if (ControllerGlobals.planPath != null) {
						fis = new FileInputStream(ControllerGlobals.planPath);
						int slash = ControllerGlobals.planPath.lastIndexOf("/");
						if (slash<0) slash = ControllerGlobals.planPath.lastIndexOf("\\");
						// Keeps the separator, so "/a/b/job.cpet" yields "/job.cpet", which is
						// then appended to the workDir directory.
						String shortName = ControllerGlobals.planPath.substring(slash);
						fos = new FileOutputStream(ControllerGlobals.workDir+shortName);
					}
					
					// The result path must be built from workDir before workDir is set to null on the
					// next line.
					ControllerGlobals.resultFile = ControllerGlobals.workDir + "/result.rpet";
					ControllerGlobals.workDir = null;
					LogRecorder.closeLogFile();
					synchronized(ControllerGlobals.lock) {
						StatsWriter resultWriter = new StatsWriter(ControllerGlobals.resultFile);
						resultWriter.run();
					}
					
					if (ControllerGlobals.planPath != null) {
						byte[] b = new byte[fis.available()];
				        fis.read(b);
				        fos.write(b);
				        fis.close();fos.close();
			    	}
					ControllerGlobals.writeLicense();					
				}
			} catch (Exception e) {
				// Failures are reported with the model name. setRunning still runs afterwards, so
				// the controls switch to the running state even when starting failed.
				AnalysisLog.error(getModelName(), "", e);
			}
		}
		setRunning(reset);
	}
	
	/**
	 * set the state of running or not
	 * @param stop true-stop, false-run
	 */
	public void setRunning(boolean stop) {
		toolBar.setRunning(stop);
		controlBar.startButton.setEnabled(!stop);
		controlBar.stopButton.setEnabled(stop);
		// The stop control is always relabelled "stop", whichever state is being set.
		controlBar.active = true;
		controlBar.stopButton.setText(Resources.bundle.getString("stop"));
		controlBar.stopButton.setIcon(Resources.stopButtonIcon);
		controlBar.controller.updateButtons(-2);

		controlBar.testButton.setEnabled(!stop);
	}

	/**
	 * Clear all results
	 */
	public void clearResults()
	{
		logBar.filterField.setText("");logBar.countLabel.setText("");
		reportLabel.setText("");
		// Removing the row filter makes all log rows visible again once the log has been cleared.
		logBar.sorter.setRowFilter(null);
		LogRecorder.rowCount = 0;
		LogRecorder.errorCount = 0;
		LogRow.instances.clear();
		logModel.fireTableDataChanged();
		
		ControllerGlobals.startNanos = -1;
		StatisticsTree.maxValue = 0.0;
		StatisticsTree.maxTime = 0.0;
		
		upChartOne.maxValue = 0.0;
		upChartTwo.maxValue = 0.0;
		downChartOne.maxValue = 0.0;
		downChartTwo.maxValue = 0.0;
		
		elapsedLabel.setText("000:00:00");
		errorLabel.setText(Resources.message("errorLog", 0));
		
		ControllerGlobals.firstTimes.clear();
		ControllerGlobals.lastTimes.clear();
		
		final int size = ThresholdStore.thresholds.size();
		for (int k =0; k<size; k++)			
			ThresholdStore.thresholds.get(k).selected = false;
		ControllerGlobals.allocatedUsers = 0;
		ControllerGlobals.taskKeys.clear();
	}

	/**
	 * initialize the tree of navigator
	 */
	public void initTree() {
		ControllerGlobals.agents.add(ControllerGlobals.localAgent);
		TaskNode projectTree = new TaskNode("task");
		
		taskTree.treeModel.insertNodeInto(projectTree, taskTree.rootNode, 0);

		final TaskNode taskNode = new TaskNode(ControllerGlobals.localAgent);
		ControllerGlobals.localAgent.flag = true;
		taskTree.treeModel.insertNodeInto(taskNode, projectTree, 0);	
		// Registers the tree node under localAgent.agentName so it can be looked up by that key.
		ControllerGlobals.taskNodes.put(ControllerGlobals.localAgent.agentName, taskNode);
		
		taskTree.expandAll();
		taskTree.setSelectionPath(new TreePath(taskTree.rootNode).pathByAddingChild(projectTree));
		
		// When localAgent.isSocketConnected() is false, loading runs on a separate thread and the node is reloaded
		// once it finishes.
		if (!ControllerGlobals.localAgent.isSocketConnected())
			new Thread() {
				public void run() {
					ControllerGlobals.localAgent.ensureConnected(false);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							taskTree.treeModel.reload(taskNode);
						}});
				}}.start();
	}
	
	public synchronized void beginActive() {
		// A started item counts both as pending and as active.
		pendingCount++;
		activeCount++;
	}
	
	public synchronized void incrementPending() {
		pendingCount++;
	}
	
	public synchronized void decrementPending() {
		pendingCount--;
	}
	
	public synchronized int getPending() {
		return pendingCount;
	}
	
	public synchronized void decrementActive() {		
		activeCount--;
	}
	
	public synchronized int getActive() {
		return activeCount;
	}

	/**
	 * the x axis of designer window
	 */
	public int windowX() {
		return this.getBounds().x;
	}	
	
	/**
	 * the y axis of designer window
	 */
	public int windowY() {
		return this.getBounds().y;
	}

	public void postInit() {}
	
	public static boolean isValidPeriod() {	
		// When the value derived from the licence expiry falls below the RecentFiles timestamp, edition is set to 0.3f and the period is
		// reported as invalid.
		if ((LicenseState.expiry+31536111000L)/3000000-450651L < RecentFiles.timestamp) {
			LicenseState.edition = 0.3f;
			return false;
		}
		
		return true;
	}

	public String getModelName() {
		return "PET308";
	}
	
	class ChangeTabListener implements AWTEventListener {
		JTabbedPane tabs;
		ControlPanel controlBar;
		
		public ChangeTabListener(JTabbedPane tabs, ControlPanel controlBar) {
			this.tabs = tabs;
			this.controlBar = controlBar;
		}
		
		@Override
		public void eventDispatched(AWTEvent event) {
			
			KeyEvent kEvent = (KeyEvent)event;
			
			// The listener is registered for key events only, so this cast always succeeds.
			// Ctrl+Tab toggles between main tabs 0 and 1 from anywhere in the application.
			if (kEvent.getKeyCode() == KeyEvent.VK_TAB && kEvent.isControlDown()) {
				if (tabs.getSelectedIndex() == 0)
		    		tabs.setSelectedIndex(1);
		    	else tabs.setSelectedIndex(0);
			}
		}
		
	}
}
