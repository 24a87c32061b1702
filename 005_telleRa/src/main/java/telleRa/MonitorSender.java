package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Sends the key to a monitor agent, then receives its resource data and
 * writes it to a .mpet file.
 */
public class MonitorSender extends Thread {
  MonitorAgentNode connection;

  FileOutputStream outputStream;
  int lastLength = 0;

  public MonitorSender(MonitorAgentNode connection) {
    if(AnalysisLog.logger.isInfoEnabled()) AnalysisLog.info(logTag(), "public PET210()");
    this.connection = connection;
    connection.pending.clear();
  }

  public void run() {
    setPriority(Thread.MAX_PRIORITY);

    try {
      if(!sendKey()) {
        LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "send data to monitor agent "
            + "\"" + connection.getUserObject() + "\" failed.");
        return;
      }
      // The request waits, in 30 ms steps, until frame.running is true. If running is false by then,
      // nothing is requested.
      while(ControllerGlobals.frame.running == false)
        Thread.sleep(30);
      if(ControllerGlobals.running == false) return;
      // send request
      connection.connection.sendData(new byte[] {
        114      }); // (r)equest
      // If receiving ends with false, byte 115 is sent, the same byte receiveData sends once stopRequested
      // is set.
      if(!receiveData()) connection.connection.sendData(new byte[] {
        115      });
    } catch (Exception e) {
      AnalysisLog.error(logTag(), "public void run():" + e.getMessage(), e);
    }

    // This is reached after a normal end or a caught exception. The early returns above happen
    // before any file is opened.
    closeOutput();
  }

  public boolean sendKey() {
    if(AnalysisLog.logger.isInfoEnabled()) AnalysisLog.info(logTag(), "public void changeKey()");
    if(connection.content == null) connection.buildSummary();

    byte[] buffer = null;
    try {
      // The message is a 2-byte length followed by the key bytes, so a 16-character key gives 18
      // bytes.
      ByteArrayOutputStream bigData = new ByteArrayOutputStream(connection.content.length() + 2);
      byte[] data = new byte[2];
      // 2-byte length prefix
      ByteFileUtil.putValue(connection.content.length(), 2, data, 0);
      bigData.write(data);
      bigData.write(connection.content.getBytes());
      buffer = bigData.toByteArray();
      bigData.close();
    } catch (Exception e) {
      AnalysisLog.error(logTag(), "", e);
    }
    if(!connection.connection.sendDataWithDrain(buffer)) return false;

    // wait for confirmation
    long waitTime = 3000000000L, startTime = System.nanoTime();
    while(true) {
      buffer = connection.connection.readData();
      if(buffer != null) {
        if(buffer.length <= 2) {
          return true;
        } else {
          int length = buffer.length;
          if(buffer[length - 1] == 64 && buffer[length - 2] == 64) return true;
        }
      } else if(connection.connection.socket == null) return false;
      if(System.nanoTime() >= startTime + waitTime) break;
    }
    return false;
  }

  public boolean receiveData() throws Exception {
    byte[] buffer;
    ByteArrayOutputStream bigData = new ByteArrayOutputStream(128);
    boolean stop = false;
    while(ControllerGlobals.running) {
      if(ControllerGlobals.stopRequested && !stop) {
        connection.connection.sendData(new byte[] {
          115        });
        stop = true;
      }
      buffer = connection.connection.readData();
      if(buffer == null) {
        if(connection.connection.socket == null) return true;
        continue;
      }
      // Incomplete chunks are held in bigData and joined with the next read until the tail passes
      // the test below.
      if(bigData.size() > 0) {
        bigData.write(buffer);
        buffer = bigData.toByteArray();
        bigData.reset();
      }
      // A buffer shorter than 6 bytes throws here, and the exception reaches run's catch.
      if(ByteFileUtil.getValue(buffer, buffer.length - 2, 2) == 0xFFFF
          || buffer[buffer.length - 6] == 102
          && buffer[buffer.length - 5] == 105
          && buffer[buffer.length - 1] == 104) {
        if(handleData(buffer)) return true;
        continue;
      }
      bigData.write(buffer);
    }
    return false;
  }

  /**
   * Each record is a 4-byte value stored in connection.count, then pairs of a 2-byte key and a
   * 4-byte value, closed by key 0xFFFF. The bytes 102, 105 at a record start end parsing with
   * true.
   */
  public boolean handleData(byte[] buffer) {
    // parse data
    try {
      int startPos = 0;
      int pos = 0;
      while(pos < buffer.length) {
        if((buffer[pos] == 102
            && buffer[pos + 1] == 105)) return true;
        connection.count = ByteFileUtil.getValue(buffer, pos, 4);
        pos += 4;
        int key;
        do {
          key = ByteFileUtil.getValue(buffer, pos, 2);
          if(key == 0xFFFF) { // end mark
            pos += 2;
            if(ControllerGlobals.debugRun == false) {
              if(outputStream == null) {
                outputStream = new FileOutputStream(ControllerGlobals.workDir + "/" + connection.connection.agentName + ".mpet");
              }
              // The end mark is not written. For example, one record of 4+6+2 bytes gives a length
              // of 10.
              int length = pos - startPos - 2;
              outputStream.write(buffer, startPos, length);
              startPos = pos;
              // A new entry is added only when the record length differs from the previous one.
              if(lastLength != length) {
                connection.pending.add(new int[] {
                  connection.count , length                });
                lastLength = length;
              }
            }
            break;
          }
          pos += 2;
          // An unknown key still has its 4 value bytes skipped at the bottom of the loop.
          ItemNode item = connection.childMap.get(key);
          if(item != null) {
            int value = ByteFileUtil.getValue(buffer, pos, 4);
            item.node.add(value, connection.count, item.level);
            // A value is out of range below info.first, or above info.second when it is positive. A second of 0 or
            // less disables the upper check.
            if(item.info != null
                && (value < item.info.first
                || item.info.second > 0 && value > item.info.second)) {
              item.selected = true;
              ControllerGlobals.frame.monitorList.treeModel.reload(item);
              if(item.info.third == 0) {
                LogRecorder.addEntry(ControllerGlobals.frame.logModel, 2, "resource threshold value=" + value);
              } else if(item.info.third == 1
                  && ControllerGlobals.addingPaused == false) {
                LogRecorder.addEntry(ControllerGlobals.frame.logModel,
                    2, "do not add user by controller [resource threshold value=" + value + "]");
                ControllerGlobals.pauseAdding(item.info.fourth);
              } else if(item.info.third == 2
                  && ControllerGlobals.stopRequested == false) {
                LogRecorder.addEntry(ControllerGlobals.frame.logModel, 2,
                    "stop by controller [resource threshold value=" + value + "]");
                // Once this is set, mode 2 cannot fire again, and receiveData sends byte 115.
                ControllerGlobals.stopRequested = true;
              }
            }
          }
          pos += 4;
        } while(true);
      }
    } catch (Exception e) {
      // A parse error, including a read past the end of a short buffer, is logged and returns
      // false, so receiveData keeps reading.
      AnalysisLog.error(logTag(), "", e);
    }

    return false;
  }

  public void closeOutput() {
    if(outputStream != null) {
      try {
        outputStream.close();
      } catch (Exception e) {
        AnalysisLog.error(logTag(), "", e);
      }
    }
  }

  public String logTag() {
    return "PET210";
  }
}
