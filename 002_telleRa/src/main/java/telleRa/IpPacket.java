/*
 * Extends an Ethernet frame with IP header fields. initIpv4 and initIpv6 set version to 4 or 6 and
 * fill only that family's fields, leaving the rest as they were. int arguments are narrowed to
 * short, and identification stays an int until writeIpv4 keeps its low 16 bits. The address arrays
 * are stored by reference and must be 4 or 16 bytes long, because the serializer copies them whole
 * into a fixed header layout.
 */
package telleRa;

public class IpPacket extends EthernetFrame {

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

	public IpPacket () {
	}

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
