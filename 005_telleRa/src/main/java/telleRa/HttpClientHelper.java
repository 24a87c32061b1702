/*
 * Performs a blocking HTTP GET that returns the whole response body as bytes, and writes a fixed
 * HTTP/1.1 200 response, with an optional JSON array wrapper, straight onto a raw output stream.
 * Once the connection is open, fetch handles every failure itself: it logs the error and returns
 * null, so callers test for null instead of catching. writeResponse computes Content-Length
 * itself, so the bytes it writes must match that header exactly.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 功能：http请求客户端辅助类
 */
public class HttpClientHelper {
	public static Logger logger = Logger.getLogger(HttpClientHelper.class);

	/**
	 * timeout is passed only to setReadTimeout, in milliseconds, so it bounds each read but not
	 * the connect step. An invalid URL or a failing openConnection throws to the caller, because
	 * both happen before the try block.
	 */
	public static byte[] fetch(String urlStr,String referrer, int timeout) throws Exception
	{
		byte[] content = null;
		if(logger.isInfoEnabled())
			logger.info("url=" + urlStr);
		URL url = new URL(urlStr);
	    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	    urlConn.setDoOutput(false);
	    urlConn.setRequestMethod("GET");
	    urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
	    urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
	    urlConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9");
	    urlConn.setRequestProperty("Pragma", "no-cache");
	    urlConn.setReadTimeout(timeout);
	    InputStream input = null;
	    try
	    {
	    	// Any status below 300 is accepted. A 3xx or higher status throws into the catch
	    	// block, which logs it and yields null.
	    	int rc = urlConn.getResponseCode();
	    	if(rc<300)
	    	{
	   	    	input = urlConn.getInputStream();
	   	    	int byteCount = urlConn.getContentLength(); 
	   	    	input = urlConn.getInputStream();
	   	    	// getContentLength returns -1 when the server sends no length, for example with a
	   	    	// chunked response, so the body is gathered in a growing buffer until end of
	   	    	// stream.
	   	    	if(byteCount<0)
	   	    	{
		   	    	ByteArrayOutputStream bao = new ByteArrayOutputStream(2048);        
		   	        byte[] buf = new byte[1024];        
		   	        int num = input.read(buf);        
		   	        while(num != -1) 
		   	        {        
		   	        	bao.write(buf, 0, num);
		 	            num = input.read(buf);        
		   	        }
		   	        content = bao.toByteArray();        
		   	        bao.close();        
	   	    	}
	   	    	else
	   	    	{
		   	    	// With a known length the array is sized exactly and filled in requests of at
		   	    	// most 1024 bytes. For example, byteCount 2500 reads 1024, 1024 and then 452
		   	    	// if each read fills its request. A read may return fewer bytes, so offset and
		   	    	// num advance by bytesRead.
		   	    	content = new byte[byteCount];        
		   	    	byte[] buf = new byte[1024];        
		   	    	int offset = 0;
		   	        int num = byteCount;
		   	        while(num>0) 
		   	        {        
		   	        	int bytesRead = input.read(content, offset, num>buf.length?buf.length:num);
		   	        	///流提前结束
		   	        	if(bytesRead<0)
		   	        		throw new Exception(urlStr+" unexpected end of stream");
		   	        	offset += bytesRead;
		   	        	num -= bytesRead;
		   	        }
	   	    	}
	    	}
	    	else
	    		throw new Exception(urlStr+" Response = "+urlConn.getResponseCode());
	    }
	    catch(Exception e)
	    {	    	
	        // Status errors, read errors and a short stream all end here, and content is reset so
	        // a partly filled array is never returned.
	        logger.error("",e);
	        content = null;
	    }
	    finally
	    {
	    	// The stream is closed and the connection is disconnected on every path. Exceptions
	    	// from either step are ignored so they cannot replace the return value.
	    	if(input!=null)
				try {
					input.close();
				} catch (Exception e1) {
				}
	    	if(urlConn!=null)
				try {
					urlConn.disconnect();
				} catch (Exception e1) {
				}	        	
	    }        
	    return content;   
	}
	
	/**
	 * Content-Length counts the two bracket bytes added when json is true, so a 10-byte body gives
	 * 12. A null body sends length 0 and no brackets, even when json is true. The header bytes use
	 * the platform default charset, and the stream is neither flushed nor closed here.
	 */
	public static void writeResponse(byte[] body, OutputStream output, boolean json, String contentType) throws Exception
	{
		StringBuilder respHeader = new StringBuilder();
		respHeader.append("HTTP/1.1 200 OK\r\n" );
		respHeader.append("Server: Apache-Coyote/1.1\r\n" );
		respHeader.append("Content-Type: ").append(contentType).append("; charset=UTF-8");
		respHeader.append("\r\n");  
		respHeader.append("Cache-Control: no-cache\r\n" );
		respHeader.append("Connection: close\r\n" );
		respHeader.append("Content-Length: ");
		if(body==null)
			respHeader.append("0");
		else
			respHeader.append(String.valueOf(body.length+(json?2:0)));
		respHeader.append("\r\n\r\n");
		
		output.write(respHeader.toString().getBytes());
		if(body!=null)
		{
			if(json)
				output.write("[".getBytes());
			output.write(body);
			if(json)
				output.write("]".getBytes());
		}
	}
	
}
