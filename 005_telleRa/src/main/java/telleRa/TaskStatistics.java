/*
 * Holds the counters for one request or test case of a load task and turns them into percentile
 * figures and a text report. Response times are bucketed in ttTime, where each row keeps a request
 * count and the summed time. computePercentiles walks those buckets cumulatively, and
 * percentileValue turns the chosen bucket into a time value. merge folds another instance's
 * counters into this one, copy builds a new instance that still shares the bucket array, and
 * setTTTime or setTimeRange load bucket data from outside.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Fields are package-private, so merge and copy read another instance's fields directly.
 */
public class TaskStatistics {
	// 任务描述
	String taskDes = null;
	// 类型，集合点、测试用例
	int type = 0;
	// 位置，测试用例在任务中的位置
	int index = 0;
	// 地址，可以是http://开头，也可以是不带协议的
	String url = null;
	// 地址中的host信息
	String host = null;
	// 是否https
	boolean isHTTPs = false;
	// GET,POST
	String method = null;
	// 录制时的响应码
	String rCode = null;
	// 响应类型，HTTP返回值为XXX的请求
	int httpType = 100;// 默认值为100
	// 请求录制时的响应时间
	int rTime = 0;
	// 用于录制数据中的响应时间，以毫秒为单位
	int rtTemp = 0;
	// 录制数据占的字节数
	int recordBytes = 0;
	// 属于，测试任务名#对应的测试用例名
	String belongT = "";
	// 重复任务，定时任务中的周期性任务
	boolean repeat = false;
	// 总请求数
	long totalNumber = 0;
	// 请求数中的成功数
	long successNumber = 0;
	// 总的响应时间
	long totalTime = 0;
	// 总字节数
	long totalBytes = 0;
	// 成功的请求响应时间中的最大值
	int maxTime = 0;
	// 成功的请求响应时间中的最小值
	int minTime = Integer.MAX_VALUE;
	// 失败总响应时间
	long failTime = 0;
	// 失败最大响应时间
	int failMaxTime = 0;
	// 失败最小响应时间
	int failMinTime = Integer.MAX_VALUE;
	// 响应时间百分比，0 => 50%, 1 => 90%, 2 => 95%, 3 => 99%
	int[] percentTime = new int[10];
	// 响应时间区间，第一个元素是请求数，第二个元素是该区间的总响应时间
	long[][] ttTime = new long[4000][2];
	// 失败数，HashMap<String,Integer>中的String是返回码或自定义错误信息，Integer表示次数
	HashMap<String, Integer> failedNumber = new HashMap<String, Integer>();
	// 每个agent的失败数HashMap<String,Integer>，agentID
	HashMap<Integer, HashMap<String, Integer>> agentFailedNumber = new HashMap<Integer, HashMap<String, Integer>>();

	// 总的DNS解析耗时
	long totalDNSTime = 0;
	// 总的TCP三次握手 + 总的TLS四次握手耗时
	long totalTCPTLSTime = 0;
	// 总的请求发送至接收第一个字节时间耗时
	long totalFirstBufferTime = 0;
	// 总的响应字节时间耗时
	long totalLeftReceiveTime = 0;

	// 失败请求的总DNS解析耗时
	long failDNSTime = 0;
	// 失败请求的总TCP三次握手 + 总的TLS四次握手耗时
	long failTCPTLSTime = 0;
	// 失败请求的总请求发送至接收第一个字节时间耗时
	long failFirstBufferTime = 0;
	// 失败请求的总响应字节时间耗时
	long failLeftReceiveTime = 0;

	/**
	 * weight is carried over by copy but is neither summed nor compared by merge.
	 */
	public int weight = 1;// 权重

	/**
	 * Counts and times are summed, and extremes take the larger maximum and the smaller minimum.
	 * The MAX_VALUE starting minimum therefore yields to any real value. Buckets are added index
	 * by index, which requires another.ttTime to be at least as long as this one.
	 */
	public void merge(TaskStatistics another) {
		this.totalNumber += another.totalNumber;
		this.successNumber += another.successNumber;
		this.totalTime += another.totalTime;
		this.totalBytes += another.totalBytes;
		if (this.maxTime < another.maxTime)
			this.maxTime = another.maxTime;
		if (this.minTime > another.minTime)
			this.minTime = another.minTime;

		this.failTime += another.failTime;
		if (this.failMaxTime < another.failMaxTime)
			this.failMaxTime = another.failMaxTime;
		if (this.failMinTime > another.failMinTime)
			this.failMinTime = another.failMinTime;
		for (int i = 0; i < ttTime.length; i++) {
			ttTime[i][0] += another.ttTime[i][0];
			ttTime[i][1] += another.ttTime[i][1];
		}
		// Failure counts with the same key are added together. For example, "500"=3 here and
		// "500"=2 there gives "500"=5.
		if (another.failedNumber != null && another.failedNumber.size() > 0) {
			for (Entry<String, Integer> entry : another.failedNumber
					.entrySet()) {
				String key = entry.getKey();
				Integer value_ = failedNumber.get(key);
				if (value_ != null) {
					failedNumber.put(key, entry.getValue() + value_);
				} else {
					failedNumber.put(key, entry.getValue());
				}
			}
		}
		if (another.agentFailedNumber != null
				&& another.agentFailedNumber.size() > 0) {
			for (Entry<Integer, HashMap<String, Integer>> entry : another.agentFailedNumber
					.entrySet()) {
				// Per-agent maps are put by reference, so an agent already present is replaced
				// rather than added to, and both instances then share that map.
				agentFailedNumber.put(entry.getKey(), entry.getValue());
			}
		}
		this.totalDNSTime += another.totalDNSTime;
		this.totalTCPTLSTime += another.totalTCPTLSTime;
		this.totalFirstBufferTime += another.totalFirstBufferTime;
		this.totalLeftReceiveTime += another.totalLeftReceiveTime;
		this.failDNSTime += another.failDNSTime;
		this.failTCPTLSTime += another.failTCPTLSTime;
		this.failFirstBufferTime += another.failFirstBufferTime;
		this.failLeftReceiveTime += another.failLeftReceiveTime;
	}

	/**
	 * Each target is a rounded share of successNumber, and the first bucket whose cumulative count
	 * reaches it is chosen. With 10 successes, the targets are 5, 9, 10 and 10. If buckets 20, 30
	 * and 50 hold 5, 4 and 1 requests, the results are 20, 30, 50 and 50. Only slots 0 to 3 are
	 * written.
	 */
	public void computePercentiles() {
		long tCount = 0;
		long fifty = Math.round(successNumber * 0.5);
		long ninety = Math.round(successNumber * 0.9);
		long ninetyFive = Math.round(successNumber * 0.95);
		long nightyNine = Math.round(successNumber * 0.99);
		boolean flag0 = false;
		boolean flag1 = false;
		boolean flag2 = false;
		boolean flag3 = false;
		// The loop stops once the last target is found; the lower targets never exceed it, so they
		// are already set by then.
		for (int i = 0; i < ttTime.length; i++) {
			if (!flag0 && tCount + ttTime[i][0] >= fifty) {
				percentTime[0] = percentileValue(ttTime, i);
				flag0 = true;
			}
			if (!flag1 && tCount + ttTime[i][0] >= ninety) {
				percentTime[1] = percentileValue(ttTime, i);
				flag1 = true;
			}
			if (!flag2 && tCount + ttTime[i][0] >= ninetyFive) {
				percentTime[2] = percentileValue(ttTime, i);
				flag2 = true;
			}
			if (!flag3 && tCount + ttTime[i][0] >= nightyNine) {
				percentTime[3] = percentileValue(ttTime, i);
				flag3 = true;
				break;
			}
			tCount += ttTime[i][0];
		}
		// Slot 0 is clamped so it never reports more than slot 1.
		if (percentTime[0] > percentTime[1])
			percentTime[0] = percentTime[1];// 修正百分位大小
	}

	/**
	 * When the array has more than 1000 buckets, an index up to 1000 is itself the result. Other
	 * buckets report their mean, for example 3100 over 2 requests gives 1550, and an empty bucket
	 * divides by 1 and gives 0.
	 */
	public int percentileValue(long[][] ttTime, int index) {
		if (index <= 1000 && ttTime.length > 1000)
			return index;
		return (int) (ttTime[index][1] / (ttTime[index][0] == 0 ? 1
				: ttTime[index][0]));
	}

	/**
	 * totalNumber and successNumber must be non-zero, because the percent and average use long
	 * division, which throws ArithmeticException on zero. The percent truncates, so 7 of 9 prints
	 * 77.
	 */
	public String buildReport(String description) {
		StringBuilder tb = new StringBuilder();
		tb.append("name = ").append(this.url);
		if (this.host != null)
			tb.append(", host = ").append(this.host);
		if (this.rCode != null)
			tb.append(", recordCode = ").append(this.rCode);
		tb.append("\r\n    total = ").append(this.totalNumber)
				.append(", success = ").append(this.successNumber)
				.append(", percent = ");
		tb.append(this.successNumber * 100 / this.totalNumber)
				.append(", failed = ")
				.append(this.totalNumber - this.successNumber)
				.append("\r\n    ");
		tb.append("max = ").append(this.maxTime).append(", min = ")
				.append(this.minTime).append(", ave = ")
				.append(this.totalTime / this.successNumber)
				.append(", record = ");
		tb.append(this.rTime).append("\r\n    ");
		// All ten percentTime slots are printed in pairs, but computePercentiles fills only the
		// first four.
		tb.append("90% = ").append(this.percentTime[0]).append(", 10% = ")
				.append(this.percentTime[1]);
		tb.append(", 80% = ").append(this.percentTime[2]).append(", 20% = ")
				.append(this.percentTime[3]);
		tb.append(", 70% = ").append(this.percentTime[4]).append(", 30% = ")
				.append(this.percentTime[5]);
		tb.append(", 60% = ").append(this.percentTime[6]).append(", 40% = ")
				.append(this.percentTime[7]);
		tb.append(", 50% = ").append(this.percentTime[8]).append(", 50% = ")
				.append(this.percentTime[9]).append("\r\n    ");
		// Each failure entry is followed by a comma, including the last, in HashMap iteration
		// order.
		for (Entry<String, Integer> entry : this.failedNumber.entrySet())
			tb.append(entry.getKey()).append(" = ").append(entry.getValue())
					.append(", ");
		return tb.toString();
	}

	public String getTaskDes() {
		return taskDes;
	}

	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isHTTPs() {
		return isHTTPs;
	}

	public void setHTTPs(boolean isHTTPs) {
		this.isHTTPs = isHTTPs;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRCode() {
		return rCode;
	}

	public void setRCode(String code) {
		this.rCode = code;
	}

	public int getHttpType() {
		return httpType;
	}

	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}

	public int getRTime() {
		return rTime;
	}

	public void setRTime(int time) {
		this.rTime = time;
	}

	public int getRTTemp() {
		return rtTemp;
	}

	public void setRTTemp(int temp) {
		this.rtTemp = temp;
	}

	public int getRecordBytes() {
		return recordBytes;
	}

	public void setRecordBytes(int recordBytes) {
		this.recordBytes = recordBytes;
	}

	public String getBelongT() {
		return belongT;
	}

	public void setBelongT(String belong) {
		this.belongT = belong;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public long getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(long totalNumber) {
		this.totalNumber = totalNumber;
	}

	public long getSuccessNumber() {
		return successNumber;
	}

	public void setSuccessNumber(long successNumber) {
		this.successNumber = successNumber;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * MAX_VALUE is the "no success recorded" value and is reported as 0.
	 */
	public int getMinTime() {
		if (this.minTime == Integer.MAX_VALUE)
			return 0;
		return minTime;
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

	/**
	 * Unlike getMinTime, this returns the raw MAX_VALUE starting value when no failure was
	 * recorded.
	 */
	public int getFailMinTime() {
		return failMinTime;
	}

	public void setFailMinTime(int failMinTime) {
		this.failMinTime = failMinTime;
	}

	public int[] getPercentTime() {
		return percentTime;
	}

	public void setPercentTime(int[] percentTiem) {
		this.percentTime = percentTiem;
	}

	public long[][] getTTTime() {
		return ttTime;
	}

	public ArrayList<int[]> getTimeRange() {
		return null;
	}

	/**
	 * The array is taken by reference. Percentiles are recomputed only for arrays shorter than
	 * 1000 rows, where percentileValue uses bucket means for every index.
	 */
	public void setTTTime(long[][] ttTime) {
		this.ttTime = ttTime;
		if (this.ttTime != null && this.ttTime.length < 1000)
			computePercentiles();
	}

	/**
	 * Each row is [count, total time, bucket index]. It overwrites that bucket in the existing
	 * ttTime instead of adding to it, and the index must be within its length.
	 */
	public void setTimeRange(int[][] timeRanges) {
		if (timeRanges != null && timeRanges.length > 0) {
			for (int i = 0; i < timeRanges.length; i++) {
				int[] temp = timeRanges[i];
				this.ttTime[temp[2]][0] = temp[0];
				this.ttTime[temp[2]][1] = temp[1];
			}
		}
	}

	public HashMap<String, Integer> getFailedNumber() {
		return failedNumber;
	}

	public void setFailedNumber(HashMap<String, Integer> failedNumber) {
		this.failedNumber = failedNumber;
	}

	public HashMap<Integer, HashMap<String, Integer>> getAgent_failedNumber() {
		return agentFailedNumber;
	}

	public void setAgent_failedNumber(
			HashMap<Integer, HashMap<String, Integer>> agent_failedNumber) {
		this.agentFailedNumber = agent_failedNumber;
	}

	public long getTotalDNSTime() {
		return totalDNSTime;
	}

	public void setTotalDNSTime(long totalDNSTime) {
		this.totalDNSTime = totalDNSTime;
	}

	public long getTotalTCPTLSTime() {
		return totalTCPTLSTime;
	}

	public void setTotalTCPTLSTime(long totalTCPTLSTime) {
		this.totalTCPTLSTime = totalTCPTLSTime;
	}

	public long getTotalFirstBufferTime() {
		return totalFirstBufferTime;
	}

	public void setTotalFirstBufferTime(long totalFirstBufferTime) {
		this.totalFirstBufferTime = totalFirstBufferTime;
	}

	public long getTotalLeftReceiveTime() {
		return totalLeftReceiveTime;
	}

	public void setTotalLeftReceiveTime(long totalLeftReceiveTime) {
		this.totalLeftReceiveTime = totalLeftReceiveTime;
	}

	public long getFailDNSTime() {
		return failDNSTime;
	}

	public void setFailDNSTime(long failDNSTime) {
		this.failDNSTime = failDNSTime;
	}

	public long getFailTCPTLSTime() {
		return failTCPTLSTime;
	}

	public void setFailTCPTLSTime(long failTCPTLSTime) {
		this.failTCPTLSTime = failTCPTLSTime;
	}

	public long getFailFirstBufferTime() {
		return failFirstBufferTime;
	}

	public void setFailFirstBufferTime(long failFirstBufferTime) {
		this.failFirstBufferTime = failFirstBufferTime;
	}

	public long getFailLeftReceiveTime() {
		return failLeftReceiveTime;
	}

	public void setFailLeftReceiveTime(long failLeftReceiveTime) {
		this.failLeftReceiveTime = failLeftReceiveTime;
	}

	/**
	 * Scalar fields are copied by value, and the failure maps are rebuilt entry by entry, so the
	 * copy can change them independently. ttTime is assigned, so both instances share one bucket
	 * array, and percentTime starts as a fresh zero array.
	 */
	public TaskStatistics copy(String taskDes) {
		TaskStatistics ts = new TaskStatistics();
		ts.taskDes = taskDes;
		ts.weight = this.weight;
		ts.type = this.type;
		ts.index = this.index;
		ts.url = this.url;
		ts.host = this.host;
		ts.isHTTPs = this.isHTTPs;
		ts.method = this.method;
		ts.rCode = this.rCode;
		ts.httpType = this.httpType;
		ts.rTime = this.rTime;
		ts.rtTemp = this.rtTemp;
		ts.recordBytes = this.recordBytes;
		ts.belongT = this.belongT;
		ts.repeat = this.repeat;

		ts.totalNumber = this.totalNumber;
		ts.successNumber = this.successNumber;
		ts.totalTime = this.totalTime;
		ts.totalBytes = this.totalBytes;
		ts.minTime = this.minTime;
		ts.maxTime = this.maxTime;

		ts.failTime = this.failTime;
		ts.failMinTime = this.failMinTime;
		ts.failMaxTime = this.failMaxTime;
		ts.ttTime = this.ttTime;

		ts.totalDNSTime = this.totalDNSTime;
		ts.totalTCPTLSTime = this.totalTCPTLSTime;
		ts.totalFirstBufferTime = this.totalFirstBufferTime;
		ts.totalLeftReceiveTime = this.totalLeftReceiveTime;

		ts.failDNSTime = this.failDNSTime;
		ts.failTCPTLSTime = this.failTCPTLSTime;
		ts.failFirstBufferTime = this.failFirstBufferTime;
		ts.failLeftReceiveTime = this.failLeftReceiveTime;

		for (Entry<String, Integer> number : this.failedNumber.entrySet()) {
			ts.failedNumber.put(number.getKey(), number.getValue());
		}
		for (Entry<Integer, HashMap<String, Integer>> agent : this.agentFailedNumber
				.entrySet()) {
			// Each agent's map is sized to its source map before it is filled.
			HashMap<String, Integer> listFailed = new HashMap<String, Integer>(
					agent.getValue().size());
			ts.agentFailedNumber.put(agent.getKey(), listFailed);
			for (Entry<String, Integer> number : agent.getValue().entrySet()) {
				listFailed.put(number.getKey(), number.getValue());
			}
		}
		return ts;
	}
}
