package telleRa;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Task tree with a hidden root. A single handler takes mouse, motion and selection events.
 */
public class RunTaskTree extends JTree{

	public static final long serialVersionUID = -2410340781020112455L;
	
	public static String rootName = "Total Task";
	
	public DefaultTreeModel model;
	public TaskTreeMenu helper;
	
	public RunTreeMouseHandler handler;
	public SettingNode root = null;
	TreePath rootPath = null;
	/**
	 * Static, so it is shared by every RunTaskTree instance.
	 */
	public static SettingNode current = null;

	public RunTaskTree() {

		setRootVisible(false);
		setShowsRootHandles(true);

		super.setRowHeight(20);

		handler = new RunTreeMouseHandler(this);
		helper = new TaskTreeMenu();

		helper.build(handler);

		model = (DefaultTreeModel) this.getModel();

		// Lets several non-adjacent nodes be selected at once.
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		setCellRenderer(new RunTaskTreeRenderer());

		addMouseListener(handler);
		addTreeSelectionListener(handler);
		addMouseMotionListener(handler);
		
		root = new SettingNode(rootName);
		root.editable = true;
		rootPath = new TreePath(root);
		model.setRoot(root);
	}
	
	/**
	 * Expands the children before the node itself. Recursion depth equals tree depth.
	 */
	public void expandAll(TreePath tp) {

		SettingNode obj = (SettingNode) tp.getLastPathComponent();
		
		if(obj.getChildCount() >= 0) {
		    for (Enumeration e= obj.children(); e.hasMoreElements();) {
		        TreeNode n = (TreeNode)e.nextElement();
		        TreePath path = tp.pathByAddingChild(n);
		        expandAll(path);
		    }
		}
		expandPath(tp);
	}

	public void expandAll() {
		expandAll(rootPath);
	}
	
	/**
	 * Collapses the children first, so they stay closed when the parent is reopened.
	 */
	public void collapseAll(TreePath tp) {

		SettingNode obj = (SettingNode) tp.getLastPathComponent();
		
		if(obj.getChildCount() >= 0) {
		    for (Enumeration e = obj.children(); e.hasMoreElements();) {
		        TreeNode n = (TreeNode)e.nextElement();
		        TreePath path = tp.pathByAddingChild(n);
		        collapseAll(path);
		    }
		}
		collapsePath(tp);
	}
	
	@Override
	public String getToolTipText(MouseEvent e) {
		
		// A point outside any row has no path, so this also avoids casting a null path.
		if (this.getRowForLocation(e.getX(), e.getY()) == -1) return null;

		TreePath tp = this.getPathForLocation(e.getX(), e.getY());

		SettingNode obj = (SettingNode)tp.getLastPathComponent();

		// A tooltip is shown only when the node's checked flag is set.
		if (obj.checked) return obj.tag;
		else return null;
	}
}
