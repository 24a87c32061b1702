/*
 * Wraps a native capture library. A handle comes from openLive or the four-argument open (native
 * met2), or from openOffline or open(path) (met3); each turns a non-null error string into an
 * IOException. Most instance methods forward to one native metN, and several are aliases of the
 * same call: close and release both reach met4, and setFilter and writeFile both reach met5. send
 * is the one method with Java logic: it lays out an EthernetFrame in a direct ByteBuffer through
 * PacketSerializer and passes the buffer and byte count to met13. Instances declare no fields.
 */
package telleRa;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IIIlIlll1IllIlll {
	public static String logTag() {
		return "";
	}
	
	// The library name follows the build: telleRa for its own build, otherPET otherwise, with "64"
	// on a 64-bit JVM outside Windows. A load failure is logged and its trace printed. The class
	// still initializes, and the first native call then throws UnsatisfiedLinkError.
	static {
		try {
		String petName = "telleRa";
		if( !AboutDialog.isKylinBuild() )
			petName = "otherPET";
		if( System.getProperty("os.name").toLowerCase()
				.indexOf("window") >= 0 ) {
			System.loadLibrary(petName);
		} else if( System.getProperty("sun.arch.data.model")
				.indexOf("64") >= 0 )
			System.loadLibrary(petName + "64");
		else
			System.loadLibrary(petName);
		} catch( UnsatisfiedLinkError e ) {
			AnalysisLog.error(logTag(), e.getMessage());
			e.printStackTrace();
		}
	}

	public static native byte[] met1 ();

	/**
	 * getDevices and loadData both return the bytes from met1 unchanged.
	 */
	public static byte[] getDevices () {
		return met1();
	}

	public static byte[] loadData() {
		return met1();
	}

	//打开文件
	public native String met2 (String device, int snaplen, int promisc, int timeoutMs);

	//打开文件，参数：路径
	public native String met3 (String file);

	/**
	 * Same call as openLive: the second to fourth arguments fill met2's snaplen, promisc (1 or 0)
	 * and timeout slots.
	 */
	public static IIIlIlll1IllIlll open(String path,
			int wId, boolean autoFillBlock,
			int fillDelay) throws IOException {
		IIIlIlll1IllIlll petLib = new IIIlIlll1IllIlll();
		String ret = petLib.met2(path, wId,
				autoFillBlock ? 1 : 0, fillDelay);
		// met2 signals success with null; any other return is the error text, and the new object
		// is dropped.
		if( ret != null )
			throw new IOException(ret);
		return petLib;
	}
	
	/**
	 * Same as openOffline: a non-null result from met3 becomes the IOException message.
	 */
	public static IIIlIlll1IllIlll open(String path)
			throws IOException {
		IIIlIlll1IllIlll petLib = new IIIlIlll1IllIlll();
		String ret = petLib.met3(path);
		if( ret != null )
			throw new IOException(ret);
		return petLib;
	}
	
	//释放资源
	public native void met4 ();

	public void release() {
		met4();
	}

	public native boolean met8 (int flag);

	public boolean isFlagSetA (final int flag) {
		return met8(flag);
	}

	//某一事件是否存在
	public boolean query8(int eventIndex) {
		return met8(eventIndex);
	}

	public native boolean met9 (int flag);

	public boolean isFlagSetB (final int flag) {
		return met9(flag);
	}

	//第几事例是否有效
	public boolean query9(int eventIndex) {
		return met9(eventIndex);
	}

	public native boolean met10 (int flag);

	public boolean isFlagSetC (final int flag) {
		return met10(flag);
	}

	//第几事例是否被选中
	public boolean query10(int eventIndex) {
		return met10(eventIndex);
	}

	public native byte[] getPackets ();

	public native byte[] getAPacket (boolean block);

	public native void met5 (String filter, boolean optimize) throws IOException;

	public void setFilter (final String filter, final boolean optimize) throws IOException {
		met5(filter, optimize);
	}

	//写出文件
	public void writeFile(String path, boolean bComp)
			throws IOException {
		// Same native call as setFilter, with path and bComp in the filter and optimize slots.
		met5(path, bComp);
	}

	public native int met6 ();

	public int getStatReceived () {
		return met6();
	}

	//获取事例数
	public int getCount1() {
		// getCount1 and getStatReceived both return met6, and getCount2 and getStatDropped both
		// return met7.
		return met6();
	}

	public native int met7 ();

	public int getStatDropped () {
		return met7();
	}

	//获取时间个数
	public int getCount2() {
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

	//填充缓冲区
	public void fillBlocks(byte[][] buf, int mode,
			int start, int send) {
		// Same native call as sendPackets, with mode, start and send in the unused0, unused1 and
		// count slots.
		met14(buf, mode, start, send);
	}
	
	//填充缓冲区
	public void fillIndexed(byte[][] buf,
			int start, int[] positions, int send) {
		// Same native call as sendPacketsSized, with start, positions and send in the unused0,
		// sizes and count slots.
		met15(buf, start, positions, send);
	}

	//设置缓冲区大小、数量
	public void setRange(int total, int count) {
		// Same native call as setOption: total goes in as optionId and count as value.
		met16(total, count);
	}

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
	 * A null buffer gets a fresh 1520-byte direct buffer, and a buffer passed in is overwritten
	 * from index 0. Any buffer needs 4 spare bytes after the frame, because the checksum code
	 * folds its sum in the buffer's last 4 bytes.
	 */
	public void send (final EthernetFrame packet, ByteBuffer buffer) {
		if (buffer == null) {
			buffer = ByteBuffer.allocateDirect(1520);
		}
		// Starting at 0 makes each position returned by the writers an absolute index, which
		// finishPacket and the checksum writers use directly.
		buffer.position(0);
		int start = 0;
		int end = 0;
		int transportProto = 0;
		boolean ipv6 = false;
		// etherType is a signed short, so it is masked before the compare: IpPing stores -31011,
		// which is 0x86DD as an unsigned 16-bit value.
		if ((packet.etherType & 0xFFFF) == 0x86DD) {
			ipv6 = true;
		}
		// Every frame gets its 14-byte header here. A frame that is neither an IcmpPacket nor an
		// IpPacket gets nothing more, so its payload field is not sent.
		end = PacketSerializer.writeEthernet(packet, buffer);
		start = end;
		// IcmpPacket is tested first. It is passed to writeIp, which takes an IpPacket, so it is
		// an IpPacket too and would otherwise fall into the next branch.
		if (packet instanceof IcmpPacket) {
			final IcmpPacket frame = (IcmpPacket) packet;
			int payloadStart = PacketSerializer.writeIp(frame, buffer, ipv6);
			end = PacketSerializer.writeIcmp(frame, buffer);
			// IP lengths and the IPv4 header checksum need end, so they come after the payload is
			// written. The ICMP checksum comes last and covers bytes that are already in place.
			PacketSerializer.finishPacket(buffer, start, end, ipv6);
			PacketSerializer.writeIcmpChecksum(buffer, payloadStart, end, ipv6);
		} else if (packet instanceof IpPacket) {
			final IpPacket ipPacket = (IpPacket) packet;
			final int payloadStart = PacketSerializer.writeIp(ipPacket, buffer, ipv6);
			end = PacketSerializer.writePayload(ipPacket.payload, buffer, payloadStart);
			PacketSerializer.finishPacket(buffer, start, end, ipv6);
		}
		// pad short non-ARP frames to the 60-byte Ethernet minimum
		if (end < 60 && packet.etherType != 2054) {
			// For example, an ICMP echo with an empty payload ends at 14 + 20 + 8 = 42, so bytes
			// 42 to 59 are zeroed and 60 bytes are sent. PingSender's 32-byte payload ends at 74
			// and is sent without padding.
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
