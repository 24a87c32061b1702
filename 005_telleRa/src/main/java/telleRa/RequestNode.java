/*
 * Tree node whose user object is a display string shortened from a URL or path. It also carries
 * request, response and paging fields, which start at defaults such as -1, 0 or null. setUrl
 * strips the scheme and host from http and coap addresses, setDisplayName picks a length of 30 or
 * 15, and shorten cuts long paths down to their last segments.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class RequestNode extends DefaultMutableTreeNode {
	public static final long serialVersionUID = -2410040781001112455L;
	public LogHolders task = null;
	public int type;
	public int code = -1;
	public long contentLength = 0;
	public String method = null;
	public long startTime = 0;
	public String contentType = null;
	public String charset = null;
	public String referer = null;
	public long responseTime = 0;
	public String errorMessage = null;
	public int statusCode = 0;
	public int depth = 0;
	public ArrayList<SslOption> items = new ArrayList<SslOption>();
	public int retryCount = 0;
	public int pageIndex = -1;
	public int maxPage = -1;
	public int totalPages = -1;
	public int pageCount = 0;
	public boolean expanded = false;

	public String title = null;	

	public RequestNode() {
			
	}
	
	/**
	 * A null password throws NullPointerException at setUrl's first startsWith. task is stored
	 * afterwards, which is harmless because setUrl does not read it.
	 */
	public RequestNode(LogHolders task) {
		setUrl(task._first.password);
		this.task = task;
	}

	public void setUrl(String url) {
		if (!url.startsWith("http") && !url.startsWith("coap"))
			setDisplayName(url, false);
		else {
			int pos = url.indexOf("/", 9);
			if (pos<0) {
				super.setUserObject("/");
			} else {
				url = url.substring(pos);
				setDisplayName(url, false);
			}
		}
	}

	public void setDisplayName(String name, boolean mainFrameTree) {
		int len = 30;
		if (mainFrameTree)
			len = 15;
		name = shorten(name, len);
		super.setUserObject(name);
	}

	/**
	 * shorten URL to show on tree
	 * 
	 * @param url
	 * @param len
	 * @return shortened url
	 */
	public String shorten(String url, int len) {
		int minLen = 50;
		if (len > 0)
			minLen = len;
		if (url.startsWith("/") || url.startsWith("http") || url.startsWith("coap")) { // url
			if (url.length() > minLen) {
				int pos = -1;
				int lastPos = -1;
				if (url.indexOf("?") > 0) {
					pos = url.lastIndexOf("/", url.indexOf("?"));
					lastPos = pos;
					// walk back to the earliest '/' whose tail is still shorter than minLen
					while (url.length() - pos < minLen) {
						lastPos = pos;
						pos = url.lastIndexOf("/", pos - 2);
						if (pos < 0)
							break;
					}
					if (lastPos >= 0) {
						url = url.substring(lastPos);
						if (url.length() > minLen) {
							// Keeps minLen - 2 characters plus '..', exactly minLen in all.
							url = url.substring(0, minLen - 2) + "..";
						}
					}
				} else {
					// With minLen 10, /aaaa/bbbb/cccc (length 15) starts at pos 10. Since 15 - 10
					// < 10, the next search finds 5; 15 - 5 is not below 10, so lastPos stays 10
					// and the result is /cccc. This branch never truncates, so a long last segment
					// can stay longer than minLen.
					pos = url.lastIndexOf("/");
					lastPos = pos;
					while (url.length() - pos < minLen) {
						lastPos = pos;
						pos = url.lastIndexOf("/", pos - 2);
						if (pos < 0)
							break;
					}
					if (lastPos > 0) {
						url = url.substring(lastPos);
					}
				}

				// Only a len of 24 reaches this extra cap: a result over 34 characters keeps 32
				// plus '..'. setDisplayName passes only 30 or 15.
				if (len == 24) {
					if (url.length() > minLen + 10) {
						url = url.substring(0, minLen + 8) + "..";
					}
				}

			}

		}
		return url;
	}

}
