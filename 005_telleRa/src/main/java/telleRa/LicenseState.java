package telleRa;

import java.net.NetworkInterface;
import java.util.Enumeration;

import mybase64.BASE64Encoder;

/**
 * Licence data as RecentFiles parses it from the licence file, and this machine's network
 * addresses, which the licence must name.
 */
public class LicenseState {

	public static long issued;
	public static long expiry;
	/**
	 * The machine the licence is bound to; null until a licence was read, empty for none.
	 */
	public static String licensedHost;
	public static float level;
	public static float edition;
	public static long userLimit;
	public static int agentLimit;
	/**
	 * Hardware addresses of this machine, one per line, as "00-1a-2b-3c-4d-5e".
	 */
	public static StringBuilder machineText = new StringBuilder();

	/**
	 * Reads the licence file (again, when reload is set or nothing was read yet) and tells whether
	 * a licence was read and is bound to no machine or to this one.
	 */
	public static boolean check(boolean reload) {
		collectAddresses();
		if (reload || licensedHost == null)
			LicenseVerifier.loadLicenseFile();
		if (licensedHost == null)
			return false;
		String host = licensedHost.trim().toLowerCase();
		if (host.length() == 0)
			return true;
		return machineText.toString().toLowerCase().indexOf(host) >= 0;
	}

	static void collectAddresses() {
		StringBuilder sb = new StringBuilder();
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				byte[] mac = nics.nextElement().getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				if (sb.length() > 0)
					sb.append("\r\n");
				for (int i = 0; i < mac.length; i++) {
					if (i > 0)
						sb.append('-');
					sb.append(String.format("%02x", mac[i] & 0xFF));
				}
			}
		} catch (Exception e) {
			AnalysisLog.error("LicenseState", "", e);
		}
		machineText = sb;
	}

	// Build B (part 001) reads its licence data here as well.

	/**
	 * Licensee shown in the about text; null or empty for none.
	 */
	public static String customer;
	/**
	 * End of maintenance, in milliseconds; 0 for none.
	 */
	public static long maintenanceEnd;
	/**
	 * Minutes between two licence checks while the controller runs.
	 */
	public static int checkMinutes = 120;
	/**
	 * Cloud licence: run time limit, user limit, whether the limit is waived (non-zero), and the
	 * reason the licence server gave for refusing a run.
	 */
	public static long cloudTime;
	public static long cloudUsers;
	public static int cloudUnlimited;
	public static String cloudMessage = "";
	/**
	 * Build B's licence tokens: the first (a cloud licence's starts with "ht") and the optional
	 * fourth; and the name part of the file that lets a far end date stand.
	 */
	public static String firstToken, fourthToken;
	public static byte[] markerName = new byte[] {};

	/**
	 * Text for the log in the form the other licence log lines take: encrypted with the log key,
	 * then base64.
	 */
	public static byte[] encodeForLog(String text) {
		try {
			return new BASE64Encoder().encodeBuffer(
					CryptoUtil.encrypt(text.getBytes("utf-8"), new String(AnalysisLog.keyBytes), ByteFileUtil.salt)).getBytes();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * This machine's id from the machine-info library.
	 */
	public static String machineId() {
		return IIIlIl1IIIllIlll.machineId;
	}
}
