/*
 * StatsRecorder keeps running statistics for one metric. A sample enters through setCumulative,
 * which takes the difference from the previous running total, or through add, which takes a raw
 * increment. record then clamps the sample, updates min, max and average through tick, appends it
 * to the raw series and folds it into an accumulator. store flushes that accumulator to the
 * aggregated series at each RealtimeChart.defaultTickCount boundary. Values are shown as they are,
 * divided by 128 when scaled128 is set, or as seconds when inMillis is set.
 */
package telleRa;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jfree.data.xy.XYSeries;

public class StatsRecorder
{
	/**
	 * Read only by the constructor: true gives 300 raw and 1440 aggregated points, false gives a
	 * single raw series of 86400 points.
	 */
	static public boolean useShortWindows = true;
	
	public String name = null;
	public ConcurrentHashMap<String, ScanCursor> agents;
	public long totalTime = 0;
	public int currentValue = 0;
	public float average = 0;
	public double maxValue = 0;
	/**
	 * Integer.MAX_VALUE marks "no sample yet"; getBoundMillis reports that case as 0.
	 */
	public double minValue = Integer.MAX_VALUE;
	public long totalBytes = 0;
	
	public float reportedAverage = 0;
	public double maxReported = 0;
	public double minReported = Integer.MAX_VALUE;
	
	public float averageSample = 0f;
	public double extraSumA = 0;
	public double extraSumB = 0;
	public SeriesData rawSeries = null;
	public SeriesData aggregatedSeries = null;

	public XYSeries chartSeries = null;
	
	/**
	 * Holds the sum, maximum or smallest non-zero value of the current window, depending on
	 * windowSize; sampleCount is used only for the averaging case.
	 */
	public long accumulator = 0;
	public int sampleCount = 0;
	
	boolean recording = false;
	
	public double minA = Integer.MAX_VALUE;
	public double sumA = 0;
	public double sumB = 0;
	
	public double minB = Integer.MAX_VALUE;
	
	public boolean scaled128 = false;
		
	public boolean inMillis = false;
	
	public int tickCount = 0;

	public boolean flagA = false;
	public boolean flagB = false;
	
	public long timeStamp = 0;
	
	public double sumC = 0.f;

	public int countC = 0;
	
	public double valueC = 0.f;
	
	public StatsRecorder(boolean rec)
	{
		recording = rec;
		
		if(rec)
		{
			if(useShortWindows)
			{
				rawSeries = new SeriesData(300);
				aggregatedSeries = new SeriesData(1440);
			}
			else
				rawSeries = new SeriesData(86400);
		}
	}
	
	public void enableScale128()
	{
		scaled128 = true;
	}
	
	public void enableMillis()
	{
		inMillis = true;
	}
	
	public void setCumulative(long value, int bucket, int windowSize)
	{
		// The value passed in is a running total, so the sample is its growth: totals of 500 then
		// 620 give currentValue 120 and totalTime 620.
		currentValue = (int) (value - totalTime);
		totalTime = value;
		
		record(bucket, windowSize);
	}
	
	public void add(long value, int bucket, int windowSize)
	{
		currentValue = (int) value;
		totalTime += value;
		
		record(bucket, windowSize);
	}
	
	public void record(int bucket, int windowSize)
	{
		// A total that went backwards would give a negative sample, so it is clamped to 0.
		if(currentValue < 0)
			currentValue = 0;
			
		// In millis mode a zero sample counts as no measurement and is neither ticked nor
		// accumulated, but store still runs so the window flush stays on schedule.
		boolean skipTick = inMillis && currentValue == 0;
		
		// A stat that is not recorded (not charted) ticks too, which keeps its min and max; it has
		// no raw series.
		if(!skipTick)
		{
			tick(bucket);
		
			if(rawSeries != null)
				rawSeries.add(bucket, scaled128 ? currentValue * 1.0/128.0 : scale((double) currentValue), false);
		}
		
		store(bucket, windowSize, skipTick);
	}
	
	// windowSize 0 averages the samples, 1 keeps the maximum, anything else keeps the smallest non-zero value
	public void store(int bucket, int windowSize, boolean skipTick)
	{
		if(skipTick == false)
		{
			if(windowSize == 0)
			{
				sampleCount++;
				
				accumulator += currentValue;
			}
			else if(windowSize == 1)
			{
				if(currentValue > accumulator)
					accumulator = currentValue;
				
			}
			else
			{
				// A zero accumulator means the window is still empty, so the first positive sample
				// seeds it and later smaller positive ones replace it: 40, 0, 25 leaves 25.
				if((accumulator == 0) || ((currentValue < accumulator) && (currentValue > 0)))
					accumulator = currentValue;
			}
		}
		
		// flush the accumulated value at each interval boundary
		if(bucket % RealtimeChart.defaultTickCount == 0)
		{
			float outputAverage = 0;
			
			if(windowSize == 0)
				outputAverage = sampleCount > 0 ? accumulator * 1.f/ sampleCount : 0;
			else if(windowSize == 1)
				outputAverage = accumulator * 1.f;
			else
				outputAverage = accumulator * 1.f;
			
			if(aggregatedSeries != null)
				aggregatedSeries.add(bucket, scaled128 ? outputAverage * 1.0/128.0 : scale(outputAverage), true);
			
			accumulator = 0;
			sampleCount = 0;
		}
	}
	
	public void updateMinMax()
	{
		// Comparison uses the displayed scale, so in millis mode a sample of 1500 is stored as
		// 1.5.
		double v = scaled128 ? currentValue * 1.0/128.0 : scale((double) currentValue);
		
		if(maxValue < v)
		{
			maxValue = v;
		}
		
		if(minValue > v)
		{
			minValue = v;
		}
	}
	
	/**
	 * Only the current value, total and, in millis mode, bytes are merged; min, max and average
	 * are left as they are. In millis mode a value is a mean of totalBytes samples (set by
	 * RunThread.mergeMetrics), so the merged value and total are the means weighted by them:
	 * 121 ms of 2 samples and 141 ms of 6 give 136 ms of 8.
	 */
	public void merge(StatsRecorder r2, boolean overwrite)
	{		
		if(overwrite)
		{
			currentValue = r2.currentValue;
			totalTime = r2.totalTime;
			
			if(inMillis)
				totalBytes = r2.totalBytes;
		}
		else if(inMillis)
		{
			if(totalBytes + r2.totalBytes > 0)
			{
				currentValue = (int) ((currentValue * totalBytes + r2.currentValue * r2.totalBytes) / (totalBytes + r2.totalBytes));
				totalTime = (totalTime * totalBytes + r2.totalTime * r2.totalBytes) / (totalBytes + r2.totalBytes);
			}
			totalBytes += r2.totalBytes;
		}
		else
		{
			currentValue += r2.currentValue;
			totalTime += r2.totalTime;
		}
	}
	
	public void tick(int resolution)
	{
		tickCount++;
			
		// The average is the running total per tick: a total of 600 over 3 ticks gives 200. Bucket
		// 0 leaves the average unchanged.
		if(recording && (resolution != 0))
		{
			if(tickCount > 0)
				average = this.totalTime * 1.f/this.tickCount;
			else
				average = this.totalTime * 1.f / resolution;
		}
		
		updateMinMax();
	}

	public void setRecording(boolean rec)
	{
		// Turning recording on clears the existing series, or creates both at 86400 points if none
		// exist; turning it off clears and drops them, so record stops appending.
		recording = rec;
		
		if(rec)
		{
			if(rawSeries != null)
			{
				rawSeries.series.clear();
				if(aggregatedSeries != null)
					aggregatedSeries.series.clear();
			}
			else
			{
				rawSeries = new SeriesData(86400);
				aggregatedSeries = new SeriesData(86400);
			}
		}
		else if(rawSeries != null)
		{
				rawSeries.series.clear();
				if(aggregatedSeries != null)
					aggregatedSeries.series.clear();

				rawSeries = null;
				aggregatedSeries = null;
		}
	}
	
	/**
	 * Zeroes the running and reported values, then applies the recording state through
	 * setRecording.
	 */
	public void reset(boolean rec)
	{
		totalTime = 0;
		currentValue = 0;
		average = 0;
		maxValue = 0;
		minValue = Integer.MAX_VALUE;
		totalBytes = 0;
		
		reportedAverage = 0;
		maxReported = 0;
		minReported = Integer.MAX_VALUE;
		
		accumulator = 0;
		tickCount = 0;
	
		setRecording(rec);
	}
	
	/**
	 * Clears min, max, average and the A and C sums; totalTime and currentValue are kept.
	 */
	public void clearSums()
	{
		sumA = 0;
		minA = Integer.MAX_VALUE;
		average = 0;
		maxValue = 0;
		minValue = Integer.MAX_VALUE;
		
		countC = 0;
		sumC = 0.f;
		valueC = 0.f;
	}
	
	/**
	 * When not detailed, the result summarises the "AllAgent" entry, or the first entry if it is
	 * absent, as offset/index plus count/total when count is positive. When detailed, it appends
	 * "&key;offset;index;count;total" for each agent to buffer and returns "".
	 */
	public String describe(StringBuilder buffer, boolean detailed)
	{
		if((agents != null) && (agents.size() > 0))
		{
			if(!detailed)
			{
				ScanCursor data = agents.get("AllAgent");
				
				if(data == null)
				{
					Iterator<Map.Entry<String, ScanCursor>> iter = agents.entrySet().iterator();
					
					if(iter.hasNext())
						data = iter.next().getValue();
				}
				
				if(data == null)
					return "";
				
				StringBuilder builder = new StringBuilder();
				builder.append(formatTime(data.offset)).append("/").append(formatTime(data.index));
				
				if(data.count > 0)
				{
					builder.append("/").append(formatTime(data.count)).append("/").append(formatTime(data.total));
				}
				
				return builder.toString();
			}
			
			for(Map.Entry<String, ScanCursor> iter : agents.entrySet())
			{
				ScanCursor agentData = iter.getValue();
				buffer.append("&").append(iter.getKey()).append(";").append(agentData.offset).append(";")
						.append(agentData.index).append(";").append(agentData.count)
						.append(";").append(agentData.total);
			}
		}
		
		return "";
	}
	
	public String formatTime(long value)
	{
		// In millis mode 1500 prints as 1.5 seconds through PRECISE_FORMAT; otherwise the plain
		// integer string is returned.
		return inMillis ? TaskStatTableModel.PRECISE_FORMAT.format(value * 1.0/1000.0)  : String.valueOf(value);
	}
	
	public String formatTime(double value)
	{
		return inMillis ? TaskStatTableModel.PRECISE_FORMAT.format(value/1000.0)  : TaskStatTableModel.PRECISE_FORMAT.format(value);
	}
	
	public double scale(long value)
	{
		return inMillis ? value * 1.0/1000.0  : value;
	}
	
	public double scale(double value)
	{
		return inMillis ? value * 1.0/1000.0  : value;
	}
	
	/**
	 * Reported bounds win once maxReported is positive; the seconds value is turned back into
	 * milliseconds, so 1.5 gives 1500 and an unset minimum gives 0.
	 */
	public int getBoundMillis(boolean maximum)
	{
		if(maxReported > 0)
			return (int) Math.round((maximum ? maxReported : minReported != Integer.MAX_VALUE ? minReported : 0) * 1000);
		else
			return (int) Math.round((maximum ? maxValue : minValue != Integer.MAX_VALUE ? minValue : 0) * 1000);
	}
	
	public float getAverage()
	{
		// A positive reported average overrides the one computed by tick.
		if(reportedAverage > 0)
			return reportedAverage;
		
		return average;
	}
	
	public boolean hasScaling()
	{
		return (inMillis || scaled128);
	}
}
