/*
 * Builds the main Swing window of an analysis tool and draws charts from loaded run data. The
 * constructor lays out a toolbar, a task table, tabs for chart, log and summary, a monitor item
 * panel on the east side and a status bar. A chart request enters plotChart: prepareEntries
 * decides whether to go on, addChartItems loads data through PetReader for series that are still
 * empty, collectBounds and the add* methods fill tableModel.items and the chart, then setRanges
 * and updateStatus finish. Most state is shared through static fields of ToolConfig,
 * RunStatisticsTree, EventTableModel, MediaRecordTableModel and RealtimeChart. In append mode
 * saveAllSeries swaps each series for an empty one and keeps the originals in savedItems, and the
 * next non-append plot puts them back through restoreSeries.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main frame; its public panels and models are read and changed directly by the other methods of
 * this class, which also read the static selection in ToolConfig.currentNode and
 * RunStatisticsTree.lastNode.
 */
public class RunMainFrame extends JFrame {
	public static final long serialVersionUID = -2484120781030112455L;
	/**
	 * Prefix of the window title; the constructor empties it when a file named hide exists in the
	 * working directory.
	 */
	public String appName = "telleRa";
	public MainToolPanel toolBar;
	TreeContextMenu detailPanel;
	ChartShortcutBinder selectionTracker = null;
	public TaskTablePanel treePanel;
	public JTabbedPane mainTabs;
	JPanel chartTabPanel;
	public SettingTree treeData = null;
	public ScatterPanel monitorTree;
	public MonitorTreePopupMenu infoPanel;
	public AnalyserMenuController menuController;
	public TimeChart chartController;
	public StatusPanel statusBar;
	public StatusPanel altStatusBar;
	public CardLayout cardLayout = null;
	public JPanel cardPanel;
	public JPanel chartCard;
	public JPanel chartPanel;
	public MediaTablePanel mediaPanel;
	JTabbedPane secondaryTabs = null;
	public StatItemTableModel tableModel;
	public JTable dataTable;
	ResultTablePanel logPanel;
	public JLabel summaryLabel;
	/**
	 * Originals kept by saveSeries, one IntervalEntry per saved series in table order; non-null
	 * only between an append plot and the next restoreSeries or clearAnalysis.
	 */
	public ArrayList<IntervalEntry> savedItems = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, as Swing requires; a null name means no
		// report is loaded at start.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					RunMainFrame s = new RunMainFrame(null);
					s.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public RunMainFrame(String name) {
		// Publishes this frame through the static ToolConfig.analyserFrame before the panels below
		// are created.
		ToolConfig.analyserFrame = this;
		Resources.loadReportIcons();
		// the toolbar's compare, httpInfo, codeAnalysis and report icons
		Resources.loadRecorderIcons();
		// The icon path is relative, so it resolves against the working directory.
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		Statistic.multiResolution = false;
		// The look and feel is set before any component is created so they all use it; an
		// exception here is swallowed, which also skips the hide check, leaving appName as
		// telleRa.
		try {
			if (Resources.isWindows) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				// use the GTK look and feel
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
			}
			File file = new File("hide");
			if (file.exists()) {
				appName = "";
			}
		} catch (Exception ex) {
		}
		setTitle(appName + " Analysis");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// On Windows the frame is maximized; elsewhere it is sized to the whole screen at the
		// origin, which is not the maximized state.
		if (Resources.isWindows) {
			setExtendedState(Frame.MAXIMIZED_BOTH);
		} else {
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setLocation(0, 0);
		}

		// Content uses a 2 pixel vertical gap: toolbar north, work panel center, monitor tabs
		// east, status bar south.
		getContentPane().setLayout(new BorderLayout(0, 2));

		// The menu controller is created first because the toolbar takes it as its argument.
		menuController = new AnalyserMenuController(this);
		toolBar = new MainToolPanel(menuController);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		// treeData has to exist before ScatterPanel and refreshTree use it.
		treeData = new SettingTree();

		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		panel.setLayout(new BorderLayout(0, 0));
		getContentPane().add(panel, BorderLayout.CENTER);

		treePanel = new TaskTablePanel(this);
		panel.add(treePanel, BorderLayout.NORTH);

		// Tab order is chart 0, log 1, summary 2; showSummary selects index 2, so adding or moving
		// tabs changes which one it opens.
		mainTabs = new JTabbedPane(JTabbedPane.TOP);
		panel.add(mainTabs, BorderLayout.CENTER);

		chartTabPanel = new JPanel();
		chartTabPanel.setLayout(new BorderLayout(0, 0));
		mainTabs.addTab("  " + Resources.bundle.getString("chartTab") + "    ", Resources.chartIcon, chartTabPanel, null);

		// The chart tab holds a CardLayout with the cards named chart and media; those names are
		// the keys for switching cards.
		cardPanel = new JPanel();
		chartTabPanel.add(cardPanel, BorderLayout.CENTER);
		cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);

		chartCard = new JPanel();
		cardPanel.add(chartCard, "chart");
		chartCard.setLayout(new BorderLayout(0, 0));

		chartController = new TimeChart(1, this);
		chartPanel = chartController.createChartPanel();
		chartCard.add(chartPanel, BorderLayout.CENTER);

		mediaPanel = new MediaTablePanel();
		cardPanel.add(mediaPanel, "media");

		// tableModel.items is the list of Statistic rows shown under the chart; the same list
		// object is handed to ScatterPanel below.
		tableModel = new StatItemTableModel(false, chartController);
		// minRows is static, so setting it to 0 affects every StatItemTableModel.
		StatItemTableModel.minRows = 0;
		tableModel.columns = StatItemTableModel.plainColumns;
		dataTable = new JTable();
		dataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click opens the raw data of the selected row only when the row maps to
				// an entry in tableModel.items.
				if (e.getClickCount() == 2) {
					int row = dataTable.getSelectedRow();
					if (row < tableModel.items.size()) {
						double[][] data = tableModel.items.get(row).rawSeries.getData();
						ChartDataDialog _dataPopup = new ChartDataDialog(data);
						ToolConfig.centerOnAnalyser(_dataPopup, _dataPopup.getWidth(), _dataPopup.getHeight());
						// Modal is set before setVisible so the call blocks until the dialog
						// closes.
						_dataPopup.setModal(true);
						_dataPopup.setVisible(true);
					}
				}
			}
		});
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataTable.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		dataTable.setModel(tableModel);
		JScrollPane scrollPane = new JScrollPane(dataTable);
		scrollPane.setToolTipText(Resources.bundle.getString("doubleClickDes"));
		// Width 0 lets BorderLayout stretch the table; only the 78 pixel height is used.
		scrollPane.setPreferredSize(new Dimension(0, 78));
		chartCard.add(scrollPane, BorderLayout.SOUTH);

		logPanel = new ResultTablePanel();
		mainTabs.addTab("   " + Resources.bundle.getString("logTab") + "     ", Resources.logIcon, logPanel, null);
		summaryLabel = new JLabel();
		summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane scrollPane1 = new JScrollPane(summaryLabel);
		mainTabs.addTab("   " + Resources.bundle.getString("runSummary") + "   ", Resources.summaryIcon, scrollPane1, null);

		// Set up the monitor tree
		JTabbedPane east = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(east, BorderLayout.EAST);
		// The monitor panel shares the tableModel.items list and treeData, so clearing either
		// affects it as well.
		monitorTree = new ScatterPanel(tableModel.items, treeData);
		JScrollPane monitorScrPane = new JScrollPane(monitorTree);
		monitorScrPane.setPreferredSize(new Dimension(200, 0));
		String title = Resources.bundle.getString("monitorItems") + "(" + Resources.bundle.getString("doubleClick") + ")";
		east.addTab(title, null, monitorScrPane, null);

		statusBar = new StatusPanel();
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Needs monitorTree.mouseHandler and chartController.popupMenu, so it must come after both
		// are built.
		selectionTracker = new ChartShortcutBinder(monitorTree.mouseHandler, chartController.popupMenu);

		// With an existing path, baseDir becomes its absolute path and baseName its parent as
		// written, which is null for a bare file name; the report is loaded later on the event
		// thread, after the constructor returns.
		if (name != null) {
			File file = new File(name);
			if (file.exists()) {
				ToolConfig.baseDir = file.getAbsolutePath();
				ToolConfig.baseName = file.getParent();
				SwingUtilities.invokeLater(new ReportLoader(ToolConfig.baseDir, treeData, null, false));
				toolBar.runConfig.rebuildMenusAsync(ToolConfig.baseDir);
				toolBar.fileSeparator3.setVisible(true);
			}
		}

		this.addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent e) {
				// Returning to the normal state from any other state resets the frame to 900 by
				// 519 at 100,100; iconifying does nothing.
				if (e.getNewState() != Frame.MAXIMIZED_BOTH) {
					if (e.getNewState() == Frame.NORMAL) {
						RunMainFrame.this.setBounds(100, 100, 900, 519);
						RunMainFrame.this.repaint();
					} else if (e.getNewState() == Frame.ICONIFIED) {
					}
				}
			}
		});
	}

	/**
	 * Drops every piece of a loaded analysis: tree children, monitor lists, thresholds, pending
	 * task rows, chart data, log entries, counters, caches, saved series and event rows. Several
	 * lists are set to null after clearing, so code that reads them later must handle null or wait
	 * for a new load.
	 */
	public void clearAnalysis() {
		int idx, size;
		if (treeData.root.getChildCount() > 0) {
			treeData.root.removeAllChildren();
		}
		if (monitorTree.listItems != null) {
			monitorTree.listItems.clear();
			monitorTree.listItems = null;
		}
		if (monitorTree.otherItems != null) {
			monitorTree.otherItems.clear();
			monitorTree.otherItems = null;
		}

		MediaRecordTableModel.current = null;
		size = RunThresholdStore.thresholds.size();
		if (size > 0) {
			// Each threshold's info is cleared before the list itself is emptied.
			for (idx = 0; idx < size; idx++) {
				RunThresholdStore.thresholds.get(idx).info = null;
			}
			RunThresholdStore.thresholds.clear();
		}
		ControllerTaskTableModel.pending.clear();
		ToolConfig.currentNode = null;
		// Redraws the task table now that its pending rows are gone.
		treePanel.table.updateUI();

		RunStatisticsTree.lastNode = null;
		if (monitorTree.listItems != null) {
			monitorTree.listItems.clear();
			monitorTree.listItems = null;
		}
		chartController.clear();

		tableModel.items.clear();
		LogMessageRecord.entries.clear();
		logPanel.table.updateUI();
		// Resets the chart maximum so the next plot starts from 0.
		chartController.maxValue = 0;

		ToolConfig.pathOverrides.clear();
		ToolConfig.nameOverrides.clear();
		ToolConfig.count1 = 0;
		ToolConfig.count2 = 0;
		ToolConfig.count3 = 0;
		ToolConfig.indexCache.clear();
		if (monitorTree.pointsByKey != null) {
			monitorTree.pointsByKey.clear();
			monitorTree.pointsByKey = null;
		}

		if (savedItems != null) {
			savedItems.clear();
			savedItems = null;
		}
		if (EventTableModel.rows != null) {
			EventTableModel.rows.clear();
			EventTableModel.rows = null;
		}
	}

	public void updateTitle() {
		// Title shows the report directory, for example telleRa Analysis - [/data/run1].
		setTitle(appName + " Analysis - [" + ToolConfig.baseDir + "]");
	}

	protected void processWindowEvent(WindowEvent e) {
		// Only WINDOW_CLOSING is acted on; the superclass method is not called, so the default
		// close operation and window listeners are not reached from here and closing always goes
		// through shutdown.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			shutdown();
		}
	}

	public void saveAnalysis() {
		// Nothing is saved while ToolConfig.baseDir is null.
		if (ToolConfig.baseDir != null) {
			// Writes the monitor panel state and the task table rows under the report directory.
			new PetFileStore(ToolConfig.baseDir, false, monitorTree, treePanel.model.rows).process();
		}
	}

	public void shutdown() {
		// Dispose the frame, save the analysis and quit.
		super.dispose();
		// Saving runs after dispose; System.exit then ends the JVM, so nothing placed after it
		// would run.
		saveAnalysis();
		toolBar.runConfig.save();
		System.exit(0);
	}

	/**
	 * Rebuilds ControllerTaskTableModel.pending in depth-first order. A node with data null is listed unless
	 * its checked is set, and its only child is stepped over. Other nodes are listed only when
	 * neither they nor their parent have checked set.
	 */
	public void refreshTree() {
		int size;
		int count = 0;
		SettingNode curNode;
		// pending is rebuilt from scratch on each call.
		ControllerTaskTableModel.pending.clear();
		// getNextNode walks the tree depth first, starting at the first node below the root.
		for (curNode = (SettingNode) treeData.root.getNextNode(); curNode != null; curNode = (SettingNode) curNode.getNextNode()) {
			if (curNode.data == null) {
				// Top node
				if (!curNode.checked) {
					ControllerTaskTableModel.pending.add(curNode);
					count++;
				}

				size = curNode.getChildCount();
				if (size == 1) {
					// Advancing here plus the loop's own step jumps past the single child, so that
					// child never gets a row of its own.
					curNode = (SettingNode) curNode.getNextNode();
				}
			} else {
				// A node whose parent is checked is hidden along with that parent.
				if (!curNode.checked && !((SettingNode) curNode.getParent()).checked) {
					ControllerTaskTableModel.pending.add(curNode);
				}
			}
		}

		// A combined root row goes first only when the root has several children and more than one
		// top node was listed, for example two unchecked top nodes give root, A, ..., B, ....
		if (treeData.root.getChildCount() > 1 && count > 1) {
			ControllerTaskTableModel.pending.add(0, treeData.root);
		}
		treePanel.table.updateUI();

		// The first pending row becomes the current node; with no rows the current node is
		// cleared.
		if (ControllerTaskTableModel.pending.size() > 0) {
			SettingNode item = ControllerTaskTableModel.pending.get(0);
			if (ToolConfig.currentNode == null || ToolConfig.currentNode != item) {
				ToolConfig.currentNode = item;
			}
		} else
			ToolConfig.currentNode = null;

		// The monitor panel is reset after the current node has been chosen.
		monitorTree.reset();
	}

	public void updateSummary() {
		showSummary();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Run time shows sampleInterval formatted as seconds and baseTime as a date, read as
		// milliseconds since the epoch.
		statusBar.runTimeLabel.setText(Resources.message("runTime",
				ByteFileUtil.formatSeconds(ToolConfig.sampleInterval) + " (" + Resources.bundle.getString("startTime") + " " + formatter.format(new Date(ToolConfig.baseTime)) + ")"));

		statusBar.runTimeLabel.setToolTipText(statusBar.runTimeLabel.getText());

		statusBar.errorLogsLabel.setText(Resources.message("errorLogs", String.valueOf(ToolConfig.sampleEnd)));

		logPanel.bottomBar.totalLabel.setText(Resources.message("totalLog", ToolConfig.sampleStart));

		// Clears the chart selection, so the next prepareEntries call takes its placeholder
		// branch.
		RunStatisticsTree.lastNode = null;
	}

	/**
	 * Returns false only when a plot should go on; otherwise true, and in append mode the chart is
	 * left untouched.
	 */
	public boolean prepareEntries(boolean append) {
		String userObject = null;
		if (ToolConfig.currentNode != null && RunStatisticsTree.lastNode != null && !ToolConfig.currentNode.checked && RunStatisticsTree.lastNode.enabled) {
			return false;
		} else if (!append) {
			// Without a selected chart node the placeholder subtitle is the text null.
			if (RunStatisticsTree.lastNode == null)
				userObject = "null";
			else
				userObject = (String) RunStatisticsTree.lastNode.getUserObject();
			// Outside append mode the chart is cleared. A current node with checked set gets its name
			// plus (No Data) as the title.
			chartController.setPrimary("NULL", userObject, "", AppDefaults.defaultHolder, 0);
			if (ToolConfig.currentNode != null && ToolConfig.currentNode.checked)
				chartController.setTitle((String) ToolConfig.currentNode.getUserObject() + " (No Data)");
			else
				chartController.setTitle("NULL");
			return true;
		}
		return true;
	}

	// Add a series to the chart.
	public void addChartItem(SettingNode dataSrcNode, ResourceNode parentNode,
			String strExt1, boolean append, int startTime, int length,
			int fromX, int toX, int[] out_params) {
		PetReader freePanel;
		int minValue;
		int maxValue;

		// Specify the data to be added
		freePanel = new PetReader(append, startTime, length, strExt1);
		// A value of -1 in fromX or toX means no x range, so thresholds are set only for an append
		// with both bounds.
		if (append && fromX != -1 && toX != -1)
			freePanel.setThresholds(fromX, toX);

		// A given data source node takes precedence; otherwise parentNode is read, through
		// readRecords with ToolConfig.dialog in mode 93 on a non-leaf node.
		if (dataSrcNode != null) {
			freePanel.processNode((DefaultMutableTreeNode) dataSrcNode);
		} else {
			if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
				freePanel.readRecords((StatsNode) parentNode, ToolConfig.dialog);
			} else {
				freePanel.processNode(parentNode);
			}
		}

		// out_params[0] always gets the reader's step; slots 1 and 2 are written only for a
		// bounded append and otherwise keep what the caller put there.
		int tick = freePanel.step;
		out_params[0] = tick;
		if (append && fromX != -1 && toX != -1) {
			minValue = freePanel.firstHit;
			out_params[1] = minValue;
			maxValue = freePanel.lastHit;
			out_params[2] = maxValue;
		}

		freePanel = null;
	}

	// Add the series to the chart.
	public int[] addChartItems(SettingNode dataSrcNode, ResourceNode parentNode,
			String strExt1, boolean append, int startTime, int length,
			int fromX, int toX) {
		StatsNode mSource;
		SeriesSelection ts;

		// Returns step, firstHit and lastHit from the last addChartItem call, so when both sides
		// load below, the right side's values win; slots never written stay 0. In append mode
		// saveAllSeries first swaps the table series for empty ones, so the empty checks below see
		// 0 points and read them again.
		int[] output_params = new int[3];

		// save all series when appending
		if (append)
			saveAllSeries();

		// For a monitor leaf the parent host node is read, and only when the leaf has no points
		// yet.
		if (parentNode instanceof MonitorResourceNode) {
			if (((MonitorResourceNode) parentNode).detail.rawSeries.series.getItemCount() == 0) {
				addChartItem(null, (MonitorHostNode) parentNode.getParent(),
						strExt1, append, startTime, length, fromX, toX,
						output_params);
			}
		} else {
			// Codes 91, 92 and 93 pick runningValue, throughputValue and cells[ToolConfig.columns]
			// of the parent stats node; other codes in 91 to 99 load nothing here.
			if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {
				mSource = (StatsNode) parentNode.getParent();
				if ((RunStatisticsTree.lastNode.id == 91 && mSource.runningValue.rawSeries.series.getItemCount() == 0) || (RunStatisticsTree.lastNode.id == 92 && mSource.throughputValue.rawSeries.series.getItemCount() == 0)
						|| (RunStatisticsTree.lastNode.id == 93 && mSource.cells[ToolConfig.columns].rawSeries.series.getItemCount() == 0)) {
					addChartItem(null, mSource, strExt1, append, startTime,
							length, fromX, toX, output_params);
				}
			} else {
				// Codes above 1000 look up an entry in monitorTree.pointsByKey. Its leftFixed and rightFixed sides
				// load independently, and the data source node is loaded as well unless both sides
				// are present.
				if (parentNode.id > 1000) {
					// pointsByKey must be set and hold this code, or ts is null below.
					ts = monitorTree.pointsByKey.get(parentNode.id);

					// With both sides present only the two sides are read, never the data source
					// node.
					if (ts.leftFixed != null && ts.rightFixed != null) {
						if (ts.leftSelected.rawSeries.series.getItemCount() == 0) {
							addChartItem(null, ts.leftFixed, strExt1, append,
									startTime, length, fromX, toX,
									output_params);
						}
						if (ts.rightSelected.rawSeries.series.getItemCount() == 0) {
							addChartItem(null, ts.rightFixed, strExt1, append,
									startTime, length, fromX, toX,
									output_params);
						}
					} else if (ts.leftFixed == null && ts.rightFixed == null) {
						// With neither side present only the data source node is read, always when
						// appending and otherwise only while its total counter is empty.
						if (append || dataSrcNode.state.primary.totalCounter.rawSeries.series.getItemCount() == 0) {
							addChartItem(dataSrcNode, null, strExt1, append,
									startTime, length, fromX, toX,
									output_params);
						}
					} else {
						if (ts.leftFixed != null) {
							if (ts.leftSelected.rawSeries.series.getItemCount() == 0) {
								addChartItem(null, ts.leftFixed, strExt1, append,
										startTime, length, fromX, toX,
										output_params);
							}
						} else {
							if (ts.rightSelected.rawSeries.series.getItemCount() == 0) {
								addChartItem(null, ts.rightFixed, strExt1, append,
										startTime, length, fromX, toX,
										output_params);
							}
						}
						if (append || dataSrcNode.state.primary.totalCounter.rawSeries.series.getItemCount() == 0) {
							addChartItem(dataSrcNode, null, strExt1, append,
									startTime, length, fromX, toX,
									output_params);
						}
					}
				} else if (append || dataSrcNode.state.primary.totalCounter.rawSeries.series.getItemCount() == 0) {
					// Codes up to 1000 outside 91 to 99 read only the data source node.
					addChartItem(dataSrcNode, null, strExt1, append, startTime,
							length, fromX, toX, output_params);
				}
			}
		}
		return output_params;
	}

	/**
	 * Plots the selected node for the current node. A value of -1 in fromX or toX means the whole
	 * series; otherwise the x range is rebuilt from the ticks returned by the readers.
	 */
	public void plotChart(boolean append, int start_time, int length, double graphYHigh, double graphYLow, int fromX, int toX) {
		int series_max_len, max_len, tick;

		// Plotting goes on only when prepareEntries returns false. That happens only when
		// ToolConfig.currentNode and RunStatisticsTree.lastNode are both set, currentNode.checked is false and
		// lastNode.enabled is true. Every other case returns here.
		if (this.prepareEntries(append))
			return;
		// In this mode the code below reads fields of ToolConfig.dialog. With it null, only the
		// media panel is updated and nothing is plotted.
		if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode) && ToolConfig.dialog == null) {
			mediaPanel.refresh();
			return;
		}

		// For monitor leaves start and length snap to the sampling interval
		// MonitorHostNode.formatVersion, for example with an interval of 5 a start of 12 becomes
		// 10 and a length of 13 becomes 15.
		if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
			// Align the start time down to a multiple of the interval
			tick = start_time % MonitorHostNode.formatVersion;
			if (tick != 0)
				start_time -= tick;

			// Align the length up to a multiple of the interval
			tick = length % MonitorHostNode.formatVersion;
			if (tick != 0)
				length = length + (MonitorHostNode.formatVersion - tick);
		}

		double maxValue;
		double minValue;
		int minTick;
		int maxTick;

		// minTick starts at -1, so the comparisons below can lower it only when a bounded append
		// supplied a real first tick.
		minTick = -1;
		maxTick = 0;
		// A non-append plot first undoes the swap made by an earlier append.
		if (!append && savedItems != null) {
			// restore the value of chartSeries
			this.restoreSeries();
		}

		int[] output_params = addChartItems(ToolConfig.currentNode, RunStatisticsTree.lastNode,
				ToolConfig.baseName, append, start_time, length, fromX, toX);

		tick = output_params[0];
		if (append && fromX != -1 && toX != -1) {
			minTick = output_params[1];
			maxTick = output_params[2];
		}

		// tmp is null when there are no event rows, the code is 1000 or more, or the node is a
		// monitor leaf; otherwise it holds the lowest first tick and highest last tick across the
		// compared runs.
		int[] tmp = collectBounds(append, start_time, length, fromX, toX);
		if (fromX != -1 && toX != -1 && tmp != null) {
			// Widens the range to cover the other runs, for example ticks 40 to 90 here and 30 to
			// 99 there give 30 to 99.
			if (minTick > tmp[0])
				minTick = tmp[0];
			if (maxTick < tmp[1])
				maxTick = tmp[1];
		}

		// Code that also locks dataTable waits while tableModel.items and the shared totals are
		// rebuilt.
		synchronized (dataTable) { // synchronize is for updating data table
			// totalValue starts at 0 and minValue at Integer.MAX_VALUE, so the first series added
			// replaces both; the add methods then keep the largest period total and the smallest
			// period minimum.
			RunStatisticsTree.totalValue = 0;
			RunStatisticsTree.minValue = 2147483647;
			tableModel.items.clear();
			String strExt1 = null;
			String strExt = null;

			// Counts the points of every series added below; updateStatus shows it.
			RealtimeChart.staticCounter = 0;
			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
				String[] strData = new String[2];
				addSeries(RunStatisticsTree.lastNode, strData, chartController, tableModel.items);
				strExt1 = strData[0];
				strExt = strData[1];
				addExtraSeries(append, start_time, length, chartController, tableModel.items);
			} else {
				if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {
					String[] strData = new String[2];
					addSeries(RunStatisticsTree.lastNode, strData, chartController, tableModel.items);
					strExt1 = strData[0];
					strExt = strData[1];
				} else if (ToolConfig.currentNode == treeData.root) {
					if (!append) {
						strExt1 = (String) treeData.root.getUserObject();
						strExt = (String) RunStatisticsTree.lastNode.getUserObject();
					}
					if (RunStatisticsTree.lastNode.id > 1000) {
						addSeriesFor(strExt1, strExt, chartController, tableModel.items);
					} else {
						ToolConfig.currentNode.state.addTreeItem(chartController, null, treeData.root, strExt, RunStatisticsTree.lastNode.id, RunStatisticsTree.lastNode.path, tableModel.items);
						addLeafSeries(chartController, tableModel.items);
					}
				} else {
					if (!append) {
						strExt1 = (String) ToolConfig.currentNode.getUserObject();
						strExt = (String) RunStatisticsTree.lastNode.getUserObject();
					}
					if (RunStatisticsTree.lastNode.id > 1000) {
						addSeriesFor(strExt1, strExt, chartController, tableModel.items);
					} else {
						ToolConfig.currentNode.state.addStat(ToolConfig.currentNode.info, chartController, null, strExt1, strExt, RunStatisticsTree.lastNode.id, RunStatisticsTree.lastNode.path,
								tableModel.items);
						addLeafSeries(chartController, tableModel.items);
					}
				}
			}

			// In append mode the names stay null, so the title is kept.
			if (!append) {
				chartController.setTitle(strExt1 + " -- " + strExt);
			}

			dataTable.updateUI();
			if (fromX != -1 && toX != -1) {
				// For example minTick 40 and maxTick 99 give a start of 40 and a length of 60.
				start_time = minTick; // Use the min. tick of the input series as the start point
				max_len = maxTick - minTick + 1;
			} else {
				// Without an x range the length starts from the longest series for the mode, is
				// widened to the longest compared run, capped at length and counted from
				// start_time, for example 500 capped at 300 with a start of 100 gives 201.
				if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
					series_max_len = ToolConfig.dialog.seconds;
				} else if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
					series_max_len = ((MonitorHostNode) RunStatisticsTree.lastNode.getParent()).pendingCount;
				} else {
					if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {
						series_max_len = ((StatsNode) RunStatisticsTree.lastNode.getParent()).sequence;
					} else {
						series_max_len = ToolConfig.currentNode.state.count;
					}
				}
				if (!append && tmp != null && series_max_len < tmp[1]) {
					series_max_len = tmp[1];
				}

				if (series_max_len > length && length != 0) {
					series_max_len = length;
				}
				if (start_time < series_max_len) {
					series_max_len = series_max_len - start_time + 1;
				}
				max_len = series_max_len;
			}

			// The chart's y range comes from the shared totals gathered while adding series.
			minValue = RunStatisticsTree.minValue;
			maxValue = RunStatisticsTree.totalValue;

			chartController.setRanges(max_len, start_time, maxValue, minValue);
			// Mode 93 on a non-leaf node writes to altStatusBar instead of the main status bar.
			this.updateStatus(start_time, max_len, tick, append, maxValue, minValue,
					(RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) ? altStatusBar : statusBar);
		}
	}

	/**
	 * Picks the Statistic for the node, makes it the chart's primary series, returns the two title
	 * parts in strData[0] and strData[1], appends the Statistic to tableSeries and folds it into
	 * the shared totals and point count.
	 */
	public void addSeries(ResourceNode node, String[] strData, TimeChart chartCtrl, ArrayList<Statistic> tableSeries) {
		String strExt1;
		StatsNode mSource;
		MonitorResourceNode leaf;
		Statistic cs = null;

		if (node instanceof MonitorResourceNode) {
			leaf = (MonitorResourceNode) node;
			strExt1 = ((MonitorHostNode) node.getParent()).serializedForm;
			cs = leaf.detail;
		} else {
			mSource = (StatsNode) node.getParent();
			strExt1 = (String) mSource.getUserObject();

			if (node.id == 91) {
				cs = mSource.runningValue;
			} else if (node.id == 92) {
				cs = mSource.throughputValue;
			} else if (node.id == 93) {
				cs = mSource.cells[ToolConfig.columns];
				// Mode 93 takes its name from the dialog's stream rather than from the stats node.
				strExt1 = ToolConfig.dialog.stream;
			}
		}

		String strExt;
		// In mode 93 on a non-leaf node, the name comes from cs.label and the third argument from
		// the array at index ToolConfig.columns.
		if (node.id == 93 && !(node instanceof MonitorResourceNode)) {
			strExt = cs.label;
			chartCtrl.setPrimary(strExt1, strExt, MediaRecordTableModel.current.units[ToolConfig.columns], cs.rawSeries, cs.max);
		} else {
			strExt = (String) node.getUserObject();
			chartCtrl.setPrimary(strExt1, strExt, node.path, cs.rawSeries, cs.max);
		}
		strData[0] = strExt1;
		strData[1] = strExt;

		// The series key becomes the Statistic label, which then names it on the chart.
		cs.rawSeries.series.setKey(cs.label);
		tableSeries.add(cs);
		if (cs.periodTotal > (RunStatisticsTree.totalValue))
			RunStatisticsTree.totalValue = cs.periodTotal;
		if (cs.periodMin < RunStatisticsTree.minValue)
			RunStatisticsTree.minValue = cs.periodMin;
		RealtimeChart.staticCounter += cs.rawSeries == null ? 0 : cs.rawSeries.series.getItemCount();
	}

	/**
	 * Fills the status fields, with the end time computed as start_time plus length.
	 */
	public void updateStatus(int start_time, int length, int tick, boolean append,
			double maxY, double minY, StatusPanel statusBar) {
		// Update the statusBar
		statusBar.startTimeValue.setText(ByteFileUtil.formatSeconds(start_time));
		statusBar.endTimeValue.setText(ByteFileUtil.formatSeconds(start_time + length));
		statusBar.rangeValue.setText(String.valueOf(length));
		// A tick of 0 in a non-append plot is replaced by a default from the selected node:
		// idleCount for monitor leaves, lastIndex for code 93, firstIndex for other codes from 91
		// to 99, and the current node's order otherwise.
		if (!append && tick == 0) {
			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
				tick = ((MonitorHostNode) RunStatisticsTree.lastNode.getParent()).idleCount;
			} else {
				if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {
					if (RunStatisticsTree.lastNode.id == 93) {
						tick = ((StatsNode) RunStatisticsTree.lastNode.getParent()).lastIndex;
					} else {
						tick = ((StatsNode) RunStatisticsTree.lastNode.getParent()).firstIndex;
					}
				} else {
					tick = ToolConfig.currentNode.order;
				}
			}
		}
		// With step 0, or a positive step and a tick of 0, one interval is added: tick 4 becomes
		// 5, or 4 plus formatVersion for a monitor leaf.
		if (ToolConfig.step == 0 || (ToolConfig.step > 0 && tick == 0)) {
			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
				tick += MonitorHostNode.formatVersion;
			} else {
				tick++;
			}
		}
		// Step values 1, 2 and 3 mark the label as Ave, Max and Min; any other value adds no mark.
		if (ToolConfig.step == 1) {
			statusBar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter), String.valueOf(tick), " -- Ave)"));
		} else if (ToolConfig.step == 2) {
			statusBar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter), String.valueOf(tick), " -- Max)"));
		} else if (ToolConfig.step == 3) {
			statusBar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter), String.valueOf(tick), " -- Min)"));
		} else {
			statusBar.pointsAsOneLabel.setText(Resources.message("pointsAsOne", String.valueOf(RealtimeChart.staticCounter), String.valueOf(tick), ")"));
		}

		statusBar.pointsAsOneLabel.setToolTipText(statusBar.pointsAsOneLabel.getText());
		statusBar.minYValue.setText(String.valueOf(minY));
		statusBar.maxYValue.setText(String.valueOf(maxY));

		// Mode 93 also shows the dialog's run time, with its start time read as milliseconds since
		// the epoch.
		if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
			// calculate the runtime
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			statusBar.runTimeLabel.setText(Resources.message(
					"runTime",
					ByteFileUtil.formatSeconds(ToolConfig.dialog.seconds) + " (" + formatter.format(new Date(ToolConfig.dialog.startTime))
							+ ")"));
			statusBar.runTimeLabel.setToolTipText(statusBar.runTimeLabel.getText());
		}
	}

	// Update run counts
	public void updateRunCounts() {
		// Start shows ToolConfig.timeout; end is ToolConfig.retries, or the series length when
		// retries is 0 or less; range is end minus start, for example timeout 10, retries 0 and
		// length 100 give end 100 and range 90.
		statusBar.startTimeValue.setText(ByteFileUtil.formatSeconds(ToolConfig.timeout));
		// Update the length
		int length = ToolConfig.retries;
		if (length <= 0) {
			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {
				length = ((MonitorHostNode) RunStatisticsTree.lastNode.getParent()).pendingCount;
			} else {
				length = ToolConfig.currentNode.state.count;
			}
		}
		statusBar.endTimeValue.setText(ByteFileUtil.formatSeconds(length));
		length -= ToolConfig.timeout;
		statusBar.rangeValue.setText(String.valueOf(length));
	}

	/**
	 * Keeps the current series of the plot before an append. When savedItems already exists the
	 * originals from the first append are kept, and saveSeries only empties the working series
	 * again.
	 */
	public void saveAllSeries() {
		Statistic cs;
		int idx, size;
		boolean initialized;

		// In mode 93 on a non-leaf node, only the one series at index ToolConfig.columns is
		// saved. Otherwise every series in the table is saved.
		if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode))
			size = 1;
		else
			size = tableModel.items.size();

		initialized = false;
		if (savedItems != null)
			initialized = true;
		else
			savedItems = new ArrayList<IntervalEntry>(size);

		// In mode 93 the same cell is saved on each pass, and size is 1 there.
		for (idx = 0; idx < size; idx++) {
			cs = null;
			if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode))
				cs = MediaRecordTableModel.current.cells[ToolConfig.columns];
			else
				cs = tableModel.items.get(idx);

			saveSeries(cs, initialized);
		}
	}

	/**
	 * Points rawSeries at an empty averagedSeries with fresh totals; the old series and totals go
	 * into savedItems only when init is false, with lower holding periodTotal and upper holding
	 * periodMin.
	 */
	public void saveSeries(Statistic cs, boolean init) {
		if (cs.averagedSeries != null) {
			// After a save rawSeries and averagedSeries are the same object, so clearing here also
			// empties what the chart shows.
			cs.averagedSeries.series.clear();
		} else {
			cs.averagedSeries = new SeriesData(1440); // make 24*60 nodes
		}

		if (!init) {
			IntervalEntry item = new IntervalEntry();
			item.lower = cs.periodTotal;
			item.upper = cs.periodMin;
			item.source = cs.rawSeries;
			savedItems.add(item);
		}

		cs.periodTotal = 0;
		// Integer.MAX_VALUE as the starting minimum lets the first value read replace it.
		cs.periodMin = 2147483647;
		cs.rawSeries = cs.averagedSeries;
	}

	/**
	 * Puts the saved series back by position: table item idx takes savedItems entry idx, while in
	 * mode 93 each cell that has an averagedSeries takes entry 0.
	 */
	public void restoreSeries() {
		int idx;
		int size;
		Statistic singleSeries;
		IntervalEntry li = null;

		if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
			size = MediaRecordTableModel.current.cells.length;
		} else {
			size = tableModel.items.size();
		}
		for (idx = 0; idx < size; idx++) {
			singleSeries = null;
			if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode))
				singleSeries = MediaRecordTableModel.current.cells[idx];
			else
				singleSeries = tableModel.items.get(idx);

			if (singleSeries.averagedSeries != null) {
				singleSeries.averagedSeries.series.clear();
				singleSeries.averagedSeries = null;
			} else {
				// In mode 93 a cell that was never swapped is skipped and keeps its series.
				if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode))
					continue;
			}
			try {
				if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
					li = savedItems.get(0);
				} else {
					li = savedItems.get(idx);
				}
				singleSeries.periodTotal = li.lower;
				singleSeries.periodMin = li.upper;
				singleSeries.rawSeries = li.source;
			} catch (Exception e) {
				// A missing saved entry is logged with the getVersion tag and the loop goes on
				// with the next series.
				AnalysisLog.error(this.getVersion(), "", e);
			}
		}
		// savedItems is dropped at the end, so the next append saves fresh originals.
		if (savedItems != null) {
			savedItems.clear();
			savedItems = null;
		}
	}

	public void addSeriesFor(String strExt1, String strExt, TimeChart chartCtrl, ArrayList<Statistic> makeTableSeries) {
		// The SeriesSelection for the selected code adds its own series; pointsByKey must hold
		// that code.
		SeriesSelection chartSrc = monitorTree.pointsByKey.get(RunStatisticsTree.lastNode.id);
		chartSrc.updateSeries(ToolConfig.currentNode, treeData.root, chartCtrl, strExt1, strExt, makeTableSeries);
	}

	/**
	 * Gathers data from the other runs listed in EventTableModel.rows at the same tree position as
	 * the current node. Without append it loads empty series and returns Integer.MAX_VALUE and the
	 * largest state count, for example counts 120 and 300 give MAX_VALUE and 300. With append it
	 * reads each run again and, for a bounded range, returns the lowest firstHit and the highest
	 * lastHit.
	 */
	public int[] collectBounds(boolean append, int start, int length,
			int fromX, int toX) {
		int i, leafIdx;
		int minTick = -1, maxTick, size;
		SettingNode absNode = null;
		RunReportModel selected;
		int[] bounds;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0 || RunStatisticsTree.lastNode.id >= 1000 || RunStatisticsTree.lastNode instanceof MonitorResourceNode)
			return null;

		// The current node's row index picks the matching node in each run's settings tree.
		leafIdx = findSelectedIndex();

		minTick = 2147483647;
		maxTick = 0;
		bounds = null;

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected.enabled) {
				absNode = findNodeAt(leafIdx, selected.settings);

				if (!append && maxTick < absNode.state.count)
					maxTick = absNode.state.count;

				if (!append && absNode.state.primary.totalCounter.rawSeries.series.getItemCount() == 0) {
					PetReader freePanel = new PetReader(false, start,
							length, selected.displayName);
					freePanel.processNode((DefaultMutableTreeNode) absNode);
					freePanel = null;
				} else if (append) {
					PetReader freePanel = new PetReader(true, start,
							length, selected.displayName);
					if (fromX != -1 && toX != -1)
						freePanel.setThresholds(fromX, toX);
					freePanel.processNode((DefaultMutableTreeNode) absNode);
					if (fromX != -1 && toX != -1) {
						if (minTick > freePanel.firstHit
								)
							minTick = freePanel.firstHit;
						if (maxTick < freePanel.lastHit
								)
							maxTick = freePanel.lastHit;
					}
					freePanel = null;
				}
			}
		}

		bounds = new int[2];
		bounds[0] = minTick;
		bounds[1] = maxTick;

		return bounds;
	}

	/**
	 * Adds the series of the selected code from each enabled run at the current node's position,
	 * prefixing each with the run's title; codes 91 to 99, and codes of 1000 or more outside
	 * monitor leaves, add nothing.
	 */
	public void addLeafSeries(RealtimeChart chartCtrl, ArrayList<Statistic> makeTableSeries) {
		int i;
		int leafIdx;
		int size;
		RunReportModel selected;
		SettingNode node = null;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0 || (RunStatisticsTree.lastNode.id >= 1000 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode))
				|| (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100))
			return;

		// Get the selected index from JTree
		leafIdx = findSelectedIndex();

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected.enabled) {
				node = findNodeAt(leafIdx, selected.settings);
				node.state.setPrefix(selected.title);

				// Add leaf series
				if (node == selected.settings.root) {
					node.state.addTreeItem(chartCtrl, null, selected.settings.root, null, RunStatisticsTree.lastNode.id, RunStatisticsTree.lastNode.path, makeTableSeries);
				} else {
					node.state.addStat(node.info, chartCtrl, null, null, null, RunStatisticsTree.lastNode.id, RunStatisticsTree.lastNode.path, makeTableSeries);
				}
			}
		}
	}

	/**
	 * For a monitor leaf, adds the same leaf of each enabled run, matched by the host's index in
	 * monitorTree.listItems and by the leaf code.
	 */
	public void addExtraSeries(boolean append, int start, int length, RealtimeChart chartCtrl, ArrayList<Statistic> makeTableSeries) {
		int i, idx, size;
		MonitorResourceNode leaf;
		RunReportModel selected;
		MonitorHostNode parent;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0)
			return;

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected.enabled) {
				int length2 = selected.items.size();
				// An enabled run with no hosts, or with fewer hosts than the index, ends the loop
				// for all later runs; a missing leaf only skips that run.
				if (length2 == 0)
					return;

				idx = monitorTree.listItems.indexOf((MonitorHostNode) RunStatisticsTree.lastNode.getParent());
				if (idx > length2 - 1)
					return;

				parent = selected.items.get(idx);
				leaf = parent.nodesById.get(RunStatisticsTree.lastNode.id);
				if (leaf == null) {
					continue;
				}
				// A leaf is read from its run only while it has no points.
				if (leaf.detail.rawSeries.series.getItemCount() == 0) {
					PetReader freePanel = new PetReader(append, start, length, selected.displayName);
					freePanel.processNode((DefaultMutableTreeNode) parent);
					freePanel = null;
				}

				// The run title is prefixed once; the startsWith check keeps a replot from
				// prefixing it again.
				if (!leaf.detail.label.startsWith(selected.title)) {
					leaf.detail.label = selected.title + leaf.detail.label;
					leaf.detail.rawSeries.series.setKey(leaf.detail.label);
				}
				chartCtrl.addSeriesToChart(leaf.detail.rawSeries, leaf.detail.max);
				makeTableSeries.add(leaf.detail);

				RealtimeChart.staticCounter += leaf.detail.rawSeries.series.getItemCount();
				if (leaf.detail.periodTotal > RunStatisticsTree.totalValue)
					RunStatisticsTree.totalValue = leaf.detail.periodTotal;
				if (leaf.detail.periodMin < RunStatisticsTree.minValue)
					RunStatisticsTree.minValue = leaf.detail.periodMin;
			}
		}
	}

	public int findSelectedIndex() {
		int i, size;
		SettingNode curNode;

		// Returns the position of the current node in the task table rows, or 0 when it is absent,
		// the same as the first row.
		size = treePanel.model.rows.size();

		for (i = 0; i < size; i++) {
			curNode = (SettingNode) treePanel.model.rows.get(i);
			if (curNode == ToolConfig.currentNode)
				return i;
		}
		return 0;
	}

	// Return the node at the given index
	public SettingNode findNodeAt(int leafIdx, SettingTree data) {
		// Walks the tree the way refreshTree does, stepping over the only child of the root and of
		// each node, and counts leafIdx nodes; index 0 gives the root, or its only child.
		SettingNode absNode, cur;
		absNode = data.root;

		if (data.root.getChildCount() == 1) {
			absNode = (SettingNode) absNode.getNextNode();
		}

		cur = absNode;
		while (leafIdx != 0 && cur != null) {
			if (cur.getChildCount() == 1) {
				cur = (SettingNode) cur.getNextNode();
			}
			cur = (SettingNode) cur.getNextNode();
			leafIdx--;
		}
		// A walk that runs past the last node falls back to the starting node.
		if (cur == null)
			cur = absNode;

		return cur;
	}

	public void showSummary() {
		// update the summary information
		RunSummaryReport pop = new RunSummaryReport(null);
		// Builds the summary text into the label and switches to the summary tab at index 2.
		summaryLabel.setText(pop.buildBody(false));
		mainTabs.setSelectedIndex(2);
		pop = null;
	}

	public int getPosX() {
		return this.getBounds().x;
	}

	public int getPosY() {
		return this.getBounds().y;
	}

	public String getVersion() {
		// Constant tag passed to AnalysisLog when restoring a series fails.
		return "PET44";
	}
}
