/*
 * Finds installed web browser executables and returns their paths as a set that is cached in a
 * static field. findBrowsers is the entry point. Under a shared lock it returns the cached set if
 * there is one. Otherwise, off Windows, it probes fixed names under /usr/bin, comma-separated
 * names from two workspace conf files and a fixed macOS Chrome path. On Windows it reads the App
 * Paths registry keys through reg query subprocesses and then adds default install locations. The
 * helpers write into the passed set or the static field, so they expect to run inside
 * findBrowsers' lock.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class BrowserLocator 
{
	
	/**
	 * Guards the lazy build of browserPaths, so concurrent callers share a single scan.
	 */
	public static Object lock = new Object();
		/**
		 * Stays null until some path is found; off Windows a scan that finds nothing leaves it
		 * null, so findBrowsers returns null and scans again on the next call.
		 */
		public static HashSet<String> browserPaths = null;
	
		public static String version() {
				return "PET198";
		}
		
		public static HashSet<String> findBrowsers() throws IOException {
				synchronized (lock) {
						if (browserPaths != null) {
								return browserPaths;
						}
						// Any exception in this branch is swallowed, so paths added before the
						// failure are kept and the rest are skipped.
						if (!Resources.isWindows) {
								try {
										// firefox,chrome
										addUnixBrowser("firefox");
										addUnixBrowser("chrome");
										addUnixBrowser("google-chrome");
										addUnixBrowser("google-chrome-stable");
										addUnixBrowser("lbrowser");
										addUnixBrowser("lbrowser-stable");
										addUnixBrowser("uos-browser");
										addUnixBrowser("uos-browser-stable");
										loadListFile("workspace/conf/chromekernel");
										loadListFile("workspace/conf/firefoxkernel");
										
										File f = new File("/Applications/Google Chrome.app/Contents/MacOS/Google Chrome");
										if (f.exists()) {
											if (browserPaths==null)
												browserPaths = new HashSet<>();
											browserPaths.add(f.getAbsolutePath());
										}
								} catch (Exception ex) {
																						 
								}
								return browserPaths;
						} else {
								HashSet<String> vecPaths = new HashSet<String>();

								// The quoted space lets cmd pass the key as one argument; HKLM is
								// read before HKCU and both feed the same set.
								collectFromCommand(vecPaths, "cmd /c reg query HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App\" \"Paths\\");
								collectFromCommand(vecPaths, "cmd /c reg query HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App\" \"Paths\\");
								// The set is cached before the defaults are added, but it is the
								// same object, so the cached set includes them.
								browserPaths = vecPaths;
								addWindowsDefaults(vecPaths);
								return vecPaths;
						}
				}
		}
	
		/**
		 * Looks only under /usr/bin, and creates the shared set on the first hit.
		 */
		public static void addUnixBrowser(String browser) {
				File f = new File("/usr/bin/" + browser);
				if (f.exists()) {
					if (browserPaths==null)
						browserPaths = new HashSet<>();
					browserPaths.add(f.getAbsolutePath());
				}
		}
	
		/**
		 * Tries the path as given, then, on Windows only, the same path with "Program Files"
		 * replaced, e.g. C:\Program Files\Google\Chrome\... becomes C:\Program Files
		 * (x86)\Google\Chrome\...; the canonical path is stored and errors are ignored.
		 */
		public static void addWindowsPath(HashSet<String> vecPaths, String path) {
				try
				{
						File file = new File(path);
						
						if(file.exists())
						{
								addIfAbsent(vecPaths, file.getCanonicalPath());
								return;
						}

					if (!Resources.isWindows)
						return;
					
						file = new File(path.replace("Program Files", "Program Files (x86)"));
						if (file.exists()) {
								addIfAbsent(vecPaths, file.getCanonicalPath());
						}
				}
				catch (Exception ignored) {

				}

		}
	
		/**
		 * Uses a linear scan with a case-insensitive compare; registry paths arrive lowercased
		 * from collectFromCommand while the defaults keep canonical casing, so this stops the same
		 * exe from appearing twice.
		 */
		public static void addIfAbsent(HashSet<String> vecPaths, String path) {
			
				Iterator<String> iteVecPaths = vecPaths.iterator();
				boolean exists = false;

				while (iteVecPaths.hasNext()) {
						String existPath = iteVecPaths.next();

						if (existPath.equalsIgnoreCase(path)) {
								exists = true;
								break;
						}
				}

				if (!exists) {
						vecPaths.add(path);
				}
		}
	
		public static void addWindowsDefaults(HashSet<String> vecPaths) {
				try
				{
						addWindowsPath(vecPaths, "C:\\Program Files\\Microsoft\\Edge Beta\\Application\\msedge.exe");
					addWindowsPath(vecPaths, "C:\\Program Files\\Microsoft\\Edge\\Application\\msedge.exe");
						addWindowsPath(vecPaths, "C:\\Program Files\\Internet Explorer\\iexplore.exe");
						addWindowsPath(vecPaths, "C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe");
						addWindowsPath(vecPaths, "c:\\Program Files\\Mozilla Firefox\\firefox.exe");
				}
				catch (Exception ignored) {

				}

		}
	
		/**
		 * Lowercases each line of the key listing and checks it for a known exe name at an index
		 * above 0, then queries that line as a subkey for its Path value; found paths are added
		 * without the case-insensitive check, and any failure ends the listing silently.
		 */
		public static void collectFromCommand(HashSet<String> vecPaths, String command) {
				try {
						Process readerProcess = Runtime.getRuntime().exec(command);
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(readerProcess.getInputStream()));
						String line = null;

						while ((line = bufReader.readLine()) != null) {
								line = line.toLowerCase();
								String exePath = null;

								// When a line names several exes, the first match in this order
								// wins.
								if (line.indexOf("iexplore.exe") > 0) {
										exePath = queryRegistryPath("iexplore.exe", line);
								} else if (line.indexOf("chrome.exe") > 0) {
										exePath = queryRegistryPath("chrome.exe", line);
								} else if (line.indexOf("firefox.exe") > 0) {
										exePath = queryRegistryPath("firefox.exe", line);
								} else if (line.indexOf("msedge.exe") > 0) {
										exePath = queryRegistryPath("msedge.exe", line);
								}

								if (exePath != null) {
										vecPaths.add(exePath);
								}
						}
						bufReader.close();
						readerProcess.destroy();
				}
				catch (Exception ex) {

				}
		}

		/**
		 * Returns the absolute path of the exe inside the key's Path directory, or null when the
		 * output has no third line or the file is missing.
		 */
		public static String queryRegistryPath(String browserExe, String rootKey) throws IOException {

				String exePath = "";

				Runtime runTime = Runtime.getRuntime();
				Process process = null;
				String tokens = null;
				String line = null;
				BufferedReader buReader = null;

				// Wraps each space of the key in quotes so cmd keeps the key name as one argument.
				process = runTime.exec("cmd /c reg query " + rootKey.replace(" ", "\" \"") + " /v Path");
				buReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// Skips the first two output lines; only the third is read as the Path value line.
				buReader.readLine();
				buReader.readLine();

				if ((line = buReader.readLine()) != null) {
						// For example, "    Path    REG_SZ    C:\Apps\Browser;;" becomes
						// "C:\Apps\Browser" after the prefix and trailing semicolons are removed,
						// and then "C:\Apps\Browser\chrome.exe" is checked.
						tokens = line.replaceAll("    Path    REG_SZ    ", "");
						while (tokens.endsWith(";")) {
								tokens = tokens.substring(0, tokens.length() - 1);
						}
						File exeF = new File(tokens + File.separator + browserExe);
						if (exeF.exists()) {
								exePath = exeF.getAbsolutePath();
								return exePath;
						}
				}

				return null;
		}

		/**
		 * Reads the whole file, splits it on commas, trims each name and looks it up in /usr/bin;
		 * a missing file or a read error adds nothing.
		 */
		public static void loadListFile(String pathFile) {
			try {
								File file = new File(pathFile);
								if (file.exists()) {
										String f1 = new String(ByteFileUtil.getDataFromFile(file.getAbsolutePath(), 0));
										StringTokenizer st = new StringTokenizer(f1, ",");
				
										while (st.hasMoreTokens()) {
												addUnixBrowser(st.nextToken().trim());
										}
				
								}
						} catch (Exception ex) {}
		}

}
