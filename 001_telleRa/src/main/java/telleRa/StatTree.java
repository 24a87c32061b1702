/*
 * Builds a fixed two-level tree of metric nodes under a hidden root named All: a JVM group with
 * CPU, thread, heap, non-heap, perm gen and garbage collection nodes, and a Tomcat group with
 * access, hit, cache, session and thread-pool nodes. Each leaf is made with a label, a number and
 * a third string, and every node stays in a public field. The constructor installs the root in the
 * default model, then initNodes creates and attaches the nodes and expands them all through the
 * recursive expandAll.
 */
package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class StatTree extends JTree {

	public static final long serialVersionUID = -2412340781020112452L;
	
	/**
	 * The JTree's own model, which the no-argument JTree constructor creates as a
	 * DefaultTreeModel, so the cast in the constructor holds.
	 */
	public DefaultTreeModel treeModel;
	
	public ResourceNode root = null;
	
	/**
	 * Path containing only root; expandAll() starts from it.
	 */
	TreePath rootPath = null;
	
	public ResourceNode jvmNode, cpuNode, heapPercentNode, heapUsedNode, heapCommitedNode, heapMaxNode, 
	nonheapPercentNode, nonheapUsedNode, nonheapCommitedNode, nonheapMaxNode,
	garbageCountNode, garbageTimeNode, tomcatNode;

	public ResourceNode accessCountNode, hitsCountNode;

	public ResourceNode
		cacheSizeNode, activeSessionsNode, rejectedSessionsNode, expiredSessionsNode, sessionCounterNode, threadsNode;
	public ResourceNode
		poolThreadsNode,	poolBusyThreadsNode,	poolMaxThreadsNode;

	public ResourceNode permgenPercentNode, permgenUsedNode, permgenCommitedNode, permgenMaxNode;

	public StatTree(){
		super();
		
		// With the root hidden and handles shown, JVM and Tomcat appear as the top-level entries,
		// each with an expand handle.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		super.setRowHeight(20);
		
		treeModel = (DefaultTreeModel) this.getModel();
		// Several nodes, not necessarily adjacent, can be selected at once.
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		root = new ResourceNode("All");
		rootPath = new TreePath(root);
		// root and rootPath must be set before initNodes, which attaches every group node to root.
		treeModel.setRoot(root);
		
		// init all nodes
		initNodes();
	}
	
	public void initNodes(){

		jvmNode = new ResourceNode("JVM");
		// The group nodes use the one-argument constructor, so their id is assigned directly.
		jvmNode.id = 10;

		cpuNode = new ResourceNode("% CPU Time", 11, Resources.bundle.getString("percent"));
		threadsNode = new ResourceNode(Resources.bundle.getString("threads"), 12, "threads");

		// heap memory
		heapPercentNode = new ResourceNode(Resources.bundle.getString("heapPercent"), 13, "Percent (Used/Commited)");
		heapUsedNode = new ResourceNode(Resources.bundle.getString("heapUsed"), 14, "MB");
		heapCommitedNode = new ResourceNode(Resources.bundle.getString("heapCommited"), 15, "MB");
		heapMaxNode = new ResourceNode(Resources.bundle.getString("heapMax"), 16, "MB");

		// non-heap memory
		nonheapPercentNode = new ResourceNode(Resources.bundle.getString("nonheapPercent"), 17, "Percent (Used/Commited)");
		nonheapUsedNode = new ResourceNode(Resources.bundle.getString("nonheapUsed"), 18, "MB");
		nonheapCommitedNode = new ResourceNode(Resources.bundle.getString("nonheapCommited"), 19, "MB");
		nonheapMaxNode = new ResourceNode(Resources.bundle.getString("nonheapMax"), 20, "MB");

		// Perm gen memory <= is a part of nonheap area
		permgenPercentNode = new ResourceNode(Resources.bundle.getString("permgenPercent"), 21, "Percent (Used/Commited)");
		permgenUsedNode = new ResourceNode(Resources.bundle.getString("permgenUsed"), 22, "MB");
		permgenCommitedNode = new ResourceNode(Resources.bundle.getString("permgenCommited"), 23, "MB");
		permgenMaxNode = new ResourceNode(Resources.bundle.getString("permgenMax"), 24, "MB");

		garbageCountNode = new ResourceNode(Resources.bundle.getString("garbageCount"), 25, Resources.bundle.getString("numbers"));
		garbageTimeNode = new ResourceNode(Resources.bundle.getString("garbageTime"), 26, "ms");

		// The order of these add calls is the order the nodes are listed in.
		root.add(jvmNode);
		jvmNode.add(cpuNode);
		jvmNode.add(threadsNode);

		jvmNode.add(heapPercentNode);
		jvmNode.add(heapUsedNode);
		jvmNode.add(heapCommitedNode);
		jvmNode.add(heapMaxNode);

		jvmNode.add(nonheapPercentNode);
		jvmNode.add(nonheapUsedNode);
		jvmNode.add(nonheapCommitedNode);
		jvmNode.add(nonheapMaxNode);

		jvmNode.add(permgenPercentNode);
		jvmNode.add(permgenUsedNode);
		jvmNode.add(permgenCommitedNode);
		jvmNode.add(permgenMaxNode);

		jvmNode.add(garbageCountNode);
		jvmNode.add(garbageTimeNode);

		// tomcat
		tomcatNode = new ResourceNode("Tomcat");
		tomcatNode.id = 11;
		accessCountNode = new ResourceNode(Resources.bundle.getString("accessCount"), 41, Resources.bundle.getString("numbers"));
		hitsCountNode = new ResourceNode(Resources.bundle.getString("hitsCount"), 42, Resources.bundle.getString("numbers"));
		cacheSizeNode = new ResourceNode(Resources.bundle.getString("cacheSize"), 43, Resources.bundle.getString("numbers"));
		activeSessionsNode = new ResourceNode(Resources.bundle.getString("activeSessions"), 44, Resources.bundle.getString("numbers"));
		rejectedSessionsNode = new ResourceNode(Resources.bundle.getString("rejectedSessions"), 45, Resources.bundle.getString("numbers"));
		expiredSessionsNode = new ResourceNode(Resources.bundle.getString("expiredSessions"), 46, Resources.bundle.getString("numbers"));
		sessionCounterNode = new ResourceNode(Resources.bundle.getString("sessionCounter"), 47, Resources.bundle.getString("numbers"));
		poolThreadsNode = new ResourceNode(Resources.bundle.getString("poolThreads"), 48, Resources.bundle.getString("numbers"));
		poolBusyThreadsNode = new ResourceNode(Resources.bundle.getString("poolBusyThreads"), 49, Resources.bundle.getString("numbers"));
		poolMaxThreadsNode = new ResourceNode(Resources.bundle.getString("poolMaxThreads"), 50, Resources.bundle.getString("numbers"));

		root.add(tomcatNode);
		tomcatNode.add(accessCountNode);
		tomcatNode.add(hitsCountNode);
		tomcatNode.add(cacheSizeNode);
		tomcatNode.add(activeSessionsNode);
		tomcatNode.add(rejectedSessionsNode);
		tomcatNode.add(expiredSessionsNode);
		tomcatNode.add(sessionCounterNode);
		tomcatNode.add(poolThreadsNode);
		tomcatNode.add(poolBusyThreadsNode);
		tomcatNode.add(poolMaxThreadsNode);

		// updateUI redraws the tree with the new nodes, and expandAll then opens every group so
		// all leaves are visible.
		this.updateUI();
		this.expandAll();

	}
	
	/**
	 * Depth-first: each child's subtree is expanded before the parent's own path. Every node on
	 * the path must be an ResourceNode, or the cast throws ClassCastException.
	 */
	public void expandAll(TreePath parent) {
	    ResourceNode node = (ResourceNode)parent.getLastPathComponent();
	    // getChildCount never returns a negative number, so this test always passes and every
	    // node's children are walked; a leaf yields an empty enumeration.
	    if (node.getChildCount() >= 0) {
	        for (Enumeration e=node.children(); e.hasMoreElements(); ) {
	            TreeNode n = (TreeNode)e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandAll(path);
	        }
	    }
	    // JTree.expandPath has no effect when the path ends in a leaf, so only group nodes and the
	    // root actually expand.
	    expandPath(parent);
	}
	
	public void expandAll(){
		expandAll(rootPath);
	}
	
}
