/*
 * Reads binary sample files for tree nodes and turns each field into per-second values in
 * Statistic series, either as raw values, as values filtered by a threshold range, or aggregated
 * over step-second windows (average, maximum or minimum). processNode picks one of three readers
 * by node kind; each reader first calls computeStep, then works out byte bounds from startIndex
 * and endIndex, reads records and passes each 4-byte field through addValueAt and addValue, which
 * accumulate and call emit. Fields such as step, mode, nextThreshold, firstPoint, buffer and
 * pendingBlock carry state between these calls, so computeStep must run before reading, and
 * indexRange or locate must size buffer before readBlocks loops. readSubNode can start worker
 * threads for sibling nodes, counted through beginWork and endWork, and then polls workCount until
 * it reaches zero.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.data.xy.XYSeries;

/**
 * Fields set by the constructor, setThresholds, initChart and computeStep carry over into every
 * later read on the same instance.
 */
public class PetReader
{
	/**
	 * 秒间隔
	 */
	int step 			= 0;
	/**
	 * 显示模式：0：无（原始值） 1：平均  2：最大值  3：最小值
	 */
	int mode			= 0;
	/** The first second this read groups; a time window's may come after second 1. */
	int firstPoint		= -1;
	/**
	 * 是否以原始数据加载
	 */
	boolean rawMode 	= false; 
	/**
	 * 开始、结束秒数
	 */
	int startIndex		= 0;
	/**
	 * 0 means no upper bound; every reader and blockRange tests endIndex > 0 before using it.
	 */
	int endIndex		= 0;
	/**
	 * 阈值区间：outsideRange 为 true 时输出区间外的值，否则输出区间内的值
	 */
	boolean outsideRange = true;
	/**
	 * -1 means no threshold filtering: computeStep keeps step unchanged and addValue emits every
	 * mode-0 value.
	 */
	int lowThreshold		= -1;
	/**
	 * With the default low of -1 and this high, no filtering happens until setThresholds is
	 * called.
	 */
	int highThreshold 		= Integer.MAX_VALUE;
	/**
	 * 第一次、最后一次超出阈值的位置
	 */
	int firstHit 		= -1;
	/**
	 * Updated on every hit, while firstHit keeps only the first.
	 */
	int lastHit			= 0;
	
	/**
	 * Directory prefix joined with "/" to build the .dpet and .mpet file names.
	 */
	String basePath		= null;
	/**
	 * True only while a MonitorHostNode is read; it makes computeStep keep step a multiple of
	 * formatVersion and changes the averaging and minimum arithmetic in addValue.
	 */
	boolean scaled		= false; 
	/**
	 * Record buffer for readBlocks; its length is the record length of the block being read and is
	 * replaced by indexRange, locate and nextBlock.
	 */
	byte[] buffer;
	/**
	 * 下一个数据块：[0] 切换位置 [1] 记录长度 [2] 块序号
	 */
	int[] pendingBlock 	= null;
	/**
	 * Second at which the current window closes (aggregation) or from which the next sample is
	 * kept (decimation); set in readRecords and moved forward by parseEvent.
	 */
	int  nextThreshold		= 0;
	/**
	 * Set by initChart; emit then writes to an XYSeries instead of SeriesData.
	 */
	boolean chart		= false;
	/**
	 * 图表序列 id
	 */
	int seriesKey		= 0;
	/**
	 * Count of running sibling-reader threads, changed only through the synchronized methods
	 * below.
	 */
	int activeWorkers	= 0;
	
	/**
	 * startIndex and endIndex of 0 leave that side of the range open.
	 */
	public PetReader(boolean rawMode, int startIndex, int endIndex, String basePath)
	{
		this.rawMode 	= rawMode;
		this.startIndex	= startIndex;
		this.endIndex	= endIndex;
		this.basePath	= basePath;
	}
	
	/**
	 * When from > to, outsideRange is switched to false and the range is read as an inside band:
	 * setThresholds(10, 5) keeps values from 5 to 10. Nothing here sets outsideRange back to true.
	 */
	public void setThresholds(int from, int to)
	{
		lowThreshold 	= from;
		highThreshold 	= to;
		if ( from > to )
		{
			outsideRange = false;
		}
	}
	
	/**
	 * Prepares the reader for a chart: step 1, no thresholds and mode 0. computeStep returns early
	 * once chart is set, so this step is kept.
	 */
	public void initChart(int seriesKey)
	{
		rawMode 	= false;
		step		= 1;
		lowThreshold = -1;
		mode		= 0;
		chart 		= true;
		this.seriesKey 	= seriesKey;
	}
	
	/**
	 * Derives step from the span of seconds to read. Example: dataCounts 1000, no bounds, index 0
	 * gives effectiveLength 1000 and step 10; with ToolConfig.step > 0, mode becomes that value
	 * and step is the window length, otherwise step becomes 9, the number of records skipped after
	 * each read.
	 */
	public void computeStep(int dataCounts, int index, int stepA)
	{
		if ( chart )
		{
			return;
		}
		
		// Threshold filtering has to see every value, so decimation and windows are turned off.
		if ( lowThreshold != -1 )
		{
			step 	= 0;
			return;
		}
		
		// The span runs from startIndex to endIndex, or to dataCounts: with dataCounts 500, start
		// 100 and end 300 it is 200.
		int effectiveLength	= dataCounts;
		
		if ( endIndex > 0 && endIndex < dataCounts )
		{
			effectiveLength	= endIndex;
		}
		
		if ( startIndex > 0 )
		{
			effectiveLength -= startIndex;
		}
		
		// Automatic step: spans under 120 seconds read every record (step 0), longer spans aim at
		// about 100 points.
		if ( rawMode || index <= 0 )
		{
			if ( effectiveLength < 120 )
			{
				step	= 0;
			}
			else
			{
				step    = effectiveLength / 100;
			}
		}
		else
		{
			// A positive index is taken as the step itself.
			step = index;
		}
		
		// Scaled data holds one record per formatVersion, so step is rounded up to a whole number of
		// records.
		if ( scaled && step > 0 )
		{
			int mod = step % MonitorHostNode.formatVersion;
			if ( mod != 0 )
			{
				step += (MonitorHostNode.formatVersion - mod);
			}
		}
		
		// Aggregation mode comes from ToolConfig.step; an automatic step of 1 over more than 100
		// seconds is raised to 2 so each window holds two seconds.
		if ( step > 0 && ToolConfig.step > 0 )
		{
			mode = ToolConfig.step;
			if ( step == 1 && effectiveLength > 100 && index <= 0 )
			{
				step = 2;
			}
		}
		else if ( ToolConfig.step == 0 && step > 0 )
		{
			if ( scaled )
				step -=  MonitorHostNode.formatVersion;
			else
				step--;
		}
	}
	
	/**
	 * scaled is set before each reader because computeStep, called inside it, reads it. After
	 * reading, the final step is stored on the node unless in raw mode; other node types are
	 * ignored.
	 */
	public void processNode(DefaultMutableTreeNode aNode)
	{
		if ( aNode instanceof SettingNode )
		{
			scaled = false;
			SettingNode currentNode = (SettingNode)aNode;
			readSubNode(currentNode);
			if ( !rawMode )
			{
				currentNode.order = step;
			}
		}
		else if (  aNode instanceof MonitorHostNode )
		{
			scaled = true;
			
			MonitorHostNode currentNode = (MonitorHostNode)aNode;
			
			readBlocks(currentNode);
			
			if ( !rawMode )
			{
				currentNode.idleCount = step;
			}
		}
		else if ( aNode instanceof StatsNode )
		{
			scaled = false;
			StatsNode currentNode = (StatsNode)aNode;
			readFixedRecords(currentNode);
			if ( !rawMode )
			{
				currentNode.firstIndex = step;
			}
		}
	}
	
	/**
	 * Reads variable-length records: 8-byte kind, 1-byte size, and for records whose kind equals
	 * aStats.index a 4-byte second and size - 13 bytes of payload. currentLength adds the full
	 * size each time, so it tracks the stream position.
	 */
	public void readRecords(StatsNode aNode, MediaSeriesRecord aStats)
	{
		FileInputStream fin;
		
		try
		{
			// ToolConfig.flagB is passed as the index, so a positive value fixes the step.
			computeStep(aStats.seconds, ToolConfig.flagB, ToolConfig.flagA);
			
			if ( !rawMode )
			{
				aNode.lastIndex = step;
			}
			
			File file			= findFile(aNode, true);
			
			if ( file == null )
			{
				return;
			}
			
			fin					= new FileInputStream(file);
			
			long totalLength	= file.length();
			
			// Reading never goes past endOffset bytes.
			if ( totalLength > aStats.endOffset )
			{
				totalLength	= aStats.endOffset;
			}
			
			// The end offset comes from the seek list: the position of the first entry at or after
			// endIndex, 255 bytes further when the seconds match.
			if ( endIndex > 0 && aNode.samples.size() > 0 )
			{
				long temp	= findOffset(endIndex, aNode.samples, aStats.indexStep, false);
				if ( temp > 0 && temp < totalLength )
					totalLength = temp;
			}
			
			long currentLength	= aStats.startOffset;
			
			// The start can only move forward from aStats.startOffset, to the last listed position
			// at or before startIndex.
			if ( startIndex > 0 && aNode.samples.size() > 0 )
			{
				long temp	= findOffset(startIndex, aNode.samples, aStats.indexStep, true);
				if ( temp > currentLength )
					currentLength	= temp;
			}
			
			fin.skip(currentLength);
			
			byte[] header	= new byte[8];
			byte[] skw		= new byte[4];
			int willAddNew	= 0;
			
			// With aggregation the first window closes at startIndex + step; with decimation the
			// first kept sample is at startIndex.
			if ( mode > 0 )
			{
				nextThreshold = startIndex +  step;
			}
			else
			{
				nextThreshold	= startIndex;
			}
			
			int order		= 1;
			
			// The seek list is built only when it is empty, not in raw mode and when indexStep is
			// not 1.
			if ( rawMode || aNode.samples.size() > 0 || aStats.indexStep == 1 )
			{
				order	= 0;
			}
				
			int nextOffset	= aStats.indexStep;
			int point;
			
			while ( currentLength < totalLength )
			{
				fin.read(header);
				
				int size 	= fin.read();
				long kind	= ByteFileUtil.getLong(header, 0);
				
				if ( kind == aStats.index )
				{
					fin.read(skw);
					
					point	= ByteFileUtil.getValue(skw, 0, 4);
					
					// The seek list is built only on a pass that starts with an empty list. It
					// stores [second, file position] each time the second reaches the next
					// multiple of indexStep.
					if ( order != 0 && point >= nextOffset )
					{
					    long[] anItem	= new long[2];
						
					    anItem[0]	= point; //Offset 
						anItem[1]	= currentLength; //File position
						aNode.samples.add(anItem);
						
						nextOffset	+= aStats.indexStep;
					}
					
					willAddNew 	= 0;
					
					// Records outside the range get 0; in-range records before nextThreshold while
					// decimating get -1. Both are skipped below.
					if ( point >= startIndex && (endIndex == 0 || point <= endIndex) )
					{
						if ( mode == 0 && step > 0 && point < nextThreshold )
						{
							willAddNew	= -1;
						}
						else
						{
							willAddNew	= 1;
						}
					}
					
					if ( willAddNew == 1 )
					{
						// size - 13 removes the 8-byte kind, the size byte and the 4-byte second.
						byte[] aData	= new byte[size - 13];
						
						fin.read(aData);
						
						parseEvent(aNode, aData, point);
						
						if ( mode == 0 && step > 0  )
						{
							// The next kept sample is the first at or after the start of the next
							// step: point 25 with step 10 gives (2 + 1) * 10 + 1 = 31.
							nextThreshold = (point/step + 1) * step + 1;
						}
					}
					else
					{
						fin.skip(size - 13);
					}
				}
				else
				{
					// Only the kind and size byte, 9 bytes, have been read from this record.
					fin.skip(size - 9);
				}
				
				currentLength			+= size;
			}
			
			fin.close();
			
		}
		catch ( Exception ex )
		{
			// Any failure ends the read and is logged under getName().
			AnalysisLog.error(getName(), "", ex);
		}
	}
	
	/**
	 * Entries are [second, position], about one per step seconds, so pos / step is the first
	 * guess. Forward search starts one entry earlier and walks back to an entry at or before pos;
	 * backward search walks on to an entry at or after pos, adding 255 on an exact match. Example
	 * forward, step 60, pos 150: starts at entry 1, and if that is [120, 5000] returns 5000.
	 * Returns 0 when the search leaves the list or from is negative.
	 */
	public long findOffset(int pos, ArrayList<long[]> indics, int step, boolean forward)
	{
		int from	= pos / step;
		
		if ( forward )
			from--;
		
		if ( from < 0 )
			return 0;
		
		int max		= indics.size();
		
		long[] anItem;
		
		while ( from > -1 && from < max )
		{
			anItem	= indics.get(from);
			
			if ( forward && anItem[0] > pos )
			{
			    from--;
			}
			else if ( !forward && anItem[0] < pos )
			{
				from++;
			}
			else if ( !forward && anItem[0] == pos )
			{
				return anItem[1] + 255;
			}
			else
			{
				return anItem[1];
			}
		}
		
		return 0;
	}
	
	/**
	 * Reads fixed records of state.size bytes between the blockRange bounds and parses each with
	 * parseMainRecord.
	 */
	public void readSubNode(SettingNode aNode)
	{
		FileInputStream fin;
		
		try
		{
			computeStep(aNode.state.count, ToolConfig.mode, ToolConfig.step);
			
			// Sibling extended data is loaded in parallel only when this node has no secondary stats and
			// no chart is being built.
			if ( aNode.state.secondary == null && !chart )
			{
				startThreads(aNode);
			}
			
			File file			= findDataFile(aNode);
			if ( file == null )
			{
				return;
			}
			
			fin					= new FileInputStream(file);
			
			long totalLength	= file.length();
			
			long currentLength	= 0;
			
			// True when there is no secondary or its wholeTran already has items; parseMainRecord
			// then skips the secondary and channel fields, which parseExtended fills on the worker
			// path.
			boolean hasH4Data	= aNode.state.secondary == null ? true : aNode.state.secondary.wholeTran.rawSeries.series.getItemCount() > 0;
			
			// Raw and chart reads always parse those fields here.
			if ( rawMode )
			{
				hasH4Data = false;
			}
			
			if ( chart )
			{
				hasH4Data = false;
			}
			
			byte[] aData= new byte[aNode.state.size];
			long[] bounds	= blockRange(fin, totalLength, aNode.state.size);
			
			currentLength	= bounds[0];
			totalLength		= bounds[1];
			
			while ( currentLength < totalLength )
			{
				fin.read(aData);
				
				parseMainRecord(aNode, aData, hasH4Data);
				
				currentLength	+= aData.length;
				
				// Decimation skips step records after each one read.
				if ( ToolConfig.step == 0 && step > 0 )
				{
					currentLength	= advance(fin, totalLength, aNode.state.size, currentLength);
				}
			}
			
			fin.close();
			
			// Waits for the sibling threads started above, so their series are complete when this
			// returns.
			if ( aNode.state.secondary == null )
			{
				while(workCount() != 0)
				{
					Thread.sleep(10);
				}
			}
		}
		catch ( Exception ex )
		{
			AnalysisLog.error(getName(), "", ex);
		}
	}
	
	/**
	 * Reads an indexed file whose record length changes per block; aNode.ranges lists [start
	 * second, record length] for each block.
	 */
	public void readBlocks(MonitorHostNode aNode)
	{
		FileInputStream fin;
		
		try
		{
			int blocksCounts	= aNode.ranges.size();
			
			computeStep(aNode.pendingCount, ToolConfig.mode, ToolConfig.step);
			
			File file			= findFile(aNode, false);
			
			if ( file == null )
			{
				return;
			}
			
			fin					= new FileInputStream(file);
			
			long totalLength	= file.length();
			
			long currentLength	= 0;
			
			long[] bounds	= indexRange(fin, totalLength, aNode.ranges);
			
			currentLength	= bounds[0];
			totalLength		= bounds[1];
			
			int lastOffset	= 0;
			
			while ( currentLength < totalLength )
			{
				// buffer already has the length of the current block, set by indexRange or locate.
				fin.read(buffer);
				
				lastOffset	= parseIndexed(aNode, buffer);
				
				currentLength	+= buffer.length;
				
				if ( ToolConfig.step == 0 && step > 0 )
				{
					currentLength	= advanceIndexed(fin, totalLength, buffer.length, lastOffset, currentLength, blocksCounts,aNode);
				}
				else if ( blocksCounts > 1 && pendingBlock != null && lastOffset == pendingBlock[0] )
				{
					nextBlock(blocksCounts,aNode);
				}
			}
			
			fin.close();
		}
		catch ( Exception ex )
		{
			AnalysisLog.error(getName(), "", ex);
		}
	}
	
	/**
	 * Takes the pending length for buffer, moves the block counter on, and loads the following
	 * block's switch second and length, or clears pendingBlock when no blocks remain.
	 */
	public void nextBlock(int blocksCounts, MonitorHostNode aNode)
	{
		buffer				= new byte[pendingBlock[1]];
		pendingBlock[2]++;
		if ( blocksCounts >= pendingBlock[2] + 1 )
		{
			int[] anItem		= aNode.ranges.get(pendingBlock[2]);
			pendingBlock[0]		= anItem[0] - MonitorHostNode.formatVersion;
			pendingBlock[1]		= anItem[1];
		}
		else
		{
			pendingBlock = null;
		}
	}
	
	/**
	 * Records are 12 bytes: the 4-byte second, then the running value and the throughput value.
	 */
	public void readFixedRecords(StatsNode aNode)
	{
		FileInputStream fin;
		
		try
		{
			computeStep(aNode.sequence, ToolConfig.mode, ToolConfig.step);
			
			File file			= findFile(aNode, false);
			
			if ( file == null )
			{
				return;
			}
			
			fin					= new FileInputStream(file);
			
			long totalLength	= file.length();
			
			long currentLength	= 0;
			
			byte[] aData= new byte[12];
			long[] bounds	= blockRange(fin, totalLength, 12);
			
			currentLength	= bounds[0];
			totalLength		= bounds[1];
			
			while ( currentLength < totalLength )
			{
				fin.read(aData);
				
				parseRecord(aNode, aData);
				
				currentLength	+= aData.length;
				
				if ( ToolConfig.step == 0 && step > 0 )
				{
					currentLength	= advance(fin, totalLength, 12, currentLength);
				}
			}
			
			fin.close();
		}
		catch ( Exception ex )
		{
			AnalysisLog.error(getName(), "", ex);
		}
	}
	
	public void parseRecord(StatsNode aNode, byte[] aData)
	{
		int index		= 0;
		
		int point		= ByteFileUtil.getValue(aData, index, 4);
		index			+= 4;
		
		int y			= addValueAt(aNode.runningValue, point,aData, index);
		
		addValueAt(aNode.throughputValue, point,aData, y);
	}
	
	/**
	 * Reads a 4-byte value at y from source, or uses aValue when source is null (the event path).
	 * Always returns y + 4 so the caller's offset moves past the field whether or not anything was
	 * emitted.
	 */
	public int addValue(Statistic aData, int index, byte[] source, int y, int aValue)
	{
		int value;
		
		if ( source != null )
		{
			value	= ByteFileUtil.getValue(source, y, 4);
		}
		else
			value 	= aValue;
		
		if ( mode > 0 )
		{
			// Each series starts its windows at the read's first second, not with the value an
			// earlier read left.
			if ( firstPoint < 0 )
				firstPoint	= index;
			// At the first second, minimum mode starts from the value and the other modes from 0.
			if ( index == firstPoint )
				aData.current	= mode == 3 ? value : 0;
			// Event seconds are irregular, so a window closes when a point passes nextThreshold:
			// the previous window is emitted and reset before this value is added. The average
			// divides by step, not by the number of events.
			if ( source == null && index > nextThreshold )
			{
				if ( mode == 1 )
				{
					aData.current = Math.round(aData.current * 1f/step);
				}
				//输出步长计算的结果
				emit(aData, index);
				//复位
				aData.current = 0;
			}
			
			if ( mode == 1 )
			{
				aData.current += value;
			}
			else if ( mode == 2 )
			{
				if ( aData.current < value )
					aData.current	= value;
			}
			else if ( mode == 3 )
			{
				// In minimum mode the first second of each window replaces current rather than
				// being compared. Unscaled, step 10, startIndex 0: seconds 1, 11 and 21 open
				// windows.
				if ( (index - startIndex) % step == (scaled ? MonitorHostNode.formatVersion : 1) % step )
				{
					aData.current	= value;
				}
				else if ( aData.current > value )
					aData.current	= value;
			}
			
			//直到当前步数结束就输出计算结果
			if ( source != null && (index - startIndex) % step == 0 )
			{
				if ( mode == 1 )
				{
					// Scaled records each cover formatVersion, so the sum is divided by the number
					// of records (step / formatVersion), not by step.
					if ( scaled )
						aData.current = Math.round(aData.current * 1f * MonitorHostNode.formatVersion/step);
					else
						aData.current = Math.round(aData.current * 1f/step);
				}											
				emit(aData, index);
				aData.current = 0;
			}
		}
		else
		{
			// Mode 0 stores the value itself and emits it unless a threshold filter rejects it.
			aData.current	= value;
			
			if ( lowThreshold	== - 1 )
			{
				emit(aData, index);
			}
			else if ( outsideRange && (aData.current <= lowThreshold || aData.current >= highThreshold) )
			{
				if ( firstHit == -1 )
				{
					firstHit = index;
				}
				lastHit	= index;
				emit(aData, index);
			}
			else if ( !outsideRange && aData.current <= lowThreshold && aData.current >= highThreshold )
			{
				if ( firstHit == -1 )
				{
					firstHit = index;
				}
				lastHit	= index;
				emit(aData, index);
			}
		}
		
		y += 4;
		
		return y;
	}
	
	/**
	 * Values flagged as scaled are divided by 128 before storing: 256 becomes 2.0. count and
	 * periodTotal keep the largest integer value seen, limit and periodMin the smallest.
	 */
	public void emit(Statistic aData, int sec)
	{
		if ( chart )
		{
			//Fix Ku mode
			int anInt	= (int)(aData.scaled ? aData.current * 1.0 / 128.0 : aData.current);
			if ( aData.count < anInt )
				aData.count	= anInt;
			if ( aData.limit > anInt )
				aData.limit	= anInt;
			
			// The series is created on first use with seriesKey; a later emit at second 1 clears
			// the existing series so a new read does not append to the old one.
			if ( aData.series == null )
			{
				aData.series = new XYSeries(seriesKey);
			}
			else if ( sec == 1 )
			{
				aData.series.clear();
			}
			
			aData.series.add(sec,aData.scaled ? aData.current * 1.0 / 128.0 : aData.current);
		}
		else
		{
			//Fix Ku mode
			int anInt		= (int)(aData.scaled ? aData.current * 1.0 / 128.0 : aData.current);
			
			if ( aData.periodTotal < anInt )
				aData.periodTotal	= anInt;
			if ( aData.periodMin > anInt )
				aData.periodMin	= anInt;
			
			// Raw reads go to averagedSeries; other reads go to rawSeries, created on first use.
			if ( rawMode )
			{
				aData.averagedSeries.add( sec,aData.scaled ? aData.current * 1.0 / 128.0 : aData.current, false);
			}
			else
			{
				if ( aData.rawSeries == null )
				{
					aData.rawSeries = new SeriesData(1440);
				}
				aData.rawSeries.add(sec,aData.scaled ? aData.current * 1.0 / 128.0 : aData.current, false);
			}
		}
	}
	
	/**
	 * In raw mode a Statistic without averagedSeries is not read, but y still advances by 4 so
	 * later fields keep their offsets.
	 */
	public int addValueAt(Statistic aSegment, int index, byte[] source, int y)
	{
		if ( rawMode )
		{
			if ( aSegment.averagedSeries	== null )
			{
				y += 4;
			}
			else
			{
				y	= addValue(aSegment, index, source, y, 0);
			}
		}
		else
		{
			y	= addValue(aSegment, index, source, y, 0);
		}
		return y;
	}
	
	/**
	 * Field order must match the record layout; each addValueAt consumes 4 bytes, and optional
	 * groups are present only when their members are non-null.
	 */
	public void parseMainRecord(SettingNode aNode, byte[] aData, boolean hasH4)
	{
		int index		= 0;
		int point		= ByteFileUtil.getValue(aData, index, 4);
		index			+= 4;
		
		int y	= addValueAt(aNode.state.primary.runningCounter, point, aData, index);
		y		= addValueAt(aNode.state.primary.successCounter, point, aData, y);
		y		= addValueAt(aNode.state.primary.failedCounter, point, aData, y);
		y		= addValueAt(aNode.state.primary.totalCounter, point, aData, y);
		
		if ( aNode.state.secondary != null )
		{
			// Secondary data already loaded is not added twice. Its two 4-byte fields are skipped, as
			// are the four fields of each channels entry below.
			if ( hasH4 )
			{
				y	+= 8;
			}
			else
			{
				y	= addValueAt(aNode.state.secondary.wholeTran, point, aData, y);
				y	= addValueAt(aNode.state.secondary.wholeTranStd, point, aData, y);
			}
		}
		
		y	= addValueAt(aNode.state.tertiary.request, point, aData, y);
		y	= addValueAt(aNode.state.tertiary.response, point, aData, y);
		y	= addValueAt(aNode.state.throughput, point, aData, y);
		
		if ( aNode.state.sendThroughput != null )
		{
			y	= addValueAt(aNode.state.sendThroughput, point, aData, y);
		}
		
		if ( aNode.state.slots != null )
		{
			for ( int i =0; i < aNode.state.slots.length; i++ )
			{
				y	= addValueAt(aNode.state.slots[i], point, aData, y);
			}
		}
		
		if ( aNode.state.channels != null )
		{
			if ( hasH4 )
			{
				// Each channel has four 4-byte fields, 16 bytes.
				y += 16 * aNode.state.channels.length;
			}
			else
			{
			    for ( int i =0; i < aNode.state.channels.length; i++ )
			    {
				    y	= addValueAt(aNode.state.channels[i].third, point, aData, y);
					y	= addValueAt(aNode.state.channels[i].fourth, point, aData, y);
					y	= addValueAt(aNode.state.channels[i].first, point, aData, y);
					y	= addValueAt(aNode.state.channels[i].second,point, aData, y);
				}
			}
		}
		
		if ( aNode.state.extra != null )
		{
			y	= addValueAt(aNode.state.extra.successConnection, point, aData, y);
			y	= addValueAt(aNode.state.extra.failedConnection, point, aData, y);
			y	= addValueAt(aNode.state.extra.connectionTime, point, aData, y);
			y	= addValueAt(aNode.state.extra.running, point, aData, y);
		}
		
		if ( aNode.state.other != null )
		{
			y	= addValueAt(aNode.state.other.success, point, aData, y);
			y	= addValueAt(aNode.state.other.failed, point, aData, y);
		}
	}
	
	/**
	 * Record layout: a 4-byte second, then pairs of a 2-byte id and a 4-byte value until the
	 * buffer ends. Unknown ids are skipped by 4 bytes. The returned second lets readBlocks detect
	 * block switches.
	 */
	public int parseIndexed(MonitorHostNode aNode, byte[] aData)
	{
		int index		= 0;
		
		int point		= ByteFileUtil.getValue(aData, index, 4);
		index			+= 4;
		
		MonitorResourceNode aSegment;
		
		while ( index < aData.length )
		{
			int id	= ByteFileUtil.getValue(aData, index, 2);
			
			index	+= 2;
			
			aSegment	= aNode.nodesById.get(id);
			
			if ( aSegment != null )
			{
				index	= addValueAt(aSegment.detail,point, aData, index);
			}
			else
			{
				index	+= 4;
			}
		}
		
		return point;
	}
	
	/**
	 * Raw reads skip statistics without averagedSeries, as addValueAt does.
	 */
	public void addSeriesValue(Statistic aData, int sec, int aValue)
	{
		//Skip it
		if ( rawMode && aData.averagedSeries == null )
			return;
			
		addValue(aData, sec, null, 0,aValue);
	}
	
	public void parseEvent(StatsNode aNode, byte[] aData, int point)
	{
		int index	= 0;
		// The first byte holds a length; the skip covers that byte, that many bytes and 6 more.
		index		+= (aData[index] + 1 + 4 + 2);
		int fieldIndex = 0;
		
		// Offsets advance whether or not a field is enabled. cells holds only enabled fields,
		// so fieldIndex grows only for those.
		if ( aNode.options.querySet )
		{
			int alarms	= ByteFileUtil.getValue(aData, index, 2);
			addSeriesValue(aNode.cells[fieldIndex], point, alarms);
			fieldIndex++;
		}
		index += 2;
		
		if ( aNode.options.refSet )
		{
			int peep	= ByteFileUtil.getValue(aData, index, 2);
			addSeriesValue(aNode.cells[fieldIndex], point, peep);
			fieldIndex++;
		}
		index += 2;
		
		if ( aNode.options.modeSet )
		{
			int time	= ByteFileUtil.getValue(aData, index, 4);
			addSeriesValue(aNode.cells[fieldIndex], point, time);
			fieldIndex++;
		}
		index += 4;
		
		if ( aNode.options.hostSet )
		{
			int ier		= ByteFileUtil.getValue(aData, index, 2);
			addSeriesValue(aNode.cells[fieldIndex], point, ier);
			fieldIndex++;
		}
		// The host slot takes 8 bytes although only 2 are read.
		index += 8;
		
		if ( aNode.options.portSet )
		{
			int tot	= ByteFileUtil.getValue(aData, index, 2);
			addSeriesValue(aNode.cells[fieldIndex], point, tot);
			fieldIndex++;
		}
		index += 2;
		
		if ( aNode.options.pathSet )
		{
			int top	= ByteFileUtil.getValue(aData, index, 2);
			addSeriesValue(aNode.cells[fieldIndex], point, top);
		}
		
		// addValue has already compared this point with the old threshold; this moves it to the
		// end of the window holding point: startIndex 0, step 10, point 23 gives 30.
		if ( mode > 0 && point > nextThreshold  )
		{
			nextThreshold =  startIndex + ((point - startIndex)/step + 1) * step;
		}
	}
	
	/**
	 * With exactly one child the child's name is used; a chart uses comment. A missing file shows
	 * a warning and returns null, and callers then stop.
	 */
	public File findDataFile(SettingNode aNode)
	{
		File file	= null;
		
		String name;
		
		if ( aNode.getChildCount() == 1 )
		{
			name 	= (String)((SettingNode)aNode.getChildAt(0)).getUserObject();
		}
		else
		{
			name	= (String)aNode.getUserObject();
		}
		
		name		= basePath + "/" + (chart ? aNode.comment : name) + ".dpet";
		
		file		= new File(name);
		
		if ( !file.exists() )
		{
			InputValidator.showWarning(ToolConfig.analyserFrame, Resources.message("errorFile", name));
			
			return null;
		}
		
		return file;
	}
	
	/**
	 * reserved appends "1" to the file name. In chart mode a missing file falls back to the part
	 * of the node name before "[".
	 */
	public File findFile(ResourceNode aNode, boolean reserved)
	{
		File file	= null;
		
		String name;
		
		if ( aNode instanceof MonitorHostNode )
		{
			name = ((MonitorHostNode)aNode).serializedForm;
		}
		else
		{
			name = ((StatsNode)aNode).label;
		}
		
		name		= basePath + "/" + name + (reserved ? "1" : "") + ".mpet";
		file		= new File(name);
		
		if ( !file.exists() )
		{
			if ( chart )
			{
				String mixedName	= (String)aNode.getUserObject();
				int idx 			= mixedName.indexOf("[");
				if ( idx > 0 )
				{
					File baseFile	= new File(basePath + "/" + mixedName.substring(0,idx) + ".mpet");
					
					if ( baseFile.exists() )
					{
						return baseFile;
					}
				}
			}
			
			InputValidator.showWarning(ToolConfig.analyserFrame, Resources.message("errorFile", name));
			
			return null;
		}
		
		return file;
	}
	
	/**
	 * The record for second s starts at (s - 1) * dataSize, and the end bound takes one record
	 * past endIndex. Size 12, start 5, end 10 gives bounds [48, 132]. The stream is moved to the
	 * start here; on an exception the bounds reached so far are returned.
	 */
	public long[] blockRange(FileInputStream fin, long totalLength, int dataSize)
	{
		
		long[] bounds	= new long[2];
		bounds[1]		= totalLength;
		
		try
		{
			
			if ( endIndex > 0 )
			{
				bounds[1]	= (endIndex + 1) * dataSize;
				
				if ( bounds[1]	> totalLength )
				{
					bounds[1]	= totalLength;
				}
			}
			
			if ( startIndex > 0 )
			{
				int off		= (startIndex - 1) * dataSize;
				
				if ( off < totalLength )
				{
					fin.skip(off);
					bounds[0]	= off;
				}
				else
				{
					bounds[0]	= totalLength;
				}
			}
		}
		catch ( Exception ex )
		{
		}
		
		return bounds;
	}
	
	public long[] indexRange(FileInputStream fin, long totalLength, ArrayList<int[]> aList)
	{
		
		long[] bounds	= new long[2];
		bounds[1]		= totalLength;
		
		try
		{
			
			if ( startIndex > 0 )
			{
				// locate with startAt sets buffer and pendingBlock for the block holding
				// startIndex.
				int off	= locate(aList, startIndex, true);
				
				if ( off < totalLength )
				{
					fin.skip(off);
					bounds[0]	= off;
				}
				else
				{
					bounds[0]	= totalLength;
				}
			}
			else
			{
				// From the beginning, buffer takes the first block's length and, with more than
				// one block, the second block becomes pending with counter 1.
				int[] anInt	= aList.get(0);
				buffer		= new byte[anInt[1]];
				
				//Prepare
				
				if ( aList.size() > 1 )
				{
					pendingBlock	= new int[3];
					anInt			= aList.get(1);
					pendingBlock[0]	= anInt[0] - MonitorHostNode.formatVersion;
					pendingBlock[1]	= anInt[1];
					pendingBlock[2] = 1;
				}
			}
			
			if ( endIndex > 0 )
			{
				// locate without startAt leaves buffer and pendingBlock alone.
				bounds[1] = locate(aList, endIndex, false);
				
				if ( bounds[1]	> totalLength )
				{
					bounds[1]	= totalLength;
				}
			}
		}
		catch ( Exception ex )
		{
		}
		
		return bounds;
	}
	
	/**
	 * Each list entry is [start second, record length]. Each record covers formatVersion, so the
	 * byte offset of pos is the sum of the bytes of every earlier segment plus the partial current
	 * one. With K = formatVersion, entries [0,20] and [100K,30], and pos 150K, the result is 100*20
	 * + 50*30 = 3500.
	 */
	public int locate(ArrayList<int[]> aList, int pos, boolean startAt)
	{
		int result	= 0;
		
		int[] anItem		= aList.get(0);
		
		int currentIndex 	= 1;
		
		int[] match		= null;
		
		int max				= aList.size();
		
		// A single block needs no summing.
		if ( max == 1 )
		{
			result	= (pos / MonitorHostNode.formatVersion) * anItem[1]; 
		}
		else
		{
			for ( int i = 1; i< max; i++ )
			{
			
			    match		= aList.get(i);
				
				currentIndex	= i;
				
			    if ( match[0] < pos )
				{
					result		+= ((match[0] - anItem[0])*anItem[1]) / MonitorHostNode.formatVersion;
				}
				else
				{
					break;
				}
				
				anItem	= match;
			}
			
			result	   += ((pos - anItem[0])* anItem[1]) / MonitorHostNode.formatVersion;
		}
		
        // buffer takes the length of the block holding pos. match differs from anItem only when
        // the loop stopped at a block starting at or after pos, which then becomes pending; when
        // the loop ran to the end, nothing is pending.
        if ( startAt )
        {
			buffer		= new byte[anItem[1]];
			
			if ( match != null && match != anItem )
			{
				pendingBlock	= new int[3];
				pendingBlock[0]	= match[0] - MonitorHostNode.formatVersion;
				pendingBlock[1]	= match[1];
				pendingBlock[2] = currentIndex;
			}
		}
		
		return result;
	}
	
	/**
	 * Skips step records: step 9 with 40-byte records moves 360 bytes. The skip happens only
	 * inside the range; past it the loop ends.
	 */
	public long advance(FileInputStream fin, long totalLength, int dataLength, long currentLength)
	{
		try
		{
			long aBuy	= step * dataLength;
			
			currentLength	+= aBuy;
			
			if ( currentLength < totalLength )
			{
				fin.skip(aBuy);
			}
		}
		catch ( Exception ex )
		{
		}
		
		return currentLength;
	}
	
	/**
	 * Skips step seconds of records, which may span block boundaries with different lengths.
	 */
	public long advanceIndexed(FileInputStream fin, long totalLength, int dataLength, int lastOffset, long currentLength, int total, MonitorHostNode aNode)
	{
		try
		{
			int  aBuy	= 0;
			
			if ( pendingBlock == null )
			{
				// No pending block: step / formatVersion records of the current length.
				aBuy	= (step / MonitorHostNode.formatVersion) * dataLength;
			}
			else
			{
				// When the skip passes the switch second, it takes records up to the switch at the
				// old length and the rest at the new one. Example: lastOffset 100, step 30, switch
				// 110, lengths 20 then 40: 10 / K records of 20 bytes, then 20 / K records of 40
				// bytes, with K the formatVersion.
				int end				= (lastOffset + step);
				
				if ( end > pendingBlock[0] )
				{
					int left		= step;
					int willAbstact;
					
					while ( true )
					{
						willAbstact	= left;
						if ( pendingBlock != null )
						{
							willAbstact = (pendingBlock[0] - lastOffset);
						}
						aBuy	+= (willAbstact / MonitorHostNode.formatVersion) * dataLength;
						left	-= willAbstact;
						
						if ( left <= 0 )
						{
							// When the next switch lies beyond the skip, the records counted past
							// it are taken back.
							if ( left < 0 )
							{
								aBuy	-=(((0-left) / MonitorHostNode.formatVersion) * dataLength);
							}
							else
							{
								if ( pendingBlock != null )
								{
									nextBlock(total, aNode);
								}
							}
							break;
						}
						else
						{
							dataLength	= pendingBlock[1];
							lastOffset	= pendingBlock[0];
							nextBlock(total, aNode);
						}
					}
				}
				else
				{
					aBuy		= (step / MonitorHostNode.formatVersion) * dataLength;
					// A skip that ends exactly on the switch second moves to the next block.
					if ( end == pendingBlock[0])
					{
						nextBlock(total, aNode);
					}
				}
			}
			
			currentLength	+= aBuy;
			
			if ( currentLength < totalLength )
			{
				fin.skip(aBuy);
			}
		}
		catch ( Exception ex )
		{
		}
		
		return currentLength;
	}
	
	/**
	 * Starts from the next node in tree order, then follows its siblings, and reads each unchecked
	 * one on its own thread. beginWork runs before start so workCount cannot reach zero before the
	 * thread has begun.
	 */
	public void startThreads(SettingNode aNode)
	{
		SettingNode iterator	= (SettingNode)aNode.getNextNode();
		
		while ( iterator != null )
		{
			if ( !iterator.checked )
			{
				beginWork();
				
				final SettingNode aNodeBus	= iterator;
				
				new Thread()
				{
					public void run()
					{
						readNodeData(aNodeBus);
						endWork();
					}
				}.start();
			}
			iterator	= (SettingNode) iterator.getNextSibling();
		}
	}
	
	/**
	 * Nodes whose totalCounter series already has items are not read again.
	 */
	public void readNodeData(SettingNode aNode)
	{
		FileInputStream fin;
		
		if ( aNode.state.primary.totalCounter.rawSeries.series.getItemCount() > 0 )
		{
			return;
		}
		
		try
		{
			
			File file			= findDataFile(aNode);
			if ( file == null )
			{
				return;
			}
			
			fin					= new FileInputStream(file);
			
			long totalLength	= file.length();
			
			long currentLength	= 0;
				
			byte[] aData= new byte[aNode.state.size];
			long[] bounds	= blockRange(fin, totalLength, aNode.state.size);
			
			currentLength	= bounds[0];
			totalLength		= bounds[1];
			
			while ( currentLength < totalLength )
			{
				fin.read(aData);
				
				parseExtended(aNode, aData);
				
				currentLength	+= aData.length;
				
				if ( ToolConfig.step == 0 && step > 0 )
				{
					currentLength	= advance(fin, totalLength, aNode.state.size, currentLength);
				}
			}
			
			fin.close();
		}
		catch ( Exception ex )
		{
			AnalysisLog.error(getName(), "", ex);
		}
	}
	
	public void parseExtended(SettingNode aNode, byte[] aData)
	{
		int index		= 0;
		int point		= ByteFileUtil.getValue(aData, index, 4);
		// The 4-byte second is followed by four 4-byte fields, giving offset 20. The 12 bytes
		// after the secondary fields are three fields. The layout must match parseMainRecord.
		index			+= 20;
		
		int y	= addValueAt(aNode.state.secondary.wholeTran, point, aData, index);
		y		= addValueAt(aNode.state.secondary.wholeTranStd, point, aData, y);
		
		y   += 12;
		// Optional fields are skipped by their width to keep the offsets of the channel fields
		// aligned.
		if ( aNode.state.sendThroughput != null )
		{
			y   += 4;
		}
		
		if ( aNode.state.slots != null )
		{
			y   += aNode.state.slots.length * 4;
		}
		
		if ( aNode.state.channels != null )
		{
			for ( int i =0; i < aNode.state.channels.length; i++ )
			{
				y	= addValueAt(aNode.state.channels[i].third, point, aData, y);
				y	= addValueAt(aNode.state.channels[i].fourth, point, aData, y);
				y	= addValueAt(aNode.state.channels[i].first, point, aData, y);
				y	= addValueAt(aNode.state.channels[i].second,point, aData, y);
			}
		}
	}
	
	/**
	 * Synchronized so the caller's increments and the workers' decrements do not lose updates.
	 */
	synchronized public void beginWork()
	{
		activeWorkers++;
	}
	
	synchronized public void endWork()
	{
		activeWorkers--;
	}
	synchronized public int workCount()
	{
		return activeWorkers;
	}
	
	/**
	 * Source tag for log entries.
	 */
	public String getName()
	{
		return "PET23";
	}
}
