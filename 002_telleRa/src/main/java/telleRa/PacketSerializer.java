/*
 * Lays out Ethernet, IPv4 or IPv6, and ICMP headers in a ByteBuffer, then fills in lengths and
 * checksums. The write methods append at the buffer's relative position and return the new
 * position, which callers keep as absolute offsets. The length and checksum methods then patch
 * fields by absolute index at those offsets. Those fields start out as zeros or skipped bytes, so
 * patching must follow the writes. Every checksum routine uses the buffer's last four bytes as
 * scratch and overwrites whatever is there.
 */
package telleRa;

import java.nio.ByteBuffer;

public class PacketSerializer {
	static short etherTypeIpv4 = 2048;
	static short etherTypeUnused = -31010;
	/**
	 * 17664 is 0x4500: version 4, a 20-byte header, and a zero type-of-service byte.
	 */
	static short ipv4VersionWord = 17664;
	static short zero = 0;

	public static int writeEthernet (final EthernetFrame frame, final ByteBuffer buffer) {
		buffer.put(frame.destMac);
		buffer.put(frame.srcMac);
		buffer.putShort(frame.etherType);
		return buffer.position();
	}

	public static int writeIp (final IpPacket ipFrame, final ByteBuffer buffer, final boolean ipv6) {
		if (!ipv6) {
			return writeIpv4(ipFrame, buffer);
		}
		return writeIpv6(ipFrame, buffer);
	}

	public static int writeIpv6 (final IpPacket ipFrame, final ByteBuffer buffer) {
		// 0x60000000 is version 6 with traffic class and flow label all zero.
		buffer.putInt(1610612736);
		// Skips the payload length field, which setIpv6PayloadLength fills at start + 4.
		buffer.position(buffer.position() + 2);
		buffer.put((byte) ipFrame.protocol);
		buffer.put((byte) ipFrame.hopLimit);
		buffer.put(ipFrame.sourceAddress);
		buffer.put(ipFrame.destinationAddress);
		return buffer.position();
	}

	public static int writeIpv4 (final IpPacket ipFrame, final ByteBuffer buffer) {
		buffer.putShort(ipv4VersionWord);
		// Skips total length, which setIpv4Lengths later sets at start + 2.
		buffer.position(buffer.position() + 2);
		// identification is an int cut to its low 16 bits, so PingSender's 1010101 goes out as
		// 27061.
		buffer.putShort((short) ipFrame.identification);
		// fragmentField goes out low byte first, so 0x4000 is written as 0x00 and then 0x40.
		final byte b2 = (byte) (ipFrame.fragmentField & 0xFF);
		final byte b3 = (byte) ((ipFrame.fragmentField & 0xFF00) >> 8);
		buffer.put(b2);
		buffer.put(b3);
		buffer.put((byte) ipFrame.hopLimit);
		buffer.put((byte) ipFrame.protocol);
		// Header checksum placeholder. It must be zero while setIpv4Lengths takes the sum that
		// replaces it.
		buffer.putShort(PacketSerializer.zero);
		buffer.put(ipFrame.sourceAddress);
		buffer.put(ipFrame.destinationAddress);
		return buffer.position();
	}

	public static void finishPacket (final ByteBuffer buffer, final int ipHeaderStart, final int packetEnd,
			final boolean ipv6) {
		if (!ipv6) {
			setIpv4Lengths(buffer, ipHeaderStart, packetEnd);
		} else {
			setIpv6PayloadLength(buffer, ipHeaderStart, packetEnd);
		}
	}

	/**
	 * transportType picks both the pseudo-header protocol and where the result lands: 0 gives 17
	 * at +6, 1 gives 6 at +16, and 2 gives 58 at +2. Under IPv4, only types 0 and 1 are written.
	 * Any other value is summed with 17 but written nowhere.
	 */
	public static void writeTransportChecksum (final ByteBuffer buffer, final int transportOffset,
			final int packetEnd, final int transportType, final boolean ipv6) {
		int type = 17;
		if (transportType == 1) {
			type = 6;
		} else if (transportType == 2) {
			type = 58;
		}
		if (!ipv6) {
			final int cs = transportChecksum4(buffer, transportOffset, packetEnd, type);
			if (transportType == 0) {
				buffer.putShort(transportOffset + 6, (short) cs);
			} else if (transportType == 1) {
				buffer.putShort(transportOffset + 16, (short) cs);
			}
		} else {
			final int cs = transportChecksum6(buffer, transportOffset, packetEnd, type);
			if (transportType == 0) {
				buffer.putShort(transportOffset + 6, (short) cs);
			} else if (transportType == 1) {
				buffer.putShort(transportOffset + 16, (short) cs);
			} else if (transportType == 2) {
				buffer.putShort(transportOffset + 2, (short) cs);
			}
		}
	}

	public static void setIpv6PayloadLength (final ByteBuffer buffer, final int start, final int end) {
		// The payload length leaves out the 40-byte fixed header. A frame ending at 94 with start
		// 14 gives 94 - 14 - 40 = 40.
		buffer.putShort(start + 4, (short) (end - start - 40));
	}

	public static void setIpv4Lengths (final ByteBuffer buffer, final int start, final int end) {
		// Total length is written before the checksum because the 20-byte sum covers it. Only a
		// 20-byte header without options is summed.
		buffer.putShort(start + 2, (short) (end - start));
		buffer.putShort(start + 10, (short) computeChecksum(buffer, start, 20));
	}

	// the last four bytes of the buffer serve as scratch space to fold the 32-bit sum
	public static int computeChecksum (final ByteBuffer buffer, final int offset, final int length) {
		int value = 0;
		// Adds big-endian 16-bit words from offset. With an odd length, the last getShort also
		// takes the byte just past the range.
		for (int end = offset + length, i = offset; i < end; i += 2) {
			value += buffer.getShort(i) & 0xFFFF;
		}
		buffer.putInt(buffer.capacity() - 4, value);
		int total = 0;
		// The two halves of the 32-bit sum are added, and the increment folds one more carry. For
		// example, 0x23456 gives 0x0002 + 0x3456 = 0x3458, so the result is 0xFFFF - 0x3458 =
		// 0xCBA7.
		for (int j = 0; j < 4; j += 2) {
			total += (buffer.getShort(buffer.capacity() - 4 + j) & 0xFFFF);
		}
		if (total > 65535) {
			++total;
		}
		// Once total has passed 65535 the result is negative, but callers store it as a short,
		// which keeps the correct 16 bits. Halves summing to 0x1FFFE become 0x1FFFF, and 0xFFFF
		// minus that is -0x10000, stored as 0.
		total = 0xFFFF - total;
		return total;
	}

	public static int transportChecksum4 (final ByteBuffer buffer, final int offset, final int transportEnd,
			final int protocol) {
		int checksum = 0;
		try {
			// The IPv4 header ends with the source and destination addresses, so the 8 bytes just
			// before offset are the pseudo-header addresses.
			checksum += (buffer.getShort(offset - 8) & 0xFFFF);
			checksum += (buffer.getShort(offset - 6) & 0xFFFF);
			checksum += (buffer.getShort(offset - 4) & 0xFFFF);
			checksum += (buffer.getShort(offset - 2) & 0xFFFF);
			checksum += protocol;
			final int transportLength = transportEnd - offset;
			checksum += transportLength;
			int i = offset;
			// Stops two bytes early so the final word or odd byte is added once below. With length
			// 5, the words at +0 and +2 are summed, then byte +4 is added as a high byte with a
			// zero low byte.
			while (i < transportEnd - 2) {
				checksum += (buffer.getShort(i) & 0xFFFF);
				i += 2;
			}
			if (transportLength % 2 == 0) {
				checksum += (buffer.getShort(i) & 0xFFFF);
			} else {
				checksum += (buffer.get(transportEnd - 1) << 8 & 0xFF00);
			}
			buffer.putInt(buffer.capacity() - 4, checksum);
			checksum = 0;
			for (int j = 0; j < 4; j += 2) {
				checksum += (buffer.getShort(buffer.capacity() - 4 + j) & 0xFFFF);
			}
			if (checksum > 65535) {
				++checksum;
			}
			checksum = 0xFFFF - checksum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checksum;
	}

	public static int transportChecksum6 (final ByteBuffer buffer, final int offset, final int transportEnd,
			final int protocol) {
		int checksum = 0;
		try {
			// The 32 bytes before offset are the IPv6 source and destination addresses that close
			// the 40-byte header.
			checksum += (buffer.getShort(offset - 32) & 0xFFFF);
			checksum += (buffer.getShort(offset - 30) & 0xFFFF);
			checksum += (buffer.getShort(offset - 28) & 0xFFFF);
			checksum += (buffer.getShort(offset - 26) & 0xFFFF);
			checksum += (buffer.getShort(offset - 24) & 0xFFFF);
			checksum += (buffer.getShort(offset - 22) & 0xFFFF);
			checksum += (buffer.getShort(offset - 20) & 0xFFFF);
			checksum += (buffer.getShort(offset - 18) & 0xFFFF);
			checksum += (buffer.getShort(offset - 16) & 0xFFFF);
			checksum += (buffer.getShort(offset - 14) & 0xFFFF);
			checksum += (buffer.getShort(offset - 12) & 0xFFFF);
			checksum += (buffer.getShort(offset - 10) & 0xFFFF);
			checksum += (buffer.getShort(offset - 8) & 0xFFFF);
			checksum += (buffer.getShort(offset - 6) & 0xFFFF);
			checksum += (buffer.getShort(offset - 4) & 0xFFFF);
			checksum += (buffer.getShort(offset - 2) & 0xFFFF);
			final int transportLength = transportEnd - offset;
			checksum += transportLength;
			// For lengths under 65536, adding length and protocol directly gives the same sum as
			// the pseudo header's 32-bit length and zero-padded next-header fields.
			checksum += protocol;
			int i = offset;
			while (i < transportEnd - 2) {
				checksum += (buffer.getShort(i) & 0xFFFF);
				i += 2;
			}
			if (transportLength % 2 == 0) {
				checksum += (buffer.getShort(i) & 0xFFFF);
			} else {
				checksum += (buffer.get(transportEnd - 1) << 8 & 0xFF00);
			}
			buffer.putInt(buffer.capacity() - 4, checksum);
			checksum = 0;
			for (int j = 0; j < 4; j += 2) {
				checksum += (buffer.getShort(buffer.capacity() - 4 + j) & 0xFFFF);
			}
			if (checksum > 65535) {
				++checksum;
			}
			checksum = 0xFFFF - checksum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checksum;
	}

	public static int writeIcmp (final IcmpPacket frame, final ByteBuffer buffer) {
		// Writes a zero checksum for writeIcmpChecksum to replace once the payload is in place.
		buffer.put(frame.type);
		buffer.put(frame.code);
		buffer.putShort(PacketSerializer.zero);
		buffer.putShort(frame.identifier);
		buffer.putShort(frame.sequenceNumber);
		buffer.put(frame.payload);
		return buffer.position();
	}

	public static void writeIcmpChecksum (final ByteBuffer buffer, final int start, final int end,
			final boolean ipv6) {
		if (!ipv6) {
			// ICMP over IPv4 has no pseudo header, so the plain sum over the ICMP bytes is enough.
			// ICMPv6 needs the address pseudo header, which transport type 2 supplies.
			buffer.putShort(start + 2, (short) computeChecksum(buffer, start, end - start));
		} else {
			writeTransportChecksum(buffer, start, end, 2, ipv6);
		}
	}

	public static int writePayload (final byte[] payload, final ByteBuffer buffer, final int currentPosition) {
		// The returned offset is right only when currentPosition equals the buffer's position.
		if (payload == null) {
			return currentPosition;
		}
		buffer.put(payload);
		return currentPosition + payload.length;
	}

	public static String name () {
		return "PacketToBytes";
	}
}
