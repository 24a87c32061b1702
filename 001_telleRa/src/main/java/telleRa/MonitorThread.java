/*
 * Streams monitoring samples for one MonitorHostNode, over the node's connection or its relay. run
 * first sends the node's serialized key through sendKey and waits for the "@@" acknowledgement. It
 * then waits on the shell's flags, sends a start frame or starts the relay, and passes control to
 * receiveLoop. receiveLoop feeds each frame to handleData and calls reconnect when the link is
 * silent or the socket is gone. handleData decodes per-item values into the node's resource nodes,
 * applies fixed and configured limits, and can record raw blocks to a per-agent file. Frames sent
 * to the agent use a 4-byte length, a 1-byte code, then data.
 */
package telleRa;

import java.io.FileOutputStream;
import java.util.Date;

import javax.swing.JOptionPane;

public class MonitorThread extends Thread {

    /**
     * Host whose connection, nodesById map, pendingCount and ranges are read and updated by this
     * thread.
     */
    MonitorHostNode node;
    /**
     * Opened lazily by handleData the first time a block is recorded. It is closed only by
     * closeLog.
     */
    FileOutputStream logFile;
    /**
     * Byte size of the last recorded block. A new entry goes into node.ranges only when a block's
     * size differs from this value, which starts at 0.
     */
    int lastSegmentSize = 0;
    /**
     * Static, so a single reconnect warning is shared by every MonitorThread. This class only ever
     * sets it to true.
     */
    public static boolean reconnectScheduled = false;
    /**
     * Chooses which built-in per-item rule set handleData applies: 0 or 1. Any other value applies
     * neither set, but configured limits still apply.
     */
    public int mode = 0;

    public MonitorThread(MonitorHostNode node) {
        if(AnalysisLog.logger.isInfoEnabled()) {
            AnalysisLog.info(tag(), "public PET224()");
        }
        this.node = node;
        // Clears any earlier run's range list, so the segment sizes recorded by this thread start
        // from an empty list.
        node.ranges.clear();
    }

    public void run() {

        setPriority(Thread.MAX_PRIORITY);
        // Stays false unless receiveLoop reports that the stream ended. The finally block sends a
        // stop frame only while it is false.
        boolean handshaked = false;
        try {
            // Send the key, then check for its ACK response
            if(!sendKey()) {
                // If the key is not acknowledged, the failure is logged and the thread ends. The
                // finally block still runs.
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, Resources.message("monitor1", "\""+ node.getUserObject()+"\""));
                return;
            }
            // Wait until the frame is busy or the application stops
            while(!LicenseChecker.currentShell.closing && LicenseChecker.debugMode) {
                Thread.sleep(30);
            }
            // The thread goes on only if debugMode is still set, which means the wait ended
            // because closing was set.
            if(!LicenseChecker.debugMode) {
                return;
            }

            // Without a relay, a start frame with length 0 and code 10 is written to the socket.
            // With a relay, the relay is started instead and no start frame is sent.
            if(node.connection.relay == null) {
                // start frame: length 0, state 10
                byte[] startMsg = new byte[]{0, 0, 0, 0, 10};
                node.connection.sendData(startMsg);
            } else {
                node.connection.relay.start();
            }

            handshaked = receiveLoop();

        } catch(Exception ex) {
            AnalysisLog.error(tag(), "public void run():"+ex.getMessage(), ex);
        } finally {
            try {
                // A relay is stopped only by clearing its running flag. No stop frame goes through
                // it.
                if(node.connection.relay != null) {
                    node.connection.relay.running = false;
                } else if(!handshaked && node.connection.isConnected()) {
                    // stop frame: length 0, state 11
                    byte[] stopMsg = new byte[]{0, 0, 0, 0, 11};
                    node.connection.sendData(stopMsg);
                    // wait up to 3 seconds for a 6-byte reply
                    long a = System.currentTimeMillis() + 3000;
                    // Reads frames for up to 3 seconds after the stop frame with code 11. The loop
                    // ends early on a 6-byte frame, and any other frame is discarded. Errors here
                    // are swallowed.
                    while(System.currentTimeMillis() < a) {
                        byte[] ack = node.connection.readFrame();
                        if(ack != null && ack.length == 6) break;
                    }
                }
            } catch(Exception ex) {}
        }

        // Skipped by the early returns above, but those happen before receiveLoop, so no record
        // file can be open on those paths.
        closeLog();
    }

    /**
     * Sends the node's key while holding the connection's monitor, so other code synchronizing on
     * the same connection cannot write between the packet and its acknowledgement. Returns true
     * when the key is handed to a relay or acknowledged. Returns false if sending fails, the
     * socket is lost, 10 seconds pass, or an exception occurs.
     */
    public boolean sendKey() {

        if(AnalysisLog.logger.isInfoEnabled()) {
            AnalysisLog.info(tag(), "public void changeKey()");
        }
        try {
            synchronized (node.connection) {
                // The key is serialized once and reused on later calls.
                if (node.serializedForm == null) {
                        node.serialize();
                }
                // Through a relay, success is reported right after hand-off, without waiting for
                // an acknowledgement.
                if(node.connection.relay != null) {
                    // With a session, send the key directly
                    node.connection.relay.handleOutput(node.serializedForm);
                    return true;
                }
                // No session: send key message and wait for ACK

                byte[] msg = node.serializedForm.getBytes("utf-8");

                // build key packet
                byte[] packet = new byte[5 + msg.length];
                //   4 bytes message length
                ByteFileUtil.putValue(msg.length, 4, packet, 0);
                //   1 byte op code
                packet[4] = 3;
                //   n bytes message data
                System.arraycopy(msg, 0, packet, 5, msg.length);

                // For a 12-byte key the packet is 17 bytes: length 12 in bytes 0-3, code 3 in byte
                // 4, and the key in bytes 5-16. If sendWithRetry reports failure, the method
                // returns false without reading.
                boolean sent = node.connection.sendWithRetry(packet);
                if (!sent) {
                    return false;
                }

                // wait up to 10 seconds for ACK
                long timeout = System.nanoTime() + 10000000000L;
                // 10,000,000,000 ns is 10 seconds. Frames other than exactly the two bytes '@','@'
                // are discarded. A null read while the socket is still set keeps waiting.
                while (System.nanoTime() < timeout) {
                    byte[] data = node.connection.readFrame();
                    if (data != null) {
                        if (data.length == 2 && data[0] == '@' && data[1] == '@') {
                            return true;
                        }
                    } else {
                        if (node.connection.socket == null) {
                            // connection lost
                            return false;
                        }
                    }
                }
            }

        } catch(Exception ex) {
            AnalysisLog.error(tag(), "public void sendMonitorAgentString():"+ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Reads frames while debugMode stays set, from the socket or from the relay queue. Returns
     * true when handleData reports the end marker or a reconnect attempt fails. Returns false when
     * debugMode is cleared.
     */
    public boolean receiveLoop() throws Exception {
        boolean handshaked = false;
        // Reset on every non-null frame. Only the socket path uses it, to detect 20 seconds of
        // silence.
        long lastActivity = System.nanoTime();
        while (LicenseChecker.debugMode) {
            byte[] data = null;
            if (node.connection.relay == null) {
                data = node.connection.readFrame();
            } else {
                data = node.connection.relay.take();
            }
            if (data != null) {
                lastActivity = System.nanoTime();
                boolean failed = handleData(data);
                // handleData returns true only for the end marker. Parse errors make it return
                // false, so reading continues.
                if(failed) {
                    handshaked = true;
                    break;
                }

            } else {
                // read timeout

                if (node.connection.relay != null) {
                    // ignore read timeout when a session is active
                } else if (node.connection.socket == null) {
                    // try connect again
                    if (!reconnect()) {
                        handshaked = true;
                        break;
                    }
                } else {
                    // reconnect after 20 seconds without data
                    long idle = System.nanoTime() - lastActivity;
                    // 20,000,000,000 ns is 20 seconds. Null reads before then just loop and read
                    // again.
                    if (idle >= 20000000000L) {
                        if (!reconnect()) {
                            handshaked = true;
                            break;
                        }
                    }
                }
            }
        }
        return handshaked;
    }

    /**
     * Decodes one frame made of blocks. Each block is a 4-byte count followed by (2-byte id,
     * 4-byte value) pairs and ends with id 65535. Example: count, id 11, value, then 65535 moves i
     * from 0 to 4, 6, 10 and 12. Returns true only when "fi" begins a block. Otherwise it returns
     * false after the data runs out or after an error is logged.
     */
    public boolean handleData(byte[] data) {

        try {
            // processed marks where the current unrecorded block begins, so each recorded write
            // covers one block.
            int processed = 0;
            int size = 0;
            int i = 0;
            while(i < data.length) {
                // The end marker is checked only where a block's count would begin.
                if (data[i] == 'f' && data[i + 1] == 'i') {
                    // End signal
                    return true;
                }

                // Stored on the node and used as the sample index for addValue and for range
                // entries.
                node.pendingCount = ByteFileUtil.getValue(data, i, 4);
                i += 4;

                while(true) {

                    // Inside a block, every 2-byte id is followed by a 4-byte value. The id 65535
                    // ends the block instead.
                    int pid = ByteFileUtil.getValue(data, i, 2);
                    if (pid == 65535) {
                        // move position to next segment
                        i += 2;

                        // save raw data to file
                        if (!LicenseChecker.checkedOnce) {
                            if (logFile == null) {
                                // Blocks are recorded only while LicenseChecker.checkedOnce is
                                // unset. The file in workDir is named after the agent with
                                // ".mpet".
                                logFile = new FileOutputStream(LicenseChecker.workDir + "/" + node.connection.agentName + ".mpet");
                            }
                            // In the example above, size = 12 - 0 - 2 = 10. That covers the count
                            // and the single pair, but not the 2-byte terminator.
                            size = i - processed - 2;
                            // The block is written only when freeSpace is not positive or is at
                            // least diskThreshold. processed and the range list still advance when
                            // the write is skipped.
                            if (SimulationThread.freeSpace <= 0 || SimulationThread.freeSpace >= SimulationThread.diskThreshold) {
                                logFile.write(data, processed, size);
                            }
                            processed = i;

                            // save new segment size
                            if (lastSegmentSize != size) {
                                // Each range entry pairs the block's count with its new byte size,
                                // so repeated equal sizes add only one entry.
                                node.ranges.add(new int[]{node.pendingCount, size});
                                lastSegmentSize = size;
                            }
                        }
                        // Leaves the pair loop. The outer loop then reads the next block's count,
                        // or the end marker, at i.
                        break;
                    }

                    // move position past the item id
                    i += 2;

                    try {
                        // An id missing from nodesById, or an error while handling it, still
                        // advances i by 4 below, so the following pairs stay aligned.
                        MonitorResourceNode item = node.nodesById.get(pid);
                        if (item != null) {

                            int value = ByteFileUtil.getValue(data, i, 4);
                            if (value < 0) {
                                // Negative values are stored and checked as 0.
                                value = 0;
                            }
                            item.detail.addValue(value, node.pendingCount, item.level);

                            if(mode == 0) {
                                // Mode 0 reports a code when certain ids reach an upper limit or
                                // drop to a lower limit. The entry is labelled with the host and
                                // item names.
                                switch (pid) {
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 71:
                                    case 72:
                                    case 73:
                                        if (value >= 80) {
                                            LicenseChecker.addReportError(10, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 52:
                                        if (value <= 10) {
                                            LicenseChecker.addReportError(21, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 54:
                                        if (value >= 90) {
                                            LicenseChecker.addReportError(20, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 68:
                                        if (value >= 90) {
                                            LicenseChecker.addReportError(18, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 69:
                                        if (value <= 10) {
                                            LicenseChecker.addReportError(19, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 91:
                                    case 93:
                                        // Divides by 125 before comparing. For example, 11250
                                        // gives 90.0 and is reported, while 11249 gives about
                                        // 89.99 and is not.
                                        if (value / 125.f >= 90.f) {
                                            LicenseChecker.addReportError(2, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                }
                            } else if(mode == 1) {
                                // Mode 1 uses its own id set. Id 25 is reported for any value
                                // above 0.
                                switch (pid) {
                                    case 11:
                                        if (value >= 80) {
                                            LicenseChecker.addReportError(10, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 13:
                                    case 17:
                                    case 21:
                                        if (value >= 90) {
                                            LicenseChecker.addReportError(25, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 25:
                                        if (value > 0) {
                                            LicenseChecker.addReportError(26, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                }
                            }

                            // threshold alert
                            if(item.info != null) {
                                // Parsed as value < first || (second > 0 && value > second), so an
                                // upper limit of 0 or less turns off the upper check. For example,
                                // with first 10 and second 0, 5 breaches and 1000 does not.
                                if(value < item.info.first || item.info.second > 0 && value > item.info.second) {
                                    // item exceeded threshold
                                    item.selected = true;
                                    // The item is marked selected and its tree node is reloaded,
                                    // so the list shows the breach.
                                    LicenseChecker.currentShell.monitorList.treeModel.reload(item);
                                    // actions
                                    if(item.info.third == 0) {
                                        // third selects the action. 0 only logs. 1 logs and calls
                                        // lockFor(fourth) unless LicenseChecker.busy is set. 2
                                        // logs and sets verifyEnabled if it is not already set,
                                        // which also stops any reconnect loop at its next check.
                                        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor2", value));
                                    } else if(item.info.third == 1 && !LicenseChecker.busy) {
                                        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor3", value));
                                        LicenseChecker.lockFor(item.info.fourth);
                                    } else if(item.info.third == 2 && !LicenseChecker.verifyEnabled) {
                                        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor4", value));
                                        LicenseChecker.verifyEnabled = true;
                                    }
                                    // Added on every breach, whichever action branch ran or was
                                    // skipped.
                                    LogWriter.addComboItems(Resources.bundle.getString("threshold"));
                                }
                            }
                        }
                    } catch(Exception e) {
                        // some reading error, ignore it
                    }

                    // move position past the item value
                    i += 4;
                }
            }
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "", ex);
        }

        // Reached when the data runs out without an end marker, or after an error is logged.
        return false;
    }

    /**
     * Retries for up to 10 minutes. Each pass disconnects, connects, sends a frame with length 0
     * and code 240, and reads one reply frame. A 2-byte reply means success. Returns true on
     * success. Returns false on timeout, or when verifyEnabled is set, which ends the retries
     * immediately.
     */
    public boolean reconnect() {

        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, Resources.message("monitor5", "["+node.getUserObject()+"]"));
        boolean reconnected = false;

        // Take up to 10 minutes to reconnect
        long deadline = System.nanoTime() + 600L * 1000000000L;
        LogWriter.addComboItems("disconnect");
        while(System.nanoTime() < deadline) {
            if(LicenseChecker.verifyEnabled) {
                break;
            }

            try {
                // Errors from disconnect are ignored, so the connect attempt always follows.
                node.connection.disconnect();
            } catch(Exception e) {}

            try {
                node.connection.connect();
                if (node.connection.isConnected()) {
                    // send the reconnect frame (length 0, state 240) and expect a 2-byte reply
                    byte[] reconnectMsg = new byte[]{0, 0, 0, 0, (byte)240};
                    node.connection.sendData(reconnectMsg);
                    // Only one frame is read per attempt. Any reply other than 2 bytes, or an
                    // exception, leads to the next attempt.
                    byte[] ack = node.connection.readFrame();
                    // check ACK; without it the next attempt follows
                    if (ack != null && ack.length == 2) {
                        reconnected = true;
                        LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "monitor [" + node.getUserObject() + "] connect ok.");
                        break;
                    }
                }
            } catch(Exception ex) {}

            // warn user once if not reconnected within the first minute
            if(!reconnectScheduled && deadline - System.nanoTime() < 540000000000L) {
                // A remaining time under 540 s means more than 60 s have passed. For example, at
                // 61 s about 539 s remain, and the warning shows now plus 530 s, close to the
                // deadline.
                reconnectScheduled = true;

                // showConfirmDialog blocks until the user answers, so it runs on its own thread
                // and retries continue meanwhile.
                new Thread() {
                    public void run() {
                        showReconnectWarning(System.currentTimeMillis() + 530000L);
                    }
                }.start();
            }

        }

        if (!reconnected) {
            // Failure is logged, and receiveLoop treats the false result as the end of the stream.
            LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "monitor [" + node.getUserObject() + "] reconnect failed.");

            return false;
        }

        return true;
    }

    /**
     * time is milliseconds since the epoch, shown in the default locale's format. The call blocks
     * the thread it runs on until the dialog is closed.
     */
    public void showReconnectWarning(long time) {

        // show warning
        JOptionPane.showConfirmDialog(LicenseChecker.currentShell,
                Resources.message("cloudReconnectFailed", (String)node.getUserObject(), new Date(time).toLocaleString()),
                "Warn", JOptionPane.DEFAULT_OPTION /* -1 */);

    }

    public void closeLog() {
        // Close errors are logged. The field keeps its reference afterwards.
        if(logFile != null) {
            try {
                logFile.close();
            } catch(Exception ex) {
                AnalysisLog.error(tag(), "", ex);
            }
        }
    }

    public String tag() {
        return "";
    }
}
