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
    if(AnalysisLog.logger.isInfoEnabled()) AnalysisLog._$2(logTag(), "public PET210()");
    this.connection = connection;
    connection.childMap.clear();
  }

  public void run() {
    setPriority(Thread.MAX_PRIORITY);

    try {
      if(!sendKey()) {
        LogRecorder._$1(ControllerGlobals._$32._$9, 0, "send data to monitor agent "
            + "\"" + connection.getUserObject() + "\" failed.");
        return;
      }
      // The request waits, in 30 ms steps, until _$32._$2 is true. If _$40 is false by then,
      // nothing is requested.
      while(ControllerGlobals._$32._$2 == false)
        Thread.sleep(30);
      if(ControllerGlobals._$40 == false) return;
      // send request
      connection._$12._$2(new byte[] {
        114      }); // (r)equest
      // If receiving ends with false, byte 115 is sent, the same byte receiveData sends once _$39
      // is set.
      if(!receiveData()) connection._$12._$2(new byte[] {
        115      });
    } catch (Exception e) {
      AnalysisLog._$1(logTag(), "public void run():" + e.getMessage(), e);
    }

    // This is reached after a normal end or a caught exception. The early returns above happen
    // before any file is opened.
    closeOutput();
  }

  public boolean sendKey() {
    if(AnalysisLog.logger.isInfoEnabled()) AnalysisLog._$2(logTag(), "public void changeKey()");
    if(connection.tree == null) connection._$5();

    byte[] buffer = null;
    try {
      // The message is a 2-byte length followed by the key bytes, so a 16-character key gives 18
      // bytes.
      ByteArrayOutputStream bigData = new ByteArrayOutputStream(connection.tree.length() + 2);
      byte[] data = new byte[2];
      // 2-byte length prefix
      ByteFileUtil._$2(connection.tree.length(), 2, data, 0);
      bigData.write(data);
      bigData.write(connection.tree.getBytes());
      buffer = bigData.toByteArray();
      bigData.close();
    } catch (Exception e) {
      AnalysisLog._$1(logTag(), "", e);
    }
    if(!connection._$12._$1(buffer)) return false;

    // wait for confirmation
    long waitTime = 3000000000L, startTime = System.nanoTime();
    while(true) {
      buffer = connection._$12._$4();
      if(buffer != null) {
        if(buffer.length <= 2) {
          return true;
        } else {
          int length = buffer.length;
          if(buffer[length - 1] == 64 && buffer[length - 2] == 64) return true;
        }
      } else if(connection._$12._$10 == null) return false;
      if(System.nanoTime() >= startTime + waitTime) break;
    }
    return false;
  }

  public boolean receiveData() throws Exception {
    byte[] buffer;
    ByteArrayOutputStream bigData = new ByteArrayOutputStream(128);
    boolean stop = false;
    while(ControllerGlobals._$40) {
      if(ControllerGlobals._$39 && !stop) {
        connection._$12._$2(new byte[] {
          115        });
        stop = true;
      }
      buffer = connection._$12._$4();
      if(buffer == null) {
        if(connection._$12._$10 == null) return true;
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
      if(ByteFileUtil._$4(buffer, buffer.length - 2, 2) == 0xFFFF
          || buffer[buffer.length - 6] == 102
          || buffer[buffer.length - 5] == 105
          || buffer[buffer.length - 1] == 104) {
        if(handleData(buffer)) return true;
        continue;
      }
      bigData.write(buffer);
    }
    return false;
  }

  /**
   * Each record is a 4-byte value stored in connection._$9, then pairs of a 2-byte key and a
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
        connection.info = ByteFileUtil._$4(buffer, pos, 4);
        pos += 4;
        int key;
        do {
          key = ByteFileUtil._$4(buffer, pos, 2);
          if(key == 0xFFFF) { // end mark
            pos += 2;
            if(ControllerGlobals._$11 == false) {
              if(outputStream == null) {
                outputStream = new FileOutputStream(ControllerGlobals._$10 + "/" + connection._$12._$13 + ".mpet");
              }
              // The end mark is not written. For example, one record of 4+6+2 bytes gives a length
              // of 10.
              int length = pos - startPos - 2;
              outputStream.write(buffer, startPos, length);
              startPos = pos;
              // A new entry is added only when the record length differs from the previous one.
              if(lastLength != length) {
                connection.childMap.add(new int[] {
                  connection.info , length                });
                lastLength = length;
              }
            }
            break;
          }
          pos += 2;
          // An unknown key still has its 4 value bytes skipped at the bottom of the loop.
          ItemNode item = connection._$13.get(key);
          if(item != null) {
            int value = ByteFileUtil._$4(buffer, pos, 4);
            item._$8._$1(value, connection.info, item.parentItem);
            // A value is out of range below _$5, or above _$4 when _$4 is positive. An _$4 of 0 or
            // less disables the upper check.
            if(item._$3 != null
                && (value < item._$3._$5
                || item._$3._$4 > 0 && value > item._$3._$4)) {
              item.node = true;
              ControllerGlobals._$32._$20._$37.reload(item);
              if(item._$3._$3 == 0) {
                LogRecorder._$1(ControllerGlobals._$32._$9, 2, "resource threshold value=" + value);
              } else if(item._$3._$3 == 1
                  && ControllerGlobals._$36 == false) {
                LogRecorder._$1(ControllerGlobals._$32._$9,
                    2, "do not add user by controller [resource threshold value=" + value + "]");
                ControllerGlobals._$1(item._$3._$2);
              } else if(item._$3._$3 == 2
                  && ControllerGlobals._$39 == false) {
                LogRecorder._$1(ControllerGlobals._$32._$9, 2,
                    "stop by controller [resource threshold value=" + value + "]");
                // Once this is set, mode 2 cannot fire again, and receiveData sends byte 115.
                ControllerGlobals._$39 = true;
              }
            }
          }
          pos += 4;
        } while(true);
      }
    } catch (Exception e) {
      // A parse error, including a read past the end of a short buffer, is logged and returns
      // false, so receiveData keeps reading.
      AnalysisLog._$1(logTag(), "", e);
    }

    return false;
  }

  public void closeOutput() {
    if(outputStream != null) {
      try {
        outputStream.close();
      } catch (Exception e) {
        AnalysisLog._$1(logTag(), "", e);
      }
    }
  }

  public String logTag() {
    return "PET210";
  }
}
