/*
 * Shows the records for one URL key in a sortable table, with radio filters by HTTP type, host and
 * transaction and an HTML detail area for one row. The constructor walks the record list once to
 * fill hostCounts, transactionNames, totalTime and the "all" counters in statsByGroup, then builds
 * the table, the filter rows and the buttons. Selecting a radio goes through itemStateChanged to
 * filterByType or filterByHost. These rebuild model.requests from allRecords and set the summary
 * label from the counters, and the first selection of a transaction calls recomputeStats before
 * the labels are refreshed. The chart buttons open UrlTimelineChartDialog on the current list, or
 * go through showUrlChangeChart, loadRecords and buildRecordBytes, which fetch series either
 * through a local reader task shown in a progress dialog or through Settings.holder.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Dialog listing the records for one URL key. Type, host and transaction radios filter the rows,
 * and the buttons open chart dialogs. Whatever list a filter produces replaces model.requests.
 */
public class UrlDetailDialog extends JDialog implements ActionListener, ItemListener {

	public static final long	serialVersionUID	= -2587040781009112455L;

	public JTable				table;
	/**
	 * model.requests is the list the table currently shows. Column 0 indexes into it, so any code
	 * reading a row must use this list and not allRecords.
	 */
	public RequestTableModel		model;
	JButton						closeButton;
	public JButton				successChartButton;
	public JButton				timeLineButton;
	public JButton				firstBufferButton;
	public JButton				urlChangeButton;
	public JButton				urlRequestsButton;
	TableRowSorter<RequestTableModel>	sorter;
	JLabel						detailLabel;
	public JPanel						filterPanel;
	public JPanel						typePanel;

	public JRadioButton					allRadio;
	public JRadioButton					xhrRadio;
	public JRadioButton					htmlRadio;
	public JRadioButton					jsRadio;
	public JRadioButton					cssRadio;
	public JRadioButton					imageRadio;
	public JRadioButton					mediaRadio;
	public JRadioButton					otherRadio;
	/**
	 * The unfiltered source list that every filter copies from. It is only assigned in the
	 * constructor, so filters can be applied in any order without losing records.
	 */
	ArrayList<TaskStatistics>				allRecords		= null;

	/**
	 * hostRadios and hostNames are parallel lists, with the radio at index i filtering on the host
	 * at index i. Both stay empty unless the records hold two or more distinct hosts.
	 */
	public ArrayList<JRadioButton>		hostRadios		= new ArrayList<JRadioButton>();
	public ArrayList<String>			hostNames		= new ArrayList<String>();
	/**
	 * Records per non-null host. Its size decides whether the host row is built and whether the
	 * dialog grows by 30 pixels.
	 */
	public HashMap<String, Integer>		hostCounts		= new HashMap<String, Integer>();
	/**
	 * Maps a group name, either "all" or a transaction name, to counters keyed by the HTTP type as
	 * a string and by host. Only the "all" group also holds counters keyed by transaction name.
	 * Transaction groups are built lazily by recomputeStats.
	 */
	public HashMap<String, HashMap<String, LogCursor>>	statsByGroup	= new HashMap<String, HashMap<String, LogCursor>>();
	/**
	 * Distinct transaction names in first-seen order. After the constructor, index 0 holds the
	 * localized "all" label, so index i matches transactionRadios index i.
	 */
	public ArrayList<String>			transactionNames	= new ArrayList<String>();
	public ArrayList<JRadioButton>		transactionRadios	= new ArrayList<JRadioButton>();
	/**
	 * Number of records passed in. It is shown on the "all" radio while no transaction is
	 * selected.
	 */
	int totalCount = 0;
	public JLabel	summaryLabel;
	/**
	 * An empty string means no transaction filter. Both filters and statsFor treat it that way.
	 */
	public String selectedTransaction = "";
	/**
	 * -1 means all types, and the other values are the type codes the radios pass in. 9 marks that
	 * a host radio is active, so that a later transaction change reruns filterByHost instead of
	 * filterByType.
	 */
	public int selectedType = -1;
	public String selectedHost = null;
	
	
	/**
	 * Sum over all records of the average time per success, as computed in the constructor. It is
	 * the percentage denominator in buildSummary while no transaction is selected.
	 */
	public long	   totalTime  = 0;
	
	/**
	 * One decimal place with at least one integer digit, e.g. 80 is shown as "80.0".
	 */
	DecimalFormat percentFormat = new DecimalFormat("######0.0");
	
	JFrame parentFrame;
	String key;
	String name;
	/**
	 * False selects the reduced view, which hides filters, some columns and parts of the detail
	 * text.
	 */
	boolean detailed = true;
	/**
	 * Passed on as currentIndex to showUrlChangeChart.
	 */
	int index;
	StatisticsTree settings;
	TaskNode options;

	/**
	 * Create the dialog.
	 */
	public UrlDetailDialog(ArrayList<TaskStatistics> listRecords, String urlKey, JFrame parent, String Name, int timeIndex, StatisticsTree setting, TaskNode opts)
	{
		allRecords = listRecords;
		this.parentFrame = parent;
		this.key = urlKey;
		this.name = Name;
		this.index = timeIndex;
		this.settings = setting;
		this.options = opts;
		setTitle(Resources.bundle.getString("urlDetail") + " -- " + urlKey);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		table = new JTable();
		model = new RequestTableModel();
		model.setFilter(urlKey);
		int recordCount = listRecords.size();
		// The "all" group exists even without records, as the radios read their counts from it.
		statsByGroup.put("all", new HashMap<String , LogCursor>());
		if(recordCount > 0)
		{
			for(int i = 0 ; i < recordCount ; i ++)
			{
				TaskStatistics record = listRecords.get(i);
				
				if(record.getHost() != null)
				{
					Integer hostCount = hostCounts.get(record.getHost());
					if(hostCount == null)
					{
						hostCounts.put(record.getHost(), 1);
					}
					else
					{
						hostCounts.put(record.getHost(), 1 + hostCount.intValue());
					}
				}
				
				
				
				// A success count of zero is treated as one. For example, a total time of 900 with
				// 3 successes adds 300, and 900 with 0 successes adds 900.
				totalTime += (record.getTotalTime() / (record.getSuccessNumber() == 0 ? 1 : record.getSuccessNumber()));
				
				if(record.getBelongT() != null)
				{
					// This first pass only collects distinct transaction names. The second pass
					// below counts records per transaction.
					StringTokenizer str = new StringTokenizer(record.getBelongT(), ",");
					while(str.hasMoreTokens())
					{
						String name = str.nextToken();
						if(!transactionNames.contains(name))
						{
							transactionNames.add(name);
						}
					}
				}
				
				totalCount++;
				// Each record is counted once under its type string and once under its host in the
				// "all" group, so countOf can answer for both kinds of radio.
				addStat(record, String.valueOf(record.getHttpType()), "all");
				addStat(record, record.getHost(), "all");
				
				// Each transaction token also adds the record to a counter named by the
				// transaction. refreshLabels reads that counter for the "all" radio count and
				// getStatTime reads it for percentages.
				if(record.getBelongT() != null && record.getBelongT().length() > 0)
				{
					StringTokenizer str = new StringTokenizer(record.getBelongT(), ",");
					while(str.hasMoreTokens())
					{
						addStat(record, str.nextToken(), "all");
					}
				}
			}
		}
		
		
		// A value above 1 for this key in Settings.stringIntegerMap switches to the reduced view.
		// A missing value or one of 1 or less keeps the detailed view.
		if(Settings.stringIntegerMap.get(urlKey) != null)
		{
			if(Settings.stringIntegerMap.get(urlKey) > 1)
			{
				detailed = false;
			}
		}
		
		// In the reduced view the renderer gets Integer.MAX_VALUE instead of Settings.overConfigSecond.
		UserThresholdCellRenderer render = new UserThresholdCellRenderer(detailed ? Settings.overConfigSecond : Integer.MAX_VALUE);
		
		table.setModel(model);
		table.setRowHeight(21);
		
		sorter = new TableRowSorter<RequestTableModel>(model);
		// The sorter only reorders the view. Row lookups elsewhere go through column 0 to get back
		// to model.requests.
		table.setRowSorter(sorter);

		// Column widths are fixed for columns 0, 3 and 4. Columns 1 and 9 share the threshold
		// renderer built above.
		TableColumn col = table.getColumnModel().getColumn(0);
		col.setMaxWidth(40);
		col.setMinWidth(40);
		
		TableColumn col1 = table.getColumnModel().getColumn(1);
		col1.setMaxWidth(400);
		col1.setMinWidth(200);
		col1.setPreferredWidth(300);
		col1.setCellRenderer(render);
		
		TableColumn col3 = table.getColumnModel().getColumn(3);
		col3.setMaxWidth(100);
		col3.setMinWidth(100);
		
		TableColumn col4 = table.getColumnModel().getColumn(4);
		col4.setMaxWidth(100);
		col4.setMinWidth(100);
		
		TableColumn col9 = table.getColumnModel().getColumn(9);
		col9.setCellRenderer(render);

		getContentPane().setLayout(new BorderLayout(0, 0));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row = table.getSelectedRow();
				// Column 0 is read as a 1-based position into model.requests. Reading it through the
				// cell value, not the view row, keeps it right after the sorter reorders rows.
				int index = ((Integer)table.getValueAt(row, 0)).intValue() - 1;
				TaskStatistics record = model.requests.get(index);
				showDetail(record);
				// The two URL chart buttons start disabled and are enabled by the first row click.
				urlChangeButton.setEnabled(true);
				urlRequestsButton.setEnabled(true);
			}
		});
		
		// While the pointer is over columns 1 or 2 of a row, the tooltip shows that record's full
		// URL. Over other columns or below the last row it is cleared, and any exception leaves
		// the tooltip as it was.
		table.addMouseMotionListener(new MouseAdapter() 
        {
            @Override
            public void mouseMoved(MouseEvent e) 
            {
            	try
            	{
	                int row = table.rowAtPoint(e.getPoint());
	
	                int col = table.columnAtPoint(e.getPoint());
	
	                if (row < 0 || (col != 1 && col != 2)) 
	                {
	                	table.setToolTipText("");
	                    return;
	                } 
	                
	                int   index  = ((Integer)table.getValueAt(row, 0)).intValue() - 1;
	                table.setToolTipText(model.requests.get(index).getUrl());
	            }
	        	catch (Exception ex) 
	            {
	            	
	            }
	                
            }
        });
		
		this.filterPanel = new JPanel();
		getContentPane().add(filterPanel, BorderLayout.NORTH);
		filterPanel.setLayout(new BorderLayout(0, 0));
		
		{
			// The filter area stacks three rows: types in NORTH, hosts in CENTER and transactions
			// in SOUTH.
			typePanel = new JPanel();
			FlowLayout f = (FlowLayout)typePanel.getLayout();
			f.setAlignment(FlowLayout.LEFT);
			f.setHgap(20);
			filterPanel.add(typePanel, BorderLayout.NORTH);
			
			// The counts shown here come from countOf. At this point selectedTransaction is empty,
			// so they are read from the "all" group.
			allRadio = new JRadioButton(" " + Resources.bundle.getString("all") + " (" + totalCount + ")");
			allRadio.setSelected(true);
			// allRadio also reports to actionPerformed, where no branch matches it. Filtering
			// comes only from the item listener.
			allRadio.addActionListener(this);
			typePanel.add(allRadio);
			
			xhrRadio = new JRadioButton(" " + Resources.bundle.getString("xhr") + " (" + countOf("10") + ")");
			typePanel.add(xhrRadio);
			
			htmlRadio = new JRadioButton(" html" + " (" + countOf("1") + ")");
			typePanel.add(htmlRadio);
			
			jsRadio = new JRadioButton(" js" + " (" + countOf("2") + ")");
			typePanel.add(jsRadio);
			
			cssRadio = new JRadioButton(" css" + " (" + countOf("3") + ")");
			typePanel.add(cssRadio);
			
			imageRadio = new JRadioButton(" " + Resources.bundle.getString("image") + " (" + countOf("4") + ")");
			typePanel.add(imageRadio);
			
			mediaRadio = new JRadioButton(" " + Resources.bundle.getString("media") + " (" + countOf("5") + ")");
			typePanel.add(mediaRadio);
			
			otherRadio = new JRadioButton(" " + Resources.bundle.getString("other") + " (" + countOf("0") + ")");
			typePanel.add(otherRadio);
			
			// Type radios and, below, host radios share one group, so picking a host deselects
			// every type radio and picking a type deselects every host. Transactions use a
			// separate group, so a transaction combines with either.
			ButtonGroup group = new ButtonGroup();
			group.add(allRadio);
			group.add(xhrRadio);
			group.add(htmlRadio);
			group.add(jsRadio);
			group.add(cssRadio);
			group.add(imageRadio);
			group.add(mediaRadio);
			group.add(otherRadio);
			
			allRadio.addItemListener(this);
			xhrRadio.addItemListener(this);
			htmlRadio.addItemListener(this);
			jsRadio.addItemListener(this);
			cssRadio.addItemListener(this);
			imageRadio.addItemListener(this);
			mediaRadio.addItemListener(this);
			otherRadio.addItemListener(this);
			
			
			// The host row appears only when two or more distinct hosts exist. A single host would
			// repeat the "all" filter.
			if(hostCounts.size() > 1)
			{
				final JPanel hostPanel = new JPanel();
				filterPanel.add(hostPanel, BorderLayout.CENTER);
				FlowLayout f1 = (FlowLayout)hostPanel.getLayout();
				f1.setAlignment(FlowLayout.LEFT);
				f1.setHgap(20);
				
				ArrayList<String[]> hastlist = new ArrayList<String[]>();
				for(Entry<String, Integer> en : hostCounts.entrySet())
				{
					hastlist.add(new String[]{en.getKey(), String.valueOf(en.getValue())});
				}
				
				// Hosts are sorted by descending record count, e.g. counts 3, 7 and 5 become 7, 5
				// and 3. The sort is stable, so ties keep the HashMap iteration order.
				Collections.sort(hastlist ,new Comparator<String[]>()
				{
					@Override
					public int compare(String[] o1, String[] o2)
					{
						return Integer.compare(Integer.valueOf(o2[1]).intValue(), Integer.valueOf(o1[1]).intValue());
					}
				});
				
				int hcount = hastlist.size();
				for(int i = 0 ; i < hcount ; i ++)
				{
					String[] hDetail = hastlist.get(i);
					JRadioButton hostRadio = new JRadioButton(" " + hDetail[0] + " (" + hDetail[1] + ")");
					hostPanel.add(hostRadio);
					hostRadio.addItemListener(this);
					group.add(hostRadio);
					hostRadios.add(hostRadio);
					hostNames.add(hDetail[0]);
				}
			}
			
			// The label is inserted after collection so that radio i and transactionNames.get(i)
			// stay aligned. itemStateChanged relies on index 0 meaning "no transaction".
			transactionNames.add(0, Resources.bundle.getString("all"));
			ButtonGroup transactionGroup = new ButtonGroup();
			JPanel transactionPanel = new JPanel();
			FlowLayout f3 = (FlowLayout)transactionPanel.getLayout();
			f3.setAlignment(FlowLayout.LEFT);
			f3.setHgap(20);
			
			filterPanel.add(transactionPanel, BorderLayout.SOUTH);
			transactionPanel.add(new JLabel(Resources.bundle.getString("transactionList")));
			
			int tcount = transactionNames.size();
			for(int i = 0 ; i < tcount ; i ++)
			{
				JRadioButton t = new JRadioButton(" " + transactionNames.get(i));
				if(i == 0)
				{
					// Preselecting the first radio matches the initial empty selectedTransaction.
					t.setSelected(true);
				}
				
				transactionPanel.add(t);
				t.addItemListener(this);
				transactionGroup.add(t);
				transactionRadios.add(t);
			}
			
			transactionPanel.add(new JLabel("                    "));
			transactionPanel.add(new JLabel(Resources.bundle.getString("transactionPerPage")));
		}
		
		JScrollPane scroll = new JScrollPane(table);
		getContentPane().add(scroll, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		// The bottom area is fixed at 140 pixels high and holds the summary label, the detail
		// label and the button row.
		panel.setPreferredSize(new Dimension(0, 140));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel panelButton = new JPanel();
		FlowLayout f = (FlowLayout)panelButton.getLayout();
		f.setAlignment(FlowLayout.RIGHT);
		f.setHgap(15);
		panel.add(panelButton, BorderLayout.SOUTH);
		
		successChartButton = new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.messageIcon);
		successChartButton.addActionListener(this);
		panelButton.add(successChartButton);
		
		timeLineButton = new JButton(Resources.bundle.getString("timeLineRecord"));
		timeLineButton.setIcon(Resources.messageIcon);
		timeLineButton.addActionListener(this);
		panelButton.add(timeLineButton);
		
		firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
		firstBufferButton.setIcon(Resources.messageIcon);
		firstBufferButton.addActionListener(this);
		panelButton.add(firstBufferButton);
		
		urlChangeButton = new JButton(Resources.bundle.getString("urlChangeChart"));
		urlChangeButton.setIcon(Resources.toRightIcon);
		urlChangeButton.addActionListener(this);
		// Both URL chart buttons stay disabled until a row is clicked.
		urlChangeButton.setEnabled(false);
		panelButton.add(urlChangeButton);

		urlRequestsButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		urlRequestsButton.setIcon(Resources.toRightIcon);
		urlRequestsButton.addActionListener(this);
		urlRequestsButton.setEnabled(false);
		panelButton.add(urlRequestsButton);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		panelButton.add(closeButton);
		
		detailLabel = new JLabel("");
		panel.add(detailLabel, BorderLayout.CENTER);
		summaryLabel = new JLabel("");
		panel.add(summaryLabel, BorderLayout.NORTH);
		
		// For example, 10 records give 10 * 21 + 280 = 490 pixels, and the host row adds 30 for
		// 520.
		int height = listRecords.size() * 21 + 280;
		if(!detailed)
		{
			this.filterPanel.setVisible(false);
			this.timeLineButton.setVisible(false);
			// In the reduced view the per-row factor is 21 on Windows and Settings.defaultTimeout
			// otherwise, the base is 210, and columns 3, 2 and 9 are hidden.
			height = listRecords.size() * (Resources.isWindows ? 21 : Settings.defaultTimeout) + 210;
			col1.setPreferredWidth(200);
			UrlPanel.hideColumn(table, 3);
			UrlPanel.hideColumn(table, 2);
			UrlPanel.hideColumn(table, 9);
		}
		else
		{
			if(this.hostCounts != null && this.hostCounts.size() > 1)
			{
				height += 30;
			}
		}
		
		
		// The maximum is applied before the minimum, so on a screen shorter than 320 pixels the
		// 300 pixel floor wins.
		Dimension  dim = Toolkit.getDefaultToolkit().getScreenSize();
		int maxHeight = (int)dim.getHeight() - 20;
		if(height > maxHeight)
		{
			height = maxHeight;
		}
		
		if(height < 300)
		{
			height = 300;
		}
		
		
		this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20,height);
		
		// The table first shows the caller's list itself. Filters later replace it with new lists
		// built from allRecords.
		model.requests = listRecords;
		table.updateUI();
		// Row 0, if any, fills the detail label.
		if(recordCount > 0)
		{
			showDetail(listRecords.get(0));
		}
		
		// A Settings.printFirst of 0 hides all five chart buttons, leaving only Close.
		if(Settings.printFirst == 0)
		{
			successChartButton.setVisible(false);
			timeLineButton.setVisible(false);
			firstBufferButton.setVisible(false);
			urlChangeButton.setVisible(false);
			urlRequestsButton.setVisible(false);
		}
	}
	
	/**
	 * Adds one record to the counter for key in group, creating both maps on demand. s.count counts
	 * records, and s.offset adds (total time + fail time) divided by total number.
	 */
	public void addStat(TaskStatistics record , String key , String group)
	{
		HashMap<String , LogCursor> stat = statsByGroup.get(group);
		if(stat == null)
		{
			stat = new HashMap<String , LogCursor>();
			statsByGroup.put(group, stat);
		}
		
		LogCursor s = stat.get(key);
		if(s == null)
		{
			s = new LogCursor();
			stat.put(key, s);
		}
		s.count++;
		// For example, a total time of 900, a fail time of 100 and a total number of 4 add 250 to
		// offset.
		s.offset += (((record.getTotalTime() + record.getFailTime())  / record.getTotalNumber()));
	}
	
	/**
	 * Dispatches on the event source. The three chart buttons pass the current filtered list and
	 * differ only in two boolean flags. Both URL buttons share one path, with showTotal true only
	 * for urlChangeButton.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == this.closeButton)
		{
			this.dispose();
		}
		else if(e.getSource() == this.successChartButton)
		{
			UrlTimelineChartDialog chart = new UrlTimelineChartDialog(this.model.requests, this.table, false, false, true);
			chart.setModal(true);
			Settings.centerWindow(parentFrame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}
		else if(e.getSource() == this.timeLineButton)
		{
			UrlTimelineChartDialog chart = new UrlTimelineChartDialog(this.model.requests, this.table, true, false, true);
			chart.setModal(true);
			Settings.centerWindow(parentFrame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}
		else if(e.getSource() == this.firstBufferButton)
		{
			UrlTimelineChartDialog chart = new UrlTimelineChartDialog(this.model.requests, this.table, false, true, true);
			chart.setModal(true);
			Settings.centerWindow(parentFrame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}
		else if(e.getSource() == this.urlChangeButton || e.getSource() == this.urlRequestsButton)
		{
			UrlDetailDialog.showUrlChangeChart(parentFrame, this, this.table, index, name, key, e.getSource() == this.urlChangeButton , settings , options , this.model.requests);
		}
		
	}
	
	/**
	 * Resolves the chosen row, adjusts the shared time range, loads the series through loadRecords
	 * and opens a modal ResultChartDialog. allUrls must be the list the table model shows, because
	 * column 0 of the row is used as a 1-based index into it.
	 */
	public static void showUrlChangeChart(JFrame parentFrame, Window scr, JTable table, int currentIndex, String name, String key ,boolean showTotal, StatisticsTree settings, TaskNode options , ArrayList<TaskStatistics> allUrls)
	{
		int selectRow = table.getSelectedRow();
		if(selectRow < 0)
		{
			// Without a selection the chart can still open when the table has exactly one row,
			// which is then used. Otherwise a message is shown and nothing is loaded.
			if(table.getRowCount() != 1)
			{
				JOptionPane.showMessageDialog(scr, Resources.bundle.getString("urlChangeChartDes"));
				return;
			}
			
			selectRow = 0;
		}
		
		int index = ((Integer)table.getValueAt(selectRow, 0)).intValue() - 1;
		TaskStatistics record = allUrls.get(index);
		
		// A shared Settings.timeRangeEnd of 0 or Integer.MAX_VALUE is replaced by currentIndex, and a currentIndex
		// of 0 becomes 1.
		if(Settings.timeRangeEnd == 0 || Settings.timeRangeEnd == Integer.MAX_VALUE)
		{
			Settings.timeRangeEnd = currentIndex;
			if(currentIndex == 0)
			{
				Settings.timeRangeEnd = 1;
			}
		}
		
		// For example, Settings.timeRangeEnd = 5 and Settings.timeRangeStart = 2 give an interval of 3. A zero difference falls back
		// to 10.
		int interval = (Settings.timeRangeEnd - Settings.timeRangeStart);
		if(interval == 0)
		{
			interval = 10;
		}
		
		
		SampleStats resultInfo = new SampleStats();
		// The limit is the record's total number when showTotal is set and otherwise the interval,
		// e.g. 3 for the example above. Camera mode, error mode, boot ID and minimum time are 0,
		// the maximum time is 100000 and the page is 1.
		ArrayList<ArrayList<TimeSums>>  dataList = loadRecords(resultInfo , showTotal, record, interval , key , name , parentFrame, 0 ,0 , 0,0,100000, showTotal ? record.getTotalNumber() : interval , 1);
		// The second series is passed as null when loadRecords returned only one list.
		ResultChartDialog chart = new ResultChartDialog(dataList.get(0) , dataList.size() > 1 ? dataList.get(1) : null, resultInfo , record , showTotal);
		chart.setContext(interval, key, name, parentFrame, showTotal ? record.getTotalNumber() : interval);
		chart.setDetailPanel(settings, options);
		chart.refreshChart(true);
		chart.setModal(true);
		Settings.centerWindow(parentFrame, chart, chart.getWidth(), chart.getHeight());
		chart.setVisible(true);
	}
	
	/**
	 * Returns one or two lists: the first holds the records from the source, and the second is
	 * added only when a non-empty sampled list came back. resultInfo is filled in place with the
	 * source's summary.
	 */
	public static ArrayList<ArrayList<TimeSums>> loadRecords(SampleStats resultInfo , boolean showTotal, TaskStatistics record , int interval , String key , String name , JFrame parentFrame , int cameraMode , int errorMode ,  int bootID, int minTime , int maxTime , long limitNumber , int pageIndex)
	{
		ArrayList<ArrayList<TimeSums>> dataList = new ArrayList<ArrayList<TimeSums>>(2);
		ArrayList<TimeSums> list = null;
		ArrayList<TimeSums> windowAvList = null;
		
		// When Settings.remoteAnalysis is false, the task runs behind a modal dialog. setVisible blocks until that
		// dialog closes, so the task fields are read only after it has finished.
		if(!Settings.remoteAnalysis)
		{
			SampleInfoReader task = new SampleInfoReader(Settings.lock.get(key) , name, showTotal ? record.getTotalNumber() : interval , record , showTotal);
			// The local task receives fixed zeros and 100000. Only limitNumber and pageIndex come
			// from this method's arguments.
			task.configure(0, 0, 0, 0, 100000,limitNumber , pageIndex);
			
			AnalysisProgressDialog dialog = new AnalysisProgressDialog(task);
			dialog.setModal(true);
			Settings.centerWindow(parentFrame, dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			
			list = task.records;
			windowAvList = task.sampledRecords;
			resultInfo.copyFrom(task.stats);
		}
		else
		{
			// The remote request type is 6 for totals and 16 otherwise. The target string is the
			// task description plus the record index when the description has "@" after its first
			// character, e.g. "a@b" with index 3 gives "a@b3", and otherwise the key plus the
			// index.
			int resultMType = showTotal ? 6: 16;
			if(record.getTaskDes() != null && record.getTaskDes().indexOf("@") > 0)
			{
				Settings.holder.setTarget(resultMType, record.getTaskDes() + String.valueOf(record.getIndex()), -1);
			}
			else
			{
				Settings.holder.setTarget(resultMType, key + String.valueOf(record.getIndex()), -1);
			}
			
			// The maximum time is capped at the limit, e.g. a limit of 50 with a maximum of 100000
			// sends 50. The record index goes into the user ID slot and the limit into the result
			// ID slot.
			byte[] byteInfo = buildRecordBytes(key , record.getIndex(), limitNumber, cameraMode, errorMode, bootID, minTime, maxTime > limitNumber ? (int)limitNumber : maxTime, pageIndex);
			Settings.holder.setBaseBytes(byteInfo);
			Settings.holder.execute();
			list = Settings.holder.taskItems;
			windowAvList = Settings.holder.altTaskItems;
			resultInfo.copyFrom(Settings.holder.summary);
			
		}
		
		dataList.add(list);
		if(windowAvList != null && windowAvList.size() > 0)
		{
			dataList.add(windowAvList);
		}
		
		return dataList;
	}
	
	/**
	 * Keeps records of the given type, or of any type for -1, that also belong to the selected
	 * transaction. It then updates the summary label from the counters of that transaction's
	 * group.
	 */
	public void filterByType(int type)
	{
		selectedType = type;
		// With no type and no transaction filter, this path copies every record and returns early,
		// leaving the summary label unchanged.
		if(type == -1 && selectedTransaction.length() == 0)
		{
			int count = allRecords.size();
			ArrayList<TaskStatistics> nlist = new ArrayList<TaskStatistics>(count);
			for(int i = 0 ; i < count ; i ++)
			{
				nlist.add(allRecords.get(i));
			}
			
			model.requests  = nlist;
			
			table.updateUI();
			return;
		}
		
		ArrayList<TaskStatistics> nlist = new ArrayList<TaskStatistics>();
		int count = allRecords.size();
		for(int i = 0 ; i < count ; i ++)
		{
			TaskStatistics record = allRecords.get(i);
			// The transaction test is a whole-name match in the comma-separated getBelongT. An
			// empty selection matches every record.
			if((record.getHttpType() == type || type == -1) && (selectedTransaction.length() == 0 || record.getBelongT() != null && ("," + record.getBelongT() + ",").indexOf("," + selectedTransaction + ",") >= 0))
			{
				nlist.add(record);
			}
		}
		
		model.requests  = nlist;
		table.updateUI();
		
		// All types has no summary. Otherwise the counter for the type string is read from the
		// selected transaction's group, or from "all" when none is selected.
		if(type == -1)
		{
			this.summaryLabel.setText("");
		}
		else
		{
			LogCursor s = statsFor(selectedTransaction).get(String.valueOf(type));
			if(s == null)
			{
				this.summaryLabel.setText("");
			}
			else
			{
				String content = this.buildSummary(type, s, null);
				this.summaryLabel.setText(content);
			}
		}
	}
	
	/**
	 * Builds a one-line summary: the host name when type is -1, otherwise the type name, then the
	 * counter's offset in milliseconds and its share of the total.
	 */
	public String buildSummary(int type , LogCursor stat , String hostName)
	{
		StringBuilder content = new StringBuilder(200);
		if(type == -1)
		{
			content.append(hostName).append(" ");
		}
		else
		{
			content.append(RequestTableModel.httpTypeName(type)).append(" ");
		}
	
		content.append(Resources.bundle.getString("totalReceiveTime")).append(" ").append(stat.offset).append(" ");
		content.append(Resources.bundle.getString("msUnit"));
		content.append(" (");
		if(Resources.languageIndex == 1)
		{
			content.append(Resources.bundle.getString("snapPer"));
		}
		
		// With a transaction selected, the denominator becomes that transaction's offset in the
		// "all" group, which falls back to 1 when absent.
		long total = this.totalTime;
		if(this.selectedTransaction.length() > 0)
		{
			content.append(this.selectedTransaction).append(" ");
			total = this.getStatTime(this.selectedTransaction);
		}
		
		// For example, an offset of 150 over a total of 600 gives "25.0%".
		content.append(percentFormat.format(stat.offset * 100.0F / total))
		.append("%),  ");
		
		return content.toString();
	}
	
	/**
	 * Keeps records of the given host that also belong to the selected transaction, whatever
	 * selectedType holds. Records with a null host never match.
	 */
	public void filterByHost(String host)
	{
		ArrayList<TaskStatistics> nlist = new ArrayList<TaskStatistics>();
		int count = allRecords.size();
		for(int i = 0 ; i < count ; i ++)
		{
			TaskStatistics record = allRecords.get(i);
			if((this.selectedTransaction.length() == 0 || record.getBelongT() != null && ("," + record.getBelongT() + ",").indexOf("," + this.selectedTransaction + ",") >= 0) && record.getHost() != null && record.getHost().equals(host))
			{
				nlist.add(record);
			}
		}
		model.requests = nlist;
		table.updateUI();
		
		LogCursor s = statsFor(selectedTransaction).get(host);
		if(s == null)
		{
			this.summaryLabel.setText("");
		}
		else
		{
			String content = this.buildSummary(-1, s, host);
			this.summaryLabel.setText(content);
		}
	}
	
	/**
	 * The key is either a type code as a string or a host name. It is looked up in the selected
	 * transaction's group, and a missing counter counts as 0.
	 */
	public int countOf(String type)
	{
		LogCursor count = statsFor(selectedTransaction).get(type);
		if(count == null)
		{
			return 0;
		}
		
		return count.count;
	}
	
	/**
	 * Reads the index field of the "all" counter for the name. A missing counter gives 1.
	 */
	public int getStatCount(String  host)
	{
		LogCursor count = statsFor("all").get(host);
		if(count == null)
		{
			return 1;
		}
		
		return count.index;
	}
	
	/**
	 * Reads the offset of the "all" counter for the name. A missing counter gives 1, which keeps
	 * buildSummary's divisor from being zero.
	 */
	public long getStatTime(String  host)
	{
		LogCursor count = statsFor("all").get(host);
		if(count == null)
		{
			return 1;
		}
		
		return count.offset;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Switching within a ButtonGroup also fires DESELECTED for the old radio. Only the newly
		// selected one is handled.
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			if(model.requests.size() > 0)
			{
				// Sort keys are cleared before the list is replaced, so new rows appear in list
				// order. This step is skipped when the table is empty.
				this.sorter.setSortKeys(null);
			}
			
			if(e.getSource() == this.allRadio)
			{
				this.filterByType(-1);
			}
			else if(e.getSource() == this.xhrRadio)
			{
				this.filterByType(10);
			}
			else if(e.getSource() == this.htmlRadio)
			{
				this.filterByType(1);
			}
			else if(e.getSource() == this.jsRadio)
			{
				this.filterByType(2);
			}
			else if(e.getSource() == this.cssRadio)
			{
				this.filterByType(3);
			}
			else if(e.getSource() == this.imageRadio)
			{
				this.filterByType(4);
			}
			else if(e.getSource() == this.mediaRadio)
			{
				this.filterByType(5);
			}
			else if(e.getSource() == this.otherRadio)
			{
				this.filterByType(0);
			}
			else
			{
				// The source is checked against host radios and then transaction radios. A radio
				// belongs to only one of these lists, so at most one branch acts.
				int hostCount = this.hostRadios.size();
				for(int i = 0 ; i < hostCount ; i ++)
				{
					if(this.hostRadios.get(i) == e.getSource())
					{
						this.selectedType = 9;
						this.selectedHost = this.hostNames.get(i);
						filterByHost(this.hostNames.get(i));
						break;
					}
				}
				
				int tcount = this.transactionNames.size();
				for(int i = 0 ; i < tcount ;  i ++)
				{
					if(this.transactionRadios.get(i) == e.getSource())
					{
						if(i == 0)
						{
							this.selectedTransaction = "";
						}
						else
						{
							this.selectedTransaction = this.transactionNames.get(i);
						}
						
						// statistics of a transaction are built on first selection
						if(i > 0)
						{
							// A transaction's group is built once, on its first selection, and
							// reused afterwards. recomputeStats reads selectedTransaction, so that
							// field must be set first, as it is above.
							if(this.statsByGroup.get(selectedTransaction) == null)
							{
								this.recomputeStats();
							}
						}
						
						// Labels are refreshed before filtering so the counts reflect the new
						// transaction. The current type or host filter is then reapplied within
						// it.
						refreshLabels();
						
						if(this.selectedType == 9)
						{
							filterByHost(this.selectedHost);
						}
						else
						{
							filterByType(selectedType);
						}
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites every type and host radio label with counts inside the selected transaction. The
	 * "all" count comes from that transaction's counter in the "all" group, or from totalCount
	 * when none is selected.
	 */
	public void refreshLabels()
	{
		int count = 0;
		if(selectedTransaction.length() == 0)
		{
			count = this.totalCount;
		}
		else
		{
			count = this.statsFor("all").get(selectedTransaction).count;
		}
		this.allRadio.setText(" " + Resources.bundle.getString("all") + " (" + count + ")");
		
		this.xhrRadio.setText(" " + Resources.bundle.getString("xhr") + " (" + countOf("10") + ")");
		this.htmlRadio.setText(" html" + " (" + countOf("1") + ")");
		this.jsRadio.setText(" js" + " (" + countOf("2") + ")");
		this.cssRadio.setText(" css" + " (" + countOf("3") + ")");
		
		this.imageRadio.setText(" " + Resources.bundle.getString("image") + " (" + countOf("4") + ")");
		this.mediaRadio.setText(" " + Resources.bundle.getString("media") + " (" + countOf("5") + ")");
		this.otherRadio.setText(" " + Resources.bundle.getString("other") + " (" + countOf("0") + ")");
		
		if(this.hostCounts.size() > 1)
		{
			int hostCount = this.hostRadios.size();
			for(int i = 0 ; i < hostCount ; i ++)
			{
				String host = this.hostNames.get(i);
				this.hostRadios.get(i).setText(" " + host + " (" + countOf(host) + ")");
			}
		}
	}
	
	/**
	 * A null or empty name maps to "all". For a transaction whose group has not been built yet,
	 * this returns null, so callers depend on recomputeStats having run.
	 */
	public HashMap<String , LogCursor> statsFor(String name)
	{
		if(name == null || name.length() == 0)
		{
			name = "all";
		}
		
		return this.statsByGroup.get(name);
	}
	
	/**
	 * Fills the group named by selectedTransaction with type and host counters for the records
	 * whose comma-separated getBelongT contains that exact name. For example, "a" does not match
	 * "ab,c", because ",ab,c," does not contain ",a,".
	 */
	public void recomputeStats()
	{
		int count = allRecords.size();
		for(int i = 0 ; i < count ;  i ++)
		{
			TaskStatistics record = allRecords.get(i);
			if(record.getBelongT() != null)
			{
				if(("," + record.getBelongT() + ",").indexOf("," + this.selectedTransaction + ",") >= 0)
				{
					addStat(record, String.valueOf(record.getHttpType()), this.selectedTransaction);
					addStat(record, record.getHost(), this.selectedTransaction);
				}
			}
		}
	}
	
	
	/**
	 * Writes an HTML summary of one record into detailLabel. For example, 8 successes out of 10
	 * give a success rate of "80.0%", 2 failures and a failure rate of "20.0%".
	 */
	public void showDetail(TaskStatistics record)
	{
		StringBuilder up = new StringBuilder(500);
		up.append("<html><body>");
		
		up.append(Resources.bundle.getString("selectRowDetail")).append(": ");
		// Scheme and host appear only in the detailed view. The URL is appended directly after the
		// host.
		if(this.detailed)
		{
			if(record.isHTTPs())
			{
				up.append("https://");
			}
			else
			{
				up.append("http://");
			}
			up.append(record.getHost());
		}
		
		up.append(record.getUrl());
		up.append("<br>");
		if(this.detailed)
		{
			// A null response code is shown with the "embedded" label instead of a code.
			if(record.getRCode() == null)
			{
				up.append(Resources.bundle.getString("embedded")).append(", ");
			}
			else
			{
				up.append(Resources.bundle.getString("resposeCode")).append(" = ").append(record.getRCode()).append(", ");
			}
		}
		
		up.append(Resources.bundle.getString("success")).append(" % = ")
		.append(this.percentFormat.format(record.getSuccessNumber() * 100.0D/ record.getTotalNumber())).append("%, ");
		
		up.append(Resources.bundle.getString("failed")).append(" = ").append(record.getTotalNumber() - record.getSuccessNumber()).append(", ");
		
		up.append(Resources.bundle.getString("failed")).append(" % = ").append(this.percentFormat.format(100.0D - record.getSuccessNumber() * 100.0D/ record.getTotalNumber())).append("%, ");
		
		if(this.detailed)
		{
			up.append(Resources.bundle.getString("recordTime")).append(" = ");
			
			// The record time is shown only when positive, and otherwise as the word null.
			if(record.getRTTemp() > 0)
			{
				up.append(ByteFileUtil.formatNumber((long)record.getRTTemp())).append(" " + Resources.bundle.getString("timeMill") + ", ");
			}
			else
			{
				up.append("null, ");
			}
		}
		
		
		
		// The four timings are averages per success, with zero successes treated as one. For
		// example, a total first-buffer time of 1200 over 4 successes shows 300.
		up.append(Resources.bundle.getString("firstBuffer")).append(" = ").append(ByteFileUtil.formatNumber(record.getTotalFirstBufferTime() / (record.getSuccessNumber() == 0 ? 1 : record.getSuccessNumber()))).append(" " + Resources.bundle.getString("timeMill") + ", ");
		up.append(Resources.bundle.getString("leftData")).append(" = ").append(ByteFileUtil.formatNumber(record.getTotalLeftReceiveTime() / (record.getSuccessNumber() == 0 ? 1 : record.getSuccessNumber()))).append(" " + Resources.bundle.getString("timeMill") + ", ");
		up.append("TCP+TLS+Send").append(" = ").append(ByteFileUtil.formatNumber(record.getTotalTCPTLSTime() / (record.getSuccessNumber() == 0 ? 1 : record.getSuccessNumber()))).append(" " + Resources.bundle.getString("timeMill") + ", ");
		up.append("DNS").append(" = ").append(ByteFileUtil.formatNumber(record.getTotalDNSTime() / (record.getSuccessNumber() == 0 ? 1 : record.getSuccessNumber()))).append(" " + Resources.bundle.getString("timeMill"));
		up.append("<br>");
		
		// Only failure kinds with a count above zero are listed, each named through errorText.
		if(record.getFailedNumber().size() > 0)
		{
			Iterator<Entry<String, Integer>> iter = record.getFailedNumber().entrySet().iterator();
			while(iter.hasNext())
			{
				Entry<String, Integer> en = iter.next();
				if(en.getValue() > 0)
				{
					up.append(errorText(en.getKey()));
					up.append(" = ").append(en.getValue()).append(", ");
				}
			}
		}
		
		
		detailLabel.setText(up.toString());
	}
	
	/**
	 * Maps a failure key to localized text. Any key not listed here is returned unchanged.
	 */
	public static String errorText(String type)
	{
		if(type.equals("tcpSyn"))
		{
			return Resources.bundle.getString("errorKeyTCPSyn");
		}
		if(type.equals("over"))
		{
			// Integer division, so any remainder of Settings.overConfigSecond below 1000 is dropped from the text.
			return Resources.message("receiveOver2", String.valueOf(Settings.overConfigSecond/1000));
		}
		else if(type.equals("time"))
		{
			return Resources.bundle.getString("overTime");
		}
		else if(type.equals("tcp"))
		{
			return Resources.bundle.getString("tcpFail");
		}
		else if(type.equals("asset"))
		{
			return Resources.bundle.getString("assetFail");
		}
		else if(type.equals("tls"))
		{
			return Resources.bundle.getString("sslFail");
		}
		else if(type.equals("serverTcp"))
		{
			return Resources.bundle.getString("serverClose");
		}
		else if(type.equals("dns"))
		{
			return "DNS";
		}
		else if(type.equals("other"))
		{
			return Resources.bundle.getString("other");
		}
		else 
		{
			return type;
		}
	}
	
	/**
	 * Packs a request as a 2-byte user ID, an 8-byte result ID, a 2-byte key length, the UTF-8 key
	 * bytes, then six 8-byte fields in the order camera mode, error mode, boot ID, minimum time,
	 * maximum time and page. The length is 60 plus the key's byte length, e.g. 65 for a 5-byte
	 * key. Any exception returns null.
	 */
	public static byte[] buildRecordBytes(String key , int userID , long resultID , int cameraMode , int errorMode , int bootID,  int  minTime , int maxTime , int pageIndex)
	{
		try
		{
			ByteArrayOutputStream byts = new ByteArrayOutputStream(44);
			byte[] shortBytes = new byte[2];
			
			ByteFileUtil.putValue(userID, 2, shortBytes, 0);
			byts.write(shortBytes);
			
			// The 2- and 8-byte buffers are reused for each field. Every value is written into the
			// buffer before it goes to the stream, and ByteArrayOutputStream.write copies the
			// bytes, so reuse does not disturb earlier fields.
			byte[] longbyts = new byte[8];
			ByteFileUtil.putValue(resultID, 8, longbyts, 0);
			byts.write(longbyts);
			
			byte[] urlKeyByte = key.getBytes("utf-8");
			ByteFileUtil.putValue(urlKeyByte.length, 2, shortBytes, 0);
			byts.write(shortBytes);
			byts.write(urlKeyByte);
			
			ByteFileUtil.putValue(cameraMode, 8, longbyts, 0);
			byts.write(longbyts);
			
			ByteFileUtil.putValue(errorMode, 8, longbyts, 0);
			byts.write(longbyts);
			
			ByteFileUtil.putValue(bootID, 8, longbyts, 0);
			byts.write(longbyts);
			
			ByteFileUtil.putValue(minTime, 8, longbyts, 0);
			byts.write(longbyts);
			
			ByteFileUtil.putValue(maxTime, 8, longbyts, 0);
			byts.write(longbyts);
			
			ByteFileUtil.putValue(pageIndex, 8, longbyts, 0);
			byts.write(longbyts);
			
			byte[] bytes = byts.toByteArray();
			byts.close();
			return bytes;
		}
		catch(Exception err)
		{
			return null;
		}
	}
}
