package telleRa;

import java.io.File;
import java.io.FileInputStream;

/**
 * Byte helpers of the load agent beside Bytes: little-endian numbers, address text, pattern
 * search in byte arrays, hex text and file contents.
 */
public class NetUtil
{
	public static int readIntLE(byte[] buf, int off, int len)
	{
		int value = 0;
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) | (buf[off + i] & 0xFF);
		return value;
	}

	public static String ipv4ToString(byte[] buf, int off)
	{
		return (buf[off] & 0xFF) + "." + (buf[off + 1] & 0xFF) + "." + (buf[off + 2] & 0xFF) + "." + (buf[off + 3] & 0xFF);
	}

	/**
	 * Eight hex groups without leading zeros, as Java prints them (fe80:0:0:0:0:0:0:1).
	 */
	public static String ipv6ToString(byte[] buf, int off)
	{
		StringBuilder sb = new StringBuilder(39);
		for (int i = 0; i < 16; i += 2)
		{
			if (i > 0)
				sb.append(':');
			sb.append(Integer.toHexString(Bytes.getValue(buf, off + i, 2)));
		}
		return sb.toString();
	}

	/**
	 * First index at or after from where pattern[poff..poff+plen) stands in buf[off..off+len), or
	 * -1.
	 */
	public static int indexOfBytes(byte[] buf, int off, int len, byte[] pattern, int poff, int plen, int from)
	{
		return ByteFileUtil.indexOf(buf, off, len, pattern, poff, plen, from);
	}

	/**
	 * Last index at or before from where the pattern stands in buf[off..off+len), or -1.
	 */
	public static int lastIndexOfBytes(byte[] buf, int off, int len, byte[] pattern, int poff, int plen, int from)
	{
		for (int i = Math.min(from, off + len - plen); i >= off; i--)
			if (matches(buf, i, pattern, poff, plen))
				return i;
		return -1;
	}

	public static boolean matches(byte[] buf, int at, byte[] pattern, int poff, int plen)
	{
		for (int j = 0; j < plen; j++)
			if (buf[at + j] != pattern[poff + j])
				return false;
		return true;
	}

	/**
	 * "0x3f12" gives {0x3f, 0x12}.
	 */
	public static byte[] hexToBytes(String hex)
	{
		if (hex.startsWith("0x") || hex.startsWith("0X"))
			hex = hex.substring(2);
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/**
	 * The file's contents from offset to its end.
	 */
	public static byte[] getDataFromFile(String path, int offset) throws Exception
	{
		File file = new File(path);
		byte[] data = new byte[(int) file.length() - offset];
		FileInputStream in = new FileInputStream(file);
		try
		{
			in.skip(offset);
			int got = 0;
			while (got < data.length)
			{
				int n = in.read(data, got, data.length - got);
				if (n < 0)
					break;
				got += n;
			}
		}
		finally
		{
			in.close();
		}
		return data;
	}
}
