package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Reads per-URL timing records from a binary file named "<name>_url_time" and stores them into the
 * URL map registered under key.
 */
public class RunUrlTimeReader {

	String key;
	String name;
	String directory;
	public RunUrlTimeReader(String k, String n, String opDirectory) {
		name = n;
		key = k;
		directory = opDirectory;
	}
	
	
	/**
	 * Returns false only when the file is absent. Read errors are logged, and the method still
	 * returns true with whatever records were applied.
	 */
	public boolean load() {
        File l = new File(directory + "/" + name + "_url_time");
        if (!l.exists()) {
            return false;
        }
        
        try {
        	HashMap<Integer, ResourceInfo> urls = MonitorState.sessionCache.get(key);
            FileInputStream p = new FileInputStream(l);
            byte[] dataArray = new byte[p.available()];
            p.read(dataArray);
            p.close();
            int i = 0;
            int urlIndex;
	        ResourceInfo u;
			
	        // Each record: 2-byte URL index followed by 4-, 2- and 4-byte values
	    	while (i < dataArray.length) {
	    		urlIndex = ByteFileUtil.getValue(dataArray, i, 2);
    	        i += 2;
    	    		
    		    u = urls.get(urlIndex);
    		    if (u == null) {
    		    	// Skip the 10 value bytes so the next record stays aligned.
    		    	i += 10;
    		    } else {
    		    	u.depth = ByteFileUtil.getValue(dataArray, i, 4);
    		    	// This particular value is also copied into the shared field overTimeout.
    		    	if (u.depth == 100000000) {
    		    	    MonitorState.overTimeout = 100000000;
    		    	}
    		    	i += 4;
    		    	// Stored as its decimal text.
    		    	u.name = String.valueOf(ByteFileUtil.getValue(dataArray, i, 2));
    		    	i += 2;
    		    	u.port = ByteFileUtil.getValue(dataArray, i, 4);
    		    	i += 4;
    		    }
    	    }

        } catch (Exception e) {
            AnalysisLog.error(getTag(), "public void createURL_IndexMap():", e);
        }
         
        return true;
	}
	
	public String getTag() {
		return "PET66";
	}
}
