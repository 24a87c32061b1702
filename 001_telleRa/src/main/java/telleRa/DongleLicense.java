/*
 * Checks for a hardware license key through one of two native dongle libraries, then serves stored
 * license text and a clock from whichever key was opened. checkLicense chooses the path: when its
 * file conditions hold it logs into a Hasp key whose id comes from
 * RunControllerFrame.licenseBytes, and otherwise loadDongle loads the FTSafe library and verifies
 * a PIN. The static fields hasp, dongle, dongleHandle and fileIdText hold the open session, so
 * readStoredData, currentTime and readDongleFile depend on checkLicense having run first, and
 * release closes whatever is open. Most failures call LicenseChecker.saveLicense with an empty or
 * error-message array and return null, false or 0.
 */
package telleRa;

import Aladdin.Hasp;
import Aladdin.HaspTime;

import com.FTSafe.Dongle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DongleLicense {
	/**
	 * Session set by checkLicense through openHasp; null when login failed or the FTSafe path was
	 * taken.
	 */
	public static Hasp hasp;
	/**
	 * Factor of 1000 applied to baseTime and the expiry constants in the millisecond arithmetic
	 * below.
	 */
	public static int timeUnit = 1000;
	public static long baseTime = 355904L;
	/**
	 * openHasp accepts only a key id whose decimal text equals this string.
	 */
	public static String expectedHaspId = "0";
	static {
		// Runs once at class load: replaces the character at index 79 of Resources.encodedKey with
		// 'X' and appends '=' to InputValidator.encodedData; substring(80) throws if the key is
		// shorter than 80 characters.
		Resources.encodedKey = Resources.encodedKey.substring(0, 79) + 'X'
				+ Resources.encodedKey.substring(80);
		InputValidator.encodedData = InputValidator.encodedData + "=";
	}

	public static com.FTSafe.Dongle dongle = null;
	/**
	 * One-element array so the native Dongle_Open can write the handle back; element 0 is passed
	 * to every later dongle call.
	 */
	public static long[] dongleHandle = new long[1];
	/**
	 * File id for readDongleFile; loadDongle replaces it with the decrypted keyLic text, which
	 * must then parse as an int.
	 */
	public static String fileIdText = "1";

	public static boolean checkLicense() {
		File keyLicFile = new File("workspace/conf/keyLic");
		// By precedence the Windows test is ANDed with both missing-file checks, and that group is
		// ORed with a missing keyLic, a keyLic of 2 bytes or less, or an absent resourcePaths
		// entry; any of these takes the Hasp path.
		if (Resources.isWindows && !new File("workspace/conf/keyLic_win").exists()
				&& !new File("workspace/conf/keyLicWin").exists() || !keyLicFile.exists()
				|| keyLicFile.length() <= 2 || !LicenseChecker.resourcePaths.containsKey("")) {
			try {
				// Bytes 1 to 5 of licenseBytes hold the Hasp id as decimal text; non-numeric text
				// throws NumberFormatException, which this try does not catch.
				int haspID = Integer.valueOf(new String(RunControllerFrame.licenseBytes, 1, 5)).intValue();
				hasp = openHasp(haspID);
			} catch (UnsatisfiedLinkError ex) {
				if (!LicenseChecker.isLocalLicense())
					throw ex;
			}
			if (hasp == null)
				return false;
			return true;
		}
		return loadDongle();
	}

	/**
	 * Closes whichever sessions are open; errors from the native close are swallowed so shutdown
	 * continues.
	 */
	public static void release() {
		if (hasp != null)
			hasp.logout();
		if (dongle != null)
			try {
				dongle.Dongle_Close(dongleHandle[0]);
			} catch (Exception ex) {
			} catch (Error er) {
			}
	}

	public static Hasp openHasp(int haspId) {
		if (!expectedHaspId.equals(String.valueOf(haspId))) {
			LicenseChecker.saveLicense(new byte[] {});
			return null;
		}
		Hasp hasp = new Hasp(haspId);

		hasp.login(LicenseChecker.getFullName());
		// login reports failure only through getLastError, so it is checked right after the call.
		if (0 != hasp.getLastError()) {
			LicenseChecker.saveLicense(new byte[] {});
			return null;
		}
		return hasp;
	}

	public static String readStoredData() {
		if (dongle != null)
			return readDongleFile();

		if (hasp == null && LicenseChecker.isLocalLicense())
			return new String(ByteFileUtil.readFile(new String(new byte[] {})));
		int address = 0;
		// Bytes 6 to 9 of licenseBytes give the number of bytes to read from key memory; hasp must
		// be non-null here.
		int dataLen = Integer.valueOf(new String(RunControllerFrame.licenseBytes, 6, 4)).intValue();
		byte[] data = new byte[dataLen];
		hasp.read(65525L, address, data);
		if (0 != hasp.getLastError()) {
			LicenseChecker.saveLicense(new byte[] {});
			return null;
		}
		// Counts trailing zero bytes so the string excludes the unused tail; e.g. 10 bytes ending
		// in three zeros give a 7-character string.
		int lastZero = 0;
		for (int j = data.length - 1; j >= 0 && data[j] == 0; j--)
			lastZero++;
		return new String(data, 0, data.length - lastZero);
	}

	/**
	 * Builds a zero-padded "yyyy-MM-dd HH:mm" string, e.g. 2020,3,5,9,7 becomes "2020-03-05
	 * 09:07", and parses it in the JVM's default time zone; returns 0 after logging if parsing
	 * fails.
	 */
	public static long toTimestamp(int year, int month, int day, int hour, int minute) {
		try {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(year).append("-");
			if (month < 10)
				sBuilder.append("0");
			sBuilder.append(month).append("-");
			if (day < 10)
				sBuilder.append("0");
			sBuilder.append(day).append(" ");
			if (hour < 10)
				sBuilder.append("0");
			sBuilder.append(hour).append(":");
			if (minute < 10)
				sBuilder.append("0");
			sBuilder.append(minute);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = formatter.parse(sBuilder.toString());
			// Adds 28800000 ms, which is 8 hours.
			return date.getTime() + 28800000;
		} catch (Exception ex) {
			AnalysisLog.logger.error("", ex);
		}
		return 0;
	}

	/**
	 * Picks a clock: the system clock for a very large expiry, a local license without Hasp, or
	 * licenseBytes[0] equal to 49; the FTSafe clock when a dongle is open; otherwise the Hasp
	 * real-time clock.
	 */
	public static long currentTime() {
		try {
			if (LicenseState.expiry > 3588332689L * timeUnit)
				return System.currentTimeMillis();
			long currentTime = 0;
			if (hasp == null && LicenseChecker.isLocalLicense())
				return System.currentTimeMillis();
			if ((RunControllerFrame.licenseBytes[0] & 0xff) == 49) {
				return System.currentTimeMillis();
			}
			if (dongle != null)
				return getDongleUtcTime();

			HaspTime haspTime = hasp.getRealTimeClock();
			currentTime = toTimestamp(haspTime.getYear(), haspTime.getMonth(), haspTime.getDay(), haspTime.getHour(), haspTime.getMinute());
			// Logged before the error check, so a failed clock read is logged too.
			AnalysisLog.error("" + new Date(currentTime), "" + new Date(currentTime));

			if (0 == hasp.getLastError()) {
				return currentTime;
			} else {
				// 355904 * 10000 * 1000 = 3,559,040,000,000 ms, computed in long because baseTime
				// is long; above this expiry a failed clock falls back to the stored limit.
				long stopTime = baseTime * 10000 * timeUnit;
				if (LicenseState.expiry > stopTime) {
					return readStoredTimeLimit();
				}
			}
			LicenseChecker.saveLicense(new byte[] {});
			return 0;
		} catch (Exception ex) {
			LicenseChecker.saveLicense(new byte[] {});
		}
		return 0;
	}

	/**
	 * Reads a length-prefixed decimal from key memory at 0xFFF4: byte 0 is one digit giving how
	 * many digits follow. E.g. "3123" gives 123 * 355904 * 1000 = 43,776,192,000 ms. A non-digit
	 * length byte throws and ends in 0.
	 */
	public static long readStoredTimeLimit() {
		try {
			long address = 0xFFF4;
			byte[] dataLen = new byte[1];
			hasp.read(address, 0, dataLen);
			int tl = Integer.valueOf(new String(dataLen));
			byte b[] = new byte[tl];
			if (tl == 0) {
				LicenseChecker.saveLicense(new byte[] {});
				return 0;
			}

			hasp.read(address, 1, b);
			if (0 != hasp.getLastError()) {
				LicenseChecker.saveLicense(new byte[] {});
				return 0;
			}

			long timeLimit = Long.valueOf(new String(b)).longValue() * baseTime * timeUnit;
			return timeLimit;
		} catch (Exception ex) {
			LicenseChecker.saveLicense(new byte[] {});
		}
		return 0;
	}

	public static void updateStoredTime() {
		try {
			long nowTime = System.currentTimeMillis();
			long stopTime = baseTime * 10000 * timeUnit;
			// Runs only for a Hasp key with expiry at or above stopTime.
			if (LicenseState.expiry < stopTime || dongle != null)
				return;
			long timeLimit = readStoredTimeLimit();
			// Rewrites the stored limit only when it has fallen behind now, is positive and is
			// still below expiry.
			if (timeLimit < nowTime) {
				if (LicenseState.expiry > timeLimit && timeLimit > 0) {
					// E.g. nowTime 1,700,000,000,000 / 355,904,000 = 4776 by integer division,
					// stored as "44776", the same length-prefixed form readStoredTimeLimit parses.
					String nowStr = String.valueOf(nowTime / (baseTime * timeUnit));
					nowStr = nowStr.length() + nowStr;
					byte[] b = nowStr.getBytes();
					hasp.write(0xFFF4, 0, b);
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Loads the FTSafe library, enumerates keys, opens index 0, decrypts keyLic with a key padded
	 * from the stored password and verifies a PIN built from codePage, that password and the
	 * decrypted file id. Each failing step saves an error record and returns false, and a PIN
	 * failure also closes the handle.
	 */
	public static boolean loadDongle() {
		byte errorMsg[] = new byte[] {};
		try {
			String libFileName = "";
			if (Resources.isWindows) {
				libFileName += Resources.dataTag + "_java" + new String(new byte[] {});
			} else
				libFileName = libFileName + new String(new byte[] {}) + Resources.dataTag + "_java"
						+ new String(new byte[] {});
			File libFile = new File(libFileName);
			if (!libFile.exists()) {
				LicenseChecker.saveLicense(errorMsg);
				return false;
			}
			// Records the loaded library's name and canonical path on LicenseChecker.
			LicenseChecker.javaVersion = libFile.getName();
			LicenseChecker.javaPath = libFile.getCanonicalPath();

			System.load(LicenseChecker.javaPath);
		} catch (Exception ex) {
			LicenseChecker.saveLicense(errorMsg);
			return false;
		} catch (Error er) {
			LicenseChecker.saveLicense(errorMsg);
			return false;
		}
		try {
			int nCount;
			byte[] pKeyList = new byte[100];
			int[] pdwDeviceCount = new int[1];
			// dongle is assigned before enumeration, so it stays non-null if a later step fails,
			// and readStoredData then takes the dongle branch.
			dongle = new com.FTSafe.Dongle();
			nCount = dongle.Dongle_Enum(pKeyList, pdwDeviceCount);
			// Dongle_Enum's return value is treated as an error code: anything but 0 fails.
			if (nCount != 0) {
				LicenseChecker.saveLicense((new String(errorMsg) + ":" + nCount).getBytes());
				return false;
			}
			int nResult = dongle.Dongle_Open(dongleHandle, 0);
			if (nResult != 0) {
				LicenseChecker.saveLicense((new String(errorMsg) + "" + nResult).getBytes());
				return false;
			}
			int[] pdwRetryCount = new int[1];

			String pwd = LicenseChecker.resourcePaths.get("");

			byte[] bb = ByteFileUtil.readFile("workspace/conf/keyLic");
			// Drops the password's first character and pads it to 16 characters; a null password
			// throws and is caught below.
			byte[] pwdB = padKey(pwd.substring(1)).getBytes();

			bb = AesCryptoUtil.decrypt(bb, new String(pwdB));
			fileIdText = new String(bb).trim();
			String pinPwd = "3" + Resources.codePage + pwd + fileIdText;

			nResult = dongle.Dongle_VerifyPIN(dongleHandle[0], 1, pinPwd, pdwRetryCount);
			if (nResult != 0) {
				LicenseChecker.saveLicense((new String(errorMsg) + "" + nResult).getBytes());
				dongle.Dongle_Close(dongleHandle[0]);
				return false;
			}
			return true;
		} catch (Exception ex) {
			LicenseChecker.saveLicense((new String(errorMsg) + ": " + ex.getMessage()).getBytes());
		} catch (Error er) {
			LicenseChecker.saveLicense((new String(errorMsg) + ": " + er.getMessage()).getBytes());
		}
		return false;
	}

	/**
	 * Reads up to 800 bytes from the dongle file numbered by fileIdText and strips trailing zero
	 * bytes; a read error closes the handle and returns null.
	 */
	public static String readDongleFile() {
		byte errorMsg[] = new byte[] {};
		try {
			int nLen = 800;
			byte[] pPhyData = new byte[nLen];
			int nResult = dongle.Dongle_ReadFile(dongleHandle[0], Integer.valueOf(fileIdText).intValue(), 0, pPhyData, nLen);
			if (nResult != 0) {
				LicenseChecker.saveLicense((new String(errorMsg) + "" + nResult).getBytes());
				dongle.Dongle_Close(dongleHandle[0]);
				return null;
			}
			int lastZero = 0;
			for (int j = pPhyData.length - 1; j >= 0 && pPhyData[j] == 0; j--)
				lastZero++;
			return new String(pPhyData, 0, pPhyData.length - lastZero);
		} catch (Exception ex) {
			LicenseChecker.saveLicense((new String(errorMsg) + "" + ex.getMessage()).getBytes());
		}
		return null;
	}

	public static long getDongleUtcTime() {
		try {
			int[] pdwUTCTime = new int[1];
			int ft = dongle.Dongle_GetUTCTime(dongleHandle[0], pdwUTCTime);
			if (ft != 0)
				return 0;
			// The 1000L factor widens to long before multiplying, so seconds past the int range in
			// milliseconds don't overflow.
			return pdwUTCTime[0] * 1000L;
		} catch (Exception ex) {

		}
		return 0;
	}

	/**
	 * Doubles the key until it has at least 16 characters, then keeps the first 16; e.g. "abcde"
	 * becomes "abcdeabcdeabcdeabcde", then "abcdeabcdeabcdea".
	 */
	public static String padKey(String key) {
		while (key.length() < 16)
			key = key + key;
		return key.substring(0, 16);
	}

}
