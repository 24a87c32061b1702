package telleRa;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The node fields are static and shared by every tree. rebuild re-attaches the same objects each
 * time, and the numbers 1-21 given to them are the ids nodeFor maps back.
 */
public class RunStatisticsTree extends JTree {
	public static final long		serialVersionUID				= -2410340781020112455L;

	SettingNode				owner;

	public DefaultTreeModel			treeModel;

	public ResourceNode			rootNode						= null;
	public TreePath					rootPath						= null;
	public Vector<MonitorHostNode>	listItems						= null;
	public Vector<StatsNode>	otherItems						= null;

	public static int				tickCount						= 0;
	public static ChartSlot[]					series;
	public static ResourceNode					lastNode						= null;
	public static double			totalValue						= 0;
	public static double			minValue						= Integer.MAX_VALUE;
	public static int				currentIndex					= 0;

	public static ResourceNode					vuserNode						= new ResourceNode(
			Resources.bundle.getString("vuserStatistic"));
	public static ResourceNode					runningUsersNode				= new ResourceNode(
			Resources.bundle.getString("running_s"), 1, Resources.bundle.getString("users"));
	public static ResourceNode					successUsersNode				= new ResourceNode(
			Resources.bundle.getString("success_s"), 2, Resources.bundle.getString("users"));
	public static ResourceNode					failedUsersNode					= new ResourceNode(
			Resources.bundle.getString("failed_s"), 3, Resources.bundle.getString("users"));
	public static ResourceNode					capsNode						= new ResourceNode(
			Resources.bundle.getString("caps_s_s"), 4, Resources.bundle.getString("caps"));
	public static ResourceNode					wholeTranNode					= new ResourceNode(
			Resources.bundle.getString("wholeTran"), 5, Resources.bundle.getString("timeMill"));
	public static ResourceNode					wholeTranStdNode				= new ResourceNode(
			Resources.bundle.getString("wholeTranStd"), 6, Resources.bundle.getString("timeMill"));
	public static ResourceNode					messageNode						= new ResourceNode(
			Resources.bundle.getString("messageStatistic"));
	public static ResourceNode					requestNode						= new ResourceNode(
			Resources.bundle.getString("request_s"), 7, Resources.bundle.getString("requests"));
	public static ResourceNode					responseNode					= new ResourceNode(
			Resources.bundle.getString("response_s"), 8, Resources.bundle.getString("responses"));
	public static ResourceNode					throughputNode					= new ResourceNode(
			Resources.bundle.getString("throughput_s"), 9, "Mb/s (1Mb = 128KB)");
	public static ResourceNode					sendThroughputNode				= new ResourceNode(
			Resources.bundle.getString("sendThroughput_s"), 10, "Mb/s (1Mb = 128KB)");
	public static ResourceNode					responseCodeNode				= new ResourceNode(
			Resources.bundle.getString("responseCode_s"), 11, Resources.bundle.getString("codeNumbers"));
	public static ResourceNode					transactionNode					= new ResourceNode(
			Resources.bundle.getString("transactionStatistic"));
	public static ResourceNode					transactionTimeNode				= new ResourceNode(
			Resources.bundle.getString("transactionTime"), 12, Resources.bundle.getString("timeMill"));
	public static ResourceNode					transStdNode					= new ResourceNode(
			Resources.bundle.getString("transStd"), 13, Resources.bundle.getString("timeMill"));
	public static ResourceNode					transactionSuccessNode			= new ResourceNode(
			Resources.bundle.getString("transactionSuccess_s"), 14, Resources.bundle.getString("numbers"));
	public static ResourceNode					transactionFailedNode			= new ResourceNode(
			Resources.bundle.getString("transactionFailed_s"), 15, Resources.bundle.getString("numbers"));
	public static ResourceNode					connectionNode					= new ResourceNode(
			Resources.bundle.getString("connectionStatistic"));
	public static ResourceNode					connectionSuccessNode			= new ResourceNode(
			Resources.bundle.getString("connectionSuccess_s"), 16, Resources.bundle.getString("connections"));
	public static ResourceNode					connectionFailedNode			= new ResourceNode(
			Resources.bundle.getString("connectionFailed_s"), 17, Resources.bundle.getString("connections"));
	public static ResourceNode					connectionTimeNode				= new ResourceNode(
			Resources.bundle.getString("connectionTime"), 18, Resources.bundle.getString("timeMill"));
	public static ResourceNode					runningConnectionsNode			= new ResourceNode(
			Resources.bundle.getString("running_s"), 19, Resources.bundle.getString("connections"));
	public static ResourceNode					sslSuccessNode					= new ResourceNode(
			Resources.bundle.getString("sslSuccess_s"), 20, Resources.bundle.getString("sslConnections"));
	public static ResourceNode					sslFailedNode					= new ResourceNode(
			Resources.bundle.getString("sslFailed_s"), 21, Resources.bundle.getString("sslConnections"));

	static {
		// Runs after all static nodes above exist, because static initializers run in textual
		// order.
		RunConfigFile.load();
	} // end static block


	public RunStatisticsTree(SettingNode owner) {
		super();
		this.owner = owner;

		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setRowHeight(16);

		treeModel = (DefaultTreeModel) this.getModel();
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		this.setCellRenderer(new StatTreeNodeRenderer());

		rootNode = new ResourceNode("All");
		rootPath = new TreePath(rootNode);
		treeModel.setRoot(rootNode);
	} // end constructor

	/**
	 * This constructor leaves owner null and sets neither renderer nor selection mode. rebuild
	 * reads owner, so it must not be called on such a tree.
	 */
	public RunStatisticsTree(ResourceNode rootNode) {
		super();

		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setRowHeight(16);

		this.rootNode = rootNode;
		treeModel = (DefaultTreeModel) this.getModel();
		rootPath = new TreePath(this.rootNode);
		treeModel.setRoot(this.rootNode);
	} // end constructor

	/**
	 * Ids outside 1-21 return null.
	 */
	public ResourceNode nodeFor(int type) {
		if (type == 2) {
			return successUsersNode;
		} else if (type == 3) {
			return failedUsersNode;
		} else if (type == 1) {
			return runningUsersNode;
		} else if (type == 4) {
			return capsNode;
		} else if (type == 5) {
			return wholeTranNode;
		} else if (type == 6) {
			return wholeTranStdNode;
		} else if (type == 7) {
			return requestNode;
		} else if (type == 8) {
			return responseNode;
		} else if (type == 9) {
			return throughputNode;
		} else if (type == 10) {
			return sendThroughputNode;
		} else if (type == 11) {
			return responseCodeNode;
		} else if (type == 12) {
			return transactionTimeNode;
		} else if (type == 13) {
			return transStdNode;
		} else if (type == 14) {
			return transactionSuccessNode;
		} else if (type == 15) {
			return transactionFailedNode;
		} else if (type == 16) {
			return connectionSuccessNode;
		} else if (type == 17) {
			return connectionFailedNode;
		} else if (type == 18) {
			return connectionTimeNode;
		} else if (type == 19) {
			return runningConnectionsNode;
		} else if (type == 20) {
			return sslSuccessNode;
		} else if (type == 21) {
			return sslFailedNode;
		} else
			return null;
	} // end method 'nodeFor(int)'

	public void addChild(ResourceNode p, ResourceNode c) {
		p.add(c);
	}

	/**
	 * 根据当前的 report style 重建这棵树.<br>
	 * 这个函数假设 report style 已经更新.<br>
	 */
	public synchronized void rebuild(boolean dirty) {
		// The root is emptied first so the groups below are re-added in a fixed display order.
		clearChildren();

		// ////////////////////////////////////////////////////////////////////////////////////
		// build statistic tree

		// Statistics On Virtual User
		addChild(rootNode, vuserNode);

		runningUsersNode.clearSelected(true);
		addChild(vuserNode, runningUsersNode);

		successUsersNode.clearSelected(true);
		addChild(vuserNode, successUsersNode);

		failedUsersNode.clearSelected(true);
		addChild(vuserNode, failedUsersNode);

		capsNode.clearSelected(true);
		addChild(vuserNode, capsNode);

		wholeTranNode.clearSelected(true);
		addChild(vuserNode, wholeTranNode);

		wholeTranStdNode.clearSelected(true);
		addChild(vuserNode, wholeTranStdNode);

		// Statistics On Message
		String msgName = Resources.bundle.getString("messageStatistic");
		String reqLabel = Resources.bundle.getString("request_s");
		String reLabel = Resources.bundle.getString("response_s");
		// Labels are set again on every rebuild, so switching mode away from 1 restores the
		// default request and response labels on the shared nodes.
		if (owner.info.minLevel == 1) {
			msgName = Resources.bundle.getString("httpStatistic");
			reqLabel = Resources.bundle.getString("httpHits");
			reLabel = Resources.bundle.getString("httpResponse");
		} else if (owner.info.minLevel == 2) {
			msgName = Resources.bundle.getString("rtspStatistic");
		}

		addChild(rootNode, messageNode);
		messageNode.setUserObject(msgName);
		requestNode.setUserObject(reqLabel);
		responseNode.setUserObject(reLabel);

		requestNode.clearSelected(true);
		addChild(messageNode, requestNode);

		responseNode.clearSelected(true);
		addChild(messageNode, responseNode);

		throughputNode.clearSelected(true);
		addChild(messageNode, throughputNode);

		sendThroughputNode.clearSelected(true);
		addChild(messageNode, sendThroughputNode);

		// When dirty is true, only the virtual-user and message groups come back. Response code,
		// transaction, connection and custom items stay off the tree, and their flags are left as
		// they were.
		if (dirty == false) {
			if (owner.info.minLevel == 1 || owner.info.minLevel == 2) {
				responseCodeNode.clearSelected(true);
				addChild(messageNode, responseCodeNode);
			} else {
				responseCodeNode.clearSelected(false);
				if (responseCodeNode.getParent() != null) {
					// The remove happens only when the node is attached, since it may never have
					// been added.
					messageNode.remove(responseCodeNode);
				}
			}
		}

		// Statistics On Transaction
		if (dirty == false && owner.info.hasTokens) {
			addChild(rootNode, transactionNode);

			transactionTimeNode.clearSelected(true);
			addChild(transactionNode, transactionTimeNode);

			transStdNode.clearSelected(true);
			addChild(transactionNode, transStdNode);

			transactionSuccessNode.clearSelected(true);
			addChild(transactionNode, transactionSuccessNode);

			transactionFailedNode.clearSelected(true);
			addChild(transactionNode, transactionFailedNode);
		} else if (dirty == false) {
			transactionTimeNode.clearSelected(false);
			transStdNode.clearSelected(false);
			transactionSuccessNode.clearSelected(false);
			transactionFailedNode.clearSelected(false);
		}

		// Statistics On Connection
		if (dirty == false && owner.info.minCount == 0) {
			addChild(rootNode, connectionNode);

			connectionSuccessNode.clearSelected(true);
			addChild(connectionNode, connectionSuccessNode);

			connectionFailedNode.clearSelected(true);
			addChild(connectionNode, connectionFailedNode);

			connectionTimeNode.clearSelected(true);
			addChild(connectionNode, connectionTimeNode);

			runningConnectionsNode.clearSelected(true);
			addChild(connectionNode, runningConnectionsNode);

			if (owner.info.hasCustom) {
				sslSuccessNode.clearSelected(true);
				addChild(connectionNode, sslSuccessNode);

				sslFailedNode.clearSelected(true);
				addChild(connectionNode, sslFailedNode);
			} else {
				sslSuccessNode.clearSelected(false);
				sslFailedNode.clearSelected(false);

				// The SSL nodes are always added as a pair, so checking one tells whether both are
				// attached.
				if (sslSuccessNode.getParent() != null) {
					connectionNode.remove(sslSuccessNode);
					connectionNode.remove(sslFailedNode);
				}
			}
		} else if (dirty == false) {
			connectionSuccessNode.clearSelected(false);
			connectionFailedNode.clearSelected(false);
			connectionTimeNode.clearSelected(false);
			runningConnectionsNode.clearSelected(false);
			sslSuccessNode.clearSelected(false);
			sslFailedNode.clearSelected(false);
		}

		// Summary rows, then collected items, follow the built-in groups in the order they were
		// added.
		if (dirty == false && otherItems != null && otherItems.size() > 0) {
			for (int i = 0, size = otherItems.size(); i < size; i++) {
				rootNode.add(otherItems.get(i));
			} // end for
		} // end if

		if (dirty == false && listItems != null && listItems.size() > 0) {
			for (int i = 0, size = listItems.size(); i < size; i++) {
				rootNode.add(listItems.get(i));
			} // end for
		} // end if

		// Children were changed directly on the nodes rather than through model events, so the
		// view is refreshed here.
		updateUI();
		expandRoot();

		// 根据标志选择第一行
		// 否则缺省选择 "Running Users"
		if ((Resources.isWindows)) {
			// With the root hidden and everything expanded, row 1 is the first child of the first
			// group. That is why expandRoot must come before this.
			this.setSelectionRow(1);
		} else {
			this.setSelectionPath(rootPath.pathByAddingChild(vuserNode).pathByAddingChild(runningUsersNode));
		}

	} // end method 'rebuild(boolean)'

	/**
	 * 清理当前树中的节点
	 *
	 */
	public void clearChildren() {
		if (rootNode.getChildCount() > 0) {
			rootNode.removeAllChildren();
			setSelectionPath(null);
		} // end if
	} // end method 'clearChildren()'

	/**
	 * Expand a specified node in the path.
	 *
	 * @param parent
	 *            a specified node
	 */
	public void expandAll(TreePath parent) {
		ResourceNode node = (ResourceNode) parent.getLastPathComponent();
		// Children are expanded depth-first before the node itself, so the whole subtree ends up
		// open.
		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				expandAll(parent.pathByAddingChild(n));
			}
		}
		expandPath(parent);
	}// @end method 'expandAll(TreePath)'

	/**
	 * Expand the root node in the path.
	 */
	public void expandRoot() {
		this.expandAll(rootPath);
	} // end public void expandRoot() {

	/**
	 * 增加一个收集到点数据项到统计树.
	 *
	 * @param item
	 *            创建好的统计项
	 * @param inited
	 *            时候否正在初始化，如果是，则不添加到树上面
	 */
	public void addItem(MonitorHostNode item, boolean inited) {
		if (listItems == null) {
			listItems = new Vector<MonitorHostNode>();
		}
		listItems.add(item);

		// While initializing, the item is only recorded; the next rebuild without dirty attaches
		// it.
		if (inited == false) {
			treeModel.insertNodeInto(item, rootNode, rootNode.getChildCount());
		}
	} // end method 'addItem(Item,boolean)'

	/**
	 * 从树上删除一个数据项.
	 *
	 * @param item
	 *            the item to be removed
	 */
	public void removeItem(MonitorHostNode item) {
		try {
			if (item.connection != null) {
				// A failure here is ignored so that the item is still removed from the list and
				// the tree.
				item.connection.disconnect();
			}
		} catch (Exception e) {
		}

		// The list must already exist and the item must be on the tree; removeNodeFromParent
		// throws for a node without a parent.
		listItems.removeElement(item);
		treeModel.removeNodeFromParent(item);
	} // end method 'removeItem(Item)'

	/**
	 * 清除树上的数据项.
	 */
	public void clearItems() {
		// Items stay in the list and on the tree. An exception from one item stops the calls for
		// the rest.
		try {
			if (listItems != null) {
				for (int i = 0; i < listItems.size(); i++) {
					if (listItems.get(i).connection != null) {
						listItems.get(i).connection.disconnect();
					}
				} // end for(...)
			} // end if(listItems != null)
		} catch (Exception e) {
		}
	} // end method 'clearItems()'

	/**
	 * 增加一个汇总数据项到统计树.
	 *
	 * @param sum
	 *            创建好的统计行
	 * @param inited
	 *            时候否正在初始化，如果是，则不添加到树上面
	 */
	public void addSummary(StatsNode sum, boolean inited) {
		if (otherItems == null) {
			otherItems = new Vector<StatsNode>();
		}
		otherItems.add(sum);

		if (inited == false) {
			treeModel.insertNodeInto(sum, rootNode, rootNode.getChildCount());
		}
	} // end method 'addSummary(StatsNode,boolean)'

	/**
	 * remove a summary item from the tree.
	 *
	 * @param sum
	 *            the item to be removed
	 */
	public void removeSummary(StatsNode sum) {
		// otherItems must already exist, and sum must be attached to the tree.
		otherItems.removeElement(sum);
		treeModel.removeNodeFromParent(sum);
	} // end method 'removeSummary(StatsNode)'

	/**
	 * 检查在统计树面板上是否还有空的显示区域.
	 *
	 * @return
	 * 		<ul>
	 * 		<li><b>true</b>： 在统计面板上至少还有一个空区域可以显示曲线图</li>
	 * 		<li><b>false</b>： 所有的显示区域已经被使用</li>
	 * 		</ul>
	 */
	public static boolean hasEmptySlot() {
		// series must be assigned first. A slot with a null node does not count as free; only type
		// 93 does.
		for (int i = 0; i < series.length; i++) {
			if (series[i].node != null && series[i].node.id == 93) {
				return true;
			}
		} // end for

		return false;
	} // end method 'hasEmptySlot()'

	/**
	 * 重置 series 并将其填上 默认的 4 个统计元素.
	 *
	 * @param all
	 *            如果为 true, 表示完全重置, 否则, 只重置那些为空或类型为 93 的
	 */
	public static void resetSeries(boolean all) {
		// Only the first four slots get defaults, so series needs at least four entries.
		if (all || (series[0].node == null || series[0].node.id == 93)) {
			series[0].node = runningUsersNode;
		}

		if (all || series[1].node == null || series[1].node.id == 93) {
			series[1].node = requestNode;
		}

		if (all || series[2].node == null || series[2].node.id == 93) {
			series[2].node = capsNode;
		}

		if (all || series[3].node == null || series[3].node.id == 93) {
			series[3].node = responseNode;
		}

		if (all) {
			for (int i = 0; i < series.length; i++) {
				series[i].series.clear();
			}
		}
	} // end method 'resetSeries(boolean)'

	/**
	 * 重置曲线面板.
	 */
	public static void resetAll() {
		// Node assignments are kept; only the collected data and the two values are reset.
		for (int i = 0; i < series.length; i++) {
			series[i].series.clear();
			series[i].min = Integer.MAX_VALUE;
			series[i].max = 0;
		}
	} // end method 'resetAll()'
} // end class
