/*
 * Accumulates one measured quantity tick by tick: current value, running sum, average, min and
 * max, plus optional chart series. Values arrive through setCumulative for running totals or
 * addValue for per-tick amounts, and both go through record. record writes a raw point and feeds a
 * bucket that recordSample flushes into averagedSeries every RealtimeChart.defaultTickCount ticks.
 * scaled divides displayed values by 128 and seconds divides them by 1000. merge adds other
 * instances into an aggregate, and buildReport formats the per-agent TimeStats.
 */
package telleRa;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jfree.data.xy.XYSeries;

public class Statistic {
	/**
	 * Read by the constructor: true creates both series, false creates only rawSeries, constructed
	 * with 1400.
	 */
	public static boolean multiResolution = true;
	public String label = null;
	public ConcurrentHashMap<String, TimeStats> agentStats;
	public long sum = 0;
	public int current = 0;
	public float average = 0;
	public double max = 0;
	/**
	 * Integer.MAX_VALUE acts as "no value yet", so the first value replaces it; getRoundedValue
	 * reports it as 0.
	 */
	public double min = Integer.MAX_VALUE;
	public long sampleSum = 0;
	public float sampleAverage = 0;
	public double sampleMax = 0;
	public double sampleMin = Integer.MAX_VALUE;
	public SeriesData rawSeries = null;
	public SeriesData averagedSeries = null;
	public XYSeries series = null;
	/**
	 * Bucket holding the sum, maximum or minimum for the current interval, depending on the
	 * method; recordSample empties it when the bucket closes.
	 */
	public long sampleAccum = 0;
	public int sampleCount = 0;
	boolean recording = false;
	public double periodMin = Integer.MAX_VALUE;
	public double periodTotal = 0;
	public int count = 0;
	public int limit = Integer.MAX_VALUE;
	public boolean scaled = false;
	public boolean seconds = false;
	public int samples = 0;
	public boolean reported = false;
	public long startTime = 0;
	
	public Statistic(boolean recording) {
		this.recording = recording;
		if (recording) {
			if (multiResolution) {
				rawSeries = new SeriesData(300);
				averagedSeries = new SeriesData(1440);
			} else {
				rawSeries = new SeriesData(1400);
			}
		}
	}
	public void setScaled() {
		scaled = true;
	}
	public void setSeconds() {
		seconds = true;
	}
	public void setCumulative(long newSum, int timeIndex, int method) {
		// Turns a running total into a per-tick delta: sum 100 followed by newSum 150 gives
		// current 50.
		current = (int) (newSum - sum);
		sum = newSum;
		record(timeIndex, method);
	}
	public void addValue(long value, int timeIndex, int method) {
		current = (int) value;
		sum += value;
		record(timeIndex, method);
	}
	public void record(int timeIndex, int method) {
		// A negative delta, such as after a counter restart, is recorded as 0.
		if (current < 0) current = 0;
		// In seconds mode a zero value is left out of the series and the bucket, but recordSample
		// still runs so the bucket can close on time.
		boolean ignored = seconds && current == 0;
		if (recording && !ignored) {
			sample(timeIndex);
			if (rawSeries != null)
				rawSeries.add(timeIndex, scaled? (current*1.0/128.0) : toUnit((double) current), false);
		}
		recordSample(timeIndex, method, ignored);
	}
	// method: 0 = average, 1 = maximum, otherwise smallest positive value
	public void recordSample(int timeIndex, int method, boolean ignored) {
		if (!ignored) {
			if (method == 0) {
				sampleCount += 1;
				sampleAccum += current; 
			} else if (method == 1) {
				if (current > sampleAccum) sampleAccum = current; 
			} else {
				// Zero in sampleAccum means an empty bucket, so the first value is taken as is.
				// After that, only smaller positive values replace it: 5, 0, 3 leaves 3.
				if (sampleAccum == 0 || (current < sampleAccum && current > 0)) sampleAccum = current;
			}
		}
		// Every multiple of RealtimeChart.defaultTickCount closes a bucket, writes one point and empties
		// the accumulator.
		if (timeIndex % RealtimeChart.defaultTickCount == 0) {
			float val = 0;
			if (method == 0) {
				// With method 0, values 10, 20 and 30 flush as 60/3 = 20; an empty bucket flushes
				// 0.
				val = sampleCount > 0 ? (sampleAccum * 1F / sampleCount) : 0;
			} else if (method == 1) {
				val = (sampleAccum * 1F);
			} else {
				val = (sampleAccum * 1F);
			}
			if (averagedSeries != null)
				averagedSeries.add(timeIndex, scaled ? (val*1.0/128.0) : toUnit(val), true);
			sampleAccum = 0;
			sampleCount = 0;
		}
	}
	public void updateMinMax() {
		double val = scaled ? (current*1.0/128.0) : toUnit((double) current);
		if (max < val) max = val;
		if (min > val) min = val;
	}
	public void merge(Statistic other, boolean first, boolean valuesIgnored) {
		if (first) {
			// first=true overwrites instead of adding, so an aggregate can be rebuilt each round
			// without a reset. Ignored values add 0 to current but still add to sum.
			current = valuesIgnored? 0:other.current;
			sum = other.sum;
			if (seconds) sampleSum = other.sampleSum;
		} else {
			current += (valuesIgnored? 0:other.current);
			sum += other.sum;
			if (seconds) sampleSum += other.sampleSum;
		}
	}
	public void sample(int sampleInterval) {
		// samples goes up before the division, so the average becomes sum/samples: a sum of 300
		// after 3 samples gives 100. The average changes only while recording and for a non-zero
		// tick.
		samples++;
		if (recording) {
			if (sampleInterval != 0) {
				if (samples > 0) 
					average = sum*1F/samples;
				else
					average = sum*1F/sampleInterval;
			}
		}
		updateMinMax();
	}
	/**
	 * periodMin, periodTotal, count, limit, label and agentStats survive a reset; resetPeriod
	 * clears the two period values.
	 */
	public void reset(boolean recording) {
		sum = 0;
		current = 0;
		average = 0;
		max = 0;
		min = Integer.MAX_VALUE;
		sampleSum = 0;
		sampleAverage = 0;
		sampleMax = 0;
		sampleMin = Integer.MAX_VALUE;
		sampleAccum = 0;
		reported = false;
		samples = 0;
		sampleCount = 0;
		setRecording(recording);
	}
	public void setRecording(boolean recording) {
		this.recording = recording;
		// Existing series are emptied and kept. Missing ones are created as the pair 300 and 1440,
		// whatever multiResolution says.
		if (recording) {
			if (rawSeries != null) {
				rawSeries.series.clear();
				if (averagedSeries != null) averagedSeries.series.clear();
			} else {
				rawSeries = new SeriesData(300);
				averagedSeries = new SeriesData(1440);
			}
		} else {
			if (rawSeries != null) {
				rawSeries.series.clear();
				if (averagedSeries != null) averagedSeries.series.clear();
				rawSeries = null;
				averagedSeries = null;
			} 
		}
	}
	public void resetPeriod() {
		periodTotal = 0;
		periodMin = Integer.MAX_VALUE;
	}
	/**
	 * The summary uses the "AllAgent" entry, or else whichever entry iterates first. It gives
	 * "a/b" plus "/NaN/NaN" when lastTime is not positive. The detail form appends "&key;a;b;c;d" per
	 * entry to buffer and returns "".
	 */
	public String buildReport(StringBuilder buffer, boolean detail) {
		if (agentStats != null && agentStats.size() > 0) {
			if (!detail) {
				TimeStats stats = agentStats.get("AllAgent");
				if (stats == null) {
					Iterator<Entry<String, TimeStats>> iter = agentStats.entrySet().iterator();
					if (iter.hasNext()) {
						Entry<String, TimeStats> e = iter.next();
						stats = e.getValue();
					}
				}
				if (stats == null) return "";
				StringBuilder b = new StringBuilder();
				b.append(format(stats.startTime)).append("/").append(format(stats.endTime));
				if (stats.lastTime > 0) {
					b.append("/").append(format(stats.lastTime)).append("/").append(format(stats.costTime));
				} else {
					b.append("/NaN/NaN");
				}
				return b.toString();
			} else {
				Set<Entry<String, TimeStats>> set = agentStats.entrySet();
				for (Entry<String, TimeStats> e : set) {
					TimeStats s = e.getValue();
					buffer.append("&").append(e.getKey())
					.append(";")
					.append(s.startTime).append(";")
					.append(s.endTime).append(";")
					.append(s.lastTime).append(";")
					.append(s.costTime);
				}
			} 
		}
		return "";
	}
	public String format(long value) {
		// The long form prints plain digits unless seconds is set, while the double form always
		// goes through preciseFormatter.
		return seconds ?  StatItemTableModel.preciseFormatter.format(value*1.0/1000) : String.valueOf(value);
	}
	public String format(double value) {
		return seconds ? StatItemTableModel.preciseFormatter.format(value/1000.00) : StatItemTableModel.preciseFormatter.format(value);
	}
	public double toUnit(long value) {
		return seconds? value*1.0/1000 : value;
	}
	public double toUnit(double value) {
		return seconds? value*1.0/1000 : value;
	}
	public int getRoundedValue(boolean max) {
		// The sample values take precedence once sampleMax is positive. The result is multiplied
		// by 1000 and rounded, so 1.25 gives 1250, and a min still at its sentinel gives 0.
		if (sampleMax > 0) return (int)Math.round((max? sampleMax : (sampleMin == Integer.MAX_VALUE? 0 : sampleMin))*1000);
		return (int)Math.round((max? this.max : (min == Integer.MAX_VALUE? 0 : min))*1000);
	}
	public float getAverage() {
		// A non-positive sampleAverage counts as unset, and the running average is returned
		// instead.
		return sampleAverage > 0 ? sampleAverage : average;
	}
}
