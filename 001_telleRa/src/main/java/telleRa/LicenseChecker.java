/*
 * Holds the controller's shared static state and runs its license checks. A static initializer
 * sets the local agent's port, searches for an install directory and creates the workspace
 * folders. License text is read from the Windows registry or from a file in the install directory,
 * decrypted and compared with LicenseState.expiry, and writeLicense stores a fresh encrypted
 * timestamp in the same places. Background threads compare MD5 sums of files and bundled resources
 * with values in resourcePaths, set LicenseFlags.fileCheck or resourceCheck, and log a three-byte
 * code through saveLicense on failure. The cloud-licence methods set LicenseState.cloudMessage to
 * say there is no licence server, and the ones that return a result refuse.
 */
package telleRa;

import Aladdin.HaspStatus;

import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

import mybase64.BASE64Decoder;
import mybase64.BASE64Encoder;

public class LicenseChecker {
	public static boolean checkEnabled = true;
	public static boolean inactiveFlag = false;
	public static int lastIndex = -1;
	public static String currentName = null;
	public static String currentTitle = null;
	public static ConcurrentHashMap<String, PortTimes> entryMap = new ConcurrentHashMap<String, PortTimes>();
	public static String productName = "telleRa";
	public static String productVersion = "4.9";
	public static boolean debugMode = false;
	public static boolean verifyEnabled = true;
	public static boolean lenientCheck = false;
	public static String registryPath = null;
	public static boolean busy = true;
	public static StatsGroup currentConfig = null;
	public static long minTimestamp = Long.MAX_VALUE;
	public static long maxTimestamp = 0L;
	public static RunControllerFrame currentShell;
	public static String currentFileName = null;
	public static FileOutputStream agentSocketOut = null;
	public static boolean displayEnabled = true;
	public static boolean pauseFlag = false;
	public static int runMode = 0;
	public static boolean refreshEnabled = true;
	public static boolean stopFlag = false;
	public static AgentLink localAgent;
	public static ArrayList<AgentLink> agentGroup1 = new ArrayList<AgentLink>();
	public static ArrayList<AgentLink> agentGroup2 = new ArrayList<AgentLink>();
	public static ArrayList<AgentLink> agentGroup3 = new ArrayList<AgentLink>();
	public static ArrayList<AgentLink> agentGroup4 = new ArrayList<AgentLink>();
	public static ArrayList<AgentLink> agentGroup5 = new ArrayList<AgentLink>();
	public static ArrayList<AgentLink> agentGroup6 = new ArrayList<AgentLink>();
	public static SettingNode currentTask = null;
	public static ConcurrentHashMap<String, Long> firstTimes = new ConcurrentHashMap<String, Long>();
	public static ConcurrentHashMap<String, Long> lastTimes = new ConcurrentHashMap<String, Long>();
	public static int countA = 0;
	public static int countB = 0;
	public static int countC = 0;
	public static ConcurrentHashMap<String, int[]> portConfigs = new ConcurrentHashMap<String, int[]>();
	public static ConcurrentHashMap<String, SampleBuffer> statMap = new ConcurrentHashMap<String, SampleBuffer>();
	public static ConcurrentHashMap<String, SettingNode> taskMap = new ConcurrentHashMap<String, SettingNode>();
	public static HashMap<String, String> resourcePaths = new HashMap<String, String>();
	public static int jdkVersionIndex = 0;
	public static String javaVersion = null;
	public static String javaPath = null;
	public static boolean checkedOnce = false;
	public static String workDir = null;
	public static String extraPath = null;
	/**
	 * Monitor held by reportResult while ReportWriter writes result.rpet, so two reports started
	 * close together write one after the other.
	 */
	public static Object lock = new Object();
	public static long savedTime = 0L;
	public static HashMap<String, String> fileTable = new HashMap<String, String>();
	public static String installDir = null;
	static byte[] registryPathBytes = new byte[]{};
	static String registryValueName = new String(new byte[]{});
	/**
	 * Long.MAX_VALUE means no time has been read yet; verifyLicenseText sets it from the second
	 * line of a license text, and writeLicense replaces any value of at least 9223372036854775805
	 * with the current time.
	 */
	public static long licenseTime = Long.MAX_VALUE;
	public static boolean licenseFlag = false;
	public static String licenseText = new String(new byte[]{});
	public static ConcurrentHashMap<String, StatType> errorReports = new ConcurrentHashMap<String, StatType>();
	public static String extraName = null;
	public static byte[] extraData = null;
	public static boolean extraFlag = false;
	public static AgentLink selectedAgent = null;
	public static boolean port7080Mode = false;
	/**
	 * Set by findInstallDir once a file has been accepted, which stops the remaining recursion;
	 * the static initializer clears it after its search.
	 */
	public static boolean installDirFound;

	static {
		// The local agent defaults to port 1998; a numeric value in agent/conf/listenport replaces
		// it, while a missing file, a read error or a non-numeric value keeps 1998.
		localAgent = new AgentLink();
		localAgent.agentName = "local";
		localAgent.host = "";
		localAgent.port = "1998";
		try{
			File f = new File("agent/conf/listenport");
			if (f.exists()){
				String str = new String(ByteFileUtil.readFile(f.getAbsolutePath())).trim();
				// Throws for a value that is not a number
				Integer.valueOf(str).intValue();
				localAgent.port = str;
			}
		} catch (Exception e) {
		}
		resourcePaths.put("toolPath", ".");

		// Initialize install directory path
		try{
			// On non-Windows systems installDir is fixed; on Windows it is built from an
			// environment variable, checked for existence, then narrowed by findInstallDir.
			if (!Resources.isWindows){
				installDir = new String(new byte[]{});
			}else{

				// Try to find install directory from environment variable
				installDir = System.getenv(new String(new byte[]{}));
				if (installDir != null){
					if (installDir.toLowerCase().startsWith(""))
						installDir = new String(new byte[]{100}) + ":/";
					else
						installDir = new String(new byte[]{99}) + ":/";
				}else
					installDir = new String(new byte[]{100}) + ":/";
				// If the chosen drive root does not exist, the raw environment value is used as
				// the search root instead.
				File testFile = new File(installDir);
				if (!testFile.exists())
					installDir = System.getenv(new String(new byte[]{}));
				// May replace installDir with the parent folder of the first file accepted in a
				// depth-first walk.
				findInstallDir(installDir);
				// The trailing slash is dropped because checkLicense and writeLicense append "/"
				// plus a name to installDir.
				if (installDir.endsWith("/"))
					installDir = installDir.substring(0, installDir.length() - 1);
			}
		}
		catch (Exception ex1){
		}
		registryPath = new String(registryPathBytes);
		// Parents are created before children because mkdir makes only one level; a folder that
		// already exists is left alone.
		File wsDir = new File("workspace");
		if (!wsDir.exists())
			wsDir.mkdir();
		File ctrlDir = new File("workspace/Controller");
		if (!ctrlDir.exists())
			ctrlDir.mkdir();
		File resDir = new File("workspace/ResultData");
		if (!resDir.exists())
			resDir.mkdir();
		// Only the presence of workspace/conf/7080 turns port7080Mode on; the file's contents are
		// not read.
		File portFile = new File("workspace/conf/7080");
		if (portFile.exists()){
			port7080Mode = true;
		}
		installDirFound = false;
	}

	// Find installation directory recursively
	public static void findInstallDir(String path) {
		// Once a file is accepted, every pending call returns here and the recursion unwinds
		// without further work.
		if (installDirFound)
			return;
		File f = new File(path);
		// A file path: its parent becomes the install directory
		if (f.isFile()){
			StringTokenizer tokenizer = new StringTokenizer(f.getAbsolutePath(), "\\/");
			if (f.getAbsolutePath().indexOf("$") >= 0 || tokenizer.countTokens() < 4){
				return;
			}
			installDirFound = true;
			installDir = f.getParent();
			return;
		}

		// If Folder, use recursive call
		File[] childFile = f.listFiles();
		if (childFile != null)
			for (int i = 0; i < childFile.length; i++){
				findInstallDir(childFile[i].getAbsolutePath());
			}
	}

	/**
	 * Writes the report on a separate thread at priority 3; nothing is written while workDir is
	 * null.
	 */
	public static void reportResult() {
		new Thread() {
			public void run() {
				setPriority(3);
				if (LicenseChecker.workDir != null)
					synchronized (LicenseChecker.lock) {
						new ReportWriter(LicenseChecker.workDir + "/result.rpet").writeAll();
					}
			}
		}.start();
	}

	/**
	 * Disconnecting runs on its own thread so a slow agent does not block the caller; the entry
	 * leaves the list at once, possibly before the disconnect finishes. An invalid index throws
	 * from get before any thread starts.
	 */
	public static void stopAgent(final ArrayList<AgentLink> agentList, int index) {
		final AgentLink agent = agentList.get(index);
		new Thread() {
			public void run() {
				agent.disconnect();
			}
		}.start();
		agentList.remove(index);
	}

	/**
	 * Centres on currentShell, not on the screen, so currentShell must be set. For example, a
	 * shell at x=100 and 800 wide with a window 400 wide gives x = 100 + (800 - 400) / 2 = 300.
	 */
	public static void centerWindow(Window window, int width, int height) {
		window.setLocation(currentShell.getX() + (currentShell.getWidth() - width) / 2, currentShell.getY() + (currentShell.getHeight() - height) / 2);
	}

	/**
	 * Every branch ends the process with System.exit(0). The capture-library message is shown when
	 * checkEnabled and Resources.unusedFlag108 are both set; otherwise a warning is shown, with
	 * the license date range appended when checkEnabled is false or LicenseFlags.addresses is
	 * longer than five characters.
	 */
	public static void exitWithError(boolean showDialog) {
		if (checkEnabled && Resources.unusedFlag108){
			JOptionPane.showConfirmDialog(currentShell, Resources.message("capError",
					Resources.isWindows ? "winpcap" : "libpcap", Resources.isWindows ? "winpcap" : "libpcap"), "Warnnig", -1);
		}else{
			byte[] errorInfo = new byte[]{};
			StringBuilder builder = new StringBuilder();
			builder.append(new String(errorInfo));
			if (!checkEnabled || (LicenseFlags.addresses != null && LicenseFlags.addresses.length() > 5)) {
				builder.append(", ");
				builder.append(LicenseFlags.startDateText());
				builder.append(" - ");
				builder.append(LicenseFlags.endDateText());
			}
			InputValidator.showWarning(currentShell, builder.toString());
			// The dongle is released only when checkEnabled is false, the same condition used by
			// showPortInUse.
			if (!checkEnabled)
				DongleLicense.release();
		}
		System.exit(0);
	}

	public static void showPortInUse() {
		JOptionPane.showConfirmDialog(currentShell, "port " + Resources.unusedInt8 + " being used!", "Warnnig", -1);
		if (!checkEnabled)
			DongleLicense.release();
		System.exit(0);
	}

	/**
	 * Checks run in a fixed order on a background thread: the main tool's checksum is checked
	 * first; everything after it runs only when checkEnabled is false and the first license byte
	 * is "1" or "2". A local license then passes at once, Linux without a usable keyLic checks the
	 * dongle libraries, and the remaining cases check the Java runtime.
	 */
	public static void checkLicenseAsync() {
		new Thread() {
			public void run() {
				try {
					String mainToolName = new String(new byte[]{});
					String ptool = System.getProperty("user.dir");
					// A separator is added so ptool plus the tool name forms a valid path.
					if (!ptool.endsWith("/") && !ptool.endsWith("\\")) {
						ptool = ptool + "/";
					}
					LicenseChecker.checkFile(mainToolName, ptool
							+ mainToolName, 0x55, 0x56, 0x57);
					// Because || binds looser than &&, this returns when checkEnabled is true or
					// when the first license byte is neither "1" nor "2".
					if (LicenseChecker.checkEnabled || !new String(RunControllerFrame.licenseBytes, 0, 1).equals("1")
							&& !new String(RunControllerFrame.licenseBytes, 0, 1).equals("2")) {
						return;
					}
					if (LicenseChecker.isLocalLicense()) {
						LicenseFlags.fileCheck = 60.1;
						return;
					}

					// keyFile stays null on Windows; the Resources.isWindows test on the next line
					// keeps it from being dereferenced there.
					File keyFile = Resources.isWindows ? null : new File("workspace/conf/keyLic");

					// A keyLic file of two bytes or fewer counts as absent.
					if (!Resources.isWindows && (!keyFile.exists() || keyFile.length() <= 2L)) {
						LicenseChecker.checkFile(HaspStatus.keyName + "_linux", "lib/lib" + HaspStatus.libraryName + "", 0x31, 0x50, 0x33);
						LicenseChecker.checkFile(LicenseFlags.libName, "lib/lib" + LicenseFlags.libName + "", 0x52, 0x53, 0x54);
						return;
					}
					if (AnalysisLog.isWarnEnabled()) {
						String rntmstr = new String(new byte[] {});
						AnalysisLog.warn("",
								new String(LicenseState.encodeForLog(
										rntmstr
										+ "=" + LicenseChecker.javaVersion)));
					}
					LicenseChecker.checkFile(LicenseChecker.javaVersion, LicenseChecker.javaPath, 0x31, 0x50, 0x33);

					// Additional check when the runtime name does not contain "java"
					if (LicenseChecker.javaVersion.indexOf("java") < 0) {
						byte[] versionBytes = null;
						if (LicenseChecker.jdkVersionIndex == 0) {
							if (LicenseChecker.javaVersion.indexOf("6") > 0) {
								versionBytes = new byte[]{};
							} else {
								versionBytes = new byte[]{};
							}
						}
						String versionKey = new String(versionBytes);
						LicenseChecker.checkFile(versionKey, LicenseFlags.libraryPath(versionKey, LicenseChecker.jdkVersionIndex), 0x52, 0x53, 0x54);
					}
				} catch (Exception e) {
					LicenseFlags.fileCheck = 0.0;
					LicenseChecker.saveLicense(new byte[] {});
				}
			}
		}.start();
	}

	// Compares the checksum of a file with the value stored for the key
	public static void checkFile(String key, String path, int missingCode, int mismatchCode, int errorCode) {
		try {
			String expected = LicenseChecker.resourcePaths.get(key);
			// A key with no stored sum fails with missingCode.
			if (expected == null) {
				LicenseChecker.saveLicense(new byte[] { 0x43, (byte) missingCode, 0x43 });
				LicenseFlags.fileCheck = 0.0;
				return;
			}

			// An empty stored sum turns the check off for this key and leaves fileCheck as it was.
			if (expected.length() == 0) {
				return;
			}
			// A missing or unreadable file throws and is reported below with errorCode.
			String actual = Md5Util.md5((new FileInputStream(path)));

			if (AnalysisLog.isWarnEnabled()) {
				AnalysisLog.warn("",
						new String(LicenseState.encodeForLog(
								key + "=" + actual)));
			}

			// A mismatch fails with mismatchCode; a match records 60.1 only if fileCheck still
			// holds the unset value -1.0, so a pass never overwrites an earlier 0.0 failure.
			if (!actual.equalsIgnoreCase(expected) && (!key.endsWith("") || !expected.contains(actual + ","))) {
				// Only the main tool check (mismatch code 0x56) tolerates a mismatch, and only
				// when checkEnabled is false, lenientCheck is set and a dongle handle exists.
				if (mismatchCode == 0x56 && !LicenseChecker.checkEnabled && LicenseChecker.lenientCheck && DongleLicense.hasp != null) {
					if (LicenseFlags.fileCheck == -1.0) {
						LicenseFlags.fileCheck = 60.1;
					}
					return;
				}

				LicenseChecker.saveLicense(new byte[] { 0x43, (byte) mismatchCode, 0x43 });
				LicenseFlags.fileCheck = 0.0;
			} else if (LicenseFlags.fileCheck == -1.0) {
				LicenseFlags.fileCheck = 60.1;
			}
		} catch (Exception e) {
			LicenseFlags.fileCheck = 0.0;
			LicenseChecker.saveLicense(new byte[] { 0x43, (byte) errorCode, 0x43 });
		}
	}

	// Compares the checksum of a bundled resource with the value stored for its name
	public static void checkResource(byte[] prefix, String name, int missingCode, int mismatchCode, int errorCode) {
		InputStream stream = null;
		try {
			String expected = LicenseChecker.resourcePaths.get(name);

			if (expected == null) {
				LicenseChecker.saveLicense(new byte[] { 0x43, (byte) missingCode, 0x43 });
				LicenseFlags.resourceCheck = 0.0;
				return;
			}
			if (expected.length() == 0) {
				return;
			}

			byte[] suffix = new byte[] {};
			String resourceName = new String(prefix) + "/" + name + new String(suffix);

			stream = currentShell.getClass().getClassLoader().getResourceAsStream(resourceName);

			String actual = Md5Util.md5((stream));

			if (AnalysisLog.isWarnEnabled()) {
				AnalysisLog.warn("",
						new String(LicenseState.encodeForLog(
								resourceName + "=" + actual)));
			}

			if (!actual.equals(expected)) {
				// The tolerance applies to mismatch codes above 0x61, which are the four
				// second-group calls in checkResourcesAsync (0x62, 0x68, 0x6B, 0x6E); the first
				// group's 0x59, 0x5C and 0x5F always fail on a mismatch.
				if (mismatchCode > 0x61 && !LicenseChecker.checkEnabled && LicenseChecker.lenientCheck && DongleLicense.hasp != null) {
					if (LicenseFlags.resourceCheck == -1.0) {
						LicenseFlags.resourceCheck = 50.0;
					}
					return;
				}

				LicenseChecker.saveLicense(new byte[] { 0x43, (byte) mismatchCode, 0x43 });
				LicenseFlags.resourceCheck = 0.0;
			} else if (LicenseFlags.resourceCheck == -1.0) {
				LicenseFlags.resourceCheck = 50.0;
			}

		} catch (Exception e) {
			LicenseFlags.resourceCheck = 0.0;
			LicenseChecker.saveLicense(new byte[] { 0x43, (byte) errorCode, 0x43 });
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Sleeps two seconds before checking, and an interrupt only shortens the wait. Each call
	 * passes its own three codes, so the logged code shows which resource failed and whether its
	 * sum was missing, wrong or unreadable.
	 */
	public static void checkResourcesAsync() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {
				}

				byte[] firstPrefix = new byte[] {};
				String baseName = new String(new byte[] {});
				LicenseChecker.checkResource(firstPrefix, baseName, 0x58,
						0x59, 0x5A);
				LicenseChecker.checkResource(firstPrefix, baseName + "Time", 0x5B, 0x5C, 0x5D);
				LicenseChecker.checkResource(firstPrefix, baseName + "Status", 0x5E, 0x5F, 0x60);

				byte[] secondPrefix = new byte[] {};
				LicenseChecker.checkResource(secondPrefix, "", 0x61,
						0x62, 0x63);
				LicenseChecker.checkResource(secondPrefix, "", 0x67, 0x68, 0x69);
				LicenseChecker.checkResource(secondPrefix, "", 0x6A, 0x6B, 0x6C);
				LicenseChecker.checkResource(secondPrefix, "", 0x6D, 0x6E, 0x6F);
			}
		}.start();
	}

	/**
	 * Only logs the given bytes as an error message; nothing is written to a file or to the
	 * registry.
	 */
	public static void saveLicense(byte[] code) {
		AnalysisLog.error("", new String(code));
	}

	// Sets the busy flag; it is released after the delay if the work directory is unchanged
	public static void lockFor(final int seconds) {
		// An existing busy state is not extended, so a second call during the wait does not
		// restart the timer.
		if (busy) {
			return;
		}
		busy = true;
		// With seconds of zero or less, no release thread starts and busy stays set until other
		// code clears it.
		if (seconds > 0)
			new Thread() {
			public void run() {
				try {
					String s = LicenseChecker.workDir;
					Thread.sleep(seconds * 1000);
					// The flag is released only if workDir is the same before and after the sleep.
					if (LicenseChecker.workDir.equals(s)) {
						LicenseChecker.busy = false;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Returns "1" on non-Windows systems and whenever the registry key or value is absent or
	 * unreadable. ProxySettings.readRegistry is still called with registryPath in every Windows
	 * case.
	 */
	public static String readRegistryLicense() {
		if (!Resources.isWindows) {
			return "1";
		}
		String str = "1";
		try {
			RegistryKey registryKey = Registry.HKEY_CURRENT_USER
					.openSubKey(registryPath, 4);
			if (registryKey.getValue(registryValueName) != null)
				str = registryKey.getStringValue(registryValueName);
		}
		catch (Exception e)
		{
		}

		ProxySettings.readRegistry(registryPath);
		return str;
	}

	public static void resetStatusText() {
		byte[] array = new byte[]{};
		LogWriter.addMessage(currentShell.logModel, 0, new String(array));
	}

	public static void updateStatusText(boolean withDetail) {
		byte[] array = new byte[]{};
		LogWriter.addMessage(currentShell.logModel, 0, new String(array) +
				(withDetail ? (new String(new byte[]{}) + Resources.unusedInt3 + "") : ""));
	}

	/**
	 * Decodes Base64, decrypts with the same key and salt that writeLicense uses, and splits the
	 * text at the first CRLF. The second line, if present, is stored in licenseTime even when the
	 * check then fails. The check passes when the first number is at most LicenseState.expiry +
	 * 31536111000; for example, an expiry of 1000 accepts values up to 31536112000. Any decode or
	 * parse error returns false.
	 */
	public static boolean verifyLicenseText(String encoded) {
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] decrypted = CryptoUtil.decrypt(decoder.decodeBuffer(encoded), "2", ByteFileUtil.salt);
			String text = new String(decrypted);
			int i = text.indexOf("\r\n");
			String timePart;
			if (i < 0)
				timePart = text;
			else
			{
				timePart = text.substring(0, i);
				licenseTime = Long.valueOf(text.substring(i + 2)).longValue();
			}
			long l = Long.valueOf(timePart).longValue();
			if (l <= LicenseState.expiry + 31536111000L)
				return true;
		}
		catch (Exception e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Tries its sources in order: the registry text on Windows, then the license file, then a
	 * short controller.ini, then the userLimit test. On Windows, a registry value other than "1"
	 * that fails verification skips the file step.
	 */
	public static boolean checkLicense() {
		String registryValue = readRegistryLicense();
		if ((Resources.isWindows) && (verifyLicenseText(registryValue)))
			return true;
		if ((!Resources.isWindows) || (registryValue.equals("1")))
		{
			try
			{
				// The file is named 1998 on Windows and Resources.unusedInt8 elsewhere, the same
				// name writeLicense writes to.
				File licenseFile = new File(installDir + "/" + (Resources.isWindows ? 1998 : Resources.unusedInt8));
				// On non-Windows systems a missing file passes; on Windows the open below throws
				// and the checks continue after the catch.
				if ((!licenseFile.exists()) && (!Resources.isWindows))
					return true;
				FileInputStream fileInputStream = new FileInputStream(licenseFile.getAbsoluteFile());
				byte[] content = new byte[fileInputStream.available()];
				fileInputStream.read(content);
				fileInputStream.close();
				if (verifyLicenseText(new String(content)))
					return true;
				saveLicense(new byte[0]);
				return false;
			}
			catch (Exception e)
			{
			}
		}
		File configFile = new File("./workspace/conf/controller.ini");
		// A controller.ini of three bytes or fewer makes this method write a fresh license and
		// pass.
		if ((configFile.exists()) && (configFile.length() <= 3L))
		{
			writeLicense();
			return true;
		}
		// With no valid license, a userLimit above 10 fails the check and sets edition to 0.3;
		// lower limits pass.
		if (LicenseState.userLimit > 10.0F)
		{
			LicenseState.edition = 0.3F;
			saveLicense(new byte[] {});
			return false;
		}
		return true;
	}

	/**
	 * The plain text is "now CRLF licenseTime". On the first write licenseTime is still the
	 * sentinel and becomes now, so both lines are equal; later writes keep that first time on the
	 * second line. The result is written to the registry on Windows and to the install-directory
	 * file on every system.
	 */
	public static void writeLicense() {
		String s = null;
		try {
			long l = System.currentTimeMillis();
			if (licenseTime >= 9223372036854775805L) {
				licenseTime = l;
			}
			String plain = String.valueOf(l) + "\r\n" + licenseTime;
			byte[] encrypted = CryptoUtil.encrypt(plain.getBytes(), "2", ByteFileUtil.salt);
			BASE64Encoder encoder = new BASE64Encoder();
			s = encoder.encodeBuffer(encrypted);
			if (Resources.isWindows) {
				RegistryKey registryKey = Registry.HKEY_CURRENT_USER.openSubKey(registryPath,
						4);
				registryKey
				.setValue(new RegStringValue(registryKey, registryValueName, s));
			}
		} catch (Exception e) {
		}
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(installDir + "/" + (Resources.isWindows ? 1998 : Resources.unusedInt8));
			fileOutputStream.write(s.getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Only licenses without an address list longer than four characters can expire, when
	 * licenseTime + 157680000000 is in the past. The l > 0 test excludes the unset sentinel,
	 * because Long.MAX_VALUE plus a positive number wraps to a negative value.
	 */
	public static boolean isExpired() {
		if ((LicenseFlags.addresses == null)
				|| (LicenseFlags.addresses.length() < 5)) {
			long l = licenseTime + 157680000000L;
			if ((l < System.currentTimeMillis()) && (l > 0L)) {
				saveLicense(new byte[] {});
				return true;
			}
		}
		return false;
	}

	public static String getFullName() {
		return Resources.encodedKey
				+ InputValidator.encodedData;
	}

	/**
	 * An empty licensedHost grants every feature. Otherwise each known feature id maps to one
	 * character position, and '1' at that position grants it; ids 201 and 202 share position 3,
	 * and unknown ids are refused. For example, "0100" grants 2, refuses 201 because position 3 is
	 * '0', and refuses 99 because the length is not above 4.
	 */
	public static boolean hasFeature(int feature) {
		if (LicenseState.licensedHost.length() == 0) {
			return true;
		}
		if ((feature == 1)
				&& (LicenseState.licensedHost.charAt(0) == '1'))
			return true;
		if ((feature == 2)
				&& (LicenseState.licensedHost.length() > 1)
				&& (LicenseState.licensedHost.charAt(1) == '1'))
			return true;
		if ((feature == 3)
				&& (LicenseState.licensedHost.length() > 2)
				&& (LicenseState.licensedHost.charAt(2) == '1'))
			return true;
		if (((feature == 201) || (feature == 202))
				&& (LicenseState.licensedHost.length() > 3)
				&& (LicenseState.licensedHost.charAt(3) == '1'))
			return true;
		if ((feature == 99)
				&& (LicenseState.licensedHost.length() > 4)
				&& (LicenseState.licensedHost.charAt(4) == '1'))
			return true;
		if ((feature == 199)
				&& (LicenseState.licensedHost.length() > 5)
				&& (LicenseState.licensedHost.charAt(5) == '1'))
			return true;
		if ((feature == 221)
				&& (LicenseState.licensedHost.length() > 6)
				&& (LicenseState.licensedHost.charAt(6) == '1'))
			return true;
		if ((feature == 101)
				&& (LicenseState.licensedHost.length() > 7)
				&& (LicenseState.licensedHost.charAt(7) == '1'))
			return true;
		if ((feature == 222)
				&& (LicenseState.licensedHost.length() > 8)
				&& (LicenseState.licensedHost.charAt(8) == '1'))
			return true;
		if ((feature == 223)
				&& (LicenseState.licensedHost.length() > 9)
				&& (LicenseState.licensedHost.charAt(9) == '1'))
			return true;
		if ((feature == 98)
				&& (LicenseState.licensedHost.length() > 10)
				&& (LicenseState.licensedHost.charAt(10) == '1'))
			return true;
		if ((feature == 10)
				&& (LicenseState.licensedHost.length() > 11)
				&& (LicenseState.licensedHost.charAt(11) == '1'))
			return true;
		if ((feature == 11)
				&& (LicenseState.licensedHost.length() > 12)
				&& (LicenseState.licensedHost.charAt(12) == '1'))
			return true;
		return false;
	}

	public static boolean isLocalLicense()
	{
		// Applies only when checkEnabled is false and the file named by
		// RunControllerFrame.configBytes exists. On Windows the file must also contain "windows"
		// (ignoring case and surrounding whitespace), and a read error gives false; elsewhere
		// existence is enough.
		if ((!checkEnabled) &&
				(new File(new String(RunControllerFrame.configBytes).replace("", ""))
				.exists())) {
			if (Resources.isWindows) {
				try {
					String str = new String(ByteFileUtil.readFile(new String(RunControllerFrame.configBytes).replace("", "")));
					return str.trim().equalsIgnoreCase("windows");
				} catch (Exception e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Keeps one StatType per key; the first report fixes its type and detail, and extra counts
	 * every report of that key, so a type passed in a later call is ignored.
	 */
	public static void addReportError(int type, String key) {
		try {
			StatType report = errorReports.get(key);

			if (report == null) {
				report = new StatType();
				report.setType(type);
				report.detail = key;
				errorReports.put(key, report);
			}

			report.extra++;
		} catch (Exception e) {
			AnalysisLog.error("public void addReportError():",
							e.getMessage());
		}
	}

	/**
	 * Opens the agentSocket file in workDir on first use, with the suffix "Real" when
	 * WebDetailDialog.savedSaveIndex is zero or less. The stream stays open until
	 * closeAgentSocket, so a later change of workDir is not seen until then. Each record is one
	 * serialized line ending in CRLF, flushed at once.
	 */
	public static void saveAgent(AgentLink agent, int type, String message) {
		try {

			if (agentSocketOut == null) {
				agentSocketOut = new FileOutputStream(
						workDir + "/agentSocket" + (WebDetailDialog.savedSaveIndex > 0 ? ""
								: "Real"));
			}
			agentSocketOut.write(agent.serialize(0L,
					type, message).getBytes());
			agentSocketOut.write("\r\n".getBytes());
			agentSocketOut.flush();
		} catch (Exception e) {
			AnalysisLog.error("public void saveAgent():",
							e.getMessage());
		}
	}

	public static void closeAgentSocket() {
		try {
			if (agentSocketOut != null) {
				agentSocketOut.close();
			}
		} catch (Exception e) {
		}
		// Cleared even when close fails, so the next saveAgent opens a new file.
		agentSocketOut = null;
	}

	/**
	 * Logs in to the licence server of a cloud licence. This build has no licence server, so the
	 * login is refused.
	 */
	public static boolean saasLogin(String user, String password) {
		LicenseState.cloudMessage = "no licence server";
		return false;
	}

	/**
	 * Before a run under a cloud licence the licence server must grant it; with no licence
	 * server the run is refused and LicenseState.cloudMessage says why. Other licences pass.
	 */
	public static boolean cloudCheck() {
		// inactiveFlag alone decides the result: when it is false the check passes and
		// cloudMessage is left unchanged.
		if (!inactiveFlag)
			return true;
		LicenseState.cloudMessage = "no licence server";
		return false;
	}

	/**
	 * Help > cloud query of a cloud licence asks the licence server for the licence's state. This
	 * build has no licence server, so the answer says so.
	 */
	public static void cloudQuery() {
		LicenseState.cloudMessage = "no licence server";
		InputValidator.showWarning(currentShell, LicenseState.cloudMessage);
	}

	/**
	 * Opens the licence-server session of a cloud licence; when it is refused the controller
	 * ends. Other licences need no session.
	 */
	public static void startCloudSession() {
		// Ends the process with status 0 whenever cloudCheck refuses.
		if (!cloudCheck())
			System.exit(0);
	}

	/**
	 * Reports a cloud-licence run's use to the licence server: once a minute while it runs and,
	 * with the run's folder, at its end. This build has no licence server, so nothing is
	 * reported and LicenseState.cloudMessage says why.
	 */
	public static void cloudReport(boolean last, String runName) {
		LicenseState.cloudMessage = "no licence server";
	}
}
