/*
 * Runs one socket session with a remote controller on its own thread: it reads 5-byte headers
 * whose fifth byte selects a command, and it answers with frames that carry a 4-byte length
 * prefix. run() loops over receiveHeader/readHeader and readBody and replies through sendData.
 * When the socket is gone, sendData falls back to queueData, and the queued frames wait in
 * pendingMessages until attachSocket gives the thread a new socket. The static fields agentStatus,
 * runningInfo, activeAddress and activeConnection are shared by every instance, so one connection
 * sees and changes the state set by another. Command 3 creates a StatisticThread and command 10
 * starts it; shutdown and disconnect stop it by clearing its running flag, and they end the loop
 * through keepRunning.
 */
package telleRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

public class ControllerConnection extends Thread {
    //网络相关
    public Socket socket;
    InputStream input = null;
    OutputStream output = null;
    /**
     * UTF-8 text taken from the body of command 10. It is sent back as status text while it is
     * non-null and non-empty, and command 11 clears it.
     */
    static String runningInfo = null;
    public static String clientAddress = null;
    /**
     * Host that last sent command 3 or 10. A status request from this same host may release an
     * agentStatus of 1, or a stale 2, back to 0.
     */
    public static String activeAddress = null;
    /**
     * Set by command 10 and cleared when readHeader sees end of stream. Other connections read it
     * through activeConnection to decide whether a status-2 session is stale.
     */
    public boolean running = false;
    /**
     * Loop condition of run(). shutdown clears it, and disconnect clears it only while agentStatus
     * is 0.
     */
    public boolean keepRunning = true;
    StatisticThread monitor;
    /**
     * Shared by all connections and copied into byte 4 of every status reply.
     */
    public static int agentStatus = 0;//0空闲 1占用 2监控
    /**
     * Frames that sendData could not deliver. attachSocket replays them when a new socket opens
     * with header state 240.
     */
    public ArrayList<byte[]> pendingMessages = new ArrayList<byte[]>();
    /**
     * System.nanoTime() of the first frame queued since the last attach. A value of 0 means
     * nothing is queued yet, and attachSocket resets it.
     */
    public long pendingSince = 0;
    /**
     * A header that attachSocket already took off the new socket. run() handles it before it reads
     * anything else.
     */
    public byte[] pendingPacket = null;
    static ControllerConnection activeConnection = null;

    /**
     * 初始化
     *
     * @param s 网络连接
     */
    public ControllerConnection(Socket s) {
        if (LogHelper.logger.isInfoEnabled()) LogHelper.logInfo(getTag(), "public PET2()");
        //线程优先级
        setPriority(4);
        // Attaches without the reconnect handshake, so the constructor never reads from the
        // socket.
        attachSocket(s, false);
    }

    /**
     * With switchConnection set, reads the first header of the new socket with a 2-second timeout
     * to choose a path. State 240 resumes the session and replays queued frames. State 1 or 2 gets
     * a one-shot status reply, and the socket is not attached. Any other header while monitoring
     * stops the old monitor. The method is synchronized on the same object as sendData, so no
     * frame is written while the socket is being swapped.
     */
    public synchronized void attachSocket(Socket s, boolean switchConnection) {
        try {
            if (switchConnection) {
                s.setSoTimeout(2000);
                byte[] head = readHeader(s.getInputStream(), 2000);
                if (head != null && (head[4] & 0xFF) == 240) {
                    //之前监控没完全停止，重传断开期间数据
                    LogHelper.printAndLogError("monitor not finish and reconnect");
                    OutputStream out = s.getOutputStream();
                    // Fixed acknowledgement frame, sent before the replay starts.
                    out.write(new byte[]{0, 0, 0, 2, 111, 107});
                    out.flush();
                    //回传没有发完的数据
                    int size = pendingMessages.size();
                    for (int i = 0; i < size; i++) {
                        byte[] data = pendingMessages.get(i);
                        byte[] temp = new byte[4];
                        Bytes.putValue(data.length, 4, temp, 0);
                        out.write(temp);
                        out.write(data);
                        out.flush();
                    }
                    pendingMessages.clear();
                } else if (head != null && ((head[4] & 0xFF) == 2 || (head[4] & 0xFF) == 1)) {
                    LogHelper.printAndLogError("monitor not finish and getSystem");
                    OutputStream out = s.getOutputStream();
                    //回传状态
                    if (runningInfo != null && runningInfo.length() > 0) {
                        byte[] data = runningInfo.getBytes("utf-8");
                        byte[] header = new byte[5 + data.length];
                        Bytes.putValue(1 + data.length, 4, header, 0);
                        header[4] = 17;
                        System.arraycopy(data, 0, header, 5, data.length);
                        out.write(header);
                    } else {
                        out.write(new byte[]{0, 0, 0, 1, 17});
                    }
                    out.flush();
                    // The status-only socket is closed here and never assigned to socket, so the
                    // current session keeps its streams.
                    s.close();
                    return;
                } else if (agentStatus == 2) {
                    LogHelper.printAndLogError("monitor not finish but new connect");
                    pendingMessages.clear();
                    shutdown();//停止当前监控
                    // Polls every 100 ms for up to 6 seconds, until agentStatus is 0 and the
                    // monitor's sender is no longer busy. On timeout it carries on anyway.
                    long st = System.currentTimeMillis();
                    while (System.currentTimeMillis() < st + 6000) {
                        Thread.sleep(100);
                        if (agentStatus == 0 && !(monitor != null && monitor.sender.busy)) break;
                    }
                    pendingMessages.clear();
                    // The header was already taken off the new stream, so it is handed to run()
                    // here; otherwise it would be lost.
                    pendingPacket = head;
                }
            }
            // Reached on every path except the status-only reply. Resetting pendingSince restarts
            // the give-up timer in queueData.
            socket = s;
            input = socket.getInputStream();
            output = socket.getOutputStream();
            pendingSince = 0;
        } catch (Exception e) {
            LogHelper.logError(getTag(), "public PET2():" + e.getMessage(), e);
        }
    }

    /**
     * Takes a header left by attachSocket first; otherwise it blocks on the socket with no
     * timeout. Any exception stops the monitor and ends the thread.
     */
    public void run() {
        if (LogHelper.logger.isInfoEnabled()) LogHelper.logInfo(getTag(), "public void run()");
        byte[] head;
        try {
            keepRunning = true;

            while (keepRunning) {
                head = null;
                if (pendingPacket != null) {
                    head = pendingPacket;
                    pendingPacket = null;
                }
                //从客户端获取报头
                if (head == null) {
                    head = receiveHeader(0); //取规定长度的数据
                }
                // Null comes from a timeout, a closed stream or a missing socket, so the loop
                // simply tries again. If disconnect has cleared keepRunning, the loop ends here.
                if (head == null || head.length == 0) continue;
                int state = head[4] & 0xFF;
                //state: 0:连接 1:getstatus 2:系统信息 3:监控描述 10:start 11:stop 31:update

                if (state == 0) continue;//仅建立监听连接
                if (state == 1 || state == 31) {
                    // The occupation is released only for the host recorded in activeAddress. The
                    // status must also be 1, or be 2 with the monitoring connection no longer
                    // running.
                    if ((agentStatus == 1 || (activeConnection != null && !activeConnection.running && agentStatus == 2)) && (activeAddress != null && activeAddress.equals(socket.getInetAddress().getHostAddress()))) agentStatus = 0;//可取消占用
                    //正常发送状态
                    byte[] resultByte = new byte[5];
                    if (agentStatus != 0 && runningInfo != null && runningInfo.length() > 0) {
                        byte[] data = runningInfo.getBytes("utf-8");
                        resultByte = new byte[5 + data.length];
                        Bytes.putValue(1 + data.length, 4, resultByte, 0);
                        resultByte[4] = (byte) agentStatus;
                        System.arraycopy(data, 0, resultByte, 5, data.length);
                    } else if (state == 31) {
                        try {
                            byte[] data = SystemInfo.getCpuMemInfo();
                            if (data != null) {
                                resultByte = new byte[5 + data.length];
                                resultByte[4] = (byte) agentStatus;
                                Bytes.putValue(1 + data.length, 4, resultByte, 0);
                                System.arraycopy(data, 0, resultByte, 5, data.length);
                            }
                        } catch (Exception e) {
                            resultByte[3] = 1;
                            resultByte[4] = (byte) agentStatus;
                        }
                    } else {
                        resultByte[3] = 1;
                        resultByte[4] = (byte) agentStatus;
                    }
                    LogHelper.printAndLogError("status = " + agentStatus);
                    // Write failures are ignored here; a broken socket shows up on the next header
                    // read.
                    try {
                        output.write(resultByte);
                        output.flush();
                    } catch (Exception e) {
                    }
                    continue;
                }
                if (state == 2) {
                    LogHelper.printAndLogError("get system info, agentStatus=" + agentStatus + " " + (runningInfo != null && runningInfo.length() > 0 ? runningInfo : ""));

                    // sendData adds the 4-byte length itself, so this reply is 17 followed by the
                    // running text, with no length built here.
                    if (agentStatus == 0 || runningInfo == null || runningInfo.length() <= 0) sendData(SystemInfo.getSystemInfo()); //取系统信息
                    else {
                        byte[] data = runningInfo.getBytes("utf-8");
                        byte[] resultByte = new byte[1 + data.length];
                        resultByte[0] = 17;
                        System.arraycopy(data, 0, resultByte, 1, data.length);
                        sendData(resultByte);
                    }
                    continue;
                }
                byte[] temp = null;
                if (state == 10) {
                    // For this command the 4-byte field is taken as the length of the body alone,
                    // and exactly that many bytes are read.
                    int size = Bytes.getValue(head, 0, 4);//读取数据长度
                    if (size > 0) {
                        temp = readBody(size);
                        runningInfo = new String(temp, "utf-8");
                        LogHelper.printAndLogError(runningInfo + " running...");
                    } else LogHelper.printAndLogError("running...");
                    // Command 3 must come first, since it is what creates monitor. Starting marks
                    // this connection and its host as the active session that status checks from
                    // other connections look at.
                    monitor.start();
                    agentStatus = 2;
                    running = true;
                    clientAddress = socket.getInetAddress().getHostAddress();
                    activeAddress = clientAddress;
                    activeConnection = this;
                    continue;
                }
                if (state == 11) {
                    temp = null;
                    int size = Bytes.getValue(head, 0, 4);//读取数据长度
                    if (size > 0) {
                        temp = readBody(size);
                        String d = new String(temp, "utf-8");
                        LogHelper.printAndLogError(d + " stop running...");
                    } else SystemEnv.setAgentStatus(0);
                    runningInfo = null;
                    // agentStatus and activeConnection are reset only when a monitor exists.
                    if (monitor != null) {
                        monitor.running = false;
                        monitor = null;
                        agentStatus = 0;
                        activeConnection = null;
                    }
                    continue;
                }
                // Every state not handled above is skipped without reading a body.
                if (state != 3) continue;
                activeAddress = socket.getInetAddress().getHostAddress();
                int size = Bytes.getValue(head, 0, 4);//读取数据长度
                // readBody returns null when the size is below 0 or above 100,000,000. new String
                // then throws, which ends the thread through the outer catch.
                temp = readBody(size);
                agentStatus = 1;
                SystemEnv.setAgentStatus(1);//占用
                String monitorDes = new String(temp, "utf-8");
                // A new StatisticThread is made only when none exists or the old one has stopped;
                // otherwise the running one is reconfigured.
                if (monitor == null || !monitor.running)
                    monitor = new StatisticThread(this);
                if (LogHelper.logger.isInfoEnabled()) LogHelper.logInfo("Thread", "monitorDes=" + monitorDes);
                monitor.initialStatistic(monitorDes);
                // If initialStatistic leaves the monitor not running, the two-byte frame 0x40 0x40
                // is sent.
                if (!monitor.running) {
                    sendData(new byte[]{0x40, 0x40});
                }

            }
        } catch (Exception e) {
            if (monitor != null) monitor.running = false;
            LogHelper.logError(getTag(), "public void run():" + e.getMessage(), e);

        }

    }

    /**
     * Goes out as a normal length-prefixed frame, so it is queued like any other frame while the
     * socket is down.
     */
    public void sendFinish() {
        sendData("finish".getBytes());

    }

    /**
     * Reads five bytes, looping over short reads, and blocking is governed by the socket's own
     * SO_TIMEOUT. A timeout returns null without disconnecting. End of stream marks the connection
     * not running and disconnects before returning null.
     */
    public byte[] readHeader(InputStream input, int timeout) {
        try {
            byte[] header = new byte[5];
            int readInt;
            readInt = input.read(header);
            if (readInt == -1) {
                running = false;
                disconnect();
                return null;
            }
            if (readInt >= 5) return header;
            //报头不完整时继续读取剩余部分
            int length = readInt;
            while (length < 5 && readInt > -1) {
                readInt = input.read(header, length, 5 - length);
                length += readInt;
            }
            if (length >= 5) return header;
        } catch (SocketTimeoutException timeoutException) {

        } catch (Exception e) {
            // Any other I/O error also disconnects.
            LogHelper.printAndLogError("disconnect...");
            disconnect();
        }
        return null;
    }

    /**
     * A timeout of 0 blocks with no limit. With no socket attached it sleeps one second, so run()
     * does not spin while it waits for attachSocket.
     */
    public byte[] receiveHeader(int timeout) {
        if (socket == null) {
            try {
                Thread.sleep(1000);
            } catch (Exception e2) {
            }
            return null;
        }
        try {
            socket.setSoTimeout(timeout);
        } catch (Exception e) {
        }
        byte[] header = readHeader(input, timeout);
        return header;

    }

    /**
     * Reads with no timeout into a buffer that starts at up to 2048 bytes and doubles, capped at
     * size, whenever it fills; each read takes at most 2048 bytes. For example, size 5000 grows
     * the buffer 2048, 4096, 5000. If the stream ends, it disconnects and returns what it has.
     */
    public byte[] readBody(int size) {
        byte[] data = null;
        try {
            if (size < 0 || size > 100000000) return null;
            socket.setSoTimeout(0);
            data = new byte[Math.min(size, 2048)];
            int length = 0, readInt = 0;
            while (length < size && readInt > -1) {//循环取包直到包结束
                if (length == data.length) data = Arrays.copyOf(data, (int) Math.min((long) size, data.length * 2L));
                readInt = input.read(data, length, Math.min(2048, data.length - length));
                length += readInt;
            }
            boolean interrupted = (readInt == -1);
            if (interrupted) disconnect();
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
            LogHelper.printAndLogError("disconnect...");
            disconnect();
        }
        return data;

    }

    /**
     * Prefixes the data with its 4-byte length. When there is no socket or the write fails, the
     * frame is queued for replay and false is returned instead of an exception.
     */
    public synchronized boolean sendData(byte[] data) {
        if (LogHelper.logger.isInfoEnabled()) LogHelper.logInfo(getTag(), "public boolean sendData()");
        try {
            if (socket == null) {
                queueData(data);
                return false;
            }
            byte[] header = new byte[4];
            Bytes.putValue(data.length, 4, header, 0);
            output.write(header);
            output.write(data);
            output.flush();
            return true;
        } catch (Exception e) {
            disconnect();
            LogHelper.logError(getTag(), "send data to Controller failed! " + e.getMessage(), e);
            queueData(data);
            return false;
        }
    }

    /**
     * Shuts down each direction before closing. socket becomes null in every case, so sendData
     * starts queueing and receiveHeader starts sleeping.
     */
    public void closeSocket() {
        if (LogHelper.logger.isInfoEnabled()) LogHelper.logInfo(getTag(), "public void finish()");
        try {
            if (socket != null && socket.isConnected()) {
                if (!socket.isInputShutdown()) socket.shutdownInput();
                if (!socket.isOutputShutdown()) socket.shutdownOutput();
                socket.close();
            }
        } catch (Exception e) {
            LogHelper.logError(getTag(), "public void finish():" + e.getMessage(), e);
        } finally {
            socket = null;
        }
    }

    /**
     * Only an idle agent ends the loop and the monitor. While occupied or monitoring, the thread
     * keeps looping and waits for attachSocket to supply a new socket.
     */
    public void disconnect() {
        if (agentStatus == 0) {
            if (monitor != null) monitor.running = false;
            keepRunning = false;
        } else if (agentStatus == 1 && runningInfo == null)
            agentStatus = 0;//预运行状态，但未发start，可以直接结束
        closeSocket();


    }

    /**
     * The timer starts at the first failed send after an attach. Frames past the cap are dropped
     * but still check the timer, so the give-up fires only when something is sent.
     */
    public void queueData(byte[] data) {
        if (pendingSince == 0) pendingSince = System.nanoTime();
        if (pendingMessages.size() < 1000) pendingMessages.add(data); //最多缓存一千条消息
        long now = System.nanoTime();
        if (now - pendingSince > 720000000000L) shutdown(); //失去连接12分钟后自动结束
    }

    /**
     * activeConnection is cleared only when a monitor exists. keepRunning is cleared either way,
     * so run() leaves its loop after the current header.
     */
    public void shutdown() {
        if (monitor != null) {
            monitor.running = false;
            activeConnection = null;
        }
        keepRunning = false;
    }

    public static String getTag() {
        return "PET2";
    }


}
