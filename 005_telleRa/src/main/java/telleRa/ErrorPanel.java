/*
 * Shows two sortable tables: failure rows taken from Settings.configList and agent rows taken from
 * Settings.ruleList, both optionally narrowed to rows whose taskDes starts with a filter key.
 * refresh stores the key and fills the fail table before the agent table, because fillAgentTable
 * reads failHeight to place its panel below the fail panel; it then sizes this panel from both
 * heights. Every button lands in actionPerformed, which resolves a key (filterKey, else one
 * derived from the selected row by keyFor, else the first itemList name) and opens a list dialog,
 * a timeline chart or the detail chart. openDetail loads chart data either remotely through
 * Settings.holder, using bytes built by encode, or locally through BlockInfoReader.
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
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class ErrorPanel extends JPanel implements ActionListener {
	
	JPanel failPanel = null;
	public JTable failTable;
	SummaryTableModel failModel;
	TableRowSorter<SummaryTableModel> failSorter;
	
	JPanel agentPanel = null;
	public JTable agentTable;
	AgentResultTableModel agentModel;
	TableRowSorter<AgentResultTableModel> agentSorter;
	
	JPanel failButtonPanel;
	JButton failUrlsButton = null;
	JButton failTimeLineButton = null;
	JButton agentTimeLineButton = null;

	JButton failAgentButton = null;
	JButton agentDetailButton = null;
	
	JButton helpButton = null;
	
	/**
	 * The constructor assigns this twice, first to the fail table's column 1 and then to the agent
	 * table's, so afterwards it refers to the agent column.
	 */
	TableColumn dataColumn;
	
	/**
	 * Null means no filtering and shows every row; refresh sets it before the tables are filled.
	 */
	public String filterKey = null;
	
	TaskAnalyzer host;
	/**
	 * Computed by fillFailTable and fillAgentTable and summed by refresh; zero means that table
	 * had no rows and its panel is hidden.
	 */
	int failHeight = 0;
	int agentHeight = 0;
	JFrame frame;
	public String title;
	/**
	 * Used by openDetail as the fallback end of the time range.
	 */
	int agentCount = 0;
	
	// no error
	JLabel noErrorLabel = null;
	
	StatisticsTree config;
	TaskNode extra;
	
	public ErrorPanel() {
		
	}
	
	public ErrorPanel(TaskAnalyzer host, int dWidth, JFrame owner, String title, int agentCount, StatisticsTree config, TaskNode extra) {
		this.host = host;
		this.title = title;
		frame = owner;
		this.agentCount = agentCount;
		this.config = config;
		this.extra = extra;
		
		// Absolute positioning: the two titled panels have no size until fillFailTable and
		// fillAgentTable call setBounds on them.
		setLayout(null);
		
		// no error
		noErrorLabel = new JLabel("No Error");
		noErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		noErrorLabel.setBounds(0, 0, 200, 100);
		noErrorLabel.setVisible(false);
		add(noErrorLabel);
		
		failPanel = new JPanel();
		failPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("errorFailDes"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(failPanel);
		failPanel.setLayout(new BorderLayout(0, 0));
		
		//failButtonPanel
		failButtonPanel = new JPanel();
		// The 400-pixel left inset pushes the button row to the right of the panel.
		failButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		// settings
		FlowLayout layout = (FlowLayout)failButtonPanel.getLayout();
		layout.setHgap(40);
		layout.setVgap(0);
		layout.setAlignment(FlowLayout.LEFT);
		
		failPanel.add(failButtonPanel, BorderLayout.NORTH);
		
		failUrlsButton = new JButton(Resources.bundle.getString("failUrls"));
		failUrlsButton.setIcon(Resources.insertChildIcon);
		failUrlsButton.addActionListener(this);
		failButtonPanel.add(failUrlsButton);
		// failTimeLineButton
		failTimeLineButton = new JButton(Resources.bundle.getString("timeLine"));
		failTimeLineButton.setIcon(Resources.toRightIcon);
		failTimeLineButton.addActionListener(this);
		failButtonPanel.add(failTimeLineButton);
		
		failAgentButton = new JButton(Resources.bundle.getString("agentDetail"));
		failAgentButton.setIcon(Resources.insertChildIcon);
		failAgentButton.addActionListener(this);
		failButtonPanel.add(failAgentButton);
		
		// The button is hidden when host.maxColumns is 0, the same value handed to the fail model.
		if (host.maxColumns == 0) {
			failAgentButton.setVisible(false);
		}
		// helpButton
		helpButton = new JButton(Resources.bundle.getString("errorFailHelp"));
		helpButton.setIcon(Resources.helpIcon);
		helpButton.addActionListener(this);
		failButtonPanel.add(helpButton);
		
		failTable = new JTable();
		failTable.setRowHeight(21);
		// host.maxColumns is passed to the model and is also the width factor used by
		// fillFailTable.
		failModel = new SummaryTableModel(host.maxColumns);
		failTable.setModel(failModel);
		
		// Sorting changes the view order only; selectedFailRow maps back through column 0 rather
		// than through the view row index.
		failSorter = new TableRowSorter<SummaryTableModel>(failModel);
		failTable.setRowSorter(failSorter);
		
		JScrollPane jsp = new JScrollPane(failTable);
		failPanel.add(jsp, BorderLayout.CENTER);
		
		failTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		failTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
			}
		});
		
		// Column 0 is read by selectedFailRow as a 1-based position in the model's rows, and it is
		// kept narrow at 40 pixels.
		TableColumn firstColumn = failTable.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(40);
		firstColumn.setMaxWidth(40);
		
		dataColumn = failTable.getColumnModel().getColumn(1);
		dataColumn.setPreferredWidth(dWidth);
		dataColumn.setMinWidth(dWidth);
		
		failTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		failTable.getColumnModel().getColumn(3).setPreferredWidth(80);
		failTable.getColumnModel().getColumn(4).setPreferredWidth(120);
		
		
		
		// agent
		agentPanel = new JPanel();
		// Integer division, so an overConfigFirst of 5500 shows as 5.
		agentPanel.setBorder(new TitledBorder(null, Resources.message("over5Des", String.valueOf(Settings.overConfigFirst/1000)), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(agentPanel);
		agentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel agentButtonPanel = new JPanel();
		agentButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		
		// settings
		FlowLayout agentLayout = (FlowLayout)agentButtonPanel.getLayout();
		agentLayout.setHgap(40);
		agentLayout.setVgap(0);
		agentLayout.setAlignment(FlowLayout.LEFT);
		
		agentPanel.add(agentButtonPanel, BorderLayout.NORTH);
		// agentTimeLineButton
		agentTimeLineButton = new JButton(Resources.bundle.getString("timeLine"));
		agentTimeLineButton.setIcon(Resources.toRightIcon);
		agentTimeLineButton.addActionListener(this);
		agentButtonPanel.add(agentTimeLineButton);
		
		agentDetailButton = new JButton(Resources.bundle.getString("agentDetail"));
		agentDetailButton.setIcon(Resources.insertChildIcon);
		agentDetailButton.addActionListener(this);
		agentButtonPanel.add(agentDetailButton);
		
		// The detail button is hidden when host.maxCount is 0, the same value handed to the agent
		// model.
		if (host.maxCount == 0) {
			agentDetailButton.setVisible(false);
		}
		
		agentTable = new JTable();
		agentTable.setRowHeight(21);
		agentModel = new AgentResultTableModel(host.maxCount);
		agentTable.setModel(agentModel);
		
		agentSorter = new TableRowSorter<AgentResultTableModel>(agentModel);
		agentTable.setRowSorter(agentSorter);
		
		jsp = new JScrollPane(agentTable);
		agentPanel.add(jsp, BorderLayout.CENTER);
		
		agentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		agentTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
			}
		});
		
		firstColumn = agentTable.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(40);
		firstColumn.setMaxWidth(40);
		
		dataColumn = agentTable.getColumnModel().getColumn(1);
		dataColumn.setPreferredWidth(80);
		
		agentTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		agentTable.getColumnModel().getColumn(3).setPreferredWidth(80);
	}
	
	/**
	 * y is the vertical position of this panel in its parent; filterKey null shows all rows.
	 */
	public void refresh(String filterKey, int y) {
		noErrorLabel.setVisible(false);
		this.filterKey = filterKey;
		
		fillFailTable();
		fillAgentTable();
		
		// The height is both table heights plus 20, e.g. failHeight 127 and agentHeight 0 give
		// 147.
		setBounds(5, y, host.pageSize, failHeight + agentHeight + 20);
		setPreferredSize(new Dimension(host.pageSize, failHeight + agentHeight + 20));
		updateUI();
		
		// With a filter, empty results leave the panel blank instead of showing the label.
		if (this.filterKey == null) {
			if (failHeight == 0 && agentHeight == 0) {
				noErrorLabel.setVisible(true);
			}
		}
	}
	 
	public int fillFailTable() {
		// Clearing the sort keys makes the new rows appear in list order rather than under the
		// previous sort.
		failSorter.setSortKeys(null);
		ArrayList<StatResult> list = null;
		if (filterKey == null) {
			int count = Settings.configList.size();
			list = new ArrayList<StatResult>(count);
			for (int i=0; i<count; i++) {
				list.add(Settings.configList.get(i));
			}
		} else {
			list = filter(filterKey);
		}
		
		if (list.size() == 0) {
			failHeight = 0;
			failPanel.setVisible(false);
		} else {
			failPanel.setVisible(true);
			// The height is 21 pixels per row on Windows, otherwise Settings.defaultTimeout per
			// row, plus 85 for the title and buttons, e.g. 2 rows on Windows give 2*21+85=127.
			failHeight = list.size() * 
				(Resources.isWindows?21:Settings.defaultTimeout)
				+ 50+35;
			// Width grows with host.maxColumns and is clamped. For example maxColumns=2 and maxAgentNameLength=5 give
			// 540+2*8*15=780, which is raised to 1100. The upper bound is checked first, so a
			// host.pageSize below 1100 wins.
			int width = 540+ host.maxColumns* 8*(10+Settings.maxAgentNameLength);
			if (width > host.pageSize) {
				width = host.pageSize;
			} else if (width < 1100) {
				width = 1100;
			}
			
			failPanel.setBounds(5, 0, width, failHeight);
			
			// The model gets a list built here, so the table does not share Settings.configList
			// itself.
			failModel.rows = list;
			failTable.updateUI();
			failPanel.updateUI();
		}
		
		// The row count is returned even when the panel is hidden.
		return list.size();
	}
	
	public ArrayList<StatResult> filter(String filterKey) {
		ArrayList<StatResult> list = new ArrayList<StatResult>();
		int count = Settings.configList.size();
		for (int i=0; i<count; i++) {
			StatResult m = Settings.configList.get(i);
			// Matches by prefix, so a key also selects rows whose taskDes extends it.
			if (m.taskDes.startsWith(filterKey)) {
				list.add(m);
			}
		}
		
		if (DnsServerDialog.enableArea && filterKey != null 
				&& AreaTaskMerger.areaNames.contains(filterKey)) {
			// Only for keys in areaNames while enableArea is set, rows are ordered by ascending failedType.
			Collections.sort(list, new Comparator<StatResult>() {
				@Override
				public int compare(StatResult o1, StatResult o2) {
					// For example, failedType 3 against 1 returns 1; Collections.sort is stable,
					// so rows with equal failedType keep their configList order.
					int row = o1.failedType>o2.failedType?1:(o1.failedType<o2.failedType?-1:0);
					return row;
				}
				
			});
		}
		
		return list;
	}
	
	public int fillAgentTable() {
		// The reason is the same as in fillFailTable: the rows are about to be replaced.
		agentSorter.setSortKeys(null);
		ArrayList<TaskStat> list = null;
		if (filterKey == null) {
			int count = Settings.ruleList.size();
			list = new ArrayList<TaskStat>(count);
			for (int i=0; i<count; i++) {
				list.add(Settings.ruleList.get(i));
			}
		} else {
			list = new ArrayList<TaskStat>();
			int count = Settings.ruleList.size();
			// offset counts the rows placed at the front, so inserting at offset keeps them in
			// their original order; displayNames A@x, B, C@y, D give B, D, A@x, C@y.
			int offset = 0;
			for (int i=0; i<count; i++) {
				TaskStat m = Settings.ruleList.get(i);
				// For keys in areaNames while enableArea is set, rows whose displayName has no "@" go to the front in
				// their original order, and the rest follow.
				if (m.taskDes.startsWith(filterKey)) {
					if (DnsServerDialog.enableArea && filterKey != null 
							&& AreaTaskMerger.areaNames.contains(filterKey)) {
						if (m.displayName.indexOf("@")<0) {
							list.add(offset++, m);
						} else {
							list.add(m);
						}
					} else {
						list.add(m);
					}
				}
			}
		}
		
		if (list.size() == 0) {
			agentHeight = 0;
			agentPanel.setVisible(false);
		} else {
			agentPanel.setVisible(true);
			agentHeight = list.size() * 
				(Resources.isWindows?21:Settings.defaultTimeout)
				+ 50+35;
			
			// The agent panel sits 20 pixels below the fail panel when that panel has rows, and at
			// the top otherwise.
			int y = 0;
			if (failHeight > 0) {
				y = failHeight+20;
			}
			
			// The same clamp as the fail table, but scaled by host.maxCount instead of
			// host.maxColumns.
			int width = 540+ host.maxCount* 8*(10+Settings.maxAgentNameLength);
			if (width > host.pageSize) {
				width = host.pageSize;
			} else if (width < 1100) {
				width = 1100;
			}
			
			agentPanel.setBounds(5, y, width, agentHeight);
			
			agentModel.rows = list;
			agentTable.updateUI();
			agentPanel.updateUI();
		}
		return list.size();
	}
	
	public void clearTables() {
		// Both models lose their rows; the tables redraw from the null rows.
		failModel.rows = null;
		failTable.updateUI();
		
		agentModel.rows = null;
		agentTable.updateUI();
	}
	
	public StatResult selectedFailRow() {
		// With no selection, a table with exactly one row uses that row; any other count shows a
		// message and returns null.
		int selectedRow = failTable.getSelectedRow();
		if (selectedRow < 0) {
			if (failTable.getRowCount() == 1) {
				selectedRow = 0;
			} else {
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}
		// The code relies on column 0 holding the 1-based position in rows, so a view row showing
		// 3 gives rows.get(2) whatever the sort order.
		selectedRow = ((Integer)failTable.getValueAt(selectedRow, 0)).intValue();
		selectedRow--;
		
		return failModel.rows.get(selectedRow);
	}
	
	public TaskStat selectedAgentRow() {
		// The same logic as selectedFailRow, applied to the agent table and agentModel.rows.
		int selectedRow = agentTable.getSelectedRow();
		if (selectedRow < 0) {
			if (agentTable.getRowCount() == 1) {
				selectedRow = 0;
			} else {
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}
		selectedRow = ((Integer)agentTable.getValueAt(selectedRow, 0)).intValue();
		selectedRow--;
		
		return agentModel.rows.get(selectedRow);
	}
	
	public String keyFor(ActionEvent e) {
		// Returns null below two normalTaskCount entries, so the caller falls back to the first entry of itemList.
		if (Settings.normalTaskCount < 2) return null;
		try {
			// This local String shadows the TaskAnalyzer field of the same name.
			String host = null;
			// Only the agent timeline button reads the agent table; every other source reads the
			// fail table's selection.
			if (e.getSource() == agentTimeLineButton) {
				int selectedRow = agentTable.getSelectedRow();
				if (selectedRow >= 0) {
					host = (String)agentTable.getValueAt(selectedRow, 1);
				}
			} else {
				int selectedRow = failTable.getSelectedRow();
				if (selectedRow >= 0) {
					host = (String)failTable.getValueAt(selectedRow, 1);
				}
			}
		
			// Returns the first type == 0 server whose name prefixes the selected row's column 1
			// value. With no selection host stays null, and the exception is swallowed, giving
			// null.
			int count = Settings.itemList.size();
			for (int i=0; i<count; i++) {
				TranTaskStats server = Settings.itemList.get(i);
				if (server.type == 0) {
					if (host.startsWith(server.name)) {
						return server.name;
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	public void actionPerformed(ActionEvent e) {
		// A set filterKey is always used as it is; keyFor runs only when no filter is active.
		String key = this.filterKey;
		if (key == null) {
			key = keyFor(e);
			if (key == null) {
				// Requires itemList to be non-empty; otherwise get(0) throws.
				key = Settings.itemList.get(0).name;
			}
		}
		
		if (e.getSource() == failUrlsButton) {
			StatResult row = selectedFailRow();
			if (row == null) {
				return;
			}
			try {
				if (key != null && AreaTaskMerger.areaNames.contains(key)) {
					// A row taskDes of the form key@... replaces the key so the lookups below use the
					// full name.
					if (row.taskDes.length() > key.length() && row.taskDes.charAt(key.length()) == '@') {
						key = row.taskDes;
					}
				}
			} catch (Exception ex) {
			}
			
			// Each urlNumber entry maps an id, looked up in a ResourceInfo map to find the URL
			// text, to the count shown beside it.
			ArrayList<DisplayInfo> viewList = new ArrayList<DisplayInfo>(row.urlNumber.size());
			for (Map.Entry<Integer, Integer> entry : row.urlNumber.entrySet()) {
				DisplayInfo m = new DisplayInfo();
				
				// Lookup order: exact key in stringToTaskMap, then an entry whose key starts with key+"@",
				// then integerToTaskMap through any integerStringMap2 value that prefixes the key.
				HashMap<Integer, ResourceInfo> temp = Settings.stringToTaskMap.get(key);
				if (temp == null && key != null && AreaTaskMerger.areaNames.contains(key)) {
					for (Map.Entry<String, HashMap<Integer, ResourceInfo>> en : Settings.stringToTaskMap.entrySet()) {
						if (en.getKey().startsWith(key+"@")) {
							temp = en.getValue();
							break;
						}
					}
				}
				
				ResourceInfo data = temp == null ? null : temp.get(entry.getKey());
				if (data == null) {
					for (Map.Entry<Integer, String> en : Settings.integerStringMap2.entrySet()) {
						if (key.startsWith(en.getValue())) {
							temp = Settings.integerToTaskMap.get(en.getKey());
							if (temp != null) {
								data = temp.get(entry.getKey());
								if (data != null) break;
							}
						}
					}
				}
				// Entries with no data are dropped, so the dialog can list fewer items than
				// row.urlNumber holds.
				if (data == null) {
					continue;
				}
				m.text = data.url;
				m.count = entry.getValue().intValue();
				viewList.add(m);
			}
			
			showListDialog(viewList, Resources.bundle.getString("failUrls"));
		} else if (e.getSource() == failAgentButton) {
			// One dialog line is built per agentTotalNumberList entry of the selected failure row.
			StatResult row = selectedFailRow();
			if (row == null) {
				return;
			}
			int len = row.agentTotalNumberList.size();
			ArrayList<DisplayInfo> viewList = new ArrayList<DisplayInfo>(len);
			for (int i=0; i<len; i++) {
				// a[0] indexes integerStringMap for the label; a[1] is shown as the count.
				int[] a = row.agentTotalNumberList.get(i);
				DisplayInfo m = new DisplayInfo();
				m.text = Settings.integerStringMap.get(a[0]);
				m.count = a[1];
				viewList.add(m);
			}
			
			showListDialog(viewList, Resources.bundle.getString("agentDetail"));
		} else if (e.getSource() == agentDetailButton) {
			// The same as the fail-agent branch, but it reads the selected agent row.
			TaskStat row = selectedAgentRow();
			if (row == null) {
				return;
			}
			int len = row.agentTotalNumberList.size();
			ArrayList<DisplayInfo> viewList = new ArrayList<DisplayInfo>(len);
			for (int i=0; i<len; i++) {
				int[] a = row.agentTotalNumberList.get(i);
				DisplayInfo m = new DisplayInfo();
				m.text = Settings.integerStringMap.get(a[0]);
				m.count = a[1];
				viewList.add(m);
			}
			
			showListDialog(viewList, Resources.bundle.getString("agentDetail"));
		} else if (e.getSource() == agentTimeLineButton) {
			// buildRequest works from the agent table's selection; a null result means no chart is
			// shown.
			ChartRequest result = TaskReportPanel.buildRequest(key, agentTable, this.frame);
			if (result != null) {
				TaskReportPanel.showChart(true, TaskReportPanel.resolveKey(key, result), result, true, title, frame, config, extra, true);
			}
		} else if (e.getSource() == failTimeLineButton) {
			// The detail chart for one failure row goes through openDetail, which may change the
			// shared Settings time range.
			StatResult row = selectedFailRow();
			if (row == null) {
				return;
			}
			// Only an "@" after the first character switches the key to the row's taskDes.
			if (row.taskDes != null && row.taskDes.indexOf("@")>0) {
				key = row.taskDes;
			}
			openDetail(key, row, title, frame);
		} else if (e.getSource() == helpButton) {
			// The help dialog receives the fail model's current rows, which may be null after
			// clearTables.
			ResultNotesDialog dia = new ResultNotesDialog(failModel.rows);
			dia.setModal(true);
			Settings.centerWindow(frame, dia, dia.getWidth(), dia.getHeight());
			dia.setVisible(true);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void openDetail(String key, StatResult row, String title, JFrame head) {
		// An unset end (0 or Integer.MAX_VALUE) is replaced in the shared Settings by agentCount,
		// or by 1 when that is 0; e.g. agentCount 0 with timeRangeStart 0 gives time 1.
		if (Settings.timeRangeEnd==0 || Settings.timeRangeEnd==Integer.MAX_VALUE) {
			Settings.timeRangeEnd = agentCount;
			if (agentCount == 0) {
				Settings.timeRangeEnd = 1;
			}
		}
		
		// A zero difference becomes 10, e.g. timeRangeEnd=5 and timeRangeStart=5 give 10.
		int time = Settings.timeRangeEnd - Settings.timeRangeStart;
		if (time == 0) time = 10;
		
		ArrayList kylinData = null;
		
		// In the remote path the target is set first, then the encoded bytes, and only then does
		// execute run and items get read.
		if (Settings.remoteAnalysis) {
			int type = 4;
			// The request key is key plus failedType, or key plus displayName when failedType is 1.
			String code2 = String.valueOf(row.failedType);
			if (row.failedType == 1) {
				code2 = row.displayName;
			}
			Settings.holder.setTarget(type, key+code2, -1);
			byte[] data = encode(key, row.failedType, row.displayName, time);
			
			Settings.holder.setBaseBytes(data);
			Settings.holder.execute();
			kylinData = Settings.holder.items;
		} else {
			BlockInfoReader kc = null;
			// Settings.lock is looked up with the resolved key, so a key@... form from the caller
			// selects a different entry than the bare key.
			kc = new BlockInfoReader(Settings.lock.get(key), title, row.failedType, row.displayName, time);
			// This modal dialog blocks until closed, so kc.records is read only after it finishes.
			AnalysisProgressDialog dia = new AnalysisProgressDialog(kc);
			dia.setModal(true);
			Settings.centerWindow(head, dia, dia.getWidth(), dia.getHeight());
			dia.setVisible(true);
			kylinData = kc.records;
		}
		
		// The chart dialog is modal, so the clear below runs only after it closes.
		AnalysisChartDialog content = new AnalysisChartDialog(kylinData, row.displayName, true, null);
		content.configure(false, key, null, false, title, head, time, true);
		content.setInfoPanel(config, extra);
		content.refreshChart(true);

		content.setModal(true);
		Settings.centerWindow(head, content, content.getWidth(), content.getHeight());
		content.setVisible(true);
		
		// In the remote case this is the same list object as Settings.holder.items, so that list
		// is emptied as well.
		kylinData.clear();
	}
	
	/**
	 * Shared by the three list buttons; the modal dialog is centred on the owner frame.
	 */
	public void showListDialog(ArrayList<DisplayInfo> viewList, String title) {
		AnalysisDialog dia = new AnalysisDialog(viewList, title);
		dia.setModal(true);
		Settings.centerWindow(frame, dia, dia.getWidth(), dia.getHeight());
		dia.setVisible(true);
	}
	
	/**
	 * Packs the remote request as 1 byte of fc (its low 8 bits), 8 bytes of timeOut, a 2-byte
	 * length plus the UTF-8 host, then a 2-byte length plus the UTF-8 agent, or two zero bytes
	 * when agent is null.
	 */
	public byte[] encode(String _host, int fc, String agent, long timeOut) {
		try {
			// 44 is only the initial capacity; the stream grows as needed.
			ByteArrayOutputStream fos = new ByteArrayOutputStream(44);
			fos.write(fc);
			byte[] buf = new byte[8];
			ByteFileUtil.putValue(timeOut, 8, buf, 0);
			fos.write(buf);
			
			// For example, host "ab" with a null agent gives 1+8+2+2+2 = 15 bytes.
			buf = _host.getBytes("utf-8");
			byte[] L = new byte[2];
			
			ByteFileUtil.putValue(buf.length, 2, L, 0);
			fos.write(L);
			fos.write(buf);
			
			if (agent != null) {
				buf = agent.getBytes("utf-8");
			
				ByteFileUtil.putValue(buf.length, 2, L, 0);
				fos.write(L);
				fos.write(buf);
			} else {
				fos.write(0);
				fos.write(0);
			}
			
			byte[] data = fos.toByteArray();
			fos.close();
			return data;
		} catch (Exception ex) {
			// Any exception, such as a null _host, yields null instead of partial bytes.
			return null;
		}
	}
}
