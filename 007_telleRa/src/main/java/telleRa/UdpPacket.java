package telleRa;

/**
 * A captured UDP datagram: ports; its data is in payload.
 */
public class UdpPacket extends IpPacket {
	public int srcPort;
	public int dstPort;
}
