/*
 * Turns the run's state into a report file and a small side file. writeReport builds
 * comma-separated text with CRLF line ends: a header line from LicenseChecker, LogWriter and
 * MonitorState values, then node lines from ControllerTaskTableModel.pending, then the monitor
 * section. It writes that block, a media block and a threshold dump block to path, each one
 * encrypted and preceded by a 4-byte length. writeAll runs writeReport and then writeExpand, which
 * writes expand.txt next to the report. The section writers all append to one StringBuilder they
 * are given, so their call order sets the file layout.
 */
package telleRa;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Vector;

public class ReportWriter
{
	/**
	 * Path of the report file itself; its parent directory also receives reportWarn.txt and
	 * expand.txt.
	 */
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
		builder.append(LicenseChecker.maxTimestamp);
		builder.append(",");
		// Elapsed seconds since minTimestamp, read as a System.nanoTime value: 125,000,000,000 ns
		// divided three times by 1000 gives 125.
		builder.append( (int) ((System.nanoTime()-LicenseChecker.minTimestamp)/1000/1000/1000) );
		builder.append(",");
		builder.append( LogWriter.entryCount );
		builder.append(",");
		builder.append( LogWriter.zeroTypeCount );
		builder.append(",");
		builder.append(MonitorHostNode.formatVersion);
		builder.append(",");
		builder.append(LicenseChecker.countA);
		builder.append(",");
		builder.append(LicenseChecker.countB);
		builder.append(",");
		builder.append(LicenseChecker.countC);
		
		if(MonitorState.indexMap.size()>0)
		{
			// Record-length pairs (code;length) are ";"-joined inside the last header field, before its closing comma.
			for(Map.Entry<Integer, Integer> e:MonitorState.indexMap.entrySet())
			{
				builder.append(";").append(e.getKey()).append(";").append(e.getValue());
			}
		}
		
		// Closes the field holding countC and any pairs; countC 7 with indexMap {1:20, 2:40} gives
		// "7;1;20;2;40,".
		builder.append(",");
		
		if(LicenseChecker.portConfigs.size()>0)
		{
			// Port configuration count first, then each name followed by its values, every value ending in
			// a comma; "0," when there are none.
			builder.append(LicenseChecker.portConfigs.size());
			builder.append(",");
			// For example, one entry "a" mapped to {3,4} gives "1,a,3,4,".
			for(Map.Entry<String, int[]> e:LicenseChecker.portConfigs.entrySet())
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
		
		if(LicenseChecker.firstTimes.size()>0)
		{
			// The first-time and last-time sections are tagged "i," and "r," and are left out entirely when
			// empty.
			builder.append("i,");
			
			for(Map.Entry<String, Long> e:LicenseChecker.firstTimes.entrySet())
			{
				builder.append(e.getKey());
				builder.append(",");
				builder.append(e.getValue());
				builder.append(",");
			}
		}
		
		if(LicenseChecker.lastTimes.size()>0)
		{
			builder.append("r,");
			
			for(Map.Entry<String, Long> e:LicenseChecker.lastTimes.entrySet())
			{
				// Only lastTimes keys are trimmed; firstTimes keys are written as they are.
				builder.append(e.getKey().trim());
				builder.append(",");
				builder.append(e.getValue());
				builder.append(",");
			}
		}
		
		// The line ends after the trailing comma of its last section, so that comma stays in the
		// file.
		builder.append("\r\n");
	}

	/**
	 * Every metric ends with exactly one comma; the sample average, minimum and maximum are "_"-joined into the
	 * value field so the column count does not change.
	 */
	public void appendMetric(Statistic m, StringBuilder builder)
	{
		builder.append(m.label);
		builder.append(",");
		builder.append(m.sum);
		builder.append(",");
		// max and min are rounded to whole numbers, while the average goes through
		// ByteFileUtil.percentFormat.
		builder.append(Math.round(m.max));
		builder.append(",");
		builder.append(Math.round(m.min));
		builder.append(",");
		builder.append(ByteFileUtil.percentFormat.format(m.average));
		builder.append(",");
		builder.append(m.current);

		// The sample trio is appended only when sampleAverage is positive, giving
		// current_avg_min_max inside the same field.
		if(m.sampleAverage>0)
		{
			builder.append("_");
			builder.append(m.sampleAverage);
			builder.append("_");
			builder.append(m.sampleMin);
			builder.append("_");
			builder.append(m.sampleMax);
		}
		
		if(m.agentStats!=null)
		{
			// Agent statistics are appended into the same field, before the closing comma.
			m.buildReport(builder,true);
		}
		
		builder.append(",");
	}
	
	/**
	 * Writes two CRLF-terminated lines: the name (plus the task settings for task nodes), then the stats.
	 */
	public void appendNode(SettingNode tn, StringBuilder builder)
	{		
		builder.append("node=");
		builder.append(tn.getUserObject());
		builder.append(",");

		//non reference node, always with meta data
		if(tn.data==null)
		{
			// Settings are only written for task nodes (no agent); agent nodes get just the name.
			builder.append(tn.info.minLevel);
			builder.append(",");
			builder.append(tn.info.minCount);
			builder.append(",");
			builder.append(tn.info.hasCustom);
			builder.append(",");
			builder.append(tn.info.hasTokens);
			builder.append(",");
			if(tn.info.hasTokens && tn.info.tokenArray!=null)
			{
				for(int i=0;i<tn.info.tokenArray.length;i++)
				{
					builder.append(tn.info.tokenArray[i]);
					builder.append(",");
				}
			}
		}
		
		builder.append("\r\n");
		// The second line opens with the node count and pending count, then the four primary
		// metrics.
		builder.append(tn.state.count);
		builder.append(",");
		builder.append(tn.state.primary.pendingCount);
		builder.append(",");
		this.appendMetric(tn.state.primary.successCounter, builder);
		this.appendMetric(tn.state.primary.totalCounter, builder);
		this.appendMetric(tn.state.primary.failedCounter, builder);
		this.appendMetric(tn.state.primary.runningCounter, builder);

		if(tn.state.secondary!=null)
		{
			this.appendMetric(tn.state.secondary.wholeTran, builder);
			this.appendMetric(tn.state.secondary.wholeTranStd, builder);
			// Each counts row gives two comma-terminated values.
			for(int i=0;i<tn.state.secondary.counts.length;i++)
			{
				builder.append(tn.state.secondary.counts[i][0]);
				builder.append(",");
				builder.append(tn.state.secondary.counts[i][1]);
				builder.append(",");
			}
		}
		else
		{
			// Each optional group that is null becomes a single " ," placeholder, so a reader sees
			// one field in place of the whole group.
			builder.append(" ");
			builder.append(",");
		}
		
		this.appendMetric(tn.state.tertiary.request, builder);
		this.appendMetric(tn.state.tertiary.response, builder);
	
		this.appendMetric(tn.state.throughput, builder);
		
		if(tn.state.sendThroughput!=null)
		{
			this.appendMetric(tn.state.sendThroughput, builder);
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}

		if(tn.state.slots!=null)
		{
			// The slot count comes before the slot metrics so a reader knows how many follow; 3
			// slots give "3," and then three metrics.
			builder.append(tn.state.slots.length);
			builder.append(",");
			for(int i=0;i<tn.state.slots.length;i++)
			{
				this.appendMetric(tn.state.slots[i], builder);
			}
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
	
		if(tn.state.channels!=null)
		{
			builder.append(tn.state.channels.length);
			builder.append(",");
			for(int i=0;i<tn.state.channels.length;i++)
			{
				// Per channel the order is third, fourth, first, second, and a reader must follow
				// the same order.
				this.appendMetric(tn.state.channels[i].third,builder);
				this.appendMetric(tn.state.channels[i].fourth,builder);
				this.appendMetric(tn.state.channels[i].first,builder);
				this.appendMetric(tn.state.channels[i].second,builder);
			}
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
		
		if(tn.state.extra!=null)
		{
			this.appendMetric(tn.state.extra.successConnection, builder);
			this.appendMetric(tn.state.extra.failedConnection, builder);
			this.appendMetric(tn.state.extra.connectionTime, builder);
			this.appendMetric(tn.state.extra.running, builder);
		}
		else
		{
			builder.append(" ");
			builder.append(",");
		}
	
		if(tn.state.other!=null)
		{
			this.appendMetric(tn.state.other.success, builder);
			this.appendMetric(tn.state.other.failed, builder);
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
		// The "monitors:" heading is written even with no monitors, but then the early return
		// leaves out the closing blank line.
		builder.append("\r\nmonitors:\r\n");
		Vector<MonitorHostNode> monitors = LicenseChecker.currentShell.monitorList.listItems;
		if(monitors==null || monitors.size()==0) return;
		
		int count = monitors.size();
		for(int i=0;i<count;i++)
		{
			MonitorHostNode mn = monitors.get(i);
			// Monitors that never sampled are left out.
			if(mn.pendingCount<=0) continue;
			builder.append("monitor=");
			builder.append(mn.pendingCount);			
			builder.append(",");
			builder.append(mn.getUserObject());

			//append entries
			int entryCount = mn.ranges.size();
			for(int j=0;j<entryCount;j++)
			{
				int[] entry = mn.ranges.get(j);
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
	 * One line per resource: its path and code, then its statistic (name, total, maximum, minimum,
	 * average, current). Every child is cast to MonitorResourceNode.
	 */
	public void appendChildren(MonitorHostNode monitor, StringBuilder builder)
	{
		if(monitor.getChildCount()==0) return;
		
		// Walks the first child and its following siblings until getNextSibling returns null.
		MonitorResourceNode cn = (MonitorResourceNode)monitor.getChildAt(0);

		while(cn!=null)
		{
			//append a child to builder
			builder.append(cn.path);
			builder.append(",");
			builder.append(cn.id);
			builder.append(",");
			
			//append the statistic of this child
			this.appendStat(cn.detail, builder);
			builder.append("\r\n");
			cn = (MonitorResourceNode)cn.getNextSibling();
		}
	}

	/**
	 * Name, total, maximum, minimum, average and current value of a statistic, without a line end.
	 */
	public void appendStat(Statistic stat, StringBuilder builder)
	{
		builder.append(stat.label);
		builder.append(",");
		builder.append(stat.sum);
		builder.append(",");
		builder.append(Math.round(stat.max));
		builder.append(",");
		builder.append(Math.round(stat.min));
		builder.append(",");
		// Unlike appendMetric, the average is written unformatted and without a trailing comma.
		builder.append(stat.average);
		builder.append(",");
		builder.append(stat.current);
	}
	
	/**
	 * Returns the media block; with no media, or on any exception, it is just the "medias:" line,
	 * so the block is always present.
	 */
	public String buildMedias()
	{
		try
		{
			Vector<StatsNode> medias = LicenseChecker.currentShell.monitorList.otherItems;
			if(medias==null || medias.size()==0)
			{
				return "medias:\r\n";
			}
			
			int count = medias.size();
			// Sized at about 320 characters per media.
			StringBuilder builder = new StringBuilder(count*320);
		
			builder.append("medias:\r\n");
			
			for(int i=0;i<count;i++)
			{
				StatsNode mn = medias.get(i);
				// Media without a positive sequence are skipped.
				if(mn.sequence<=0) continue;
				builder.append("media=");
				builder.append(mn.sequence);			
				builder.append(",");
				builder.append(mn.getUserObject());
				builder.append(",");
				builder.append(mn.options.modeSet);
				builder.append(",");
				// Empty option strings are written as a single space so no field is empty.
				builder.append(mn.options.hostName.length()==0?" ":mn.options.hostName);
				builder.append(",");
				builder.append(mn.options.hostSet);
				builder.append(",");
				builder.append(mn.options.port.length()==0?" ":mn.options.port);
				builder.append(",");
				builder.append(mn.options.pathSet);
				builder.append(",");
				builder.append(mn.options.query.length()==0?" ":mn.options.query);
				builder.append(",");
				builder.append(mn.options.portSet);
				builder.append(",");
				builder.append(mn.options.path.length()==0?" ":mn.options.path);
				builder.append(",");
				builder.append(mn.options.querySet);
				builder.append(",");
				builder.append(mn.options.ref.length()==0?" ":mn.options.ref);
				builder.append(",");
				builder.append(mn.options.refSet);
				builder.append(",");
				builder.append(mn.options.timeout.length()==0?" ":mn.options.timeout);
				builder.append(",");
				builder.append(mn.options.retries);
				builder.append(",");
				builder.append(mn.options.retriesSet);
				builder.append(",");
				// level is the last field and has no trailing comma, and each media yields three
				// lines: options, running stat, throughput stat.
				builder.append(mn.options.level.length()==0?" ":mn.options.level);
				builder.append("\r\n");
				
				//append children, and children of children
				this.appendStat(mn.runningValue, builder);
				builder.append("\r\n");
				this.appendStat(mn.throughputValue, builder);
				builder.append("\r\n");
			}
			
			builder.append("\r\n");
			
			return builder.toString();
		}
		
		catch(Exception e)
		{
			AnalysisLog.error(tag(), "", e);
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
			if(!LicenseChecker.checkedOnce) Thread.sleep(10);
			
			//save all nodes
			int count = ControllerTaskTableModel.pending.size();
			for(int i=0;i<count;i++)
			{
				SettingNode tn = ControllerTaskTableModel.pending.get(i);
				// Checked nodes are skipped, and so are agent nodes whose task is checked.
				if(tn.checked) continue;
				
				// A non-null data marks an agent node, which is judged together with its task
				// node.
				if(tn.data!=null)
				{
					//collapsed child reference will be ignored
					SettingNode parent = (SettingNode) tn.getParent();
					if(parent.checked) continue;
					// An agent node under an enabled (shared) task with more than one child is written as
					// a bare name line, without stats.
					if(parent.getChildCount()>1 && parent.enabled)
					{
						builder.append("node=");
						builder.append(tn.getUserObject());			
						builder.append("\r\n");
						continue;
					}
				}
				
				this.appendNode(tn, builder);
				
				//append the sole child reference
				if(tn.data==null && tn.getChildCount()==1)
				{
					// A task's only child follows its parent's two lines as a line holding just
					// its name.
					SettingNode child = (SettingNode) tn.getChildAt(0);
					builder.append("node=");
					builder.append(child.getUserObject());			
					builder.append("\r\n");
				}
			}

			if(!LicenseChecker.checkedOnce) Thread.sleep(10);
			
			//save all monitors
			this.appendMonitors(builder);

			if(!LicenseChecker.checkedOnce) Thread.sleep(5);
			
			//save to file
			FileOutputStream os = new FileOutputStream(this.path);

			// The report text is encoded as UTF-8, while the media and dump blocks below use the
			// platform default charset.
			byte[] data = CryptoUtil.encrypt(builder.toString().getBytes("utf-8"), new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
			byte[] lenData = new byte[4];
			// Each block is a 4-byte length and then that many encrypted bytes; a 1,024-byte block
			// is written as its length prefix followed by 1,024 bytes, three times in all.
			ByteFileUtil.putValue(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
			
			if(!LicenseChecker.checkedOnce) Thread.sleep(10);
			//save medias at tail
			data = CryptoUtil.encrypt(this.buildMedias().getBytes(), new String(AnalysisLog.keyBytes), ByteFileUtil.salt);
			// lenData is reused; putValue overwrites all four bytes for each block.
			ByteFileUtil.putValue(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
			
			//save dumps
			if(!LicenseChecker.checkedOnce) Thread.sleep(5);
			
			builder = new StringBuilder(200);
			//generate the dump report into memory
			RunThresholdStore.write(builder);
			data = CryptoUtil.encrypt(builder.toString().getBytes(),  new String(AnalysisLog.keyBytes), ByteFileUtil.salt);

			ByteFileUtil.putValue(data.length, 4, lenData, 0);
			os.write(lenData);
			os.write(data);
			data = null;
	
			os.flush();
			os.close();
		}

		catch(Exception e)
		{
			// A failure at any stage is logged, and the reportWarn step below still runs.
			AnalysisLog.error(tag(), "", e);
		}
	
		if(LicenseChecker.extraName!=null && LicenseChecker.extraName.length()>0)
		{
			try
			{
				File f = new File(this.path);
				FileOutputStream os = new FileOutputStream(f.getParentFile()+File.separator+"reportWarn.txt");
				os.write(LicenseChecker.extraName.getBytes("utf-8"));
				os.close();
			}
			
			catch(Exception e)
			{
				AnalysisLog.error(tag(), "", e);
			}
			
			// Cleared even if writing failed, so each warning text is written at most once.
			LicenseChecker.extraName = null;
		}
	}
	
	public void writeExpand()
	{
		try
		{
			File f = new File(this.path);
			FileOutputStream os = new FileOutputStream(f.getParentFile()+File.separator+"expand.txt");
	
			StringBuilder builder = new StringBuilder();
			// expand.txt holds the single line "area:<value>" and is overwritten on every call.
			builder.append("area:").append(AreaTaskDialog.areaTaskChecked).append("\r\n");
			
			os.write(builder.toString().getBytes("utf-8"));
			os.close();
		}

		catch(Exception e)
		{
			AnalysisLog.error(tag(), "", e);
		}
	}
	
	public String tag()
	{
		return "PET365";
	}
}
