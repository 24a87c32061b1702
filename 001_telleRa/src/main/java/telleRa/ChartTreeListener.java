/*
 * Handles mouse and popup-menu actions on a chart tree. A double click on one leaf makes it the
 * current node, switches the card panel and replots. A right click opens a menu whose items are
 * enabled according to the current node and the selection; its commands enable or disable nodes,
 * open a threshold dialog, add merged charts under a group node, or delete them. Each add or
 * delete keeps tree.pointsByKey in step with the tree. RunStatisticsTree.lastNode is shared state:
 * showNode sets it, while showPopup and updateSettings read it, so adding depends on a node having
 * been shown first.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * 图形树的快捷右键菜单功能响应事件定义类
 * ChartTreeListener listens popup menu on the chart tree
 * this class includes some action listener like rename etc.
 * 
 */
public class ChartTreeListener implements MouseListener,ActionListener {
	
	/**
	 * The chart tree; through it this class reaches the root node, the tree model, the popup menu
	 * items held by painter, and the pointsByKey map.
	 */
	ScatterPanel tree;
	SettingTree frame;
	
	ArrayList<Statistic> nodes;

	public ChartTreeListener(ScatterPanel tree,ArrayList<Statistic> nodes, SettingTree frame){
		this.tree = tree;
		this.nodes = nodes;
		this.frame = frame;
	}
	
	
	/**
	 * Runs later on the Swing event thread and does nothing when the node is already current or is
	 * not a leaf; an empty root clears lastNode instead. On a change it resets ToolConfig.dialog,
	 * replots and moves to the first tab.
	 */
	void showNode(final ResourceNode node){
			SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(tree.rootNode.getChildCount()==0) {
					RunStatisticsTree.lastNode = null;
					return;
				}
				
				// The identity check keeps repeated double clicks on the same leaf from
				// replotting.
				if(node != RunStatisticsTree.lastNode && node.isLeaf()) {
					RunStatisticsTree.lastNode = node;
					ToolConfig.dialog = null;
					// A type 93 node that is not a MonitorResourceNode shows the media card; every other
					// node shows the chart card.
					if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {
						ToolConfig.analyserFrame.cardLayout.show(ToolConfig.analyserFrame.cardPanel, "media");
					}
					else {
						ToolConfig.analyserFrame.cardLayout.show(ToolConfig.analyserFrame.cardPanel, "chart");
					}
					tree.repaint();
					ToolConfig.analyserFrame.plotChart(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
					if(ToolConfig.analyserFrame.mainTabs.getSelectedIndex()!=0)
						ToolConfig.analyserFrame.mainTabs.setSelectedIndex(0);
				}
				else {
					return;
				}
			}
		});
	}
	
	
	/**
	 * A double click acts only when exactly one path is selected; button 3 is the right button,
	 * and the menu appears only when the root has children.
	 */
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount()==2){
			
			if(tree.getSelectionCount()!=1) return;
			
			showNode((ResourceNode) tree.getLastSelectedPathComponent());
			
		} else if(e.getButton()== 3) {
			if(tree.rootNode.getChildCount()>0) {
				showPopup(e);
			}
		}
	}
	
	
	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void actionPerformed(ActionEvent e) {
		
		// Dispatches by comparing the event source by reference with each menu item held by the
		// painter.
		if(e.getSource() == tree.painter.enableItem)
			enable();
		else if(e.getSource() == tree.painter.disableItem)
			disable();
		else if(e.getSource() == tree.painter.thresholdItem)
			showThresholdDialog();
		else if(e.getSource() == tree.painter.mergeItem)
			addChart();
		else if(e.getSource() == tree.painter.deleteItem)
			delete();
	}
	
	public void showPopup(MouseEvent e){
		TreePath paths;
		paths = tree.getPathForLocation(e.getX(), e.getY());
		
		// Whether merging is allowed depends on the current node, not on the node under the
		// cursor.
		tree.painter.chartMenu.setVisible(true);
		
		// Adding is blocked with no current node, for a type 93 node, or for a type above 1000
		// that is not a MonitorResourceNode.
		if( RunStatisticsTree.lastNode==null || ( (RunStatisticsTree.lastNode.id>1000) &&
				!(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) || (RunStatisticsTree.lastNode.id==93)) {
			tree.painter.mergeItem.setEnabled(false);
		}
		else tree.painter.mergeItem.setEnabled(true);
		
		
		// With no node under the cursor, or an empty tree, the menu is still shown but deletion is
		// disabled.
		if(paths==null || tree.rootNode.getChildCount()==0){
			tree.painter.popupMenu.show(tree, e.getX(), e.getY());
			tree.painter.deleteItem.setEnabled(false);
			return;
		}
			
		tree.painter.popupMenu.show(tree, e.getX(), e.getY());
			
		int count;
		count = tree.getSelectionCount();
		// A right click with at most one selected row replaces the selection with the clicked
		// path, so the single-node branch below reads that path.
		if(count<=1) {
			tree.setSelectionPath(paths);
			count = 1;
		}
			
			// only merged charts (type >= 1000) can be deleted
			if(count!=1) {
				// The flag stays true only if every selected node has id 1000 or above; for
				// example, ids 1000 and 10002 enable delete, but 1000 and 12 disable it.
				boolean flag=true;
				TreePath s[] = tree.getSelectionPaths();
				for(int i=0; i< s.length; i++) {
					ResourceNode node = (ResourceNode)s[i].getLastPathComponent();
					if(node.id <1000) {
						flag = false;
						break;
					}
				}
				if(flag ==false)
					tree.painter.deleteItem.setEnabled(false);
				else tree.painter.deleteItem.setEnabled(true);
			} else {
				ResourceNode node = (ResourceNode)tree.getSelectionPath().getLastPathComponent();
				if(node.id<1000)
					tree.painter.deleteItem.setEnabled(false);
				else 
					tree.painter.deleteItem.setEnabled(true);	
			}
		
	}
	
	
	public void enable(){
		final TreePath s[] = tree.getSelectionPaths();
		if(s==null) return;
		
		SwingUtilities.invokeLater( new Runnable(){

			public void run() {
			setChecked(s, true);
			tree.repaint();
			}
		});
	}
	
	public void disable(){
		final TreePath s[] = tree.getSelectionPaths();
		if(s==null) return;
		
		SwingUtilities.invokeLater( new Runnable(){

			public void run() {
			setChecked(s, false);
			tree.repaint();
			}
		});
	}
	
	/**
	 * A node with id -1 also passes the flag to its direct children, one level down only.
	 */
	public void setChecked(TreePath[] s, boolean check){
		for(TreePath p : s){
			ResourceNode node = (ResourceNode)p.getLastPathComponent();
			node.enabled = check;
			if(node.id==-1){
				int count = node.getChildCount();
				if(count>0){
					for(int i=0;i<count;i++){
						((ResourceNode)node.getChildAt(i)).enabled = check;
					}
				}
			}
		}
	}
	
	public void showThresholdDialog(){
		// The dialog is modal, so setVisible blocks until it is closed.
		QueryControlPanel nd = new QueryControlPanel(null, ToolConfig.analyserFrame.monitorTree, false, false);
		nd.setModal(true);
		ToolConfig.centerOnAnalyser(nd, nd.getWidth(), nd.getHeight());
		nd.setVisible(true);
		nd = null;
	}
	
	/**
	 * The new node joins the last root child when that child is a merge group. Otherwise a group
	 * with id 1000 is appended and the node gets 10001.
	 */
	public void addChart(){
		ChartPairDialog md = new ChartPairDialog(true, tree, ToolConfig.analyserFrame.tableModel.items,
				ToolConfig.analyserFrame.treeData);
		md.setModal(true);
		ToolConfig.centerOnAnalyser(md, md.getWidth(), md.getHeight());
		md.setVisible(true);
		if(!md.confirmed){
			md = null;
			return;
		}
		ResourceNode node = new ResourceNode(md.nameField.getText());
		ResourceNode group = (ResourceNode)tree.rootNode.getLastChild();
		// A last child with id below 1000, or with id 5001, is not treated as a merge group.
		if(group.id<1000 || group.id == 5001) {
			group = new ResourceNode("Merge Chart");
			group.id = 1000;
			tree.treeModel.insertNodeInto(group, tree.rootNode, tree.rootNode.getChildCount());
			node.id = 10001;
		}
		else {
			// Later ids are the last child's id plus one, for example 10001, then 10002. Deleting
			// the last child lets its id be reused by the next add.
			node.id = ((ResourceNode)group.getLastChild()).id+1;
		}
		tree.treeModel.insertNodeInto(node, group, group.getChildCount());
		tree.expandRoot();
		
		// The settings entry is keyed by the new node's id and reads the dialog's choices, so it
		// must run before md is dropped.
		updateSettings(node.id, md, true);
		md = null;
	}
	
	public void delete() {
		final TreePath[] s;
		s = tree.getSelectionPaths();
		if(s==null) return;
		int state = JOptionPane.showConfirmDialog(tree, Resources.bundle.getString("deleteAsk"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
		if(state!=JOptionPane.OK_OPTION) return;
		
		SwingUtilities.invokeLater( new Runnable() {

			public void run() {
				synchronized(this) {
					// Walks the selection backwards. Removing the group node (id 1000) clears
					// every setting and stops the loop, because its children go with it.
					for(int i=s.length-1;i>=0;i--) {
						final ResourceNode node = (ResourceNode) s[i]. getLastPathComponent();
						if(node.id == 1000) {
							tree.treeModel.removeNodeFromParent(node);
							updateSettings(-1, null, false);
							break;
						}
						else {
							tree.treeModel.removeNodeFromParent(node);
							updateSettings(node.id, null, false);
						}
					}
					// A group left empty by deleting its last child is removed as well, and the
					// whole map is cleared.
					ResourceNode group = (ResourceNode)tree.rootNode.getLastChild();
					if(group.id==1000 && group.getChildCount()==0){
						tree.treeModel.removeNodeFromParent(group);
						updateSettings(-1, null, false);
					}
				}
			}
			
		});
	}
	
	/**
	 * When adding, builds a SeriesSelection that pairs the current node (left) with the dialog's
	 * second chart (right) and stores it under type. Otherwise, type -1 drops the whole map by
	 * setting it to null, and any other type removes only that entry.
	 */
	public void updateSettings(int type, ChartPairDialog md, boolean isAdd){
		if(isAdd){
			if(tree.pointsByKey==null){
				tree.pointsByKey = new HashMap<Integer, SeriesSelection>();
			}
			SeriesSelection setting = new SeriesSelection();
			setting.leftStart = RunStatisticsTree.lastNode.id;
			ResourceNode value = md.secondChartModel.nodes.get(md.secondChartCombo.getSelectedIndex());
			setting.rightStart = value.id;
			setting.leftSelectedName = (String)md.firstLineCombo.getSelectedItem();
			setting.rightSelectedName = (String)md.secondLineCombo.getSelectedItem();			
			setting.leftDisplayName = RunStatisticsTree.lastNode.path;
			setting.rightDisplayName = value.path;
			setting.activeSource = ToolConfig.currentNode;
			setting.leftSelected = md.firstLineModel.items.get(md.firstLineCombo.getSelectedIndex());
			// The parent is recorded only for MonitorResourceNode instances or types 91 to 99; the same rule
			// applies to value below.
			if((RunStatisticsTree.lastNode instanceof MonitorResourceNode) || (RunStatisticsTree.lastNode.id>90&&RunStatisticsTree.lastNode.id<100)){
				setting.leftFixed = (ResourceNode)RunStatisticsTree.lastNode.getParent();
			}
			setting.rightSelected = md.secondLineModel.items.get(md.secondLineCombo.getSelectedIndex());
			if((value instanceof MonitorResourceNode) || (value.id>90&&value.id<100)){
				setting.rightFixed = (ResourceNode)value.getParent();
			}
			
			tree.pointsByKey.put(type, setting);
			
		} else {
			if(type == -1) {
				if(tree.pointsByKey != null)
					tree.pointsByKey.clear();
				tree.pointsByKey = null;
			}
			else if(tree.pointsByKey != null)
				tree.pointsByKey.remove(type);
		}
	}
}
