package telleRa;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;

/**
 * A Runnable that holds reader state: a stop flag, date format, mode, upper bound, stream and
 * offsets. run has an empty body, so running it does nothing.
 */
public class LogReaderState implements Runnable{
	public boolean stopped = false;
	
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public int mode = 0;
	public int upperBound = Integer.MAX_VALUE;
	
	public FileInputStream logStream = null;
	public long endOffset;
	public long offset = 0;
	
	public void run() {
		
	}
	
}
