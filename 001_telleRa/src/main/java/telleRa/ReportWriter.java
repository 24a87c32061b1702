package telleRa;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Vector;

/**
 * Builds the report file and the expand.txt file next to it.
 */
public class ReportWriter
{
	public String path = null;
	
	public ReportWriter(String path)
	{
		this.path = path;
	}
	
	public void writeAll()
	{
		this.writeReport();
		
		this.writeExpand();
	}
	
	public void appendHeader(StringBuilder builder)
	{
		builder.append(AppState.sessionName);
		builder.append(",");
		// Elapsed seconds since start, truncated: 90,500,000,000 ns gives 90.
		builder.append( (int) ((System.nanoTime()-AppState.startNanos)/1000/1000/1000) );
		builder.append(",");
		builder.append( Metrics.cpuUsage );
		builder.append(",");
		builder.append( Metrics.eventCount );
		builder.append(",");
		builder.append(MonitorNode.monitorCount);
		builder.append(",");
		builder.append(AppState.peakThreads);
		builder.append(",");
		builder.append(AppState.liveThreads);
		builder.append(",");
		builder.append(AppState.totalThreads);
		
		if(Summary.pairs.size()>0)
		{
			// Summary pairs are ";"-joined inside the last header field, before its closing comma.
			for(Map.Entry<String, Long> e:Summary.pairs.entrySet())
			{
				builder.append(";").append(e.getKey()).append(";").append(e.getValue());
			}
		}
		
		builder.append(",");
		
		if(AppState.histograms.size()>0)
		{
			// Histogram count first, then each name followed by its values, every value ending in
			// a comma; "0," when there are none.
			builder.append(AppState.histograms.size());
			builder.append(",");
			for(Map.Entry<String, int[]> e:AppState.histograms.entrySet())
			{
				builder.append(e.getKey());
				builder.append(",");
				
				int[] items = e.getValue();
				for(int i=0;i<items.length;i++)
				{
					builder.append(items[i]);
					builder.append(",");
				}
			}
		}
		
		else
		{
			builder.append("0,");
		}
		
		if(AppState.intValues.size()>0)
		{
			// Integer and real sections are tagged "i," and "r," and are left out entirely when
			// empty.
			builder.append("i,");
			
			for(Map.Entry<String, Long> e:AppState.intValues.entrySet())
			{
				builder.append(e.getKey());
				builder.append(",");
				builder.append(e.getValue());
				builder.append(",");
			}
		}
		
		if(AppState.realValues.size()>0)
		{
			builder.append("r,");
			
			for(Map.Entry<String, Double> e:AppState.realValues.entrySet())
			{
				builder.append(e.getKey().trim());
				builder.append(",");
				builder.append(e.getValue());
				builder.append(",");
			}
		}
		
		builder.append("\r\n");
	}

	/**
	 * Every metric ends with exactly one comma; deviation, lower and upper are "_"-joined into the
	 * value field so the column count does not change.
	 */
	public void appendMetric(Metric m, StringBuilder builder)
	{
		builder.append(m.label);
		builder.append(",");
		builder.append(m.category);
		builder.append(",");
		builder.append(m.min);
		builder.append(",");
		builder.append(m.max);
		builder.append(",");
		builder.append(Formats.timestamp.format(m.timestamp));
		builder.append(",");
		builder.append(m.value);

		if(m.deviation>0)
		{
			builder.append("_");
			builder.append(m.deviation);
			builder.append("_");
			builder.append(m.lower);
			builder.append("_");
			builder.append(m.upper);
		}
		
		if(m.detail!=null)
		{
			m.appendDetail(builder,true);
		}
		
		builder.append(",");
	}
	
	/**
	 * Writes two CRLF-terminated lines: the name (plus meta for non-link nodes), then the stats.
	 */
	public void appendNode(TraceNode tn, StringBuilder builder)
	{		
		builder.append("node=");
		builder.append(tn.getUserObject());
		builder.append(",");

		//non reference node, always with meta data
		if(tn.link==null)
		{
			// Meta is only written when link is null; link nodes get just the name.
			builder.append(tn.meta.active);
			builder.append(",");
			builder.append(tn.meta.count);
			builder.append(",");
			builder.append(tn.meta.depth);
			builder.append(",");
			builder.append(tn.meta.hasArgs);
			builder.append(",");
			if(tn.meta.hasArgs && tn.meta.args!=null)
			{
				for(int i=0;i<tn.meta.args.length;i++)
				{
					builder.append(tn.meta.args[i]);
					builder.append(",");
				}
			}
		}
		
		builder.append("\r\n");
		builder.append(tn.info.id);
		builder.append(",");
		builder.append(tn.info.stats.threadId);
		builder.append(",");
		this.appendMetric(tn.info.stats.waitTime, builder);
		this.appendMetric(tn.info.stats.runTime, builder);
		this.appendMetric(tn.info.stats.blockTime, builder);
		this.appendMetric(tn.info.stats.totalTime, builder);

		if(tn.info.extended!=null)
		{
			this.appendMetric(tn.info.extended.first, builder);
			this.appendMetric(tn.info.extended.second, builder);
			for(int i=0;i<tn.info.extended.pairs.length;i++)
			{
				builder.append(tn.info.extended.pairs[i][0]);
				builder.append(",");
				builder.append(tn.info.extended.pairs[i][1]);
				builder.append(",");
			}
		}
		else
		{
			// A " ," placeholder stands in for each absent optional group so later columns keep
			// their positions.
			builder.append(" ");
			builder.append(",");
		}
		
		this.appendMetric(tn.info.sync.enter, builder);
		this.appendMetric(tn.info.sync.exit, builder);
	
		this.appendMetric(tn.info.total, builder);
		
		if(tn.info.peak!=null)
		{
			this.appendMetric(tn.info.peak, builder);
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}

		if(tn.info.samples!=null)
		{
			builder.append(tn.info.samples.length);
			builder.append(",");
			for(int i=0;i<tn.info.samples.length;i++)
			{
				this.appendMetric(tn.info.samples[i], builder);
			}
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
	
		if(tn.info.entries!=null)
		{
			builder.append(tn.info.entries.length);
			builder.append(",");
			for(int i=0;i<tn.info.entries.length;i++)
			{
				this.appendMetric(tn.info.entries[i].begin,builder);
				this.appendMetric(tn.info.entries[i].end,builder);
				this.appendMetric(tn.info.entries[i].minimum,builder);
				this.appendMetric(tn.info.entries[i].maximum,builder);
			}
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
		
		if(tn.info.ext!=null)
		{
			this.appendMetric(tn.info.ext.quaternary, builder);
			this.appendMetric(tn.info.ext.tertiary, builder);
			this.appendMetric(tn.info.ext.secondary, builder);
			this.appendMetric(tn.info.ext.primary, builder);
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
	
		if(tn.info.tail!=null)
		{
			this.appendMetric(tn.info.tail.second, builder);
			this.appendMetric(tn.info.tail.first, builder);
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
		
		builder.append("\r\n");
	}
	
	public void appendMonitors(StringBuilder builder)
	{
		builder.append("\r\nmonitors:\r\n");
		Vector<MonitorNode> monitors = AppState.profile.treeModel.monitors;
		// The "monitors:" header is written even when there are no monitors.
		if(monitors==null || monitors.size()==0) return;
		
		int count = monitors.size();
		for(int i=0;i<count;i++)
		{
			MonitorNode mn = monitors.get(i);
			// Monitors that were never entered are left out.
			if(mn.enterCount<=0) continue;
			builder.append("monitor=");
			builder.append(mn.enterCount);			
			builder.append(",");
			builder.append(mn.getUserObject());

			//append entries
			int entryCount = mn.entries.size();
			for(int j=0;j<entryCount;j++)
			{
				int[] entry = mn.entries.get(j);
				builder.append(",");
				builder.append(entry[0]);
				builder.append(",");
				builder.append(entry[1]);
			}
			
			builder.append("\r\n");
			
			//append children, and children of children
			this.appendChildren(mn, builder);
		}
		
		builder.append("\r\n");
	}

	/**
	 * Recursive: each child's own monitor is expanded before its sibling. Every child is cast to
	 * ChildNode.
	 */
	public void appendChildren(MonitorNode monitor, StringBuilder builder)
	{
		if(monitor.getChildCount()==0) return;
		
		ChildNode cn = (ChildNode)monitor.getChildAt(0);

		while(cn!=null)
		{
			//append a child to builder
			builder.append(cn.label);
			builder.append(",");
			builder.append(cn.value);
			builder.append(",");
			
			//append children of this child
			this.appendChildren(cn.monitor, builder);
			builder.append("\r\n");
			cn = (ChildNode)cn.getNextSibling();
		}
	}
	
	public String buildMedias()
	{
		try
		{
			Vector<MediaNode> medias = AppState.profile.treeModel.medias;
			if(medias==null || medias.size()==0)
			{
				return "medias:\r\n";
			}
			
			int count = medias.size();
			// Capacity is estimated at 320 chars per media.
			StringBuilder builder = new StringBuilder(count*320);
		
			builder.append("medias:\r\n");
			
			for(int i=0;i<count;i++)
			{
				MediaNode mn = medias.get(i);
				// Media without a positive id are skipped.
				if(mn.id<=0) continue;
				builder.append("media=");
				builder.append(mn.id);			
				builder.append(",");
				builder.append(mn.getUserObject());
				builder.append(",");
				builder.append(mn.info.index);
				builder.append(",");
				// Empty strings are written as " " so no field is empty.
				builder.append(mn.info.name.length()==0?" ":mn.info.name);
				builder.append(",");
				builder.append(mn.info.kind);
				builder.append(",");
				builder.append(mn.info.path.length()==0?" ":mn.info.path);
				builder.append(",");
				builder.append(mn.info.start);
				builder.append(",");
				builder.append(mn.info.owner.length()==0?" ":mn.info.owner);
				builder.append(",");
				builder.append(mn.info.size);
				builder.append(",");
				builder.append(mn.info.cause.length()==0?" ":mn.info.cause);
				builder.append(",");
				builder.append(mn.info.count);
				builder.append(",");
				builder.append(mn.info.label.length()==0?" ":mn.info.label);
				builder.append(",");
				builder.append(mn.info.rate);
				builder.append(",");
				builder.append(mn.info.desc.length()==0?" ":mn.info.desc);
				builder.append(",");
				builder.append(mn.info.low);
				builder.append(",");
				builder.append(mn.info.high);
				builder.append(",");
				builder.append(mn.info.note.length()==0?" ":mn.info.note);
				builder.append("\r\n");
				
				//append children, and children of children
				this.appendChildren(mn.callers, builder);
				builder.append("\r\n");
				this.appendChildren(mn.callees, builder);
				builder.append("\r\n");
			}
			
			builder.append("\r\n");
			
			return builder.toString();
		}
		
		catch(Exception e)
		{
			Log.error(tag(), "", e);
			// On any failure the medias block is reduced to its header, so the report still gets a
			// medias section.
			return "medias:\r\n";
		}
	}

	public void writeReport()
	{
		try
		{
			StringBuilder builder = new StringBuilder(1000);

			this.appendHeader(builder);
			
			//save all nodes to disk
			if(!AppState.skipDelays) Thread.sleep(10);
			
			//save all nodes
			int count = NodeRegistry.nodes.size();
			for(int i=0;i<count;i++)
			{
				TraceNode tn = NodeRegistry.nodes.get(i);
				// Hidden nodes are skipped, and so are link nodes whose parent is hidden.
				if(tn.hidden) continue;
				
				if(tn.link!=null)
				{
					//collapsed child reference will be ignored
					TraceNode parent = (TraceNode) tn.getParent();
					if(parent.hidden) continue;
					// A link node under a collapsed parent with more than one child is written as
					// a bare name line, without stats.
					if(parent.getChildCount()>1 && parent.collapsed)
					{
						builder.append("node=");
						builder.append(tn.getUserObject());			
						builder.append("\r\n");
						continue;
					}
				}
				
				this.appendNode(tn, builder);
				
				//append the sole child reference
				if(tn.link==null && tn.getChildCount()==1)
				{
					TraceNode child = (TraceNode) tn.getChildAt(0);
					builder.append("node=");
					builder.append(child.getUserObject());			
					builder.append("\r\n");
				}
			}

			if(!AppState.skipDelays) Thread.sleep(10);
			
			//save all monitors
			this.appendMonitors(builder);

			if(!AppState.skipDelays) Thread.sleep(5);
			
			//save to file
			FileOutputStream os = new FileOutputStream(this.path);

			// The file holds three blocks: report, medias, dumps. Each is a 4-byte length followed
			// by that many encrypted bytes. lenData is reused for every prefix.
			byte[] data = Crypto.process(builder.toString().getBytes("utf-8"), new String(Log.key), ByteUtil.cipherMode);
			byte[] lenData = new byte[4];
			ByteUtil.writeInt(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
			
			if(!AppState.skipDelays) Thread.sleep(10);
			//save medias at tail
			data = Crypto.process(this.buildMedias().getBytes(), new String(Log.key), ByteUtil.cipherMode);
			ByteUtil.writeInt(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
			
			//save dumps
			if(!AppState.skipDelays) Thread.sleep(5);
			
			builder = new StringBuilder(200);
			//generate the dump report into memory
			DumpWriter.write(builder);
			data = Crypto.process(builder.toString().getBytes(),  new String(Log.key), ByteUtil.cipherMode);

			ByteUtil.writeInt(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
	
			os.flush();
			os.close();
		}

		catch(Exception e)
		{
			Log.error(tag(), "", e);
		}
	
		if(AppState.warnings!=null && AppState.warnings.length()>0)
		{
			try
			{
				File f = new File(this.path);
				FileOutputStream os = new FileOutputStream(f.getParentFile()+File.separator+"reportWarn.txt");
				os.write(AppState.warnings.getBytes("utf-8"));
				os.close();
			}
			
			catch(Exception e)
			{
				Log.error(tag(), "", e);
			}
			
			// Warnings are cleared after writing so they are written only once.
			AppState.warnings = null;
		}
	}
	
	public void writeExpand()
	{
		try
		{
			File f = new File(this.path);
			// expand.txt is placed in the same directory as the report.
			FileOutputStream os = new FileOutputStream(f.getParentFile()+File.separator+"expand.txt");
	
			StringBuilder builder = new StringBuilder();
			builder.append("area:").append(Area.name).append("\r\n");
			
			os.write(builder.toString().getBytes("utf-8"));
			os.close();
		}

		catch(Exception e)
		{
			Log.error(tag(), "", e);
		}
	}
	
	public String tag()
	{
		return "PET365";
	}
}
