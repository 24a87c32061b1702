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
 * Handles tree clicks and popup-menu commands. The popup sources are matched by identity against
 * the items in tree.listHelper.
 */
public class AnalysisTreeController implements MouseListener,ActionListener{
	LogPanel tree;
	TaskTree model;
	ArrayList<StatsRecorder> nodes;

	public AnalysisTreeController(LogPanel tree,ArrayList<StatsRecorder> nodes,TaskTree model){
		this.tree=tree;
		this.nodes=nodes;
		this.model=model;
	}
	
	/**
	 * register this method for EDT
	 */

	void showNode(final ResourceNode node){
		// Deferred to the event thread. With an empty root the current node is reset to null. Only
		// a leaf different from the current node is shown, so reopening the same node does
		// nothing.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(tree.rootNode.getChildCount()==0){
					StatisticsTree.selectedNode=null;
					return;
				}
				if(node!=StatisticsTree.selectedNode && node.isLeaf()){
					StatisticsTree.selectedNode=node;
					ToolConfig.dialog=null;
					// A node with id of 93 that is not an ItemNode gets the "media" card.
					// Every other node gets "chart".
					if(StatisticsTree.selectedNode.id==93 && !(StatisticsTree.selectedNode instanceof ItemNode)){
						ToolConfig.mainFrame.cardLayout.show(ToolConfig.mainFrame.cardPanel,"media");
					}
					else{
					    ToolConfig.mainFrame.cardLayout.show(ToolConfig.mainFrame.cardPanel,"chart");
					}
					tree.repaint();
						
					ToolConfig.mainFrame.showResult(false,ToolConfig.timeout,ToolConfig.retries,0.0,0.0,-1,-1);
					if(ToolConfig.mainFrame.tabbedPane.getSelectedIndex()!=0)ToolConfig.mainFrame.tabbedPane.setSelectedIndex(0);
				}
			}
		});
	}
	
	public void mouseClicked(MouseEvent e) {
		// A double-click acts only on exactly one selected node. A right-click opens the popup
		// only when the root has children.
		if(e.getClickCount()==2){
			if(tree.getSelectionCount()!=1)return;
			this.showNode((ResourceNode)tree.getLastSelectedPathComponent());
		}
		else if(e.getButton()==MouseEvent.BUTTON3  && tree.rootNode.getChildCount()>0)showPopupMenu(e);
	}

	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void actionPerformed(ActionEvent evt){
		if(evt.getSource()==tree.listHelper.enableItem)checkSelected();
		else if(evt.getSource()==tree.listHelper.disableItem)uncheckSelected();
		else if(evt.getSource()==tree.listHelper.thresholdItem)showDetailDialog();
        else if(evt.getSource()==tree.listHelper.mergeItem)showMergeDialog();
		else if(evt.getSource()==tree.listHelper.deleteItem)deleteSelected();
	}

	public void showPopupMenu(MouseEvent e) {

				
		TreePath t=tree.getPathForLocation(e.getX(), e.getY());
		tree.listHelper.chartMenu.setVisible(true);
		// Merge is enabled only when a current node exists, its id is not 93, and it either has
		// id <= 1000 or is an ItemNode.
		if(StatisticsTree.selectedNode!=null && (StatisticsTree.selectedNode.id<=1000 || StatisticsTree.selectedNode instanceof ItemNode) && StatisticsTree.selectedNode.id!=93)tree.listHelper.mergeItem.setEnabled(true);
		else tree.listHelper.mergeItem.setEnabled(false);
		if(t!=null && tree.rootNode.getChildCount()!=0){
			tree.listHelper.popupMenu.show(tree, e.getX(), e.getY());
			
			int n=tree.getSelectionCount();
			// A right-click with zero or one node selected replaces the selection with the clicked
			// row. A larger selection is kept.
			if(n<=1){
				tree.setSelectionPath(t);
				n=1;
			}
			// Delete stays enabled only if every selected node has id >= 1000.
			if(n!=1){
				boolean onlyLogical=true;
				TreePath[] p=tree.getSelectionPaths();
				for(int i=0;i<p.length;i++){
					if(((ResourceNode)p[i].getLastPathComponent()).id<1000){
						onlyLogical=false;
						break; //if has physical chart, delete is not allowed!
					}
				}
				if(onlyLogical==false){
				    tree.listHelper.deleteItem.setEnabled(false);
				}
				else{
					tree.listHelper.deleteItem.setEnabled(true);
				}
			}
			else{
				if(((ResourceNode)tree.getSelectionPath().getLastPathComponent()).id<1000){
					tree.listHelper.deleteItem.setEnabled(false);
				}
				else{
					tree.listHelper.deleteItem.setEnabled(true);
				}
			}
		}
		else{
			// A click outside any row, or on an empty tree, never allows delete.
			tree.listHelper.popupMenu.show(tree, e.getX(), e.getY());
			tree.listHelper.deleteItem.setEnabled(false);
		}
	}
	
	/**
	 * register this method for EDT
	 */
	public void checkSelected(){
		final TreePath[] paths=tree.getSelectionPaths();
		if(paths==null)return;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				setChecked(paths,true);
				tree.repaint();
			}
		});
	}
	
	/**
	 * register this method for EDT
	 */
	public void uncheckSelected(){
		final TreePath[] paths=tree.getSelectionPaths();
		if(paths==null)return;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				setChecked(paths,false);
				tree.repaint();
			}
		});
	}
	
	/**
	 * For a node with id == -1, only its direct children get the same flag. Deeper levels are not
	 * touched.
	 */
	public void setChecked(TreePath[] paths,boolean checked){
		for(TreePath p:paths){
			ResourceNode n=(ResourceNode)p.getLastPathComponent();
			n.enabled=checked;
			if(n.id==-1){
				int c=n.getChildCount();
				if(c>0){
					for(int i=0;i<c;i++){
						((ResourceNode)n.getChildAt(i)).enabled=checked;
					}
				}
			}
		}
	}

	public void showDetailDialog(){
        ThresholdDialog cd=new ThresholdDialog(null,ToolConfig.mainFrame.monitorTree,false);
		cd.setModal(true);
		ToolConfig.centerWindow(cd, cd.getWidth(), cd.getHeight());
    	cd.setVisible(true);
    	cd=null;
    }
    
    public void showMergeDialog(){
    	
        // The dialog is modal, so setVisible blocks and confirmed is read after it closes.
        ChartSelectDialog md=new ChartSelectDialog(true, tree, ToolConfig.mainFrame.summaryModel.rows,ToolConfig.mainFrame.treeRoot);
		md.setModal(true);
		ToolConfig.centerWindow(md, md.getWidth(), md.getHeight());
    	md.setVisible(true);
    	if(md.confirmed){
    		ResourceNode mergeChart=new ResourceNode(md.nameField.getText());
    	    ResourceNode parent=(ResourceNode)tree.rootNode.getLastChild();   	    
    	    // New merge charts go into a group at the end of the root. If the last root child has
    	    // id below 1000 or equal to 5001, a "Merge Chart" group (id = 1000) is appended
    	    // first and the chart gets 10001. Otherwise the chart gets the last child's number
    	    // plus one, e.g. 10003 after 10002.
    	    if(parent.id<1000 || parent.id==5001){
    	    	parent=new ResourceNode("Merge Chart");
    	    	parent.id=1000;
    	    	tree.treeModel.insertNodeInto(parent, tree.rootNode, tree.rootNode.getChildCount());
    	    	mergeChart.id=10001;
    	    }
    	    else{
    	    	mergeChart.id=((ResourceNode)parent.getLastChild()).id+1;
    	    }
       		tree.treeModel.insertNodeInto(mergeChart, parent, parent.getChildCount());
      		tree.expandAll();
      		// The chart number is the key under which the merge settings are stored.
      		updateMergeMap(mergeChart.id, md, true);
    	}
    	md=null;
    }
    
	/**
	 * register this method for EDT
	 */
    public void deleteSelected(){
    	final TreePath[] paths=tree.getSelectionPaths();
    	if(paths==null)return;
    	if(JOptionPane.showConfirmDialog(tree, Resources.bundle.getString("deleteAsk"), "Warnnig", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					synchronized(this){
						// Runs in reverse selection order. Removing the group node (id == 1000)
						// drops its whole subtree and clears the map, so the loop stops there.
						for(int i=paths.length-1;i>=0;i--){
							ResourceNode v=(ResourceNode)paths[i].getLastPathComponent();
							if(v.id==1000){
								tree.treeModel.removeNodeFromParent(v);
								updateMergeMap(-1,null,false);
								break;
							}
							tree.treeModel.removeNodeFromParent(v);
							updateMergeMap(v.id,null,false);
						}
						ResourceNode last=(ResourceNode)tree.rootNode.getLastChild();
						// A group left with no children is removed as well, and the map is
						// cleared.
						if(last.id==1000 && last.getChildCount()==0){
							tree.treeModel.removeNodeFromParent(last);
							updateMergeMap(-1,null,false);
						}
					}
				}
			});
		}
    }
    
    /**
     * Adding creates the map on first use and stores under chartNumber. Removing with -1 clears
     * the map and sets it to null. Any other number removes just that key.
     */
    public void updateMergeMap(int chartNumber,ChartSelectDialog md,boolean add){
    	if(add){
    		if(tree.renderers==null)tree.renderers=new HashMap<Integer,DualSelector>();
    		DualSelector mc=new DualSelector();
    		mc.firstIndex=LogPanel.selectedNode.id;
    		ResourceNode temp=md.secondChartModel.nodes.get(md.secondChartCombo.getSelectedIndex());
            mc.secondIndex=temp.id;
            mc.firstKey=(String)md.firstLineCombo.getSelectedItem();
            mc.secondKey=(String)md.secondLineCombo.getSelectedItem();
            mc.firstLabel=LogPanel.selectedNode.path;
            mc.secondLabel=temp.path;
            mc.currentNode=ToolConfig.currentTask;
            mc.firstChoice=md.firstLineModel.items.get(md.firstLineCombo.getSelectedIndex());
            // A parent is recorded only for an ItemNode or a node whose id is between 91
            // and 99, exclusive.
            if(LogPanel.selectedNode instanceof ItemNode || (LogPanel.selectedNode.id>90 && LogPanel.selectedNode.id<100)){
            	mc.firstModel=(ResourceNode)LogPanel.selectedNode.getParent();
            }
            mc.secondChoice=md.secondLineModel.items.get(md.secondLineCombo.getSelectedIndex());
            if(temp instanceof ItemNode || (temp.id>90 && temp.id<100)){
                mc.secondModel=(ResourceNode)temp.getParent();
            }

    		tree.renderers.put(chartNumber, mc);
    	}
    	else{
    		if(chartNumber==-1){
        		if(tree.renderers!=null)tree.renderers.clear();
        		tree.renderers=null;
    		}
    		else if(tree.renderers!=null)tree.renderers.remove(chartNumber);
    	}
    }

}
