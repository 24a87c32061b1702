package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of IIS counters under a hidden "All" root, with a single IIS branch holding every counter
 * as a leaf. The counter fields keep direct references so callers can reach each node without
 * searching the tree.
 */
public class IisCounterTree extends JTree {

	public static final long serialVersionUID = -2412340781020112453L;

	public DefaultTreeModel treeModel;

	public IIIIlIllllIlIIIl rootNode = null;

	TreePath rootPath = null;

	public IIIIlIllllIlIIIl iisNode;
	public IIIIlIllllIlIIIl httpRequestsPerSecond;
	public IIIIlIllllIlIIIl currentConnections;
	public IIIIlIllllIlIIIl maximumConnections;
	public IIIIlIllllIlIIIl connectionAttemptsPerSecond;
	public IIIIlIllllIlIIIl logonAttemptsPerSecond;
	public IIIIlIllllIlIIIl bytesReceivedPerSecond;
	public IIIIlIllllIlIIIl bytesSentPerSecond;
	public IIIIlIllllIlIIIl filesReceivedPerSecond;
	public IIIIlIllllIlIIIl filesSentPerSecond;
	public IIIIlIllllIlIIIl currentAnonymousUsers;
	public IIIIlIllllIlIIIl anonymousUsersPerSecond;
	public IIIIlIllllIlIIIl currentNonAnonymousUsers;
	public IIIIlIllllIlIIIl nonAnonymousUsersPerSecond;
	public IIIIlIllllIlIIIl mkcolRequestsPerSecond;
	public IIIIlIllllIlIIIl copyRequestsPerSecond;
	public IIIIlIllllIlIIIl moveRequestsPerSecond;
	public IIIIlIllllIlIIIl propfindRequestsPerSecond;
	public IIIIlIllllIlIIIl proppatchRequestsPerSecond;
	public IIIIlIllllIlIIIl searchRequestsPerSecond;
	public IIIIlIllllIlIIIl lockRequestsPerSecond;
	public IIIIlIllllIlIIIl unlockRequestsPerSecond;
	public IIIIlIllllIlIIIl othersRequestsPerSecond;
	public IIIIlIllllIlIIIl currentCgiRequests;
	public IIIIlIllllIlIIIl cgiRequestsPerSecond;
	public IIIIlIllllIlIIIl currentBgiRequests;
	public IIIIlIllllIlIIIl bgiRequestsPerSecond;
	public IIIIlIllllIlIIIl currentBlockedRequests;
	public IIIIlIllllIlIIIl blockedRequestsPerSecond;
	public IIIIlIllllIlIIIl allowedRequestsPerSecond;
	public IIIIlIllllIlIIIl rejectedRequestsPerSecond;
	public IIIIlIllllIlIIIl notFoundErrorsPerSecond;
	public IIIIlIllllIlIIIl lockedErrorsPerSecond;
	public IIIIlIllllIlIIIl measuredBandwidth;

	public IisCounterTree() {
		// The root stays hidden, so root handles are shown to keep the IIS branch collapsible from
		// the top level.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setRowHeight(20);

		treeModel = (DefaultTreeModel) getModel();
		getSelectionModel().setSelectionMode(4); // 支持不连续选择

		rootNode = new IIIIlIllllIlIIIl("All");
		// This path holds only the root; expandAll() starts from it and so reaches every node.
		rootPath = new TreePath(rootNode);

		// The root must be installed before buildNodes(), which adds under rootNode and then
		// expands from rootPath.
		treeModel.setRoot(rootNode);
		buildNodes();
	}

	/**
	 * Nothing is removed first, so calling this again adds a second IIS branch under the root and
	 * repoints every counter field at the new nodes.
	 */
	public void buildNodes() {

		iisNode = new IIIIlIllllIlIIIl("IIS " + llIlllllIlIlIIIl._$8.getString("resources"));
		iisNode._$6 = 20;

		// The integer arguments run from 11 to 43 in the same order the nodes are attached below.
		httpRequestsPerSecond = new IIIIlIllllIlIIIl("HTTP Request/s", 11, llIlllllIlIlIIIl._$8.getString("numbers"));
		currentConnections = new IIIIlIllllIlIIIl("Current Connections", 12, llIlllllIlIlIIIl._$8.getString("numbers"));
		maximumConnections = new IIIIlIllllIlIIIl("Maximum Connections", 13, llIlllllIlIlIIIl._$8.getString("numbers"));
		connectionAttemptsPerSecond = new IIIIlIllllIlIIIl("Connection Attempts/s", 14, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		logonAttemptsPerSecond = new IIIIlIllllIlIIIl("Logon Attempts/s", 15, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		// Byte rates are shown in KB/s; 1 Mbps is 1,048,576 bits, divided by 8 gives 131,072
		// bytes, which is 128 KB.
		bytesReceivedPerSecond = new IIIIlIllllIlIIIl("Bytes Received/s", 16, "KB/s (" + "1Mbps = 128KB" + ")");
		bytesSentPerSecond = new IIIIlIllllIlIIIl("Bytes Sent/s", 17, "KB/s (" + "1Mbps = 128KB" + ")");
		filesReceivedPerSecond = new IIIIlIllllIlIIIl("Files Received/s", 18, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		filesSentPerSecond = new IIIIlIllllIlIIIl("Files Sent/s", 19, llIlllllIlIlIIIl._$8.getString("numbers"));
		currentAnonymousUsers = new IIIIlIllllIlIIIl("Current Anonymous Users", 20, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		anonymousUsersPerSecond = new IIIIlIllllIlIIIl("Anonymous Users/s", 21, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		currentNonAnonymousUsers = new IIIIlIllllIlIIIl("Current Non-anonymous Users", 22, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		nonAnonymousUsersPerSecond = new IIIIlIllllIlIIIl("Non-anonymous Users/s", 23, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		mkcolRequestsPerSecond = new IIIIlIllllIlIIIl("Mkcol Requests/s", 24, llIlllllIlIlIIIl._$8.getString("numbers"));
		copyRequestsPerSecond = new IIIIlIllllIlIIIl("Copy Requests/s", 25, llIlllllIlIlIIIl._$8.getString("numbers"));
		moveRequestsPerSecond = new IIIIlIllllIlIIIl("Move Requests/s", 26, llIlllllIlIlIIIl._$8.getString("numbers"));
		propfindRequestsPerSecond = new IIIIlIllllIlIIIl("Propfind Requests/s", 27, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		proppatchRequestsPerSecond = new IIIIlIllllIlIIIl("Proppatch Requests/s", 28, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		searchRequestsPerSecond = new IIIIlIllllIlIIIl("Search Requests/s", 29, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		lockRequestsPerSecond = new IIIIlIllllIlIIIl("Lock Requests/s", 30, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		unlockRequestsPerSecond = new IIIIlIllllIlIIIl("Unlock Requests/s", 31, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		othersRequestsPerSecond = new IIIIlIllllIlIIIl("Others Requests/s", 32, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		currentCgiRequests = new IIIIlIllllIlIIIl("Current CGI Requests", 33, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		cgiRequestsPerSecond = new IIIIlIllllIlIIIl("CGI Requests/s", 34, llIlllllIlIlIIIl._$8.getString("numbers"));
		currentBgiRequests = new IIIIlIllllIlIIIl("Current BGI Requests", 35, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		bgiRequestsPerSecond = new IIIIlIllllIlIIIl("BGI Requests/s", 36, llIlllllIlIlIIIl._$8.getString("numbers"));
		currentBlockedRequests = new IIIIlIllllIlIIIl("Current Blocked Requests", 37, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		blockedRequestsPerSecond = new IIIIlIllllIlIIIl("Blocked Requests/s", 38, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		allowedRequestsPerSecond = new IIIIlIllllIlIIIl("Allowed Requests/s", 39, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		rejectedRequestsPerSecond = new IIIIlIllllIlIIIl("Rejected Requests/s", 40, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		notFoundErrorsPerSecond = new IIIIlIllllIlIIIl("Not Found Errors/s", 41, llIlllllIlIlIIIl._$8.getString(
				"numbers"));
		lockedErrorsPerSecond = new IIIIlIllllIlIIIl("Locked Errors/s", 42, llIlllllIlIlIIIl._$8.getString("numbers"));
		measuredBandwidth = new IIIIlIllllIlIIIl("Measured Bandwidth", 43, "KB (" + "1Mbps = 128KB" + ")");

		// Children appear in the order they are added here, so moving a line here reorders the
		// display.
		this.rootNode.add(this.iisNode);

		this.iisNode.add(this.httpRequestsPerSecond);
		this.iisNode.add(this.currentConnections);
		this.iisNode.add(this.maximumConnections);
		this.iisNode.add(this.connectionAttemptsPerSecond);
		this.iisNode.add(this.logonAttemptsPerSecond);
		this.iisNode.add(this.bytesReceivedPerSecond);
		this.iisNode.add(this.bytesSentPerSecond);
		this.iisNode.add(this.filesReceivedPerSecond);
		this.iisNode.add(this.filesSentPerSecond);
		this.iisNode.add(this.currentAnonymousUsers);
		this.iisNode.add(this.anonymousUsersPerSecond);
		this.iisNode.add(this.currentNonAnonymousUsers);
		this.iisNode.add(this.nonAnonymousUsersPerSecond);
		this.iisNode.add(this.mkcolRequestsPerSecond);
		this.iisNode.add(this.copyRequestsPerSecond);
		this.iisNode.add(this.moveRequestsPerSecond);
		this.iisNode.add(this.propfindRequestsPerSecond);
		this.iisNode.add(this.proppatchRequestsPerSecond);
		this.iisNode.add(this.searchRequestsPerSecond);
		this.iisNode.add(this.lockRequestsPerSecond);
		this.iisNode.add(this.unlockRequestsPerSecond);
		this.iisNode.add(this.othersRequestsPerSecond);
		this.iisNode.add(this.currentCgiRequests);
		this.iisNode.add(this.cgiRequestsPerSecond);
		this.iisNode.add(this.currentBgiRequests);
		this.iisNode.add(this.bgiRequestsPerSecond);
		this.iisNode.add(this.currentBlockedRequests);
		this.iisNode.add(this.blockedRequestsPerSecond);
		this.iisNode.add(this.allowedRequestsPerSecond);
		this.iisNode.add(this.rejectedRequestsPerSecond);
		this.iisNode.add(this.notFoundErrorsPerSecond);
		this.iisNode.add(this.lockedErrorsPerSecond);
		this.iisNode.add(this.measuredBandwidth);

		// Nodes were attached directly rather than through treeModel, so the view is refreshed
		// before the new paths are expanded.
		this.updateUI();

		expandAll();
	}

	@SuppressWarnings("rawtypes")
	public void expandAll(TreePath parent) {
		// Every node reached from the root must be of this type, or the cast throws
		// ClassCastException.
		IIIIlIllllIlIIIl node = (IIIIlIllllIlIIIl) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration local = node.children();
			while (local.hasMoreElements()) {
				TreeNode n = (TreeNode) local.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path);
			}
		}
		// Children are expanded before their parent, and expanding a leaf path has no effect, so
		// only branches open.
		expandPath(parent);
	}

	/**
	 * Starting from the hidden root expands the whole tree.
	 */
	public void expandAll() {
		expandAll(rootPath);
	}
}
