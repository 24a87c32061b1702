/*
 * Builds a Swing tree that lists IIS performance counters as selectable leaves under one "IIS"
 * group node, below a hidden "All" root. The constructor sets up the tree's look, takes its
 * default model and installs the root. Then buildNodes creates each counter node with an id and a
 * unit label, attaches them, refreshes the UI and expands every path recursively. The public
 * fields keep a handle on each counter node so other code can reach a given counter directly.
 * rootNode and rootPath must be set before buildNodes runs, because it adds to rootNode and
 * expandAll starts from rootPath.
 */
package telleRa;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class IisCounterTree extends JTree {

	public static final long serialVersionUID = -2412340781020112453L;

	/**
	 * The JTree's own model, cast to DefaultTreeModel so the constructor can call setRoot on it.
	 */
	public DefaultTreeModel treeModel;

	public ResourceNode rootNode = null;

	/**
	 * Single-element path holding only rootNode; expandAll() starts its recursive walk here.
	 */
	TreePath rootPath = null;

	/**
	 * Group node that all counter leaves hang under; its id is set by field assignment in
	 * buildNodes rather than through the constructor.
	 */
	public ResourceNode iisNode;
	public ResourceNode httpRequestsPerSecond;
	public ResourceNode currentConnections;
	public ResourceNode maximumConnections;
	public ResourceNode connectionAttemptsPerSecond;
	public ResourceNode logonAttemptsPerSecond;
	public ResourceNode bytesReceivedPerSecond;
	public ResourceNode bytesSentPerSecond;
	public ResourceNode filesReceivedPerSecond;
	public ResourceNode filesSentPerSecond;
	public ResourceNode currentAnonymousUsers;
	public ResourceNode anonymousUsersPerSecond;
	public ResourceNode currentNonAnonymousUsers;
	public ResourceNode nonAnonymousUsersPerSecond;
	public ResourceNode mkcolRequestsPerSecond;
	public ResourceNode copyRequestsPerSecond;
	public ResourceNode moveRequestsPerSecond;
	public ResourceNode propfindRequestsPerSecond;
	public ResourceNode proppatchRequestsPerSecond;
	public ResourceNode searchRequestsPerSecond;
	public ResourceNode lockRequestsPerSecond;
	public ResourceNode unlockRequestsPerSecond;
	public ResourceNode othersRequestsPerSecond;
	public ResourceNode currentCgiRequests;
	public ResourceNode cgiRequestsPerSecond;
	public ResourceNode currentBgiRequests;
	public ResourceNode bgiRequestsPerSecond;
	public ResourceNode currentBlockedRequests;
	public ResourceNode blockedRequestsPerSecond;
	public ResourceNode allowedRequestsPerSecond;
	public ResourceNode rejectedRequestsPerSecond;
	public ResourceNode notFoundErrorsPerSecond;
	public ResourceNode lockedErrorsPerSecond;
	public ResourceNode measuredBandwidth;

	public IisCounterTree() {
		// With the root hidden, setShowsRootHandles gives the top-level IIS node an expand handle,
		// so it can still be collapsed.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setRowHeight(20);

		// The cast holds because JTree's no-argument constructor installs a DefaultTreeModel with
		// sample content, which setRoot below replaces.
		treeModel = (DefaultTreeModel) getModel();
		// The value 4 equals TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION, so several counters
		// can be picked with ctrl-click.
		getSelectionModel().setSelectionMode(4); // 支持不连续选择

		rootNode = new ResourceNode("All");
		rootPath = new TreePath(rootNode);

		treeModel.setRoot(rootNode);
		// Must follow setRoot, since buildNodes attaches children to rootNode and expands from
		// rootPath.
		buildNodes();
	}

	public void buildNodes() {

		// The label joins the fixed "IIS " prefix with the localized text under bundle key
		// "resources".
		iisNode = new ResourceNode("IIS " + Resources.bundle.getString("resources"));
		iisNode.id = 20;

		// Arguments are display name, numeric id and unit label; ids run from 11 to 43 in
		// declaration order, and most counters use the localized "numbers" unit.
		httpRequestsPerSecond = new ResourceNode("HTTP Request/s", 11, Resources.bundle.getString("numbers"));
		currentConnections = new ResourceNode("Current Connections", 12, Resources.bundle.getString("numbers"));
		maximumConnections = new ResourceNode("Maximum Connections", 13, Resources.bundle.getString("numbers"));
		connectionAttemptsPerSecond = new ResourceNode("Connection Attempts/s", 14, Resources.bundle.getString(
				"numbers"));
		logonAttemptsPerSecond = new ResourceNode("Logon Attempts/s", 15, Resources.bundle.getString(
				"numbers"));
		// Byte rates get a fixed KB/s unit, whose note equates 1 Mbps with 128 KB: 1024 × 1024
		// bits / 8 = 131072 bytes = 128 KB.
		bytesReceivedPerSecond = new ResourceNode("Bytes Received/s", 16, "KB/s (" + "1Mbps = 128KB" + ")");
		bytesSentPerSecond = new ResourceNode("Bytes Sent/s", 17, "KB/s (" + "1Mbps = 128KB" + ")");
		filesReceivedPerSecond = new ResourceNode("Files Received/s", 18, Resources.bundle.getString(
				"numbers"));
		filesSentPerSecond = new ResourceNode("Files Sent/s", 19, Resources.bundle.getString("numbers"));
		currentAnonymousUsers = new ResourceNode("Current Anonymous Users", 20, Resources.bundle.getString(
				"numbers"));
		anonymousUsersPerSecond = new ResourceNode("Anonymous Users/s", 21, Resources.bundle.getString(
				"numbers"));
		currentNonAnonymousUsers = new ResourceNode("Current Non-anonymous Users", 22, Resources.bundle.getString(
				"numbers"));
		nonAnonymousUsersPerSecond = new ResourceNode("Non-anonymous Users/s", 23, Resources.bundle.getString(
				"numbers"));
		mkcolRequestsPerSecond = new ResourceNode("Mkcol Requests/s", 24, Resources.bundle.getString("numbers"));
		copyRequestsPerSecond = new ResourceNode("Copy Requests/s", 25, Resources.bundle.getString("numbers"));
		moveRequestsPerSecond = new ResourceNode("Move Requests/s", 26, Resources.bundle.getString("numbers"));
		propfindRequestsPerSecond = new ResourceNode("Propfind Requests/s", 27, Resources.bundle.getString(
				"numbers"));
		proppatchRequestsPerSecond = new ResourceNode("Proppatch Requests/s", 28, Resources.bundle.getString(
				"numbers"));
		searchRequestsPerSecond = new ResourceNode("Search Requests/s", 29, Resources.bundle.getString(
				"numbers"));
		lockRequestsPerSecond = new ResourceNode("Lock Requests/s", 30, Resources.bundle.getString(
				"numbers"));
		unlockRequestsPerSecond = new ResourceNode("Unlock Requests/s", 31, Resources.bundle.getString(
				"numbers"));
		othersRequestsPerSecond = new ResourceNode("Others Requests/s", 32, Resources.bundle.getString(
				"numbers"));
		currentCgiRequests = new ResourceNode("Current CGI Requests", 33, Resources.bundle.getString(
				"numbers"));
		cgiRequestsPerSecond = new ResourceNode("CGI Requests/s", 34, Resources.bundle.getString("numbers"));
		currentBgiRequests = new ResourceNode("Current BGI Requests", 35, Resources.bundle.getString(
				"numbers"));
		bgiRequestsPerSecond = new ResourceNode("BGI Requests/s", 36, Resources.bundle.getString("numbers"));
		currentBlockedRequests = new ResourceNode("Current Blocked Requests", 37, Resources.bundle.getString(
				"numbers"));
		blockedRequestsPerSecond = new ResourceNode("Blocked Requests/s", 38, Resources.bundle.getString(
				"numbers"));
		allowedRequestsPerSecond = new ResourceNode("Allowed Requests/s", 39, Resources.bundle.getString(
				"numbers"));
		rejectedRequestsPerSecond = new ResourceNode("Rejected Requests/s", 40, Resources.bundle.getString(
				"numbers"));
		notFoundErrorsPerSecond = new ResourceNode("Not Found Errors/s", 41, Resources.bundle.getString(
				"numbers"));
		lockedErrorsPerSecond = new ResourceNode("Locked Errors/s", 42, Resources.bundle.getString("numbers"));
		// Unlike the byte-rate counters, this unit is plain KB with no per-second part.
		measuredBandwidth = new ResourceNode("Measured Bandwidth", 43, "KB (" + "1Mbps = 128KB" + ")");

		// Children display in the order they are added, so the sequence of add calls below is the
		// order users see.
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

		// The nodes were attached with add directly rather than through treeModel, so the model
		// fired no change events; updateUI reinstalls the tree's UI delegate so the new nodes get
		// displayed.
		this.updateUI();

		// Runs only after every node exists, so the whole hierarchy is opened at once.
		expandAll();
	}

	@SuppressWarnings("rawtypes")
	public void expandAll(TreePath parent) {
		ResourceNode node = (ResourceNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			// children() returns a raw Enumeration here, which is why rawtypes warnings are
			// suppressed on this method.
			Enumeration local = node.children();
			while (local.hasMoreElements()) {
				TreeNode n = (TreeNode) local.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path);
			}
		}
		expandPath(parent);
	}

	/**
	 * Expands everything from the hidden root, which keeps the IIS group open after nodes are
	 * built.
	 */
	public void expandAll() {
		expandAll(rootPath);
	}
}
