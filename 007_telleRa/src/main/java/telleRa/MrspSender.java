/*
 * Runs one channel's message exchange over TCP. In client mode it takes a rolling local port,
 * connects to the destination, sends one request it builds itself, then handles the incoming
 * chunks; in server mode it accepts one connection on the source port instead. For each chunk it
 * reads the header, copies the body to an optional log file, reads the trailing end line and
 * writes back a reply template patched with the chunk's id and byte range. The loop ends when the
 * byte count from the Byte-Range total (or params[5]) is used up, the stream ends, or a read
 * fails. It then writes a close frame to the shared ack stream and closes everything. The static
 * port counter and ack lock are shared by all senders.
 */
package telleRa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import mybase64.BASE64Decoder;

public class MrspSender extends PacketSender2 {
    /**
     * Single 2048-byte read buffer used for headers, body bytes and end lines alike; bufferOffset
     * counts bytes kept at its start between calls.
     */
    byte[] buffer;
    /**
     * Allocated only when MsrpConfig.lastIndex > 0; slot 1 starts as the creation time in
     * nanoseconds and slot 0 collects bytes read, for ThroughputLimiter.
     */
    long[] byteCounter;
    int bufferOffset;
    /**
     * Reply template built from the first chunk and patched in place for every later chunk;
     * requestLength is its valid length.
     */
    byte[] requestPacket;
    String[] params;
    /**
     * Bytes of params[0..3], used only by sendRequest, which clears the array after its one
     * request.
     */
    byte[][] fieldParts;
    /**
     * Decimal digits of the transaction id sent by sendRequest, kept until the matching first
     * response is found in readResponse.
     */
    byte[] timestampBytes;
    /**
     * Length of the transaction id now written in requestPacket, compared with each new chunk's id
     * to decide between overwrite and shift.
     */
    int headerLen;
    /**
     * Length of the Byte-Range value text now in requestPacket, not of a message body.
     */
    int bodyLen;
    int requestLength;
    /**
     * True until the response to the client's own request is skipped; acceptConnection clears it
     * because server mode sends no request.
     */
    boolean firstResponse;
    public static Object portLock;
    public static int nextPort;
    public static boolean serverMode;
    public static Object ackLock;
    public int channelId;
    public int srcPort;
    public int dstPort;
    public String srcIp;
    public String dstIp;
    /**
     * Bytes still expected; starts at 1 so the loop in run makes its first read and readResponse
     * then loads the real total.
     */
    int remaining;
    Socket socket;
    InputStream input;
    OutputStream output;
    OutputStream ackStream;
    FileOutputStream logStream;
    ClientConnection listener;

    /**
     * Parses addresses from params and may open the log file; a parse failure is only logged, so
     * later fields can stay unset.
     */
    public MrspSender(final int cid, final String[] params, final OutputStream ackStream, final ClientConnection listener) {
        this.buffer = new byte[2048];
        this.byteCounter = null;
        this.bufferOffset = 0;
        this.requestPacket = null;
        this.params = null;
        this.fieldParts = new byte[4][];
        this.headerLen = 0;
        this.bodyLen = 0;
        this.requestLength = 0;
        this.firstResponse = true;
        this.channelId = 0;
        this.input = null;
        this.output = null;
        this.logStream = null;
        this.remaining = 1;
        this.channelId = cid;
        this.params = params;
        this.ackStream = ackStream;
        this.listener = listener;
        try {
            // Host starts after a fixed 7-character prefix and ends at the first ':' found from
            // offset 8.
            final int n = params[0].indexOf(":", 8);
            this.srcIp = params[0].substring(7, n);
            final int n2 = params[1].indexOf(":", 8);
            this.dstIp = params[1].substring(7, n2);
            final int n3 = params[1].indexOf("/", n2 + 1);
            this.dstPort = Integer.valueOf(params[1].substring(n2 + 1, n3));
            // A nonzero params[6] that differs from the parsed port replaces it, only when
            // MsrpConfig.flagY is set.
            if (params[6] != null && !params[6].equals("0") && Integer.valueOf(params[6]) != this.dstPort && MsrpConfig.flagY) {
                this.dstPort = Integer.valueOf(params[6]);
            }
            // params[3] names the log file, resolved inside the logs directory by logFile.
            if (MsrpConfig.flagX && params[3] != null) {
                this.logStream = new FileOutputStream(logFile(params[3]));
            }
            this.fieldParts[0] = params[0].getBytes();
            this.fieldParts[1] = params[1].getBytes();
            this.fieldParts[2] = params[2].getBytes();
            this.fieldParts[3] = params[3].getBytes();
        }
        catch (Exception ex) {
            LogUtil.error(getLogTag(), "public meth113():" + ex.getMessage(), ex);
        }
        if (MsrpConfig.lastIndex > 0) {
            (this.byteCounter = new long[2])[1] = System.nanoTime();
        }
    }

    /**
     * Server mode: listens once on the port parsed from params[0], keeps the first connection and
     * closes the listener so no second peer can connect.
     */
    public void acceptConnection() {
        this.firstResponse = false;
        final int n = this.params[0].indexOf(":", 8);
        final int n2 = this.params[0].indexOf("/", n + 1);
        this.srcPort = Integer.valueOf(this.params[0].substring(n + 1, n2));
        try {
            this.serverSocket = new ServerSocket(this.srcPort);
            this.socket = this.serverSocket.accept();
            this.serverSocket.close();
            this.serverSocket = null;
            this.socket.setSoTimeout(0);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            // Registers the local address of the accepted connection, rather than srcIp, under
            // this channel.
            this.listener.mapPort(this.channelId, this.socket.getLocalAddress().getHostAddress(), this.srcPort);
        }
        catch (BindException ex2) {
            LogUtil.error(this.getLogTag(), "public void meth114():" + ex2.getMessage(), ex2);
        }
        catch (SocketException ex3) {
            ex3.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Client mode: makes up to 10 attempts, moving to the next shared port on each bind failure; a
     * refused connection or other error reports a failure frame and stops at once.
     */
    public boolean connectSocket() {
        if (LogUtil.logger.isInfoEnabled()) {
            LogUtil.info(this.getLogTag(), "public void meth115()");
        }
        this.advancePort();
        for (int i = 0; i < 10; ++i) {
            InetAddress loopbackAddress = null;
            try {
                // A missing, empty or literal "null" srcIp leaves the address null, so the socket
                // binds to the wildcard address.
                if (this.srcIp != null && !this.srcIp.equals("null") && this.srcIp.length() > 0) {
                    loopbackAddress = InetAddress.getByName(this.srcIp);
                }
                this.socket = new Socket();
                final InetSocketAddress inetSocketAddress = new InetSocketAddress(loopbackAddress, this.srcPort);
                this.socket.bind(inetSocketAddress);
                final long currentTimeMillis = System.currentTimeMillis();
                final InetAddress byName = InetAddress.getByName(this.dstIp);
                final InetSocketAddress inetSocketAddress2 = new InetSocketAddress(byName, this.dstPort);
                // The first two attempts time out after 1 s, later ones after 12 s.
                this.socket.connect(inetSocketAddress2, (i <= 1) ? 1000 : 12000);
                final long n = System.currentTimeMillis() - currentTimeMillis;
                // A connect taking 2.9 s or more still succeeds but reports a warning frame with
                // the measured time.
                if (n >= 2900L) {
                    AgentLog.sendSimpleFrame(2, String.valueOf(this.channelId).getBytes(), ("the tcp connection time is " + n + "ms" + ", dstIP = " + this.dstIp + ", dstPort = " + this.dstPort + ". Receiver must start before sender, please set it in the scripter.").getBytes());
                }
                this.socket.setSoTimeout(0);
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                this.listener.mapPort(this.channelId, this.srcIp, this.srcPort);
                return true;
            }
            catch (BindException ex2) {
                this.advancePort();
            }
            catch (ConnectException ex) {
                AgentLog.sendSimpleFrame(0, String.valueOf(this.channelId).getBytes(), ("create socket failed! srcIP = " + this.srcIp + ", srcPort = " + this.srcPort + ", dstIP = " + this.dstIp + ", dstPort = " + this.dstPort + ". Exception: " + ex.toString()).getBytes());
                return false;
            }
            catch (Exception ex2) {
                final String message = ex2.getMessage();
                final int index = message.indexOf("ind");
                // Messages containing "bind" or "Bind" are treated like BindException and retried
                // on the next port.
                if (index > 0 && message.substring(index - 1, index).equalsIgnoreCase("b")) {
                    this.advancePort();
                }
                else {
                    AgentLog.sendSimpleFrame(0, String.valueOf(this.channelId).getBytes(), ("create socket failed! srcIP = " + this.srcIp + ", srcPort = " + this.srcPort + ", dstIP = " + this.dstIp + ", dstPort = " + this.dstPort + ". Exception: " + ex2.toString()).getBytes());
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void run() {
        if (LogUtil.logger.isInfoEnabled()) {
            LogUtil.info(this.getLogTag(), "public void meth116()");
        }
        this.sending = true;
        if (MrspSender.serverMode) {
            this.acceptConnection();
        }
        else {
            if (!this.connectSocket()) {
                this.sendCloseNotice();
                return;
            }
            try {
                this.sendRequest();
            }
            catch (Exception ex) {
                LogUtil.error(this.getLogTag(), "public void meth117()1:" + ex.getMessage(), ex);
            }
        }
        try {
            while (this.sending && !GlobalConfig.stopRequested && !this.readResponse() && this.remaining > 0) {}
        }
        catch (Exception ex3) {
            LogUtil.error(this.getLogTag(), "public void meth118()2:" + ex3.getMessage(), ex3);
        }
        this.sendCloseNotice();
        // If no response was matched, one read with a 1 s timeout is made before closing.
        if (this.firstResponse) {
            try {
                this.socket.setSoTimeout(1000);
                this.input.read(this.buffer);
            }
            catch (Exception ex4) {}
        }
        this.closeStreams();
    }

    /**
     * Writes one request: prefix, transaction id, send header, To value, From header and value,
     * message id, boundary, transaction id again and end marker.
     */
    public void sendRequest() throws Exception {
        // Adding channelId gives channels started in the same millisecond different ids.
        final long n = System.currentTimeMillis() + this.channelId;
        System.arraycopy(MsrpConfig.msrpPrefix, 0, this.buffer, 0, MsrpConfig.msrpPrefix.length);
        System.arraycopy(this.timestampBytes = String.valueOf(n).getBytes(), 0, this.buffer, MsrpConfig.msrpPrefix.length, this.timestampBytes.length);
        System.arraycopy(MsrpConfig.sendHeaderBytes, 0, this.buffer, MsrpConfig.msrpPrefix.length + 13, MsrpConfig.sendHeaderBytes.length);
        // The fixed 34 relies on the prefix plus send header being 21 bytes and the id 13 digits,
        // the same 13 used as the offset just above.
        int length = 21 + 13;
        System.arraycopy(this.fieldParts[1], 0, this.buffer, length, this.fieldParts[1].length);
        System.arraycopy(MsrpConfig.fromPathHeader, 0, this.buffer, length += this.fieldParts[1].length, MsrpConfig.fromPathHeader.length);
        System.arraycopy(this.fieldParts[0], 0, this.buffer, length += MsrpConfig.fromPathHeader.length, this.fieldParts[0].length);
        System.arraycopy(MsrpConfig.messageIdHeader, 0, this.buffer, length += this.fieldParts[0].length, MsrpConfig.messageIdHeader.length);
        length += MsrpConfig.messageIdHeader.length;
        // The message id is the transaction id with its last digit changed: ...1234 becomes
        // ...1235, and ...1239 becomes ...1238, since 57 is '9'.
        final byte b = this.timestampBytes[this.timestampBytes.length - 1];
        if (b < 57) {
            final byte[] timestampBytes = this.timestampBytes;
            final int n2 = this.timestampBytes.length - 1;
            ++timestampBytes[n2];
        }
        else {
            final byte[] timestampBytes2 = this.timestampBytes;
            final int n3 = this.timestampBytes.length - 1;
            --timestampBytes2[n3];
        }
        System.arraycopy(this.timestampBytes, 0, this.buffer, length, this.timestampBytes.length);
        System.arraycopy(MsrpConfig.boundaryBytes, 0, this.buffer, length += this.timestampBytes.length, MsrpConfig.boundaryBytes.length);
        // Restores the last digit so the end line repeats the real transaction id, which
        // readResponse later searches for.
        this.timestampBytes[this.timestampBytes.length - 1] = b;
        System.arraycopy(this.timestampBytes, 0, this.buffer, length += MsrpConfig.boundaryBytes.length, this.timestampBytes.length);
        System.arraycopy(MsrpConfig.endMarkerBytes, 0, this.buffer, length += this.timestampBytes.length, MsrpConfig.endMarkerBytes.length);
        this.output.write(this.buffer, 0, length + MsrpConfig.endMarkerBytes.length);
        // Clearing fieldParts means sendRequest works only once per instance.
        this.fieldParts = null;
    }

    public boolean readResponse() {
        try {
            // a chunk whose header the last read left whole in the buffer is taken without reading
            final boolean held = this.bufferOffset > 0 && NetUtil.indexOfBytes(this.buffer, 0, this.bufferOffset, MsrpConfig.doubleCrlf, 0, MsrpConfig.doubleCrlf.length, 100) >= 0;
            // With a held header nothing is read and length stays 0, so the bytes already at
            // bufferOffset are parsed.
            final int length = held ? 0 : this.input.read(this.buffer, this.bufferOffset, this.buffer.length - this.bufferOffset);
            if (length == -1) {
                return true;
            }
            // A zero-length read with no held header returns false so run calls again.
            if (length <= 0 && !held) {
                return false;
            }
            ThroughputLimiter.doLimit(length, this.byteCounter, MsrpConfig.lastIndex);
            final int n = this.bufferOffset + length;
            // No header end yet: keep everything read and return false, so the next call appends
            // after bufferOffset.
            int n2 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.doubleCrlf, 0, MsrpConfig.doubleCrlf.length, 100);
            if (n2 < 0) {
                this.bufferOffset = n;
                return false;
            }
            int n3 = 0;
            if (this.firstResponse) {
                // Window for the first id match: 5 + id length + 6 + 500, e.g. 524 for a 13-digit
                // id.
                final int n4 = 5 + this.timestampBytes.length + 6 + 500;
                int n5 = NetUtil.indexOfBytes(this.buffer, 0, (n4 > n) ? n : n4, this.timestampBytes, 0, this.timestampBytes.length, 0);
                if (n5 >= 0) {
                    // The second occurrence, searched from 100 bytes past the first, is the
                    // response's end line; parsing resumes id length + 3 bytes after it.
                    final int indexOfBytes = NetUtil.indexOfBytes(this.buffer, 0, n, this.timestampBytes, 0, this.timestampBytes.length, n5 + 100);
                    if (indexOfBytes > 0) {
                        n3 = indexOfBytes + (this.timestampBytes.length + 3);
                        this.firstResponse = false;
                        this.timestampBytes = null;
                        // The first match lying past 100 bytes means other data comes first; that
                        // leading message gets a reply built from its own bytes.
                        if (n5 > 100) {
                            n5 = NetUtil.indexOfBytes(this.buffer, 0, n, " ".getBytes(), 0, 1, 8);
                            final int indexOfBytes2 = NetUtil.indexOfBytes(this.buffer, 0, n, "$\r\n".getBytes(), 0, 2, n5 + 80);
                            if (indexOfBytes2 > n5 && n5 > 0) {
                                // Copies through the first space found from offset 8, swaps the
                                // next 4 bytes for the 6 bytes of "200 OK" and keeps the rest up
                                // to 3 bytes past the "$\r" match, so the array is 2 bytes longer.
                                final byte[] array = new byte[indexOfBytes2 + 3 + 2];
                                System.arraycopy(this.buffer, 0, array, 0, n5 + 1);
                                System.arraycopy("200 OK".getBytes(), 0, array, n5 + 1, 6);
                                System.arraycopy(this.buffer, n5 + 5, array, n5 + 7, array.length - n5 - 7);
                                this.output.write(array);
                            }
                        }
                    }
                }
            }
            // The id is the token between the first two spaces from n3; for "XXXX abc123 SEND" the
            // spaces are at 4 and 11, so n6 = 6.
            final int indexOfBytes3 = NetUtil.indexOfBytes(this.buffer, 0, n, new byte[] { 32 }, 0, 1, n3);
            final int indexOfBytes4 = NetUtil.indexOfBytes(this.buffer, 0, n, new byte[] { 32 }, 0, 1, indexOfBytes3 + 2);
            int n6 = indexOfBytes4 - indexOfBytes3 - 1;
            // n7 is the length of the Byte-Range value up to its CRLF.
            final int indexOfBytes5 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.byteRangeHeader, 0, MsrpConfig.byteRangeHeader.length, indexOfBytes4 + 5);
            final int n7 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.crlfBytes, 0, MsrpConfig.crlfBytes.length, indexOfBytes5 + MsrpConfig.byteRangeHeader.length) - indexOfBytes5 - MsrpConfig.byteRangeHeader.length;
            // The first chunk fixes the reply layout: its From value goes after okToPathHeader and
            // its To value after fromPathHeader, so the two paths swap places.
            if (this.requestPacket == null) {
                final int indexOfBytes6 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.fromPathHeader, 0, MsrpConfig.fromPathHeader.length, indexOfBytes4 + 5);
                // The CRLF search for each path value begins 21 bytes into the value.
                final int n8 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.crlfBytes, 0, MsrpConfig.crlfBytes.length, indexOfBytes6 + MsrpConfig.fromPathHeader.length + 21) - indexOfBytes6 - MsrpConfig.fromPathHeader.length;
                final int indexOfBytes7 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.toPathHeader, 0, MsrpConfig.toPathHeader.length, indexOfBytes4 + 5);
                final int n9 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.crlfBytes, 0, MsrpConfig.crlfBytes.length, indexOfBytes7 + MsrpConfig.toPathHeader.length + 21) - indexOfBytes7 - MsrpConfig.toPathHeader.length;
                final int indexOfBytes8 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.messageIdHeader, 0, MsrpConfig.messageIdHeader.length, indexOfBytes4 + 5);
                final int n10 = NetUtil.indexOfBytes(this.buffer, 0, n, MsrpConfig.crlfBytes, 0, MsrpConfig.crlfBytes.length, indexOfBytes8 + MsrpConfig.messageIdHeader.length) - indexOfBytes8 - MsrpConfig.messageIdHeader.length;
                // Capacity adds n7 and 2 * n6 beyond the first chunk's needs, leaving the spare
                // room the in-place shifts below use when later ids or ranges are longer.
                final int n11 = 14 + n6 + (11 + n8) + (13 + n9) + (14 + n10) + (14 + n7 * 2) + (10 + n6) + n6 * 2;
                this.requestPacket = new byte[n11];
                int length2 = 0;
                System.arraycopy(MsrpConfig.msrpPrefix, 0, this.requestPacket, length2, MsrpConfig.msrpPrefix.length);
                System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, length2 += MsrpConfig.msrpPrefix.length, n6);
                System.arraycopy(MsrpConfig.okToPathHeader, 0, this.requestPacket, length2 += n6, MsrpConfig.okToPathHeader.length);
                System.arraycopy(this.buffer, indexOfBytes6 + MsrpConfig.fromPathHeader.length, this.requestPacket, length2 += MsrpConfig.okToPathHeader.length, n8);
                System.arraycopy(MsrpConfig.fromPathHeader, 0, this.requestPacket, length2 += n8, MsrpConfig.fromPathHeader.length);
                System.arraycopy(this.buffer, indexOfBytes7 + MsrpConfig.toPathHeader.length, this.requestPacket, length2 += MsrpConfig.fromPathHeader.length, n9);
                System.arraycopy(MsrpConfig.messageIdHeader, 0, this.requestPacket, length2 += n9, MsrpConfig.messageIdHeader.length);
                System.arraycopy(this.buffer, indexOfBytes8 + MsrpConfig.messageIdHeader.length, this.requestPacket, length2 += MsrpConfig.messageIdHeader.length, n10);
                System.arraycopy(MsrpConfig.byteRangeHeader, 0, this.requestPacket, length2 += n10, MsrpConfig.byteRangeHeader.length);
                length2 += MsrpConfig.byteRangeHeader.length;
                // dstPort is reused from here on as the offset of the byte-range value inside requestPacket
                this.dstPort = length2;
                System.arraycopy(this.buffer, indexOfBytes5 + MsrpConfig.byteRangeHeader.length, this.requestPacket, length2, n7);
                length2 += n7;
                // bodyLen and headerLen record the lengths now in the template so later chunks can
                // be compared against them.
                this.bodyLen = n7;
                System.arraycopy(MsrpConfig.boundaryBytes, 0, this.requestPacket, length2, MsrpConfig.boundaryBytes.length);
                System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, length2 += MsrpConfig.boundaryBytes.length, n6);
                System.arraycopy(MsrpConfig.endMarkerBytes, 0, this.requestPacket, length2 += n6, MsrpConfig.endMarkerBytes.length);
                this.requestLength = length2 + MsrpConfig.endMarkerBytes.length;
                this.headerLen = n6;
            }
            else {
                // Same id length: overwrite both copies in place, at offset 5 after the prefix and
                // just before the 3-byte end marker.
                if (this.headerLen == n6) {
                    System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, 5, n6);
                    System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, this.requestLength - 3 - this.headerLen, n6);
                }
                else {
                    // Longer or shorter id: shift everything after the first copy and adjust
                    // lengths twice. From 6 to 8 bytes the start copy adds 2, the end copy adds 2
                    // more, so requestLength grows by 4 while the byte-range offset moves by 2.
                    System.arraycopy(this.requestPacket, 5 + this.headerLen, this.requestPacket, 5 + n6, this.requestLength - 5 - this.headerLen);
                    System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, 5, n6);
                    this.requestLength += n6 - this.headerLen;
                    this.dstPort += n6 - this.headerLen;
                    System.arraycopy(this.buffer, indexOfBytes3 + 1, this.requestPacket, this.requestLength - 3 - this.headerLen, n6);
                    final int endMarkerOffset = this.requestLength - 3 + n6 - this.headerLen;
                    System.arraycopy(MsrpConfig.endMarkerBytes, 0, this.requestPacket, endMarkerOffset, MsrpConfig.endMarkerBytes.length);
                    this.requestLength = endMarkerOffset + MsrpConfig.endMarkerBytes.length;
                    this.headerLen = n6;
                }
                // Same range length overwrites; otherwise the tail from the range offset moves by
                // the difference, e.g. "1-2048/4096" (11) to "2049-4096/4096" (14) moves it by 3.
                if (this.bodyLen == n7) {
                    System.arraycopy(this.buffer, indexOfBytes5 + MsrpConfig.byteRangeHeader.length, this.requestPacket, this.dstPort, n7);
                }
                else {
                    final int n12 = n7 - this.bodyLen;
                    this.bodyLen = n7;
                    System.arraycopy(this.requestPacket, this.dstPort, this.requestPacket, this.dstPort + n12, this.requestLength - this.dstPort);
                    System.arraycopy(this.buffer, indexOfBytes5 + MsrpConfig.byteRangeHeader.length, this.requestPacket, this.dstPort, n7);
                    this.requestLength += n12;
                }
            }
            // Parses "start-end/total", where total is optional; chunk size is end - start + 1, so
            // "1-2048/10000" gives 2048.
            final String range = new String(this.buffer, indexOfBytes5 + MsrpConfig.byteRangeHeader.length, n7).trim();
            int indexOf = range.indexOf("-");
            int indexOf2 = range.indexOf("/");
            if (indexOf2 < 0) {
                indexOf2 = range.length();
            }
            final int n13 = Integer.valueOf(range.substring(0, indexOf));
            indexOf = Integer.valueOf(range.substring(indexOf + 1, indexOf2)) - n13 + 1;
            // The total is loaded once, from the range, or from params[5] when the total is absent
            // or below 2.
            if (this.remaining < 2) {
                if (indexOf2 < range.length()) {
                    this.remaining = Integer.valueOf(range.substring(indexOf2 + 1));
                    if (this.remaining < 2) {
                        this.remaining = Integer.valueOf(this.params[5]);
                    }
                }
                else {
                    this.remaining = Integer.valueOf(this.params[5]);
                }
            }
            // Body bytes already in the buffer after the 4-byte header end; index2 is how many are
            // still to be read.
            final int n14 = n - n2 - 4;
            this.remaining -= indexOf;
            int index2 = indexOf - n14;
            if (this.logStream != null) {
                this.logStream.write(this.buffer, n2 + 4, (n14 > indexOf) ? indexOf : n14);
            }
            // Held bytes are cleared here and set again below only when data past this chunk was
            // read.
            this.bufferOffset = 0;
            boolean b = true;
            // Reads the rest of the body in pieces of at most the buffer size, logging each; end
            // of stream stops early.
            if (index2 > 0) {
                while (this.sending && !GlobalConfig.stopRequested && index2 > 0) {
                    int n15;
                    if (index2 >= this.buffer.length) {
                        n15 = this.input.read(this.buffer);
                    }
                    else {
                        n15 = this.input.read(this.buffer, 0, index2);
                    }
                    if (n15 == -1) {
                        break;
                    }
                    ThroughputLimiter.doLimit(n15, this.byteCounter, MsrpConfig.lastIndex);
                    if (this.logStream != null) {
                        this.logStream.write(this.buffer, 0, n15);
                    }
                    index2 -= n15;
                }
            }
            else if (index2 < 0) {
                // Too much was read: n16 is the surplus minus the end line of 12 + n6 bytes. E.g.
                // chunk 100, 130 bytes present, n6 = 8: index2 = -30 and n16 = -10.
                final int n16 = index2 + 12 + n6;
                // Exactly the end line was already read, so no further read is made.
                if (n16 == 0) {
                    b = false;
                }
                else if (n16 > 0) {
                    // Part of the end line is still unread; n6 is reset so the read below takes
                    // exactly n16 bytes.
                    n6 = n16 - 12;
                }
                else {
                    // Bytes of the next message were read too; they move to the buffer start and
                    // the next call finds its header there without reading.
                    b = false;
                    this.bufferOffset = 0 - n16;
                    System.arraycopy(this.buffer, n2 + 4 + indexOf + 12 + n6, this.buffer, 0, this.bufferOffset);
                }
            }
            // In server mode a 13-byte id is counted as 8, so the end-line read takes 20 bytes.
            if (MrspSender.serverMode && n6 == 13) {
                n6 = 8;
            }
            if (b) {
                int n17 = 12 + n6;
                // The 5 s deadline is checked only between reads; a read that blocks is not cut
                // short.
                final long n18 = System.currentTimeMillis() + 5000L;
                while (this.sending && !GlobalConfig.stopRequested && n17 > 0 && System.currentTimeMillis() < n18) {
                    final int n19 = this.input.read(this.buffer, 0, n17);
                    if (n19 == -1) {
                        break;
                    }
                    n17 -= n19;
                    // These end-line bytes are added to the counter directly instead of going
                    // through ThroughputLimiter.
                    if (MsrpConfig.lastIndex > 0) {
                        this.byteCounter[0] += n19;
                    }
                }
            }
            // One patched reply is written per chunk; false keeps the loop in run going.
            this.output.write(this.requestPacket, 0, this.requestLength);
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any parse or stream error ends the loop by returning true.
            return true;
        }
    }

    /**
     * Closes the log file and, for message/cpim content, rewrites it with the Base64-decoded text
     * after its last blank line; then closes streams and socket, each in its own try so one
     * failure doesn't skip the rest.
     */
    public void closeStreams() {
        try {
            if (this.logStream != null) {
                this.logStream.close();
            }
            if (MsrpConfig.flagX && this.params[4] != null && this.params[4].equalsIgnoreCase("message/cpim")) {
                final File logFile = logFile(this.params[3]);
                final byte[] dataFromFile = NetUtil.getDataFromFile(logFile.getPath(), 0);
                // If no blank line is found, or it is at offset 0, the file is left as it was.
                final int lastIndexOfBytes = NetUtil.lastIndexOfBytes(dataFromFile, 0, dataFromFile.length, "\r\n\r\n".getBytes(), 0, 4, dataFromFile.length);
                if (lastIndexOfBytes > 0) {
                    final byte[] decodeBuffer = new BASE64Decoder().decodeBuffer(new String(dataFromFile, lastIndexOfBytes + 4, dataFromFile.length - lastIndexOfBytes - 4));
                    this.logStream = new FileOutputStream(logFile);
                    this.logStream.write(decodeBuffer);
                    this.logStream.close();
                }
            }
        }
        catch (Exception ex) {}
        // When no connection was ever made there is nothing more to close.
        if (this.socket == null) {
            return;
        }
        try {
            this.output.close();
        }
        catch (Exception ex2) {}
        finally {
            this.output = null;
        }
        try {
            this.input.close();
        }
        catch (Exception ex3) {}
        finally {
            this.input = null;
        }
        try {
            this.socket.close();
        }
        catch (Exception ex4) {}
    }

    /**
     * Writes a 6-byte frame: channelId in four bytes from offset 0 via Bytes.putValue, byte 4
     * zero, byte 5 set to 1.
     */
    public void sendCloseNotice() {
        try {
            // The ack stream is shared by all senders; the static lock keeps each frame's write
            // and flush together.
            synchronized (MrspSender.ackLock) {
                final byte[] array = new byte[6];
                Bytes.putValue(this.channelId, 4, array, 0);
                array[5] = 1;
                this.ackStream.write(array);
                this.ackStream.flush();
            }
        }
        catch (Exception ex) {
            LogUtil.error(this.getLogTag(), "public void meth119():" + ex.getMessage(), ex);
        }
    }

    /**
     * Takes the next port from the shared counter, which starts at 50000 so the first port used is
     * 50001.
     */
    public void advancePort() {
        synchronized (MrspSender.portLock) {
            // Past 65535 the counter wraps to 2001.
            if (++MrspSender.nextPort > 65535) {
                MrspSender.nextPort = 2001;
            }
            // Port 4444 and the agent port are skipped by one step.
            if (MrspSender.nextPort == 4444 || MrspSender.nextPort == GlobalConfig.agentPort) {
                ++MrspSender.nextPort;
            }
        }
        this.srcPort = MrspSender.nextPort;
    }

    /**
     * Resolves a name under the canonical "logs" directory of the working directory; names such as
     * "../x" that resolve outside it, or to the directory itself, throw IOException.
     */
    private static File logFile(final String name) throws IOException {
        final File base = new File("logs").getCanonicalFile();
        final File file = new File(base, name).getCanonicalFile();
        if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
            throw new IOException("log file outside logs directory: " + name);
        }
        return file;
    }

    @Override
    public String getLogTag() {
        return "MRSPSender";
    }

    static {
        // Fixed lock objects shared by every instance for the port counter and the ack stream.
        MrspSender.portLock = new Object();
        MrspSender.nextPort = 50000;
        MrspSender.serverMode = false;
        MrspSender.ackLock = new Object();
    }
}
