package telleRa;

import java.util.HashMap;

public class PacketParser {

	static HashMap<Integer, int[]> routeCache = new HashMap<Integer, int[]>();

	public static RequestBuffer parse(byte data[]) {
		int p = 0;
		RequestBuffer parsedPackage = null;
		int protocolType = 0;

		if (AnalysisLog.logger.isInfoEnabled()) {
			AnalysisLog.info(emptyString(), "public PET384 changeBytesToPacket()");
		}
		if (data == null || !hasBytes(data, 0, 0x14 + 14)) {
			return null;
		}
		ScriptStat capDataPacketData = new ScriptStat();
		capDataPacketData.firstLong = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.secondLong = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.firstInt = readLittleEndian(data, p, 4);
		p += 4;
		capDataPacketData.secondInt = readLittleEndian(data, p, 4);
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
			ethernetLen = readBigEndian(data, p + 2, 2);
			protocolType = data[p + 9] & 0xff;
			if (protocolType == 6) {
				parsedPackage = new AgentConfig();
			} else if (protocolType == 17) {
				parsedPackage = new PacketRecord();
			} else {
				parsedPackage = new IIIlllIlIlllIIIl();
			}
			ethernetLen -= (data[p] & 0x0F) * 4;
			p = readHeaderFields(parsedPackage, data, p);
		} else if (ethernetType == 0xDD86) {
			if (!hasBytes(data, p, 40)) {
				return null;
			}
			ethernetLen = readBigEndian(data, p + 4, 2);
			protocolType = data[p + 6] & 0xff;
			boolean encapsulation = false;
			if (protocolType == 6) {
				parsedPackage = new AgentConfig();
			} else if (protocolType == 17) {
				parsedPackage = new PacketRecord();
			} else if (protocolType == 44 && hasBytes(data, p, 48) && (data[p + 40] & 0xff) == 17) { // fragment header followed by UDP
				parsedPackage = new PacketRecord();
				protocolType = 17;
				encapsulation = true;
			} else {
				parsedPackage = new IIIlllIlIlllIIIl();
			}
			p = readHeaderFieldsEx(parsedPackage, data, p, encapsulation);
		} else {
			return null;
		}
		if (protocolType == 6) {// TCP
			if (!hasBytes(data, p, 14)) {
				return null;
			}
			AgentConfig tcpData = (AgentConfig) parsedPackage;
			tcpData._$37 = readBigEndian(data, p, 2);
			p += 2;
			tcpData._$36 = readBigEndian(data, p, 2);
			p += 2;
			tcpData._$35 = (int) readBigEndian(data, p, 4);
			p += 4;
			int ack = (int) readBigEndian(data, p, 4);
			tcpData._$34 = ack;
			p += 4;
			int dataOffset = (data[p] >> 4 & 0x0F) * 4;
			p++;
			if ((data[p] & 0x01) == 0x01)
				tcpData._$28 = true;
			if ((data[p] & 0x02) == 0x02)
				tcpData._$29 = true;
			if ((data[p] & 0x04) == 0x04)
				tcpData._$30 = true;
			if ((data[p] & 0x08) == 0x08)
				tcpData._$31 = true;
			if ((data[p] & 0x10) == 0x10)
				tcpData._$32 = true;
			p++;
			p += dataOffset - 14;
			ethernetLen -= dataOffset;
		} else if (protocolType == 17) {// UDP
			PacketRecord dataPackage = (PacketRecord) parsedPackage;
			if (dataPackage._$17 > 0) {
				// later fragments carry no UDP header; reuse the ports of the first one
				int previousPackageID_Pack = dataPackage._$9;
				int[] portPair = routeCache.get(previousPackageID_Pack);
				if (portPair != null) {
					dataPackage._$25 = portPair[0];
					dataPackage._$24 = portPair[1];
				}
			} else if (dataPackage._$17 == 0) {
				if (!hasBytes(data, p, 8)) {
					return null;
				}
				int sourcePort = readBigEndian(data, p, 2);
				dataPackage._$25 = sourcePort;
				p += 2;
				int destinationPort = readBigEndian(data, p, 2);
				dataPackage._$24 = destinationPort;
				p += 6;
				ethernetLen -= 8;
				if (dataPackage._$18) {
					int previousPackageID_Pack = dataPackage._$9;
					int[] portPair = new int[2];
					portPair[0] = dataPackage._$25;
					portPair[1] = dataPackage._$24;
					routeCache.put(previousPackageID_Pack, portPair);
				}
			}
		}
		int available = data.length - p;
		if (ethernetLen > available) {
			ethernetLen = Math.max(available, 0);
		}
		if (ethernetLen > 0) {
			parsedPackage.input = new byte[ethernetLen];
			System.arraycopy(data, p, parsedPackage.input, 0, parsedPackage.input.length);
		} else
			parsedPackage.input = new byte[0];
		if (parsedPackage != null) {
			parsedPackage.header = capDataPacketData;
			parsedPackage.body = destMac;
			parsedPackage.output = srcMac;
			parsedPackage.size = (short) ethernetType;
		}
		return parsedPackage;
	}

	public static int readHeaderFields(RequestBuffer dataPackage, byte[] data, int p) {
		if (dataPackage instanceof IIIlllIlIlllIIIl) {
			IIIlllIlIlllIIIl ip = (IIIlllIlIlllIIIl) dataPackage;
			int ipHeaderLen = (data[p] & 0x0F) * 4;
			p += 2;
			int dataLen = readBigEndian(data, p, 2);
			ip._$21 = (short) dataLen;
			p += 2;
			ip._$9 = (short) readBigEndian(data, p, 2);
			p += 2;
			ip._$15 = (short) data[p + 3];
			if (ip._$15 == 17) {
				if ((data[p] & 0x20) == 0) { // more-fragments flag
					ip._$18 = false;
				} else {
					ip._$18 = true;
				}
				data[p] &= 0x1F; // keep only the fragment offset bits
				ip._$17 = (short) (readBigEndian(data, p, 2) * 8);
			}
			p += 6;
			ip._$7 = new byte[4];
			System.arraycopy(data, p, ip._$7, 0, 4);
			p += 4;
			ip._$6 = new byte[4];
			System.arraycopy(data, p, ip._$6, 0, 4);
			p += 4;

			if (ipHeaderLen > 20) {
				p += ipHeaderLen - 20;
			}
		}
		return p;
	}

	public static int readHeaderFieldsEx(RequestBuffer dataPackage, byte[] data, int p, boolean encapsulation) {
		if (dataPackage instanceof IIIlllIlIlllIIIl) {
			IIIlllIlIlllIIIl ip = (IIIlllIlIlllIIIl) dataPackage;
			// 4 version+trafficclass+flowlabel
			p += 4;
			int payloadLen = readBigEndian(data, p, 2);
			ip._$21 = (short) payloadLen;
			p += 2;
			ip._$15 = (short) data[p];
			p += 2;
			ip._$7 = new byte[16];
			System.arraycopy(data, p, ip._$7, 0, 16);
			p += 16;

			ip._$6 = new byte[16];
			System.arraycopy(data, p, ip._$6, 0, 16);
			p += 16;
			if (encapsulation) {
				ip._$15 = 17;
				int ipv4PayloadLen = (int) ip._$21 - 8;
				ip._$21 = (short) ipv4PayloadLen;
				ip._$17 = (short) readBigEndian(data, p + 2, 2);
				if ((data[p + 3] & 0x01) == 0) { // more-fragments flag
					ip._$18 = false;
				} else {
					ip._$18 = true;
					ip._$17--;
				}
				ip._$9 = readBigEndian(data, p + 4, 4);
				p += 8;
			}
		}
		return p;
	}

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

	public static int readLittleEndian(byte[] data, int p, int len) {
		int value = (data[p] & 0xff) | ((data[p + 1] << 8) & 0xff00);
		if (len > 2)
			value |= ((data[p + 2] << 16) & 0xff0000) | ((data[p + 3] << 24) & 0xff000000);
		return value;
	}

	public static String emptyString() {
		return "";
	}

	private static boolean hasBytes(byte[] data, int p, int len) {
		return p >= 0 && len >= 0 && p <= data.length - len;
	}

}
