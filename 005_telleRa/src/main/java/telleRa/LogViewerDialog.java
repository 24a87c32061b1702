/*
 * Shows one recorded run log as a tree of requests beside a styled text view, with buttons that
 * jump between error lines. The constructor gets the script's ResourceInfo map, building it
 * through UrlIndexLoader when it is absent, and turns it into the tree with buildTree. loadLog
 * then reads the binary log from a file or from fetchLog and fills fields of the RequestNode
 * objects found through nodesById. refreshText writes each node into the document, storing each
 * node's [pageIndex, maxPage) character range and the start offsets of red runs in errorOffsets.
 * Selecting a tree node scrolls the text to it, and a mouse release in the text selects the node
 * whose range holds the caret, with ignoreSelection keeping the two from feeding back into each
 * other.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LogViewerDialog extends JDialog implements ActionListener, MouseListener, TreeSelectionListener,
		ItemListener
{
	/**
	 * Shown in the title and sent as groupSeq when fetchLog asks for the log.
	 */
	long index;
	int scriptId;
	LogTree tree;
	public JSplitPane splitPane = null;
	public StyleContext styleContext;
	public DefaultStyledDocument doc;
	public JTextPane textPane;
	SimpleAttributeSet attrs = new SimpleAttributeSet();
	/**
	 * Most recently added node; insertNodeByIndex starts its search for a parent here and walks up
	 * the ancestors.
	 */
	RequestNode lastNode = null;
	/**
	 * Maps each kept ResourceInfo key to its tree node; filled by addTreeNode, read by loadLog and
	 * passed to LogReader in showRunTrace.
	 */
	HashMap<Integer, RequestNode> nodesById = null;
	String basePath = null;
	TaskStatus record;
	/**
	 * logNo names the log file and the remote request, and values above 199 enable filterEntries.
	 * caretOffset is the last offset scrolled to, which updateErrorButtons and findErrorIndex
	 * compare with errorOffsets.
	 */
	int logNo, caretOffset;
	/**
	 * Receives LogReader output in showRunTrace; refreshText appends its text in red after all
	 * nodes.
	 */
	JTextArea extraText;
	JFrame owner;
	JButton exportButton;
	public JButton prevErrorButton, nextErrorButton;
	JCheckBox notPrintCheckBox;
	/**
	 * Document offsets where red runs start, added by appendText as text is appended, so they
	 * never decrease; findErrorIndex depends on that order.
	 */
	public Vector<Integer> errorOffsets = new Vector();
	/**
	 * Index into errorOffsets of the error last jumped to.
	 */
	public int matchIndex = 0;
	/**
	 * True while selectAtOffset changes the tree selection, so valueChanged does not scroll the
	 * text back.
	 */
	public boolean ignoreSelection = false;
	/**
	 * Set by addTreeNode for an entry with a host that is not category 120 or 121 and not ended;
	 * changes how loadLog merges type 0 and 1 records and shows the checkbox.
	 */
	boolean loopMode = false;
	/**
	 * Set by filterEntries; addTreeNode uses it to shorten the _init and _end names.
	 */
	public String scriptName = null;

	public LogViewerDialog(JFrame parentFrame, long index, int scriptId, String basePath, TaskStatus record,
			int logNo)
	{
		this.owner = parentFrame;
		this.index = index;
		this.scriptId = scriptId;
		this.basePath = basePath;
		this.record = record;
		this.logNo = logNo;
		setTitle(Resources.bundle.getString("runLog") + " -- " + Resources.bundle.getString("index") + " = "
				+ index);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		// The script id maps to a uid, and the uid maps to that script's entry map; a missing map
		// is built once and looked up again.
		String scriptUid = Settings.integerStringMap2.get(Integer.valueOf(scriptId));
		HashMap forest = Settings.stringToTaskMap.get(scriptUid);
		if (forest == null)
		{
			new UrlIndexLoader(scriptUid, Settings.lock.get(scriptUid), basePath, null).buildUrlIndex();
			forest = Settings.stringToTaskMap.get(scriptUid);
			if (forest == null)
			{
				JOptionPane.showMessageDialog(parentFrame, Resources.bundle.getString("openUserFirst"));
				// Returning here skips all layout, so the dialog is left without components.
				return;
			}
		}
		// Must come before loadLog and showRunTrace, which both look up nodes in nodesById.
		buildTree(forest);
		// A failure while loading is only printed, and the dialog still opens with whatever node
		// fields were filled before it.
		try
		{
			loadLog();
			showRunTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        setSize(parentFrame.getWidth(), parentFrame.getHeight() - 10);
		setLocation(0, 0);
		getContentPane().setLayout(new BorderLayout(20, 2));
		JPanel detailPanel = new JPanel();
		splitPane = new JSplitPane();
		getContentPane().add(splitPane, "Center");
		splitPane.setDividerLocation(220);
		splitPane.setDividerSize(2);
		JScrollPane treePanel = new JScrollPane(tree);
		tree.addTreeSelectionListener(this);
		JTabbedPane flowTabPanel = new JTabbedPane(1);
		flowTabPanel.addTab(Resources.bundle.getString("flowManager"), null, treePanel, null);
		splitPane.setLeftComponent(flowTabPanel);
		splitPane.setRightComponent(detailPanel);
		detailPanel.setLayout(new BorderLayout(0, 0));
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BorderLayout(0, 0));
		detailPanel.add(toolbarPanel, "North");
		JToolBar mainToolBar = new JToolBar();
		mainToolBar.setEnabled(false);
		mainToolBar.setFloatable(false);
		mainToolBar.setPreferredSize(new Dimension(0, 22));
		toolbarPanel.add(mainToolBar, "Center");
		prevErrorButton = addToolButton(mainToolBar, Resources.crossIcon,
				Resources.bundle.getString("lastError"));
		nextErrorButton = addToolButton(mainToolBar, Resources.compareIcon,
				Resources.bundle.getString("nextError"));
		prevErrorButton.setEnabled(false);
		nextErrorButton.setEnabled(false);
		exportButton = addToolButton(mainToolBar, Resources.insertPreviousIcon,
				Resources.bundle.getString("export"));
		notPrintCheckBox = new JCheckBox(Resources.bundle.getString("notPrintCSSJS"));
		notPrintCheckBox.setSelected(false);
		toolbarPanel.add(notPrintCheckBox, "East");
		notPrintCheckBox.setVisible(false);
		// loopMode is known by this point because buildTree has already run addTreeNode for every
		// entry.
		if (loopMode)
		{
			notPrintCheckBox.setVisible(true);
			notPrintCheckBox.addItemListener(this);
		}
		JScrollPane textScrollpane = new JScrollPane();
		detailPanel.add(textScrollpane, "Center");
		styleContext = new StyleContext();
		this.doc = new DefaultStyledDocument(styleContext);
		textPane = new JTextPane(this.doc);
		textPane.setEditable(false);
		textScrollpane.setViewportView(textPane);
		textPane.addMouseListener(this);
		StyleConstants.setFontFamily(attrs, "????");
		// refreshText needs the checkbox, document and text pane created above; it also fills
		// errorOffsets, which decides whether the next-error button starts enabled.
		refreshText();
		if (errorOffsets.size() > 0)
			nextErrorButton.setEnabled(true);
	}

	public void loadLog() throws Exception
	{
		Object param = null;
		// The file name is record.message when set, otherwise logNo, bytes and success joined by
		// underscores, for example 7_512_3.
		File tmpFile = new File(basePath + "/logs/"
				+ (record.message != null ? record.message : logNo + "_" + record.bytes + "_" + record.success));
		byte[] content;
		if (tmpFile.exists())
			content = ByteFileUtil.readFile(tmpFile.getAbsolutePath());
		else
		{
			content = fetchLog();
		}
		if (content == null)
			return;
		// each record: node id (4), time (8), type (1), charset length (1), charset, data length (4), data
		for (int i = 0; i < content.length;)
		{
			boolean isparam = false;
			int nodeid = ByteFileUtil.getValue(content, i, 4);
			// Ids of 100000 or more mark embedded parameter lines; 100042 becomes a parameter line
			// for node 42.
			if (nodeid >= 100000)
			{
				isparam = true;
				nodeid -= 100000;
			}
			i += 4;
			long t = ByteFileUtil.getLong(content, i);
			i += 8;
			byte type = content[i];
			i++;
			byte charsetLen = content[i];
			i++;
			String charset = null;
			// A charset length of zero or less leaves charset null; the name bytes are decoded
			// with the platform default charset.
			if (charsetLen > 0)
			{
				charset = new String(content, i, charsetLen);
				i += charsetLen;
			}
			int len = ByteFileUtil.getValue(content, i, 4);
			i += 4;
			// A record with no data is skipped; i already points past its header, so the loop
			// moves on to the next record.
			if (len <= 0)
				continue;
			RequestNode node = (RequestNode) this.nodesById.get(Integer.valueOf(nodeid));
			if (node == null)
			{
				// A record whose id has no node is attached to the node with id - 1. Entries
				// dropped by addTreeNode (category == 100) end up here.
				node = (RequestNode) this.nodesById.get(Integer.valueOf(nodeid - 1));
			}
			if (node != null)
			{
				// retryCount holds the node status: 1 once it has any log text, 2 once it has an
				// error, and an error status is never lowered here.
				if (node.retryCount != 2)
					node.retryCount = 1;
				String s = null;
				// Length zero means binary data shown as a hex dump; a negative length byte leaves
				// charset null, so the data is decoded as utf-8.
				if (charsetLen == 0)
				{
					s = AnalysisLog.hexDump(content, i, len);
				}
				else
				{
					s = new String(content, i, len, charset == null ? "utf-8" : charset);
				}
				if (isparam)
				{
					SslOption paramLine = new SslOption();
					// A type above 9 marks the parameter line, and refreshText prints it red (flag
					// 1) instead of gray (flag 5).
					paramLine.selected = (type > 9);
					paramLine.text = s;
					node.items.add(paramLine);
				}
				else if (type == 0)
				{
					// Type 0 keeps its first time in contentLength and its text in method. In loop
					// mode, a later record starting with POST or GET counts one more loop in
					// statusCode instead of being appended.
					if (node.contentLength == 0L)
						node.contentLength = t;
					if (node.method == null)
					{
						node.method = s;
					}
					else if (this.loopMode)
					{
						if ((s.startsWith("POST")) || (s.startsWith("GET")))
							node.statusCode += 1;
						else
							node.method += s;
					}
					else
					{
						node.method += s;
					}
				}
				else if (type == 1)
				{
					// Type 1 keeps its first time in startTime and its text in contentType; in
					// loop mode, text arriving after the first counted loop is dropped.
					if (node.startTime == 0L)
						node.startTime = t;
					if (node.contentType == null)
					{
						node.contentType = s;
					}
					else if (!this.loopMode || node.statusCode <= 0)
					{
						node.contentType += s;
					}
				}
				else if (type == 2)
				{
					// Type 2 text collects in charset, one record per CRLF-separated line.
					if (node.charset == null)
					{
						node.charset = s;
					}
					else
					{
						node.charset += "\r\n" + s;
					}
				}
				else if (type == 3)
				{
					// Type 3 keeps its first time in responseTime and collects its text in
					// referer, one record per line.
					if (node.responseTime == 0L)
						node.responseTime = t;
					if (node.referer == null)
					{
						node.referer = s;
					}
					else
					{
						node.referer += "\r\n" + s;
					}
				}
				else
				{
					// Any other type is an error: the status becomes 2 and the text is appended to
					// errorMessage.
					node.retryCount = 2;
					if (node.contentLength == 0L)
						node.contentLength = t;
					if (node.errorMessage == null)
					{
						node.errorMessage = s;
					}
					else
					{
						node.errorMessage += s;
					}
				}
			}
			// Moves past the data even when no node matched, so the next header is read at the
			// right position.
			i += len;
		}
	}

	public byte[] fetchLog()
	{
		try
		{
			// Asks RemoteTaskManager for the log bytes; any exception is logged and null is
			// returned, so loadLog fills nothing.
			RemoteTaskManager transmit = new RemoteTaskManager(this.owner, basePath + "/result.rpet", false);
			transmit.setTarget(19, String.valueOf(logNo), this.scriptId);
			transmit.groupSeq = this.index;
			transmit.groupCount = record.success;
			transmit.groupId = logNo;
			transmit.groupTag = (record.errors - 1);
			transmit.execute();
			return transmit.resultBytes;
		}
		catch (Exception e)
		{
			AnalysisLog.error("", "", e);
		}
		return null;
	}

	public void showRunTrace()
	{
		LogReader traceCalc = new LogReader(0L, 0L, basePath, null, false);
		// The analysis mode name is looked up by record.pending.
		String analyMode = Settings.integerStringMap.get(Integer.valueOf(record.pending));
		// The window ends record.delay / 1000 + 10 after record.success. For example, delay = 2500 gives
		// success + 12.
		traceCalc.setFilters(record.success, record.success + record.delay / 1000 + 10, analyMode, 0, String.valueOf(record.bytes),
				null);
		// LogReader gets the same node map, so it works on the nodes shown in the tree.
		traceCalc.setRecordMap(this.nodesById);
		traceCalc.ranged = true;
		this.extraText = new JTextArea();
		traceCalc.outputArea = this.extraText;
		traceCalc.load();
	}

	public void refreshText()
	{
		long t;
		boolean noprintCSSJS = this.notPrintCheckBox.isSelected();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Visits every node in preorder through getNextNode, starting after the root, so the root
		// prints nothing. Color flags: 0 and 4 blue, 2 black, 5 gray, 1 red and recorded in
		// errorOffsets.
		for (RequestNode node = (RequestNode) this.tree.root.getNextNode(); node != null; node = (RequestNode) node
				.getNextNode())
		{
			// pageIndex and maxPage are set even for skipped nodes. A skipped node gets start == end, an
			// empty range that findNodeAt can never match.
			node.pageIndex = this.doc.getLength();
			// With the checkbox selected, nodes whose depth is 2 to 5 print nothing and have their
			// status reset to 0.
			if ((noprintCSSJS) && (node.depth >= 2) && (node.depth <= 5))
			{
				node.retryCount = 0;
			}
			else
			{
				// The response time and referer print only together; a referer without a time is
				// not shown.
				if ((node.responseTime > 0L) && (node.referer != null))
				{
					t = node.responseTime;
					appendText("[" + dateformat.format(new Date(t)) + "]" + node.referer, 0, true);
				}
				if (node.contentLength > 0L)
				{
					t = node.contentLength;
					appendText("[" + dateformat.format(new Date(t)) + "]", 0, true);
				}
				if (node.method != null)
				{
					appendText(node.method, 2, false);
				}
				if (node.startTime > 0L)
				{
					t = node.startTime;
					appendText("\r\n[" + dateformat.format(new Date(t)) + "]", 0, true);
				}
				if (node.contentType != null)
				{
					appendText(node.contentType, 2, true);
				}
				if (node.statusCode > 0)
				{
					appendText("loop times = " + node.statusCode, 4, true);
				}
				if (node.charset != null)
				{
					appendText(node.charset, 4, true);
				}
				if (node.errorMessage != null)
				{
					// The error text is red, so its start offset goes into errorOffsets and the
					// node gets status 2.
					node.retryCount = 2;
					appendText(node.errorMessage, 1, true);
				}
				int size = node.items.size();
				if (size > 0)
				{
					appendText("\r\n---------------------" + Resources.bundle.getString("embedded")
							+ "------------------------", 0, true);
					for (int i = 0; i < size; i++)
					{
						SslOption p = (SslOption) node.items.get(i);
						appendText(p.text, p.selected ? 1 : 5, true);
					}
					appendText("\r\n---------------------" + Resources.bundle.getString("embedded")
							+ " finish------------------------", 0, true);
				}
			}
			node.maxPage = this.doc.getLength();
		}
		// The trace output is appended after the last node's maxPage, so findNodeAt finds no node
		// there. Because it is printed red, it also counts as an error stop.
		if (this.extraText != null)
		{
			String s = this.extraText.getText();
			if ((s != null) && (s.length() > 0))
			{
				appendText(s, 1, true);
			}
		}
		// Resets the view to the top after all the appends.
		this.textPane.setCaretPosition(0);
	}

	public void appendText(String s, int flag, boolean newline)
	{
		try
		{
			// attrs is one shared attribute set, so each call sets the foreground again; the font
			// family set in the constructor stays.
			if (flag == 0)
				StyleConstants.setForeground(this.attrs, Color.blue);
			else if ((flag == 1) || (flag == 10))
			{
				// The offset is taken before the insert, so it is where this red run starts.
				this.errorOffsets.add(Integer.valueOf(this.doc.getLength()));
				StyleConstants.setForeground(this.attrs, Color.red);
			}
			else if (flag == 4)
				StyleConstants.setForeground(this.attrs, Color.blue);
			else if (flag == 5)
				StyleConstants.setForeground(this.attrs, Color.gray);
			else
				StyleConstants.setForeground(this.attrs, Color.black);
			int len = this.doc.getLength();
			// Inserts at the end of the document, with a newline only when asked.
			this.doc.insertString(this.doc.getLength(), s + (newline ? "\n" : ""), this.attrs);
		}
		catch (BadLocationException e)
		{
			AnalysisLog.error("", "", e);
		}
	}

	public void buildTree(HashMap<Integer, ResourceInfo> forest)
	{
		this.tree = new LogTree(true);
		this.tree.build();
		// Sorting by key fixes the order in which nodes are added. insertNodeByIndex only searches
		// lastNode and its ancestors, so a parent must be added before its children and still be
		// on that chain.
		this.nodesById = new HashMap(forest.size());
		List mList = new ArrayList(forest.entrySet());
		Collections.sort(mList, new Comparator<Map.Entry<Integer, ResourceInfo>>()
		{
			public int compare(Map.Entry<Integer, ResourceInfo> arg0, Map.Entry<Integer, ResourceInfo> arg1)
			{
				return ((Integer) arg0.getKey()).compareTo((Integer) arg1.getKey());
			}
		});
		// Logs numbered above 199 are narrowed by filterEntries, but only when the
		// mergeScriptIndex file exists under basePath.
		if ((this.logNo > 199) && (new File(basePath + "/mergeScriptIndex").exists()))
		{
			mList = filterEntries(mList);
		}
		// The search for a parent starts at the root for the first entry.
		this.lastNode = ((RequestNode) this.tree.root);
		int size = mList.size();
		for (int i = 0; i < size; i++)
		{
			addTreeNode((Map.Entry) mList.get(i));
		}
		this.tree.updateUI();
		// Expands every path so the whole request tree is visible from the start.
		this.tree.expandAll(new TreePath(this.tree.root));
	}

	public void addTreeNode(Map.Entry<Integer, ResourceInfo> node)
	{
		ResourceInfo np = (ResourceInfo) node.getValue();
		// Entries with category == 100 get no tree node and no nodesById entry.
		if (np.category == 100)
			return;
		// Node type: 5 for category 120, 6 for 121, 3 for ended, 2 for no host; the default 1
		// applies only to entries with a host, which also turns on loopMode.
		int explaintype = 1;
		if (np.category == 120)
			explaintype = 5;
		else if (np.category == 121)
			explaintype = 6;
		else if (np.ended)
			explaintype = 3;
		else if ((np.host == null) || (np.host.length() == 0))
			explaintype = 2;
		else
			loopMode = true;
		LogHolders uinode = new LogHolders();
		String name = np.url;
		// For scriptName a, the urls a_init and a_end become init and end: the name and the
		// separator after it are dropped.
		if ((this.scriptName != null)
				&& (((this.scriptName + "_init").equals(np.url)) || ((this.scriptName + "_end").equals(np.url))))
		{
			name = np.url.substring(this.scriptName.length() + 1);
		}
		uinode._first.password = name;
		uinode._first.host = name;
		uinode._first.authToken = np.title;
		uinode._first.useProxy = np.ssl;
		if (np.ended)
		{
			uinode._second.url = name;
		}
		RequestNode tn = new RequestNode(uinode);
		tn.type = explaintype;
		// The code is the map key that loadLog record ids refer to; the depth is the category,
		// which the checkbox filter in refreshText tests against 2 to 5.
		tn.code = ((Integer) node.getKey()).intValue();
		tn.depth = np.category;
		this.nodesById.put(Integer.valueOf(tn.code), tn);
		// Entries without a parent id (-1) or flagged valid go directly under the root.
		if ((np.status != -1) && (!np.valid))
		{
			int parentnodeid = Integer.valueOf(np.status);
			insertNodeByIndex(tn, this.lastNode, parentnodeid);
		}
		else
		{
			this.tree.treeModel.insertNodeInto(tn, this.tree.root, this.tree.root.getChildCount());
		}
		// The next entry searches for its parent from this node upward.
		this.lastNode = tn;
	}

	/**
	 * Walks up from parent until it reaches a node whose code is nodeid, or the root. With the
	 * chain root, 5, 7 and nodeid 5, the node is added under 5; with nodeid 9, it is added under
	 * the root.
	 */
	public void insertNodeByIndex(RequestNode node, RequestNode parent, int nodeid)
	{
		if ((parent.code == nodeid) || (parent == this.tree.root))
		{
			parent.add(node);
		}
		else
		{
			insertNodeByIndex(node, (RequestNode) parent.getParent(), nodeid);
		}
	}

	public void valueChanged(TreeSelectionEvent arg0)
	{
		if (!this.ignoreSelection)
		{
			RequestNode node = (RequestNode) this.tree.getLastSelectedPathComponent();
			// A null node means the selection was cleared.
			if (node == null || node.pageIndex < 0)
				return;
			scrollToOffset(node.pageIndex);
		}
	}

	/**
	 * Finds the paragraph element that holds the offset and selects that whole line. It also
	 * stores the offset as caretOffset and updates the error buttons to match.
	 */
	public void scrollToOffset(int offset)
	{
		int lineIndex = this.textPane.getDocument().getDefaultRootElement().getElementIndex(offset);
		Element lineElement = this.doc.getDefaultRootElement().getElement(lineIndex);
		this.caretOffset = offset;
		updateErrorButtons();
		this.textPane.requestFocus();
		this.textPane.setCaretPosition(lineElement.getStartOffset());
		this.textPane.setSelectionStart(lineElement.getStartOffset());
		this.textPane.setSelectionEnd(lineElement.getEndOffset());
	}

	public void mouseClicked(MouseEvent arg0)
	{
	}

	public void mouseEntered(MouseEvent arg0)
	{
	}

	public void mouseExited(MouseEvent arg0)
	{
	}

	public void mousePressed(MouseEvent arg0)
	{
	}

	public void mouseReleased(MouseEvent arg0)
	{
		// The caret has already moved to the click. The line holding it is selected, and the tree
		// follows to the matching node.
		int position = this.textPane.getCaretPosition();
		scrollToOffset(position);
		selectAtOffset(position);
	}

	public void selectAtOffset(int offset)
	{
		RequestNode node = findNodeAt(offset);
		// The flag stays set only while the selection changes, so valueChanged does not scroll the
		// text away from the clicked line.
		this.ignoreSelection = true;
		if (node != null)
		{
			selectNodePath(this.tree, node);
		}
		else
			this.tree.setSelectionPath(null);
		this.ignoreSelection = false;
		this.textPane.requestFocus();
	}

	/**
	 * Returns the first node in preorder whose half-open [pageIndex, maxPage) range holds the
	 * offset, or null when none does.
	 */
	public RequestNode findNodeAt(int offset)
	{
		RequestNode node = (RequestNode) this.tree.root.getNextNode();
		for (; node != null; node = (RequestNode) node.getNextNode())
		{
			if ((node.pageIndex <= offset) && (node.maxPage > offset))
			{
				return node;
			}
		}
		return null;
	}

	public void selectNodePath(LogTree tree, RequestNode node)
	{
		// Rebuilds the node's path from the tree's root, skipping element 0. beforeCurPath ends as
		// the parent path, which is expanded so the node can be shown.
		TreePath treePath = new TreePath(tree.root);
		TreePath beforeCurPath = null;
		TreeNode[] pathfromroot = node.getPath();
		for (int i = 1; i < pathfromroot.length; i++)
		{
			beforeCurPath = treePath;
			treePath = treePath.pathByAddingChild(pathfromroot[i]);
		}
		tree.expandPath(beforeCurPath);
		tree.setSelectionPath(treePath);
		tree.scrollPathToVisible(treePath);
		tree.requestFocus();
	}

	public JButton addToolButton(JToolBar mainToolBar, ImageIcon image, String toolText) {
		JButton toolButton = new JButton(toolText);
		toolButton.setFocusable(false);
		toolButton.setIcon(image);
		toolButton.addActionListener(this);
		toolButton.setToolTipText(toolText);
		mainToolBar.add(toolButton);
		return toolButton;
	}

	public void moveToError(boolean forward)
	{
		// Starts from the current match index and caret offset; the result gives the new index and
		// the offset scrolled to.
		int[] retvalues = findErrorIndex(this.errorOffsets, this.matchIndex, this.caretOffset, forward);
		this.matchIndex = retvalues[0];
		this.caretOffset = retvalues[1];
		int offset = ((Integer) this.errorOffsets.get(this.matchIndex)).intValue();
		scrollToOffset(offset);
		selectAtOffset(offset);
	}

	/**
	 * Returns {index, offset} of the error to jump to. With offsets [10, 40, 90], index 1 and
	 * offset 40, forward gives {2, 90} and backward gives {0, 10}. When the first error is after
	 * the offset, forward goes to 0; when the last error is before it, backward goes to the last.
	 */
	public int[] findErrorIndex(Vector<Integer> osarray, int index, int offset, boolean forward)
	{
		int[] retvalues = new int[2];
		int t;
		if (osarray.size() == 1)
		{
			index = 0;
			t = ((Integer) osarray.get(0)).intValue();
		}
		else if (forward)
		{
			if (((Integer) osarray.get(0)).intValue() > offset)
			{
				index = 0;
			}
			else
			{
				t = ((Integer) osarray.get(index)).intValue();
				if (t == offset)
				{
					index++;
				}
				else if (t > offset)
				{
					// The caret lies before the stored match, so only the lower part is searched.
					index = binarySearch(osarray, 0, index, offset + 1, forward);
				}
				else
				{
					index = binarySearch(osarray, index, osarray.size(), offset + 1, forward);
				}
			}
			t = ((Integer) osarray.get(index < 0 ? 0 : index)).intValue();
		}
		else
		{
			if (((Integer) osarray.get(osarray.size() - 1)).intValue() < offset)
			{
				index = osarray.size() - 1;
			}
			else
			{
				t = ((Integer) osarray.get(index)).intValue();
				if (t == offset)
				{
					index--;
				}
				else if (t > offset)
				{
					index = binarySearch(osarray, 0, index, offset - 1, forward);
				}
				else
				{
					index = binarySearch(osarray, index, osarray.size(), offset - 1, forward);
				}
			}
			t = ((Integer) osarray.get(index)).intValue();
		}
		retvalues[0] = index;
		retvalues[1] = t;
		return retvalues;
	}

	/**
	 * Treats first as below offset and last as at or above it, and narrows until they are
	 * adjacent. Forward returns last, the first element at or above offset; backward returns
	 * first. Example: [10, 40, 90], first 1, last 3, offset 41 gives last 2.
	 */
	public int binarySearch(Vector<Integer> osarray, int first, int last, int offset, boolean forward)
	{
		int middle = (first + last) / 2;
		while (first + 1 != last)
		{
			if (((Integer) osarray.get(middle)).intValue() < offset)
				first = middle;
			else
			{
				last = middle;
			}
			middle = (first + last) / 2;
		}
		if (forward)
			return last;
		return first;
	}

	public void updateErrorButtons()
	{
		if (this.errorOffsets.size() == 0)
			return;
		// Previous is enabled only when the caret is past the first error, and next only when it
		// is before the last.
		if (this.caretOffset <= ((Integer) this.errorOffsets.get(0)).intValue())
			this.prevErrorButton.setEnabled(false);
		else
		{
			this.prevErrorButton.setEnabled(true);
		}
		if (this.caretOffset >= ((Integer) this.errorOffsets.lastElement()).intValue())
			this.nextErrorButton.setEnabled(false);
		else
			this.nextErrorButton.setEnabled(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.prevErrorButton)
		{
			moveToError(false);
		}
		else if (e.getSource() == this.nextErrorButton)
		{
			moveToError(true);
		}
		else if (e.getSource() == this.exportButton)
		{
			FileChooserDialog selector = new FileChooserDialog(this, ".", "Save File", "Scripter (.log)",
					new String[]
					{ "log" }, false);
			// A chooser result of 1 returns without writing.
			if (selector.result == 1)
				return;
			final String filePath = selector.selectedFile.getAbsolutePath();
			// Writing runs later on the event thread, with the button disabled while it runs; the
			// bytes use the platform default charset.
			SwingUtilities.invokeLater(new Runnable()
			{

				public void run()
				{
					LogViewerDialog.this.exportButton.setEnabled(false);
					String newPath = filePath;
					if (!newPath.endsWith(".log"))
						newPath = newPath + ".log";
					ByteFileUtil.writeFile(newPath, textPane.getText().getBytes());
					LogViewerDialog.this.exportButton.setEnabled(true);
				}

			});
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// Clears all error navigation state before refreshText rebuilds the document, so offsets
		// from the old text are not kept.
		this.errorOffsets.clear();
		this.textPane.setText("");
		this.matchIndex = 0;
		this.caretOffset = 0;
		this.prevErrorButton.setEnabled(false);
		this.nextErrorButton.setEnabled(false);
		refreshText();
		if (this.errorOffsets.size() > 0)
			this.nextErrorButton.setEnabled(true);
		// Repaints the tree, because refreshText changes node status (retryCount).
		this.tree.updateUI();
	}

	public List<Map.Entry<Integer, ResourceInfo>> filterEntries(List<Map.Entry<Integer, ResourceInfo>> mList)
	{
		// The list is returned unchanged when there are no names to match, or when nothing was
		// collected.
		if (Settings.nameToCount.size() == 0)
			return mList;
		String scriptName = null;
		// Prefers the name in indexToString keyed by logNo - 199. Otherwise it looks up the nameToCount key whose
		// value is logNo - 200. For logNo 203, that is key 4 in indexToString, or value 3 in nameToCount.
		if ((Settings.indexToString != null) && (Settings.indexToString.containsKey(Integer.valueOf(this.logNo - 199))))
		{
			scriptName = (String) Settings.indexToString.get(Integer.valueOf(this.logNo - 199));
		}
		else
		{
			for (Map.Entry entry : Settings.nameToCount.entrySet())
			{
				if (((Integer) entry.getValue()).intValue() == this.logNo - 200)
				{
					scriptName = (String) entry.getKey();
					break;
				}
			}
		}
		this.scriptName = scriptName;
		boolean match = false;
		List list = new ArrayList(mList.size());
		int len = mList.size();
		for (int i = 0; i < len; i++)
		{
			// Categories 120 and 121 are block markers. The first marker named scriptName,
			// scriptName_init or scriptName_end starts the match, and only after that are other
			// entries kept.
			Map.Entry entry = (Map.Entry) mList.get(i);
			ResourceInfo lt = (ResourceInfo) entry.getValue();
			if ((lt.category == 120) || (lt.category == 121))
			{
				if ((!match) && ((lt.url.equals(scriptName)) || (lt.url.equals(scriptName + "_init"))
						|| (lt.url.equals(scriptName + "_end"))))
				{
					match = true;
					if (i + 1 < len)
					{
						ResourceInfo lt1 = (ResourceInfo) ((Map.Entry) mList.get(i + 1)).getValue();
						if ((lt1.category == 121) && (lt1.url.equals(scriptName)))
						{
							// When the next entry closes the block, the preceding entries are
							// pulled in back to, but not including, the nearest one whose name is
							// a key in nameToCount.
							for (int j = i - 1; j >= 0; j--)
							{
								Map.Entry entry1 = (Map.Entry) mList.get(j);
								ResourceInfo lt2 = (ResourceInfo) entry1.getValue();
								if (Settings.nameToCount.containsKey(lt2.url))
									break;
								list.add(0, entry1);
							}
						}
					}
				}
				// The _end closing marker is kept and ends the scan.
				if ((lt.category == 121) && (lt.url.equals(scriptName + "_end")))
				{
					list.add(entry);
					break;
				}
				// A closing marker named scriptName ends the scan, unless the next entry is its
				// _end marker.
				if ((lt.category == 121) && (lt.url.equals(scriptName)))
				{
					if ((i + 1 < len)
							&& (((ResourceInfo) ((Map.Entry) mList.get(i + 1)).getValue()).url.equals(scriptName
									+ "_end")))
						continue;
					break;
				}
				// Inside the match, markers whose names are not keys in nameToCount are kept;
				// those that are keys are left out.
				if (match && !Settings.nameToCount.containsKey(lt.url))
				{
					list.add(entry);
				}
				continue;
			}
			if (!match)
				continue;
			list.add(entry);
		}
		if (list.size() == 0)
			return mList;
		return list;
	}
}
