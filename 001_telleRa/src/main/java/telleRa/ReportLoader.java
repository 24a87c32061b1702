/*
 * Loads a saved report into the analyser's setting tree, monitor tree and the static fields of
 * ToolConfig. run() first copies a text file that sits next to the report into ToolConfig.logFile.
 * loadReport() then decrypts the report's three sections and reads the joined text in a fixed
 * order: result-info lines, node blocks, "monitors:", "medias:" and "threshold:". lastNode carries
 * state between parseNode calls, so that a node line without settings is placed under the latest
 * node that has settings. The quick flag skips clearing the UI, the result info, the medias and
 * the thresholds, and sends monitor hosts to pendingMonitors instead of the visible tree.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

// 加载指定的报告文件
public class ReportLoader implements Runnable {
  /**
   * Path of the encrypted report; its parent directory is also searched for reportWarn.txt,
   * summary.txt and expand.txt.
   */
  public String filePath = null;
  /**
   * Most recent top-level node that had settings on its line; parseNode inserts later
   * settings-less nodes under it, so it must be set before the first such node arrives.
   */
  SettingNode lastNode = null;
  SettingTree context = null;
  /**
   * Filled only in quick mode, with each parsed monitor host in place of adding it to the monitor
   * tree.
   */
  ArrayList<MonitorHostNode> pendingMonitors;
  boolean quick = false;

  /**
   * In full mode the analysis view is cleared and the title refreshed here, on the constructing
   * thread, before run() starts.
   */
  public ReportLoader(String fPath, SettingTree context, ArrayList<MonitorHostNode> monitorList, boolean skipSQL) {
    filePath = fPath;
    this.context = context;
    pendingMonitors = monitorList;
    quick = skipSQL;
    if (!quick) {
      ToolConfig.analyserFrame.clearAnalysis();
      ToolConfig.analyserFrame.updateTitle();
    }
  }
  
  public void run() {
    if (!quick) {
      try {
        File report = new File(filePath);
        // The warning file takes priority. summary.txt is used only when reportWarn.txt is
        // missing, and it also sets the areaTaskChecked flag.
        File load = new File(report.getParentFile() + File.separator + "reportWarn.txt");
        boolean newSummary = false;
        if (!load.exists()) {
          load = new File(report.getParentFile() + File.separator + "summary.txt");
          newSummary = true;
          AreaTaskDialog.areaTaskChecked = true;
        }
        FileInputStream fis = new FileInputStream(load);
        // The whole file is read in one read() call into a buffer sized by available().
        byte[] temp = new byte[fis.available()];
        fis.read(temp);
        ToolConfig.logFile = new String(temp, "utf-8");
        if (newSummary) {
          // lastIndexOf finds the "<" of "</table><br>" and +8 skips the eight characters of
          // "</table>", so the kept text starts at "<br>"; when the marker is absent the index is
          // -1 and the first seven characters are dropped.
          ToolConfig.logFile = ToolConfig.logFile.substring(ToolConfig.logFile.lastIndexOf("</table><br>") + 8);
        }
        fis.close();
      } catch (Exception ex) {
        // A failure here is only logged; the report itself is still loaded below.
        AnalysisLog.error(logTag(), "", ex);
      }
    }
    
    // On a failed load the error is shown, and the tree expansion and the final updateSummary call are
    // skipped.
    if (!loadReport()) {
      InputValidator.showWarning(ToolConfig.analyserFrame, Resources.message("errorFile", filePath));
      return;
    }
    
    // 在切换报告文件时, 尝试看看是否需要展开左侧项目树
    loadExpand();
    
    if (!quick) {
      // The tree is refreshed only when parsing produced at least one child under the root.
      if (context.root.getChildCount() > 0)
        ToolConfig.analyserFrame.refreshTree();
    }
    
    if (!quick) {
      // Runs after loadReport so that the monitor tree and the tree panel rows already hold this
      // report's data.
      new PetFileStore(filePath, true, ToolConfig.analyserFrame.monitorTree, ToolConfig.analyserFrame.treePanel.model.rows).process();
      LogAnalyzer temp = new LogAnalyzer(filePath, ToolConfig.baseName);
      // The shared URL index list is emptied before prepare(), whose result decides whether the
      // toolbar buttons are shown.
      LogWriter.urlIndexStrings.clear();
      if (temp.prepare())
        ToolConfig.analyserFrame.toolBar.setButtonsVisible(true);
      else
        ToolConfig.analyserFrame.toolBar.setButtonsVisible(false);
    }
    
    // Runs in quick mode too, after every earlier step of a successful load.
    ToolConfig.analyserFrame.updateSummary();
  }
  
  /**
   * Reads one comma-separated result-info line; loadReport calls it for each line before the first
   * "node=" line and logs any exception. For example "1000,5,0,10,2,3,4,7;1;2" gives baseTime
   * 1000, sampleInterval 5, sampleStart 0, sampleEnd 10, formatVersion 2, count1 3, count2 4,
   * count3 7 and indexMap {1=2}. indexMap is cleared on every call, so only the last parsed line's
   * pairs remain.
   */
  public void parseResultInfo(String args) {
    StringTokenizer names = new StringTokenizer(args, ",");
    ToolConfig.baseTime = Long.valueOf(names.nextToken());
    ToolConfig.sampleInterval = Integer.valueOf(names.nextToken());
    ToolConfig.sampleStart = Integer.valueOf(names.nextToken());
    ToolConfig.sampleEnd = Integer.valueOf(names.nextToken());
    MonitorHostNode.formatVersion = Integer.valueOf(names.nextToken());
    ToolConfig.count1 = Integer.valueOf(names.nextToken());
    ToolConfig.count2 = Integer.valueOf(names.nextToken());
  
    MonitorState.indexMap.clear();
    String name = names.nextToken();
    StringTokenizer uu = new StringTokenizer(name, ";");
    // One token is just the value for count3. More tokens are that value followed by key/value
    // pairs, so an odd number of pair tokens throws.
    if (uu.countTokens() == 1)
      ToolConfig.count3 = Integer.valueOf(uu.nextToken());
    else {
      ToolConfig.count3 = Integer.valueOf(uu.nextToken());
      while (uu.hasMoreTokens())
        MonitorState.indexMap.put(Integer.valueOf(uu.nextToken()), Integer.valueOf(uu.nextToken()));
    }
    
    // The eight fields above are required; everything after them is optional.
    if (!names.hasMoreElements())
      return;
    
    name = names.nextToken();
    // A token longer than one character, or a single digit, is a count of index-cache entries,
    // each a name plus six ints. For example "1,a,1,2,3,4,5,6" stores a -> {1..6}. A single
    // non-digit character is a marker instead.
    if (name.length() > 1 || Character.isDigit(name.charAt(0))) {
      int count = Integer.valueOf(name);
      for (int i = 0; i < count; i++) {
        name = names.nextToken();
        int[] temp1 = new int[6];
        for (int j = 0; j < temp1.length; j++) {
          temp1[j] = Integer.valueOf(names.nextToken());
        }
        ToolConfig.indexCache.put(name, temp1);
      }
      
      if (!names.hasMoreElements())
        return;
      name = names.nextToken();
    }
    
    // Under the "i" marker, name/value pairs go into pathOverrides. Any other single-character
    // marker is dropped, and the remaining pairs go straight into nameOverrides.
    if (name.equals("i")) {
      while (names.hasMoreElements()) {
        name = names.nextToken();
        // A one-character token ends the "i" pairs and is consumed here. The pairs after it go
        // into nameOverrides.
        if (name.length() == 1)
          break; // 长度为1的字符串退出
        ToolConfig.pathOverrides.put(name, names.nextToken());
      }
    }
    
    // Remaining tokens are taken two at a time.
    while (names.hasMoreElements())
      ToolConfig.nameOverrides.put(names.nextToken(), names.nextToken());
  }
  
  /**
   * Reads five tokens from the caller's tokenizer. The caller has already taken the name token
   * from it, so each statistic in a line uses six tokens in all. A name of "null" keeps any label
   * set earlier, as parseNodeValues relies on for sendThroughput.
   */
  public void parseValues(Statistic target, String name, StringTokenizer buffer) {
    // The name "null" keeps the label already on the target. The five tokens after it are always
    // read: long, double, double, float, int (max and min as the writers give them: "180" or "180.0").
    if (!name.equals("null"))
      target.label = name;
    target.sum = Long.valueOf(buffer.nextToken());
    target.max = Double.valueOf(buffer.nextToken());
    target.min = Double.valueOf(buffer.nextToken());
    target.average = Float.valueOf(buffer.nextToken());
    target.current = Integer.valueOf(buffer.nextToken());
  }  
  
  /**
   * The first token carries the five-character "node=" prefix. A name equal to rootName reuses the
   * existing root. Otherwise, extra fields make a new top-level node under the root that becomes
   * lastNode. With no extra fields the node wraps an AgentLink and is appended under lastNode.
   */
  public SettingNode parseNode(String newLine) {
    StringTokenizer names = new StringTokenizer(newLine, ",");
    String nodeName = names.nextToken().substring(5);
    SettingNode newNode = null;
    if (nodeName.equals(context.rootName))
      newNode = context.root;
    else {
      if (names.hasMoreElements()) {
        newNode = new SettingNode(nodeName, true);
        context.treeModel.insertNodeInto(newNode, context.root, context.root.getChildCount());
        lastNode = newNode;
      } else {
        //上一步骤的子步骤, 所以应该插入到父步骤
        AgentLink info = new AgentLink();
        info.agentName = nodeName;
        newNode = new SettingNode(info, true);
        context.treeModel.insertNodeInto(newNode, lastNode, lastNode.getChildCount());
      }
    }
    
    // Every parsed node, the root included, gets a fresh StatsGroup, replacing any earlier
    // statistics.
    newNode.state = new StatsGroup(true, true);
    if (! names.hasMoreElements()) {
      // 沿用父步骤的设置
      newNode.info = ((SettingNode) newNode.getParent()).info;
      return newNode;
    }
    
    newNode.info = new ProjectData();
    newNode.info.minLevel = Integer.valueOf(names.nextToken());
    newNode.info.minCount = Integer.valueOf(names.nextToken());
    newNode.info.hasCustom = Boolean.valueOf(names.nextToken());
    newNode.info.hasTokens = Boolean.valueOf(names.nextToken());
    // When hasTokens is true, every remaining token becomes a setting argument. For example
    // "node=A,1,2,false,true,x,y" gives tokenArray {x, y}.
    if (newNode.info.hasTokens && names.hasMoreTokens()) {
      int argCount = names.countTokens();
      newNode.info.tokenArray = new String[argCount];
      int i = 0;
      while (names.hasMoreTokens()) {
        newNode.info.tokenArray[i] = names.nextToken();
        i++;
      }
    }
    return newNode;
  }
  
  /**
   * Fills the node's StatsGroup from one comma-separated line that must follow the writer's order
   * exactly, since every section reads from one shared tokenizer. A token of a single space in
   * place of a section's first name marks that optional section as absent, and nothing more is
   * read for it.
   */
  public void parseNodeValues(String newLine, SettingNode current) {
    StringTokenizer names = new StringTokenizer(newLine, ",");
    current.state.count = Integer.valueOf(names.nextToken());
    current.state.primary.pendingCount = Long.valueOf(names.nextToken());
    String name = names.nextToken();
    parseValues(current.state.primary.successCounter, name, names);
    name = names.nextToken();
    parseValues(current.state.primary.totalCounter, name, names);
    name = names.nextToken();
    parseValues(current.state.primary.failedCounter, name, names);
    name = names.nextToken();
    parseValues(current.state.primary.runningCounter, name, names);
    
    name = names.nextToken();
    if (!name.equals(" ")) {
      parseValues(current.state.secondary.wholeTran, name, names);
      
      name = names.nextToken();
      // Each setSeconds call acts on a statistic after its values have been read; the next name
      // token is taken first only to keep the tokenizer in step.
      current.state.secondary.wholeTran.setSeconds();
      parseValues(current.state.secondary.wholeTranStd, name, names);
      
      current.state.secondary.wholeTranStd.setSeconds();
      long[] value = null;
      // The number of long pairs read depends on the length of the counts array, not on anything in
      // the line.
      for (int i = 0; i < current.state.secondary.counts.length; i++) {
        value = current.state.secondary.counts[i];
        value[0] = Long.valueOf(names.nextToken());
        value[1] = Long.valueOf(names.nextToken());
      }
    }    
    
    name = names.nextToken();
    parseValues(current.state.tertiary.request, name, names);
    
    name = names.nextToken();
    parseValues(current.state.tertiary.response, name, names);
    
    name = names.nextToken();
    parseValues(current.state.throughput, name, names);

    name = names.nextToken();
    if (!name.equals(" ")) {
      // The statistic is created and labelled before parseValues, so a "null" name in the line
      // keeps this resource-bundle label.
      current.state.sendThroughput = new Statistic(true);
      current.state.sendThroughput.label = Resources.bundle.getString("sendThroughput_s");
      current.state.sendThroughput.setScaled();
      parseValues(current.state.sendThroughput, name, names);
    }
        
    name = names.nextToken();
    if (!name.equals(" ")) {
      // gCount statistics follow, six tokens each; for example a count of 2 consumes twelve more
      // tokens.
      int gCount = Integer.valueOf(name);
      current.state.slots = new Statistic[gCount];
      Statistic target = null;
      for (int i = 0; i < gCount; i++){
        current.state.slots[i] = new Statistic(true);
        target = current.state.slots[i];
        name = names.nextToken();
        parseValues(target, name, names);
      }
    }
    
    name = names.nextToken();
    if (!name.equals(" ")) {
      // Each channel holds four statistics, so each one consumes 24 tokens, read in the order
      // third, fourth, first, second.
      int bCount = Integer.valueOf(name);
      current.state.channels = new NodeSetGroup[bCount];
      NodeSetGroup target = null;
      for (int i = 0; i < bCount; i++){
        current.state.channels[i] = new NodeSetGroup(true);
        target = current.state.channels[i];
        name = names.nextToken();
        parseValues(target.third, name, names);
        
        target.third.setSeconds();
        name = names.nextToken();
        parseValues(target.fourth, name, names);

        name = names.nextToken();
        target.fourth.setSeconds();
        parseValues(target.first, name, names);
        
        name = names.nextToken();
        parseValues(target.second, name, names);
      }
    }

    name = names.nextToken();
    if (!name.equals(" ")) {
      // Connection statistics exist only when the line supplies them; otherwise extra keeps its
      // earlier value.
      current.state.extra = new ConnectionStats(true);
      parseValues(current.state.extra.successConnection, name, names);
      
      name = names.nextToken();
      parseValues(current.state.extra.failedConnection, name, names);
      
      name = names.nextToken();
      parseValues(current.state.extra.connectionTime, name, names);
      
      current.state.extra.connectionTime.setSeconds();
      name = names.nextToken();
      parseValues(current.state.extra.running, name, names);
    }
    
    name = names.nextToken();
    if (!name.equals(" ")) {
      // The SSL success and failure statistics are read the same way, as an optional block of two.
      current.state.other = new SslStatus(true);
      parseValues(current.state.other.success, name, names);
      
      name = names.nextToken();
      parseValues(current.state.other.failed, name, names);
    }
    
    // The root node never keeps the secondary block, even when the line supplied one.
    if (current == context.root)
      current.state.secondary = null;
    
    // Sizes are computed after every optional block has been decided.
    current.state.calculateSize();
    // The only child then holds the same state and info objects as its parent, so a later parse
    // into either one affects both.
    if (current.data == null && current.getChildCount() == 1) {
      // 只有一个子步骤时, 直接将统计信息复制给子步骤
      SettingNode child = (SettingNode) current.getChildAt(0);
      child.state = current.state;
      child.info = current.info;
    }
  }
  
  /**
   * Builds a monitor host from a "monitor=" line; the eight-character prefix is removed and the
   * number after it is kept in pendingCount. serializedForm is the host name up to its first "[",
   * so a name without "[" throws StringIndexOutOfBoundsException and loadReport reports the file
   * as bad.
   */
  public MonitorHostNode parseMonitor(String newLine) {
    StringTokenizer names = new StringTokenizer(newLine, ",");
    int id = Integer.valueOf(names.nextToken().substring(8));
    String name = names.nextToken();
    MonitorHostNode temp = new MonitorHostNode(name, ToolConfig.analyserFrame.monitorTree);
    temp.pendingCount = id;
    temp.id = 5001;
    temp.serializedForm = name.substring(0, name.indexOf("["));
    // 在快速载入模式下不能加到界面上的树
    if (!quick)
      ToolConfig.analyserFrame.monitorTree.addItem(temp, true);
    else
      pendingMonitors.add(temp);
  
    // Remaining tokens are read as pairs of ints into ranges; an odd count throws on the last
    // nextToken.
    while (names.hasMoreElements()) {
      int[] points = new int[2];
      points[0] = Integer.valueOf(names.nextToken());
      points[1] = Integer.valueOf(names.nextToken());
      temp.ranges.add(points);
    }
    
    return temp;
  } 
  
  /**
   * Adds one metric under the host from the most recent "monitor=" line. The fields are step, id,
   * name and then the same five values that parseValues reads. The host's serializedForm is
   * appended to the label after a "$".
   */
  public void parseMonitorValues(String newLine, MonitorHostNode temp) {
    StringTokenizer names = new StringTokenizer(newLine, ",");
    String step = names.nextToken();
    int id = Integer.valueOf(names.nextToken());
    String name = names.nextToken();
    MonitorResourceNode metrics = new MonitorResourceNode(name, null, step);
    metrics.id = id;
    metrics.detail.label += "$" + temp.serializedForm;
    metrics.detail.sum = Long.valueOf(names.nextToken());
    metrics.detail.max = Double.valueOf(names.nextToken());
    metrics.detail.min = Double.valueOf(names.nextToken());
    metrics.detail.average = Float.valueOf(names.nextToken());
    metrics.detail.current = Integer.valueOf(names.nextToken());
    
    // 快速载入不能将监控指标加到界面上的树
    if (!quick) {
      // 直接添加为最后一个子节点
      ToolConfig.analyserFrame.monitorTree.treeModel.insertNodeInto(metrics, temp, temp.getChildCount());
    } else
      temp.add(metrics);
    
    // always fill the table even in quick mode
    temp.nodesById.put(metrics.id, metrics);
  }
  
  /**
   * The six-character "media=" prefix is stripped to get the sequence number. The label is the
   * name before "[" with its first "-" removed; for example "-web[1]" becomes "web". The fifteen
   * option tokens must appear in exactly this order, and the string options are trimmed.
   */
  public StatsNode parseMedia(String args) {
    StringTokenizer names = new StringTokenizer(args, ",");
    int id = Integer.valueOf(names.nextToken().substring(6));
    String name = names.nextToken();
    StatsNode temp = new StatsNode(name, ToolConfig.analyserFrame.monitorTree);
    temp.sequence = id;
    temp.label = name.substring(0, name.indexOf("[")).replaceFirst("-", "");
    ToolConfig.analyserFrame.monitorTree.addSummary(temp, true);
    
    temp.options.modeSet = Boolean.valueOf(names.nextToken());
    temp.options.hostName = names.nextToken().trim();
    temp.options.hostSet = Boolean.valueOf(names.nextToken());
    temp.options.port = names.nextToken().trim();
    temp.options.pathSet = Boolean.valueOf(names.nextToken());
    temp.options.query = names.nextToken().trim();
    temp.options.portSet = Boolean.valueOf(names.nextToken());
    temp.options.path = names.nextToken().trim();
    temp.options.querySet = Boolean.valueOf(names.nextToken());
    temp.options.ref = names.nextToken().trim();
    temp.options.refSet = Boolean.valueOf(names.nextToken());
    temp.options.timeout = names.nextToken().trim();
    temp.options.retries = Integer.valueOf(names.nextToken());
    temp.options.retriesSet = Boolean.valueOf(names.nextToken());
    temp.options.level = names.nextToken().trim();
    
    temp.buildHeaders(false);
    
    // Both values are reset so that parseMediaValues fills them from the next two data lines.
    temp.runningValue = null;
    temp.throughputValue = null;
    return temp;
  }
  
  /**
   * Only a short-form line (parseStat returns true) gets the resource-bundle label; a full-form
   * line keeps the name read from the line.
   */
  public void parseMediaValues(String newLine, StatsNode media) {
    boolean next = false;
    // The first data line after a media= line fills runningValue and the second fills throughputValue. Any later
    // lines are ignored.
    if (media.runningValue == null) {
      media.runningValue = new Statistic(true);
      next = parseStat(newLine, media.runningValue);
      if (next)
        media.runningValue.label = Resources.bundle.getString("running_s");
    }
    else if (media.throughputValue == null) {
      media.throughputValue = new Statistic(true);
      next = parseStat(newLine, media.throughputValue);
      if (next)
        media.throughputValue.label = Resources.bundle.getString("throughput_s");
    }
  }
  
  /**
   * For example "cpu,1,2,3,4" has five tokens and sets label "cpu", max 1, min 2, average 3 and
   * current 4. "cpu,9,1,2,3,4" sets sum 9 as well and returns false. A line with fewer than five
   * tokens throws NoSuchElementException.
   */
  public boolean parseStat(String newLine, Statistic value) {
    StringTokenizer names = new StringTokenizer(newLine, ",");
    // Six tokens is the full form, with a long after the name. Any other count is read as the
    // short form of five tokens, leaves sum as it was, and returns true so the caller adds a
    // label.
    if (names.countTokens() != 6) {
      // 没有第二个数值字段
      value.label = names.nextToken();
      value.max = Double.valueOf(names.nextToken());
      value.min = Double.valueOf(names.nextToken());
      value.average = Float.valueOf(names.nextToken());
      value.current = Integer.valueOf(names.nextToken());
      return true;
    }
    
    value.label = names.nextToken();
    value.sum = Long.valueOf(names.nextToken());
    value.max = Double.valueOf(names.nextToken());
    value.min = Double.valueOf(names.nextToken());
    value.average = Float.valueOf(names.nextToken());
    value.current = Integer.valueOf(names.nextToken());
    return false;
  }
  
  // 报告文件由三段组成, 每段前有4字节长度
  public String readFileContent() {
    // Each section is a 4-byte length read through ByteFileUtil.getValue, followed by that many
    // encrypted bytes, all decrypted with the same key and salt. A failure in the first section
    // makes the method return null.
    try {
      FileInputStream fis = new FileInputStream(new File(filePath));
      byte[] lenBuf = new byte[4];
      fis.read(lenBuf);
      byte[] temp = new byte[ByteFileUtil.getValue(lenBuf, 0, 4)];
      fis.read(temp);
      byte[] fileContent = CryptoUtil.decrypt(temp, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      
      fis.read(lenBuf);
      temp = new byte[ByteFileUtil.getValue(lenBuf, 0, 4)];
      fis.read(temp);
      byte[] warnContent = null;
      // A section that fails to decrypt is replaced by empty text, so a report without warnings or
      // thresholds still loads.
      try {
        warnContent = CryptoUtil.decrypt(temp, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      } catch (Exception ex) {
        warnContent = "".getBytes();
      }
      
      fis.read(lenBuf);
      temp = new byte[ByteFileUtil.getValue(lenBuf, 0, 4)];
      fis.read(temp);
      byte[] thresContent = null;
      try {
        thresContent = CryptoUtil.decrypt(temp, new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
      } catch (Exception ex) {
        thresContent = "".getBytes();
      }
      
      // The capacity is a byte count; it only presizes the builder.
      int fullLen = fileContent.length + warnContent.length + thresContent.length;
      StringBuilder data = new StringBuilder(fullLen);
      // Only the first section is decoded as UTF-8; the other two use the platform default
      // charset. The sections are joined with no separator between them.
      data.append(new String(fileContent, "utf-8"));
      data.append(new String(warnContent));
      data.append(new String(thresContent));
      fis.close();
      return data.toString();
    } catch (Exception ex) {
      AnalysisLog.error(logTag(), "", ex);
    }
    
    return null;
  }
  
  // 读取文件内容, 再设置到模型中
  public boolean loadReport() {    
    // The stages below share one reader. Each loop stops at the marker that starts the next stage,
    // and the next loop continues from the line after it.
    try {
      String data = readFileContent();
      if (data == null)
        return false;
      
      BufferedReader br = new BufferedReader(new StringReader(data));
      String newLine = null;
      SettingNode current = null;
      
      // The first "node=" line is parsed here before the loop exits, so the next loop starts with
      // current already set.
      while ((newLine = br.readLine()) != null) {
        if (newLine.startsWith("node=")) {
          current = parseNode(newLine);
          current.checked = false;
          break;
        } 
        
        // 在快速重载是不需要处理以下数据
        if (!quick) {
          try {
            parseResultInfo(newLine);
          } catch (Exception ex) {
            AnalysisLog.error(logTag(), "read result info line=" + newLine, ex);
          }
        }
      }
      
      // Non-empty lines in this stage hold the values for the most recent node line.
      while ((newLine = br.readLine()) != null) {
        if (newLine.startsWith("node=")) {
          current = parseNode(newLine);
          current.checked = false;
          continue;
        } else if (newLine.startsWith("monitors:")) {
          break;
        }
        
        if (newLine.length() > 0)
          parseNodeValues(newLine, current);
      }
      
      MonitorHostNode value = null;
      // Metric lines are attached to the latest host, which is still null if a metric line comes
      // before any "monitor=" line.
      while ((newLine = br.readLine()) != null) {
        if (newLine.startsWith("monitor=")) {
          value = parseMonitor(newLine);
          continue;
        } else if (newLine.startsWith("medias:")) {
          break;
        }
        
        if (newLine.length() > 0)
          parseMonitorValues(newLine, value);
      }
      
      // 快速重载只需要监控数据, 不加载媒体和阈值
      if (!quick) {
        StatsNode media = null;
        while ((newLine = br.readLine()) != null) {
          if (newLine.startsWith("media=")) {
            media = parseMedia(newLine);
            continue;
          } else if (newLine.startsWith("threshold:")) {
            break;
          }
          
          if (newLine.length() > 0)
            parseMediaValues(newLine, media);
        }
        
        // Every non-empty line after "threshold:" up to the end is handed to RunThresholdStore.
        while ((newLine = br.readLine()) != null) {
          if (newLine.length() > 0)
            RunThresholdStore.read(newLine, ToolConfig.analyserFrame.monitorTree);
        }
      }
      
      br.close();
      
      // The root is always marked editable. With a single child it also takes that child's
      // settings object, and the child becomes editable.
      context.root.editable = true;
      // 只有一个子节点时, 根节点使用该子节点的设置
      if (context.root.getChildCount() == 1) {
        SettingNode child = (SettingNode) context.root.getChildAt(0);
        context.root.info = child.info;
        child.editable = true;
      }
      return true;
    } catch (Exception ex) {
      AnalysisLog.error(logTag(), "", ex);
    }
    
    return false;
  }
  
  // 在切换报告文件时, 尝试看看是否需要展开左侧项目树
  public void loadExpand() {
    // expand.txt is optional. A line starting with "area:" that contains "true" sets the flag;
    // nothing here ever clears it, so a value set earlier in run() also stays.
    try {
      File summary = new File(filePath);
      File expand = new File(summary.getParentFile() + File.separator + "expand.txt");
      if (!expand.exists())
        return;
      
      FileInputStream fis = new FileInputStream(expand);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));
      String newLine = null;
      while ((newLine = br.readLine()) != null) {
        if (newLine.startsWith("area:") && newLine.indexOf("true") > 0) {
          AreaTaskDialog.areaTaskChecked = true;
        }
      }
      
      fis.close();
      br.close();
    } catch (Exception ex) {
      AnalysisLog.error(logTag(), "", ex);
    }
  }
  
  /**
   * Tag passed to AnalysisLog.error for every failure logged by this class.
   */
  public String logTag() {
    return "PET22";
  }

}
