/*
 * Accumulates response statistics for one task: request and success counts, summed and extreme
 * times, per-phase timing totals, failure counts keyed by string and by agent index, and a
 * 4000-row histogram of response times. Partial results are combined with merge, after which
 * computePercentiles walks the histogram to fill the first four slots of percentTime, and
 * buildReport formats the totals as text. setTimeRange and setTTTime load histogram data from
 * outside, and setTTTime recomputes percentiles only for short tables. copy gives an independent
 * result apart from the histogram array, which stays shared.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskResult {
	String taskDes = null;
	int type = 0;
	int index = 0;
	String url = null;
	String host = null;
	boolean https = false;		   
	String method = null;		  
	String rCode = null;	   
	int httpType = 100;
	int rTime = 0;		  
	int rtTemp = 0;	
	int recordBytes = 0;	   
	String belongT = "";
	boolean repeat = false;	
	
		
	long totalNumber = 0;
	long successNumber = 0;
	long totalTime = 0;
	long totalBytes = 0;
	int maxTime = 0;
	/**
	 * Starts at Integer.MAX_VALUE so that the first smaller value replaces it in merge; getMinTime
	 * reports this starting value as 0.
	 */
	int minTime = Integer.MAX_VALUE;
	
	long failTime = 0;
	int failMaxTime = 0;
	/**
	 * Uses the same Integer.MAX_VALUE starting value as minTime, but getFailMinTime returns it
	 * unchanged.
	 */
	int failMinTime = Integer.MAX_VALUE;
	/**
	 * Holds ten slots, but computePercentiles writes only indices 0 to 3; copy gives the new
	 * result a fresh zero-filled array instead of this one.
	 */
	int percentTime[] = new int[10];
	
	/**
	 * Histogram of successful responses in which row i holds {count, summed time};
	 * computePercentiles scans the rows from index 0 upward and treats that order as ascending
	 * time.
	 */
	long[][] ttTime = new long[4000][2];
	
	/**
	 * Maps each failure key to its count; merge adds the counts for keys the two results share.
	 */
	HashMap<String,Integer> failedNumber = new HashMap<String,Integer>();
	/**
	 * Maps each agent index to that agent's own failure counts, keyed the same way as
	 * failedNumber.
	 */
	HashMap<Integer,HashMap<String,Integer>> agentFailedNumber = new HashMap<Integer,HashMap<String,Integer>>();
	
	long totalDNSTime = 0;
	long totalTCPTLSTime = 0;
	long totalFirstBufferTime = 0;
	long totalLeftReceiveTime = 0;
	long failDNSTime = 0;
	long failTCPTLSTime = 0;
	long failFirstBufferTime = 0;
	long failLeftReceiveTime = 0;
	public int weight = 1;
	
	/**
	 * Adds the other result's counters into this one and widens the min and max bounds;
	 * percentTime is left untouched, so computePercentiles must run afterwards before it reflects
	 * the merged histogram.
	 */
	public void merge(TaskResult taskResult) {
		this.totalNumber += taskResult.totalNumber;
		this.successNumber += taskResult.successNumber;
		this.totalTime += taskResult.totalTime;
		this.totalBytes += taskResult.totalBytes;
		
		// Because the min fields start at Integer.MAX_VALUE and the max fields at 0, merging an
		// empty result leaves these bounds unchanged.
		if(this.maxTime < taskResult.maxTime)
			this.maxTime = taskResult.maxTime;
		if(this.minTime > taskResult.minTime)
			this.minTime = taskResult.minTime;
		
		this.failTime += taskResult.failTime;
		if(this.failMaxTime < taskResult.failMaxTime)
			this.failMaxTime = taskResult.failMaxTime;
		if(this.failMinTime > taskResult.failMinTime)
			this.failMinTime = taskResult.failMinTime;
		
		// The loop runs over this table's length, so the argument's ttTime needs at least as many
		// rows; otherwise an ArrayIndexOutOfBoundsException is thrown.
		for(int i=0; i<this.ttTime.length; i++) {
			this.ttTime[i][0] = this.ttTime[i][0] + taskResult.ttTime[i][0];
			this.ttTime[i][1] = this.ttTime[i][1] + taskResult.ttTime[i][1];
		}
		
		// Counts for a key present in both are added: {timeout=3} merged with {timeout=2, reset=1}
		// gives {timeout=5, reset=1}.
		if(taskResult.failedNumber != null && taskResult.failedNumber.size() > 0) {
			for(Map.Entry<String, Integer> entry: taskResult.failedNumber.entrySet()) {
				String key = entry.getKey();
				Integer number = this.failedNumber.get(key);
				if(number != null)
					this.failedNumber.put(key, number+entry.getValue());
				else
					this.failedNumber.put(key, entry.getValue());
			}
		}
		
		// Per-agent maps are not summed. For an agent index present in both, the argument's map
		// object replaces this one's, and it is stored by reference, so later changes to it show
		// up here.
		if(taskResult.agentFailedNumber != null && taskResult.agentFailedNumber.size() > 0) {
			for(Map.Entry<Integer,HashMap<String,Integer>> entry: taskResult.agentFailedNumber.entrySet()) {
				this.agentFailedNumber.put(entry.getKey(), entry.getValue());
			}
		}
		
		this.totalDNSTime += taskResult.totalDNSTime;
		this.totalTCPTLSTime += taskResult.totalTCPTLSTime;
		this.totalFirstBufferTime += taskResult.totalFirstBufferTime;
		this.totalLeftReceiveTime += taskResult.totalLeftReceiveTime;
		this.failDNSTime += taskResult.failDNSTime;
		this.failTCPTLSTime += taskResult.failTCPTLSTime;
		this.failFirstBufferTime += taskResult.failFirstBufferTime;
		this.failLeftReceiveTime += taskResult.failLeftReceiveTime;
	}
	
	/**
	 * Walks the histogram rows from 0 upward with a running count and records the row where the
	 * cumulative count first reaches each cut point: 50% and 90% of successNumber, then 95% and
	 * 99%, or 70% and 80% in port7080Mode.
	 */
	public void computePercentiles() {
		long total = 0;
		// Cut points are rounded: with successNumber 10, half is 5 and ten is 9, and
		// Math.round(9.5) and Math.round(9.9) both give 10.
		long half = Math.round(successNumber*0.5);
		long ten = Math.round(successNumber*0.9);
		// When LicenseChecker.port7080Mode is set, the third and fourth cut points become 70% and 80%
		// instead of 95% and 99%.
		long twos = Math.round(successNumber*(LicenseChecker.port7080Mode ? 0.7 : 0.95));
		long eighty = Math.round(successNumber*(LicenseChecker.port7080Mode ? 0.8 : 0.99));
		// Each cut point has its own flag, so each slot is written once, at the first row that
		// reaches it.
		boolean p5 = false;
		boolean p1 = false;
		boolean p2 = false;
		boolean p8 = false;
		// Example with successNumber 10 and row counts 0, 4, 3, 3 in rows 0 to 3. At row 2 the
		// cumulative count 7 reaches 5, so slot 0 gets percentileIndex(ttTime, 2), which is 2 in
		// the 4000-row table. At row 3 the count 10 reaches 9 and 10, which fills slots 1 to 3
		// with 3. With successNumber 0 every cut point is 0, so all four slots are set at row 0.
		for(int i=0; i<ttTime.length; i++) {
			
			// total still leaves out row i at this point, so total plus this row's count is the
			// cumulative count through row i.
			if(!p5 && total + ttTime[i][0] >= half) {
				percentTime[0] = percentileIndex(ttTime, i);
				p5 = true;
			}
			
			if(!p1 && total + ttTime[i][0] >= ten) {
				percentTime[1] = percentileIndex(ttTime, i);
				p1 = true;
			}
			
			if(!p2 && total + ttTime[i][0] >= twos) {
				percentTime[2] = percentileIndex(ttTime, i);
				p2 = true;
			}
			
			if(!p8 && total + ttTime[i][0] >= eighty) {
				percentTime[3] = percentileIndex(ttTime, i);
				p8 = true;
				// In normal mode the 99% cut point is the highest, so nothing is left to find once
				// it is reached. In port7080Mode the 90% cut point lies above 80%, so the scan
				// goes on to reach it.
				if(!LicenseChecker.port7080Mode) break;
			}
			
			// total advances only after all four checks, which is why each check above counts row
			// i exactly once.
			total += ttTime[i][0];
		}
		
		// Lowers slot 0 to slot 1 when needed, so the reported 50% value never exceeds the 90%
		// value.
		if(percentTime[0] > percentTime[1]) percentTime[0] = percentTime[1];
	}
	
	// in long tables the first 1000 rows are indexed directly by time; otherwise use the bucket average
	public int percentileIndex(long[][] ttTime2, int i) {
		// The direct row index is used only when the table has more than 1000 rows and i is at
		// most 1000; tables of 1000 rows or fewer always take the average below.
		if(i <= 1000 && ttTime2.length > 1000) return i;
		// Gives the row's integer mean time: count 4 with summed time 4400 gives 1100. An empty
		// row divides by 1 instead of 0 and so returns its summed time.
		return (int) (ttTime2[i][1] / (ttTime2[i][0] == 0 ? 1 : ttTime2[i][0]));
	}

	/**
	 * Builds a multi-line text summary using CRLF line breaks and a four-space indent on
	 * continuation lines, ending with one "key = count, " entry per failure key. successNumber and
	 * totalNumber must be nonzero, because the percent and average use long division, which throws
	 * ArithmeticException on zero.
	 */
	public String buildReport(String curTime) {
		StringBuilder tt = new StringBuilder();
		tt.append("name = ").append(url);
		if(host != null)
			tt.append(", host = ").append(host);
		if(rCode != null)
			tt.append(", recordCode = ").append(rCode);
		
		// The percent is an integer and truncated: 7 successes out of 9 gives 77.
		tt.append("\r\n    ").append("total = ").append(totalNumber).append(", success = ").append(successNumber)
		.append(", percent = ").append(successNumber*100/totalNumber).append(", failed = ").append(totalNumber-successNumber).append("\r\n    ");
		
		tt.append("max = ").append(maxTime).append(", min = ").append(minTime)
			.append(", ave = ").append(totalTime/successNumber).append(", record = ");
			
		tt.append(rTime).append("\r\n    ");
		
		tt.append("90% = ").append(percentTime[0]).append(", 10% = ").append(percentTime[1]).append(", 80% = ").append(percentTime[2])
		.append(", 20% = ").append(percentTime[3]).append(", 70% = ").append(percentTime[4]).append(", 30% = ").append(percentTime[5])
		.append(", 60% = ").append(percentTime[6]).append(", 40% = ").append(percentTime[7]).append(", 50% = ").append(percentTime[8])
		.append(", 50% = ").append(percentTime[9]).append("\r\n    ");
		
		// Failure keys come out in HashMap iteration order, so their order is not fixed.
		for(Map.Entry<String, Integer> entry: failedNumber.entrySet()) {
			tt.append(entry.getKey()).append(" = ").append(entry.getValue()).append(", ");
		}
		return tt.toString();
	}
	
	public String                getTaskDes(                             ) { return taskDes;                        };
	public void                  setTaskDes( final String value          ) { this.taskDes = value;                  };

	public int                   getType(                                ) { return type;                           };
	public void                  setType( final int value                ) { this.type = value;                     };

	public int                   getIndex(                               ) { return index;                          };
	public void                  setIndex( final int value               ) { this.index = value;                     };

	public String                getUrl(                                 ) { return url;                            };
	public void                  setUrl( final String value              ) { this.url = value;                      };

	public String                getHost(                                ) { return host;                           };
	public void                  setHost( final String value             ) { this.host = value;                     };

	public boolean                 isHTTPs(                              ) { return https;                        };
	public void                  setHTTPs( final boolean value           ) { this.https = value;                  };

	public String                getMethod(                              ) { return method;                         };
	public void                  setMethod( final String value           ) { this.method = value;                   };

	public String                getRCode(                               ) { return rCode;                          };
	public void                  setRCode( final String value            ) { this.rCode = value;                    };

	public int                   getHttpType(                            ) { return httpType;                       };
	public void                  setHttpType( final int value            ) { this.httpType = value;                 };

	public int                   getRTime(                               ) { return rTime;                          };
	public void                  setRTime( final int value               ) { this.rTime = value;                    };

	public int                   getRTTemp(                              ) { return rtTemp;                         };
	public void                  setRTTemp( final int value              ) { this.rtTemp = value;                   };

	public int                   getRecordBytes(                         ) { return recordBytes;                    };
	public void                  setRecordBytes( final int value         ) { this.recordBytes = value;              };
	
	public String                getBelongT(                             ) { return belongT;                        };
	public void                  setBelongT( final String value          ) { this.belongT = value;                  };
	
	public boolean                 isRepeat(                             ) { return repeat;                         };
	public void                  setRepeat( final boolean value          ) { this.repeat = value;                   };
	
	public long                    getTotalNumber(                       ) { return totalNumber;                    };
	public void                  setTotalNumber( final long value        ) { this.totalNumber = value;              };

	public long                    getSuccessNumber(                     ) { return successNumber;                  };
	public void                  setSuccessNumber( final long value      ) { this.successNumber = value;            };

	public long                    getTotalTime(                         ) { return totalTime;                      };
	public void                  setTotalTime( final long value          ) { this.totalTime = value;                };

	public long                    getTotalBytes(                        ) { return totalBytes;                     };
	public void                  setTotalBytes( final long value         ) { this.totalBytes = value;               };

	public int                   getMaxTime(                             ) { return maxTime;                        };
	public void                  setMaxTime( final int value             ) { this.maxTime = value;                  };

	/**
	 * Returns 0 while minTime still holds its Integer.MAX_VALUE starting value, meaning nothing
	 * has lowered it yet.
	 */
	public int                   getMinTime(                             ) { return minTime == Integer.MAX_VALUE ? 0 : minTime;     };
	public void                  setMinTime( final int value             ) { this.minTime = value;                  };

	public long                    getFailTime(                          ) { return failTime;                       };
	public void                  setFailTime( final long value           ) { this.failTime = value;                 };

	public int                   getFailMaxTime(                         ) { return failMaxTime;                    };
	public void                  setFailMaxTime( final int value         ) { this.failMaxTime = value;              };

	public int                   getFailMinTime(                         ) { return failMinTime;                    };
	public void                  setFailMinTime( final int value         ) { this.failMinTime = value;              };

	public int[]                 getPercentTime(                         ) { return percentTime;                    };
	public void                  setPercentTime( final int[] value       ) { this.percentTime = value;              };

	public long[][]                  getTTTime(                            ) { return ttTime;                         };
	/**
	 * Stores the given table by reference. For tables shorter than 1000 rows it recomputes
	 * percentTime at once, in which case percentileIndex uses bucket averages. A longer table, or
	 * null, is stored without any recompute.
	 */
	public void                  setTTTime( final long[][] value         ) { 
		this.ttTime = value; 
		if(value != null && value.length < 1000) 
			computePercentiles();
	};
	
	public ArrayList<int[]>      getTimeRange(                           ) { return null;                           };
	// each row is {count, total time, bucket index}
	public void                  setTimeRange( final int[][] value       ) {
		// Overwrites each addressed row of the current table rather than adding to it. tr[2] must
		// be a valid row index, and rows not listed keep their previous values.
		if(value != null && value.length > 0) {
			for(int i=0; i<value.length; i++) {
				int[] tr = value[i];
				ttTime[tr[2]][0] = tr[0];
				ttTime[tr[2]][1] = tr[1];
			}
		}
	};

	public HashMap<String,Integer>                 getFailedNumber(                       ) { return failedNumber;                   };
	public void                  setFailedNumber( final HashMap<String,Integer> value     ) { this.failedNumber = value;             };

	public HashMap<Integer,HashMap<String,Integer>>                 getAgent_failedNumber(                       ) { return agentFailedNumber;                   };
	public void                  setAgent_failedNumber( final HashMap<Integer,HashMap<String,Integer>> value     ) { this.agentFailedNumber = value;             };

	public long                    getTotalDNSTime(                      ) { return totalDNSTime;                   };
	public void                  setTotalDNSTime( final long value       ) { this.totalDNSTime = value;             };

	public long                    getTotalTCPTLSTime(                   ) { return totalTCPTLSTime;                };
	public void                  setTotalTCPTLSTime( final long value    ) { this.totalTCPTLSTime = value;          };

	public long                    getTotalFirstBufferTime(              ) { return totalFirstBufferTime;           };
	public void                  setTotalFirstBufferTime( final long value) { this.totalFirstBufferTime = value;      };

	public long                    getTotalLeftReceiveTime(              ) { return totalLeftReceiveTime;           };
	public void                  setTotalLeftReceiveTime( final long value){ this.totalLeftReceiveTime = value;       };

	public long                    getFailDNSTime(                       ) { return failDNSTime;                    };
	public void                  setFailDNSTime( final long value        ) { this.failDNSTime = value;              };

	public long                    getFailTCPTLSTime(                    ) { return failTCPTLSTime;                 };
	public void                  setFailTCPTLSTime( final long value     ) { this.failTCPTLSTime = value;           };

	public long                    getFailFirstBufferTime(               ) { return failFirstBufferTime;            };
	public void                  setFailFirstBufferTime( final long value) { this.failFirstBufferTime = value;        };

	public long                    getFailLeftReceiveTime(               ) { return failLeftReceiveTime;            };
	public void                  setFailLeftReceiveTime( final long value){ this.failLeftReceiveTime = value;        };
	
	/**
	 * Builds a new result that carries this one's identity fields and counters. The failure maps
	 * are copied entry by entry, with a new inner map for each agent, so changing counts in the
	 * copy does not affect this result. ttTime is the same array object, so merging into either
	 * result changes both histograms, and percentTime in the copy starts at zeros.
	 */
	public TaskResult copy(final String taskDes) {
		TaskResult tr = new TaskResult();
		tr.type = this.type;
		tr.index = this.index;
		tr.url = this.url;
		tr.host = this.host;
		tr.https = this.https;
		tr.method = this.method;
		tr.rCode = this.rCode;
		tr.httpType = this.httpType;
		tr.rTime = this.rTime;
		tr.rtTemp = this.rtTemp;
		tr.recordBytes = this.recordBytes;
		tr.belongT = this.belongT;
		tr.repeat = this.repeat;
		tr.totalNumber = this.totalNumber;
		tr.successNumber = this.successNumber;
		tr.totalTime = this.totalTime;
		tr.totalBytes = this.totalBytes;
		tr.minTime = this.minTime;
		tr.maxTime = this.maxTime;
		
		tr.failTime = this.failTime;
		tr.failMinTime = this.failMinTime;
		tr.failMaxTime = this.failMaxTime;
		
		tr.ttTime = this.ttTime;
		
		tr.totalDNSTime = this.totalDNSTime;
		tr.totalTCPTLSTime = this.totalTCPTLSTime;
		tr.totalFirstBufferTime = this.totalFirstBufferTime;
		tr.totalLeftReceiveTime = this.totalLeftReceiveTime;
		tr.failDNSTime = this.failDNSTime;
		tr.failTCPTLSTime = this.failTCPTLSTime;
		tr.failFirstBufferTime = this.failFirstBufferTime;
		tr.failLeftReceiveTime = this.failLeftReceiveTime;
		
		for(Map.Entry<String, Integer> entry: this.failedNumber.entrySet()) {
			tr.failedNumber.put(entry.getKey(), entry.getValue());
		}
		
		for(Map.Entry<Integer,HashMap<String,Integer>> entry: this.agentFailedNumber.entrySet()) {
			HashMap<String,Integer> fNum = new HashMap<String,Integer>(entry.getValue().size());
			tr.agentFailedNumber.put(entry.getKey(), fNum);
			for(Map.Entry<String,Integer> entry1: entry.getValue().entrySet()) {
				fNum.put(entry1.getKey(), entry1.getValue());
			}
		}
		
		return tr;
	}
}
