package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MonitorTreeBuildB extends JTree {
	public static final long serialVersionUID = -2410340781020112455L;

	public DefaultTreeModel model;
	public ResourceNode root = null;
	TreePath rootPath = null;

	public ResourceNode cpuNode,
	cpuTimeNode, userTimeNode, systemTimeNode, interruptTimeNode;
	
	public ResourceNode memoryNode, freeMemoryNode,
	freeMemoryPercentNode, usedMemoryNode, usedMemoryPercentNode;
	
	public ResourceNode swapNode, pagesInNode,
	pagesInRateNode, pagesOutNode, pagesOutRateNode, freeSwapNode,
	freeSwapPercentNode, usedSwapNode, usedSwapPercentNode, totalSwapNode;
	
	public ResourceNode processNode, processCpuTimeNode,
	processUserTimeNode, processSystemTimeNode, virtualMemoryNode,
	pageFaultsNode, threadsNode;
	
	public ResourceNode diskNode, queueNode, readBytesNode,
	readTimesNode, writeBytesNode, writeTimesNode;
	
	public ResourceNode networkNode, receiveBytesNode, receivePacketsNode,
	sendBytesNode, sendPacketsNode, receiveDroppedNode, sendDroppedNode,
	receiveErrorsNode, sendErrorsNode;

	/**
	 * The hidden root with root handles makes the six groups appear as top-level rows that can
	 * still be collapsed. Construction always ends with every group expanded.
	 */
	public MonitorTreeBuildB() {
		setRootVisible(false);
		setShowsRootHandles(true);
		super.setRowHeight(20);
		// The cast holds for the default model JTree creates; the nodes built below hang off this
		// model's root.
		model = (DefaultTreeModel)this.getModel();
		// Several counters can be selected at once, even from different groups.
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		root = new ResourceNode("All");
		rootPath = new TreePath(root);
		model.setRoot(root);
		buildNodes();
	}
	
	public void buildNodes() {
		// cpu node
		cpuNode = new ResourceNode("CPU");
		// Each group gets a distinct value from 0 to 5. The values do not follow the add order:
		// CPU 0, memory 2, swap 3, process 5, disk 1, network 4.
		cpuNode._$6 = 0;
		// Each leaf carries a numeric id, and the third argument is its unit label. The ids fall
		// in one range per group: CPU 11–14, disk 31–35, memory 51–54, swap 61–69, process 71–86,
		// network 91–98.
		cpuTimeNode = new ResourceNode("% " + Resources.bundle.getString("cpuTime"), 11,
				Resources.bundle.getString("percent"));
		userTimeNode = new ResourceNode("% " + Resources.bundle.getString("userTime"), 12,
				Resources.bundle.getString("percent"));
		systemTimeNode = new ResourceNode("% " + Resources.bundle.getString("systemTime"), 13,
				Resources.bundle.getString("percent"));
		interruptTimeNode = new ResourceNode(
				"% " + Resources.bundle.getString("interruptTime"), 14,
				Resources.bundle.getString("percent"));

		// Rows are shown in the order nodes are added here, not the order they are constructed.
		root.add(cpuNode);
		cpuNode.add(cpuTimeNode);
		cpuNode.add(userTimeNode);
		cpuNode.add(systemTimeNode);
		cpuNode.add(interruptTimeNode);
		
		// memory node
		memoryNode = new ResourceNode(Resources.bundle.getString("memory"));
		memoryNode._$6 = 2;
		freeMemoryNode = new ResourceNode(Resources.bundle.getString("freeMemory"), 51, "MB");
		freeMemoryPercentNode = new ResourceNode("% "
				+ Resources.bundle.getString("freeMemory"), 52, Resources.bundle.getString("percent"));
		usedMemoryNode = new ResourceNode(Resources.bundle.getString("usedMemory"), 53, "MB");
		usedMemoryPercentNode = new ResourceNode("% "
				+ Resources.bundle.getString("usedMemory"), 54, Resources.bundle.getString("percent"));
		
		root.add(memoryNode);
		memoryNode.add(freeMemoryNode);
		memoryNode.add(freeMemoryPercentNode);
		memoryNode.add(usedMemoryNode);
		memoryNode.add(usedMemoryPercentNode);
		
		// swap space node
		swapNode = new ResourceNode(Resources.bundle.getString("swap"));
		swapNode._$6 = 3;
		pagesInNode = new ResourceNode(Resources.bundle.getString("pagesIn"), 61, "MB");
		pagesInRateNode = new ResourceNode(Resources.bundle.getString("pagesIn_s"), 62, "KB/s");
		pagesOutNode = new ResourceNode(Resources.bundle.getString("pagesOut"), 63, "MB");
		pagesOutRateNode = new ResourceNode(Resources.bundle.getString("pagesOut_s"), 64, "KB/s");
		freeSwapNode = new ResourceNode(Resources.bundle.getString("freeSwap"), 65, "MB");
		freeSwapPercentNode = new ResourceNode("% "
				+ Resources.bundle.getString("freeSwap"), 69, Resources.bundle.getString("percent"));
		usedSwapNode = new ResourceNode(Resources.bundle.getString("usedSwap"), 67, "MB");
		usedSwapPercentNode = new ResourceNode("% "
				+ Resources.bundle.getString("usedSwap"), 68, Resources.bundle.getString("percent"));
		totalSwapNode = new ResourceNode(Resources.bundle.getString("totalSwap"), 66, "MB");
		
		root.add(swapNode);
		swapNode.add(pagesInNode);
		swapNode.add(pagesInRateNode);
		swapNode.add(pagesOutNode);
		swapNode.add(pagesOutRateNode);
		swapNode.add(freeSwapNode);
		swapNode.add(freeSwapPercentNode);
		swapNode.add(usedSwapNode);
		swapNode.add(usedSwapPercentNode);
		swapNode.add(totalSwapNode);
		
		// process node
		processNode = new ResourceNode(Resources.bundle.getString("process"));
		processNode._$6 = 5;
		processCpuTimeNode = new ResourceNode("% "
				+ Resources.bundle.getString("cpuTime"), 71, Resources.bundle.getString("percent"));
		processUserTimeNode = new ResourceNode("% "
				+ Resources.bundle.getString("userTime"), 72, Resources.bundle.getString("percent"));
		processSystemTimeNode = new ResourceNode("% "
				+ Resources.bundle.getString("systemTime"), 73, Resources.bundle.getString("percent"));
		virtualMemoryNode = new ResourceNode(Resources.bundle.getString("virtualMemory"), 81, "MB");
		pageFaultsNode = new ResourceNode(
				Resources.bundle.getString("pageFaults"), 82, "page faults/s");
		threadsNode = new ResourceNode(Resources.bundle.getString("threads"), 86, "threads");

		root.add(processNode);
		processNode.add(processCpuTimeNode);
		processNode.add(processUserTimeNode);
		processNode.add(processSystemTimeNode);
		processNode.add(virtualMemoryNode);
		processNode.add(pageFaultsNode);
		processNode.add(threadsNode);

		// disk I/O node
		diskNode = new ResourceNode(Resources.bundle.getString("disk"));
		diskNode._$6 = 1;
		queueNode = new ResourceNode(Resources.bundle.getString("queue"), 31, "queue");
		readBytesNode = new ResourceNode(Resources.bundle.getString("readBytes"), 32, "KB/s");
		readTimesNode = new ResourceNode(Resources.bundle.getString("readTimes"), 33, "reads/s");
		writeBytesNode = new ResourceNode(Resources.bundle.getString("writeBytes"), 34, "KB/s");
		writeTimesNode = new ResourceNode(Resources.bundle.getString("writeTimes"), 35, "write/s");
		
		root.add(diskNode);
		diskNode.add(queueNode);
		diskNode.add(readBytesNode);
		diskNode.add(readTimesNode);
		diskNode.add(writeBytesNode);
		diskNode.add(writeTimesNode);

		// network node
		networkNode = new ResourceNode(Resources.bundle.getString("network"));
		networkNode._$6 = 4;
		receiveBytesNode = new ResourceNode(Resources.bundle.getString("receiveBytes"), 91,
						"KB/s (1Mbps = 128KB)");
		receivePacketsNode = new ResourceNode(Resources.bundle.getString("receivePackets"), 92,
						"packets/s");
		sendBytesNode = new ResourceNode(Resources.bundle.getString("sendBytes"), 93,
						"KB/s (1Mbps = 128KB)");
		sendPacketsNode = new ResourceNode(Resources.bundle.getString("sendPackets"), 94,
						"packets/s");
		receiveDroppedNode = new ResourceNode(Resources.bundle.getString("receiveDropped"), 95,
						"packets/s");
		sendDroppedNode = new ResourceNode(Resources.bundle.getString("sendDropped"), 96, "packets/s");
		receiveErrorsNode = new ResourceNode(Resources.bundle.getString("receiveErrors"), 97,
						"packets/s");
		sendErrorsNode = new ResourceNode(Resources.bundle.getString("sendErrors"), 98, "packets/s");
		
		root.add(networkNode);
		networkNode.add(receiveBytesNode);
		networkNode.add(receivePacketsNode);
		networkNode.add(sendBytesNode);
		networkNode.add(sendPacketsNode);
		networkNode.add(receiveDroppedNode);
		networkNode.add(sendDroppedNode);
		networkNode.add(receiveErrorsNode);
		networkNode.add(sendErrorsNode);

		// This runs only after every group is attached, so the expansion below reaches all nodes.
		updateUI();
		expandAll();
	}
	
	/**
	 * Descendants are expanded depth-first before the given path itself. Leaves are visited too,
	 * and expandPath has no effect on them. Every node on the path must be an ResourceNode, or
	 * the cast fails.
	 */
	public void expandAll(TreePath parent) {
		ResourceNode node = (ResourceNode)parent.getLastPathComponent();
        if(node.getChildCount() >= 0){
        	Enumeration e=node.children();
        	while(e.hasMoreElements()){
        		TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(path);
            }
        }
        this.expandPath(parent);
    }
    /**
     * Starting from the hidden root opens every group and all of its children.
     */
    public void expandAll(){
		expandAll(rootPath);
    }
}
