/*
 * Builds and keeps up to date the statistics tree: a hidden root that holds fixed groups of metric
 * nodes, optional groups chosen from the frame's script settings, and monitor or media nodes added
 * at the end. The metric nodes are static and created once, each with a numeric code that nodeFor
 * maps back to it. rebuild detaches everything from the root and re-attaches the groups that
 * apply. It also adds each attached metric to ReportExportDialog.allItems, then expands the whole
 * tree and selects the running-users node. Monitor and media nodes are kept in vectors so each
 * rebuild(false) appends them again.
 */
package telleRa;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

// 数节点树类
public class StatisticsTree extends JTree {
	public static final long serialVersionUID = -2410340781020112455L;
	
	TaskNode frame = null;
	
	public DefaultTreeModel treeModel = null;
	public ResourceNode rootNode = null;
	public TreePath rootPath = null;
	
	public Vector<MonitorAgentNode> extraNodes = null;
	public Vector<MediaStatsNode> otherNodes = null;
	/**
	 * This field and the ones below are static, so one value of each is shared by every
	 * StatisticsTree in the process, and the metric nodes are not created per tree.
	 */
	public static ResourceNode selectedNode = null;

	public static double maxValue = 0;
	public static double minValue = 2147483647;
	public static int count = 0;
	public static ResourceNode lastNode = null;
	
	public static double maxTime = 0;
	public static double minTime = 2147483647;
	
	// 虚拟用户数据统计
	public static ResourceNode vuserStatisticNode = new ResourceNode(Resources.bundle.getString("vuserStatistic"));
	/**
	 * The number passed to each metric node is its code; nodeFor returns the node built with that
	 * same code, so these codes have to stay distinct.
	 */
	public static ResourceNode runningUsersNode = new ResourceNode(Resources.bundle.getString("running_s"), 1, Resources.bundle.getString("users"));
	public static ResourceNode successUsersNode = new ResourceNode(Resources.bundle.getString("success_s"), 2, Resources.bundle.getString("users"));
	public static ResourceNode failedUsersNode = new ResourceNode(Resources.bundle.getString("failed_s"), 3, Resources.bundle.getString("users"));
	public static ResourceNode capsNode = new ResourceNode(Resources.bundle.getString("caps_s_s"), 4, Resources.bundle.getString("caps"));
	public static ResourceNode wholeTranNode = new ResourceNode(Resources.bundle.getString("wholeTran"), 5, Resources.bundle.getString("timeMill"));
	public static ResourceNode wholeTranStdNode = new ResourceNode(Resources.bundle.getString("wholeTranStd"), 6, Resources.bundle.getString("timeMill"));
	
	// 消息统计
	public static ResourceNode messageStatisticNode = new ResourceNode(Resources.bundle.getString("messageStatistic"));
	public static ResourceNode requestNode = new ResourceNode(Resources.bundle.getString("request_s"), 7, Resources.bundle.getString("requests"));
	public static ResourceNode responseNode = new ResourceNode(Resources.bundle.getString("response_s"), 8, Resources.bundle.getString("responses"));
	public static ResourceNode throughputNode = new ResourceNode(Resources.bundle.getString("throughput_s"), 9, "Mb/s (1Mb = 128KB)");
	public static ResourceNode sendThroughputNode = new ResourceNode(Resources.bundle.getString("sendThroughput_s"), 10, "Mb/s (1Mb = 128KB)");
	public static ResourceNode responseCodeNode = new ResourceNode(Resources.bundle.getString("responseCode_s"), 11, Resources.bundle.getString("codeNumbers"));

	// 事务统计数据
	public static ResourceNode transactionStatisticNode = new ResourceNode(Resources.bundle.getString("transactionStatistic"));
	public static ResourceNode transactionTimeNode = new ResourceNode(Resources.bundle.getString("transactionTime"), 12, Resources.bundle.getString("timeMill"));
	public static ResourceNode transStdNode = new ResourceNode(Resources.bundle.getString("transStd"), 13, Resources.bundle.getString("timeMill"));
	public static ResourceNode transactionSuccessNode = new ResourceNode(Resources.bundle.getString("transactionSuccess_s"), 14, Resources.bundle.getString("numbers"));
	public static ResourceNode transactionFailedNode = new ResourceNode(Resources.bundle.getString("transactionFailed_s"), 15, Resources.bundle.getString("numbers"));
			
	// 连接统计数据
	public static ResourceNode connectionStatisticNode = new ResourceNode(Resources.bundle.getString("connectionStatistic"));
	public static ResourceNode connectionSuccessNode = new ResourceNode(Resources.bundle.getString("connectionSuccess_s"), 16, Resources.bundle.getString("connections"));
	public static ResourceNode connectionFailedNode = new ResourceNode(Resources.bundle.getString("connectionFailed_s"), 17, Resources.bundle.getString("connections"));
	public static ResourceNode connectionTimeNode = new ResourceNode(Resources.bundle.getString("connectionTime"), 18, Resources.bundle.getString("timeMill"));
	public static ResourceNode connectionRunningNode = new ResourceNode(Resources.bundle.getString("running_s"), 19, Resources.bundle.getString("connections"));
		
	// SSL统计数据
	public static ResourceNode sslSuccessNode = new ResourceNode(Resources.bundle.getString("sslSuccess_s"), 20, Resources.bundle.getString("sslConnections"));
	public static ResourceNode sslFailedNode = new ResourceNode(Resources.bundle.getString("sslFailed_s"), 21, Resources.bundle.getString("sslConnections"));

	static {
		// Runs once when the class is initialized, after the static node fields above are created,
		// because static initializers run in source order.
		ConfigFile.load();
	}
	
	// 根据主窗口对象构造数节点树
	public StatisticsTree(TaskNode frame) {
		this.frame = frame;
		
		// The root, labelled All, is hidden; root handles let each top-level group still show an
		// expand control.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		super.setRowHeight(16);
		
		treeModel = (DefaultTreeModel) this.getModel();
		
		// 允许选择多个不连续的节点
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		// 指定自定义的节点内容呈现器	
		this.setCellRenderer(new ResourceTreeRenderer());

		rootNode = new ResourceNode("All");
		rootPath = new TreePath(rootNode);
		treeModel.setRoot(rootNode);
	}

	/**
	 * Uses the given root as it is, without storing a frame, setting the custom renderer or
	 * enabling multi-selection; rebuild reads frame.script, so it needs the frame that the other
	 * constructor sets.
	 */
	public StatisticsTree(ResourceNode rootNode) {
		
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		super.setRowHeight(16);

		this.rootNode = rootNode;
		treeModel = (DefaultTreeModel) this.getModel();
		
		rootPath = new TreePath(rootNode);

		treeModel.setRoot(rootNode);
	}
	
	/**
	 * Returns the static node whose constructor received this code, for codes 1 through 21; any
	 * other code, such as 0 or a negative one, gives null. Example: 12 gives transactionTimeNode.
	 */
	public ResourceNode nodeFor(int code) {
		if (code == 2) {
			return successUsersNode;
		} else if (code == 3) {
			return failedUsersNode;
		} else if (code == 1) {
			return runningUsersNode;
		} else if (code == 4) {
			return capsNode;
		} else if (code == 5) {
			return wholeTranNode;
		} else if (code == 6) {
			return wholeTranStdNode;
		} else if (code == 7) {
			return requestNode;
		} else if (code == 8) {
			return responseNode;
		} else if (code == 9) {
			return throughputNode;
		} else if (code == 10) {
			return sendThroughputNode;
		} else if (code == 11) {
			return responseCodeNode;
		} else if (code == 12) {
			return transactionTimeNode;
		} else if (code == 13) {
			return transStdNode;
		} else if (code == 14) {
			return transactionSuccessNode;
		} else if (code == 15) {
			return transactionFailedNode;
		} else if (code == 16) {
			return connectionSuccessNode;
		} else if (code == 17) {
			return connectionFailedNode;
		} else if (code == 18) {
			return connectionTimeNode;
		} else if (code == 19) {
			return connectionRunningNode;
		} else if (code == 20) {
			return sslSuccessNode;
		} else if (code == 21) {
			return sslFailedNode;
		} 
		return null;
	}

	/**
	 * Adds straight to the node rather than through treeModel, so the tree gets no model event;
	 * rebuild calls updateUI after all its additions.
	 */
	public void addChild(ResourceNode parentNode, ResourceNode childNode) {
		parentNode.add(childNode); // 添加子节点
	}
	
	/**
	 * Synchronized so that two rebuilds of this tree cannot interleave their detach and attach
	 * steps. When clear is true, only the user and message groups are built; when false, the
	 * optional groups and stored extra nodes are added too.
	 */
	public synchronized void rebuild(boolean clear) {
		// Only the root's direct children are detached here, so metric nodes stay attached to
		// their group nodes between rebuilds; that is why some optional children are removed
		// explicitly further down.
		clearChildren();
		
		addChild(rootNode, vuserStatisticNode);
		
		// 正在运行用户数目
		runningUsersNode.clearSelected(true);
		addChild(vuserStatisticNode, runningUsersNode);

		// 成功执行用户数目
		successUsersNode.clearSelected(true);
		addChild(vuserStatisticNode, successUsersNode);
		
		// 执行失败用户数目
		failedUsersNode.clearSelected(true);
		addChild(vuserStatisticNode, failedUsersNode);
		
		// 测试点击率
		capsNode.clearSelected(true);
		addChild(vuserStatisticNode, capsNode);

		// 用户全过程每秒平均执行时间
		wholeTranNode.clearSelected(true);
		addChild(vuserStatisticNode, wholeTranNode);
		
		// 用户全过程每秒平均执行时间置信度
		wholeTranStdNode.clearSelected(true);
		addChild(vuserStatisticNode, wholeTranStdNode);
				
		// These are default labels, and the HTTP and RTSP cases override some of them;
		// setUserObject applies them on every rebuild, so the same static nodes are relabelled if
		// the protocol changes between rebuilds.
		String mnodename = Resources.bundle.getString("messageStatistic");
		String requestname = Resources.bundle.getString("request_s");
		String responsename = Resources.bundle.getString("response_s");
		// 协议类型：1 为 HTTP，2 为 RTSP
		if (frame.script.majorVersion == 1) {
			mnodename = Resources.bundle.getString("httpStatistic");
			requestname = Resources.bundle.getString("httpHits");
			responsename = Resources.bundle.getString("httpResponse");
		} else if (frame.script.majorVersion == 2) {
			mnodename = Resources.bundle.getString("rtspStatistic");
		}
		// 消息统计信息
		addChild(rootNode,  messageStatisticNode);
		messageStatisticNode.setUserObject(mnodename);
		requestNode.setUserObject(requestname);
		responseNode.setUserObject(responsename);

		// 请求总数
		requestNode.clearSelected(true);
		addChild(messageStatisticNode, requestNode);

		// 应答总数
		responseNode.clearSelected(true);
		addChild(messageStatisticNode, responseNode);

		// 总吞吐率
		throughputNode.clearSelected(true);
		addChild(messageStatisticNode, throughputNode);
		
		// 发送消息吞吐率
		sendThroughputNode.clearSelected(true);
		addChild(messageStatisticNode, sendThroughputNode);
		
		// Each node shown is also added to ReportExportDialog.allItems, and each optional group below
		// does the same.
		ReportExportDialog.allItems.add(runningUsersNode);
		ReportExportDialog.allItems.add(successUsersNode);
		ReportExportDialog.allItems.add(failedUsersNode);
		ReportExportDialog.allItems.add(capsNode);
		ReportExportDialog.allItems.add(wholeTranNode);
		ReportExportDialog.allItems.add(wholeTranStdNode);

		ReportExportDialog.allItems.add(requestNode);
		ReportExportDialog.allItems.add(responseNode);
		ReportExportDialog.allItems.add(throughputNode);
		ReportExportDialog.allItems.add(sendThroughputNode);

		
		// The response-code, transaction, connection and SSL groups, and the stored extra nodes,
		// appear only when clear is false.
		if (clear == false) {
			// HTTP或RTSP测试
			if (frame.script.majorVersion == 1 || frame.script.majorVersion == 2) {
				// 应答代码
				responseCodeNode.clearSelected(true);
				addChild(messageStatisticNode, responseCodeNode);
				ReportExportDialog.allItems.add(responseCodeNode);
			} else {
				// It is removed explicitly because it may still hang under messageStatisticNode
				// from an earlier HTTP or RTSP rebuild, and that group is re-attached every time.
				responseCodeNode.clearSelected(false);
				if (responseCodeNode.getParent() != null) {
					messageStatisticNode.remove(responseCodeNode);
				}
			}
			
			// 事务统计数据
			if (frame.script.hasNames) {
				addChild(rootNode,  transactionStatisticNode);
				
				// 事务执行时间
				transactionTimeNode.clearSelected(true);
				addChild(transactionStatisticNode, transactionTimeNode);
				
				// 事务执行时间置信度
				transStdNode.clearSelected(true);
				addChild(transactionStatisticNode, transStdNode);
				
				// 成功执行事务次数
				transactionSuccessNode.clearSelected(true);
				addChild(transactionStatisticNode, transactionSuccessNode);
				
				// 执行失败事务次数
				transactionFailedNode.clearSelected(true);
				addChild(transactionStatisticNode, transactionFailedNode);
				
				ReportExportDialog.allItems.add(transactionTimeNode);
				ReportExportDialog.allItems.add(transStdNode);
				ReportExportDialog.allItems.add(transactionSuccessNode);
				ReportExportDialog.allItems.add(transactionFailedNode);
			} else {
				// No removal is needed here, because the transaction group itself is not
				// re-attached to the root, so its children stay out of view.
				transactionTimeNode.clearSelected(false);
				transStdNode.clearSelected(false);
				transactionSuccessNode.clearSelected(false);
				transactionFailedNode.clearSelected(false);
			}
			
			// 连接统计数据
			if (frame.script.minorVersion == 0) {
				// Reached only when minorVersion is 0; the SSL nodes below also require
				// hasSecondFlag.
				addChild(rootNode,  connectionStatisticNode);
				
				// 成功建立连接数
				connectionSuccessNode.clearSelected(true);
				addChild(connectionStatisticNode, connectionSuccessNode);
				
				// 建立连接失败数
				connectionFailedNode.clearSelected(true);
				addChild(connectionStatisticNode, connectionFailedNode);
				
				// 平均建立连接时间
				connectionTimeNode.clearSelected(true);
				addChild(connectionStatisticNode, connectionTimeNode);
				
				// 当前保持连接数
				connectionRunningNode.clearSelected(true);
				addChild(connectionStatisticNode, connectionRunningNode);
				
				ReportExportDialog.allItems.add(connectionSuccessNode);
				ReportExportDialog.allItems.add(connectionFailedNode);
				ReportExportDialog.allItems.add(connectionTimeNode);
				ReportExportDialog.allItems.add(connectionRunningNode);

				// SSL统计数据
				if (frame.script.hasSecondFlag) {
					// SSL建立连接成功数
					sslSuccessNode.clearSelected(true);
					addChild(connectionStatisticNode, sslSuccessNode);
					
					// SSL建立连接失败数
					sslFailedNode.clearSelected(true);
					addChild(connectionStatisticNode, sslFailedNode);
					
					ReportExportDialog.allItems.add(sslSuccessNode);
					ReportExportDialog.allItems.add(sslFailedNode);
				} else {
					sslSuccessNode.clearSelected(false);
					sslFailedNode.clearSelected(false);
					// Only sslSuccessNode's parent is checked, because both SSL nodes are added
					// together and removed together in this method.
					if (sslSuccessNode.getParent() != null) {
						connectionStatisticNode.remove(sslSuccessNode);
						connectionStatisticNode.remove(sslFailedNode);
					}
				}
			} else {
				// The connection group is not re-attached, so only the selection state of its
				// nodes is reset here.
				connectionSuccessNode.clearSelected(false);
				connectionFailedNode.clearSelected(false);
				connectionTimeNode.clearSelected(false);
				connectionRunningNode.clearSelected(false);
					
				sslSuccessNode.clearSelected(false);
				sslFailedNode.clearSelected(false);
			}
			
			// 添加附加的节点对象
			if (otherNodes != null && otherNodes.size() > 0) {
				// Other nodes are appended before extra nodes, so after a rebuild the media nodes
				// come before the monitor nodes, whatever order they were registered in.
				int size = otherNodes.size();
				for (int i = 0; i < size; i++) {
					rootNode.add(otherNodes.get(i));
				}
			}
			
			if (extraNodes != null && extraNodes.size() > 0) {
				int size = extraNodes.size();
				for (int i = 0; i < size; i++) {
					rootNode.add(extraNodes.get(i));
				}
			}
		}
		// Redraws the tree after the direct node additions above, which did not go through
		// treeModel.
		updateUI();

		expandAll();
		
		// With the root hidden and every path expanded, row 0 is the user group and row 1 its
		// first child, runningUsersNode; the other branch selects that same node by path.
		if (Resources.isWindows) {
			// 选中第一个子节点
			this.setSelectionRow(1);
		} else {
			setSelectionPath(rootPath.pathByAddingChild(vuserStatisticNode).pathByAddingChild(runningUsersNode));
		}
	}

	/**
	 * The selection is cleared only when something was removed, since a kept path would point at
	 * detached nodes.
	 */
	public void clearChildren() {
		if (rootNode.getChildCount() > 0) {
			rootNode.removeAllChildren();
			setSelectionPath(null);
		}
	}
	
	/**
	 * Walks depth-first, expanding all descendants before the node itself; expandPath has no
	 * effect on a leaf, so only branch nodes change.
	 */
	public void expandAll(TreePath path) {
		ResourceNode node = (ResourceNode) path.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration enumeration = node.children(); enumeration.hasMoreElements(); ) {
				TreeNode tempNode = (TreeNode) enumeration.nextElement();
				expandAll(path.pathByAddingChild(tempNode));
			}
		}
		expandPath(path);
	}
	
	public void expandAll() {
		expandAll(rootPath);
	}
	
	/**
	 * The node is always recorded in extraNodes so that the next rebuild(false) appends it again.
	 * When realtime is false, it is also inserted now at the end of the root's children through
	 * treeModel, which notifies the view.
	 */
	public void addExtraNode(MonitorAgentNode node, boolean realtime) {
		if (extraNodes == null) {
			extraNodes = new Vector<MonitorAgentNode>();
		}
		extraNodes.add(node);

		if (realtime == false) {			
			treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
		}
	}
	
	/**
	 * Requires an earlier addExtraNode so that extraNodes exists;
	 * DefaultTreeModel.removeNodeFromParent throws IllegalArgumentException if the node has no
	 * parent at this point.
	 */
	public void removeExtraNode(MonitorAgentNode node) {
		extraNodes.removeElement(node);
		
		treeModel.removeNodeFromParent(node);
	}
	
	/**
	 * Follows the same steps as addExtraNode, for media nodes kept in otherNodes.
	 */
	public void addOtherNode(MediaStatsNode node, boolean realtime) {
		if (otherNodes == null) {
			otherNodes = new Vector<MediaStatsNode>();
		}
		otherNodes.add(node);

		if (realtime == false) {			
			treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
		}
	}
	
	/**
	 * Has the same preconditions as removeExtraNode, applied to otherNodes.
	 */
	public void removeOtherNode(MediaStatsNode node) {
		otherNodes.removeElement(node);
		
		treeModel.removeNodeFromParent(node);
	}
}
