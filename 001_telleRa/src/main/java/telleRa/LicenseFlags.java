package telleRa;

import java.text.SimpleDateFormat;
import java.util.Date;

import mybase64.BASE64Decoder;

/**
 * Results of build B's licence checks and the licence text they rest on. A check flag is -1.0
 * until its check has run, 0.0 when it failed, and its own pass value otherwise (file checksums
 * 60.1, bundled resources 50.0, licence and hardware addresses 10.1); a run needs all of them.
 */
public class LicenseFlags {

	/**
	 * Name of the library whose checksum the licence lists.
	 */
	public static String libName = "";

	/**
	 * Hardware addresses the licence is bound to, separated by ';', ' ' or ','; empty for none.
	 */
	public static String addresses = "";

	public static double addressCheck = -1.0;
	public static double resourceCheck = -1.0;
	public static double fileCheck = -1.0;

	/**
	 * Set once build B loads its licence: from then on the licence file is read with build B's own
	 * parsers (readLicense), which also check the hardware addresses the licence names.
	 */
	public static boolean ownParsers = false;

	/**
	 * Path of a library file the licence lists by name.
	 */
	public static String libraryPath(String name, int index) {
		return "lib/lib" + name;
	}

	/**
	 * The licence text as stored (base64 of the encrypted licence) decoded to its plain bytes,
	 * or null when it cannot be decrypted.
	 */
	public static byte[] decodeLicense(String text) throws Exception {
		return LicenseVerifier.verify(new BASE64Decoder().decodeBuffer(text));
	}

	public static String startDateText() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(LicenseState.issued));
	}

	public static String endDateText() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(LicenseState.expiry));
	}

	/**
	 * Reads the licence file into LicenseState and Resources.
	 */
	public static void loadLicense() {
		ownParsers = true;
		LicenseVerifier.loadLicenseFile();
	}

	/**
	 * A verified licence read with build B's parsers (RunRecentFiles): a short one, or a signed one
	 * in the old layout (first byte positive) or the new one.
	 */
	public static void readLicense(byte[] data, boolean signed) {
		if (!signed)
			RunRecentFiles.parseLegacy(data);
		else if (data[0] > 0)
			RunRecentFiles.parseOldFormat(data);
		else
			RunRecentFiles.parseNewFormat(data);
	}
}
