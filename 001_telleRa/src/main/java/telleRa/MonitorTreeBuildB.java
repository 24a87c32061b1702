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
		cpuTimeNode = new ResourceNode("% " + ResourceLoader._$8.getString("cpuTime"), 11,
				ResourceLoader._$8.getString("percent"));
		userTimeNode = new ResourceNode("% " + ResourceLoader._$8.getString("userTime"), 12,
				ResourceLoader._$8.getString("percent"));
		systemTimeNode = new ResourceNode("% " + ResourceLoader._$8.getString("systemTime"), 13,
				ResourceLoader._$8.getString("percent"));
		interruptTimeNode = new ResourceNode(
				"% " + ResourceLoader._$8.getString("interruptTime"), 14,
				ResourceLoader._$8.getString("percent"));

		// Rows are shown in the order nodes are added here, not the order they are constructed.
		root.add(cpuNode);
		cpuNode.add(cpuTimeNode);
		cpuNode.add(userTimeNode);
		cpuNode.add(systemTimeNode);
		cpuNode.add(interruptTimeNode);
		
		// memory node
		memoryNode = new ResourceNode(ResourceLoader._$8.getString("memory"));
		memoryNode._$6 = 2;
		freeMemoryNode = new ResourceNode(ResourceLoader._$8.getString("freeMemory"), 51, "MB");
		freeMemoryPercentNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("freeMemory"), 52, ResourceLoader._$8.getString("percent"));
		usedMemoryNode = new ResourceNode(ResourceLoader._$8.getString("usedMemory"), 53, "MB");
		usedMemoryPercentNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("usedMemory"), 54, ResourceLoader._$8.getString("percent"));
		
		root.add(memoryNode);
		memoryNode.add(freeMemoryNode);
		memoryNode.add(freeMemoryPercentNode);
		memoryNode.add(usedMemoryNode);
		memoryNode.add(usedMemoryPercentNode);
		
		// swap space node
		swapNode = new ResourceNode(ResourceLoader._$8.getString("swap"));
		swapNode._$6 = 3;
		pagesInNode = new ResourceNode(ResourceLoader._$8.getString("pagesIn"), 61, "MB");
		pagesInRateNode = new ResourceNode(ResourceLoader._$8.getString("pagesIn_s"), 62, "KB/s");
		pagesOutNode = new ResourceNode(ResourceLoader._$8.getString("pagesOut"), 63, "MB");
		pagesOutRateNode = new ResourceNode(ResourceLoader._$8.getString("pagesOut_s"), 64, "KB/s");
		freeSwapNode = new ResourceNode(ResourceLoader._$8.getString("freeSwap"), 65, "MB");
		freeSwapPercentNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("freeSwap"), 69, ResourceLoader._$8.getString("percent"));
		usedSwapNode = new ResourceNode(ResourceLoader._$8.getString("usedSwap"), 67, "MB");
		usedSwapPercentNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("usedSwap"), 68, ResourceLoader._$8.getString("percent"));
		totalSwapNode = new ResourceNode(ResourceLoader._$8.getString("totalSwap"), 66, "MB");
		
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
		processNode = new ResourceNode(ResourceLoader._$8.getString("process"));
		processNode._$6 = 5;
		processCpuTimeNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("cpuTime"), 71, ResourceLoader._$8.getString("percent"));
		processUserTimeNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("userTime"), 72, ResourceLoader._$8.getString("percent"));
		processSystemTimeNode = new ResourceNode("% "
				+ ResourceLoader._$8.getString("systemTime"), 73, ResourceLoader._$8.getString("percent"));
		virtualMemoryNode = new ResourceNode(ResourceLoader._$8.getString("virtualMemory"), 81, "MB");
		pageFaultsNode = new ResourceNode(
				ResourceLoader._$8.getString("pageFaults"), 82, "page faults/s");
		threadsNode = new ResourceNode(ResourceLoader._$8.getString("threads"), 86, "threads");

		root.add(processNode);
		processNode.add(processCpuTimeNode);
		processNode.add(processUserTimeNode);
		processNode.add(processSystemTimeNode);
		processNode.add(virtualMemoryNode);
		processNode.add(pageFaultsNode);
		processNode.add(threadsNode);

		// disk I/O node
		diskNode = new ResourceNode(ResourceLoader._$8.getString("disk"));
		diskNode._$6 = 1;
		queueNode = new ResourceNode(ResourceLoader._$8.getString("queue"), 31, "queue");
		readBytesNode = new ResourceNode(ResourceLoader._$8.getString("readBytes"), 32, "KB/s");
		readTimesNode = new ResourceNode(ResourceLoader._$8.getString("readTimes"), 33, "reads/s");
		writeBytesNode = new ResourceNode(ResourceLoader._$8.getString("writeBytes"), 34, "KB/s");
		writeTimesNode = new ResourceNode(ResourceLoader._$8.getString("writeTimes"), 35, "write/s");
		
		root.add(diskNode);
		diskNode.add(queueNode);
		diskNode.add(readBytesNode);
		diskNode.add(readTimesNode);
		diskNode.add(writeBytesNode);
		diskNode.add(writeTimesNode);

		// network node
		networkNode = new ResourceNode(ResourceLoader._$8.getString("network"));
		networkNode._$6 = 4;
		receiveBytesNode = new ResourceNode(ResourceLoader._$8.getString("receiveBytes"), 91,
						"KB/s (1Mbps = 128KB)");
		receivePacketsNode = new ResourceNode(ResourceLoader._$8.getString("receivePackets"), 92,
						"packets/s");
		sendBytesNode = new ResourceNode(ResourceLoader._$8.getString("sendBytes"), 93,
						"KB/s (1Mbps = 128KB)");
		sendPacketsNode = new ResourceNode(ResourceLoader._$8.getString("sendPackets"), 94,
						"packets/s");
		receiveDroppedNode = new ResourceNode(ResourceLoader._$8.getString("receiveDropped"), 95,
						"packets/s");
		sendDroppedNode = new ResourceNode(ResourceLoader._$8.getString("sendDropped"), 96, "packets/s");
		receiveErrorsNode = new ResourceNode(ResourceLoader._$8.getString("receiveErrors"), 97,
						"packets/s");
		sendErrorsNode = new ResourceNode(ResourceLoader._$8.getString("sendErrors"), 98, "packets/s");
		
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
