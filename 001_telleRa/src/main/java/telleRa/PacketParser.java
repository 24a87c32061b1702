/*
 * Turns one captured frame into a TcpPacket, UdpPacket or IpPacket with addresses, ports, flags
 * and payload; the frame has a pcap record header, then an Ethernet header at offset 0x14. parse
 * advances an offset p, hands the IPv4 or IPv6 header to readHeaderFields or readHeaderFieldsEx,
 * which return the offset past it, and then reads the TCP or UDP header. Truncated input returns
 * null through hasBytes checks. The static routeCache links UDP fragments to the ports of their
 * first fragment, so a first fragment must be parsed before the later ones.
 */
package telleRa;

import java.util.HashMap;

public class PacketParser {

	/**
	 * Maps an IP identification to the source and destination ports of its first UDP fragment;
	 * entries are added but not removed here.
	 */
	static HashMap<Integer, int[]> routeCache = new HashMap<Integer, int[]>();

	public static EthernetFrame parse(byte data[]) {
		int p = 0;
		EthernetFrame parsedPackage = null;
		int protocolType = 0;

		if (AnalysisLog.logger.isInfoEnabled()) {
			AnalysisLog.info(emptyString(), "public PET384 changeBytesToPacket()");
		}
		// At least 0x14 + 14 = 34 bytes: the pcap area plus a full Ethernet header.
		if (data == null || !hasBytes(data, 0, 0x14 + 14)) {
			return null;
		}
		PcapPacketHeader capDataPacketData = new PcapPacketHeader();
		capDataPacketData.timestampSeconds = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.timestampMicros = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.capturedLength = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.originalLength = readLittleEndian(data, p, 4);
		// Jumps to 0x14, skipping bytes 16 to 19.
		p = 0x14;
		byte[] srcMac = new byte[6];
		System.arraycopy(data, p, srcMac, 0, srcMac.length);
		p += 6;
		byte[] destMac = new byte[6];
		System.arraycopy(data, p, destMac, 0, destMac.length);
		p += 6;
		int ethernetLen = 0;
		// the type is read little-endian, so 0x0008 is IPv4 and 0xDD86 is IPv6
		int ethernetType = readLittleEndian(data, p, 2);
		p += 2;
		if (ethernetType == 0x6488) {// PPPoE session: read the PPP protocol field
			if (!hasBytes(data, p, 8)) {
				return null;
			}
			// Skips the 6-byte PPPoE header; the PPP protocol values 0x0021 (IPv4) and 0x0057
			// (IPv6), read little-endian as 0x2100 and 0x5700, map to the matching Ethernet types,
			// and anything else becomes 0 and is rejected.
			p += 6;
			ethernetType = readLittleEndian(data, p, 2);
			p += 2;
			if (ethernetType == 0x2100) {
				ethernetType = 0x0008;
			} else if (ethernetType == 0x5700) {
				ethernetType = 0xDD86;
			} else {
				ethernetType = 0;
			}
		}
		if (ethernetType == 0x0008) {
			if (!hasBytes(data, p, 20)) {
				return null;
			}
			// IPv4 Total Length; subtracting IHL*4 below leaves the IP payload size, e.g. 60 - 5*4
			// = 40.
			ethernetLen = readBigEndian(data, p + 2, 2);
			protocolType = data[p + 9] & 0xff;
			if (protocolType == 6) {
				parsedPackage = new TcpPacket();
			} else if (protocolType == 17) {
				parsedPackage = new UdpPacket();
			} else {
				parsedPackage = new IpPacket();
			}
			ethernetLen -= (data[p] & 0x0F) * 4;
			p = readHeaderFields(parsedPackage, data, p);
		} else if (ethernetType == 0xDD86) {
			if (!hasBytes(data, p, 40)) {
				return null;
			}
			// IPv6 Payload Length already excludes the 40-byte fixed header; Next Header is at
			// offset 6.
			ethernetLen = readBigEndian(data, p + 4, 2);
			protocolType = data[p + 6] & 0xff;
			boolean encapsulation = false;
			if (protocolType == 6) {
				parsedPackage = new TcpPacket();
			} else if (protocolType == 17) {
				parsedPackage = new UdpPacket();
			} else if (protocolType == 44 && hasBytes(data, p, 48) && (data[p + 40] & 0xff) == 17) { // fragment header followed by UDP
				parsedPackage = new UdpPacket();
				protocolType = 17;
				encapsulation = true;
			} else {
				parsedPackage = new IpPacket();
			}
			p = readHeaderFieldsEx(parsedPackage, data, p, encapsulation);
		} else {
			return null;
		}
		if (protocolType == 6) {// TCP
			if (!hasBytes(data, p, 14)) {
				return null;
			}
			TcpPacket tcpData = (TcpPacket) parsedPackage;
			tcpData.srcPort = readBigEndian(data, p, 2);
			p += 2;
			tcpData.dstPort = readBigEndian(data, p, 2);
			p += 2;
			tcpData.sequence = (int) readBigEndian(data, p, 4);
			p += 4;
			int ack = (int) readBigEndian(data, p, 4);
			tcpData.ack = ack;
			p += 4;
			// The high nibble of byte 12 times 4, e.g. 0x50 gives 20 bytes; flags are in the next
			// byte.
			int dataOffset = (data[p] >> 4 & 0x0F) * 4;
			p++;
			if ((data[p] & 0x01) == 0x01)
				tcpData.fin = true;
			if ((data[p] & 0x02) == 0x02)
				tcpData.syn = true;
			if ((data[p] & 0x04) == 0x04)
				tcpData.rst = true;
			if ((data[p] & 0x08) == 0x08)
				tcpData.psh = true;
			if ((data[p] & 0x10) == 0x10)
				tcpData.ackFlag = true;
			p++;
			// p is 14 bytes into the TCP header here, so this skips the rest including options;
			// e.g. an offset of 32 skips 18 more.
			p += dataOffset - 14;
			ethernetLen -= dataOffset;
		} else if (protocolType == 17) {// UDP
			UdpPacket dataPackage = (UdpPacket) parsedPackage;
			if (dataPackage.fragmentField > 0) {
				// later fragments carry no UDP header; reuse the ports of the first one
				int previousPackageID_Pack = dataPackage.identification;
				int[] portPair = routeCache.get(previousPackageID_Pack);
				if (portPair != null) {
					dataPackage.srcPort = portPair[0];
					dataPackage.dstPort = portPair[1];
				}
			} else if (dataPackage.fragmentField == 0) {
				if (!hasBytes(data, p, 8)) {
					return null;
				}
				int sourcePort = readBigEndian(data, p, 2);
				dataPackage.srcPort = sourcePort;
				p += 2;
				int destinationPort = readBigEndian(data, p, 2);
				dataPackage.dstPort = destinationPort;
				// Skips the destination port plus length and checksum.
				p += 6;
				ethernetLen -= 8;
				if (dataPackage.flagMoreFragments) {
					int previousPackageID_Pack = dataPackage.identification;
					int[] portPair = new int[2];
					portPair[0] = dataPackage.srcPort;
					portPair[1] = dataPackage.dstPort;
					routeCache.put(previousPackageID_Pack, portPair);
				}
			}
		}
		// Clamps the payload to the captured bytes, so a truncated capture copies what is there
		// without reading past the array.
		int available = data.length - p;
		if (ethernetLen > available) {
			ethernetLen = Math.max(available, 0);
		}
		if (ethernetLen > 0) {
			parsedPackage.payload = new byte[ethernetLen];
			System.arraycopy(data, p, parsedPackage.payload, 0, parsedPackage.payload.length);
		} else
			parsedPackage.payload = new byte[0];
		if (parsedPackage != null) {
			parsedPackage.pcapHeader = capDataPacketData;
			// Ethernet puts the destination first, so the first six bytes, held in srcMac, are the
			// destination and are stored crosswise.
			parsedPackage.srcMac = destMac;
			parsedPackage.destMac = srcMac;
			parsedPackage.etherType = (short) ethernetType;
		}
		return parsedPackage;
	}

	/**
	 * Reads IPv4 fields and returns the offset past the header and its options; fragment fields
	 * are set only for UDP, and the flag bits of the fragment word are cleared inside data itself.
	 */
	public static int readHeaderFields(EthernetFrame dataPackage, byte[] data, int p) {
		if (dataPackage instanceof IpPacket) {
			IpPacket ip = (IpPacket) dataPackage;
			int ipHeaderLen = (data[p] & 0x0F) * 4;
			p += 2;
			int dataLen = readBigEndian(data, p, 2);
			ip.unknownShort = (short) dataLen;
			p += 2;
			ip.identification = (short) readBigEndian(data, p, 2);
			p += 2;
			// p is at byte 6, so p+3 is byte 9, the protocol.
			ip.protocol = (short) data[p + 3];
			if (ip.protocol == 17) {
				if ((data[p] & 0x20) == 0) { // more-fragments flag
					ip.flagMoreFragments = false;
				} else {
					ip.flagMoreFragments = true;
				}
				data[p] &= 0x1F; // keep only the fragment offset bits
				// The offset counts 8-byte units, e.g. raw 185 gives byte offset 1480.
				ip.fragmentField = (short) (readBigEndian(data, p, 2) * 8);
			}
			p += 6;
			ip.sourceAddress = new byte[4];
			System.arraycopy(data, p, ip.sourceAddress, 0, 4);
			p += 4;
			ip.destinationAddress = new byte[4];
			System.arraycopy(data, p, ip.destinationAddress, 0, 4);
			p += 4;

			// E.g. IHL 6 means 24 bytes, so 4 option bytes are skipped.
			if (ipHeaderLen > 20) {
				p += ipHeaderLen - 20;
			}
		}
		return p;
	}

	/**
	 * Reads the IPv6 fixed header and returns the offset after it; with encapsulation it also
	 * reads the following 8-byte fragment header and returns the offset past that.
	 */
	public static int readHeaderFieldsEx(EthernetFrame dataPackage, byte[] data, int p, boolean encapsulation) {
		if (dataPackage instanceof IpPacket) {
			IpPacket ip = (IpPacket) dataPackage;
			// 4 version+trafficclass+flowlabel
			p += 4;
			int payloadLen = readBigEndian(data, p, 2);
			ip.unknownShort = (short) payloadLen;
			p += 2;
			// Next Header; the step of 2 also skips Hop Limit.
			ip.protocol = (short) data[p];
			p += 2;
			ip.sourceAddress = new byte[16];
			System.arraycopy(data, p, ip.sourceAddress, 0, 16);
			p += 16;

			ip.destinationAddress = new byte[16];
			System.arraycopy(data, p, ip.destinationAddress, 0, 16);
			p += 16;
			if (encapsulation) {
				ip.protocol = 17;
				// Removes the fragment header's 8 bytes from the payload length.
				int ipv4PayloadLen = (int) ip.unknownShort - 8;
				ip.unknownShort = (short) ipv4PayloadLen;
				// The offset already sits shifted left by 3, so the word is a byte count plus the
				// M bit; e.g. 0x05A9 (offset 181, M=1) becomes 1448 after the decrement.
				ip.fragmentField = (short) readBigEndian(data, p + 2, 2);
				if ((data[p + 3] & 0x01) == 0) { // more-fragments flag
					ip.flagMoreFragments = false;
				} else {
					ip.flagMoreFragments = true;
					ip.fragmentField--;
				}
				ip.identification = readBigEndian(data, p + 4, 4);
				p += 8;
			}
		}
		return p;
	}

	/**
	 * Combines len bytes (1 to 4), most significant first, masking each against sign extension;
	 * e.g. 0x01 0x02 gives 258, and a 4-byte value with its top bit set comes back negative.
	 */
	public static int readBigEndian(byte[] data, int p, int len) {
		int value = data[p + len - 1] & 0xff;
		if (len > 1)
			value += (data[p + len - 2] << 8) & 0xff00;
		if (len > 2)
			value += (data[p + len - 3] << 16) & 0xff0000;
		if (len > 3)
			value += (data[p + len - 4] << 24) & 0xff000000;
		return value;
	}

	/**
	 * Reads two bytes, or four when len > 2, least significant first; e.g. 0x08 0x00 gives 0x0008.
	 */
	public static int readLittleEndian(byte[] data, int p, int len) {
		int value = (data[p] & 0xff) | ((data[p + 1] << 8) & 0xff00);
		if (len > 2)
			value |= ((data[p + 2] << 16) & 0xff0000) | ((data[p + 3] << 24) & 0xff000000);
		return value;
	}

	public static String emptyString() {
		return "";
	}

	/**
	 * Written as p <= length - len so the check cannot overflow as p + len might.
	 */
	private static boolean hasBytes(byte[] data, int p, int len) {
		return p >= 0 && len >= 0 && p <= data.length - len;
	}

}
