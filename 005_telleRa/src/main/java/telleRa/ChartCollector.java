/*
 * Collects summary figures for one agent from four getAgentStat chart endpoints and stores them in
 * the shared result object. collect derives a base URL, starts three threads for the GC, thread
 * and connection charts, and reads the CPU chart on the calling thread. Each reader fetches raw
 * JSON bytes, finds a named series by its key and walks its points byte by byte instead of parsing
 * the JSON. Every reader awaits the same four-party barrier in a finally block, so collect returns
 * once all four have finished or given up.
 */
package telleRa;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

import org.apache.log4j.Logger;

public class ChartCollector {
	public static Logger log = Logger.getLogger(ChartCollector.class);
	/**
	 * Supplies the request: name gives the base URL, value the agentId, max the from time and
	 * action the to time.
	 */
	ThresholdRule config;
	/**
	 * Series delimiters: "]]" ends a series, "," splits the fields of a point and ",[" opens the
	 * next point.
	 */
	byte[] arrayEnd = "]]".getBytes();
	byte[] comma = ",".getBytes();
	byte[] commaBracket = ",[".getBytes();
	// The four charts are read on four threads that all put here, so the map is a concurrent one.
	public JSONObject result = new JSONObject(new ConcurrentHashMap<String, Object>());
	public ChartCollector(ThresholdRule config ){
		this.config = config;
	}

	/**
	 * Runs one collection with a fixed config; the figures end up in result, which is not printed
	 * here.
	 */
	public static void main(String[] args) {
		ThresholdRule config = new ThresholdRule();
		config.setName("http://203.0.113.10:8080");
		config.setValue("203.0.113.20_1");
		config.setMax(1626856605425L);
		config.setAction(1627374374000L);
		config.setIndex(0);
		config.setLevel(100000000);
		ChartCollector collector = new ChartCollector( config);
		collector.collect();
	}
	/**
	 * cpuLoad runs last on this thread, and its barrier wait blocks until the three started
	 * threads also reach the barrier, so result is filled in when collect returns.
	 */
	public void collect()  {
		String url = normalizeUrl(config.getName());
		long t1 = System.currentTimeMillis();
		final CyclicBarrier cyclicBarrier = new CyclicBarrier(4);
		gc(cyclicBarrier, url);
		threads(cyclicBarrier, url);
		connections(cyclicBarrier,url);
		cpuLoad(cyclicBarrier,url);
	}
	/**
	 * Takes the second field of each CPU_LOAD_JVM point, counts the points at 70 or above and
	 * keeps the largest of them. For values 50, 80 and 75, cpu is 80 and cpuc is 2; with none at
	 * 70 or above, both are 0.
	 */
	public void cpuLoad(CyclicBarrier cyclicBarrier, String url) {
		try {
			byte[] responseBytes = fetch(url, "cpuLoad/chart.pinpoint");
			
			// Returning here still runs the finally block, so this party reaches the barrier and
			// the other readers are not left waiting.
			if ( responseBytes == null || responseBytes.length < 3) {
				return;
			}
			byte[] CPU_LOAD_JVM = "\"CPU_LOAD_JVM\":[[".getBytes();
			int i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, CPU_LOAD_JVM, 0, CPU_LOAD_JVM.length, 60);
			if ( i0 < 0) return;
			i0 += CPU_LOAD_JVM.length;
			
			{
				int cnt= 0;
				float maxVal = 0;
				int i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0+3);
				// i0 > 2 ends the loop when no further ",[" is found, because a miss reported as
				// -1 plus its length of 2 gives 1.
				while (  i0 < i1 && i0 > 2 ) {
					// i2 is the byte after the point's first comma and i3 is the next comma, so
					// the second field lies between them.
					int i2 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i0)+1;
					int i3 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i2);
					float f = Float.valueOf(new String(responseBytes, i2, i3-i2).trim());
					if ( f >= 70) {
						cnt++;
						if ( f > maxVal) maxVal = f;
					}
					i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, commaBracket, 0, commaBracket.length, i3+1)+commaBracket.length;
				}
				// Both keys are set even when the series has no points.
				result.put("cpu", maxVal);
				result.put("cpuc", cnt);
				
			}
		} catch (Exception ex) {
			log.error("", ex);
		} finally {
			try {
				cyclicBarrier.await();
			} catch (Exception e1) {
			}
		}	
	}
	/**
	 * Finds the first positive field of the MAX_CONNECTION_SIZE series, then counts the
	 * ACTIVE_CONNECTION_SIZE points whose second field equals it. For a first positive field of 20
	 * and active values 5, 20 and 20, db is 20 and dbc is 2.
	 */
	public void connections(final CyclicBarrier cyclicBarrier, final String url) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					byte[] responseBytes = fetch(url, "dataSource/chartList.pinpoint");
					
					if ( responseBytes == null || responseBytes.length < 3) {
						return;
					}
					byte[] MAX_CONNECTION_SIZE = "\"MAX_CONNECTION_SIZE\":[[".getBytes();
					int i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, MAX_CONNECTION_SIZE, 0, MAX_CONNECTION_SIZE.length, 60);
					if ( i0 < 0) return;
					i0 += MAX_CONNECTION_SIZE.length;
					
					int cnt= 0;
					int i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i0);
					// This first parse is outside the inner try, so a non-integer first field goes
					// to the outer catch and neither db key is set.
					cnt = Integer.valueOf(new String(responseBytes, i0, i1-i0).trim());
					while (cnt <= 0) {//skip non-positive values
						i0 = i1+1;
						// Each retry takes the next comma-separated field, even across point
						// boundaries; a field that fails to parse ends the search, leaving a
						// non-positive cnt.
						i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i0);
						try {
							cnt = Integer.valueOf(new String(responseBytes, i0, i1-i0).trim());						
						} catch (Exception e) {
							break;
						}
					}
					if ( cnt <= 0) return;
					
					byte[] ACTIVE_CONNECTION_SIZE = "\"ACTIVE_CONNECTION_SIZE\":[[".getBytes();
					i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, ACTIVE_CONNECTION_SIZE, 0, ACTIVE_CONNECTION_SIZE.length, 60);
					if ( i0 < 0) return;
					{
						int cnt2= 0;
						i0 += ACTIVE_CONNECTION_SIZE.length;
						i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0+3);
						while (  i0 < i1 && i0 > 2 ) {
							int i2 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i0)+1;
							int i3 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i2);
							int i = Integer.valueOf(new String(responseBytes, i2, i3-i2).trim());
							if ( i == cnt) {
								cnt2++;
							}
							i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, commaBracket, 0, commaBracket.length, i3+1)+commaBracket.length;
						}
						result.put("db", cnt);
						result.put("dbc", cnt2);
					}
				} catch (Exception ex) {
					log.error("", ex);
				} finally {
					try {
						cyclicBarrier.await();
					} catch (Exception e1) {
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Reads the first field of each TOTAL_THREAD_COUNT point and keeps the largest value and how
	 * many points share it. For 30, 45, 45 and 40, thread is 45 and threadc is 2; a new larger
	 * value resets the count to 1.
	 */
	public void threads(final CyclicBarrier cyclicBarrier, final String url) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					byte[] responseBytes = fetch(url, "totalThreadCount/chartList.pinpoint");
					
					if ( responseBytes == null || responseBytes.length < 3) {
						return;
					}
					byte[] TOTAL_THREAD_COUNT = "\"TOTAL_THREAD_COUNT\":[[".getBytes();
					int i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, TOTAL_THREAD_COUNT, 0, TOTAL_THREAD_COUNT.length, 60);
					if ( i0 < 0) return;
					i0 += TOTAL_THREAD_COUNT.length;
					
					{
						int cnte= 0;
						int maxVal = 0;
						int i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0+3);
						while (  i0 < i1 && i0 > 2 ) {
							// Unlike the other readers, this one reads the value from the start of
							// the point up to its first comma.
							int i2 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i0);
							int cnt = Integer.valueOf(new String(responseBytes, i0, i2-i0).trim());
							if ( cnt > maxVal) {
								maxVal = cnt;
								cnte = 1;
							} else if ( cnt == maxVal) {
								cnte ++;
							}
							i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, commaBracket, 0, commaBracket.length, i2+1)+commaBracket.length;
						}
						result.put("thread", maxVal);
						result.put("threadc", cnte);
					}
				} catch (Exception ex) {
					log.error("", ex);
				} finally {
					try {
						cyclicBarrier.await();
					} catch (Exception e1) {
					}
				}
			}
		};
		t.start();
	}
	/**
	 * Sums the positive last fields of the JVM_GC_OLD_COUNT points into gc and, only when that sum
	 * is positive, sums the JVM_GC_OLD_TIME points the same way into gct.
	 */
	public void gc(CyclicBarrier cyclicBarrier, final String url) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					byte[] responseBytes = fetch(url, "jvmGc/chart.pinpoint");
					
					if ( responseBytes == null || responseBytes.length < 3) {
						return;
					}
					{
						byte[] JVM_GC_OLD_COUNT = "\"JVM_GC_OLD_COUNT\":[[".getBytes();
						int i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, JVM_GC_OLD_COUNT, 0, JVM_GC_OLD_COUNT.length, 60);
						if ( i0 < 0) return;
						
						int cnt = 0;
						i0 += JVM_GC_OLD_COUNT.length;
						// This local "]" hides the "]]" field, so i1 marks the end of each single
						// point.
						byte[] arrayEnd = "]".getBytes();
						int i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0+3);
						while ( i0 < i1 && i0 > 2 ) {
							// The backward indexOf of this class finds the last comma before the
							// point's closing bracket, so the value is the point's last field.
							int i2 = indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i1);
							int v = Integer.valueOf(new String(responseBytes, i2+1, i1-i2-1).trim());
							if ( v > 0) {
								cnt += v;
							}
							// A second "]" right after the point's bracket ends the series.
							if (responseBytes[i1+1] == ']') {
								break;
							}
							// i1 + 4 steps over the "],[" separator into the next point, so the
							// next "]" found is that point's end.
							i0 = i1 + 4;
							i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0);
						}
						result.put("gc", cnt);
						if ( cnt > 0) {
							cnt = 0;
							byte[] JVM_GC_OLD_TIME = "\"JVM_GC_OLD_TIME\":[[".getBytes();
							i0 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, JVM_GC_OLD_TIME, 0, JVM_GC_OLD_TIME.length, 60);
							// Returning here leaves gc set but no gct.
							if ( i0 < 0) return;
							i0 += JVM_GC_OLD_TIME.length;
							i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0+3);
							while ( i0 < i1 && i0 > 2 ) {
								int i2 = indexOf(responseBytes, 0, responseBytes.length, comma, 0, comma.length, i1);
								float f = Float.valueOf(new String(responseBytes, i2+1, i1-i2-1).trim());
								if ( f > 0) {
									// cnt is an int, so each addition truncates: adding 1.7 twice
									// to 0 gives 1, then 2.
									cnt += f;
								}
								if (responseBytes[i1+1] == ']') {
									break;
								}
								i0 = i1 + 4;
								i1 = ByteFileUtil.indexOf(responseBytes, 0, responseBytes.length, arrayEnd, 0, arrayEnd.length, i0);
							}
							result.put("gct", cnt);
						}

					}
				} catch (Exception ex) {
					log.error("", ex);
				} finally {
					try {
						cyclicBarrier.await();
					} catch (Exception e) {
					}
				}
			}
		};
		t.start();

	}
	public String normalizeUrl(String  url) {
		int pos = url.indexOf("/", 9);
		if ( pos > 0  ) {
			url = url.substring(0, pos+1);
		} else {
			url += "/";
		}
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			url = "http://" + url;
		}

		return url; 
	}
	/**
	 * Builds the query getAgentStat/<cmd> from the config, with agentId, from, to and a sampleRate
	 * of 1, and returns the bytes HttpClientHelper fetches for it.
	 */
	public byte[] fetch(String url, String cmd) throws Exception {
		return HttpClientHelper.fetch(url
				+ "getAgentStat/" + cmd + "?agentId=" + config.getValue()
				+ "&from=" + config.getMax() + "&to=" + config.getAction()
				+ "&sampleRate=" + 1, null,
				5 * 60 * 1000);
	}

	// Searches backwards from fromIndex for the last occurrence of target in source; -1 if none.
	public static int indexOf( byte[] source, int sourceOffset, int sourceCount, byte[] target, int targetOffset, int targetCount, int fromIndex ) {

		try {
	        // rightIndex is the last position where target still fits; a larger fromIndex is
	        // clamped to it.
	        int rightIndex = sourceCount - targetCount ;
	        if ( fromIndex < 0 ) {
	            return -1;
	        }
	        if ( fromIndex > rightIndex ) {
	            fromIndex = rightIndex;
	        }
	
	        // An empty target matches at fromIndex.
	        if ( targetCount == 0 ) {
	            return fromIndex;
	        }
	
	        int strLastIndex = targetOffset + targetCount - 1;
	        byte strLastChar = target[ strLastIndex ];
	        int min = sourceOffset + targetCount - 1;
	        // i starts at the byte where a match beginning at fromIndex would end, then scans back
	        // for target's last byte.
	        int    i = min + fromIndex;
	
	    startSearchForLastChar:
	        while ( true ) {
	            while ( i >= min && source[ i ] != strLastChar ) {
	                i--;
	            }
	            if ( i < min ) {
	                return -1;
	            }
	            int j = i - 1;
	            // After the last byte matches, the other bytes are compared backwards, and a
	            // mismatch moves i back one to scan again; start is one before the match's first
	            // byte.
	            int start = j - ( targetCount - 1 );
	            int k = strLastIndex - 1;
	
	        startSearchForMatch:
	            while ( j > start ) {
	                if ( source[ j-- ] != target[ k-- ]) {
	                    i--;
	                    continue startSearchForLastChar;
	                }
	            }
	            // Searching "," in "a,b]" from 3 finds it at i = 1, so start is 0 and the result
	            // is 1.
	            return start - sourceOffset + 1;
	        }
		} catch (Exception ex) {}
		return -1;
	}
}
