/*
 * Reads a binary httpInfo file under basePath as a series of blocks (2-byte type, 4-byte length,
 * body) and folds each block's per-pattern counters and timings into TaskStatistics records. Each
 * record is shared between statsByKey and a per-name list in MonitorState.listeners. load builds a
 * reverse lookup of MonitorState.byteCounterLock, which doHTTPInfo uses to turn a type and key
 * byte into a name. doHTTPInfo fills missing pattern metadata through RunUrlIndexLoader and passes
 * counts to accumulate. finish runs after parsing, even after an error, and replaces
 * byteCounterLock with only the names seen.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpInfoParser{
   /**
    * Stays null when basePath/httpInfo does not exist, which makes load return without touching
    * any shared state.
    */
   File httpInfoFile = null;
   /**
    * Load clears this first, so a record found here again in the same load only has its weight bumped.
    */
   public HashMap<String, TaskStatistics> statsByKey = new HashMap<>();
   /**
    * Kept so doHTTPInfo can hand it to RunUrlIndexLoader when a name's pattern definitions are not
    * yet cached.
    */
   String basePath;
   
   public HttpInfoParser(String basePath) {
	   try {
		   this.basePath = basePath; 
		   this.httpInfoFile = new File(basePath+"/httpInfo");
		   if (!this.httpInfoFile.exists()) {
			   this.httpInfoFile = null;
		   }
	   }
	   catch(Exception e) {
		   
	   }
 
   }

   public void load() {
	   if (httpInfoFile==null) {
    	   	return;
	   }
	   MonitorState.listeners.clear ();   // HTTP info is reloaded each time.
	   this.statsByKey.clear ();

	      // Reverse lookup: value -> key
	      HashMap <String, String> tempInfo = new HashMap <String, String> ();
	      // The reverse map is built before finish replaces MonitorState.byteCounterLock.
	      Iterator <?> iterator = (Iterator <?>) MonitorState.byteCounterLock.entrySet (). iterator();
	      
	      // When two keys share one value, the key iterated last wins in the reverse lookup.
	      while (iterator.hasNext()) {
	         Map.Entry <?, ?> pairs = (Map.Entry<?, ?>) iterator.next();
	         String s1 = (String) pairs.getKey();
	         String s2 = (String) pairs.getValue();
	         
	         tempInfo.put (s2, s1);
	      }
	      FileInputStream in = null;
	      try {
	         byte[] typeBytes = new byte[2];
	         byte[] lengthBytes = new byte[4];
	         int type;
	         int blockLength;
	         byte[] block;
	         long l1 = httpInfoFile.length();
	         // Number of bytes read in so far.
	         int numRead = 0;
	         
	         in = new FileInputStream (this.httpInfoFile);
	         // Each pass consumes a 6-byte header plus the body, so a 100-byte body advances
	         // numRead by 106; the loop ends once numRead reaches the file length.
	         while (numRead < l1) {  // Advance to next block
	            in.read (typeBytes);
	            
	            type = ByteFileUtil.getValue(typeBytes, 0, 2);
	            numRead += 2;
	            
	            in.read (lengthBytes);
	            blockLength = ByteFileUtil.getValue(lengthBytes, 0, 4);
	            numRead += 4;
	            
	            block = new byte[blockLength];
	            in.read (block);
	            numRead += blockLength;
	            
	            doHTTPInfo (block, typeBytes, lengthBytes, type, tempInfo);
	         }
	      }
	      catch (Exception e) {
	         // An exception stops reading further blocks, but records built from earlier blocks
	         // are kept.
	         AnalysisLog.error (getVersion(), "public void run():", e);
	      }
	      // Runs whether or not parsing succeeded, and only after the reverse lookup has been
	      // taken from the old byteCounterLock.
	      finish ();
	      
	      if (in != null) {
	         try {
	            in.close();
	         }
	         catch (Exception e) {
	         }
	      }
	   }



   /**
    * After one leading byte, the block holds groups: a 1-byte key, then pattern entries until a
    * 2-byte value above 65000 ends the group. The name is the reverse lookup of category plus "_"
    * plus key, e.g. category "c" and key byte 7 look up "c_7".
    */
   public void doHTTPInfo (byte [] data, byte [] typeBytes, byte [] lengthBytes, int type, HashMap <String, String> names) {
      int pos = 0;

      try {
         String category = MonitorState.indexToName.get (type);
         
         // Jump past first identifying byte:

         pos++;
         
         while (pos < data.length) {
            // Get the key value
            int keyValue = (data [pos] & 0xFF);
            
            String name = names.get (category + "_" + keyValue);
            
            pos++;
            ArrayList <TaskStatistics> records = MonitorState.listeners.get (name);
            TaskStatistics record;

            // One list per name, reused by later groups and blocks with the same name during this
            // load.
            if (records == null) {
               records = new ArrayList <TaskStatistics> ();
               MonitorState.listeners.put (name, records);
            }
            
            while (pos < data.length) {
               // Get the pattern values
               int patternId = ByteFileUtil.getValue(data, pos, 2);
               // On the end marker only one byte is skipped before the next group's key byte is
               // read.
               if (patternId > 65000) {
                  pos++;
                  break;
               }
               pos += 2;
               
               // Find the pattern record
               String key2 = name + "_" + patternId;
               record = this.statsByKey.get(key2);
               // A new record goes into both the name's list and statsByKey, so updates through
               // either reach the same object.
               if (record == null) {
                  record = new TaskStatistics();
                  records.add (record);
                  this.statsByKey.put(key2, record);
                  
                  
                  HashMap <?, ?> map2 = MonitorState.sessionCache.get(name);
                  // The URL index for a name is built at most once here, from its forward
                  // byteCounterLock value, and then re-read from sessionCache.
                  if (map2==null) {
                	  new RunUrlIndexLoader(name, MonitorState.byteCounterLock.get(name), basePath, null).buildUrlIndex();
                	  map2 = MonitorState.sessionCache.get(name);
                  }
                  
                  // patternId is boxed to an Integer key; with no definition the record keeps its
                  // field defaults.
                  ResourceInfo def2 = (ResourceInfo) map2.get(patternId);
                  if (def2!=null) {
                      record.index = patternId;
                      record.taskDes = name;
                	  record.url = def2.url;
                      record.host = def2.host;
                      record.rCode = def2.name;
                      record.rTime = def2.depth;
                      record.recordBytes = def2.port;
                      record.rtTemp = record.rTime; // default until read from the data
                      record.isHTTPs = def2.ssl;
                      record.method = def2.title;
                      record.httpType = def2.category;
                      record.belongT = def2.body;
                  }	 
               }
               else {
                  record.weight++;
               }
               
               // Nine counters, all added to the total; those after the first are also kept per category.
               
               int value;
               int j = 9;
               
               // Each counter is 4 bytes, 36 in all; e.g. counter 2 with value 5 adds 5 to
               // failedNumber["tcp"] and to successNumber, while a zero value creates no key.
               for (int i = 0; i < j; i++) {
                  value = ByteFileUtil.getValue(data, pos, 4);
                  pos += 4;
                  if (value != 0) {
                     if (i > 0) {
                        // Get the key value
                        String statName = categoryName(i);
                        
                        // See if a record with this key already exists:
                        Integer previous = record.failedNumber.get (statName);
                        
                        if (previous != null) {
                           record.failedNumber.put (statName, value + previous.intValue());
                        }
                        else {
                           record.failedNumber.put (statName, value);
                        }
                        accumulate (name, statName, value, record, type);
                     }
                     record.successNumber += value;
                  }
               }
               // A fixed 46-byte run follows: 8-byte count, 8-byte time, 4-byte max, 4-byte min,
               // 8-byte fail time, 4-byte fail max, 4-byte fail min, 4-byte timer size, 2-byte
               // response code. Max and min stay running extremes across repeats of one key.
               record.totalNumber += ByteFileUtil.getLong(data, pos);
               pos += 8;
               record.totalTime += ByteFileUtil.getLong(data, pos);
               pos += 8;
               value = ByteFileUtil.getValue(data, pos, 4);
               pos += 4;
               
               if (value > record.maxTime) {
                  record.maxTime = value;
               }
               value = ByteFileUtil.getValue(data, pos, 4);
               pos += 4;
               
               if (value < record.minTime) {
                  record.minTime = value;
               }
               record.failTime += ByteFileUtil.getLong(data, pos);
               pos += 8;
               value = ByteFileUtil.getValue(data, pos, 4);
               pos += 4;
               
               if (value > record.failMaxTime) {
                  record.failMaxTime = value;
               }
               value = ByteFileUtil.getValue(data, pos, 4);
               pos += 4;
               
               if (value < record.failMinTime) {
                  record.failMinTime = value;
               }
               
               // Get the timer size
               if (record.rtTemp <= 0) {
            	   // Taken from the data only when the definition supplied no positive depth.
            	   record.rtTemp = ByteFileUtil.getValue(data, pos, 4);
               }
               pos += 4;
               
               // Response code
               
               value = ByteFileUtil.getValue(data, pos, 2);
               pos += 2;
               
               // A nonzero code from the data replaces the name copied from the definition.
               if (value > 0) {
                  record.rCode = String.valueOf (value);
               }
               
               // Process the timing data
               
               if ((data [pos] & 0xFF) == 255) {
                  pos++;
                  if ((data [pos] & 0xFF) == 255) {
                     // The table has 1000 rows, so a bucket index of 1000 or more throws and ends
                     // this block through the catch below.
                     if (record.ttTime == null || record.ttTime.length != 1000) {
                        record.ttTime = new long [1000] [2];
                     }
                     // Sparse data, ended by 65535
                     
                     pos++;
                     
                     // Each sparse entry is a 2-byte bucket index and two 8-byte sums added into
                     // that bucket's two columns.
                     for (; pos < data.length; pos += 8) {
                        value = ByteFileUtil.getValue(data, pos, 2);
                        pos += 2;
                        
                        if (value == 65535) {
                           break;
                        }
                        long sum = ByteFileUtil.getLong(data, pos);
                        pos += 8;
                        
                        record.ttTime [value][0] += sum;
                        record.ttTime [value][1] += ByteFileUtil.getLong(data, pos);
                     }
                     // Together with the increment after this branch, this leaves pos just past
                     // the 65535 terminator.
                     pos--;
                  }
                  else {
                     // Four values
                     for (int jj = 0; jj < 4; jj++) {
                        record.percentTime [jj] = ByteFileUtil.getValue(data, pos, 4);
                        pos += 4;
                     }
                  }
                  pos++;
               }
               else {
                  // Normal data
                  for (int jj = 0; jj < record.percentTime.length; jj++) {
                     record.percentTime [jj] = ByteFileUtil.getValue(data, pos, 4);
                     pos += 4;
                  }
               }
               
               // Statistics, 6 bytes each
               
               j = ByteFileUtil.getValue(data, pos, 2) / 6;
               pos += 2;
               
               while (j > 0) {
                  int statId = ByteFileUtil.getValue(data, pos, 2);
                  pos += 2;
                  
                  int count = ByteFileUtil.getValue(data, pos, 4);
                  pos += 4;
                  
                  String  statName = String.valueOf (statId);
                  Integer previous = record.failedNumber.get (statName);
                  
                  if (previous != null) {
                     record.failedNumber.put (statName, count + previous.intValue());
                  }
                  else {
                     record.failedNumber.put (statName, count);
                  }
                  // Marks the id as seen in the shared flag map, keyed by its text form.
                  MonitorState.enabledFlags.put (statName, true);
                 
                  accumulate (name, statName, count, record, type);
                  j--;
               }
            }
         }
      }
      catch (Exception e) {
         // Only the rest of this block is lost; load goes on to the next block.
         AnalysisLog.error (getVersion(), "public void doHTTPInfo():", e);
      }
   }
   
   /**
    * Adds count into record.agentFailedNumber[type][statName] only when the name's byteCounterLock
    * value, cut before its last "_" (e.g. "abc_12" gives "abc"), maps in labelToCode to a code
    * above 1. This runs during parsing, so it sees the map as it was before finish replaces it.
    */
   public void accumulate(String name, String statName, int count, TaskStatistics record, int type) {
	      String key2 = MonitorState.byteCounterLock.get(name);
	      if (key2!=null) {

		      Integer maxDepth=null;
		      // strip the part after the last underscore
		      int lastUnderscore = key2.lastIndexOf("_");
		      // A value whose only underscore is at index 0 is used whole.
		      if (lastUnderscore>0)
		    	  key2 = key2.substring(0, lastUnderscore);

	    	  maxDepth = MonitorState.labelToCode.get(key2);
		      
		      
		      if ( maxDepth!= null && maxDepth.intValue()>1) {
		          
   		          HashMap <String, Integer> map = record.agentFailedNumber.get(type);
		          
		          if (map==null) {
		        	  map = new HashMap <String, Integer>();
		        	  record.agentFailedNumber.put(type, map);
		          }
		          Integer previous = map.get(statName);
		          if (previous==null) {
		        	  map.put(statName, Integer.valueOf(count));
		          }
		          else {
		        	  map.put(statName, Integer.valueOf(previous.intValue()+count));
		          }
		      }
	      }
   }

   /**
    * Replaces MonitorState.byteCounterLock with only the names loaded this time. A name missing from the old map maps to
    * null.
    */
   public void finish() {
      // Keep only the names of loaded entries and finalise each record.
      HashMap<String, String> loadedNames = new HashMap<String, String> ();
      Iterator <?> iterator = MonitorState.listeners.entrySet ().iterator ();
      Map.Entry <?, ?> entry;
      String s1;
      String s2;
      ArrayList <?> records;
      
      // Each record ends with successNumber equal to totalNumber minus the summed counters, e.g.
      // 100 minus 7 gives 93, so this must run once per load.
      while (iterator.hasNext ()) {
         entry = (Map.Entry<?, ?>) iterator.next ();
         s1 = (String) entry.getKey ();
         s2 = (String) MonitorState.byteCounterLock.get(s1);
         loadedNames.put (s1, s2);
         records = (ArrayList <?>) entry.getValue ();
         int size = records.size ();
         
         for (int i = 0; i < size; i++) {
            ((TaskStatistics) records.get (i)).successNumber = ((TaskStatistics) records.get (i)).totalNumber - ((TaskStatistics) records.get (i)).successNumber;
            ((TaskStatistics) records.get (i)).computePercentiles();
         }
      }
      // Names that got no list in this load drop out of the map.
      MonitorState.byteCounterLock = loadedNames;
   }
   
   /**
    * Maps a counter index from doHTTPInfo to its failedNumber key; any index above 8 becomes
    * "other".
    */
   public String categoryName(int id) {
	   if (id==0) return "";
	   else if (id==1) return "time";
	   else if (id==2) return "tcp";
	   else if (id==3) return "asset";
	   else if (id==4) return "file";
	   else if (id==5) return "serverTcp";
	   else if (id==6) return "dns";
	   else if (id==7) return "tls";
	   else if (id==8) return "callJava";
	   else return "other";
   }
   
   /**
    * Tag passed to AnalysisLog.error with each logged exception.
    */
   public String getVersion() {
      return ("PET63");
   }
}
