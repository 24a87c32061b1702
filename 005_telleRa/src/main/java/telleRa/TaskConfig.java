/*
 * Holds one task's connection, request and run-state settings as public mutable fields with
 * defaults; it has no methods, so callers read and write the fields directly.
 */
package telleRa;

import java.util.ArrayList;

public class TaskConfig {
	public String host = "";
	public String proxyHost = null;
	public String username = "";
	public String port = "80";
	public boolean useProxy = false;
	public String password = "";
	public String authToken = "";
	/**
	 * headers, body, referer, contentType and several name fields start null, so readers must
	 * handle null, unlike the string fields that start empty.
	 */
	public ArrayList<String[]> headers = null;
	public String referer = null;
	public String httpVersion = "1";
	public boolean keepAlive = false;
    public boolean followRedirects = false;
    public boolean verifyCert = false;
    public boolean gzip = false;
    public boolean chunked = false;
    public String encoding = "";
    public String contentType = null;
    public boolean compressed = false;
    public byte[] body = null;
    public int bodyOffset = 0;
    /**
     * retryCount (default 2) and maxRetries (default 3) are separate fields.
     */
    public int retryCount = 2;
    public float weight = -1;
    public int delay = 0;
    public boolean enabled = true;
    public int maxRetries = 3;
    public int timeoutMs = 100;
    public String tag = "";
    public String scriptName = null;
    public long startTime = 0;
    public String label = null;
    public int index = -1;
    public boolean active = false;
    public int threadCount = 0;
    public int failCount = 0;
    public String rawName = null;
    public String rawValue = null;
    public int sequence = -1;
    public int counter = 0;
    public boolean ready = false;
    public boolean inited = false;
    public int lastIndex = -1;
    public int hits = 0;
    public String name = null;
    public String title = null;
    public String note = null;
}
