/*
 * Shows two stacked Swing tables for one key: failure statistics on top, shown only when some node
 * has failures, and per-URL statistics below, with buttons that open modal chart and detail
 * dialogs. refresh drives the flow: it sets the key on both table models, has updateUrlTable build
 * filteredList from MonitorState.listeners, and has updateFailTable derive the failure rows from
 * that same list. Both update methods also compute pixel heights and place the two sub-panels by
 * hand, so updateUrlTable must run first. actionPerformed sends each button to its dialog.
 * showChart loads samples either through MonitorState.rootNode, using a request from encodeRecord,
 * or through a local loader behind a progress dialog.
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
 * Acts as the ActionListener for every button it creates, so actionPerformed tells them apart by
 * comparing the event source.
 */
public class UrlNodePanel extends JPanel implements ActionListener{
	//url 表格
	public JPanel topPanel;
	public JTable urlTable;
	UrlFilterTableModel urlTableModel;
	TableRowSorter<UrlFilterTableModel> urlSorter;
	
	//failed urls
	public JPanel failPanel;
	public JTable failTable;
	KeyedStatsTableModel failTableModel ;
	TableRowSorter<KeyedStatsTableModel> failSorter;
	
	//current listed urls
	ArrayList<TaskStatistics>filteredList = null;
	
	/**
	 * panelHeight is the URL table panel's height from updateUrlTable; totalHeight is the whole
	 * panel's height, set there and then enlarged by updateFailTable.
	 */
	int panelHeight, totalHeight = 0;
	//all the buttons above the url table
	public JPanel urlButtonPanel;
	public JButton successChartButton, urlDetailButton, timeLineButton, firstBufferButton, urlChangeChartButton, urlRequestsChartButton;
	public JButton failDetailButton, failChangeButton;
	JButton agentDetailButton = null;
		
	//currently selected key
	public String currentKey = null;
	
	IconCellRenderer renderer;
	//width of the panel or tables
	int width = 0;
	//main frame
	JFrame frame;
	
	//information for showing url changes
	public String tag;
	/**
	 * Passed on to the detail and chart dialogs; showChart also uses it as the fallback value for
	 * MonitorState.readyCount.
	 */
	int index;
	RunStatisticsTree config;
	SettingNode settings;
	

	public UrlNodePanel(){
		
	}
	
	public UrlNodePanel(IconCellRenderer _renderer, int _width, JFrame _frame, String _tag, int _index, RunStatisticsTree _config, SettingNode _settings){
		width = _width;
		renderer = _renderer;
		frame = _frame;
		tag = _tag;
		index = _index;
		config = _config;
		settings = _settings;
		
		// With no layout manager, the setBounds calls in updateUrlTable and updateFailTable place
		// topPanel and failPanel; under a layout manager those bounds would be overridden.
		setLayout(null);
		
		
		//urlTable and buttons 
		topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("urlNodeDes"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(topPanel);
		topPanel.setLayout(new BorderLayout(0, 0));
		
		urlTable = new JTable();
		urlTable.setRowHeight(21);
		urlTableModel = new UrlFilterTableModel();
		
		//relabel the last two column headers
		if(LicenseChecker.port7080Mode) {
			// Only the header text of the last two columns changes; the column count and data stay
			// the same.
			urlTableModel.columnNames[urlTableModel.columnNames.length - 1] = "80% ";
			urlTableModel.columnNames[urlTableModel.columnNames.length - 2] = "70% ";
			
		}
		urlTable.setModel(urlTableModel);
		urlSorter = new TableRowSorter<UrlFilterTableModel>(urlTableModel);
		urlTable.setRowSorter(urlSorter);
		JScrollPane leftSP0 = new JScrollPane(urlTable);
		
		topPanel.add(leftSP0, BorderLayout.CENTER);
		urlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		urlButtonPanel = new JPanel();
		// The 400-pixel left inset pushes the row of buttons to the right of the titled border.
		urlButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout flowLayout = (FlowLayout) urlButtonPanel.getLayout();
		flowLayout.setHgap(40);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.LEFT);
		topPanel.add(urlButtonPanel, BorderLayout.NORTH);
		

		urlDetailButton = new JButton(Resources.bundle.getString("urlDetail"));
		urlDetailButton.setIcon(Resources.summaryIcon);
		urlDetailButton.addActionListener(this);
		urlButtonPanel.add(urlDetailButton);
		

		successChartButton = new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.messageIcon);
		successChartButton.addActionListener(this);
		urlButtonPanel.add(successChartButton);

		
		timeLineButton = new JButton(Resources.bundle.getString("timeLineRecord"));
		timeLineButton.setIcon(Resources.messageIcon);
		timeLineButton.addActionListener(this);
		urlButtonPanel.add(timeLineButton);

		
		firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
		firstBufferButton.setIcon(Resources.messageIcon);
		firstBufferButton.addActionListener(this);
		urlButtonPanel.add(firstBufferButton);

		//url change over time and request chart
		urlChangeChartButton = new JButton(Resources.bundle.getString("urlChangeChart"));
		urlChangeChartButton.setIcon(Resources.chartIcon);
		urlChangeChartButton.addActionListener(this);
		// Both chart buttons start disabled; the URL table's click listener enables them once
		// MonitorState.streams holds entries.
		urlChangeChartButton.setEnabled(false);
		urlButtonPanel.add(urlChangeChartButton);
		
		
		urlRequestsChartButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		urlRequestsChartButton.setIcon(Resources.chartIcon);
		urlRequestsChartButton.addActionListener(this);
		urlRequestsChartButton.setEnabled(false);
		urlButtonPanel.add(urlRequestsChartButton);
				
		//on a click in the table, enable both chart buttons if tree entries exist
		urlTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(MonitorState.streams != null && MonitorState.streams.size()>0){
					urlChangeChartButton.setEnabled(true);
					urlRequestsChartButton.setEnabled(true);
				}
			}
		});

		//display tooltip in urlTable
		urlTable.addMouseMotionListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent e){
				try{
					int row = urlTable.rowAtPoint(e.getPoint());
					int col = urlTable.columnAtPoint(e.getPoint());
					
					// Only columns 1 and 2 get a tooltip; an empty string clears any tooltip shown
					// before.
					if(row < 0 || ( col!=1 && col!=2 ) ){
						urlTable.setToolTipText("");
						return;
					}
					// Column 0 holds a 1-based row number, so subtracting one finds the model row
					// even when the sorter has reordered the view; any exception here is swallowed
					// and the tooltip stays as it was.
					int index = (Integer)urlTable.getValueAt(row, 0) - 1;
					urlTable.setToolTipText(urlTableModel.rows.get(index).url);	
				}catch(Exception ee){
						
				}
				
			}
		});
		
		
		urlTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		urlTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		urlTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		urlTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		urlTable.getColumnModel().getColumn(4).setPreferredWidth(100);
		TableColumn column = urlTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(100);
		// The shared renderer is put on column 5 here and on column 6 of the failure table.
		column.setCellRenderer(_renderer);
		
		// Sets columns 6 through 13 to 80 pixels, so the model must have at least 14 columns or
		// getColumn throws.
		for(int i=6; i<14; i++)
			urlTable.getColumnModel().getColumn(i).setPreferredWidth(80);
		
		//failed urls with their agents
		failPanel = new JPanel();
		failPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("urlNodeFailedDes"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(failPanel);
		failPanel.setLayout(new BorderLayout(0, 0));
		

		JPanel failButtonPanel = new JPanel();
		failButtonPanel.setBorder(new EmptyBorder(0, 400, 5, 0));
		FlowLayout flowLayout1 = (FlowLayout) failButtonPanel.getLayout();
		flowLayout1.setHgap(40);
		flowLayout1.setVgap(0);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		failPanel.add(failButtonPanel, BorderLayout.NORTH);
	
	
		failDetailButton = new JButton(Resources.bundle.getString("urlDetail"));
		failDetailButton.setIcon(Resources.summaryIcon);
		failDetailButton.addActionListener(this);
		failButtonPanel.add(failDetailButton);
		
		agentDetailButton = new JButton(Resources.bundle.getString("agentDetail"));
		agentDetailButton.setIcon(Resources.summaryIcon);
		agentDetailButton.addActionListener(this);
		failButtonPanel.add(agentDetailButton);
		agentDetailButton.setEnabled(false);
		
		//agent details are hidden unless the count for the key is above one
		String key = currentKey;
		// currentKey is still null while the constructor runs, so this always falls back to
		// defaultKey, which throws when there are no streams and no byteCounterLock keys.
		if(key==null) key = defaultKey();
		
		Integer ct = MonitorState.labelToCode.get(key);
		// The agent button stays hidden when the key has no labelToCode entry or its value is one
		// or less.
		if(ct==null || ct.intValue() <=1)
			agentDetailButton.setVisible(false);
		
	
		failChangeButton = new JButton(Resources.bundle.getString("failChange"));
		failChangeButton.setIcon(Resources.messageIcon);
		failChangeButton.addActionListener(this);
		failButtonPanel.add(failChangeButton);
		
		
		failTable = new JTable();
		failTable.setRowHeight(21);
		// Built from MonitorState.enabledFlags; its rows list is replaced on each updateFailTable.
		failTableModel = new KeyedStatsTableModel(MonitorState.enabledFlags);
		failTable.setModel(failTableModel);
		failSorter = new TableRowSorter<KeyedStatsTableModel>(failTableModel);
		failTable.setRowSorter(failSorter);
		JScrollPane leftSP1 = new JScrollPane(failTable);
		
		
		failPanel.add(leftSP1, BorderLayout.CENTER);
		failTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		
		failTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				// selectedNode may pop up a message and return null; in that case the agent button
				// is disabled.
				TaskStatistics node = selectedNode();
				if(node!=null && node.agentFailedNumber.size()>0)
					agentDetailButton.setEnabled(true);
				else agentDetailButton.setEnabled(false);
			}
		});
		failTable.addMouseMotionListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent e){
				try{
					int row = failTable.rowAtPoint(e.getPoint());
					int col = failTable.columnAtPoint(e.getPoint());
					
					if(row < 0 || ( col!=1 && col!=2 ) ){
						failTable.setToolTipText("");
						return;
					}
					// Same mapping as the URL table's tooltip: column 0's number minus one indexes
					// failTableModel.rows.
					int index = (Integer)failTable.getValueAt(row, 0) - 1;
					failTable.setToolTipText(failTableModel.rows.get(index).url);	
				}catch(Exception ee){
						
				}
				
			}
		});
			
		column = failTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		// A maximum width of 40 keeps the row-number column narrow when the table is widened.
		column.setMaxWidth(40);
		failTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		failTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		failTable.getColumnModel().getColumn(10).setPreferredWidth(120);
		failTable.getColumnModel().getColumn(11).setPreferredWidth(120);
		failTable.getColumnModel().getColumn(6).setCellRenderer(_renderer);
		
		
	}
	//update and refresh the current panel
	public void refresh(String key, int y){
		// Both models get the key before the lists are rebuilt, and updateUrlTable has to come
		// before updateFailTable because it fills filteredList and panelHeight.
		currentKey = key;
		urlTableModel.setFilter(currentKey);
		failTableModel.setSelectedKey(currentKey);
		
		updateUrlTable(key);
		updateFailTable(key);
		// y comes from the caller, which stacks these panels; totalHeight already includes the
		// failure panel when it is shown.
		setBounds(5, y, width, totalHeight );
		setPreferredSize(new Dimension(width, totalHeight ));
		updateUI();
		
		//hide time line button and some columns if there is more than one entry
		if(key==null) key = defaultKey();
		// When the nameToCode value is above one, the timeline button and four columns are hidden
		// by zero widths; this block never shows them again.
		Integer ct = MonitorState.nameToCode.get(key);
		if(ct!=null && ct.intValue() > 1){
			timeLineButton.setVisible(false);
			hideColumn(failTable,2);
			hideColumn(failTable,3);
			hideColumn(urlTable,2);
			hideColumn(urlTable,10);
		}
			
		// successChart and firstBuffer buttons are shown only while userPrintFirst is nonzero.
		if(MonitorState.userPrintFirst==0){
			successChartButton.setVisible(false);	
			firstBufferButton.setVisible(false);
		}
		else{
			successChartButton.setVisible(true);	
			firstBufferButton.setVisible(true);
		}
	}
	
	/**
	 * Hides a column by forcing all three widths to zero, so it stays in the column model and
	 * keeps its index for the getColumn calls elsewhere.
	 */
	public static void hideColumn(JTable table, int columnIndex){
		TableColumn column = table.getColumnModel().getColumn(columnIndex);
		column.setMaxWidth(0);
		column.setMinWidth(0);
		column.setPreferredWidth(0);
	}
	//update urls in the table
	public int updateUrlTable(String key){
		// Clearing the sort keys makes the new rows appear in list order instead of the old sort
		// order.
		urlSorter.setSortKeys(null);
		if(filteredList!=null){
			// The old list is the one urlTableModel.rows still refers to, so it is emptied before
			// the new list replaces it.
			filteredList.clear();
			filteredList = null;
		}
		
		if(key==null) {
			filteredList = new ArrayList<TaskStatistics>();
			//collect the nodes of all keys, tagging each node with its key
			Iterator<Map.Entry<String, ArrayList<TaskStatistics>> > it = MonitorState.listeners.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, ArrayList<TaskStatistics>  > pairs = it.next();
				ArrayList<TaskStatistics> tmpList = pairs.getValue();
				for(int i=0; i<tmpList.size(); i++){
					TaskStatistics node = tmpList.get(i);
					// taskDes is overwritten with the map key; the chart branch of actionPerformed
					// later reads it to find the matching stream.
					node.taskDes = pairs.getKey();
					filteredList.add( node );
				}
			}
		}
		else
			filteredList = filterByKey(key);
		// Each row takes 21 pixels plus 85 for the header, border and button row; for example, 4
		// rows give 4*21+85 = 169.
		panelHeight = filteredList.size() * 21 + 50 + 35;
		topPanel.setBounds(5, 0, width, panelHeight );
		
		urlTableModel.rows = filteredList;
		
		urlTable.updateUI();
		topPanel.updateUI();
		totalHeight = panelHeight;
		
		
		return filteredList.size();
	}
	
	//collect the nodes whose key starts with the given key; keys without "@" go to the front
	public ArrayList<TaskStatistics> filterByKey(String key){
		ArrayList<TaskStatistics> result = new ArrayList<TaskStatistics>();
		int parentPosition = 0;
		
		Iterator<Map.Entry<String, ArrayList<TaskStatistics>> > it = MonitorState.listeners.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, ArrayList<TaskStatistics>  > pairs = it.next();
			//check sub-folder
			if(pairs.getKey().startsWith(key)){
				ArrayList<TaskStatistics> tmpList = pairs.getValue();
				for(int i=0; i<tmpList.size(); i++){
					TaskStatistics node = tmpList.get(i);
					node.taskDes = pairs.getKey();
					// Parent-first ordering applies only when area tasks are checked and the key
					// is one of AreaTaskMerger.areaNames.
					if(AreaTaskDialog.areaTaskChecked &&  key!=null &&  AreaTaskMerger.areaNames.contains(key)){
						//put parents in the front, children in the back
						if(node.taskDes.indexOf("@")<0){
							// Entries without "@" go in at parentPosition, so parents stay in
							// encounter order ahead of all children.
							result.add(parentPosition, node);
							parentPosition++;
						} else
							result.add( node );
					}
					else
						result.add( node );
				
				}
			}
		}
		
		//same condition as above: sort the nodes by index
		if(AreaTaskDialog.areaTaskChecked &&  key!=null &&  AreaTaskMerger.areaNames.contains(key)){
			// This sort reorders everything by getIndex. Collections.sort is stable, so the
			// parent-first order above survives only among nodes with equal indices.
			Collections.sort(result, new Comparator<TaskStatistics>(){
    			public int compare(TaskStatistics a, TaskStatistics b)
    			{
    				return a.getIndex()>b.getIndex() ? 1: (a.getIndex()<b.getIndex() ? -1 : 0);
    			}
    		});
		}
		return result;
	}
	
	//extract urls from filtered list
	public ArrayList<TaskStatistics> filterWithUrls(ArrayList<TaskStatistics> in){
		ArrayList<TaskStatistics> outList = new ArrayList<TaskStatistics>();
		
		int ct = in.size();
		for(int i=0; i<ct; i++){
			//keep only nodes with failure entries
			TaskStatistics node = in.get(i);
			// A node is kept when its failedNumber map has at least one entry.
			if(node.failedNumber.size()>0){
				outList.add(node);
			}
		}
		
		return outList;
	}
	
	//update failures
	public int updateFailTable(String key){
		failSorter.setSortKeys(null);
		// Reads the filteredList built by the last updateUrlTable; calling this first would pass
		// null.
		ArrayList<TaskStatistics> failInfo = filterWithUrls(filteredList);
		// With no failures, topPanel keeps the y of 0 set by updateUrlTable and totalHeight stays
		// equal to panelHeight.
		if(failInfo.size() == 0)
			failPanel.setVisible(false);
		else{
			
			failPanel.setVisible(true);
			// For example, 2 failure rows give 2*21+85 = 127, so topPanel moves down to y = 147
			// and totalHeight becomes panelHeight + 147.
			int failHeight = failInfo.size() * 21 + 50 + 35 ;
			failPanel.setBounds(5, 0, width, failHeight );
			topPanel.setBounds(5, failHeight + 20, width, panelHeight);
			failTableModel.rows = failInfo;
			failTable.updateUI();
			failPanel.updateUI();
			totalHeight = panelHeight + 20 + failHeight;
		}
		return failInfo.size();
	}

	//clear url and failure tables
	public void clearTables(){
		// Both models lose their rows; the next refresh assigns new lists.
		urlTableModel.rows = null;
		urlTable.updateUI();
		
		failTableModel.rows = null;
		failTable.updateUI();
			
	}
	
	/**
	 * If streams is null or empty and byteCounterLock has no keys, next() throws NoSuchElementException.
	 */
	public String defaultKey(){
		// Uses the first stream's name when there are streams; otherwise it uses the first key
		// produced by byteCounterLock's key iterator.
		if(MonitorState.streams!=null && MonitorState.streams.size()>0 )
			return MonitorState.streams.get(0).name;
		else
			return MonitorState.byteCounterLock.keySet().iterator().next();
	}
	
	public void actionPerformed(ActionEvent e){
		String key = currentKey;
		// Every branch below uses this key unless the chart branch replaces it with a matching
		// stream name.
		if(key==null) key = defaultKey();
		
		
		if(e.getSource() == successChartButton){
			// The four timeline-dialog buttons differ only in the three boolean flags: success
			// (false,false,true), timeline (true,false,true), first buffer (false,true,true) and
			// failure change (false,false,false).
			UrlTimelineChartDialog dialog = new  UrlTimelineChartDialog( urlTableModel.rows, urlTable, false, false, true);
			dialog.setModal(true);
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == timeLineButton){
			UrlTimelineChartDialog dialog = new  UrlTimelineChartDialog( urlTableModel.rows, urlTable, true, false, true);
			dialog.setModal(true);
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == firstBufferButton){
			UrlTimelineChartDialog dialog = new  UrlTimelineChartDialog( urlTableModel.rows, urlTable, false, true, true);
			dialog.setModal(true);
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == urlDetailButton){
			UrlRequestDetailDialog dialog = new UrlRequestDetailDialog( urlTableModel.rows, key, frame, tag, index, config, settings);
			dialog.setModal(true);
			
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == failDetailButton){
			// Unlike the others, this dialog gets the failure rows rather than the URL rows.
			UrlStatsDialog dialog = new UrlStatsDialog( failTableModel.rows, key);
			dialog.setModal(true);
			
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == failChangeButton){	
			UrlTimelineChartDialog dialog = new  UrlTimelineChartDialog( urlTableModel.rows, urlTable, false, false, false);
			dialog.setModal(true);
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		if(e.getSource() == agentDetailButton){
			TaskStatistics node = selectedNode();
			if(node==null) return;
			
			ArrayList<KeyValueEntry> list = new ArrayList<KeyValueEntry>();
			// Creates one entry for each agent and error-key pair; the name comes from codeToName
			// and is null for a code it lacks.
			for(Map.Entry< Integer, HashMap<String, Integer> > agent : node.agentFailedNumber.entrySet()) {
			    int agentID = agent.getKey();
			    String agentName = MonitorState.codeToName.get(agentID);
			    
			    HashMap<String, Integer> totalEntries = (HashMap<String, Integer> )agent.getValue();
			    Iterator<Map.Entry<String, Integer>> error_it = totalEntries.entrySet().iterator();
			    
			    while(error_it.hasNext()) {
			    	Map.Entry<String, Integer> pairs = error_it.next();
			    	KeyValueEntry item = new KeyValueEntry();
			    	item.key = agentName;
			    	// The error count goes into the timestamp field, and errorKeyName turns the
			    	// raw key into its description.
			    	item.timestamp = pairs.getValue();
			    	item.description = LogAnalyzer.errorKeyName(pairs.getKey());
			    	list.add(item);
			    }
			}
			
			StatsTableDialog dialog = new StatsTableDialog( list, node.url);
			dialog.setModal(true);
			MonitorState.centerWindow(frame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			return;
		}
		
		//url change over time and request charts
		if(e.getSource() == urlChangeChartButton || e.getSource() == urlRequestsChartButton){	
			// Only when all keys are listed and MonitorState.mode is above 1 is the key looked up
			// from the selected row; otherwise the key from defaultKey or currentKey is used.
			if(currentKey == null ){
				//use the tree key that matches the selected row
				int selectedIndex = urlTable.getSelectedRow();
				if(selectedIndex >=0&&MonitorState.mode>1){
					try{
						// Maps the view row to the model row through column 0, as the tooltips do;
						// any failure here leaves key unchanged.
						int rowIndex = (Integer)urlTable.getValueAt(selectedIndex, 0) - 1;
						String nodeKey = urlTableModel.rows.get(rowIndex).taskDes;
						
						int count = MonitorState.streams.size();
						for(int i=0; i<count; i++){
							//first tree key without "@" that prefixes the row's key
							TranTaskStats iTree = MonitorState.streams.get(i);
							// The first matching tree entry in streams order wins.
							if(iTree.type == 0 && nodeKey.startsWith(iTree.name) 
									&& iTree.name.indexOf("@")<0 ){
								// For example, a row whose taskDes is "shop@a" picks a type-0
								// stream named "shop".
								key = iTree.name;
								break;
							}
						}
					}catch(Exception e2){
						
					}					
				}
			}
			
			UrlRequestDetailDialog.showUrlChart(frame, frame, urlTable, index, tag, key, e.getSource() == urlChangeChartButton, 
					config, settings, urlTableModel.rows);
			return;
		}
	}
	
	public void showChart(String key, TaskStatistics node, String tag, JFrame owner){
		// A readyCount of 0 or Integer.MAX_VALUE counts as unset and becomes this panel's index,
		// or 1 when the index is 0.
		if(MonitorState.readyCount==0 || MonitorState.readyCount == Integer.MAX_VALUE) {
			MonitorState.readyCount = index;
			if(index == 0) MonitorState.readyCount = 1;
		}
		// A start of 0 is replaced by 10. For example, readyCount = 12 and activeCount = 12 give 0, which
		// becomes 10.
		int startIndex = MonitorState.readyCount - MonitorState.activeCount;
		if(startIndex==0) startIndex = 10;
		ArrayList<FragmentSample> list = null;
		if(MonitorState.loaded){
			// Loaded mode sends the encoded request through rootNode with the target built from
			// key plus node index, and then takes the samples from rootNode.items.
			byte[] msg = encodeRecord(key, node.index, startIndex);
			MonitorState.rootNode.setTarget(5, key + String.valueOf(node.index), -1);
			MonitorState.rootNode.setBaseBytes(msg);
			MonitorState.rootNode.execute();
			
			list = MonitorState.rootNode.items;
		}//local search
		else	{
			if(MonitorState.readyCount == 0 || MonitorState.readyCount == Integer.MAX_VALUE) {
				MonitorState.readyCount = index;
				if(index == 0) MonitorState.readyCount = 1;
			}
				
			// Local mode reads from the byteCounterLock entry for the key, starting at the same
			// startIndex that the loaded branch sends.
			RunWebInfoLoader lookUp = new RunWebInfoLoader(MonitorState.byteCounterLock.get(key), tag, startIndex,  node);
			// The modal dialog blocks until closed, so lookUp.entries is read only after it closes.
			ReaderProgressDialog timeWaitDialog = new ReaderProgressDialog(lookUp);
			timeWaitDialog.setModal(true);
			
			MonitorState.centerWindow(owner, timeWaitDialog, timeWaitDialog.getWidth(), timeWaitDialog.getHeight());
			timeWaitDialog.setVisible(true);
			list = lookUp.entries;
		}		
		AnalysisChartDialog chartDialog = new AnalysisChartDialog(list, node.url, true, null);   
		// The same startIndex and key passed to the data load are given to the chart, so its range
		// matches the loaded samples.
		chartDialog.configure(false,key, null, false, tag,owner, startIndex, true);
		// The control panel is built from fields the dialog set during configure, so it has to be
		// added after that call.
		chartDialog.northPanel.add(new ChartControlPanel(chartDialog.plot, config, settings, chartDialog.parentFrame, chartDialog.taskName, chartDialog.sourceName, chartDialog.runTimeMin, chartDialog.runTimeMax), "West");
		

		chartDialog.setRunStatus(1);
		
		chartDialog.refreshChart(true);
		chartDialog.setModal(true);
		
		MonitorState.centerWindow(owner, chartDialog, chartDialog.getWidth(), chartDialog.getHeight());
		chartDialog.setVisible(true);	
		// The modal chart dialog has closed by this point. Clearing also empties rootNode.items when the
		// list came from there, because it is the same object.
		list.clear();
	}
	
	public TaskStatistics selectedNode(){
		// With nothing selected, a table holding exactly one row uses that row; any other count
		// shows a message and returns null.
		int selectedIndex = failTable.getSelectedRow();
		if(selectedIndex <0 ){
			if(failTable.getRowCount()==1)
				selectedIndex = 0;
			else{
				JOptionPane.showMessageDialog(this, Resources.bundle.getString("urlChangeChartDes"));
				return null;
			}
		}
		
		// Column 0's 1-based number, minus one, indexes failTableModel.rows regardless of sort
		// order.
		int rowIndex = (Integer)failTable.getValueAt(selectedIndex, 0) - 1;
		return failTableModel.rows.get(rowIndex);
	}
	
	//Request format: node (2 Bytes) | index (8 Bytes) | key length (2 Bytes) | key (utf-8)
	public byte[] encodeRecord(String key, int node, long index)
	{
		try
		{
			// 44 is only the starting capacity; the stream grows for longer keys.
			ByteArrayOutputStream out = new ByteArrayOutputStream(44);

			byte[] buffer = new byte[2];
			
			// Node and index are written at fixed widths of 2 and 8 bytes by
			// ByteFileUtil.putValue.
			ByteFileUtil.putValue(node, 2, buffer, 0);
			out.write(buffer);

			byte[] longBuffer = new byte[8];						
			ByteFileUtil.putValue(index, 8, longBuffer, 0);
			out.write(longBuffer);
			
			
			byte[] url = key.getBytes("utf-8");			
			// The 2-byte buffer is reused for the key length. For example, key "ab" gives 2+8+2+2
			// = 14 bytes in total.
			ByteFileUtil.putValue(url.length, 2, buffer, 0);
			
			out.write(buffer);
			out.write(url);
			
			byte[] msg = out.toByteArray();
			out.close();
			
			return msg;
		}
		catch(Exception e)
		{ }
		
		// Reached only when an exception is caught during encoding.
		return null;
	}
}
