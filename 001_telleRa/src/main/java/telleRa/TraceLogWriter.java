package telleRa;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Background thread that drains the log queue and appends each item to a per-node ".dpet" file,
 * keeping one open stream per TraceNode.
 */
public class TraceLogWriter extends Thread
{
	public HashMap<TraceNode, FileOutputStream> fileStreams = new HashMap<TraceNode, FileOutputStream>();

	LogQueue queue = new LogQueue();
	
	public static boolean logEnabled = false;

	public void run()
	{
		try
		{
			logEnabled = false;
			//read the log setting
			String log = AppState.settings.get("log");
			if(log!=null && log.equals("1")) logEnabled = true;
			
			//saving thread for log writting
			while(AppState.running)
			{					
				// Items are peeked and only removed after writeItem returns, so an item stays
				// queued while it is being written.
				if (!queue.isEmpty())
				{
					writeItem(queue.peek());
					queue.remove();
				}
				
				else
				{
					// Polls every 100 ms instead of blocking, so a change of AppState.running is
					// noticed within about that time.
					Thread.sleep(100);
				}
			}
			
			// After running turns false, whatever is still queued is flushed before the files are
			// closed.
			while(queue.size()>0)
			{
				writeItem(queue.peek());
				queue.remove();
			}
		}

		catch (Exception exc)
		{
			Log.error(tag(), "", exc);
		}

		// closeAll leaves fileStreams null, so it must run only after the last writeItem.
		closeAll();
	}

	public void writeNode(TraceNode tn)
	{
		//generate one line for write
		int pos = 0;
		// The record is a fixed sequence of 4-byte ints and must fill tn.info.size exactly.
		// Example: with every optional group null that is 8 ints = 32 bytes; samples add 4 bytes
		// each, entries 16 each, ext 16, extended 8, tail 8, peak 4.
		byte[] line = new byte[tn.info.size];
		// Field order here is the file layout; reordering these writes changes the format.
		ByteUtil.writeInt(tn.info.id, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.stats.totalTime.value, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.stats.waitTime.value, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.stats.blockTime.value, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.stats.runTime.value, 4, line, pos);
		pos += 4;

		if(tn.info.extended!=null)
		{
			ByteUtil.writeInt(tn.info.extended.first.value, 4, line, pos);
			pos += 4;

			ByteUtil.writeInt(tn.info.extended.second.value, 4, line, pos);
			pos += 4;
		}

		ByteUtil.writeInt(tn.info.sync.enter.value, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.sync.exit.value, 4, line, pos);
		pos += 4;

		ByteUtil.writeInt(tn.info.total.value, 4, line, pos);
		pos += 4;
		
		if(tn.info.peak!=null)
		{
			ByteUtil.writeInt(tn.info.peak.value, 4, line, pos);
			pos += 4;
		}
		
		if(tn.info.samples!=null)
		{
			for (int i=0; i<tn.info.samples.length;i++)
			{
				ByteUtil.writeInt(tn.info.samples[i].value, 4, line, pos);
				pos += 4;
			}
		}

		if(tn.info.entries!=null)
		{
			for (int i=0; i<tn.info.entries.length;i++)
			{
				ByteUtil.writeInt(tn.info.entries[i].begin.value, 4, line, pos);
				pos += 4;

				ByteUtil.writeInt(tn.info.entries[i].end.value, 4, line, pos);
				pos += 4;

				ByteUtil.writeInt(tn.info.entries[i].minimum.value, 4, line, pos);
				pos += 4;

				ByteUtil.writeInt(tn.info.entries[i].maximum.value, 4, line, pos);
				pos += 4;
			}
		}

		if(tn.info.ext!=null)
		{
			ByteUtil.writeInt(tn.info.ext.quaternary.value, 4, line, pos);
			pos += 4;

			ByteUtil.writeInt(tn.info.ext.tertiary.value, 4, line, pos);
			pos += 4;

			ByteUtil.writeInt(tn.info.ext.secondary.value, 4, line, pos);
			pos += 4;

			ByteUtil.writeInt(tn.info.ext.primary.value, 4, line, pos);
			pos += 4;
		}
		
		if(tn.info.tail!=null)
		{
			ByteUtil.writeInt(tn.info.tail.second.value, 4, line, pos);
			pos += 4;
	
			ByteUtil.writeInt(tn.info.tail.first.value, 4, line, pos);
			pos += 4;
		}
		
		//push the log item into write queue
		queue.writeTo(tn,line);
	}
	
	public void writeItem(LogItem item)
	{
		try
		{
			// While Limits.limit is positive and below Limits.maximum, items are dropped, not
			// retried.
			if(Limits.limit>0 && Limits.limit<Limits.maximum) return;
			FileOutputStream os = this.fileStreams.get(item.node);
			if(os==null) 
			{
				//build file path
				os = new FileOutputStream(AppState.logDir+"/"+item.node.getUserObject()+".dpet");
				// Opened once per node and reused until closeAll; the file is named after the
				// node's user object.
				fileStreams.put(item.node, os);
			}
			
			if(logEnabled) return;
			//now write
			os.write(item.data);
			os.flush();
		}
		
		catch (Exception exc)
		{
			Log.error(tag(), "", exc);
		}
	}
	
	public void closeAll()
	{
		try
		{
			//close all files at exit
			for(Map.Entry<TraceNode, FileOutputStream> set:fileStreams.entrySet())
			{
				set.getValue().close();
			}
		}
		
		catch(Exception ex)
		{
			Log.error(tag(), "",ex);
		}
		
		fileStreams.clear();
		fileStreams = null;
	}

	public String tag()
	{
		return "PET266";
	}
}
