/*
 * Builds a tree of system and process metrics and expands it fully once built. A hidden root
 * labeled All holds six group nodes (CPU, memory, swap, process, disk, network), and each group
 * holds leaf metrics. The constructor configures the JTree and installs the root in its default
 * model, then calls buildNodes. buildNodes creates every node, keeps each in a public field,
 * attaches it, refreshes the UI and expands all paths. expandAll walks from rootPath, so rootPath
 * and the model root must wrap the same node.
 */
package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MonitorTree extends JTree {
	public static final long serialVersionUID = -2410340781020112455L;
	/**
	 * The JTree's own default model, cast once so the root can be set on it directly.
	 */
	public DefaultTreeModel treeModel;
	public ResourceNode rootNode = null;
	/**
	 * A path holding only rootNode; expandAll() starts here, so the constructor sets it before
	 * buildNodes runs.
	 */
	TreePath rootPath = null;
	/**
	 * Each group and leaf is kept in its own field, so other code can reach a specific metric node
	 * without searching the tree.
	 */
	public ResourceNode   cpuNode;
	public ResourceNode   cpuTimeNode;
	public ResourceNode   userTimeNode;
	public ResourceNode   systemTimeNode;
	public ResourceNode   interruptTimeNode;
	public ResourceNode   memoryNode;
	public ResourceNode   freeMemoryNode;
	public ResourceNode   freeMemoryPercentNode;
	public ResourceNode   usedMemoryNode;
	public ResourceNode   usedMemoryPercentNode;
	
	public ResourceNode   swapNode;
	public ResourceNode   pagesInNode;
	public ResourceNode   pagesInRateNode;
	public ResourceNode   pagesOutNode;
	public ResourceNode   pagesOutRateNode;
	public ResourceNode   freeSwapNode;
	public ResourceNode   freeSwapPercentNode;
	public ResourceNode   usedSwapNode;
	public ResourceNode   usedSwapPercentNode;
	public ResourceNode   totalSwapNode;
	
	public ResourceNode   processNode;
	public ResourceNode   processCpuTimeNode;
	public ResourceNode   processUserTimeNode;
	public ResourceNode   processSystemTimeNode;
	public ResourceNode   virtualMemoryNode;
	public ResourceNode   pageFaultsNode;
	public ResourceNode   threadsNode;
	
	public ResourceNode   diskNode;
	
	public ResourceNode   queueNode;
	public ResourceNode   readBytesNode;
	public ResourceNode   readTimesNode;
	public ResourceNode   writeBytesNode;
	public ResourceNode   writeTimesNode;
	
	public ResourceNode   networkNode;
	public ResourceNode   receiveBytesNode;
	public ResourceNode   receivePacketsNode;
	public ResourceNode   sendBytesNode;
	public ResourceNode   sendPacketsNode;
	public ResourceNode   receiveDroppedNode;
	public ResourceNode   sendDroppedNode;
	public ResourceNode   receiveErrorsNode;
	public ResourceNode   sendErrorsNode;
	
	/**
	 * The root is hidden, so the six groups are the top rows, and root handles give each group its
	 * expand control. Discontiguous selection lets several leaves be chosen at once, even across
	 * groups.
	 */
	public MonitorTree() {
		setRootVisible(false);
		setShowsRootHandles(true);
		super.setRowHeight(20);
		treeModel = (DefaultTreeModel) super.getModel();
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// rootNode must exist and be the model root before buildNodes, which adds every group to
		// it.
		rootNode = new ResourceNode("All");
		rootPath = new TreePath(rootNode);
		treeModel.setRoot(rootNode);
		
		buildNodes();
	}
	
    /**
     * Each group is made with the one-argument constructor and gets its id by field assignment.
     * Each leaf passes a label, an integer and a unit string to the three-argument constructor.
     * Labels come from Resources.bundle. Percent leaves prefix the localized label with "% " and
     * use the localized percent unit; the rest use literal units such as MB, KB/s or packets/s.
     */
    public void buildNodes() {
    	cpuNode = new ResourceNode("CPU");
    	// Group ids do not follow the order the groups are added: CPU 0, memory 2, swap 3, process
    	// 5, disk 1, network 4.
    	cpuNode.id = 0;
    	cpuTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("cpuTime"), 
    			11, 
    			Resources.bundle.getString("percent")
    	);
    	userTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("userTime"), 
    			12, 
    			Resources.bundle.getString("percent")
    	);
    	systemTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("systemTime"), 
    			13, 
    			Resources.bundle.getString("percent")
    	);
    	interruptTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("interruptTime"), 
    			14, 
    			Resources.bundle.getString("percent")
    	);
    	rootNode.add(cpuNode);
    	cpuNode.add(cpuTimeNode);
    	cpuNode.add(userTimeNode);
    	cpuNode.add(systemTimeNode);
    	cpuNode.add(interruptTimeNode);
    	
    	memoryNode = new ResourceNode(Resources.bundle.getString("memory"));
    	memoryNode.id = 2;
    	freeMemoryNode = new ResourceNode(
    			Resources.bundle.getString("freeMemory"), 
    			51, 
    			"MB");
    	freeMemoryPercentNode = new ResourceNode(
    			"% " + Resources.bundle.getString("freeMemory"), 
    			52, 
    			Resources.bundle.getString("percent")
    	);
    	usedMemoryNode = new ResourceNode(
    			Resources.bundle.getString("usedMemory"), 
    			53, 
    			"MB");
    	usedMemoryPercentNode = new ResourceNode(
    			"% " + Resources.bundle.getString("usedMemory"), 
    			54, 
    			Resources.bundle.getString("percent")
    	);
		rootNode.add(memoryNode);
		memoryNode.add(freeMemoryNode);
		memoryNode.add(freeMemoryPercentNode);
		memoryNode.add(usedMemoryNode);
		memoryNode.add(usedMemoryPercentNode);
		
		swapNode = new ResourceNode(Resources.bundle.getString("swap"));
		swapNode.id = 3;
    	pagesInNode = new ResourceNode(
    			Resources.bundle.getString("pagesIn"), 
    			61, 
    			"MB");
    	pagesInRateNode = new ResourceNode(
    			Resources.bundle.getString("pagesIn_s"), 
    			62, 
    			"KB/s");
    	pagesOutNode = new ResourceNode(
    			Resources.bundle.getString("pagesOut"), 
    			63, 
    			"MB");
    	pagesOutRateNode = new ResourceNode(
    			Resources.bundle.getString("pagesOut_s"), 
    			64, 
    			"KB/s");
    	freeSwapNode = new ResourceNode(
    			Resources.bundle.getString("freeSwap"), 
    			65, 
    			"MB");
    	// Leaf integers need not follow child order: this swap leaf uses 69, while totalSwapNode,
    	// added last, uses 66.
    	freeSwapPercentNode = new ResourceNode(
    			"% " + Resources.bundle.getString("freeSwap"), 
    			69, 
    			Resources.bundle.getString("percent")
    	);
    	usedSwapNode = new ResourceNode(
    			Resources.bundle.getString("usedSwap"), 
    			67, 
    			"MB");
    	usedSwapPercentNode = new ResourceNode(
    			"% " + Resources.bundle.getString("usedSwap"), 
    			68, 
    			Resources.bundle.getString("percent")
    	);
    	totalSwapNode = new ResourceNode(
    			Resources.bundle.getString("totalSwap"), 
    			66, 
    			"MB");
    	rootNode.add(swapNode);
    	swapNode.add(pagesInNode);
    	swapNode.add(pagesInRateNode);
    	swapNode.add(pagesOutNode);
    	swapNode.add(pagesOutRateNode);
    	swapNode.add(freeSwapNode);
    	swapNode.add(freeSwapPercentNode);
    	swapNode.add(usedSwapNode);
    	swapNode.add(usedSwapPercentNode);
    	swapNode.add(totalSwapNode);
    	
    	processNode = new ResourceNode(Resources.bundle.getString("process"));
    	processNode.id = 5;
    	// These reuse the cpuTime, userTime and systemTime label keys from the CPU group, so the
    	// same labels appear twice. Only the parent and the integers 71 to 73, against 11 to 13,
    	// tell them apart.
    	processCpuTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("cpuTime"), 
    			71, 
    			Resources.bundle.getString("percent")
    	);
    	processUserTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("userTime"), 
    			72, 
    			Resources.bundle.getString("percent")
    	);
    	processSystemTimeNode = new ResourceNode(
    			"% " + Resources.bundle.getString("systemTime"), 
    			73, 
    			Resources.bundle.getString("percent")
    	);
    	virtualMemoryNode = new ResourceNode(
    			Resources.bundle.getString("virtualMemory"), 
    			81, 
    			"MB"
    	);
    	pageFaultsNode = new ResourceNode(
    			Resources.bundle.getString("pageFaults"), 
    			82, 
    			"page faults/s"
    	);
    	threadsNode = new ResourceNode(
    			Resources.bundle.getString("threads"), 
    			86, 
    			"threads"
    	);
    	rootNode.add(processNode);
    	processNode.add(processCpuTimeNode);
    	processNode.add(processUserTimeNode);
    	processNode.add(processSystemTimeNode);
    	processNode.add(virtualMemoryNode);
    	processNode.add(pageFaultsNode);
    	processNode.add(threadsNode);
    	
    	diskNode = new ResourceNode(Resources.bundle.getString("disk"));
    	diskNode.id = 1;
    	queueNode = new ResourceNode(
    			Resources.bundle.getString("queue"), 
    			31, 
    			"queue");
    	readBytesNode = new ResourceNode(
    			Resources.bundle.getString("readBytes"), 
    			32, 
    			"KB/s");
    	readTimesNode = new ResourceNode(
    			Resources.bundle.getString("readTimes"), 
    			33, 
    			"reads/s");
    	writeBytesNode = new ResourceNode(
    			Resources.bundle.getString("writeBytes"), 
    			34, 
    			"KB/s");
    	writeTimesNode = new ResourceNode(
    			Resources.bundle.getString("writeTimes"), 
    			35, 
    			"write/s");
    	rootNode.add(diskNode);
    	diskNode.add(queueNode);
    	diskNode.add(readBytesNode);
    	diskNode.add(readTimesNode);
    	diskNode.add(writeBytesNode);
    	diskNode.add(writeTimesNode);
    	
    	networkNode = new ResourceNode(Resources.bundle.getString("network"));
    	networkNode.id = 4;
    	receiveBytesNode = new ResourceNode(
    			Resources.bundle.getString("receiveBytes"), 
    			91, 
    			"KB/s (1Mbps = 128KB)");
    	receivePacketsNode = new ResourceNode(
    			Resources.bundle.getString("receivePackets"), 
    			92, 
    			"packets/s");
    	sendBytesNode = new ResourceNode(
    			Resources.bundle.getString("sendBytes"), 
    			93, 
    			"KB/s (1Mbps = 128KB)");
    	sendPacketsNode = new ResourceNode(
    			Resources.bundle.getString("sendPackets"), 
    			94, 
    			"packets/s");
    	receiveDroppedNode = new ResourceNode(
    			Resources.bundle.getString("receiveDropped"), 
    			95, 
    			"packets/s");
    	sendDroppedNode = new ResourceNode(
    			Resources.bundle.getString("sendDropped"), 
    			96, 
    			"packets/s");
    	receiveErrorsNode = new ResourceNode(
    			Resources.bundle.getString("receiveErrors"), 
    			97, 
    			"packets/s");
    	sendErrorsNode = new ResourceNode(
    			Resources.bundle.getString("sendErrors"), 
    			98, 
    			"packets/s");
    	
    	rootNode.add(networkNode);
    	networkNode.add(receiveBytesNode);
    	networkNode.add(receivePacketsNode);
    	networkNode.add(sendBytesNode);
    	networkNode.add(sendPacketsNode);
    	networkNode.add(receiveDroppedNode);
    	networkNode.add(sendDroppedNode);
    	networkNode.add(receiveErrorsNode);
    	networkNode.add(sendErrorsNode);
    	// expandAll must come after every add, since it walks only the children present at the
    	// time of the call.
    	updateUI();
    	expandAll();
    }
    
	/**
	 * Expands everything below path depth first, children before their parent, then path itself.
	 * Leaves go through expandPath with no effect. Every node reached must be a ResourceNode,
	 * or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	public void expandAll(TreePath path) { 
		ResourceNode node = (ResourceNode) path.getLastPathComponent();
		if (node.getChildCount() >= 0) { 
			for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements();) { 
				TreeNode n = (TreeNode) e.nextElement(); 
				TreePath tempp = path.pathByAddingChild(n); 
				expandAll(tempp); 
			} 
		} 
		expandPath(path); 
	} 
	
	/**
	 * Starts the recursive expansion from rootPath, which reaches the hidden root, all six groups
	 * and their leaves.
	 */
	public void expandAll() {
		this.expandAll(rootPath);
	}
}
