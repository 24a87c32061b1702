/*
 * Shows a task tree whose hidden root is a TaskNode titled rootTitle, drawing nodes with
 * StatusTreeCellRenderer. Mouse, motion and selection events all go to one TreeMouseHandler, which
 * is also passed to the ContextMenu through build. The expand and collapse helpers walk the model
 * depth-first from rootPath, and tooltips come from the node under the cursor.
 */
package telleRa;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ControllerTaskTree extends JTree {
	
	public static final long serialVersionUID = -2410340781020112455L;
	/**
	 * Static and read only when the constructor builds the root, so changing it affects only trees
	 * created afterwards.
	 */
	public static String rootTitle = "Total Task";
	public  DefaultTreeModel treeModel = null;	
	public ContextMenu controller;
	public int mode = 0;
	/**
	 * Listener for the tree's mouse, mouse motion and selection events
	 */
	TreeMouseHandler treeListener; 
	
	public TaskNode rootNode = null;
	TreePath rootPath = null;
	
	public static TaskNode lastNode = null;
	public ControllerTaskTree(){
		
		// The root row is hidden but handles are shown, so top-level tasks appear as expandable
		// rows.
		setRootVisible(false);
		setShowsRootHandles(true);
		super.setRowHeight(20);
		treeListener = new TreeMouseHandler(this);
		controller = new ContextMenu();
		controller.build(treeListener);
		
		// The cast holds because a JTree built with no arguments gets a DefaultTreeModel; setRoot
		// below replaces its sample content.
		treeModel = (DefaultTreeModel) getModel();
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setCellRenderer(new StatusTreeCellRenderer());
		addMouseListener(treeListener);
		addTreeSelectionListener(treeListener);
		addMouseMotionListener(treeListener);
		rootNode = new TaskNode(rootTitle);
		rootNode.detailed = true;
	    // rootPath must point at the same node passed to setRoot, or expandAll would walk a
	    // detached node.
	    rootPath = new TreePath(rootNode);
		treeModel.setRoot(rootNode);
	}
	
	/**
	 * Depth-first: each child subtree is expanded before the node itself, and expandPath also
	 * opens any collapsed ancestors.
	 */
	public void expandRecursively(TreePath path) {  
		TaskNode treeNode = (TaskNode) path.getLastPathComponent(); 
        if (treeNode.getChildCount() >= 0) {  
            for (Enumeration e = treeNode.children(); e.hasMoreElements();) {  
            	TreeNode n = (TreeNode) e.nextElement();  
                TreePath childPath = path.pathByAddingChild(n);  
                expandRecursively(childPath);  
            }  
        }  
        expandPath(path);
    }  
	
	public void expandAll() {
		expandRecursively(rootPath);
    }

	/**
	 * Collapses leaves first and parents last; JTree remembers the expanded state of descendants,
	 * so reopening a node afterwards shows its children closed too.
	 */
	public void collapseRecursively(TreePath path) {  
		TaskNode treeNode = (TaskNode) path.getLastPathComponent(); 
        if (treeNode.getChildCount() >= 0) {  
            for (Enumeration e = treeNode.children(); e.hasMoreElements();) {
            	TreeNode n = (TreeNode) e.nextElement();
            	TreePath childPath = path.pathByAddingChild(n);  
                collapseRecursively(childPath);
            }  
        }  
        collapsePath(path);
    }  

	public String getToolTipText(MouseEvent e) {
		// -1 means the cursor is over no row, which keeps getPathForLocation from returning null
		// on the next line.
		if(getRowForLocation(e.getX(), e.getY()) == -1) return null;
		TaskNode curNode    = (TaskNode)getPathForLocation(e.getX(), e.getY()).getLastPathComponent(); 
		
		// Only nodes with hasError set give a tooltip, which is their errorText.
		if(curNode.hasError) return curNode.errorText;
		
		return null;
	}
}
