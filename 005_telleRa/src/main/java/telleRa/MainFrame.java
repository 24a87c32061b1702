/*
 * Builds and runs the application's main window: a toolbar, a navigation table, a tabbed area with
 * a live chart over a summary table, a log table and an HTML run summary, a monitor tree on the
 * right and a status bar. The frame publishes itself as ToolConfig.mainFrame and then works mostly
 * through static state in ToolConfig, StatisticsTree, TaskTableModel and SelectionTableModel.
 * updateTreeSelection fills the navigator list and picks the current task. showResult then checks
 * the selection, gathers series for the selected node and for enabled monitor-list rows through
 * collectEntries, collectSubEntries, fillNames, collectMonitored, dispatch and collectInto, and
 * finally sets the chart range and status bar. In search mode, snapshotRecords saves each summary
 * row's data before it is read again, and the next record-mode showResult puts it back through
 * restoreRecords.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 应用程序主框架
 */
public class MainFrame extends JFrame {

	public static final long serialVersionUID = -2484120781030112455L;
	public MainToolPanel toolBar; // 工具栏
	MenuBuilder projectManager;
	/**
	 * Created at the end of the constructor from the monitor tree's mouse handler and the chart's
	 * popup menu.
	 */
	ShortcutBinder summaryHelper = null;
	public TablePanel navigator; // 功能导航面板
	public JTabbedPane tabbedPane;
	/**
	 * First tab of tabbedPane; it holds cardPanel, which switches between the "chart" card and the
	 * "media" card.
	 */
	JPanel chartTab;
	public TaskTree treeRoot = null;
	public LogPanel monitorTree; // 监测项目树
	public ChartPopupMenu auxPanel; // 辅助面板
	public MainActionListener frameMenu; // 菜单栏
	public ChartView chartHost; // 图表控制管理
	public StatusPanel statusBar; // 状态栏
	public StatusPanel statusBarAlt;
	/**
	 * Switches cardPanel between the cards added in the constructor under the names "chart" and
	 * "media"; show calls need those exact names.
	 */
	public CardLayout cardLayout = null;
	public JPanel cardPanel;
	public JPanel chartCard;
	public JPanel chartArea;
	public PetTablePanel mediaPanel;
	JTabbedPane spareTabs = null;
	/**
	 * Backs the summary table under the chart; its rows list is cleared and refilled on every
	 * showResult and is the list snapshotRecords and restoreRecords walk by position.
	 */
	public TaskStatTableModel summaryModel;
	/**
	 * Besides showing the summary, this table is the lock held while showResult rebuilds the rows
	 * and redraws the chart.
	 */
	public JTable table;
	ResultTablePanel logPanel;
	public JLabel summaryLabel;
	/**
	 * Saved sum, minimum and series for each recorder while search-mode data is shown, in
	 * summaryModel.rows order; null when no snapshot is pending.
	 */
	public ArrayList<Bounds> pendingRecords = null;

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		// The frame is built on the event thread with no file, so the constructor shows the modal
		// settings dialog before it returns.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainFrame instance = new MainFrame(null);
					instance.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainFrame(String pathFile) {
		
		// 设定全局对象实例，加载配置文件
		ToolConfig.mainFrame = this;
		// The frame is published globally before anything else is built. Code reading
		// ToolConfig.mainFrame during construction sees this frame with its members still null.
		Resources.loadReportIcons();
		// the toolbar's compare, httpInfo, codeAnalysis and report icons and the summary tab's
		Resources.loadRecorderIcons();

		// This path and the other relative paths below resolve against the process's working
		// directory.
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		StatsRecorder.useShortWindows = false;

		// 设置全局字体
		File log = new File("workspace/conf/onefont");
		// Unless the marker file workspace/conf/onefont exists, every font entry in the UI
		// defaults is replaced with one plain 12-point font of the default family; any exception
		// or error while doing so is ignored and the fonts stay as they were.
		if (!log.exists()) {
			try {
				Font toolBarFont = new Font((String) null, Font.PLAIN, 12);
				FontUIResource fonUB = new FontUIResource(toolBarFont);

				UIDefaults defaults = UIManager.getDefaults();

				for (Enumeration<Object> keys = defaults.keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					Object value = UIManager.get(key);

					if (value instanceof FontUIResource) {
						UIManager.put(key, fonUB);
					}
				}
			} catch (Exception | Error e) {

			}
		}

		// The look and feel comes from a class name stored as raw bytes in the file lookandfeel.
		// With no such file, or an empty one, Windows uses the system look and feel and other
		// platforms the cross-platform one. Any failure, such as an unknown class name, falls back
		// to the cross-platform look and feel, and a failure of that too is ignored. Font and look
		// and feel are both set before the first component below is created.
		try {
			File lnf = new File("lookandfeel"); // 外观记录文件
			if (lnf.exists() && lnf.length() > 0) {
				String uiClass = new String(ByteFileUtil.getDataFromFile(lnf.getAbsolutePath(), 0));
				UIManager.setLookAndFeel(uiClass);
			} else if (Resources.isWindows) { // 使用系统外观
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else { // 使用 Java 外观
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
		} catch (Exception e) { // 统一使用 Java 外观
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			} catch (Exception ex) {
			}
		}

		// 设置应用程序信息及相关属性
		setTitle(AboutDialog.getProductName(2)); // 设置程序主窗口标题
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		if (Resources.isWindows) { // 窗口最大化显示
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else { // 按屏幕分辨率设置窗口尺寸和位置
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setLocation(0, 0);
		}

		// When ReportExportDialog.centerOnScreen is set, this overrides the sizing above and the
		// window starts iconified at 1 by 1 pixel.
		if (ReportExportDialog.centerOnScreen) { // 最小化并缩小窗口
			setExtendedState(JFrame.ICONIFIED);
			setSize(1, 1);
			setLocation(0, 0);
		}

		getContentPane().setLayout(new BorderLayout(0, 2));

		// 构造菜单项
		frameMenu = new MainActionListener(this);

		// 构造工具栏
		toolBar = new MainToolPanel(frameMenu);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		// 构造树型根节点
		treeRoot = new TaskTree();

		// panelNav fills the centre with navigator on top and tabbedPane below it, framed by a
		// lowered bevel around a raised one.
		JPanel panelNav = new JPanel();
		panelNav.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), // 嵌套边框
				new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		panelNav.setLayout(new BorderLayout(0, 0));
		getContentPane().add(panelNav, BorderLayout.CENTER);

		// 功能导航面板
		navigator = new TablePanel(this);
		panelNav.add(navigator, BorderLayout.NORTH);

		// 操作管理选项卡
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		panelNav.add(tabbedPane, BorderLayout.CENTER);

		// 实时图表选项卡
		chartTab = new JPanel();
		chartTab.setLayout(new BorderLayout(0, 0));
		// Tab order matters: chart is index 0, log 1 and run summary 2, and showSummary selects
		// index 2 by number.
		tabbedPane.addTab("  " + Resources.bundle.getString("chartTab") + "    ", Resources.toRightIcon, chartTab,
				null);

		cardPanel = new JPanel();
		chartTab.add(cardPanel, BorderLayout.CENTER);

		cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);

		chartCard = new JPanel();
		cardPanel.add(chartCard, "chart");
		chartCard.setLayout(new BorderLayout(0, 0));

		// 实时数据图表管理
		chartHost = new ChartView(1, this);
		// chartHost must exist before summaryModel, which is given it, and before ShortcutBinder,
		// which reads its popupMenu.
		chartArea = chartHost.createChartPanel();

		chartCard.add(chartArea, BorderLayout.CENTER);

		// 多媒体播放面板
		mediaPanel = new PetTablePanel();

		cardPanel.add(mediaPanel, "media");

		// 实时概要面板
		summaryModel = new TaskStatTableModel(false, chartHost);
		// MIN_ROWS is static, so setting it here changes it for every TaskStatTableModel.
		TaskStatTableModel.MIN_ROWS = 0;
		summaryModel.columns = TaskStatTableModel.COLUMNS_SIMPLE;

		table = new JTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// 双击详细查看数据
				if (evt.getClickCount() == 2) {
					int row = table.getSelectedRow();

					// Double-clicking a row opens a modal detail dialog for that row's series.
					// Rows past the end of summaryModel.rows are ignored.
					if (row < summaryModel.rows.size()) {
						double[][] dateStyle = summaryModel.rows.get(row).rawSeries.getData();

						ChartDataDialog frameDetail = new ChartDataDialog(dateStyle);
						ToolConfig.centerWindow(frameDetail, frameDetail.getWidth(), frameDetail.getHeight());
						frameDetail.setModal(true);
						frameDetail.setVisible(true);
					}
				}
			}
		});

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		table.setModel(summaryModel);

		JScrollPane scrollPane1 = new JScrollPane(table);
		scrollPane1.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		// A preferred width of 0 lets BorderLayout.SOUTH stretch the table across the card; only
		// the height of 78 pixels takes effect.
		scrollPane1.setPreferredSize(new Dimension(0, 78));

		chartCard.add(scrollPane1, BorderLayout.SOUTH);

		// 监测日志选项卡
		logPanel = new ResultTablePanel();
		tabbedPane.addTab("   " + Resources.bundle.getString("logTab") + "     ", Resources.webInfoIcon, logPanel,
				null);

		// 报表选项卡
		summaryLabel = new JLabel();
		summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);

		JScrollPane scrollPane3 = new JScrollPane(summaryLabel);

		tabbedPane.addTab("   " + Resources.bundle.getString("runSummary") + "   ", Resources.insertChildIcon,
				scrollPane3, null);

		JTabbedPane tabbedPaneAux = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPaneAux, BorderLayout.EAST);

		// The monitor tree is given summaryModel.rows and treeRoot, so it is created after
		// summaryModel.
		monitorTree = new LogPanel(summaryModel.rows, treeRoot);
		JScrollPane scrollPane2 = new JScrollPane(monitorTree);
		scrollPane2.setPreferredSize(new Dimension(200, 0));

		tabbedPaneAux.addTab(Resources.bundle.getString("monitorItems") + "("
				+ Resources.bundle.getString("doubleClick") + ")", null, scrollPane2, null);

		statusBar = new StatusPanel();
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Built after the panels because it takes members of both monitorTree and chartHost.
		summaryHelper = new ShortcutBinder(monitorTree.mouseHandler, chartHost.popupMenu);

		// 打开指定文件
		if (pathFile != null) {
			// A path that does not exist is ignored without a message, and no settings dialog is
			// shown either.
			File historyData = new File(pathFile);
			if (historyData.exists()) {
				// baseDir holds the file's absolute path and baseName its parent folder;
				// showResult passes baseName to the readers as the root name.
				ToolConfig.baseDir = historyData.getAbsolutePath();
				ToolConfig.baseName = historyData.getParent();

				// Loading is queued on the event thread, so it runs after the constructor returns
				// and, when started from main, after setVisible.
				SwingUtilities.invokeLater(new ResultLoader(ToolConfig.baseDir, treeRoot, null, false));

				// The file is added to the toolbar's recent list and fileSeparator3 is made
				// visible.
				toolBar.analysisConfig.pushRecent(ToolConfig.baseDir);
				toolBar.fileSeparator3.setVisible(true);
			}
		} else {
			// 打开设置对话框
			try {
				// The settings dialog is modal, so the constructor blocks here until it closes;
				// any exception from it is ignored.
				StartTipDialog frameSettings = new StartTipDialog(true);
				frameSettings.setModal(true);
				frameSettings.setVisible(true);
			} catch (Exception ex) {
			}
		}

		// Only a return to the NORMAL state triggers a repaint; every other state change does
		// nothing.
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent arg) {
				if (arg.getNewState() != JFrame.MAXIMIZED_BOTH) {
					if (arg.getNewState() == JFrame.NORMAL) {
						repaint();
					} else if (arg.getNewState() == JFrame.ICONIFIED) {

					}
				}
			}
		});
	}

	/**
	 * 重置运行状态，以新文件内容刷新显示界面
	 */
	public void resetState() {
		// Clears everything tied to the loaded file: the device tree, the monitor tree's lists,
		// thresholds, cached navigator rows, current task and selection, chart and summary rows,
		// log rows, run counters, path and name overrides, renderers, pending snapshots and
		// monitor-list rows. Several fields are set to null rather than emptied, so later readers
		// of them have to handle null.
		if (treeRoot.root.getChildCount() > 0) {
			treeRoot.root.removeAllChildren(); // 清空设备列表
		}

		if (monitorTree.extraNodes != null) { // 清空监测列表
			monitorTree.extraNodes.clear();
			monitorTree.extraNodes = null;
		}

		if (monitorTree.otherNodes != null) { // 清空监测列表
			monitorTree.otherNodes.clear();
			monitorTree.otherNodes = null;
		}

		StatTableModel.current = null;
		int count = ThresholdStore.thresholds.size();
		if (count > 0) {
			for (int index = 0; index < count; index++) {
				// Each entry's info reference is dropped before the list is cleared.
				ThresholdStore.thresholds.get(index).info = null;
			}

			ThresholdStore.thresholds.clear();
		}

		TaskTableModel.cachedNodes.clear(); // 清空选择列表

		ToolConfig.currentTask = null;
		navigator.table.updateUI();
		StatisticsTree.selectedNode = null;

		if (monitorTree.extraNodes != null) { // 清空监测列表
			monitorTree.extraNodes.clear();
			monitorTree.extraNodes = null;
		}

		// 重置图表界面
		chartHost.clear();
		summaryModel.rows.clear();
		LogRow.instances.clear();
		logPanel.table.updateUI();
		chartHost.maxValue = 0.0;

		// 重置运行统计信息
		ToolConfig.pathOverrides.clear();
		ToolConfig.nameOverrides.clear();
		ToolConfig.count1 = 0;
		ToolConfig.count2 = 0;
		ToolConfig.count3 = 0;
		ToolConfig.indexCache.clear();
		if (monitorTree.renderers != null) {
			monitorTree.renderers.clear();
			monitorTree.renderers = null;
		}

		if (pendingRecords != null) {
			pendingRecords.clear();
			pendingRecords = null;
		}

		if (SelectionTableModel.rows != null) {
			SelectionTableModel.rows.clear();
			SelectionTableModel.rows = null;
		}

	}

	/**
	 * 更新应用程序主窗口标题
	 */
	public void updateTitle() {
		// Shows the product name followed by the loaded path in brackets; with no file loaded,
		// baseDir prints as null.
		setTitle(AboutDialog.getProductName(2) + " -- [" + ToolConfig.baseDir + "]");
	}

	/**
	 * 处理窗口事件
	 */
	@Override
	protected void processWindowEvent(WindowEvent evt) {
		// A close click goes straight to exitApplication, which ends the process itself; this
		// override passes no event on to super.processWindowEvent.
		if (evt.getID() == WindowEvent.WINDOW_CLOSING) { // 点击右上角的关闭按钮
			exitApplication();
		}
	}

	/**
	 * 保存当前文件的状态
	 */
	public void saveCurrentState() {
		// Nothing is saved until a file has set ToolConfig.baseDir; StatusFile writes the state
		// from the monitor tree and the navigator's node list.
		if (ToolConfig.baseDir != null) {
			new StatusFile(ToolConfig.baseDir, false, monitorTree, navigator.model.nodes).execute();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exitApplication() {
		// The window is disposed first, then the file state and the toolbar's analysis
		// configuration are saved, and System.exit(0) comes last so both saves are started before
		// the JVM stops.
		super.dispose();
		saveCurrentState();
		toolBar.analysisConfig.save();
		System.exit(0);
	}

	/**
	 * 填充导航树选择列表
	 */
	public void updateTreeSelection() {
		// cachedNodes is rebuilt from scratch; siblings counts the listed nodes that have no
		// agent.
		TaskTableModel.cachedNodes.clear();
		int siblings = 0;

		// Walks the device tree in preorder, starting with the node after the root. A node without
		// an agent is listed when it has no error. A node with an agent is listed when neither it
		// nor its parent has an error.
		for (TaskNode leafNode = (TaskNode) treeRoot.root.getNextNode(); leafNode != null;) {
			if (leafNode.agent == null) {
				if (!leafNode.hasError) {
					TaskTableModel.cachedNodes.add(leafNode);
					siblings++;
				}

				// The only child of a single-child agent-less node is stepped over here, whatever
				// its error state.
				if (leafNode.getChildCount() == 1) {
					leafNode = (TaskNode) leafNode.getNextNode();
				}
			} else {
				if (!leafNode.hasError) {
					// A child is listed only if neither it nor its parent has hasError set.
					if (!((TaskNode) leafNode.getParent()).hasError) {
						TaskTableModel.cachedNodes.add(leafNode);
					}
				}
			}

			// 前往子树的下一个节点
			leafNode = (TaskNode) leafNode.getNextNode();
		}

		// The root heads the list only when it has more than one child and more than one
		// agent-less node was listed. Example: a root with agent-less children A and B, each
		// error-free with two agent children, gives root, A, A1, A2, B, B1, B2.
		if (treeRoot.root.getChildCount() > 1 && siblings > 1) { // 如果多棵子树，添加根节点
			TaskTableModel.cachedNodes.add(0, treeRoot.root);
		}

		navigator.table.updateUI();

		// The first listed row becomes the current task, and an empty list clears it;
		// monitorTree.reset runs once both are in place.
		if (TaskTableModel.cachedNodes.size() > 0) {
			TaskNode _objNode = TaskTableModel.cachedNodes.get(0);
			if (ToolConfig.currentTask == null || ToolConfig.currentTask != _objNode) {
				ToolConfig.currentTask = _objNode;
			}
		} else {
			ToolConfig.currentTask = null;
		}

		monitorTree.reset();

	}

	/**
	 * 填充概要报表和状态栏
	 */
	public void updateRunInfo() {
		// showSummary also switches the tabs to the run summary.
		showSummary(); // 显示概要报表

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 填充状态栏信息
		statusBar.runTimeLabel.setText(Resources.message("runTime",
				ByteFileUtil.formatSeconds(ToolConfig.sampleInterval) + " (" + Resources.bundle.getString("startTime") + " "
						+ sdf.format(new Date(ToolConfig.baseTime)) + ")"));
		// The tooltip repeats the label text so it can still be read when the label is cut short.
		statusBar.runTimeLabel.setToolTipText(statusBar.runTimeLabel.getText());
		statusBar.errorLogsLabel.setText(Resources.message("errorLogs", String.valueOf(ToolConfig.sampleEnd)));

		logPanel.bottomBar.totalLabel.setText(Resources.message("totalLog", ToolConfig.sampleStart));

		// The selection is cleared, so the next showResult stops at checkReady until a parameter
		// is chosen again.
		StatisticsTree.selectedNode = null;

	}

	/**
	 * 检查当前选择是否可用，不可用时（非查询模式下）重置图表
	 */
	public boolean checkReady(boolean search) {

		// Returns true when the chart must not be drawn: no current task, no selected parameter, a
		// task with an error, or a disabled parameter; false means ready. In search mode it only
		// reports this, while in record mode it also blanks the chart.
		if (ToolConfig.currentTask == null || StatisticsTree.selectedNode == null || ToolConfig.currentTask.hasError
				|| !StatisticsTree.selectedNode.enabled) {
			if (search) {
				return true;
			} else {
				String nodeTitle = (StatisticsTree.selectedNode == null) ? "null"
						: (String) StatisticsTree.selectedNode.getUserObject();
				chartHost.setPrimary("NULL", nodeTitle, "", StatusConfig.provider, 0.0);
				// The title shows "<task name> (No Data)" only for a task with an error; every
				// other case shows "NULL".
				if (ToolConfig.currentTask == null) {
					chartHost.setTitle("NULL");
				} else {
					if (ToolConfig.currentTask.hasError) {
						chartHost.setTitle((String) ToolConfig.currentTask.getUserObject() + " (No Data)");
					} else {
						chartHost.setTitle("NULL");
					}
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * 运行汇总添加记录
	 */
	public void addEntry(TaskNode devNode, ResourceNode propNode, String rootName, boolean curve,
			int startPos, int endPos, int fullLeftPos, int fullRightPos, int[] posValue) {

		// Reads one node through a PetDataReader set to the requested position range and root
		// name. With curve set and both full positions given, the reader is also limited to that
		// wider range so its first and last hits can be returned.
		PetDataReader _objGrid = new PetDataReader(curve, startPos, endPos, rootName);
		if (curve && fullLeftPos != -1 && fullRightPos != -1) {
			_objGrid.setRange(fullLeftPos, fullRightPos);
		}

		if (devNode != null) {
			// A device node takes priority, and propNode is only read when devNode is null; for a
			// non-terminal id 93 selection, readSeries reads through ToolConfig.dialog instead.
			_objGrid.processNode((DefaultMutableTreeNode) devNode);
		} else {
			if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {
				MediaStatsNode paraNode = (MediaStatsNode) propNode;
				_objGrid.readSeries(paraNode, ToolConfig.dialog);
			} else {
				_objGrid.processNode(propNode);
			}
		}

		// posValue is shared by every addEntry call within one collectEntries, so slot 0 ends up
		// with the last reader's segmentCount and slots 1 and 2 with the last ranged reader's
		// hits.
		posValue[0] = _objGrid.segmentCount;
		if (curve && fullLeftPos != -1 && fullRightPos != -1) {
			posValue[1] = _objGrid.firstHit;
			posValue[2] = _objGrid.lastHit;
		}

		_objGrid = null;
	}

	/**
	 * 数据采集统一接口，负责收集设备树中所有满足条件的属性数据
	 * 
	 */
	public int[] collectEntries(TaskNode devNode, ResourceNode propNode, String rootName, boolean curve,
			int startPos, int endPos, int fullLeftPos, int fullRightPos) {
		// posValue starts as {0, 0, 0}, which is what comes back when nothing needs reading.
		int[] posValue = new int[3];

		// 查询模式下先保存各曲线的当前数据
		if (curve) {
			// snapshotRecords saves each summary row's series and points it at an emptied buffer,
			// so the empty-series tests below pass for those recorders and they are read again for
			// the new range.
			snapshotRecords();
		}

		// 选择结点为终端结点
		if (propNode instanceof ItemNode) {
			// For a terminal item, its parent agent is read only while the item's own series is
			// still empty.
			ItemNode termNode = (ItemNode) propNode;
			if (termNode.node.rawSeries.series.getItemCount() == 0) {
				addEntry(null, (MonitorAgentNode) propNode.getParent(), rootName, curve, startPos, endPos,
						fullLeftPos, fullRightPos, posValue);
			}

		} else {
			// 选择结点为二级树结点
			if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) {
				// id values 91 to 99 are second-level items whose parent holds the series: 91 in
				// runningStats, 92 in throughputStats, and 93 in statsRows at index ToolConfig.columns.
				MediaStatsNode _node = (MediaStatsNode) propNode.getParent();

				if ((StatisticsTree.selectedNode.id == 91 && _node.runningStats.rawSeries.series.getItemCount() == 0)
						|| (StatisticsTree.selectedNode.id == 92
								&& _node.throughputStats.rawSeries.series.getItemCount() == 0)
						|| (StatisticsTree.selectedNode.id == 93
								&& _node.statsRows[ToolConfig.columns].rawSeries.series.getItemCount() == 0)) {
					addEntry(null, _node, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos, posValue);
				}

			} else { // 其他结点为一级树结点
				// Values above 1000 are looked up in monitorTree.renderers, which links up to two
				// nodes. Each linked node with an empty series gets an entry, and the device
				// itself is added when at most one link exists.
				if (propNode.id > 1000) {
					DualSelector _node = monitorTree.renderers.get(propNode.id);

					if (_node.firstModel != null && _node.secondModel != null) {

						if (_node.firstChoice.rawSeries.series.getItemCount() == 0) {
							addEntry(null, _node.firstModel, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos,
									posValue);
						}

						if (_node.secondChoice.rawSeries.series.getItemCount() == 0) {
							addEntry(null, _node.secondModel, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos,
									posValue);
						}

					} else if (_node.firstModel == null && _node.secondModel == null) {
						// With no linked nodes, the device is always read in search mode, and in
						// record mode only while its request counter series is empty.
						if (curve || devNode.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0) {
							addEntry(devNode, null, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos,
									posValue);
						}

					} else {
						if (_node.firstModel != null) {
							if (_node.firstChoice.rawSeries.series.getItemCount() == 0) {
								addEntry(null, _node.firstModel, rootName, curve, startPos, endPos, fullLeftPos,
										fullRightPos, posValue);
							}
						} else if (_node.secondChoice.rawSeries.series.getItemCount() == 0) {
							addEntry(null, _node.secondModel, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos,
									posValue);
						}

						if (curve || devNode.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0) {
							addEntry(devNode, null, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos,
									posValue);
						}
					}

				} else { // 当前设备树结点
					if (curve || devNode.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0) {
						addEntry(devNode, null, rootName, curve, startPos, endPos, fullLeftPos, fullRightPos, posValue);
					}
				}
			}
		}

		return posValue;
	}

	/**
	 * 数据采集统一接口，收集数据并刷新表格、曲线和状态栏
	 * 
	 * @param searchFlag     true，查询模式；false，记录模式
	 */
	public void showResult(boolean searchFlag, int startPos, int endPos, double aveValue, double maxVaue, int midPos,
			int midStart) {

		// 条件判断以及数据源的刷新
		if (checkReady(searchFlag)) {
			// A true result from checkReady stops here; in record mode it has already blanked the
			// chart.
			return;
		}

		// For id 93 on a non-terminal node with no ToolConfig.dialog, only mediaPanel is
		// refreshed and nothing is drawn.
		if (StatisticsTree.selectedNode.id == 93
				&& !(StatisticsTree.selectedNode instanceof ItemNode)
				&& ToolConfig.dialog == null) {
			mediaPanel.refresh();
			return;
		}

		// entId becomes the id shown in the status bar, taken from the readers' segmentCount. val0
		// and val1 hold the snap remainders first and the chart minimum and maximum later.
		int entId = 0;
		double val0 = 0.0;
		double val1 = 0.0;

		// 按曲线精度对齐起始时刻和结束时刻
		if (StatisticsTree.selectedNode instanceof ItemNode) {
			// Snap the range to whole multiples of MonitorAgentNode.FORMAT_VERSION, rounding the start down
			// and the end up. With a step of 60, startPos 125 becomes 120 and endPos 130 becomes
			// 180. Exact multiples are left as they are.
			val0 = startPos % MonitorAgentNode.FORMAT_VERSION;
			if (val0 != 0) {
				val0 = startPos - val0;
				startPos = (int) val0;
			}

			val1 = endPos % MonitorAgentNode.FORMAT_VERSION;
			if (val1 != 0) {
				val1 = MonitorAgentNode.FORMAT_VERSION - val1;
				endPos = (int) (endPos + val1);
			}

		}

		int dataCount = 0; // 数据点数量
		int curveMidStart = -1; // 曲线游标范围的起点
		int curveMidPos = 0; // 曲线游标范围的终点

		// Back in record mode, the recorders get back the series, sum and minimum saved by the
		// last snapshot before anything is read.
		if (!searchFlag && pendingRecords != null) { // 恢复之前保存的曲线数据
			restoreRecords();
		}

		// 收集设备树结点的数据
		int[] posValue = collectEntries(ToolConfig.currentTask, StatisticsTree.selectedNode, ToolConfig.baseName, searchFlag,
				startPos, endPos, midPos, midStart);
		// midPos and midStart were passed as collectEntries' fullLeftPos and fullRightPos; -1 in
		// either means there is no cursor range, and then only slot 0 is used.
		entId = posValue[0];
		if (searchFlag && midPos != -1 && midStart != -1) {
			curveMidStart = posValue[1];
			curveMidPos = posValue[2];
		}

		// 收集监测列表中选中结点的数据
		int[] tmpMid = collectSubEntries(searchFlag, startPos, endPos, midPos, midStart);

		// 合并游标范围
		if (midPos != -1 && midStart != -1 && tmpMid != null) {
			// The cursor range becomes the union of both results: device hits 10 to 50 and
			// monitor-list hits 5 to 40 give 5 to 50.
			if (curveMidStart > tmpMid[0]) {
				curveMidStart = tmpMid[0];
			}

			if (curveMidPos < tmpMid[1]) {
				curveMidPos = tmpMid[1];
			}
		}

		// Rows, counters and chart series are rebuilt under the table lock, starting from an empty
		// row list, a point counter of 0, a maximum of 0.0 and a minimum of Integer.MAX_VALUE,
		// which the collectors below raise and lower.
		synchronized (table) {
			String devName = null; // 设备名称
			String paraName = null; // 参数名称
			int dataLen = 0; // 数据长度
			StatisticsTree.maxValue = 0.0; // 参数最大值
			StatisticsTree.minValue = Integer.MAX_VALUE; // 参数最小值

			summaryModel.rows.clear();
			RealtimeChart.staticCounter = 0; // 数据点的总个数

			// A terminal item draws its own series and then the same parameter from each enabled
			// monitor-list row. Ids 91 to 99 draw one second-level series. Other ids go to the
			// monitor tree's renderer when above 1000, or else to the task's metrics plus the
			// monitor-list rows.
			if (StatisticsTree.selectedNode instanceof ItemNode) {

				String[] strNames = new String[2];
				fillNames(StatisticsTree.selectedNode, strNames, chartHost, summaryModel.rows);
				devName = strNames[0];
				paraName = strNames[1];
				// 收集监测列表中的同名参数
				collectMonitored(searchFlag, startPos, endPos, chartHost, summaryModel.rows);

			} else {
				if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) {
					String strNames[] = new String[2];

					fillNames(StatisticsTree.selectedNode, strNames, chartHost, summaryModel.rows);
					devName = strNames[0];
					paraName = strNames[1];

				} else {

					// 当前结点是否是设备树的根结点
					if (ToolConfig.currentTask == treeRoot.root) {
						// In search mode devName and paraName stay null, and the title is not set
						// in that mode either.
						if (!searchFlag) {
							devName = (String) treeRoot.root.getUserObject();
							paraName = (String) StatisticsTree.selectedNode.getUserObject();
						}

						if (StatisticsTree.selectedNode.id > 1000) {
							dispatch(devName, paraName, chartHost, summaryModel.rows);

						} else {

							ToolConfig.currentTask.metrics.collectNode(chartHost, null, treeRoot.root, paraName, StatisticsTree.selectedNode.id,
									StatisticsTree.selectedNode.path, summaryModel.rows);

							collectInto(chartHost, summaryModel.rows);
						}

					} else {
						if (!searchFlag) {
							devName = (String) ToolConfig.currentTask.getUserObject();
							paraName = (String) StatisticsTree.selectedNode.getUserObject();
						}

						if (StatisticsTree.selectedNode.id > 1000) {
							dispatch(devName, paraName, chartHost, summaryModel.rows);

						} else {

							ToolConfig.currentTask.metrics.collectByType(ToolConfig.currentTask.script, chartHost, null, devName, paraName,
									StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path, summaryModel.rows);

							collectInto(chartHost, summaryModel.rows);
						}
					}
				}
			}

			// 添加图表标题
			if (!searchFlag) {
				chartHost.setTitle(devName + " -- " + paraName);
			}

			// 更新表格界面
			table.updateUI();

			// 提取数据的长度
			if (midPos != -1 && midStart != -1) {
				// With a cursor range, the view starts at its first hit and spans it inclusively,
				// so 5 to 50 gives 46 points.
				startPos = curveMidStart;
				dataLen = curveMidPos - curveMidStart + 1;

			} else {
				if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {
					dataLen = ToolConfig.dialog.seconds;
				} else {
					if (StatisticsTree.selectedNode instanceof ItemNode) {
						dataLen = ((MonitorAgentNode) StatisticsTree.selectedNode.getParent()).count;

					} else {
						if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) { // 二级树结点
							dataLen = ((MediaStatsNode) StatisticsTree.selectedNode.getParent()).index;

						} else {

							dataLen = ToolConfig.currentTask.metrics.count;
						}
					}
				}

				// In record mode the longest monitor-list device, tmpMid[1], can lengthen the
				// view.
				if (!searchFlag && tmpMid != null) {
					if (dataLen < tmpMid[1]) {
						dataLen = tmpMid[1];
					}
				}

				// The length is capped at endPos unless endPos is 0, then turned into an inclusive
				// count from startPos when the start lies inside it. Example: 300 points, endPos
				// 200 and startPos 60 give 200, then 141. A start at or past the end leaves the
				// length as it is.
				if (dataLen > endPos && endPos != 0) {
					dataLen = endPos;
				}

				if (startPos < dataLen) {
					dataLen = dataLen - startPos + 1;
				}
			}

			dataCount = dataLen;

			// 绘图
			val0 = StatisticsTree.minValue;
			// updateStatus takes the maximum before the minimum, the same order as setViewRange.
			val1 = StatisticsTree.maxValue;
			chartHost.setViewRange(dataCount, startPos, val1, val0);
			updateStatus(startPos, dataCount, entId, searchFlag, val1, val0,
					(StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode))
							? statusBarAlt
							: statusBar);
		}

	}

	/**
	 * 填充查询项对应的名称并把数据加入图表
	 */
	public void fillNames(ResourceNode _node, String[] strNames, ChartView _chartMan,
			ArrayList<StatsRecorder> _refModel) {

		// Picks the recorder for the selection: a terminal item's own recorder, or for ids 91, 92
		// and 93 the parent's runningStats, throughputStats or statsRows[ToolConfig.columns].
		// strNames[0] gets the device name (the dialog's stream for 93) and strNames[1] the
		// parameter name.
		StatsRecorder _attrIns = null;

		if (_node instanceof ItemNode) { // 选取属性数据终端结点
			ItemNode termNode = (ItemNode) _node;

			strNames[0] = ((MonitorAgentNode) _node.getParent()).content;
			_attrIns = termNode.node;

		} else {
			MediaStatsNode _parentNode = (MediaStatsNode) _node.getParent(); // 取上层结点为二级设备项

			strNames[0] = (String) _parentNode.getUserObject();
			if (_node.id == 91) {
				_attrIns = _parentNode.runningStats;
			} else if (_node.id == 92) {
				_attrIns = _parentNode.throughputStats;
			} else if (_node.id == 93) {
				_attrIns = _parentNode.statsRows[ToolConfig.columns];

				strNames[0] = ToolConfig.dialog.stream;
			}
		}

		// For a non-terminal 93, the name comes from the recorder and the units from
		// StatTableModel.current; otherwise the node's title and path are used.
		if (_node.id == 93 && !(_node instanceof ItemNode)) {
			strNames[1] = _attrIns.name;
			_chartMan.setPrimary(strNames[0], strNames[1], StatTableModel.current.units[ToolConfig.columns], _attrIns.rawSeries,
					_attrIns.maxValue);

		} else {
			strNames[1] = (String) _node.getUserObject(); // 二级设备项属性名
			_chartMan.setPrimary(strNames[0], strNames[1], _node.path, _attrIns.rawSeries, _attrIns.maxValue);
		}

		// 设置图例
		_attrIns.rawSeries.series.setKey(_attrIns.name);
		// The recorder joins the summary rows, and its sumA and minA feed the chart-wide maximum
		// and minimum that showResult reset.
		_refModel.add(_attrIns);

		if (_attrIns.sumA > StatisticsTree.maxValue) { // 获取最大值
			StatisticsTree.maxValue = _attrIns.sumA;
		}

		if (_attrIns.minA < StatisticsTree.minValue) { // 获取最小值
			StatisticsTree.minValue = _attrIns.minA;
		}

		// staticCounter totals the points of every drawn series for the status bar's point count.
		RealtimeChart.staticCounter += _attrIns.rawSeries == null ? 0 : _attrIns.rawSeries.series.getItemCount();
	}

	/**
	 * 更新图表面板状态栏
	 */

	public void updateStatus(int startPos, int dataCount, int entId, boolean flag, double val0, double val1,
			StatusPanel _bar) {

		// 填充图表面板状态栏信息
		_bar.startTimeValue.setText(ByteFileUtil.formatSeconds(startPos));
		// The end is start plus count: start 60 and 141 points show 60 and 201, formatted as
		// times.
		_bar.endTimeValue.setText(ByteFileUtil.formatSeconds(startPos + dataCount)); // 终点坐标

		_bar.rangeValue.setText(String.valueOf(dataCount)); // 数据数量
		// In record mode with no id from collection, the id comes from the selected node. A
		// terminal node uses its parent's index. A second-level node uses its parent's lastIndex for 93
		// and count otherwise. Anything else uses the selected device's segmentCount.
		if (!flag && entId == 0) {
			if (StatisticsTree.selectedNode instanceof ItemNode) {
				entId = ((MonitorAgentNode) StatisticsTree.selectedNode.getParent()).index;
			} else {
				// 二级树参数和其他一级树参数
				if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) {
					if (StatisticsTree.selectedNode.id == 93) {
						entId = ((MediaStatsNode) StatisticsTree.selectedNode.getParent()).lastIndex;
					} else {
						entId = ((MediaStatsNode) StatisticsTree.selectedNode.getParent()).count;
					}

				} else {
					entId = ToolConfig.currentTask.segmentCount;
				}
			}
		}

		// When ToolConfig.step is 0, or is positive with no id yet, the id advances.
		// Terminal nodes add MonitorAgentNode.FORMAT_VERSION and others add 1, so from 0 other nodes get 1.
		if (ToolConfig.step == 0 || (ToolConfig.step > 0 && entId == 0)) {
			if (StatisticsTree.selectedNode instanceof ItemNode) {
				entId += MonitorAgentNode.FORMAT_VERSION;
			} else {
				entId++;
			}
		}

		// ToolConfig.step values 1, 2 and 3 add an Ave, Max or Min suffix. Any other value
		// adds none.
		if (ToolConfig.step == 1) {
			_bar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter),
					String.valueOf(entId), " -- Ave)"));

		} else if (ToolConfig.step == 2) {
			_bar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter),
					String.valueOf(entId), " -- Max)"));

		} else if (ToolConfig.step == 3) {
			_bar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter),
					String.valueOf(entId), " -- Min)"));

		} else {
			_bar.pointsAsOneLabel.setText(
					Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter), String.valueOf(entId), ")"));

		}

		_bar.pointsAsOneLabel.setToolTipText(_bar.pointsAsOneLabel.getText());

		// val0 is the maximum and val1 the minimum, as showResult passes them.
		_bar.minYValue.setText(String.valueOf(val1));
		_bar.maxYValue.setText(String.valueOf(val0));

		// 更新运行时间
		if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {

			// For id 93, the run time shows that item's own length and start.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_bar.runTimeLabel.setText(Resources.message("runTime",
					ByteFileUtil.formatSeconds(ToolConfig.dialog.seconds) + " (" + sdf.format(new Date(ToolConfig.dialog.startTime)) + ")"));
			_bar.runTimeLabel.setToolTipText(_bar.runTimeLabel.getText());
		}
	}

	/**
	 * 更新概要状态栏
	 */

	public void updateSummary() {

		// Fills the main status bar with ToolConfig.timeout as start and ToolConfig.retries as
		// end; a retries value of 0 or less falls back to the selection's point count. Example:
		// timeout 30, retries 0 and a count of 120 show 30, 120 and a range of 90.
		statusBar.startTimeValue.setText(ByteFileUtil.formatSeconds(ToolConfig.timeout));
		int _value = ToolConfig.retries;
		if (_value <= 0) {

			if (StatisticsTree.selectedNode instanceof ItemNode) {
				_value = ((MonitorAgentNode) StatisticsTree.selectedNode.getParent()).count;
			} else {

				_value = ToolConfig.currentTask.metrics.count;
			}
		}

		statusBar.endTimeValue.setText(ByteFileUtil.formatSeconds(_value));
		statusBar.rangeValue.setText(String.valueOf(_value - ToolConfig.timeout));
	}

	/**
	 * 保存各曲线的当前数据，并为重新采集准备空缓存
	 */
	public void snapshotRecords() {
		int size = 0;
		StatsRecorder _refModel = null;
		boolean update = false;

		// A non-terminal 93 selection saves only statsRows[ToolConfig.columns]; otherwise every
		// summary row is saved in order.
		if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {
			size = 1;

		} else {
			size = summaryModel.rows.size();
		}

		// If a snapshot is already pending, update is true and resetRecord only empties the
		// buffers, so repeated searches keep the data saved by the first one until restoreRecords
		// runs.
		if (pendingRecords != null) {
			update = true;
		} else {
			pendingRecords = new ArrayList<Bounds>(size);
		}

		for (int i = 0; i < size; i++) {
			_refModel = null;
			if (StatisticsTree.selectedNode.id == 93
					&& !(StatisticsTree.selectedNode instanceof ItemNode)) {
				_refModel = StatTableModel.current.statsRows[ToolConfig.columns];
			} else {
				_refModel = summaryModel.rows.get(i);
			}

			resetRecord(_refModel, update);
		}
	}

	/**
	 * 保存单条曲线的数据并切换到空缓存
	 */
	public void resetRecord(StatsRecorder _refModel, boolean update) {
		// After this call rawSeries and aggregatedSeries are the same buffer; a non-null
		// aggregatedSeries is how restoreRecords recognises a snapshotted recorder.
		if (_refModel.aggregatedSeries != null) {
			_refModel.aggregatedSeries.series.clear();

		} else {
			_refModel.aggregatedSeries = new SeriesData(86400);
		}

		if (!update) {
			Bounds _comp = new Bounds();
			_comp.high = _refModel.sumA;
			_comp.low = _refModel.minA;
			_comp.info = _refModel.rawSeries;
			pendingRecords.add(_comp);

		}

		// Sum and minimum restart at 0.0 and Integer.MAX_VALUE so the new read can raise and lower
		// them.
		_refModel.sumA = 0.0;
		_refModel.minA = Integer.MAX_VALUE;
		_refModel.rawSeries = _refModel.aggregatedSeries;
	}

	/**
	 * 恢复保存的数据和状态
	 */
	public void restoreRecords() {
		int size = 0;
		StatsRecorder _refModel = null;

		// For a non-terminal 93 selection, every statsRows entry is checked, but only those
		// holding a buffer are restored.
		if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {
			size = StatTableModel.current.statsRows.length;

		} else {
			size = summaryModel.rows.size();
		}

		// Saved entries are matched by position i, so summaryModel.rows must keep the order it had
		// when snapshotRecords ran. For id 93, the single saved entry at index 0 is used.
		for (int i = 0; i < size; i++) {
			_refModel = null;
			if (StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)) {
				_refModel = StatTableModel.current.statsRows[i];
			} else {
				_refModel = summaryModel.rows.get(i);
			}

			if (_refModel.aggregatedSeries != null) {
				_refModel.aggregatedSeries.series.clear();

				// Dropping the buffer marks the recorder as no longer snapshotted.
				_refModel.aggregatedSeries = null;

			} else {
				if (StatisticsTree.selectedNode.id == 93
						&& !(StatisticsTree.selectedNode instanceof ItemNode)) {
					// For id 93, a series without a buffer was never snapshotted, so it is
					// skipped.
					continue;
				}
			}

			// A failed lookup is logged with getAppName() as its tag, and that recorder keeps the
			// emptied series it had during the search.
			try {
				Bounds _comp = pendingRecords.get(
						StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)
								? 0
								: i);
				_refModel.sumA = _comp.high;
				_refModel.minA = _comp.low;
				_refModel.rawSeries = _comp.info;

			} catch (Exception e) {
				AnalysisLog.error(getAppName(), "", e);
			}
		}

		// The saved list is dropped so the next search takes a fresh snapshot.
		if (pendingRecords != null) {
			pendingRecords.clear();
			pendingRecords = null;
		}
	}

	/**
	 * 交由监测树中对应的结点收集数据
	 */
	public void dispatch(String devName, String paraName, ChartView _chartMan,
			ArrayList<StatsRecorder> _refModel) {

		// The renderer registered for the selected id draws the series and adds its recorders to
		// the rows, working from the current task and the tree root.
		DualSelector _node = monitorTree.renderers.get(StatisticsTree.selectedNode.id);

		_node.update(ToolConfig.currentTask, treeRoot.root, _chartMan, devName, paraName, _refModel);
	}

	/**
	 * 收集监测列表中选中结点的数据，返回游标范围的最小值和最大值
	 */
	public int[] collectSubEntries(boolean curve, int startPos, int endPos, int fullLeftPos, int fullRightPos) {
		// Returns null when the monitor list is unset or empty, or when the selection has id
		// 1000 or more or is a terminal node. The caller then skips the merge.
		if (SelectionTableModel.rows == null || SelectionTableModel.rows.size() == 0 || StatisticsTree.selectedNode.id >= 1000
				|| StatisticsTree.selectedNode instanceof ItemNode) {
			return null;
		}

		// nodeIndex is the current task's row in the navigator; nodeAt finds the node at the same
		// position in each enabled monitor-list row's own tree.
		int nodeIndex = selectedIndex();
		int maxCurvePos = 0;
		int minCurrvePos = Integer.MAX_VALUE;

		TaskNode _node = null;

		int count = SelectionTableModel.rows.size();
		for (int index = 0; index < count; index++) {
			ReportModel _backMapl = SelectionTableModel.rows.get(index);
			if (_backMapl.enabled) { // 选中的监测结点

				_node = nodeAt(nodeIndex, _backMapl.settings);

				// In record mode the second slot of the result becomes the largest point count
				// among enabled rows, and the first slot stays Integer.MAX_VALUE.
				if (!curve) {
					if (maxCurvePos < _node.metrics.count) {
						maxCurvePos = _node.metrics.count;
					}
				}

				// 记录模式下结点没有数据时进行采集
				if (!curve && _node.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0) {
					PetDataReader _objGrid = new PetDataReader(false, startPos, endPos, _backMapl.displayName);
					_objGrid.processNode((DefaultMutableTreeNode) _node);

					_objGrid = null;

				} else {
					// In search mode every enabled row is read for the range; with a cursor range
					// the first slot becomes the earliest first hit and the second the latest last
					// hit.
					if (curve) {
						// 查询模式下采集数据，并更新游标范围
						PetDataReader _objGrid = new PetDataReader(true, startPos, endPos, _backMapl.displayName);
						if (fullLeftPos != -1 && fullRightPos != -1) {
							_objGrid.setRange(fullLeftPos, fullRightPos);
						}

						_objGrid.processNode((DefaultMutableTreeNode) _node);
						if (fullLeftPos != -1 && fullRightPos != -1) {
							if (minCurrvePos > _objGrid.firstHit) {
								minCurrvePos = _objGrid.firstHit;
							}

							if (maxCurvePos < _objGrid.lastHit) {
								maxCurvePos = _objGrid.lastHit;
							}
						}

						_objGrid = null;
					}

				}

			}
		}

		// With no enabled row, this is {Integer.MAX_VALUE, 0}.
		return new int[] { minCurrvePos, maxCurvePos };
	}

	/**
	 * 将监测列表中选中结点的数据加入图表
	 */
	public void collectInto(RealtimeChart _chartMan, ArrayList<StatsRecorder> _refModel) {

		// Nothing is added for id 1000 or more (terminal nodes excepted) or for 91 to 99.
		if (SelectionTableModel.rows == null || SelectionTableModel.rows.size() == 0
				|| (StatisticsTree.selectedNode.id >= 1000 && !(StatisticsTree.selectedNode instanceof ItemNode))
				|| (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100)) {
			return;
		}

		// Each enabled monitor-list row draws the same parameter id and path from the node at the
		// current task's position in its own tree.
		int nodeIndex = selectedIndex();
		TaskNode _node = null;

		int count = SelectionTableModel.rows.size();

		for (int i = 0; i < count; i++) {
			ReportModel _maplL = SelectionTableModel.rows.get(i);

			if (_maplL.enabled) {
				_node = nodeAt(nodeIndex, _maplL.settings);
				// The row's title goes to setPrefix before that row's series are collected.
				_node.metrics.setPrefix(_maplL.title);

				// As in showResult, the tree root is collected with collectNode and any other node
				// with collectByType and its script.
				if (_node == _maplL.settings.root) { // 当前设备树结点
					_node.metrics.collectNode(_chartMan, null, _maplL.settings.root, null, StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path,
							_refModel);

				} else {
					_node.metrics.collectByType(_node.script, _chartMan, null, null, null, StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path,
							_refModel);

				}
			}
		}
	}

	/**
	 * 根据当前参数结点定位监测列表中相应的结点，汇总其数据
	 */
	public void collectMonitored(boolean curve, int startPos, int endPos, RealtimeChart _chartMan,
			ArrayList<StatsRecorder> _refModel) {
		// For a terminal item, each enabled monitor-list row supplies the item with the same id.
		// It is found under the agent that sits at the same position in the row's items list as
		// the selected item's agent has in monitorTree.extraNodes.
		if (SelectionTableModel.rows == null || SelectionTableModel.rows.size() == 0) {
			return;
		}

		ReportModel _maplL = null;
		ItemNode itemNode = null;

		int nodeIndex = 0;
		MonitorAgentNode _node2 = null;
		MonitorAgentNode _node1 = null;

		ArrayList<MonitorAgentNode> _listComp = null;
		int count = SelectionTableModel.rows.size();

		for (int i = 0; i < count; i++) {
			_maplL = SelectionTableModel.rows.get(i);

			if (_maplL.enabled) {
				_listComp = _maplL.items;
				nodeIndex = _listComp.size();
				// An enabled row with no items, or a position beyond its items, ends the whole
				// method, so later rows are skipped.
				if (nodeIndex == 0) {
					return;
				}

				_node2 = (MonitorAgentNode) StatisticsTree.selectedNode.getParent();

				nodeIndex = monitorTree.extraNodes.indexOf(_node2);
				if (nodeIndex > _listComp.size() - 1) {
					return;
				}

				_node1 = _listComp.get(nodeIndex);
				itemNode = _node1.childMap.get(StatisticsTree.selectedNode.id);
				if (itemNode != null) {

					// The item is read only while its series is empty.
					if (itemNode.node.rawSeries.series.getItemCount() == 0) {
						PetDataReader _objGrid = new PetDataReader(curve, startPos, endPos, _maplL.displayName);
						_objGrid.processNode((DefaultMutableTreeNode) _node1);

						_objGrid = null;
					}

					// The row title is prefixed once: title B: and name cpu give B:cpu, and the
					// startsWith test keeps the name from growing on later calls.
					if (!itemNode.node.name.startsWith(_maplL.title)) {
						itemNode.node.name = _maplL.title + itemNode.node.name;
						itemNode.node.rawSeries.series.setKey(itemNode.node.name);
					}

					// The series goes into the chart, the summary rows and the shared point
					// counter and extremes, as fillNames does for the selected item.
					_chartMan.addSeriesToChart(itemNode.node.rawSeries, itemNode.node.maxValue);
					_refModel.add(itemNode.node);

					RealtimeChart.staticCounter += itemNode.node.rawSeries.series.getItemCount();
					if (itemNode.node.sumA > StatisticsTree.maxValue) {
						StatisticsTree.maxValue = itemNode.node.sumA;
					}

					if (itemNode.node.minA < StatisticsTree.minValue) {
						StatisticsTree.minValue = itemNode.node.minA;
					}

				}
			}
		}
	}

	/**
	 * 返回导航树当前选择节点在模型中所处行号
	 */
	public int selectedIndex() {

		// A linear search of the navigator's node list; a task that is not found gives 0, the same
		// as the first row.
		int count = navigator.model.nodes.size();
		TaskNode _node = null;

		for (int index = 0; index < count; index++) {
			_node = (TaskNode) navigator.model.nodes.get(index);

			if (_node == ToolConfig.currentTask) {
				return index;
			}
		}

		return 0;
	}

	/**
	 * 取出设备树中指定行号对应的结点
	 */
	public TaskNode nodeAt(int nodeIndex, TaskTree _node) {
		// Steps through the tree, skipping the only child of a single-child node as
		// updateTreeSelection does; a root with one child starts the walk at that child. Example:
		// a root with two children, the first of them with two children, and nodeIndex 2 give that
		// first child's first child. Running off the end returns the start node.
		TaskNode firstNode = _node.root;

		if (_node.root.getChildCount() == 1) { // 单棵子树
			firstNode = (TaskNode) firstNode.getNextNode();
		}

		TaskNode objNode = firstNode;
		while (nodeIndex != 0 && objNode != null) {
			if (objNode.getChildCount() == 1) {
				objNode = (TaskNode) objNode.getNextNode();
			}

			objNode = (TaskNode) objNode.getNextNode();
			nodeIndex--;
		}

		return objNode == null ? firstNode : objNode;
	}

	/**
	 * 展示运行的概要信息
	 */
	public void showSummary() {
		// HtmlSummary builds the label's text; index 2 is the run summary tab, the third tab added
		// in the constructor.
		HtmlSummary _helper = new HtmlSummary(null);
		summaryLabel.setText(_helper.buildSummary(false));
		tabbedPane.setSelectedIndex(2);

		_helper = null;

	}

	public int getFrameX() {
		return this.getBounds().x;
	}

	public int getFrameY() {
		return this.getBounds().y;
	}

	/**
	 * Constant used as the tag when restoreRecords logs an error.
	 */
	public String getAppName() {
		return "PET48";
	}
}
