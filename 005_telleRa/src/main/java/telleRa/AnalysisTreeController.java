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
 * the items in tree._$41.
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
					ToolConfig._$9=null;
					// A node with _$6 of 93 that is not an ItemNode gets the "media" card.
					// Every other node gets "chart".
					if(StatisticsTree._$32._$6==93 && !(StatisticsTree.selectedNode instanceof ItemNode)){
						ToolConfig._$29._$11.show(ToolConfig._$29._$10,"media");
					}
					else{
					    ToolConfig._$29._$11.show(ToolConfig._$29._$10,"chart");
					}
					tree.repaint();
						
					ToolConfig._$29._$1(false,ToolConfig._$13,ToolConfig._$12,0.0,0.0,-1,-1);
					if(ToolConfig._$29._$20.getSelectedIndex()!=0)ToolConfig._$29._$20.setSelectedIndex(0);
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
		// Merge is enabled only when a current node exists, its _$6 is not 93, and it either has
		// _$6 <= 1000 or is an ItemNode.
		if(StatisticsTree.selectedNode!=null && (StatisticsTree.selectedNode._$6<=1000 || StatisticsTree.selectedNode instanceof ItemNode) && StatisticsTree.selectedNode._$6!=93)tree.listHelper.mergeItem.setEnabled(true);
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
			// Delete stays enabled only if every selected node has _$6 >= 1000.
			if(n!=1){
				boolean onlyLogical=true;
				TreePath[] p=tree.getSelectionPaths();
				for(int i=0;i<p.length;i++){
					if(((ResourceNode)p[i].getLastPathComponent())._$6<1000){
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
				if(((ResourceNode)tree.getSelectionPath().getLastPathComponent())._$6<1000){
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
	 * For a node with _$6 == -1, only its direct children get the same flag. Deeper levels are not
	 * touched.
	 */
	public void setChecked(TreePath[] paths,boolean checked){
		for(TreePath p:paths){
			ResourceNode n=(ResourceNode)p.getLastPathComponent();
			n._$4=checked;
			if(n._$6==-1){
				int c=n.getChildCount();
				if(c>0){
					for(int i=0;i<c;i++){
						((ResourceNode)n.getChildAt(i))._$4=checked;
					}
				}
			}
		}
	}

	public void showDetailDialog(){
        ThresholdDialog cd=new ThresholdDialog(null,ToolConfig._$29._$17,false);
		cd.setModal(true);
		ToolConfig._$1(cd, cd.getWidth(), cd.getHeight());
    	cd.setVisible(true);
    	cd=null;
    }
    
    public void showMergeDialog(){
    	
        // The dialog is modal, so setVisible blocks and _$13 is read after it closes.
        ChartSelectDialog md=new ChartSelectDialog(true, tree, ToolConfig._$29._$5._$8,ToolConfig._$29._$18);
		md.setModal(true);
		ToolConfig._$1(md, md.getWidth(), md.getHeight());
    	md.setVisible(true);
    	if(md.confirmed){
    		ResourceNode mergeChart=new ResourceNode(md.nameField.getText());
    	    ResourceNode parent=(ResourceNode)tree.rootNode.getLastChild();   	    
    	    // New merge charts go into a group at the end of the root. If the last root child has
    	    // _$6 below 1000 or equal to 5001, a "Merge Chart" group (_$6 = 1000) is appended
    	    // first and the chart gets 10001. Otherwise the chart gets the last child's number
    	    // plus one, e.g. 10003 after 10002.
    	    if(parent._$6<1000 || parent._$6==5001){
    	    	parent=new ResourceNode("Merge Chart");
    	    	parent._$6=1000;
    	    	tree.treeModel.insertNodeInto(parent, tree.rootNode, tree.rootNode.getChildCount());
    	    	mergeChart._$6=10001;
    	    }
    	    else{
    	    	mergeChart._$6=((ResourceNode)parent.getLastChild())._$6+1;
    	    }
       		tree.treeModel.insertNodeInto(mergeChart, parent, parent.getChildCount());
      		tree._$1();
      		// The chart number is the key under which the merge settings are stored.
      		updateMergeMap(mergeChart._$6, md, true);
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
						// Runs in reverse selection order. Removing the group node (_$6 == 1000)
						// drops its whole subtree and clears the map, so the loop stops there.
						for(int i=paths.length-1;i>=0;i--){
							ResourceNode v=(ResourceNode)paths[i].getLastPathComponent();
							if(v._$6==1000){
								tree.treeModel.removeNodeFromParent(v);
								updateMergeMap(-1,null,false);
								break;
							}
							tree.treeModel.removeNodeFromParent(v);
							updateMergeMap(v._$6,null,false);
						}
						ResourceNode last=(ResourceNode)tree.rootNode.getLastChild();
						// A group left with no children is removed as well, and the map is
						// cleared.
						if(last._$6==1000 && last.getChildCount()==0){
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
    		mc.firstIndex=LogPanel.selectedNode._$6;
    		ResourceNode temp=md.secondChartModel.nodes.get(md.firstLineCombo.getSelectedIndex());
            mc.secondIndex=temp._$6;
            mc.firstKey=(String)md.secondChartCombo.getSelectedItem();
            mc.secondKey=(String)md.secondLineCombo.getSelectedItem();
            mc.firstLabel=LogPanel.selectedNode._$5;
            mc.secondLabel=temp._$5;
            mc.currentNode=ToolConfig._$22;
            mc.firstChoice=md.firstLineModel.items.get(md.secondChartCombo.getSelectedIndex());
            // A parent is recorded only for an ItemNode or a node whose _$6 is between 91
            // and 99, exclusive.
            if(LogPanel.selectedNode instanceof ItemNode || (LogPanel.selectedNode._$6>90 && LogPanel.selectedNode._$6<100)){
            	mc.firstModel=(ResourceNode)LogPanel.selectedNode.getParent();
            }
            mc.secondChoice=md.secondLineModel.items.get(md.secondLineCombo.getSelectedIndex());
            if(temp instanceof ItemNode || (temp._$6>90 && temp._$6<100)){
                mc.secondModel=(ResourceNode)temp.getParent();
            }

    		tree.renderers.put(chartNumber, mc);
    	}
    	else{
    		if(chartNumber==-1){
        		tree.renderers.clear();
        		tree.renderers=null;
    		}
    		else tree.renderers.remove(chartNumber);
    	}
    }

}
