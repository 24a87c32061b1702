package telleRa;

/**
 * <p>Title: 数据头</p>
 * <p>Description: 数据头</p>
 */
public class PacketHeader2 extends IpPacket
{
	/**
	 * 无类型
	 */
	public static byte TYPE_NONE = 0;
	/**
	 * 数据类型
	 */
	public static byte TYPE_DATA = 5;
	/**
	 * 控制类型
	 */
	public static byte TYPE_CTRL = 8;
	public byte ipVersion;
	public byte headerLength;
	public short srcPort;
	public short dstPort;
	public short dataLength;
	/**
	 * Sets only this class's fields; the implicit super() leaves IpPacket's state at its no-arg
	 * defaults.
	 */
	public PacketHeader2(byte ipVersion, byte headerLength, short srcPort, short dstPort, short dataLength) {
		this.ipVersion = ipVersion;
		this.headerLength = headerLength;
		this.srcPort = srcPort;
		this.dstPort = dstPort;
		this.dataLength = dataLength;
	}
	
	/**
	 * 构造方法
	 */
	public PacketHeader2() {
		super();
	}
	
}
