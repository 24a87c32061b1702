/*
 * Builds a Swing panel with two tables of TaskStatistics records: the records whose
 * Settings.listsByName key starts with the chosen URL key, and the subset of those with failures,
 * which is placed above the first when it is non-empty. showUrl drives the display: it stores the
 * key, fills the main table through loadRows, derives the failed table from that same list through
 * loadFailedRows, sizes both panels from their row counts, and hides buttons and columns based on
 * Settings values. Button clicks reach actionPerformed, which opens modal chart, detail and list
 * dialogs built from the current model rows. openRecords fetches time data for one record, either
 * through Settings.holder using a packet from buildPacket or through a local loader, and then
 * charts it. The panel reads and writes shared static state in Settings, including each record's
 * taskDes and the time range end.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * The panel uses an absolute layout, so code sets its own bounds and those of both sub-panels. It
 * listens to every button it creates and tells them apart by event source in actionPerformed.
 */
public class UrlPanel extends JPanel implements ActionListener {
	public JTable topTable;
	UrlResultTableModel topModel;
	TableRowSorter<UrlResultTableModel> topSorter;

	public JTable bottomTable;
	HostStatTableModel bottomModel;
	TableRowSorter<HostStatTableModel> bottomSorter;

	public JButton urlDetailButton;
	// “成功率展示”按钮
	public JButton successChartButton;
	// 时间线显示按钮
	public JButton timeLineButton;
	// 1-st buffer按钮
	public JButton firstBufferButton;

	public JButton failChangeButton;
	public JButton failDetailButton;
	JButton agentDetailButton = null;
	// “数量变化展示”按钮
	public JButton urlChangeChartButton;
	public JButton urlRequestsChartButton;
	public String urlName = null;
	/**
	 * This shared renderer is applied to column 5 of the main table and column 6 of the failed
	 * table.
	 */
	RightAlignedCellRenderer data;
	public JPanel topPanel;
	public JPanel bottomPanel;
	/**
	 * This is the fixed width used for the panel and both sub-panels each time bounds are set.
	 */
	int width = 0;
	JFrame frame;
	public String title;
	/**
	 * The level is passed on to the detail dialogs, and openRecords uses it as the fallback end of
	 * Settings' time range.
	 */
	int level;
	StatisticsTree mapInfo;
	TaskNode sharedData;
	public JPanel topButtonPanel;

	/**
	 * This list backs the main table and is the source the failed table is filtered from. loadRows
	 * replaces it on every call.
	 */
	ArrayList<TaskStatistics> displayedList = null;

	/**
	 * topHeight is the pixel height of the main table's panel, computed from its row count.
	 * totalHeight is the full panel height that showUrl applies.
	 */
	int topHeight;
	int totalHeight = 0;

	/**
	 * Leaves every table, model and button null; only the full constructor makes the panel usable.
	 */
	public UrlPanel() {
	}

	@SuppressWarnings("serial")
	public UrlPanel(RightAlignedCellRenderer data, int width, JFrame frame, String title, int level, StatisticsTree pi,
			TaskNode sdata) {
		super();
		this.width = width;
		this.data = data;
		this.frame = frame;
		this.title = title;
		this.level = level;
		mapInfo = pi;
		sharedData = sdata;

		// 设置absolute布局
		setLayout(null);

		// Under the null layout both titled panels start with no size, and nothing is visible
		// until loadRows and loadFailedRows give them bounds.
		topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("urlNodeDes"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(topPanel);
		topPanel.setLayout(new BorderLayout(0, 0));

		// -------------- 创建url table ------------
		topTable = new JTable();
		// A row height of 21 matches the per-row height used on Windows when the panel heights are
		// computed.
		topTable.setRowHeight(21);
		topModel = new UrlResultTableModel();
		topTable.setModel(topModel);
		topSorter = new TableRowSorter<UrlResultTableModel>(topModel);
		// Once sorted, the view order can differ from the model order, which is why rows are
		// mapped back through the number in column 0 rather than the view index.
		topTable.setRowSorter(topSorter);
		JScrollPane scrollPane = new JScrollPane(topTable);
		topPanel.add(scrollPane, BorderLayout.CENTER);

		// 仅支持单选，以支持画图
		topTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// ------------- 创建url table的按钮 ----------
		topButtonPanel = new JPanel();
		// The 400-pixel left inset pushes the button row to the right of the panel's title area.
		topButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout flowLayout_2 = (FlowLayout) topButtonPanel.getLayout();
		flowLayout_2.setHgap(40);
		flowLayout_2.setVgap(0);
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		topPanel.add(topButtonPanel, BorderLayout.NORTH);

		urlDetailButton = new JButton(Resources.bundle.getString("urlDetail"));
		urlDetailButton.setIcon(Resources.insertChildIcon);
		urlDetailButton.addActionListener(this);
		topButtonPanel.add(urlDetailButton);

		// 添加按钮：对于选中的URL，显示成功率
		successChartButton = new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.messageIcon);
		successChartButton.addActionListener(this);
		topButtonPanel.add(successChartButton);

		// 添加按钮：返回时间线中统计信息
		timeLineButton = new JButton(Resources.bundle.getString("timeLineRecord"));
		timeLineButton.setIcon(Resources.messageIcon);
		timeLineButton.addActionListener(this);
		topButtonPanel.add(timeLineButton);

		// 为1-st buffer单独加一个按钮
		firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
		firstBufferButton.setIcon(Resources.messageIcon);
		firstBufferButton.addActionListener(this);
		topButtonPanel.add(firstBufferButton);

		// 添加按钮：对于选中的URL，展示其时间顺序的数量变化
		urlChangeChartButton = new JButton(Resources.bundle.getString("urlChangeChart"));
		urlChangeChartButton.setIcon(Resources.toRightIcon);
		urlChangeChartButton.addActionListener(this);
		// Both chart buttons start disabled. The click listener below is the only code that
		// enables them.
		urlChangeChartButton.setEnabled(false);
		topButtonPanel.add(urlChangeChartButton);

		// 添加按钮：对于选中的URL，展示其时间顺序的请求号增加趋势
		urlRequestsChartButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		urlRequestsChartButton.setIcon(Resources.toRightIcon);
		urlRequestsChartButton.addActionListener(this);
		urlRequestsChartButton.setEnabled(false);
		topButtonPanel.add(urlRequestsChartButton);

		// 如果鼠标点击过表项，则出现按钮，否则无
		topTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				// The chart buttons are enabled only once a row is clicked and itemList is non-empty.
				// Nothing here disables them again.
				if (Settings.itemList == null || Settings.itemList.size() <= 0) {
					return;
				}
				urlChangeChartButton.setEnabled(true);
				urlRequestsChartButton.setEnabled(true);
			}
		});

		// 显示过长的URL
		topTable.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				try {
					int row = topTable.rowAtPoint(e.getPoint());
					int col = topTable.columnAtPoint(e.getPoint());
					if ((row < 0) || ((col != 1) && (col != 2))) {
						topTable.setToolTipText("");
						return;
					}

					// Column 0 shows each record's 1-based position in the model list, so
					// subtracting 1 gives the model index even after the sorter reorders rows. For
					// example, a row showing 3 reads topModel.rows index 2. Any failure, such as a
					// null list, just leaves the tooltip unchanged.
					int modelRow = (Integer) topTable.getValueAt(row, 0) - 1;
					TaskStatistics record = topModel.rows.get(modelRow);
					topTable.setToolTipText(record.url);
				} catch (Exception e2) {
				}
			}
		});

		// These calls need the model to expose at least 14 columns, because indexes 0 to 13 are
		// read. Otherwise getColumn throws while the panel is being built.
		topTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		topTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		topTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		topTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		topTable.getColumnModel().getColumn(4).setPreferredWidth(100);
		TableColumn timeColumn = topTable.getColumnModel().getColumn(5);
		timeColumn.setPreferredWidth(100);
		timeColumn.setCellRenderer(data);
		// Columns 6 to 13 each get 80 pixels.
		for (int i = 6; i < 14; i++) {
			topTable.getColumnModel().getColumn(i).setPreferredWidth(80);
		}

		// 创建failed url table
		bottomPanel = new JPanel();
		bottomPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("urlNodeFailedDes"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(bottomPanel);
		bottomPanel.setLayout(new BorderLayout(0, 0));

		// 创建failed url table的按钮
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setHgap(40);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		bottomPanel.add(panel, BorderLayout.NORTH);

		failDetailButton = new JButton(Resources.bundle.getString("urlDetail"));
		failDetailButton.setIcon(Resources.insertChildIcon);
		failDetailButton.addActionListener(this);
		panel.add(failDetailButton);

		agentDetailButton = new JButton(Resources.bundle.getString("agentDetail"));
		agentDetailButton.setIcon(Resources.insertChildIcon);
		agentDetailButton.addActionListener(this);
		panel.add(agentDetailButton);
		agentDetailButton.setEnabled(false);

		// urlName is still null at this point, so the key always comes from defaultUrlKey(). The
		// agent button's visibility is therefore fixed here from stringIntegerMap3, and showUrl
		// does not revisit it.
		String key = urlName;
		if (key == null) {
			key = defaultUrlKey();
		}
		Integer count = Settings.stringIntegerMap3.get(key);
		if (count == null || count <= 1) {
			agentDetailButton.setVisible(false);
		}

		failChangeButton = new JButton(Resources.bundle.getString("failChange"));
		failChangeButton.setIcon(Resources.messageIcon);
		failChangeButton.addActionListener(this);
		panel.add(failChangeButton);

		bottomTable = new JTable();
		bottomTable.setRowHeight(21);
		// The failed table model is handed Settings.flagsByName when it is constructed.
		bottomModel = new HostStatTableModel(Settings.flagsByName);
		bottomTable.setModel(bottomModel);
		bottomSorter = new TableRowSorter<HostStatTableModel>(bottomModel);
		bottomTable.setRowSorter(bottomSorter);
		JScrollPane scrollPane_1 = new JScrollPane(bottomTable);
		bottomPanel.add(scrollPane_1, BorderLayout.CENTER);

		// 仅支持单选，以支持画图
		bottomTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// 如果鼠标点击过表项，则出现按钮，否则无
		bottomTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				TaskStatistics record = selectedFailRecord();
				if (record != null && record.agentFailedNumber.size() > 0) {
					agentDetailButton.setEnabled(true);
				} else {
					agentDetailButton.setEnabled(false);
				}
			}
		});

		// 显示过长的URL
		bottomTable.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				try {
					int row = bottomTable.rowAtPoint(e.getPoint());
					int col = bottomTable.columnAtPoint(e.getPoint());
					if ((row < 0) || ((col != 1) && (col != 2))) {
						bottomTable.setToolTipText("");
						return;
					}

					// Same mapping as the top table: the 1-based number in column 0 minus 1 is the
					// index into bottomModel.rows, whatever the sort order.
					int modelRow = (Integer) bottomTable.getValueAt(row, 0) - 1;
					TaskStatistics record = bottomModel.rows.get(modelRow);
					bottomTable.setToolTipText(record.url);
				} catch (Exception e2) {
				}
			}
		});

		// The failed table's model needs at least 12 columns, because indexes 0, 1, 2, 6, 10 and
		// 11 are configured. Column 0 is capped at 40 pixels so it cannot widen.
		TableColumn indexMarkColumn = bottomTable.getColumnModel().getColumn(0);
		indexMarkColumn.setPreferredWidth(40);
		indexMarkColumn.setMaxWidth(40);
		bottomTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		bottomTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		bottomTable.getColumnModel().getColumn(10).setPreferredWidth(120);
		bottomTable.getColumnModel().getColumn(11).setPreferredWidth(120);

		bottomTable.getColumnModel().getColumn(6).setCellRenderer(data);
	}

	// 每次是切换成后的url，包括合并的情况
	// y代表起始高度
	public void showUrl(String urlName1, int y) {
		// 首先设置变量
		urlName = urlName1;

		// 其次设置展示数据
		topModel.setSelectedKey(urlName);
		bottomModel.setHostFilter(urlName);
		// loadRows must run before loadFailedRows, because the failed rows are picked from
		// displayedList. loadFailedRows may also move the main panel and enlarge the totalHeight
		// that loadRows has just set.
		loadRows(urlName);
		loadFailedRows(urlName);

		// 根据url个数界面列表以及总体自身的长度
		this.setBounds(5, y, width, totalHeight);
		this.setPreferredSize(new Dimension(width, totalHeight));

		this.updateUI();

		// 最后隐藏部分按钮和列
		String key = (urlName != null) ? urlName : defaultUrlKey();
		// When the count for the key is above 1, the timeline button and columns 2 and 3 of the
		// failed table, plus columns 2 and 10 of the main table, are collapsed. Nothing here shows
		// them again on a later call with a lower count.
		if ((Settings.stringIntegerMap.get(key) != null) && (Settings.stringIntegerMap.get(key) > 1)) {
			timeLineButton.setVisible(false);

			hideColumn(bottomTable, 2);
			hideColumn(bottomTable, 3);
			hideColumn(topTable, 2);
			hideColumn(topTable, 10);
		}

		// The success and 1-st buffer buttons show only when printFirst is non-zero.
		if (Settings.printFirst == 0) {
			successChartButton.setVisible(false);
			firstBufferButton.setVisible(false);
		} else {
			successChartButton.setVisible(true);
			firstBufferButton.setVisible(true);
		}
	}

	/**
	 * The column stays in the column model, so index-based reads such as getValueAt and the
	 * column-0 row mapping keep working. Only its width is squeezed.
	 */
	public static void hideColumn(JTable table, int pos) {
		TableColumn column = table.getColumnModel().getColumn(pos);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);
	}

	public int loadRows(String key) {
		// Sort keys are cleared before the model's list is swapped, so the sorter does not keep an
		// order computed for the old rows.
		topSorter.setSortKeys(null);
		// The previous list is emptied before it is dropped. topModel.rows still points to it
		// until the assignment below, so the table briefly sees no rows.
		if (displayedList != null) {
			displayedList.clear();
			displayedList = null;
		}

		// A null key shows every list in listsByName together.
		if (key == null) {
			displayedList = new ArrayList<TaskStatistics>();
			Set<Entry<String, ArrayList<TaskStatistics>>> set = Settings.listsByName.entrySet();
			for (Entry<String, ArrayList<TaskStatistics>> entry : set) {
				ArrayList<TaskStatistics> list = entry.getValue();
				for (int i = 0; i < list.size(); i++) {
					TaskStatistics record = list.get(i);
					// Each record's taskDes is overwritten with the listsByName key it came from.
					// actionPerformed later relies on this to find the record's owning item.
					record.taskDes = entry.getKey();
					displayedList.add(record);
				}
			}
		} else {
			displayedList = filterRows(key);
		}

		// 表格的高度 计算，以及表格调整
		topHeight = displayedList.size() * (Resources.isWindows ? 21 : Settings.defaultTimeout) + 50 + 35;
		// For example, 3 rows on Windows give 3*21 + 50 + 35 = 148 pixels. On other systems
		// Settings.defaultTimeout is used as the per-row height.
		topPanel.setBounds(5, 0, width, topHeight);

		// Replacing rows and calling updateUI is how the table is refreshed; the model fires no
		// change event here.
		topModel.rows = displayedList;
		topTable.updateUI();
		topPanel.updateUI();

		totalHeight = topHeight;

		return displayedList.size();
	}

	/**
	 * Matching uses a name prefix. For example, key "a" collects the lists under "a", "a@x" and
	 * "ab", in the map's iteration order, and tags each record's taskDes with its list's key.
	 */
	public ArrayList<TaskStatistics> filterRows(final String key) {
		ArrayList<TaskStatistics> lResult = new ArrayList<TaskStatistics>();

		int p = 0;
		Set<Entry<String, ArrayList<TaskStatistics>>> set = Settings.listsByName.entrySet();
		for (Entry<String, ArrayList<TaskStatistics>> entry : set) {
			String name = entry.getKey();
			if (name.startsWith(key)) {
				ArrayList<TaskStatistics> list = entry.getValue();
				for (int i = 0; i < list.size(); i++) {
					TaskStatistics record = list.get(i);
					record.taskDes = entry.getKey();
					// In area mode, records whose key has no "@" are inserted at position p, so
					// they stay ahead of "@" records and keep their original order among
					// themselves.
					if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
						// 不含"@"的记录排在前面
						if (record.taskDes.indexOf("@") >= 0) {
							lResult.add(record);
						} else {
							lResult.add(p, record);
							p++;
						}
					} else {
						lResult.add(record);
					}
				}
			}
		}

		if (DnsServerDialog.enableArea && key != null && AreaTaskMerger.areaNames.contains(key)) {
			// Collections.sort is stable, so after sorting by getIndex() ascending, the earlier
			// "@" ordering survives only among records with equal index values.
			Collections.sort(lResult, new Comparator<TaskStatistics>() {
				public int compare(TaskStatistics arg0, TaskStatistics arg1) {
					return (arg0.getIndex() > arg1.getIndex()) ? 1 : ((arg0.getIndex() < arg1.getIndex()) ? -1 : 0);
				}
			});
		}

		return lResult;
	}

	public ArrayList<TaskStatistics> withResponses(ArrayList<TaskStatistics> rawList) {
		ArrayList<TaskStatistics> retList = new ArrayList<TaskStatistics>();
		// Records keep the order of the input list, so the failed table starts in the same order
		// as the main table.
		int count = rawList.size();
		for (int i = 0; i < count; i++) {
			TaskStatistics record = rawList.get(i);
			// Only records with a non-empty failedNumber go to the failed table.
			if (record.failedNumber.size() > 0) {
				retList.add(record);
			}
		}

		return retList;
	}

	// 从当前展示的url中筛选出failed url并展示
	public int loadFailedRows(String key) {
		bottomSorter.setSortKeys(null);
		// The key parameter is not read; the failed rows come only from displayedList. That list
		// must already be set by loadRows, or withResponses fails on null.
		ArrayList<TaskStatistics> failedList = withResponses(displayedList);
		// When there are no failures, bottomModel.rows keeps its previous list, but the panel is
		// hidden and totalHeight stays at topHeight.
		if (failedList.size() == 0) {
			bottomPanel.setVisible(false);
		} else {
			bottomPanel.setVisible(true);

			// 表格的高度 计算，以及表格调整
			int failedHeight = failedList.size() * (Resources.isWindows ? 21 : Settings.defaultTimeout) + 50 + 35;
			bottomPanel.setBounds(5, 0, width, failedHeight);
			// 上面的表也要向下相应平移
			topPanel.setBounds(5, failedHeight + 20, width, topHeight);

			bottomModel.rows = failedList;
			bottomTable.updateUI();
			bottomPanel.updateUI();

			totalHeight = topHeight + 20 + failedHeight;
		}

		return failedList.size();
	}

	/**
	 * After this, both models hold null. The tooltip handlers then throw inside their catch blocks
	 * and simply leave the tooltip unchanged.
	 */
	public void clearRows() {
		topModel.rows = null;
		topTable.updateUI();

		bottomModel.rows = null;
		bottomTable.updateUI();
	}

	/**
	 * With itemList empty, the first key from lock's iteration is used. lock then needs at least one
	 * key, or next() throws.
	 */
	public String defaultUrlKey() {
		// 优先取第一个记录的key，否则取第一个url key
		if (Settings.itemList == null || Settings.itemList.size() <= 0) {
			return (String) Settings.lock.keySet().iterator().next();
		}

		// When itemList has entries, the name of its first entry is used instead of a lock key.
		return Settings.itemList.get(0).name;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The key is resolved again on every click, so in the all-URL view it follows the current
		// itemList or lock contents.
		String key = (urlName != null) ? urlName : defaultUrlKey();

		if (e.getSource() == successChartButton) { // 显示成功率分布
			// The three chart buttons all build UrlTimelineChartDialog from the main rows and
			// table. They differ only in the three boolean flags passed.
			UrlTimelineChartDialog dialog = new UrlTimelineChartDialog(topModel.rows, topTable, false, false, true);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == timeLineButton) { // 显示时间线
			UrlTimelineChartDialog dialog = new UrlTimelineChartDialog(topModel.rows, topTable, true, false, true);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == firstBufferButton) { // 显示1-st buffer分布
			UrlTimelineChartDialog dialog = new UrlTimelineChartDialog(topModel.rows, topTable, false, true, true);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == urlDetailButton) {
			UrlDetailDialog dialog = new UrlDetailDialog(topModel.rows, key, frame, title, level, mapInfo, sharedData);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == failDetailButton) { // failed url dialog
			RequestListDialog dialog = new RequestListDialog(bottomModel.rows, key);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == failChangeButton) { // failed change dialog
			// The fail-change chart is also built from the main table's rows, not from the failed
			// table's rows, with all three flags set to false.
			UrlTimelineChartDialog dialog = new UrlTimelineChartDialog(topModel.rows, topTable, false, false, false);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == agentDetailButton) { // failed agent dialog
			// selectedFailRecord has already shown a message when it returns null, so the handler
			// just stops.
			TaskStatistics record = selectedFailRecord();
			if (record == null)
				return;

			// One item is built per pair of cause code and inner key in record.agentFailedNumber. The cause
			// text comes from integerStringMap for that code.
			ArrayList<NamedValue> list = new ArrayList<NamedValue>();
			Set<Entry<Integer, HashMap<String, Integer>>> set = record.agentFailedNumber.entrySet();
			for (Entry<Integer, HashMap<String, Integer>> entry : set) {
				int key1 = entry.getKey();
				String failCause = Settings.integerStringMap.get(key1);
				HashMap<String, Integer> reMap = entry.getValue();
				Set<Entry<String, Integer>> reSet = reMap.entrySet();
				for (Entry<String, Integer> reEntry : reSet) {
					// For example, if agentFailedNumber is {3: {"a": 2, "b": 5}}, two items are
					// built. Both carry the cause text for 3, with values 2 and 5 and codes
					// errorLabel("a") and errorLabel("b").
					NamedValue item = new NamedValue();
					item.text = failCause;
					item.value = reEntry.getValue();
					String re = reEntry.getKey();
					re = TaskAnalyzer.errorLabel(re);
					item.code = re;
					list.add(item);
				}
			}

			ItemListDialog dialog = new ItemListDialog(list, record.url);
			dialog.setModal(true);
			Settings.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		} else if (e.getSource() == urlChangeChartButton || e.getSource() == urlRequestsChartButton) {
			// 图的显示标题：默认用key，全局情况下尝试用选中行所属的key
			String selectTitle = key;
			// Only in the all-URL view is a more specific title looked up: the first itemList entry
			// with type == 0 whose name is a prefix of the row's key and has no "@". Any exception
			// keeps the default key as the title.
			if (urlName == null) {
				// A title lookup is attempted only when a row is selected and normalTaskCount is
				// above 1. Otherwise selectTitle stays as the resolved key.
				int selectedRow = topTable.getSelectedRow();
				if ((selectedRow >= 0) && (Settings.normalTaskCount > 1)) {
					try {
						int modelRow = (Integer) topTable.getValueAt(selectedRow, 0) - 1;
						TaskStatistics record = topModel.rows.get(modelRow);
						String rowKey = record.taskDes;
						int count = Settings.itemList.size();
						for (int i = 0; i < count; i++) {
							TranTaskStats wStruct = Settings.itemList.get(i);
							if ((wStruct.type == 0) && rowKey.startsWith(wStruct.name)
									&& (wStruct.name.indexOf("@") < 0)) {
								selectTitle = wStruct.name;
								break;
							}
						}
					} catch (Exception e2) {
					}
				}
			}

			// The boolean passed here is true for the change chart and false for the requests
			// chart. The rest of the arguments are the same for both buttons.
			UrlDetailDialog.showUrlChangeChart(frame, frame, topTable, level, title, selectTitle,
					(e.getSource() == urlChangeChartButton), mapInfo, sharedData, topModel.rows);
		}
	}

	/**
	 * A Settings.timeRangeEnd of 0 or Integer.MAX_VALUE is treated as unset and replaced before
	 * the request count is derived. The resulting count is stored globally, so it carries over to
	 * later calls.
	 */
	public void openRecords(String key1, // key
			TaskStatistics record, // 当前点中的表项
			String domain, // 该表项所在domain
			JFrame lFrame) {
		// 请求数
		if ((Settings.timeRangeEnd == 0) || (Settings.timeRangeEnd == Integer.MAX_VALUE)) {
			// An unset end becomes level, or 1 when level is 0. For example, level 3 with
			// timeRangeStart 0 gives max = 3.
			Settings.timeRangeEnd = level;
			if (level == 0) {
				Settings.timeRangeEnd = 1;
			}
		}
		int max = Settings.timeRangeEnd - Settings.timeRangeStart; // request no.
		// A zero difference falls back to 10. For example, timeRangeEnd = 5 and timeRangeStart = 5 give max = 10.
		if (max == 0)
			max = 10;
		ArrayList list = null;

		if (Settings.remoteAnalysis) {
			int type = 5;
			String keySuffix = String.valueOf(record.index);
			// The remote target uses type 5 and the key with the record's index appended as text.
			// For example, key "k" and index 7 give "k7".
			Settings.holder.setTarget(type, key1 + keySuffix, -1);

			byte[] buf = buildPacket(key1, record.index, max);
			Settings.holder.setBaseBytes(buf);

			// execute() runs with the packet bytes set just before it, and the resulting items are
			// then taken from holder.items.
			Settings.holder.execute();

			// 替换该列表为新列表
			list = Settings.holder.items;
		} else {
			// 请求数
			if ((Settings.timeRangeEnd == 0) || (Settings.timeRangeEnd == Integer.MAX_VALUE)) {
				Settings.timeRangeEnd = level;
				if (level == 0) {
					Settings.timeRangeEnd = 1;
				}
			}
			// The local path reads from the lock entry for key1 and shows a modal progress dialog.
			// info.timeRecords is read only after that dialog closes.
			WebInfoLoader info = new WebInfoLoader(Settings.lock.get(key1), domain, max, record);
			AnalysisProgressDialog readDialog = new AnalysisProgressDialog(info);
			readDialog.setModal(true);
			Settings.centerWindow(lFrame, readDialog, readDialog.getWidth(), readDialog.getHeight());
			readDialog.setVisible(true);

			list = info.timeRecords;
		}

		// The chart is built from whichever list was filled, titled with the record's URL, and
		// told to refresh before it is shown.
		AnalysisChartDialog streamDialog = new AnalysisChartDialog(list, record.url, true, null);
		streamDialog.configure(false, key1, null, false, domain, lFrame, max, true);
		streamDialog.setInfoPanel(mapInfo, sharedData);

		streamDialog.setRunStatus(1);

		streamDialog.refreshChart(true);
		streamDialog.setModal(true);
		Settings.centerWindow(lFrame, streamDialog, streamDialog.getWidth(), streamDialog.getHeight());
		// setVisible on a modal dialog blocks until it closes, so the clear that follows runs
		// afterwards. It empties holder.items or info.timeRecords as well, since list is the same
		// object.
		streamDialog.setVisible(true);

		// 清空空间
		list.clear();
	}

	public TaskStatistics selectedFailRecord() {
		// When no row is selected and the table has exactly one row, that row is used. With any
		// other row count, a message is shown and null is returned.
		int row = bottomTable.getSelectedRow();
		// 如果没有选中任何行，就不画图；
		if (row < 0) {
			// 但只有唯一一行时，应该允许画图的
			if (bottomTable.getRowCount() == 1) {
				row = 0;
			} else {
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}

		// 用表中第0列的序号获取模型中的表项
		int modelRow = (Integer) bottomTable.getValueAt(row, 0) - 1;
		// The number in view column 0, minus 1, gives the index in bottomModel.rows. For example,
		// a row showing 4 reads index 3 regardless of the sort order.
		TaskStatistics record = bottomModel.rows.get(modelRow);
		return record;
	}

	// buildPacket: 编号(2字节) + 请求数(8字节) + key长度(2字节) + key
	public byte[] buildPacket(String key, int num, long max) {
		try {
			// 44 is only the starting capacity; the stream grows to fit longer keys.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(44);

			// 首先写入编号
			byte[] buf2 = new byte[2];
			// The record index takes a 2-byte field and max takes an 8-byte field, both written
			// through ByteFileUtil.putValue at offset 0 of a scratch buffer.
			ByteFileUtil.putValue(num, 2, buf2, 0);
			bOut.write(buf2);

			// 添加请求数
			byte[] buf8 = new byte[8];
			ByteFileUtil.putValue(max, 8, buf8, 0);
			bOut.write(buf8);

			// 添加key
			byte[] ipBytes = key.getBytes("utf-8");
			// The length counts UTF-8 bytes, not characters. For example, key "abc" yields the
			// field value 3 and a 15-byte packet (2+8+2+3). buf2 can be reused here because the
			// earlier write already copied its contents.
			ByteFileUtil.putValue(ipBytes.length, 2, buf2, 0);
			bOut.write(buf2);
			bOut.write(ipBytes);

			{
				byte[] bytes = bOut.toByteArray();

				// Closing a ByteArrayOutputStream has no effect, and the byte array has already
				// been copied out.
				bOut.close();

				return bytes;
			}
		} catch (Exception e) {
		}
		// Any exception, including an unsupported encoding, ends up here, and the caller receives
		// null instead of a packet.
		return null;
	}
}
