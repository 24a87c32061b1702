package telleRa;

import java.io.ByteArrayOutputStream;

/**
 * Base of the pollers that sample a server without a monitor agent (JMX: Pet230Monitor, SNMP:
 * Pet228Statistic). Each poll writes one record into buffer: a 4-byte time stamp, then a 2-byte
 * code and a 4-byte value per item, then two 0xFF bytes, the layout the monitor agent sends.
 */
public abstract class MonitorPollThread extends Thread {
	/**
	 * The record of the last poll; null when the poller could not connect.
	 */
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);

	/**
	 * Writes the record for this time stamp into buffer.
	 */
	public abstract void poll(int timeStamp) throws Exception;

	/**
	 * Takes the monitor description (first line the format version, then one "kind,name@codes,"
	 * line per group); false when it cannot be read.
	 */
	public abstract boolean initialStatistic(String description);

	public abstract void close();
}
