/*
 * Collects log rows for a Swing table and mirrors them to a binary session file. parsePacket
 * decodes a byte stream of frames into LogRow entries; each frame has a type byte 0–5, a 255
 * marker, a 4-byte seconds offset, a 1-byte target length with the target, and a 4-byte payload
 * length with the payload. addEntry creates local rows named Controller. Both append to
 * LogRow.instances, notify the table model, and share rowCount, errorCount and the lock.
 * writeRecord stores frames in workDir/log.lpet, which it opens on first write and closeLogFile
 * closes.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

public class LogRecorder 
{
   /**
    * Holds the id of the next row and the index passed to fireTableRowsInserted, and is compared
    * against PortServerThread.limit.
    */
   public static int rowCount = 0;
   /**
    * Counts the records written since the log file was opened.
    */
   public static int fileRecords = 0;
   public static HashMap<Integer, HashMap<Integer, String>> entryIndex = new HashMap<>();
   public static Object lock = new Object();
   public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   /**
    * Counts rows of type 0.
    */
   public static int errorCount = 0;
   public static FileOutputStream logFileStream = null;
   /**
    * Holds the undecoded tail of a packet whose parsing threw, to be put in front of the next
    * packet.
    */
   public static ByteArrayOutputStream pendingBuffer = new ByteArrayOutputStream(128);
    
   public static String version() {
        return "PET165";
   }
    
   /**
    * Level 0 counts as an error; only level 2 entries also go to the file, encoded in the same
    * frame layout that parsePacket reads.
    */
   public static void addEntry(AbstractTableModel model, int level, String msg) {
        synchronized (lock) {
            LogRow le = new LogRow();

            le.id = rowCount;
            le.type = level;

            if (level == 0) {
                errorCount++;
            }

            le.title = timeFormat.format(new Date());

            le.name = "Controller";

            le.content = msg;

            LogRow.instances.add(le);
            model.fireTableRowsInserted(rowCount, rowCount);
            rowCount++;
		
            if (ControllerGlobals.workDir != null && level == 2) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    bout.write(2);
                    bout.write(255);

                    byte[] bs = new byte[4];
                    ByteFileUtil.putValue(RunThread.tick, 4, bs, 0);
                    bout.write(bs);
                    // Writes a zero target length, so the stored frame has no target.
                    bout.write(0);
                    byte[] msgBytes = msg.getBytes();
                    ByteFileUtil.putValue(msgBytes.length, 4, bs, 0);
                    bout.write(bs);
                    bout.write(msgBytes);
                    writeRecord(le.name, bout.toByteArray(), 0, bout.size());
                    bout.close();
                    bout = null;
                } catch (Exception ex) {}
            }
        }
   }

    public static void parsePacket(AbstractTableModel model,String name, byte[] buffer, int offset)
    {
        synchronized (lock) {
            int frameHead = 0;
            try {
                // Puts leftover bytes from the previous call first, so a frame split across
                // packets can be completed.
                if (pendingBuffer.size() > 0) 
                {
                    pendingBuffer.write(buffer);
                    buffer = pendingBuffer.toByteArray();
                    pendingBuffer.reset();
                }
                while (offset < buffer.length) {
                    frameHead = offset;
                    // Requires a type of 0–5 and a second byte of -1 (255 unsigned); anything else
                    // stops parsing this packet.
                    if (buffer[offset] < 0 || buffer[offset] > 5 || buffer[offset+1] != -1) // bad log frame
                    {
                        // A frame starting with these two byte values ends parsing without logging
                        // an error.
                        if (buffer[offset] == 102 && buffer[offset + 1] == 105) 
                        {
                            return;
                        }
                        AnalysisLog.error(version(),"get log error,maybe lost part of packet");
                        return;
                    }

                    LogRow le = new LogRow();

                    le.id = rowCount;
                    le.type = buffer[offset];
                    if (le.type == 0) {
                        errorCount++;
                    }

                    offset += 2;

                    // base time (session start, or now when unknown) plus the frame's offset in seconds
                    le.title = timeFormat.format(new Date(((ControllerGlobals.startMillis == 0L) ? System.currentTimeMillis() : ControllerGlobals.startMillis) + (ByteFileUtil.getValue(buffer, offset, 4) * 1000)));
                    offset += 4;
                
                    // Reads the target length as unsigned, 0–255; zero leaves the target null.
                    int nlen = buffer[offset] & 0xff;
                    offset++;
                    if (nlen > 0) {
                        le.target = new String(buffer, offset, nlen);
                        offset += nlen;
                    }
                    le.name = name;

                    int len = ByteFileUtil.getValue(buffer, offset, 4);

                    offset += 4;
                    // Types 4 and 5 carry a binary payload kept as bytes, while 0–3 are decoded as
                    // text.
                    if (le.type > 3) {
                        le.bytes = new byte[len];
                        System.arraycopy(buffer, offset, le.bytes, 0, len);
                    } else {
                        le.content = new String(buffer, offset, len);

                        // A payload of exactly "?" is shown as a license-limit notice from
                        // Controller.
                        if (le.content.equals("?")) {
                            le.name = "Controller";
                            le.content = new String(new byte[]{'#', 'l', 'i', 'c', 'e', 'n', 's', 'e', ' ', 'l', 'i', 'm', 'i', 't'});
									//#license limit
                        }
                    }
                    // After this step, offset points at the next frame's type byte.
                    offset += len;
					// also store the raw frame in the session log file
                    if (ControllerGlobals.workDir != null) {
                        writeRecord(name, buffer, frameHead, offset - frameHead);
					}
 
 				// Past the limit, outside debug runs, rows are added without advancing rowCount,
 				// so later rows reuse the same id and insert index.
 				if (rowCount > PortServerThread.limit && !ControllerGlobals.debugRun) {
					// over the limit only unnamed rows above level 0 are still shown
	                    if (le.target==null && le.type > 0) {
			                if (le.type == 2 && le.content.startsWith("setting:\r\n")) {
					// settings are not shown
			                } else {
			                    LogRow.instances.add(le);
			                    model.fireTableRowsInserted(rowCount, rowCount);
			                }
		            	}
		            	continue;
				} else if (le.type == 2 && le.content.startsWith("setting:\r\n")) {
					// Cancels the rowCount++ below, so a skipped settings row uses no id.
					rowCount--;
								 } else {
								   LogRow.instances.add(le);
                                    model.fireTableRowsInserted(rowCount, rowCount);
								}
								
								// Fires once, when the count reaches the limit; the notice is a
								// level-0 row, so it also raises errorCount.
								if (rowCount == PortServerThread.limit && !ControllerGlobals.debugRun) {
                    		    addEntry(model, 0,"log limit number = " + PortServerThread.limit + " ,more log at analysis");
								}
						rowCount++;
                }
            } catch (Exception ex) {
                // On any decode failure, such as a frame cut short at the end of the packet, the
                // bytes from that frame's start are kept for the next call.
                pendingBuffer.write(buffer, frameHead, buffer.length - frameHead);
                AnalysisLog.error(version(),"get log error,maybe lost part of packet");
            }
        }
    }

    /**
     * Each record is a 4-byte length (payload + name bytes + 2), a 2-byte name length, the name in
     * ISO-8859-1, then the payload; e.g. "Controller" (10 bytes) with a 20-byte frame gives 32.
     * Every record is flushed.
     */
    public static void writeRecord(String name, byte[] logs, int offset, int len) {
        try {
            if (logFileStream == null) {
                logFileStream = new FileOutputStream(ControllerGlobals.workDir + "/log.lpet");
                fileRecords = 0;
            }

            byte[] sbs = name.getBytes("iso-8859-1"); //0-255
            byte[] bs = new byte[4];

            ByteFileUtil.putValue(len + sbs.length + 2, 4, bs, 0);
            logFileStream.write(bs);
            ByteFileUtil.putValue(sbs.length, 2, bs, 0);
            logFileStream.write(bs, 0, 2);
            logFileStream.write(sbs);
            logFileStream.write(logs, offset, len);
            logFileStream.flush();

            fileRecords++;
        } catch (Exception ex) {
            AnalysisLog.error(version(),"", ex);
        }
    }
    
    /**
     * Sets the stream to null even if close fails, so the next writeRecord opens the file afresh,
     * overwriting it.
     */
    public static void closeLogFile() {
        try {
            if (logFileStream != null) {
                logFileStream.close();
            }
        } catch (Exception ex) {
            AnalysisLog.error(version(),"", ex);
        }
        logFileStream = null;
    }
}
