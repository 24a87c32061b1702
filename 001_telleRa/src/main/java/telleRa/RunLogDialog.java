/*
 * Shows the recorded log of one run as a tree of request nodes beside a styled, read-only text
 * view. The constructor builds the tree from cached session entries, fills node fields from a
 * binary log (read from a file, or fetched through a remote task when no file exists), collects
 * script output, and renders it all into one document. Rendering stores each node's start and end
 * offsets and the offset of each red segment. These offsets link tree selection, mouse clicks in
 * the text and the previous/next error buttons. buildTree must run before loadLog, because log
 * records are matched to nodes by id.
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

public class RunLogDialog extends JDialog implements ActionListener,MouseListener,TreeSelectionListener,ItemListener
{
	/**
	 * Shown in the title and passed to the remote task as groupSeq.
	 */
	long index;
	/**
	 * The run id; it selects the cached release type and is the remote task's target index.
	 */
	int fileIndex;
	LogTree logTree;
	public JSplitPane splitPane = null;
	public StyleContext styleContext;
    public DefaultStyledDocument document;
    public JTextPane textPane;
    SimpleAttributeSet textAttributes = new SimpleAttributeSet();
    RequestNode currentNode = null;
    HashMap<Integer,RequestNode> nodesById = null;
    String workDir = null;
    TaskLogInfo task;
    /**
     * Used in the log file name, in the remote request, and to decide whether flow filtering
     * applies (above 199).
     */
    int version;
    /**
     * Document position that error navigation and the enabled state of the error buttons are
     * measured from.
     */
    int currentOffset;
    JTextArea outputArea;
    JFrame owner;
    JButton exportButton;

	public JButton lastErrorButton;
	public JButton nextErrorButton;
	JCheckBox notPrintCssCheck;

	/**
	 * Start offsets of red text, appended as the document grows, so they stay ascending;
	 * errorPosition is the index of the last error navigated to.
	 */
	public Vector<Integer> errorOffsets = new Vector<Integer>();
	public int errorPosition = 0;
	/**
	 * Set while the code itself selects a tree path, so valueChanged does not scroll the text
	 * back.
	 */
	public boolean suppressSelection = false;
	
	/**
	 * Becomes true once any node of type 1 is added; it changes how loadLog merges type 0 and 1
	 * records and reveals the CSS/JS checkbox.
	 */
	boolean hasLoopEntries = false;
	public String currentFlow = null; // 当前flow的name，用于去掉节点名的前缀

	
	public RunLogDialog(JFrame owner, long idx,int runId,String workDir, TaskLogInfo itask,int v)
	{
		this.owner = owner;
		this.index = idx;
		this.fileIndex = runId;
		this.workDir = workDir;
		this.task = itask;
		this.version = v;
		this.setTitle(Resources.bundle.getString("runLog") + " -- " + Resources.bundle.getString("index") + " = " +idx);
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));  
        // When the run's release type has no cached entries, the user is told to open it first and
        // the constructor returns before any layout is built.
        String releaseType = MonitorState.indexToName.get(runId);
        HashMap<Integer,ResourceInfo> entries = MonitorState.sessionCache.get(releaseType);
        if(entries == null)
        {
        	JOptionPane.showMessageDialog(owner, Resources.bundle.getString("openUserFirst"));
        	return;
        }

        // Order matters: loadLog and showScriptOutput look nodes up through nodesById, which
        // buildTree fills.
        buildTree(entries);
        try
        {
        	loadLog();
        	showScriptOutput();
        }
        catch(Exception e){e.printStackTrace();}

		//Create Split Pane
		this.setSize(owner.getWidth(),owner.getHeight() - 10);
		this.setLocation(0,0);
		getContentPane().setLayout(new BorderLayout(20, 2));

		JPanel topPanel= new JPanel();
		splitPane = new JSplitPane();
		getContentPane().add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(220);
		splitPane.setDividerSize(2);


		//Create the tree and scroll pane
		JScrollPane scrollPane = new JScrollPane(logTree);
		logTree.addTreeSelectionListener(this);

		//Create a tabbed pane and add the scroll panes to it
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab(Resources.bundle.getString("flowManager"), null, scrollPane,null);

		splitPane.setLeftComponent(tabbedPane);
	    splitPane.setRightComponent(topPanel);
	    topPanel.setLayout(new BorderLayout(0, 0));
	    
	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout(0, 0));
	    topPanel.add(panel,BorderLayout.NORTH);
	    
	    JToolBar toolBar = new JToolBar();
	    toolBar.setEnabled(false);
		toolBar.setFloatable(false);
		toolBar.setPreferredSize(new Dimension(0, 22));
	    panel.add(toolBar,BorderLayout.CENTER);

	    lastErrorButton = createToolButton(toolBar,Resources.crossIcon,Resources.bundle.getString("lastError"));
	    nextErrorButton = createToolButton(toolBar,Resources.compareIcon,Resources.bundle.getString("nextError"));
	    
	    lastErrorButton.setEnabled(false);
	    nextErrorButton.setEnabled(false);

	    exportButton = createToolButton(toolBar,Resources.exportIcon,Resources.bundle.getString("export"));
	    // When selected, renderLog leaves out nodes whose depth is 2 to 5.
	    notPrintCssCheck = new JCheckBox(Resources.bundle.getString("notPrintCSSJS"));
		notPrintCssCheck.setSelected(false);
		
		panel.add(notPrintCssCheck,BorderLayout.EAST);
		notPrintCssCheck.setVisible(false);
		
		//loop脚本才显示
		if(hasLoopEntries)
		{
			notPrintCssCheck.setVisible(true);
			notPrintCssCheck.addItemListener(this);
		}
	    
	    JScrollPane scrollPane_1 = new JScrollPane();
	    topPanel.add(scrollPane_1, BorderLayout.CENTER);
	    
	    styleContext = new StyleContext();
	    document = new DefaultStyledDocument(styleContext);
        textPane = new JTextPane(document);
        textPane.setEditable(false);

        scrollPane_1.setViewportView(textPane);
      
        textPane.addMouseListener(this);
       
        StyleConstants.setFontFamily(textAttributes, "????");
        
		// The caret starts at offset 0, so only the next-error button can be useful at first.
		renderLog();
		if(errorOffsets.size() > 0) nextErrorButton.setEnabled(true);
	}
	
	public void loadLog()throws Exception
	{
		byte[] ckresult = null;
		// Uses task.text as the file name when set, otherwise version_timestamp_step under the
		// logs folder.
		File f = new File(workDir + "/logs/" + (task.text != null ? task.text : (version + "_" + task.timestamp +"_"+task.step)));
		if(f.exists())
		{
			ckresult = ByteFileUtil.readFile(f.getAbsolutePath());
		}
		else
		{
			ckresult = buildResult();
		}

		if(ckresult == null)
			return;
		
		// Record layout: 4-byte id, 8-byte time, type byte, encoding-name length byte, that many
		// name bytes, 4-byte size, then size payload bytes. For example, a 5-byte name and a size
		// of 10 give a 23-byte header, and the next record starts 33 bytes later.
		int pos = 0 ;
		while(pos < ckresult.length)
		{
			int hashIdx = 0;
			int idx = ByteFileUtil.getValue(ckresult, pos, 4);
			// Ids of 100000 or more mark embedded records for the node with the remaining id;
			// 100007, for example, targets node 7.
			if(idx >= 100000)
			{
				hashIdx = 1;
				idx -= 100000;
			}
			pos += 4;
			long time = ByteFileUtil.getLong(ckresult,pos);
			pos += 8;
			byte type = ckresult[pos++];
			byte enc = ckresult[pos++];
			String encStr = null;
			if(enc > 0)
			{
				encStr = new String(ckresult,pos,enc);
				pos += enc;
			}
			
			int size = ByteFileUtil.getValue(ckresult, pos, 4);
			pos += 4;
			if(size > 0)
			{
				RequestNode node = nodesById.get(idx);
				if(node == null)
				{
					// Records whose id has no node go to the node with the previous id.
					node = nodesById.get(idx - 1);
				}
				if(node != null)
				{
					// 1 marks a node that has log data; 2 marks an error and is never lowered
					// here.
					if(node.retryCount != 2)
						node.retryCount = 1; 
					String txt = null;
					// An encoding length of 0 means binary data, shown as a hex dump; a negative
					// length byte leaves encStr null, so utf-8 is used.
					if(enc == 0)
						txt = AnalysisLog.hexDump(ckresult, pos, size);
					else
						txt = new String(ckresult, pos, size,encStr == null ? "utf-8" : encStr);
					
					if(hashIdx != 0)
					{
						// Embedded records become items; a type above 9 marks the item, and
						// renderLog shows marked items in red.
						SslOption aEmb = new SslOption();
						if(type > 9)
							aEmb.selected = true;
						aEmb.text = txt;
						node.items.add(aEmb);
					}
					else if(type == 0)
					{
						// Type 0 keeps its first time in contentLength and accumulates text in
						// method. In loop scripts, a later chunk starting with POST or GET counts
						// one more loop instead of being appended.
						if(node.contentLength == 0)
							node.contentLength = time;
						if(node.method == null)
							node.method = txt;
						else 
						{
							if(hasLoopEntries)
							{
								if(txt.startsWith("POST") || txt.startsWith("GET"))
								{
									node.statusCode++;
								}
								else
								{
									node.method += txt;
								}
							}
							else
							{
								node.method += txt;
							}
						}
					}
					else if(type == 1)
					{
						// Type 1 keeps its first time in startTime; once loops have been counted,
						// later type 1 text in loop scripts is dropped.
						if(node.startTime == 0)
							node.startTime = time;
						if(node.contentType == null)
							node.contentType = txt;
						else 
						{
							if(hasLoopEntries && node.statusCode > 0)
							{
								;
							}
							else
							{node.contentType += txt;}
						}
					}
					else if(type == 2)
					{
						// Types 2 and 3 join their chunks with CRLF, and type 3 keeps its first
						// time in responseTime.
						if(node.charset == null)
							node.charset = txt;
						else 
							node.charset += "\r\n" + txt;
					}
					else if(type == 3)
					{
						if(node.responseTime == 0)
							node.responseTime = time;
						if(node.referer == null)
							node.referer = txt;
						else 
							node.referer += "\r\n" + txt;
					}
					else
					{
						// Any other type is an error record: the node is marked 2 and the texts
						// are joined with no separator.
						node.retryCount = 2;
						if(node.contentLength == 0)
							node.contentLength = time;
						if(node.errorMessage == null)
							node.errorMessage = txt;
						else
							node.errorMessage += txt;
					}
				}
				// The payload is skipped even when no node matched, which keeps the next record
				// aligned.
				pos += size;
			}
			
		}
	}

	public byte[] buildResult()
	{
		try
    	{
    		// Runs remote action 19 for this version and run, with the group fields taken from the
    		// dialog index, task step, version and rounds minus one. On any exception it logs and
    		// returns null, which makes loadLog return without filling nodes.
    		RemoteTaskManager w = new RemoteTaskManager(owner,this.workDir + "/result.rpet",false);
			w.setTarget(19, String.valueOf(version), fileIndex);
			w.groupSeq = this.index;
			w.groupCount = this.task.step;
			w.groupId = this.version;
			w.groupTag = this.task.rounds - 1;
			w.execute();
			return w.resultBytes;
		}
		catch(Exception e){AnalysisLog.error("", "", e);}
		return null;
	}

	public void showScriptOutput()
	{
    	LogReader runner = new LogReader(0L,0L,workDir,null,false);
    	String jsVersion = MonitorState.codeToName.get(task.total);
    	// Reads script output from task.step up to step + code/1000 + 10; step 5 with code 3000
    	// covers 5 to 18. The text lands in outputArea, which renderLog appends last.
    	runner.setFilters(task.step, task.step + task.code/1000 + 10,jsVersion,0,String.valueOf(task.timestamp),null);
    	runner.setRecordMap(nodesById);
    	runner.ranged = true;
    	outputArea = new JTextArea();
    	runner.outputArea = outputArea;
    	runner.load();
    }

	public void renderLog()
	{	
		boolean notprintcss = notPrintCssCheck.isSelected();
		// Walks the tree in preorder without the root, the same order that findNodeAt uses. pageIndex
		// and maxPage hold each node's start and end offsets in the document.
		RequestNode node = (RequestNode)logTree.root.getNextNode();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while(node!=null)
		{
			node.pageIndex = document.getLength();
			// Skipped nodes get retryCount 0, and pageIndex equals maxPage, so findNodeAt never
			// maps an offset to them.
			if( notprintcss && (node.depth >= 2 && node.depth <= 5))
			{
				//不显示css js img
				node.retryCount = 0;
			}
			else
			{
				if(node.responseTime > 0 && node.referer != null)
				appendText("[" + df.format(new Date(node.responseTime)) + "]" + node.referer,0,true);
				if(node.contentLength>0)
					appendText("[" + df.format(new Date(node.contentLength)) + "]",0,true);
				// Colour 2 falls through to black and adds no newline, so the next line starts
				// with its own CRLF.
				if(node.method != null)
					appendText(node.method, 2,false);
				if(node.startTime>0)
					appendText("\r\n[" + df.format(new Date(node.startTime)) + "]",0,true);
				if(node.contentType != null)
					appendText(node.contentType, 2,true);
				if(node.statusCode>0)
					appendText("loop times = " + node.statusCode,4,true);
				if(node.charset != null)
					appendText(node.charset, 4,true);
				if(node.errorMessage != null)
				{
					// Error text is red, so its start offset becomes a navigation stop.
					node.retryCount = 2;
					appendText(node.errorMessage, 1,true);
				}
				//append embedded
				int len = node.items.size();
				if(len > 0)
				{
					appendText("\r\n---------------------"+Resources.bundle.getString("embedded")+"------------------------",0,true);
					for(int i=0;i<len;i++)
					{
						SslOption aEmb = node.items.get(i);
						appendText(aEmb.text,aEmb.selected ? 1 : 5,true);
					}
					appendText("\r\n---------------------"+Resources.bundle.getString("embedded")+" finish------------------------",0,true);
				}
			}
			
			node.maxPage = document.getLength();
			node = (RequestNode)node.getNextNode();
		}
		
		// Script output is added in red after every node, so clicking in it matches no node.
		if(outputArea != null)
		{
			String content = outputArea.getText();
			if(content != null && content.length() > 0)
			{
				appendText(content, 1,true);
			}
		}
		textPane.setCaretPosition(0);
	}
	
    /**
     * Colour codes: 0 and 4 give blue, 1 and 10 give red, 5 gray, and anything else black. Text is
     * always appended at the end of the document.
     */
    public void appendText(String text, int color,boolean newline)
    {
    	try
    	{
    	    if(color == 0)
    	    	StyleConstants.setForeground(textAttributes, Color.blue);
    	    else if(color == 1 || color == 10)
	    	{
    	    	// Recorded before the insert, so the offset is where the red text begins.
    	    	errorOffsets.add(document.getLength());
    	    	StyleConstants.setForeground(textAttributes, Color.red);
	    	}
	    	else if(color == 4)
    	    	StyleConstants.setForeground(textAttributes, Color.blue);
	    	else if(color == 5)
    	    	StyleConstants.setForeground(textAttributes, Color.gray);
    	    else
    	    	StyleConstants.setForeground(textAttributes, Color.black);
	    	
	        document.insertString(document.getLength(),text + (newline ? "\n" : ""), textAttributes);
    	}
    	catch(BadLocationException ee){AnalysisLog.error("", "", ee);}
	}

    public void buildTree(HashMap<Integer,ResourceInfo> entries)
    {		
		logTree = new LogTree(true);
		logTree.build();
		nodesById = new HashMap<Integer,RequestNode>(entries.size());
		
		// Entries are sorted by id so that insertNode, which climbs from the previously added
		// node, sees them in id order.
		List<Map.Entry<Integer, ResourceInfo>> entryList = new ArrayList<Map.Entry<Integer, ResourceInfo>>(entries.entrySet());
		Collections.sort(entryList,new Comparator<Map.Entry<Integer, ResourceInfo>>() {
            public int compare(Map.Entry<Integer, ResourceInfo> o1, Map.Entry<Integer, ResourceInfo> o2) {
            	return o1.getKey().compareTo(o2.getKey());
            }
        });

		// 对于日志记录了整flow的flow-flow_init，需要根据releaseversion过滤掉循环部分flow
		if(version > 199)
		{
			boolean needFilter = new File(workDir+"/mergeScriptIndex").exists();
			if(needFilter)
				entryList = filterEntries(entryList);
		}
	
		// Each new node searches for its parent starting from the node added just before it; the
		// first starts at the root.
		currentNode = logTree.root;
		int lens = entryList.size();
		for(int i=0;i<lens;i++)
			addEntryNode(entryList.get(i));
		
		// Nodes added with add() bypass the model, so the tree is refreshed before all rows are
		// expanded.
		logTree.updateUI();
		logTree.expandAll(new TreePath(logTree.root));
    }
    
    public void addEntryNode(Map.Entry<Integer, ResourceInfo> entryLog)
    {
    	ResourceInfo entry = entryLog.getValue();
		// Category 100 entries get no node; their records fall back to the node with the previous
		// id in loadLog.
		if(entry.category == 100)
			return;

		// Types 120 and 121 become node types 5 and 6, flow entries become 3, and entries with an
		// empty host become 2. Any other entry is type 1 and makes this a loop script.
		int nodeType = 1;
		if(entry.category == 120)
			nodeType = 5;
		else if(entry.category == 121)
			nodeType = 6;
		else if(entry.ended)
			nodeType = 3;
		else if(entry.host == null || entry.host.length() == 0)
			nodeType = 2;
		else
			hasLoopEntries = true;		
		
		LogHolders spec = new LogHolders();
		String t = entry.url;
		//flow的字类需要去掉前辍flow_init,flow_end
		if(currentFlow != null && ((currentFlow+"_init").equals(entry.url) || (currentFlow+"_end").equals(entry.url)))
			t = entry.url.substring(currentFlow.length()+1);
		
		spec._first.password = t; //transaction name
		spec._first.host = t; //transaction display name
		spec._first.authToken = entry.title; //url
		spec._first.useProxy = entry.ssl; // content
		if(entry.ended) //flow node
		{
			spec._second.url = t; //flow name
		}
		RequestNode aNode = new RequestNode(spec);
		aNode.type = nodeType;
		aNode.code = entryLog.getKey();
		// Depth holds the raw category; renderLog's CSS/JS filter tests it.
		aNode.depth = entry.category;
		nodesById.put(aNode.code, aNode);
		
		// Entries with no parent id, or with valid set, go directly under the root.
		if(entry.status != -1 && !entry.valid)
		{
			// The status field carries the parent's id.
			int parentId = Integer.valueOf(entry.status);
			insertNode(aNode,currentNode,parentId);
		}
		else
		{
			logTree.treeModel.insertNodeInto(aNode, logTree.root, logTree.root.getChildCount());
		}
		
		// Becomes the starting point for the next entry's parent search.
		currentNode = aNode;
    }

    /**
     * Climbs from parent through its ancestors until one has code parentId; if none matches, the
     * node goes under the root. For root→A(1)→B(2) and parentId 1 starting at B, B fails and A
     * receives the node.
     */
    public void insertNode(RequestNode node,RequestNode parent, int parentId)
    {
    	if(parent.code == parentId || parent == logTree.root)
			parent.add(node);
		else
			insertNode(node,(RequestNode)parent.getParent(),parentId);
    }

	public void valueChanged(TreeSelectionEvent e)
	{
		if(!suppressSelection)
		{
			RequestNode node =
					(RequestNode) logTree.getLastSelectedPathComponent();
			// Nodes whose pageIndex is below 0 are not scrolled to.
			if (node == null || node.pageIndex < 0) {return;}
			scrollToOffset(node.pageIndex);
		}
	}
	
	public void scrollToOffset(int offset)
	{
		// Selects the whole paragraph that contains the offset; the offset itself is the current
		// position.
		int lineIdx = textPane.getDocument().getDefaultRootElement().getElementIndex(offset);
		Element lineElement = document.getDefaultRootElement().getElement(lineIdx);
		int start = lineElement.getStartOffset();
		int end = lineElement.getEndOffset();
		// Moving the caret here also moves the reference point for error navigation.
		currentOffset = offset;
		updateErrorButtons();
		textPane.requestFocus();
		textPane.setCaretPosition(start);
		textPane.setSelectionStart(start);
		textPane.setSelectionEnd(end);
	}
	
	public void mouseClicked(MouseEvent e){}

	public void mouseEntered(MouseEvent e){}

	public void mouseExited(MouseEvent e){}

	public void mousePressed(MouseEvent e){}

	public void mouseReleased(MouseEvent e) 
	{
		// The caret has already moved to the click, so its position says where the user clicked.
		int offset = textPane.getCaretPosition();
		scrollToOffset(offset);
		selectNodeAt(offset);
	}

	
	public void selectNodeAt(int start)
	{
		RequestNode node = findNodeAt(start);
		// Keeps valueChanged from scrolling the text in response to this programmatic selection.
		suppressSelection = true;
		if(node != null)
			selectTreePath(logTree,node);
		else
			logTree.setSelectionPath(null);
		suppressSelection = false;
		textPane.requestFocus();
		
	}

	public RequestNode findNodeAt(int start)
	{
		RequestNode aNode = (RequestNode)logTree.root.getNextNode();
		while(aNode != null)
		{
			// Ranges are half-open, so an offset equal to maxPage belongs to the next node.
			if(aNode.pageIndex <= start && aNode.maxPage > start)
			{
				return aNode;
			}
			
			aNode = (RequestNode)aNode.getNextNode();
		}
		return null;
	}
	
	public void selectTreePath(LogTree tree,RequestNode aNode) 
	{
		// Rebuilds the node's path from the tree's own root. expandPath ends as the path to the
		// node's parent, or the root path for a top-level node.
		TreePath path = new TreePath(tree.root);
		TreePath expandPath = null;
		TreeNode[] p = aNode.getPath();
        for(int i = 1; i < p.length; i++) 
        {
        	expandPath = path;
          	path = path.pathByAddingChild(p[i]);
        }

        tree.expandPath(expandPath);
        tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		tree.requestFocus();
	}

    public JButton createToolButton(JToolBar parent,ImageIcon icon, String toolTipText)
    {
		JButton item = new JButton(toolTipText);
		// Not focusable, so clicking a button leaves focus on the text pane.
		item.setFocusable(false);
		item.setIcon(icon);
		item.addActionListener(this);
		item.setToolTipText(toolTipText);
		parent.add(item);
		return item;
    }

    public void navigateError(boolean forward)
    {
    	// The buttons are enabled only when errorOffsets is non-empty, so the lookup always has
    	// data.
    	int[] ret = findErrorIndex(errorOffsets,errorPosition,currentOffset,forward);
    	errorPosition = ret[0];
    	currentOffset = ret[1];
		scrollToOffset(errorOffsets.get(errorPosition));
		selectNodeAt(errorOffsets.get(errorPosition));
    }
    
	/**
	 * Returns {index, offset} of the error next to value in the given direction, with min as the
	 * previous index hint. Forward with offsets [10,40,90], hint 0 and value 40: 10 is below 40,
	 * so the upper part is searched for 41, giving index 2 and offset 90. A single offset is
	 * always chosen.
	 */
	public int[] findErrorIndex(Vector<Integer> data,int min,int value,boolean forward)
	{	
		int offset = 0;
		if(data.size() == 1)
		{
			min = 0;
			offset = data.get(0);
		}
		
		else if(forward)
		{
			if(data.get(0) > value)
				min = 0;
			else
			{
				int myMin = data.get(min);
				if(myMin == value) min = min+1;
				else if(myMin > value) min = searchErrorIndex(data,0,min,value+1,forward);
				else
					min = searchErrorIndex(data,min,data.size() ,value+1,forward);
			}

			offset = data.get(min < 0 ? 0 : min);
		}
		else
		{
			// Going back from beyond the last error lands on the last one.
			if(data.get(data.size()-1) < value)
				min = data.size()-1;
			else
			{
				int myMin = data.get(min);
				if(myMin == value) min = min-1;
				else if(myMin > value) min = searchErrorIndex(data,0,min,value-1,false);
				else 
					min = searchErrorIndex(data,min,data.size() ,value-1,false);
			}

			offset = data.get(min);
		}
		
		int[] ret = new int[2];
		ret[0] =  min;
		ret[1] = offset;
		return ret;
	}
	
	/**
	 * Binary search with min below max. It keeps data[min] under value and data[max] at or above
	 * it, then returns max going forward (the first offset at or above value) or min going back.
	 */
	public int searchErrorIndex(Vector<Integer> data,int min,int max,int value,boolean forward)
	{
		int idx = (min+max)/2;
		while(min +1 != max)
		{
			int v = data.get(idx);
			if(v < value)
				min = idx;
			else
				max = idx;
			
			idx = (min+max)/2;
		}
		
		if(forward) return max;
		else
			return min;
	}

	public void updateErrorButtons()
	{
		// With no errors, the buttons are left as they are.
		if(errorOffsets.size() == 0) return;
		
		// Nothing lies before the first error, and nothing after the last one.
		if(currentOffset <= errorOffsets.get(0))
		{
			lastErrorButton.setEnabled(false);
		}
		else
		{
			lastErrorButton.setEnabled(true);
		}

		if(currentOffset >= errorOffsets.lastElement())
		{
			nextErrorButton.setEnabled(false);
		}
		else
		{
			nextErrorButton.setEnabled(true);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == lastErrorButton)
		{
			navigateError(false);
		}
		else if(e.getSource() == nextErrorButton)
		{
			navigateError(true);
		}
		else if(e.getSource() == exportButton)
		{
			FileChooserDialog fsd = new FileChooserDialog(this, ".", "Save File", "Scripter (.log)", new String[] {"log"},false);
			// A result of 1 means the dialog was cancelled.
			if(fsd.result == 1)
				return;
			
			String fileName = fsd.selectedFile.getAbsolutePath();
			// The write runs later on the event thread, with the button disabled meanwhile.
			// getBytes uses the platform's default charset.
			SwingUtilities.invokeLater(new Runnable()
	 		{
	 			public void run()
	 			{
	 				exportButton.setEnabled(false);
	 				String newFileName = fileName;
	 				if(!newFileName.endsWith(".log"))
	 					newFileName += ".log";
	 				ByteFileUtil.writeFile(newFileName, textPane.getText().getBytes());
	 				exportButton.setEnabled(true);
	 			}
	 		});
		}

	}
	
	public void itemStateChanged(ItemEvent e)
	{	
		// Re-renders from the node fields already loaded without reading the log again, so all
		// offsets and the error state are reset first.
		errorOffsets.clear();
		textPane.setText("");
		errorPosition = 0;
		currentOffset = 0;
		lastErrorButton.setEnabled(false);
		nextErrorButton.setEnabled(false);
		
		renderLog();
		if(errorOffsets.size() > 0) nextErrorButton.setEnabled(true);
		logTree.updateUI();
	}
	
	//过滤掉flow的所有循环日志，对未添加mergescriptstrory的无效
	public List<Map.Entry<Integer, ResourceInfo>> filterEntries(List<Map.Entry<Integer, ResourceInfo>> entryList)
	{
		// With no known flow sizes, nothing is filtered.
		if(MonitorState.sizes.size() == 0)
		{
			return entryList;
		}
		
		String mainFlowName = null;
		// The flow name is looked up under key version-199 in MonitorState.names. Failing that, it is the key in
		// MonitorState.sizes whose value equals version-200.
		if(MonitorState.names == null || !MonitorState.names.containsKey(version-199))
		{
			for(Map.Entry<String, Integer> entry: MonitorState.sizes.entrySet())
			{
				if(entry.getValue() == (version - 200))
				{
					mainFlowName = entry.getKey();
					break;
				}
			}
		}
		else
			mainFlowName = MonitorState.names.get(version-199);
		
		// Set even when no name was found, so addEntryNode strips prefixes only for a known flow.
		currentFlow = mainFlowName;
		
		boolean found = false;

		int size = entryList.size();
		List<Map.Entry<Integer, ResourceInfo>> aNewList = new ArrayList<Map.Entry<Integer, ResourceInfo>>(entryList.size());
		for(int i=0;i<size;i++)
		{
			Map.Entry<Integer, ResourceInfo> entry = entryList.get(i);
			ResourceInfo le = entry.getValue();
			
			//脚本开始有init，还有日志的结束_end,结束那只到_end为止
			boolean isMainFlow = (le.category == 120 || le.category==121);
			if(!isMainFlow)
			{
				if(found)
					aNewList.add(entry);
				continue;
			}
			
			//第一次遇到要过滤的单元，作为开始条件
			if(!found && (le.url.equals(mainFlowName) || le.url.equals(mainFlowName + "_init") || le.url.equals(mainFlowName + "_end")))
			{
				found = true;
				
				if(i+1 < size)
				{
					ResourceInfo next = entryList.get(i+1).getValue();
					// When the next entry is the bare flow marker of type 121, the preceding
					// entries are prepended in their original order. This stops at the first entry
					// whose name is a key of MonitorState.sizes.
					if(next.category == 121 && next.url.equals(mainFlowName)) //发现空脚本，把前面的脚本加入
					{
						for(int j=i-1;j>=0;j--)
						{
							Map.Entry<Integer, ResourceInfo> prev = entryList.get(j);
							ResourceInfo prevEntry = prev.getValue();
							//已有脚本已存在
							if(MonitorState.sizes.containsKey(prevEntry.url))
								break;
							
							aNewList.add(0,prev);
						}
					}
				}
			}
			
			// The flow's _end marker is kept and ends the scan.
			if(le.category == 121 && le.url.equals(mainFlowName + "_end"))
			{
				aNewList.add(entry);
				break; //flow结束
			}
			
			if(le.category == 121 && le.url.equals(mainFlowName))
			{
				// A bare flow marker ends the scan unless _end follows it directly.
				if(i+1 >= size || !entryList.get(i+1).getValue().url.equals(mainFlowName + "_end"))
				{
					break;
				}
			}
			else if(found && !MonitorState.sizes.containsKey(le.url))
			{
				aNewList.add(entry);
			}
		}
		
		// If the flow was not found, the full list is used.
		if(aNewList.size()==0)
			return entryList;
		
		return aNewList;
	
	}
}
