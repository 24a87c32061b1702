/*
 * Runs one remote agent session for a `StatsNode` on its own thread. It builds a config, exchanges
 * a key with the agent, then sends the config encrypted with a key derived from that reply, and
 * while `debugMode` holds it reads frames back. Compressed frames are queued to the
 * `AgentIndexThread` sink. Other frames are parsed into per-id `MediaSeriesRecord` rows, which
 * drive table events, threshold latches and min/max values, and are saved to up to three files
 * under `workDir`. `changeKey` must succeed before `loadData`, which sets the `cipherKey` used by
 * every later command.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class MediaAgent extends Thread {
   public static int counter = 0;
   /**
    * Always two decimals, so a share of 25.0 prints as "25.00"; the instance is static and so
    * shared by every agent thread.
    */
   public static DecimalFormat PERCENT_FORMAT = new DecimalFormat("######0.00");
   StatsNode task;
   /**
    * `changeKey` replaces this with text from the agent's reply, and `loadData` mixes it into
    * `cipherKey`.
    */
   String keyText = "abc";
   /**
    * Set only by `loadData`; the start command and every `sendControl` encrypt with it.
    */
   String cipherKey;
   /**
    * Opened lazily by `handleFrame`: this stream gets each frame's 12-byte header
    * ("media<agent>.mpet") and the next gets the payload ("media<agent>1.mpet").
    */
   FileOutputStream mediaOut;
   FileOutputStream mediaDataOut;
   /**
    * Opened lazily by `writeStats` for the length-prefixed text rows ("media<agent>2.mpet").
    */
   FileOutputStream statsOut;
   /**
    * Payload bytes written to `mediaDataOut` so far; it gives rows their `startOffset` and
    * `endOffset` into that file.
    */
   long dataLength = 0L;
   AgentIndexThread sink;

   /**
    * Registers the agent's name in `agentCounts` with 1000 plus the map's current size, so with
    * two entries already present it gets 1002; a name already present is overwritten the same way.
    * Any exception here is ignored.
    */
   public MediaAgent(StatsNode task, AgentIndexThread sink) {
      if(AnalysisLog.logger.isInfoEnabled()) {
         AnalysisLog.info(this.getLogName(), "public PET253()");
      }

      this.task = task;
      this.sink = sink;

      try {
         AgentIndexThread.agentCounts.put(task.summary.agentName, Integer.valueOf(1000 + AgentIndexThread.agentCounts.size()));
      } catch (Exception e) {
         ;
      }

   }

   public void run() {
      // 10 is Thread.MAX_PRIORITY.
      this.setPriority(10);

      try {
         // Each failure passes its stage to the loader: 0 for no data, 1 for the key exchange, 2
         // for the data load. `decRefCount` is called on every exit path.
         AgentCommandBuilder loader = new AgentCommandBuilder(null, this.task);
         byte[] data = loader.buildConfig();
         if(data == null) {
            loader.reportError(0);
            LicenseChecker.currentShell.decRefCount();
            return;
         }

         if(!this.changeKey()) {
            loader.reportError(1);
            LicenseChecker.currentShell.decRefCount();
            return;
         }

         if(!this.loadData(data)) {
            loader.reportError(2);
            LicenseChecker.currentShell.decRefCount();
            return;
         }

         LicenseChecker.currentShell.decRefCount();

         // This waits in 30 ms steps until `currentShell.closing` is set or `debugMode` is cleared.
         while(!LicenseChecker.currentShell.closing && LicenseChecker.debugMode) {
            Thread.sleep(30L);
         }

         if(!LicenseChecker.debugMode) {
            LicenseChecker.currentShell.decRefCount();
            return;
         }

         // The start command goes out once, after the wait, and only then does `receiveLoop` begin
         // reading frames.
         byte[] startCommand = CryptoUtil.encrypt(new byte[]{(byte)114}, this.cipherKey, ByteFileUtil.salt);
         this.task.summary.sendData(startCommand);
         // A false result means `debugMode` was cleared rather than the connection closing, so the
         // agent is told to stop.
         if(!this.receiveLoop()) {
            this.sendControl(true);
         }
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "public void run():" + this.task.getUserObject() + ":" + e.getMessage(), e);
      }

      this.closeStreams();
   }

   /**
    * Sends one encrypted one-byte command, with a different byte for stop and non-stop. Errors are
    * logged, not thrown, so callers go on regardless.
    */
   public void sendControl(boolean stop) {
      try {
         byte[] command;
         if(stop) {
            (command = new byte[1])[0] = 113;
         } else {
            (command = new byte[1])[0] = 115;
         }

         byte[] encrypted = CryptoUtil.encrypt(command, this.cipherKey, ByteFileUtil.salt);
         this.task.summary.sendData(encrypted);
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "public void sendStopToAgent():" + e.getMessage(), e);
      }

   }

   /**
    * `handleFrame` always returns false, so this returns true only when the connection closes and
    * false when `debugMode` is cleared.
    */
   public boolean receiveLoop() throws Exception {
      // Set to false once the non-stop command has gone out.
      boolean pauseNotSent = true;

      while(LicenseChecker.debugMode) {
         // The non-stop command is sent at most once per loop, the first time `verifyEnabled` is seen.
         if(LicenseChecker.verifyEnabled && pauseNotSent) {
            this.sendControl(false);
            pauseNotSent = false;
         }

         byte[] frame = this.task.summary.readFrame();
         // A null frame while `socket` is still set is not an end; the loop just polls again
         // without sleeping.
         if(frame == null) {
            if(this.task.summary.socket == null) {
               return true;
            }
         } else if(this.task.summary.compressed) {
            Payload message = new Payload();
            message.data = frame;
            message.name = this.task.summary.agentName;
            this.sink.queue.add(message);
         } else if(this.handleFrame(frame)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Parses one frame: a 12-byte header, then fixed-layout records up to the end of the frame. It
    * updates the node's running values, the rows in `task.map` and `task.list`, and the files, and
    * it logs any exception.
    */
   public boolean handleFrame(byte[] frame) {
      try {
         // header: run time, download total and upload total, 4 bytes each
         int offset = 0;
         this.task.sequence = ByteFileUtil.getValue(frame, offset, 4);
         offset += 4;
         this.task.runningValue.addValue(ByteFileUtil.getValue(frame, offset, 4), this.task.sequence, this.task.runningNode.level);
         offset += 4;
         this.task.throughputValue.setCumulative(ByteFileUtil.getValue(frame, offset, 4), this.task.sequence, this.task.throughputNode.level);
         // Reports error 3 once `throughputValue.current` reaches 90 * 125, that is 11250 or more.
         if(this.task.throughputValue.current / 125.0F >= 90.0F) {
            LicenseChecker.addReportError(3, (String)this.task.getUserObject());
         }

         offset += 4;
         int unused = 0;

         // Each record has a fixed layout, and every field's offset advances whether or not that
         // metric is enabled, so disabled fields are still skipped. Only `column` depends on the
         // flags, so `xValues` holds the enabled metrics packed in order, two slots each: the current
         // value, then an average or running total.
         while(offset < frame.length) {
            long id = ByteFileUtil.getLong(frame, offset);
            // The id field takes 9 bytes of the record even though a long is read from it.
            offset += 9;
            MediaSeriesRecord entry = this.task.map.get(id);
            boolean logEntry = false;
            boolean failed = false;
            boolean isNew;
            int threads = ByteFileUtil.getValue(frame, offset, 4);
            // a negative thread count marks a finished or failed entry
            if(threads < 0) {
               // An id not seen before that arrives already finished gets a fresh record that is
               // never put in `map`; -3 marks it as failed, which is reported below and not
               // listed.
               if(entry == null) {
                  entry = new MediaSeriesRecord(this.task.headers.size() - 5, 1);
                  entry.seconds = 1;
                  isNew = true;
                  if(threads == -3) {
                     failed = true;
                  }
               } else {
                  // A known id that finishes leaves `map` and is written to the stats file; it
                  // then falls into the else branch below, so its `indexStep` becomes -1 and no
                  // table update fires for it.
                  this.task.map.remove(Long.valueOf(id));
                  logEntry = true;
                  isNew = false;
               }

               if(isNew && !failed) {
                  logEntry = true;
                  entry.indexStep = this.task.list.size();
                  // `indexStep` is assigned even past the cap `port`, so such a row gets an index
                  // at or above `port`, which suppresses its table events.
                  if(this.task.list.size() < PortListener.port) {
                     this.task.list.add(entry);
                  }
               } else {
                  entry.indexStep = -1;
               }

               // The negative marker is not stored; the previous `seconds` is kept instead, which
               // is 1 for a new record.
               threads = entry.seconds;
            } else if(entry == null) {
               isNew = true;
               entry = new MediaSeriesRecord(this.task.headers.size() - 5, 1);
               entry.indexStep = this.task.list.size();
               this.task.map.put(id, entry);
               if(this.task.list.size() < PortListener.port) {
                  this.task.list.add(entry);
               }
            } else {
               isNew = false;
            }

            int column = 0;
            entry.index = id;
            entry.seconds = threads;
            // `points` counts the frames seen for this id and divides the running sums into
            // averages.
            ++entry.points;
            offset += 4;
            // The name is read only for new records, but its bytes are skipped in every record.
            byte nameLength = frame[offset];
            ++offset;
            if(isNew) {
               entry.stream = new String(frame, offset, nameLength);
               entry.startTime = System.currentTimeMillis();
            }

            if(failed) {
               this.reportFailure(entry, id);
            }

            offset += nameLength;
            entry.packets = ByteFileUtil.getValue(frame, offset, 4);
            offset += 4;
            if(this.task.options.querySet || this.task.options.refSet) {
               // A raw value of 1500 gives `mrValue` 1.5.
               entry.mrValue = (float)ByteFileUtil.getValue(frame, offset, 2) * 1.0F / 1000.0F;
            }

            offset += 2;
            if(this.task.options.querySet) {
               int value = ByteFileUtil.getValue(frame, offset, 2);
               // 0xFFFF leaves the previous value in the slot, and that value still enters the
               // sum. With a previous value of 40, `minX` 80 and `points` now 3, the sum becomes
               // 120 and the average 40.
               if(value != '\uffff') {
                  entry.xValues[column] = (float)value;
                  this.updateMinMax(entry, column);
               }

               // `minX` serves as this metric's running sum for the average.
               entry.minX += (double)entry.xValues[column];
               entry.xValues[column + 1] = (float)(entry.minX / (double)entry.points);
               this.checkThreshold(entry, column, false);
               column += 2;
            }

            offset += 2;
            if(this.task.options.refSet) {
               entry.xValues[column] = (float)ByteFileUtil.getValue(frame, offset, 2);
               // The second slot of this metric is a running total, not an average.
               entry.xValues[column + 1] += entry.xValues[column];
               this.updateMinMax(entry, column);
               this.checkThreshold(entry, column, false);
               column += 2;
            }

            offset += 2;
            if(this.task.options.modeSet) {
               // The 4-byte field is cumulative. A 0 is replaced by the last value, giving a delta
               // of 0.
               int value = ByteFileUtil.getValue(frame, offset, 4);
               if(value == 0) {
                  value = entry.throughput;
                  ByteFileUtil.putValue(entry.throughput, 4, frame, offset);
               }

               // The values use integer division. From a last value of 4096, a new value of 10240
               // gives a delta of 6144/1024 = 6, and with `seconds` 5 the average slot is
               // 10240/5120 = 2; `seconds` 0 is treated as 1.
               entry.xValues[column] = (float)((value - entry.throughput) / 1024);
               entry.throughput = value;
               entry.xValues[column + 1] = (float)(value / (1024 * (entry.seconds == 0?1:entry.seconds)));
               this.updateMinMax(entry, column);
               // The frame field is overwritten with the delta, so the saved payload holds deltas,
               // not cumulative values.
               ByteFileUtil.putValue((int)entry.xValues[column], 4, frame, offset);
               this.checkThreshold(entry, column, false);
               column += 2;
            }

            offset += 4;
            // This metric's block is 8 bytes: a 2-byte current value, then the 4-byte value b at
            // `offset + 2`.
            if(this.task.options.hostSet) {
               entry.xValues[column] = (float)ByteFileUtil.getValue(frame, offset, 2);
               entry.xValues[column + 1] = (float)ByteFileUtil.getValue(frame, offset + 2, 4);
               this.updateMinMax(entry, column);
               this.checkThreshold(entry, column, false);
               // The share is b*100/(b + `packets`). For example, b = 25 and `packets` = 75 give
               // "25.00".
               if(entry.xValues[column + 1] > 0.0F) {
                  entry.lossPercent = PERCENT_FORMAT.format((double)entry.xValues[column + 1] * 100.0D / (double)(entry.xValues[column + 1] + (float)entry.packets));
               }

               column += 2;
            }

            offset += 8;
            if(this.task.options.portSet) {
               entry.xValues[column] = (float)ByteFileUtil.getValue(frame, offset, 2);
               // `maxY` serves as this metric's running sum.
               entry.maxY += (double)entry.xValues[column];
               entry.xValues[column + 1] = (float)(entry.maxY / (double)entry.points);
               this.updateMinMax(entry, column);
               this.checkThreshold(entry, column, false);
               column += 2;
            }

            offset += 2;
            if(this.task.options.pathSet) {
               entry.xValues[column] = (float)ByteFileUtil.getValue(frame, offset, 2);
               // `minY` serves as this metric's running sum.
               entry.minY += (double)entry.xValues[column];
               entry.xValues[column + 1] = (float)(entry.minY / (double)entry.points);
               this.updateMinMax(entry, column);
               this.checkThreshold(entry, column, false);
               column += 2;
            }

            offset += 2;
            entry.warned = frame[offset] == 1;
            ++offset;
            // Table events fire only for rows that made it into `list`, that is, an index below
            // the cap `port`.
            if(entry.indexStep < PortListener.port && entry.indexStep >= 0) {
               if(isNew) {
                  LicenseChecker.currentShell.mediaPanel.model.fireTableRowsInserted(entry.indexStep, entry.indexStep);
               } else {
                  LicenseChecker.currentShell.mediaPanel.model.fireTableRowsUpdated(entry.indexStep, entry.indexStep);
               }
            }

            // `startOffset` is the data file position before this frame's payload, which is
            // appended after the loop. `endOffset` is the position after it: with `dataLength`
            // 1000 and a 112-byte frame, it is 1000 + 100 = 1100.
            if(isNew) {
               entry.startOffset = this.dataLength;
            } else {
               entry.endOffset = this.dataLength + (long)frame.length - 12L;
            }

            // Only finished ids set `logEntry`, so each one gets a single stats row when it ends.
            if(logEntry) {
               this.writeStats(entry);
            }
         }

         // File output happens only while `checkedOnce` is false. It also requires `freeSpace` to
         // be unknown (0 or less) or at least `diskThreshold`.
         if(!LicenseChecker.checkedOnce) {
            if(SimulationThread.freeSpace <= 0L || SimulationThread.freeSpace >= SimulationThread.diskThreshold) {
               if(this.mediaOut == null) {
                  this.mediaOut = new FileOutputStream(LicenseChecker.workDir + "/media" + this.task.summary.agentName + ".mpet");
               }

               // The header's two totals are replaced with `runningValue.current` and `throughputValue.current` before
               // saving. The 12-byte header goes to the first file and the payload to the second.
               // `writeStats` checks the opposite condition.
               ByteFileUtil.putValue(this.task.runningValue.current, 4, frame, 4);
               ByteFileUtil.putValue(this.task.throughputValue.current, 4, frame, 8);
               this.mediaOut.write(frame, 0, 12);
            }

            if(SimulationThread.freeSpace <= 0L || SimulationThread.freeSpace >= SimulationThread.diskThreshold) {
               if(this.mediaDataOut == null) {
                  this.mediaDataOut = new FileOutputStream(LicenseChecker.workDir + "/media" + this.task.summary.agentName + "1.mpet");
               }

               int length = frame.length - 12;
               if(length > 0) {
                  // Only payload bytes advance `dataLength`, which keeps the row offsets
                  // consistent with this file.
                  this.mediaDataOut.write(frame, 12, length);
                  this.dataLength += (long)length;
               }
            }
         }
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "", e);
      }

      return false;
   }

   /**
    * The message layout is 0, 255, a 4-byte `tick`, a 1-byte id text length, the id text, a 4-byte
    * message length, then the message.
    */
   public void reportFailure(MediaSeriesRecord entry, long id) {
      // The packet is handed to `LogWriter.handlePacket` as if the agent had sent it, and "monitor
      // failed" is added to the combo items.
      try {
         StringBuilder builder = new StringBuilder(48);
         builder.append("key = ").append(entry.stream).append(", index = ").append(id).append(" monitor failed!");
         byte[] message = builder.toString().getBytes();
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         stream.write(0);
         stream.write(255);
         byte[] buffer = new byte[4];
         ByteFileUtil.putValue(SimulationThread.tick, 4, buffer, 0);
         stream.write(buffer);
         String idText = String.valueOf(id);
         // A decimal long is at most 20 characters, so its length fits the single length byte.
         stream.write(idText.length());
         stream.write(idText.getBytes());
         ByteFileUtil.putValue(message.length, 4, buffer, 0);
         stream.write(buffer);
         stream.write(message);
         LogWriter.handlePacket(LicenseChecker.currentShell.logModel, this.task.summary.agentName, stream.toByteArray(), 0);
         stream.close();
         LogWriter.addComboItems("monitor failed");
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "", e);
      }

   }

   /**
    * This is a latch: once set for a column it stays true. `below` picks the direction of the
    * comparison against `task.values`.
    */
   public void checkThreshold(MediaSeriesRecord entry, int column, boolean below) {
      // Every call in this class passes false, so a column latches once its current value exceeds
      // `task.values[column]`.
      if(!entry.valid[column] && (!below && entry.xValues[column] > this.task.values[column] || below && entry.xValues[column] < this.task.values[column])) {
         entry.valid[column] = true;
      }

   }

   public void waitForClose() {
      // This polls for up to 2 s without sleeping and returns early once no reply is pending and
      // `socket` is null.
      long deadline = System.nanoTime() + 2000000000L;

      while(System.nanoTime() < deadline) {
         if(this.task.summary.readData() == null && this.task.summary.socket == null) {
            return;
         }
      }

   }

   /**
    * Sends a fixed five-byte greeting with retry, then busy-polls for up to 4.5 s for a reply that
    * contains the key. It returns false if the send fails, the connection drops or time runs out.
    */
   public boolean changeKey() {
      if(AnalysisLog.logger.isInfoEnabled()) {
         AnalysisLog.info(this.getLogName(), "public void changeKey()");
      }

      if(!this.task.summary.sendWithRetry(new byte[]{(byte)104, (byte)101, (byte)108, (byte)108, (byte)111})) {
         return false;
      } else {
         long deadline = System.nanoTime() + 4500000000L;

         while(System.nanoTime() < deadline) {
            byte[] reply = this.task.summary.readData();
            if(reply == null) {
               // A null reply with `socket` also null means the connection is gone, so waiting
               // longer cannot succeed.
               if(this.task.summary.socket == null) {
                  break;
               }
            } else if(reply.length > 15) {
               // the key is the last 15 bytes, which end in "@@"
               if(reply[reply.length - 1] == 64 && reply[reply.length - 2] == 64) {
                  this.keyText = new String(reply, reply.length - 15, 15);
                  return true;
               }
            } else if(reply.length >= 15) {
               this.keyText = new String(reply);
               return true;
            }
         }

         return false;
      }
   }

   public boolean loadData(byte[] data) {
      try {
         // The outgoing message is two 255 bytes, a 2-byte ciphertext length, then the ciphertext.
         this.cipherKey = this.mixKey(Resources.unusedString2 + this.keyText);
         byte[] encrypted = CryptoUtil.encrypt(data, this.cipherKey, ByteFileUtil.salt);
         int length = encrypted.length;
         ByteArrayOutputStream stream = new ByteArrayOutputStream(length);
         byte[] lengthBytes = new byte[2];
         stream.write(255);
         stream.write(255);
         ByteFileUtil.putValue(encrypted.length, 2, lengthBytes, 0);
         stream.write(lengthBytes);
         stream.write(encrypted);
         this.task.summary.sendData(stream.toByteArray());
         stream.close();
         Object unused = null;

         // The method waits for the agent's final two-byte answer. Other replies are logged as
         // messages prefixed with the node's name.
         while(LicenseChecker.debugMode) {
            if(LicenseChecker.verifyEnabled) {
               this.sendControl(true);
               // Clearing `debugMode` also ends the wait loop in `run` and the loop in `receiveLoop`,
               // since both poll it.
               LicenseChecker.debugMode = false;
               return false;
            }

            byte[] reply = this.task.summary.readData();
            if(reply == null) {
               if(this.task.summary.socket == null) {
                  return false;
               }
            } else {
               // a two byte reply is the final answer: "ok" or a refusal
               if(reply.length == 2) {
                  if(reply[0] == 111 && reply[1] == 107) {
                     return true;
                  }
                  // Any other two-byte reply ends the wait with false.
                  break;
               }

               StringBuilder builder = new StringBuilder(reply.length + 32);
               builder.append("[");
               builder.append(this.task.getUserObject());
               builder.append("] ");
               builder.append(new String(reply));
               LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, builder.toString());
            }
         }

         return false;
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "public void loadData():" + e.getMessage(), e);
         return false;
      }
   }

   /**
    * Swaps the halves around ':' and ';', so "abcdef" becomes ":def;abc" and the odd-length
    * "abcde" becomes ":cde;ab". CRLF pairs are then replaced with "A", and any exception yields
    * "s".
    */
   public String mixKey(String key) {
      if(AnalysisLog.logger.isInfoEnabled()) {
         AnalysisLog.info(this.getLogName(), "public void mixKey()");
      }

      try {
         String tail = "";
         String head = key.substring(0, key.length() / 2);
         tail = key.substring(key.length() / 2);
         key = ":" + tail + ";" + head;
         key = key.replaceAll("\r\n", "A");
         return key;
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "public void mixKey():" + e.getMessage(), e);
         return "s";
      }
   }

   /**
    * Writes one comma-separated row for a finished record, with a comma after every field
    * including the last. The row is UTF-8 encoded, prefixed with a 2-byte length and flushed at
    * once. Nothing is written while `freeSpace` is known and below `diskThreshold`.
    */
   public void writeStats(MediaSeriesRecord entry) {
      try {
         if(SimulationThread.freeSpace > 0L && SimulationThread.freeSpace < SimulationThread.diskThreshold) {
            return;
         }

         if(this.statsOut == null) {
            this.statsOut = new FileOutputStream(LicenseChecker.workDir + "/media" + this.task.summary.agentName + "2.mpet");
         }

         StringBuilder builder = new StringBuilder(120);
         // "#.#" keeps at most one decimal: 12.34 prints as "12.3" and 5.0 as "5".
         DecimalFormat format = new DecimalFormat("#.#");
         builder.append(entry.points);
         builder.append(",");
         builder.append(entry.index);
         builder.append(",");
         builder.append(entry.seconds);
         builder.append(",");
         builder.append(entry.stream);
         builder.append(",");
         builder.append(entry.startTime);
         builder.append(",");
         builder.append(entry.packets);
         builder.append(",");
         builder.append(entry.lossPercent);
         builder.append(",");
         builder.append(entry.mrValue);
         builder.append(",");
         int index = 1;

         // Steps over the odd slots, that is each metric's average or total, and pairs each with
         // the latch of that metric's current-value slot.
         while(index < entry.xValues.length) {
            builder.append(format.format((double)entry.xValues[index]));
            builder.append(",");
            builder.append(entry.valid[index - 1]);
            builder.append(",");
            index += 2;
         }

         builder.append(entry.throughput);
         builder.append(",");
         builder.append(entry.startOffset);
         builder.append(",");
         builder.append(entry.endOffset);
         builder.append(",");
         builder.append(entry.warned?"1":"0");
         builder.append(",");
         index = 0;

         // `yValues` is written in max, min pairs, matching `updateMinMax`.
         while(index < entry.yValues.length) {
            builder.append(format.format((double)entry.yValues[index]));
            builder.append(",");
            builder.append(format.format((double)entry.yValues[index + 1]));
            builder.append(",");
            index += 2;
         }

         byte[] bytes = builder.toString().getBytes("utf-8");
         byte[] lengthBytes = new byte[2];
         ByteFileUtil.putValue(bytes.length, 2, lengthBytes, 0);
         this.statsOut.write(lengthBytes);
         this.statsOut.write(bytes);
         this.statsOut.flush();
         Object unused = null;
      } catch (Exception e) {
         AnalysisLog.error(this.getLogName(), "", e);
      }

   }

   /**
    * Each stream is closed in its own try, so one failure does not leave the others open.
    */
   public void closeStreams() {
      if(this.mediaOut != null) {
         try {
            this.mediaOut.close();
         } catch (Exception e) {
            AnalysisLog.error(this.getLogName(), "", e);
         }
      }

      if(this.mediaDataOut != null) {
         try {
            this.mediaDataOut.close();
         } catch (Exception e) {
            AnalysisLog.error(this.getLogName(), "", e);
         }
      }

      if(this.statsOut != null) {
         try {
            this.statsOut.close();
         } catch (Exception e) {
            AnalysisLog.error(this.getLogName(), "", e);
         }
      }

   }

   /**
    * `yValues[column]` keeps the maximum and `yValues[column + 1]` the minimum. A stored minimum of 0
    * counts as unset and is replaced by the next value.
    */
   public void updateMinMax(MediaSeriesRecord entry, int column) {
      if(entry.xValues[column] > entry.yValues[column]) {
         entry.yValues[column] = entry.xValues[column];
      }

      if(entry.yValues[column + 1] == 0.0F) {
         // A first value of 7 sets the minimum to 7, and a later 3 lowers it to 3.
         entry.yValues[column + 1] = entry.xValues[column];
      } else if(entry.yValues[column + 1] > entry.xValues[column]) {
         entry.yValues[column + 1] = entry.xValues[column];
      }

   }

   /**
    * This constant tag labels every log line from this class.
    */
   public String getLogName() {
      return "CommunicateMediaAgent";
   }
}
