/*
 * Builds a dialog that lists TaskStatistics records in a sortable table and lets the user narrow
 * them with radio buttons by HTTP type, by host and by transaction tag. The constructor makes one
 * pass over the records. It counts hosts, collects tag names and fills statGroups, which maps a
 * group name ("all" or a tag) to LogCursor counters keyed by type code or host. Button labels read
 * their counts from statGroups through countOf. Selecting a button calls itemStateChanged, which
 * stores the chosen type, host or tag in fields and replaces model.rows with a filtered copy of
 * allRecords. Groups for single tags are built only when a tag is first chosen, and clicking a row
 * shows that record's details as HTML below the table.
 */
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
import java.util.Iterator;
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

/** Shows the recorded requests for one key; allows filtering by content type,
 * by host and by transaction. */
public class RequestListDialog extends JDialog implements ActionListener, ItemListener
{
	public static final long serialVersionUID = -2587040781009112455L;
	
	public JTable table;
	public HostStatTableModel model;
	JButton closeButton;
	TableRowSorter<HostStatTableModel> sorter;
	JLabel detailLabel;
	
	public JPanel topPanel;
	public JPanel typePanel;
	public JRadioButton allButton;
	public JRadioButton xhrButton;
	public JRadioButton htmlButton;
	public JRadioButton jsButton;
	public JRadioButton cssButton;
	public JRadioButton imageButton;
	public JRadioButton mediaButton;
	public JRadioButton otherButton;
	
	/**
	 * The full record list as passed in; every filter rebuilds model.rows from it, so filters
	 * never narrow an already filtered list.
	 */
	ArrayList<TaskStatistics> allRecords=null;
	/**
	 * hostButtons and hostNames are parallel by index; hostCounts counts records per non-null host
	 * and decides whether the host row appears.
	 */
	public ArrayList<JRadioButton> hostButtons=new ArrayList<JRadioButton>(); 
	public ArrayList<String> hostNames=new ArrayList<String>(); 
	public HashMap<String,Integer> hostCounts=new HashMap<String,Integer>();
	
	/**
	 * Outer key is "all" or a tag name; the inner map mixes type codes as decimal strings ("1",
	 * "10") and host names as keys.
	 */
	public HashMap<String, HashMap<String,LogCursor>> statGroups=new HashMap<String, HashMap<String,LogCursor>>(); 
	
	/**
	 * Index 0 is later taken by the "all" label, so real tag names sit at 1..n, parallel to
	 * tagButtons.
	 */
	public ArrayList<String> tagNames=new ArrayList<String>();
	public ArrayList<JRadioButton> tagButtons=new ArrayList<JRadioButton>();
	int totalCount=0;
	
	/**
	 * An empty currentTag means no tag filter; currentType -1 means any type, and 9 marks that a
	 * host filter is active, with the host in selectedHost.
	 */
	public String currentTag="";
	public int currentType=-1;
	public String selectedHost=null;
	
	public long unusedTime=0;
	DecimalFormat percentFormat=new DecimalFormat("######0.0");
	
	/**
	 * Set to false in compact mode, where showDetail leaves out scheme, host, response code and
	 * record time.
	 */
	boolean fullDetail=true;
	
	
	/**
	 * title is used three ways: in the window title, as the model's host filter, and as the lookup
	 * key in Settings.stringIntegerMap for compact mode.
	 */
	public RequestListDialog(ArrayList<TaskStatistics> rcList,String title)
	{
		
		final HostStatTableModel urlModel;
		final JPanel bottomButtonPanel;
		FlowLayout flowLayout_1;
		
		allRecords=rcList;
		
		this.setTitle(Resources.bundle.getString("urlDetail")+" -- "+title);
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));

		table = new JTable();
		urlModel=new HostStatTableModel(Settings.flagsByName);
		urlModel.setHostFilter(title);
		model=urlModel;

		int size=rcList.size();
		
		String contentTag;
		
		// The "all" group exists even without records, as the buttons read their counts from it.
		statGroups.put("all",new HashMap<String,LogCursor>());
		if(size>0)
		{
			TaskStatistics rc;
			
			for (int i = 0; i < size; i++)
			{
				rc=rcList.get(i);
				
				// Null hosts are not counted here, but the tally below still stores them under a
				// null key in the "all" group.
				if(rc.getHost()!=null)
				{
					Integer v=hostCounts.get(rc.getHost());
					if(v==null)
						hostCounts.put(rc.getHost(), 1);
					else
						hostCounts.put(rc.getHost(), v+1);
				}
				// Tags are comma-separated; names are kept in first-seen order without duplicates.
				if(rc.getBelongT()!=null)
				{
					StringTokenizer tokenizer=new StringTokenizer(rc.getBelongT(),",");
					while(tokenizer.hasMoreTokens())
					{
						contentTag=tokenizer.nextToken();
						if(tagNames.contains(contentTag)==false)
							tagNames.add(contentTag);						
					}
				}
				totalCount++;
				
				// The type is stored as its decimal string, so type 10 is counted under "10",
				// which is what countOf("10") reads.
				accumulateStat(rc,String.valueOf(rc.getHttpType()),"all");
				accumulateStat(rc,rc.getHost(),"all");
				
				// Tags are tallied into the "all" group as well, which is where refreshLabels
				// reads a tag's total record count.
				if(rc.getBelongT()!=null && rc.getBelongT().length()>0)
				{
					StringTokenizer tokenizer=new StringTokenizer(rc.getBelongT(),",");
					while(tokenizer.hasMoreTokens())
						accumulateStat(rc,tokenizer.nextToken(),"all");					
				}				
			}
		}
		

		table.setModel(urlModel);
		table.setRowHeight(21);
		sorter = new TableRowSorter<HostStatTableModel>(urlModel);
		table.setRowSorter(sorter);
		
		// Column indexes follow the model built from Settings.flagsByName, which needs at least 11 columns.
		// Column 0 is held at exactly 40 px.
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

		column = table.getColumnModel().getColumn(10);
		column.setMaxWidth(200);
		column.setPreferredWidth(130);
		column.setMinWidth(130);
		
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The value in column 0 is taken as a 1-based position in model.rows; getValueAt converts
		// the view row to the model row, so sorting does not change which record is shown.
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row=table.getSelectedRow();
				int index=(int)table.getValueAt(row, 0);
				index--;
				TaskStatistics rcd=model.rows.get(index);
				showDetail(rcd);
			}
		});
		
		topPanel=new JPanel();
		getContentPane().add(topPanel,BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout(0, 0));
		
		typePanel=new JPanel();
		FlowLayout topFlow=(FlowLayout) typePanel.getLayout();
		topFlow.setAlignment(FlowLayout.LEFT);
		topFlow.setHgap(20);
		topPanel.add(typePanel,BorderLayout.NORTH);
		
		allButton=new JRadioButton(" "+Resources.bundle.getString("all")+" ("+totalCount+")");
		allButton.setSelected(true);
		allButton.addActionListener(this);
		typePanel.add(allButton);
		
		// At this point currentTag is empty, so countOf reads the "all" group.
		xhrButton=new JRadioButton(" "+Resources.bundle.getString("xhr")+" ("+countOf("10")+")");
		typePanel.add(xhrButton);
		htmlButton=new JRadioButton(" html ("+countOf("1")+")");
		typePanel.add(htmlButton);
		jsButton=new JRadioButton(" js ("+countOf("2")+")");
		typePanel.add(jsButton);
		cssButton=new JRadioButton(" css ("+countOf("3")+")");
		typePanel.add(cssButton);
		imageButton=new JRadioButton(" "+Resources.bundle.getString("image")+" ("+countOf("4")+")");
		typePanel.add(imageButton);
		mediaButton=new JRadioButton(" "+Resources.bundle.getString("media")+" ("+countOf("5")+")");
		typePanel.add(mediaButton);
		otherButton=new JRadioButton(" "+Resources.bundle.getString("other")+" ("+countOf("0")+")");
		typePanel.add(otherButton);

		// Host buttons are added to this same group later, so picking a host clears the type
		// choice and picking a type clears the host.
		ButtonGroup typeGroup=new ButtonGroup();
		typeGroup.add(allButton);
		typeGroup.add(xhrButton);
		typeGroup.add(htmlButton);
		typeGroup.add(jsButton);
		typeGroup.add(cssButton);
		typeGroup.add(imageButton);
		typeGroup.add(mediaButton);
		typeGroup.add(otherButton);
		
		allButton.addItemListener(this);
		xhrButton.addItemListener(this);
		htmlButton.addItemListener(this);
		jsButton.addItemListener(this);
		cssButton.addItemListener(this);
		imageButton.addItemListener(this);
		mediaButton.addItemListener(this);
		otherButton.addItemListener(this);

		//create host buttons
		if(hostCounts.size()>1)
		{
			JPanel hostPanel=new JPanel();
			topPanel.add(hostPanel,BorderLayout.CENTER);
			FlowLayout flowLayout=(FlowLayout) hostPanel.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(20);
			
			ArrayList<String[]> hostArray=new ArrayList<String[]>();
	        Iterator<Map.Entry<String, Integer>> iter=hostCounts.entrySet().iterator();
	        while(iter.hasNext()) {
	            Map.Entry<String, Integer> entry = iter.next();
	            String[] obj=new String[2];
	            obj[0]=entry.getKey();
	            obj[1]=String.valueOf(entry.getValue());
	            hostArray.add(obj);
	        }
			// Sorts by record count, largest first; counts are parsed back from the strings. For
			// example, {a=3, b=7} puts b before a, and ties keep the HashMap's iteration order
			// because the sort is stable.
			Collections.sort(hostArray, new Comparator<String[]>()
			{
				public int compare(String[] o1, String[] o2)
				{
					return Integer.compare(Integer.valueOf(o2[1]), Integer.valueOf(o1[1]));
				}
			});
	        
	        JRadioButton hostButton;
	        String[] hostE;
	        for(int i=0;i<hostArray.size();i++)
	        {
	        	hostE=hostArray.get(i);
				hostButton=new JRadioButton(" "+hostE[0]+" ("+hostE[1]+")");
				hostPanel.add(hostButton);
				hostButton.addItemListener(this);
				typeGroup.add(hostButton);
				hostButtons.add(hostButton);
				hostNames.add(hostE[0]);
	        }
		}
		
		// Inserting the "all" label at index 0 lines real tags up with the tag buttons, and
		// itemStateChanged treats index 0 as "no tag".
		tagNames.add(0, Resources.bundle.getString("all"));
		
		ButtonGroup tagGroup=new ButtonGroup();
		
		JPanel tagPanel=new JPanel();
		flowLayout_1 = (FlowLayout) tagPanel.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		flowLayout_1.setHgap(20);
		topPanel.add(tagPanel,BorderLayout.SOUTH);
		tagPanel.add(new JLabel(Resources.bundle.getString("transactionList")));
		
		JRadioButton tagButton;
		for(int i=0;i<tagNames.size();i++)
		{
			tagButton=new JRadioButton(" "+tagNames.get(i));
			// The first tag button starts selected to match the empty currentTag.
			if(i==0)
				tagButton.setSelected(true);
			tagPanel.add(tagButton);
			tagButton.addItemListener(this);
			tagGroup.add(tagButton);
			tagButtons.add(tagButton);
		}
		
		tagPanel.add(new JLabel("                    "));
		tagPanel.add(new JLabel(Resources.bundle.getString("transactionPerPage")));
		
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		bottomButtonPanel = new JPanel();
		bottomButtonPanel.setPreferredSize(new Dimension(0, 120));
		bottomButtonPanel.setBorder(new EmptyBorder(10,10,10,10));
		getContentPane().add(bottomButtonPanel, BorderLayout.SOUTH);
		bottomButtonPanel.setLayout(new BorderLayout(0, 0));

		final JPanel buttonPane = new JPanel();
		flowLayout_1 = (FlowLayout) buttonPane.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		flowLayout_1.setHgap(15);
		bottomButtonPanel.add(buttonPane, BorderLayout.SOUTH);
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		buttonPane.add(closeButton);

		detailLabel = new JLabel("");
		bottomButtonPanel.add(detailLabel, BorderLayout.CENTER);

		// Each row adds 21 px, matching the row height; for example, 10 records give 490, plus 30
		// when the host row is shown.
		int height=280+size*21;
		
		// An entry above 1 for this title switches to compact mode: the filter panel is hidden,
		// details are shortened, and columns 2 and 3 are collapsed to zero width.
		if(Settings.stringIntegerMap.get(title)==null || Settings.stringIntegerMap.get(title)<=1)
		{
			if(hostCounts==null || hostCounts.size()<=1)
			{
			}
			else
				height+=30;
		}
		else
		{
			topPanel.setVisible(false);

			fullDetail=false;
			height=210+size*(Resources.isWindows?21:Settings.defaultTimeout);

			column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(200);

			column = table.getColumnModel().getColumn(2);
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
			
			column = table.getColumnModel().getColumn(3);
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);
		}
		
		// Clamps to the screen height minus 20, then raises to at least 300; the minimum wins on a
		// very short screen.
		int maxWindowHeight=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-20;
		if(height>maxWindowHeight)
			height=maxWindowHeight;
		if(height<300)
			height=300;
		
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-20, height);
		
		//fill table model
		urlModel.rows=rcList;
		
		table.updateUI();
		// Fills the detail label from the first record so it is not empty when records exist.
		if(size>0)
			showDetail(rcList.get(0));
	}
	
	/**
	 * Adds one record to the stat for the given key in the given tag group, creating both maps on
	 * first use. offset holds a running sum of per-attempt times. For example, (900+100)/4
	 * adds 250.
	 */
	public void accumulateStat(TaskStatistics rc,String host,String tagName)
	{
		HashMap<String,LogCursor> map=statGroups.get(tagName);
		if(map==null)
		{
			map=new HashMap<String,LogCursor>();
			statGroups.put(tagName, map);
		}
		LogCursor stat=map.get(host);
		if(stat==null)
		{
			stat=new LogCursor();
			map.put(host, stat);
		}
		// count feeds countOf and refreshLabels; offset is what totalTimeOf returns.
		stat.count++;
		stat.offset+=(rc.getTotalTime()+rc.getFailTime())/rc.getTotalNumber();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// allButton also sends action events here; they are ignored because filtering runs from
		// itemStateChanged.
		if (e.getSource() == closeButton)
			this.dispose();
	}
	
	/**
	 * Stores the type so a later tag change can re-apply it; -1 accepts any type, and the current
	 * tag is applied together with the type.
	 */
	public void filterByType(int type)
	{
		currentType=type;
		// With neither a type nor a tag filter, the rows become a plain copy of allRecords in
		// their original order.
		if(type==-1 && currentTag.length()==0)
		{
			int totalCount=allRecords.size();
			ArrayList<TaskStatistics> finalList=new ArrayList<TaskStatistics>(totalCount);
			for(int i=0;i<totalCount;i++)
				finalList.add(allRecords.get(i));
			model.rows=finalList;
			table.updateUI();
			
			return;
		}
		
		ArrayList<TaskStatistics> filterDatas=new ArrayList<TaskStatistics>();
		TaskStatistics record;
		int size=allRecords.size();	
		
		for (int i=0;i<size;i++)
		{
			record=allRecords.get(i);
			
			// An empty currentTag matches every record; another tag must be a whole name in the list.
			if((record.getHttpType()==type || type==-1) && (currentTag.length()==0 || record.getBelongT()!=null && (","+record.getBelongT()+",").indexOf(","+currentTag+",")>=0))
				filterDatas.add(record);
		}

		model.rows=filterDatas;
		table.updateUI();
	}
	
	/**
	 * Applies the current tag plus an exact host match and ignores currentType; records with a
	 * null host never match.
	 */
	public void filterByHost(String host)
	{
		ArrayList<TaskStatistics> filterDatas=new ArrayList<TaskStatistics>();
		TaskStatistics record;
		int size=allRecords.size();	
		
		for (int i=0;i<size;i++)
		{
			record=allRecords.get(i);
			
			// Wrapping in commas keeps partial names from matching; for example, tag "ab" finds
			// ",ab," in ",ab,c," but not in ",xab,c,".
			if((currentTag.length()==0 || record.getBelongT()!=null && (","+record.getBelongT()+",").indexOf(","+currentTag+",")>=0) && record.getHost()!=null && record.getHost().equals(host))
				filterDatas.add(record);
		}

		model.rows=filterDatas;
		table.updateUI();
	}
	
	/**
	 * Reads the group for the current tag, so counts become per-tag after a tag change; a missing
	 * key gives 0. The group must already exist, which is why itemStateChanged builds it before
	 * refreshing labels.
	 */
	public int countOf(String key)
	{
		HashMap<String,LogCursor> statMap=statsFor(currentTag);
		LogCursor stat=statMap.get(key);
		if(stat==null)
			return 0;
		
		return stat.count;
	}

	/**
	 * Unlike countOf, this reads the "all" group whatever tag is current, and it gives 1 rather
	 * than 0 for an unknown host.
	 */
	public int numberOf(String host)
	{
		HashMap<String,LogCursor> statMap=statsFor("all");
		LogCursor stat=statMap.get(host);
		if(stat==null)
			return 1;
		
		return stat.index;
	}
	
	/**
	 * Same lookup as numberOf, also giving 1 for an unknown host.
	 */
	public long totalTimeOf(String host)
	{
		HashMap<String,LogCursor> statMap=statsFor("all");
		LogCursor stat=statMap.get(host);
		if(stat==null)
			return 1;
		
		return stat.offset;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// A ButtonGroup also fires DESELECTED for the button it turns off; only the newly selected
		// button is acted on.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			// Clears sorting so the filtered rows appear in the order of allRecords.
			if(model.rows.size()>0)
				sorter.setSortKeys(null);
			
			// Type codes match the keys used for the button counts: all -1, xhr 10, html 1, js 2,
			// css 3, image 4, media 5, other 0.
			if(e.getSource()==allButton)
			{
				filterByType(-1);
			}
			else if(e.getSource()==xhrButton)
			{
				filterByType(10);
			}
			else if(e.getSource()==htmlButton)
			{
				filterByType(1);
			}
			else if(e.getSource()==jsButton)
			{
				filterByType(2);
			}
			else if(e.getSource()==cssButton)
			{
				filterByType(3);
			}
			else if(e.getSource()==imageButton)
			{
				filterByType(4);
			}
			else if(e.getSource()==mediaButton)
			{
				filterByType(5);
			}
			else if(e.getSource()==otherButton)
			{
				filterByType(0);
			}
			else
			{
				for(int i=0;i<hostButtons.size();i++)
				{
					if(hostButtons.get(i)==e.getSource())
					{
						// 9 is the marker that later makes a tag change call filterByHost instead
						// of filterByType.
						currentType=9;
						selectedHost=hostNames.get(i);
						filterByHost(hostNames.get(i));
						return;
					}
				}
				
				for(int i=0;i<tagNames.size();i++)
				{
					if(tagButtons.get(i)==e.getSource())
					{
						if(i==0)
							currentTag="";
						else
							currentTag=tagNames.get(i);
						
						// A tag's group is built once, on first selection; after that statGroups
						// holds it and later selections reuse it.
						if(i>0)
						{
							HashMap<String,LogCursor> statList=statGroups.get(currentTag);
							if(statList==null)
								rebuildStats();
						}
						
						// Labels are refreshed before the rows so both reflect the new tag.
						refreshLabels();
						
						// Re-applies whichever filter was last active under the new tag.
						if(currentType==9)
							filterByHost(selectedHost);
						else
							filterByType(currentType);
							
						return;
					}
				}
				
				return;
			}
		}
	}
	
	public void refreshLabels()
	{
		int count=0;
		
		// Without a tag the "all" count is the number of records; with a tag it is that tag's
		// tally in the "all" group.
		if(currentTag.length()==0)
			count=totalCount;
		else
		{
			HashMap<String,LogCursor> map=statsFor("all");
			LogCursor stat=map.get(currentTag);
			count=stat.count;
		}
		allButton.setText(" "+Resources.bundle.getString("all")+" ("+count+")");
		xhrButton.setText(" "+Resources.bundle.getString("xhr")+" ("+countOf("10")+")");
		htmlButton.setText(" html ("+countOf("1")+")");
		jsButton.setText(" js ("+countOf("2")+")");
		cssButton.setText(" css ("+countOf("3")+")");
		imageButton.setText(" "+Resources.bundle.getString("image")+" ("+countOf("4")+")");
		mediaButton.setText(" "+Resources.bundle.getString("media")+" ("+countOf("5")+")");
		otherButton.setText(" "+Resources.bundle.getString("other")+" ("+countOf("0")+")");
		
		
		if(hostCounts.size()>1)
		{
			String hostStr;
			int size=hostButtons.size();
			for(int i=0;i<size;i++)
			{
				hostStr=hostNames.get(i);
				// Host and type keys share one map, so countOf(host) gives the host's records
				// under the current tag, and 0 if it has none there.
				hostButtons.get(i).setText(" "+hostStr+" ("+countOf(hostStr)+")");
			}
		}
	}
	
	/**
	 * A null or empty name means the "all" group; a tag that has not been built yet returns null.
	 */
	public HashMap<String,LogCursor> statsFor(String tagName)
	{
		if(tagName==null || tagName.length()==0)
			tagName="all";
		HashMap<String,LogCursor> statMap=statGroups.get(tagName);
		return statMap;
	}
	
	/**
	 * Fills the group for currentTag with type and host tallies only, using the same whole-name
	 * match as the filters. A second call for the same tag would add every record again, so it is
	 * called only when the group is missing.
	 */
	public void rebuildStats()
	{
		int size=allRecords.size();
		TaskStatistics rc;
		for(int i=0;i<size;i++)
		{
			rc=allRecords.get(i);
			if(rc.getBelongT()!=null && (","+rc.getBelongT()+",").indexOf(","+currentTag+",")>=0)
			{
				accumulateStat(rc,String.valueOf(rc.getHttpType()),currentTag);
				accumulateStat(rc,rc.getHost(),currentTag);
			}
		}
	}
	
	public void showDetail(TaskStatistics rcd)
	{
		final StringBuilder detail=new StringBuilder(500);
		// The text is wrapped in HTML so the JLabel honours the <br> line breaks.
		detail.append("<html><body>");
		
		detail.append(Resources.bundle.getString("selectRowDetail")).append(": ");
		
		if(fullDetail)
		{
			if(rcd.isHTTPs())
				detail.append("https://");
			else
				detail.append("http://");

			detail.append(rcd.getHost());
		}
		
		detail.append(rcd.getUrl());
		detail.append("<br>");
		if(fullDetail)
		{
			// A null response code is shown as the "embedded" text instead of a code.
			if(rcd.getRCode()==null)
				detail.append(Resources.bundle.getString("embedded")).append(", ");
			else
				detail.append(Resources.bundle.getString("resposeCode")).append(" = ").append(rcd.getRCode()).append(", ");
		}
		// For example, 9 successes out of 10 give "90.0%", failed = 1 and failed % = "10.0%".
		detail.append(Resources.bundle.getString("success")).append(" % = ").append(percentFormat.format(100.0*rcd.getSuccessNumber()/rcd.getTotalNumber())).append("%, ");
		detail.append(Resources.bundle.getString("failed")).append(" = ").append(rcd.getTotalNumber()-rcd.getSuccessNumber()).append(", ");
		detail.append(Resources.bundle.getString("failed")).append(" % = ").append(percentFormat.format(100.0-100.0*rcd.getSuccessNumber()/rcd.getTotalNumber())).append("%, ");
		
		if(fullDetail)
		{
			detail.append(Resources.bundle.getString("recordTime")).append(" = ");
			if(rcd.getRTTemp()>0)
				detail.append(rcd.getRTTemp()).append(" ms, ");
			else
				detail.append("null, ");
		}
		
		// Failure timings are averaged over failed attempts, and a zero failure count divides by
		// 1; for example, 300 ms over 2 failures shows 150.
		long failNumber=rcd.getTotalNumber()-rcd.getSuccessNumber();
		detail.append(Resources.bundle.getString("firstBuffer")).append(" = ").append(rcd.getFailFirstBufferTime()/(failNumber==0? 1 : failNumber)).append(" ms, ");
		detail.append(Resources.bundle.getString("leftData")).append(" = ").append(rcd.getFailLeftReceiveTime()/(failNumber==0? 1 : failNumber)).append(" ms, ");
		detail.append("TCP+TLS+Send").append(" = ").append(rcd.getFailTCPTLSTime()/(failNumber==0? 1 : failNumber)).append(" ms, ");
		detail.append("DNS").append(" = ").append(rcd.getFailDNSTime()/(failNumber==0? 1 : failNumber)).append(" ms");
		
		detail.append("<br>");
		// i runs 0, 2, 4, 6, 8 and pairs entries i and i+1, so the loop reads ten percent-time
		// entries; for example, i=2 gives percent 20, labelled "80%" for entry 2 and "20" for
		// entry 3.
		for(int i=0;i<10;i+=2)
		{
			int percent=10+i*5;
			detail.append(100-percent).append("% ").append(Resources.bundle.getString("timeDes"));
			detail.append(" = ").append(rcd.getPercentTime()[i]).append(" ms, ");
			detail.append(percent).append(" ").append(Resources.bundle.getString("timeDes"));
			detail.append(" = ").append(rcd.getPercentTime()[i+1]).append(" ms, ");
		}
		
		detail.append("<br>");
		// Lists only failure kinds with a positive count, in the map's iteration order, translated
		// by failKeyText.
		if(rcd.getFailedNumber().size()>0)
		{
	        Iterator<Map.Entry<String, Integer>> iter=rcd.getFailedNumber().entrySet().iterator();
	        while(iter.hasNext())
	        {
	            Map.Entry<String, Integer> entry = iter.next();
	            if(entry.getValue()>0)
	            {
	    			detail.append(failKeyText(entry.getKey()));
	    			detail.append(" = ").append(entry.getValue()).append(", ");
	            }
	        }
		}

		detailLabel.setText(detail.toString());
	}
	
	/**
	 * Maps known failure keys to localized text, with "over" including
	 * Settings.overConfigSecond/1000; unknown keys are returned as they are.
	 */
	public static String failKeyText(String key)
	{
		if(key.equals("tcpSyn"))
			return Resources.bundle.getString("errorKeyTCPSyn");
		if(key.equals("over"))
			return Resources.message("receiveOver2", String.valueOf(Settings.overConfigSecond/1000));
		if(key.equals("time"))
			return Resources.bundle.getString("overTime");
		if(key.equals("tcp"))
			return Resources.bundle.getString("tcpFail");
		if(key.equals("asset"))
			return Resources.bundle.getString("assetFail");
		if(key.equals("tls"))
			return Resources.bundle.getString("sslFail");
		if(key.equals("dns"))
			return "DNS";
		if(key.equals("serverTcp"))
			return Resources.bundle.getString("serverClose");
		if(key.equals("other"))
			return Resources.bundle.getString("other");
		return key;
	}
}
