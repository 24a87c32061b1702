package telleRa;

import java.io.FileOutputStream;
import java.util.Date;

import javax.swing.JOptionPane;

public class MonitorThread extends Thread {

    MonitorNode node;
    FileOutputStream logFile;
    int lastSegmentSize = 0;
    public static boolean reconnectScheduled = false;
    public int mode = 0;

    public MonitorThread(MonitorNode node) {
        if(AppLog.logger.isInfoEnabled()) {
            AppLog.info(tag(), "public PET224()");
        }
        this.node = node;
        node.ranges.clear();
    }

    public void run() {

        setPriority(Thread.MAX_PRIORITY);
        boolean handshaked = false;
        try {
            // Send the key, then check for its ACK response
            if(!sendKey()) {
                MessageLog.write(AppMain.frame.messages, 0, Resources.format("monitor1", "\""+ node.getUserObject()+"\""));
                return;
            }
            // Wait until the frame is busy or the application stops
            while(!AppMain.frame.busy && AppMain.running) {
                Thread.sleep(30);
            }
            if(!AppMain.running) {
                return;
            }

            if(node.connection.session == null) {
                byte[] emptyMsg = new byte[]{};
                node.connection.write(emptyMsg);
            } else {
                node.connection.session.reset();
            }

            handshaked = receiveLoop();

        } catch(Exception ex) {
            AppLog.error(tag(), "public void run():"+ex.getMessage(), ex);
        } finally {
            try {
                if(node.connection.session != null) {
                    node.connection.session.active = false;
                } else if(!handshaked && node.connection.isConnected()) {
                    // send an empty message
                    byte[] emptyMsg2 = new byte[]{};
                    node.connection.write(emptyMsg2);
                    // wait up to 3 seconds for a 6-byte reply
                    long a = System.currentTimeMillis() + 3000;
                    while(System.currentTimeMillis() < a) {
                        byte[] ack = node.connection.read();
                        if(ack != null && ack.length == 6) break;
                    }
                }
            } catch(Exception ex) {}
        }

        closeLog();
    }

    public boolean sendKey() {

        if(AppLog.logger.isInfoEnabled()) {
            AppLog.info(tag(), "public void changeKey()");
        }
        try {
            synchronized (node.connection) {
                if (node.keyText == null) {
                        node.loadKey();
                }
                if(node.connection.session != null) {
                    // With a session, send the key directly
                    node.connection.session.sendKey(node.keyText);
                    return true;
                }
                // No session: send key message and wait for ACK

                byte[] msg = node.keyText.getBytes("utf-8");

                // build key packet
                byte[] packet = new byte[5 + msg.length];
                //   4 bytes message length
                ByteUtil.writeInt(msg.length, 4, packet, 0);
                //   1 byte op code
                packet[4] = 3;
                //   n bytes message data
                System.arraycopy(msg, 0, packet, 5, msg.length);

                boolean sent = node.connection.writeRaw(packet);
                if (!sent) {
                    return false;
                }

                // wait up to 10 seconds for ACK
                long timeout = System.nanoTime() + 10000000000L;
                while (System.nanoTime() < timeout) {
                    byte[] data = node.connection.read();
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
            AppLog.error(tag(), "public void sendMonitorAgentString():"+ex.getMessage(), ex);
        }
        return false;
    }

    public boolean receiveLoop() throws Exception {
        boolean handshaked = false;
        long lastActivity = System.nanoTime();
        while (AppMain.running) {
            byte[] data = null;
            if (node.connection.session == null) {
                data = node.connection.read();
            } else {
                data = node.connection.session.poll();
            }
            if (data != null) {
                lastActivity = System.nanoTime();
                boolean failed = handleData(data);
                if(failed) {
                    handshaked = true;
                    break;
                }

            } else {
                // read timeout

                if (node.connection.session != null) {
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

    public boolean handleData(byte[] data) {

        try {
            int processed = 0;
            int size = 0;
            int i = 0;
            while(i < data.length) {
                if (data[i] == 'f' && data[i + 1] == 'i') {
                    // End signal
                    return true;
                }

                node.timestamp = ByteUtil.readInt(data, i, 4);
                i += 4;

                while(true) {

                    int pid = ByteUtil.readInt(data, i, 2);
                    if (pid == 65535) {
                        // move position to next segment
                        i += 2;

                        // save raw data to file
                        if (!AppMain.logEnabled) {
                            if (logFile == null) {
                                logFile = new FileOutputStream(AppMain.logDir + "/" + node.connection.deviceId + ".mpet");
                            }
                            size = i - processed - 2;
                            if (ByteRange.start <= 0 || ByteRange.start >= ByteRange.end) {
                                logFile.write(data, processed, size);
                            }
                            processed = i;

                            // save new segment size
                            if (lastSegmentSize != size) {
                                node.ranges.add(new int[]{node.timestamp, size});
                                lastSegmentSize = size;
                            }
                        }
                        break;
                    }

                    // move position past the item id
                    i += 2;

                    try {
                        MonitorItem item = node.items.get(pid);
                        if (item != null) {

                            int value = ByteUtil.readInt(data, i, 4);
                            if (value < 0) {
                                value = 0;
                            }
                            item.stats.record(value, node.timestamp, item.id);

                            if(mode == 0) {
                                switch (pid) {
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 71:
                                    case 72:
                                    case 73:
                                        if (value >= 80) {
                                            AppMain.alert(10, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 52:
                                        if (value <= 10) {
                                            AppMain.alert(21, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 54:
                                        if (value >= 90) {
                                            AppMain.alert(20, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 68:
                                        if (value >= 90) {
                                            AppMain.alert(18, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 69:
                                        if (value <= 10) {
                                            AppMain.alert(19, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 91:
                                    case 93:
                                        if (value / 125.f >= 90.f) {
                                            AppMain.alert(2, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                }
                            } else if(mode == 1) {
                                switch (pid) {
                                    case 11:
                                        if (value >= 80) {
                                            AppMain.alert(10, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 13:
                                    case 17:
                                    case 21:
                                        if (value >= 90) {
                                            AppMain.alert(25, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                    case 25:
                                        if (value > 0) {
                                            AppMain.alert(26, node.getUserObject() + " -- " + (String)item.getUserObject());
                                        }
                                        break;
                                }
                            }

                            // threshold alert
                            if(item.threshold != null) {
                                if(value < item.threshold.min || item.threshold.max > 0 && value > item.threshold.max) {
                                    // item exceeded threshold
                                    item.alerted = true;
                                    AppMain.frame.panel.treeModel.reload(item);
                                    // actions
                                    if(item.threshold.action == 0) {
                                        MessageLog.write(AppMain.frame.messages, 2, Resources.format("monitor2", value));
                                    } else if(item.threshold.action == 1 && !AppMain.alertEnabled) {
                                        MessageLog.write(AppMain.frame.messages, 2, Resources.format("monitor3", value));
                                        AppMain.runAction(item.threshold.message);
                                    } else if(item.threshold.action == 2 && !AppMain.thresholdAlerted) {
                                        MessageLog.write(AppMain.frame.messages, 2, Resources.format("monitor4", value));
                                        AppMain.thresholdAlerted = true;
                                    }
                                    MessageLog.write(Resources.bundle.getString("threshold"));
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
            AppLog.error(tag(), "", ex);
        }

        return false;
    }

    public boolean reconnect() {

        MessageLog.write(AppMain.frame.messages, 0, Resources.format("monitor5", "["+node.getUserObject()+"]"));
        boolean reconnected = false;

        // Take up to 10 minutes to reconnect
        long deadline = System.nanoTime() + 600L * 1000000000L;
        MessageLog.write("disconnect");
        while(System.nanoTime() < deadline) {
            if(AppMain.thresholdAlerted) {
                break;
            }

            try {
                node.connection.disconnect();
            } catch(Exception e) {}

            try {
                node.connection.connect();
                if (node.connection.isConnected()) {
                    // send an empty message and expect a 2-byte reply
                    byte[] emptyMsg = new byte[]{};
                    node.connection.write(emptyMsg);
                    byte[] ack = node.connection.read();
                    // check ACK
                    if (ack == null || ack.length != 2) {
                        break;
                    }
                    reconnected = true;
                    MessageLog.write(AppMain.frame.messages, 0, "monitor [" + node.getUserObject() + "] connect ok.");
                    break;
                }
            } catch(Exception ex) {}

            // warn user once if not reconnected within the first minute
            if(!reconnectScheduled && deadline - System.nanoTime() < 540000000000L) {
                reconnectScheduled = true;

                new Thread() {
                    public void run() {
                        showReconnectWarning(System.currentTimeMillis() + 530000L);
                    }
                }.start();
            }

        }

        if (!reconnected) {
            MessageLog.write(AppMain.frame.messages, 0, "monitor [" + node.getUserObject() + "] reconnect failed.");

            return false;
        }

        return true;
    }

    public void showReconnectWarning(long time) {

        // show warning
        JOptionPane.showConfirmDialog(AppMain.frame,
                Resources.format("cloudReconnectFailed", (String)node.getUserObject(), new Date(time).toLocaleString()),
                "Warn", JOptionPane.DEFAULT_OPTION /* -1 */);

    }

    public void closeLog() {
        if(logFile != null) {
            try {
                logFile.close();
            } catch(Exception ex) {
                AppLog.error(tag(), "", ex);
            }
        }
    }

    public String tag() {
        return "";
    }
}
