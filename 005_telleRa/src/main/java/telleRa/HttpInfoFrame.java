/*
 * Main analysis window, laid out by absolute pixel positions inside a scrollable panel: a task
 * selector and a run-time range bar sit on top, with a trend chart, a detail panel and a summary
 * table stacked below. refresh rebuilds the task list from the keys of Settings.lock and picks the
 * first entry. refreshCharts then places each panel below the bottom edge of the one before it.
 * Picking a combo box item or pressing the summary button sets selectedTask and reruns
 * refreshCharts. The button can first copy the range fields into Settings.timeRangeStart and
 * timeRangeEnd and rerun a TaskAnalyzer. Much of the behaviour depends on static state in
 * Settings, ToolConfig and AreaTaskMerger.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * 功能：http分析主窗口
 */
public class HttpInfoFrame extends JFrame implements ItemListener, ActionListener, FocusListener {
	JPanel contentPanel;
	///任务列表控件
	JPanel taskPanel;
	JPanel rangePanel;
	JComboBox taskBox;
	JTextField startField;
	JTextField endField;
	JLabel rangeHint;
	///选择的任务
	public String selectedTask=null;
	///趋势图
	public TaskReportPanel trendPanel;
	///详细图
	public ErrorPanel detailPanel;
	///汇总图
	public UrlPanel totalPanel;
	///请求表格top位置
	int chartTop=0;
	///切换汇总按钮
	public JButton summaryButton;
	///参数
	TaskAnalyzer info;
	/**
	 * A single renderer instance is handed to both the trend panel and the summary table.
	 */
	RightAlignedCellRenderer dataSource = new RightAlignedCellRenderer();
	
	/**
	 * Builds no components, so the layout and refresh methods need the frame built by the other
	 * constructor.
	 */
	public HttpInfoFrame()
	{
	}
	
	/**
	 * Create the frame.
	 */
	public HttpInfoFrame(TaskAnalyzer aInfo) {
		info = aInfo;
		Settings.errorLogCount = ToolConfig.sampleEnd;
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		try 
		{
			// 设置窗口界面
			if (Resources.isWindows)
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			else
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
		} 
		catch(Exception e) { } 
		
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.bundle.getString("httpInfo"));
		sb.append(" -- ");
		sb.append(Resources.bundle.getString("webDetailUsers"));
		sb.append(": ");
		sb.append(Settings.printFirst);
		this.setTitle(sb.toString());
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		contentPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		// With a null layout, every child must be given its bounds or location by hand. The scroll
		// pane follows contentPanel's preferred size, which refreshCharts sets from the bottom of
		// the summary table.
		contentPanel.setLayout(null);
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		///顶部任务部分
		taskPanel = new JPanel();
		taskPanel.setBounds(0, 10, 367, 25);
		contentPanel.add(taskPanel);
		taskPanel.setLayout(null);
		JLabel label1 = new JLabel(Resources.bundle.getString("taskList"));
		label1.setBounds(0, 0, 87, 25);
		taskPanel.add(label1);
		label1.setHorizontalAlignment(SwingConstants.RIGHT);
		taskBox = new JComboBox();
		taskBox.setBounds(93, 0, 268, 25);
		taskPanel.add(taskBox);
		///运行时间轴
		rangePanel = new JPanel();
		((FlowLayout) rangePanel.getLayout()).setVgap(0);
		rangePanel.setBounds(380, 12, 700, 25);
		contentPanel.add(rangePanel);
		JLabel label3 = new JLabel(Resources.bundle.getString("runTimeRange")+":");
		rangePanel.add(label3);
		startField=new JTextField();
		InputFilters.setDigitField(this, startField);
		startField.setText("0");
		rangePanel.add(startField);
		startField.setColumns(10);
		startField.addFocusListener(this);
		///分隔符
		JLabel labelS = new JLabel(" -- ");
		rangePanel.add(labelS);
		endField=new JTextField();
		InputFilters.setDigitField(this, endField);
		rangePanel.add(endField);
		endField.setColumns(10);
		endField.addFocusListener(this);
		///时间单位
		JLabel labelU = new JLabel(Resources.bundle.getString("timeUnit"));
		rangePanel.add(labelU);
		rangeHint = new JLabel("");
		rangePanel.add(rangeHint);
		// Called after the start field holds "0" and before the end field has text, so the first
		// hint shows only the formatted start.
		updateRangeHint();
		rangeHint.setPreferredSize(new Dimension(200, 20));
		summaryButton = new JButton(Resources.bundle.getString("doSummary"));
		summaryButton.setIcon(Resources.dnsIcon2);
		summaryButton.addActionListener(this);
		rangePanel.add(summaryButton);

		//////////中间的请求详细信息部分
		///总体的趋势折线图
		trendPanel = new TaskReportPanel(dataSource, aInfo.pageSize, this, ToolConfig.mainFrame.monitorTree, ToolConfig.mainFrame.treeRoot.root);
		// The trend panel must be built first because the detail panel takes trendPanel.columnWidth.
		this.contentPanel.add(trendPanel);
		///某一次的详细折线图
		detailPanel = new ErrorPanel(aInfo, trendPanel.columnWidth, this, ToolConfig.baseName, ToolConfig.sampleInterval, ToolConfig.mainFrame.monitorTree, ToolConfig.mainFrame.treeRoot.root);
		this.contentPanel.add(detailPanel);
		///汇总数据表格
		totalPanel = new UrlPanel(dataSource, aInfo.pageSize, this, ToolConfig.baseName, ToolConfig.sampleInterval, ToolConfig.mainFrame.monitorTree, ToolConfig.mainFrame.treeRoot.root);
		this.contentPanel.add(totalPanel);
		
		// Outside Windows, the frame is instead sized to the full screen and placed at the origin.
		if(Resources.isWindows)
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		else
		{
			Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
			this.setSize(dm);
			this.setLocation(0, 0);
		}
	}
	///刷新，当参数变更时重新刷新
	public void refresh()
	{
		// Cleared so that the first area or task name added below becomes the selection.
		selectedTask=null;
		///刷新任务列表
		if(Settings.lock.size()>1)
		{
			taskPanel.setVisible(true);
			/////填充任务列表
			String[] orders = sortedTaskNames();
			// The listener is detached while the box is refilled, so removeAllItems and addItem do
			// not trigger itemStateChanged with partial contents.
			taskBox.removeItemListener(this);
			taskBox.removeAllItems();
			// With areas enabled, each name of the form area@rest adds its prefix before the first
			// "@" as an extra item, listed before the full names, and the prefix must be
			// non-empty. For example, "north@t1" and "north@t2" add one item "north". HashSet
			// order decides which area comes first.
			if(DnsServerDialog.enableArea)
			{
				HashSet<String> sets= new HashSet<String>();
				for(int i=0;i<orders.length;i++)
				{
					int idx = orders[i].indexOf("@");
					if(idx>0)
					{ 
						String g = orders[i].substring(0, idx);
						sets.add(g);
					}
				}
				for(String g : sets)
				{
					if(selectedTask==null)
					{
						selectedTask=g;
						AreaTaskMerger.firstArea = selectedTask;
					}
					taskBox.addItem(g);
				}
			}
			for(int i=0;i<orders.length;i++)
			{
				if(selectedTask==null)
					selectedTask = orders[i];
				taskBox.addItem(orders[i]);
			}
			// Index 0 is the same entry that was stored in selectedTask above, so the box and the
			// field agree.
			taskBox.setSelectedIndex(0);
			taskBox.addItemListener(this);
			///调整横向位置
			rangePanel.setLocation(380, 12);
		}
		else
		{
			taskPanel.setVisible(false);
			// With one key, selectedTask becomes that key. With an empty map it stays null.
			Iterator<String> iter = Settings.lock.keySet().iterator();
			while (iter.hasNext()) 
				selectedTask = iter.next();
			rangePanel.setLocation(0, 12);
		}
		///显示
		rangePanel.setVisible(true);
		// Leaves 50 px at the top for the task and range bar.
		chartTop = 50;
		refreshCharts(selectedTask);
		
		///如果是单时间点，则不显示汇总的统计信息和切换按钮
		if(Settings.remoteAnalysis)
		{
			summaryButton.setVisible(false);
			rangePanel.setVisible(false);
		}
	}
	///获取排序后的任务名
	public String[] sortedTaskNames()
	{
		// Keys that match none of the Settings.stringIntegerMap3 names stay null. If keys match several name prefixes,
		// the index runs past the array end; the exception is caught, printed, and the partly
		// filled array is returned.
		String[] orders = new String[Settings.lock.size()];
		try
		{
			int start=0;
			for (String tname : Settings.stringIntegerMap3.keySet()) //按照任务名顺序
			{
				boolean exact = false; 
				if(Settings.lock.containsKey(tname))
				{
					orders[start]=tname;
					start++;
					exact = true;
				}
				for (Map.Entry<String, ?> ent : Settings.lock.entrySet()) //再找以其开头的
				{
					// When a key equals tname exactly, it was already placed above and is skipped
					// here. Every other key starting with tname follows it. For example, names
					// {"a"} and keys {"a","a1","b"} give ["a","a1",null].
					if(ent.getKey().startsWith(tname) && (!exact||!ent.getKey().equals(tname)))
					{
						orders[start]=ent.getKey();
						start++;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return orders;
	}
	///刷新charts
	public void refreshCharts(String pagidx)
	{
		// The trend chart is placed at chartTop and the detail panel 20 px below the trend's
		// bottom. The summary table goes 20 px below whichever of the two is shown last.
		int top=0;
		
		///如果有详细用户数据
		if(Settings.printFirst>0)
		{
			///趋势折线图
			trendPanel.setData(pagidx, chartTop, Settings.itemList, ToolConfig.count3, ToolConfig.baseName);
			///详细请求信息表格
			detailPanel.refresh(pagidx, this.trendPanel.getY()+this.trendPanel.getHeight()+20);
			// When both heights are zero the detail panel has nothing to show, so it is hidden and
			// the table moves up under the trend chart.
			if(detailPanel.agentHeight==0&&detailPanel.failHeight==0)
			{
				top = this.trendPanel.getY()+this.trendPanel.getHeight()+20;
				detailPanel.setVisible(false);
			}
			else
			{
				top = this.detailPanel.getY()+this.detailPanel.getHeight()+20;
				detailPanel.setVisible(true);
			}
		}
		else if(Settings.lock.size()==1)
		{
			///只有1个ep
			taskPanel.setVisible(false);
			rangePanel.setVisible(false);
			// With a single task and no detail data, the bars are hidden and the table starts at
			// the very top.
			top = 0;
		}
		else
			top = this.chartTop;
		
		///汇总请求信息表格
		totalPanel.showUrl(pagidx, top);
		///重置滚动面板大小
		contentPanel.setPreferredSize(new Dimension(this.info.pageSize,totalPanel.getY()+totalPanel.getHeight()+10));
		contentPanel.updateUI();
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		// Acts only when remoteAnalysis is set; otherwise a new selection takes effect when the
		// summary button is pressed. A combo change fires one event for the deselected item and
		// one for the selected item. The comparisons below redraw only when the selection really
		// changes, including to or from null, so the second event does not redraw again.
		// AreaTaskMerger.firstArea is updated before those checks.
		if(e.getSource()==taskBox && Settings.remoteAnalysis)
		{
			String newTask = (String)taskBox.getSelectedItem(); 
			AreaTaskMerger.firstArea = newTask;
			if(selectedTask==null && newTask==null)
				return;
			else if(selectedTask==null && newTask!=null)
			{
				selectedTask = newTask;
				refreshCharts(selectedTask);
			}
			else if(selectedTask!=null && newTask==null)
			{
				selectedTask = newTask;
				refreshCharts(selectedTask);
			}
			else if(!selectedTask.equals(newTask))	
			{
				selectedTask = newTask;
				refreshCharts(selectedTask);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==summaryButton)
		{
			// An empty box leaves the current selectedTask unchanged.
			if(taskBox.getItemCount()>0)
			{
				selectedTask = (String)taskBox.getSelectedItem();
				AreaTaskMerger.firstArea = selectedTask;
			}
			///前提是非单时间点
			if(!Settings.remoteAnalysis&&Settings.printFirst!=0)
			{
				String start = startField.getText();
				if(start.length()>0)
				{
					try
					{
						Settings.timeRangeStart = Integer.valueOf(start);
					}
					catch(Exception e1)
					{
						Settings.timeRangeStart = 0;
					}
				}
				else
					Settings.timeRangeStart = 0;
				///时间段结束
				start = endField.getText();
				if(start.length()>0)
				{
					try
					{
						Settings.timeRangeEnd = Integer.valueOf(start);
					}
					catch(Exception e1)
					{
						Settings.timeRangeEnd = 0;
					}
				}
				else
					Settings.timeRangeEnd = 0;
				///从新加载区间数据，并切换到汇总请求信息
				TaskAnalyzer si = new TaskAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
				si.resetState();
				si.doAnalysis(this, ToolConfig.count3, ToolConfig.indexCache);
			}
			///刷新
			refreshCharts(selectedTask);
		}
	}
	@Override
	public void focusGained(FocusEvent e) 
	{
		// Selecting all text lets typing replace the old value.
		if(e.getSource()==startField)
			startField.selectAll();
		else if(e.getSource()==endField)
			endField.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) 
	{
		// Leaving either field recomputes the hint from both fields.
		if(e.getSource()==startField)
			updateRangeHint();
		else if(e.getSource()==endField)
			updateRangeHint();
	}
	///更新时间段提示
	public void updateRangeHint()
	{
		// Unparsable start text leaves start at 0 but is still formatted, because the text is
		// non-empty.
		String text = startField.getText().trim();
		int start = 0;
		try
		{
			start = Integer.valueOf(text);
		}
		catch(Exception e)
		{
			
		}
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		if(text.length()>0)
			sb.append(ByteFileUtil.formatSeconds(start));
		sb.append(" -- ");
		text = endField.getText().trim();
		if(text.length()>0)
		{
			int endt = 0;
			try
			{

				endt = Integer.valueOf(text);
			}
			catch(Exception e)
			{
				
			}
			// The end is shown only when it is positive and greater than start. For example, start
			// 60 with end 30 shows only the start part.
			if(endt>0&&endt>start)
				sb.append(ByteFileUtil.formatSeconds(endt));
		}
		rangeHint.setText(sb.toString());
	}
	/**
	 * Closing only hides the window. Because super.processWindowEvent is not called, the
	 * EXIT_ON_CLOSE setting and any registered window listeners get no events.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
			setVisible(false);
	}
}
