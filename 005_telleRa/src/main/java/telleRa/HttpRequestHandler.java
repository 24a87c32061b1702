/*
 * Serves one HTTP connection on its own thread. It reads until the blank line that ends the
 * headers, parses the method, URI and Content-Length, and collects any remaining body bytes. GET
 * requests for "/" or for a URI whose extension is in a fixed set are answered from files under a
 * web-root directory. Other requests are URL-decoded, their query is split into parameters, and
 * they are dispatched by substring match to static handler methods that write to the socket
 * output. parseRequest fills instance fields that run reads afterwards, and run closes the socket
 * before it returns.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class HttpRequestHandler extends Thread {
    public final Logger log = Logger.getLogger(HttpRequestHandler.class);
    Socket socket;
    InputStream input;
    OutputStream output;
    /**
     * Holds the body bytes that arrived with the headers when the full body had not yet arrived;
     * run appends the rest and clears this field.
     */
    byte[] pendingBody = null;
    /**
     * Bytes of body still to be read; parseRequest sets it from the header and lowers it by what
     * it already copied.
     */
    int contentLength = 0;
    String uri = null;
    String body = null;
    String method = null;
    /**
     * Lowercase extensions served as files for GET; run lowercases the URI extension before
     * checking it.
     */
    HashSet<String> staticExtensions = new HashSet<String>();
    String webRoot="pinpoint";
    public HttpRequestHandler(Socket socket) {
        this.socket = socket;
        staticExtensions.add("css");
        staticExtensions.add("js");
        staticExtensions.add("png");
        staticExtensions.add("gif");
        staticExtensions.add("jpg");
        staticExtensions.add("txt");
        staticExtensions.add("ico");
    }

    public void run() {
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            byte[] buffer = new byte[8192];
            int len = 0;
            int posLoc = 0;
            ByteArrayOutputStream pendBuffer = null;
            // Reads chunks until parseRequest finds the header terminator; a return of -1 from
            // read ends the loop.
            while ((len = input.read(buffer)) >= 0) {
                if (len <= 0) continue;
                // Once a partial header is buffered, each new chunk is appended and the whole text
                // is parsed again from the start, because the terminator may span two chunks.
                if (pendBuffer != null && pendBuffer.size() > 0) {
                    pendBuffer.write(buffer, 0, len);
                    byte[] tmp = pendBuffer.toByteArray();
                    posLoc = parseRequest(tmp, 0, tmp.length);
                    if (posLoc < 0) continue;
                    else break;
                }
                posLoc = parseRequest(buffer, 0, len);
                if (posLoc >= 0) break;
                // headers incomplete: keep what arrived and wait for more
                pendBuffer = new ByteArrayOutputStream(len);
                pendBuffer.write(buffer, 0, len);
            }
            if (pendBuffer != null) try {
                pendBuffer.close();
                pendBuffer = null;
            } catch (Exception e) {
            }
            if (pendingBody != null) {
                ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream();
                bodyBuffer.write(pendingBody, 0, pendingBody.length);
                // Reads at most the remaining contentLength bytes, so nothing past the body is
                // consumed; with 10000 bytes left, the reads return at most 8192 and then 1808.
                while (contentLength > 0
                        && (len = input.read(buffer, 0, Math.min(buffer.length, contentLength))) >= 0) {
                    bodyBuffer.write(buffer, 0, len);
                    contentLength -= len;
                }
                body = new String(bodyBuffer.toByteArray(), "utf-8");
                pendingBody = null;
            }
            // The extension is taken from the path only: for "/css/a.min.css?v=2", posLoc is the
            // index of "?", and the last dot before it gives "css". extBegin > 0 ignores a dot at
            // index 0.
            posLoc = uri.indexOf("?");
            int extBegin = -1;
            if (posLoc < 0) posLoc =uri.length();
            String ext = null;
            extBegin = uri.lastIndexOf(".", posLoc);
            if (extBegin > 0) {
                ext = uri.substring(extBegin + 1, posLoc);
            }
            if (method.startsWith("GET") && (uri.equals("/") || (ext != null && staticExtensions.contains(ext.toLowerCase())))) {
                serveFile(ext, posLoc);
                closeQuietly();
                return;
            }
            // Only API requests are URL-decoded; static-file paths are used as received.
            uri = URLDecoder.decode(uri, "utf-8");
            handleApi();
        } catch (Exception e) {
            log.error("", e);
        }
        closeQuietly();
    }


    /**
     * Splits the query on '&' and each token on its first '='. Tokens with no '=' or a leading '='
     * are dropped, later duplicate names overwrite earlier ones, and values are trimmed. Routing
     * takes the first name found in the URI, so "getPinpointAgent" must be tested before
     * "getPinpoint", which it contains.
     */
    public void handleApi() throws Exception {
        int queryPos = uri.indexOf("?");
        HashMap<String, String> params = new HashMap<String, String>();
        if (queryPos > 0) {
            StringTokenizer st = new StringTokenizer(uri.substring(queryPos+1),
                    "&");
            while(st.hasMoreTokens()) {
                String tmpTk = st.nextToken();
                int eqIdx =tmpTk.indexOf("=");
                if(eqIdx>0) {
                    params.put(tmpTk.substring(0, eqIdx),
                            tmpTk.substring(eqIdx + 1).trim());
                }
            }
        }
        if(uri.indexOf("getApplications") > 0) {
            PinpointHandlers.applications(params, output);
            return;
        }else if(uri.indexOf("getPinpointAgent") > 0) {
            PinpointHandlers.agents(params, output);
            return;
        } else if(uri.indexOf("queryPinpoint") > 0) {
            PinpointHandlers.scatter(params, output);
            return;
        } else if(uri.indexOf("openPPOne") > 0) {
            PinpointHandlers.embed(params, output);
            return;
        } else if(uri.indexOf("getPinpoint") > 0) {
            PinpointHandlers.text(params, output);
            return;
        }
        else if(uri.indexOf("pinpointResource") > 0) {
            PinpointHandlers.byApplication(params, output);
            return;
        } else{
            PinpointHandlers.sendError(output, "not found!");
        }

    }

    /**
     * "/" maps to index.html in webRoot; any other URI maps to webRoot plus the path before
     * posLoc, which run set to the query start or the URI length. A missing file gets status 404,
     * a zero Content-Length and no body.
     */
    public void serveFile(String ext, int posLoc) throws Exception{
        boolean isIndex = false;
        String filename=null;
        if(uri.equals("/")){
            isIndex = true;
            filename = webRoot+"/index.html";
        }
        else
            filename = webRoot+uri.substring(0, posLoc);
        File filenameF = new File(filename);
        // paths climbing out of the web root are treated as missing
        boolean found = filenameF.exists() && !uri.contains("..");
        int reStatus = 200;
        if(!found) reStatus=404;
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(reStatus);
        sb.append(" OK\r\n");
        sb.append("Server: Apache-Coyote/1.1\r\n");
        sb.append("Last-Modified: Tue, 04 May 2021 04:01:22 GMT\r\n");
        sb.append("Content-Type: ");
        // The extension is matched case-insensitively; unlisted ones such as txt or ico fall
        // through to text/plain.
        if(isIndex){
            sb.append("text/html");
        }
        else if("js".equalsIgnoreCase(ext)){
            sb.append("application/javascript");
        }
        else if("css".equalsIgnoreCase(ext)){
            sb.append("text/css");
        }
        else if("png".equalsIgnoreCase(ext) || "gif".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext)){
            sb.append("image/png");
        }
        else{
            sb.append("text/plain");
        }

        sb.append("\r\nConnection: close\r\nContent-Length: ");
        // Content-Length is the file size on disk, so the headers can be written in full before
        // the body is streamed.
        sb.append(found ? filenameF.length() : 0).append("\r\n\r\n");
        output.write(sb.toString().getBytes());
        if(!found) return;
        FileInputStream fio = new FileInputStream(filenameF);
        byte[] buffer = new byte[2048];
        int len = 0;
        int offset = 0 ;
        // Copies the file in 2 KB chunks until read stops returning data.
        while((len= fio.read(buffer))>0){
            output.write(buffer, 0, len);
        }
        fio.close();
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
     * Returns the index of the first body byte, or -1 while "\r\n\r\n" is not yet in the bytes.
     * The URI is the text between the first space and the next space; the search for the second
     * space starts two characters later. Content-Length is taken from the last occurrence of that
     * header; when the header is absent, contentLength keeps its earlier value, which starts at 0.
     */
    public int parseRequest(byte[] buffer, int offset, int len) throws Exception {
        String tmpTmp = new String(buffer, offset, len);
        int crlfcrlfLoc = tmpTmp.indexOf("\r\n\r\n");
        if (crlfcrlfLoc < 0) {
            log.info("crlfcrlfLoc=" + crlfcrlfLoc);
            return -1;
        }
        // The method is the first four bytes as they stand, such as "GET " or "POST"; run only
        // tests its prefix.
        method = new String(buffer, 0, 4);
        int pos = tmpTmp.indexOf(" ");
        int pos1 = tmpTmp.indexOf(" ", pos + 2);
        uri = tmpTmp.substring(pos + 1, pos1);
        // Skips the four terminator characters so the index points at the first body byte.
        crlfcrlfLoc+=4;
        pos = tmpTmp.lastIndexOf("Content-Length:");
        if (pos > 0) {
            // Adding 15 skips "Content-Length:", and the value runs up to that line's CRLF.
            String tmp = tmpTmp.substring(pos + 15, tmpTmp.indexOf("\r\n", pos));
            contentLength = Integer.valueOf(tmp.trim());
            if (contentLength < 0) {
                throw new NumberFormatException("Content-Length: " + contentLength);
            }
        }
        log.info("contentLength=" + contentLength);
        try {
            // Example: with 100 bytes, the body starting at 80 and Content-Length 50, the else
            // branch copies 20 bytes into pendingBody and leaves 30 for run to read.
            if ((len - crlfcrlfLoc) == contentLength) {
                body = new String(buffer, crlfcrlfLoc, contentLength, "utf-8");
                contentLength = 0;
            } else {
                int availLen = Math.min(len - crlfcrlfLoc, contentLength);
                pendingBody = new byte[availLen];
                System.arraycopy(buffer, crlfcrlfLoc, pendingBody, 0, availLen);
                contentLength -= availLen;
            }
        } catch (Exception e) {
            log.error(tmpTmp);
            throw e;
        }
        return crlfcrlfLoc;
    }
}
