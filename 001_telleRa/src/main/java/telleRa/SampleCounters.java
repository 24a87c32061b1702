package telleRa;

import java.util.ArrayList;

/**
 * Plain holder of counters. samples starts as null; all totals and times start at 0.
 */
public class SampleCounters {

	public AgentConnection owner;
	public int threadCount;
	public long totalTime = 0;
	public ArrayList<Long> samples = null;
	public int errorCount = 0, successCount = 0;
	public long minTime = 0, maxTime = 0;
}
