package telleRa;

/**
 * 报文中的整数按高位在前存放，读写用ByteFileUtil的getValue和putValue
 */
public class Bytes extends ByteFileUtil {
}
