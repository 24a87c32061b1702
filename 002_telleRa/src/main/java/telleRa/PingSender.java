/*
 * Sends one echo request to each target in hosts and reports the targets that never answer. ping
 * opens a live capture on the device chosen in IpPing, filtered to ICMP addressed to the source,
 * and sends every packet through one 100-byte direct buffer. countReplies then polls for three
 * seconds and raises each target's count. Targets still at 0 are printed as unreachable, otherwise
 * "OK" is printed, and hosts is then cleared.
 */
package telleRa;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PingSender {

	/**
	 * Maps each target address, as typed, to its reply count. A reply counts only if the address
	 * text taken from the packet equals the key exactly.
	 */
	public static HashMap<String, Integer> hosts;

	static {
		hosts = new HashMap<String, Integer>();
	}

	public static void ping (final String srcIP) {
		String result = "OK";
		try {
			final IIIlIlll1IllIlll handle = IIIlIlll1IllIlll.openLive(IpPing.devices[IpPing.deviceIndex].name, 65536, false, 100);
			if (IpPing.ipv6) {
				handle.setFilter("icmp6 and ip6 dst host " + srcIP, true);
			} else {
				handle.setFilter("icmp and dst host " + srcIP, true);
			}

			// 100 bytes holds the largest frame built here, an IPv6 echo of 14 + 40 + 8 + 32 = 94
			// bytes, plus the checksum scratch at bytes 96 to 99.
			final ByteBuffer buffer = ByteBuffer.allocateDirect(100);
			for (final Map.Entry<String, Integer> entry : PingSender.hosts.entrySet()) {
				// If buildPacket returns null, send throws, and the catch below prints ERROR.
				final IcmpPacket packet = buildPacket(srcIP, entry.getKey());
				handle.send(packet, buffer);
			}

			countReplies(1, handle);

			final StringBuilder sb = new StringBuilder();

			for (final Map.Entry<String, Integer> entry : PingSender.hosts.entrySet()) {
				if (entry.getValue()== 0) {
					sb.append(srcIP);
					sb.append(" is unreachable to ");
					sb.append(entry.getKey());
					sb.append("\r\n");
				}
			}

			PingSender.hosts.clear();

			if (sb.length() > 0) {
				result = sb.toString();
			}

			System.out.println(result);

			handle.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ERROR");
		}
	}

	// builds an ICMP echo request from srcIP to dstIP on top of the base frame
	public static IcmpPacket buildPacket (final String srcIP, final String dstIP) {
		try {
			final IcmpPacket packet = new IcmpPacket();
			packet.sequenceNumber = 1;
			// 32 ASCII letters, so an IPv4 echo is 14 + 20 + 8 + 32 = 74 bytes and needs no
			// padding.
			packet.payload = "abcdefghijklmnopqrstuvwabcdefghi".getBytes();
			if (IpPing.ipv6) {
				packet.identifier = 0;
				// -128 is the byte 0x80, the ICMPv6 echo request type.
				packet.type = -128;
				packet.initIpv6(0, IpPacket.PROTOCOL_ICMPV6, 255, InetAddress.getByName(srcIP).getAddress(),
						InetAddress.getByName(dstIP).getAddress());
			} else {
				packet.identifier = 1000;
				packet.type = IcmpPacket.TYPE_ECHO_REQUEST;
				packet.initIpv4(false, false, false, 0, 1010101, 255, IpPacket.PROTOCOL_ICMP,
						InetAddress.getByName(srcIP).getAddress(), InetAddress.getByName(dstIP).getAddress());
			}
			packet.srcMac = IpPing.baseFrame.srcMac;
			packet.destMac = IpPing.baseFrame.destMac;
			packet.etherType = IpPing.baseFrame.etherType;
			return packet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// for three seconds, adds value to the count of each known host a captured reply comes from
	public static void countReplies (final int value, final IIIlIlll1IllIlll handle) {
		try {
			final long end = System.currentTimeMillis() + 3000L;
			while (System.currentTimeMillis() < end) {
				// getAPacket(false) returns at once, so the loop polls continuously until the
				// deadline; null means nothing was ready.
				final byte[] packet = handle.getAPacket(false);
				if (packet == null) {
					continue;
				}

				String ip = "";

				if (IpPing.ipv6) {
					// The address is copied from fixed offsets in the captured bytes. A capture
					// too short for them throws, and the catch ends the whole wait early.
					final byte[] b = new byte[16];
					for (int i = 0; i < 16; ++i) {
						b[i] = packet[42 + i];
					}
					// IPv6 text goes through normalizeIpv6 to match the key form, while IPv4 text
					// from getHostAddress is used as is.
					ip = AddressUtils.normalizeIpv6(InetAddress.getByAddress(b).getHostAddress());
				} else {
					final byte[] b = new byte[4];
					for (int i = 0; i < 4; ++i) {
						b[i] = packet[46 + i];
					}
					ip = InetAddress.getByAddress(b).getHostAddress();
				}

				final Integer count = PingSender.hosts.get(ip);
				if (count != null) {
					PingSender.hosts.put(ip, count + value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String version () {
		return "PET12";
	}
}
