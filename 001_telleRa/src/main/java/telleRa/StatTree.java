package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of statistics nodes under a hidden root "All", with two groups, JVM and Tomcat, each
 * holding leaf nodes.
 */
public class StatTree extends JTree {

	public static final long serialVersionUID = -2412340781020112452L;
	
	public DefaultTreeModel treeModel;
	
	public ResourceNode root = null;
	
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
		
		// The root is hidden, so root handles are turned on to let the JVM and Tomcat groups be
		// collapsed.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		super.setRowHeight(20);
		
		// The no-argument JTree constructor installs a DefaultTreeModel, so this cast holds.
		treeModel = (DefaultTreeModel) this.getModel();
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		root = new ResourceNode("All");
		// rootPath is built once from this root, and expandAll() always starts from it. If the
		// root is replaced, rebuild rootPath too.
		rootPath = new TreePath(root);
		treeModel.setRoot(root);
		
		// init all nodes
		initNodes();
	}
	
	public void initNodes(){

		jvmNode = new ResourceNode("JVM");
		jvmNode.id = 10;

		// Leaf nodes take a number as the second argument: JVM leaves use 11 to 26 and Tomcat
		// leaves use 41 to 50.
		cpuNode = new ResourceNode("% CPU Time", 11, ResourceLoader.filterIcon.getString("percent"));
		threadsNode = new ResourceNode(ResourceLoader.filterIcon.getString("threads"), 12, "threads");

		// heap memory
		heapPercentNode = new ResourceNode(ResourceLoader.filterIcon.getString("heapPercent"), 13, "Percent (Used/Commited)");
		heapUsedNode = new ResourceNode(ResourceLoader.filterIcon.getString("heapUsed"), 14, "MB");
		heapCommitedNode = new ResourceNode(ResourceLoader.filterIcon.getString("heapCommited"), 15, "MB");
		heapMaxNode = new ResourceNode(ResourceLoader.filterIcon.getString("heapMax"), 16, "MB");

		// non-heap memory
		nonheapPercentNode = new ResourceNode(ResourceLoader.filterIcon.getString("nonheapPercent"), 17, "Percent (Used/Commited)");
		nonheapUsedNode = new ResourceNode(ResourceLoader.filterIcon.getString("nonheapUsed"), 18, "MB");
		nonheapCommitedNode = new ResourceNode(ResourceLoader.filterIcon.getString("nonheapCommited"), 19, "MB");
		nonheapMaxNode = new ResourceNode(ResourceLoader.filterIcon.getString("nonheapMax"), 20, "MB");

		// Perm gen memory <= is a part of nonheap area
		permgenPercentNode = new ResourceNode(ResourceLoader.filterIcon.getString("permgenPercent"), 21, "Percent (Used/Commited)");
		permgenUsedNode = new ResourceNode(ResourceLoader.filterIcon.getString("permgenUsed"), 22, "MB");
		permgenCommitedNode = new ResourceNode(ResourceLoader.filterIcon.getString("permgenCommited"), 23, "MB");
		permgenMaxNode = new ResourceNode(ResourceLoader.filterIcon.getString("permgenMax"), 24, "MB");

		garbageCountNode = new ResourceNode(ResourceLoader.filterIcon.getString("garbageCount"), 25, ResourceLoader.filterIcon.getString("numbers"));
		garbageTimeNode = new ResourceNode(ResourceLoader.filterIcon.getString("garbageTime"), 26, "ms");

		// The order of add() calls here is the order in which the rows appear under each group.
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
		accessCountNode = new ResourceNode(ResourceLoader.filterIcon.getString("accessCount"), 41, ResourceLoader.filterIcon.getString("numbers"));
		hitsCountNode = new ResourceNode(ResourceLoader.filterIcon.getString("hitsCount"), 42, ResourceLoader.filterIcon.getString("numbers"));
		cacheSizeNode = new ResourceNode(ResourceLoader.filterIcon.getString("cacheSize"), 43, ResourceLoader.filterIcon.getString("numbers"));
		activeSessionsNode = new ResourceNode(ResourceLoader.filterIcon.getString("activeSessions"), 44, ResourceLoader.filterIcon.getString("numbers"));
		rejectedSessionsNode = new ResourceNode(ResourceLoader.filterIcon.getString("rejectedSessions"), 45, ResourceLoader.filterIcon.getString("numbers"));
		expiredSessionsNode = new ResourceNode(ResourceLoader.filterIcon.getString("expiredSessions"), 46, ResourceLoader.filterIcon.getString("numbers"));
		sessionCounterNode = new ResourceNode(ResourceLoader.filterIcon.getString("sessionCounter"), 47, ResourceLoader.filterIcon.getString("numbers"));
		poolThreadsNode = new ResourceNode(ResourceLoader.filterIcon.getString("poolThreads"), 48, ResourceLoader.filterIcon.getString("numbers"));
		poolBusyThreadsNode = new ResourceNode(ResourceLoader.filterIcon.getString("poolBusyThreads"), 49, ResourceLoader.filterIcon.getString("numbers"));
		poolMaxThreadsNode = new ResourceNode(ResourceLoader.filterIcon.getString("poolMaxThreads"), 50, ResourceLoader.filterIcon.getString("numbers"));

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

		// Children are added to the nodes directly rather than through treeModel, so the model
		// fires no insert events. updateUI makes the tree pick up the new children before
		// expanding them.
		this.updateUI();
		this.expandAll();

	}
	
	/**
	 * Depth-first: each child's subtree is expanded before the parent's own path. Every node on
	 * the path must be an ResourceNode, or the cast throws ClassCastException.
	 */
	public void expandAll(TreePath parent) {
	    ResourceNode node = (ResourceNode)parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	        for (Enumeration e=node.children(); e.hasMoreElements(); ) {
	            TreeNode n = (TreeNode)e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandAll(path);
	        }
	    }
	    // For a leaf, expandPath has no effect, so only group nodes actually open.
	    expandPath(parent);
	}
	
	/**
	 * Starting from the hidden root opens both groups and everything below them.
	 */
	public void expandAll(){
		expandAll(rootPath);
	}
	
}
