/*
 * Decodes binary status records sent for one tree node into that node's statistics, and folds
 * control messages into shared time and URL maps. process works on one buffer while holding the
 * node's state lock. Short or marker-prefixed buffers go to processControl, which skips a 6-byte
 * header and hands the rest to parseRecords. Other buffers start with a 4-byte count followed by
 * fields with no tags. Each read method consumes a fixed number of bytes and returns the next
 * offset, so the order of calls must match the sender's layout exactly, and config flags decide
 * which optional sections are present.
 */
package telleRa;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class ReportParser
{

	/**
	 * Static, so every instance serializes its get-then-put sums on timeMap on one monitor, even
	 * when several parsers share the same map.
	 */
	static Object		timeLock			= new Object();

	/**
	 * Same role as timeLock, for the urlMap sums in parseRecords.
	 */
	static Object		urlLock				= new Object();

	/**
	 * Its info and state are cached below; getParent and getUserObject are read on every record.
	 */
	SettingNode			node				= null;

	ProjectData			config				= null;

	StatsGroup			state				= null;

	/**
	 * Buffers shorter than this are treated as control messages, except those of exactly 6 bytes.
	 */
	int							minLength			= 0;

	/**
	 * Key to accumulated total; parseRecords adds each incoming value to any existing entry.
	 */
	ConcurrentHashMap<String, Long>	timeMap;

	ConcurrentHashMap<String, Long>	urlMap;

	TraceLogWriter					handler;

	public ReportParser(SettingNode node, int minLength, ConcurrentHashMap<String, Long> timeMap,
						ConcurrentHashMap<String, Long> urlMap, TraceLogWriter handler)
	{
		this.node = node;
		this.config = node.info;
		this.state = node.state;

		this.minLength = minLength;
		this.timeMap = timeMap;
		this.urlMap = urlMap;
		this.handler = handler;
	}

	/**
	 * Returns true only when a buffer is recognized as a control message, or for short buffers
	 * whatever processControl returns; data records, the sentinel and any exception (logged) give
	 * false.
	 */
	public boolean process(byte[] bbuf)
	{
		try
		{
			// The whole record is applied under state's monitor, so the fields of one record
			// update together; isBusy waits on the same lock.
			synchronized (state)
			{
				int index = 0;
				// Example with minLength 100: a 40-byte buffer returns processControl's result,
				// while a 6-byte buffer falls through to the marker test below.
				if ((bbuf.length - index) < minLength)
				{
					if ((bbuf.length - index) == 6)
					{}
					else
					{
						// handle the control messages
						return processControl(bbuf, index);
					}

				}
				// The marker is checked only at offsets 0, 1, 2 and 5, so a full-length buffer
				// with those bytes is parsed as a control message, not as data.
				if (bbuf[index] == 102 && bbuf[index + 1] == 105 && bbuf[index + 2] == 110 && bbuf[index + 5] == 104)
				{
					// handle the control messages
					processControl(bbuf, index);
					return true;
				}

				// handle the no control messages
				int sessionID = 0;

				sessionID = ByteFileUtil.getValue(bbuf, index, 4);
				// Sentinel count: the first one marks the node enabled and asks the parent to
				// re-check its children, ignoring any failure there; later sentinels only return
				// false.
				if (sessionID == 99999999)
				{
					if (state.enabled == false)
					{

						state.enabled = true;
						try
						{
							((SettingNode) node.getParent()).checkChildrenDone();
						}
						catch (Exception e)
						{}
					}
					return false;
				}
				else
				{
					// This count is passed as rs to every read call below.
					state.count = sessionID;
				}

				index += 4;

				// readSummary consumes 40 bytes: three longs, two ints, then one more long.
				index = readSummary(bbuf, state.count, index);

				// Consumes 24 bytes (two longs, two ints), averaging over the success counter's
				// sum and current values, with both sites 0.
				index = readMetric(state.secondary.wholeTran, state.secondary.wholeTranStd, bbuf, state.count, index, state.primary.successCounter.sum,
									state.primary.successCounter.current, 0, 0);

				// Skips 20 bytes that this parser never reads.
				index += 20;
				index = readSizes(bbuf, state.count, index);

				// Integer division by 1024, for example 5000 becomes 4, before storing as
				// cumulative.
				state.throughput.setCumulative(ByteFileUtil.getLong(bbuf, index) / 1024, state.count, RunStatisticsTree.throughputNode.level);

				// Fires when current is at least 8750 (70 × 125).
				if (state.throughput.current / 125.0f >= 70f)
					LicenseChecker.addReportError(0, node.getUserObject() + "(Agent)");

				index += 8;
				state.sendThroughput.setCumulative((ByteFileUtil.getLong(bbuf, index) / 1024), state.count,
										RunStatisticsTree.sendThroughputNode.level);
				index += 8;

				// throughput highest util
				if (state.sendThroughput.current / 125.0f >= 90f)
					LicenseChecker.addReportError(0,
										node.getUserObject() + " " + Resources.bundle.getString("sendThroughput_s") + "(Agent)");

				// read the four stat values
				if (config.minLevel == 1 || config.minLevel == 2)
				{
					// Four 8-byte stats (32 bytes), present only when minLevel is 1 or 2.
					final int limit = 4;
					for (int i = 0; i < limit; i++)
					{
						index = readStat(state.slots[i], bbuf, state.count, index, RunStatisticsTree.responseCodeNode.level);
					}
				}

				if (config.hasTokens)
				{
					// One 48-byte group per token; channels is indexed in step with tokenArray, so
					// it must be at least as long.
					for (int i = 0, limit = config.tokenArray.length; i < limit; i++)
					{
						index = readGroup(state.channels[i], bbuf, state.count, index);
					}
				}

				if (config.minCount == 0)
				{
					// 32 bytes, then 16 more from readCounters when hasCustom is also set; both
					// are skipped unless minCount is 0.
					index = readTimes(bbuf, state.count, index);

					if (config.hasCustom)
					{
						index = readCounters(bbuf, state.count, index);

					}
				}
				if (!LicenseChecker.checkedOnce)
				{
					handler.writeNode(node);
				}

			}
			return false;
		}
		catch (Exception e)
		{
			AnalysisLog.error(this.getTag(), "", e);
			return false;
		}
	}

	public boolean processControl(byte[] bbuf, int index)
	{
		// Needs more than 10 bytes and the same marker bytes as process; returns true even if
		// parseRecords throws, since that error is only logged.
		if (bbuf.length > 10 && bbuf[index] == 102 && bbuf[index + 1] == 105 && bbuf[index + 2] == 110
				&& bbuf[index + 5] == 104)
		{
			index += 6;
			try
			{
				parseRecords(bbuf, index, timeMap, urlMap);
			}
			catch (Exception e)
			{
				AnalysisLog.error(this.getTag(), "", e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads three 4-byte counters, a 2-byte-counted list of 5-byte id/value entries, then
	 * length-prefixed sections. Out-of-range lengths throw IndexOutOfBoundsException, which
	 * processControl catches.
	 */
	public void parseRecords(byte[] buffer, int index, ConcurrentHashMap<String, Long> timeMap,
								ConcurrentHashMap<String, Long> urlMap)
	{

		// The first value keeps a running maximum, the second is added to a total, and the third
		// overwrites.
		int recordLength = ByteFileUtil.getValue(buffer, index, 4);
		if (recordLength > LicenseChecker.countA)
			LicenseChecker.countA = recordLength;
		index += 4;

		recordLength = ByteFileUtil.getValue(buffer, index, 4);
		LicenseChecker.countB += recordLength;
		index += 4;

		recordLength = ByteFileUtil.getValue(buffer, index, 4);
		LicenseChecker.countC = recordLength;
		index += 4;

		int del_count = ByteFileUtil.getValue(buffer, index, 2);
		index += 2;
		if (del_count > 0)
		{
			for (int i = 0; i < del_count; i += 5)
			{
				byte id = buffer[index];
				recordLength = ByteFileUtil.getValue(buffer, index + 1, 4);
				index += 5;
				// The byte id is sign-extended to int when used as the key.
				MonitorState.indexMap.put((int) id, recordLength);
			}
		}

		// transaction records
		recordLength = ByteFileUtil.getValue(buffer, index, 4);
		index += 4;
		if (recordLength > 0)
		{
			// Example: a length of 30 with only 20 bytes left throws before any transaction is
			// parsed.
			if (recordLength > buffer.length - index)
				throw new IndexOutOfBoundsException("transaction length " + recordLength);
			parseTransactions(buffer, index, index + recordLength);
			index += recordLength;
		}

		// url time records
		if (index < buffer.length && buffer[index] == 0)		{
			++index;
			recordLength = ByteFileUtil.getValue(buffer, index, 2);
			index += 2;

			boolean isUTF = buffer[index] == 4;

			// fixed key width in bytes
			byte[] keyBytes = new byte[buffer[index]];

			++index;
			if (recordLength < 0 || recordLength > buffer.length - index)
				throw new IndexOutOfBoundsException("url time length " + recordLength);
			int eigenIndex = index + recordLength;

			while (index < eigenIndex)
			{
				System.arraycopy(buffer, index, keyBytes, 0, keyBytes.length);
				String key = null;
				if (isUTF)
				{
					{
						key = ByteFileUtil.addressText(keyBytes);
					}
				}
				else
				{
					key = ByteFileUtil.addressText(keyBytes);
				}
				index += keyBytes.length;
				long value = ByteFileUtil.getLong(buffer, index);
				index += 8;
				synchronized (ReportParser.timeLock)
				{
					Long temp = timeMap.get(key);
					if (temp == null)
					{
						timeMap.put(key, value);
					}
					else
					{
						timeMap.put(key, temp + value);
					}
				}
			}
		}

		// The rest is one skipped byte, then entries with a 2-byte key length, key bytes and an
		// 8-byte value, up to the buffer end. A length of 65535 stops the loop and signals
		// embedded URL data.
		boolean hasEmbedUrl = false;
		if (index < buffer.length)
		{
			++index;// skip one byte
			while (index < buffer.length)
			{
				int size = ByteFileUtil.getValue(buffer, index, 2);
				index += 2;
				if (size == 65535)
				{
					// embedded url data follows
					hasEmbedUrl = true;
					break;
				}
				else
				{
					// Decoded with the platform default charset.
					String key = new String(buffer, index, size);
					index += size;

					long value = ByteFileUtil.getLong(buffer, index);
					index += 8;
					synchronized (ReportParser.urlLock)
					{
						Long temp = urlMap.get(key);
						if (temp == null)
						{
							urlMap.put(key, value);
						}
						else
						{
							urlMap.put(key, temp + value);
						}
					}
				}
			}
		}

		if (hasEmbedUrl == true && index < buffer.length)
		{
			// A 4-byte length, then that many bytes are written out under the node's user object
			// as category.
			recordLength = ByteFileUtil.getValue(buffer, index, 4);
			index += 4;

			saveEmbedUrl(buffer, index, recordLength, (String) node.getUserObject());
		}

	}

	/**
	 * Holds the portConfigs monitor for the whole section. Each transaction is a 2-byte name
	 * length, a UTF-8 name, then slot entries until 0xFFFF or end; percentiles are recomputed
	 * after each transaction.
	 */
	public void parseTransactions(byte[] buffer, int index, int end)
	{
		synchronized (LicenseChecker.portConfigs)
		{
			while (index < end)
			{
				final int len = ByteFileUtil.getValue(buffer, index, 2);
				index += 2;
				String name = null;
				try
				{
					name = new String(buffer, index, len, "utf-8");
				}
				catch (Exception e)
				{
					name = new String(buffer, index, len);
				}
				index += len;

				SampleBuffer currentTran = LicenseChecker.statMap.get(name);
				if (currentTran == null)
				{
					currentTran = new SampleBuffer();
					LicenseChecker.statMap.put(name, currentTran);
				}

				while (index < end)
				{
					// Each entry is a 2-byte slot, an 8-byte count and an 8-byte time total. For
					// example, slot 12 with count 3 and total 45 adds 3 to count and
					// samples[12][0], and 45 to samples[12][1].
					final int timeIndex = ByteFileUtil.getValue(buffer, index, 2);
					index += 2;

					if (timeIndex == 0xFFFF)
						break;
					if (timeIndex < 0 || timeIndex >= currentTran.samples.length)
						throw new IndexOutOfBoundsException("time index " + timeIndex);
					long value = ByteFileUtil.getLong(buffer, index);
					index += 8;

					currentTran.count += value;
					currentTran.samples[timeIndex][0] += value;
					currentTran.samples[timeIndex][1] += ByteFileUtil.getLong(buffer, index);
					index += 8;
				}

				calcTransactionPercentTime(currentTran, name);
			}
		}

	}

	/**
	 * Reads one 8-byte value, stores it as cumulative for site summationSite, and returns index +
	 * 8.
	 */
	public int readStat(Statistic stat, byte[] recordBuf, int rs, int index, int summationSite)
	{
		long value = ByteFileUtil.getLong(recordBuf, index);
		stat.setCumulative(value, rs, summationSite);
		index += 8;
		return index;
	}

	public int readSummary(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state.primary.successCounter, recordBuf, rs, index, RunStatisticsTree.successUsersNode.level);

		long cputime = ByteFileUtil.getLong(recordBuf, index);
		index += 8;

		state.primary.lastTime = ByteFileUtil.getLong(recordBuf, index);
		index += 8;
		state.primary.firstTime = ByteFileUtil.getValue(recordBuf, index, 4);
		index += 4;
		int vmSize = ByteFileUtil.getValue(recordBuf, index, 4);
		index += 4;
		// cputime and lastTime are combined as the failed total. freeMemory = total sum − (success
		// sum + that total) − firstTime, raised to vmSize and then to 0. Example: 100 − (60 + 25)
		// − 5 = 10, and vmSize 12 makes it 12.
		long cpuTotal = cputime + state.primary.lastTime;
		state.primary.failedCounter.setCumulative(cpuTotal, rs, RunStatisticsTree.failedUsersNode.level);
		index = readStat(state.primary.totalCounter, recordBuf, rs, index, RunStatisticsTree.capsNode.level);

		state.primary.pendingCount = state.primary.successCounter.sum + cpuTotal;
		long freeMemory = state.primary.totalCounter.sum - state.primary.pendingCount - state.primary.firstTime;
		if (freeMemory < vmSize)
			freeMemory = vmSize;
		if (freeMemory < 0)
			freeMemory = 0;

		state.primary.runningCounter.addValue(freeMemory, rs, RunStatisticsTree.runningUsersNode.level);

		return index;
	}

	public int readGroup(NodeSetGroup stats, byte[] recordBuf, int rs, int index)
	{
		index = readStat(stats.first, recordBuf, rs, index, RunStatisticsTree.transactionSuccessNode.level);
		index = readStat(stats.second, recordBuf, rs, index, RunStatisticsTree.transactionFailedNode.level);
		index = readMetric(stats.third, stats.fourth, recordBuf, rs, index, stats.first.sum, stats.first.current,
								RunStatisticsTree.transactionTimeNode.level, RunStatisticsTree.transStdNode.level);
		long sr = ByteFileUtil.getLong(recordBuf, index);
		// Negative values are stored as 0.
		stats.first.startTime = (sr > 0) ? sr : 0;
		index += 8;

		return index;
	}

	/**
	 * Returns index + 24. The per-interval value is (new sum − previous sum) / instValue, rounded:
	 * 1600 − 1000 over 4 gives 150. The standard deviation treats summations.sampleSum as a sum of
	 * squares: values 1, 2, 3 give 14 − 3·2² = 2, divided by 2, square root 1.
	 */
	public int readMetric(Statistic stats, Statistic summations, byte[] recordBuf, int rs, int index,
							long aveCount, int instValue, int multiSite, int averageSite)
	{
		long sr = stats.sampleSum;
		stats.sampleSum = ByteFileUtil.getLong(recordBuf, index);
		index += 8;

		summations.sampleSum = ByteFileUtil.getLong(recordBuf, index);
		index += 8;

		stats.sampleMin = stats.toUnit((long) ByteFileUtil.getValue(recordBuf, index, 4));
		// A minimum of zero or less is stored as 0.001.
		if (stats.sampleMin <= 0)
			stats.sampleMin = 0.001d;
		index += 4;

		stats.sampleMax = stats.toUnit((long) ByteFileUtil.getValue(recordBuf, index, 4));
		index += 4;
		if (aveCount != 0)
			stats.sampleAverage = (float) ((stats.sampleSum * 1.0) / aveCount);

		if (instValue != 0)
			stats.addValue(Math.round((stats.sampleSum - sr) * 1.0f / instValue), rs, multiSite);
		else
			stats.addValue(0L, rs, multiSite);

		// The deviation is added only with at least two samples, instValue above zero and a
		// positive variance; otherwise summations gets no value this round.
		if (aveCount > 1)
		{
			if (instValue > 0)
			{
				double variance = summations.sampleSum - aveCount * 1.0d * stats.sampleAverage * stats.sampleAverage;
				if (variance > 0)
					summations.addValue(Math.round(Math.sqrt(variance / (aveCount - 1))), rs, averageSite);
			}
		}

		return index;
	}

	public int readSizes(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state.tertiary.request, recordBuf, rs, index, RunStatisticsTree.requestNode.level);
		index = readStat(state.tertiary.response, recordBuf, rs, index, RunStatisticsTree.responseNode.level);
		return index;
	}

	public int readTimes(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state.extra.successConnection, recordBuf, rs, index, RunStatisticsTree.connectionSuccessNode.level);
		index = readStat(state.extra.failedConnection, recordBuf, rs, index, RunStatisticsTree.connectionFailedNode.level);
		long sr = state.extra.connectionTime.sampleSum;

		state.extra.connectionTime.sampleSum = ByteFileUtil.getLong(recordBuf, index);
		index += 8;
		// Average connection time of this interval; a divisor of 1 is used when current is 0, and
		// the result is cast to int.
		long diff = (state.extra.connectionTime.sampleSum - sr)
						/ (state.extra.successConnection.current == 0 ? 1l : state.extra.successConnection.current);
		state.extra.connectionTime.addValue((int) diff, rs, RunStatisticsTree.connectionTimeNode.level);

		long activeTime = ByteFileUtil.getLong(recordBuf, index);
		index += 8;
		// Successful connections minus the active figure, never below zero.
		long waitingTime = state.extra.successConnection.sum - activeTime;
		if (waitingTime < 0)
			waitingTime = 0;
		state.extra.running.addValue(waitingTime, rs, RunStatisticsTree.runningConnectionsNode.level);

		return index;
	}

	public int readCounters(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state.other.success, recordBuf, rs, index, RunStatisticsTree.sslSuccessNode.level);
		index = readStat(state.other.failed, recordBuf, rs, index, RunStatisticsTree.sslFailedNode.level);
		return index;
	}

	public void saveEmbedUrl(byte[] zipBytes, int offset, int length, String category)
	{
		try
		{
			// Rejects a range outside the buffer before any file is touched.
			if (offset < 0 || length < 0 || length > zipBytes.length - offset)
				throw new IndexOutOfBoundsException("embedded url length " + length);

			Integer n = AgentIndexThread.agentCounts.get(category);
			if (n == null)
				n = 0;

			// Example: agent count 3 gives workDir + "/3_embed_url"; with no count the index is 0.
			File saveFile = new File(LicenseChecker.workDir + "/" + n + "_embed_url");
			// An existing file is kept, so only the first data written for an index survives.
			if (saveFile.exists() == true)
				return;

			FileOutputStream outFile = new FileOutputStream(saveFile);
			outFile.write(zipBytes, offset, length);
			outFile.close();
		}
		catch (Exception e)
		{
			AnalysisLog.error(this.getTag(), "void saveURL_RecordTimeMapToFile():", e);
		}
	}

	/**
	 * Chooses the parent's wholeTran for "totalTask" (any case), otherwise the first channel whose
	 * label starts with the name plus a space. If no target is found, the null item throws on
	 * synchronization; that is caught and logged, and nothing is stored.
	 */
	public void calcTransactionPercentTime(SampleBuffer tranDetail, String tranName)
	{
		try
		{
			Statistic item = null;

			SettingNode agent = null;
			try
			{
				agent = (SettingNode) node.getParent();
			}
			catch (Exception e)
			{}

			if ("totalTask".equalsIgnoreCase(tranName))
			{
				item = agent.state.secondary.wholeTran;
			}
			else
			{
				if (agent.state.channels != null && agent.state.channels.length > 0)
				{
					for (int i = 0; i < agent.state.channels.length; i++)
					{
						if (agent.state.channels[i].third.label.startsWith(tranName + " "))
						{
							item = agent.state.channels[i].third;
							break;
						}
					}
				}
			}

			synchronized (item)
			{
				if (item.agentStats == null)
					item.agentStats = new ConcurrentHashMap<String, TimeStats>();

				final String AG = "AllAgent";
				TimeStats allAgent = item.agentStats.get(AG);
				if (allAgent == null)
				{
					allAgent = new TimeStats();
					item.agentStats.put(AG, allAgent);
				}

				long times = 0;
				boolean found50 = false, found90 = false, found95 = false, found99 = false;
				// Example: count 200 gives targets 100, 180, 190 and 198. With count 0 every
				// target is 0, so slot 0 satisfies all four and each result is 0.
				long max = Math.round(tranDetail.count * 0.5);
				long max90 = Math.round(tranDetail.count * 0.9);
				long max95 = Math.round(tranDetail.count * 0.95);
				long max99 = Math.round(tranDetail.count * 0.99);

				for (int i = 0; i < tranDetail.samples.length; i++)
				{
					// A percentile lands on the first slot where the running count including that
					// slot reaches its target; the loop stops once the 99th is found.
					if (!found50 && (times + tranDetail.samples[i][0]) >= max)
					{
						found50 = true;
						allAgent.startTime = (int) percentileTime(tranDetail, i);						
						
					}
					if (!found90 && (times + tranDetail.samples[i][0]) >= max90)
					{
						found90 = true;	
						allAgent.endTime = (int) percentileTime(tranDetail, i);			
					}
					if (!found95 && (times + tranDetail.samples[i][0]) >= max95)
					{
						found95 = true;	
						allAgent.lastTime = (int) percentileTime(tranDetail, i);			
					}
					if (!found99 && (times + tranDetail.samples[i][0]) >= max99)
					{
						found99 = true;		
						allAgent.costTime = (int) percentileTime(tranDetail, i);			
						break;
					}
					times += tranDetail.samples[i][0];
				}
			}
		}
		catch (Exception e)
		{
			AnalysisLog.error(this.getTag(), "void calTransactionPercentTime():", e);
		}
	}

	public long percentileTime(SampleBuffer tranDetail, int i)
	{
		// slots up to 1000 stand for their own time; above that use the average cost
		if (i <= 1000)
			return i;
		// Example: slot 1500 holding count 4 and total 8000 gives 2000; a divisor of 1 is used
		// when the count is 0.
		return tranDetail.samples[i][1] / (tranDetail.samples[i][0] == 0 ? 1l : tranDetail.samples[i][0]);
	}

	/**
	 * Acquiring and releasing state blocks until any process call in progress finishes, then
	 * always returns false.
	 */
	public boolean isBusy()
	{
		synchronized (state)
		{
		}
		return false;
	}

	/**
	 * Constant tag passed to AnalysisLog.error by every handler here.
	 */
	public String getTag()
	{
		return "PET260";
	}

}
