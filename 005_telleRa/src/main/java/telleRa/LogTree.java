package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Request tree of the run-log viewer. The root stays hidden; the log's requests hang under it.
 */
public class LogTree extends JTree {

	public static final long serialVersionUID = -2410340781120112556L;
	public DefaultTreeModel treeModel;
	ColoredTreeCellRenderer renderer;
	public RequestNode root = null;

	public LogTree(boolean dimmed) {
		setRootVisible(false);
		setShowsRootHandles(true);
		renderer = new ColoredTreeCellRenderer(dimmed);
		setCellRenderer(renderer);
	}

	/**
	 * Starts an empty tree: a new root under a new model. Nodes are then inserted through treeModel.
	 */
	public void build() {
		root = new RequestNode();
		treeModel = new DefaultTreeModel(root);
		setModel(treeModel);
	}

	/**
	 * Expands the node at the end of path and, depth first, every node below it.
	 */
	public void expandAll(TreePath path) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		for (Enumeration<?> enumeration = node.children(); enumeration.hasMoreElements();) {
			expandAll(path.pathByAddingChild(enumeration.nextElement()));
		}
		expandPath(path);
	}
}
