/*
 * Loads a binary index file of URL records from the data directory and stores each record, keyed
 * by its sequence number, in a map held under mapKey in Settings.stringToTaskMap. Records of type
 * 120 and 121 open and close named groups while the file is parsed. Every other record counts as a
 * leaf under all groups open at that point, and the leaf totals go to Settings.countsByName. A
 * record with sequence 40008 also sets Settings.runStartNanos. parseNames and parseEntries read
 * the same record layout from a byte slice into fresh maps and leave shared state alone.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlIndexLoader {

    String dataDir = null;
    String fileName;
    String mapKey;
    /**
     * This map may be null; when it is set, its first element for a URL becomes the depth of that
     * URL's closing type 121 record.
     */
    public ConcurrentHashMap<String, int[]> lengthMap;
    // where the index goes: build A's Settings; build B's RunUrlIndexLoader gives its MonitorState
    ConcurrentHashMap<String, HashMap<Integer, ResourceInfo>> urlMaps = Settings.stringToTaskMap;
    ConcurrentHashMap<String, Integer> leafCounts = Settings.countsByName;

    public UrlIndexLoader(String mapKey, String fileName, String dataDir, ConcurrentHashMap<String, int[]> lengthMap) {
        this.fileName = fileName;
        this.mapKey = mapKey;
        this.dataDir = dataDir;
        this.lengthMap = lengthMap;
    }

    /**
     * 读取索引文件内容
     * 
     * @return
     */
    public byte[] readIndexFile() {
        try {
            // The file is dataDir/fileName_url_index, and a missing file or any read error yields
            // null instead of an exception.
            File f = new File(dataDir + "/" + fileName + "_" + "url_index");
            if (!f.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(f);

            // The buffer is sized by available() and filled by a single read call.
            byte[] dataBytes = new byte[fis.available()];
            fis.read(dataBytes);
            fis.close();

            return dataBytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 创建url索引映射表
     */
    public void buildUrlIndex() {
        // A null read means there is no index, so the shared maps are left as they were.
        byte[] dataBytes = readIndexFile();
        if (dataBytes == null) {
            return;
        }

        try {
            int index = 0;
            int leaf = 0;
            // An existing map for mapKey is reused, so records from repeated calls accumulate, and
            // a repeated sequence replaces the earlier record.
            HashMap<Integer, ResourceInfo> urlIndexMap = (HashMap<Integer, ResourceInfo>) urlMaps.get(mapKey);
            if (urlIndexMap == null) {
                urlIndexMap = new HashMap<Integer, ResourceInfo>();
                urlMaps.put(mapKey, urlIndexMap);
            }

            // treeNode holds the groups open right now, in opening order. innerNode keeps every
            // group ever opened, by name, for the totals written at the end; a later group with
            // the same name replaces the earlier entry.
            ArrayList<Setting> treeNode = new ArrayList<Setting>();
            HashMap<String, Setting> innerNode = new HashMap<String, Setting>();

            // Each record is a 2-byte length, that many UTF-8 bytes of URL text, a 2-byte
            // sequence, a 2-byte type and a 1-byte flag, with the multi-byte fields read through
            // ByteFileUtil.getValue.
            while (index < dataBytes.length) {

                ResourceInfo record = new ResourceInfo();
                int len = ByteFileUtil.getValue(dataBytes, index, 2);
                index = index + 2;
                record.url = new String(dataBytes, index, len, "utf-8");

                if (record.url.startsWith("http") || record.url.startsWith("coap")) {
                    int idx = record.url.indexOf(":");
                    int idx2 = record.url.indexOf("/", idx + 4);
                    record.host = record.url.substring(idx + 3, idx2);
                    if (record.url.startsWith("https") || record.url.startsWith("coaps")) {
                        record.ssl = true;
                    }

                    idx = record.url.lastIndexOf("`");
                    if (idx > 0) {
                        record.title = record.url.substring(idx + 1);
                        int idx3 = record.title.indexOf("_");
                        if (idx3 > 0) {
                            if (record.title.endsWith("0")) {
                                record.valid = false;
                            }
                            record.status = Integer.valueOf(record.title.substring(idx3 + 1, record.title.length() - 1));
                            record.title = record.title.substring(0, idx3);
                        }

                        record.url = record.url.substring(idx2, idx);

                    } else {
                        record.url = record.url.substring(idx2);
                    }
                }

                index = index + len;
                int url = ByteFileUtil.getValue(dataBytes, index, 2);
                // Sequence 40008 sets the run start time, read from a file named 40008 in dataDir
                // if one exists, otherwise from the record's URL text parsed as a long; any
                // failure is ignored.
                if (url == 40008) {
                    try {
                        File f40008 = new File(dataDir + "/" + 40008);
                        if (f40008.exists()) {
                            byte[] data = ByteFileUtil.readFile(f40008.getAbsolutePath());
                            setStartTime(Long.valueOf(new String(data)));
                        } else {
                            setStartTime(Long.valueOf(record.url));
                        }
                    } catch (Exception e) {
                    }
                }

                index = index + 2;
                record.sequence = url;
                int type = ByteFileUtil.getValue(dataBytes, index, 2);
                // Type 120 opens a group named by the record's URL.
                if (type == 120) {
                    Setting node = new Setting();
                    node.name = record.url;
                    treeNode.add(node);
                    innerNode.put(node.name, node);
                } else if (type == 121) {
                    int nodeLen = treeNode.size();
                    for (int i = 0; i < nodeLen; i++) {
                        Setting node = (Setting) treeNode.get(i);
                        if (node.name.equals(record.url)) {
                            treeNode.remove(i);
                            break;
                        }
                    }

                    if (lengthMap != null) {
                        int lenArray[] = lengthMap.get(record.url);
                        if (lenArray != null) {
                            record.depth = lenArray[0];
                        }
                    }
                } else {
                    // Any other type is a leaf: it raises the overall leaf count and the value of
                    // every open group, and its body lists the open groups.
                    leaf++;

                    int nodeLen = treeNode.size();
                    for (int i = 0; i < nodeLen; i++) {
                        Setting node = (Setting) treeNode.get(i);
                        node.value++;
                    }

                    record.body = joinNames(treeNode);
                }
                record.update(type);

                index = index + 2;
                // A flag byte of 1 marks the record finished, and other values leave finished
                // untouched.
                byte pkgTyp = dataBytes[index];
                if (pkgTyp == 1) {
                    record.finished = true;
                }

                index = index + 1;

                urlIndexMap.put(url, record);

            }

            // The total leaf count is stored under mapKey, and each group's leaf count under
            // mapKey, a dash and the group name, such as "k-a".
            leafCounts.put(mapKey, leaf);
            // 存储非叶子节点
            Iterator<Map.Entry<String, Setting>> it = innerNode.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Setting> e = it.next();
                leafCounts.put(mapKey + "-" + e.getKey(), (int) e.getValue().value);
            }

        } catch (Exception e) {
            AnalysisLog.error(getTag(), "public void createURL_IndexMap():", e);
        }

    }

    void setStartTime(long time) {
        Settings.runStartNanos = time;
    }

    /**
     * Parses records from index up to index+len and maps each sequence to its URL text, cut just
     * before the first "_" after the last backtick, so "a`T_200" becomes "a`T". Host and title are
     * not split out here.
     */
    public HashMap<Integer, String> parseNames(byte[] dataBytes, int index, int len) throws Exception {
        int end = index + len;
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        while (index < end) {
            ResourceInfo record = new ResourceInfo();
            int urilen = ByteFileUtil.getValue(dataBytes, index, 2);
            index = index + 2;
            record.url = new String(dataBytes, index, urilen, "utf-8");
            int idx = record.url.lastIndexOf("`");
            if (idx > 0) {
                int idx2 = record.url.indexOf("_", idx + 1);
                if (idx2 > 0) {
                    record.url = record.url.substring(0, idx2);
                }
            }

            index = index + urilen;
            int url = ByteFileUtil.getValue(dataBytes, index, 2);
            index = index + 2;
            record.sequence = url;

            int type = ByteFileUtil.getValue(dataBytes, index, 2);
            record.update(type);
            index = index + 2;
            byte pkgTyp = dataBytes[index];
            if (pkgTyp == 1) {
                record.finished = true;
            }
            index = index + 1;

            map.put(url, record.url);
        }

        return map;
    }

    /**
     * Uses the same parsing as parseNames but keeps the whole ResourceInfo for each sequence, with
     * its type update and finished flag.
     */
    public HashMap<Integer, ResourceInfo> parseEntries(byte[] dataBytes, int index, int len) throws Exception {
        int end = index + len;
        HashMap<Integer, ResourceInfo> map = new HashMap<Integer, ResourceInfo>();
        while (index < end) {
            ResourceInfo record = new ResourceInfo();
            int urilen = ByteFileUtil.getValue(dataBytes, index, 2);
            index = index + 2;
            record.url = new String(dataBytes, index, urilen, "utf-8");
            int idx = record.url.lastIndexOf("`");
            if (idx > 0) {
                int idx2 = record.url.indexOf("_", idx + 1);
                if (idx2 > 0) {
                    record.url = record.url.substring(0, idx2);
                }
            }

            index = index + urilen;
            int url = ByteFileUtil.getValue(dataBytes, index, 2);
            index = index + 2;
            record.sequence = url;

            int type = ByteFileUtil.getValue(dataBytes, index, 2);
            record.update(type);
            index = index + 2;
            byte pkgTyp = dataBytes[index];
            if (pkgTyp == 1) {
                record.finished = true;
            }
            index = index + 1;

            map.put(url, record);
        }

        return map;
    }

    /**
     * Wraps and separates the names with commas, so groups "a" and "b" give ",a,b,". A null or
     * empty list gives an empty string.
     */
    public String joinNames(ArrayList<Setting> treeNode) {
        if (treeNode == null || treeNode.size() == 0) {
            return "";
        }

        int size = treeNode.size();
        StringBuilder sb = new StringBuilder(size * 16);
        sb.append(",");
        for (int i = 0; i < size; i++) {
            sb.append(treeNode.get(i).name).append(",");
        }

        return sb.toString();
    }

    /**
     * This tag is passed to AnalysisLog for this class's errors.
     */
    public String getTag() {
        return "PET69";
    }

}
