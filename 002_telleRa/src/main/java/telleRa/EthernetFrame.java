/*
 * Plain holder of an Ethernet frame's two MAC addresses, type and payload; etherType starts at
 * 2048, which is 0x0800.
 */
package telleRa;

public class EthernetFrame {

	public PcapPacketHeader pcapHeader;
	public byte[] destMac;
	public byte[] srcMac;
	public short etherType;
	public byte[] payload;

	public EthernetFrame () {
		this.etherType = 2048;
		this.pcapHeader = null;
		this.payload = null;
	}
}
