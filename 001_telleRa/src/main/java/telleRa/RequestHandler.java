/*
 * Serves one HTTP connection per thread. run reads until the blank line that ends the headers, and
 * parseHeaders fills the shared fields method, uri, contentLength, body and bodyBuffer. run then
 * reads any remaining body bytes. GET requests for "/" or a listed file extension are served from
 * the webRoot directory by serveFile. Other requests have the URI decoded and are routed by
 * dispatch to PinpointHandler. The socket is closed after each request, so parseHeaders must
 * succeed before the other methods read those fields.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RequestHandler extends Thread {
	public final Logger log = Logger.getLogger(RequestHandler.class);
	Socket socket;
	InputStream input;
	OutputStream output;

	byte[] bodyBuffer = null;
	int contentLength = 0;
	String uri = null;
	String body = null;
	String method = null;
	/**
	 * Extensions whose GET requests are answered from disk rather than dispatched.
	 */
	HashSet<String> staticExtensions = new HashSet<>();
	/**
	 * Relative path, resolved against the process working directory.
	 */
	String webRoot = "pinpoint";

	public RequestHandler(Socket socket) {
		this.socket = socket;
		staticExtensions.add("css");
		staticExtensions.add("js");
		staticExtensions.add("png");
		staticExtensions.add("gif");
		staticExtensions.add("jpg");
		staticExtensions.add("txt");
		staticExtensions.add("ico");
	}

	@Override
	public void run() {
		try {
			input = socket.getInputStream();
			output = socket.getOutputStream();

			byte[] readBuf = new byte[8192];
			int read;
			ByteArrayOutputStream baos = null;
			// The first chunk is parsed alone. If it has no header terminator, it is buffered, and
			// each later chunk is appended and the whole buffer parsed again until parseHeaders
			// returns a body offset.
			while ((read = input.read(readBuf)) >= 0) {
				if (read <= 0)
					continue;
				if (baos != null && baos.size() > 0) {
					baos.write(readBuf, 0, read);
					byte[] bytes = baos.toByteArray();
					if (parseHeaders(bytes, 0, bytes.length) < 0)
						continue;
					break;
				}
				if (parseHeaders(readBuf, 0, read) < 0) {
					baos = new ByteArrayOutputStream(read);
					baos.write(readBuf, 0, read);
					continue;
				}
				break;
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {}
				baos = null;
			}

			if (contentLength > 0) {
				// parseHeaders sized bodyBuffer to the full Content-Length and left contentLength
				// as the bytes still missing, so the next write position is their difference. E.g.
				// length 100 with 30 already copied: contentLength 70, offset 30.
				int offset = bodyBuffer.length - contentLength;
				while ((read = input.read(bodyBuffer, offset, contentLength)) >= 0) {
					contentLength -= read;
					if (contentLength <= 0)
						break;
					offset = bodyBuffer.length - contentLength;
				}
				body = new String(bodyBuffer, "utf-8");
				bodyBuffer = null;
			}

			// The extension is taken from the last dot before any query string. E.g.
			// "/js/app.js?v=2" gives endLoc 10, the dot at 7 and extension "js".
			int endLoc = uri.indexOf("?");
			if(endLoc < 0)
				endLoc = uri.length();
			String extension = null;
			int point = uri.lastIndexOf(".", endLoc);
			if(point > 0){
				extension = uri.substring(point + 1, endLoc);
			}
			// method holds the first four request bytes, e.g. "GET ", hence startsWith.
			if(method.startsWith("GET") && (uri.equals("/") || (extension != null && staticExtensions.contains(extension.toLowerCase())))){
				serveFile(extension, endLoc);
				closeQuietly();
				return;
			}
			// Decoding only happens on the dispatch path, so static files are looked up with the
			// raw URI.
			uri = URLDecoder.decode(uri, "utf-8");
			dispatch();
		} catch (Exception e) {
			log.error("", e);
		}
		closeQuietly();
	}

	public void dispatch() throws Exception {
		// Query pairs split on '&' and then at the first '='. Tokens with no '=' or a leading '='
		// are dropped, values are trimmed, and a repeated key keeps its last value. E.g.
		// "?a=1&b&c= 2" gives {a=1, c=2}.
		int dotPosition = uri.indexOf("?");
		HashMap<String, String> params = new HashMap<String, String>();
		if(dotPosition > 0){
			StringTokenizer st = new StringTokenizer(uri.substring(dotPosition + 1), "&");
			int equalsPosition;
			while(st.hasMoreTokens()){
				String token = st.nextToken();
				equalsPosition = token.indexOf("=");
				if(equalsPosition > 0)
					params.put(token.substring(0, equalsPosition), token.substring(equalsPosition + 1).trim());
			}
		}

		if(uri.indexOf("getApplications") > 0){
			PinpointHandler.handleApplications(params, output);
			return ;
		}

		// Must be tested before "getPinpoint", which is a substring of it and would otherwise
		// capture these requests.
		if(uri.indexOf("getPinpointAgent") > 0){
			PinpointHandler.handleAgentList(params, output);
			return ;
		}

		if(uri.indexOf("queryPinpoint") > 0){
			PinpointHandler.handleQuery(params, output);
			return ;
		}

		if(uri.indexOf("openPPOne") > 0){
			PinpointHandler.handleFrame(params, output);
			return ;
		}

		if(uri.indexOf("getPinpoint") > 0){
			PinpointHandler.loadTestResult(params, output);
			return ;
		}

		if(uri.indexOf("pinpointResource") > 0){
			PinpointHandler.handleApplicationMap(params, output);
			return ;
		}

		PinpointHandler.writeErrorResponse(output, "not found!");
	}

	/**
	 * 静态页面资源
	 * @throws Exception //
	 */
	public void serveFile(String extension, int endLoc) throws Exception{
		// "/" maps to index.html; any other URI has its query string cut off and is appended to
		// webRoot.
		String path = null;
		boolean isIndexHtml = false;
		if(uri.equals("/")){
			path = webRoot + "/index.html";
			isIndexHtml = true;
		} else {
			path = webRoot + uri.substring(0, endLoc);
		}
		File file = new File(path);
		// A file counts as found only if it exists and its canonical path lies under webRoot, so a
		// path that climbs out with ".." gets the 404 status line and an empty body.
		boolean found = file.exists() && isInsideWebRoot(file);
		int statusLine = 200;
		if(!found)
			statusLine = 404;
		StringBuilder header = new StringBuilder();
		header.append("HTTP/1.1 ").append(statusLine).append(" OK\r\n").append("Server: Apache-Coyote/1.1\r\n").append("Last-Modified: Tue, 04 May 2021 04:01:22 GMT\r\n").append("Content-Type: ");
		if(isIndexHtml){
			header.append("text/html");
		} else if("js".equalsIgnoreCase(extension)){
			header.append("application/javascript");
		} else if("css".equalsIgnoreCase(extension)){
			header.append("text/css");
		} else if("png".equalsIgnoreCase(extension) || "gif".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)){
			header.append("image/png");
		} else {
			header.append("text/plain");
		}
		header.append("\r\n").append("Connection: close\r\n").append("Content-Length: ").append(found ? file.length() : 0l).append("\r\n\r\n");
		output.write(header.toString().getBytes());
		if(!found)
			return;
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[2048];
		int pos = 0;
		while((pos = in.read(buffer)) > 0){
			output.write(buffer, 0, pos);
		}
		in.close();
	}

	private boolean isInsideWebRoot(File file) throws IOException {
		// Compares canonical paths. Appending the separator stops a sibling such as "pinpoint-old"
		// from passing the prefix test for "pinpoint".
		String base = new File(webRoot).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	public void closeQuietly() {
		try {
			output.close();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 while the header terminator is missing, otherwise the offset where the body
	 * starts. On success it sets method, uri and contentLength. A body that arrived in full goes
	 * to body with contentLength reset to 0. Otherwise the received bytes are copied into
	 * bodyBuffer and contentLength becomes the count still to read.
	 */
	public int parseHeaders(byte[] bytes, int offset, int length) throws Exception {
		String rawHeader = new String(bytes, offset, length);
		int crlfcrlfLoc = rawHeader.indexOf("\r\n\r\n");
		if (crlfcrlfLoc < 0) {
			log.info("crlfcrlfLoc=-1");
			return -1;
		}
		method = new String(bytes, 0, 4);
		int point = rawHeader.indexOf(" ");
		// The URI is the text between the first space and the next space, e.g. "GET /a?b HTTP/1.1"
		// gives "/a?b".
		uri = rawHeader.substring(point + 1, rawHeader.indexOf(" ", point + 2));
		crlfcrlfLoc += 4;
		point = rawHeader.lastIndexOf("Content-Length:");
		if(point > 0){
			// The name match is case-sensitive and uses the last occurrence. Its 15 characters are
			// skipped, and the rest of that line is trimmed and parsed as the length.
			contentLength = Integer.valueOf(rawHeader.substring(point + 15, rawHeader.indexOf("\r\n", point)).trim());
		}
		log.info("contentLength=" + contentLength);
		try {
			if (length - crlfcrlfLoc == contentLength) {
				body = new String(bytes, crlfcrlfLoc, contentLength, "utf-8");
				contentLength = 0;
			} else {
				bodyBuffer = new byte[contentLength];
				int already = length - crlfcrlfLoc;
				System.arraycopy(bytes, crlfcrlfLoc, bodyBuffer, 0, already);
				// E.g. Content-Length 100 with 30 body bytes in this buffer leaves contentLength
				// at 70 for run to read.
				contentLength -= already;
			}
			return crlfcrlfLoc;
		} catch (Exception e) {
			log.error(rawHeader);
			throw e;
		}
	}

}
