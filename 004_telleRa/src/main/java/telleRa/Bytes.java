package telleRa;

/**
 * 报文中的整数按高位在前存放
 */
public class Bytes {
	/**
	 * 把value的低length个字节写入buf[offset..]，高位在前
	 */
	public static void putValue(long value, int length, byte[] buf, int offset) {
		for (int i = length - 1; i >= 0; i--) {
			buf[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * 读取buf[offset..]的length个字节，高位在前，无符号
	 */
	public static int getValue(byte[] buf, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}
}
