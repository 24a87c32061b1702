/*
 * Reads the script and agent index files that sit beside the log, turns them into the shared
 * lookup maps of MonitorState, and then builds, loads or orders the run summary held in that same
 * static state. prepare must run before doAnalysis, because it fills byteCounterLock and
 * indexToName, which both branches of doAnalysis iterate. In analysis mode each script's URL and
 * timing data is loaded and a RemoteTaskManager executes; otherwise a gzip-compressed JSON summary
 * file in outputDir is read back when it exists, or built and written when it does not. Both
 * branches end in doOrder, which flattens the maps into the ordered lists streams, tables and
 * flows. fillRanges then clamps each task's percent values against the matching node of the
 * current settings tree.
 */
package telleRa;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;

/**
 * Loads the script and agent index files found beside the log, builds or reloads the summary, and
 * orders it. Results are kept in static fields of MonitorState.
 */
public class LogAnalyzer {
    /**
     * Path of the log file; only its parent directory is used, to find scripter_index_name,
     * agentIndex, itsiteration and webdetailusers.
     */
    String logPath;

    /**
     * outputDir is where the summary file, user print, page config and per-script URL data are
     * read and written.
     */
    public LogAnalyzer(String path, String outputPath) {
        this.logPath = path;
        this.outputDir = outputPath;
    }

    String outputDir = null;
    public int maxCount = 2000;
    /**
     * Only grows, in collectErrors and addErrorEntry; resetState does not reset it.
     */
    public int maxSeriesSize = 0;//错误信息中最大的数据条数
    /**
     * Only grows, in addOver5Entry; resetState does not reset it.
     */
    public int maxDetailSize = 0;//超过5s阶段信息中最大的数据条数
    /**
     * Chooses the branch taken by doAnalysis and is set through setModes.
     */
    boolean analysisMode = false;//数据分析模式下为true
    /**
     * Handed to RemoteTaskManager in the analysis branch of doAnalysis.
     */
    boolean showDetail = false;
    /**
     * Built lazily by isCustomType on its first call and then reused.
     */
    public HashSet<String> knownTypes = null;//已知错误类别，剩下就是用户自定义的类别

    //重置所有数据结构
    public void resetState() {
        try {
            // Clearing running makes the next non-analysis doAnalysis call load the data again
            // instead of returning false.
            MonitorState.running = false;

            MonitorState.sessions.clear();//所有任务信息
            MonitorState.listeners.clear();//网址信息
            MonitorState.enabledFlags.clear();//错误码信息
            MonitorState.fieldsBySession.clear();//任务错误信息
            MonitorState.fieldsBySessionB.clear();//超过5s处理阶段任务信息

            MonitorState.timestamps.clear();//分页索引信息

            MonitorState.totalBytes = 0L;
            MonitorState.lastTotalBytes = 0L;
            MonitorState.paused = false;
            MonitorState.slots = null;

            // streams, tables and flows stay null until doOrder first builds them, so they are
            // cleared only once streams exists.
            if (MonitorState.streams != null) {
                MonitorState.streams.clear();//排序后的任务信息
                MonitorState.tables.clear();//错误信息
                MonitorState.flows.clear();//超过5s处理阶段任务信息排序后存放的
            }
        } catch (Exception e) {
        }
    }

    //设置分析模式及是否显示详细信息
    public void setModes(boolean over, boolean show) {
        analysisMode = over;
        showDetail = show;
    }

    /*//生成所有任务 及分页
     */
    public boolean prepare() {
        // Both counters feed buildFileName. Resetting them here makes the summary name "sum0_0"
        // before LogReader.md5 is applied.
        MonitorState.activeCount = 0;
        // activeCount and readyCount are the two counters that buildFileName appends.
        MonitorState.readyCount = 0;
        boolean ok = true;
        // Script index must be read first. createUrlIndex and doAnalysis both iterate byteCounterLock, which
        // is filled here.
        readScripterIndex();//读取 scripter_index_name 文件中的剧本列表

        // Fills indexToName, which the analysis branch of doAnalysis matches against script
        // display names.
        readAgentIndex();

        // With running false, the next non-analysis doAnalysis call rebuilds the data rather than
        // skipping it.
        MonitorState.running = false;
        MonitorState.loaded = false;

        MonitorState.overTimeout = 5000;//超时5s
        MonitorState.sessions.clear();//所有任务信息
        MonitorState.listeners.clear();//网址信息
        MonitorState.enabledFlags.clear();//错误码信息
        MonitorState.fieldsBySession.clear();//任务错误信息
        MonitorState.fieldsBySessionB.clear();//超过5s处理阶段任务信息
        MonitorState.loadUserPrint(outputDir);
        MonitorState.loadPageConfig(outputDir);
        // The URL index is built only while urlIndexStrings is empty, so later prepare calls reuse the
        // existing maps.
        if (LogWriter.urlIndexStrings.size() == 0) {
            createUrlIndex();
        }
        // listeners was cleared above, so the size check below sees only what the calls between
        // the clear and the check put into it.
        HttpInfoParser ink = new HttpInfoParser(outputDir);
        ink.load();

        // An empty listeners fails prepare only when userPrintFirst is 0. Otherwise prepare always returns true.
        if (MonitorState.userPrintFirst == 0) {
            if (MonitorState.listeners.size() == 0)
                ok = false;
        }

        return ok;
    }

    /*//生成网址索引
     */
    public void createUrlIndex() {

        // Each entry maps a display name to a "name_type" key. For "login_1", lastIndexOf finds
        // the underscore, and "1" parses to 1. The map is then stored under both "1" and
        // "login_1". With no underscore after position 0, or a suffix that does not parse, the
        // numeric key stays "0". Two scripts with the same type share the numeric key, and the
        // later put wins.
        for (Map.Entry<String, String> entry : MonitorState.byteCounterLock.entrySet()) {
            String domainPath = entry.getValue();

            //取最后一个 "_" 之后的数字作为剧本索引
            int index = domainPath.lastIndexOf("_");
            int scripterIndexValue = 0;
            if (index > 0) {
                try {
                    scripterIndexValue = Integer.valueOf(domainPath.substring(index + 1));
                } catch (Exception e) {
                }
            }
            try {

                // The last argument is the record map, passed as null because only the name table
                // is needed here.
                UrlIndexLoader urlDataFile = new UrlIndexLoader(entry.getKey(), entry.getValue(), outputDir, null);

                byte[] data = urlDataFile.readIndexFile();
                HashMap map = urlDataFile.parseNames(data, 0, data.length);
                LogWriter.urlIndexStrings.put(String.valueOf(scripterIndexValue), map);
                LogWriter.urlIndexStrings.put(domainPath, map);
            } catch (Exception e) {
                // A failing script is logged and the loop goes on with the next one.
                AnalysisLog.error(tag(), "void createURL_IndexForZipLog():", e);
            }
        }
    }

    /*//汇总数据分析
     */
    public boolean doAnalysis(JFrame parentFrame, int nMaxSteps, ConcurrentHashMap<String, int[]> _record) {
        if (analysisMode) {
            try {
                //循环执行所有脚本
                for (Map.Entry<String, String> entry : MonitorState.byteCounterLock.entrySet()) {

                    // Each script first builds its URL index with the caller's record map, then
                    // loads its timing file.
                    UrlIndexLoader urlDataFile = new RunUrlIndexLoader(entry.getKey(), entry.getValue(), outputDir, _record);
                    urlDataFile.buildUrlIndex();
                    RunUrlTimeReader errorFile = new RunUrlTimeReader(entry.getKey(), entry.getValue(), outputDir);
                    // When the timing file reports errors, embed URLs are loaded for each agent
                    // type whose id is a prefix of the script's display name. For example,
                    // "login-home" matches indexToName entry 3 → "login", so type 3 is loaded.
                    boolean hasError = errorFile.load();
                    if (hasError) {
                        for (Map.Entry<Integer, String> entrys : MonitorState.indexToName.entrySet()) {
                            if (entry.getKey().startsWith(entrys.getValue())) {

                                int type = entrys.getKey();
                                RunEmbedUrlLoader iid = new RunEmbedUrlLoader(type, outputDir);
                                iid.loadEmbedUrls();

                            }
                        }

                    }
                }
            } catch (Exception e) {
                AnalysisLog.error(tag(), "void doAnalysis():", e);
            }

            // The try wraps the whole loop, so an exception ends it for the remaining scripts, yet
            // loaded is still set and the task manager still runs.
            MonitorState.loaded = true;

            MonitorState.rootNode = new RemoteTaskManager(parentFrame, logPath, showDetail);

            MonitorState.rootNode.execute();

            doOrder();

            return true;

        } else {

            MonitorState.loaded = false;

            // Data is loaded only once until resetState or prepare clears running. If it is already
            // loaded, this returns false.
            if (!MonitorState.running)//表示数据没被加载
            {
                MonitorState.timestamps.clear();
                MonitorState.totalBytes = 0L;
                MonitorState.lastTotalBytes = 0L;
                MonitorState.paused = false;

                // After prepare both counters are 0, so the name is the md5 result of "sum0_0".
                String fn = buildFileName();
                File file_index = new File(outputDir + "/" + fn);

                CyclicBarrier b = null;
                // A barrier is created only when exactly one script is listed; otherwise each
                // summary receives null.
                if (MonitorState.byteCounterLock.size() == 1)
                    b = new CyclicBarrier(MonitorState.byteCounterLock.size());

                MonitorState.slots = null;
                // One slot per script, filled in the same iteration order as byteCounterLock.
                MonitorState.slots = new RunWebDetailSummary[MonitorState.byteCounterLock.size()];
                int ix = 0;
                for (Map.Entry<String, String> entry : MonitorState.byteCounterLock.entrySet()) {
                    // The last argument tells each summary whether a summary file already exists.
                    MonitorState.slots[ix] = new RunWebDetailSummary(entry.getKey(), entry.getValue(), outputDir, b, nMaxSteps, _record, file_index.exists());

                    // lastTotalBytes was zeroed above so the totals from this load are not added to a
                    // previous one.
                    MonitorState.lastTotalBytes += MonitorState.slots[ix].getFileLength();

                    ix++;
                }

                if (MonitorState.lastTotalBytes < 0L) {

                }

                // Because the dialog is modal, setVisible blocks this thread until the dialog is
                // closed, so the load or build below runs only after that.
                LogReaderProgressDialog processDlg = new LogReaderProgressDialog(null);
                processDlg.setModal(true);

                MonitorState.centerWindow(parentFrame, processDlg, processDlg.getWidth(), processDlg.getHeight());
                processDlg.setVisible(true);
                if (file_index.exists()) {
                    //已有汇总文件时直接解压加载
                    try {
                        // The whole file is read into memory and decompressed into out_s. The
                        // buffer's size only sets how many bytes each read may return.
                        byte[] resultBuff = ByteFileUtil.readFile(file_index.getAbsolutePath());
                        ByteArrayOutputStream out_s = new ByteArrayOutputStream();

                        GZIPInputStream zin = new GZIPInputStream(new ByteArrayInputStream(resultBuff));

                        byte[] inout = new byte[resultBuff.length];

                        int nlen = 0;
                        while ((nlen = zin.read(inout)) != -1) {
                            out_s.write(inout, 0, nlen);
                        }

                        // 得到解压后的数据
                        inout = out_s.toByteArray();

                        String result = new String(inout, "utf-8");

                        // The six maps are replaced by the parsed objects. On any exception the
                        // failure is logged and the maps keep their current contents.
                        CrawlState bean = JSON.parseObject(result, CrawlState.class);
                        MonitorState.enabledFlags = bean.getErrorCode();
                        MonitorState.fieldsBySessionB = bean.getOver5();
                        MonitorState.sessions = bean.getTask();
                        MonitorState.fieldsBySession = bean.getTask_error();
                        MonitorState.listeners = bean.getUrls();
                        MonitorState.timestamps = bean.getPageOffset();

                    } catch (Exception e) {
                        AnalysisLog.error(tag(), "public void doAnalysis():1: ", e);
                    }
                } else {
                    // No summary file exists yet, so percentiles are computed for every task and
                    // every URL statistic before the maps are serialized.
                    for (Map.Entry<String, TranTaskStats> entry1 : MonitorState.sessions.entrySet()) {
                        ((TranTaskStats) entry1.getValue()).computePercentiles();
                    }
                    for (Map.Entry<String, ArrayList<TaskStatistics>> entry2 : MonitorState.listeners.entrySet()) {
                        ArrayList<TaskStatistics> o1 = entry2.getValue();
                        int arrLength = o1.size();
                        for (int j = 0; j < arrLength; j++) {
                            o1.get(j).computePercentiles();
                        }
                    }
                    byte[] data = toBytes();
                    // toBytes returns null only when the JSON step fails, and then no file is
                    // written. Once written, a later call with the same counters finds the file
                    // and takes the branch above.
                    if (data != null)
                        ByteFileUtil.writeFile(outputDir + "/" + fn, data);
                }

                // running becomes true only when paused is still false. While running stays true, later
                // non-analysis calls skip loading and return false.
                if (!MonitorState.paused)
                {
                    MonitorState.running = true;
                }

                // Area tasks are merged before ordering, so doOrder sees the merged sessions.
                AreaTaskMerger counterHeader = new AreaTaskMerger();
                counterHeader.mergeAreaTask();
                doOrder();
                return true;
            }
        }

        return false;//未执行分析
    }

    /*//将所有任务信息排序，并收集错误信息及超过5s阶段信息
     */
    public void doOrder() {
        // The three steps run in order, and an exception in one skips those after it. sortTasks
        // also calls fillRanges, which reads the settings tree.
        try {
            sortTasks();
            collectErrors();
            sortOver5Summary();
        } catch (Exception e) {
            AnalysisLog.error(tag(), "public void doOrder(): ", e);
        }
    }

    /**
     * Builds streams as all type-0 roots, then the type-2, type-1 and type-3 entries under each
     * root. Within each type, children are grouped in root order. Example: roots A and B, with
     * "A-x" type 2, "B-y" type 1 and "A-z" type 3, gives [A, B, A-x, B-y, A-z]. Entries of other
     * types, or with no matching root, are left out. Each bean's name is set to its session key.
     */
    public void sortTasks() {
        TranTaskStats bean;
        if (MonitorState.streams != null)
            MonitorState.streams.clear();

        // Clearing first also empties the previous list object for any holder of it, and then a
        // new list replaces it.
        MonitorState.streams = new ArrayList<TranTaskStats>(MonitorState.sessions.size());

        //提取每一个场景首地址
        for (Map.Entry<String, TranTaskStats> entry : MonitorState.sessions.entrySet()) {
            bean = entry.getValue();

            if (bean.type == 0) {
                bean.name = entry.getKey();
                MonitorState.streams.add(bean);

            } else {
                continue;
            }
        }
        // lenCnt is fixed before the loops, so they visit only the roots and not the children
        // appended after them.
        int lenCnt = MonitorState.streams.size();
        //依次追加各场景下类型为 2、1、3 的任务
        for (int i = 0; i < lenCnt; i++) {
            String temp = MonitorState.streams.get(i).name;

            for (Map.Entry<String, TranTaskStats> entry : MonitorState.sessions.entrySet()) {
                bean = entry.getValue();

                if (bean.type == 2) {
                    // Matching on the root name plus "-" keeps root "A" from claiming "AB-x".
                    if (entry.getKey().startsWith(temp + "-")) {
                        bean.name = entry.getKey();
                        MonitorState.streams.add(bean);
                    }
                } else {
                    continue;
                }
            }
        }
        for (int i = 0; i < lenCnt; i++) {
            String temp = MonitorState.streams.get(i).name;

            for (Map.Entry<String, TranTaskStats> entry : MonitorState.sessions.entrySet()) {
                bean = entry.getValue();

                if (bean.type == 1) {
                    if (entry.getKey().startsWith(temp + "-")) {
                        bean.name = entry.getKey();
                        MonitorState.streams.add(bean);
                    }
                } else {
                    continue;
                }
            }
        }
        for (int i = 0; i < lenCnt; i++) {
            String temp = MonitorState.streams.get(i).name;

            for (Map.Entry<String, TranTaskStats> entry : MonitorState.sessions.entrySet()) {
                bean = entry.getValue();

                if (bean.type == 3) {
                    if (entry.getKey().startsWith(temp + "-")) {
                        bean.name = entry.getKey();
                        MonitorState.streams.add(bean);
                    }
                } else {
                    continue;
                }
            }
        }

        // Range values from the settings tree are applied to the ordered list.
        fillRanges(MonitorState.streams);

    }

    /*//收集错误信息
     */
    public void collectErrors() {
        // For each task, custom error types are added first, in HashMap iteration order, and then
        // the known types in the fixed order below. Every entry therefore appears at most once per
        // task in tables.
        if (MonitorState.tables != null) {
            MonitorState.tables.clear();
        }
        MonitorState.tables = new ArrayList<StatResult>();
        for (Map.Entry<String, HashMap<String, StatResult>> entry : MonitorState.fieldsBySession.entrySet()) {
            HashMap<String, StatResult> errors = entry.getValue();
            //先收集自定义错误类型
            for (Map.Entry<String, StatResult> entry1 : errors.entrySet()) {
                String type = entry1.getKey();
                if (isCustomType(type)) {
                    StatResult error = entry1.getValue();
                    // Custom types use their raw key as the display name, while known types get
                    // their text from errorKeyName.
                    error.displayName = entry1.getKey();
                    error.taskDes = entry.getKey();
                    error.sortAgentList();
                    if (error.agentTotalNumberList != null)
                        if (error.agentTotalNumberList.size() > maxSeriesSize)
                            maxSeriesSize = error.agentTotalNumberList.size();
                    MonitorState.tables.add(error);
                }
            }

            //再按固定顺序收集已知错误类型
            addErrorEntry("tcpSyn", errors, entry.getKey());
            addErrorEntry("time", errors, entry.getKey());
            addErrorEntry("tcp", errors, entry.getKey());
            addErrorEntry("asset", errors, entry.getKey());
            addErrorEntry("callJava", errors, entry.getKey());

            addErrorEntry("dns", errors, entry.getKey());
            addErrorEntry("file", errors, entry.getKey());
            addErrorEntry("serverTcp", errors, entry.getKey());
            addErrorEntry("tls", errors, entry.getKey());
        }
    }

    /*//读取剧本索引信息
     */
    public void readScripterIndex() {
        // All four maps are cleared first, so a missing index file leaves them empty.
        MonitorState.byteCounterLock.clear();
        MonitorState.nameToCode.clear();
        MonitorState.sessionCache.clear();
        MonitorState.sessionCacheById.clear();
        MonitorState.currentKey = null;//第一个脚本名

        try {

            HashSet<String> set = new HashSet<String>();
            HashMap<String, String> keyMap = new HashMap<String, String>();
            File dirFile = new File(logPath);
            String pathname = dirFile.getParent() + File.separator + "scripter_index_name";

            File fileDir = new File(pathname);
            if (!fileDir.exists())
                return;//脚本列表结构文件未生成

            // Example record: name length 5 and name "login", type 1, extra length 0, then index
            // 7. This gives keyMap "login_1" → "login" and nameToCode "login_1" → 7.
            byte[] resultBuff = ByteFileUtil.getDataFromFile(fileDir.getAbsolutePath(), 0);
            int offset = 0;
            //每条记录：2字节名称长度+名称，1字节类型，2字节附加名长度+附加名，2字节索引
            while (offset < resultBuff.length) {
                int len = ByteFileUtil.getValue(resultBuff, offset, 2);
                offset += 2;
                String name = new String(resultBuff, offset, len, "utf-8");
                set.add(name);
                String key = null;
                offset += len;

                int type = resultBuff[offset++] & 0xFF;
                len = ByteFileUtil.getValue(resultBuff, offset, 2);
                offset += 2;
                if (len > 0) {
                    key = new String(resultBuff, offset, len, "utf-8");
                    offset += len;
                    // With an extra name "home", the same record maps "login_1" → "login-home".
                    keyMap.put(name + "_" + type, name + "-" + key);
                } else
                    keyMap.put(name + "_" + type, name);


                int tempIndex = ByteFileUtil.getValue(resultBuff, offset, 2);
                offset += 2;
                MonitorState.nameToCode.put(name + "_" + type, tempIndex);
            }
            for (String key : set)//是否存在全局ID
            {
                // A name with no type-1 record also gets a type-0 entry under its bare name. For
                // example, "login" with only a type-2 record adds "login_0" → "login". nameToCode
                // has no "login_0", so that display name later stores a null index.
                String key_name = keyMap.get(key + "_" + 1);
                if (key_name == null)
                    keyMap.put(key + "_" + 0, key);
            }

            // byteCounterLock is keyed by display name. Two keys that build the same display name collapse
            // into one entry.
            for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                ((HashMap<String, String>) MonitorState.byteCounterLock).put(entry.getValue(), entry.getKey());

                // currentKey is the first display name in HashMap iteration order, not the first
                // one in the file.
                if (MonitorState.currentKey == null)
                    MonitorState.currentKey = entry.getValue();

                // nameToCode ends up holding both "name_type" keys and display-name keys in the
                // same map.
                Integer domainIndex = MonitorState.nameToCode.get(entry.getKey());
                ((HashMap<String, Integer>) MonitorState.nameToCode).put(entry.getValue(), domainIndex);

            }
        } catch (Exception e) {
            AnalysisLog.error(tag(), "public void readTask_ScripterIndex(): ", e);
        }
    }

    /**
     * Known keys map to resource bundle text and "dns" to a fixed label. Any other key, including
     * "callJava", is returned unchanged.
     */
    public static String errorKeyName(String key) {
        if (key.equals("time"))
            return Resources.bundle.getString("errorKeyTime");
        else if (key.equals("tcp"))
            return Resources.bundle.getString("errorKeyTCP");
        else if (key.equals("asset"))
            return Resources.bundle.getString("errorKeyAsset");
        else if (key.equals("file"))
            return Resources.bundle.getString("errorKeyFile");
        else if (key.equals("tls"))
            return Resources.bundle.getString("errorKeyTLS");
        else if (key.equals("tcpSyn"))
            return Resources.bundle.getString("errorKeyTCPSyn");

        else if (key.equals("dns"))
            return "DNS";
        else if (key.equals("serverTcp"))
            return Resources.bundle.getString("errorKeyServerTcp");
        else
            return key;
    }

    /**
     * A missing key adds nothing. Otherwise the entry is sorted, labelled with its display text
     * and task, counted toward maxSeriesSize and appended.
     */
    public void addErrorEntry(String key, HashMap<String, StatResult> errors, String id) {
        StatResult error = errors.get(key);
        if (error != null) {
            error.sortAgentList();
            error.displayName = errorKeyName(key);
            error.taskDes = id;
            if (error.agentTotalNumberList != null)
                if (error.agentTotalNumberList.size() > maxSeriesSize)
                    maxSeriesSize = error.agentTotalNumberList.size();
            MonitorState.tables.add(error);
        }
    }

    //已知以外类别为自定义错误类型
    public boolean isCustomType(String type) {
        // The nine known types are the same ones collectErrors passes to addErrorEntry, so no
        // error type is collected twice.
        if (knownTypes == null) {
            knownTypes = new HashSet<>();
            knownTypes.add("time");
            knownTypes.add("tcp");
            knownTypes.add("asset");
            knownTypes.add("file");
            knownTypes.add("serverTcp");
            knownTypes.add("tcpSyn");
            knownTypes.add("tls");
            knownTypes.add("dns");
            knownTypes.add("callJava");

        }
        if (knownTypes.contains(type)) {
            return false;
        } else {
            return true;
        }
    }

    //超过5s阶段任务信息排序
    public void sortOver5Summary() {
        // For each task, the stage whose key equals the task key goes first, followed by the other
        // non-null stages in map order. Example: task "A" with stages {"A": s1, "A-x": s2} gives
        // s1 then s2.
        if (MonitorState.flows != null) {
            MonitorState.flows.clear();
        }
        MonitorState.flows = new ArrayList<TaskStat>();

        for (Map.Entry<String, HashMap<String, TaskStat>> entry : MonitorState.fieldsBySessionB.entrySet()) {
            HashMap<String, TaskStat> flow = entry.getValue();
            if (flow.get(entry.getKey()) != null)//与外层同名的条目排在最前
            {
                addOver5Entry(flow.get(entry.getKey()), entry.getKey(), entry.getKey());
            }
            // An exception inside one task's loop is logged, and the next task is still processed.
            try {
                for (Map.Entry<String, TaskStat> entryStage : flow.entrySet()) {
                    if (entryStage.getValue() != null && !entryStage.getKey().equals(entry.getKey())) {
                        addOver5Entry(entryStage.getValue(), entry.getKey(), entryStage.getKey());
                    }
                }
            } catch (Exception e) {

                AnalysisLog.error(tag(), "public void doOver5SummaryInOrder(): ", e);
            }
        }
    }

    /**
     * Labels the stage with its name and owning task, sorts it, updates maxDetailSize and appends
     * it to flows.
     */
    public void addOver5Entry(TaskStat flow, String id, String current) {
        flow.displayName = current;
        flow.taskDes = id;
        flow.sortList();
        if (flow.agentTotalNumberList != null) {
            if (flow.agentTotalNumberList.size() > maxDetailSize) {
                maxDetailSize = flow.agentTotalNumberList.size();
            }
        }

        MonitorState.flows.add(flow);
    }

    //读取记录 agent种类名 并设置索引编号
    public void readAgentIndex() {
        // The maps and the length counter are reset first, so a missing agentIndex file leaves
        // them empty.
        MonitorState.codeToName.clear();
        MonitorState.labelToIndex.clear();
        MonitorState.pendingCount = 0;
        MonitorState.indexToName.clear();
        MonitorState.labelToCode.clear();

        try {
            File dirFile = new File(logPath);
            String pathname = dirFile.getParent() + File.separator + "agentIndex";
            File fileDir = new File(pathname);
            if (!fileDir.exists())
                return;//agent列表文件未生成

            byte[] resultBuff = ByteFileUtil.getDataFromFile(fileDir.getAbsolutePath(), 0);
            int offset = 0;
            //每条记录：1字节长度+id，1字节长度+名称，2字节类型
            while (offset < resultBuff.length) {
                // Length prefixes are one byte, masked to 0–255, so an id or name holds at most
                // 255 UTF-8 bytes.
                int len = resultBuff[offset++] & 0xFF;
                String id = new String(resultBuff, offset, len, "utf-8");
                offset += len;

                len = resultBuff[offset++] & 0xFF;
                String name = new String(resultBuff, offset, len, "utf-8");
                offset += len;
                int type = ByteFileUtil.getValue(resultBuff, offset, 2);
                offset += 2;

                // A repeated type replaces the earlier id and name. labelToCode still counts every record
                // for each id.
                MonitorState.indexToName.put(type, id);

                // The length compared is the name's UTF-8 byte count, not its character count.
                if (len > MonitorState.pendingCount)
                    MonitorState.pendingCount = len;//最长的名称长度

                MonitorState.codeToName.put(type, name);
                MonitorState.labelToIndex.put(name, type);

                // Counts the records seen for each id. For example, id "a" appearing in two
                // records ends at 2.
                Integer count = MonitorState.labelToCode.get(id);
                if (count == null)
                    MonitorState.labelToCode.put(id, 1);
                else
                    MonitorState.labelToCode.put(id, ++count);
            }
        } catch (Exception e) {
            AnalysisLog.error(tag(), "public void readTask_AgentIndex(): ", e);
        }
    }

    /**
     * Produces "sum" plus activeCount, "_" and readyCount, such as "sum0_0", and returns it passed
     * through LogReader.md5.
     */
    public String buildFileName() {
        StringBuilder sb = new StringBuilder(40);
        sb.append("sum");
        sb.append(MonitorState.activeCount).append("_").append(MonitorState.readyCount);

        return LogReader.md5(sb.toString());
    }

    //汇总信息序列化为 gzip 压缩的 JSON
    public byte[] toBytes() {

        // When no exception occurs, the result is the gzip of the UTF-8 JSON. After an exception,
        // data is returned: null if JSON encoding failed, or the uncompressed JSON if compression
        // failed.
        byte[] data = null;

        try {
            CrawlState bean = new CrawlState();
            bean.setErrorCode(MonitorState.enabledFlags);
            bean.setOver5(MonitorState.fieldsBySessionB);
            bean.setTask(MonitorState.sessions);
            bean.setTask_error(MonitorState.fieldsBySession);
            bean.setUrls(MonitorState.listeners);
            bean.setPageOffset(MonitorState.timestamps);

            data = JSON.toJSONString(bean).getBytes("utf-8");

            ByteArrayOutputStream out_s = new ByteArrayOutputStream();

            // finish writes the gzip trailer into out_s; without it the returned bytes would not
            // decompress completely.
            GZIPOutputStream zout_= new GZIPOutputStream(out_s);
            zout_.write( data);
            zout_.finish();
            byte[] newBytes = out_s.toByteArray();
            out_s.close();

            return newBytes;
        } catch (Exception e) {
            AnalysisLog.error(tag(), "public void toController(): ", e);
        }
        return data;
    }

    //各类型执行任务范围初始
    public void fillRanges(ArrayList<TranTaskStats> alT) {
        // Unless savedUsers is "1", this writes "1" to webdetailusers beside the log and returns
        // without touching any range.
        if (!("1".equals(WebDetailDialog.savedUsers))) {
            File dirFile = new File(logPath);
            String pathname = dirFile.getParent() + "/webdetailusers";
            ByteFileUtil.writeFile(pathname, "1".getBytes());
            return;
        }

        try {
            // When the iteration marker file exists, type 0 and type 1 beans are skipped, while
            // types 2 and 3 are always processed.
            boolean hasIteration = hasIteration();

            SettingNode root;
            root = LicenseChecker.currentShell.taskTree.root;

            int sizeT = alT.size();
            TranTaskStats febean;
            String temp;
            for (int i = 0; i < sizeT; i++) {
                febean = alT.get(i);
                if (febean.type == 0 && !hasIteration)
                {
                    SettingNode controler;
                    // Scans root's first node and then its siblings, comparing each node's user
                    // object with the bean's name.
                    controler = (SettingNode) root.getNextNode();
                    while (true) {
                        if (controler == null)
                            break;
                        temp = (String) controler.getUserObject();

                        if (febean.name.equals(temp)) {
                            // Type 0 takes its maximum, minimum, average and percent slots
                            // straight from the node's whole-transaction statistic, and then
                            // clamps them to that range.
                            Statistic currentListFill = controler.state.secondary.wholeTran;
                            febean.maxTime = currentListFill.getRoundedValue(true);
                            febean.minTime = currentListFill.getRoundedValue(false);
                            febean.tag = (int) currentListFill.getAverage();
                            applyRange(febean, currentListFill, "AllAgent");

                            clampRange(febean, currentListFill.getRoundedValue(true), currentListFill.getRoundedValue(false));

                            break;
                        }
                        controler = (SettingNode) controler.getNextSibling();
                    }

                } else if (febean.type == 1 && !hasIteration) {
                    SettingNode controler;
                    controler = (SettingNode) root.getNextNode();
                    while (true) {
                        if (controler == null)
                            break;
                        temp = (String) controler.getUserObject();

                        if (febean.name.startsWith(temp + "-")) {
                            // Type 1 and 3 entries only widen the bean's range: maxTime keeps the
                            // smaller value, minTime the larger.
                            if (febean.maxTime > controler.state.secondary.wholeTran.getRoundedValue(true))
                                febean.maxTime = controler.state.secondary.wholeTran.getRoundedValue(true);
                            if (febean.minTime < controler.state.secondary.wholeTran.getRoundedValue(false))
                                febean.minTime = controler.state.secondary.wholeTran.getRoundedValue(false);

                            clampRange(febean, controler.state.secondary.wholeTran.getRoundedValue(true), controler.state.secondary.wholeTran.getRoundedValue(false));
                            break;
                        }
                        controler = (SettingNode) controler.getNextSibling();
                    }
                } else if (febean.type == 2) {
                    SettingNode controler;
                    controler = (SettingNode) root.getNextNode();
                    while (true) {
                        if (controler == null)
                            break;
                        temp = (String) controler.getUserObject();
                        if (febean.name.startsWith(temp + "-")) {
                            // channels and tokenArray are indexed in parallel. "A-x" with
                            // tokenArray[1] = "x" uses channels[1]. The outer break stops at the
                            // first matching root even when no channel matches.
                            for (int s = 0; s < controler.state.channels.length; s++) {

                                if (febean.name.endsWith("-" + controler.info.tokenArray[s])) {
                                    febean.maxTime = controler.state.channels[s].third.getRoundedValue(true);
                                    febean.minTime = controler.state.channels[s].third.getRoundedValue(false);
                                    febean.tag = (int) controler.state.channels[s].third.getAverage();
                                    applyRange(febean, controler.state.channels[s].third, "AllAgent");

                                    clampRange(febean, controler.state.channels[s].third.getRoundedValue(true), controler.state.channels[s].third.getRoundedValue(false));

                                    break;
                                }

                            }
                            break;
                        }
                        controler = (SettingNode) controler.getNextSibling();
                    }

                } else if (febean.type == 3) {
                    SettingNode controler;
                    controler = (SettingNode) root.getNextNode();
                    while (true) {
                        if (controler == null)
                            break;
                        temp = (String) controler.getUserObject();

                        if (febean.name.startsWith(temp + "-")) {
                            for (int s = 0; s < controler.state.channels.length; s++) {

                                if (febean.name.endsWith("-" + controler.info.tokenArray[s])) {
                                    // Like type 1, but uses the channel statistic, and only
                                    // narrows the values already set.
                                    if (febean.maxTime > controler.state.channels[s].third.getRoundedValue(true))
                                        febean.maxTime = controler.state.channels[s].third.getRoundedValue(true);
                                    if (febean.minTime < controler.state.channels[s].third.getRoundedValue(false))
                                        febean.minTime = controler.state.channels[s].third.getRoundedValue(false);

                                    clampRange(febean, controler.state.channels[s].third.getRoundedValue(true), controler.state.channels[s].third.getRoundedValue(false));

                                    break;
                                }

                            }
                            break;
                        }
                        controler = (SettingNode) controler.getNextSibling();
                    }
                }
            }
        } catch (Exception ep) {
            // An exception ends the walk, so beans later in the list keep their current values.
            AnalysisLog.error("", "", ep);

        }
    }

    /**
     * Each value above rangeBequestFrom is lowered to it, and each value below rangeBequestTo is
     * raised to it. If from is below to, the second check wins. Nothing changes when
     * LicenseChecker.port7080Mode is set.
     */
    public void clampRange(TranTaskStats febean, int rangeBequestFrom, int rangeBequestTo) {
        if (febean.percent != null) {
            if (!LicenseChecker.port7080Mode)
                for (int i = 0; i < febean.percent.length; i++) {
                    // Example with from 900 and to 100: a value of 1200 becomes 900, a value of 50
                    // becomes 100, and 500 stays 500.
                    if (febean.percent[i] > rangeBequestFrom) {
                        febean.percent[i] = rangeBequestFrom;
                    }
                    if (febean.percent[i] < rangeBequestTo) {
                        febean.percent[i] = rangeBequestTo;
                    }
                }
        }
    }


    /**
     * Returns true only when an itsiteration file exists beside the log.
     */
    public boolean hasIteration() {
        try {

            File dirFile = new File(logPath);
            String pathname = dirFile.getParent() + File.separator + "itsiteration";

            File fileDir = new File(pathname);
            if (!fileDir.exists())
                return false;
        } catch (Exception eq) {
            return false;
        }

        return true;
    }

    /**
     * If browserName is absent, the first entry in map iteration order is used. percent needs at least
     * 4 slots, or 2 when LicenseChecker.port7080Mode is set.
     */
    public void applyRange(TranTaskStats febean, Statistic fillList, String browserName) {
        if (fillList.agentStats != null) {
            TimeStats v = fillList.agentStats.get(browserName);
            if (v == null) {
                //找不到指定的浏览器时取第一个
                for (Map.Entry<String, TimeStats> entry : fillList.agentStats.entrySet()) {
                    v = entry.getValue();
                    break;
                }
            }
            if (v == null)
                return;

            // percent[0] is overwritten only when startTime is positive; otherwise it keeps its
            // previous value. The long values are cast to int.
            if (v.startTime > 0l) {
                febean.percent[0] = (int) v.startTime;
            }

            febean.percent[1] = (int) v.endTime;
            if (LicenseChecker.port7080Mode)
                return;

            febean.percent[2] = (int) v.lastTime;

            febean.percent[3] = (int) v.costTime;

            // Caps percent[0] at percent[1]. For example, 300 and 200 become 200 and 200.
            if (febean.percent[0] > febean.percent[1]) {
                febean.percent[0] = febean.percent[1];
            }
        }
    }

    /**
     * Constant tag passed to every AnalysisLog.error call in this class except the one in
     * fillRanges, which passes an empty string.
     */
    public String tag() {
        return "PET123";
    }
}
