/*
 * Holds process-wide static state for the monitor. This includes lookup maps between names,
 * labels, indexes and codes, per-session caches and statistics, run counters and flags, and
 * tunable settings. The load methods read small text files under a user directory and overwrite
 * the default settings. When a file is missing or malformed, the settings keep their current
 * values because every exception is swallowed. addTotalBytes serialises changes to the byte total,
 * and two helpers centre a window and read an optional integer from a byte buffer.
 */
package telleRa;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

public class MonitorState {
    public static int userPrintFirst = 1;
    public static int userPrintSecond = 0;
    public static int extraFlag = 0;

    /**
     * In the shown code this map is used only as the monitor object that addTotalBytes
     * synchronises on.
     */
    public static HashMap<String, String> byteCounterLock = new HashMap();
    public static HashMap<String, Integer> nameToCode = new HashMap();
    public static HashMap<Integer, String> codeToName = new HashMap();
    public static HashMap<String, Integer> labelToIndex = new HashMap();
    public static int pendingCount = 0;
    public static HashMap<Integer, String> indexToName = new HashMap();
    public static HashMap<String, Integer> labelToCode = new HashMap();
    public static ConcurrentHashMap<String, HashMap<Integer, ResourceInfo>> sessionCache = new ConcurrentHashMap();
    public static ConcurrentHashMap<Integer, HashMap<Integer, ResourceInfo>> sessionCacheById = new ConcurrentHashMap();
    public static String currentKey = null;
    public static long totalBytes = 0L;
    public static long lastTotalBytes = 0L;
    public static ConcurrentHashMap<String, TranTaskStats> sessions = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, ArrayList<TaskStatistics>> listeners = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, Boolean> enabledFlags = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, HashMap<String, StatResult>> fieldsBySession = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, HashMap<String, TaskStat>> fieldsBySessionB = new ConcurrentHashMap();
    /**
     * These defaults, 5000 and 2000, stay in force unless loadPageConfig reads numbers from the
     * overConfig file.
     */
    public static int overTimeout = 5000;
    public static int overLimit = 2000;
    public static ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap();
    public static boolean running = false;
    public static boolean paused = false;
    public static RunWebDetailSummary[] slots;
    public static ConcurrentHashMap<String, ArrayList<Long>> timestamps = new ConcurrentHashMap();
    public static ArrayList<Long> recentTimes = new ArrayList();
    /**
     * The default of 100 is replaced by loadPageConfig when the pageNumber file holds a number.
     */
    public static int pageNumber = 100;
    public static ArrayList<TranTaskStats> streams = null;
    public static ArrayList<StatResult> tables = null;
    public static ArrayList<TaskStat> flows = null;
    public static int activeCount = 0;
    public static int readyCount = 0;
    public static int errorCount = 0;
    public static HashMap<Integer, Integer> indexMap = new HashMap();
    public static RemoteTaskManager rootNode;
    public static boolean loaded = false;
    public static int mode = 0;
    public static long startTime;
    public static ConcurrentHashMap<String, HashMap<Integer, String>> labelCache = new ConcurrentHashMap();
    public static ConcurrentHashMap<String, Integer> sizes = new ConcurrentHashMap();
    public static HashMap<String, String> values = new HashMap();
    public static HashMap<Integer, String> names;

    /**
     * The two reads are in separate try blocks, so a bad or missing pageNumber file still lets
     * overConfig be read.
     */
    public static void loadPageConfig(String userPath) {
        try {
            byte[] content = ByteFileUtil.readFile(userPath + "/pageNumber");

            if (content != null) {
                // Integer.valueOf parses the raw text, and a parse failure goes to the empty
                // catch, leaving pageNumber as it was.
                pageNumber = Integer.valueOf(new String(content));
            }
        } catch (Exception e) {
            // Ignore invalid or missing page configuration.
        }

        try {
            byte[] content = ByteFileUtil.readFile(userPath + "/overConfig");

            if (content != null) {
                String text = new String(content).trim();
                // Comma and space are both delimiters, so "3000, 1500" gives overTimeout 3000 and
                // overLimit 1500. A single number sets only overTimeout. Empty text makes
                // nextToken throw, so both values stay unchanged.
                StringTokenizer tokens = new StringTokenizer(text, ", ");
                overTimeout = Integer.valueOf(tokens.nextToken());

                if (tokens.hasMoreTokens()) {
                    overLimit = Integer.valueOf(tokens.nextToken());
                }
            }
        } catch (Exception e) {
            // Ignore invalid or missing timeout and limit configuration.
        }
    }

    public static void loadUserPrint(String userPath) {
        try {
            byte[] content = ByteFileUtil.readFile(userPath + "/user_print");

            if (content != null) {
                // StringTokenizer skips runs of CR and LF, so blank lines are ignored. The first
                // non-empty line sets userPrintFirst. If the second line fails to parse, the first
                // value has already been stored.
                StringTokenizer tokens = new StringTokenizer(new String(content), "\r\n");
                userPrintFirst = Integer.valueOf(tokens.nextToken());

                if (tokens.hasMoreTokens()) {
                    userPrintSecond = Integer.valueOf(tokens.nextToken());
                }
            }
        } catch (Exception e) {
            // Ignore invalid or missing user print configuration.
        }
    }

    /**
     * The synchronized block stops concurrent callers of this method from losing each other's
     * additions to the long total.
     */
    public static void addTotalBytes(int delta) {
        synchronized (byteCounterLock) {
            totalBytes += delta;
        }
    }

    public static void centerWindow(JFrame owner, Window target, int width, int height) {
        // The caller's width and height are used, not the target's own size. With the owner at
        // x=100 and 800 wide, and width 400, x becomes 100+(800-400)/2=300.
        target.setLocation(owner.getX() + (owner.getWidth() - width) / 2, owner.getY() + (owner.getHeight() - height) / 2);
    }

    public static int readOptionalInt(byte[] content, int offset) {
        // The four bytes start two past offset. The value 9999999 is returned as -1, so callers
        // test for -1 instead.
        int value = ByteFileUtil.getValue(content, offset + 2, 4);
        return value == 9999999 ? -1 : value;
    }
}
