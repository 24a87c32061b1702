/*
 * Mutable per-request record: status code "200", status filter "20", numeric fields at zero, all
 * flags false, and method, host, content type, headers, task description and remark null until
 * set.
 */
package telleRa;

import java.util.ArrayList;

public class RequestInfo {
	public String url = "";
	public String statusCode = "200";
	public String statusFilter = "20";
	public String method = null;
	public boolean https = false;
	public String contentType = null;
	public boolean keepAlive = false;
	public String host = null;
	public boolean websocket = false;
	public boolean ignored = false;
	public boolean filtered = false;
	public boolean failed = false;
	public boolean finished = false;
	public ArrayList<String> headers = null;
	public int httpType = 0; 
	public String taskDes = null;
	public long totalTime = 0;
	public int retryCount = 0;
	public String remark = null;
	public boolean selected = false;
}
