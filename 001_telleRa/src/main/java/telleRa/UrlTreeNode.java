/*
 * Tree node that carries request fields such as code, timing, size, host, path and query, and
 * shows a shortened URL or path as its user object. setLabel(String) removes the scheme and host
 * from http and coap URLs. setLabel(String, boolean) then picks a length limit, and abbreviate
 * shortens the text to a tail of the path cut at '/' boundaries.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class UrlTreeNode extends DefaultMutableTreeNode
{
    public static final long serialVersionUID = -2410040781001112455L;

	public llIIlIIIlllIIIIl source = null;
	public int depth;
	public int code = -1;
	public long elapsed = 0; 
	public String method = null;
	public long size = 0;
	public String host = null;
	public String path = null;
	public String query = null;
	public long startTime = 0;
	public String error = null;
	
	public int count = 0;
    public int total = 0;
	public ArrayList<lIlllIIIlllIIIIl> children = new ArrayList<lIlllIIIlllIIIIl>();
	
	public int level = 0;
	public int minCode = -1;
	public int maxCode = -1;
	public int lastCode = -1;
	
	public int index = 0;
	public boolean expanded = false;
	
	public String label = null;

	
	public UrlTreeNode() {
	    
	}
	
	public UrlTreeNode(llIIlIIIlllIIIIl source) {
		setLabel(source._$2._$40);
		this.source = source;
	}
	
	public void setLabel(String str) {	
		if (str.startsWith("http") || str.startsWith("coap")) {
			int idx = str.indexOf("/", 9);
			if (idx < 0) {
				super.setUserObject("/");
			} else {				
				setLabel(str.substring(idx), false);
			}
		} else {
			setLabel(str, false);
		}
	}
	
	public void setLabel(String str, boolean full) {
		int maxLabel = 30;
		
		// A full label is capped at 15 characters; otherwise the cap is 30.
		if (full) {
			maxLabel = 15;
		}
		
		super.setUserObject(abbreviate(str, maxLabel));
	}
	
	public String abbreviate(String str, int maxLabel) {
		int maxLen = 50;
		
		// The default of 50 is used only when maxLabel is zero or negative.
		if (maxLabel > 0) {
			maxLen = maxLabel;
		}
		
		// Text that starts with none of '/', "http" or "coap" is returned unchanged, whatever its
		// length.
		if (!str.startsWith("/") && !str.startsWith("http") && !str.startsWith("coap")) {
			return str;
		} else {
			if (str.length() > maxLen) {				
				String result = str;
				
				// keep the tail of the path, cut at a '/' boundary
				int i = str.indexOf("?");
				// With a query, the walk starts at the last '/' before '?' and keeps the longest
				// '/'-started tail under maxLen; if that tail is still too long, it is cut to
				// maxLen - 2 characters plus "..".
				if (i > 0) {
					int idx = str.lastIndexOf("/", i);
					int prev = idx;
					
					while (str.length() - idx < maxLen) {
						prev = idx;
						idx = str.lastIndexOf("/", idx-2);
						
						if (idx < 0) {
							break;
						}
					}
					
					if (prev >= 0) {
						result = str.substring(prev);
						if (result.length() > maxLen) {
							result = result.substring(0, maxLen - 2) + "..";
						}
					}
				} else {
					// Example with maxLen 10 and "/abcdefgh/ijk/lm" (length 16): idx goes 13, 9,
					// 0, and the loop stops at 0 because 16 - 0 is not below 10, leaving prev 9
					// and the result "/ijk/lm".
					int idx = str.lastIndexOf("/");
					int prev = idx;
					
					while (str.length() - idx < maxLen) {
						prev = idx;
						idx = str.lastIndexOf("/", idx-2);
						
						if (idx < 0) {
							break;
						}
					}
					
					if (prev > 0) {
						result = str.substring(prev); 
					}
				}
				
				// Only for a limit of 24 is an over-long result cut to 32 characters plus "..",
				// once it exceeds 34.
				if (maxLabel == 24 && result.length() > maxLen + 10) {
					 return result.substring(0, maxLen + 8) + "..";
				}

				return result;
			} else {
				return str;
			}
		}
	}

}
