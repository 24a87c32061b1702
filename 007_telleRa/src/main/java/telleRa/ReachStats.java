package telleRa;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one received media stream (RTP, TS over UDP, or TCP), kept in
 * MsrpConfig.sessionMap under its destination address (and port). ProcessReceiverThread fills
 * it from the captured packets; at the end of each second MsrpConfig.writeSendHeader reports it
 * and reset starts the next window. Counts named *Count or *No are cumulative unless reset
 * clears them.
 */
public class ReachStats
{
	/**
	 * key in MsrpConfig.sessionMap
	 */
	public String hostName;
	/**
	 * stream id sent with each report and as the name of its log messages; -2 once closed
	 */
	public long packetsReceived;
	public boolean active = false;
	/**
	 * key bytes, set on the stream's first packet
	 */
	public byte[] packetBuffer;
	public boolean flushed;
	public boolean verbose;
	/**
	 * time limit in seconds, 0 for none
	 */
	public int packetsSent;
	/**
	 * seconds reported so far
	 */
	public int windowSize;
	public long startMillis;
	public long startSec;
	public long startMicro;
	/**
	 * no packet seen yet
	 */
	public boolean unbounded = true;
	public boolean enabled = true;
	public boolean finished;
	public boolean limitReached;
	/**
	 * bit rate, kbit/s
	 */
	public int limit;
	/**
	 * bit rates measured in this second and how often each came (TS over UDP)
	 */
	public HashMap<Integer, Integer> countsByValue;
	public int retryCount;
	public int sampleCount;
	public int errorCount;
	public int misses;
	public int outOfOrderCount;
	public int lastSeqNo;
	public int lastAckNo;
	/**
	 * TCP: next expected and highest sequence number
	 */
	public long startNanos;
	public long endNanos;
	public long bufferSize;
	public float rate;
	public double mean;
	public double variance;
	/**
	 * RTP clock rate
	 */
	public int ackWindow = 8000;
	/**
	 * last RTP timestamp
	 */
	public long startBytes;
	public int countA;
	public int countB;
	public int bestIndex = -1;
	public long sumTime;
	public long prevTime;
	public long lastTime;
	public int prevCount;
	public int lastCount;
	public int hops;
	public int totalCount;
	public int minValue;
	/**
	 * connection that draws a TCP stream, closed with the stream
	 */
	public TcpReceiver receiver;

	/**
	 * Starts the next second at this packet: clears the per-second sums, and the rate-control
	 * count goes on from the last PCR.
	 */
	public void reset(long seconds, long micros)
	{
		startSec = seconds;
		startMicro = micros;
		sampleCount = 0;
		bufferSize = 0;
		rate = 0;
		variance = 0;
		hops = 0;
		totalCount = 0;
		minValue = 0;
		prevTime = lastTime;
		prevCount = lastCount;
	}

	/**
	 * Takes the bit rate measured most often in this second as the stream's rate.
	 */
	public void finishStats()
	{
		if (countsByValue == null || countsByValue.isEmpty())
			return;
		int best = 0;
		for (Map.Entry<Integer, Integer> e : countsByValue.entrySet())
		{
			if (e.getValue() > best)
			{
				best = e.getValue();
				limit = e.getKey();
			}
		}
		countsByValue.clear();
	}

	public void recordValue(int value)
	{
		if (countsByValue != null)
			countsByValue.merge(value, 1, Integer::sum);
	}

	public void setLimit(int value)
	{
		limit = value;
	}

	public void closeSocket()
	{
		if (receiver != null)
			receiver.close();
	}
}
