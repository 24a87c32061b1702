/*
 * Serves HTTP requests that proxy a remote monitoring web server. Each public handler takes the
 * parsed request parameters as a map and writes a complete raw HTTP response, headers included, to
 * the client stream. Server addresses are cut down to scheme, host and port by baseUrl before a
 * path is appended, and fetched bodies are passed on unchanged through HttpClientHelper.
 * saveResult keeps the last address on disk, both per test case and globally, and text reads it
 * back in the same order. Handlers log every exception and turn it into a plain-text 500 response
 * through sendError.
 */
package telleRa;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PinpointHandlers {

	public static final Logger LOG = Logger.getLogger(PinpointHandlers.class);
	
	/**
	 * When save is "1", the address is stored as given, before baseUrl trims its path. An empty
	 * reply body is reported as an error rather than sent as empty JSON.
	 */
	public static void applications(HashMap<String,String> map,OutputStream out)
	{
		try{
			String url = map.get("url");
			if(url == null || url.length() == 0){
				sendError(out,"url is null");
				return;
			}
			if("1".equals(map.get("save")))
				saveResult(map,url);
			url = baseUrl(url) + "applications.pinpoint"; 
			byte[] data = HttpClientHelper.fetch(url, null,10000);
			if(data == null || data.length == 0){
				sendError(out,"no applications");
				return;
			}
			
			HttpClientHelper.writeResponse(data,out,false,"application/json");
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}

	/**
	 * Every parameter except application and url is required: a missing key makes trim throw, and
	 * the catch turns that into a 500 response. min and max are scaled by 1000 and truncated, so
	 * min=0.25 becomes index 250. The address is always saved, and the collected result is written
	 * with the third writeResponse argument set to true, unlike the other handlers.
	 */
	public static void scatter(HashMap<String,String> map,OutputStream out)
	{
		try{
			ThresholdRule pi = new ThresholdRule();
			pi.setName(baseUrl(map.get("server").trim()));
			pi.setMax(Long.valueOf(map.get("from").trim()));
			pi.setAction(Long.valueOf(map.get("to").trim()));
			pi.setIndex((int)(Float.valueOf(map.get("min").trim()) * 1000));
			pi.setLevel((int)(Float.valueOf(map.get("max").trim()) * 1000));
			pi.setLimit(Integer.valueOf(map.get("limit").trim()));
			pi.setMode(Integer.valueOf(map.get("success").trim()));
			saveResult(map,pi.getName());
			String application = map.get("application");
			// A blank application, or "all" in any case, leaves the rule's value unset.
			if(application != null && application.trim().length() > 0 && !application.equalsIgnoreCase("all"))
				pi.setValue(application.trim());
			String agent = map.get("url");
			if(agent != null && agent.trim().length() > 0)
				pi.setMin(agent.trim());
			
			ScatterDataCollector pm = new ScatterDataCollector(pi);
			
			HttpClientHelper.writeResponse(pm.collect(),out,true,"application/json");
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}
	
	/**
	 * Builds the page by placing values between two template files. The escaped url lands in a
	 * quoted attribute opened at the end of ppfirst.html. The code then closes that quote and
	 * opens a height value, which pplast.html has to close. The whole page is built in memory
	 * first, so a missing template sends only the error response.
	 */
	public static void embed(HashMap<String,String> map,OutputStream out)
	{
		try{
			String url = map.get("url").trim();
			if(url == null || url.length() == 0) {
				sendError(out,"url is null");
				return;
			}
						
			ByteArrayOutputStream os = new ByteArrayOutputStream(); 
			os.write(ByteFileUtil.getDataFromFile("pinpoint/ppfirst.html", 0));
			os.write(escapeAttr(url).getBytes());
			// A missing height becomes the text "null" from escapeAttr, giving height="nullpx".
			os.write(("\" height=\"" + escapeAttr(map.get("height"))+ "px").getBytes());
			os.write(ByteFileUtil.getDataFromFile("pinpoint/pplast.html", 0));
			
			HttpClientHelper.writeResponse(os.toByteArray(),out,false,"text/html");
			os.close();			
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}
	
	public static void agents(HashMap<String,String> map,OutputStream out)
	{
		try{
			String url = map.get("url").trim();
			if(url == null || url.length() == 0) {
				sendError(out,"url is null");
				return;
			}
		
			url = baseUrl(url);
			// application, from and to are appended exactly as received; a missing one appears as
			// the text null.
			url += "getAgentList.pinpoint?application="+map.get("application")+"&from="+map.get("from")+"&to="+map.get("to");
			byte[] data = HttpClientHelper.fetch(url, null,60000);
			if(data == null || data.length <= 0) {
				sendError(out,"not found!");
				return;
			}
			
			HttpClientHelper.writeResponse(data,out,false,"application/json");		
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}
	
	/**
	 * Does nothing unless both testcase and url are non-empty. The per-test-case copy is written
	 * only when its resolved path stays under workspace/ResultData. The shared
	 * workspace/pinpoint/pinpoint.txt is always overwritten, so it holds the latest address from
	 * any test case. Errors are only logged, so the calling handler carries on after a failed
	 * save.
	 */
	public static void saveResult(HashMap<String,String> map,String url)
	{
		try{
			String testcase = map.get("testcase");
			if(testcase == null || testcase.length() == 0 || url == null || url.length() == 0) return;
			if(isInResultData(testcase))
				ByteFileUtil.writeFile("workspace/ResultData/" + testcase + "/pinpoint.txt", url.getBytes());
			ByteFileUtil.writeFile("workspace/pinpoint/pinpoint.txt", url.getBytes());
		}catch(Exception e){
			LOG.error("",e);
		}
	}
	
	/**
	 * Reads back what saveResult stored. It uses the test case's own file when that path resolves
	 * under ResultData and exists, then the shared file, and otherwise sends an empty text/plain
	 * body.
	 */
	public static void text(HashMap<String,String> map,OutputStream out)
	{
		try{
			String testcase = map.get("testcase");
			File f = new File("workspace/ResultData/" + testcase + "/pinpoint.txt");
			if(isInResultData(testcase) && f.exists()){
				HttpClientHelper.writeResponse(ByteFileUtil.getDataFromFile(f.getAbsolutePath(), 0),out,false,"text/plain");
			}else{
				f = new File("workspace/pinpoint/pinpoint.txt");
				if(f.exists()) {
					HttpClientHelper.writeResponse(ByteFileUtil.getDataFromFile(f.getAbsolutePath(), 0), out, false, "text/plain");
				}else {
					HttpClientHelper.writeResponse("".getBytes(), out, false, "text/plain");
				}
			}
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}
	
	/**
	 * application may list several names separated by commas. Each name is collected in turn with
	 * the same rule object, whose value is overwritten per name, and only non-empty results are
	 * added with the name as key. If none produced data the JSON is "{}", of length 2, and an
	 * empty body is sent instead.
	 */
	public static void byApplication(HashMap<String,String> map,OutputStream out)
	{
		try{
			ThresholdRule pi = new ThresholdRule();
			pi.setName(baseUrl(map.get("server").trim()));
			pi.setMax(Long.valueOf(map.get("from").trim()));
			pi.setAction(Long.valueOf(map.get("to").trim()));
			String application = map.get("application");
			if(application != null && application.trim().length() > 0 && !application.equalsIgnoreCase("all"))
				pi.setValue(application.trim());
			
			JSONObject jsonObj = new JSONObject();
			
			String ip = pi.getValue();
			
			StringTokenizer st = new StringTokenizer(ip,",");
			while(st.hasMoreTokens()){				
				String data = st.nextToken();
				pi.setValue(data);
				ChartCollector pm = new ChartCollector(pi);
				pm.collect();
				if(pm.result.isEmpty())continue;
				jsonObj.put(data, pm.result);			
			}		
			String data = jsonObj.toJSONString();
			if(data.length() <= 2){
				data = "";
			}
			HttpClientHelper.writeResponse(data.getBytes(),out,false,"application/json");
		}catch(Exception e){
			LOG.error("",e);
			sendError(out,e.getMessage());
		}
	}
	
	public static String baseUrl(String url)
	{
		if(!url.startsWith("http")) url = "http://" + url;
		int pos = url.indexOf("/",9);
		if(pos < 0) return url + "/";
		return url.substring(0,pos + 1);
	}
	
	// tells whether the result file of a test case lies inside workspace/ResultData
	private static boolean isInResultData(String testcase) throws IOException
	{
		// Canonical paths resolve "..", so a test case such as "../x" lands outside base and the
		// check fails.
		File base = new File("workspace/ResultData").getCanonicalFile();
		File f = new File(base, testcase + "/pinpoint.txt").getCanonicalFile();
		return f.toPath().startsWith(base.toPath());
	}
	
	// escapes a value written into an HTML attribute
	private static String escapeAttr(String value)
	{
		if(value == null) return "null";
		// & is replaced first so the entities added by the later replacements are not escaped
		// twice.
		return value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
	}
	
    /**
     * Writes the whole response itself, status line and headers included, with Connection: close.
     * A null message sends an empty body with Content-Length 0. Write failures are only logged.
     */
    public static void sendError(OutputStream out,String msg){
    	try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("HTTP/1.1 500 OK\r\n");
    		sb.append("Server: Apache-Coyote/1.1\r\n");
    		sb.append("Content-Type: text/plain");
    		sb.append("\r\n");
    		sb.append("Cache-Control: no-cache\r\n");
    		sb.append("Connection: close\r\n");
    		sb.append("Content-Length: ").append(msg == null ? 0 : msg.length());
    		sb.append("\r\n\r\n");

       		out.write(sb.toString().getBytes());
       		
       		if(msg != null) out.write(msg.getBytes());
    	}catch(Exception e){
    		LOG.error("",e);
    	}   		
    }

}
