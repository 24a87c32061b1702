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
	
	ChartTree tree;
	MainFrame frame;
	
	ArrayList<ChartNode> nodes;

	public ChartTreeListener(ChartTree tree,ArrayList<ChartNode> nodes, MainFrame frame){
		this.tree = tree;
		this.nodes = nodes;
		this.frame = frame;
	}
	
	
	void showNode(final DataNode node){
			SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(tree.root.getChildCount()==0) {
					NodeState.current = null;
					return;
				}
				
				// Only a leaf that differs from the current node is shown; any other double-click
				// changes nothing.
				if(node != NodeState.current && node.isLeaf()) {
					NodeState.current = node;
					MainWindow.selection = null;
					// A type 93 node that is not a GroupNode shows the media card; every other
					// node shows the chart card.
					if (NodeState.current.type == 93 && !(NodeState.current instanceof GroupNode)) {
						MainWindow.current.cards.show(MainWindow.current.cardPanel, "media");
					}
					else {
						MainWindow.current.cards.show(MainWindow.current.cardPanel, "chart");
					}
					tree.repaint();
					MainWindow.current.refresh(false, MainWindow.leftPanel, MainWindow.rightPanel, 0.0, 0.0, -1, -1);
					if(MainWindow.current.viewCombo.getSelectedIndex()!=0)
						MainWindow.current.viewCombo.setSelectedIndex(0);
				}
				else {
					return;
				}
			}
		});
	}
	
	
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount()==2){
			
			if(tree.getSelectionCount()!=1) return;
			
			showNode((DataNode) tree.getLastSelectedPathComponent());
			
		} else if(e.getButton()== 3) {
			if(tree.root.getChildCount()>0) {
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
		
		if(e.getSource() == tree.menu.enableItem)
			enable();
		else if(e.getSource() == tree.menu.disableItem)
			disable();
		else if(e.getSource() == tree.menu.renameItem)
			rename();
		else if(e.getSource() == tree.menu.addItem)
			addChart();
		else if(e.getSource() == tree.menu.deleteItem)
			delete();
	}
	
	/**
	 * Right-click menu handler: sets which menu items are enabled from the current node and the
	 * selection under the pointer.
	 */
	public void showPopup(MouseEvent e){
		TreePath paths;
		paths = tree.getPathForLocation(e.getX(), e.getY());
		
		tree.menu.menuFrame.setVisible(true);
		
		// Adding is blocked with no current node, for a type 93 node, or for a type above 1000
		// that is not a GroupNode.
		if( NodeState.current==null || ( (NodeState.current.type>1000) &&
				!(NodeState.current instanceof GroupNode)) || (NodeState.current.type==93)) {
			tree.menu.addItem.setEnabled(false);
		}
		else tree.menu.addItem.setEnabled(true);
		
		
		if(paths==null || tree.root.getChildCount()==0){
			tree.menu.popupMenu.show(tree, e.getX(), e.getY());
			tree.menu.deleteItem.setEnabled(false);
			return;
		}
			
		tree.menu.popupMenu.show(tree, e.getX(), e.getY());
			
		int count;
		count = tree.getSelectionCount();
		// With at most one row selected, the right-clicked row becomes the selection, so the menu
		// acts on the row under the pointer.
		if(count<=1) {
			tree.setSelectionPath(paths);
			count = 1;
		}
			
			// only merged charts (type >= 1000) can be deleted
			if(count!=1) {
				boolean flag=true;
				TreePath s[] = tree.getSelectionPaths();
				for(int i=0; i< s.length; i++) {
					DataNode node = (DataNode)s[i].getLastPathComponent();
					if(node.type <1000) {
						flag = false;
						break;
					}
				}
				if(flag ==false)
					tree.menu.deleteItem.setEnabled(false);
				else tree.menu.deleteItem.setEnabled(true);
			} else {
				DataNode node = (DataNode)tree.getSelectionPath().getLastPathComponent();
				if(node.type<1000)
					tree.menu.deleteItem.setEnabled(false);
				else 
					tree.menu.deleteItem.setEnabled(true);	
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
	
	public void setChecked(TreePath[] s, boolean check){
		for(TreePath p : s){
			DataNode node = (DataNode)p.getLastPathComponent();
			node.checked = check;
			// For type -1 nodes the flag also goes to their direct children, one level only.
			if(node.type==-1){
				int count = node.getChildCount();
				if(count>0){
					for(int i=0;i<count;i++){
						((DataNode)node.getChildAt(i)).checked = check;
					}
				}
			}
		}
	}
	
	public void rename(){
		NameDialog nd = new NameDialog(null, MainWindow.current.title, false, false);
		nd.setModal(true);
		MainWindow.center(nd, nd.getWidth(), nd.getHeight());
		nd.setVisible(true);
		nd = null;
	}
	
	/**
	 * New charts go into the last root child if it is a merge group. Otherwise a group of type
	 * 1000 is appended and its first child gets type 10001. Later children take the last child's
	 * type plus one, e.g. 10001, 10002, 10003. That type is the key for the stored settings.
	 */
	public void addChart(){
		MergeDialog md = new MergeDialog(true, tree, MainWindow.current.data.series,
				MainWindow.current.labels);
		md.setModal(true);
		MainWindow.center(md, md.getWidth(), md.getHeight());
		md.setVisible(true);
		if(!md.confirmed){
			md = null;
			return;
		}
		DataNode node = new DataNode(md.nameField.getText());
		DataNode group = (DataNode)tree.root.getLastChild();
		// A last child below 1000, or of type 5001, is not reused as the target group.
		if(group.type<1000 || group.type == 5001) {
			group = new DataNode("Merge Chart");
			group.type = 1000;
			tree.model.insertNodeInto(group, tree.root, tree.root.getChildCount());
			node.type = 10001;
		}
		else {
			node.type = ((DataNode)group.getLastChild()).type+1;
		}
		tree.model.insertNodeInto(node, group, group.getChildCount());
		tree.refreshModel();
		
		updateSettings(node.type, md, true);
		md = null;
	}
	
	public void delete() {
		final TreePath[] s;
		s = tree.getSelectionPaths();
		if(s==null) return;
		int state = JOptionPane.showConfirmDialog(tree, Messages.bundle.getString("deleteAsk"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
		if(state!=JOptionPane.OK_OPTION) return;
		
		SwingUtilities.invokeLater( new Runnable() {

			public void run() {
				synchronized(this) {
					// Selected nodes are removed last first. Removing a type 1000 group drops all
					// settings and ends the loop.
					for(int i=s.length-1;i>=0;i--) {
						final DataNode node = (DataNode) s[i]. getLastPathComponent();
						if(node.type == 1000) {
							tree.model.removeNodeFromParent(node);
							updateSettings(-1, null, false);
							break;
						}
						else {
							tree.model.removeNodeFromParent(node);
							updateSettings(node.type, null, false);
						}
					}
					// A merge group left with no children is removed too, and all settings are
					// dropped.
					DataNode group = (DataNode)tree.root.getLastChild();
					if(group.type==1000 && group.getChildCount()==0){
						tree.model.removeNodeFromParent(group);
						updateSettings(-1, null, false);
					}
				}
			}
			
		});
	}
	
	/**
	 * Adding stores settings under the given type and creates the map on first use. Removing with
	 * type -1 clears the map and sets it to null.
	 */
	public void updateSettings(int type, MergeDialog md, boolean isAdd){
		if(isAdd){
			if(tree.settings==null){
				tree.settings = new HashMap<Integer, ChartSettings>();
			}
			ChartSettings setting = new ChartSettings();
			setting.parentType = ChartTree.current.type;
			DataNode value = md.sourceA.items.get(md.typeCombo.getSelectedIndex());
			setting.typeId = value.type;
			setting.xLabel = (String)md.xCombo.getSelectedItem();
			setting.yLabel = (String)md.yCombo.getSelectedItem();			
			setting.data = ChartTree.current.data;
			setting.value = value.data;
			setting.source = MainWindow.chartList;
			setting.series = md.sourceB.items.get(md.xCombo.getSelectedIndex());
			// The parent is recorded only for GroupNode instances or types 91 to 99; the same rule
			// applies to value below.
			if((ChartTree.current instanceof GroupNode) || (ChartTree.current.type>90&&ChartTree.current.type<100)){
				setting.parentNode = (DataNode)ChartTree.current.getParent();
			}
			setting.dataSet = md.sourceC.items.get(md.yCombo.getSelectedIndex());
			if((value instanceof GroupNode) || (value.type>90&&value.type<100)){
				setting.parentChart = (DataNode)value.getParent();
			}
			
			tree.settings.put(type, setting);
			
		} else {
			if(type == -1) {
				tree.settings.clear();
				tree.settings = null;
			}
			else 
				tree.settings.remove(type);
		}
	}
}
