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
	long index;
	int scriptId;
	IIIIlIIIlllIIIIl tree;
	public JSplitPane splitPane = null;
	public StyleContext styleContext;
	public DefaultStyledDocument doc;
	public JTextPane textPane;
	SimpleAttributeSet attrs = new SimpleAttributeSet();
	RequestNode lastNode = null;
	HashMap<Integer, RequestNode> nodesById = null;
	String basePath = null;
	TaskStatus record;
	int logNo, caretOffset;
	JTextArea extraText;
	JFrame owner;
	JButton exportButton;
	public JButton prevErrorButton, nextErrorButton;
	JCheckBox notPrintCheckBox;
	public Vector<Integer> errorOffsets = new Vector();
	public int matchIndex = 0;
	public boolean ignoreSelection = false;
	boolean loopMode = false;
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
		setTitle(Resources._$10.getString("runLog") + " -- " + Resources._$10.getString("index") + " = "
				+ index);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		String scriptUid = Settings._$37.get(Integer.valueOf(scriptId));
		HashMap forest = Settings._$35.get(scriptUid);
		// If the forest is not loaded yet, it is loaded once and re-read. If it is still missing,
		// the constructor returns before any component is built.
		if (forest == null)
		{
			new UrlIndexLoader(scriptUid, Settings._$42.get(scriptUid), basePath, null)._$2();
			forest = Settings._$35.get(scriptUid);
			if (forest == null)
			{
				JOptionPane.showMessageDialog(parentFrame, Resources._$10.getString("openUserFirst"));
				return;
			}
		}
		// The tree must be built before the log is read: buildTree fills nodesById, which loadLog
		// looks records up in, and sets loopMode, which both loadLog and the checkbox setup below
		// read.
		buildTree(forest);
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
		flowTabPanel.addTab(Resources._$10.getString("flowManager"), null, treePanel, null);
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
		prevErrorButton = addToolButton(mainToolBar, Resources._$15,
				Resources._$10.getString("lastError"));
		nextErrorButton = addToolButton(mainToolBar, Resources._$14,
				Resources._$10.getString("nextError"));
		prevErrorButton.setEnabled(false);
		nextErrorButton.setEnabled(false);
		exportButton = addToolButton(mainToolBar, Resources._$20,
				Resources._$10.getString("export"));
		notPrintCheckBox = new JCheckBox(Resources._$10.getString("notPrintCSSJS"));
		notPrintCheckBox.setSelected(false);
		toolbarPanel.add(notPrintCheckBox, "East");
		notPrintCheckBox.setVisible(false);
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
		// This must run after notPrintCheckBox is created, because refreshText reads its state.
		refreshText();
		if (errorOffsets.size() > 0)
			nextErrorButton.setEnabled(true);
	}

	public void loadLog() throws Exception
	{
		Object param = null;
		File tmpFile = new File(basePath + "/logs/"
				+ (record._$4 != null ? record._$4 : logNo + "_" + record._$11 + "_" + record._$12));
		byte[] content;
		if (tmpFile.exists())
			content = IlIIllIlllllIIIl._$5(tmpFile.getAbsolutePath());
		else
		{
			// On failure this returns null and loadLog leaves every node empty.
			content = fetchLog();
		}
		if (content == null)
			return;
		// each record: node id (4), time (8), type (1), charset length (1), charset, data length (4), data
		for (int i = 0; i < content.length;)
		{
			boolean isparam = false;
			int nodeid = IlIIllIlllllIIIl._$4(content, i, 4);
			// Ids of 100000 and above flag an embedded parameter record. The offset is removed to
			// get the real node id, so 100007 means a parameter line for node 7.
			if (nodeid >= 100000)
			{
				isparam = true;
				nodeid -= 100000;
			}
			i += 4;
			long t = IlIIllIlllllIIIl._$10(content, i);
			i += 8;
			byte type = content[i];
			i++;
			byte charsetLen = content[i];
			i++;
			String charset = null;
			if (charsetLen > 0)
			{
				charset = new String(content, i, charsetLen);
				i += charsetLen;
			}
			int len = IlIIllIlllllIIIl._$4(content, i, 4);
			i += 4;
			// A record with no data is skipped. continue also skips the i += len at the bottom,
			// which is harmless because there is nothing to step over.
			if (len <= 0)
				continue;
			RequestNode node = (RequestNode) this.nodesById.get(Integer.valueOf(nodeid));
			if (node == null)
			{
				// A record whose id has no node is attached to the node with id - 1. Entries
				// dropped by addTreeNode (_$7 == 100) end up here.
				node = (RequestNode) this.nodesById.get(Integer.valueOf(nodeid - 1));
			}
			if (node != null)
			{
				// Status 2 is sticky. A record only raises 0 to 1, and a record of unlisted type
				// sets 2.
				if (node._$7 != 2)
					node._$7 = 1;
				String s = null;
				if (charsetLen == 0)
				{
					s = AnalysisLog._$1(content, i, len);
				}
				else
				{
					// charset is null here only when the length byte was negative (a signed byte
					// above 127). No name was read in that case, so the data is decoded as utf-8.
					s = new String(content, i, len, charset == null ? "utf-8" : charset);
				}
				if (isparam)
				{
					SslOption paramLine = new SslOption();
					// Parameter lines of type above 9 are shown red (counted as errors), the
					// others gray.
					paramLine._$2 = (type > 9);
					paramLine._$1 = s;
					node._$8.add(paramLine);
				}
				else if (type == 0)
				{
					if (node._$18 == 0L)
						node._$18 = t;
					if (node._$17 == null)
					{
						node._$17 = s;
					}
					else if (this.loopMode)
					{
						if ((s.startsWith("POST")) || (s.startsWith("GET")))
							node._$10 += 1;
						else
							node._$17 += s;
					}
					else
					{
						node._$17 += s;
					}
				}
				else if (type == 1)
				{
					if (node._$16 == 0L)
						node._$16 = t;
					if (node._$15 == null)
					{
						node._$15 = s;
					}
					else if (!this.loopMode || node._$10 <= 0)
					{
						node._$15 += s;
					}
				}
				else if (type == 2)
				{
					if (node._$14 == null)
					{
						node._$14 = s;
					}
					else
					{
						// Types 2 and 3 join chunks with CRLF, while types 0, 1 and the rest
						// concatenate them directly.
						node._$14 += "\r\n" + s;
					}
				}
				else if (type == 3)
				{
					if (node._$12 == 0L)
						node._$12 = t;
					if (node._$13 == null)
					{
						node._$13 = s;
					}
					else
					{
						node._$13 += "\r\n" + s;
					}
				}
				else
				{
					node._$7 = 2;
					if (node._$18 == 0L)
						node._$18 = t;
					if (node._$11 == null)
					{
						node._$11 = s;
					}
					else
					{
						node._$11 += s;
					}
				}
			}
			i += len;
		}
	}

	public byte[] fetchLog()
	{
		try
		{
			RemoteTaskManager transmit = new RemoteTaskManager(this.owner, basePath + "/result.rpet", false);
			transmit._$1(19, String.valueOf(logNo), this.scriptId);
			transmit._$4 = this.index;
			transmit._$3 = record._$12;
			transmit._$5 = logNo;
			transmit._$2 = (record._$10 - 1);
			transmit._$16();
			return transmit._$1;
		}
		catch (Exception e)
		{
			AnalysisLog._$1("", "", e);
		}
		return null;
	}

	public void showRunTrace()
	{
		LogReader traceCalc = new LogReader(0L, 0L, basePath, null, false);
		String analyMode = Settings._$40.get(Integer.valueOf(record._$9));
		// The window ends record._$6 / 1000 + 10 after record._$12. For example, _$6 = 2500 gives
		// _$12 + 12.
		traceCalc._$1(record._$12, record._$12 + record._$6 / 1000 + 10, analyMode, 0, String.valueOf(record._$11),
				null);
		traceCalc._$1(this.nodesById);
		traceCalc._$5 = true;
		this.extraText = new JTextArea();
		traceCalc._$3 = this.extraText;
		traceCalc._$6();
	}

	public void refreshText()
	{
		long t;
		boolean noprintCSSJS = this.notPrintCheckBox.isSelected();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (RequestNode node = (RequestNode) this.tree._$1.getNextNode(); node != null; node = (RequestNode) node
				.getNextNode())
		{
			// _$6 and _$5 are set even for skipped nodes. A skipped node gets start == end, an
			// empty range that findNodeAt can never match.
			node._$6 = this.doc.getLength();
			// With the checkbox selected, nodes whose _$9 is 2 to 5 print nothing and have their
			// status reset to 0.
			if ((noprintCSSJS) && (node._$9 >= 2) && (node._$9 <= 5))
			{
				node._$7 = 0;
			}
			else
			{
				if ((node._$12 > 0L) && (node._$13 != null))
				{
					t = node._$12;
					appendText("[" + dateformat.format(new Date(t)) + "]" + node._$13, 0, true);
				}
				if (node._$18 > 0L)
				{
					t = node._$18;
					appendText("[" + dateformat.format(new Date(t)) + "]", 0, true);
				}
				if (node._$17 != null)
				{
					appendText(node._$17, 2, false);
				}
				if (node._$16 > 0L)
				{
					t = node._$16;
					appendText("\r\n[" + dateformat.format(new Date(t)) + "]", 0, true);
				}
				if (node._$15 != null)
				{
					appendText(node._$15, 2, true);
				}
				if (node._$10 > 0)
				{
					appendText("loop times = " + node._$10, 4, true);
				}
				if (node._$14 != null)
				{
					appendText(node._$14, 4, true);
				}
				if (node._$11 != null)
				{
					node._$7 = 2;
					appendText(node._$11, 1, true);
				}
				int size = node._$8.size();
				if (size > 0)
				{
					appendText("\r\n---------------------" + Resources._$10.getString("embedded")
							+ "------------------------", 0, true);
					for (int i = 0; i < size; i++)
					{
						SslOption p = (SslOption) node._$8.get(i);
						appendText(p._$1, p._$2 ? 1 : 5, true);
					}
					appendText("\r\n---------------------" + Resources._$10.getString("embedded")
							+ " finish------------------------", 0, true);
				}
			}
			node._$5 = this.doc.getLength();
		}
		if (this.extraText != null)
		{
			String s = this.extraText.getText();
			if ((s != null) && (s.length() > 0))
			{
				appendText(s, 1, true);
			}
		}
		this.textPane.setCaretPosition(0);
	}

	public void appendText(String s, int flag, boolean newline)
	{
		try
		{
			if (flag == 0)
				StyleConstants.setForeground(this.attrs, Color.blue);
			else if ((flag == 1) || (flag == 10))
			{
				// The offset is taken before the insert, so it marks where the red text starts.
				// The document only grows during a refresh, so errorOffsets stays in ascending
				// order, which findErrorIndex and binarySearch rely on.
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
			this.doc.insertString(this.doc.getLength(), s + (newline ? "\n" : ""), this.attrs);
		}
		catch (BadLocationException e)
		{
			AnalysisLog._$1("", "", e);
		}
	}

	public void buildTree(HashMap<Integer, ResourceInfo> forest)
	{
		this.tree = new IIIIlIIIlllIIIIl(true);
		this.tree._$1();
		this.nodesById = new HashMap(forest.size());
		List mList = new ArrayList(forest.entrySet());
		Collections.sort(mList, new Comparator<Map.Entry<Integer, ResourceInfo>>()
		{
			public int compare(Map.Entry<Integer, ResourceInfo> arg0, Map.Entry<Integer, ResourceInfo> arg1)
			{
				return ((Integer) arg0.getKey()).compareTo((Integer) arg1.getKey());
			}
		});
		// The merged-script filter applies only to log numbers above 199 when a mergeScriptIndex
		// file exists under basePath.
		if ((this.logNo > 199) && (new File(basePath + "/mergeScriptIndex").exists()))
		{
			mList = filterEntries(mList);
		}
		this.lastNode = ((RequestNode) this.tree._$1);
		int size = mList.size();
		for (int i = 0; i < size; i++)
		{
			addTreeNode((Map.Entry) mList.get(i));
		}
		this.tree.updateUI();
		this.tree._$3(new TreePath(this.tree._$1));
	}

	public void addTreeNode(Map.Entry<Integer, ResourceInfo> node)
	{
		ResourceInfo np = (ResourceInfo) node.getValue();
		// Entries with _$7 == 100 get no tree node and no nodesById entry.
		if (np._$7 == 100)
			return;
		int explaintype = 1;
		if (np._$7 == 120)
			explaintype = 5;
		else if (np._$7 == 121)
			explaintype = 6;
		else if (np._$1)
			explaintype = 3;
		else if ((np._$12 == null) || (np._$12.length() == 0))
			explaintype = 2;
		else
			loopMode = true;
		LogHolders uinode = new LogHolders();
		String name = np._$13;
		if ((this.scriptName != null)
				&& (((this.scriptName + "_init").equals(np._$13)) || ((this.scriptName + "_end").equals(np._$13))))
		{
			// Strips the script prefix, so with scriptName "X", "X_init" is shown as "init".
			name = np._$13.substring(this.scriptName.length() + 1);
		}
		uinode._$2._$40 = name;
		uinode._$2._$45 = name;
		uinode._$2._$39 = np._$10;
		uinode._$2._$41 = np._$11;
		if (np._$1)
		{
			uinode._$1._$20 = name;
		}
		RequestNode tn = new RequestNode(uinode);
		tn._$20 = explaintype;
		tn._$19 = ((Integer) node.getKey()).intValue();
		tn._$9 = np._$7;
		this.nodesById.put(Integer.valueOf(tn._$19), tn);
		// Entries without a parent id (-1) or flagged _$2 go directly under the root.
		if ((np._$3 != -1) && (!np._$2))
		{
			int parentnodeid = Integer.valueOf(np._$3);
			// Walks up from the previously added node's ancestors to find the parent id and falls
			// back to the root. The parent must be an ancestor of the node added just before,
			// which is why buildTree adds entries in ascending key order.
			insertNodeByIndex(tn, this.lastNode, parentnodeid);
		}
		else
		{
			this.tree._$3.insertNodeInto(tn, this.tree._$1, this.tree._$1.getChildCount());
		}
		this.lastNode = tn;
	}

	public void insertNodeByIndex(RequestNode node, RequestNode parent, int nodeid)
	{
		if ((parent._$19 == nodeid) || (parent == this.tree._$1))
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
			if (node._$6 < 0)
				return;
			scrollToOffset(node._$6);
		}
	}

	public void scrollToOffset(int offset)
	{
		// Snaps to the start of the line holding offset and selects the whole line. caretOffset is
		// set first so updateErrorButtons sees the new position.
		int lineIndex = this.textPane.getDocument().getDefaultRootElement().getElementIndex(offset);
		Element lineElement = this.doc.getDefaultRootElement().getElement(lineIndex);
		this.caretOffset = lineElement.getStartOffset();
		updateErrorButtons();
		this.textPane.requestFocus();
		this.textPane.setCaretPosition(this.caretOffset);
		this.textPane.setSelectionStart(this.caretOffset);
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
		int position = this.textPane.getCaretPosition();
		scrollToOffset(position);
		selectAtOffset(position);
	}

	public void selectAtOffset(int offset)
	{
		RequestNode node = findNodeAt(offset);
		// Setting the tree selection fires valueChanged. The flag stops that from scrolling the
		// text back to the node start.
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

	public RequestNode findNodeAt(int offset)
	{
		RequestNode node = (RequestNode) this.tree._$1.getNextNode();
		for (; node != null; node = (RequestNode) node.getNextNode())
		{
			if ((node._$6 <= offset) && (node._$5 > offset))
			{
				return node;
			}
		}
		return null;
	}

	public void selectNodePath(IIIIlIIIlllIIIIl tree, RequestNode node)
	{
		TreePath treePath = new TreePath(tree._$1);
		TreePath beforeCurPath = null;
		TreeNode[] pathfromroot = node.getPath();
		// Starts at 1 because treePath already holds the root. Only the parent path is expanded.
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

	/**
	 * Only reached from the error buttons, which stay disabled while errorOffsets is empty, so
	 * get(matchIndex) has an element.
	 */
	public void moveToError(boolean forward)
	{
		int[] retvalues = findErrorIndex(this.errorOffsets, this.matchIndex, this.caretOffset, forward);
		this.matchIndex = retvalues[0];
		this.caretOffset = retvalues[1];
		int offset = ((Integer) this.errorOffsets.get(this.matchIndex)).intValue();
		scrollToOffset(offset);
		selectAtOffset(offset);
	}

	/**
	 * Returns {new match index, offset of that error}. With offsets [10, 50, 90], caret 50 and
	 * index 1, forward gives {2, 90} and backward gives {0, 10}. If the caret is before the first
	 * error (forward) or after the last (backward), it wraps to that end.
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
	 * Narrows [first, last) until the bounds are adjacent. Forward returns last, the first slot
	 * not below offset; otherwise it returns first. Example: [10, 50, 90], first 0, last 3, offset
	 * 61 returns 2.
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
		// Previous is enabled only past the first error, and next only before the last.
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
			if (selector._$1 == 1)
				return;
			final String filePath = selector._$2.getAbsolutePath();
			SwingUtilities.invokeLater(new Runnable()
			{

				public void run()
				{
					LogViewerDialog.this.exportButton.setEnabled(false);
					String newPath = filePath;
					// The .log suffix is added when missing. getBytes uses the platform default
					// charset. The button is disabled while the file is written.
					if (!newPath.endsWith(".log"))
						newPath = newPath + ".log";
					IlIIllIlllllIIIl._$1(newPath, textPane.getText().getBytes());
					LogViewerDialog.this.exportButton.setEnabled(true);
				}

			});
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// refreshText only appends and records error offsets, so the text, the offsets and the
		// navigation state must be reset first or every entry would appear twice.
		this.errorOffsets.clear();
		this.textPane.setText("");
		this.matchIndex = 0;
		this.caretOffset = 0;
		this.prevErrorButton.setEnabled(false);
		this.nextErrorButton.setEnabled(false);
		refreshText();
		if (this.errorOffsets.size() > 0)
			this.nextErrorButton.setEnabled(true);
		// Repaints the tree, because refreshText changes node status (_$7).
		this.tree.updateUI();
	}

	public List<Map.Entry<Integer, ResourceInfo>> filterEntries(List<Map.Entry<Integer, ResourceInfo>> mList)
	{
		if (Settings._$4.size() == 0)
			return mList;
		String scriptName = null;
		// Prefers the name in _$2 keyed by logNo - 199. Otherwise it looks up the _$4 key whose
		// value is logNo - 200. For logNo 203, that is key 4 in _$2, or value 3 in _$4.
		if ((Settings._$2 != null) && (Settings._$2.containsKey(Integer.valueOf(this.logNo - 199))))
		{
			scriptName = (String) Settings._$2.get(Integer.valueOf(this.logNo - 199));
		}
		else
		{
			for (Map.Entry entry : Settings._$4.entrySet())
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
			Map.Entry entry = (Map.Entry) mList.get(i);
			ResourceInfo lt = (ResourceInfo) entry.getValue();
			// Entries of type 120/121 delimit merged scripts. Collection starts at the first one
			// named scriptName, scriptName_init or scriptName_end, and stops at scriptName_end, or
			// at scriptName unless scriptName_end follows it.
			if ((lt._$7 == 120) || (lt._$7 == 121))
			{
				if ((!match) && ((lt._$13.equals(scriptName)) || (lt._$13.equals(scriptName + "_init"))
						|| (lt._$13.equals(scriptName + "_end"))))
				{
					match = true;
					if (i + 1 < len)
					{
						ResourceInfo lt1 = (ResourceInfo) ((Map.Entry) mList.get(i + 1)).getValue();
						if ((lt1._$7 == 121) && (lt1._$13.equals(scriptName)))
						{
							// When the next entry closes the block, the preceding entries are
							// pulled in back to, but not including, the nearest one whose name is
							// a key in _$4.
							for (int j = i - 1; j >= 0; j--)
							{
								Map.Entry entry1 = (Map.Entry) mList.get(j);
								ResourceInfo lt2 = (ResourceInfo) entry1.getValue();
								if (Settings._$4.containsKey(lt2._$13))
									break;
								list.add(0, entry1);
							}
						}
					}
				}
				if ((lt._$7 == 121) && (lt._$13.equals(scriptName + "_end")))
				{
					list.add(entry);
					break;
				}
				if ((lt._$7 == 121) && (lt._$13.equals(scriptName)))
				{
					if ((i + 1 < len)
							&& (((ResourceInfo) ((Map.Entry) mList.get(i + 1)).getValue())._$13.equals(scriptName
									+ "_end")))
						continue;
					break;
				}
				if (match && !Settings._$4.containsKey(lt._$13))
				{
					list.add(entry);
				}
				continue;
			}
			if (!match)
				continue;
			list.add(entry);
		}
		// If nothing matched, the full list is kept rather than showing an empty tree.
		if (list.size() == 0)
			return mList;
		return list;
	}
}
