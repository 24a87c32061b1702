/*
 * Accumulates statistics for one named item: counts, total and extreme times, failure counters by
 * category, and a 4000-row histogram of [count, summed time]. merge folds another instance into
 * this one, after which computePercentiles derives four percentile values from the histogram. copy
 * produces a renamed instance for such merges, and buildReport renders the totals, percent values
 * and first eight failure counters as text.
 */
package telleRa;

import java.util.ArrayList;

public class TranTaskStats{
	String name = null;
	int type = 0;
	int tIndex = -1;
	int trTime = 0;
	int trtTemp = 0;
	int scripter = 0;
	String trans = null;
	long totalN = 0;
	long successN = 0;
	long totalTime = 0;
	int maxTime = 0;
	/**
	 * Starts at Integer.MAX_VALUE so that any real value wins in merge; getMinTime reports this
	 * unset value as 0, while failMinTime and minR get no such mapping.
	 */
	int minTime = Integer.MAX_VALUE;
	long failTime = 0;
	int failMaxTime = 0;
	int failMinTime = Integer.MAX_VALUE;
	int[] percent = new int[10]; // 90% = *[0], 10% = *[1], 80% = *[2], 20% = *[3], 70% = *[4], 30% = *[5], 60% = *[6], 40% = *[7], 50% = *[8], 50% = *[9];

	/**
	 * Row i holds [count, summed time]. computePercentiles walks the counts in row order, and
	 * percentileIndex turns the chosen row into a value.
	 */
	public long[][] ttTimes = new long[4000][2];
	/**
	 * Nine failure counters; buildReport prints only indices 0 to 7.
	 */
	int[] failed = new int[9];
	long totalR = 0;
	int maxR = 0;
	int minR = Integer.MAX_VALUE;
	int tSecond = 0;
	
	public int tag = 0;

	/**
	 * Sums counts and times, keeps the larger max values and tSecond and the smaller min values,
	 * and adds histogram rows pairwise. o.failed and o.ttTimes must be at least as long as this
	 * object's arrays or the loops throw; percentiles are not updated here.
	 */
	public void merge(TranTaskStats o) {
		totalN += o.totalN;
		successN += o.successN;
		totalTime += o.totalTime;
		if (maxTime < o.maxTime) {
			maxTime = o.maxTime;
		}
		if (minTime > o.minTime) {
			minTime = o.minTime;
		}
		failTime += o.failTime;
		if (failMaxTime < o.failMaxTime) {
			failMaxTime = o.failMaxTime;
		}
		if (failMinTime > o.failMinTime) {		
			failMinTime = o.failMinTime;
		}
		totalR += o.totalR;
		if (maxR < o.maxR) {
			maxR = o.maxR;
		}
		if (minR > o.minR) {
			minR = o.minR;
		}
		for (int i = 0; i < failed.length; i ++) {
			failed[i] += o.failed[i];
		}
		if (tSecond < o.tSecond) {
			tSecond = o.tSecond;
		}
		
		for (int i = 0; i < ttTimes.length; i ++) {
			ttTimes[i][0] += o.ttTimes[i][0];
			ttTimes[i][1] += o.ttTimes[i][1];
		}
	}
	
	
	public void computePercentiles() {
		long total = 0;
		boolean m90 = false;
		boolean m10 = false;
		boolean m80 = false;
		boolean m20 = false;
		
		// Targets are 50%, 90%, 95% and 99% of successN, rounded; for successN=10 they are 5, 9,
		// 10 and 10, so the last two land on the same row.
		long m90Total = Math.round(successN*0.5);
		long m10Total = Math.round(successN*0.9);
		long m80Total = Math.round(successN*0.95);
		long m20Total = Math.round(successN*0.99);
		// Each target is met at the first row where the cumulative count reaches it, and the loop
		// breaks after the 99% target; percent[4] to percent[9] are not written here. With
		// successN=0 every target is 0, so row 0 meets all four.
		for (int i = 0; i < ttTimes.length; i ++) {
			if (!m90 && total + ttTimes[i][0] >= m90Total) {
				percent[0] = percentileIndex(ttTimes, i); 
				m90 = true;
			}
			if (!m10 && total + ttTimes[i][0] >= m10Total) {
				percent[1] = percentileIndex(ttTimes, i);
				m10 = true;
			}
			if (!m80 && total + ttTimes[i][0] >= m80Total) {
				percent[2] = percentileIndex(ttTimes, i);
				m80 = true;
			}
			if (!m20 && total + ttTimes[i][0] >= m20Total) {
				percent[3] = percentileIndex(ttTimes, i);
				m20 = true;
				break;
			}
			total += ttTimes[i][0];
		}
		// Above row 1000 the value is an average rather than a row number, so percent[0] could
		// exceed percent[1]; it is capped to keep the two ordered.
		if (percent[0] > percent[1]) {
			percent[0] = percent[1];
		}
	}
	
	/**
	 * Returns the row number itself only for rows up to 1000 of an array longer than 1000.
	 * Otherwise it returns summed time over count, with an empty row dividing by 1, so the row [4,
	 * 6200] gives 1550.
	 */
	public int percentileIndex(long[][] times, int i) {
		if (i <= 1000 && times.length > 1000) {
			return i;
		}
		return (int)(times[i][1]/(times[i][0] == 0 ? 1 : times[i][0]));
	}
	
	/**
	 * Puts percent[j] and percent[j+1] in ascending order; j must be from 0 to 8.
	 */
	public void swapPercent(int j) {
		if (percent[j] > percent[j+1]) {
			int t = percent[j];
			percent[j] = percent[j+1];
			percent[j+1] = t;
		}
	}
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTIndex() {
		return tIndex;
	}

	public void setTIndex(int tIndex) {
		this.tIndex = tIndex;
	}

	public int getTRTime() {
		return trTime;
	}

	public void setTRTime(int trTime) {
		this.trTime = trTime;
	}

	public int getTRTTemp() {
		return trtTemp;
	}

	public void setTRTTemp(int trtTemp) {
		this.trtTemp = trtTemp;
	}

	public int getScripter() {
		return scripter;
	}

	public void setScripter(int scripter) {
		this.scripter = scripter;
	}
	
	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}
	

	public long getTotalN() {
		return totalN;
	}

	public void setTotalN(long n) {
		this.totalN = n;
	}

	public long getSuccessN() {
		return successN;
	}

	public void setSuccessN(long successN) {
		this.successN = successN;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public int getMinTime() {
		return minTime == Integer.MAX_VALUE ? 0 : minTime;
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public long getFailTime() {
		return failTime;
	}

	public void setFailTime(long failTime) {
		this.failTime = failTime;
	}

	public int getFailMaxTime() {
		return failMaxTime;
	}

	public void setFailMaxTime(int failMaxTime) {
		this.failMaxTime = failMaxTime;
	}

	public int getFailMinTime() {
		return failMinTime;
	}

	public void setFailMinTime(int failMinTime) {
		this.failMinTime = failMinTime;
	}

	public int[] getPercent() {
		return percent;
	}

	public void setPercent(int[] percent) {
		this.percent = percent;
	}

	public long[][] getTTTime() {
		return ttTimes;
	}

	/**
	 * Replaces the histogram; percentiles are recomputed only for a non-null array shorter than
	 * 1000 rows.
	 */
	public void setTTTime(long[][] ttTime) {
		this.ttTimes = ttTime;
		if (ttTime != null && ttTime.length < 1000) {
			computePercentiles();
		}
	}

	public ArrayList<int[]> getTimeRange() {
		return null;
	}

	/**
	 * Each entry is {count, summedTime, row} and is written into that row of the current
	 * histogram, so {3, 450, 12} sets row 12 to [3, 450]. A null array changes nothing.
	 */
	public void setTimeRange(int[][] tRange) {
		for (int i = 0; tRange != null && i < tRange.length; i ++) {
			int[] range = tRange[i];
			ttTimes[range[2]][0] = range[0];
			ttTimes[range[2]][1] = range[1];
		}
	}
	

	public int[] getFailed() {
		return failed;
	}

	public void setFailed(int[] failed) {
		this.failed = failed;
	}

	public long getTotalR() {
		return totalR;
	}

	public void setTotalR(long totalR) {
		this.totalR = totalR;
	}

	public int getMaxR() {
		return maxR;
	}

	public void setMaxR(int maxR) {
		this.maxR = maxR;
	}

	public int getMinR() {
		return minR;
	}

	public void setMinR(int minR) {
		this.minR = minR;
	}

	public int getTSecond() {
		return tSecond;
	}

	public void setTSecond(int second) {
		tSecond = second;
	}
	
	/**
	 * Copies the scalar fields, and failed element by element, under a new name. ttTimes is
	 * assigned by reference, so the copy and this object share one histogram; percent and tag are
	 * not copied and keep their defaults.
	 */
	public TranTaskStats copy(String nameNew) {
		TranTaskStats o = new TranTaskStats();
		o.name = nameNew;
		o.type = type;
		o.tIndex = tIndex;
		o.trTime = trTime;
		o.trtTemp = trtTemp;
		o.scripter = scripter;
		o.trans = trans;
		o.totalN = totalN;
		o.successN = successN;
		o.totalTime = totalTime;
		o.maxTime = maxTime;
		o.minTime = minTime;
		o.failTime = failTime;
		o.failMaxTime = failMaxTime;
		o.failMinTime = failMinTime;
		o.totalR = totalR;
		o.maxR = maxR;
		o.tSecond = tSecond;
		o.minR = minR;
		o.ttTimes = ttTimes;
		for (int i = 0; i < failed.length; i ++) {
			o.failed[i] = failed[i];
		}
		
		return o;
	}
	
	public String buildReport(String task) {
		StringBuilder sb = new StringBuilder();
		sb.append("-----------------------------").append(task).append("-----------------------------\r\n");
		sb.append("name = ").append(task).append(", total = ").append(totalN).append(", success = ").append(successN).append(", percent = ");
		// Integer arithmetic: 7 successes out of 9 give percent 77. totalN and successN must be
		// nonzero or these divisions throw ArithmeticException.
		sb.append(successN*100/totalN).append(", failed = ").append(totalN - successN).append("\r\n    ");
		sb.append("max = ").append(maxTime).append(", min = ").append(minTime).append(", ave = ").append(totalTime/successN).append(", record = ");
		sb.append(trTime).append("\r\n    ");
		sb.append("90% = ").append(percent[0]).append(", 10% = ").append(percent[1]);
		sb.append(", 80% = ").append(percent[2]).append(", 20% = ").append(percent[3]);
		sb.append(", 70% = ").append(percent[4]).append(", 30% = ").append(percent[5]);
		sb.append(", 60% = ").append(percent[6]).append(", 40% = ").append(percent[7]);
		sb.append(", 50% = ").append(percent[8]).append(", 50% = ").append(percent[9]).append("\r\n    ");
		sb.append(" requests = ").append(totalR).append(", record = ").append(scripter).append("\r\n    ");
		sb.append("error = ").append(failed[0]);
		sb.append(", overTime = ").append(failed[1]);
		sb.append(", TCP = ").append(failed[2]);
		sb.append(", Asset = ").append(failed[3]);
		sb.append(", upload = ").append(failed[4]);
		sb.append(", serverClose = ").append(failed[5]);
		sb.append(", TCPSpoof = ").append(failed[6]);
		sb.append(", TLS = ").append(failed[7]);
		sb.append("\r\n-----------------------------").append("-----------------------------\r\n\r\n");
		return sb.toString();
	}
}
