/*
 * Holds HTTP header names, separators and MIME types as byte arrays for matching against raw
 * request and response bytes, plus String copies of the cookie names, extension lookup tables and
 * regex sources. Every field is public, static and mutable, so all callers share one copy. Java
 * runs static field initializers and the static block in textual order, so the byte pieces the
 * block joins into filterPattern are already set when it runs; moving those fields below the block
 * would leave them null there.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class HttpPatterns
{
	/**
	 * These three header names carry no colon, while locationName, contentTypeName and
	 * proxyConnectionName include one, so a match against these must check the colon separately.
	 */
	public static byte[] contentLengthName = new byte[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'L', 'e', 'n', 'g', 't', 'h' };
	public static byte[] transferEncodingName = new byte[] { 'T', 'r', 'a', 'n', 's', 'f', 'e', 'r', '-', 'E', 'n', 'c', 'o', 'd', 'i', 'n', 'g' };
	public static byte[] contentEncodingName = new byte[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'E', 'n', 'c', 'o', 'd', 'i', 'n', 'g' };
	public static byte[] locationName = new byte[] { 'L', 'o', 'c', 'a', 't', 'i', 'o', 'n', ':' };
	public static byte[] crlfBytes = new byte[] { '\r', '\n' };
	/**
	 * The blank line ending a header block: the CRLF closing the last header followed by the CRLF
	 * of an empty line.
	 */
	public static byte[] headerEndBytes = new byte[] { '\r', '\n', '\r', '\n' };
	/**
	 * CRLF closing a chunk's data followed by a zero size line, which starts the last chunk in
	 * chunked transfer coding.
	 */
	public static byte[] chunkedEndBytes = new byte[] { '\r', '\n', '0', '\r', '\n' };
	public static byte[] spaceBytes = new byte[] { ' ' };
	public static byte[] hostName = new byte[] { 'H', 'o', 's', 't' };
	public static byte[] httpVersionPrefix = new byte[] { 'H', 'T', 'T', 'P', '/' };
	public static byte[] contentTypeName = new byte[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'T', 'y', 'p', 'e', ':' };
	public static byte[] htmlMimeType = new byte[] { 't', 'e', 'x', 't', '/', 'h', 't', 'm', 'l' };
	public static byte[] cssMimeType = new byte[] { 't', 'e', 'x', 't', '/', 'c', 's', 's' };
	public static byte[] plainMimeType = new byte[] { 't', 'e', 'x', 't', '/', 'p', 'l', 'a', 'i', 'n' };
	public static byte[] proxyConnectionName = new byte[] { 'P', 'r', 'o', 'x', 'y', '-', 'C', 'o', 'n', 'n', 'e', 'c', 't', 'i', 'o', 'n', ':' };
	public static byte[] connectionCloseHeader = new byte[] { 'C', 'o', 'n', 'n', 'e', 'c', 't', 'i', 'o', 'n', ':', ' ', 'c', 'l', 'o', 's', 'e' };
	public static byte[] cookieHeaderBytes = new byte[]
	{
		'C', 'o', 'o', 'k', 'i', 'e', ':'
	};
	public static String cookieHeader = new String(HttpPatterns.cookieHeaderBytes);
	public static byte[] setCookieHeaderBytes = new byte[]
	{
		'S', 'e', 't', '-', 'C', 'o', 'o', 'k', 'i', 'e', ':'
	};
	public static String setCookieHeader = new String(HttpPatterns.setCookieHeaderBytes);
	public static byte[] cookieAttributeBytes = new byte[]
	{
		'c', 'o', 'm', 'm', 'e', 'n', 't', ',', 'd', 'o', 'm', 'a', 'i', 'n', ',', 'm', 'a', 'x', '-', 'a', 'g', 'e', ',', 'e', 'x', 'p', 'i', 'r', 'e', 's', ',', 'p', 'a', 't', 'h', ',', 's', 'e', 'c', 'u', 'r', 'e', ',', 'v', 'e', 'r', 's', 'i', 'o', 'n'
	};
	public static String cookieAttributes = new String(HttpPatterns.cookieAttributeBytes);
	public static String[] blankValues = { "", "", "", "", "", "", "", "" };
	public static boolean enabled = true;
	public static boolean disabled = false;
	/**
	 * Maps used as sets: every value is true, keys are extensions without the dot, and lookups are
	 * case sensitive. mediaExtensions holds every fileExtensions key except js, xml, ini and m3u8.
	 */
	public static HashMap<String, Boolean> fileExtensions = new HashMap<String, Boolean>();
	public static HashMap<String, Boolean> manifestExtensions = new HashMap<String, Boolean>();
	public static HashMap<String, Boolean> mediaExtensions = new HashMap<String, Boolean>();
	/**
	 * Regex source for a base tag with an href. Group 1 takes the raw value up to whitespace, '<',
	 * '|' or '>', so quotes stay in it: <base href="/a/"> gives "/a/". Each [^<|>] class also
	 * excludes a literal '|'.
	 */
	public static byte[] htmlTagPatternBytes = new byte[] { '<', '[', '^', '<', '|', '>', ']', '*', 'b', 'a', 's', 'e', '\\', 's', '+', '[', '^', '<', '|', '>', ']', '*', 'h', 'r', 'e', 'f', '[', '^', '<', '|', '>', '|', '=', ']', '*', '=', '(', '[', '^', '<', '|', '>', '|', '\\', 's', ']', '*', ')', '\\', 's', '*', '[', '^', '<', '|', '>', ']', '*', '>' };
	/**
	 * Group 1 is the parameter name, group 2 a double-quoted value without its quotes, group 3 an
	 * unquoted value. An unquoted value matches only when whitespace follows it after any commas
	 * or semicolons, so in realm="x", qop=auth, group 2 gives x and group 3 gives auth.
	 */
	public static byte[] authParamPatternBytes = new byte[] { '(', 'r', 'e', 'a', 'l', 'm', '|', 'n', 'o', 'n', 'c', 'e', '|', 'q', 'o', 'p', '|', 'a', 'l', 'g', 'o', 'r', 'i', 't', 'h', 'm', '|', 'o', 'p', 'a', 'q', 'u', 'e', '|', 'n', 'e', 'x', 't', 'n', 'o', 'n', 'c', 'e', ')', '\\', 's', '*', '=', '\\', 's', '*', '(', '?', ':', '"', '(', '[', '^', '"', ']', '*', ')', '"', '|', '(', '[', '^', '\\', 's', '|', '"', ',', ';', ']', '+', ')', '[', ',', ';', ']', '*', '\\', 's', ')' };
	public static String authParamPattern = new String(HttpPatterns.authParamPatternBytes);
	/**
	 * Follows an attribute name and adds three capture groups: a double-quoted value, a
	 * single-quoted value, or an unquoted value that cannot start with a quote, whitespace, '>' or
	 * backslash and must end before whitespace or '>'. Only one of the three is set per match.
	 */
	public static byte[] attributePatternBytes = new byte[] { '\\', 's', '*', '=', '\\', 's', '*', '(', '?', ':', '"', '(', '[', '^', '"', ']', '*', ')', '"', '|', '\'', '(', '[', '^', '\'', ']', '*', ')', '\'', '|', '(', '[', '^', '"', '\'', '\\', 's', '>', '\\', '\\', ']', '[', '^', '\\', 's', '>', ']', '*', ')', '(', '?', '=', '[', '\\', 's', '>', ']', ')', ')' };
	/**
	 * Requires whitespace after the tag name and optionally skips other attributes up to more
	 * whitespace, so the wanted attribute may stand anywhere in the tag but the match never
	 * crosses its '>'.
	 */
	public static byte[] tagBodyPatternBytes = new byte[] { '\\', 's', '(', '?', ':', '[', '^', '>', ']', '*', '\\', 's', ')', '?' };
	/**
	 * Stays null if building it in the static block throws, because that exception is swallowed.
	 */
	public static String filterPattern = null;

	// Fills the extension tables and builds the regex matching URL-bearing HTML tags and CSS url() references.
	static
	{
		// ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
		// IOException, which this try satisfies.
		try
		{
			fileExtensions.put("js", true);
			fileExtensions.put("ico", true); mediaExtensions.put("ico", true);
			fileExtensions.put("jpg", true); mediaExtensions.put("jpg", true);
			fileExtensions.put("gif", true); mediaExtensions.put("gif", true);
			fileExtensions.put("png", true); mediaExtensions.put("png", true);
			fileExtensions.put("jpeg", true); mediaExtensions.put("jpeg", true);
			fileExtensions.put("xml", true);
			fileExtensions.put("swf", true); mediaExtensions.put("swf", true);
			fileExtensions.put("ini", true);
			fileExtensions.put("ts", true); mediaExtensions.put("ts", true);
			fileExtensions.put("m3u8", true);
			fileExtensions.put("flv", true); mediaExtensions.put("flv", true);
			fileExtensions.put("wmv", true); mediaExtensions.put("wmv", true);
			fileExtensions.put("wma", true); mediaExtensions.put("wma", true);
			fileExtensions.put("ismv", true); mediaExtensions.put("ismv", true);
			fileExtensions.put("isma", true); mediaExtensions.put("isma", true);
			fileExtensions.put("mp4", true); mediaExtensions.put("mp4", true);
			fileExtensions.put("ogv", true); mediaExtensions.put("ogv", true);
			fileExtensions.put("jar", true);  mediaExtensions.put("jar", true);
			fileExtensions.put("class", true);  mediaExtensions.put("class", true);
			fileExtensions.put("rar", true);  mediaExtensions.put("rar", true);
			fileExtensions.put("zip", true);  mediaExtensions.put("zip", true);
			fileExtensions.put("tar", true);  mediaExtensions.put("tar", true);
			fileExtensions.put("gz", true);  mediaExtensions.put("gz", true);
			manifestExtensions.put("m3u8", true);
			manifestExtensions.put("ism", true);
			manifestExtensions.put("isml", true);
			// These keys contain a slash, so they can match only a lookup key that includes the
			// path segment after the extension.
			manifestExtensions.put("ism/Manifest", true);
			manifestExtensions.put("isml/Manifest", true);
			ByteArrayOutputStream patternByte = new ByteArrayOutputStream(1122);
			// Every alternative through the LINK one sits inside the group opened after '<\s*'.
			// Since '.' stops at line breaks unless DOTALL is set, only a comment on one line is
			// matched whole.
			patternByte.write(new byte[] { '<', '\\', 's', '*', '(', '?', ':', '!', '-', '-', '.', '*', '?', '-', '-', '>' });
			patternByte.write(new byte[] { '|', 'B', 'A', 'S', 'E' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { 'H', 'R', 'E', 'F' });
			patternByte.write(attributePatternBytes);
			// Tag and attribute names are uppercase, so lowercase HTML matches only when the
			// pattern is compiled case-insensitively.
			patternByte.write(new byte[] { '|', '(', '?', ':', 'I', 'M', 'G', '|', 'S', 'C', 'R', 'I', 'P', 'T', '|', 'F', 'R', 'A', 'M', 'E', '|', 'I', 'F', 'R', 'A', 'M', 'E', '|', 'B', 'G', 'S', 'O', 'U', 'N', 'D', '|', 'F', 'R', 'A', 'M', 'E', ')' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { 'S', 'R', 'C' });
			patternByte.write(attributePatternBytes);
			patternByte.write(new byte[] { '|', 'A', 'P', 'P', 'L', 'E', 'T' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { 'C', 'O', 'D', 'E', '(', '?', ':', 'B', 'A', 'S', 'E', ')', '?' });
			patternByte.write(attributePatternBytes);
			patternByte.write(new byte[] { '|', '(', '?', ':', 'E', 'M', 'B', 'E', 'D', '|', 'O', 'B', 'J', 'E', 'C', 'T', ')' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { '(', '?', ':', 'S', 'R', 'C', '|', 'C', 'O', 'D', 'E', 'B', 'A', 'S', 'E', ')' });
			patternByte.write(attributePatternBytes);
			patternByte.write(new byte[] { '|', '(', '?', ':', 'B', 'O', 'D', 'Y', '|', 'T', 'A', 'B', 'L', 'E', '|', 'T', 'R', '|', 'T', 'D', ')' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { 'B', 'A', 'C', 'K', 'G', 'R', 'O', 'U', 'N', 'D' });
			patternByte.write(attributePatternBytes);
			// Inline style url: <div style="background:url('x.png')"> puts x.png in this piece's
			// single group. The url() value must be quoted.
			patternByte.write(new byte[] { '|', '[', '^', '<', ']', '+', '?', 'S', 'T', 'Y', 'L', 'E', '\\', 's', '*', '=', '[', '\'', '"', ']', '.', '*', '?', 'U', 'R', 'L', '\\', '(', '\\', 's', '*', '[', '\'', '"', ']', '(', '.', '+', '?', ')', '[', '\'', '"', ']', '\\', 's', '*', '\\', ')' });
			patternByte.write(new byte[] { '|', 'I', 'N', 'P', 'U', 'T', '(', '?', ':' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { '(', '?', ':', 'S', 'R', 'C' });
			patternByte.write(attributePatternBytes);
			// The group repeats at least twice, so an INPUT matches only with two such attributes,
			// for example a SRC and TYPE=image.
			patternByte.write(new byte[] { '|', 'T', 'Y', 'P', 'E', '\\', 's', '*', '=', '\\', 's', '*', '(', '?', ':', '"', 'i', 'm', 'a', 'g', 'e', '"', '|', '\'', 'i', 'm', 'a', 'g', 'e', '\'', '|', 'i', 'm', 'a', 'g', 'e', '(', '?', '=', '[', '\\', 's', '>', ']', ')', ')', ')', ')', '{', '2', ',', '}' });
			patternByte.write(new byte[] { '|', 'L', 'I', 'N', 'K', '(', '?', ':' });
			patternByte.write(tagBodyPatternBytes);
			patternByte.write(new byte[] { '(', '?', ':', 'H', 'R', 'E', 'F' });
			patternByte.write(attributePatternBytes);
			// Same two-attribute rule for LINK with HREF and REL=stylesheet. The final ')' closes
			// the group opened after '<\s*'.
			patternByte.write(new byte[] { '|', 'R', 'E', 'L', '\\', 's', '*', '=', '\\', 's', '*', '(', '?', ':', '"', 's', 't', 'y', 'l', 'e', 's', 'h', 'e', 'e', 't', '"', '|', '\'', 's', 't', 'y', 'l', 'e', 's', 'h', 'e', 'e', 't', '\'', '|', 's', 't', 'y', 'l', 'e', 's', 'h', 'e', 'e', 't', '(', '?', '=', '[', '\\', 's', '>', ']', ')', ')', ')', ')', '{', '2', ',', '}', ')' });
			// Top-level alternative needing no '<', for CSS text: background:url(img/a.png) puts
			// img/a.png in the last group, while url('a.png') keeps the quotes, since only
			// parentheses, '|' and whitespace are excluded.
			patternByte.write(new byte[] { '|', '\\', 's', '*', ':', 'u', 'r', 'l', '[', '(', ']', '(', '[', '^', '(', '|', ')', '|', '\\', 's', ']', '*', '[', '^', '(', '|', ')', '|', '\\', 's', ']', '*', ')', '[', ')', ']', '\\', 's', '*' });
			// There are 23 capture groups in order: 1-3 BASE HREF, 4-6 SRC, 7-9 APPLET CODE, 10-12
			// EMBED or OBJECT, 13-15 BACKGROUND, 16 STYLE url, 17-19 INPUT SRC, 20-22 LINK HREF,
			// 23 CSS url. Inserting a piece earlier shifts every later number.
			filterPattern = new String(patternByte.toByteArray());
			patternByte = null;
		}
		catch (Exception e) {}
	}
}
