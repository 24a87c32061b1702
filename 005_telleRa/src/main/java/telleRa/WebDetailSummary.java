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

	public String key = null;
	public String baseName = null;
	String fileName = null;
	public boolean multiTyped = false;

	TranTaskStats summary;

	public HashMap<String, TranTaskStats> subStats = null;

	public HashMap<String, Integer> typeIndex;

	File webInfoFile = null;

	//是否在运行中.
	public boolean running = true;

	CyclicBarrier barrier;

	public HashMap<String, TaskStat> alarmMap;

	//按请求ID的统计
	public ArrayList<TaskStatistics> entries = new ArrayList<TaskStatistics>();
	public HashMap<Integer, TaskStatistics> entryById = new HashMap<Integer, TaskStatistics>();

	//默认id配置ID
	public int defaultId = 0;

	//文件Size
	public ConcurrentHashMap<String, int[]> sizeMap;

	//数据目录
	String outputDir;

	//过滤条件
	int minCode = 0;
	int maxCode = Integer.MAX_VALUE;

	//跳过统计
	boolean skipSummary = false;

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
			// pp > 0 keeps a name that starts with "_" whole; "a_b_3" gives "a_b".
			if (pp > 0) {
				baseName = name.substring(0, pp);
			} else {
				baseName = name;
			}

			Integer tn = Settings._$36.get(baseName);
			if (tn != null && tn > 1) {
				multiTyped = true;
			}

			//过滤条件
			minCode = Settings._$13;
			if (Settings._$12 > 0) {
				maxCode = Settings._$12;
			}

			webInfoFile = new File(dir + "/" + name + "_webInfo");
			if (!webInfoFile.exists()) {

				AnalysisLog._$4(describe(), "can not find [" + webInfoFile.getAbsolutePath() + "]");
				// A null file makes run() finish at once and getFileSize() return 0.
				webInfoFile = null;
				return;
			}
		} catch (Exception e) {
			AnalysisLog._$1(describe(), "", e);
		}

	}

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

		HashMap<Integer, ResourceInfo> ts = Settings._$35.get(key);
		if (ts == null) {
			new UrlIndexLoader(key, fileName, outputDir, sizeMap)._$2();
			hasResponse = new UrlTimeReader(key, fileName, outputDir)._$2();
			if (hasResponse) {
				for (Map.Entry<Integer, String> tn : Settings._$37.entrySet()) {
					if (tn.getValue().equals(baseName)) {
						int tid = tn.getKey();
						new EmbedUrlLoader(tid, outputDir)._$2();
					}
				}
			}

			// Re-read after the loaders, because initSummary and accumulate use _$35.get(key)
			// without a null check.
			ts = Settings._$35.get(key);
		}

		//跳过统计
		if (skipSummary) {
			finish();
			return;
		}

		initSummary();

		HashMap<String, StatResult> protoStats = new HashMap<String, StatResult>();
		// The shared maps receive these containers before parsing, so readers see them fill while
		// the thread runs.
		Settings._$27.put(key, protoStats);

		alarmMap = new HashMap<String, TaskStat>();
		Settings._$26.put(key, alarmMap);

		Settings._$29.put(key, entries);

		FileInputStream stream = null;
		try {

			long pos = 0;

			stream = new FileInputStream(webInfoFile);

			ArrayList<Long> positionList = new ArrayList<Long>();
			positionList.add(0L);
			Settings._$19.put(key, positionList);

			long totalCount = 0;

			int curr = 0;
			byte[] body;
			TranRecord info;

			ArrayList<TranTaskStats> ss = new ArrayList<TranTaskStats>();
			byte[] sb = new byte[4];
			// Each packet is a 4-byte length followed by that many body bytes. The loop ends when
			// fewer than 4 header bytes remain or when running is cleared.
			while (running && stream.read(sb) >= 4) {

				// ss is rebuilt for each packet: the summary first, then the user item, then type
				// items pushed by type-definition records and popped by test-end records.
				ss.clear();

				ss.add(summary);
				curr = IlIIllIlllllIIIl._$4(sb, 0, 4);
				body = new byte[curr];
				stream.read(body);

				Settings._$1(curr + 4);

				pos += curr + 4;
				// Body layout: bytes 0-1 userId, bytes 2-5 the filter code, byte 22 the status,
				// records from byte 27.
				int dataCode = IlIIllIlllllIIIl._$4(body, 2, 4);
				if (dataCode >= minCode && dataCode <= maxCode) {
					totalCount++;
					// Every _$17-th accepted packet stores the offset after it. With _$17 of 1000
					// that is after the 1000th, the 2000th and so on. pos also counts skipped
					// packets, so these are positions in the file.
					if (totalCount % Settings._$17 == 0) {
						positionList.add(pos);
					}

					//多协议文件进行进一步的区分
					int userId = IlIIllIlllllIIIl._$4(body, 0, 2);
					if (multiTyped) {
						ss.add(subStats.get(String.valueOf(userId)));
					}

					boolean succeeded = (body[22] == 0);
					addCounts(ss, false, -1, succeeded);

					int recordCount = 0;
					long firstBegin = -1;
					long maxBegin = 0;
					long removeCount = 0;
					int firstDelay = 0;

					int oldCode = -1;
					int downCode = -1;

					HashMap<Integer, ResourceInfo> detailTs = ts;
					// Records start at byte 27 and end at the end of the body or at the 63999
					// marker.
					for (int i = 27; i < body.length;) {
						//63999 标记结束记录段
						if (IlIIllIlllllIIIl._$4(body, i, 2) == 63999) {
							downCode = Settings._$1(body, i);
							break;
						}

						info = parseRecord(i, body, hasResponse, Settings._$25 == 100000000);
						//协议/方法 偏好分析
						if (info._$10 > 0 && (info._$11 == 0 || info._$11 == 1 || info._$11 == 10)) {
							oldCode = info._$10;
							addStat(protoStats, oldCode, protocolName(oldCode, info._$4), info._$13, multiTyped ? userId : -1);
						}

						if (info._$12 >= 2) {
							addStat(protoStats, 10000, "tcpSyn", info._$13, multiTyped ? userId : -1);
						}

						//下一条记录
						i += 24;

						if (info._$11 == 0) {
							if (firstBegin == -1) {
								firstBegin = info._$9;
								firstDelay = info._$8;
							}

							if (info._$5 > 0 && maxBegin < info._$5) {
								maxBegin = info._$5;
							} else {
								if (maxBegin < info._$7) {
									maxBegin = info._$7;
								}
							}

							incrementCounts(ss);
							recordCount++;

							accumulate(info, userId);
						}
						//类型定义
						else if (info._$11 == 2) {
							int tid = info._$13;
							ss.add(subStats.get("t" + String.valueOf(tid)));

							//多协议
							if (multiTyped) {
								ss.add(subStats.get(String.valueOf(userId) + "-" + "t" + tid));
							}

						}

						//测试结束
						else if (info._$11 == 3) {
							// Maps the record id to its config name, then to the first type id
							// registered for that name.
							int tid = typeIndex.get(detailTs.get(info._$13)._$13);

							addCounts(ss, true, tid, info._$10 == 0);
							if (info._$10 == 0) {
								addWithIds(ss, true, tid, (int) (info._$5 - info._$6), multiTyped ? userId : -1, true);
							} else {
								addWithIds(ss, true, tid, (int) (info._$5 - info._$6), multiTyped ? userId : -1, false);
								addBuckets(ss, true, tid, oldCode);
							}

							removeStat(ss, subStats.get("t" + String.valueOf(tid)));

							if (multiTyped) {
								removeStat(ss, subStats.get(String.valueOf(userId) + "-" + "t" + tid));
							}

						}

						//删除无效时间
						else if (info._$11 == 4) {
							removeCount += info._$5 - info._$7;
						}

						else if (info._$11 == 10) {
							incrementCounts(ss);
							recordCount++;

							if (firstBegin == -1) {
								firstBegin = info._$9;
								firstDelay = info._$8;
							}

							if (maxBegin < info._$7) {
								maxBegin = info._$7;
							}

							accumulate(info, userId);
						} else {
							incrementCounts(ss);
							recordCount++;

							if (firstBegin == -1) {
								firstBegin = info._$6;
							}

							if (maxBegin < info._$5) {
								maxBegin = info._$5;
							}

							accumulate(info, userId);
						}
					}//end 数据包循环处理

					// Example: firstBegin 100, maxBegin 2600, removeCount 500 and firstDelay 50
					// give 2050. Anything of 0 or less becomes 1.
					maxBegin = maxBegin - firstBegin - removeCount + firstDelay;
					if (maxBegin <= 0) {
						maxBegin = 1;
					}
					// When the end marker was seen, its decoded value replaces the computed
					// duration.
					addWithIds(ss, false, -1, downCode >= 0 ? downCode : (int) maxBegin, multiTyped ? userId : -1, succeeded);

					if (!succeeded) {
						addBuckets(ss, false, -1, oldCode);
					}

					//时间和测试数
					setLastTime(ss, dataCode, (int) (maxBegin));
					addCounts(ss, true, -1, false);
					addBuckets(ss, true, -1, oldCode);

					//页面元素
					if (recordCount > summary._$4) {
						summary._$4 = recordCount;
					}
					if (recordCount < summary._$3) {
						summary._$3 = recordCount;
					}

				} else if (dataCode > maxCode) {
					break;
				}
			}

			// Adds the end offset unless it is already the last entry, so the list always ends at
			// the last byte read.
			if (pos > positionList.get(positionList.size() - 1)) {
				positionList.add(pos);
			}
		} catch (Exception e) {
			AnalysisLog._$1(describe(), "", e);
		}

		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e0) {
			}
		}

		finish();
	}

	public void accumulate(TranRecord item, int userId) {

		TaskStatistics entry = entryById.get(item._$13);
		// An entry is created only when a config exists for the id, looked up first under key and
		// then by userId. Otherwise the record is left out of the per-id stats.
		if (entry == null) {
			ResourceInfo tv = Settings._$35.get(key).get(item._$13);
			//如果准备文件不存在,找通用配置
			if (tv == null) {
				HashMap<Integer, ResourceInfo> tvs = Settings._$34.get(userId);
				if (tvs != null) {
					tv = tvs.get(item._$13);
				}
			}

			if (tv == null) {
				return;
			}

			entry = new TaskStatistics();
			entryById.put(item._$13, entry);
			entries.add(entry);

			//初始化
			entry._$35 = item._$11;
			entry._$34 = tv._$14;
			entry._$33 = tv._$13;
			entry._$32 = tv._$12;
			entry._$29 = tv._$8;
			entry._$27 = tv._$5;
			entry._$25 = tv._$6;
			// _$26 takes the configured size before _$27 may be filled lazily below, so the slow
			// check uses only the configured value, and 0 turns it off.
			entry._$26 = entry._$27;

			entry._$31 = tv._$11;
			entry._$30 = tv._$10;
			entry._$28 = tv._$7;
			entry._$24 = tv._$4;
		}

		entry._$22 += 1;
		entry._$19 += item._$3;
		//分析统计
		if (item._$10 == 0) {
			entry._$21 += 1;
		} else {
			//统计协议,方法偏好
			String protoInfo = protocolName(item._$10, item._$4);
			Integer vi = entry._$11.get(protoInfo);
			if (vi == null) {
				entry._$11.put(protoInfo, 1);
			} else {
				entry._$11.put(protoInfo, vi + 1);
			}

			//多协议文件统计
			if (multiTyped) {
				HashMap<String, Integer> user = entry._$10.get(userId);
				if (user == null) {
					user = new HashMap<String, Integer>();
					entry._$10.put(userId, user);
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
		if (item._$11 == 0) {
			// The type-0 duration is not clamped, unlike the other types, which turn a negative
			// result into 1.
			curr = (int) (item._$5 - item._$9) + item._$8;

			if (item._$10 == 0) {
				entry._$8 += (int) (item._$7 - item._$9);
			} else {
				entry._$4 += (int) (item._$7 - item._$9);
			}

			// Negative waits count as 0.
			long tn = item._$6 - item._$7;
			if (tn < 0) {
				tn = 0;
			}

			if (item._$10 == 0) {
				entry._$7 += (int) tn;
				entry._$6 += (int) (item._$5 - item._$6);
			} else {
				entry._$3 += (int) tn;
				entry._$2 += (int) (item._$5 - item._$6);
			}
		} else if (item._$11 == 10) {
			curr = (int) (item._$7 - item._$9) + item._$8;
			if (curr < 0) {
				curr = 1;
			}

			if (item._$10 == 0) {
				entry._$8 += curr;
			} else {
				entry._$4 += curr;
			}
		} else {
			curr = (int) (item._$5 - item._$9);
			if (curr < 0) {
				curr = 1;
			}

			if (item._$10 == 0) {
				entry._$7 += (int) (item._$6 - item._$9);
				entry._$6 += (int) (item._$5 - item._$6);
			} else {
				entry._$3 += (int) (item._$6 - item._$9);
				entry._$2 += (int) (item._$5 - item._$6);
			}
		}

		if (item._$10 == 0) {
			entry._$9 += item._$8;
		} else {
			entry._$5 += item._$8;
		}

		//平均和最大时间
		if (item._$10 == 0) {
			entry._$20 += curr;
			//最大
			if (entry._$18 < curr) {
				entry._$18 = curr;
			}
			//最小
			if (entry._$17 > curr) {
				entry._$17 = curr;
			}
		} else {
			entry._$16 += curr;
			//最大
			if (entry._$15 < curr) {
				entry._$15 = curr;
			}
			//最小
			if (entry._$14 > curr) {
				entry._$14 = curr;
			}
		}

		//慢请求
		if (entry._$26 > 0 && curr > Settings._$24 + entry._$26) {
			Integer vi = entry._$11.get("over");
			if (vi == null) {
				entry._$11.put("over", 1);
			} else {
				entry._$11.put("over", vi + 1);
			}
		}

		//tcp syn
		if (item._$12 >= 2) {
			Integer vi = entry._$11.get("tcpSyn");
			if (vi == null) {
				entry._$11.put("tcpSyn", 1);
			} else {
				entry._$11.put("tcpSyn", vi + 1);
			}
		}

		//只统计成功请求的直方图
		if (item._$10 > 0) {
			return;
		}

		//初始化统计大小
		if (entry._$27 == 0) {
			// When no size is configured, the first successful sample sets the base.
			entry._$27 = curr;
		}

		//直方图
		addToHistogram(entry._$12, entry._$27, curr);
	}

	public void incrementCounts(ArrayList<TranTaskStats> ss) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			item._$5 += 1;
		}
	}

	public void addBuckets(ArrayList<TranTaskStats> ss, boolean total, int tid, int code) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);

			if (total) {
				if (item._$22 > 1) {
					if (tid == -1) {

						// Codes are 1-based: code 3 goes to slot 2, and 0 or a code beyond the
						// array goes to slot 0.
						if (code - 1 >= 0 && code - 1 < item._$6.length) {
							item._$6[code - 1] += 1;
						} else {
							item._$6[0] += 1;
						}

					} else {
						//类型正确
						if (item._$21 == tid) {
							if (code - 1 >= 0 && code - 1 < item._$6.length) {
								item._$6[code - 1] += 1;
							} else {
								item._$6[0] += 1;
							}

						}
					}
				}
			} else {
				// With total false, only items below level 2 are touched, and code 0 is skipped.
				if (item._$22 < 2 && code > 0) {

					if (code - 1 >= 0 && code - 1 < item._$6.length) {
						item._$6[code - 1] += 1;
					} else {
						item._$6[0] += 1;
					}

				}
			}
		}
	}

	public void addCounts(ArrayList<TranTaskStats> ss, boolean total, int tid, boolean success) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			if (total) {
				// Levels are 1 for per-user items, 2 for per-type items and 3 for
				// per-user-per-type items. Totals go to levels above 1, and when tid is set, only
				// to the matching type.
				if (item._$22 > 1) {
					if (tid == -1) {
						item._$16 += 1;
					} else {
						//类型正确
						if (item._$21 == tid) {
							item._$16 += 1;

							//成功
							if (success) {
								item._$15 += 1;
							}
						}
					}
				}
			} else {
				if (item._$22 < 2) {
					item._$16 += 1;

					//成功
					if (success) {
						item._$15 += 1;
					}
				}
			}
		}
	}

	public void addWithIds(ArrayList<TranTaskStats> ss, boolean total, int tid, int value, int userId, boolean success) {

		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);

			if (total) {
				//大于1
				if (item._$22 > 1) {
					if (tid == -1) {
						item._$16 += 1;
					} else {
						//类型正确
						if (item._$21 == tid) {
							recordValue(item, value, tid, userId, success);
						}
					}
				}
			} else {
				//只关注页面级统计
				if (item._$22 < 2) {
					recordValue(item, value, tid, userId, success);
				}
			}
		}//end for
	}

	public void recordValue(TranTaskStats item, int value, int tid, int userId, boolean success) {

		if (!success) {
			item._$11 += value;

			if (item._$10 < value) {
				item._$10 = value;
			}

			if (item._$9 > value) {
				item._$9 = value;
			}
		} else {
			//成功的请求统计
			item._$14 += value;
			//最大
			if (item._$13 < value) {
				item._$13 = value;
			}
			//最小
			if (item._$12 > value) {
				item._$12 = value;
			}

			//初始化
			if (item._$20 == 0) {
				item._$20 = value;
			}

			addToHistogram(item._$7, item._$20, value);

			//计算慢内容
			recordAlarm(item, value, tid, userId);
		}

	}

	//慢记录
	public void recordAlarm(TranTaskStats item, int value, int tid, int userId) {
		// A threshold of 0 or less turns alarms off. Otherwise an alarm needs value to exceed the
		// threshold by at least _$25.
		if (item._$19 <= 0 || value - item._$19 < Settings._$25) {
			return;
		}

		String name = null;
		if (tid < 0) {
			name = key;
		} else {
			name = item._$17;
		}

		TaskStat alarm = alarmMap.get(name);
		if (alarm == null) {
			alarm = new TaskStat();
			alarmMap.put(name, alarm);
		}

		alarm._$3 += 1;

		//多协议文件统计
		if (userId < 0) {
			return;
		}

		if (alarm._$2 == null) {
			alarm._$2 = new ArrayList<int[]>();
		}

		// Per-user counts are [userId, count] pairs, found by linear search.
		int[] tinfo = null;
		int size = alarm._$2.size();
		for (int i = 0; i < size; i++) {
			int[] ii = alarm._$2.get(i);
			if (ii[0] == userId) {
				tinfo = ii;
				break;
			}
		}

		if (tinfo == null) {
			tinfo = new int[2];
			tinfo[0] = userId;
			tinfo[1] += 1;
			alarm._$2.add(tinfo);
		} else {
			tinfo[1] += 1;
		}
	}

	public void setLastTime(ArrayList<TranTaskStats> ss, int code, int time) {
		int pageSize = ss.size();
		for (int i = 0; i < pageSize; ++i) {
			TranTaskStats item = ss.get(i);
			//只关注页面级统计
			if (item._$22 < 2) {
				// time/1000 is integer division before the rounding, so 2999 adds 2.
				item._$2 = code + Math.round(time / 1000);
			}
		}
	}

	//删除多协议
	public void removeStat(ArrayList<TranTaskStats> ss, TranTaskStats item) {

		// Removes by identity, searching from the end, so only the latest push of an item is
		// popped. Aliased "t" keys share one object, and this matches them too.
		for (int i = ss.size() - 1; i >= 0; --i) {
			if (ss.get(i) == item) {
				ss.remove(i);
				break;
			}
		}
	}

	public void finish() {
		// finish is reached on every path of run and blocks until all parties reach the barrier.
		// Errors from await are ignored, and running turns false only afterwards.
		if (barrier != null) {
			try {
				barrier.await();
			} catch (Exception e) {
			}
		}

		//运行结束.
		running = false;
	}

	public void initSummary() {
		summary = new TranTaskStats();
		summary._$20 = resolveId();
		summary._$19 = summary._$20;

		summary._$18 = Settings._$23.get(key);
		Settings._$30.put(key, summary);

		HashSet<Integer> typeIds = new HashSet<Integer>();
		TranTaskStats item;
		//多协议文件统计
		if (multiTyped) {

			String tn;
			for (Map.Entry<Integer, String> tt : Settings._$37.entrySet()) {
				if (tt.getValue().equals(baseName)) {

					int tid = tt.getKey();
					tn = Settings._$40.get(tid);

					item = new TranTaskStats();
					item._$22 = 1;
					item._$18 = Settings._$23.get(key);
					item._$20 = resolveId();
					item._$19 = item._$20;
					Settings._$30.put(key + "-" + tn, item);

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
		for (Map.Entry<Integer, ResourceInfo> tv : Settings._$35.get(key).entrySet()) {
			intName = tv.getValue()._$13;
			//统计,只统计120级别
			if (tv.getValue()._$7 == 120 && !typeIndex.containsKey(intName)) {
				item = new TranTaskStats();

				int[] size = sizeMap.get(intName);
				if (size != null) {
					item._$20 = size[0];
					item._$19 = item._$20;
				}

				item._$22 = 2;
				item._$17 = intName;
				item._$18 = Settings._$23.get(key + "-" + intName);
				item._$21 = tv.getValue()._$14;
				Settings._$30.put(key + "-" + intName, item);

				if (subStats == null) {
					subStats = new HashMap<String, TranTaskStats>();
				}

				subStats.put("t" + String.valueOf(tv.getValue()._$14), item);

				typeIndex.put(intName, tv.getValue()._$14);

			} else if (tv.getValue()._$7 == 120 && typeIndex.containsKey(intName) && typeIndex.get(intName) != tv.getValue()._$14) {
				// A second type id with the same name reuses the first id's item, so both count
				// together.
				subStats.put("t" + String.valueOf(tv.getValue()._$14), subStats.get("t" + String.valueOf(typeIndex.get(intName))));
			}
		}

		// Level-3 items are the cross product of user types and named types, keyed "user-t<type>".
		if (typeIds.size() > 0 && typeIndex.size() > 0) {
			for (int vi : typeIds) {
				for (Map.Entry<String, Integer> tv : typeIndex.entrySet()) {
					int value = tv.getValue();

					item = new TranTaskStats();

					int[] size = sizeMap.get(Settings._$35.get(key).get(value)._$13);
					if (size != null) {
						item._$20 = size[0];
						item._$19 = item._$20;
					}

					item._$22 = 3;
					item._$17 = Settings._$35.get(key).get(value)._$13;
					item._$18 = Settings._$23.get(key + "-" + Settings._$35.get(key).get(value)._$13);
					item._$21 = value;
					Settings._$30.put(key + "-" + Settings._$40.get(vi) + "-" + Settings._$35.get(key).get(value)._$13, item);

					if (subStats == null) {
						subStats = new HashMap<String, TranTaskStats>();
					}

					subStats.put(String.valueOf(vi) + "-" + "t" + value, item);
				}
			}
		}
	}

	public static TranRecord parseRecord(int i, byte[] body, boolean support, boolean newCode) {

		// Each record is 24 bytes: 2 id, 1 flag byte, five 3-byte times, 4 bytes, then 2 bytes of
		// type and code. run() advances by the same 24, so the two must change together.
		TranRecord info = new TranRecord();
		info._$13 = IlIIllIlllllIIIl._$4(body, i, 2);
		i += 2;
		// The top two bits: 2 or 3 is counted under "tcpSyn". The low six bits are the status, and
		// 0 means success.
		info._$12 = (body[i] & 255 & 192) / 64;
		info._$10 = body[i] & 255 & 63;
		i += 1;
		info._$8 = IlIIllIlllllIIIl._$4(body, i, 3);
		i += 3;

		//开始时间
		info._$9 = IlIIllIlllllIIIl._$4(body, i, 3);
		i += 3;

		//页面开始时间
		info._$7 = IlIIllIlllllIIIl._$4(body, i, 3);
		i += 3;
		info._$6 = IlIIllIlllllIIIl._$4(body, i, 3);
		i += 3;

		//结束时间和总的时间
		info._$5 = IlIIllIlllllIIIl._$4(body, i, 3);
		i += 3;
		// Keeps _$6 and _$5 no earlier than _$7, so _$6 - _$7 is never negative after this.
		if (info._$6 < info._$7) {
			info._$6 = info._$7;
			info._$5 = info._$7;
		}

		info._$3 = IlIIllIlllllIIIl._$4(body, i, 4);
		i += 4;
		// The top five bits of this byte are the record type. For example, 0x1B gives 0x18/8 = 3,
		// leaving 3 in the low bits for the code.
		info._$11 = (body[i] & 255 & 0xF8) / 8;
		// Clears the top five bits in the body array itself, so the two-byte read below yields
		// only the 11-bit code. The buffer is changed in place, so parsing this record again would
		// give a type of 0.
		body[i] = (byte) (body[i] & 255 & 7);
		int code = IlIIllIlllllIIIl._$4(body, i, 2);
		if (support) {
			info._$4 = String.valueOf(code);
			// When responses are present, a code of 0 with status 1 is treated as success.
			if (code == 0 && info._$10 == 1) {
				info._$10 = 0;
			}
		} else if (code <= 0) {
			info._$4 = "";
		} else if (code < 100 && !newCode) {
			info._$4 = methodName(code);
		} else if (code == 1011 && !newCode) {
			info._$4 = "Error";
		} else {
			info._$4 = String.valueOf(code);
		}

		i += 2;

		return info;
	}

	/**
	 * Rows are 1 ms wide below 1000, then 5, 10, 50, 100 and 1000 wide. For example, 2500 gives
	 * 1300, 20000 gives 3080 and 90000 gives 3909. Band edges can share a row: 5999 and 6000 both
	 * give 2000. Only the last band is clamped, so the array needs more than 3900 rows and value
	 * must not be negative.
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

	public void addStat(HashMap<String, StatResult> protoStats, int code, String info, int typeId, int userId) {

		StatResult vs = protoStats.get(info);
		if (vs == null) {
			vs = new StatResult();
			vs._$6 = code;
			protoStats.put(info, vs);
		}

		vs._$4 += 1;
		Integer vi = vs._$3.get(typeId);
		if (vi == null) {
			vs._$3.put(typeId, 1);
		} else {
			vs._$3.put(typeId, vi + 1);
		}

		//多协议
		if (userId < 0) {
			return;
		}

		if (vs._$2 == null) {
			vs._$2 = new ArrayList<int[]>();
		}

		int[] tinfo = null;
		int size = vs._$2.size();
		for (int i = 0; i < size; i++) {
			int[] ii = vs._$2.get(i);
			if (ii[0] == userId) {
				tinfo = ii;
				break;
			}
		}

		if (tinfo == null) {
			tinfo = new int[2];
			tinfo[0] = userId;
			tinfo[1] += 1;
			vs._$2.add(tinfo);
		} else {
			tinfo[1] += 1;
		}

	}

	public String protocolName(int code, String method) {
		if (code == 1) {
			//记录方法名
			Settings._$28.put(method, true);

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

		// Codes 41-44 take the first list, and 45 and up print as numbers. Codes 21 and up index
		// the second list from 21, codes below 20 index the third list from 1, and 20 prints as a
		// number.
		if (code > 40) {
			String[] vs = new String[] { "Login", "Download", "Not_URL", "Action" };
			if (code >= 41 + vs.length) {
				return String.valueOf(code);
			}

			return vs[code - 41];
		}

		if (code > 20) {
			String[] vs = new String[] { "OPTIONS", "DESCRIBE", "SETUP", "PLAY", "PAUSE", "TEARDOWN", "GET_PARAMETER", "SET_PARAMETER", "RECORD" };
			return vs[code - 21];
		}

		if (code < 20) {
			String[] vs = new String[] { "INVITE", "ACK", "BYE", "CANCEL", "REGISTER", "PRACK", "UPDATE", "OPTIONS", "INFO", "MESSAGE", "SUBSCRIBE", "NOTIFY", "PUBLISH", "REFER" };
			return vs[code - 1];
		}

		return String.valueOf(code);
	}

	//获取协议ID
	public int resolveId() {

		if (Settings._$10.size() == 0) {
			return defaultId;
		}

		//解析文件的协议
		int pos = fileName.lastIndexOf("_");
		if (pos > 0) {
			try {
				int id = Integer.valueOf(fileName.substring(pos + 1));

				Integer tid = Settings._$10.get(id);
				if (tid != null) {
					return tid;
				}
			} catch (Exception e) {
			}
		}

		return defaultId;
	}

	public String describe() {
		return "CreateWEBDetailSummary";
	}
}
