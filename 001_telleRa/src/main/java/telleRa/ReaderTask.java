/*
 * Holds public state for reading a file: a stop flag, an index range, the open stream, the file
 * length and the bytes read so far. Its run method returns at once and does nothing.
 */
package telleRa;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;

public class ReaderTask implements Runnable
{	
    public boolean stopped=false;
    public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public int minIndex=0;
    /**
     * By default the range covers every non-negative int index.
     */
    public int maxIndex=Integer.MAX_VALUE;
    public FileInputStream input=null;
    public long fileLength;
    public long bytesRead=0;
    
	public ReaderTask()
	{
		 
	}
//----------------------------
    public void run() 
    {
    	return;
    }
//----------------------------
    
}
