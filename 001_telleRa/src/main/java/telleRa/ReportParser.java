package telleRa;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class ReportParser
{

	static Object		timeLock			= new Object();

	static Object		urlLock				= new Object();

	SettingNode			node				= null;

	ProjectData			config				= null;

	StatsGroup			state				= null;

	int							minLength			= 0;

	ConcurrentHashMap<String, Long>	timeMap;

	ConcurrentHashMap<String, Long>	urlMap;

	TraceLogWriter					handler;

	public ReportParser(SettingNode node, int minLength, ConcurrentHashMap<String, Long> timeMap,
						ConcurrentHashMap<String, Long> urlMap, TraceLogWriter handler)
	{
		this.node = node;
		this.config = node._$17;
		this.state = node._$13;

		this.minLength = minLength;
		this.timeMap = timeMap;
		this.urlMap = urlMap;
		this.handler = handler;
	}

	public boolean process(byte[] bbuf)
	{
		try
		{
			synchronized (state)
			{
				int index = 0;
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
				if (bbuf[index] == 102 && bbuf[index + 1] == 105 && bbuf[index + 2] == 110 && bbuf[index + 5] == 104)
				{
					// handle the control messages
					processControl(bbuf, index);
					return true;
				}

				// handle the no control messages
				int sessionID = 0;

				sessionID = IllllIlIIIllIIIl._$4(bbuf, index, 4);
				if (sessionID == 99999999)
				{
					if (state._$1 == false)
					{

						state._$1 = true;
						try
						{
							((SettingNode) node.getParent())._$2();
						}
						catch (Exception e)
						{}
					}
					return false;
				}
				else
				{
					state._$4 = sessionID;
				}

				index += 4;

				index = readSummary(bbuf, state._$4, index);

				index = readMetric(state._$12._$3, state._$12._$2, bbuf, state._$4, index, state._$13._$7._$24,
									state._$13._$7._$23, 0, 0);

				index += 20;
				index = readSizes(bbuf, state._$4, index);

				state._$10._$2(IllllIlIIIllIIIl._$10(bbuf, index) / 1024, state._$4, StatisticsTree._$15._$1);

				if (state._$10._$23 / 125.0f >= 70f)
					LicenseChecker._$1(0, node.getUserObject() + "(Agent)");

				index += 8;
				state._$9._$2((IllllIlIIIllIIIl._$10(bbuf, index) / 1024), state._$4,
										StatisticsTree._$14._$1);
				index += 8;

				// throughput highest util
				if (state._$9._$23 / 125.0f >= 90f)
					LicenseChecker._$1(0,
										node.getUserObject() + " " + ResourceLoader._$8.getString("sendThroughput_s") + "(Agent)");

				// read the four stat values
				if (config._$25 == 1 || config._$25 == 2)
				{
					final int limit = 4;
					for (int i = 0; i < limit; i++)
					{
						index = readStat(state._$8[i], bbuf, state._$4, index, StatisticsTree._$13._$1);
					}
				}

				if (config._$21)
				{
					for (int i = 0, limit = config._$19.length; i < limit; i++)
					{
						index = readGroup(state._$7[i], bbuf, state._$4, index);
					}
				}

				if (config._$23 == 0)
				{
					index = readTimes(bbuf, state._$4, index);

					if (config._$22)
					{
						index = readCounters(bbuf, state._$4, index);

					}
				}
				if (!LicenseChecker._$19)
				{
					handler._$1(node);
				}

			}
			return false;
		}
		catch (Exception e)
		{
			lllllIlIIIllIIIl._$1(this.getTag(), "", e);
			return false;
		}
	}

	public boolean processControl(byte[] bbuf, int index)
	{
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
				lllllIlIIIllIIIl._$1(this.getTag(), "", e);
			}
			return true;
		}
		return false;
	}

	public void parseRecords(byte[] buffer, int index, ConcurrentHashMap<String, Long> timeMap,
								ConcurrentHashMap<String, Long> urlMap)
	{

		int recordLength = IllllIlIIIllIIIl._$4(buffer, index, 4);
		if (recordLength > LicenseChecker._$29)
			LicenseChecker._$29 = recordLength;
		index += 4;

		recordLength = IllllIlIIIllIIIl._$4(buffer, index, 4);
		LicenseChecker._$28 += recordLength;
		index += 4;

		recordLength = IllllIlIIIllIIIl._$4(buffer, index, 4);
		LicenseChecker._$27 = recordLength;
		index += 4;

		int del_count = IllllIlIIIllIIIl._$4(buffer, index, 2);
		index += 2;
		if (del_count > 0)
		{
			for (int i = 0; i < del_count; i += 5)
			{
				byte id = buffer[index];
				recordLength = IllllIlIIIllIIIl._$4(buffer, index + 1, 4);
				index += 5;
				MonitorState._$9.put((int) id, recordLength);
			}
		}

		// transaction records
		recordLength = IllllIlIIIllIIIl._$4(buffer, index, 4);
		index += 4;
		if (recordLength > 0)
		{
			if (recordLength > buffer.length - index)
				throw new IndexOutOfBoundsException("transaction length " + recordLength);
			parseTransactions(buffer, index, index + recordLength);
			index += recordLength;
		}

		// url time records
		if (index < buffer.length && buffer[index] == 0)		{
			++index;
			recordLength = IllllIlIIIllIIIl._$4(buffer, index, 2);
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
						key = IllllIlIIIllIIIl._$3(keyBytes);
					}
				}
				else
				{
					key = IllllIlIIIllIIIl._$2(keyBytes);
				}
				index += keyBytes.length;
				long value = IllllIlIIIllIIIl._$10(buffer, index);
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

		boolean hasEmbedUrl = false;
		if (index < buffer.length)
		{
			++index;// skip one byte
			while (index < buffer.length)
			{
				int size = IllllIlIIIllIIIl._$4(buffer, index, 2);
				index += 2;
				if (size == 65535)
				{
					// embedded url data follows
					hasEmbedUrl = true;
					break;
				}
				else
				{
					String key = new String(buffer, index, size);
					index += size;

					long value = IllllIlIIIllIIIl._$10(buffer, index);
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
			recordLength = IllllIlIIIllIIIl._$4(buffer, index, 4);
			index += 4;

			saveEmbedUrl(buffer, index, recordLength, (String) node.getUserObject());
		}

	}

	public void parseTransactions(byte[] buffer, int index, int end)
	{
		synchronized (LicenseChecker._$26)
		{
			while (index < end)
			{
				final int len = IllllIlIIIllIIIl._$4(buffer, index, 2);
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

				SampleBuffer currentTran = LicenseChecker._$25.get(name);
				if (currentTran == null)
				{
					currentTran = new SampleBuffer();
					LicenseChecker._$25.put(name, currentTran);
				}

				while (index < end)
				{
					final int timeIndex = IllllIlIIIllIIIl._$4(buffer, index, 2);
					index += 2;

					if (timeIndex == 0xFFFF)
						break;
					if (timeIndex < 0 || timeIndex >= currentTran._$2.length)
						throw new IndexOutOfBoundsException("time index " + timeIndex);
					long value = IllllIlIIIllIIIl._$10(buffer, index);
					index += 8;

					currentTran._$1 += value;
					currentTran._$2[timeIndex][0] += value;
					currentTran._$2[timeIndex][1] += IllllIlIIIllIIIl._$10(buffer, index);
					index += 8;
				}

				calcTransactionPercentTime(currentTran, name);
			}
		}

	}

	public int readStat(Statistic stat, byte[] recordBuf, int rs, int index, int summationSite)
	{
		long value = IllllIlIIIllIIIl._$10(recordBuf, index);
		stat._$2(value, rs, summationSite);
		index += 8;
		return index;
	}

	public int readSummary(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state._$13._$7, recordBuf, rs, index, StatisticsTree._$23._$1);

		long cputime = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;

		state._$13._$4 = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;
		state._$13._$5 = IllllIlIIIllIIIl._$4(recordBuf, index, 4);
		index += 4;
		int vmSize = IllllIlIIIllIIIl._$4(recordBuf, index, 4);
		index += 4;
		long cpuTotal = cputime + state._$13._$4;
		state._$13._$6._$2(cpuTotal, rs, StatisticsTree._$22._$1);
		index = readStat(state._$13._$1, recordBuf, rs, index, StatisticsTree._$21._$1);

		state._$13._$2 = state._$13._$7._$24 + cpuTotal;
		long freeMemory = state._$13._$1._$24 - state._$13._$2 - state._$13._$5;
		if (freeMemory < vmSize)
			freeMemory = vmSize;
		if (freeMemory < 0)
			freeMemory = 0;

		state._$13._$3._$1(freeMemory, rs, StatisticsTree._$24._$1);

		return index;
	}

	public int readGroup(NodeSetGroup stats, byte[] recordBuf, int rs, int index)
	{
		index = readStat(stats._$4, recordBuf, rs, index, StatisticsTree._$9._$1);
		index = readStat(stats._$3, recordBuf, rs, index, StatisticsTree._$8._$1);
		index = readMetric(stats._$2, stats._$1, recordBuf, rs, index, stats._$4._$24, stats._$4._$23,
								StatisticsTree._$11._$1, StatisticsTree._$10._$1);
		long sr = IllllIlIIIllIIIl._$10(recordBuf, index);
		stats._$4._$1 = (sr > 0) ? sr : 0;
		index += 8;

		return index;
	}

	public int readMetric(Statistic stats, Statistic summations, byte[] recordBuf, int rs, int index,
							long aveCount, int instValue, int multiSite, int averageSite)
	{
		long sr = stats._$19;
		stats._$19 = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;

		summations._$19 = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;

		stats._$16 = stats._$1((long) IllllIlIIIllIIIl._$4(recordBuf, index, 4));
		if (stats._$16 <= 0)
			stats._$16 = 0.001d;
		index += 4;

		stats._$17 = stats._$1((long) IllllIlIIIllIIIl._$4(recordBuf, index, 4));
		index += 4;
		if (aveCount != 0)
			stats._$18 = (float) ((stats._$19 * 1.0) / aveCount);

		if (instValue != 0)
			stats._$1(Math.round((stats._$19 - sr) * 1.0f / instValue), rs, multiSite);
		else
			stats._$1(0L, rs, multiSite);

		if (aveCount > 1)
		{
			if (instValue > 0)
			{
				double variance = summations._$19 - aveCount * 1.0d * stats._$18 * stats._$18;
				if (variance > 0)
					summations._$1(Math.round(Math.sqrt(variance / (aveCount - 1))), rs, averageSite);
			}
		}

		return index;
	}

	public int readSizes(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state._$11._$2, recordBuf, rs, index, StatisticsTree._$17._$1);
		index = readStat(state._$11._$1, recordBuf, rs, index, StatisticsTree._$16._$1);
		return index;
	}

	public int readTimes(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state._$6._$4, recordBuf, rs, index, StatisticsTree._$6._$1);
		index = readStat(state._$6._$3, recordBuf, rs, index, StatisticsTree._$5._$1);
		long sr = state._$6._$2._$19;

		state._$6._$2._$19 = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;
		long diff = (state._$6._$2._$19 - sr)
						/ (state._$6._$4._$23 == 0 ? 1l : state._$6._$4._$23);
		state._$6._$2._$1((int) diff, rs, StatisticsTree._$4._$1);

		long activeTime = IllllIlIIIllIIIl._$10(recordBuf, index);
		index += 8;
		long waitingTime = state._$6._$4._$24 - activeTime;
		if (waitingTime < 0)
			waitingTime = 0;
		state._$6._$1._$1(waitingTime, rs, StatisticsTree._$3._$1);

		return index;
	}

	public int readCounters(byte[] recordBuf, int rs, int index)
	{
		index = readStat(state._$5._$2, recordBuf, rs, index, StatisticsTree._$2._$1);
		index = readStat(state._$5._$1, recordBuf, rs, index, StatisticsTree._$1._$1);
		return index;
	}

	public void saveEmbedUrl(byte[] zipBytes, int offset, int length, String category)
	{
		try
		{
			if (offset < 0 || length < 0 || length > zipBytes.length - offset)
				throw new IndexOutOfBoundsException("embedded url length " + length);

			Integer n = AgentIndexThread._$3.get(category);
			if (n == null)
				n = 0;

			File saveFile = new File(LicenseChecker._$18 + "/" + n + "_embed_url");
			if (saveFile.exists() == true)
				return;

			FileOutputStream outFile = new FileOutputStream(saveFile);
			outFile.write(zipBytes, offset, length);
			outFile.close();
		}
		catch (Exception e)
		{
			lllllIlIIIllIIIl._$1(this.getTag(), "void saveURL_RecordTimeMapToFile():", e);
		}
	}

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
				item = agent._$13._$12._$3;
			}
			else
			{
				if (agent._$13._$7 != null && agent._$13._$7.length > 0)
				{
					for (int i = 0; i < agent._$13._$7.length; i++)
					{
						if (agent._$13._$7[i]._$2._$26.startsWith(tranName + " "))
						{
							item = agent._$13._$7[i]._$2;
							break;
						}
					}
				}
			}

			synchronized (item)
			{
				if (item._$25 == null)
					item._$25 = new ConcurrentHashMap<String, TimeStats>();

				final String AG = "AllAgent";
				TimeStats allAgent = item._$25.get(AG);
				if (allAgent == null)
				{
					allAgent = new TimeStats();
					item._$25.put(AG, allAgent);
				}

				long times = 0;
				boolean found50 = false, found90 = false, found95 = false, found99 = false;
				long max = Math.round(tranDetail._$1 * 0.5);
				long max90 = Math.round(tranDetail._$1 * 0.9);
				long max95 = Math.round(tranDetail._$1 * 0.95);
				long max99 = Math.round(tranDetail._$1 * 0.99);

				for (int i = 0; i < tranDetail._$2.length; i++)
				{
					if (!found50 && (times + tranDetail._$2[i][0]) >= max)
					{
						found50 = true;
						allAgent._$4 = (int) percentileTime(tranDetail, i);						
						
					}
					if (!found90 && (times + tranDetail._$2[i][0]) >= max90)
					{
						found90 = true;	
						allAgent._$3 = (int) percentileTime(tranDetail, i);			
					}
					if (!found95 && (times + tranDetail._$2[i][0]) >= max95)
					{
						found95 = true;	
						allAgent._$2 = (int) percentileTime(tranDetail, i);			
					}
					if (!found99 && (times + tranDetail._$2[i][0]) >= max99)
					{
						found99 = true;		
						allAgent._$1 = (int) percentileTime(tranDetail, i);			
						break;
					}
					times += tranDetail._$2[i][0];
				}
			}
		}
		catch (Exception e)
		{
			lllllIlIIIllIIIl._$1(this.getTag(), "void calTransactionPercentTime():", e);
		}
	}

	public long percentileTime(SampleBuffer tranDetail, int i)
	{
		// slots up to 1000 stand for their own time; above that use the average cost
		if (i <= 1000)
			return i;
		return tranDetail._$2[i][1] / (tranDetail._$2[i][0] == 0 ? 1l : tranDetail._$2[i][0]);
	}

	public boolean isBusy()
	{
		synchronized (state)
		{
		}
		return false;
	}

	public String getTag()
	{
		return "PET260";
	}

}
