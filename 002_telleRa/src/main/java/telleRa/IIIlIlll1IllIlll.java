package telleRa;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Thin wrapper over the native library; each public method forwards to one native method.
 */
public class IIIlIlll1IllIlll {
	static {
		// A load failure only prints the trace. The class still initializes, and the first native
		// call then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("telleRa");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static native byte[] met1 ();

	public static byte[] getDevices () {
		return met1();
	}

	public native String met2 (String device, int snaplen, int promisc, int timeoutMs);

	public native String met3 (String file);

	public native void met4 ();

	public native boolean met8 (int flag);

	public boolean isFlagSetA (final int flag) {
		return met8(flag);
	}

	public native boolean met9 (int flag);

	public boolean isFlagSetB (final int flag) {
		return met9(flag);
	}

	public native boolean met10 (int flag);

	public boolean isFlagSetC (final int flag) {
		return met10(flag);
	}

	public native byte[] getPackets ();

	public native byte[] getAPacket (boolean block);

	public native void met5 (String filter, boolean optimize) throws IOException;

	public void setFilter (final String filter, final boolean optimize) throws IOException {
		met5(filter, optimize);
	}

	public native int met6 ();

	public int getStatReceived () {
		return met6();
	}

	public native int met7 ();

	public int getStatDropped () {
		return met7();
	}

	public native void met13 (ByteBuffer buf, int size);

	public native void met14 (byte[][] packets, int unused0, int unused1, int count);

	public native void met17 (int mode);

	public native void met15 (byte[][] packets, int unused0, int[] sizes, int count);

	public native void met16 (int optionId, int value);

	public void close () {
		met4();
	}

	public void sendPackets (final byte[][] packets, final int unused0, final int unused1, final int count) {
		met14(packets, unused0, unused1, count);
	}

	public void setMode (final int mode) {
		met17(mode);
	}

	public void sendPacketsSized (final byte[][] packets, final int unused0, final int[] sizes, final int count) {
		met15(packets, unused0, sizes, count);
	}

	public void setOption (final int optionId, final int value) {
		met16(optionId, value);
	}

	/**
	 * The native open returns null on success and an error message otherwise; the message is
	 * raised as IOException.
	 */
	public static IIIlIlll1IllIlll openLive (final String device, final int snaplen, final boolean promiscuous,
			final int timeoutMs) throws IOException {
		final IIIlIlll1IllIlll handle = new IIIlIlll1IllIlll();
		final String ret = handle.met2(device, snaplen, promiscuous ? 1 : 0, timeoutMs);
		if (ret != null) {
			throw new IOException(ret);
		}
		return handle;
	}

	public static IIIlIlll1IllIlll openOffline (final String file) throws IOException {
		final IIIlIlll1IllIlll handle = new IIIlIlll1IllIlll();
		final String ret = handle.met3(file);
		if (ret != null) {
			throw new IOException(ret);
		}
		return handle;
	}

	/**
	 * Serializes the frame from position 0, so one buffer can be reused across calls, then passes
	 * the written length to the native send. With no buffer given, a 1520-byte direct buffer is
	 * allocated.
	 */
	public void send (final EthernetFrame packet, ByteBuffer buffer) {
		if (buffer == null) {
			buffer = ByteBuffer.allocateDirect(1520);
		}
		buffer.position(0);
		int start = 0;
		int end = 0;
		int transportProto = 0;
		boolean ipv6 = false;
		// etherType is a signed short, so the mask is needed before comparing it with 0x86DD.
		if ((packet.etherType & 0xFFFF) == 0x86DD) {
			ipv6 = true;
		}
		end = PacketBuilder.writeEthernet(packet, buffer);
		start = end;
		// Frames that are neither ICMP nor IP carry only the Ethernet header.
		if (packet instanceof IcmpPacket) {
			final IcmpPacket frame = (IcmpPacket) packet;
			int payloadStart = PacketBuilder.writeIp(frame, buffer, ipv6);
			end = PacketBuilder.writeIcmp(frame, buffer);
			PacketBuilder.finishPacket(buffer, start, end, ipv6);
			PacketBuilder.writeIcmpChecksum(buffer, payloadStart, end, ipv6);
		} else if (packet instanceof IpPacket) {
			final IpPacket ipPacket = (IpPacket) packet;
			final int payloadStart = PacketBuilder.writeIp(ipPacket, buffer, ipv6);
			end = PacketBuilder.writePayload(ipPacket.payload, buffer, payloadStart);
			PacketBuilder.finishPacket(buffer, start, end, ipv6);
		}
		// pad short non-ARP frames to the 60-byte Ethernet minimum
		if (end < 60 && packet.etherType != 2054) {
			for (int i = end; i < 60; ++i) {
				buffer.put(i, (byte) 0);
			}
			end = 60;
		}
		met13(buffer, end);
	}

	public static String name () {
		return "IIIlIlll1IllIlll";
	}

	public static void main (final String[] args) throws Exception {
		final IIIlIlll1IllIlll h = new IIIlIlll1IllIlll();
		h.clone();
	}
}
