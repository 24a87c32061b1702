/*
 * Runs a consumer thread that takes capture buffers from ct.packetHandler, walks each buffer
 * record by record, parses the link, IP and transport headers, and updates the matching ReachStats
 * found in MsrpConfig.sessionMap. run sets ct.ready and then waits on this object, so another
 * thread must notify this instance before processPackets starts; the loop then runs until
 * GlobalConfig.stopRequested or shutdownRequested is set. For each packet, processPackets calls
 * updateStats in transferMode 2 and updateRtpStats otherwise, and updateRtpStats feeds
 * dispatchPacket, which calls scanTsPackets and updateBitrate. Both update methods close elapsed
 * one-second windows through checkLimit and MsrpConfig.writeSendHeader before they count the
 * packet.
 */
package telleRa;

import java.util.HashMap;

public class ProcessReceiverThread extends Thread
{
  /**
   * Capture thread that supplies the buffers through packetHandler and is told through its ready
   * flag when this thread is about to wait.
   */
  CaptureThread ct;
  Thread t;
  
  public ProcessReceiverThread(CaptureThread paramCaptureThread, Thread paramThread)
  {
    ct = paramCaptureThread;
    t = paramThread;
  }
  
  @Override
  public void run()
  {
	  try {
		  // Priority is 10 minus priorityOffset when highPriority is set, so an offset of 1 gives
		  // 9, and 8 otherwise. A result outside 1..10 makes setPriority throw, and the empty
		  // catch then ends the thread without processing.
		  if (true == GlobalConfig.highPriority)
			  Thread.currentThread().setPriority(10-GlobalConfig.priorityOffset);
		  else 
			  Thread.currentThread().setPriority(8);

		  // ready is set and wait is called while holding this object's monitor, so processing
		  // begins only after notify or notifyAll on this instance; an interrupt during the wait
		  // skips processPackets entirely.
		  synchronized (this){
			  ct.ready = true;
			  wait();
		  }

		  processPackets();
	  } catch (Exception e) {
	    }
  }
  
  /**
   * Addition binds tighter than the mask, so this rounds up to a multiple of 4: 13 gives 16, 16
   * stays 16, 17 gives 20.
   */
  public int align4(int pos)
  {
	  return pos + 3 & ~3;
  }
  
  public void processPackets()
  {
	    if (LogUtil.logger.isInfoEnabled())
	    {
	      LogUtil.info(getTag(), "public void meth125()");
	    }
	    try
	    {
	      // These variables live outside both loops, so the address, key and session from one
	      // record remain set until the next record overwrites them. sendExceptionError covers the
	      // whole run, so only the first RTP or non-RTP mismatch is reported.
	      int pos = 0;
	      String key = "";
	      long seconds = 0L;long microseconds = 0L;
	      int caplen = 0;
	      int orglen = 0;
	      int copysize = 0;
	      int frameLength = 0;
	      int offset = 0;
	      int ip_len = 0;
	      int header_len = 0;
	      int ttl = 0;
	      int lan = 0;
	      String ipv4 = "-";
	      ReachStats cache = null;
	      boolean rtp = false;
	      boolean sendExceptionError = true;
	      while ((!GlobalConfig.stopRequested) && (!GlobalConfig.shutdownRequested))
	      {
	        // Polls every millisecond while no buffer is queued; an interrupt here leaves through
	        // the InterruptedException catch and ends processing quietly.
	        if (ct.packetHandler.isEmpty())
		  Thread.sleep(1L);
            else
	        {
	          // The node is handed back by recycle only after the whole buffer has been walked;
	          // any exception skips recycle and ends the loop.
	          BufferNode2 node = ct.packetHandler.next();
	          int next = 0;
	          // each record: capture header, then the frame starting at pos + offset
	          for (pos = 0;pos < node.data.length; pos = next)
	          {
	            // Each record starts with an 18-byte header: seconds, microseconds, captured
	            // length, original length (4 bytes each) and a 2-byte offset to the frame.
	            if (pos + 18 > node.data.length)
	            {
	              break;
	            }
	            GlobalConfig.packetCount += 1;
	            
	            seconds = NetUtil.readIntLE(node.data, pos, 4);
	            microseconds = NetUtil.readIntLE(node.data, pos + 4, 4);
	            caplen = NetUtil.readIntLE(node.data, pos + 8, 4);
	            orglen = NetUtil.readIntLE(node.data, pos + 12, 4);
	            offset = NetUtil.readIntLE(node.data, pos + 16, 2);
	            // A nonpositive offset, or a frame that would run past the buffer, abandons the
	            // rest of this node rather than only this record.
	            if ((offset <= 0) || (caplen < 0) || (caplen > node.data.length - pos - offset))
	            {
	              break;
	            }
	            // Example: with pos 0, offset 20 and caplen 62, the frame spans 20..82 and the
	            // next record starts at align4(82) = 84.
	            pos += offset;
	            int frameEnd = pos + caplen;
	            next = align4(frameEnd);

	            // A 14-byte link header is required; its two-byte type at bytes 12-13 selects the
	            // branch below, and any type other than 8 or 0xdd86 skips the record.
	            if (pos + 14 > frameEnd)
	            {
	              continue;
	            }
	            lan = NetUtil.readIntLE(node.data, pos+12, 2);
			
	            pos += 14;
	    	
	            if (lan == 8)
	            {
	              if (pos + 20 > frameEnd)
	              {
	                continue;
	              }
	              ipv4 = NetUtil.ipv4ToString(node.data, pos+16);
	              // Header length is the low nibble of the first byte times 4, e.g. 0x45 gives 20;
	              // ip_len becomes the 2-byte total-length field minus that header.
	              header_len = (node.data[pos] & 0xF) << 2;
	              ip_len = Bytes.getValue(node.data, pos+2, 2)-header_len;
	            }
	            else if (lan == 0xdd86)
	            {
	              if (pos + 40 > frameEnd)
	              {
	                continue;
	              }
	              // ip_len here is the 2-byte field at pos+4, and header_len is a fixed 40 bytes
	              // unless the fragment case below adds 8 more.
	              ipv4 = NetUtil.ipv6ToString(node.data, pos+24);
	              header_len = 40;
	              ip_len = Bytes.getValue(node.data, pos+4, 2);
	              if ((node.data[pos+6] == 0x2C) && (pos + 41 <= frameEnd) && (node.data[pos+40] == 0x11)) // fragment extension header followed by UDP
	              {
	                header_len = 48;
	                ip_len -= 8;
	              }
	            }
	            else
	            {
	              continue;
	            }
	            pos += header_len;
	            if (pos + 4 > frameEnd)
	            {
	              continue;
	            }
			  
	            if (true == MsrpConfig.started)
	            {
	              key = ipv4;
	            }
	            else
	            {
	              key = ipv4 + "-" + Bytes.getValue(node.data, pos+2, 2);
	            }


			
	            cache = MsrpConfig.sessionMap.get(key);

	            // Records for unknown or inactive sessions are counted in packetCount but
	            // otherwise ignored.
	            if ((cache == null) || (!cache.active)) {}
	            else
	            {
	              // One-time setup for a session, run on its first matching packet because
	              // packetBuffer is still null; the key bytes stored here also mark the setup as
	              // done.
	              if (null == cache.packetBuffer)
	              {
	                if (2 != MsrpConfig.transferMode)
	                {
	                  if (true != MsrpConfig.timerModeEnabled)
	                  {
	                    cache.limit = MsrpConfig.bandwidthKbps;
	                    cache.limitReached = true;
			    }
	                  //for TS stream
	                  if ((true == MsrpConfig.timerModeEnabled) && (1 == MsrpConfig.transferMode))
	                  {
	                    cache.countsByValue = new HashMap<>();
	                  }
	                }

	                // Replacing key here also changes the key passed to the update methods for
	                // this packet.
	                if(true == GlobalConfig.extendedKeys)
	                {
	                  if (true == MsrpConfig.started)
	                  {
	                    key = AddressUtils.normalizeIpv6(ipv4);
	                  }
	                  else
	                  {
	                    key = AddressUtils.normalizeIpv6(ipv4) + "-" + Bytes.getValue(node.data, pos+2, 2);
	                  }
	                }
	                cache.packetBuffer = key.getBytes();
	              }
			    
	              // In mode 2 the payload size is ip_len minus a header length read from the
	              // transport header; packets with no payload are skipped before any counters
	              // change.
	              if (2 == MsrpConfig.transferMode)
	              {
	                if (pos + 14 > frameEnd)
	                  continue;
	                // Upper nibble of byte 12 times 4, e.g. 0x50 gives 20.
	                header_len = (node.data[pos+12] >> 4 & 0xF) * 4;
	                if (0 == ip_len-header_len)
	                  continue;
	                MsrpConfig.bytesSent += ip_len-header_len;
	                updateStats(cache, key, seconds, microseconds, ip_len-header_len, pos, node);
	              }
	              else
	              {
	                // ttl is reused here as a fixed 8-byte skip past the transport header; a
	                // packet whose ip_len is exactly 8 carries no payload and is dropped.
	                ttl = 8;
	                if (ip_len-ttl == 0)
	                  continue;
	                pos += ttl;

	                rtp = false;
	                header_len = 42;
	                // A first payload byte of 128 or 144 marks the packet as RTP, which raises the
	                // assumed per-packet overhead from 42 to 54 bytes; extendedKeys adds another
	                // 20.
	                if ((pos < node.data.length) && (((0xFF&node.data[pos]) == 128) || ((0xFF&node.data[pos]) == 144)))
	                {
	                  rtp = true;
	                  header_len = 54;
	                }

	                if (true == GlobalConfig.extendedKeys)
	                {
	                  header_len += 20;
	                }

	                // Mode 0 expects RTP and other modes expect non-RTP; a mismatch flags the
	                // session as flushed, sends one report per run, and drops the packet.
	                if ((!rtp) && (0 == MsrpConfig.transferMode))
	                {
	                  if (sendExceptionError)
	                  {
	                    cache.flushed = true;
	                    AgentLog.sendSimpleFrame(0, String.valueOf(cache.packetsReceived).getBytes(), "get packet but not rtp".getBytes() );
	                    sendExceptionError = false;
	                  }
	                  continue;
	                }
	                else if ((rtp) && (0 != MsrpConfig.transferMode))
	                {
	                  if (sendExceptionError)
	                  {
	                    cache.flushed = true;
	                    AgentLog.sendSimpleFrame(0, String.valueOf(cache.packetsReceived).getBytes(), "get packet but is rtp".getBytes());
	                    sendExceptionError = false;   
	                  }
	                  continue;
	                }
			    
	                if (pos + 8 > frameEnd)
	                  continue;
	                // bytesSent counts the original frame length minus the assumed overhead, not
	                // the captured length.
	                MsrpConfig.bytesSent += orglen-header_len;
				
	                updateRtpStats(cache, key, seconds, microseconds, header_len, orglen, pos, node);
	              }
	            }
	          }

		ct.packetHandler.recycle();
	        }
	      }
	    }
	    catch (InterruptedException localInterruptedException) {}catch (Exception localException)
	    {
	      AgentLog.sendSimpleFrame(0, null, new StringBuilder().append("may be error at filter=").append(GlobalConfig.nameStr).toString().getBytes());
	      LogUtil.error(getTag(), "public void meth126()");
	    }
  }
  
  /**
   * Accounting for mode 2: closes elapsed one-second windows, then tracks a 32-bit sequence-like
   * value at position+4 together with inter-arrival timing.
   */
  public void updateStats(ReachStats cache, String key, long seconds, long microseconds, int length, int position, BufferNode2 data){
    // Capture time in milliseconds, e.g. 5 s and 250000 µs give 5250.
    long time = seconds * 1000L + microseconds / 1000L;
    int timediff = (int)(time - cache.startMillis);
    
    // Example: 3500 ms after startMillis, timelimit is 3, windowSize grows by 3, startMillis moves
    // forward 3000, and the two missed seconds are written before the current one.
    if ((cache.startMillis > 0) && (timediff >= 1 * 1000))
    {
      int timelimit = timediff / 1000;
      
      cache.windowSize += timelimit;
      
      checkLimit(cache);
      
      cache.startMillis += 1000 * timelimit;
      if (timelimit > 1)
      {
	MsrpConfig.writeSendHeader(cache, timelimit - 1, -1L);

        if ((!MsrpConfig.started) && (!MsrpConfig.debugEnabled))
        {
          cache.flushed = true;
          AgentLog.sendSimpleFrame(0, String.valueOf(cache.packetsReceived).getBytes(),
              new StringBuilder().append("can't detect stream ").append(key).append(" ")
                .append("between ").append(cache.windowSize - timelimit).append("s")
                .append(" and ").append(cache.windowSize).append("s")
                .toString().getBytes());
          AgentLog.markOnce("can't detect stream");
        }
      }
      
      MsrpConfig.writeSendHeader(cache, 0, -1L);
      
      cache.reset(seconds, microseconds);
    }
    // Here errorCount counts every packet; updateRtpStats uses the same field only for sequence
    // wraps.
    cache.errorCount += 1;
    
    if (true == MsrpConfig.timestampEnabled)	
    {
    	cache.bufferSize += length;
    }
    // The first packet after a reset seeds the timing base and sets startNanos to the next
    // expected value, the field at position+4 plus length.
    if (cache.unbounded)
    {
      cache.startMillis = time;
      cache.startSec = seconds;
      cache.startMicro = microseconds;
      cache.unbounded = false;
      cache.endNanos = Bytes.getValue(data.data, position+4, 4) & 0xFFFFFFFFL;
      cache.startNanos = (cache.endNanos + length);
    }
    else
    {
      double timediff2 = 0.0D;
      
      cache.sampleCount += 1;
      if (true == MsrpConfig.sequenceEnabled)
      {
        long nums = Bytes.getValue(data.data, position+4, 4) & 0xFFFFFFFFL;
	// When MsrpConfig.started is set and bit 0x2 of byte 13 is set, the expected value is reset to
	// this packet's value.
	if ((true == MsrpConfig.started) && ((data.data[(position+13)] & 0x2) == 2))
	{
	cache.startNanos = nums;
	cache.endNanos = 0L;
	}
	
        // handle wrap-around of the 32-bit counter
        if (cache.endNanos + length > 1L * (1L << 32) - 1L)
        {
          if (cache.startNanos < 1L * (1L << 32))
          {
            if (nums < 16777215L)
            {
              nums += 1L * (1L << 32);
            }
          }
          else
          {
            long temp = 1L * (int)(cache.startNanos / (1L * (1L << 32))) * (1L << 32) + nums;
            if (temp <= 1048575L + cache.startNanos)
            {
              nums = temp;
            }
          }
        }
        // An exact match or a jump ahead advances the expected value; anything lower counts as out
        // of order and as a retry.
        if (nums == cache.startNanos)
        {
          cache.startNanos += length;
        }
        else if (nums > cache.startNanos)
        {
          cache.startNanos = (nums + length);
        }
        else
        {
          cache.outOfOrderCount += 1;
          cache.retryCount += 1;
        }
        if (cache.endNanos < nums)
        {
          cache.endNanos = nums;
        }
      }
      if (true == MsrpConfig.lossEnabled)
      {
        // timediff2 is the arrival gap in milliseconds since the previous packet and is summed
        // into rate; it stays 0 when lossEnabled is off.
        timediff2 = (seconds - cache.startSec) * 1000L + (microseconds - cache.startMicro) * 1.0D / 1000.0D;
        cache.rate += timediff2;
        
        cache.startSec = seconds;
        cache.startMicro = microseconds;
      }
      if (true == MsrpConfig.delayEnabled)
      {
    	// A moving average that gives the new gap a weight of 1/16, e.g. a mean of 16 and a gap of
    	// 32 give 17; variance holds the highest mean seen.
    	cache.mean=(timediff2+15*cache.mean)*1.0/16;
    	if (cache.variance < cache.mean)
    	cache.variance = cache.mean;
      }
    }
  }
  
    /**
     * RTP accounting: window handling as in updateStats plus finishStats, then payload-type clock
     * lookup, sequence continuity and jitter-style delay.
     */
    public void updateRtpStats(ReachStats cache, String key, long seconds, long microseconds, int ttl, int orglen, int offset, BufferNode2 data){
    long time = seconds * 1000L + microseconds / 1000L;
    int timediff = (int)(time - cache.startMillis);
    
    if ((cache.startMillis > 0) && (timediff >= 1 * 1000))
    {
      int timelimit = timediff / 1000;
      
      cache.windowSize += timelimit;
	  
	  checkLimit(cache);
      
      cache.startMillis += 1000 * timelimit;
      if (timelimit > 1)
      {
	MsrpConfig.writeSendHeader(cache, timelimit - 1, -1L);

        cache.flushed = true;
        AgentLog.sendSimpleFrame(0, String.valueOf(cache.packetsReceived).getBytes(),
            new StringBuilder().append("can't detect stream ").append(key).append(" ")
              .append("between ").append(cache.windowSize - timelimit).append("s")
              .append(" and ").append(cache.windowSize).append("s")
              .toString().getBytes());
      }
      
      cache.finishStats();
      
      MsrpConfig.writeSendHeader(cache, 0, -1L);
      
      cache.reset(seconds, microseconds);
    }
    
    if (true == MsrpConfig.timestampEnabled)	
    {
    	// bufferSize adds the original length minus the overhead passed in as ttl.
    	cache.bufferSize += orglen - ttl;
    }
    
    cache.retryCount += 1;
    
    cache.sampleCount += 1;
    
    if (cache.unbounded)
    {
      // Payload type is the second RTP byte with the high bit removed when above 128, so 136 gives
      // 8; exactly 128 is left as is.
      int type = Bytes.getValue(data.data, offset + 1, 1);
      if (type > 128)
      {
        type -= 128;
      }
      try
      {
        // The clock rate for the payload type comes from portByCodec; if the lookup or unboxing
        // throws, 8000 is used.
        cache.ackWindow = MsrpConfig.portByCodec.get(type).intValue();
      }
      catch (Exception localException)
      {
        cache.ackWindow = 8000;
      }
      if (true == MsrpConfig.sequenceEnabled)
      {
        cache.lastSeqNo = Bytes.getValue(data.data, offset + 2, 2);
        cache.lastAckNo = cache.lastSeqNo;
      }
      cache.startMillis = time;
      cache.startSec = seconds;
      cache.startMicro = microseconds;
      if ((true == MsrpConfig.delayEnabled) && (0 == MsrpConfig.transferMode))
      {
        cache.startBytes = Bytes.getValue(data.data, offset + 4, 4);
      }
      cache.unbounded = false;
      
      // The first packet of a window is dispatched before sequence checks, which have nothing to
      // compare yet.
      dispatchPacket(cache, time, orglen, ttl, offset, data.data);
    }
    else
    {
      double timediff2 = 0.0D;
    
      int timestamp = 0;
      
      dispatchPacket(cache, time, orglen, ttl, offset, data.data);
      if (true == MsrpConfig.sequenceEnabled)
      {
        int seqno = Bytes.getValue(data.data, offset + 2, 2);
        // A jump from below 10000 to above 60000 is reported once and disables the stream; the
        // reverse jump counts as a wrap in errorCount.
        if ((seqno > 60000) && (cache.lastAckNo < 10000) && (cache.enabled))
        {
          cache.flushed = true;
          AgentLog.sendSimpleFrame(0, String.valueOf(cache.packetsReceived).getBytes(),
              new StringBuilder().append("stream ").append(key).append(" ")
                .append("has wrong sequence at ").append(cache.windowSize).append("s").toString().getBytes());
          
          cache.enabled = false;
          cache.finished = true;
        }
        else if ((seqno < 10000) && (cache.lastAckNo > 60000))
        {
          cache.errorCount += 1;
          cache.lastAckNo = seqno;
          if (0 != seqno)
          {
            cache.finished = true;
          }
        }
        else if (seqno > cache.lastAckNo)
        {
          // Any gap, repeat or backward step sets finished, which in mode 0 makes scanTsPackets
          // skip its next rate sample.
          if (seqno - cache.lastAckNo != 1)
          {
            cache.finished = true;
          }
          cache.lastAckNo = seqno;
        }
        else
        {
          cache.finished = true;
        }
      }
      if (true == MsrpConfig.lossEnabled)
      {
        timediff2 = (seconds - cache.startSec) * 1000L + (microseconds - cache.startMicro) * 1.0D / 1000.0D;
        cache.rate += timediff2;
        
        cache.startSec = seconds;
        cache.startMicro = microseconds;
      }
      if (true == MsrpConfig.delayEnabled)
      {
    	if (0 == MsrpConfig.transferMode)
          timestamp = Bytes.getValue(data.data, offset + 4, 4);
      	// Example: with a clock of 8000, timestamps 160 apart make 20 ms; an arrival gap of 20 ms
      	// then gives a delay of 0.
      	double delay = Math.abs(timediff2+(cache.startBytes-timestamp)*1000/cache.ackWindow);
    	cache.mean=(delay+15*cache.mean)*1.0/16;
    	if (cache.variance < cache.mean)
    	{
          cache.variance = cache.mean;
        }
    	cache.startBytes=timestamp;
      }
    }
  }
  
  /**
   * Sends the payload to TS scanning when timer mode is on and to bit counting when timing is on;
   * both may run for the same packet.
   */
  public void dispatchPacket(ReachStats cache, long time, int length, int type, int offset, byte[] data)
  {
    if ((true == MsrpConfig.timerModeEnabled) || (MsrpConfig.pureTimerMode)){
      scanTsPackets(cache, length, type, offset, data);
    }
    if ((true == MsrpConfig.timingEnabled))
    {
      updateBitrate(cache, time, length, type);
    }
  }
  
  // TS Stream
    public void scanTsPackets(ReachStats cache, int length, int type, int offset, byte[] data){
    // In mode 0 the 12-byte RTP header is skipped before the TS data; the first byte must then
    // equal 71 or nothing is scanned.
    if (0 == MsrpConfig.transferMode)// skip RTP header
    {
      offset += 12;
    }
    if ((offset >= data.length) || (data[offset] != 71))
    {
      return;
    }
    int shard;
    // end is limited by both the frame's original length minus overhead and the buffer, so a
    // truncated capture is never read past its end.
    int end = Math.min(offset + length - type, data.length);
    for (int pos = offset; pos < end; )
    {
      if (pos + 4 > end)
      {
        break;
      }
      cache.countA += 1;
      
      // This masks bytes inside the shared capture buffer in place, so later reads of this node
      // see the changed values.
      data[(pos + 1)] = ((byte)(data[(pos + 1)] & 0x1F));
      shard = Bytes.getValue(data, pos + 1, 2);
      // Once a 2-byte identifier has yielded a value, packets with any other identifier are
      // skipped 188 bytes at a time.
      if ((cache.bestIndex > -1) && (shard != cache.bestIndex))
      {
        pos += 188;
      }
      else
      {
        if ((data[(pos + 3)] & 0x20) != 32)
        {
          pos += 188;
        }
        else
        {
          pos += 4;
          // A value is read only when 8 bytes remain, the length byte is positive, and bit 0x10 of
          // the next byte is set; otherwise the rest of the 188 bytes is skipped.
          if ((pos + 8 > end) || (data[pos] <= 0) || ((data[(pos + 1)] & 0x10) != 16))
          {
            pos += 184;
          }
          else
          {
            cache.bestIndex = shard;
            // The value is four bytes times 2 plus the top bit of the sixth, then times 300 plus
            // the following 2 bytes with the sixth masked to its low bit.
            long value = Bytes.getValue(data, pos + 2, 4)*2 + ((data[(pos + 6)] & 0x80) == 0 ? 0 : 1);
            data[pos + 6] = ((byte)(data[(pos + 6)] & 0x1));
            value = value * 300L + Bytes.getValue(data, pos + 6, 2);
            // actual is the number of packets counted since the previous sample; a value that does
            // not increase resets sumTime to 0, so the next sample only seeds a new base.
            if (!cache.limitReached)
            {
              if (0L != cache.sumTime)
              {
                int actual = cache.countA - cache.countB;
                if ((0 == MsrpConfig.transferMode) && (!cache.finished))
                {
                  cache.setLimit((int)(actual * 4.0608E7F / (value - cache.sumTime)));
                }
                else if ((1 == MsrpConfig.transferMode) && (value > cache.sumTime))
                {
                  cache.recordValue((int)(actual * 4.0608E7F / (value - cache.sumTime)));
                }
                if (value > cache.sumTime)
                {
                  cache.sumTime = value;
                }
                else
                {
                  cache.sumTime = 0L;
                }
              }
              else
              {
                cache.sumTime = value;
              }
              cache.countB = cache.countA;
              cache.finished = false;
            }
            // prevTime and prevCount keep the first value and count of the window, while lastTime
            // and lastCount follow the newest.
            if (0L == cache.prevTime)
            {
              cache.prevTime = value;
              cache.prevCount = cache.countA;
            }
            cache.lastTime = value;
            cache.lastCount = cache.countA;
            
            pos += 184;
          }
        }
      }
    }
  }
  
  // timing (bits)
    public void updateBitrate(ReachStats cache, long time, int length, int type){
    // Subtraction binds before the shift, so this is the payload in bits: length 1000 and overhead
    // 54 give 7568.
    int value = length - type << 3;
    if ((MsrpConfig.bandwidthKbps == 0) && (0 == cache.limit))
    {
      cache.hops += value;
    }
    else
    {
      // actual is bits received minus bits allowed so far at cache.limit per millisecond;
      // totalCount keeps the highest level after this packet and minValue the lowest level before
      // it.
      int actual = cache.hops - (int)((time - cache.startMillis) * cache.limit);
      
      int min = actual + value;
      
      cache.hops += value;
      if (cache.totalCount < min)
      {
        cache.totalCount = min;
      }
      if (cache.minValue > actual)
      {
        cache.minValue = actual;
      }
    }
  }

  /**
   * Compares only the first count bytes; a count of 0 returns true, and a count beyond either
   * array's length throws.
   */
  public boolean compareBytes(byte[] buffer, byte[] data, int count)
  {
    if (LogUtil.logger.isInfoEnabled())
    {
      LogUtil.info(getTag(), "public boolean compareArray");
    }
    for (int i = 0; i < count; i++)
    {
      if (buffer[i] != data[i]) {
        return false;
      }
    }
    return true;
  }

  //limit time
  public void checkLimit(ReachStats cache)
  {
    // packetsSent serves as a window limit, and 0 disables it; once windowSize reaches it, the
    // session is closed, removed by hostName and marked with packetsReceived -2, and the earlier
    // count is reported if it is still active.
    if (0 == cache.packetsSent)
      return;

    if (cache.windowSize >= cache.packetsSent)
    {
      LogUtil.error(getTag(), new StringBuilder().append("limit time=").append(cache.packetsSent).append(" key = ").append(cache.hostName).toString());

      cache.closeSocket();
      MsrpConfig.sessionMap.remove(cache.hostName);
      
      long tmp = cache.packetsReceived;
      cache.packetsReceived = -2;
      if (cache.active)
      {
        MsrpConfig.writeSendHeader(cache, 0, tmp);
      }
    }
  }

  /**
   * Constant tag used by every log call in this class.
   */
  public String getTag()
  {
    return "ProcessReceiverCache";
  }
}
