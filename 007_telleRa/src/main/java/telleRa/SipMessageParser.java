/*
 * Pulls field values out of SIP, RTSP and HTTP messages held as strings or byte arrays, and
 * computes digest authentication hashes. Field lists are ArrayLists of "name:expression" entries.
 * extractValues and parseHeaderValues pass each expression to extractDelimited, which either cuts
 * the text between two literal markers or finds the n-th regex match and hands its offsets to
 * extractRange. extractValuesFromBytes does the same through extractBytesRange. The dedicated
 * header getters start searching at fixed offsets past the start line and mostly return
 * placeholder strings such as "null" or "0" when a header is missing. Most methods catch their
 * exceptions, log them through LogUtil, and return null or a placeholder instead of throwing.
 */
package telleRa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipMessageParser {
    public static boolean initialized = false;

    public static void init() {
    }

    /**
     * Cuts a substring out of buffer using an optional region marker plus begin and end
     * specifiers, and returns null when a match falls outside the allowed window or any step
     * throws. bufferOffset and endOffset bound the search; regionOffset keeps the caller's
     * original bufferOffset because mode 3 later compares positions against it. Example with
     * regionId "null", mode 1, buffer "a=1;b=22;", offsets 0 and 9, beginId "'b='" and endId
     * "';'": "b=" is found at 4, the leading quote moves b to 4+4-2=6, ";" is found at 8, and "22"
     * is returned.
     */
    public static String extractRange(String buffer, String regionId, String beginId, String endId, int mode, int bufferOffset, int endOffset) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth197(2)");


        try {
            int regionOffset = bufferOffset;

            /*
             A regionId of "null" means no region marker is given and the
             offsets are used as passed in.
             */
            if (!regionId.equals("null")) {
                /*
                 Locate the region marker first.
                   mode=1, search forward from bufferOffset; the marker must start before endOffset
                           and the search continues past it.
                   mode=2, search forward from endOffset.
                   mode=3, search backwards from bufferOffset.
                */
                if (mode == 1) {
                    // In mode 1 the marker must start no later than endOffset; the text after it
                    // becomes the new search start while endOffset stays as passed.
                    int startOffset = buffer.indexOf(regionId, bufferOffset);
                    if (startOffset < 0 || startOffset > endOffset)
                        return null;
                    bufferOffset = startOffset + regionId.length();
                } else if (mode == 2) {
                    // In mode 2 the marker is searched from endOffset, and its own start and end
                    // become the new window, so the begin and end specifiers are measured from
                    // that marker.
                    bufferOffset = buffer.indexOf(regionId, endOffset);
                    endOffset = bufferOffset + regionId.length();
                    if (bufferOffset < 0)
                        return null;
                } else if (mode == 3) {
                    // Mode 3 takes the last marker at or before bufferOffset; whether that lands
                    // before regionOffset decides below whether the begin text is searched
                    // forwards or backwards.
                    bufferOffset = buffer.lastIndexOf(regionId, bufferOffset);
                    endOffset = bufferOffset + regionId.length();
                    if (bufferOffset < 0)
                        return null;
                }
            }
            int b = -1, e = -1;


            /*
             * A non-numeric "begins" field is quoted text to search for
             * ("crlf" stands for a line break); a numeric one is an offset.
             * Text quoted with "'" is skipped over.
             */

            Pattern digit_pattern_new = Pattern.compile("\\D");
            // Any non-digit character, a minus sign included, makes the specifier text. An empty
            // specifier has no non-digit, so it goes to the numeric branch, where parsing fails, b
            // stays -1, the final substring throws, and null comes back.
            Matcher digit_matcher_new = digit_pattern_new.matcher(beginId);

            if (digit_matcher_new.find()) {
                // The first and last characters of a text specifier are treated as quotes and
                // stripped before searching, so a quoted specifier can only hold "crlf" from index
                // 1 on, which the > 0 test accepts.
                if (beginId.indexOf("crlf") > 0)
                    beginId = beginId.replaceAll("crlf", "\r\n");
                if (mode == 1) {
                    b = buffer.indexOf(beginId.substring(1, beginId.length() - 1), bufferOffset);
                    if (b < 0 || b > endOffset)
                        return null;
                } else if (mode == 2) {
                    b = buffer.indexOf(beginId.substring(1, beginId.length() - 1), bufferOffset);
                    if (b < 0)
                        return null;
                } else if (mode == 3) {
                    // If the region marker lies before the original offset, the begin text is
                    // searched forward from it, otherwise backward from it; either way the match
                    // may not start after regionOffset.
                    if (bufferOffset < regionOffset)
                        b = buffer.indexOf(beginId.substring(1, beginId.length() - 1), bufferOffset);
                    else
                        b = buffer.lastIndexOf(beginId.substring(1, beginId.length() - 1), bufferOffset);

                    if (b < 0 || b > regionOffset) {
                        return null;
                    }
                }
                // Only a single-quoted begin specifier moves b past the found text, by the
                // specifier length minus its two quote characters, so the value starts right after
                // it; with any other quote the begin text stays in the result.
                if (beginId.startsWith("'")) {
                    b = b + beginId.length() - 2;
                }
            } else {
                try {
                    // A numeric begin is an offset: from the window start in mode 1, from the
                    // window end in mode 2, and in mode 3 either from the marker end or counted
                    // backwards from bufferOffset. Example mode 1, bufferOffset 10, beginId "2": b
                    // = 12. A number too large for int throws here; the exception is swallowed, b
                    // stays -1, and the final substring fails.
                    b = Integer.valueOf(beginId).intValue();
                    if (mode == 1)
                        b += bufferOffset;
                    else if (mode == 2)
                        b += endOffset;
                    else if (mode == 3) {
                        if (bufferOffset < regionOffset)
                            b += endOffset;
                        else
                            b = bufferOffset - b;

                        if (b < 0 || b > regionOffset) {
                            return null;
                        }
                    }
                } catch (Exception zonk) {

                }
            }

			/*Same function as "begins", above. Except does it define a static terminator 
			or the length.*/
            if (digit_pattern_new.matcher(endId).find()) {
                // The end text is always searched forward from b, so it can only lie at or after
                // the value start.
                if (endId.indexOf("crlf") > 0)
                    endId = endId.replaceAll("crlf", "\r\n");
                if (mode == 1) {
                    e = buffer.indexOf(endId.substring(1, endId.length() - 1), b);
                    if (e < 0 || e > endOffset)
                        return null;
                } else if (mode == 2) {
                    e = buffer.indexOf(endId.substring(1, endId.length() - 1), b);
                    if (e < 0)
                        return null;
                } else if (mode == 3) {
                    e = buffer.indexOf(endId.substring(1, endId.length() - 1), b);
                    if (e < 0 || e > regionOffset) {
                        return null;
                    }
                }
                // A double-quoted end specifier moves e past the terminator, so the terminator
                // becomes part of the result; with single quotes it is left out.
                if (endId.startsWith("\"")) {
                    e = e + endId.length() - 2;
                }

            } else {
                // this basically means that the ends is an integer length based on the start
                try {
                    // Example mode 1 with b at 12 and endId "3": e = 15, and the three characters
                    // 12 to 14 are returned provided 15 does not exceed endOffset.
                    e = Integer.valueOf(endId).intValue();
                    if (mode == 1) {
                        e += b;
                        if (e > endOffset)
                            return null;
                    } else if (mode == 2) {
                        e += b;
                    } else if (mode == 3) {
                        e += b;
                        if (b < 0 || b > regionOffset) {
                            return null;
                        }
                    }
                } catch (Exception znx) {
                }
            }
            // An index left at -1, or e before b, makes substring throw; the outer handler logs it
            // and null is returned.
            return buffer.substring(b, e);
        } catch (Exception error) {
            LogUtil.error(getUserAgent(), "public void meth198(2): " + error.getMessage(), error);
        }
        return null;
    }

    /**
     * Interprets one backtick-separated expression against buffer. With exactly two tokens it
     * returns the text between the first occurrence of the first token and the next occurrence of
     * the second, both markers excluded; example buffer "Expires: 3600" plus CRLF, with tokens
     * "Expires: " and CRLF, gives "3600". With more tokens the first is a regular expression, the
     * second picks which match, and the third is the mode. Mode 0 returns the match itself; other
     * modes pass three more tokens to extractRange as region, begin and end, bounded by the match
     * start and end.
     */
    public static String extractDelimited(String buffer, String expr) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth199(1)");
        try {
            // StringTokenizer drops empty tokens, so two adjacent backticks count as one separator
            // and cannot express an empty marker.
            StringTokenizer st = new StringTokenizer(expr, "`");
            if (st.countTokens() < 2)
                return null;

            if (st.countTokens() == 2) {
                String begins = st.nextToken();
                int b = buffer.indexOf(begins);
                if (b < 0)
                    return null;
                String ends = st.nextToken();
                int e = buffer.indexOf(ends, b + begins.length());
                if (e < 0)
                    return null;
                return buffer.substring(b + begins.length(), e);
            } else {
                String regionStart = st.nextToken();
                int matchOccurence = Integer.valueOf(st.nextToken()).intValue();
                int repaceMode = Integer.valueOf(st.nextToken()).intValue();

                Pattern pattern = Pattern.compile(regionStart);
                Matcher matcher = pattern.matcher(buffer);

                int regionOffset = -1;
                int endOffset = -1;

                while (matcher.find()) {
                    // The count is decremented before the test, so 1 picks the first match; a
                    // count of 0 or less never reaches zero and yields null.
                    if (--matchOccurence == 0) {
                        regionOffset = matcher.start();
                        endOffset = matcher.end();
                        break;
                    }
                }

                if (regionOffset == -1)
                    return null;

                if (repaceMode == 0)
                    return buffer.substring(regionOffset, endOffset);

                // With fewer than six tokens nextToken throws here, and the handler below logs it
                // and returns null.
                return extractRange(buffer, st.nextToken(), st.nextToken(), st.nextToken(), repaceMode, regionOffset, endOffset);
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth200(1): " + zonk.getMessage(), zonk);
        }
        return null;
    }

    /**
     * Fills target from "name:expression" entries, splitting each at its first colon and
     * evaluating the part after it with extractDelimited. A null result leaves target unchanged
     * for that name, and a later entry with the same name overwrites an earlier one. One try wraps
     * the whole loop, so an exception in any entry, such as an entry with no colon whose
     * expression still yields a value, stops all remaining entries.
     */
    public static void extractValues(HashMap<String, String> target, String buffer, ArrayList<String> var) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth201()");

        try {
            String expression;
            String key;
            int i = 0;
            int stop = var.size();
            while (i < stop) {
                String tempStr = (String) var.get(i++);
                int k = tempStr.indexOf(":");
                expression = tempStr.substring(k + 1);
                String v = extractDelimited(buffer, expression);
                // When AgentLog.sendLevelLimit is 3, every entry, found or not, is also reported
                // to AgentLog.sendFrame as its name, "=" and the value or the text null.
                if (AgentLog.sendLevelLimit == 3) {
                    AgentLog.sendFrame(2, null, tempStr.substring(0, k).getBytes(), "=".getBytes(), v == null ? "null".getBytes() : v.getBytes());
                }

                if (v == null) {
                    continue;
                }
                key = tempStr.substring(0, k);
                target.put(key, v);
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth202():ERROR: " + zonk.getMessage(), zonk);
        }
    }

    /*----------------------------------------------------------------------------------------
     * Goes through the list of field definitions and puts the extracted values into target.
     * This function is same as extractValues but tries to extract values
     * byte by byte. Required when messages can have a lot of binary data.
     *---------------------------------------------------------------------------------------*/
    public static void extractValuesFromBytes(HashMap<String, String> target, byte[] buffer, ArrayList<String> var) {

        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth203()");
        try {
            String expression;
            String key;
            int i = 0;
            int stop = var.size();
            while (i < stop) {
                String tempStr = (String) var.get(i++);
                int k = tempStr.indexOf(":");
                expression = tempStr.substring(k + 1);
                // extractBytesRange decodes with ISO-8859-1, one character per byte, so binary
                // content survives and v.length() equals the byte count hex-dumped below.
                String v = extractBytesRange(buffer, expression);
                if (AgentLog.sendLevelLimit == 3) {
                    AgentLog.sendFrame(2, null, tempStr.substring(0, k).getBytes(), "=".getBytes(), v == null ? "null".getBytes() : LogUtil.hexDump(v.getBytes("iso-8859-1"), 0, v.length()).getBytes());
                }

                if (v == null) {
                    continue;
                }
                key = tempStr.substring(0, k);
                target.put(key, v);
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth204():ERROR: " + zonk.getMessage(), zonk);
        }
    }

    /*----------------------------------------------------------------------------------------
     * Extracts one field value from a byte buffer. The expression is begins`ends`mode.
     *
     * 0x3f`0x12`0 - Start and end patterns. ASCII or multi-byte HEX values. Repace mode is 0.
     * 0x1234`3`1 - Start pattern and length. ASCII or multi-byte HEX values. Repace mode is 1
     * 1234`6`2 - Start offset and length. Numerical values. Repace mode is 2
     * 1234`2`3 - Start offset and number of bytes cut from the end of packet. Numerical values. Repace mode is 3
     *---------------------------------------------------------------------------------------*/
    public static String extractBytesRange(byte[] buffer, String expr) {
        String begins, ends;

        try {
            int i = 0, j = 0;
            String v = null;

            StringTokenizer st = new StringTokenizer(expr, "`");

            // The expression must hold at least three tokens; a missing one makes nextToken throw,
            // and the method logs and returns null. A mode outside 0 to 3 leaves v null.
            begins = st.nextToken();
            ends = st.nextToken();
            int rm = Integer.valueOf(st.nextToken()).intValue();

            if (rm == 0 || rm == 1) {

                byte[] borg = null, eorg = null;

                // A token starting with "0x" goes through NetUtil.hexToBytes; any other token uses
                // its bytes in the platform default charset as the pattern.
                if (begins.startsWith("0x"))
                    borg = NetUtil.hexToBytes(begins);
                else
                    borg = begins.getBytes();

                if (rm == 0) {
                    if (ends.startsWith("0x"))
                        eorg = NetUtil.hexToBytes(ends);
                    else
                        eorg = ends.getBytes();
                }

                // now search for beginning text
                byte[] bbeignds = borg;
                // Only the first occurrence of the begin pattern in the whole buffer counts, and
                // the value starts just after it.
                i = NetUtil.indexOfBytes(buffer, 0, buffer.length, bbeignds, 0, bbeignds.length, 0);
                if (i < 0)
                    return null;

                // move past the begins pattern
                i += bbeignds.length;

                // now get the ends value or ends field depending on repace mode
                if (rm == 0) {
                    // now search for end marker
                    j = NetUtil.indexOfBytes(buffer, 0, buffer.length, eorg, 0, eorg.length, i);

                    // return error if end pattern not found after given offset
                    if (j < i) {
                        return null;
                    }
                } else {
                    // Example "0x1234`3`1": the value is the three bytes after the pattern, cut
                    // short at the buffer end if fewer remain.
                    j = i + Integer.valueOf(ends).intValue();
                    // if length greater than packet length, use packet length as length..
                    if (j > buffer.length)
                        j = buffer.length;
                }

                // ISO-8859-1 maps each byte to exactly one char, so the string carries the bytes
                // unchanged.
                v = new String(buffer, i, j - i, "iso-8859-1");
            } else if (rm == 2 || rm == 3) {
                i = Integer.valueOf(begins).intValue();

                // An offset at or past the end gives null; a negative offset makes the String
                // constructor throw, which also ends in null.
                if (i >= buffer.length)
                    return null;

                if (rm == 2) {
                    // Example "4`30`2" on a 20-byte buffer: j = 34 is clamped to 20, and bytes 4
                    // to 19 are returned.
                    j = i + Integer.valueOf(ends).intValue();
                    if (j > buffer.length)
                        j = buffer.length;
                } else {
                    // Example "4`2`3" on a 20-byte buffer: j = 20 - 2 = 18, and bytes 4 to 17 are
                    // returned; a cut that puts j before i gives null.
                    j = buffer.length - Integer.valueOf(ends).intValue();
                    if (j < i)
                        return null;
                }

                v = new String(buffer, i, j - i, "iso-8859-1");
            }

            return v;
        } catch (Exception error) {
            LogUtil.error(getUserAgent(), "public void meth205():ERROR: " + error.getMessage(), error);
        }
        return null;
    }

    /**
     * Returns the string "NULL", not null, when no cookie line is found or an exception occurs.
     */
    public static String getHTTPCookie(String recieve_buffer) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public boolean meth206()");
        String cookie = "NULL";
        try {
            Pattern cookiePattern = Pattern.compile("([^;, ]+)=([^;, ]+)", Pattern.CASE_INSENSITIVE);
            Matcher cookieMatcher = null;
            String allowedKeys = "comment,domain,max-age,expires,path,secure,version";

            int int_ix1 = 0;
            int int_ix2 = 0;
            // Searching from 17 passes over the start of the first line. The value of the first
            // Set-Cookie line, trimmed, is returned; "NULL" when there is none or it has no CRLF.
            int off = recieve_buffer.indexOf("Set-Cookie:", 17);

            int_ix1 = off;
            int_ix2 = recieve_buffer.indexOf("\r\n", int_ix1);
            // "Set-Cookie:" is 11 characters, so the value starts right after the header name and
            // runs to the line end.
            if (int_ix1 > 0 && int_ix2 > int_ix1)
                cookie = recieve_buffer.substring(int_ix1 + 11, int_ix2).trim();
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public void getHTTPCookie:" + e.getMessage(), e);
        }
        return cookie;
    }

    /**
     * Function used for getting custom key/values
     *
     * @param target       stores the values and keys of custom fields
     * @param recv_data    protocol message recvd
     * @param var          vector storing the name of the fields whose value is
     *                     required
     * @param version_temp protocol of the message; 2 selects the RTSP fields, 3 the SIP fields
     */
    public static void parseHeaderValues(HashMap<String, String> target, String recv_data, ArrayList<String> var, int version_temp) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth207(byte[] recv_data,ArrayList var)");
        try {
            String key = null;

            int p, i = 0, stop = var.size();

            // Each key is either a bare header name handled by a dedicated getter, stored
            // unchanged, or a "name:expression" entry handled by the fallback below.
            while (i < stop) {
                key = (String) var.get(i++);
                String v = "";
                // For version_temp 3 most getters return placeholders such as "null", "0" or "-1"
                // for a missing header, and those are stored as values; only an empty result, as
                // getBranch gives when no branch is present, falls through to the expression path.
                if (version_temp == 3) {
                    if (key.equals(SipHeaders.cSeq)) {
                        v = getCSeqNumber(recv_data);
                    } else if (key.equals("Via")) {
                        v = getVia(recv_data);
                    } else if (key.equals("From")) {
                        v = getFrom(recv_data);
                    } else if (key.equals("To")) {
                        v = getTo(recv_data);
                    } else if (key.equals(SipHeaders.callId)) {
                        v = getCallId(recv_data);
                    } else if (key.equals(SipHeaders.fromTag)) {
                        v = getFromTag(recv_data);
                    } else if (key.equals(SipHeaders.toTag)) {
                        v = getToTag(recv_data);
                    } else if (key.equals(SipHeaders.branch)) {
                        v = getBranch(recv_data);
                    } else if (key.equals(SipHeaders.url)) {
                        v = getContact(recv_data);
                    } else if (key.equals("realm")) {
                        // Both "realm" and "nonce" are five characters, so p + 7 skips the name,
                        // "=" and the opening quote, and the value runs to the next double quote.
                        // A key that is not found skips the entry entirely.
                        p = recv_data.indexOf(key, 20);
                        if (p < 0)
                            continue;
                        v = recv_data.substring(p + 7, recv_data.indexOf("\"", p + 7));
                    } else if (key.equals("nonce")) {
                        p = recv_data.indexOf(key, 20);
                        if (p < 0)
                            continue;
                        v = recv_data.substring(p + 7, recv_data.indexOf("\"", p + 7));
                    } else if (key.equals("Route")) {
                        v = getRecordRoute(recv_data);
                    } else if (key.equals("Record-Route")) {
                        v = getRoute(recv_data);
                    } else if (key.equals("SDP-IP") || key.equals("SDP-AudioPort") || key.equals("SDP-VideoPort")) {
                        // The three SDP keys are filled together by parseSdpPorts; once SDP-IP is
                        // in target, later SDP keys in the list skip parsing, and continue also
                        // bypasses the put and logging below.
                        if (target.get("SDP-IP") != null) {
                            continue;
                        }

                        parseSdpPorts(recv_data, target);
                        continue;
                    } else if (key.equals("RSeq")) {
                        // "RSeq: " is six characters; when it is absent v stays empty and the key
                        // goes through the expression fallback.
                        p = recv_data.indexOf("RSeq: ", 20);
                        if (p > 0)
                            v = recv_data.substring(p + 6, recv_data.indexOf("\r\n", p));
                    }
                } else if (version_temp == 2) {
                    // For version_temp 2 the CSeq key gets the whole header value through
                    // getCSeqLine rather than just the number.
                    if (key.equals(SipHeaders.cSeq)) {
                        v = getCSeqLine(recv_data);
                    } else if (key.equals(SipHeaders.session)) {
                        v = getRTSPSession(recv_data);
                    }
                }

                if (v.length() == 0) {
                    // no dedicated parser matched, use the expression after the colon
                    p = key.indexOf(":");
                    // A key without a colon gives p = -1, so the whole key becomes the expression;
                    // otherwise the stored name is the text before the colon.
                    v = extractDelimited(recv_data, key.substring(p + 1));

                    if (AgentLog.sendLevelLimit == 3) {
                        AgentLog.sendFrame(2, null, key.substring(0, p).getBytes(), "=".getBytes(), v == null ? "null".getBytes() : v.getBytes());
                    }

                    if (v == null)
                        continue;

                    key = key.substring(0, p);
                } else {
                    if (AgentLog.sendLevelLimit == 3) {
                        AgentLog.sendFrame(2, null, key.getBytes(), "=".getBytes(), v.getBytes());
                    }
                }

                target.put(key, v);
            }

        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth208():ERROR: " + zonk.getMessage(), zonk);
        }
    }

    /**
     * This function finds the value of call id specified in sip messages
     *
     * @param recv_data SIP packet
     * @return value of call id in this SIP packet
     */

    public static String getCallId(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth209()");
        try {
            // Searching from 16 passes over the start line; the text after "Call-ID:" (eight
            // characters) up to the line end is trimmed, and the string "null" stands for a
            // missing header or a missing line end.
            int p = recv_data.indexOf("Call-ID:", 16);
            if (p > 0) {
                int q = recv_data.indexOf("\r\n", p);
                if (q < 0)
                    return "null";
                else
                    return recv_data.substring(p + 8, q).trim();
            } else {
                return "null";
            }
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public String getSIPCallID:" + e.getMessage(), e);
            return "null";
        }
    }

    public static String getRTSPSession(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth210()");
        try {
            // Same scheme as getCallId, searching from 14; "Session:" is also eight characters.
            int p = recv_data.indexOf("Session:", 14);
            if (p > 0) {
                int q = recv_data.indexOf("\r\n", p);
                if (q < 0)
                    return "null";
                else
                    return recv_data.substring(p + 8, q).trim();
            } else {
                return "null";
            }
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public String getRTSPSession:" + e.getMessage(), e);
            return "null";
        }
    }

    /**
     * This function is used for getting a tag value for from header of sip messages
     */
    static public String getFromTag(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth211()");
        String temp = "0";

        try {
            int p;
            int endlen = 0;
            // Example "From: <sip:a@host>;tag=123" followed by CRLF gives "123"; everything after
            // "tag=" up to the line end is returned, so later parameters come with it. A tag that
            // is not on the From line leaves "0".
            p = recv_data.indexOf("From:", 16);
            if (p > 0) {
                int tag = recv_data.indexOf("tag=", p + 2);
                int end = recv_data.indexOf("\r\n", p + 2);
                if (tag > 0 && tag < end) {
                    // then there is a tag present , so change the endlen..
                    endlen = 4;
                    if (end > tag + endlen) {
                        temp = recv_data.substring(tag + endlen, end);
                    }
                }
            }

        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth212():ERROR: " + zonk.getMessage(), zonk);
        }
        return temp;
    }

    /**
     * This function is used for getting a tag value for to header of sip messages
     */
    static public String getToTag(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth213()");
        String temp = "0";
        try {
            int p, q;
            int en, endlen = 0;

            // The search needs "To: " with its space. A tag found beyond the line end makes q + 4
            // < en fail, so "0" remains; the same happens when there is no line end and en is -1.
            p = recv_data.indexOf("To: ", 16);
            if (p > 0) {
                q = recv_data.indexOf("tag=", p + 2);
                en = recv_data.indexOf("\r\n", p + 2);

                if (q > 0) {
                    endlen = 4;
                    if (q + endlen < en) {
                        temp = recv_data.substring(q + endlen, en);
                    }
                }

            }


        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth214():ERROR: " + zonk.getMessage(), zonk);
        }
        return temp;
    }

    /**
     * This function returns the branch param of sip message
     */

    static public String getBranch(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth215()");
        try {
            // Searching from 40 skips the start line. The value runs from after "branch=" (seven
            // characters) to a ';' on the same line, else to the line end; example
            // "branch=abc;rport" gives "abc". An empty string means no branch, and the constant at
            // the end is returned only after an exception.
            int ix = recv_data.indexOf("branch=", 40);
            String temp = "";
            if (ix > 0) {
                // now check if there is a ';' character after the branch parameter , if so set it as end
                int ix_end = recv_data.indexOf("\r\n", ix + 2);
                int temp_end = recv_data.indexOf(";", ix + 2);
                if (temp_end > 0 && temp_end < ix_end) {
                    if (temp_end > (ix + 7))
                        temp = recv_data.substring(ix + 7, temp_end);
                } else {
                    if (ix_end > (ix + 7))
                        temp = recv_data.substring(ix + 7, ix_end);
                }
            }
            return temp;

        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth216():ERROR: " + zonk.getMessage(), zonk);
        }
        return "z9hG4bKnull";
    }

    /**
     * This function returns the sequence number (CSeq) of sip message
     */

    static public String getCSeqNumber(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth217()");
        try {
            // The number is the text between "CSeq: " and the next space; example "CSeq: 102
            // INVITE" gives "102". "0" means no header; "-1" means no space follows or the number
            // is empty.
            int ix = recv_data.indexOf("CSeq: ", 16);
            String temp = "0";
            if (ix > 0) {
                int end = recv_data.indexOf(" ", ix + 6);

                if (end > ix + 6) {
                    temp = recv_data.substring(ix + 6, end);
                } else {
                    temp = "-1";
                }
            }
            return temp;

        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth218():ERROR: " + zonk.getMessage(), zonk);
        }
        return "-1";
    }

    /**
     * This function returns the whole CSeq header value of the message
     */

    static public String getCSeqLine(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth219()");
        try {
            // Same search as getCSeqNumber but up to the line end, so "CSeq: 102 INVITE" gives
            // "102 INVITE".
            int ix = recv_data.indexOf("CSeq: ", 16);
            String temp = "0";
            if (ix > 0) {
                int end = recv_data.indexOf("\r\n", ix + 6);
                if (end > ix + 6) {
                    temp = recv_data.substring(ix + 6, end);
                } else {
                    temp = "-1";
                }
            }
            return temp;

        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth220():ERROR: " + zonk.getMessage(), zonk);
        }
        return "-1";
    }

    /**
     * This function returns the value of via header of sip header
     *
     * @param recv_data SIP message
     * @return the Via values separated by commas
     */
    static public String getVia(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth221()");
        try {
            // Every "Via:" from offset 16 on adds its trimmed line value and a comma, in message
            // order, and the last comma is dropped; example lines "Via: SIP/2.0/UDP a" and "Via:
            // SIP/2.0/UDP b" give "SIP/2.0/UDP a,SIP/2.0/UDP b".
            int p = recv_data.indexOf("Via:", 16);
            if (p < 0)
                return "null";

            int q = recv_data.indexOf("\r\n", p);
            // The capacity q - p is only a size hint; if no line end follows the first header it
            // is negative, the constructor throws, and "null" is returned.
            StringBuilder temp = new StringBuilder(q - p);
            while (p >= 0) {
                if (q > 0) {
                    temp.append(recv_data.substring(p + 4, q).trim());
                    temp.append(",");
                }
                p = recv_data.indexOf("Via:", p + 4);
                // Once p becomes -1 the q computed here is unused, because the loop ends.
                q = recv_data.indexOf("\r\n", p);
            }

            if (temp.length() < 1)
                return "null";
            else
                return temp.substring(0, temp.length() - 1);
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth222():ERROR: " + zonk.getMessage(), zonk);
        }
        return "null";
    }

    /**
     * This method gives the from header  value
     */
    static public String getFrom(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth223()");
        try {
            // "From:" is five characters; the trimmed rest of that line is returned, or "null"
            // when the header or its line end is missing.
            int ix1 = recv_data.indexOf("From:", 16);
            if (ix1 > 0) {
                int ix2 = recv_data.indexOf("\r\n", ix1);
                if (ix2 < 0)
                    return "null";
                else
                    return recv_data.substring(ix1 + 5, ix2).trim();
            } else {
                return "null";
            }
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public void meth224():ERROR: " + e.getMessage(), e);
        }
        return "null";
    }

    /**
     * This method gives the to header value
     * @param recv_data sip recvd currently
     * @return the trimmed To header value, or "null"
     */

    static public String getTo(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth225()");
        try {
            // The first "To:" at or after offset 16 is used, and the three characters of the name
            // are skipped before trimming.
            int ix1 = recv_data.indexOf("To:", 16);
            if (ix1 > 0) {
                int ix2 = recv_data.indexOf("\r\n", ix1);
                if (ix2 < 0)
                    return "null";
                else
                    return recv_data.substring(ix1 + 3, ix2).trim();
            } else {
                return "null";
            }
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public void meth226():ERROR: " + e.getMessage(), e);
        }
        return "null";
    }

    static public String getContact(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth227()");
        try {
            // Returns only the URI between the first '<' and '>' after "Contact:", both on the
            // Contact line; example "Contact: <sip:u@h:5060>;expires=60" gives "sip:u@h:5060". A
            // Contact without brackets, or without a line end, gives "null".
            int ix1 = recv_data.indexOf("Contact:", 16);
            if (ix1 > 0) {
                int ix2 = recv_data.indexOf("\r\n", ix1);
                int ix3 = recv_data.indexOf("<", ix1);
                int ix4 = recv_data.indexOf(">", ix1);
                if (ix4 > 0 && ix3 > 0 && ix3 < ix4 && ix4 < ix2) {

                    return recv_data.substring(ix3 + 1, ix4);
                } else
                    return "null";
            } else {
                return "null";
            }
        } catch (Exception e) {
            LogUtil.error(getUserAgent(), "public void meth228():ERROR: " + e.getMessage(), e);
        }
        return "null";
    }

    static public String getRecordRoute(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth229()");
        try {
            // Collects every Record-Route value in message order, each trimmed and
            // comma-terminated, and then reverses them.
            int p = recv_data.indexOf("Record-Route:", 16);
            if (p < 0)
                return "null";

            int q = recv_data.indexOf("\r\n", p);
            StringBuilder temp = new StringBuilder(q - p);
            while (p >= 0) {
                if (q > 0) {
                    temp.append(recv_data.substring(p + 13, q).trim());
                    temp.append(",");
                }
                p = recv_data.indexOf("Record-Route:", p + 13);
                q = recv_data.indexOf("\r\n", p);
            }

            if (temp.length() < 1) {
                return "null";
            } else {
                // The reversal splits on commas, so whole header lines and comma-separated entries
                // within one line are both reversed, and empty entries are dropped; example values
                // "<a>" then "<b>,<c>" give "<c>,<b>,<a>".
                StringBuilder reverseD = new StringBuilder(temp.length());
                StringTokenizer st = new StringTokenizer(temp.toString(), ",");
                while (st.hasMoreElements()) {
                    reverseD.insert(0, st.nextToken() + ",");
                }
                return reverseD.substring(0, reverseD.length() - 1);
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth230():ERROR: " + zonk.getMessage(), zonk);
        }
        return "null";
    }

    static public String getRoute(String recv_data) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public String meth231()");
        try {
            int p = recv_data.indexOf("Route:", 16);
            if (p < 0)
                return "null";

            int q = recv_data.indexOf("\r\n", p);
            StringBuilder temp = new StringBuilder(q - p);
            while (p >= 0) {
                // a "Route:" inside "Record-Route:" is taken by the loop below
                if (q > 0 && !recv_data.startsWith("Record-", p - 7)) {
                    temp.append(recv_data.substring(p + 6, q).trim());
                    temp.append(",");
                }
                p = recv_data.indexOf("Route:", p + 6);
                q = recv_data.indexOf("\r\n", p);
            }

            // Record-Route values are appended after all Route values, searched from the start of
            // the message and kept in message order; example "Route: <r1>" and "Record-Route:
            // <rr1>" give "<r1>,<rr1>".
            p = recv_data.indexOf("Record-Route:");
            while (p >= 0) {
                q = recv_data.indexOf("\r\n", p);
                if (q > 0) {
                    temp.append(recv_data.substring(p + 13, q).trim());
                    temp.append(",");
                }
                p = recv_data.indexOf("Record-Route:", p + 13);
            }

            if (temp.length() < 1) {
                return "null";
            } else {
                return temp.substring(0, temp.length() - 1);
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth232():ERROR: " + zonk.getMessage(), zonk);
        }
        return "null";
    }

    /**
     *  This function is for parsing the sdp for ports and ip info
     */
    static public void parseSdpPorts(String message, HashMap<String, String> target) {
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public void meth233()");
        try {
            // The last "v=0" marks the start of the SDP body, and every later search begins there.
            int ix_sdp = message.lastIndexOf("v=0");
            if (ix_sdp < 0)
                return;

            // Adding 9 skips "c=IN IP", the version digit and a space. A missing connection line
            // gives -1 + 9 = 8, and the method returns without storing anything, ports included.
            int ix_start = message.indexOf("c=IN IP", ix_sdp) + 9;
            if (ix_start <= 9)
                return;

            int ix_end = message.indexOf("\r\n", ix_start);
            if (ix_end <= 0)
                return;

            target.put("SDP-IP", message.substring(ix_start, ix_end));

            // Adding 8 skips "m=audio ", so the port runs to the next space; example "m=audio
            // 49170 RTP/AVP 0" gives "49170". A missing media line gives 7, which fails the > 9
            // test; the video line works the same way.
            ix_start = message.indexOf("m=audio", ix_sdp) + 8;
            if (ix_start > 9) {
                ix_end = message.indexOf(" ", ix_start);
                if (ix_end > 0)
                    target.put("SDP-AudioPort", message.substring(ix_start, ix_end));
            }

            ix_start = message.indexOf("m=video", ix_sdp) + 8;
            if (ix_start > 9) {
                ix_end = message.indexOf(" ", ix_start);
                if (ix_end > 0)
                    target.put("SDP-VideoPort", message.substring(ix_start, ix_end));
            }
        } catch (Exception zonk) {
            LogUtil.error(getUserAgent(), "public void meth234():" + zonk.getMessage(), zonk);
        }
    }

    /**
     * Computes a SIP digest authentication response:
     * MD5(MD5(user:realm:password):nonce:MD5(method:digestUri)).
     */
    static public String computeDigestResponse(String method, String digestUri, String realm, String nonce, String password, String user) {
        // This is the form without qop, so no cnonce or nonce count enters the hash. Each stage
        // goes through md5Hex, so HA1 and HA2 enter the final hash as lowercase 32-character hex
        // text.
        String ha1String = md5Hex(user + ":" + realm + ":" + password);
        String ha2String = md5Hex(method + ":" + digestUri);
        return md5Hex(ha1String + ":" + nonce + ":" + ha2String);
    }

    static public String md5Hex(String input) {
        MessageDigest md;

        byte[] ha1Byte;

        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            ha1Byte = md.digest(input.getBytes());

            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < ha1Byte.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, and OR-ing 0x100 forces
                // three hex digits, so characters 1 and 2 are the byte with a leading zero;
                // example byte 0x0a becomes 0x10a, "10a", then "0a".
                int value = ha1Byte[i];
                value &= 0xff;
                value |= 0x100;
                buf.append(Integer.toHexString(value).substring(1, 3));
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException nsae) {
        }
        // A single space comes back if the runtime has no MD5 implementation.
        return " ";
    }

    public static boolean matchesAt(byte[] buffer, int offset, String target) {
        // This method returns true if the buffer located "offset" characters 
        // has a String "target" from it.
        if (LogUtil.logger.isInfoEnabled())
            LogUtil.info(getUserAgent(), "public boolean meth235()");

        try {

            // The target length in characters is used as the byte count, and those bytes are
            // decoded with the platform default charset before an exact comparison. An offset or
            // length running past the buffer throws, which is logged and reported as false.
            String s2 = new String(buffer, offset, target.length());
            if (!s2.equals(target)) {
                return false;
            }
        } catch (Exception catchError) {
            LogUtil.error(getUserAgent(), "public boolean meth236():" + catchError.getMessage(), catchError);
            return false;
        }
        return true;
    }

    public static String getUserAgent() {
        // Returns a fixed string that is passed as the first argument of every LogUtil call in
        // this class.
        return "PET80";
    }
}
