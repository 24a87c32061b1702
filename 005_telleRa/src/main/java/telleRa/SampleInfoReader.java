/*
 * Reads the length-prefixed records of a task's "_webInfo" file and turns each entry whose id
 * matches target.getIndex() into TimeSums values. The constructor opens the stream, configure()
 * sets the limits and creates the records list, and run() reads, closes and marks the task
 * stopped, so configure() must come before run(). In sample mode each entry is filtered by sum1
 * and then kept as is, grouped into averages, or set aside by level. In the other mode entries are
 * counted in per-second buckets, kept in ascending key order.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SampleInfoReader extends ReaderTask {
	
	ArrayList<TimeSums> records = null;
	ArrayList<TimeSums> sampledRecords = null;
	TaskStatistics target;
	SampleStats stats = new SampleStats();
	boolean sampleMode = true;
	/**
	 * minValue starts at 0 and maxValue at Integer.MAX_VALUE, so every sum1 of 0 or more passes
	 * until configure() narrows the range.
	 */
	int minValue, maxValue = Integer.MAX_VALUE; 
	/**
	 * remaining is how many more results may be stored, and counter counts the level-0 entries
	 * used for grouping.
	 */
	int remaining = Integer.MAX_VALUE, sampleInterval = 1, counter = 0;
	
	public SampleInfoReader(String fileName, String taskFolder, long maxPakcets, 
		TaskStatistics request, boolean sample) {
		try {
			File file = new File(taskFolder + "/" + fileName + "_webInfo");
			// If the file is missing, input stays null and run() returns at once.
			if (!file.exists()) {
				return;
			}
			
			target = request;
			sampleMode = sample;
			input = new FileInputStream(file);
			fileLength = file.length();
			bytesRead = 0;
			
			minIndex = Settings.timeRangeStart;
			// An end of 0 or less leaves the inherited maxIndex unchanged.
			if (Settings.timeRangeEnd > 0) {
				maxIndex = Settings.timeRangeEnd;
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}
	}
	
	public void configure(int start, int end, int minValue, int maxValue, 
							int limit, long packets, int sampleInterval) {
		this.remaining = limit;
		minIndex = start;
		// An end not above start, or a max value not above the min value, keeps the previous
		// bound.
		if (end > start) {
			maxIndex = end;
		}
		this.minValue = minValue;
		if (maxValue > minValue) {
			this.maxValue = maxValue;
		}
		// Grouping applies only when sampling and the packets exceed the limit; an interval of 0
		// becomes 1. For example, 10000 packets, a limit of 2000 and an interval of 5 average
		// every 5 entries into one.
		if (sampleMode && packets > limit) {
			if (sampleInterval==0) {
				sampleInterval=1;
			}
			this.sampleInterval = sampleInterval;
		}
		// The initial capacity is the smaller of packets and the limit.
		int size = packets > limit ? limit : (int)packets;
		records = new ArrayList<TimeSums>(size);
	}
	
	@Override
	public void run() {
		
		if (input == null) {
			return;
		}

		readRecords();
		closeStream();
		stopped = true;
	}
	
	public void readRecords() {
		
		try {
			byte[] length = new byte[4];
			long lastSeconds = 0;
			int bodyLength, type, index, requestID;
			long time;
			TranRecord record;
			TimeSums current = new TimeSums(), rec=null, temp = new TimeSums();
			// Reading stops at the end of the file, when stopped is set, or when fewer than 4
			// length bytes arrive.
			while (bytesRead < fileLength && !stopped && input.read(length) >= 4) {
				bodyLength = ByteFileUtil.getValue(length, 0, 4);
				byte[] info = new byte[bodyLength];
				input.read(info);
				
				Settings.addBytes(4 + bodyLength);
				bytesRead += 4 + bodyLength;
				
				// The record type is the 4 bytes at offset 2 and its time is the long that
				// follows. Entries start at offset 27 and are 24 bytes apart.
				index = 2;
				type = ByteFileUtil.getValue(info, index, 4);
				if (type >= minIndex && type <= maxIndex ) {
					time = ByteFileUtil.getLong(info, index + 4);
					for (index = 27; index<info.length; index+=24) {
						requestID = ByteFileUtil.getValue(info, index, 2);
						if (requestID == target.getIndex()) {
							record = new TranRecord();
							record.okCount = requestID;							
							index += 2;
							// The flag byte holds failCount in its top two bits and level in its
							// low six. For example, 0x85 gives failCount 2 and level 5.
							record.failCount = (info[index] & 0xc0) / 64;
							record.level = (info[index] & 0x3f);
							index++;
							record.sampleCount = ByteFileUtil.getValue(info, index, 3);
							index+=3;
							record.totalTime = ByteFileUtil.getValue(info, index, 3);
							index+=3;
							record.minTime = ByteFileUtil.getValue(info, index, 3);
							index+=3;
							record.maxTime = ByteFileUtil.getValue(info, index, 3);
							index+=3;
							record.sumTime = ByteFileUtil.getValue(info, index, 3);
							index+=3;
							
							// For example, totalTime 100, sampleCount 5, minTime 130, maxTime 150
							// and sumTime 180 give sum4 30, sum3 20, sum2 30 and sum1 180-100+5 =
							// 85. With maxTime 0, sum1 is 130-100+5 = 35.
							rec = new TimeSums();
							rec.sum5 = record.sampleCount;
							rec.sum4 = record.minTime - record.totalTime;
							rec.sum3 = record.maxTime - record.minTime;
							if (rec.sum3 < 0) {
								rec.sum3 = 0;
							}
							rec.sum2 = record.sumTime - record.maxTime;							
							// When maxTime is zero, minTime serves as the end point instead of sumTime.
							if (record.maxTime == 0) {
								rec.sum1 = record.minTime - record.totalTime + record.sampleCount;
							} else {
								rec.sum1 = record.sumTime - record.totalTime + record.sampleCount;
							}
							if (rec.sum1 < 0) {
								rec.sum1 = 0;
							}
							// ratio is (totalTime plus whole milliseconds since runStartNanos)
							// divided by 1000. An entry whose sum1 is outside the range is
							// dropped, and the rest of that record is skipped.
							if (sampleMode) {
								// 采样模式，记录采样后的数据
								if (rec.sum1 < minValue || rec.sum1 > maxValue) {
									break;
								} else {
									// 计算相对起始时间的时间偏移
									rec.ratio = (float)(record.totalTime * 1.0f + (time - Settings.runStartNanos) / 1000000) / 1000;
								}
								// Entries with a nonzero level are kept unsampled in a separate
								// list.
								if (record.level != 0) {
									if (sampledRecords == null) {
										// The list is created when first needed, with a capacity
										// of a quarter of the current record count; these entries
										// also count against remaining.
										sampledRecords = new ArrayList<TimeSums>(records.size() / 4);
									}
									sampledRecords.add(rec);
									remaining--;
									
								} else {
									// With interval 3, entries 1 and 2 build up in temp, and entry
									// 3 is added, divided by 3 and stored. temp keeps the ratio of
									// the first entry in its group.
									counter++;
									if (sampleInterval == 1) {
										records.add(rec);
										stats.add(rec);
										remaining--;
									} else if (counter % sampleInterval == 0) {
										temp.add(rec);
										temp.divide(sampleInterval);
										records.add(temp);
										stats.add(temp);										
										remaining--;
										temp = new TimeSums();
									} else {
										if (temp.ratio == 0) {
											temp.ratio = rec.ratio;
										}
										temp.add(rec);
									}
								}
								// Setting stopped makes the outer loop end as soon as the limit is
								// used up.
								if (remaining == 0) {
									stopped = true;
								}								
								// Only the first matching entry in each record is used.
								break;
							}
							
							// Outside sample mode, entries are counted per second, keyed by totalTime /
							// 1000 + type.
							if (lastSeconds == 0) {
								// The first matching entry opens the first bucket with a count of
								// 1.
								lastSeconds = record.totalTime / 1000 + type;
								current.ratio = (int)lastSeconds;
								current.sum1++;
								break;
							}
							
							// The bucket key is totalTime/1000 plus the type; for example,
							// totalTime 2500 and type 10 give 12.
							time = record.totalTime / 1000 + type;
							if (time - lastSeconds > 0) {
								// A later key closes the current bucket into records and stats and
								// opens a new one.
								records.add(current);
								stats.add(current);
								remaining--;
								if (remaining == 0) {
									stopped = true;
									break;
								}
								current = new TimeSums();
								current.ratio = (int)time;
								current.sum1 = 1;
								lastSeconds = time;
							} else if (time == lastSeconds) {
								current.sum1++;
							} else {
								// 较早的时间点：累加到已有的秒，或按时间顺序插入新条目
								TimeSums slot;
								// An earlier key is first searched for among the stored buckets,
								// newest first, and counted there if found.
								index = records.size() - 1;
								boolean insert = false;
								while (index >= 0) {
									slot = records.get(index);
									if (slot.ratio == time) {
										slot.sum1++;
										insert = true;
										break;
									}
									index--;
								}
								if (!insert) { 
									// Otherwise the new bucket is placed to keep keys ascending.
									// With keys 5, 7, 9 and key 8, the scan stops at 7 and inserts
									// at index 2, giving 5, 7, 8, 9. Buckets added this way are
									// not added to stats and do not lower remaining.
									index = records.size() - 1;
									while (index >= 0) {
										if (records.get(index).ratio >= time) {
											index--;
										} else {
											break;
										}
									}
									slot = new TimeSums();
									slot.ratio = (int)time;
									slot.sum1++;
									records.add(index + 1, slot);
								}
							}
							break;
						}
					}
				} else if (type > maxIndex) {
					// The first record whose type is above maxIndex ends the reading.
					break;
				}
			}		
			// The last open bucket is stored only outside sample mode and while the limit still
			// has room; it is not added to stats.
			if (current != null && current.ratio > 0 && !sampleMode && remaining > 0) {
				records.add(current);
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}
	}
	
	public void closeStream() {
		// Close errors are only logged.
		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "", ex);
		}
	}

	public String getTag() {
		// This value is passed with every caught exception to AnalysisLog.error.
		return "PET86";
	}
	
}
