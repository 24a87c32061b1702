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

/**
 * Fetches one application's scatter dots, keeps those passing the request's filters, posts them to
 * transactionmetadata and appends matching records to the shared output. Every run ends at the
 * barrier.
 */
public class ScatterDataTaskBuildB
implements Runnable {
    public static Logger log = Logger.getLogger(ScatterDataTask.class);
    CyclicBarrier barrier;
    String baseUrl;
    JSONObject application;
    ByteArrayOutputStream output;
    lIIIllllllIlIIIl request;

    public ScatterDataTaskBuildB(CyclicBarrier barrier, String baseUrl, JSONObject application, ByteArrayOutputStream output, lIIIllllllIlIIIl request) {
        this.barrier = barrier;
        this.baseUrl = baseUrl;
        this.application = application;
        this.output = output;
        this.request = request;
        // Raises the request's _$9 value to at least ApplicationFetcher._$5 by changing the request
        // object passed in.
        if (request._$9() < ApplicationFetcher._$5) {
            request._$4(ApplicationFetcher._$5);
        }
    }

    public void run() {
        String url;
        try {
            byte[] result;
            url = this.baseUrl + "getScatterData.pinpoint?application=" + this.application.getString("applicationName") + "&from=" + this.request._$5() + "&to=" + this.request._$4() + "&limit=100000&filter=&xGroupUnit=375652&yGroupUnit=43&backwardDirection=true";
            if ((result = llllllllllIlIIIl._$1(url, null, 3600000)) == null || result.length == 0) {
                log.error(this.application.getString("applicationName") + " getScatterData result null");
                return;
            }
            int posMetadata = IllllIlIIIllIIIl._$2(result, 0, result.length, "metadata".getBytes(), 0, 8, 4);
            if (posMetadata < 0) {
                log.error(this.application.getString("applicationName") + " getScatterData can't find 'metadata'");
                return;
            }
            // The metadata object runs from the '{' ten bytes past the key (8 letters, quote,
            // colon) to the first '}', inclusive, so it must hold no nested object. With the key
            // at 100 and '}' at 120, that is 11 bytes, 110..120.
            int pos = IllllIlIIIllIIIl._$2(result, 0, result.length, "}".getBytes(), 0, 1, posMetadata + 10);
            String metadataStr = new String(result, posMetadata + 10, pos - posMetadata - 9);
            // "{}" means there are no agents to look up.
            if (metadataStr.length() == 2) return;
            JSONObject metadata = JSONObject.parseObject(metadataStr);
            // Searched after the metadata, so dotList must come later in the body.
            int posDotList = IllllIlIIIllIIIl._$2(result, 0, result.length, "dotList".getBytes(), 0, 7, posMetadata + 10);
            if (posDotList < 0) {
                log.error(this.application.getString("applicationName") + " getScatterData can't find 'dotList'");
                return;
            }
            // Skips dotList plus quote, colon and '[', so this points at the first dot's '['. end
            // is that dot's ']', and an empty list leaves both on the same ']'.
            posDotList += 10;
            int end = IllllIlIIIllIIIl._$2(result, 0, result.length, "]".getBytes(), 0, 1, posDotList);
            if (posDotList == end) return;
            byte[] comma = ",".getBytes();
            StringBuilder params = new StringBuilder();
            params.append("ApplicationName=").append(this.application.getString("applicationName"));
            int i = 0;
            // Walk the dotList entries one bracketed array at a time
            do {
                if (end <= 0) break;
                int posResTime = IllllIlIIIllIIIl._$2(result, 0, result.length, comma, 0, 1, posDotList);
                // A comma past this dot's ']' means the dot has no second field.
                if (posResTime > end) break;
                int posTraceId = IllllIlIIIllIIIl._$2(result, 0, result.length, comma, 0, 1, posResTime + 1);
                int resTime = Integer.valueOf(new String(result, posResTime + 1, posTraceId - posResTime - 1).trim());
                boolean ok2 = true;
                if (resTime >= this.request._$9() && resTime <= this.request._$8()) {
                    int posRSpan = IllllIlIIIllIIIl._$2(result, 0, result.length, comma, 0, 1, posTraceId + 1);
                    int posErr = IllllIlIIIllIIIl._$2(result, 0, result.length, comma, 0, 1, posRSpan + 1);
                    // A _$7 of 1 keeps only dots whose fifth field is "1", and 2 keeps only "0". A
                    // value of 0 or less keeps all, and above 2 drops all.
                    if (this.request._$7() > 0) {
                        int posFinally = IllllIlIIIllIIIl._$2(result, 0, result.length, comma, 0, 1, posErr + 1);
                        String errorStr = new String(result, posErr + 1, posFinally - posErr - 1);
                        if (!(errorStr.equals("1") && this.request._$7() == 1 || this.request._$7() == 2 && errorStr.equals("0"))) {
                            ok2 = false;
                        }
                    }
                    if (ok2) {
                        String agentId2 = new String(result, posTraceId + 1, posRSpan - posTraceId - 1).trim();
                        JSONArray jsonArray = metadata.getJSONArray(agentId2);
                        // Dots whose agent is missing from metadata use no index, so the I, T and
                        // R suffixes stay consecutive from 0.
                        if (jsonArray != null) {
                            params.append("&I").append(i).append("=").append(jsonArray.get(1)).append("^").append(jsonArray.get(jsonArray.size() - 1)).append("^");
                            String tmp = new String(result, posRSpan + 1, posErr - posRSpan - 1).trim();
                            params.append(tmp);
                            tmp = new String(result, posDotList, posResTime - posDotList).trim();
                            // Only the first dot's field still carries its '['. Later dots start
                            // past it.
                            if (tmp.startsWith("[")) {
                                tmp = tmp.substring(1);
                            }
                            // The first field is an offset added to the from value. A non-numeric
                            // field throws and ends the whole run.
                            params.append("&T").append(i).append("=").append(Long.valueOf(tmp) + this.request._$5());
                            params.append("&R").append(i).append("=").append(resTime);
                            ++i;
                        }
                    }
                }
                // 93 is ']'. A second ']' closes the list; otherwise "],[" follows and the next
                // dot starts three bytes on.
                if (result[end + 1] != 93) {
                    posDotList = end + 3;
                    end = IllllIlIIIllIIIl._$2(result, 0, result.length, "]".getBytes(), 0, 1, posDotList);
                    continue;
                }
                break;
            } while (true);
            // Skips the post when the two values already match, the same test that stops appending
            // in fetchTransactionMetadata.
            if (this.request._$2() != this.request._$3()) {
                this.fetchTransactionMetadata(params.toString());
            }
            return;
        }
        catch (Exception e) {
            log.error(this.application.getString("applicationName"), e);
            return;
        }
        finally {
            try {
                // Reached after early returns and exceptions too, so the other parties are not
                // left waiting on this task.
                this.barrier.await();
            }
            catch (Exception e) {
                log.error("", e);
            }
        }
    }

    public void fetchTransactionMetadata(String params) throws Exception {
        String url = this.baseUrl + "transactionmetadata.pinpoint";
        byte[] result = this.postForBytes(url, params);
        if (result == null || result.length == 0) {
            log.error(this.application.getString("applicationName") + " transactionmetadata result null");
            return;
        }
        byte[] bracketLeft = "[".getBytes();
        byte[] bracketRight = "}".getBytes();
        byte[] quote = "\"".getBytes();
        boolean ok2 = true;
        String regex = this.request._$6();
        boolean revertFlag = false;
        // A leading '!' inverts the match
        if (regex != null && regex.startsWith("!")) {
            revertFlag = true;
            regex = regex.substring(1);
        }
        // Scanning starts at offset 10. A body with no '[' after that yields nothing.
        int pos = IllllIlIIIllIIIl._$2(result, 0, result.length, bracketLeft, 0, 1, 10);
        while (pos > 0) {
            // A record runs from '{' to the first '}' at least 50 bytes past its start, so an
            // earlier '}' is ignored. end lands on ',' or the closing ']'.
            int end = IllllIlIIIllIIIl._$2(result, 0, result.length, bracketRight, 0, 1, (pos += 1) + 50) + 1;
            ok2 = true;
            if (regex != null) {
                // With a pattern set, a record lacking the ApplicationFetcher._$4 marker is dropped,
                // even under '!'.
                ok2 = false;
                int j = IllllIlIIIllIIIl._$2(result, 0, end, ApplicationFetcher._$4, 0, ApplicationFetcher._$4.length, pos);
                if (j > 0) {
                    // The quote search skips the first byte after the marker, so that byte is
                    // always part of the value.
                    int k = IllllIlIIIllIIIl._$2(result, 0, end, quote, 0, 1, j + ApplicationFetcher._$4.length + 1);
                    String revStack = new String(result, j + ApplicationFetcher._$4.length, k - j - ApplicationFetcher._$4.length);
                    if (this.matchesPattern(revStack, regex)) {
                        if (!revertFlag) {
                            ok2 = true;
                        }
                    } else if (revertFlag) {
                        ok2 = true;
                    }
                }
            }
            if (ok2) {
                // Writes ',' (44) only between entries, giving a comma-separated list without
                // outer brackets that continues whatever the output already holds. The tasks
                // share output and the request, so each entry is written and counted whole, and
                // none once another task has taken the last.
                synchronized (this.output) {
                    if (this.request._$2() == this.request._$3()) break;
                    if (this.output.size() > 0) {
                        this.output.write(44);
                    }
                    this.output.write(result, pos, end - pos);
                    this.request._$1();
                    // Once the two values match, no more records are taken.
                    if (this.request._$2() == this.request._$3()) break;
                }
            }
            if (result[end] == 93) break;
            pos = end;
        }
    }

    /**
     * True when regex matches anywhere in the text, since this uses find rather than a full match.
     * Null text never matches. The regex is compiled on every call.
     */
    public boolean matchesPattern(String pattern, String regex) {
        if (pattern == null) {
            return false;
        }
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pattern);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * POSTs params as UTF-8 form data and returns the body. Any failure, including a status of 300
     * or more, is logged and returns null. The connect timeout is 10 s and the read timeout one
     * hour.
     */
    public byte[] postForBytes(String url, String params) throws Exception {
        if (log.isInfoEnabled()) {
            log.info("url=" + url);
        }
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        byte[] data = params.getBytes("utf-8");
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept-Charset", "utf-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        connection.setRequestProperty("Content-Length", String.valueOf(data.length));
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(3600000);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            byte[] lvBuffer;
            int lvReads;
            byte[] result;
            outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            if (connection.getResponseCode() >= 300) {
                throw new Exception(url + " Response = " + connection.getResponseCode());
            }
            inputStream = connection.getInputStream();
            int responseLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            // With a known length, exactly that many bytes are read, 1024 at a time. Otherwise the
            // stream is read to its end.
            if (responseLength >= 0) {
                result = new byte[responseLength];
                lvReads = 0;
                int lvOffset = 0;
                int lvLeftLen = responseLength;
                while (lvLeftLen > 0) {
                    lvReads = inputStream.read(result, lvOffset, lvLeftLen > 1024 ? 1024 : lvLeftLen);
                    lvOffset += lvReads;
                    lvLeftLen -= lvReads;
                }
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
                lvBuffer = new byte[1024];
                for (lvReads = inputStream.read(lvBuffer); lvReads != -1; lvReads = inputStream.read(lvBuffer)) {
                    baos.write(lvBuffer, 0, lvReads);
                }
                result = baos.toByteArray();
                baos.close();
            }
            return result;
        }
        catch (Exception e) {
            log.error("", e);
            return null;
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (Exception exception) {}
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Exception exception) {}
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }
                catch (Exception exception) {}
            }
        }
    }
}
