package telleRa;

/**
 * An ICMP message over an IP packet; the echo data is the inherited payload, and the checksum is
 * computed when the frame is serialized.
 */
public class IcmpPacket extends IpPacket {

	public static byte TYPE_ECHO_REQUEST = 8;

	public byte type;
	public byte code;
	public short identifier;
	public short sequenceNumber;
}
