/*
 * Shows a fixed Swing tree of network resource entries: a hidden "All" root holds one network node
 * with delay and loss children, all labelled from the resource bundle. The constructor configures
 * the tree, installs the root, then builds the nodes and expands every path below the root.
 */
package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
* network tree
*/
public class NetworkTree extends JTree{

	public static final long serialVersionUID = -2420340781030112455L;

	public DefaultTreeModel treeModel;
	
	//root entry of entry tree
	public ResourceNode root = null;
	TreePath rootPath = null;
	
	public ResourceNode networkNode, delayNode, lossNode;

	public NetworkTree()
	{
		super();
		
		// With the root hidden and root handles shown, the network node becomes the top visible
		// row and keeps its own expand control.
		setRootVisible(false);
		setShowsRootHandles( true );
		super.setRowHeight( 20 );
		treeModel = (DefaultTreeModel)getModel();
		
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		root = new ResourceNode( "All" );
		// rootPath must be set before buildNodes runs, because buildNodes ends with expandAll,
		// which starts from this path.
		rootPath = new TreePath(root);
		treeModel.setRoot( root );
		buildNodes();
	}
	
	//build three nodes visible for network
	public void buildNodes()
	{
		networkNode = new ResourceNode( Resources.bundle.getString("networkRes") );
		networkNode.id = 4;
		
		delayNode = new ResourceNode(Resources.bundle.getString("delay") ,11, Resources.bundle.getString("ms"));
		lossNode = new ResourceNode("% " + Resources.bundle.getString("hasLost") ,12, Resources.bundle.getString("percent"));
		
		root.add( networkNode );
		networkNode.add( delayNode );
		networkNode.add( lossNode );
		
		updateUI();
		expandAll();
	}
	
	//expand all entries below the path
	public void expandAll(TreePath tpath)
	{
		ResourceNode node = (ResourceNode)tpath.getLastPathComponent();
        if ( node.getChildCount() >= 0 )
        {
            for (Enumeration enumeration=node.children(); enumeration.hasMoreElements();)
            {
                TreeNode n = (TreeNode)enumeration.nextElement();
                TreePath path = tpath.pathByAddingChild( n );
                // Recursion is depth-first, so every descendant path is expanded before this path
                // itself is expanded below.
                expandAll(path);
            }
        }
        expandPath(tpath);		
	}
	
	//expand all entries from root
	public void expandAll()
	{
		expandAll(rootPath);
	}

}
