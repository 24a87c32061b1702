/*
 * Loads a saved result file into the application's shared models. The file holds three
 * length-prefixed encrypted sections, which are decrypted and joined into one text. loadResult
 * reads that text in a fixed order: result-info lines, then node and attribute lines until
 * "monitors:", then monitor and seq lines until "medias:", then media data and threshold lines.
 * run() drives the load: on a full load it first reads a sibling summary text, and after parsing
 * it reads the merge scripts and starts the status and sequence readers. The parse methods share
 * currentNode and many static fields in ToolConfig and Settings, so their call order matters.
 */
package telleRa;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a result file into the shared tree under ctx.root. With skipLoad set, monitors go into
 * monitorList instead of the shared model, and the side files, scripts, result info, diagrams and
 * thresholds are not read.
 */
public class ResultLoader implements Runnable{
  public String filePath = null;
  /**
   * Holds the last node parsed from a "node=" line that had attributes; parseNode adds nodes from
   * attribute-less lines under it.
   */
  TaskNode currentNode = null;
  TaskTree ctx = null;
  /**
   * Filled by parseMonitor only when skipLoad is set; on a full load monitors go straight into the
   * main frame's monitor tree instead.
   */
  ArrayList<MonitorAgentNode> monitorList;
  boolean skipLoad = false;
  public ResultLoader(String filePath, TaskTree ctx, ArrayList<MonitorAgentNode> monitorList, boolean skipLoad){
    this.filePath = filePath;
    this.ctx = ctx;
    this.monitorList = monitorList;
    this.skipLoad = skipLoad;
    // The frame is reset here in the constructor, on the caller's thread, before run() is
    // executed.
    if (!skipLoad){
      ToolConfig.mainFrame.resetState();
      ToolConfig.mainFrame.updateTitle();
    }
  }
  public void run(){    
    if (!skipLoad){
      // Cleared before parsing, because parseSeq(String, MonitorAgentNode) adds each new seq node to
      // this list during a full load.
      ReportExportDialog.allItems.clear();
      try {
        File rf = new File(filePath);
        // Prefers reportWarn.txt next to the result file. If it is absent, summary.txt is used
        // instead, which marks the source as regression output and turns on the area flag.
        File pf = new File(rf.getParentFile() + File.separator + "reportWarn.txt");
        boolean isFromRegression = false;
        if (!pf.exists()){
          pf = new File(rf.getParentFile() + File.separator + "summary.txt");
          isFromRegression = true;
          DnsServerDialog.enableArea = true;
        }
        FileInputStream pis = new FileInputStream(pf);
        // The buffer is sized from available(), and the whole side file is taken as UTF-8 text.
        byte[] data = new byte[pis.available()];
        pis.read(data);
        ToolConfig.logFile = new String(data, "utf-8");
        if (isFromRegression){
          // Drops everything before the last "</table><br>" marker, skipping 8 characters from the
          // marker start. The kept text therefore begins with the marker's "<br>".
          ToolConfig.logFile = ToolConfig.logFile.substring(ToolConfig.logFile.lastIndexOf("</table><br>")+8);
        }
        pis.close();
      } catch (Exception e) {
        AnalysisLog.error(getTag(), "", e);
      }
    }
    // A false result means decryption or parsing failed. The warning is shown and none of the
    // later steps run.
    boolean open = loadResult();
    if (!open){
      InputFilters.showWarning(ToolConfig.mainFrame, Resources.message("errorFile", filePath));
      return;
    }
    // Runs in both modes, so the area flag can be set even when skipLoad is true.
    loadExpandFile();
    if (!skipLoad){
      // Tree selection is refreshed only when parsing actually added children under the root.
      if (ctx.root.getChildCount() > 0){
        ToolConfig.mainFrame.updateTreeSelection();
      }
    }
    
    if (!skipLoad){
//read js
      Settings.nameToStrings.clear();     
      Settings.stringMap.clear();
      Settings.nameToCount.clear();
      File jsFolder = new File(new File(filePath).getParentFile()+File.separator+"mergeScript");
      // The path is parsed as a single JSON file by loadMergeScripts(File).
      if (jsFolder.exists() && jsFolder.length()>0){
      loadMergeScripts(jsFolder);
      }
      
      // Built with the main frame's monitor tree and navigator nodes, and started through
      // execute().
      StatusFile ireader = new StatusFile(filePath, true, ToolConfig.mainFrame.monitorTree, ToolConfig.mainFrame.navigator.model.nodes);
      ireader.execute();
      
      TaskAnalyzer seqReader = new TaskAnalyzer(filePath, ToolConfig.baseName);
      // The entry index is emptied before prepare(). Whether prepare() succeeds then decides if
      // the toolbar buttons are shown.
      LogRecorder.entryIndex.clear();
      boolean read = seqReader.prepare();
      if (read){
        ToolConfig.mainFrame.toolBar.setButtonsVisible(true);
      }else{
        ToolConfig.mainFrame.toolBar.setButtonsVisible(false);
      }
    }
    // Runs in both modes, after the model has been filled.
    ToolConfig.mainFrame.updateRunInfo();
    if (ReportExportDialog.centerOnScreen){
      ReportExportDialog pw = new ReportExportDialog(ToolConfig.mainFrame.frameMenu);
      pw.setModal(true);
      
      // Centers the modal dialog on the screen. For example, a 1920x1080 screen and an 800x600
      // dialog give the location (560, 240).
      Dimension scrd = Toolkit.getDefaultToolkit().getScreenSize();
      pw.setLocation((int)((scrd.getWidth() - pw.getWidth()) / 2), (int)((scrd.getHeight() - pw.getHeight()) / 2));
      pw.setVisible(true);      
    }
  }
  /**
   * Parses one result-info line. The first seven comma fields are one Long and six Integers. The
   * eighth field is split on ';': its first value goes to ToolConfig.count3, and the rest are key/value pairs.
   * For example, "5;1;10;2;20" gives ToolConfig.count3 = 5 and the map {1=10, 2=20}. An odd number of trailing
   * values throws.
   */
  public void parseResultInfo(String line){
    // StringTokenizer skips empty fields, so "a,,b" yields two tokens and every later field shifts
    // one place left.
    StringTokenizer token = new StringTokenizer(line, ",");
    ToolConfig.baseTime = Long.valueOf(token.nextToken());
    ToolConfig.sampleInterval = Integer.valueOf(token.nextToken());
    ToolConfig.sampleStart = Integer.valueOf(token.nextToken());
    ToolConfig.sampleEnd = Integer.valueOf(token.nextToken());
    MonitorAgentNode.FORMAT_VERSION = Integer.valueOf(token.nextToken());
    ToolConfig.count1 = Integer.valueOf(token.nextToken());
    ToolConfig.count2 = Integer.valueOf(token.nextToken());
    // Cleared on every call, so only the pairs from the last result-info line parsed remain.
    Settings.integerMap.clear();
    String str = token.nextToken();
    StringTokenizer pt = new StringTokenizer(str, ";");
    if (pt.countTokens()==1){
      ToolConfig.count3 = Integer.valueOf(pt.nextToken());
    }else{
      ToolConfig.count3 = Integer.valueOf(pt.nextToken());
      while (pt.hasMoreTokens()){
        Settings.integerMap.put(Integer.valueOf(pt.nextToken()), Integer.valueOf(pt.nextToken()));  
      }
    }
    // Everything after the eighth field is optional.
    if (token.hasMoreElements()){
      String str2 = token.nextToken();      
      // A token longer than one character, or a single digit, is the number of agent entries that
      // follow. Each entry is a name followed by six integers stored in indexCache; for example
      // "1,ag,1,2,3,4,5,6" stores ag -> [1..6].
      if (str2.length() >1 || Character.isDigit(str2.charAt(0))){
        int c1 = Integer.valueOf(str2);
        for (int i=0; i<c1;i++){
          String agent = token.nextToken();        
          int[] attrs = new int[6];
          for (int j=0;j<attrs.length;j++){
            attrs[j] = Integer.valueOf(token.nextToken());
          } 
          ToolConfig.indexCache.put(agent, attrs);
        }
        // After the agent entries, the next token is treated as the section marker. If no tokens
        // are left, str2 still holds the count and matches no marker.
        if (token.hasMoreElements()){
          str2 = token.nextToken(); 
        }
      }
      // Marker "i" starts path-override pairs, which run until a one-character token. That token
      // is consumed as the end of the section.
      if (str2.equals("i")){
        while (token.hasMoreElements()){
          String attri = token.nextToken();
          if (attri.length() == 1){
            break;
          }
          ToolConfig.pathOverrides.put(attri, token.nextToken());
        }
      }      
      // All remaining tokens are read as name-override pairs. An odd count throws, and loadResult
      // logs that line and moves on.
      while (token.hasMoreElements()){
          ToolConfig.nameOverrides.put(token.nextToken(), token.nextToken());
      }
      
    }
    
  }
  /**
   * Fills seq from the next five tokens of the caller's tokenizer. emptySum is the token the
   * caller already consumed, and it is kept as the name unless it is the text "null". The fifth
   * token has the form count[_max_min_avg][&detail...].
   */
  public void readStats(StatsRecorder seq, String emptySum, StringTokenizer line){
    if (!emptySum.equals("null")){
      seq.name = emptySum;
    }
    seq.totalTime = Long.valueOf(line.nextToken());
    seq.maxValue = Double.valueOf(line.nextToken());
    seq.minValue = Double.valueOf(line.nextToken());
    seq.average = Float.valueOf(line.nextToken()); 
    
    String count = line.nextToken();    
    if (count.contains("_")){
      // When there is no '&', index1 becomes the length, so the tokenizer below always sees only
      // the part before '&'.
      int index1 = count.indexOf("&");
      if (index1 < 0){
        index1 = count.length();
      }
      StringTokenizer t2 = new StringTokenizer(index1<0 ? count : count.substring(0, index1), "_");
      String num1 = t2.nextToken();
      if (index1 < 0 ){
        count = num1;
      }else{
        // Keeps the '&' suffix for the detail step below. Without one, the substring is empty and
        // count becomes the bare number. For example, "12_9.5_1.0_4.2&x" gives count "12&x" and
        // maxReported 9.5.
        count = num1 + count.substring(index1); 
      }
      seq.maxReported = Double.valueOf(t2.nextToken());
      seq.minReported = Double.valueOf(t2.nextToken());
      seq.reportedAverage = Float.valueOf(t2.nextToken());
    }else{
      // With no reported values in the token, the reported figures copy the measured ones.
      seq.maxReported = seq.maxValue;
      seq.minReported = seq.minValue;
      seq.reportedAverage = seq.average;
    }
    if (count.contains("&")){
      try {
        StringTokenizer t2 = new StringTokenizer(count, "&");
        count = t2.nextToken();
        String detail = t2.nextToken();
        // In the ';' form, each '&'-separated piece is "nodeId;offset;index;count;total" and
        // becomes one cursor per node.
        if (detail.contains(";")){
          seq.agents = new ConcurrentHashMap<String, ScanCursor>();
          while (detail!=null){
            StringTokenizer t3 = new StringTokenizer(detail, ";");
            ScanCursor adept = new ScanCursor();
            String nodeId = t3.nextToken();
            adept.offset = Long.valueOf(t3.nextToken());
            adept.index = Long.valueOf(t3.nextToken());
            adept.count = Long.valueOf(t3.nextToken());
            adept.total = Long.valueOf(t3.nextToken());
            seq.agents.put(nodeId, adept);
            if (!t2.hasMoreTokens()){
              break;
            }
            detail = t2.nextToken();
          }
        }else{
          // Otherwise three values min&avg&max are scaled by 1000 and stored under "AllAgent". For
          // example, "0.25&1.5&3" gives index 250, count 1500 and total 3000.
          long min = (long)(Double.valueOf(detail) * 1000);
          long avg = (long)(Double.valueOf(t2.nextToken()) * 1000);
          long max = (long)(Double.valueOf(t2.nextToken()) * 1000);
          seq.agents = new ConcurrentHashMap<String, ScanCursor>();
          ScanCursor adept = new ScanCursor();
          adept.index = min;
          adept.count = avg;
          adept.total = max;
          seq.agents.put("AllAgent", adept);
        } 
      }catch (Exception e){
        
      }
    }
    seq.currentValue = Integer.valueOf(count);
    seq.averageSample = seq.average;
    seq.extraSumA = seq.maxValue;
    seq.extraSumB = seq.minValue;
  }
  /**
   * Parses "node=NAME[,...]". A name equal to ctx.rootLabel reuses the root. A line without attributes
   * adds a child under currentNode, so an attributed node line must come before it. A line with
   * attributes adds a node under the root and makes it currentNode.
   */
  public TaskNode parseNode(String nodeInfo){
    StringTokenizer pt = new StringTokenizer(nodeInfo, ",");
    // The text after the "node=" prefix is the node name.
    String nodeName = pt.nextToken().substring("node=".length());     
    TaskNode node = null;
    if (nodeName.equals(ctx.rootLabel)){
      node = ctx.root;
    }else{
      if (!pt.hasMoreElements()){
        // Attribute-less lines become agent-backed leaf nodes under currentNode.
        AgentConnection thread = new AgentConnection();
        thread.agentName = nodeName;
        node = new TaskNode(thread, true);
        ctx.treeModel.insertNodeInto(node, currentNode, currentNode.getChildCount());
      }else{
        node = new TaskNode(nodeName, true);
        ctx.treeModel.insertNodeInto(node, ctx.root, ctx.root.getChildCount());
        currentNode = node;
      }
    }
    // Every parsed node gets a fresh metrics collector, which parseNodeAttributes then fills.
    node.metrics = new MetricsCollector(true, true);
    if (!pt.hasMoreElements()){
      // A node line without version fields shares its parent's script object.
      node.script = ((TaskNode)node.getParent()).script;
    }else{
      node.script = new ScriptLoader();
      node.script.majorVersion = Integer.valueOf(pt.nextToken());
      node.script.minorVersion = Integer.valueOf(pt.nextToken());
      node.script.hasSecondFlag = Boolean.valueOf(pt.nextToken());
      node.script.hasNames = Boolean.valueOf(pt.nextToken());
      if (node.script.hasNames){
        if (pt.hasMoreTokens()){
          // countTokens counts only the remaining tokens. For example, "node=X,1,2,true,true,a,b"
          // gives names {a, b}.
          node.script.names = new String[pt.countTokens()];
          int i=0;
          while (pt.hasMoreTokens()){
            node.script.names[i] = pt.nextToken();
            i++;
          }
        }
      }
    }
    return node;
  }
  /**
   * Consumes one comma line in a fixed order. Each statistics group is a name token followed by
   * the five tokens read by readStats. A single-space token marks an optional group that is
   * absent; the "," delimiter keeps it as its own token. Any token out of place shifts every later
   * field.
   */
  public void parseNodeAttributes(String line, TaskNode node){
    StringTokenizer pt = new StringTokenizer(line, ",");
    node.metrics.count = Integer.valueOf(pt.nextToken());
    node.metrics.requestStats.pendingCount = Long.valueOf(pt.nextToken());
    //threadPerf    
    String thpf = pt.nextToken();
    readStats(node.metrics.requestStats.successCounter, thpf, pt);
    String opTimePf = pt.nextToken();
    readStats(node.metrics.requestStats.totalCounter, opTimePf, pt);
    String retry = pt.nextToken();
    readStats(node.metrics.requestStats.failedCounter, retry, pt);
    String wait_s = pt.nextToken();
    readStats(node.metrics.requestStats.runningCounter, wait_s, pt);
    //ports
    String port = pt.nextToken();
    if (!port.equals(" ")){
      readStats(node.metrics.latencyStats.wholeTran, port, pt);
      node.metrics.latencyStats.wholeTran.enableMillis();
      port = pt.nextToken();
      readStats(node.metrics.latencyStats.wholeTranStd, port, pt);
      node.metrics.latencyStats.wholeTranStd.enableMillis();
      node.metrics.latencyStats.wholeTranStd.flagA = true;
      // Each row of counts takes two tokens, send then receive. The number of rows comes from the
      // counts array already held by the metrics object.
      for (int i = 0;i<node.metrics.latencyStats.counts.length;i++){
        node.metrics.latencyStats.counts[i][0] = Long.valueOf(pt.nextToken()); //send
        node.metrics.latencyStats.counts[i][1] = Long.valueOf(pt.nextToken()); //receive
      }      
    }    
    //loadBalance
    String service = pt.nextToken();
    readStats(node.metrics.ioStats.request, service, pt);
    service = pt.nextToken();
    readStats(node.metrics.ioStats.response, service, pt);
    //queue
    String queue = pt.nextToken();
    readStats(node.metrics.throughputStats, queue, pt);
    
    //threadQueue   
    String threadQueue = pt.nextToken();
    if (!threadQueue.equals(" ")){
      node.metrics.sendThroughputStats = new StatsRecorder(true);
      node.metrics.sendThroughputStats.name = Resources.bundle.getString("sendThroughput_s");
      node.metrics.sendThroughputStats.enableScale128();
      readStats(node.metrics.sendThroughputStats, threadQueue, pt);
    }
    //pool
    String poolQueue = pt.nextToken();
    if (!poolQueue.equals(" ")){
      // The count token gives how many channel groups follow, each parsed with readStats.
      int c1 = Integer.valueOf(poolQueue);
      node.metrics.channelStats = new StatsRecorder[c1];
      for (int i=0;i<c1;i++){
        node.metrics.channelStats[i] = new StatsRecorder(true);   
        String detail = pt.nextToken();
        readStats(node.metrics.channelStats[i], detail, pt);
      }      
    }
    //collaborationQueue
    String cbQueueAttr = pt.nextToken();
    if (!cbQueueAttr.equals(" ")){
      int c1 = Integer.valueOf(cbQueueAttr);
      node.metrics.groupStats = new PaneGroup[c1];
      for (int i=0;i<c1;i++){
        node.metrics.groupStats[i] = new PaneGroup(true);
        String detail = pt.nextToken();
        readStats(node.metrics.groupStats[i].pane11, detail, pt);
        node.metrics.groupStats[i].pane11.enableMillis();
        // pane10 is flagged before its values are read; its name token is read next.
        node.metrics.groupStats[i].pane10.flagA = true;
        String usqueue = pt.nextToken();
        readStats(node.metrics.groupStats[i].pane10, usqueue, pt);
        node.metrics.groupStats[i].pane10.enableMillis();
        
        String utime = pt.nextToken();
        readStats(node.metrics.groupStats[i].pane9, utime, pt);
        String uqueue = pt.nextToken();
        readStats(node.metrics.groupStats[i].pane8, uqueue, pt);
      }      
    }
    //deadlock
    String deadlockMonitor = pt.nextToken();
    if (!deadlockMonitor.equals(" ")){      
      node.metrics.memoryStats = new ConnectionStatus(true);
      readStats(node.metrics.memoryStats.success, deadlockMonitor, pt);
      String cpuTime = pt.nextToken();
      readStats(node.metrics.memoryStats.failed, cpuTime, pt);
      String normalTime = pt.nextToken();
      readStats(node.metrics.memoryStats.connectionTime, normalTime, pt);      
      normalTime = pt.nextToken();
      node.metrics.memoryStats.connectionTime.enableMillis();
      readStats(node.metrics.memoryStats.running, normalTime, pt);
    }    
    //loadbalance
    String loadbalance = pt.nextToken();
    if (!loadbalance.equals(" ")){      
      node.metrics.cpuStats = new SslCheckPair(true);
      readStats(node.metrics.cpuStats.success, loadbalance, pt);
      String loadbalanceCbQueue = pt.nextToken();
      readStats(node.metrics.cpuStats.failed, loadbalanceCbQueue, pt);
    }
    
    // The root keeps no latency statistics, even if the line supplied them.
    if (node == ctx.root){
      node.metrics.latencyStats = null;
    }
    node.metrics.updateSize();
    // With a single child, the child shares the same metrics and script objects as this node.
    if (node.agent==null && node.getChildCount()==1){
      TaskNode child = (TaskNode) node.getChildAt(0);
      child.metrics = node.metrics;
      child.script = node.script;
    }    
  }
  /**
   * Parses "monitor=ID,checkpoint[,a,b...]". The checkpoint must contain '[', and content is the
   * text before it; "cp[1]" gives "cp". Trailing integers are read in pairs into pending, and an
   * odd count throws.
   */
  public MonitorAgentNode parseMonitor(String monitorLine){
    StringTokenizer pt = new StringTokenizer(monitorLine, ",");
    int nodeId = Integer.valueOf(pt.nextToken().substring("monitor=".length()));
    String checkpoint = pt.nextToken();
    MonitorAgentNode monitor = new MonitorAgentNode(checkpoint, ToolConfig.mainFrame.monitorTree);
    monitor.count = nodeId;
    monitor.id = 5001;
    monitor.content = checkpoint.substring(0, checkpoint.indexOf("["));
    // A full load adds the monitor to the shared tree; with skipLoad it only goes into
    // monitorList.
    if (!skipLoad){
      ToolConfig.mainFrame.monitorTree.addExtraNode(monitor, true);
    }else{
      monitorList.add(monitor);
    }
    while (pt.hasMoreElements()){
      int[] topo = new int[2];
      topo[0] = Integer.valueOf(pt.nextToken());
      topo[1] = Integer.valueOf(pt.nextToken());
      monitor.pending.add(topo);      
    }
    return monitor;
  }
  /**
   * Parses "className,pid,threadId,totalTime,max,min,avg,current" under the most recent monitor. A
   * seq line before any monitor line throws on the null monitor, and loadResult then returns
   * false.
   */
  public void parseSeq(String seqLine, MonitorAgentNode monitor){
    StringTokenizer pt = new StringTokenizer(seqLine, ",");
    String className = pt.nextToken();
    int pid = Integer.valueOf(pt.nextToken());
    String threadId = pt.nextToken();
    ItemNode seq = new ItemNode(threadId, null, className);
    seq.id = pid;
    // The monitor's content is appended after '$', so items with the same name under different
    // monitors stay distinct.
    seq.node.name = seq.node.name+"$"+monitor.content;
    seq.node.totalTime = Long.valueOf(pt.nextToken());
    seq.node.maxValue = Double.valueOf(pt.nextToken());
    seq.node.minValue = Double.valueOf(pt.nextToken());
    seq.node.average = Float.valueOf(pt.nextToken());
    seq.node.currentValue = Integer.valueOf(pt.nextToken());
    if (!skipLoad){
      // A full load inserts through the tree model so the view is notified, and records the item
      // for the report export dialog.
      ToolConfig.mainFrame.monitorTree.treeModel.insertNodeInto(seq, monitor, monitor.getChildCount());
      ReportExportDialog.allItems.add(seq);
    }else{
      monitor.add(seq);
    }
    // childMap is keyed by pid. A repeated pid replaces the map entry, while both items stay as
    // children.
    monitor.childMap.put(seq.id, seq);
  }
  /**
   * The label is the text before '[' with its first '-' removed; for example, "-disk[2]" gives
   * "disk". Fifteen settings tokens follow in a fixed order.
   */
  public MediaStatsNode parseMedia(String diagramLine){
    StringTokenizer pt = new StringTokenizer(diagramLine, ",");
    int sizeId = Integer.valueOf(pt.nextToken().substring("media=".length()));
    String nodeId = pt.nextToken();
    MediaStatsNode diagram = new MediaStatsNode(nodeId, ToolConfig.mainFrame.monitorTree);
    diagram.index = sizeId;
    diagram.label = nodeId.substring(0, nodeId.indexOf("[")).replaceFirst("-", "");
    ToolConfig.mainFrame.monitorTree.addOtherNode(diagram, true);
    diagram.settings.boolSetting27 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting26 = pt.nextToken().trim();
    diagram.settings.boolSetting25 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting24 = pt.nextToken().trim();
    diagram.settings.boolSetting21 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting20 = pt.nextToken().trim();
    diagram.settings.boolSetting23 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting22 = pt.nextToken().trim();
    diagram.settings.boolSetting19 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting18 = pt.nextToken().trim();
    diagram.settings.boolSetting17 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting16 = pt.nextToken().trim();    
    diagram.settings.intSetting15 = Integer.valueOf(pt.nextToken());
    diagram.settings.boolSetting14 = Boolean.valueOf(pt.nextToken());
    diagram.settings.stringSetting13 = pt.nextToken().trim();
    diagram.buildColumns(false);    
    // Both are reset so that parseMediaData fills them in order from the next data lines.
    diagram.runningStats = null;
    diagram.throughputStats = null;
    return diagram;
  }
  public void parseMediaData(String line, MediaStatsNode diagram){
    // The first data line fills runningStats and the second fills throughputStats. Later lines are ignored. The label
    // is set only when the line had no Long field.
    if (diagram.runningStats == null){
      diagram.runningStats = new StatsRecorder(true);
      if (parseMediaStats(line, diagram.runningStats)){
        diagram.runningStats.name = Resources.bundle.getString("running_s");
      }
    }else if (diagram.throughputStats == null){
      diagram.throughputStats = new StatsRecorder(true);
      if (parseMediaStats(line, diagram.throughputStats)){
        diagram.throughputStats.name = Resources.bundle.getString("throughput_s");
      }
    }
  }
  /**
   * Six tokens mean name, totalTime, max, min, avg, current, and the method returns false. Any
   * other count is read as name, max, min, avg, current with no totalTime, and it returns true.
   * For example, "resp,10,2.5,0.1,1.2,7" returns false. The return value tells the caller whether
   * to replace the name.
   */
  public boolean parseMediaStats(String line, StatsRecorder seq){
    StringTokenizer pt = new StringTokenizer(line, ",");
    if (pt.countTokens() == 6){
      seq.name = pt.nextToken();
      seq.totalTime = Long.valueOf(pt.nextToken());
      seq.maxValue = Double.valueOf(pt.nextToken());
      seq.minValue = Double.valueOf(pt.nextToken());
      seq.average = Float.valueOf(pt.nextToken());
      seq.currentValue = Integer.valueOf(pt.nextToken());
      return false;
    }else{
      seq.name = pt.nextToken();
      seq.maxValue = Double.valueOf(pt.nextToken());
      seq.minValue = Double.valueOf(pt.nextToken());
      seq.average = Float.valueOf(pt.nextToken());
      seq.currentValue = Integer.valueOf(pt.nextToken());
      return true;
    }
  }
  /**
   * Reads three sections in turn: script, monitor and seq. Each is a 4-byte length decoded by
   * ByteFileUtil.getValue, followed by that many encrypted bytes. All three use the same key and
   * salt. Returns null if the file cannot be read or the script section cannot be decrypted.
   */
  public String decryptResultFile(){
    try {
      FileInputStream fis = new FileInputStream(new File(filePath));
      //script
      byte[] lengthBytes = new byte[4];
      fis.read(lengthBytes);
      int length = ByteFileUtil.getValue(lengthBytes, 0, 4);
      byte[] scriptBytes = new byte[length];
      fis.read(scriptBytes);
      byte[] scriptData =  CryptoUtil.decrypt(scriptBytes, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      //monitor
      fis.read(lengthBytes);
      byte[] monitorData = null;
      length = ByteFileUtil.getValue(lengthBytes, 0, 4);
      byte[] monitorBytes = new byte[length];
      fis.read(monitorBytes);
      try{
        // A monitor section that fails to decrypt becomes empty text, so the load goes on with no
        // monitors.
        monitorData =  CryptoUtil.decrypt(monitorBytes, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      }catch(Exception e){
        monitorData = "".getBytes();
      }
      //seq
      fis.read(lengthBytes);
      byte[] seqData = null;
      length = ByteFileUtil.getValue(lengthBytes, 0, 4);
      byte[] seqBytes = new byte[length];
      fis.read(seqBytes);
      try{
        seqData =  CryptoUtil.decrypt(seqBytes, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      }catch(Exception e){
        seqData = "".getBytes();
      }
      StringBuilder sb = new StringBuilder(scriptData.length + monitorData.length + seqData.length);
      // The script section is decoded as UTF-8, while the other two use the platform default
      // charset.
      sb.append (new String(scriptData, "utf-8")); 
      sb.append (new String(monitorData)); 
      sb.append (new String(seqData));
      fis.close();
      return sb.toString();
    } catch (Exception e) {
      AnalysisLog.error(getTag(), "", e);
    }
    return null;
  }
  public boolean loadResult(){
    try {      
      String filecontentx = decryptResultFile();
      if (filecontentx == null){
        return false;
      }
      BufferedReader br = new BufferedReader(new StringReader(filecontentx));
      
      //result info
      TaskNode node = null;
      String line = null;
      // Every line before the first "node=" line is result info, and it is parsed only on a full
      // load. A bad line is logged and skipped.
      while ((line=br.readLine())!=null){
        if (line.startsWith("node=")){
          node = parseNode(line);
          node.hasError = false;
          // Stops at the first node so that the next loop reads its attribute lines.
          break;
        }else{
          if (!skipLoad){
            try{
              parseResultInfo(line);
            }catch(Exception e){
              AnalysisLog.error(getTag(), "read result info line="+line, e);
            }
          }
        }
      }
      //attrs
      while ((line=br.readLine())!=null){
        if (line.startsWith("node=")){
          node = parseNode(line);
          node.hasError = false;
        }else if (line.startsWith("monitors:")){
          break;
        }else{
          // Blank lines are skipped. Any other line holds the attributes of the node parsed just
          // before it.
          if (line.length()>0){
            parseNodeAttributes(line, node);
          }
        }        
      }
      //monitors
      MonitorAgentNode monitor = null;
      while ((line=br.readLine())!=null){
        if (line.startsWith("monitor=")){
          monitor = parseMonitor(line);
        }else if (line.startsWith("medias:")){
          break;
        }else{
          if (line.length()>0){
            parseSeq(line, monitor);
          }
        }        
      }
      // With skipLoad, the media and threshold sections are left unread.
      if (!skipLoad){
        MediaStatsNode diagram = null;      
        while ((line=br.readLine())!=null){
          if (line.startsWith("media=")){
            diagram = parseMedia(line);
          }else if (line.startsWith("threshold:")){
            break;
          }else{
            if (line.length()>0){
              parseMediaData(line, diagram);
            }
          }
        }
        //threshold
        while ((line=br.readLine())!=null){  
          // Every non-empty line after "threshold:" is handed to ThresholdStore for the monitor
          // tree.
          if (line.length()>0){
            ThresholdStore.loadThreshold(line, ToolConfig.mainFrame.monitorTree);
          }
        }
      }
      br.close(); 
      
      ctx.root.detailed = true;
      // With a single top-level node, the root takes that node's script and both are marked
      // detailed.
      if (ctx.root.getChildCount() == 1){
        TaskNode rnode = (TaskNode)ctx.root.getChildAt(0);
        ctx.root.script = rnode.script;
        rnode.detailed = true;
      }
     return true;
    } catch (Exception e) {
      // Any parse error in the node, attribute, monitor or seq sections aborts the load, with the
      // message logged and false returned.
      AnalysisLog.error(getTag(), "", e);
    }
    return false;
  }  
  /**
   * Reads one JSON object that maps each name to an object of id -> string. Ids must be integer
   * strings; for example, {"a":{"1":"x"}} stores a -> {1="x"}. Any failure is logged and stops the
   * remaining files, leaving the entries already added.
   */
  public void loadMergeScripts(File jsFile){
    try {
      JSONObject jsonObj = JSON.parseObject(new String(ByteFileUtil.readFile(jsFile.getAbsolutePath()), "utf-8"));
      Iterator it = jsonObj.keySet().iterator();
      while (it.hasNext()){
        String key = (String) it.next();
        JSONObject jsonEvents = (JSONObject) jsonObj.getJSONObject(key);
        HashMap map = new HashMap();
        Iterator it2 = jsonEvents.keySet().iterator();
        while (it2.hasNext()){
          String id = (String) it2.next();
          map.put(Integer.valueOf(id), jsonEvents.getString(id));
        }
        Settings.nameToStrings.put(key, map);
      }
      
      // The sibling files are found by appending "Tran" and "Index" to the full path, for example
      // mergeScriptTran. Each is read only if it exists.
      File tranJsFile = new File(jsFile.getAbsolutePath() + "Tran");
      if (tranJsFile.exists()){
        JSONObject jsonObj2 = JSON.parseObject(new String(ByteFileUtil.readFile(tranJsFile.getAbsolutePath()), "utf-8"));
        it = jsonObj2.keySet().iterator();
        while (it.hasNext()){
          String key = (String) it.next();
          Settings.stringMap.put(key, jsonObj2.getString(key));
        }
      }    
      
      File indexJsFile = new File(jsFile.getAbsolutePath() + "Index");
      if (indexJsFile.exists()){
        JSONObject jsonObj2 = JSON.parseObject(new String(ByteFileUtil.readFile(indexJsFile.getAbsolutePath()), "utf-8"));
        it = jsonObj2.keySet().iterator();
        while (it.hasNext()){
          String key = (String) it.next();
          Settings.nameToCount.put(key, jsonObj2.getInteger(key));
        }
      }      
    } catch (Exception e) {
      AnalysisLog.error(getTag(), "", e);
    }
  }
  /**
   * Only "area:" lines that contain "true" matter. They can turn the area flag on but never off,
   * and all other lines are ignored. A missing expand.txt leaves everything unchanged.
   */
  public void loadExpandFile(){
    try {
      File rf = new File(filePath);
      File f = new File(rf.getParentFile() + File.separator + "expand.txt");
      if (!f.exists()){
        return;
      }
      FileInputStream fis = new FileInputStream(f);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));
      String line = null;
      while ((line = br.readLine())!=null){
        if (line.startsWith("area:")){
          if (line.indexOf("true")>0){
            DnsServerDialog.enableArea = true;
          }
        }
      }
      fis.close();
      br.close();
    } catch (Exception e) {
      AnalysisLog.error(getTag(), "", e);
    }
  }
  
  /**
   * Tag passed with every error logged by this loader.
   */
  public String getTag() {
    return "PET22";
  }
}
