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
import java.util.Map;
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
 * 显示某个列表中各url的详细信息
 */
public class UrlRequestDetailDialog extends JDialog implements ActionListener, ItemListener{
	public static final long serialVersionUID = -2587040781009112455L;
	/** 表格数据 */
	public JTable table;
	/** 表格数据模型 */
    public UrlItemTableModel tableModel;
    
	JButton closeButton;
	public JButton successChartButton, firstBufferButton;
	/** 显示请求到的数据时间轴 */
	public JButton timeLineButton; 
	
    public JButton urlChangeChartButton; //url响应时间
    public JButton urlRequestsChartButton; //url请求次数
    
    TableRowSorter<UrlItemTableModel> rowSorter;
    
    JLabel detailLabel;
    /** 所有筛选状态都放在该panel里，用于统一做排版 */
    public JPanel filterPanel;
    public JPanel typePanel;
    
    public JRadioButton allRadio, xhrRadio, htmlRadio, jsRadio, cssRadio, imageRadio,mediaRadio, otherRadio;
    /** 所有url记录 */
    ArrayList<TaskStatistics> records = null;
    /** 主机筛选按钮及对应的主机列表 */
    public ArrayList<JRadioButton> hostRadios=new ArrayList<JRadioButton>();
    public ArrayList<String> hostNames=new ArrayList<String>();
    public HashMap<String,Integer> hostCounts=new HashMap<String,Integer>();
    /** 按tag分组的统计值
     * 外层key为 tag 名称，内层key为请求类型、主机或tag
     * */
    public HashMap<String,HashMap<String,TimedSample>> statsByKey = new HashMap<String, HashMap<String,TimedSample>>();

    //日志所属业务TAG
    public ArrayList<String> belongTags = new ArrayList<String>();
    public ArrayList<JRadioButton> tagRadios = new ArrayList<JRadioButton>();
    
    int totalCount = 0; //所有请求数量
    public JLabel statusLabel;
    
    /** 当前选择的tag 默认为all */
    public String currentTag="";
    
    /** 当前浏览的请求类型 */
    public int currentType = -1;
    
    /** 当前选定的主机 */
    public String selectedHost=null;

    /** 所有请求平均耗时之和 */
    public long totalAverageTime = 0;
    
    DecimalFormat percentFormat = new DecimalFormat("######0.0");
    
    /** 父窗口 在父窗口居中显示 */
    JFrame frame;
    
	/** 本窗口列表标识符  */
	String key;
	String name;
	/** 是否详细视图 */
	boolean detailedView = true;

	/** 列表序号 */
	int listIndex; 
	
	SettingNode config;
	RunStatisticsTree options;
	
	/**
	 * Builds all host, type and tag statistics for "all" up front from the list. The list also
	 * becomes the table model's initial data.
	 */
	public UrlRequestDetailDialog(ArrayList<TaskStatistics> list, String key,
			JFrame frame, String name, int listIndex, RunStatisticsTree options, 
			SettingNode config) {
		this.records=list;
		this.frame= frame;
		this.key=key;
		this.name=name;
		this.listIndex = listIndex;
		this.options = options;
		this.config = config;

		setTitle(Resources.bundle.getString("urlDetail") + " -- " + key);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		table = new JTable();
		tableModel=new UrlItemTableModel();
		tableModel.setFilter(key);
		
		int size=list.size();
		// The "all" map exists even without records, as the radios read their counts from it.
		statsByKey.put("all", new HashMap<String, TimedSample>());
		if(size>0){
			TaskStatistics info;
			for(int i=0;i<size;i++){
				info=list.get(i);
				//构造所有主机列表
				if(info.getHost() != null){
					Integer hostCount=hostCounts.get(info.getHost());
					if(hostCount==null){
						hostCounts.put(info.getHost(), 1);
					}else{
						hostCounts.put(info.getHost(), hostCount +1);
					}
				}
				
				//统计所有包平均时间
				totalAverageTime+=info.getTotalTime() / (info.getSuccessNumber() == 0 ? 1 : info.getSuccessNumber());
				
				// 解析所有日志所属业务TAG
				if (info.getBelongT() != null) {
					StringTokenizer str = new StringTokenizer(info.getBelongT(),
							",");
					while (str.hasMoreTokens()) {
						String tag = str.nextToken();
						if (!belongTags.contains(tag)) {
							belongTags.add(tag);
						}
					}
				}
				
				//统计请求数量及各分类统计值
				totalCount++;
				// Request types, hosts and tags are all keyed in the same "all" map. Types are
				// stored as their numeric strings, such as "10" or "1".
				addStat(info, String.valueOf(info.getHttpType()), "all");
				
				addStat(info, info.getHost(), "all");
				
				if (info.getBelongT() != null && info.getBelongT().length() > 0) {
					StringTokenizer str = new StringTokenizer(info.getBelongT(),
							",");
					while (str.hasMoreTokens()) {
						addStat(info, str.nextToken(), "all");
					}
				}
			}
		}
		
		// A count greater than 1 for this key selects the compact view, which changes the renderer
		// limit and the hidden columns below.
		if(MonitorState.nameToCode.get(key)!=null
				&& MonitorState.nameToCode.get(key)>1)detailedView=false;
		
		final ThresholdCellRenderer render=new ThresholdCellRenderer(detailedView?MonitorState.overLimit:Integer.MAX_VALUE);
		table.setModel(tableModel);
		table.setRowHeight(21);
		rowSorter = new TableRowSorter<UrlItemTableModel>(tableModel);
		table.setRowSorter(rowSorter);
		
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(40);
		column.setMinWidth(40);
		TableColumn column1 = table.getColumnModel().getColumn(1);
		column1.setMaxWidth(400);
		column1.setMinWidth(200);
		column1.setPreferredWidth(300);
		column1.setCellRenderer(render);
		TableColumn column2 = table.getColumnModel().getColumn(3); //size
		column2.setMaxWidth(100);
		column2.setMinWidth(100);
		TableColumn column3 = table.getColumnModel().getColumn(4); //Time
		column3.setMaxWidth(100);
		column3.setMinWidth(100);
		table.getColumnModel().getColumn(9).setCellRenderer(render); //url origin
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				int row=table.getSelectedRow();
				// Column 0 is read as a 1-based position into tableModel.items. Reading it through
				// the view row keeps the lookup correct when the rows are sorted.
				int index=((Integer)table.getValueAt(row, 0)) - 1;
				TaskStatistics info=tableModel.items.get(index);
				showDetail(info);
				urlChangeChartButton.setEnabled(true);
				urlRequestsChartButton.setEnabled(true);
			}
		});
		//鼠标移到url菜单上会显示完整的url
		table.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				try{
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					// A tooltip with the full URL is shown only over columns 1 and 2. Any
					// exception while resolving the row simply leaves the tooltip unchanged.
					if(row < 0 || !(col == 1 || col == 2)){
						table.setToolTipText("");
					}else{
						int index = ((Integer)table.getValueAt(row, 0)) - 1;
						table.setToolTipText(
								tableModel.items.get(index).getUrl());
					}
				}catch(Exception ex){
				}
			}
		});

		//所有筛选状态都放在该panel里，用于统一做排版
		filterPanel = new JPanel();
		getContentPane().add(filterPanel, BorderLayout.NORTH);
		filterPanel.setLayout(new BorderLayout(0, 0));
		
			typePanel = new JPanel();
			FlowLayout flowLayout = (FlowLayout) typePanel.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(20);
			filterPanel.add(typePanel, BorderLayout.NORTH);
			
			//所有请求类型
			allRadio=new JRadioButton(" " + Resources.bundle.getString("all") + " (" + 
					totalCount + ")");
			allRadio.setSelected(true);
			allRadio.addActionListener(this);
			typePanel.add(allRadio);

			// xml 类型
			xhrRadio = new JRadioButton(" " + 
					Resources.bundle.getString("xhr") + " (" + 
					countOf("10") + ")");
			typePanel.add(xhrRadio);

			//html
			htmlRadio = new JRadioButton(" html" + " (" + 
					countOf("1") + ")");
			typePanel.add(htmlRadio);

			//js
			jsRadio = new JRadioButton(" js" + " (" + 
					countOf("2") + ")");
			typePanel.add(jsRadio);

			//css
			cssRadio = new JRadioButton(" css" + " (" + 
					countOf("3") + ")");
			typePanel.add(cssRadio);

			//图片
			imageRadio=new JRadioButton(" " + 
					Resources.bundle.getString("image") + " (" + 
					countOf("4") + ")");
			typePanel.add(imageRadio);

			//视频/音频
			mediaRadio = new JRadioButton(" " + 
					Resources.bundle.getString("media") + " (" + 
					countOf("5") + ")");
			typePanel.add(mediaRadio);

			//其它类型
			otherRadio=new JRadioButton(" " + Resources.bundle.getString("other") + " (" + 
					countOf("0") + ")");
			typePanel.add(otherRadio);

			// 将所有请求类型RadioButton添加到同一个ButtonGroup中
			final ButtonGroup group=new ButtonGroup();
			group.add(allRadio);
			group.add(xhrRadio);
			group.add(htmlRadio);
			group.add(jsRadio);
			group.add(cssRadio);
			group.add(imageRadio);
			group.add(mediaRadio);
			group.add(otherRadio);
			// 为各请求类型RedioButton添加事件监听器
			allRadio.addItemListener(this);
			xhrRadio.addItemListener(this);
			htmlRadio.addItemListener(this);
			jsRadio.addItemListener(this);
			cssRadio.addItemListener(this);
			imageRadio.addItemListener(this);
			mediaRadio.addItemListener(this);
			otherRadio.addItemListener(this);
			
			//所属HOST选择列表
			if (hostCounts.size() > 1) {
				final JPanel panel2 = new JPanel();
				filterPanel.add(panel2, BorderLayout.CENTER);
				
				flowLayout = (FlowLayout) panel2.getLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				flowLayout.setHgap(20);
				
				// 对hostCounts按请求数从大到小排序
				ArrayList<String[]> hostCountList=new ArrayList<String[]>();
				for (Map.Entry<String, Integer> entry : hostCounts.entrySet()) {
					hostCountList.add(
							new String[]{entry.getKey(), 
									String.valueOf(entry.getValue())});
				}
				// Sorts hosts by request count in descending order. The counts are carried as
				// strings and parsed back to compare.
				Collections.sort(hostCountList, new Comparator<String[]>() {
					@Override
					public int compare(String[] o1, String[] o2) {
						return Integer.compare(Integer.valueOf(o2[1]),
								Integer.valueOf(o1[1]));
					}
				});

				int size1=hostCountList.size();
				String[] entry;
				for(int i=0;i<size1;i++){
					entry=hostCountList.get(i);
					JRadioButton radioButton = new JRadioButton(" " + 
							entry[0] + " (" + entry[1] + ")");
					panel2.add(radioButton);
					radioButton.addItemListener(this);
					group.add(radioButton);
					hostRadios.add(radioButton);
					hostNames.add(entry[0]);
				}
			}

		// "All" is inserted at index 0 after the scan, so tag radio 0 maps to an empty currentTag
		// in itemStateChanged.
		belongTags.add(0,Resources.bundle.getString("all"));

		// 初始化业务遍历TAG选择RadioBuuton，并建立同组ButtonGroup对象
		final ButtonGroup tagGroup = new ButtonGroup();

		final JPanel tagPanel = new JPanel();
		FlowLayout fl_tagPanel = (FlowLayout) tagPanel.getLayout();
		fl_tagPanel.setAlignment(FlowLayout.LEFT);
		fl_tagPanel.setHgap(20);
		filterPanel.add(tagPanel, BorderLayout.SOUTH);
		JLabel tLabel = new JLabel(Resources.bundle.getString("transactionList"));
		tagPanel.add(tLabel);

		int size1 = belongTags.size();
		for (int i = 0; i < size1; i++) {
			JRadioButton tagButton = new JRadioButton(" " + belongTags.get(i));
			if (i == 0) tagButton.setSelected(true);
			tagPanel.add(tagButton);
			tagButton.addItemListener(this);
			tagGroup.add(tagButton);
			tagRadios.add(tagButton);
		}

		tagPanel.add(new JLabel("                    "));
		tLabel = new JLabel(Resources.bundle.getString("transactionPerPage"));
		tagPanel.add(tLabel);

		JScrollPane tableScroller=new JScrollPane(table);
		getContentPane().add(tableScroller, BorderLayout.CENTER);
		
		JPanel panel1=new JPanel();
		panel1.setPreferredSize(new Dimension(0, 140));
		panel1.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panel1, BorderLayout.SOUTH);
		panel1.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setHgap(15);
		panel1.add(panel, BorderLayout.SOUTH);
		
		//显示成功率图表
		successChartButton=new JButton(Resources.bundle.getString("successChart"));
		successChartButton.setIcon(Resources.messageIcon);
		successChartButton.addActionListener(this);
		panel.add(successChartButton);

		//显示各包时间轨迹图
		timeLineButton=new JButton(Resources.bundle.getString("timeLineRecord"));
		timeLineButton.setIcon(Resources.messageIcon);
		timeLineButton.addActionListener(this);
		panel.add(timeLineButton);
		
		//显示各包首屏时间轨迹图
		firstBufferButton = new JButton(Resources.bundle.getString("firstBuffer"));
		firstBufferButton.setIcon(Resources.messageIcon);
		firstBufferButton.addActionListener(this);
		panel.add(firstBufferButton);
		
		//显示该url请求时长变化图表
		urlChangeChartButton = new JButton(Resources.bundle.getString("urlChangeChart"));
		urlChangeChartButton.setIcon(Resources.chartIcon);
		urlChangeChartButton.addActionListener(this);
		urlChangeChartButton.setEnabled(false);
		panel.add(urlChangeChartButton);
		
		//显示该url请求次数变化图表
		urlRequestsChartButton = new JButton(Resources.bundle.getString("urlRequestsChart"));
		urlRequestsChartButton.setIcon(Resources.chartIcon);
		urlRequestsChartButton.addActionListener(this);
		urlRequestsChartButton.setEnabled(false);
		panel.add(urlRequestsChartButton);

		//点击关闭按钮，关闭窗口
		closeButton=new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		panel.add(closeButton);
		
		detailLabel=new JLabel("");
		panel1.add(detailLabel, BorderLayout.CENTER);
		
		int rows=records.size();
		// Each table row adds 21 px on top of fixed space. For example, 10 rows give 490. The
		// result is clamped to the screen height minus 20 and then raised to at least 300, so 300
		// wins on very small screens.
		int rowHeight=rows * 21 + 280;
		//state panel
		statusLabel = new JLabel("");
		panel1.add(statusLabel, BorderLayout.NORTH);

		if(!detailedView){
			filterPanel.setVisible(false);
			timeLineButton.setVisible(false);
			
			// The compact view hides the filters and the timeline, so it uses a smaller fixed
			// allowance.
			rowHeight=rows * 21 + 210;
			column1.setPreferredWidth(200);
			
			UrlNodePanel.
				hideColumn(table, 3); //不显示大小列
			UrlNodePanel.
				hideColumn(table, 2); //不显示类型列
			UrlNodePanel.
				hideColumn(table, 9); //不显示url源列
		}else if(hostCounts != null && hostCounts.size() > 1)rowHeight += 30;

		int h=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		if(rowHeight > h)rowHeight=h;
		if(rowHeight < 300)rowHeight=300;
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20, rowHeight);

		//数据显示表格，填冲数据
		tableModel.items=list;
		table.updateUI();
		// The first record, if any, is shown immediately.
		if(size>0)showDetail(list.get(0));
		
		if(MonitorState.userPrintFirst == 0){
			successChartButton.setVisible(false);
			timeLineButton.setVisible(false);
			firstBufferButton.setVisible(false);
			urlChangeChartButton.setVisible(false);
			urlRequestsChartButton.setVisible(false);
		}
	}
	
	public void addStat(TaskStatistics info, String key, String tag){
		// 按tag累计该key的请求数和平均耗时
		HashMap<String, TimedSample> pairs = statsByKey.get(tag);
		if(pairs == null){
			pairs = new HashMap<String, TimedSample>();
			statsByKey.put(tag, pairs);
		}

		TimedSample tempStat = pairs.get(key);
		if(tempStat == null){
			tempStat = new TimedSample();
			pairs.put(key, tempStat);
		}
		tempStat.count += 1;
		// Accumulates the mean time per request. For example, (800 + 200) / 4 adds 250, and the
		// count goes up by one for each call.
		tempStat.total += (info.getTotalTime() + info.getFailTime())
			/ info.getTotalNumber();
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton){
			dispose();
		}else if(e.getSource()==successChartButton){ 
			UrlTimelineChartDialog chart=new UrlTimelineChartDialog(
				tableModel.items, table, false, false, true);
			chart.setModal(true);
			MonitorState.centerWindow(frame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}else if(e.getSource()==timeLineButton){
			UrlTimelineChartDialog chart=new UrlTimelineChartDialog(
				tableModel.items, table, true, false, true);
			chart.setModal(true);
			MonitorState.centerWindow(frame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}else if(e.getSource()==firstBufferButton){
			UrlTimelineChartDialog chart = new UrlTimelineChartDialog(
					tableModel.items, table, false, true, true);
			chart.setModal(true);
			MonitorState.centerWindow(frame, chart, chart.getWidth(), chart.getHeight());
			chart.setVisible(true);
		}else if(e.getSource()==urlChangeChartButton 
				|| e.getSource() == urlRequestsChartButton){
			showUrlChart(frame, this, table, listIndex, name, key,
					e.getSource() == urlChangeChartButton, 
					options, config, tableModel.items);
		}
	}
	
	/**
	 * 展示url响应时间曲线图或请求次数曲线图
	 */
	public static void showUrlChart(final JFrame frame, final Window parent, 
			final JTable table, final int listIndex, final String name,
			final String key, final boolean currentTime, 
			final RunStatisticsTree options, final SettingNode config,
			final ArrayList<TaskStatistics> data){
		int row = table.getSelectedRow();
		if(row < 0){
			// With no selection, the chart opens only when the table has exactly one row, which is
			// then used. Otherwise a hint is shown and nothing else happens.
			if(table.getRowCount() != 1){
				JOptionPane.showMessageDialog(parent, 
						Resources.bundle.getString("urlChangeChartDes"));
				return;
			}else row = 0;
		}
		final TaskStatistics info = data.get(
				(Integer)table.getValueAt(row, 0) - 1);
		
		// A value of 0 or Integer.MAX_VALUE is treated as unset and replaced by listIndex, with
		// listIndex 0 mapped to 1.
		if(MonitorState.readyCount == 0
				|| MonitorState.readyCount == Integer.MAX_VALUE){
			MonitorState.readyCount = listIndex;
			if(listIndex == 0)MonitorState.readyCount = 1;
		}
		
		// A difference of 0 falls back to 10. For example, 5 - 5 gives 10, and 8 - 5 gives 3.
		int limit = MonitorState.readyCount - MonitorState.activeCount;
		if(limit == 0)limit = 10;
		
		SampleStats params = new SampleStats();
		
		// The arguments set startIndex, lastIndex, minCount and maxTime to 0, and maxCount to
		// 100000. startTime is the total number for a time chart, otherwise limit, and
		// nCurrentIndex is 1.
		ArrayList<ArrayList<TimeSums>> lists = fetchData(
				params, 
				currentTime, info, limit, key, name, frame, 0, 0, 
				0, 0, 100000, currentTime ? info.getTotalNumber() : limit, 1);
		
		final WebChartDialog chart = new WebChartDialog(
				lists.get(0), lists.size() > 1 ? lists.get(1) : null, params, 
				info, currentTime);
		chart.setTaskInfo(limit, key, name, frame,
				currentTime ? info.getTotalNumber() : limit);

		chart.setSources(options, config);
		chart.updateChart(true);
		
		chart.setModal(true);
		
		MonitorState.centerWindow(frame, chart, chart.getWidth(), chart.getHeight());
		chart.setVisible(true);
	}
	
	/**
	 * 获取启动折线图时的数据
	 */
	public static ArrayList<ArrayList<TimeSums>> fetchData(
			SampleStats params, boolean currentTime, TaskStatistics info, 
			int limit, String key, String name, JFrame frame, int startIndex, 
			int lastIndex, int minCount, int maxTime, int maxCount, long startTime, 
			int nCurrentIndex){
		
		ArrayList<ArrayList<TimeSums>> lists = 
			new ArrayList<ArrayList<TimeSums>>(2);
		//数据获取
		ArrayList<TimeSums> origin = null, snap = null;
		if(MonitorState.loaded){//是否快照
			int nTemp = currentTime ? 6 : 16;
			// The key is used when there is no task description or its '@' is missing or at
			// position 0. Otherwise the task description is used, and either one is suffixed with
			// the record index.
			if(info.getTaskDes()== null || info.getTaskDes().indexOf("@") <= 0){
				MonitorState.rootNode.setTarget(nTemp, 
						key + String.valueOf(info.getIndex()), -1);
			}else MonitorState.rootNode.setTarget(nTemp, 
					info.getTaskDes() + String.valueOf(info.getIndex()), -1);
			
			//发送获取对应快照的数据
			byte[] data = buildRequest(key, info.getIndex(), startTime, 
					startIndex, lastIndex, minCount, maxTime, 
					maxCount > startTime ? (int) startTime
						: maxCount, nCurrentIndex);
			MonitorState.rootNode.setBaseBytes(data);
			// The results are read from shared static fields right after the call, so they reflect
			// only the most recent request.
			MonitorState.rootNode.execute();
			origin = MonitorState.rootNode.taskItems;
			snap = MonitorState.rootNode.altTaskItems;
			params.copyFrom(MonitorState.rootNode.summary);
		}else{
			//当前图表显示对象
			WebSampleReader frameConPanel = new WebSampleReader(
					MonitorState.byteCounterLock.get(key),
					name,
					currentTime ? info.getTotalNumber() : limit,
					info,
					currentTime
					);
			// Only startTime and nCurrentIndex are forwarded in this branch. The other arguments
			// are fixed as 0, 0, 0, 0, 100000, regardless of what the caller passed.
			frameConPanel.configure(0,
					0,
					0,
					0,
					100000,
					startTime,
					nCurrentIndex
					);

			ReaderProgressDialog fm = 
				new ReaderProgressDialog(frameConPanel);
			// A modal dialog's setVisible(true) blocks until the dialog is closed, so the fields
			// read below are filled in by then.
			fm.setModal(true);
			MonitorState.centerWindow(frame, fm, fm.getWidth(), fm.getHeight());
			fm.setVisible(true);
			origin = frameConPanel.samples;
			snap = frameConPanel.pendingSamples;
			params.copyFrom(frameConPanel.collector);
		}

		lists.add(origin);
		
		// A second list is added only when snap data is non-empty. showUrlChart relies on
		// lists.size() > 1 to decide whether to pass it.
		if(snap != null && snap.size() > 0){
			lists.add(snap);
		}
		
		return lists;
	}
	
	/**
	 * 按请求类型对列表的行数据进行筛选过滤
	 * @param type 筛选类型，-1 为全部
	 */
	public void filterByType(int type)
  	{
		currentType = type;
  		if(type == -1 && currentTag.length() == 0){
  			// 将所有数据都显示在表格中
  			int size = records.size();
  			// Copies the records into a new list, so the list handed to the model is separate from
  			// records.
  			ArrayList<TaskStatistics> l = 
  				new ArrayList<TaskStatistics>(size);
  			
			for(int i = 0; i < size; i ++){
				l.add(records.get(i));
			}
  			tableModel.items = l;
  			table.updateUI();
  			
  			return ;
  		}
  		
  		ArrayList<TaskStatistics> list = 
  			new ArrayList<TaskStatistics>();
  		TaskStatistics info;
  		int size=records.size();
	  	for(int i = 0; i < size; i++){
	  		info = records.get(i);
	  		if(info.getHttpType() == type 
	  				|| type == -1){
					// An empty currentTag matches every record; another tag must be a whole name in the list.
					if (currentTag.length() == 0 || info.getBelongT() != null && ("," + info.getBelongT() + ",").indexOf("," + currentTag + ",") >= 0) {
	  				list.add(info);
	  			}
	  		}
	  	}
	  	
	  	tableModel.items = list;
		table.updateUI();
		
		//确定状态栏信息
		if (type == -1) {
			statusLabel.setText("");
		} else {
			HashMap<String, TimedSample> stats = statsFor(currentTag);
			TimedSample stat = stats.get(
					String.valueOf(type));
			if (stat == null) {
				statusLabel.setText("");
			} else {
				statusLabel.setText(buildStatText(type, stat, null));
			}
		}
  	}
	
	public String buildStatText(int type, TimedSample stat, String host){	
		//生成状态栏统计文本
		StringBuilder text = new StringBuilder(200);
		
		if(type == -1){
			text.append(host).append(" ");
		}else text.append(RequestTableModel.httpTypeName(type)).append(" ");

		text.append(
			Resources.bundle.getString("totalReceiveTime")
			).append(" ").append(stat.total).append(" ");
		text.append(Resources.bundle.getString("msUnit"));
		text.append(" (");
		
		// The percentage base is the sum of per-record averages, or the tag's accumulated time
		// when a tag is selected. For example, 250 out of 1000 shows "25.0%", and a missing tag
		// gives a base of 1.
		long allLoadTime = totalAverageTime;
		if(Resources.languageIndex == 1){
			text.append(Resources.bundle.getString("snapPer"));
		}
		if (currentTag.length() > 0) {
			text.append(currentTag).append(" ");
			allLoadTime = totalTimeOf(currentTag);
		}
		text.append(
				percentFormat.format(stat.total * 100.0f / allLoadTime)
				).append("%)");
		
		text.append(",  ");
		return text.toString();
	}
  	
  	/**
	 * 按主机对列表的行数据进行筛选过滤
	 */
  	public void filterByHost(String host)
  	{
  		ArrayList<TaskStatistics> list = 
  				new ArrayList<TaskStatistics>();
  		TaskStatistics info;
  		int size=records.size();
	  	for(int i=0;i<size;i++){
	  		info=records.get(i);
	  		if((currentTag.length() == 0 || info.getBelongT() != null && ("," + info.getBelongT() + ",").indexOf("," + currentTag + ",") >= 0) && 
	  			info.getHost() != null && info.getHost().equals(host)){
	  			list.add(info);
	  		}
	  	}
	  	
	  	tableModel.items=list;
		table.updateUI();
		
		HashMap<String, TimedSample> stats = statsFor(currentTag);
		TimedSample stat = stats.get(host);
		if (stat == null) {
			statusLabel.setText("");
		} else {
			// Passing -1 makes buildStatText label the line with the host instead of a type name.
			statusLabel.setText(buildStatText(-1, stat, host));
		}
  	}
  	
  	
  	public int countOf(String info){
  		HashMap<String, TimedSample> stats = statsFor(currentTag);
		TimedSample stat = stats.get(info);
		if (stat == null) {
			return 0;
		} else {
			return stat.count;
		}
  	}
  	
  	/**
  	 * 获取某类别的总采样数
  	 */
  	public int sampleCountOf(String key){
  		HashMap<String, TimedSample> stats = statsFor("all");
		TimedSample stat = stats.get(key);
		if (stat == null) {
			// A missing key yields 1, not 0.
			return 1;
		} else {
			return stat.index;
		}
  	}
  	
  	public long totalTimeOf(String key){
  		HashMap<String, TimedSample> stats = statsFor("all");
		TimedSample stat = stats.get(key);
		if (stat == null) {
			// A missing key yields 1, not 0, which is also the percentage base buildStatText falls
			// back to.
			return 1;
		} else {
			return stat.total;
		}
  	}
  	
  	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange()==ItemEvent.SELECTED){
			//单击了某种类型的RadioButton，这时需要对表格进行筛选
			if(tableModel.items.size() > 0){
				// 如果当前table中的数据不为空，则清除排序状态
				rowSorter.setSortKeys(null);
			}
			if(e.getSource()==allRadio)filterByType(-1);
			else if(e.getSource() == xhrRadio)filterByType(10);
			else if(e.getSource() == htmlRadio) filterByType(1);
			else if(e.getSource() == jsRadio) filterByType(2);
			else if(e.getSource() == cssRadio) filterByType(3);
			else if(e.getSource()==imageRadio) filterByType(4);
			else if(e.getSource() == mediaRadio) filterByType(5);
			else if(e.getSource()==otherRadio) filterByType(0);
			else {
				int size = hostRadios.size();
				for (int i = 0; i < size; i++) {
					JRadioButton radio = hostRadios.get(i);
					if (radio == e.getSource()) {
						// 9 marks host filtering. No type radio uses 9 (they use -1, 0 to 5 and
						// 10), so the later refilter can tell a host filter from a type filter.
						currentType = 9;
						selectedHost = hostNames.get(i);
						filterByHost(hostNames.get(i));
						break;
					}
				}
				
				// Both loops run for every event. The source is at most a host radio or a tag
				// radio, so at most one of them matches.
				size = belongTags.size();
				for (int i = 0; i < size; i++) {
					if(tagRadios.get(i) == e.getSource()) {
						if (i == 0) {
							currentTag = "";
						} else {
							currentTag = belongTags.get(i);
						}

						// Per-tag statistics are built lazily, only on the first selection of that
						// tag. The null check keeps rebuildStats from adding every record to the
						// same map twice.
						if (i > 0 && statsByKey.get(currentTag) == null) {
							rebuildStats();
						}

						refreshLabels();
						
						// After a tag change, the previous host or type filter is reapplied under
						// the new tag.
						if (currentType == 9) {
							// 对于host表筛选方法需要单独调用
							filterByHost(selectedHost);
						} else {
							filterByType(currentType);
						}
						
						break;
					}
				}
			}
		}
	}
  	
	public void refreshLabels(){
		// 按当前tag刷新各筛选按钮上的数量
		long count;
		if(currentTag.length() == 0) count = totalCount;
		else count = statsFor("all").get(currentTag).count;

    allRadio.setText(" " + 
  			Resources.bundle.getString("all") + " (" + 
  				count + ")");
    xhrRadio.setText(" " + 
    		Resources.bundle.getString("xhr") + " (" + 
    			countOf("10") + ")");
    htmlRadio.setText(" html" + " (" + countOf("1") + ")");
    jsRadio.setText(" js" + " (" + countOf("2") + ")");
    cssRadio.setText(" css" + " (" + countOf("3") + ")");
    imageRadio.setText(" " + Resources.bundle.getString("image") + " (" + 
    		countOf("4") + ")");
    mediaRadio.setText(" " + Resources.bundle.getString("media") + " (" + 
    		countOf("5") + ")");
    otherRadio.setText(" " + Resources.bundle.getString("other") + " (" + 
    		countOf("0") + ")");
    
    if(hostCounts.size() > 1){
    	int size = hostRadios.size();
    	for(int i=0;i<size;i++){
    		String host = hostNames.get(i);
    		JRadioButton radio=hostRadios.get(i);
    		// Host counts come from the current tag's map, so a host with no records under that
    		// tag shows 0.
    		radio.setText(" " + host + " (" + countOf(host) + ")");
    	}
    }
	}
  	
  	public HashMap<String, TimedSample> statsFor(String key) {
		// A null or empty key selects the "all" map. Other tags return null until rebuildStats has
		// run for them.
		if (key == null || key.length() == 0) {
			key = "all";
		}
		HashMap<String, TimedSample> stats = statsByKey.get(key);
		return stats;
	}
	
	public void rebuildStats(){
		int size = records.size();
		TaskStatistics info;
		for (int i = 0; i < size; i++) {
			info = records.get(i);
			if(info.getBelongT() != null && 
				("," + info.getBelongT() + ",").indexOf("," + currentTag + ",") >= 0){
				addStat(info, String.valueOf(info.getHttpType()), currentTag);
				addStat(info, info.getHost(), currentTag);
			}
		}
	}
	
	public void showDetail(TaskStatistics info) {
		StringBuilder sb=new StringBuilder(500);
		sb.append("<html><body>");
		sb.append(Resources.bundle.getString("selectRowDetail"))
				.append(": ");
		
		if(detailedView){
			if(info.isHTTPs())
				sb.append("https://");
			else
				sb.append("http://");
			sb.append(info.getHost());
		}
		
		sb.append(info.getUrl()).append("<br>");
		if(detailedView){
			if(info.getRCode() == null)//内嵌
				sb.append(Resources.bundle.getString("embedded")).append(", ");
			else
				sb.append(Resources.bundle.getString("resposeCode")).append(" = ")
					.append(info.getRCode()).append(", ");
		}
		// The success share is the success count × 100 / total number. For example, 3 of 4 gives
		// 75.0%, and the failed share is the remainder, 25.0%.
		sb.append(Resources.bundle.getString("success")).append(" % = ")
				.append(percentFormat.format((info.getSuccessNumber() * 100.0) / info.getTotalNumber()))
				.append("%, ");
		sb.append(Resources.bundle.getString("failed")).append(" = ")
				.append(info.getTotalNumber() - info.getSuccessNumber())
				.append(", ");
		sb.append(Resources.bundle.getString("failed")).append(" % = ")
				.append(percentFormat.format(100-(info.getSuccessNumber() * 100.0) / info.getTotalNumber()))
				.append("%, ");
		if(detailedView){
			sb.append(Resources.bundle.getString("recordTime")).append(" = ");
			if(info.getRTTemp() > 0)
				sb.append(ByteFileUtil.formatNumber((long)info.getRTTemp()))
					.append(" " + Resources.bundle.getString("timeMill") + ", ");
			else sb.append("null").append(", ");
		}
		//首屏时间
		sb.append(Resources.bundle.getString("firstBuffer")).append(" = ")
				.append(ByteFileUtil.formatNumber(info.getTotalFirstBufferTime() / 
						(info.getSuccessNumber() == 0 ? 1 : info.getSuccessNumber()) ))
						.append(" " + Resources.bundle.getString("timeMill") + ", ");
		//剩余数据接收时间
		sb.append(Resources.bundle.getString("leftData")).append(" = ")
				.append(ByteFileUtil.formatNumber(info.getTotalLeftReceiveTime() / 
						(info.getSuccessNumber() == 0 ? 1 : info.getSuccessNumber())))
						.append(" " + Resources.bundle.getString("timeMill") + ", ");
		//TCP握手
		sb.append("T" + "CP+TLS+Send").append(" = ")
				.append(ByteFileUtil.formatNumber(info.getTotalTCPTLSTime() / 
						(info.getSuccessNumber() == 0 ? 1 : info.getSuccessNumber())))
						.append(" " + Resources.bundle.getString("timeMill") + ", ");
		//DNS解析
		sb.append("DNS").append(" = ")
				.append(ByteFileUtil.formatNumber(info.getTotalDNSTime() / 
						(info.getSuccessNumber() == 0 ? 1 : info.getSuccessNumber())))
						.append(" " + Resources.bundle.getString("timeMill"));
		sb.append("<br>");

		// Only failure kinds with a positive count are listed.
		if (info.getFailedNumber().size() > 0) {
			int nVal;
			for (Map.Entry<String, Integer> entry : info.getFailedNumber()
					.entrySet()) {
				nVal = entry.getValue();
				if(nVal > 0){
					sb.append(errorText(entry.getKey()));
					sb.append(" = ").append(nVal).append(", ");
				}
			}
		}
		
		detailLabel.setText(sb.toString());
	}
	
	public static String errorText(String key){
		if(key.equals("tcpSyn")){
			return Resources.bundle.getString("errorKeyTCPSyn"); 
		}else if(key.equals("over")){
			return Resources.message(
				"receiveOver2", 
					String.valueOf(MonitorState.overLimit / 1000));
		}else if(key.equals("time")){
			return Resources.bundle.getString("overTime");
		}else if(key.equals("tcp")){
			return Resources.bundle.getString("tcpFail");
		}else if(key.equals("asset")){
			return Resources.bundle.getString("assetFail");
		}else if(key.equals("tls")){
			return Resources.bundle.getString("sslFail");
		}else if(key.equals("serverTcp")){
			return Resources.bundle.getString("serverClose");
		}else if(key.equals("dns")){
			return "DNS";
		}else if(key.equals("other")){
			return Resources.bundle.getString("other");
		}
		
		// Unrecognised keys are shown as they are.
		return key;
	}
	
	/**
	 * Writes a fixed layout: 2 bytes of v, 8 bytes of indexOfRecord, a 2-byte UTF-8 length, the
	 * URL bytes, then six 8-byte fields in parameter order. The total is 60 + URL length bytes,
	 * e.g. a 10-byte URL gives 70, and the stream grows past its initial 44.
	 */
	public static byte[] buildRequest(String url, int v, long indexOfRecord, 
			int nLeftIndex, int nUsedSize, int nRightIndex, 
			int nMaxTime, int nCurrentIndex, int nLastIndex
			)
	{
		try{
			ByteArrayOutputStream baos=new ByteArrayOutputStream(44);
			
			byte[] v_ID=new byte[2];
			ByteFileUtil.putValue(v, 2, v_ID, 0);
			baos.write(v_ID);
			
			byte[] indexByte = new byte[8];
			ByteFileUtil.putValue(indexOfRecord, 8, indexByte, 0);
			baos.write(indexByte);
			byte[] urlByte=url.getBytes("utf-8");
			// The 2-byte buffer and the 8-byte buffer are reused for every field. This works
			// because each write copies the bytes into the stream before the buffer is
			// overwritten.
			ByteFileUtil.putValue(urlByte.length, 2, v_ID, 0);
			//写入长度
			baos.write(v_ID);
			//写入UTF8转码后的数据
			baos.write(urlByte);
			
			ByteFileUtil.putValue(nLeftIndex, 8, indexByte, 0);
			baos.write(indexByte);
			ByteFileUtil.putValue(nUsedSize, 8, indexByte, 0);
			baos.write(indexByte);
			ByteFileUtil.putValue(nRightIndex, 8, indexByte, 0);
			baos.write(indexByte);
			ByteFileUtil.putValue(nMaxTime, 8, indexByte, 0);
			baos.write(indexByte);
			
			ByteFileUtil.putValue(nCurrentIndex, 8, indexByte, 0);
			baos.write(indexByte);
			
			ByteFileUtil.putValue(nLastIndex, 8, indexByte, 0);
			baos.write(indexByte);

			byte[] content=baos.toByteArray();
			baos.close();
			
			return content;
		}catch(Exception e){}
		return null;
	}
	
}
