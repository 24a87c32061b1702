/*
 * Fetches one application's scatter data over HTTP and picks out dots by scanning the raw response
 * bytes for delimiters. It then posts the chosen dots as form parameters to the transaction
 * metadata service. Entries of that second response that pass the name filter are appended to an
 * output buffer shared with other tasks. Each one is counted in the shared ThresholdRule until its
 * limit is reached. run drives the whole path, and its finally block awaits the barrier on every
 * exit, including early returns and exceptions.
 */
package telleRa;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CyclicBarrier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ScatterDataTask implements Runnable {
	
	public static Logger LOG = Logger.getLogger(ScatterDataTask.class);
	
	CyclicBarrier barrier;
	String baseUrl;
	JSONObject application;
	ByteArrayOutputStream output; 
	ThresholdRule context;
	
	
	public ScatterDataTask(CyclicBarrier	barrier,
			String								baseUrl,
			JSONObject							application,
			ByteArrayOutputStream				output, 
			ThresholdRule					context) {
		
		this.barrier 		= barrier;
		this.baseUrl 		= baseUrl;
		this.application 	= application;
		this.output 		= output;
		this.context		= context;
		
		// This runs before run(), which compares each rule value against context.getIndex().
		if(context.getIndex() < ScatterDataCollector.counter) context.setIndex(ScatterDataCollector.counter);
	}


	public void run() {
		try {
			// The window comes from context.getMax() and context.getAction(). The 3600 * 1000 is 3,600,000,
			// the same value post uses as its read timeout in milliseconds.
			byte []data = HttpClientHelper.fetch(baseUrl + "getScatterData.pinpoint?application=" + application.getString("applicationName") +
					"&from=" + context.getMax() + "&to=" + context.getAction() + "&limit=100000&filter=&xGroupUnit=375652&yGroupUnit=43&backwardDirection=true", null, 3600 * 1000);
			if(data == null || data.length == 0) {
				LOG.error(application.getString("applicationName") + " getScatterData result null");
				return;
			}
			
			//get metadata string
			int i = ByteFileUtil.indexOf(data, 0, data.length, "metadata".getBytes(), 0, 8, 4);
			if(i < 0) {
				LOG.error(application.getString("applicationName") + " getScatterData can't find 'metadata'");
				return;
			}
			
			// The metadata text runs from i + 10 through the first } after it, brace included: its
			// length j - i - 9 equals j - (i + 10) + 1.
			int j = ByteFileUtil.indexOf(data, 0, data.length, "}".getBytes(), 0, 1, i + 10);
			String metadata = new String(data, i + 10, j - i - 9);
			// A two-character object such as {} has no keys to look up, so the task stops here.
			if(metadata.length() == 2) return;
			
			JSONObject metadataObject = JSONObject.parseObject(metadata);

			//find start index of "dotList"
			int di = ByteFileUtil.indexOf(data, 0, data.length, "dotList".getBytes(), 0, 7, i + 10);
			if(di < 0) {
				LOG.error(application.getString("applicationName") + " getScatterData can't find 'dotList'");
				return;
			}
			
			int m 			= 0;
			int n 			= 0;
			// k starts 10 bytes past dotList and l is the first ] found from there; each pass
			// treats the bytes from k to l as one dot.
			int k 			= di + 10;		
			int l 			= ByteFileUtil.indexOf(data, 0, data.length, "]".getBytes(), 0, 1, k);
			
			byte []koma		= ",".getBytes();
			
			// A ] found right at k means the dot list holds nothing.
			if(k == l) return;
			
			StringBuilder data1 		= new StringBuilder();
			data1.append("ApplicationName=").append(application.getString("applicationName"));
			
			int tpm = 0;
			
			while(l > 0) {
				
				// Field positions in one dot: time from k up to the first comma m, rule between m
				// and n, metadata key between n and e, a value between e and el, and, when
				// filtering, a flag between el and f.
				m = ByteFileUtil.indexOf(data, 0, data.length, koma, 0, 1, k);
				
				// A first comma beyond this dot's ] means the dot lacks a rule field, which ends
				// the scan.
				if(m > l) break;
				
				n = ByteFileUtil.indexOf(data, 0, data.length, koma, 0, 1, m + 1);
				
				// The rule field must be an integer; other text throws NumberFormatException,
				// which the outer catch logs.
				int rule = Integer.valueOf(new String(data, m + 1, n - m - 1).trim());
				
				// The range is inclusive: with getIndex() 100 and getLevel() 500, rules 100 and
				// 500 are kept and 501 is skipped.
				if(rule >= context.getIndex() && rule <= context.getLevel()) {
					
					int e = ByteFileUtil.indexOf(data, 0, data.length, koma, 0, 1, n + 1);
					
					int el = ByteFileUtil.indexOf(data, 0, data.length, koma, 0, 1, e + 1);
				
					boolean exclude = false;
					
					// Mode 0 keeps every dot, mode 1 keeps only a flag of exactly 1, mode 2 only a
					// flag of exactly 0, and any higher mode excludes every dot.
					if(context.getMode() > 0) {
						//keep the dot only if its flag field fits the filter mode
						int f = ByteFileUtil.indexOf(data, 0, data.length, koma, 0, 1, el + 1);
						String tt = new String(data, el + 1, f - el - 1);
						
						if(!(tt.equals("1") && context.getMode() == 1) && !(context.getMode() == 2 && tt.equals("0"))) {
							exclude = true;
						}
					}
					
					if(!exclude) {

						// The key field names an array in the metadata object; a dot whose key is
						// absent is dropped and does not advance tpm.
						JSONArray appMetadata = metadataObject.getJSONArray(new String(data, n + 1, (e - n - 1)).trim());
						if(appMetadata != null) {
							data1.append("&I").append(tpm).append("=").append(appMetadata.get(1)).append("^")
							.append(appMetadata.get(appMetadata.size() - 1)).append("^");

							data1.append(new String(data, e + 1, el - e - 1).trim());
							
							//time
							String tm = new String(data, k, (m - k)).trim();
							if(tm.startsWith("[") ) tm = tm.substring(1);
							// The time field is added to context.getMax(): a field of 1500 with
							// getMax() 1000000 gives 1001500.
							data1.append("&T").append(tpm).append("=").append(Long.valueOf(tm) + context.getMax());
		
							data1.append("&R").append(tpm).append("=").append(rule);
							
							tpm++;
						}
					}
				}

				// A second ] right after this dot's ] closes the whole list; otherwise k = l + 3
				// skips this ] and the next two bytes to reach the next dot.
				if(data[l + 1] == ']') break;
				
				k = l + 3;
				l = ByteFileUtil.indexOf(data, 0, data.length, "]".getBytes(), 0, 1, k);
			}
			
			// If other tasks have already filled the shared limit, the metadata request is never
			// sent.
			if(context.getCount() == context.getLimit())
				return;
			
			sendMetadata(data1.toString());
			
		} catch (Exception e) {
			LOG.error(application.getString("applicationName"), e);
		}
		finally {
			try {
				barrier.await();
			} catch (Exception e) {
				LOG.error("", e);
			}
		}
	}
	
	/**
	 * Reads the first array in the response and appends each {…} entry that passes the
	 * context.getMin() pattern to output, separated by commas.
	 */
	public void sendMetadata(String params) throws Exception {
		byte []data = post(baseUrl + "transactionmetadata.pinpoint", params);
		if(data == null || data.length == 0) {
			LOG.error(application.getString("applicationName") + " transactionmetadata result null");
			return;
		}
		
		int m 		= -1;
		int n 		= 0;
		int k 		= 10;		
		
		byte []left 	= "[".getBytes();
		byte []right   	= "}".getBytes();
		byte []ttt		= "\"".getBytes();
		
		// k is the first [ found from offset 10. Each entry is copied from k + 1 through the next
		// }, so the first copy starts just after the [ and later ones start one byte past the byte
		// after the previous }.
		k = ByteFileUtil.indexOf(data, 0, data.length, left, 0, 1, k);
		
		boolean include	= true;
		// The name filter comes from context.getMin(): null keeps every entry, and a leading !
		// inverts the match, so !order keeps entries whose name has no match for order.
		String ss = context.getMin();
		boolean exclude = false;
		if(ss != null) {
			if(ss.startsWith("!")) {
				exclude = true;
				ss = ss.substring(1);
			}
		}
		
		while(k > 0) {
			m = ByteFileUtil.indexOf(data, 0, data.length, right, 0, 1, k + 51);
			
			boolean istrace 	= true;
			
			// With a filter set, an entry without applicationKey inside it is dropped even in !
			// mode, because istrace stays false.
			if(ss != null) {
				istrace = false;
				int ts = ByteFileUtil.indexOf(data, 0, m + 1, ScatterDataCollector.applicationKey, 0, ScatterDataCollector.applicationKey.length, k + 1);
				if(ts > 0) {
					n = ByteFileUtil.indexOf(data, 0, m + 1, ttt, 0, 1, ts + ScatterDataCollector.applicationKey.length + 1);
				
					// The name runs from the end of the key up to the next double quote.
					String x = new String(data, ts + ScatterDataCollector.applicationKey.length, n - ts - ScatterDataCollector.applicationKey.length);
					
					istrace = matches(x, ss);
					
					if(exclude) {
						istrace = !istrace;
					}
				}
			}
			
			if(istrace) {
				// A comma goes before every entry except the first, keeping output a comma-joined
				// list. The tasks share output and context, so each entry is written and counted
				// whole, and none once another task has taken the last.
				synchronized(output) {
					// The first check stops this task when another task reached the limit first,
					// and the second stops it right after its own write reaches the limit. Either
					// break leaves the while loop, not only the lock.
					if(context.getCount() == context.getLimit()) break;
					if(output.size() > 0) output.write(',');
					output.write(data, k + 1, m - k);
					
					context.incrementCount();
					
					if(context.getCount() == context.getLimit()) break;
				}
			}
			
			// A ] right after the closing } ends the array.
			if(data[m + 1] == ']') break;

			k = m + 1;
		}
	}
	
    public boolean matches(String original, String regex){ 
    	
    	if(original == null) return false;
    	
        // The pattern is compiled on every call and find() accepts a match anywhere, so
        // matches("order-service", "order") is true. A malformed pattern throws
        // PatternSyntaxException.
        Pattern pattern= Pattern.compile(regex);
        Matcher matcher = pattern.matcher(original);
        
        if(matcher.find()){
            return true;
        };
        return false;
    } 
	
	/**
	 * 执行HTTP POST请求。
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return 响应内容
	 */
	public byte[] post(String url, String params) throws Exception {
		if(LOG.isInfoEnabled()) LOG.info("url=" + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		byte []data = params.getBytes("utf-8");
		
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Accept-Charset", "utf-8");
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
		connection.setRequestProperty("Content-Length", String.valueOf(data.length));
		connection.setConnectTimeout(10000);
		// Connecting may take at most 10 seconds, reading up to 3,600,000 ms.
		connection.setReadTimeout(3600 * 1000);
		
		OutputStream out = null;
		InputStream in 	= null;
		try {
			out = connection.getOutputStream();
			out.write(data);
			out.flush();
			// Status 300 or above throws here, and the catch below logs it and returns null, so
			// callers get null for any failure.
			if (connection.getResponseCode() >= 300) {
				throw new Exception(url + " Response = " + connection.getResponseCode());
			}

			in = connection.getInputStream();
			
			int len = connection.getContentLength();
			in = connection.getInputStream();
			// A negative content length means the size is unknown, so the body is read in
			// 1024-byte chunks until end of stream. Otherwise exactly len bytes are read, at most
			// 1024 per call.
			if (len < 0) {
				ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(2048);
				byte[] bytes = new byte[1024];
				int size = in.read(bytes);
				while (size != -1) {
					bufferStream.write(bytes, 0, size);
					size = in.read(bytes);
				}
				
				byte[] result = bufferStream.toByteArray();
				bufferStream.close();
				
				return result;
			}
			else {
				byte []result = new byte[len];
				int offset = 0;
				while(len > 0) {
					int a = in.read(result, offset, len > 1024 ? 1024 : len);
					offset += a;
					len -= a;
				}
				
				return result;
			}
		} catch (Exception e) {
			LOG.error("", e);
			return null;
		} finally {
			// Each close is wrapped on its own, so a failure in one still lets the later ones run,
			// and the connection is disconnected last.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			
			if (connection != null) {
				try {
					connection.disconnect();
				} 
				catch (Exception e) {
				}
			}
		}
	}
}
