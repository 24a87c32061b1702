/*
 * Plain mutable packet record extending IpPacket with kind, level, count, offset and length fields
 * and three byte constants; the full constructor only stores its arguments.
 */
package telleRa;

/**
 * @Description 记录包信息的实体
 */
public class PacketRecord extends IpPacket{
	public static byte TYPE_ZERO = 0;
	public static byte TYPE_FIVE = 5;
	public static byte TYPE_EIGHT = 8;
	public byte kind;
	public byte level;
	public short count;
	public short offset;
	public short length;
	
	public PacketRecord(byte kind, byte level, short count, short offset,
			short length) {
		this.kind = kind;
		this.level = level;
		this.count = count;
		this.offset = offset;
		this.length = length;
	}

	public PacketRecord() {
	}
}
