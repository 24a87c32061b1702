package telleRa;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

import mybase64.BASE64Decoder;
import mybase64.BASE64Encoder;

/**
 * Static state of the controller: the frame, the plan and result paths, the agent lists, the run
 * flags, and the licence checks made while the controller starts and runs.
 */
public class ControllerGlobals {
	public static boolean running = false;
	public static boolean stopRequested = false;
	public static boolean licensed = false;
	public static int runMode = 0;
	public static boolean addingPaused = false;
	public static MetricsCollector currentCollector = null;
	public static long startNanos = -1;
	public static long startMillis = 0L;
	public static ControllerFrame frame;
	public static String planPath = null;
	public static boolean modified = false;
	public static boolean refreshEnabled = true;
	public static int processCount = 0;
	public static boolean taskChanged = true;
	public static boolean scriptLogDone = false;
	public static AgentConnection localAgent;
	public static ArrayList<AgentConnection> agents = new ArrayList<AgentConnection>();
	public static ArrayList<AgentConnection> monitorAgents = new ArrayList<AgentConnection>();
	public static ArrayList<AgentConnection> mediaAgents = new ArrayList<AgentConnection>();
	public static TaskNode currentTask = null;
	public static ArrayList<StatsRecorder> otherRecorders = new ArrayList<StatsRecorder>();
	public static ConcurrentHashMap<String, Long> firstTimes = new ConcurrentHashMap<String, Long>();
	public static ConcurrentHashMap<String, Long> lastTimes = new ConcurrentHashMap<String, Long>();
	public static int countA = 0;
	public static int countB = 0;
	public static int countC = 0;
	public static ConcurrentHashMap<String, int[]> portConfigs = new ConcurrentHashMap<String, int[]>();
	public static HashMap<String, TaskNode> taskNodes = new HashMap<String, TaskNode>();
	public static HashMap<String, String> paths = new HashMap<String, String>();
	public static boolean debugRun = false;
	public static String workDir = null;
	public static String resultFile = null;
	public static Object lock = new Object();
	public static int allocatedUsers = 0;
	public static HashMap<String, String> taskKeys = new HashMap<String, String>();
	public static String installDir = "workspace/conf";
	public static long licenseTime = Long.MAX_VALUE;
	public static String licenseText = null;
	public static boolean checkedOnce = false;
	public static boolean checkEnabled = true;

	static {
		localAgent = new AgentConnection();
		localAgent.agentName = "local";
		localAgent.host = "";
		localAgent.port = "1998";
		try {
			File f = new File("agent/conf/listenport");
			if (f.exists()) {
				String str = new String(ByteFileUtil.readFile(f.getAbsolutePath())).trim();
				// Throws for a value that is not a number
				Integer.valueOf(str).intValue();
				localAgent.port = str;
			}
		} catch (Exception e) {
		}
		paths.put("toolPath", ".");

		File wsDir = new File("workspace");
		if (!wsDir.exists())
			wsDir.mkdir();
		File confDir = new File("workspace/conf");
		if (!confDir.exists())
			confDir.mkdir();
		File ctrlDir = new File("workspace/Controller");
		if (!ctrlDir.exists())
			ctrlDir.mkdir();
		File resDir = new File("workspace/ResultData");
		if (!resDir.exists())
			resDir.mkdir();
	}

	/**
	 * Disconnects the agent on its own thread and drops it from the list at once.
	 */
	public static void stopAgent(final ArrayList<AgentConnection> agentList, int index) {
		final AgentConnection agent = agentList.get(index);
		new Thread() {
			public void run() {
				agent.closeSocket();
			}
		}.start();
		agentList.remove(index);
	}

	public static void centerWindow(Window window, int width, int height) {
		Settings.centerWindow(frame, window, width, height);
	}

	/**
	 * Stops adding users; after the delay they are added again if the same run is still going.
	 */
	public static void pauseAdding(final int seconds) {
		if (addingPaused)
			return;
		addingPaused = true;
		if (seconds > 0)
			new Thread() {
				public void run() {
					try {
						String s = workDir;
						Thread.sleep(seconds * 1000L);
						if (workDir.equals(s))
							addingPaused = false;
					} catch (Exception e) {
					}
				}
			}.start();
	}

	public static void updateStatusText() {
		// While the frame is being built its log table does not exist yet: the notice stands in the status bar
		if (frame.logModel == null)
			frame.hintLabel.setText(Resources.bundle.getString("licenseInfo"));
		else
			LogRecorder.addEntry(frame.logModel, 0, Resources.bundle.getString("licenseInfo"));
	}

	public static void showPortInUse() {
		JOptionPane.showConfirmDialog(frame, "port " + Resources.unusedInt8 + " being used!", "Warnnig", -1);
		System.exit(0);
	}

	/**
	 * The check of the run start: only a licensed controller whose licence has not run out may
	 * start a run.
	 */
	public static void checkLicenseAsync() {
		new Thread() {
			public void run() {
				if (licensed && !isExpired() && ControllerFrame.isValidPeriod()) {
					Resources.unusedDouble5 = 60.1;
					Resources.initRatio(new StringBuilder());
				} else
					Resources.unusedDouble5 = 0.0;
			}
		}.start();
	}

	public static void checkResourcesAsync() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {
				}
				if (licensed && checkLicense())
					RecentFiles.isValid();
				else
					Resources.unusedDouble6 = 0.0;
			}
		}.start();
	}

	/**
	 * The use stamp of this installation, "1" when there is none.
	 */
	public static String readLicense() {
		String str = "1";
		byte[] content = ByteFileUtil.readFile(installDir + "/" + Resources.unusedInt8);
		if (content != null && content.length > 0)
			str = new String(content).trim();
		return str;
	}

	/**
	 * The stamp holds the time of its writing and the time of first use; it is valid while it was
	 * written before the licence ends.
	 */
	public static boolean verifyLicenseText(String encoded) {
		try {
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] decrypted = CryptoUtil.decrypt(decoder.decodeBuffer(encoded), "2", ByteFileUtil.salt);
			String text = new String(decrypted);
			int i = text.indexOf("\r\n");
			String timePart;
			if (i < 0)
				timePart = text;
			else {
				timePart = text.substring(0, i);
				licenseTime = Long.valueOf(text.substring(i + 2)).longValue();
			}
			long l = Long.valueOf(timePart).longValue();
			if (l <= LicenseState.expiry + 31536111000L)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static boolean checkLicense() {
		File licenseFile = new File(installDir + "/" + Resources.unusedInt8);
		// No stamp yet: nothing has been run on this installation
		if (!licenseFile.exists())
			return true;
		licenseText = readLicense();
		if (verifyLicenseText(licenseText))
			return true;
		LicenseState.edition = 0.3f;
		return false;
	}

	public static void writeLicense() {
		try {
			long l = System.currentTimeMillis();
			if (licenseTime >= 9223372036854775805L) {
				licenseTime = l;
			}
			String plain = String.valueOf(l) + "\r\n" + licenseTime;
			byte[] encrypted = CryptoUtil.encrypt(plain.getBytes(), "2", ByteFileUtil.salt);
			BASE64Encoder encoder = new BASE64Encoder();
			FileOutputStream fileOutputStream = new FileOutputStream(installDir + "/" + Resources.unusedInt8);
			fileOutputStream.write(encoder.encodeBuffer(encrypted).getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The licence runs out five years after the first use.
	 */
	public static boolean isExpired() {
		long l = licenseTime + 157680000000L;
		return (l < System.currentTimeMillis()) && (l > 0L);
	}
}
