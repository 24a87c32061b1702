/*
 * Runs one remote task for the file at filePath on its own thread. run first looks for a cached
 * result file beside that file and decodes it if present. Otherwise it calls getSummary, which
 * sends a request built by sendRequest and polls agent.readBlock until a reply, a rejection, an
 * error or a disconnect arrives. decode fills result or resultBytes according to mode, and state,
 * errorMessage and finished report the outcome. sendCancel ends the polling from another thread by
 * setting finished.
 */
package telleRa;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPInputStream;

public class RemoteRunner extends Thread {
    AgentConnection agent;
    /**
     * Set when run ends and by sendCancel; the loop in getSummary checks it on each pass.
     */
    public boolean finished = false;
    String filePath;
    String scriptKey = null;
    int taskId = 0;
    RemoteTaskManager summary;
    /**
     * 0 running, 1 success, 2 disconnected, 3 rejected by agent, 4 failed
     */
    public int state = 0;
    public String errorMessage = null;
    /**
     * Picks the decoding: 0 decrypts and parses JSON into result, 1..20 keep the unzipped bytes,
     * and any other value fills neither field.
     */
    int mode;
    /**
     * parsed result, used when mode is 0
     */
    public TaskJsonBean result;
    /**
     * raw result, used when mode is 1..20
     */
    public byte[] resultBytes = null;
    /**
     * extra data appended to the request
     */
    public byte[] payload = null;

    /**
     * The summary.addActive() call made here is matched by summary.removeActive() on every return path of run.
     */
    public RemoteRunner(AgentConnection agent_, String filePath_, String scriptKey_, int taskId_, RemoteTaskManager summary_, int mode_) {
        agent = agent_;
        filePath = filePath_;
        scriptKey = scriptKey_;
        taskId = taskId_;
        summary = summary_;
        mode = mode_;
        summary_.addActive();
    }

    @Override
    public void run() {
        File temp = new File(filePath);
        // For filePath /d/srv/a.x and taskId 7 this is /d/srv/7_remote followed by the manager's
        // suffix, the same path getSummary writes.
        File summaryFile = new File(temp.getParent() + "/" + taskId + "_remote" + summary.fileSuffix());
        if (summaryFile.exists()) {
            // Set before decoding; a decode exception overwrites it with 4.
            state = 1;
            try {
                decode(ByteFileUtil.readFile(summaryFile.getAbsolutePath()));
            } catch (Exception e) {
                AnalysisLog.error(getTag(), "public void run():", e);
                state = 4;
                errorMessage = "can't get result.";
            }
            summary.removeActive();
            finished = true;
            return;
        }
        // Reconnects only when the socket is down; getSummary then sends the request either way.
        if (agent.isSocketConnected() == false) {
            agent.ensureConnected(false);
        }
        getSummary();
        summary.removeActive();
        finished = true;
    }

    /**
     * Sends the request and waits for the agent's answer.
     */
    public void getSummary() {
        try {
            File temp = sendRequest();

            String host = temp.getParentFile().getName();
            // The loop ends only by a break or when sendCancel sets finished. A null read while
            // agent.socket is still set keeps polling. An exception while decoding or saving is
            // logged, and the loop reads the next message.
            while (finished == false) {
                byte[] tempBytes = agent.readBlock();
                if (tempBytes != null) {
                    // Two-byte replies are status codes: 00 00 and 01 01 set state 3, and any
                    // other two-byte reply ends the loop with state left at 0.
                    if (tempBytes.length == 2) {
                        if (tempBytes[0] == 0x00 && tempBytes[1] == 0x00) {
                            state = 3;
                            errorMessage = "agent is busy."; //remote broker is busy
                            break;
                        } else if (tempBytes[0] == 0x01 && tempBytes[1] == 0x01) { //agent not exist summary
                            state = 3;
                            // host is the name of the input file's parent directory, the same name
                            // sent in the request.
                            errorMessage = host + " not exsits.";

                            break;
                        }
                        break; //other
                    }
                    // A first byte of 0x3a carries an error whose remaining bytes are a UTF-8
                    // message.
                    if (tempBytes[0] == 0x3a) {
                        state = 4;
                        errorMessage = new String(tempBytes, 1, tempBytes.length - 1, "utf-8");

                        break;
                    }
                    try {
                        // Holding the agent lock keeps decoding apart from sendCancel, which
                        // checks result under the same lock.
                        synchronized (agent) {
                            decode(tempBytes);
                            if (isResultMissing()) {
                                state = 4;
                                errorMessage = "can't get result.";
                                break;
                            }
                            state = 1;
                            //save result
                            ByteFileUtil.writeFile(temp.getParent() + "/" + taskId + "_remote" + summary.fileSuffix(), tempBytes);
                            break;
                        }
                    } catch (Exception ex) {
                        AnalysisLog.error(getTag(), "public void getSummary() 1:", ex);
                    }
                } else {
                    // A null read after agent.socket has been cleared counts as a disconnect;
                    // while it is set, polling goes on.
                    if (agent.socket == null) {
                        state = 2;
                        errorMessage = "agent tcp disconnect.";
                        break;
                    }
                }
            }

        } catch (java.lang.Exception ex) {
            AnalysisLog.error(getTag(), "public void getSummary():", ex);
            state = 4;
            errorMessage = "can't get result.";
        }
    }

    /**
     * The stop message goes out only while result is null, and in modes other than 0 result stays
     * null.
     */
    public void sendCancel() {
        synchronized (agent) {
            if (result == null) {
                try {
                    // Same layout as sendRequest: a four-byte length field with only byte 3 set,
                    // type 'o', then one command byte.
                    byte[] temp = new byte[6];
                    temp[3] = 1;
                    temp[4] = 'o';
                    temp[5] = (byte) 0xff; //stop command
                    agent.sendData(temp);
                } catch (Exception ex) {
                    AnalysisLog.error(getTag(), "public void sendCancel():", ex);
                }
            }
            finished = true;
        }
    }

    /**
     * States 2, 3 and 4 all give the failure text followed by errorMessage.
     */
    public String getStateText() {
        if (state == 0) {
            return Resources.bundle.getString("runningState");
        } else if (state == 1) {
            return Resources.bundle.getString("successDes");
        } else {
            return Resources.bundle.getString("isFail") + ": " + errorMessage;
        }
    }

    public File sendRequest() throws Exception {
        File temp = new File(filePath);
        byte[] name = temp.getParentFile().getName().getBytes("utf-8");
        // Layout: four-byte length, type, mode, local-asset flag, two-byte host length, host
        // bytes, payload. For host "srv" and no payload, the array is 12 bytes and the length
        // field holds 7.
        byte[] send = new byte[9 + name.length + (payload == null ? 0 : payload.length)];

        //request length
        ByteFileUtil.putValue(send.length - 5, 4, send, 0);
        //request type
        send[4] = 'o'; // 0x6f

        // mode
        send[5] = (byte) mode;
        //useLocalAsset
        Integer useLocalAsset = Settings.stringIntegerMap3.get(scriptKey);
        // The flag is 1 only when scriptKey's entry in stringIntegerMap3 is above 1; a missing
        // entry gives 0.
        if (useLocalAsset != null && useLocalAsset > 1) {
            send[6] = 1;
        } else {
            send[6] = 0;
        }
        //host length
        ByteFileUtil.putValue(name.length, 2, send, 7);
        //host
        System.arraycopy(name, 0, send, 9, name.length);
        //payload
        if (payload != null) {
            // The payload fills the tail, starting right after the host bytes.
            System.arraycopy(payload, 0, send, send.length - payload.length, payload.length);
        }

        //send
        agent.sendData(send);
        return temp;
    }

    /**
     * Decrypts (mode 0 only) and unzips the received data.
     * @param bytes byte[]
     * @throws Exception Exception
     */
    public void decode(byte[] bytes) throws Exception {
        // Only mode 0 goes through CryptoUtil.decrypt with the fixed key before unzipping. Other
        // modes must arrive as plain gzip.
        byte[] xbytes = mode == 0 ? CryptoUtil.decrypt(bytes, "TelleRa", ByteFileUtil.salt) : bytes;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(xbytes));
        // The read buffer is as long as the compressed input; out collects however many bytes the
        // stream yields.
        byte[] bytes_ = new byte[xbytes.length];
        int n = 0;
        while ((n = gzin.read(bytes_)) != -1) {
            out.write(bytes_, 0, n);
        }
        byte[] tmpbtyes = out.toByteArray();
        if (mode == 0) {
            result = JSON.parseObject(new String(tmpbtyes, "utf-8"), TaskJsonBean.class);
        } else if (mode >= 1 && mode <= 20) {
            resultBytes = tmpbtyes;
        }
    }

    /**
     * Mode 0 counts as missing when there is no result or its task list is empty; a mode outside
     * 0..20 never counts as missing.
     */
    public boolean isResultMissing() {
        if (mode == 0) {
            return result == null || result.getTask() == null || result.getTask().size() == 0;
        } else if (mode >= 1 && mode <= 20) {
            return resultBytes == null;
        }
        return false;
    }

    /**
     * Tag passed with every AnalysisLog.error call in this class.
     */
    public String getTag() {
        return "PET144";
    }
}
