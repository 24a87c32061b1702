/*
 * Lets the user choose which resource items a selected monitor agent watches. The resource tree on
 * the left fills the monitor list for the chosen leaf. The add button turns that leaf and monitor
 * into an ItemNode under the agent node in the shared monitor tree model, and the item table shows
 * that agent's children. Tree selections do nothing until setResource has been called, because the
 * tree listener ignores events while no agent is selected. Deleted items are kept in removedItems
 * under agent name plus key, so adding the same key again reinserts the stored node.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ResourcesPanel extends JPanel implements ActionListener, KeyListener
{
	AgentListDialog frame;
	MonitorTree tree;
	DefaultTreeModel treeModel;
	
	JButton addButton, deleteButton;
	public JButton refreshButton;
	JLabel titleLabel;
	
	JTable itemTable;
	JList monitorList;
	StringArrayListModel monitorModel;
	NodeTableModel itemModel;
	MonitorAgentNode selectedResource;
	
	/**
	 * Keyed by the agent name joined to the item's hostName key. Entries are never removed in this
	 * panel, so an item that is deleted and later added again gets its earlier ItemNode back.
	 */
	public ConcurrentHashMap<String ,ItemNode> removedItems=new ConcurrentHashMap<String ,ItemNode>();
	
	public ResourcesPanel(AgentListDialog frame)
	{
		this.frame=frame;
		setLayout(new BorderLayout(5,0));
		
		JPanel tp=new JPanel();
		tp.setBorder(new EmptyBorder(0,5,5,0));
		add(tp, BorderLayout.WEST);
		tree=new MonitorTree();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Events that arrive before setResource, or after clearSelection, are ignored because
		// onTreeSelectionChanged reads selectedResource.info.
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e)
			{
				if(selectedResource==null) return;
				onTreeSelectionChanged();
			}
		});
		treeModel=(DefaultTreeModel)tree.getModel();
		tp.setLayout(new BorderLayout(0,2));
		JLabel labelLeft=new JLabel(Resources.bundle.getString("resourcesLib"));
		tp.add(labelLeft, BorderLayout.NORTH);
		JScrollPane jt=new JScrollPane(tree);
		tp.add(jt);
		jt.setPreferredSize(new Dimension(200,0));
		
		JPanel bp=new JPanel();
		bp.setBorder(new EmptyBorder(0,0,5,5));
		add(bp);
		bp.setLayout(new BorderLayout(0,2));
		
		JPanel mp=new JPanel();
		mp.setLayout(new BorderLayout(0,2));
		bp.add(mp, BorderLayout.NORTH);
		titleLabel=new JLabel(Resources.message("monitorResources", ""));
		mp.add(titleLabel, BorderLayout.NORTH);
		monitorModel=new StringArrayListModel();
		monitorList=new JList(monitorModel);
		mp.add(new JScrollPane(monitorList));
		mp.setPreferredSize(new Dimension(0,120));
		
		JPanel cp=new JPanel();
		bp.add(cp);
		cp.setBorder(null);
		cp.setLayout(new BorderLayout(0,0));
		cp.setPreferredSize(new Dimension(0,250));
		
		JPanel op=new JPanel();
		FlowLayout fl=(FlowLayout)op.getLayout();
		fl.setHgap(50);
		fl.setVgap(2);
		cp.add(op,BorderLayout.NORTH);
		
		// Add stays disabled until setMonitors receives a leaf with monitors, so actionPerformed
		// can count on a selected tree node and a filled monitor list.
		addButton=createButton(op,Resources.addIcon,Resources.bundle.getString("addResource"));
		addButton.setEnabled(false);
		deleteButton=createButton(op,Resources.deleteIcon,Resources.bundle.getString("deleteResource"));
		refreshButton=createButton(op,Resources.refreshIcon,Resources.bundle.getString("refreshResource"));
		refreshButton.setEnabled(false);
		
		itemModel=new NodeTableModel();
		itemTable=new JTable();
		itemTable.setModel(itemModel);
		itemTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		NodeTooltipRenderer cell=new NodeTooltipRenderer();
		// The id and sequence columns are fixed at 120 and 60 pixels, and the third column takes
		// the remaining width. All three share one tooltip renderer.
		TableColumn tcId=itemTable.getColumnModel().getColumn(0);
		tcId.setResizable(false);
		tcId.setMaxWidth(120);
		tcId.setMinWidth(120);
		tcId.setCellRenderer(cell);
		TableColumn tcSeq=itemTable.getColumnModel().getColumn(1);
		tcSeq.setResizable(false);
		tcSeq.setMaxWidth(60);
		tcSeq.setMinWidth(60);
		tcSeq.setCellRenderer(cell);
		TableColumn tcCot=itemTable.getColumnModel().getColumn(2);
		tcCot.setCellRenderer(cell);
		itemTable.addKeyListener(this);
		
		JScrollPane jsp=new JScrollPane(itemTable);
		cp.add(jsp,BorderLayout.CENTER);
		jsp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),Resources.bundle.getString("resourcesItems"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		
		JLabel bl=new JLabel(" "+Resources.bundle.getString("monitroAgents"));
		add(bl,BorderLayout.SOUTH);
			
		// Must run last because it uses the title label, buttons, models and frame set up above.
		// It also leaves selectedResource null, which keeps the tree listener idle.
		clearSelection();
	}
	
	public JButton createButton(JPanel parent,ImageIcon icon,String tip)
	{
		JButton btn=new JButton("");
		parent.add(btn);
		btn.addActionListener(this);
		btn.setIcon(icon);
		btn.setPreferredSize(new Dimension(24,24));
		btn.setToolTipText(tip);
		return btn;
	}
	
	/**
	 * For a leaf, the monitor names come from the parent node's id, looked up in the selected
	 * agent's info map. Selecting an inner node empties the monitor list.
	 */
	public void onTreeSelectionChanged()
	{
		TreePath tp=tree.getSelectionPath();
		if(tp==null) return;
		
		ResourceNode node=(ResourceNode) tp.getLastPathComponent();
		boolean leaf=node.isLeaf();
		if(leaf)
		{
			node=(ResourceNode)node.getParent();
			String[] names=selectedResource.info.get(node.id);
			setMonitors(names, true);
		}
		else
		{
			setMonitors(null, leaf);
		}
	}
	
	public void setResource(MonitorAgentNode res)
	{
		// Passing the agent that is already selected returns early, so the current tree and list
		// selection are kept.
		if(selectedResource==res) return;
		
		selectedResource=res;
		itemModel.root=res;
		itemTable.updateUI();
		
		titleLabel.setText(Resources.message("monitorResources", "("+res.connection.agentName+")"));
		frame.setTitle(Resources.message("monitorTitle", "("+res.connection.agentName+")"));
		deleteButton.setEnabled(true);
		
		// The root is hidden, so row 0 is the root's first child. On other platforms the same node
		// is selected through an explicit path.
		if(Resources.isWindows)
		{
			tree.setSelectionRow(0);
		}
		else
		{
			tree.setSelectionPath(new TreePath(tree.rootNode).pathByAddingChild(tree.rootNode.getChildAt(0)));
		}
		
		// Cleared after the tree selection, so the monitor list and add button start empty
		// whatever the selection listener set.
		monitorModel.items=null;
		addButton.setEnabled(false);
		monitorList.updateUI();
		
	}
	
	public void setMonitors(String[] monitors,boolean leaf)
	{
		// Passing the same array that is already shown returns early, which keeps the user's
		// monitor selection.
		if(monitors==monitorModel.items) return;
		if(!leaf||monitors==null)
		{
			monitorModel.items=null;
			addButton.setEnabled(false);
			monitorList.updateUI();
		}
		else
		{
			addButton.setEnabled(true);
			monitorModel.items=monitors;
			monitorList.updateUI();
			// Selects the first monitor, so one is selected when the add button becomes usable.
			monitorList.setSelectedIndex(0);
		}
		
	}
	
	public void clearSelection()
	{
		selectedResource=null;
		itemModel.root=null;
		itemTable.updateUI();
		titleLabel.setText(Resources.message("monitorResources", ""));
		frame.setTitle(Resources.message("monitorTitle", ""));
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		monitorModel.items=null;
		monitorList.updateUI();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==addButton)
		{
			ResourceNode node=(ResourceNode) tree.getSelectionPath().getLastPathComponent();
			MonitorTarget info=new MonitorTarget();
			String monitor=(String)monitorList.getSelectedValue();
			info.hostName=buildKey(monitor,node.id);
			
			// Nothing is added if one of the agent's children already has this key.
			if(hasItem(info)) return;
			
			// A previously deleted item with this key is reinserted as it is instead of being
			// rebuilt.
			ItemNode item=removedItems.get(selectedResource.connection.agentName+info.hostName);
			if(item==null)
			{
				info.type=((ResourceNode)node.getParent()).id;
				info.description=monitor;
				info.path=(String) node.getUserObject();
				
				// The title has the form path[typeName]. When the leaf has more than one monitor,
				// @monitor is added inside the brackets.
				StringBuilder sbTitle=new StringBuilder(monitor.length()+info.path.length()+8);
				sbTitle.append(info.path);
				sbTitle.append("[");
				sbTitle.append(info.typeName());
				if(monitorModel.items.length>1)
				{
					sbTitle.append("@");
					sbTitle.append(monitor);
				}
				sbTitle.append("]");
				
				item=new ItemNode(sbTitle.toString(),info,node.path);
			}
			// Inserting through the shared tree model updates that tree. The item table is told
			// separately about the new last row, and childMap is kept in step.
			ControllerGlobals.frame.monitorList.treeModel.insertNodeInto(item, selectedResource, selectedResource.getChildCount());
			itemModel.rowInserted(selectedResource.getChildCount()-1);
			selectedResource.childMap.put(item.id, item);
			frame.changed=true;
			selectedResource.connected=true;
		}
		else if(e.getSource()==deleteButton)
		{
			deleteSelectedItems();
		}
		else if(e.getSource()==refreshButton)
		{
			refreshSelectedAgent();
		}
		
	}
	
	/**
	 * With one monitor the key is just the resource id as text. Otherwise the id is prefixed with
	 * the sum of the monitor name's characters; for example, monitor "ab" (97+98=195) with id 7
	 * gives "1957". It reads monitorModel.items, so the list must be filled.
	 */
	public String buildKey(String monitor,int id)
	{
		String key=String.valueOf(id);
		if(monitorModel.items.length==1)
		{
			return key;
		}
		// with several monitors, prefix the id with a character sum of the monitor name
		int hash=0;
		for(int i=0;i<monitor.length();i++)
		{
			hash+=monitor.charAt(i);
		}
		// A sum of exactly 300 stays 300, and larger sums fold into 0..299. The probing below can
		// raise the value past 300 again.
		if(hash>300) hash=hash%300;
		// A sum whose key an item of another monitor on this resource holds (shown or removed)
		// moves on to the next free one, so each monitor's item keeps a key of its own.
		while(heldByOtherMonitor(String.valueOf(hash)+key,monitor)) hash++;
		key=String.valueOf(hash)+key;
		return key;
	}
	
	/**
	 * Whether an item of the selected resource, among its children or in removedItems, has the
	 * key for a monitor other than the given one.
	 */
	public boolean heldByOtherMonitor(String key,String monitor)
	{
		ItemNode item=removedItems.get(selectedResource.connection.agentName+key);
		// An entry held by the same monitor does not count as a conflict. That monitor therefore
		// gets the same key back, and its removed item is reused.
		if(item!=null&&!monitor.equals(item.parentItem.description)) return true;
		for(int i=0;i<selectedResource.getChildCount();i++)
		{
			item=(ItemNode) selectedResource.getChildAt(i);
			if(item.parentItem.hostName.equals(key)&&!monitor.equals(item.parentItem.description)) return true;
		}
		return false;
	}
	
	/**
	 * Walks the agent's children with getNextSibling until null, comparing hostName keys. An agent
	 * with no children never has the item.
	 */
	public boolean hasItem(MonitorTarget info)
	{
		if(selectedResource.getChildCount()==0) return false;
		
		ItemNode item=(ItemNode) selectedResource.getChildAt(0);
		while(item!=null)
		{
			if(item.parentItem.hostName.equals(info.hostName)) return true;
			item=(ItemNode) item.getNextSibling();
		}
		return false;
	}
	
	public void deleteSelectedItems()
	{
		// Runs later on the event dispatch thread and reads the table selection at that moment.
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				int[] rows=itemTable.getSelectedRows();
				if(rows==null||rows.length==0) return;
				
				frame.changed=true;
				selectedResource.connected=true;
				// Rows are sorted, then removed from the highest index down, so lower indices
				// still point at their rows. For example, rows {3,1} become {1,3}, and row 3 is
				// removed before row 1.
				sortAscending(rows);
				for(int i=rows.length-1;i>=0;i--)
				{
					ItemNode node=(ItemNode) selectedResource.getChildAt(rows[i]);
					ControllerGlobals.frame.monitorList.treeModel.removeNodeFromParent(node);
					// Stored under agent name plus key, so actionPerformed can reuse this node if
					// the same key is added again.
					removedItems.put(selectedResource.connection.agentName+node.parentItem.hostName, node);
					selectedResource.childMap.remove(Integer.valueOf(node.id));
					itemModel.rowDeleted(rows[i]);
				}
			}
		});
	}
	
	/**
	 * Works on the agent in the dialog's selected table row. Nothing happens if that agent's
	 * socket is down or searchTab finds no node. After load(true), the monitor list is rebuilt for
	 * the current tree selection and the table is repainted.
	 */
	public void refreshSelectedAgent()
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				int row = frame.table.getSelectedRow();
				AgentConnection agent = frame.tableModel.rows.get(row);
				
				if(!agent.isSocketConnected()) return;
				
				MonitorAgentNode res=frame.searchTab(agent);
				
				if(res!=null)
				{
					res.load(true);
					onTreeSelectionChanged();
					itemTable.updateUI();
				}
			}
		});
	}
	
	/**
	 * In-place ascending bubble sort. It swaps using a sum and a difference instead of a temporary
	 * variable, which stays exact even when int arithmetic wraps around.
	 */
	void sortAscending(int[] data) 
	{  
	    for (int i = data.length - 1; i > 0; i--) 
	    {  
	        for (int j = 0; j < i; j++) 
	        {  
	            if (data[j] > data[j + 1]) 
	            {  
	                data[j] = data[j] + data[j + 1];  
	                data[j + 1] = data[j] - data[j + 1];  
	                data[j] = data[j] - data[j + 1];  
	            }  
	        }  
	    }  
	}  

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(e.getID()==KeyEvent.KEY_PRESSED&&e.getKeyCode()==KeyEvent.VK_TAB)
		{
			if(e.getSource()==itemTable)
			{
				deleteButton.requestFocus();
			}
		}
		else if(e.getID()==KeyEvent.KEY_PRESSED&&e.getKeyCode()==KeyEvent.VK_DELETE)
		{
			deleteSelectedItems();
		}
	}

	/**
	 * Only key presses are handled; released and typed events are ignored.
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		
	}
}
