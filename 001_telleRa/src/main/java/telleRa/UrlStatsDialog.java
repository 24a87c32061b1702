package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

//显示URL详情
public class UrlStatsDialog extends JDialog implements ActionListener, ItemListener
{
	public static final long serialVersionUID = -2587040781009112455L;
	
	//地址列表
	public JTable table;
	
	//地址列表Model
	public KeyedStatsTableModel tableModel;
	
	//关闭按钮
	JButton closeButton;
	
	//排序
	TableRowSorter<KeyedStatsTableModel> sorter;
	
	//选中详情
	JLabel detailLabel;
	
	//选项框
	public JPanel topPanel;
	
	public JPanel filterPanel;
	
	//包括所有
	public JRadioButton allButton;
	
	public JRadioButton xhrButton; // ajax数据
	
	public JRadioButton htmlButton; // html文档
	
	public JRadioButton jsButton; // js脚本文档
	
	public JRadioButton cssButton; // css文档
	
	public JRadioButton imageButton; // 图片
	
	public JRadioButton mediaButton; // 视频audio
	
	public JRadioButton otherButton; // 其他
	
	//所有记录
	ArrayList<TaskStatistics> allRecords = null;
	
	//域名按钮
	public ArrayList<JRadioButton> hostButtons = new ArrayList<JRadioButton>();
	
	//域名
	public ArrayList<String> hostNames = new ArrayList<String>();
	
	//域名计数
	public HashMap<String, Integer> hostCounts = new HashMap<String, Integer>();
	
	//统计：外层键为"all"或事务名，内层键为类型、域名或事务名
	public HashMap<String, HashMap<String, TimedSample>> statsByGroup = new HashMap<String, HashMap<String, TimedSample>>();
	
	//事务名称
	public ArrayList<String> transactionNames = new ArrayList<String>();
	
	//事务按钮
	public ArrayList<JRadioButton> transactionButtons = new ArrayList<JRadioButton>();
	
	//总记录数
	int totalCount = 0;
	
	//当前事务
	public String currentTransaction = "";
	
	//当前类型
	public int currentType = -1;
	
	//当前域名
	public String currentHost = null;
	
	//完成时间
	public long elapsed = 0;
	
	//创建百分比格式
	DecimalFormat percentFormat = new DecimalFormat("######0.0");
	
	//详细
	boolean detailed = true;
	
	//构造函数	
	public UrlStatsDialog(ArrayList<TaskStatistics> urlTime, String testScriptName)
	{
		allRecords = urlTime;
		
		//设置标题："详情"
		setTitle(Resources.bundle.getString("urlDetail") + " -- " + testScriptName);
		
		//显示图标
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		
		//列表
		table = new JTable();
		
		//列表Model
		tableModel = new KeyedStatsTableModel(MonitorState.enabledFlags);
		tableModel.setSelectedKey(testScriptName);
		
		//地址记录数
		int count = urlTime.size();
		
		//记录类型数量统计，hostcount，transaction count
		// The "all" group exists even without records, as the buttons read their counts from it.
		statsByGroup.put("all", new HashMap<String, TimedSample>());
		if (count > 0)
		{
			TaskStatistics record;
			for(int i = 0; i < count; i ++)
			{
				record = (TaskStatistics)urlTime.get(i);
				if(record.getHost() != null)
				{
					Integer countObj = hostCounts.get(record.getHost());
					if (countObj == null)
						hostCounts.put(record.getHost(), 1);
					else
						hostCounts.put(record.getHost(), countObj + 1);
				}
				if(record.getBelongT() != null)
				{
					StringTokenizer st = new StringTokenizer(record.getBelongT(), ",");
					while(st.hasMoreTokens())
					{
						String tempName = st.nextToken();
						if(!transactionNames.contains(tempName))
							transactionNames.add(tempName);
					}
				}
				
				totalCount ++;
				
				//统计
				addStat(record, String.valueOf(record.getHttpType()), "all");
				// Types, hosts and transaction names all share the one "all" inner map. Types are
				// keyed by String.valueOf of the numeric code, which is why the buttons ask for
				// "10", "1" to "5" and "0". A null host is stored under the null key, which
				// HashMap allows.
				addStat(record, record.getHost(), "all");
				
				//按事务名统计
				if (record.getBelongT()!=null && record.getBelongT().length()>0)
				{
					StringTokenizer st = new StringTokenizer(record.getBelongT(), ",");
					while (st.hasMoreTokens())
					{
						addStat(record, st.nextToken(), "all");
					}
				}
			}
		}
		
		//地址列表，设置Model
		table.setModel(tableModel);
		//行高
		table.setRowHeight(21);
		
		//排序
		sorter = new TableRowSorter<KeyedStatsTableModel>(tableModel);
		table.setRowSorter(sorter);
		
		//设置宽度
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(40);
		column.setMinWidth(40);
		
		column = table.getColumnModel().getColumn(1);
		column.setMaxWidth(400);
		column.setMinWidth(200);
		column.setPreferredWidth(300);
		
		column = table.getColumnModel().getColumn(2);
		column.setMaxWidth(200);
		column.setPreferredWidth(120);
		column.setMinWidth(100);
		
		// The model must have at least 11 columns for this call.
		column = table.getColumnModel().getColumn(10);
		column.setMaxWidth(200);
		column.setPreferredWidth(130);
		column.setMinWidth(130);
		
		//内容面板设置
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		//选择模式
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//选项事件
		table.addMouseListener(new MouseAdapter()
        {
		    @Override
            public void mouseClicked(MouseEvent e)
		    {
		    	int row = table.getSelectedRow();
			    // Column 0 is read through the view, so the value follows the current sort order;
			    // it is then used as a 1-based position into tableModel.rows.
			    int rowIndex = ((Integer)table.getValueAt(row, 0)).intValue()-1;
			    TaskStatistics urlTime2 = tableModel.rows.get(rowIndex);
			    
			    //显示这行的内容
			    showDetail(urlTime2);
		    }
        });
		
		//选项框
		topPanel = new JPanel();
		getContentPane().add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout(0, 0));
		
		//过滤选项
		filterPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) filterPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setHgap(20);
		topPanel.add(filterPanel, BorderLayout.NORTH);
		
		allButton = new JRadioButton(" " + Resources.bundle.getString("all") + " (" + totalCount + ")");
		allButton.setSelected(true);
		allButton.addActionListener(this);
		filterPanel.add(allButton);

		xhrButton = new JRadioButton(" " + Resources.bundle.getString("xhr") + " (" + countForType("10") + ")");
		filterPanel.add(xhrButton);
		
		htmlButton = new JRadioButton(" html" + " (" + countForType("1") + ")");
		filterPanel.add(htmlButton);
		
		jsButton = new JRadioButton(" js" + " (" + countForType("2") + ")");
		filterPanel.add(jsButton);
		
		cssButton = new JRadioButton(" css" + " (" + countForType("3") + ")");
		filterPanel.add(cssButton);

		imageButton = new JRadioButton(" " + Resources.bundle.getString("image") + " (" + countForType("4") + ")");
		filterPanel.add(imageButton);

		mediaButton = new JRadioButton(" " + Resources.bundle.getString("media") + " (" + countForType("5") + ")");
		filterPanel.add(mediaButton);

		otherButton = new JRadioButton(" " + Resources.bundle.getString("other") + " (" + countForType("0") + ")");
		filterPanel.add(otherButton);
		
		//选项按钮
		ButtonGroup checkboxGroup = new ButtonGroup();
		checkboxGroup.add(allButton);
		checkboxGroup.add(xhrButton);
		checkboxGroup.add(htmlButton);
		checkboxGroup.add(jsButton);
		checkboxGroup.add(cssButton);
		checkboxGroup.add(imageButton);
		checkboxGroup.add(mediaButton);
		checkboxGroup.add(otherButton);
		
		//按钮点击事件
		allButton.addItemListener(this);
		xhrButton.addItemListener(this);
		htmlButton.addItemListener(this);
		jsButton.addItemListener(this);
		cssButton.addItemListener(this);
		imageButton.addItemListener(this);
		mediaButton.addItemListener(this);
		otherButton.addItemListener(this);
		
		//按域名过滤
		if (hostCounts.size() > 1)
		{
			// Host buttons appear only with at least two distinct non-null hosts. They join
			// checkboxGroup, so a host filter and a type filter never apply together, while
			// transactions use their own group and combine with either.
			JPanel buttonPanel = new JPanel();
			topPanel.add(buttonPanel, BorderLayout.CENTER);
			FlowLayout flowLayoutButton = (FlowLayout) buttonPanel.getLayout();
			flowLayoutButton.setAlignment(FlowLayout.LEFT);
			flowLayoutButton.setHgap(20);
			
			//按数量倒排
			ArrayList<String[]> list = new ArrayList<String[]>();
			for(Map.Entry<String, Integer> entry : hostCounts.entrySet()) 
			{
				String hostName = entry.getKey();
				String hostCount = String.valueOf(entry.getValue());
		        list.add(new String[]{hostName, hostCount});
		    }
			
			Collections.sort(list, new Comparator<String[]>()
			{
				public int compare(String[] obj1, String[] obj2)
				{
					// Sorts by count, largest first; the counts were stored as strings and are
					// parsed back here.
					return Integer.compare(Integer.valueOf(obj2[1]).intValue(), Integer.valueOf(obj1[1]).intValue()); //倒排
                }				
			});
			
			count = list.size();
			for (int i=0; i<count; i++)
			{
				String[] obj = list.get(i);
				String hostName = obj[0];
				String hostCount = obj[1];
				JRadioButton hostButton = new JRadioButton(" " + hostName + " (" + hostCount + ")");
				buttonPanel.add(hostButton);
				hostButton.addItemListener(this);
				checkboxGroup.add(hostButton);
				hostNames.add(hostName);
				hostButtons.add(hostButton);
			}
		}
		
		//显示当前事务的事件，包括所有，在最前面
		transactionNames.add(0, Resources.bundle.getString("all"));
		// The entry inserted just above gets no stats and sits at index 0, so transactionButtons
		// and transactionNames keep matching indexes.
		ButtonGroup transactionCheckboxGroup = new ButtonGroup();
		
		JPanel transactionButtonPanel = new JPanel();
		FlowLayout transactionFlowLayout = (FlowLayout) transactionButtonPanel.getLayout();
		transactionFlowLayout.setAlignment(FlowLayout.LEFT);
		transactionFlowLayout.setHgap(20);
		topPanel.add(transactionButtonPanel, BorderLayout.SOUTH);		
		JLabel tranLabel = new JLabel(Resources.bundle.getString("transactionList"));
		transactionButtonPanel.add(tranLabel);
		
		count = transactionNames.size();
		for (int i=0; i<count; i++)
		{
			String transactionName = transactionNames.get(i);
			
			JRadioButton transactionButton = new JRadioButton(" " + transactionName);
			if (i == 0)
				transactionButton.setSelected(true);
			transactionButtonPanel.add(transactionButton);
			transactionButton.addItemListener(this);
			transactionCheckboxGroup.add(transactionButton);
			transactionButtons.add(transactionButton);
		}
		// Blank label used only as spacing before the per-page text.
		JLabel tranLabel2 = new JLabel("                    ");
		transactionButtonPanel.add(tranLabel2);
		JLabel tranLabel3 = new JLabel(Resources.bundle.getString("transactionPerPage"));
		transactionButtonPanel.add(tranLabel3);
		
		//列表面板
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		//按钮面板
		JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(0, 120));
		buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		FlowLayout flowLayout2 = (FlowLayout) panel.getLayout();
		flowLayout2.setAlignment(FlowLayout.RIGHT);
		flowLayout2.setHgap(15);
		buttonPanel.add(panel, BorderLayout.SOUTH);
		
		//关闭按钮
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		panel.add(closeButton);
		
		//详情标签
		detailLabel = new JLabel("");
		buttonPanel.add(detailLabel, BorderLayout.CENTER);
		
		//每行高度21，计算对话框高度
		int height = urlTime.size() * 21 + 280;
		//脚本计数大于1时隐藏选项面板和部分列
		if (MonitorState.nameToCode.get(testScriptName)!=null && MonitorState.nameToCode.get(testScriptName)>1)
		{
			// Reached only when the script has an entry above 1. Columns 2 and 3 then collapse to
			// zero width, and with detailed false showDetail leaves out scheme, host, response
			// code and record time.
			topPanel.setVisible(false);
			detailed = false;
			height = urlTime.size() * 21 + 210;
			column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(200);//url列，改宽
			column = table.getColumnModel().getColumn(2);
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);				
			column = table.getColumnModel().getColumn(3);
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);	
			
		}
		else if (hostCounts!=null && hostCounts.size()>1)
			height += 30; //加域名分类按钮	
		//检查不要大于最大高度
		int screenHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// Height is clamped between 300 and screen height minus 20; e.g. 10 rows give 210 + 280 =
		// 490 px before clamping, 210 replaces 280 when the top panel is hidden, and host buttons
		// add 30.
		if (height > screenHeight-20)
			height = screenHeight-20;
		if (height < 300)
			height = 300;
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-20, height);

		//设置列表数据
		tableModel.rows = urlTime;	

		// tableModel.rows now holds the same list object as allRecords; lists are swapped by
		// assignment, so the table is refreshed here and after every filter.
		table.updateUI();
		
		//显示第一行
		if (urlTime.size() > 0)
			showDetail(urlTime.get(0));
	}
	
	//统计
	public void addStat(TaskStatistics urlTime, String key, String type)
	{
		HashMap<String, TimedSample> different = statsByGroup.get(type);
		if (different == null)
		{
			different = new HashMap<String, TimedSample>();
			statsByGroup.put(type, different);
		}
		
		TimedSample stat = different.get(key);
		if (stat == null)
		{
			stat = new TimedSample();
			different.put(key, stat);
		}
		
		stat.count += 1;
		// Each call raises count by one and adds (getTotalTime() + getFailTime()) / getTotalNumber()
		// to total, e.g. (900 + 100) / 4 adds 250. Both only accumulate, so adding the same record
		// twice doubles the figures.
		stat.total += (urlTime.getTotalTime()+urlTime.getFailTime())/urlTime.getTotalNumber();
	}
	
	//按钮点击事件
	public void actionPerformed(ActionEvent e)
	{
		//关闭按钮
		if (e.getSource() == closeButton)
		{
			dispose();
		}
	}
	
	//根据类型过滤
	public void filterByType(int type)
	{
		currentType = type;
		
		//all
		if (type == -1 && currentTransaction.length()==0)
		{
			// With no filter at all the table gets a fresh copy, so it stops sharing the list with
			// allRecords, which the constructor handed to the model directly.
			int count = allRecords.size();
			ArrayList<TaskStatistics> records = new ArrayList<TaskStatistics>(count);
			for (int i=0; i<count; i++)
				records.add(allRecords.get(i));
			tableModel.rows = records;
			table.updateUI();
			
			return;
		}
		
		//遍历找到合适类型
		ArrayList<TaskStatistics> records = new ArrayList<TaskStatistics>();
		int count = allRecords.size();
		for (int i=0; i<count; i++)
		{
			TaskStatistics record = allRecords.get(i);
			// Type -1 keeps every type but still applies the transaction filter.
			if ((record.getHttpType() == type || type == -1) && //-1全部，否则类型相同
				(currentTransaction.length() == 0 || record.getBelongT() != null && ("," + record.getBelongT() + ",").indexOf("," + currentTransaction + ",") >= 0))
			{
				records.add(record);
			}
		}
		
		tableModel.rows = records;
		table.updateUI();
	}
	
	//根据域名过滤
	public void filterByHost(String hostName)
	{		
		//遍历找到合适域名
		ArrayList<TaskStatistics> records = new ArrayList<TaskStatistics>();
		int count = allRecords.size();
		for (int i=0; i<count; i++)
		{
			TaskStatistics record = allRecords.get(i);
			// Records whose host is null never appear in a host view.
			if ((currentTransaction.length() == 0 || record.getBelongT() != null && ("," + record.getBelongT() + ",").indexOf("," + currentTransaction + ",") >= 0) && 
				record.getHost()!=null && record.getHost().equals(hostName))
			{
				records.add(record);
			}
		}
		
		tableModel.rows = records;
		table.updateUI();
	}
	
	//指定类型个数
	public int countForType(String type)
	{
		HashMap<String, TimedSample> different = statsFor(currentTransaction);
		
		TimedSample stat = different.get(type);
		if (stat == null)
			return 0;
		return stat.count;
	}
	
	//指定类型所有总个数
	public int statCountAll(String type)
	{
		HashMap<String, TimedSample> different = statsFor("all");
		
		// A missing key yields 1 rather than 0, here and in statTimeAll.
		TimedSample stat = different.get(type);
		if (stat == null)
			return 1;
		return stat.index;
	}
	
	//指定类型在所有记录中的时间
	public long statTimeAll(String type)
	{
		HashMap<String, TimedSample> different = statsFor("all");
		
		TimedSample stat = (TimedSample)different.get(type);
		if (stat == null)
			return 1;
		return stat.total;
	}
	
	//点击按钮
	public void itemStateChanged(ItemEvent e)
	{
		// Inside a ButtonGroup, switching also sends DESELECTED to the previous button; only the
		// newly selected one refilters. Sort keys are cleared before the list is replaced.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			//排序 清除排序
			if (tableModel.rows.size() > 0)
			    sorter.setSortKeys(null);
				
			//选中
			if (e.getSource() == allButton)
			{
				//所有分类
				filterByType(-1);
			}
			else if (e.getSource() == xhrButton)
			{
				filterByType(10);
			}
			else if (e.getSource() == htmlButton)
			{
				filterByType(1);
			}
			else if (e.getSource() == jsButton)
			{
				filterByType(2);
			}
			else if (e.getSource() == cssButton)
			{
				filterByType(3);
			}
			else if (e.getSource() == imageButton)
			{
				filterByType(4);
			}
			else if (e.getSource() == mediaButton)
			{
				filterByType(5);
			}
			else if (e.getSource() == otherButton)
			{
				filterByType(0);
			}
			else
			{
				//按域名
				int count = hostButtons.size();
				for (int i=0; i<count; i++)
				{
					if (hostButtons.get(i) == e.getSource())
					{
						// 9 marks host mode, so a later transaction change reapplies filterByHost
						// with currentHost instead of filterByType.
						currentType = 9;
						currentHost = hostNames.get(i);
						filterByHost(hostNames.get(i));
						
						return;
					}
				}
				
				//事务 某个事务
				count = transactionNames.size();
				for (int i=0; i<count; i++)
				{
					if (transactionButtons.get(i) == e.getSource())
					{
						// Index 0 is the entry inserted before the buttons were built. It maps to
						// the empty string, which statsFor reads as "all" and which the filters
						// match in every record.
						if (i == 0)
							currentTransaction = "";
						else
					    	currentTransaction = transactionNames.get(i);
						
						//统计个数该事务没有统计，但是不要重复统计
						if (i>0 && statsByGroup.get(currentTransaction)==null)
							recomputeStats();
						
						//刷新数量
						refreshLabels();
						
						//重新选择
						if (currentType == 9)
					        filterByHost(currentHost);
						else
							filterByType(currentType);
						
						break;
					}
				}
			}
		}
	}
	
	//刷新按钮上的数量
	public void refreshLabels()
	{
		int count = 0;
		if (currentTransaction.length() == 0)
			count = totalCount;
		else
		{
			
			HashMap<String, TimedSample> different = statsFor("all");
			TimedSample stat = different.get(currentTransaction);
			// Every transaction name past entry 0 came from the same tokens the constructor
			// counted under "all", so this lookup finds an entry.
			count = stat.count;
		}
		
		allButton.setText(" " + Resources.bundle.getString("all") + " (" + count + ")");
		xhrButton.setText(" " + Resources.bundle.getString("xhr") + " (" + countForType("10") + ")");
		htmlButton.setText(" html" + " (" + countForType("1") + ")");
		jsButton.setText(" js" + " (" + countForType("2") + ")");
		cssButton.setText(" css" + " (" + countForType("3") + ")");
		imageButton.setText(" " +  Resources.bundle.getString("image") + " (" + countForType("4") + ")");
		mediaButton.setText(" " +  Resources.bundle.getString("media") + " (" + countForType("5") + ")");
		otherButton.setText(" " +  Resources.bundle.getString("other") + " (" + countForType("0") + ")");
		
		if (hostCounts.size() > 1)
		{
			count = hostButtons.size();
			for (int i=0; i<count; i++)
	    	{
	    		String hostName = hostNames.get(i);
	    		hostButtons.get(i).setText(" " + hostName + " (" + countForType(hostName) + ")");
	    	}
		}
	}
	
	//指定类型（事务或者all），统计列表
	public HashMap<String, TimedSample> statsFor(String countType)
	{
		// null and empty both fall back to the "all" group.
		if (countType == null || countType.length()==0)
			countType = "all";
		return statsByGroup.get(countType);
	}
	
	//重新统计当前事务个数
	public void recomputeStats()
	{
		// Fills the map for currentTransaction with type and host keys; because addStat only
		// accumulates, this must run at most once per transaction.
		int count = allRecords.size();
		for (int i=0; i<count; i++)
		{
			TaskStatistics record = allRecords.get(i);
			// Membership is a whole-name match in the comma-separated list; filterByType and
			// filterByHost use the same test.
			if (record.getBelongT()!=null && ("," + record.getBelongT() + ",").indexOf("," + currentTransaction + ",") >= 0)
			{
				addStat(record, String.valueOf(record.getHttpType()),
						currentTransaction);
				addStat(record, record.getHost(), 
						currentTransaction);
			}
		}
		
	}
	
	//显示记录详情
	public void showDetail(TaskStatistics urlTime)
	{
		long failCount;
		StringBuilder infoStr = new StringBuilder(500);//预先分配
		infoStr.append("<html><body>");
		infoStr.append(Resources.bundle.getString("selectRowDetail")).append(": ");		
		if (detailed == true)
		{
		    if (urlTime.isHTTPs())
			    infoStr.append("https://");
		    else
			    infoStr.append("http://");
		    infoStr.append(urlTime.getHost());
		}
		infoStr.append(urlTime.getUrl());
		infoStr.append("<br>");		
		if (detailed == true)
		{
		    if (urlTime.getRCode() == null)
			    infoStr.append(Resources.bundle.getString("embedded")).append(", ");
		    else
		    	infoStr.append(Resources.bundle.getString("resposeCode")).append(" = ").append(urlTime.getRCode()).append(", ");
		}		
		// Percentages are success * 100 / total with one decimal, e.g. 9 of 12 shows 75.0 and the
		// failed share 25.0.
		infoStr.append(Resources.bundle.getString("success")).append(" % = ").append(percentFormat.format(urlTime.getSuccessNumber() * 100.0d / urlTime.getTotalNumber())).append("%").append(", ");
		infoStr.append(Resources.bundle.getString("failed")).append(" = ").append(urlTime.getTotalNumber() - urlTime.getSuccessNumber()).append(", ");
		infoStr.append(Resources.bundle.getString("failed")).append(" % = ").append(percentFormat.format(100.0d - urlTime.getSuccessNumber() * 100.0d / urlTime.getTotalNumber())).append("%").append(", ");
		if (detailed == true)
		{
			infoStr.append(Resources.bundle.getString("recordTime")).append(" = ");			
			// A non-positive time is shown as the text null.
			if (urlTime.getRTTemp() > 0)
				infoStr.append(urlTime.getRTTemp()).append(" ms, ");
			else
				infoStr.append("null").append(", ");
		}
		
		failCount = urlTime.getTotalNumber() - urlTime.getSuccessNumber();
		
		// A zero failure count is replaced by 1 so these divisions cannot fail; otherwise each
		// total is averaged over failures, e.g. 300 ms over 3 failures shows 100 ms.
		infoStr.append(Resources.bundle.getString("firstBuffer")).append(" = ").append(urlTime.getFailFirstBufferTime()/(failCount==0 ? 1 : failCount)).append(" ms, ");
		infoStr.append(Resources.bundle.getString("leftData")).append(" = ").append(urlTime.getFailLeftReceiveTime()/(failCount==0 ? 1 : failCount)).append(" ms, ");
		infoStr.append("TCP+TLS+Send").append(" = ").append(urlTime.getFailTCPTLSTime()/(failCount==0 ? 1 : failCount)).append(" ms, ");
		infoStr.append("DNS").append(" = ").append(urlTime.getFailDNSTime()/(failCount==0 ? 1 : failCount)).append(" ms");		
		infoStr.append("<br>");
		
		//加百分比时间
		int perCount = 0;
		// Five passes with j = 0, 2, 4, 6, 8 give perCount 10, 20, 30, 40, 50, so getPercentTime()
		// must hold at least 10 entries; for j = 4 it prints "70%" with entry 4 and "30" with
		// entry 5.
		for (int j=0; j<10; j+=2)
		{
			perCount = 10 + j*5;
			infoStr.append(100-perCount).append("% ").append(Resources.bundle.getString("timeDes"));
			infoStr.append(" = ").append(urlTime.getPercentTime()[j]).append(" ms, ");
			infoStr.append(perCount).append(" ").append(Resources.bundle.getString("timeDes"));
			infoStr.append(" = ").append(urlTime.getPercentTime()[j+1]).append(" ms, ");
		}
		infoStr.append("<br>");
		
		String failKeyStr = null;
		//写入错误描述
		if (urlTime.getFailedNumber().size() > 0)
		{
			for(HashMap.Entry<String,Integer> entry : urlTime.getFailedNumber().entrySet()) //遍历HashMap中的所有键值对
			{
				// Failure kinds with a zero count are left out.
				if (entry.getValue() > 0)
				{
				    failKeyStr = failKeyText(entry.getKey());
					infoStr.append(failKeyStr);
				    infoStr.append(" = ").append(entry.getValue()).append(", ");
				}
			}
		}

		detailLabel.setText(infoStr.toString());
	}
	
	//错误键对应的描述
	public static String failKeyText(String failKey)
	{
		// Unknown keys are shown as the raw key; "over" passes MonitorState.overLimit divided by
		// 1000 into its message.
		if (failKey.equals("tcpSyn"))
			return Resources.bundle.getString("errorKeyTCPSyn");
		else if (failKey.equals("over"))
			return Resources.message("receiveOver2", String.valueOf(MonitorState.overLimit/1000));
		else if (failKey.equals("time"))
			return Resources.bundle.getString("overTime");
		else if (failKey.equals("tcp"))
			return Resources.bundle.getString("tcpFail");
		else if (failKey.equals("asset"))
			return Resources.bundle.getString("assetFail");
		else if (failKey.equals("tls"))
			return Resources.bundle.getString("sslFail");
		else if (failKey.equals("dns"))
			return "DNS";
		else if (failKey.equals("serverTcp"))
			return Resources.bundle.getString("serverClose");
		else if (failKey.equals("other"))
			return Resources.bundle.getString("other");
		else
			return failKey;
	}	
}
