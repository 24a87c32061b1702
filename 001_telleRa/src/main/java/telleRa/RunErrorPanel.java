/*
 * Shows two tables of run errors: failed tasks taken from MonitorState.tables and over-timeout
 * tasks taken from MonitorState.flows, each in its own titled panel with a row of buttons. refresh
 * copies or prefix-filters the shared lists into the table models, sizes each panel from its row
 * count and stacks the over-timeout panel under the fail panel. It must call updateFailTable
 * first, because updateOver5Table reads failPanelHeight to place itself. Every button goes to
 * actionPerformed, which picks a domain and then opens a URL list, an agent breakdown, a help
 * dialog or a time-line chart. The fail time line goes through openDetail, which either sends a
 * record from buildRecord through MonitorState.rootNode or reads data with HistogramInfoReader
 * behind a progress dialog.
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
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableRowSorter;

public class RunErrorPanel extends JPanel implements ActionListener {
	JPanel failPanel = null;
	public JTable failTable;
	AgentTaskTableModel failModel;
	TableRowSorter<AgentTaskTableModel> failSorter;
	JPanel over5Panel = null;
	public JTable over5Table;
	AgentResultTableModel over5Model;
	TableRowSorter<AgentResultTableModel> over5Sorter;
	JPanel failButtonPanel;
	JButton failUrlsButton = null,failTimeLineButton = null,over5TimeLineButton = null,
			failAgentButton = null,over5AgentButton = null,failHelpButton = null;
	/**
	 * This first holds column 1 of the fail table and is then reassigned to column 1 of the
	 * over-timeout table, so after construction it refers to the over-timeout column.
	 */
	javax.swing.table.TableColumn secondColumn;
	public String filterText = null;
	LogAnalyzer settings;
	/**
	 * The update methods set these heights and use 0 to mean the panel is hidden; refresh adds
	 * them to size the whole component and to decide whether to show "No Error".
	 */
	int failPanelHeight=0,over5PanelHeight=0;
	javax.swing.JFrame frame;
	public String title;
	/**
	 * openDetail uses this as the fallback for MonitorState.readyCount.
	 */
	int rowLimit = 0;
	JLabel noErrorLabel = null;
	RunStatisticsTree detailListener;
	SettingNode otherListener;
	/**
	 * This constructor builds no components and leaves every reference field null; only the other
	 * constructor sets up the tables and buttons.
	 */
	public RunErrorPanel()
	{
	}
	public RunErrorPanel(LogAnalyzer set, int urlsWidth, javax.swing.JFrame frameOwn, String titleOwn, int rowLimitParam, 
			RunStatisticsTree detailListenerParam, SettingNode otherListenerParam) {
		settings = set;
		title = titleOwn;
		frame = frameOwn;
		rowLimit = rowLimitParam;
		detailListener = detailListenerParam;
		otherListener = otherListenerParam;
		// With a null layout nothing is placed automatically, so each child needs explicit bounds;
		// the update methods call setBounds on the two panels every time they refresh.
		setLayout(null);
		
		noErrorLabel = new JLabel("No Error");
		noErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		noErrorLabel.setBounds(0, 0, 200, 100);
		noErrorLabel.setVisible(false);
		add(noErrorLabel);
		failPanel = new JPanel();		
		failPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("errorFailDes"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(failPanel);
		failPanel.setLayout(new BorderLayout(0, 0));
		failButtonPanel = new JPanel();
		// The 400-pixel left inset pushes the buttons to the right of the panel title.
		failButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout fl_buttonPanel = (FlowLayout) failButtonPanel.getLayout();
		fl_buttonPanel.setHgap(40);
		fl_buttonPanel.setVgap(0);
		fl_buttonPanel.setAlignment(FlowLayout.LEFT);
		failPanel.add(failButtonPanel, BorderLayout.NORTH);
		failUrlsButton = new JButton(Resources.bundle.getString("failUrls"));
		failUrlsButton.setIcon(Resources.summaryIcon);
		failUrlsButton.addActionListener(this);		
		failButtonPanel.add(failUrlsButton);
		failTimeLineButton = new JButton(Resources.bundle.getString("timeLine"));
		failTimeLineButton.setIcon(Resources.chartIcon);
		failTimeLineButton.addActionListener(this);
		failButtonPanel.add(failTimeLineButton);
		failAgentButton = new JButton(Resources.bundle.getString("agentDetail"));
		failAgentButton.setIcon(Resources.summaryIcon);
		failAgentButton.addActionListener(this);
		failButtonPanel.add(failAgentButton);
		// The agent button shows only when settings.maxSeriesSize is non-zero. It is passed to the model as
		// well.
		if(set.maxSeriesSize == 0)
			failAgentButton.setVisible(false);
		failHelpButton = new JButton(Resources.bundle.getString("errorFailHelp"));
		failHelpButton.setIcon(Resources.helpIcon);
		failHelpButton.addActionListener(this);
		failButtonPanel.add(failHelpButton);
		
		failTable = new JTable();
		failTable.setRowHeight(21);
		failModel = new AgentTaskTableModel(set.maxSeriesSize);
		failTable.setModel(failModel);
		failSorter = new TableRowSorter<AgentTaskTableModel>(
				failModel);
		// The sorter can reorder view rows, so getSelectedFailRow reads the row number from column
		// 0 instead of using the view index directly.
		failTable.setRowSorter(failSorter);
		JScrollPane scrollPane = new JScrollPane(failTable);
		failPanel.add(scrollPane, BorderLayout.CENTER);
		failTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		failTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});
		// Column widths are set by fixed index, so the model must supply at least five columns;
		// column 1 never shrinks below urlsWidth.
		javax.swing.table.TableColumn column = failTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		column.setMaxWidth(40);
		secondColumn = failTable.getColumnModel().getColumn(1);
		secondColumn.setPreferredWidth(urlsWidth);
		secondColumn.setMinWidth(urlsWidth);
		failTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		failTable.getColumnModel().getColumn(3).setPreferredWidth(80);
		failTable.getColumnModel().getColumn(4).setPreferredWidth(120);

		over5Panel = new JPanel();
		over5Panel.setBorder(new TitledBorder(null, Resources.message("over5Des", 
				String.valueOf((MonitorState.overTimeout/1000))),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(over5Panel);
		over5Panel.setLayout(new BorderLayout(0, 0));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout fl_buttonPanel1 = (FlowLayout) buttonPanel.getLayout();
		fl_buttonPanel1.setHgap(40);
		fl_buttonPanel1.setVgap(0);
		fl_buttonPanel1.setAlignment(FlowLayout.LEFT);
		over5Panel.add(buttonPanel, BorderLayout.NORTH);
		over5TimeLineButton = new JButton(Resources.bundle.getString("timeLine"));
		over5TimeLineButton.setIcon(Resources.chartIcon);
		over5TimeLineButton.addActionListener(this);
		buttonPanel.add(over5TimeLineButton);
		over5AgentButton = new JButton(Resources.bundle.getString("agentDetail"));
		over5AgentButton.setIcon(Resources.summaryIcon);
		over5AgentButton.addActionListener(this);
		buttonPanel.add(over5AgentButton);
		if(set.maxDetailSize == 0)
			over5AgentButton.setVisible(false);
		over5Table = new JTable();
		over5Table.setRowHeight(21);
		over5Model = new AgentResultTableModel(set.maxDetailSize);
		over5Table.setModel(over5Model);
		over5Sorter = new TableRowSorter<AgentResultTableModel>(
				over5Model);
		over5Table.setRowSorter(over5Sorter);
		JScrollPane scrollPane1 = new JScrollPane(over5Table);
		over5Panel.add(scrollPane1, BorderLayout.CENTER);
		over5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		over5Table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});
		javax.swing.table.TableColumn column1 = over5Table.getColumnModel().getColumn(0);
		column1.setPreferredWidth(40);
		column1.setMaxWidth(40);
		secondColumn = over5Table.getColumnModel().getColumn(1);
		secondColumn.setPreferredWidth(80);
		over5Table.getColumnModel().getColumn(2).setPreferredWidth(100);
		over5Table.getColumnModel().getColumn(3).setPreferredWidth(80);
	}
	
	/**
	 * A null filter shows every row. height is the vertical offset of this panel in its parent.
	 * For example, 3 failed rows give 3*21+85 = 148, and an empty over-timeout table gives a total
	 * height of 148+0+20 = 168.
	 */
	public void refresh(String filter, int height) {
		noErrorLabel.setVisible(false);
		filterText = filter;
		updateFailTable();
		updateOver5Table();
		setBounds(5, height, settings.maxCount, failPanelHeight+over5PanelHeight+20);
		setPreferredSize(new Dimension(settings.maxCount, failPanelHeight+over5PanelHeight+20));
		updateUI();
		// With a filter active, an empty result shows nothing at all rather than "No Error".
		if(filterText == null && failPanelHeight == 0 && over5PanelHeight == 0)
			noErrorLabel.setVisible(true);
	}
	public int updateFailTable()
	{
		// Clearing the sort keys before swapping in new rows makes the view start in model order.
		failSorter.setSortKeys(null);
		ArrayList<StatResult> list = null;
		if(filterText == null) {
			list = new ArrayList<StatResult>(MonitorState.tables.size());
			// The table gets its own copy of MonitorState.tables, not the shared list itself.
			for(int i = 0,len=MonitorState.tables.size();i<len;i++) {
				list.add(MonitorState.tables.get(i));
			}
		}else {
			list = filterUrls(filterText);
		}
		if(list.size()==0) {
			failPanelHeight=0;
			failPanel.setVisible(false);
		}else {
			failPanel.setVisible(true);
			// Each row takes 21 pixels, matching setRowHeight, plus 85 for the title, buttons and
			// header. For example, 4 rows give 169.
			failPanelHeight = list.size()*21+50+35;
			// The width grows with settings.maxSeriesSize and is clamped. The cap settings.maxCount is checked
			// before the 1100 floor. For example, maxSeriesSize = 2 and MonitorState.pendingCount = 20 give 540 + 2*30*8 = 1020,
			// which is raised to 1100.
			int panelWidth=540+settings.maxSeriesSize*(MonitorState.pendingCount+10)*8;
			if(panelWidth>settings.maxCount)
				panelWidth=settings.maxCount;
			else if(panelWidth<1100)
				panelWidth=1100;
			failPanel.setBounds(5, 0, panelWidth, failPanelHeight);
			// The row list is replaced directly and the table is repainted with updateUI, with no
			// model change events fired.
			failModel.rows = list;
			failTable.updateUI();
			failPanel.updateUI();
		}
		return list.size();
	}
	public ArrayList<StatResult> filterUrls(String filterText)
	{
		ArrayList<StatResult> list = new ArrayList<StatResult>();
		for(int i = 0,len=MonitorState.tables.size();i<len;i++) {
			StatResult item = MonitorState.tables.get(i);
			// This is a prefix match on taskDes; an empty filter would keep every item.
			if(item.taskDes.startsWith(filterText)) {
				list.add(item);
			}
		}
		// Only when AreaTaskDialog.areaTaskChecked is set and the filter is in AreaTaskMerger.areaNames is the
		// result sorted by failedType, ascending.
		if(AreaTaskDialog.areaTaskChecked && filterText != null && AreaTaskMerger.areaNames.contains(filterText)) {
			// Collections.sort is stable, so rows with equal failedType keep their order from
			// MonitorState.tables.
			Collections.sort(list, new Comparator<StatResult>() {
	            public int compare(StatResult lhs, StatResult rhs) {
	                return lhs.failedType > rhs.failedType ? 1 : (lhs.failedType < rhs.failedType ? -1 : 0); 
	            }
	        });
		}
		return list;
	}
	
	public int updateOver5Table()
	{
		over5Sorter.setSortKeys(null);
		ArrayList<TaskStat> list = null;
		if(filterText == null) {
			list = new ArrayList<TaskStat>(MonitorState.flows.size());
			for(int i = 0,len=MonitorState.flows.size(); i < len; i++) {
				list.add(MonitorState.flows.get(i));
			}
		}else {
			list = new ArrayList<TaskStat>();
			// fixedIndex counts the items without '@' inserted so far, and each new one goes just
			// after them.
			int fixedIndex = 0;
			for(int i = 0,len=MonitorState.flows.size();i<len;i++) {
				TaskStat item = MonitorState.flows.get(i);
				if(item.taskDes.startsWith(filterText)) {
					// Items whose displayName has no '@' are moved to the front in their original order,
					// and the others follow. For example, [a@x, b, c@y, d] becomes [b, d, a@x,
					// c@y].
					if(AreaTaskDialog.areaTaskChecked && filterText != null && AreaTaskMerger.areaNames.contains(filterText)) {
						if(item.displayName.indexOf("@") < 0) {
							list.add(fixedIndex, item);
							fixedIndex++;
						}else
							list.add(item);
					}else
						list.add(item);
				}
			}
		}
		if(list.size()==0) {
			over5PanelHeight=0;
			over5Panel.setVisible(false);
		}else {
			over5Panel.setVisible(true);
			over5PanelHeight = list.size()*21+50+35;
			// The over-timeout panel sits 20 pixels below the fail panel, or at the top when the
			// fail panel is hidden. For example, a fail height of 148 puts it at y = 168.
			int lastH =0;
			if(failPanelHeight>0)
				lastH = failPanelHeight+20;
			// This uses maxDetailSize where the fail table uses maxSeriesSize, with the same
			// clamp. A maxDetailSize of 0 gives 540, which is raised to 1100 when maxCount is at
			// least 540.
			int panelWidth=540+settings.maxDetailSize*(MonitorState.pendingCount+10)*8;
			if(panelWidth>settings.maxCount)
				panelWidth=settings.maxCount;
			else if(panelWidth<1100)
				panelWidth=1100;
			over5Panel.setBounds(5, lastH, panelWidth, over5PanelHeight);
			
			over5Model.rows = list;
			over5Table.updateUI();
			over5Panel.updateUI();
		}
		return list.size();
	}

	/**
	 * Only the row lists are dropped; the panel heights and visibility stay as the last refresh
	 * left them.
	 */
	public void clearTables() {
		failModel.rows = null;
		failTable.updateUI();
		over5Model.rows = null;
		over5Table.updateUI();
	}
	/**
	 * With no selection, a table of exactly one row uses that row; otherwise the user sees a
	 * message and the method returns null. Column 0 minus one indexes failModel.rows, so the
	 * lookup follows the row's own number whatever its sorted position.
	 */
	public StatResult getSelectedFailRow()
	{
		int rowIndex = failTable.getSelectedRow();
		if(rowIndex < 0) {
			if(failTable.getRowCount() == 1) {
				rowIndex = 0;
			}else {
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}
		int i = (Integer)failTable.getValueAt(rowIndex, 0) - 1;			
		StatResult row = failModel.rows.get(i);
		return row;
	}
	/**
	 * This is the over-timeout counterpart of getSelectedFailRow, with the same one-row fallback
	 * and the same index taken from column 0.
	 */
	public TaskStat getSelectedOver5Row()
	{
		int rowIndex = over5Table.getSelectedRow();
		if(rowIndex < 0) {
			if(over5Table.getRowCount() == 1) {
				rowIndex = 0;
			}else {
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}
		int i = (Integer)over5Table.getValueAt(rowIndex, 0) - 1;			
		TaskStat row = over5Model.rows.get(i);
		return row;
	}
	public String getSelectedDomain(ActionEvent event)
	{
		// This returns null when MonitorState.mode is below 2.
		if(MonitorState.mode<2)
			return null;
		try {
			String clickedUrl=null;
			// Only the over-timeout time-line button reads from over5Table; every other source
			// reads the selected row of failTable.
			if(event.getSource()==over5TimeLineButton) {
				int rowIndex = over5Table.getSelectedRow();
				if(rowIndex >= 0)
					clickedUrl = (String)over5Table.getValueAt(rowIndex, 1);
			}else {
				int rowIndex = failTable.getSelectedRow();
				if(rowIndex >= 0)
					clickedUrl = (String)failTable.getValueAt(rowIndex, 1);
			}
			// The first entry with type == 0 whose name is a prefix of the selected URL (column 1)
			// wins. Any exception, including no row being selected, ends in null.
			for(int i=0,len=MonitorState.streams.size();i<len;i++) {
				TranTaskStats item = MonitorState.streams.get(i);
				if(item.type == 0 && clickedUrl.startsWith(item.name))
					return item.name;
			}
		}catch(Exception ee) {}
		return null;
	}
	public void actionPerformed(ActionEvent event)
	{
		// A filter always takes priority over the selected row. Without either, the first entry of
		// MonitorState.streams is used.
		String domain = filterText;
		if(domain == null) {
			domain = getSelectedDomain(event);
			if(domain==null)
				domain = MonitorState.streams.get(0).name;
		}
		// The branches are chosen by comparing the event source with each button, so each button
		// maps to exactly one branch.
		if(event.getSource()==failUrlsButton) {
			StatResult row = getSelectedFailRow();
			if(row == null)
				return;
			try {
				// If the row's taskDes is this domain followed by '@', the full taskDes is used as the
				// domain key.
				if(domain != null && AreaTaskMerger.areaNames.contains(domain) && row.taskDes.length()>domain.length() && 
						row.taskDes.charAt(domain.length()) == '@')
					domain = row.taskDes;
			}catch(Exception ee) {}
			// Each urlNumber entry maps a resource id to a count. The id is looked up in the
			// session cache for the domain; for an area name with no direct entry, the first cache
			// key starting with domain plus '@' is used instead.
			ArrayList<DisplayInfo> list = new ArrayList<DisplayInfo>(row.urlNumber.size());
			Iterator<Map.Entry<Integer, Integer>> iter = row.urlNumber.entrySet().iterator();  
			while (iter.hasNext()) {  
				Map.Entry<Integer, Integer> entry = iter.next();
				DisplayInfo urlItem = new DisplayInfo();
				HashMap<Integer,ResourceInfo> accessMap = MonitorState.sessionCache.get(domain);
				if(accessMap == null && domain != null && AreaTaskMerger.areaNames.contains(domain)) {
					Iterator<Map.Entry<String, HashMap<Integer, ResourceInfo>>> it2 = MonitorState.sessionCache.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry<String, HashMap<Integer, ResourceInfo>> item2= it2.next();
						if(item2.getKey().startsWith(domain + "@")) {
							accessMap = item2.getValue();
							break;
						}
					}
				}
				ResourceInfo accessItem = null;
				if(accessMap != null) {
					accessItem = accessMap.get(entry.getKey());
				}
				if(accessItem == null) {
					// fall back to the maps of domains whose prefix matches
					Iterator<Map.Entry<Integer, String>> it2 = MonitorState.indexToName.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry<Integer, String> item2 = it2.next();
						// A domain matches an indexed name when it starts with that name, and the
						// first of those maps holding the id wins.
						if(domain.startsWith(item2.getValue())) {
							HashMap<Integer,ResourceInfo> accessMap2 = MonitorState.sessionCacheById.get(item2.getKey());
							if(accessMap2 != null) {
								accessItem = accessMap2.get(entry.getKey());
								if(accessItem != null)
									break;
							}
						}
					}					
				}
				// Ids that resolve nowhere are dropped, so the dialog can list fewer URLs than
				// urlNumber holds.
				if(accessItem != null) {
					urlItem.text = accessItem.url;
					urlItem.count = entry.getValue();
					list.add(urlItem);
				}
			}  
			showList(list, Resources.bundle.getString("failUrls") );
		}else if(event.getSource() == failAgentButton) {
			StatResult row = getSelectedFailRow();
			if(row == null)
				return;
			// Each int[] in agentTotalNumberList is a pair of agent code and count.
			int size = row.agentTotalNumberList.size();
			ArrayList<DisplayInfo> list = new ArrayList<DisplayInfo>(size);
			for(int i=0;i<size;i++) {
				int[] data= row.agentTotalNumberList.get(i);
				DisplayInfo item = new DisplayInfo();
				// data[0] is looked up in MonitorState.codeToName for the label, and data[1] is copied as the value.
				item.text = MonitorState.codeToName.get(data[0]);
				item.count = data[1];
				list.add(item);
			}
			showList(list, Resources.bundle.getString("agentDetail") );
		}else if(event.getSource() == over5AgentButton) {
			TaskStat row = getSelectedOver5Row();
			if(row == null)
				return;
			int size = row.agentTotalNumberList.size();
			ArrayList<DisplayInfo> list = new ArrayList<DisplayInfo>(size);
			for(int i=0;i<size;i++) {
				int[] data= row.agentTotalNumberList.get(i);
				DisplayInfo item = new DisplayInfo();
				item.text = MonitorState.codeToName.get(data[0]);
				item.count = data[1];
				list.add(item);
			}
			showList(list, Resources.bundle.getString("agentDetail") );
		}else if(event.getSource()==over5TimeLineButton) {
			// TaskPanel builds the chart target from the over-timeout table and frame; a null
			// result means no chart opens.
			ChartRequest item = TaskPanel.buildChartTarget(domain, over5Table, frame);
			if(item != null) {
				TaskPanel.showChart(true, TaskPanel.resolveFilter(domain, item), item,
								true, title, frame, detailListener, otherListener, true);
			}
		}else if(event.getSource() == failTimeLineButton) {
			StatResult row = getSelectedFailRow();
			if(row == null)
				return;
			// The '@' must come after the first character for taskDes to replace the domain.
			if(row.taskDes != null && row.taskDes.indexOf("@")>0) {
				domain = row.taskDes;
			}
			openDetail(domain, row, title, frame);
		}else if(event.getSource() == failHelpButton) {
			// The help dialog gets the current fail rows, which are null after clearTables.
			ResultNotesDialog dialog = new ResultNotesDialog(failModel.rows);
	        dialog.setModal(true);
	        MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
	        dialog.setVisible(true);
		}
	}
	/**
	 * Both branches produce a list of FragmentSample for a modal chart of one failed row. This
	 * method writes to the shared MonitorState.readyCount: 0 or Integer.MAX_VALUE is replaced by
	 * rowLimit, and then by 1 if rowLimit is 0.
	 */
	public void openDetail(String urlDomain, StatResult row, String chartTitle, javax.swing.JFrame frame)
	{
		if(MonitorState.readyCount == 0 || MonitorState.readyCount == Integer.MAX_VALUE)
			MonitorState.readyCount = rowLimit;
		if(MonitorState.readyCount==0)
			MonitorState.readyCount=1;
		// For example, MonitorState.readyCount = 50 and MonitorState.activeCount = 20 give 30. A difference of 0 becomes 10.
		int addCount = MonitorState.readyCount - MonitorState.activeCount;
		if(addCount==0)
			addCount=10;
		
		ArrayList<FragmentSample> allList = null;
		if(MonitorState.loaded) {
			int action = 4;
			// The parameter is failedType as text, except when failedType is 1, where displayName is sent instead.
			String urlParam = String.valueOf(row.failedType);
			if(row.failedType == 1)
				urlParam = row.displayName;
			// Action 4 targets the key made of the domain followed by the parameter, for example
			// the domain plus "3" for failedType 3.
			MonitorState.rootNode.setTarget(action, urlDomain + urlParam, -1);
			// The record is built from the same addCount the chart dialog receives. After it is
			// sent, execute() runs before items is read.
			byte[] buf = buildRecord(urlDomain, row.failedType, row.displayName, addCount);
			MonitorState.rootNode.setBaseBytes(buf);
			MonitorState.rootNode.execute();
			allList = MonitorState.rootNode.items;
		}else {
			// The reader gets the byteCounterLock entry for this domain. The progress dialog is
			// modal, so records is read only after the dialog closes.
			HistogramInfoReader histItem = new HistogramInfoReader(MonitorState.byteCounterLock.get (urlDomain), chartTitle, row.failedType, row.displayName,addCount);
			ReaderProgressDialog dialog = new ReaderProgressDialog(histItem);
	        dialog.setModal(true);
	        MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
	        dialog.setVisible(true);
			allList = histItem.records;
		}
		// The chart dialog is modal, so allList is cleared only after it closes. Because allList
		// is the same list object as rootNode.items or histItem.records, clearing it empties that
		// list in place.
		AnalysisChartDialog chartDialog = new AnalysisChartDialog(allList, row.displayName, true, null);
		chartDialog.configure(false, urlDomain, null, false, chartTitle, frame, addCount, true);
		chartDialog.northPanel.add(new ChartControlPanel(chartDialog.plot, detailListener, otherListener, chartDialog.parentFrame, chartDialog.taskName, chartDialog.sourceName, chartDialog.runTimeMin, chartDialog.runTimeMax), "West");
		chartDialog.refreshChart(true);
		chartDialog.setModal(true);
		MonitorState.centerWindow(frame, chartDialog, chartDialog.getWidth(), chartDialog.getHeight());
		chartDialog.setVisible(true);
		allList.clear();
	}
	/**
	 * The dialog is modal and centred on frame, so this call returns only after the user closes
	 * it.
	 */
	public void showList(ArrayList<DisplayInfo> list, String title)
	{
		ResultDialog dialog = new ResultDialog(list, title);
        dialog.setModal(true);
        MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
        dialog.setVisible(true);
	}
	// type byte, 8-byte count, then length-prefixed domain and parameter
	public byte[] buildRecord(String domain, int type, String param, long current)
	{
		ByteArrayOutputStream ss = null;
		try {
			ss = new ByteArrayOutputStream(44);
			ss.write(type);
			byte[] data = new byte[8];
			ByteFileUtil.putValue(current, 8, data, 0);
			ss.write(data);
			// A null domain throws here, and the catch below turns that into a null result.
			data = domain.getBytes("utf-8");
			byte[] dataLen = new byte[2];
			ByteFileUtil.putValue(data.length, dataLen.length, dataLen, 0);
			ss.write(dataLen);
			ss.write(data);
			if(param != null) {
				// Lengths count UTF-8 bytes rather than characters, so a non-ASCII parameter has a
				// length larger than its character count.
				data = param.getBytes("utf-8");
				ByteFileUtil.putValue(data.length, dataLen.length, dataLen, 0);
				ss.write(dataLen);
				ss.write(data);
			}else {
				// A null param is encoded as a zero length with no data bytes.
				ss.write(0);//output two-byte 0
				ss.write(0);
			}
			byte[] buf = ss.toByteArray();
			ss.close();
			return buf;
		}catch(Exception e1) {}
		return null;
	}	 
}
