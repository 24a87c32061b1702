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

public class lllIIIllIIllIIII extends JFrame {
	public static final long serialVersionUID = -2484120781030112455L;
	public String appName = "telleRa";
	public lIIlIIllIIlIlIIl toolBar;
	IlllIIllIIlIlIIl detailPanel;
	IIIlllIlIIllIIII selectionTracker = null;
	public IIllIIllIIlIlIIl treePanel;
	public JTabbedPane mainTabs;
	JPanel chartTabPanel;
	public TaskTree treeData = null;
	public AnalysisMonitorTree monitorTree;
	public lIIlllIIIllIIIIl infoPanel;
	public IIIlIIllIIlIlIIl menuController;
	public TimeChart chartController;
	public StatusPanel statusBar;
	public StatusPanel altStatusBar;
	public CardLayout cardLayout = null;
	public JPanel cardPanel;
	public JPanel chartCard;
	public JPanel chartPanel;
	public llIIIlIIIllIIIIl mediaPanel;
	JTabbedPane secondaryTabs = null;
	public StatItemTableModel tableModel;
	public JTable dataTable;
	IIllllllIIllIIII logPanel;
	public JLabel summaryLabel;
	public ArrayList<IntervalEntry> savedItems = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Started without a file, so nothing is loaded at launch.
					lllIIIllIIllIIII s = new lllIIIllIIllIIII(null);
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
	public lllIIIllIIllIIII(String name) {
		// Assigned before anything else, so it already refers to this frame while the components
		// below are built.
		ToolConfig._$29 = this;
		ResourceLoader._$5();
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		Statistic.multiResolution = false;
		try {
			if (ResourceLoader.chartIcon) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				// use the GTK look and feel
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
			}
			// The file check shares the try with the look and feel. If setLookAndFeel throws, the
			// check is skipped and the name stays. A file named hide in the working directory
			// blanks the name in every title.
			File file = new File("hide");
			if (file.exists()) {
				appName = "";
			}
		} catch (Exception ex) {
		}
		setTitle(appName + " Analysis");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		if (ResourceLoader.chartIcon) {
			setExtendedState(Frame.MAXIMIZED_BOTH);
		} else {
			// Without maximizing, the frame is sized to the whole screen at the top left.
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setLocation(0, 0);
		}

		getContentPane().setLayout(new BorderLayout(0, 2));

		menuController = new IIIlIIllIIlIlIIl(this);
		toolBar = new lIIlIIllIIlIlIIl(menuController);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		treeData = new TaskTree();

		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
		panel.setLayout(new BorderLayout(0, 0));
		getContentPane().add(panel, BorderLayout.CENTER);

		treePanel = new IIllIIllIIlIlIIl(this);
		panel.add(treePanel, BorderLayout.NORTH);

		mainTabs = new JTabbedPane(JTabbedPane.TOP);
		panel.add(mainTabs, BorderLayout.CENTER);

		chartTabPanel = new JPanel();
		chartTabPanel.setLayout(new BorderLayout(0, 0));
		mainTabs.addTab("  " + ResourceLoader.filterIcon.getString("chartTab") + "    ", ResourceLoader.startTransactionIcon, chartTabPanel, null);

		cardPanel = new JPanel();
		chartTabPanel.add(cardPanel, BorderLayout.CENTER);
		cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);

		chartCard = new JPanel();
		cardPanel.add(chartCard, "chart");
		chartCard.setLayout(new BorderLayout(0, 0));

		chartController = new TimeChart(1, this);
		chartPanel = chartController._$5();
		chartCard.add(chartPanel, BorderLayout.CENTER);

		mediaPanel = new llIIIlIIIllIIIIl();
		cardPanel.add(mediaPanel, "media");

		tableModel = new StatItemTableModel(false, chartController);
		StatItemTableModel._$10 = 0;
		tableModel.columns = StatItemTableModel.itemCount;
		dataTable = new JTable();
		dataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int row = dataTable.getSelectedRow();
					// Rows at or past the end of the table list are ignored.
					if (row < tableModel.minRows.size()) {
						double[][] data = tableModel.minRows.get(row)._$15._$2();
						ChartDataDialog _dataPopup = new ChartDataDialog(data);
						ToolConfig._$1(_dataPopup, _dataPopup.getWidth(), _dataPopup.getHeight());
						// The dialog is modal, so setVisible blocks until the popup is closed.
						_dataPopup.setModal(true);
						_dataPopup.setVisible(true);
					}
				}
			}
		});
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataTable.setToolTipText(ResourceLoader._$8.getString("doubleClickDes"));
		dataTable.setModel(tableModel);
		JScrollPane scrollPane = new JScrollPane(dataTable);
		scrollPane.setToolTipText(ResourceLoader.filterIcon.getString("doubleClickDes"));
		// BorderLayout.SOUTH uses only the preferred height and stretches the width, so only 78
		// matters.
		scrollPane.setPreferredSize(new Dimension(0, 78));
		chartCard.add(scrollPane, BorderLayout.SOUTH);

		logPanel = new IIllllllIIllIIII();
		mainTabs.addTab("   " + ResourceLoader.filterIcon.getString("logTab") + "     ", ResourceLoader.dataTag, logPanel, null);
		summaryLabel = new JLabel();
		summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane scrollPane1 = new JScrollPane(summaryLabel);
		mainTabs.addTab("   " + ResourceLoader.filterIcon.getString("runSummary") + "   ", ResourceLoader.requestIcon, scrollPane1, null);

		// Set up the monitor tree
		JTabbedPane east = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(east, BorderLayout.EAST);
		monitorTree = new AnalysisMonitorTree(tableModel.minRows, treeData);
		JScrollPane monitorScrPane = new JScrollPane(monitorTree);
		// BorderLayout.EAST uses only the preferred width of 200.
		monitorScrPane.setPreferredSize(new Dimension(200, 0));
		String title = ResourceLoader.filterIcon.getString("monitorItems") + "(" + ResourceLoader.filterIcon.getString("doubleClick") + ")";
		east.addTab(title, null, monitorScrPane, null);

		statusBar = new StatusPanel();
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Built after monitorTree and chartController because it takes fields of both.
		selectionTracker = new IIIlllIlIIllIIII(monitorTree.mouseListener, chartController._$21);

		// A path that does not exist is ignored. Loading is queued on the event thread, so it runs
		// after this constructor returns.
		if (name != null) {
			File file = new File(name);
			if (file.exists()) {
				ToolConfig._$28 = file.getAbsolutePath();
				ToolConfig._$27 = file.getParent();
				SwingUtilities.invokeLater(new ReportLoader(ToolConfig._$28, treeData, null, false));
				toolBar._$21._$1(ToolConfig._$28);
				toolBar._$12.setVisible(true);
			}
		}

		this.addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent e) {
				if (e.getNewState() != Frame.MAXIMIZED_BOTH) {
					if (e.getNewState() == Frame.NORMAL) {
						// Returning to the normal state always uses these fixed bounds, not the
						// size before maximizing.
						lllIIIllIIllIIII.this.setBounds(100, 100, 900, 519);
						lllIIIllIIllIIII.this.repaint();
					} else if (e.getNewState() == Frame.ICONIFIED) {
					}
				}
			}
		});
	}

	/**
	 * Resets the tree, the selection lists, the shared statics, the table and the saved series.
	 * Each list is cleared before its reference is dropped.
	 */
	public void clearAnalysis() {
		int idx, size;
		if (treeData._$1.getChildCount() > 0) {
			treeData._$1.removeAllChildren();
		}
		if (monitorTree.otherNodes != null) {
			monitorTree.otherNodes.clear();
			monitorTree.otherNodes = null;
		}
		if (monitorTree.selectedNode != null) {
			monitorTree.selectedNode.clear();
			monitorTree.selectedNode = null;
		}

		IIIIIlIIIllIIIIl._$2 = null;
		size = ThresholdStore._$1.size();
		if (size > 0) {
			for (idx = 0; idx < size; idx++) {
				ThresholdStore._$1.get(idx)._$3 = null;
			}
			ThresholdStore._$1.clear();
		}
		ControllerTaskTableModel.rows.clear();
		ToolConfig._$22 = null;
		treePanel.table.updateUI();

		StatisticsTree._$29 = null;
		if (monitorTree.otherNodes != null) {
			monitorTree.otherNodes.clear();
			monitorTree.otherNodes = null;
		}
		chartController._$2();

		tableModel.minRows.clear();
		LogMessageRecord.name.clear();
		logPanel._$4.updateUI();
		chartController.popupMenu = 0;

		ToolConfig._$21.clear();
		ToolConfig._$20.clear();
		ToolConfig._$19 = 0;
		ToolConfig._$18 = 0;
		ToolConfig._$17 = 0;
		ToolConfig._$16.clear();
		if (monitorTree.frame != null) {
			monitorTree.frame.clear();
			monitorTree.frame = null;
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
		setTitle(appName + " Analysis - [" + ToolConfig._$28 + "]");
	}

	/**
	 * super is not called, so registered WindowListeners and the default close operation never see
	 * these events. Closing runs only through shutdown.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			shutdown();
		}
	}

	public void saveAnalysis() {
		// Nothing is saved while ToolConfig._$28 is null.
		if (ToolConfig._$28 != null) {
			new PetFileStore(ToolConfig._$28, false, monitorTree, treePanel.model.minRows)._$4();
		}
	}

	public void shutdown() {
		// Dispose the frame, save the analysis and quit.
		super.dispose();
		// The frame is already gone while saving runs. The process then exits with 0 whether or
		// not anything was saved.
		saveAnalysis();
		toolBar._$21._$5();
		System.exit(0);
	}

	/**
	 * Rebuilds ControllerTaskTableModel._$6 in depth-first order. A node with _$16 null is listed unless
	 * its _$12 is set, and its only child is stepped over. Other nodes are listed only when
	 * neither they nor their parent have _$12 set.
	 */
	public void refreshTree() {
		int size;
		int count = 0;
		SettingNode curNode;
		ControllerTaskTableModel.rows.clear();
		for (curNode = (SettingNode) treeData._$1.getNextNode(); curNode != null; curNode = (SettingNode) curNode.getNextNode()) {
			if (curNode.data == null) {
				// Top node
				if (!curNode.checked) {
					ControllerTaskTableModel.rows.add(curNode);
					count++;
				}

				size = curNode.getChildCount();
				if (size == 1) {
					curNode = (SettingNode) curNode.getNextNode();
				}
			} else {
				if (!curNode.checked && !((SettingNode) curNode.getParent()).checked) {
					ControllerTaskTableModel.rows.add(curNode);
				}
			}
		}

		// The root goes first only when it has several children and more than one top node was
		// listed.
		if (treeData._$1.getChildCount() > 1 && count > 1) {
			ControllerTaskTableModel.rows.add(0, treeData._$1);
		}
		treePanel.table.updateUI();

		// The first entry becomes the current node, and an empty list clears it.
		if (ControllerTaskTableModel.rows.size() > 0) {
			SettingNode item = ControllerTaskTableModel.rows.get(0);
			if (ToolConfig._$22 == null || ToolConfig._$22 != item) {
				ToolConfig._$22 = item;
			}
		} else
			ToolConfig._$22 = null;

		monitorTree._$6();
	}

	public void updateSummary() {
		showSummary();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		statusBar.runTimeLabel.setText(ResourceLoader._$1("runTime",
				IllllIlIIIllIIIl._$1(ToolConfig._$25) + " (" + ResourceLoader.filterIcon.getString("startTime") + " " + formatter.format(new Date(ToolConfig._$26)) + ")"));

		statusBar.runTimeLabel.setToolTipText(statusBar.runTimeLabel.getText());

		statusBar.errorLogsLabel.setText(ResourceLoader._$1("errorLogs", String.valueOf(ToolConfig._$23)));

		logPanel._$1._$1.setText(ResourceLoader._$1("totalLog", ToolConfig._$24));

		// With this cleared, prepareEntries returns true and plotChart returns early until it is
		// set again.
		StatisticsTree._$29 = null;
	}

	public boolean prepareEntries(boolean append) {
		String userObject = null;
		if (ToolConfig._$22 != null && StatisticsTree._$29 != null && !ToolConfig._$22._$12 && StatisticsTree._$29._$4) {
			return false;
		} else if (!append) {
			// Without a selected node, the literal text null is passed on.
			if (StatisticsTree._$29 == null)
				userObject = "null";
			else
				userObject = (String) StatisticsTree._$29.getUserObject();
			// Outside append mode the chart is cleared. A current node with _$12 set gets its name
			// plus (No Data) as the title.
			chartController._$1("NULL", userObject, "", AppDefaults.defaultRatio, 0);
			if (ToolConfig._$22 != null && ToolConfig._$22._$12)
				chartController._$1((String) ToolConfig._$22.getUserObject() + " (No Data)");
			else
				chartController._$1("NULL");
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
		if (append && fromX != -1 && toX != -1)
			freePanel._$1(fromX, toX);

		if (dataSrcNode != null) {
			freePanel._$1((DefaultMutableTreeNode) dataSrcNode);
		} else {
			if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) {
				freePanel._$1((StatsNode) parentNode, ToolConfig._$9);
			} else {
				freePanel._$1(parentNode);
			}
		}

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

		// Slot 0 holds the tick from the last addChartItem call. Slots 1 and 2 hold the min and
		// max, but only when appending with a range. All three stay 0 when no series is added.
		int[] output_params = new int[3];

		// save all series when appending
		if (append)
			saveAllSeries();

		// Each branch loads a series only while it is still empty, so a replot reuses data already
		// read. In the plain-node cases, append forces a reload.
		if (parentNode instanceof MonitorResourceNode) {
			if (((MonitorResourceNode) parentNode).detail.rawSeries.series.getItemCount() == 0) {
				addChartItem(null, (MonitorAgentNode) parentNode.getParent(),
						strExt1, append, startTime, length, fromX, toX,
						output_params);
			}
		} else {
			if (StatisticsTree._$29._$6 > 90 && StatisticsTree._$29._$6 < 100) {
				mSource = (StatsNode) parentNode.getParent();
				if ((StatisticsTree._$29._$6 == 91 && mSource.runningValue.rawSeries.series.getItemCount() == 0) || (StatisticsTree._$29._$6 == 92 && mSource.throughputValue.rawSeries.series.getItemCount() == 0)
						|| (StatisticsTree._$29._$6 == 93 && mSource.cells[ToolConfig._$8].rawSeries.series.getItemCount() == 0)) {
					addChartItem(null, mSource, strExt1, append, startTime,
							length, fromX, toX, output_params);
				}
			} else {
				// Codes above 1000 look up an entry in monitorTree._$38. Its _$7 and _$2 sides
				// load independently, and the data source node is loaded as well unless both sides
				// are present.
				if (parentNode.id > 1000) {
					ts = monitorTree.frame.get(parentNode.id);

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
						if (append || dataSrcNode.state.primary._$1._$15._$1.getItemCount() == 0) {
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
						if (append || dataSrcNode.state.primary._$1._$15._$1.getItemCount() == 0) {
							addChartItem(dataSrcNode, null, strExt1, append,
									startTime, length, fromX, toX,
									output_params);
						}
					}
				} else if (append || dataSrcNode.state.primary._$1._$15._$1.getItemCount() == 0) {
					addChartItem(dataSrcNode, null, strExt1, append, startTime,
							length, fromX, toX, output_params);
				}
			}
		}
		return output_params;
	}

	public void plotChart(boolean append, int start_time, int length, double graphYHigh, double graphYLow, int fromX, int toX) {
		int series_max_len, max_len, tick;

		// Plotting goes on only when prepareEntries returns false. That happens only when
		// ToolConfig._$22 and StatisticsTree._$29 are both set, _$22._$12 is false and
		// _$29._$4 is true. Every other case returns here.
		if (this.prepareEntries(append))
			return;
		// In this mode the code below reads fields of ToolConfig._$9. With it null, only the
		// media panel is updated and nothing is plotted.
		if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode) && ToolConfig._$9 == null) {
			mediaPanel._$2();
			return;
		}

		if (StatisticsTree._$29 instanceof MonitorResourceNode) {
			// Align the start time down to a multiple of the interval
			tick = start_time % MonitorAgentNode._$17;
			if (tick != 0)
				start_time -= tick;

			// Align the length up to a multiple of the interval
			tick = length % MonitorAgentNode._$17;
			if (tick != 0)
				length = length + (MonitorAgentNode._$17 - tick);
		}

		double maxValue;
		double minValue;
		int minTick;
		int maxTick;

		minTick = -1;
		maxTick = 0;
		// Before a fresh plot, the series saved by an earlier append are put back. During an
		// append the scratch buffers stay in place.
		if (!append && savedItems != null) {
			// restore the value of chartSeries
			this.restoreSeries();
		}

		int[] output_params = addChartItems(ToolConfig._$22, StatisticsTree._$29,
				ToolConfig._$27, append, start_time, length, fromX, toX);

		tick = output_params[0];
		if (append && fromX != -1 && toX != -1) {
			minTick = output_params[1];
			maxTick = output_params[2];
		}

		int[] tmp = collectBounds(append, start_time, length, fromX, toX);
		if (fromX != -1 && toX != -1 && tmp != null) {
			if (minTick > tmp[0])
				minTick = tmp[0];
			if (maxTick < tmp[1])
				maxTick = tmp[1];
		}

		synchronized (dataTable) { // synchronize is for updating data table
			// The range starts at 0 and Integer.MAX_VALUE, so the first series added below narrows
			// both. addSeries and addExtraSeries only widen it, so the maximum never ends below 0.
			StatisticsTree._$28 = 0;
			StatisticsTree._$27 = 2147483647;
			tableModel.minRows.clear();
			String strExt1 = null;
			String strExt = null;

			IIIllllIlllIIIIl._$19 = 0;
			if (StatisticsTree._$29 instanceof MonitorResourceNode) {
				String[] strData = new String[2];
				addSeries(StatisticsTree._$29, strData, chartController, tableModel.minRows);
				strExt1 = strData[0];
				strExt = strData[1];
				addExtraSeries(append, start_time, length, chartController, tableModel.minRows);
			} else {
				if (StatisticsTree._$29._$6 > 90 && StatisticsTree._$29._$6 < 100) {
					String[] strData = new String[2];
					addSeries(StatisticsTree._$29, strData, chartController, tableModel.minRows);
					strExt1 = strData[0];
					strExt = strData[1];
				} else if (ToolConfig._$22 == treeData._$1) {
					if (!append) {
						strExt1 = (String) treeData._$1.getUserObject();
						strExt = (String) StatisticsTree._$29.getUserObject();
					}
					if (StatisticsTree._$29._$6 > 1000) {
						addSeriesFor(strExt1, strExt, chartController, tableModel.minRows);
					} else {
						ToolConfig._$22._$13._$1(chartController, null, treeData._$1, strExt, StatisticsTree._$29._$6, StatisticsTree._$29._$5, tableModel.minRows);
						addLeafSeries(chartController, tableModel.minRows);
					}
				} else {
					if (!append) {
						strExt1 = (String) ToolConfig._$22.getUserObject();
						strExt = (String) StatisticsTree._$29.getUserObject();
					}
					if (StatisticsTree._$29._$6 > 1000) {
						addSeriesFor(strExt1, strExt, chartController, tableModel.minRows);
					} else {
						ToolConfig._$22._$13._$1(ToolConfig._$22._$17, chartController, null, strExt1, strExt, StatisticsTree._$29._$6, StatisticsTree._$29._$5,
								tableModel.minRows);
						addLeafSeries(chartController, tableModel.minRows);
					}
				}
			}

			if (!append) {
				chartController._$1(strExt1 + " -- " + strExt);
			}

			dataTable.updateUI();
			if (fromX != -1 && toX != -1) {
				start_time = minTick; // Use the min. tick of the input series as the start point
				// The span counts both ends: ticks 10 through 40 give 31.
				max_len = maxTick - minTick + 1;
			} else {
				if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) {
					series_max_len = ToolConfig._$9._$21;
				} else if (StatisticsTree._$29 instanceof MonitorResourceNode) {
					series_max_len = ((MonitorAgentNode) StatisticsTree._$29.getParent())._$10;
				} else {
					if (StatisticsTree._$29._$6 > 90 && StatisticsTree._$29._$6 < 100) {
						series_max_len = ((StatsNode) StatisticsTree._$29.getParent()).sequence;
					} else {
						series_max_len = ToolConfig._$22._$13._$4;
					}
				}
				// Outside append mode, collectBounds puts the longest selected series in its
				// second slot. That value raises the length when it is longer.
				if (!append && tmp != null && series_max_len < tmp[1]) {
					series_max_len = tmp[1];
				}

				// A length of 0 means no cap. Example: a series of 500 ticks with length 200 is
				// cut to 200.
				if (series_max_len > length && length != 0) {
					series_max_len = length;
				}
				// Continuing the example, a start_time of 50 gives 151 ticks, counting both ends.
				// When start_time is not below the capped length, the value is used unchanged.
				if (start_time < series_max_len) {
					series_max_len = series_max_len - start_time + 1;
				}
				max_len = series_max_len;
			}

			minValue = StatisticsTree._$27;
			maxValue = StatisticsTree._$28;

			chartController._$1(max_len, start_time, maxValue, minValue);
			this.updateStatus(start_time, max_len, tick, append, maxValue, minValue,
					(StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) ? altStatusBar : statusBar);
		}
	}

	/**
	 * Adds one series to the chart and the table, writes its two label parts into strData, and
	 * widens the shared range and point count.
	 */
	public void addSeries(ResourceNode node, String[] strData, TimeChart chartCtrl, ArrayList<Statistic> tableSeries) {
		String strExt1;
		StatsNode mSource;
		MonitorResourceNode leaf;
		Statistic cs = null;

		if (node instanceof MonitorResourceNode) {
			leaf = (MonitorResourceNode) node;
			strExt1 = ((MonitorAgentNode) node.getParent())._$11;
			cs = leaf.detail;
		} else {
			mSource = (StatsNode) node.getParent();
			strExt1 = (String) mSource.getUserObject();

			if (node.id == 91) {
				cs = mSource.runningValue;
			} else if (node.id == 92) {
				cs = mSource.throughputValue;
			} else if (node.id == 93) {
				cs = mSource.cells[ToolConfig._$8];
				strExt1 = ToolConfig._$9._$20;
			}
		}

		String strExt;
		// In mode 93 on a non-leaf node, the name comes from cs._$26 and the third argument from
		// the array at index ToolConfig._$8.
		if (node.id == 93 && !(node instanceof MonitorResourceNode)) {
			strExt = cs.label;
			chartCtrl._$1(strExt1, strExt, IIIIIlIIIllIIIIl._$2._$8[ToolConfig._$8], cs.rawSeries, cs.max);
		} else {
			strExt = (String) node.getUserObject();
			chartCtrl._$1(strExt1, strExt, node.path, cs.rawSeries, cs.max);
		}
		strData[0] = strExt1;
		strData[1] = strExt;

		cs.rawSeries.series.setKey(cs.label);
		tableSeries.add(cs);
		if (cs.periodTotal > (StatisticsTree._$28))
			StatisticsTree._$28 = cs.periodTotal;
		if (cs.periodMin < StatisticsTree._$27)
			StatisticsTree._$27 = cs.periodMin;
		IIIllllIlllIIIIl._$19 += cs.rawSeries == null ? 0 : cs.rawSeries.series.getItemCount();
	}

	public void updateStatus(int start_time, int length, int tick, boolean append,
			double maxY, double minY, StatusPanel statusBar) {
		// Update the statusBar
		statusBar.startTimeValue.setText(IllllIlIIIllIIIl._$1(start_time));
		statusBar.endTimeValue.setText(IllllIlIIIllIIIl._$1(start_time + length));
		statusBar.rangeValue.setText(String.valueOf(length));
		// A zero tick, for instance when addChartItems loaded nothing, is replaced by the interval
		// stored on the node or its parent.
		if (!append && tick == 0) {
			if (StatisticsTree._$29 instanceof MonitorResourceNode) {
				tick = ((MonitorAgentNode) StatisticsTree._$29.getParent())._$8;
			} else {
				if (StatisticsTree._$29._$6 > 90 && StatisticsTree._$29._$6 < 100) {
					if (StatisticsTree._$29._$6 == 93) {
						tick = ((StatsNode) StatisticsTree._$29.getParent()).lastIndex;
					} else {
						tick = ((StatsNode) StatisticsTree._$29.getParent()).firstIndex;
					}
				} else {
					tick = ToolConfig._$22._$7;
				}
			}
		}
		// Mode 0, or any mode with no tick found, adds one step: the parent's interval for leaf
		// nodes and 1 otherwise. Example: an interval of 60 and a tick of 0 give 60.
		if (ToolConfig._$11 == 0 || (ToolConfig._$11 > 0 && tick == 0)) {
			if (StatisticsTree._$29 instanceof MonitorResourceNode) {
				tick += MonitorAgentNode._$17;
			} else {
				tick++;
			}
		}
		// Modes 1 to 3 tag the point count with Ave, Max or Min. Any other mode closes the text
		// with no tag.
		if (ToolConfig._$11 == 1) {
			statusBar.pointsAsOneLabel.setText(ResourceLoader._$1("pointsAsOne", String.valueOf(IIIllllIlllIIIIl._$19), String.valueOf(tick), " -- Ave)"));
		} else if (ToolConfig._$11 == 2) {
			statusBar.pointsAsOneLabel.setText(ResourceLoader._$1("pointsAsOne", String.valueOf(IIIllllIlllIIIIl._$19), String.valueOf(tick), " -- Max)"));
		} else if (ToolConfig._$11 == 3) {
			statusBar.pointsAsOneLabel.setText(ResourceLoader._$1("pointsAsOne", String.valueOf(IIIllllIlllIIIIl._$19), String.valueOf(tick), " -- Min)"));
		} else {
			statusBar.pointsAsOneLabel.setText(ResourceLoader._$1("pointsAsOne", String.valueOf(IIIllllIlllIIIIl._$19), String.valueOf(tick), ")"));
		}

		statusBar.pointsAsOneLabel.setToolTipText(statusBar.pointsAsOneLabel.getText());
		statusBar.minYValue.setText(String.valueOf(minY));
		statusBar.maxYValue.setText(String.valueOf(maxY));

		if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) {
			// calculate the runtime
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			statusBar.runTimeLabel.setText(ResourceLoader._$1(
					"runTime",
					IllllIlIIIllIIIl._$1(ToolConfig._$9._$21) + " (" + formatter.format(new Date(ToolConfig._$9._$19))
							+ ")"));
			statusBar.runTimeLabel.setToolTipText(statusBar.runTimeLabel.getText());
		}
	}

	// Update run counts
	public void updateRunCounts() {
		statusBar.startTimeValue.setText(IllllIlIIIllIIIl._$1(ToolConfig._$13));
		// Update the length
		int length = ToolConfig._$12;
		// A length of 0 or less falls back to the full series length.
		if (length <= 0) {
			if (StatisticsTree._$29 instanceof MonitorResourceNode) {
				length = ((MonitorAgentNode) StatisticsTree._$29.getParent())._$10;
			} else {
				length = ToolConfig._$22._$13._$4;
			}
		}
		statusBar.endTimeValue.setText(IllllIlIIIllIIIl._$1(length));
		// The shown length is end minus start: an end of 400 and a start of 100 give 300.
		length -= ToolConfig._$13;
		statusBar.rangeValue.setText(String.valueOf(length));
	}

	public void saveAllSeries() {
		Statistic cs;
		int idx, size;
		boolean initialized;

		// In mode 93 on a non-leaf node, only the one series at index ToolConfig._$8 is
		// saved. Otherwise every series in the table is saved.
		if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode))
			size = 1;
		else
			size = tableModel.minRows.size();

		initialized = false;
		// If savedItems already exists, an earlier append saved the originals. Those are kept, so
		// a later restore returns to the state before the first append, not the last one.
		if (savedItems != null)
			initialized = true;
		else
			savedItems = new ArrayList<IntervalEntry>(size);

		for (idx = 0; idx < size; idx++) {
			cs = null;
			if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode))
				cs = IIIIIlIIIllIIIIl._$2._$9[ToolConfig._$8];
			else
				cs = tableModel.minRows.get(idx);

			saveSeries(cs, initialized);
		}
	}

	public void saveSeries(Statistic cs, boolean init) {
		// The scratch buffer is reused across appends: it is cleared if present and created
		// otherwise.
		if (cs.averagedSeries != null) {
			cs.averagedSeries.series.clear();
		} else {
			cs.averagedSeries = new TimeSeriesHolder(1440); // make 24*60 nodes
		}

		if (!init) {
			IntervalEntry item = new IntervalEntry();
			item.lower = cs.periodTotal;
			item.upper = cs.periodMin;
			item.source = cs.rawSeries;
			savedItems.add(item);
		}

		// Reset the range and point the series at the emptied scratch buffer. Appended data then
		// lands there, while the original object stays held by the saved item.
		cs.periodTotal = 0;
		cs.periodMin = 2147483647;
		cs.rawSeries = cs.averagedSeries;
	}

	public void restoreSeries() {
		int idx;
		int size;
		Statistic singleSeries;
		IntervalEntry li = null;

		// In mode 93 on a non-leaf node the whole array is scanned. Only entries holding a scratch
		// buffer are restored, and all of them take the first saved item.
		if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) {
			size = IIIIIlIIIllIIIIl._$2._$9.length;
		} else {
			size = tableModel.minRows.size();
		}
		for (idx = 0; idx < size; idx++) {
			singleSeries = null;
			if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode))
				singleSeries = IIIIIlIIIllIIIIl._$2._$9[idx];
			else
				singleSeries = tableModel.minRows.get(idx);

			if (singleSeries.averagedSeries != null) {
				singleSeries.averagedSeries.series.clear();
				singleSeries.averagedSeries = null;
			} else {
				if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode))
					continue;
			}
			// A failure, such as fewer saved items than series, is logged and the loop moves on to
			// the next series.
			try {
				if (StatisticsTree._$29._$6 == 93 && !(StatisticsTree._$29 instanceof MonitorResourceNode)) {
					li = savedItems.get(0);
				} else {
					li = savedItems.get(idx);
				}
				singleSeries.periodTotal = li.lower;
				singleSeries.periodMin = li.upper;
				singleSeries.rawSeries = li.source;
			} catch (Exception e) {
				lllllIlIIIllIIIl._$1(this.getVersion(), "", e);
			}
		}
		// Dropping the list makes the next saveAllSeries record fresh originals.
		if (savedItems != null) {
			savedItems.clear();
			savedItems = null;
		}
	}

	public void addSeriesFor(String strExt1, String strExt, TimeChart chartCtrl, ArrayList<Statistic> makeTableSeries) {
		SeriesSelection chartSrc = monitorTree.frame.get(StatisticsTree._$29._$6);
		chartSrc._$1(ToolConfig._$22, treeData._$1, chartCtrl, strExt1, strExt, makeTableSeries);
	}

	/**
	 * Returns null when nothing is selected, for codes of 1000 and up, and for leaf nodes. When
	 * appending with a range, the slots hold the lowest and highest ticks loaded. Outside append
	 * mode, slot 0 stays Integer.MAX_VALUE and slot 1 is the longest series length. When appending
	 * without a range, the slots stay Integer.MAX_VALUE and 0.
	 */
	public int[] collectBounds(boolean append, int start, int length,
			int fromX, int toX) {
		int i, leafIdx;
		int minTick = -1, maxTick, size;
		SettingNode absNode = null;
		lIIllIIIIIllIIII selected;
		int[] bounds;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0 || StatisticsTree._$29._$6 >= 1000 || StatisticsTree._$29 instanceof MonitorResourceNode)
			return null;

		leafIdx = findSelectedIndex();

		minTick = 2147483647;
		maxTick = 0;
		bounds = null;

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected._$5) {
				absNode = findNodeAt(leafIdx, selected._$2);

				if (!append && maxTick < absNode.state.count)
					maxTick = absNode.state.count;

				// Outside append mode, data is loaded only into empty series. In append mode it is
				// always loaded.
				if (!append && absNode.state.primary._$1._$15._$1.getItemCount() == 0) {
					PetReader freePanel = new PetReader(false, start,
							length, selected._$4);
					freePanel._$1((DefaultMutableTreeNode) absNode);
					freePanel = null;
				} else if (append) {
					PetReader freePanel = new PetReader(true, start,
							length, selected._$4);
					if (fromX != -1 && toX != -1)
						freePanel._$1(fromX, toX);
					freePanel._$1((DefaultMutableTreeNode) absNode);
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

	public void addLeafSeries(IIIllllIlllIIIIl chartCtrl, ArrayList<Statistic> makeTableSeries) {
		int i;
		int leafIdx;
		int size;
		lIIllIIIIIllIIII selected;
		SettingNode node = null;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0 || (StatisticsTree._$29._$6 >= 1000 && !(StatisticsTree._$29 instanceof MonitorResourceNode))
				|| (StatisticsTree._$29._$6 > 90 && StatisticsTree._$29._$6 < 100))
			return;

		// Get the selected index from JTree
		leafIdx = findSelectedIndex();

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected._$5) {
				node = findNodeAt(leafIdx, selected._$2);
				node.state._$1(selected._$3);

				// Add leaf series
				if (node == selected._$2._$1) {
					node.state._$1(chartCtrl, null, selected._$2._$1, null, StatisticsTree._$29._$6, StatisticsTree._$29._$5, makeTableSeries);
				} else {
					node.state._$1(node.info, chartCtrl, null, null, null, StatisticsTree._$29._$6, StatisticsTree._$29._$5, makeTableSeries);
				}
			}
		}
	}

	public void addExtraSeries(boolean append, int start, int length, IIIllllIlllIIIIl chartCtrl, ArrayList<Statistic> makeTableSeries) {
		int i, idx, size;
		MonitorResourceNode leaf;
		lIIllIIIIIllIIII selected;
		MonitorAgentNode parent;

		if (EventTableModel.rows == null || EventTableModel.rows.size() == 0)
			return;

		size = EventTableModel.rows.size();
		for (i = 0; i < size; i++) {
			selected = EventTableModel.rows.get(i);
			if (selected._$5) {
				int length2 = selected._$1.size();
				// An empty list ends the whole loop, not just this entry, and so does an index
				// past its end. A missing leaf only skips this entry.
				if (length2 == 0)
					return;

				idx = monitorTree.otherNodes.indexOf((MonitorAgentNode) StatisticsTree._$29.getParent());
				if (idx > length2 - 1)
					return;

				parent = selected._$1.get(idx);
				leaf = parent._$14.get(StatisticsTree._$29._$6);
				if (leaf == null) {
					continue;
				}
				if (leaf.detail.rawSeries.series.getItemCount() == 0) {
					PetReader freePanel = new PetReader(append, start, length, selected._$4);
					freePanel._$1((DefaultMutableTreeNode) parent);
					freePanel = null;
				}

				// The prefix is added only once, so replots do not stack it. The key is updated to
				// match.
				if (!leaf.detail.label.startsWith(selected._$3)) {
					leaf.detail.label = selected._$3 + leaf.detail.label;
					leaf.detail.rawSeries.series.setKey(leaf.detail.label);
				}
				chartCtrl._$1(leaf.detail.rawSeries, leaf.detail.max);
				makeTableSeries.add(leaf.detail);

				IIIllllIlllIIIIl._$19 += leaf.detail.rawSeries.series.getItemCount();
				if (leaf.detail.periodTotal > StatisticsTree._$28)
					StatisticsTree._$28 = leaf.detail.periodTotal;
				if (leaf.detail.periodMin < StatisticsTree._$27)
					StatisticsTree._$27 = leaf.detail.periodMin;
			}
		}
	}

	/**
	 * A node that is not found gives 0, the same result as a match on the first entry.
	 */
	public int findSelectedIndex() {
		int i, size;
		SettingNode curNode;

		size = treePanel.model.minRows.size();

		for (i = 0; i < size; i++) {
			curNode = (SettingNode) treePanel.model.minRows.get(i);
			if (curNode == ToolConfig._$22)
				return i;
		}
		return 0;
	}

	// Return the node at the given index
	public SettingNode findNodeAt(int leafIdx, TaskTree data) {
		SettingNode absNode, cur;
		absNode = data._$1;

		if (data._$1.getChildCount() == 1) {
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
		if (cur == null)
			cur = absNode;

		return cur;
	}

	public void showSummary() {
		// update the summary information
		llIllIllIIllIIII pop = new llIllIllIIllIIII(null);
		summaryLabel.setText(pop._$1(false));
		// Index 2 is the run summary tab, the third one added in the constructor. Reordering the
		// tabs changes which one is shown.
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
		return "PET44";
	}
}
