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

	void showNode(final lllIIlIIIllIIIIl node){
		// Deferred to the event thread. With an empty root the current node is reset to null. Only
		// a leaf different from the current node is shown, so reopening the same node does
		// nothing.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(tree._$36.getChildCount()==0){
					StatisticsTree._$32=null;
					return;
				}
				if(node!=StatisticsTree._$32 && node.isLeaf()){
					StatisticsTree._$32=node;
					llIIIIllIIlIlIIl._$9=null;
					// A node with _$6 of 93 that is not an ItemNode gets the "media" card.
					// Every other node gets "chart".
					if(StatisticsTree._$32._$6==93 && !(StatisticsTree._$32 instanceof ItemNode)){
						llIIIIllIIlIlIIl._$29._$11.show(llIIIIllIIlIlIIl._$29._$10,"media");
					}
					else{
					    llIIIIllIIlIlIIl._$29._$11.show(llIIIIllIIlIlIIl._$29._$10,"chart");
					}
					tree.repaint();
						
					llIIIIllIIlIlIIl._$29._$1(false,llIIIIllIIlIlIIl._$13,llIIIIllIIlIlIIl._$12,0.0,0.0,-1,-1);
					if(llIIIIllIIlIlIIl._$29._$20.getSelectedIndex()!=0)llIIIIllIIlIlIIl._$29._$20.setSelectedIndex(0);
				}
			}
		});
	}
	
	public void mouseClicked(MouseEvent e) {
		// A double-click acts only on exactly one selected node. A right-click opens the popup
		// only when the root has children.
		if(e.getClickCount()==2){
			if(tree.getSelectionCount()!=1)return;
			this.showNode((lllIIlIIIllIIIIl)tree.getLastSelectedPathComponent());
		}
		else if(e.getButton()==MouseEvent.BUTTON3  && tree._$36.getChildCount()>0)showPopupMenu(e);
	}

	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void actionPerformed(ActionEvent evt){
		if(evt.getSource()==tree._$41._$2)checkSelected();
		else if(evt.getSource()==tree._$41._$1)uncheckSelected();
		else if(evt.getSource()==tree._$41._$5)showDetailDialog();
        else if(evt.getSource()==tree._$41._$4)showMergeDialog();
		else if(evt.getSource()==tree._$41._$3)deleteSelected();
	}

	public void showPopupMenu(MouseEvent e) {

				
		TreePath t=tree.getPathForLocation(e.getX(), e.getY());
		tree._$41._$6.setVisible(true);
		// Merge is enabled only when a current node exists, its _$6 is not 93, and it either has
		// _$6 <= 1000 or is an ItemNode.
		if(StatisticsTree._$32!=null && (StatisticsTree._$32._$6<=1000 || StatisticsTree._$32 instanceof ItemNode) && StatisticsTree._$32._$6!=93)tree._$41._$4.setEnabled(true);
		else tree._$41._$4.setEnabled(false);
		if(t!=null && tree._$36.getChildCount()!=0){
			tree._$41._$7.show(tree, e.getX(), e.getY());
			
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
					if(((lllIIlIIIllIIIIl)p[i].getLastPathComponent())._$6<1000){
						onlyLogical=false;
						break; //if has physical chart, delete is not allowed!
					}
				}
				if(onlyLogical==false){
				    tree._$41._$3.setEnabled(false);
				}
				else{
					tree._$41._$3.setEnabled(true);
				}
			}
			else{
				if(((lllIIlIIIllIIIIl)tree.getSelectionPath().getLastPathComponent())._$6<1000){
					tree._$41._$3.setEnabled(false);
				}
				else{
					tree._$41._$3.setEnabled(true);
				}
			}
		}
		else{
			// A click outside any row, or on an empty tree, never allows delete.
			tree._$41._$7.show(tree, e.getX(), e.getY());
			tree._$41._$3.setEnabled(false);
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
			lllIIlIIIllIIIIl n=(lllIIlIIIllIIIIl)p.getLastPathComponent();
			n._$4=checked;
			if(n._$6==-1){
				int c=n.getChildCount();
				if(c>0){
					for(int i=0;i<c;i++){
						((lllIIlIIIllIIIIl)n.getChildAt(i))._$4=checked;
					}
				}
			}
		}
	}

	public void showDetailDialog(){
        IIIIllIIllIlIIIl cd=new IIIIllIIllIlIIIl(null,llIIIIllIIlIlIIl._$29._$17,false);
		cd.setModal(true);
		llIIIIllIIlIlIIl._$1(cd, cd.getWidth(), cd.getHeight());
    	cd.setVisible(true);
    	cd=null;
    }
    
    public void showMergeDialog(){
    	
        // The dialog is modal, so setVisible blocks and _$13 is read after it closes.
        ChartSelectDialog md=new ChartSelectDialog(true, tree, llIIIIllIIlIlIIl._$29._$5._$8,llIIIIllIIlIlIIl._$29._$18);
		md.setModal(true);
		llIIIIllIIlIlIIl._$1(md, md.getWidth(), md.getHeight());
    	md.setVisible(true);
    	if(md._$13){
    		lllIIlIIIllIIIIl mergeChart=new lllIIlIIIllIIIIl(md._$16.getText());
    	    lllIIlIIIllIIIIl parent=(lllIIlIIIllIIIIl)tree._$36.getLastChild();   	    
    	    // New merge charts go into a group at the end of the root. If the last root child has
    	    // _$6 below 1000 or equal to 5001, a "Merge Chart" group (_$6 = 1000) is appended
    	    // first and the chart gets 10001. Otherwise the chart gets the last child's number
    	    // plus one, e.g. 10003 after 10002.
    	    if(parent._$6<1000 || parent._$6==5001){
    	    	parent=new lllIIlIIIllIIIIl("Merge Chart");
    	    	parent._$6=1000;
    	    	tree._$37.insertNodeInto(parent, tree._$36, tree._$36.getChildCount());
    	    	mergeChart._$6=10001;
    	    }
    	    else{
    	    	mergeChart._$6=((lllIIlIIIllIIIIl)parent.getLastChild())._$6+1;
    	    }
       		tree._$37.insertNodeInto(mergeChart, parent, parent.getChildCount());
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
    	if(JOptionPane.showConfirmDialog(tree, Resources._$10.getString("deleteAsk"), "Warnnig", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					synchronized(this){
						// Runs in reverse selection order. Removing the group node (_$6 == 1000)
						// drops its whole subtree and clears the map, so the loop stops there.
						for(int i=paths.length-1;i>=0;i--){
							lllIIlIIIllIIIIl v=(lllIIlIIIllIIIIl)paths[i].getLastPathComponent();
							if(v._$6==1000){
								tree._$37.removeNodeFromParent(v);
								updateMergeMap(-1,null,false);
								break;
							}
							tree._$37.removeNodeFromParent(v);
							updateMergeMap(v._$6,null,false);
						}
						lllIIlIIIllIIIIl last=(lllIIlIIIllIIIIl)tree._$36.getLastChild();
						// A group left with no children is removed as well, and the map is
						// cleared.
						if(last._$6==1000 && last.getChildCount()==0){
							tree._$37.removeNodeFromParent(last);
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
    		if(tree._$39==null)tree._$39=new HashMap<Integer,DualSelector>();
    		DualSelector mc=new DualSelector();
    		mc._$11=LogPanel._$32._$6;
    		lllIIlIIIllIIIIl temp=md._$3._$2.get(md._$6.getSelectedIndex());
            mc._$6=temp._$6;
            mc._$10=(String)md._$5.getSelectedItem();
            mc._$5=(String)md._$4.getSelectedItem();
            mc._$9=LogPanel._$32._$5;
            mc._$4=temp._$5;
            mc._$1=llIIIIllIIlIlIIl._$22;
            mc._$8=md._$2._$2.get(md._$5.getSelectedIndex());
            // A parent is recorded only for an ItemNode or a node whose _$6 is between 91
            // and 99, exclusive.
            if(LogPanel._$32 instanceof ItemNode || (LogPanel._$32._$6>90 && LogPanel._$32._$6<100)){
            	mc._$7=(lllIIlIIIllIIIIl)LogPanel._$32.getParent();
            }
            mc._$3=md._$1._$2.get(md._$4.getSelectedIndex());
            if(temp instanceof ItemNode || (temp._$6>90 && temp._$6<100)){
                mc._$2=(lllIIlIIIllIIIIl)temp.getParent();
            }

    		tree._$39.put(chartNumber, mc);
    	}
    	else{
    		if(chartNumber==-1){
        		tree._$39.clear();
        		tree._$39=null;
    		}
    		else tree._$39.remove(chartNumber);
    	}
    }

}
