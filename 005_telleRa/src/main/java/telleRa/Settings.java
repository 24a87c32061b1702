/*
 * Holds global mutable state for the analysis: counters, name-keyed lookup maps and lists, and
 * paging, printing and threshold settings read by other classes. loadPageConfig and
 * loadPrintConfig read small text files from a given directory and overwrite the matching
 * defaults, keeping the current values when a file is absent or cannot be parsed. addBytes
 * accumulates the byte total under a shared monitor. centerWindow and readValue are stand-alone
 * helpers for window placement and record decoding.
 */
package telleRa;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

public class Settings {
	/**
	 * Defaults that loadPrintConfig replaces from the user_print file.
	 */
	public static int printFirst = 1;
	public static int printSecond = 0;
	public static int errorLogCount = 0;
	/**
	 * Serves as the monitor for addBytes; its entries play no part in that locking.
	 */
	public static HashMap<String, String> lock = new HashMap<>();
	public static HashMap<String, Integer> stringIntegerMap = new HashMap<>();
	public static HashMap<Integer, String> integerStringMap = new HashMap<>();
	public static HashMap<String, Integer> stringIntegerMap2 = new HashMap<>();
	public static int maxAgentNameLength = 0;
    public static HashMap<Integer, String> integerStringMap2 = new HashMap<>();
	public static HashMap<String, Integer> stringIntegerMap3 = new HashMap<>();
	public static ConcurrentHashMap<String, HashMap<Integer, ResourceInfo>> stringToTaskMap = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<Integer, HashMap<Integer, ResourceInfo>> integerToTaskMap = new ConcurrentHashMap<>();
	public static String firstTaskName = null;
	public static long totalBytes = 0L;
	public static long bytesToRead = 0L;
	public static ConcurrentHashMap<String, TranTaskStats> itemsByName = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList<TaskStatistics>> listsByName = new ConcurrentHashMap<>();
	
	public static ConcurrentHashMap<String, Boolean> flagsByName = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, HashMap<String, StatResult>> configsByName = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, HashMap<String, TaskStat>> rulesByName = new ConcurrentHashMap<>();
    /**
     * Defaults that loadPageConfig replaces from the overConfig file.
     */
    public static int overConfigFirst = 5000;
    public static int overConfigSecond = 2000;
    public static ConcurrentHashMap<String, Integer> countsByName = new ConcurrentHashMap<>();
	public static boolean analysisDone = false;
	public static boolean analysisCancelled = false;
	public static WebDetailSummary[] itemArray;
	public static ConcurrentHashMap<String, ArrayList<Long>> timesByName = new ConcurrentHashMap<>();
	public static ArrayList<Long> times = new ArrayList<>();	
	/**
	 * Default page size that loadPageConfig replaces from the pageNumber file.
	 */
	public static int pageNumber = 100;
	public static ArrayList<TranTaskStats> itemList = null;
	public static ArrayList<StatResult> configList = null;
	public static ArrayList<TaskStat> ruleList = null;
	public static int timeRangeStart = 0;
	public static int timeRangeEnd = 0;
	public static int defaultChartType = 0;
	public static HashMap<Integer, Integer> integerMap = new HashMap<>();
	public static RemoteTaskManager holder;
	public static boolean remoteAnalysis = false;
	public static int normalTaskCount = 0;
	public static long runStartNanos;
	public static ConcurrentHashMap<String, HashMap<Integer, String>> nameToStrings = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, Integer> nameToCount = new ConcurrentHashMap<>();
	public static HashMap<String, String> stringMap = new HashMap<>();

	public static HashMap<Integer, String> indexToString;
	
	public static int defaultTimeout = 30;

	public static void loadPageConfig(String paramString){
		try{
			// The content is parsed without trimming, so the file must hold digits only. Any read
			// or parse failure leaves pageNumber unchanged.
			byte[] b = ByteFileUtil.readFile(paramString + "/pageNumber");
			if (b != null)
				pageNumber = Integer.valueOf(new String(b)).intValue();
		} catch(Exception localException1){   }
		
			try {
				byte[] arrayOfByte2 = ByteFileUtil.readFile(paramString + "/overConfig");
				if (arrayOfByte2 != null) {
					String str3 = new String(arrayOfByte2).trim();
					// Splits on commas and spaces. For example, "3000, 1000" sets 3000 and 1000,
					// while "3000" alone sets only overConfigFirst. If the second value fails to
					// parse, the first value has already been stored.
					StringTokenizer localStringTokenizer2 = new StringTokenizer(str3, ", ");
					overConfigFirst = Integer.valueOf(localStringTokenizer2.nextToken()).intValue();
					if (localStringTokenizer2.hasMoreTokens())
						overConfigSecond = Integer.valueOf(localStringTokenizer2.nextToken()).intValue();
				}
			} catch (Exception localException2) {
			}
		
	}
	public static void loadPrintConfig(String string){
		try{
			byte[] arrayOfByte = ByteFileUtil.readFile(string + "/user_print");
			if (arrayOfByte != null) {
				// Splits on line breaks, so "1\r\n0\r\n" sets printFirst to 1 and printSecond to
				// 0. An empty file throws on nextToken, and that is caught, so the defaults
				// remain.
				StringTokenizer localStringTokenizer = new StringTokenizer(new String(arrayOfByte), "\r\n");
				printFirst = Integer.valueOf(localStringTokenizer.nextToken()).intValue();
				if (localStringTokenizer.hasMoreTokens())
					printSecond = Integer.valueOf(localStringTokenizer.nextToken()).intValue();
			}
		}catch (Exception localException1){ 	}
	}

	public static void addBytes(int paramInt){
		// Synchronizing on the shared lock keeps concurrent callers from losing increments in the
		// read-modify-write of totalBytes.
		synchronized(lock){
			Settings.totalBytes += paramInt;			
		}	
	}
	public static void centerWindow(JFrame paramJFrame, Window paramWindow, int paramInt1, int paramInt2){
		// paramInt1 and paramInt2 are the child window's width and height. For example, a frame at
		// x=100 that is 800 wide and a child 400 wide put the child at x=100+(800-400)/2=300. A
		// child larger than the frame gets an offset to the left of or above it.
		paramWindow.setLocation(paramJFrame.getX() + (paramJFrame.getWidth() - paramInt1) / 2, paramJFrame.getY() + (paramJFrame.getHeight() - paramInt2) / 2);
	}
	// reads a 4-byte value after a 2-byte offset; 9999999 marks "no value"
	public static int readValue(byte[] paramArrayOfByte, int paramInt){
		// Skips the two bytes before the field, so paramInt 10 reads bytes 12 to 15. The sentinel
		// value comes back as -1.
		paramInt += 2;
		int i = ByteFileUtil.getValue(paramArrayOfByte, paramInt, 4);
		if (i == 9999999)
			i = -1;
		return i;
	}
	
}
