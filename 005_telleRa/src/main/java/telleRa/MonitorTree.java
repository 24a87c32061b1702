package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of system metrics under a hidden root, grouped as CPU, memory, swap, process, disk and
 * network, and fully expanded once built.
 */
public class MonitorTree extends JTree {
	public static final long serialVersionUID = -2410340781020112455L;
	public DefaultTreeModel treeModel;
	public lllIIlIIIllIIIIl rootNode = null;
	/**
	 * Kept so expandAll() can start from the root without building the path again.
	 */
	TreePath rootPath = null;
	public lllIIlIIIllIIIIl   cpuNode;
	public lllIIlIIIllIIIIl   cpuTimeNode;
	public lllIIlIIIllIIIIl   userTimeNode;
	public lllIIlIIIllIIIIl   systemTimeNode;
	public lllIIlIIIllIIIIl   interruptTimeNode;
	public lllIIlIIIllIIIIl   memoryNode;
	public lllIIlIIIllIIIIl   freeMemoryNode;
	public lllIIlIIIllIIIIl   freeMemoryPercentNode;
	public lllIIlIIIllIIIIl   usedMemoryNode;
	public lllIIlIIIllIIIIl   usedMemoryPercentNode;
	
	public lllIIlIIIllIIIIl   swapNode;
	public lllIIlIIIllIIIIl   pagesInNode;
	public lllIIlIIIllIIIIl   pagesInRateNode;
	public lllIIlIIIllIIIIl   pagesOutNode;
	public lllIIlIIIllIIIIl   pagesOutRateNode;
	public lllIIlIIIllIIIIl   freeSwapNode;
	public lllIIlIIIllIIIIl   freeSwapPercentNode;
	public lllIIlIIIllIIIIl   usedSwapNode;
	public lllIIlIIIllIIIIl   usedSwapPercentNode;
	public lllIIlIIIllIIIIl   totalSwapNode;
	
	public lllIIlIIIllIIIIl   processNode;
	public lllIIlIIIllIIIIl   processCpuTimeNode;
	public lllIIlIIIllIIIIl   processUserTimeNode;
	public lllIIlIIIllIIIIl   processSystemTimeNode;
	public lllIIlIIIllIIIIl   virtualMemoryNode;
	public lllIIlIIIllIIIIl   pageFaultsNode;
	public lllIIlIIIllIIIIl   threadsNode;
	
	public lllIIlIIIllIIIIl   diskNode;
	
	public lllIIlIIIllIIIIl   queueNode;
	public lllIIlIIIllIIIIl   readBytesNode;
	public lllIIlIIIllIIIIl   readTimesNode;
	public lllIIlIIIllIIIIl   writeBytesNode;
	public lllIIlIIIllIIIIl   writeTimesNode;
	
	public lllIIlIIIllIIIIl   networkNode;
	public lllIIlIIIllIIIIl   receiveBytesNode;
	public lllIIlIIIllIIIIl   receivePacketsNode;
	public lllIIlIIIllIIIIl   sendBytesNode;
	public lllIIlIIIllIIIIl   sendPacketsNode;
	public lllIIlIIIllIIIIl   receiveDroppedNode;
	public lllIIlIIIllIIIIl   sendDroppedNode;
	public lllIIlIIIllIIIIl   receiveErrorsNode;
	public lllIIlIIIllIIIIl   sendErrorsNode;
	
	public MonitorTree() {
		// The root is hidden and root handles are shown, so the categories become the top rows and
		// can still be collapsed.
		setRootVisible(false);
		setShowsRootHandles(true);
		super.setRowHeight(20);
		// The no-argument JTree already holds a DefaultTreeModel with sample nodes; setRoot below
		// replaces them.
		treeModel = (DefaultTreeModel) super.getModel();
		// Several metrics, even from different categories, can be selected at the same time.
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		rootNode = new lllIIlIIIllIIIIl("All");
		// rootPath has to exist before buildNodes(), which ends by expanding from it.
		rootPath = new TreePath(rootNode);
		treeModel.setRoot(rootNode);
		
		buildNodes();
	}
	
    /**
     * Builds every category and leaf under rootNode. Nothing is cleared first, so a second call
     * appends a duplicate set and the fields then point at the newest nodes. The order of the add
     * calls is the order shown in the tree.
     */
    public void buildNodes() {
    	// Category nodes take only a label; leaves take a label, an integer and a unit text. This
    	// label is a literal, while all other labels come from the resource bundle.
    	cpuNode = new lllIIlIIIllIIIIl("CPU");
    	cpuNode._$6 = 0;
    	cpuTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("cpuTime"), 
    			11, 
    			Resources.bundle.getString("percent")
    	);
    	userTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("userTime"), 
    			12, 
    			Resources.bundle.getString("percent")
    	);
    	systemTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("systemTime"), 
    			13, 
    			Resources.bundle.getString("percent")
    	);
    	interruptTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("interruptTime"), 
    			14, 
    			Resources.bundle.getString("percent")
    	);
    	rootNode.add(cpuNode);
    	cpuNode.add(cpuTimeNode);
    	cpuNode.add(userTimeNode);
    	cpuNode.add(systemTimeNode);
    	cpuNode.add(interruptTimeNode);
    	
    	memoryNode = new lllIIlIIIllIIIIl(Resources.bundle.getString("memory"));
    	memoryNode._$6 = 2;
    	freeMemoryNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("freeMemory"), 
    			51, 
    			"MB");
    	// The "% " prefix tells the percentage leaf apart from the absolute one built from the
    	// same resource key.
    	freeMemoryPercentNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("freeMemory"), 
    			52, 
    			Resources.bundle.getString("percent")
    	);
    	usedMemoryNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("usedMemory"), 
    			53, 
    			"MB");
    	usedMemoryPercentNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("usedMemory"), 
    			54, 
    			Resources.bundle.getString("percent")
    	);
		rootNode.add(memoryNode);
		memoryNode.add(freeMemoryNode);
		memoryNode.add(freeMemoryPercentNode);
		memoryNode.add(usedMemoryNode);
		memoryNode.add(usedMemoryPercentNode);
		
		swapNode = new lllIIlIIIllIIIIl(Resources.bundle.getString("swap"));
		swapNode._$6 = 3;
    	pagesInNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("pagesIn"), 
    			61, 
    			"MB");
    	pagesInRateNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("pagesIn_s"), 
    			62, 
    			"KB/s");
    	pagesOutNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("pagesOut"), 
    			63, 
    			"MB");
    	pagesOutRateNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("pagesOut_s"), 
    			64, 
    			"KB/s");
    	freeSwapNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("freeSwap"), 
    			65, 
    			"MB");
    	freeSwapPercentNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("freeSwap"), 
    			69, 
    			Resources.bundle.getString("percent")
    	);
    	usedSwapNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("usedSwap"), 
    			67, 
    			"MB");
    	usedSwapPercentNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("usedSwap"), 
    			68, 
    			Resources.bundle.getString("percent")
    	);
    	totalSwapNode = new lllIIlIIIllIIIIl(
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
    	
    	processNode = new lllIIlIIIllIIIIl(Resources.bundle.getString("process"));
    	processNode._$6 = 5;
    	processCpuTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("cpuTime"), 
    			71, 
    			Resources.bundle.getString("percent")
    	);
    	processUserTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("userTime"), 
    			72, 
    			Resources.bundle.getString("percent")
    	);
    	processSystemTimeNode = new lllIIlIIIllIIIIl(
    			"% " + Resources.bundle.getString("systemTime"), 
    			73, 
    			Resources.bundle.getString("percent")
    	);
    	virtualMemoryNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("virtualMemory"), 
    			81, 
    			"MB"
    	);
    	pageFaultsNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("pageFaults"), 
    			82, 
    			"page faults/s"
    	);
    	threadsNode = new lllIIlIIIllIIIIl(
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
    	
    	diskNode = new lllIIlIIIllIIIIl(Resources.bundle.getString("disk"));
    	diskNode._$6 = 1;
    	queueNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("queue"), 
    			31, 
    			"queue");
    	readBytesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("readBytes"), 
    			32, 
    			"KB/s");
    	readTimesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("readTimes"), 
    			33, 
    			"reads/s");
    	writeBytesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("writeBytes"), 
    			34, 
    			"KB/s");
    	writeTimesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("writeTimes"), 
    			35, 
    			"write/s");
    	rootNode.add(diskNode);
    	diskNode.add(queueNode);
    	diskNode.add(readBytesNode);
    	diskNode.add(readTimesNode);
    	diskNode.add(writeBytesNode);
    	diskNode.add(writeTimesNode);
    	
    	networkNode = new lllIIlIIIllIIIIl(Resources.bundle.getString("network"));
    	networkNode._$6 = 4;
    	// The unit note uses binary units: 1 Mbit = 1,048,576 bits, divided by 8 gives 131,072
    	// bytes, which is 128 KB.
    	receiveBytesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("receiveBytes"), 
    			91, 
    			"KB/s (1Mbps = 128KB)");
    	receivePacketsNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("receivePackets"), 
    			92, 
    			"packets/s");
    	sendBytesNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("sendBytes"), 
    			93, 
    			"KB/s (1Mbps = 128KB)");
    	sendPacketsNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("sendPackets"), 
    			94, 
    			"packets/s");
    	receiveDroppedNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("receiveDropped"), 
    			95, 
    			"packets/s");
    	sendDroppedNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("sendDropped"), 
    			96, 
    			"packets/s");
    	receiveErrorsNode = new lllIIlIIIllIIIIl(
    			Resources.bundle.getString("receiveErrors"), 
    			97, 
    			"packets/s");
    	sendErrorsNode = new lllIIlIIIllIIIIl(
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
    	// The nodes were attached with add on the nodes themselves, not through treeModel, so the
    	// view is rebuilt here before rows are expanded.
    	updateUI();
    	expandAll();
    }
    
	/**
	 * Expands everything below path depth first, children before their parent, then path itself.
	 * Leaves go through expandPath with no effect. Every node reached must be a lllIIlIIIllIIIIl,
	 * or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	public void expandAll(TreePath path) { 
		lllIIlIIIllIIIIl node = (lllIIlIIIllIIIIl) path.getLastPathComponent();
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
	 * Expands the whole tree, starting from the hidden root.
	 */
	public void expandAll() {
		this.expandAll(rootPath);
	}
}
