package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class RemoteTaskManager  {
    public int activeCount = 0;
    public String filePath;
    public boolean isRemote;
    public boolean running = true;
    JFrame owner;
    public int type = 0;
    /**
     * -1 starts every agent; any other value starts only the agent with that index.
     */
    int targetIndex = -1;
    ArrayList<RemoteRunner> workers = new ArrayList();
    byte[] baseBytes = null;
    public ArrayList<FragmentSample> items = null;
    public ArrayList<FragmentSample> altItems = null;

    public ArrayList<TimeSums> taskItems = null;
    public ArrayList<TimeSums> altTaskItems = null;
    public SampleStats summary;

    
    String keyword = null;
    public ArrayList<SampleCounters> pageEntries = null;
    /**
     * -1 means no page; fileSuffix then leaves the page number out.
     */
    public int page = -1;
    public HashMap<Integer, SampleCounters> pageMap = null;
    public long totalSize = 0;

    public ArrayList<TaskStatus> detailEntries;
    public int statMax1 = 0;
    /**
     * Starts at Integer.MAX_VALUE so the first value read replaces it.
     */
    public int statMin1 = 0x7fffffff;
    public int statMax2 = 0;
    public int statMin2 = 0x7fffffff;
    public int statSum = 0;

    public int groupId = 0;
    public long groupSeq = 0;
    public int groupCount = 0;
    public int groupTag;
    public byte[] resultBytes = null;

     public RemoteTaskManager(JFrame att, String path, boolean isR) {
        owner = att;
        filePath = path;
        isRemote = isR;
    }

    /**
     * type picks both the request built in startWorker and the merge in dispatch. keyword filters
     * agents and is part of the marker file name.
     */
    public void setTarget(int type, String keyword, int targetIndex) {
        this.type = type;
        this.keyword = keyword;
        this.targetIndex = targetIndex;
    }

     /**
      * Clears page and detail results but keeps pageMap. The minimums restart at Integer.MAX_VALUE
      * so the first value replaces them. Setting page to -1 also drops the page from fileSuffix.
      */
     public void reset() {
        if (pageEntries != null && pageEntries.size() > 0)
            pageEntries.clear();
        if (detailEntries != null && detailEntries.size() > 0)
            detailEntries.clear();
        totalSize = 0;
        statMax1 = 0;
        statMin1 = 0x7fffffff;
        statMax2 = 0;
        statMin2 = 0x7fffffff;
        statSum = 0;
        page = -1;
    }

    
    public void buildPage(int page) {
        // Clears pageMap and detailEntries but not pageEntries or totalSize, which must already
        // have been filled by buildPageEntries.
        this.page = page;
        if (pageMap != null && pageMap.size() > 0)
            pageMap.clear();
        if (detailEntries != null && detailEntries.size() > 0)
            detailEntries.clear();
        if (pageEntries != null && pageEntries.size() > 0) {
            if (pageMap == null)
                pageMap = new HashMap<>();
            // Page numbers start at 1. With Settings.pageNumber = 100, page 3 asks for items
            // 201..300. end is cut to totalSize, so with totalSize 250 the page becomes 201..250
            // and remain is 50.
            long start = (page - 1) * Settings.pageNumber + 1, end = page * Settings.pageNumber;
            if (end > totalSize)
                end = totalSize;
            long total = 0;
            int remain = (int) (end - start + 1), remain_saved = remain;
            int size = pageEntries.size();
            // Entries are walked in list order and their lengths (totalTime) are added up, so an item
            // number maps to one entry and to one block inside it. An entry that ends before start
            // only adds its length, in the else branch.
            for (int m = 0; m < size && remain > 0; m++) {
                SampleCounters state = pageEntries.get(m);
                if (start <= total + state.totalTime) {
                    ArrayList<Long> arr = state.samples;
                    // samples holds block boundary offsets, so n offsets give n-1 blocks. Each block
                    // holds Settings.pageNumber items, except the last, which holds totalTime % Settings.pageNumber, or a full block
                    // when that is 0.
                    int size2 = arr.size() - 1;
                    for (int n = 0; n < size2 && remain > 0; n++) {
                        long saved = total;
                        if (n == size2 - 1) {
                            if (state.totalTime % Settings.pageNumber == 0)
                                total += Settings.pageNumber;
                            else
                                total += state.totalTime % Settings.pageNumber;
                        } else
                            total += Settings.pageNumber;
                        int seek = 0;
                        if (total >= end) {
                            // seek is set only for the first block taken, and never for entry 0.
                            // With Settings.pageNumber = 100 and 250 items before the block, seek is (100 - 50) %
                            // 100 = 50; with 300 items before it, seek is 0.
                            if (m != 0 && remain == remain_saved)
                                seek = (int) (Settings.pageNumber - saved % Settings.pageNumber)
                                        % Settings.pageNumber;
                            // An entry already in pageMap is extended: its end offset moves to
                            // this block and its count grows, while its start offset and seek stay
                            // as first set.
                            if (pageMap.get(state.threadCount) != null) {
                                state.successCount += remain;
                                state.maxTime = arr.get(n + 1);
                            } else {
                                state.errorCount = seek;
                                state.successCount = remain;
                                state.minTime = arr.get(n);
                                state.maxTime = arr.get(n + 1);
                                pageMap.put(state.threadCount, state);
                            }
                            remain = 0;
                            break;
                        } else if (total >= start) {
                            int len = (int) (total % Settings.pageNumber);
                            if (m != 0 && remain == remain_saved)
                                seek = (int) (Settings.pageNumber - saved % Settings.pageNumber)
                                        % Settings.pageNumber;
                            if (pageMap.get(state.threadCount) != null) {
                                int len_saved = state.successCount;
                                state.successCount = len;
                                state.maxTime = arr.get(n + 1);
                                remain -= len - len_saved;
                            } else {
                                state.errorCount = seek;
                                // An entry's count never exceeds its own length totalTime.
                                if (len > state.totalTime)
                                    len = (int) state.totalTime;
                                state.successCount = len;
                                state.minTime = arr.get(n);
                                state.maxTime = arr.get(n + 1);

                                pageMap.put(state.threadCount, state);
                                remain -= len;
                            }
                        }
                    }
                } else
                    total += state.totalTime;
            }
        }
    }

    public void setBaseBytes(byte[] baseBytes) {
        this.baseBytes = baseBytes;
    }
 
    /**
     * Starts workers, waits for the active count to reach 0, writes the finish marker when every
     * worker returned data, then merges by type. The caller is blocked throughout.
     */
    public void execute() {
        this.running = true;
        // Workers from a previous run are dropped so dispatch sees only this run's results.
        workers.clear();
        File f = new File(filePath);
        if (isRemote) {
            scanTree(filePath);
            // showProgressDialog opens a modal dialog, so this call returns only after the dialog
            // closes.
            showProgressDialog();
        } else {
            loadAgentSockets();
            // A local run shows no dialog when the finish marker for this request already exists.
            if (!new File(f.getParent() + "/" + "remoteFinish" + fileSuffix()).exists())
                showProgressDialog();
        }
        try {
            // Polls every 100 ms through the synchronized getActive.
            while (this.getActive() != 0)
                Thread.sleep(100);
            running = false;
        } catch (Exception ex) {
        }
 
        this.isAllFinish();
        this.dispatch();
    }

    /**
     * Each type reads worker results in its own layout, so the type must match the request built
     * in startWorker. Types 9 and 19 keep only the first worker's bytes. Any unlisted type merges
     * nothing.
     */
    public void dispatch() {
        if (type == 0) {
            mergeResults();
            new AreaTaskMerger().mergeAreaTask();
        } else if (type == 1 || type == 2 || type == 3)
            buildItems();
        else if (type == 4 || type == 5)
            buildMergedItems();
        else if (type == 6 || type == 16)
            buildTaskItems();
        else if (type == 7)
            buildPageEntries();
        else if (type == 8)
            buildDetailEntries();
        else if ((type == 9 || type == 19) && workers.size() > 0)
            resultBytes = workers.get(0).resultBytes;
    }
 
    /**
     * Type 0 merge into the shared maps on Settings. The maps are cleared first so nothing
     * from an earlier run remains. The first worker's value for a key is stored as is and later
     * ones are folded into it, so that object changes in place.
     */
    public void mergeResults() {
        Settings.analysisDone = false;
        Settings.itemsByName.clear();
        Settings.listsByName.clear();
        Settings.flagsByName.clear();
        Settings.configsByName.clear();
        Settings.rulesByName.clear();
        int size = workers.size();
        for (int m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.result != null) {
                if (worker.result.getTask() != null && worker.result.getTask().size() > 0) {
                    for (Map.Entry<String, TranTaskStats> entry : worker.result.getTask().entrySet()) {
                        String key = entry.getKey();
                        TranTaskStats ts2 = entry.getValue();
                        TranTaskStats ts1 = Settings.itemsByName.get(key);
                        if (ts1 == null)
                            Settings.itemsByName.put(key, ts2);
                        else {
                            ts1.merge(ts2);
                            ts1.computePercentiles();
                        }
                    }
                }
                if (worker.result.getErrorCode() != null && worker.result.getErrorCode().size() > 0) {
                    for (Map.Entry<String, Boolean> entry : worker.result.getErrorCode().entrySet()) {
                        String key = entry.getKey();
                        // Only the key matters here; every stored value is true.
                        Settings.flagsByName.put(key, true);
                    }
                }
                if (worker.result.getUrls() != null && worker.result.getUrls().size() > 0) {
                    for (Map.Entry<String, ArrayList<TaskStatistics>> entry : worker.result.getUrls().entrySet()) {
                        String key = entry.getKey();
                        ArrayList<TaskStatistics> arr2 = entry.getValue();
                        ArrayList<TaskStatistics> arr1 = Settings.listsByName.get(key);
                        if (arr1 == null)
                            Settings.listsByName.put(key, arr2);
                        else {
                            int size1 = arr2.size();
                            for (int m1 = 0; m1 < size1; m1++) {
                                TaskStatistics ts2 = arr2.get(m1);
                                boolean found = false;
                                int size2 = arr1.size();
                                for (int m2 = 0; m2 < size2; m2++) {
                                    TaskStatistics ts3 = arr1.get(m2);
                                    // Entries are matched by getIndex(). An index not yet present
                                    // is appended to the stored list, which is the first worker's
                                    // own list. The cost grows with the product of both list
                                    // sizes.
                                    if (ts2.getIndex() == ts3.getIndex()) {
                                        ts3.merge(ts2);
                                        ts3.computePercentiles();
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found)
                                    arr1.add(ts2);
                            }

                        }
                    }
                }
                if (worker.result.getTask_error() != null && worker.result.getTask_error().size() > 0) {
                    for (Map.Entry<String, HashMap<String, StatResult>> entry : worker.result.getTask_error().entrySet()) {
                        String key = entry.getKey();
                        HashMap<String, StatResult> map2 = entry.getValue();
                        HashMap<String, StatResult> map1 = Settings.configsByName.get(key);
                        if (map1 == null)
                            Settings.configsByName.put(key, map2);
                        else {
                            for (Map.Entry<String, StatResult> entry2 : map2.entrySet()) {
                                String key2 = entry2.getKey();
                                StatResult er2 = entry2.getValue();
                                StatResult er1 = map1.get(key2);
                                if (er1 == null)
                                    map1.put(key2, er2);
                                else {
                                    er1.merge(er2);
                                    er1.sortAgentList();
                                }
                            }
                        }
                    }
                }
                if (worker.result.getOver5() != null && worker.result.getOver5().size() > 0) {
                    for (Map.Entry<String, HashMap<String, TaskStat>> entry : worker.result.getOver5().entrySet()) {
                        String key = entry.getKey();
                        HashMap<String, TaskStat> map2 = entry.getValue();
                        HashMap<String, TaskStat> map1 = Settings.rulesByName.get(key);
                        if (map1 == null)
                            Settings.rulesByName.put(key, map2);
                        else {
                            for (Map.Entry<String, TaskStat> entry2 : map2.entrySet()) {
                                String key2 = entry2.getKey();
                                TaskStat er2 = entry2.getValue();
                                TaskStat er1 = map1.get(key2);
                                if (er1 == null)
                                    map1.put(key2, er2);
                                else {
                                    er1.merge(er2);
                                    er1.sortList();
                                }
                            }
                        }
                    }
                }
            }
        }
 
    }
 
    /**
     * Types 1 to 3. Each worker's bytes are 8-byte records followed by two 4-byte counts: main
     * records at length-8 and secondary records at length-4.
     */
    public void buildItems() {
        int total = 0, total2 = 0;
        int m, size = workers.size();
        for (m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null && worker.resultBytes.length > 8) {
                // The counts only size the lists and are clamped to 0..(length-8)/8; with 88 bytes
                // the limit is 10.
                int limit = (worker.resultBytes.length - 8) / 8;
                total += Math.max(0, Math.min(ByteFileUtil.getValue(worker.resultBytes, worker.resultBytes.length - 8, 4), limit));
                total2 += Math.max(0, Math.min(ByteFileUtil.getValue(worker.resultBytes, worker.resultBytes.length - 4, 4), limit));
            }
        }
        HashMap<Integer, FragmentSample> map = null;
        // Type 2 sums count for equal index across workers and keeps first-seen order; it never fills
        // altItems.
        if (type == 2)
            map = new HashMap<>(total + 10);
        items = new ArrayList<>(total);
        if (total2 > 0)
            altItems = new ArrayList<>(total2);
        else if (altItems != null) {
            altItems.clear();
            altItems = null;
        }
        size = workers.size();
        for (m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null) {
                int size2 = worker.resultBytes.length - 8;
                for (int n = 0; n < size2; ) {
                    FragmentSample item = new FragmentSample();
                    boolean isMain = true;
                    if (type != 2) {
                        item.ratio = ByteFileUtil.getFloat(worker.resultBytes, n);
                        item.index = (int) item.ratio;
                        n += 4;
                        // a leading byte of 1 routes the entry to the secondary list
                        if (worker.resultBytes[n] == 1) {
                            isMain = false;
                            // The flag byte is cleared so the value read below does not include
                            // it. This changes the worker's bytes, so a second pass no longer sees
                            // the flag.
                            worker.resultBytes[n] = 0;
                        }
                    } else {
                        item.index = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                    }
                    item.count = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    if (type == 2) {
                        FragmentSample item2 = map.get(item.index);
                        if (item2 != null)
                            item2.count += item.count;
                        else {
                            map.put(item.index, item);
                            items.add(item);
                        }
                    } else if (isMain)
                        items.add(item);
                    else
                        altItems.add(item);
 
                }
            }
        }
 
    }
 
    /**
     * Types 4 and 5. Records are 8 bytes (a 4-byte key and a 4-byte value) with no trailer, and a
     * trailing partial record is ignored. Values for equal keys are summed across workers.
     */
    public void buildMergedItems() {
        HashMap<Integer, FragmentSample> map = null;
        int m, size = workers.size();
        for (m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null) {
                if (map == null)
                    map = new HashMap<>(worker.resultBytes.length / 8);
 
                int size2 = worker.resultBytes.length;
                for (int n = 0; n + 8 <= size2; ) {
                    int key = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    FragmentSample item = map.get(key);
                    if (item == null) {
                        item = new FragmentSample();
                        map.put(key, item);
                        item.index = key;
                    }
                    item.count += ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                }
            }
        }
        if (map == null)
            map = new HashMap<>();
        // items follows HashMap iteration order, not arrival order.
        items = new ArrayList<>(map.size());
        for (Map.Entry<Integer, FragmentSample> entry : map.entrySet()) {
            items.add(entry.getValue());
        }
    }

    /**
     * Types 6 and 16. Type 6 records are 24 bytes: a key, a value, then four more 4-byte fields. A
     * value of -1 marks a secondary record and is stored as 0. Type 16 records are 8 bytes and
     * carry the flag in their first byte.
     */
    public void buildTaskItems() {
        int totalTask = 0, totalAlt = 0;
        int m, size = workers.size();
        for (m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null && worker.resultBytes.length > 8) {
                int limit = (worker.resultBytes.length - 8) / 8;
                totalTask += Math.max(0, Math.min(ByteFileUtil.getValue(worker.resultBytes, worker.resultBytes.length - 8, 4), limit));
                totalAlt += Math.max(0, Math.min(ByteFileUtil.getValue(worker.resultBytes, worker.resultBytes.length - 4, 4), limit));
            }
        }
        HashMap<Integer, TimeSums> taskMap = null;
        if (type == 16)
            taskMap = new HashMap<>(totalTask + 10);
        taskItems = new ArrayList<>(totalTask);
        if (totalAlt > 0)
            altTaskItems = new ArrayList<>(totalAlt);
        else if (altTaskItems != null)  {
            altTaskItems.clear();
            altTaskItems = null;
        }
        // summary is replaced on every call, so it reflects only this run.
        summary = new SampleStats();
        for (m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null) {
                // The 68-byte block is the 15 four-byte values read by accumulate plus the two
                // 4-byte counts at the end (60 + 8). Only type 6 data of at least 68 bytes feeds
                // summary.
                if (type == 6 && worker.resultBytes.length >= 68) {
                    accumulate(summary, worker.resultBytes);
                }
 
                // type 6 data ends with a 68-byte summary block, otherwise with two 4-byte counts
                int size2 = worker.resultBytes.length - (type == 6 ? 68 : 8);
                for (int n = 0; n < size2; ) {
                    TimeSums item = new TimeSums();
                    boolean isMain = true;
                    if (type == 6) {
                        item.ratio = ByteFileUtil.getFloat(worker.resultBytes, n);
                        n += 4;
                        item.sum5 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        if (item.sum5 == -1) {
                            isMain = false;
                            item.sum5 = 0;
                        }
                    } else {
                        if (worker.resultBytes[n] == 1)  {
                            isMain = false;
                            worker.resultBytes[n] = 0;
                        }
                        item.ratio = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                        item.sum5 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    }
                    n += 4;
                    if (type == 16) {
                        // Type 16 sums values per key across workers. A repeated key updates the
                        // first item and summary, and continue keeps it out of the lists.
                        item.sum1 = item.sum5;
                        TimeSums item2 = taskMap.get((int) item.ratio);
                        if (item2 != null) {
                            item2.sum1 += item.sum1;
                            summary.add(item2);
                            continue;
                        } else {
                            taskMap.put((int) item.ratio, item);
                            summary.add(item);
                        }
 
                    } else {
                        item.sum4 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                        item.sum3 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                        item.sum2 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                        item.sum1 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                        n += 4;
                    }
                    if (isMain)
                        taskItems.add(item);
                    else
                        altTaskItems.add(item);
 
                }
            }
        }
 
    }

    /**
     * Reads five groups of three 4-byte values starting at length-68: maximum, minimum and sum,
     * into max5..total5, then max4..total4, and so on down to max1..total1. That is 60 bytes; the last 8
     * bytes of the block are not read here. The caller must ensure bs.length >= 68.
     */
    public void accumulate(SampleStats summary, byte[] bs) {
        int n = bs.length - 68;
        int v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v > summary.max5)
            summary.max5 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v < summary.min5)
            summary.min5 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        summary.total5 += v;
 
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v > summary.max4)
            summary.max4 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v < summary.min4)
            summary.min4 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        summary.total4 += v;
 
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v > summary.max3)
            summary.max3 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v < summary.min3)
            summary.min3 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        summary.total3 += v;
 
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v > summary.max2)
            summary.max2 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v < summary.min2)
            summary.min2 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        summary.total2 += v;
 
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v > summary.max1)
            summary.max1 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        if (v < summary.min1)
            summary.min1 = v;
        v = ByteFileUtil.getValue(bs, n, 4);
        n += 4;
        summary.total1 += v;
 }
 
 
    /**
     * Type 7. Each worker with at least 28 bytes adds one entry: 8-byte offsets followed by the
     * 28-byte trailer. Entries and statistics add to what is already there; reset() clears both.
     */
    public void buildPageEntries() {
        int size = workers.size();
        for (int m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null && worker.resultBytes.length >= 28) {
                if (pageEntries == null)
                    pageEntries = new ArrayList<>(size);
                SampleCounters state = new SampleCounters();
                // pageMap is keyed by threadCount, and startWorker looks it up by agent index for type 8.
                state.threadCount = worker.taskId;
                state.owner = worker.agent;
                state.samples = new ArrayList<>(worker.resultBytes.length / 8);
                pageEntries.add(state);
                int size2 = worker.resultBytes.length - 28;
                for (int n = 0; n < size2; ) {
                    long v = ByteFileUtil.getLong(worker.resultBytes, n);
                    n += 8;
                    state.samples.add(v);
                }
 
                // trailing 28 bytes: total length followed by five statistics values
                int n = worker.resultBytes.length - 28;
 
                state.totalTime = ByteFileUtil.getLong(worker.resultBytes, n);
                n += 8;
                int v1 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                n += 4;
                int v2 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                n += 4;
                int v3 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                n += 4;
                int v4 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                n += 4;
                int v5 = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                n += 4;
                if (v1 > statMax1)
                    statMax1 = v1;
                if (v2 < statMin1)
                    statMin1 = v2;
                if (v3 > statMax2)
                    statMax2 = v3;
                if (v4 < statMin2)
                    statMin2 = v4;
                statSum += v5;
                totalSize += state.totalTime;
 
            }
        }
 }
 
 
    /**
     * Type 8. Each record has a 45-byte fixed part (4 + 8 + 6*4 + 8 + 1 length byte), followed by
     * that many text bytes. seq numbers the entries from 1 across all workers.
     */
    public void buildDetailEntries() {
        int size = workers.size();
        int seq = 1;
        for (int m = 0; m < size; m++) {
            RemoteRunner worker = workers.get(m);
            if (worker.resultBytes != null) {
                if (detailEntries == null)
                    detailEntries = new ArrayList<>(worker.resultBytes.length / 44);
                int size2 = worker.resultBytes.length;
                for (int n = 0; n + 45 <= size2; ) {
                    TaskStatus entry = new TaskStatus();
                    detailEntries.add(entry);
                    entry.total = seq;
                    seq += 1;
                    entry.success = ByteFileUtil.getValue(worker.resultBytes, n, 4);
 
                    n += 4;
                    // the first two bytes are read separately and cleared before reading the 8-byte value
                    entry.errors = ByteFileUtil.getValue(worker.resultBytes, n, 2);
                    worker.resultBytes[n] = 0; worker.resultBytes[n + 1] = 0;
                    entry.bytes = ByteFileUtil.getLong(worker.resultBytes, n);
                    n += 8;
                    entry.pending = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.fails = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.retries = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.delay = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.state = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.level = ByteFileUtil.getValue(worker.resultBytes, n, 4);
                    n += 4;
                    entry.elapsed = ByteFileUtil.getLong(worker.resultBytes, n);
                    n += 8;
                    byte b = worker.resultBytes[n++];
                    // The length byte is signed, so only lengths 1..127 read text. If the text
                    // would run past the data, reading of this worker stops, and the entry already
                    // added keeps no text.
                    if (b > 0) {
                        if (n + b > size2)
                            break;
                        entry.setMessage(new String(worker.resultBytes, n, b));
                        n += b;
                    }
 
                }
            }
        }
    }

    public boolean isAllFinish() {
        try {
            File f = new File(filePath);
            // The marker sits next to filePath and its name carries fileSuffix(), so each type,
            // keyword and page has its own marker. Once the marker exists, later calls return true
            // without looking at workers.
            f = new File(f.getParent() + "/" + "remoteFinish" + fileSuffix());
            if (!f.exists()) {
                boolean finish = true;
                int size = workers.size();
                for (int m = 0; m < size; m++) {
                    // isWorkerDone returns true for a worker that holds no result. A single such
                    // worker keeps the marker from being written, and the call then returns false.
                    if (isWorkerDone(workers.get(m))) {
                        finish = false;
                        break;
                    }
                }
                if (finish) {
                    FileOutputStream fos = new FileOutputStream(f.getAbsoluteFile());
                    fos.write("1".getBytes());
                    fos.close();
                    return true;
                } else
                    return false;
            } else
                return true;
        } catch (Exception e) {
            // Any I/O failure is logged and reported as not finished.
            AnalysisLog.error(logTag(), "public boolean isAllFinish():", e);
            return false;
        }
    }

    /**
     * True when the worker has nothing to merge: for type 0, no task map entries; for types 1..20,
     * no result bytes. A worker of any other type always counts as having a result.
     */
    public boolean isWorkerDone(RemoteRunner worker) {
        if (type == 0)  {
            return worker.result == null || worker.result.getTask() == null || worker.result.getTask().size() == 0;
        } else if (type >= 1 && type <= 20) {
            return worker.resultBytes == null;
        }
        return false;
    }
 
     /**
      * The modal setVisible blocks this caller until dispose, so the watcher thread must start
      * first. The thread polls every 200 ms and then closes the dialog or shows the result.
      */
     public void showProgressDialog() {
        final RemoteAgentsDialog dialog = new RemoteAgentsDialog(workers);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    while (RemoteTaskManager.this.getActive() != 0) {
                        Thread.sleep(200);
                        dialog.table.updateUI();
                    }
                    boolean finish = isAllFinish();
                    // cancelled is set before dispose and checked again after the 1-second pause, so the
                    // dialog is disposed at most once from here.
                    if (!dialog.cancelled) {
                        dialog.finished = true;
                        if (finish) {
                            dialog.statusLabel.setText(Resources.bundle.getString("closeRemoteDialog"));
                            Thread.sleep(1000);
                            if (!dialog.cancelled) {
                                dialog.cancelled = true;
                                dialog.dispose();
                            }

                        } else {
                            // On failure the dialog stays open, showing the failure text.
                            dialog.statusLabel.setText(Resources.bundle.getString("getRemoteFailed"));
                            dialog.cancelButton.setText(Resources.bundle.getString("close"));

                        }
                    }
                } catch (Exception e) {
                }
 
            }
 
        };
        t.start();
        dialog.setModal(true);
        Settings.centerWindow(owner, dialog, dialog.getWidth(), dialog.getHeight());
        if (dialog != null && !dialog.cancelled) {
            try {
                dialog.setVisible(true);
            } catch (Exception e2) {
            }
 
        }
 }
 
 
    /**
     * Reads one agent per line, with fields split by '`': the first field is skipped, then come
     * the agent index, the agent keyword and three strings for sk. A short or non-numeric line
     * throws, which ends the whole read and is logged.
     */
    public void loadAgentSockets() {
        try {
            File f = new File(filePath);
            // The file name ends in Real unless Settings.remoteAnalysis is set. A missing Real file
            // falls back to plain agentSocket.
            File f1 = new File(f.getParent() + "/" + "agentSocket" + (Settings.remoteAnalysis ? "" : "Real"));
            if (!f1.exists() && f1.getAbsolutePath().endsWith("Real") )
                f1 = new File(f.getParent() + "/" + "agentSocket");
            if (f1.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(f1));
                String line;
                StringTokenizer st;
                Object fs = null;
                while ((line = reader.readLine()) != null) {
                    st = new StringTokenizer(line, "`");
                    st.nextToken();
                    int m = Integer.valueOf(st.nextToken());
                    String agentKeyword = st.nextToken();
                    AgentConnection sk = new AgentConnection();
                    sk.host = st.nextToken();
                    sk.port = st.nextToken();
                    sk.agentName = st.nextToken();
                    f = new File(f.getParent() + "/" + m + "_remote" + fileSuffix());
                    // When the per-agent file <m>_remote<suffix> is absent, sk.ensureConnected(false) is
                    // called before the worker starts.
                    if (!f.exists())
                        sk.ensureConnected(false);
                    boolean retrive = true;
                    // Agent filter, skipped for type 19 and when keyword is null. An agent whose
                    // keyword does not prefix keyword is still used when keyword starts with
                    // AreaTaskMerger.firstArea (which must be listed in areaNames) and the next character is
                    // not '@'. With firstArea = "ab", "ab" and "abc" pass and "ab@x" does not.
                    if (type != 19 && keyword != null && !keyword.startsWith(agentKeyword)) {
                        if (AreaTaskMerger.firstArea != null && AreaTaskMerger.areaNames.contains(AreaTaskMerger.firstArea) && keyword.startsWith(AreaTaskMerger.firstArea)) {

                            if (keyword.length() > AreaTaskMerger.firstArea.length()
                                    && keyword.charAt(AreaTaskMerger.firstArea.length()) == '@' && !keyword.startsWith(agentKeyword))
                                retrive = false;

                        } else retrive = false;
 
                    }
                    if (retrive)
                        startWorker(m, sk, agentKeyword);
 
                }
 
                reader.close();
            }
        } catch (Exception e) {
            AnalysisLog.error(logTag(), "", e);
        }
 
 }
 
 
    public void startWorker(int m, AgentConnection sk, String keyword) {
        byte[] data = baseBytes;
        if (targetIndex == -1 || targetIndex == m) {
            boolean goon = true;
            if (type == 8 && pageMap != null && pageMap.size() > 0) {
                SampleCounters state = pageMap.get(m);
                if (state == null)
                    goon = false;
                else {
                    // Each type 8 agent gets its own copy of baseBytes with the first 24 bytes
                    // overwritten: minTime (8 bytes), maxTime (8), errorCount (4), successCount (4). baseBytes must hold
                    // at least 24 bytes, and it stays unchanged for the next agent. Agents with no
                    // pageMap entry are not started.
                    data = new byte[baseBytes.length];
                    System.arraycopy(baseBytes, 0, data, 0, data.length);
                    ByteFileUtil.putValue(state.minTime, 8, data, 0);
                    ByteFileUtil.putValue(state.maxTime, 8, data, 8);
                    ByteFileUtil.putValue(state.errorCount, 4, data, 16);
                    ByteFileUtil.putValue(state.successCount, 4, data, 20);
 
                }
            } else if (type == 9) {
                // Type 9 uses only agent groupId. When baseBytes already has 12 or more bytes,
                // groupSeq and groupCount are written into that array itself.
                if (m != groupId)
                    goon = false;
                else {
                    if (data == null || data.length < 12)
                        data = new byte[12];
                    ByteFileUtil.putValue(groupSeq, 8, data, 0);
                    ByteFileUtil.putValue(groupCount, 4, data, 8);
                }
            } else if (type == 19) {
                // 18 bytes: groupSeq (8) at 0, groupCount (4) at 8, groupId (2) at 12, groupTag
                // (4) at 14.
                data = new byte[18];
                ByteFileUtil.putValue(groupSeq, 8, data, 0);
                ByteFileUtil.putValue(groupCount, 4, data, 8);
                ByteFileUtil.putValue(groupId, 2, data, 12);
                ByteFileUtil.putValue(groupTag, 4, data, 14);
 
            }
            if (goon) {
                RemoteRunner worker = new RemoteRunner(sk, filePath, keyword, m, this, type);
                worker.payload = data;
                workers.add(worker);
                worker.start();
            }
        }
    }

    /**
     * Walks the tree after rootNode. Top-level nodes with hasError set are skipped. Under each other node,
     * the preorder walk stops at the first node without agent, not at the end of the subtree. Nodes
     * for which agent.isSameHost returns true are skipped.
     */
    public void scanTree(String filePath) {
        TaskNode root = (TaskNode) ControllerGlobals.frame.taskTree.rootNode.getNextNode();
        for (TaskNode childNode = root; childNode != null; childNode = (TaskNode) childNode.getNextSibling()) {
            if (!childNode.hasError) {
                TaskNode childNode2 = (TaskNode) childNode.getNextNode();
                while (childNode2 != null && childNode2.agent != null) {
                    if (!childNode2.hasError) {
                        if (!childNode2.agent.isSameHost(childNode2)) {
                            String name = (String) childNode2.getUserObject();
                            // Names missing from AgentReceiver.agentCodes go to agent 0.
                            Integer m = AgentReceiver.agentCodes.get(name);
                            if (m == null)
                                m = 0;
                            boolean retrive = true;
                            String nodeKeyword = AgentReceiver.agentNames.get(name);
                            // Same filter as in loadAgentSockets, applied only when AgentReceiver.agentNames holds more
                            // than one name.
                            if (AgentReceiver.agentNames.size() > 1 && keyword != null && !keyword.startsWith(nodeKeyword)) {
                                if (AreaTaskMerger.firstArea != null && AreaTaskMerger.areaNames.contains(AreaTaskMerger.firstArea) && keyword.startsWith(AreaTaskMerger.firstArea)) {
                                    if (keyword.length() > AreaTaskMerger.firstArea.length()
                                            && keyword.charAt(AreaTaskMerger.firstArea.length()) == '@'
                                            && !keyword.startsWith(nodeKeyword))
                                        retrive = false;
                                } else retrive = false;
 
                            }
                            if (retrive)
                                startWorker(m, childNode2.agent, AgentReceiver.agentNames.get(name));
 
                        }
                    }
                    childNode2 = (TaskNode) childNode2.getNextNode();
                }
 
            }
        }
    }

     public synchronized void addActive() {
        this.activeCount += 1;
    }


     public synchronized void removeActive() {
        this.activeCount -= 1;
    }

    public synchronized int getActive() {
        return this.activeCount;
    }

    /**
     * Examples: type 9, groupId 3, groupSeq 42 gives "342_9". Type 19 with groupCount 5 and
     * groupTag 7 gives "35_42_19_7". Type 0 gives "". Type 7 with keyword "abc" gives "_abc2_7"
     * for page 2 and "_abc_7" for page -1.
     */
    public String fileSuffix() {
        return type == 9 ? (groupId + "" + groupSeq + "_" + type)
                : (type == 19 ? (groupId + "" + groupCount + "_" + groupSeq + "_" + type + "_" + groupTag)
                : (type == 0 ? ""
                : "_" + (keyword == null ? "" : (keyword + (page == -1 ? "" : page))) + "_" + type));
    }

    public String logTag() {
        return "PET143";
    }


 }
