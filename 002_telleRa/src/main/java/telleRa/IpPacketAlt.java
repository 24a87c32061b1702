/*
 * Has the same fields and init methods as IpPacket, but extends EthernetFrame directly instead of
 * IpPacket. send branches only on IcmpPacket and IpPacket, and writeIp takes an IpPacket. An
 * instance handed to send therefore goes out as its 14-byte Ethernet header alone, zero-padded to
 * 60 bytes.
 */
package telleRa;

public class IpPacketAlt extends EthernetFrame {

	public byte version;
	public short unknownShort;
	public boolean flagReserved;
	public boolean flagDontFragment;
	public boolean flagMoreFragments;
	public short fragmentField;
	public short hopLimit;
	public short protocol;
	public int identification;
	public int flowLabel;
	public static short PROTOCOL_ICMP = 1;
	public static short PROTOCOL_IGMP = 2;
	public static short PROTOCOL_TCP = 6;
	public static short PROTOCOL_UDP = 17;
	public static short PROTOCOL_ICMPV6 = 58;

	public byte[] sourceAddress;
	public byte[] destinationAddress;

	public void initIpv4 (boolean reserved, boolean dontFragment, boolean moreFragments, int fragment, int ident, int ttl, int protocol, byte[] src, byte[] dst) {
		version = 4;
		this.flagReserved = reserved;
		this.flagDontFragment = dontFragment;
		this.flagMoreFragments = moreFragments;
		this.fragmentField = (short)fragment;
		this.identification = ident;
		this.hopLimit = (short)ttl;
		this.protocol = (short)protocol;
		this.sourceAddress = src;
		this.destinationAddress = dst;
	}

	public void initIpv6 (int flowLabel, int protocol, int hops, byte[] src, byte[] dst) {
		version = 6;
		this.flowLabel = flowLabel;
		this.protocol = (short)protocol;
		this.hopLimit = (short)hops;
		this.sourceAddress = src;
		this.destinationAddress = dst;
	}
}
