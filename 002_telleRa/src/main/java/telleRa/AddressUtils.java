package telleRa;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Text forms of MAC, IPv4 and IPv6 addresses, and checks that a string is an IP literal.
 */
public class AddressUtils {

	// six bytes as two-digit hex groups joined by dashes, the form IpPing takes as its MAC argument
	public static String macToString (final byte[] mac) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; ++i) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", mac[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String ipv4ToString (final byte[] ip) {
		return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
	}

	/**
	 * Eight groups of four hex digits, zeros kept, for example fe80:0000:...:0001.
	 */
	public static String ipv6ToString (final byte[] ip) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02x%02x", ip[i] & 0xFF, ip[i + 1] & 0xFF));
		}
		return sb.toString();
	}

	public static boolean isIpv4 (final String s) {
		if (!s.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			return false;
		}
		for (final String part : s.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	// a literal with a colon is parsed, never looked up by name
	public static boolean isIpv6 (final String s) {
		if (s.indexOf(':') < 0 || !s.matches("[0-9a-fA-F:.]+")) {
			return false;
		}
		try {
			return InetAddress.getByName(s) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Turns the full form Java prints (0:0:0:0:0:0:0:1) into the short form (::1) by replacing
	 * the longest run of two or more zero groups with "::".
	 */
	public static String normalizeIpv6 (final String ip) {
		final String[] groups = ip.toLowerCase().split(":");
		int bestStart = -1;
		int bestLen = 1;
		for (int i = 0; i < groups.length; ++i) {
			int j = i;
			while (j < groups.length && groups[j].equals("0")) {
				++j;
			}
			if (j - i > bestLen) {
				bestStart = i;
				bestLen = j - i;
			}
		}
		if (bestStart < 0) {
			return String.join(":", groups);
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bestStart; ++i) {
			sb.append(groups[i]).append(':');
		}
		if (bestStart == 0) {
			sb.append(':');
		}
		for (int i = bestStart + bestLen; i < groups.length; ++i) {
			sb.append(':').append(groups[i]);
		}
		if (bestStart + bestLen == groups.length) {
			sb.append(':');
		}
		return sb.toString();
	}
}
