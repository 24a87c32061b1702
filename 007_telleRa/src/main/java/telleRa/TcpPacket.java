package telleRa;

/**
 * A captured TCP segment: ports and sequence number; the segment's data is in payload.
 */
public class TcpPacket extends IpPacket {
	public int srcPort;
	public int dstPort;
	public long sequence;
	public long ack;
	public boolean fin, syn, rst, psh, ackFlag;
}
