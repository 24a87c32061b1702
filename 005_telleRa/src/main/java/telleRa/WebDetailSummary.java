/*
 * Reads a _webInfo file of length-prefixed binary packets and rolls them up into page-level,
 * per-type and per-request statistics, which are published into shared Settings maps under key.
 * The constructor resolves the file, the base name, the multi-type flag and the code filter. run
 * loads URL indexes when key has no task map, builds the TranTaskStats tree in initSummary, then
 * walks each packet's 24-byte records through parseRecord. Each record updates the packet's list
 * of active stats (ss) through addCounts, incrementCounts, addWithIds and addBuckets, and updates
 * per-request TaskStatistics through accumulate. run ends by calling finish, which waits on the
 * shared CyclicBarrier and then clears running.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

///
/// WebDetail 文件分析统计的线程。
///
public class WebDetailSummary implements Runnable {

	/**
	 * Key under which every result container is stored in the Settings maps.
	 */
	public String key = null;
	/**
	 * File name up to its last underscore, matched against integerStringMap2 values to find this
	 * file's type ids.
	 */
	public String baseName = null;
	String fileName = null;
	/**
	 * True when stringIntegerMap3 holds a count above 1 for baseName; it turns on the per-user sub
	 * statistics and the per-user counters.
	 */
	public boolean multiTyped = false;

	/**
	 * Page-level root statistics; it is put first in ss for every packet.
	 */
	TranTaskStats summary;

	/**
	 * Keys are the tid for type-1 items, "t" plus sequence for type-2 items, and tid plus "-t"
	 * plus sequence for type-3 items.
	 */
	public HashMap<String, TranTaskStats> subStats = null;

	/**
	 * Maps a URL to the first sequence seen for it among category-120 resources.
	 */
	public HashMap<String, Integer> typeIndex;

	File webInfoFile = null;

	//是否在运行中.
	public boolean running = true;

	/**
	 * Shared with other summary threads; finish waits on it.
	 */
	CyclicBarrier barrier;

	/**
	 * Slow-alarm counters, keyed by key for page-level items and by the item's trans URL for type
	 * items.
	 */
	public HashMap<String, TaskStat> alarmMap;

	//按请求ID的统计
	public ArrayList<TaskStatistics> entries = new ArrayList<TaskStatistics>();
	/**
	 * Indexed by the record id (okCount); entries keeps the same objects in first-seen order.
	 */
	public HashMap<Integer, TaskStatistics> entryById = new HashMap<Integer, TaskStatistics>();

	//默认id配置ID
	public int defaultId = 0;

	//文件Size
	public ConcurrentHashMap<String, int[]> sizeMap;

	//数据目录
	String outputDir;

	//过滤条件
	int minCode = 0;
	/**
	 * Packets whose dataCode lies outside minCode..maxCode are not counted, and the first one
	 * above maxCode stops reading.
	 */
	int maxCode = Integer.MAX_VALUE;

	//跳过统计
	boolean skipSummary = false;

	/**
	 * Only prepares state; reading happens in run, which is meant to run on its own thread.
	 */
	public WebDetailSummary(String key, String name, String dir, CyclicBarrier barrier, int defaultId, ConcurrentHashMap<String, int[]> sizeMap,
			boolean skipSummary) {

		try {
			this.barrier = barrier;
			this.key = key;
			outputDir = dir;
			fileName = name;
			this.defaultId = defaultId;
			this.sizeMap = sizeMap;
			this.skipSummary = skipSummary;

			// 多协议类型文件
			int pp = name.lastIndexOf("_");
			// pp > 0 keeps a name with a leading underscore whole; for example, "abc_3" gives
			// baseName "abc".
			if (pp > 0) {
				baseName = name.substring(0, pp);
			} else {
				baseName = name;
			}

			Integer tn = Settings.stringIntegerMap3.get(baseName);
			if (tn != null && tn > 1) {
				multiTyped = true;
			}

			//过滤条件
			minCode = Settings.timeRangeStart;
			// A timeRangeEnd of 0 or less leaves maxCode at Integer.MAX_VALUE, so there is no
			// upper limit.
			if (Settings.timeRangeEnd > 0) {
				maxCode = Settings.timeRangeEnd;
			}

			// A missing file leaves webInfoFile null; getFileSize then reports 0, and run only
			// calls finish.
			webInfoFile = new File(dir + "/" + name + "_webInfo");
			if (!webInfoFile.exists()) {

				AnalysisLog.error(describe(), "can not find [" + webInfoFile.getAbsolutePath() + "]");
				webInfoFile = null;
				return;
			}
		} catch (Exception e) {
			AnalysisLog.error(describe(), "", e);
		}

	}

	/**
	 * Returns 0 when the file was not found in the constructor.
	 */
	public long getFileSize() {
		if (webInfoFile != null) {
			return webInfoFile.length();
		} else {
			return 0;
		}
	}

	public void run() {

		//文件不存在
		if (webInfoFile == null) {
			finish();
			return;
		}

		boolean hasResponse = false;

		// A missing task map means this key has not been indexed yet, so the loaders build it
		// here.
		HashMap<Integer, ResourceInfo> ts = Settings.stringToTaskMap.get(key);
		if (ts == null) {
			// The loaders run in order: URL index, then URL times, then embedded URLs. The
			// embedded-URL loader runs only when times were found, once for each tid whose
			// integerStringMap2 value equals baseName.
			new UrlIndexLoader(key, fileName, outputDir, sizeMap).buildUrlIndex();
			hasResponse = new UrlTimeReader(key, fileName, outputDir).loadUrlTimes();
			if (hasResponse) {
				for (Map.Entry<Integer, String> tn : Settings.integerStringMap2.entrySet()) {
					if (tn.getValue().equals(baseName)) {
						int tid = tn.getKey();
						new EmbedUrlLoader(tid, outputDir).loadEmbedUrls();
					}
				}
			}

			// Re-read after the loaders, because initSummary and accumulate use stringToTaskMap.get(key)
			// without a null check.
			ts = Settings.stringToTaskMap.get(key);
		}

		//跳过统计
		if (skipSummary) {
			finish();
			return;
		}

		initSummary();

		// The containers are registered under key before reading and are filled in place by the
		// loop.
		HashMap<String, StatResult> protoStats = new HashMap<String, StatResult>();
		Settings.configsByName.put(key, protoStats);

		alarmMap = new HashMap<String, TaskStat>();
		Settings.rulesByName.put(key, alarmMap);

		Settings.listsByName.put(key, entries);

		FileInputStream stream = null;
		try {

			long pos = 0;

			stream = new FileInputStream(webInfoFile);

			// Starts at offset 0, so every page of pageNumber accepted packets has a start
			// position.
			ArrayList<Long> positionList = new ArrayList<Long>();
			positionList.add(0L);
			Settings.timesByName.put(key, positionList);

			long totalCount = 0;

			int curr = 0;
			byte[] body;
			TranRecord info;

			ArrayList<TranTaskStats> ss = new ArrayList<TranTaskStats>();
			// Each packet begins with a 4-byte body length; the loop stops when fewer than 4 bytes
			// can be read.
			byte[] sb = new byte[4];
			while (running && stream.read(sb) >= 4) {

				// ss is rebuilt for each packet; type records add to it and remove from it while
				// the packet's records are walked.
				ss.clear();

				ss.add(summary);
				curr = ByteFileUtil.getValue(sb, 0, 4);
				body = new byte[curr];
				stream.read(body);

				// The byte count includes the 4-byte length prefix.
				Settings.addBytes(curr + 4);

				pos += curr + 4;
				// Body layout used here: bytes 0-1 are the user id, bytes 2-5 the data code, byte
				// 22 the success flag, and records start at byte 27.
				int dataCode = ByteFileUtil.getValue(body, 2, 4);
				if (dataCode >= minCode && dataCode <= maxCode) {
					totalCount++;
					// Every pageNumber-th accepted packet stores the offset after it. With pageNumber of 1000
					// that is after the 1000th, the 2000th and so on. pos also counts skipped
					// packets, so these are positions in the file.
					if (totalCount % Settings.pageNumber == 0) {
						positionList.add(pos);
					}

					//多协议文件进行进一步的区分
					int userId = ByteFileUtil.getValue(body, 0, 2);
					if (multiTyped) {
						// Adds the per-user type-1 item for this packet's user id.
						ss.add(subStats.get(String.valueOf(userId)));
					}

					// Zero in byte 22 marks the whole packet as successful.
					boolean succeeded = (body[22] == 0);
					// The non-total mode touches only items of type below 2, which are the
					// page-level items.
					addCounts(ss, false, -1, succeeded);

					int recordCount = 0;
					long firstBegin = -1;
					long maxBegin = 0;
					long removeCount = 0;
					int firstDelay = 0;

					int oldCode = -1;
					int downCode = -1;

					// Holds the task map used to resolve end-of-type records back to their URL.
					HashMap<Integer, ResourceInfo> detailTs = ts;
					// i moves 24 bytes per record, which matches the bytes parseRecord consumes.
					for (int i = 27; i < body.length;) {
						//63999 标记结束记录段
						if (ByteFileUtil.getValue(body, i, 2) == 63999) {
							downCode = Settings.readValue(body, i);
							break;
						}

						// support is the result of the URL-time loader, and newCode is true only
						// when overConfigFirst equals that exact value.
						info = parseRecord(i, body, hasResponse, Settings.overConfigFirst == 100000000);
						//协议/方法 偏好分析
						if (info.level > 0 && (info.errorCount == 0 || info.errorCount == 1 || info.errorCount == 10)) {
							// oldCode keeps the last failing level, which later chooses the
							// failure bucket in addBuckets.
							oldCode = info.level;
							addStat(protoStats, oldCode, protocolName(oldCode, info.name), info.okCount, multiTyped ? userId : -1);
						}

						if (info.failCount >= 2) {
							// A record with failCount of 2 or more is also counted under the fixed
							// code 10000.
							addStat(protoStats, 10000, "tcpSyn", info.okCount, multiTyped ? userId : -1);
						}

						//下一条记录
						i += 24;

						if (info.errorCount == 0) {
							// The first counted record fixes the packet start (totalTime) and its
							// lead-in delay (sampleCount).
							if (firstBegin == -1) {
								firstBegin = info.totalTime;
								firstDelay = info.sampleCount;
							}

							// The packet end moves to sumTime when it is positive and later;
							// otherwise it falls back to minTime.
							if (info.sumTime > 0 && maxBegin < info.sumTime) {
								maxBegin = info.sumTime;
							} else {
								if (maxBegin < info.minTime) {
									maxBegin = info.minTime;
								}
							}

							incrementCounts(ss);
							recordCount++;

							accumulate(info, userId);
						}
						//类型定义
						else if (info.errorCount == 2) {
							int tid = info.okCount;
							// A type-start record pushes that type's stats onto ss, so the
							// following records also count toward it until the matching type-end
							// record.
							ss.add(subStats.get("t" + String.valueOf(tid)));

							//多协议
							if (multiTyped) {
								ss.add(subStats.get(String.valueOf(userId) + "-" + "t" + tid));
							}

						}

						//测试结束
						else if (info.errorCount == 3) {
							// The end record's okCount is looked up in the task map to get its
							// URL, and the URL then gives the type sequence.
							int tid = typeIndex.get(detailTs.get(info.okCount).url);

							addCounts(ss, true, tid, info.level == 0);
							if (info.level == 0) {
								// The type duration is sumTime - maxTime, and it is recorded only
								// on items whose tIndex matches tid.
								addWithIds(ss, true, tid, (int) (info.sumTime - info.maxTime), multiTyped ? userId : -1, true);
							} else {
								addWithIds(ss, true, tid, (int) (info.sumTime - info.maxTime), multiTyped ? userId : -1, false);
								addBuckets(ss, true, tid, oldCode);
							}

							// Pops the type stats pushed by the matching type-start record.
							removeStat(ss, subStats.get("t" + String.valueOf(tid)));

							if (multiTyped) {
								removeStat(ss, subStats.get(String.valueOf(userId) + "-" + "t" + tid));
							}

						}

						//删除无效时间
						else if (info.errorCount == 4) {
							// Removed spans add up here and are taken off the page time after the
							// loop.
							removeCount += info.sumTime - info.minTime;
						}

						else if (info.errorCount == 10) {
							incrementCounts(ss);
							recordCount++;

							if (firstBegin == -1) {
								firstBegin = info.totalTime;
								firstDelay = info.sampleCount;
							}

							if (maxBegin < info.minTime) {
								maxBegin = info.minTime;
							}

							accumulate(info, userId);
						} else {
							incrementCounts(ss);
							recordCount++;

							if (firstBegin == -1) {
								// Records of other types take their start from maxTime instead of
								// totalTime.
								firstBegin = info.maxTime;
							}

							if (maxBegin < info.sumTime) {
								maxBegin = info.sumTime;
							}

							accumulate(info, userId);
						}
					}//end 数据包循环处理

					// For example, firstBegin 100, maxBegin 2100, removeCount 300 and firstDelay
					// 50 give 2100 - 100 - 300 + 50 = 1750.
					maxBegin = maxBegin - firstBegin - removeCount + firstDelay;
					if (maxBegin <= 0) {
						maxBegin = 1;
					}
					// An end-marker value from readValue, when found, replaces the computed page
					// time.
					addWithIds(ss, false, -1, downCode >= 0 ? downCode : (int) maxBegin, multiTyped ? userId : -1, succeeded);

					if (!succeeded) {
						addBuckets(ss, false, -1, oldCode);
					}

					//时间和测试数
					setLastTime(ss, dataCode, (int) (maxBegin));
					// The total mode adds one totalN to items of type above 1 because tid is -1.
					addCounts(ss, true, -1, false);
					addBuckets(ss, true, -1, oldCode);

					//页面元素
					if (recordCount > summary.maxR) {
						summary.maxR = recordCount;
					}
					if (recordCount < summary.minR) {
						summary.minR = recordCount;
					}

				} else if (dataCode > maxCode) {
					break;
				}
			}

			// Appends the final offset unless it already ended on a page boundary.
			if (pos > positionList.get(positionList.size() - 1)) {
				positionList.add(pos);
			}
		} catch (Exception e) {
			AnalysisLog.error(describe(), "", e);
		}

		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e0) {
			}
		}

		finish();
	}

	/**
	 * Adds one record to its per-request TaskStatistics. A missing entry is built from the key's
	 * task map, then from integerToTaskMap for the user; if neither has the id, the record is
	 * skipped.
	 */
	public void accumulate(TranRecord item, int userId) {

		TaskStatistics entry = entryById.get(item.okCount);
		if (entry == null) {
			ResourceInfo tv = Settings.stringToTaskMap.get(key).get(item.okCount);
			//如果准备文件不存在,找通用配置
			if (tv == null) {
				HashMap<Integer, ResourceInfo> tvs = Settings.integerToTaskMap.get(userId);
				if (tvs != null) {
					tv = tvs.get(item.okCount);
				}
			}

			if (tv == null) {
				return;
			}

			entry = new TaskStatistics();
			entryById.put(item.okCount, entry);
			entries.add(entry);

			//初始化
			entry.type = item.errorCount;
			entry.index = tv.sequence;
			entry.url = tv.url;
			entry.host = tv.host;
			entry.rCode = tv.name;
			entry.rTime = tv.depth;
			entry.recordBytes = tv.port;
			// rtTemp takes the configured size before rTime may be filled lazily below, so the slow
			// check uses only the configured value, and 0 turns it off.
			entry.rtTemp = entry.rTime;

			entry.isHTTPs = tv.ssl;
			entry.method = tv.title;
			entry.httpType = tv.category;
			entry.belongT = tv.body;
		}

		entry.totalNumber += 1;
		// The 4-byte type field of the record is summed as byte size.
		entry.totalBytes += item.type;
		//分析统计
		if (item.level == 0) {
			entry.successNumber += 1;
		} else {
			//统计协议,方法偏好
			String protoInfo = protocolName(item.level, item.name);
			Integer vi = entry.failedNumber.get(protoInfo);
			if (vi == null) {
				entry.failedNumber.put(protoInfo, 1);
			} else {
				entry.failedNumber.put(protoInfo, vi + 1);
			}

			//多协议文件统计
			if (multiTyped) {
				HashMap<String, Integer> user = entry.agentFailedNumber.get(userId);
				if (user == null) {
					user = new HashMap<String, Integer>();
					entry.agentFailedNumber.put(userId, user);
				}

				vi = user.get(protoInfo);
				if (vi == null) {
					user.put(protoInfo, 1);
				} else {
					user.put(protoInfo, vi + 1);
				}
			}
		}

		int curr = 0;
		if (item.errorCount == 0) {
			// The type-0 duration is clamped like the other types, which turn a negative result
			// into 1.
			curr = (int) (item.sumTime - item.totalTime) + item.sampleCount;
			if (curr < 0) {
				curr = 1;
			}

			if (item.level == 0) {
				// The connect phase runs from start (totalTime) to minTime.
				entry.totalTCPTLSTime += (int) (item.minTime - item.totalTime);
			} else {
				entry.failTCPTLSTime += (int) (item.minTime - item.totalTime);
			}

			long tn = item.maxTime - item.minTime;
			// Cannot go negative after parseRecord, but the clamp keeps first-buffer time at 0 or
			// more.
			if (tn < 0) {
				tn = 0;
			}

			if (item.level == 0) {
				entry.totalFirstBufferTime += (int) tn;
				entry.totalLeftReceiveTime += (int) (item.sumTime - item.maxTime);
			} else {
				entry.failFirstBufferTime += (int) tn;
				entry.failLeftReceiveTime += (int) (item.sumTime - item.maxTime);
			}
		} else if (item.errorCount == 10) {
			// Type-10 records have only a connect phase; for example, minTime 400, totalTime 300
			// and sampleCount 20 give 120.
			curr = (int) (item.minTime - item.totalTime) + item.sampleCount;
			if (curr < 0) {
				curr = 1;
			}

			if (item.level == 0) {
				entry.totalTCPTLSTime += curr;
			} else {
				entry.failTCPTLSTime += curr;
			}
		} else {
			// Other types have no connect or DNS offset in the duration; the first buffer is
			// measured from totalTime to maxTime.
			curr = (int) (item.sumTime - item.totalTime);
			if (curr < 0) {
				curr = 1;
			}

			if (item.level == 0) {
				entry.totalFirstBufferTime += (int) (item.maxTime - item.totalTime);
				entry.totalLeftReceiveTime += (int) (item.sumTime - item.maxTime);
			} else {
				entry.failFirstBufferTime += (int) (item.maxTime - item.totalTime);
				entry.failLeftReceiveTime += (int) (item.sumTime - item.maxTime);
			}
		}

		if (item.level == 0) {
			// sampleCount is summed as DNS time for every type.
			entry.totalDNSTime += item.sampleCount;
		} else {
			entry.failDNSTime += item.sampleCount;
		}

		//平均和最大时间
		if (item.level == 0) {
			entry.totalTime += curr;
			//最大
			if (entry.maxTime < curr) {
				entry.maxTime = curr;
			}
			//最小
			if (entry.minTime > curr) {
				entry.minTime = curr;
			}
		} else {
			entry.failTime += curr;
			//最大
			if (entry.failMaxTime < curr) {
				entry.failMaxTime = curr;
			}
			//最小
			if (entry.failMinTime > curr) {
				entry.failMinTime = curr;
			}
		}

		//慢请求
		if (entry.rtTemp > 0 && curr > Settings.overConfigSecond + entry.rtTemp) {
			Integer vi = entry.failedNumber.get("over");
			if (vi == null) {
				entry.failedNumber.put("over", 1);
			} else {
				entry.failedNumber.put("over", vi + 1);
			}
		}

		//tcp syn
		if (item.failCount >= 2) {
			Integer vi = entry.failedNumber.get("tcpSyn");
			if (vi == null) {
				entry.failedNumber.put("tcpSyn", 1);
			} else {
				entry.failedNumber.put("tcpSyn", vi + 1);
			}
		}

		//只统计成功请求的直方图
		if (item.level > 0) {
			return;
		}

		//初始化统计大小
		if (entry.rTime == 0) {
			// With no configured size, the first successful duration becomes the histogram's
			// reference size.
			entry.rTime = curr;
		}

		//直方图
		addToHistogram(entry.ttTime, entry.rTime, curr);
	}

	/**
	 * Counts one record on every stats item active for the packet.
	 */
	public void incrementCounts(ArrayList<TranTaskStats> ss) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			item.totalR += 1;
		}
	}

	/**
	 * Adds one failure to failed[code - 1], or to failed[0] when that index is out of range. The
	 * total mode covers type>1 items, all of them when tid is -1 and only those with the matching
	 * tIndex otherwise. The non-total mode covers page items only when code > 0. For example, code
	 * 3 hits failed[2].
	 */
	public void addBuckets(ArrayList<TranTaskStats> ss, boolean total, int tid, int code) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);

			if (total) {
				if (item.type > 1) {
					if (tid == -1) {

						if (code - 1 >= 0 && code - 1 < item.failed.length) {
							item.failed[code - 1] += 1;
						} else {
							item.failed[0] += 1;
						}

					} else {
						//类型正确
						if (item.tIndex == tid) {
							if (code - 1 >= 0 && code - 1 < item.failed.length) {
								item.failed[code - 1] += 1;
							} else {
								item.failed[0] += 1;
							}

						}
					}
				}
			} else {
				if (item.type < 2 && code > 0) {

					if (code - 1 >= 0 && code - 1 < item.failed.length) {
						item.failed[code - 1] += 1;
					} else {
						item.failed[0] += 1;
					}

				}
			}
		}
	}

	/**
	 * Uses the same item selection as addBuckets; successN rises only in the non-total mode and in
	 * the tid-matched total mode.
	 */
	public void addCounts(ArrayList<TranTaskStats> ss, boolean total, int tid, boolean success) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			if (total) {
				if (item.type > 1) {
					if (tid == -1) {
						item.totalN += 1;
					} else {
						//类型正确
						if (item.tIndex == tid) {
							item.totalN += 1;

							//成功
							if (success) {
								item.successN += 1;
							}
						}
					}
				}
			} else {
				if (item.type < 2) {
					item.totalN += 1;

					//成功
					if (success) {
						item.successN += 1;
					}
				}
			}
		}
	}

	/**
	 * Total mode with tid -1 only bumps totalN on type>1 items; otherwise the value goes to
	 * recordValue on matching type items or on page-level items.
	 */
	public void addWithIds(ArrayList<TranTaskStats> ss, boolean total, int tid, int value, int userId, boolean success) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);

			if (total) {
				//大于1
				if (item.type > 1) {
					if (tid == -1) {
						item.totalN += 1;
					} else {
						//类型正确
						if (item.tIndex == tid) {
							recordValue(item, value, tid, userId, success);
						}
					}
				}
			} else {
				//只关注页面级统计
				if (item.type < 2) {
					recordValue(item, value, tid, userId, success);
				}
			}
		}//end for
	}

	public void recordValue(TranTaskStats item, int value, int tid, int userId, boolean success) {

		// Failures update only the fail sums and extremes; successes also feed the histogram and
		// the slow-alarm check.
		if (!success) {
			item.failTime += value;

			if (item.failMaxTime < value) {
				item.failMaxTime = value;
			}

			if (item.failMinTime > value) {
				item.failMinTime = value;
			}
		} else {
			//成功的请求统计
			item.totalTime += value;
			//最大
			if (item.maxTime < value) {
				item.maxTime = value;
			}
			//最小
			if (item.minTime > value) {
				item.minTime = value;
			}

			//初始化
			if (item.trTime == 0) {
				item.trTime = value;
			}

			addToHistogram(item.ttTimes, item.trTime, value);

			//计算慢内容
			recordAlarm(item, value, tid, userId);
		}

	}

	//慢记录
	public void recordAlarm(TranTaskStats item, int value, int tid, int userId) {
		// A threshold of 0 or less turns alarms off. Otherwise an alarm needs value to exceed the
		// threshold by at least overConfigFirst.
		if (item.trtTemp <= 0 || value - item.trtTemp < Settings.overConfigFirst) {
			return;
		}

		// Page-level calls pass tid -1, so their alarms are filed under key.
		String name = null;
		if (tid < 0) {
			name = key;
		} else {
			name = item.trans;
		}

		TaskStat alarm = alarmMap.get(name);
		if (alarm == null) {
			alarm = new TaskStat();
			alarmMap.put(name, alarm);
		}

		alarm.totalNumber += 1;

		//多协议文件统计
		if (userId < 0) {
			return;
		}

		if (alarm.agentTotalNumberList == null) {
			alarm.agentTotalNumberList = new ArrayList<int[]>();
		}

		// Each list entry is a pair of [userId, count], found by a linear search.
		int[] tinfo = null;
		int size = alarm.agentTotalNumberList.size();
		for (int i = 0; i < size; i++) {
			int[] ii = alarm.agentTotalNumberList.get(i);
			if (ii[0] == userId) {
				tinfo = ii;
				break;
			}
		}

		if (tinfo == null) {
			tinfo = new int[2];
			tinfo[0] = userId;
			tinfo[1] += 1;
			alarm.agentTotalNumberList.add(tinfo);
		} else {
			tinfo[1] += 1;
		}
	}

	/**
	 * Sets tSecond only on page-level items (type below 2).
	 */
	public void setLastTime(ArrayList<TranTaskStats> ss, int code, int time) {
		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			//只关注页面级统计
			if (item.type < 2) {
				item.tSecond = code + Math.round(time / 1000);
			}
		}
	}

	//删除多协议
	public void removeStat(ArrayList<TranTaskStats> ss, TranTaskStats item) {

		// Searches from the end and removes only the last entry that is the same object (==), so
		// an earlier duplicate push survives.
		for (int i = ss.size() - 1; i >= 0; --i) {
			if (ss.get(i) == item) {
				ss.remove(i);
				break;
			}
		}
	}

	/**
	 * Interrupt or broken-barrier exceptions are ignored, so running is always cleared after the
	 * wait.
	 */
	public void finish() {
		if (barrier != null) {
			try {
				barrier.await();
			} catch (Exception e) {
			}
		}

		//运行结束.
		running = false;
	}

	/**
	 * Builds the stats tree and registers each item in itemsByName. It creates the page summary,
	 * type-1 items for each tid of this base name when multiTyped, type-2 items for each distinct
	 * category-120 URL, and type-3 items for each tid and URL pair. Must run after stringToTaskMap
	 * holds key.
	 */
	public void initSummary() {
		summary = new TranTaskStats();
		summary.trTime = resolveId();
		summary.trtTemp = summary.trTime;

		summary.scripter = Settings.countsByName.get(key);
		Settings.itemsByName.put(key, summary);

		HashSet<Integer> typeIds = new HashSet<Integer>();
		TranTaskStats item;
		//多协议文件统计
		if (multiTyped) {

			String tn;
			for (Map.Entry<Integer, String> tt : Settings.integerStringMap2.entrySet()) {
				if (tt.getValue().equals(baseName)) {

					int tid = tt.getKey();
					tn = Settings.integerStringMap.get(tid);

					item = new TranTaskStats();
					item.type = 1;
					item.scripter = Settings.countsByName.get(key);
					item.trTime = resolveId();
					item.trtTemp = item.trTime;
					// Registered as key-plus-type-name, with the name taken from integerStringMap.
					Settings.itemsByName.put(key + "-" + tn, item);

					if (subStats == null) {
						subStats = new HashMap<String, TranTaskStats>();
					}

					subStats.put(String.valueOf(tid), item);
					typeIds.add(tid);

				}
			}
		}

		typeIndex = new HashMap<String, Integer>();

		String intName;
		for (Map.Entry<Integer, ResourceInfo> tv : Settings.stringToTaskMap.get(key).entrySet()) {
			intName = tv.getValue().url;
			//统计,只统计120级别
			if (tv.getValue().category == 120 && !typeIndex.containsKey(intName)) {
				item = new TranTaskStats();

				// A known file size from sizeMap becomes the reference size and the alarm
				// threshold.
				int[] size = sizeMap.get(intName);
				if (size != null) {
					item.trTime = size[0];
					item.trtTemp = item.trTime;
				}

				item.type = 2;
				item.trans = intName;
				item.scripter = Settings.countsByName.get(key + "-" + intName);
				item.tIndex = tv.getValue().sequence;
				Settings.itemsByName.put(key + "-" + intName, item);

				if (subStats == null) {
					subStats = new HashMap<String, TranTaskStats>();
				}

				subStats.put("t" + String.valueOf(tv.getValue().sequence), item);

				typeIndex.put(intName, tv.getValue().sequence);

			} else if (tv.getValue().category == 120 && typeIndex.containsKey(intName) && typeIndex.get(intName) != tv.getValue().sequence) {
				// A later sequence with an already seen URL shares the first sequence's item, so
				// both ids update one object.
				subStats.put("t" + String.valueOf(tv.getValue().sequence), subStats.get("t" + String.valueOf(typeIndex.get(intName))));
			}
		}

		// The type-3 items cross every type-1 tid with every indexed URL.
		if (typeIds.size() > 0 && typeIndex.size() > 0) {
			for (int vi : typeIds) {
				for (Map.Entry<String, Integer> tv : typeIndex.entrySet()) {
					int value = tv.getValue();

					item = new TranTaskStats();

					int[] size = sizeMap.get(Settings.stringToTaskMap.get(key).get(value).url);
					if (size != null) {
						item.trTime = size[0];
						item.trtTemp = item.trTime;
					}

					item.type = 3;
					item.trans = Settings.stringToTaskMap.get(key).get(value).url;
					item.scripter = Settings.countsByName.get(key + "-" + Settings.stringToTaskMap.get(key).get(value).url);
					item.tIndex = value;
					Settings.itemsByName.put(key + "-" + Settings.integerStringMap.get(vi) + "-" + Settings.stringToTaskMap.get(key).get(value).url, item);

					if (subStats == null) {
						subStats = new HashMap<String, TranTaskStats>();
					}

					subStats.put(String.valueOf(vi) + "-" + "t" + value, item);
				}
			}
		}
	}

	/**
	 * Reads 24 bytes at i: a 2-byte id, one byte split into failCount (top 2 bits) and level (low
	 * 6 bits), five 3-byte times, a 4-byte size and a 2-byte field. For example, the byte 0xC5
	 * gives failCount 3 and level 5.
	 */
	public static TranRecord parseRecord(int i, byte[] body, boolean support, boolean newCode) {

		TranRecord info = new TranRecord();
		info.okCount = ByteFileUtil.getValue(body, i, 2);
		i += 2;
		info.failCount = (body[i] & 255 & 192) / 64;
		info.level = body[i] & 255 & 63;
		i += 1;
		info.sampleCount = ByteFileUtil.getValue(body, i, 3);
		i += 3;

		//开始时间
		info.totalTime = ByteFileUtil.getValue(body, i, 3);
		i += 3;

		//页面开始时间
		info.minTime = ByteFileUtil.getValue(body, i, 3);
		i += 3;
		info.maxTime = ByteFileUtil.getValue(body, i, 3);
		i += 3;

		//结束时间和总的时间
		info.sumTime = ByteFileUtil.getValue(body, i, 3);
		i += 3;
		// Keeps maxTime and sumTime no earlier than minTime, so maxTime - minTime is never negative after this.
		if (info.maxTime < info.minTime) {
			info.maxTime = info.minTime;
			info.sumTime = info.minTime;
		}

		info.type = ByteFileUtil.getValue(body, i, 4);
		i += 4;
		// The top 5 bits become errorCount, and the low 3 bits are written back into body so the
		// 2-byte code leaves them out; body is changed in place. For example, 0x13 gives
		// errorCount 2 and keeps 3.
		info.errorCount = (body[i] & 255 & 0xF8) / 8;
		body[i] = (byte) (body[i] & 255 & 7);
		int code = ByteFileUtil.getValue(body, i, 2);
		// With URL times present, the code stays numeric, and level 1 with code 0 counts as a
		// success.
		if (support) {
			info.name = String.valueOf(code);
			if (code == 0 && info.level == 1) {
				info.level = 0;
			}
		} else if (code <= 0) {
			info.name = "";
		} else if (code < 100 && !newCode) {
			info.name = methodName(code);
		} else if (code == 1011 && !newCode) {
			info.name = "Error";
		} else {
			info.name = String.valueOf(code);
		}

		i += 2;

		return info;
	}

	/**
	 * Index grows 1 per unit below 1000, then per 5, 10, 50, 100 and 1000 units. For example, 2500
	 * maps to 1300 and 100000 to 3919. Only the last range is clamped to the array end, and each
	 * bucket stores a count and a sum.
	 */
	public void addToHistogram(long[][] histogram, int all, int value) {

		int index = 0;
		if (value < 1000) {
			index = value;
		} else if (value < 6000) {
			index = 1000 + Math.round((value - 1000) / 5f);
		} else if (value < 16000) {
			index = 2000 + Math.round((value - 6000) / 10f);
		} else if (value < 41000) {
			index = 3000 + Math.round((value - 16000) / 50f);
		} else if (value < 81000) {
			index = 3500 + Math.round((value - 41000) / 100f);
		} else {
			index = 3900 + Math.round((value - 81000) / 1000f);
			if (index >= histogram.length) {
				index = histogram.length - 1;
			}
		}

		histogram[index][0] += 1;
		histogram[index][1] += value;
	}

	/**
	 * Counts one failure under info, per typeId, and per user when userId is 0 or more; failedType
	 * keeps the code from the first call.
	 */
	public void addStat(HashMap<String, StatResult> protoStats, int code, String info, int typeId, int userId) {

		StatResult vs = protoStats.get(info);
		if (vs == null) {
			vs = new StatResult();
			vs.failedType = code;
			protoStats.put(info, vs);
		}

		vs.totalNumber += 1;
		Integer vi = vs.urlNumber.get(typeId);
		if (vi == null) {
			vs.urlNumber.put(typeId, 1);
		} else {
			vs.urlNumber.put(typeId, vi + 1);
		}

		//多协议
		if (userId < 0) {
			return;
		}

		if (vs.agentTotalNumberList == null) {
			vs.agentTotalNumberList = new ArrayList<int[]>();
		}

		int[] tinfo = null;
		int size = vs.agentTotalNumberList.size();
		for (int i = 0; i < size; i++) {
			int[] ii = vs.agentTotalNumberList.get(i);
			if (ii[0] == userId) {
				tinfo = ii;
				break;
			}
		}

		if (tinfo == null) {
			tinfo = new int[2];
			tinfo[0] = userId;
			tinfo[1] += 1;
			vs.agentTotalNumberList.add(tinfo);
		} else {
			tinfo[1] += 1;
		}

	}

	public String protocolName(int code, String method) {
		// Level 1 returns the method name itself and records it in flagsByName; levels outside 1-9
		// map to "other".
		if (code == 1) {
			//记录方法名
			Settings.flagsByName.put(method, true);

			return method;
		} else if (code == 2) {
			return "time";
		} else if (code == 3) {
			return "tcp";
		} else if (code == 4) {
			return "asset";
		} else if (code == 5) {
			return "file";
		} else if (code == 6) {
			return "serverTcp";
		} else if (code == 7) {
			return "dns";
		} else if (code == 8) {
			return "tls";
		} else if (code == 9) {
			return "callJava";
		} else {
			return "other";
		}
	}

	public static String methodName(int code) {

		// Codes 41-44 take the first list, and 45 and up print as numbers. Codes 21-29 index the
		// second list from 21, codes 1-14 index the third list from 1, and 20 and the codes past
		// each list print as numbers.
		if (code > 40) {
			String[] vs = new String[] { "Login", "Download", "Not_URL", "Action" };
			if (code >= 41 + vs.length) {
				return String.valueOf(code);
			}

			return vs[code - 41];
		}

		if (code > 20) {
			String[] vs = new String[] { "OPTIONS", "DESCRIBE", "SETUP", "PLAY", "PAUSE", "TEARDOWN", "GET_PARAMETER", "SET_PARAMETER", "RECORD" };
			if (code >= 21 + vs.length) {
				return String.valueOf(code);
			}
			return vs[code - 21];
		}

		if (code < 20) {
			String[] vs = new String[] { "INVITE", "ACK", "BYE", "CANCEL", "REGISTER", "PRACK", "UPDATE", "OPTIONS", "INFO", "MESSAGE", "SUBSCRIBE", "NOTIFY", "PUBLISH", "REFER" };
			if (code > vs.length) {
				return String.valueOf(code);
			}
			return vs[code - 1];
		}

		return String.valueOf(code);
	}

	//获取协议ID
	public int resolveId() {

		// With no id mapping configured, every file uses defaultId.
		if (Settings.integerMap.size() == 0) {
			return defaultId;
		}

		//解析文件的协议
		int pos = fileName.lastIndexOf("_");
		// The suffix after the last underscore is parsed as an id; for example, "abc_12" looks up
		// 12, and a non-numeric suffix falls back to defaultId.
		if (pos > 0) {
			try {
				int id = Integer.valueOf(fileName.substring(pos + 1));

				Integer tid = Settings.integerMap.get(id);
				if (tid != null) {
					return tid;
				}
			} catch (Exception e) {
			}
		}

		return defaultId;
	}

	/**
	 * Source tag passed to AnalysisLog.
	 */
	public String describe() {
		return "CreateWEBDetailSummary";
	}
}
