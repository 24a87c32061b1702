/*
 * Collects the executable paths of installed web browsers into a set that is cached in the static
 * browserPaths field and guarded by lock. On non-Windows systems, findBrowsers probes /usr/bin for
 * fixed names, for names listed in two config files, and for one macOS location. On Windows it
 * runs reg query over the App Paths keys, resolves each browser subkey's Path value with
 * findRegistryPath, and then adds the standard install locations through addIfExists and
 * addUnique. Every helper swallows its own failures, so a missing file or a failed command simply
 * yields fewer entries.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * 查找浏览器路径
 */
public class BrowserFinder
{
	/**
	 * Monitor held by findBrowsers; addUnixBrowser and addFromFile also write browserPaths but do
	 * not synchronize on it themselves.
	 */
	public static Object lock = new Object();
	/**
	 * Stays null until a non-Windows search finds at least one path or the Windows search runs;
	 * once it is non-null, later calls return it as is.
	 */
	public static HashSet<String> browserPaths = null;
	public static HashSet<String> findBrowsers() throws IOException
	{
		synchronized(lock)
		{
			// On non-Windows, if no candidate was found the field is still null, so every call
			// repeats the whole scan.
			if(browserPaths != null)
				return browserPaths;
			//------------------这里没有检查路径是否可用，也没有考虑版本的问题-----------------------------------
			if(!Resources.isWindows)//非windows
			{
				try
				{
					addUnixBrowser("firefox");
					addUnixBrowser("chrome");
					addUnixBrowser("lbrowser");
					addUnixBrowser("lbrowser-stable");
					addUnixBrowser("uos-browser");
					addUnixBrowser("uos-browser-stable");
					addUnixBrowser("google-chrome");
					addUnixBrowser("google-chrome-stable");
					// Each config file lists extra comma-separated names, and each name is still
					// looked up only under /usr/bin.
					addFromFile("workspace/conf/chromekernel");
					addFromFile("workspace/conf/firefoxkernel");
					
					//macOS
					File f;
					f = new File("/Applications/Google Chrome.app/Contents/MacOS/Google Chrome");//默认安装路径
					if(f.exists())
					{
						if(browserPaths == null)
							browserPaths = new HashSet<String>();
						browserPaths.add(f.getAbsolutePath());
					}
				}catch(Exception e)
				{
				}
				
				// May be null when no candidate existed.
				return browserPaths;
			}
			else//windows
			{
				// This local set shadows the static field and is published to it before the
				// default paths are added, so the cached set and the returned set are the same
				// object.
				HashSet<String> browserPaths = new HashSet<String>();
				
				//查看注册表，确定是否有在注册表记录路径
				addFromCommand(browserPaths, "cmd /c reg query HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App\" \"Paths\\");
				addFromCommand(browserPaths, "cmd /c reg query HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App\" \"Paths\\");
				
				BrowserFinder.browserPaths = browserPaths;
				
				//查看常见路径
				addWindowsDefaults(browserPaths);
	
				return browserPaths;
			}
		}
	}
	
	/**
	 * 若/usr/bin下存在该浏览器，则记录其路径
	 * @param name
	 */
	public static void addUnixBrowser(String name)
	{
		File f;
		f = new File("/usr/bin/" + name);
		if(f.exists())
		{
			if(browserPaths == null)
				browserPaths = new HashSet<String>();
			browserPaths.add(f.getAbsolutePath());
		}
	}
	
	/**
	 * 若路径存在，则加入集合
	 * @param browserPaths
	 * @param path
	 */
	public static void addIfExists(HashSet<String> browserPaths, String path)
	{
		try
		{
			File f = new File(path);
			// Stores the canonical form, so equivalent spellings of one path collapse before
			// addUnique compares them.
			if(f.exists())
				addUnique(browserPaths, f.getCanonicalPath());
			else if(Resources.isWindows)//windows的64位操作系统上运行32位程序，文件路径是C:\Program Files (x86)\Microsoft\Edge Beta\Application\msedge.exe
			{
				// Retry for the 32-bit install location, e.g. C:\Program
				// Files\Google\Chrome\Application\chrome.exe becomes C:\Program Files
				// (x86)\Google\Chrome\Application\chrome.exe; replace changes every occurrence in
				// the string.
				f = new File(path.replace("Program Files", "Program Files (x86)"));
				if(f.exists())
					addUnique(browserPaths, f.getCanonicalPath());
			}
		}catch(Exception e){}
	}
	/**
	 * 不区分大小写，路径不存在时才加入集合
	 * @param browserPaths
	 * @param path
	 */
	public static void addUnique(HashSet<String> browserPaths, String path)
	{
		// Linear case-insensitive scan, so C:\A\x.exe and c:\a\X.EXE count as one entry, while a
		// plain HashSet add would keep both.
		boolean found = false;
		for(String p : browserPaths)
		{
			if(p.equalsIgnoreCase(path))
			{
				found = true;
				break;
			}
		}
		if(!found)
			browserPaths.add(path);
	}
	
	/**
	 * 查看常见路径
	 * @param browserPaths
	 */
	public static void addWindowsDefaults(HashSet<String> browserPaths)
	{
		try
		{
			addIfExists(browserPaths, "C:\\Program Files\\Microsoft\\Edge Beta\\Application\\msedge.exe");
			addIfExists(browserPaths, "C:\\Program Files\\Microsoft\\Edge\\Application\\msedge.exe");
			addIfExists(browserPaths, "C:\\Program Files\\Internet Explorer\\iexplore.exe");
			addIfExists(browserPaths, "C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe");
			addIfExists(browserPaths, "c:\\Program Files\\Mozilla Firefox\\firefox.exe");
		}catch(Exception e){}
	}
	
	/**
	 * windows
	 * @param browserPaths
	 * @param command
	 */
	public static void addFromCommand(HashSet<String> browserPaths, String command)
	{
		try
		{
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String s = null;
			
			while((s = reader.readLine()) != null)
			{
				// Each output line is lowercased and tested against four executable names in a
				// fixed order, and the first match wins; indexOf > 0 requires the name not to
				// begin the line, and the whole line then serves as the registry key.
				s = s.toLowerCase();
				String path = null;
				if(s.indexOf("iexplore.exe") > 0)
					path = findRegistryPath("iexplore.exe", s);
				else if(s.indexOf("chrome.exe") > 0)
					path = findRegistryPath("chrome.exe", s);
				else if(s.indexOf("firefox.exe") > 0)
					path = findRegistryPath("firefox.exe", s);
				else if(s.indexOf("msedge.exe") > 0)
					path = findRegistryPath("msedge.exe", s);
				else
					continue;
				
				if(path != null)
					browserPaths.add(path);
			}
			// Output is read to the end before the process is destroyed; any exception skips this
			// cleanup and is swallowed.
			reader.close();
			p.destroy();
		}catch(Exception e){}
	}
	
	/**
	 * 根据path可执行文件的父目录，组成完整的浏览器路径：path=*.exe
	 * @param name  浏览器可执行文件的名称，如：msedge.exe
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public static String findRegistryPath(String name, String key) throws IOException
	{
		String path = "";
		Runtime r = Runtime.getRuntime();
		Process p = null;
		BufferedReader reader = null;
		// Spaces in the key are quoted the same way as in the App Paths queries, and /v Path asks
		// only for the Path value.
		p = r.exec("cmd /c reg query " + key.replace(" ", "\" \"") + " /v Path");
		reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// The first two output lines are skipped, and the third is expected to carry the value.
		reader.readLine(); //skip
        reader.readLine(); //skip
        String s;
        if ((s = reader.readLine()) != null) 
        {
        	// Example: "    Path    REG_SZ    C:\Program Files\Google\Chrome\Application;" loses
        	// its prefix and trailing semicolon, and then C:\Program
        	// Files\Google\Chrome\Application\chrome.exe is checked; null is returned if there is
        	// no third line or the file is absent.
        	s = s.replaceAll("    Path    REG_SZ    ", "");
        	while(s.endsWith(";"))
        		s = s.substring(0, s.length() - 1);
        	
        	File f = new File(s + File.separator + name);
            if(f.exists())
            	return f.getAbsolutePath();
        }
        return null;
	}
	
	/**
	 * 自己配置
	 * @param filePath 以逗号分隔的浏览器名称文件
	 */
	public static void addFromFile(String filePath)
	{
		try
		{
			File f = new File(filePath);
			if(!f.exists())
				return;
			
			// The whole file is one comma-separated list, e.g. "firefox, chromium" yields the
			// trimmed tokens firefox and chromium.
			StringTokenizer names = new StringTokenizer(new String(ByteFileUtil.getDataFromFile(f.getAbsolutePath(), 0)), ",");
			while(names.hasMoreTokens())
			{
				addUnixBrowser(names.nextToken().trim());
			}
		}catch(Exception e)
		{
		}
		return;
	}
	
	public static String getTag()
	{
		return "PET209";
	}
}
