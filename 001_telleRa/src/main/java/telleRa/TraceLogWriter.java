package telleRa;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Background thread that drains the log queue and appends each item to a per-node ".dpet" file,
 * keeping one open stream per SettingNode.
 */
public class TraceLogWriter extends Thread
{
	public HashMap<SettingNode, FileOutputStream> fileStreams = new HashMap<SettingNode, FileOutputStream>();

	DataQueue queue = new DataQueue();
	
	public static boolean logEnabled = false;

	public void run()
	{
		try
		{
			logEnabled = false;
			//read the log setting
			String log = LicenseChecker.resourcePaths.get("log");
			if(log!=null && log.equals("1")) logEnabled = true;
			
			//saving thread for log writting
			while(LicenseChecker.debugMode)
			{					
				// Items are peeked and only removed after writeItem returns, so an item stays
				// queued while it is being written.
				if (!queue.isEmpty())
				{
					writeItem(queue.peek());
					queue.poll();
				}
				
				else
				{
					// Polls every 100 ms instead of blocking, so a change of LicenseChecker.debugMode is
					// noticed within about that time.
					Thread.sleep(100);
				}
			}
			
			// After running turns false, whatever is still queued is flushed before the files are
			// closed.
			while(queue.count()>0)
			{
				writeItem(queue.peek());
				queue.poll();
			}
		}

		catch (Exception exc)
		{
			AnalysisLog.error(tag(), "", exc);
		}

		// closeAll leaves fileStreams null, so it must run only after the last writeItem.
		closeAll();
	}

	public void writeNode(SettingNode tn)
	{
		//generate one line for write
		int pos = 0;
		// The record is a fixed sequence of 4-byte ints and must fill tn.state.size exactly.
		// Example: with every optional group null that is 8 ints = 32 bytes; samples add 4 bytes
		// each, entries 16 each, ext 16, extended 8, tail 8, peak 4.
		byte[] line = new byte[tn.state.size];
		// Field order here is the file layout; reordering these writes changes the format.
		ByteFileUtil.putValue(tn.state.count, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.primary.runningCounter.current, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.primary.successCounter.current, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.primary.failedCounter.current, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.primary.totalCounter.current, 4, line, pos);
		pos += 4;

		if(tn.state.secondary!=null)
		{
			ByteFileUtil.putValue(tn.state.secondary.wholeTran.current, 4, line, pos);
			pos += 4;

			ByteFileUtil.putValue(tn.state.secondary.wholeTranStd.current, 4, line, pos);
			pos += 4;
		}

		ByteFileUtil.putValue(tn.state.tertiary.request.current, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.tertiary.response.current, 4, line, pos);
		pos += 4;

		ByteFileUtil.putValue(tn.state.throughput.current, 4, line, pos);
		pos += 4;
		
		if(tn.state.sendThroughput!=null)
		{
			ByteFileUtil.putValue(tn.state.sendThroughput.current, 4, line, pos);
			pos += 4;
		}
		
		if(tn.state.slots!=null)
		{
			for (int i=0; i<tn.state.slots.length;i++)
			{
				ByteFileUtil.putValue(tn.state.slots[i].current, 4, line, pos);
				pos += 4;
			}
		}

		if(tn.state.channels!=null)
		{
			for (int i=0; i<tn.state.channels.length;i++)
			{
				ByteFileUtil.putValue(tn.state.channels[i].third.current, 4, line, pos);
				pos += 4;

				ByteFileUtil.putValue(tn.state.channels[i].fourth.current, 4, line, pos);
				pos += 4;

				ByteFileUtil.putValue(tn.state.channels[i].first.current, 4, line, pos);
				pos += 4;

				ByteFileUtil.putValue(tn.state.channels[i].second.current, 4, line, pos);
				pos += 4;
			}
		}

		if(tn.state.extra!=null)
		{
			ByteFileUtil.putValue(tn.state.extra.successConnection.current, 4, line, pos);
			pos += 4;

			ByteFileUtil.putValue(tn.state.extra.failedConnection.current, 4, line, pos);
			pos += 4;

			ByteFileUtil.putValue(tn.state.extra.connectionTime.current, 4, line, pos);
			pos += 4;

			ByteFileUtil.putValue(tn.state.extra.running.current, 4, line, pos);
			pos += 4;
		}
		
		if(tn.state.other!=null)
		{
			ByteFileUtil.putValue(tn.state.other.success.current, 4, line, pos);
			pos += 4;
	
			ByteFileUtil.putValue(tn.state.other.failed.current, 4, line, pos);
			pos += 4;
		}
		
		//push the log item into write queue
		queue.add(tn,line);
	}
	
	public void writeItem(ResponseChunk item)
	{
		try
		{
			// While SimulationThread.freeSpace is positive and below SimulationThread.diskThreshold, items are dropped, not
			// retried.
			if(SimulationThread.freeSpace>0 && SimulationThread.freeSpace<SimulationThread.diskThreshold) return;
			FileOutputStream os = this.fileStreams.get(item.owner);
			if(os==null) 
			{
				//build file path
				os = new FileOutputStream(LicenseChecker.workDir+"/"+item.owner.getUserObject()+".dpet");
				// Opened once per node and reused until closeAll; the file is named after the
				// node's user object.
				fileStreams.put(item.owner, os);
			}
			
			if(logEnabled) return;
			//now write
			os.write(item.data);
			os.flush();
		}
		
		catch (Exception exc)
		{
			AnalysisLog.error(tag(), "", exc);
		}
	}
	
	public void closeAll()
	{
		try
		{
			//close all files at exit
			for(Map.Entry<SettingNode, FileOutputStream> set:fileStreams.entrySet())
			{
				set.getValue().close();
			}
		}
		
		catch(Exception ex)
		{
			AnalysisLog.error(tag(), "",ex);
		}
		
		fileStreams.clear();
		fileStreams = null;
	}

	public String tag()
	{
		return "PET266";
	}
}
