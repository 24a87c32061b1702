/*
 * Sets up a tree whose hidden root is a TaskNode labeled rootLabel and marked detailed, so only
 * its children show, each with an expand handle.
 */
package telleRa;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class TaskTree extends JTree 
{
	public static final long serialVersionUID = -2410340781120112555L;
	public String rootLabel = "Total Task";
	public DefaultTreeModel treeModel;
	public TaskNode root = null;
	public TaskTree() {
		setRootVisible(false);
		setShowsRootHandles(true);
		super.setRowHeight(20);
		root = new TaskNode(rootLabel);
		root.detailed = true;
		treeModel = (DefaultTreeModel) super.getModel();
		treeModel.setRoot(root);
	}
}
