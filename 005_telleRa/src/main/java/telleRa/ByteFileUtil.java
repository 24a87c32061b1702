package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Static helpers over bytes and files: numbers stored high byte first, byte pattern search, whole
 * file reads and writes, number and duration text, and address ranges.
 */
public class ByteFileUtil {

	public static DecimalFormat percentFormat = new DecimalFormat("0.00");
	public static DecimalFormat numberFormat = new DecimalFormat("#,##0");
	public static DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

	/**
	 * The salt of CryptoUtil.encrypt and decrypt.
	 */
	public static byte[] salt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};

	static Pattern ipv4Pattern = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * Reads length bytes at offset, high byte first, as an unsigned number.
	 */
	public static int getValue(byte[] buf, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}

	public static long getLong(byte[] buf, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}

	public static float getFloat(byte[] buf, int offset) {
		return Float.intBitsToFloat(getValue(buf, offset, 4));
	}

	/**
	 * Writes the low length bytes of value into buf at offset, high byte first.
	 */
	public static void putValue(long value, int length, byte[] buf, int offset) {
		for (int i = length - 1; i >= 0; i--) {
			buf[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * First index at or after from where pattern[poff..poff+plen) stands in buf[off..off+len), or
	 * -1.
	 */
	public static int indexOf(byte[] buf, int off, int len, byte[] pattern, int poff, int plen, int from) {
		int end = off + len - plen;
		for (int i = Math.max(from, off); i <= end; i++) {
			int j = 0;
			while (j < plen && buf[i + j] == pattern[poff + j])
				j++;
			if (j == plen)
				return i;
		}
		return -1;
	}

	/**
	 * The file's contents from offset to its end, or null if it cannot be read.
	 */
	public static byte[] getDataFromFile(String path, int offset) {
		FileInputStream in = null;
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length() - offset];
			in = new FileInputStream(file);
			in.skip(offset);
			int got = 0;
			while (got < data.length) {
				int n = in.read(data, got, data.length - got);
				if (n < 0)
					break;
				got += n;
			}
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static byte[] readFile(String path) {
		return getDataFromFile(path, 0);
	}

	/**
	 * Replaces the file with data; a failure is logged.
	 */
	public static void writeFile(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (Exception e) {
			AnalysisLog.error("ByteFileUtil", "write " + path, e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Seconds as hours:minutes:seconds, at least three hour digits: 3725 gives "001:02:05".
	 */
	public static String formatSeconds(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		return (h < 100 ? (h < 10 ? "00" : "0") : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	public static String formatNumber(long value) {
		synchronized (numberFormat) {
			return numberFormat.format(value);
		}
	}

	public static String formatNumber(double value) {
		synchronized (decimalFormat) {
			return decimalFormat.format(value);
		}
	}

	public static String urlText(String url) {
		return urlText(url, false);
	}

	/**
	 * A URL as shown to the user: %-escapes decoded as UTF-8; shortForm drops the query.
	 */
	public static String urlText(String url, boolean shortForm) {
		if (url == null)
			return "";
		if (shortForm && url.indexOf('?') > 0)
			url = url.substring(0, url.indexOf('?'));
		if (url.indexOf('%') >= 0) {
			try {
				url = URLDecoder.decode(url.replace("+", "%2B"), "utf-8");
			} catch (Exception e) {
			}
		}
		return url;
	}

	public static boolean isIpv4(String address) {
		return address != null && ipv4Pattern.matcher(address).matches();
	}

	public static boolean isIpv6(String address) {
		if (address == null || address.indexOf(':') < 0)
			return false;
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (Character.digit(c, 16) < 0 && c != ':' && c != '.')
				return false;
		}
		try {
			return InetAddress.getByName(address).getAddress().length == 16;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Number of addresses from the first to the second of "a.b.c.d-e.f.g.h", both included.
	 */
	public static int countIpv4Range(String range) {
		int dash = range.indexOf('-');
		long first = ipv4Value(range.substring(0, dash).trim());
		long last = ipv4Value(range.substring(dash + 1).trim());
		return (int) (last - first + 1);
	}

	static long ipv4Value(String address) {
		String[] parts = address.split("\\.");
		long value = 0;
		for (int i = 0; i < 4; i++)
			value = value * 256 + Integer.parseInt(parts[i]);
		return value;
	}

	/**
	 * Number of addresses from the first to the second of an IPv6 "a-b", both included.
	 */
	public static int countIpv6Range(String range) {
		int dash = range.indexOf('-');
		try {
			BigInteger first = new BigInteger(1, InetAddress.getByName(range.substring(0, dash).trim()).getAddress());
			BigInteger last = new BigInteger(1, InetAddress.getByName(range.substring(dash + 1).trim()).getAddress());
			return last.subtract(first).intValue() + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	// Members build B (part 001) calls as well.

	public static int getInt(byte[] buf, int offset) {
		return getValue(buf, offset, 4);
	}

	public static short getShort(byte[] buf, int offset) {
		return (short) getValue(buf, offset, 2);
	}

	public static void putInt(byte[] buf, int value, int offset) {
		putValue(value, 4, buf, offset);
	}

	public static void putShort(byte[] buf, short value, int offset) {
		putValue(value, 2, buf, offset);
	}

	public static void putFloat(byte[] buf, float value, int offset) {
		putValue(Float.floatToIntBits(value), 4, buf, offset);
	}

	/**
	 * The file's contents as text, or "" if it cannot be read.
	 */
	public static String readText(String path) {
		byte[] data = readFile(path);
		return data == null ? "" : new String(data);
	}

	/**
	 * A 4-byte (IPv4) or 16-byte (IPv6) address as text.
	 */
	public static String addressText(byte[] address) {
		try {
			return InetAddress.getByAddress(address).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The six bytes of a hardware address written as hex pairs joined by '-' or ':'.
	 */
	public static byte[] parseMac(String mac) {
		String[] parts = mac.trim().split("[-:]");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		return bytes;
	}

	/**
	 * An IPv6 address in its full form, eight groups of four hex digits, so that two addresses
	 * can be compared digit by digit.
	 */
	public static String expandIpv6(String address) {
		try {
			byte[] bytes = InetAddress.getByName(address).getAddress();
			StringBuilder sb = new StringBuilder(39);
			for (int i = 0; i < bytes.length; i += 2) {
				if (i > 0)
					sb.append(':');
				String group = Integer.toHexString(((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF));
				sb.append("0000".substring(group.length())).append(group);
			}
			return sb.toString();
		} catch (Exception e) {
			return address;
		}
	}

	/**
	 * Length of an agent's statistics record for a task: session, summary, times, sizes and
	 * throughput (120 bytes), four 8-byte values for levels 1 and 2, 48 bytes per token group,
	 * and with count 0 the connection times (32 bytes) and, if custom, two counters (16 bytes).
	 */
	public static int statsRecordLength(int level, int tokenCount, int count, boolean custom) {
		int length = 120;
		if (level == 1 || level == 2)
			length += 4 * 8;
		length += tokenCount * 48;
		if (count == 0) {
			length += 32;
			if (custom)
				length += 16;
		}
		return length;
	}
}
