/*
 * Keeps program-wide state in static fields: frames, the current task or node, sampling numbers,
 * lookup maps and settings. The static block fills the settings map from a key=value file once,
 * when the class is loaded.
 */
package telleRa;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class ToolConfig 
{
  public static MainFrame mainFrame;
  public static String baseDir=null;
  public static String baseName=null;
  public static long baseTime=0L;
  public static int sampleInterval=0;
  public static int sampleStart=0;
  public static int sampleEnd=0;
  public static TaskNode currentTask=null;
  public static ConcurrentHashMap<String,String> pathOverrides=new ConcurrentHashMap<String,String>();
  public static ConcurrentHashMap<String,String> nameOverrides=new ConcurrentHashMap<String,String>();
  public static int count1=0;
  public static int count2=0;
  public static int count3=0;  
  public static ConcurrentHashMap<String,int[]> indexCache=new ConcurrentHashMap<String,int[]>();
  public static ConcurrentHashMap<Integer,String> nameById=new ConcurrentHashMap<Integer,String>();  
  static HashMap<String,String> settings=new HashMap<String,String>();
  public static int timeout=0;
  public static int retries=0;
  public static int step=1;
  public static int mode=0;
  public static MediaSeriesRecord dialog=null;
  public static int columns=4;
  public static int rowsOffset=0;
  public static int colsOffset=0;
  public static int flagA=1;
  public static int flagB=0;
  public static int maxSize=100;
  public static ArrayList<Long> timestamps=new ArrayList<Long>();
  public static String logFile=null;
//------------------------
 public static void centerWindow(Window wnd,int w,int h)
 {
	 // Centers wnd over mainFrame, which must be set first. A 400x300 window over a frame at
	 // (100,50) sized 800x600 goes to (300,200).
	 wnd.setLocation(mainFrame.getX()+(mainFrame.getWidth()-w)/2,mainFrame.getY()+(mainFrame.getHeight()-h)/2); 
 }
//------------------------
 static
 {
   // Sets the default toolPath before the file is read, so a toolPath line in the file overrides
   // it.
   settings.put("toolPath", ".");
   File file = new File("xxx.properties");
   if(file.exists())
   {
	  try 
	  {
		BufferedReader br=new BufferedReader(new FileReader(file));
		String line;
		while((line=br.readLine())!=null)
		{
			StringTokenizer tk=new StringTokenizer(line,"=");
			// A line is kept only if it has exactly two tokens. "a=b=c" and "a=" are skipped.
			// StringTokenizer merges repeated delimiters, so "a==b" counts as two tokens. A later
			// line with the same key overwrites an earlier one.
			if(tk.countTokens()==2)
			  settings.put(tk.nextToken(), tk.nextToken());
		}
	  } 
	  catch (Exception e) 
	  {
		  AnalysisLog.error(logTag(), "", e);			 
	  }
   }
 }
//------------------------
 public static String logTag()
 {
   // Returns a fixed tag, which the static block uses when it logs read errors.
   return "PET8";
 }

//------------------------
 // Build B's analyser frame and its current task node: mainFrame and currentTask hold build A's.
 public static RunMainFrame analyserFrame;
 public static SettingNode currentNode=null;
//------------------------
 public static void centerOnAnalyser(Window wnd,int w,int h)
 {
	 // Works like centerWindow but centers over analyserFrame, which must be set before this is
	 // called.
	 wnd.setLocation(analyserFrame.getX()+(analyserFrame.getWidth()-w)/2,analyserFrame.getY()+(analyserFrame.getHeight()-h)/2); 
 }

}
