/*
 * Holds process-wide static resources for the tool: Swing icons loaded by relative path from the
 * resources directory, message formatting over the shared messages bundle, and settings such as
 * the OS flag, the listen port and logging levels. Icons with an initializer are created when the
 * class loads; the rest stay null until initChartIcons, initLightIcons or initAnalysisIcons runs,
 * and those methods overlap and overwrite some of the same fields. checkAddress and getAddressList
 * fill MacInfo.nics through the same fallback chain and format each address as two-digit lowercase
 * hex bytes, each followed by a dash. messages must be assigned before any getMessage overload is
 * called.
 */
package telleRa;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class ResourceLoader {
	public static boolean isWindows = true;
	public static boolean debugFlag = false;
	/**
	 * ImageIcon resolves these paths against the process working directory; a missing file gives
	 * an icon with no image rather than an exception, so a wrong launch directory shows blank
	 * icons instead of failing.
	 */
	public static ImageIcon
			toolIcon = new ImageIcon("resources/tool.png"),
			analysisIcon, chartIcon, avePointsIcon, taskIcon, ipIcon, logIcon, sslIcon, dnsAltIcon, dbIcon,
			mediaIcon, scripterIcon, calculatorIcon = new ImageIcon("resources/calculator.png"), greenIcon, redIcon,
			rightIcon, toLeftIcon, toRightIcon,
			summaryIcon, htmlIcon, preferencesIcon,
			helpIcon = new ImageIcon("resources/help.png"),
			cutIcon = new ImageIcon("resources/cut.gif"), pauseIcon = new ImageIcon("resources/pause.png"),
			stopIcon = new ImageIcon("resources/stop.png"), startIcon = new ImageIcon("resources/start.png"),
			errorIcon = new ImageIcon("resources/error.png"),
			newIcon = new ImageIcon("resources/new.gif"), thresholdIcon,
			openIcon = new ImageIcon("resources/open.gif"),
			saveIcon = new ImageIcon("resources/save.gif"),
			saveAsIcon = new ImageIcon("resources/saveas.gif"),
			dnsIcon = new ImageIcon("resources/dns.png"),
			closeIcon = new ImageIcon("resources/close.gif"),
			openAltIcon = new ImageIcon("resources/open.gif"),
			deleteIcon = new ImageIcon("resources/delete.gif"), pasteIcon,
			copyIcon = new ImageIcon("resources/copy.gif"),
			replaceIcon = new ImageIcon("resources/replace.png"), settingIcon = new ImageIcon("resources/setting.png"),
			addIcon = new ImageIcon("resources/add.png"), cancelAltIcon = new ImageIcon("resources/cancel.png"),
			barIcon = new ImageIcon("resources/bar.png"), upIcon = new ImageIcon("resources/up.gif"),
			downIcon = new ImageIcon("resources/down.gif"), exportIcon = new ImageIcon("resources/export.png"),
			connectIcon, disconnectIcon, openGifIcon, parentIcon, agentIcon, monitorIcon, jvmIcon,
			getIcon = new ImageIcon("resources/get.png"), postIcon = new ImageIcon("resources/post.png"),
			elseIcon = new ImageIcon("resources/else.png"), refreshIcon, splitIcon, quickStopIcon, debugIcon,
			switchIcon, calendarIcon, webInfoIcon, messageIcon, startTransactionIcon = new ImageIcon("resources/startTransaction.png"),
			endTransactionIcon = new ImageIcon("resources/endTransaction.png");

	/**
	 * The loads can run at any time after class loading, and running it again simply replaces each
	 * field with a fresh icon from the same file.
	 */
	public static void initChartIcons() {
		chartIcon = new ImageIcon("resources/chart.png");
		avePointsIcon = new ImageIcon("resources/avePoints.png");
		// This replaces the dns.png icon that dnsIcon got at class load with dnsSetting.png, while
		// dns.png now goes into dnsAltIcon.
		dnsIcon = new ImageIcon("resources/dnsSetting.png");
		taskIcon = new ImageIcon("resources/task.png");
		ipIcon = new ImageIcon("resources/ip.png");
		logIcon = new ImageIcon("resources/log.png");
		sslIcon = new ImageIcon("resources/ssl.png");
		connectIcon = new ImageIcon("resources/connect.png");
		disconnectIcon = new ImageIcon("resources/disconnect.png");
		openGifIcon = new ImageIcon("resources/open.gif");
		parentIcon = new ImageIcon("resources/parent.png");
		agentIcon = new ImageIcon("resources/agent.png");
		monitorIcon = new ImageIcon("resources/monitor.png");
		jvmIcon = new ImageIcon("resources/jvm.png");
		dnsAltIcon = new ImageIcon("resources/dns.png");
		dbIcon = new ImageIcon("resources/db.png");
		mediaIcon = new ImageIcon("resources/media.png");
		scripterIcon = new ImageIcon("resources/scripter.png");
		analysisIcon = new ImageIcon("resources/analysis.png");
		thresholdIcon = new ImageIcon("resources/threshold.png");
		quickStopIcon = new ImageIcon("resources/quickstop.png");
		debugIcon = new ImageIcon("resources/debug.png");
		splitIcon = new ImageIcon("resources/split.png");
		pasteIcon = new ImageIcon("resources/paste.gif");
		refreshIcon = new ImageIcon("resources/refresh.png");
		greenIcon = new ImageIcon("resources/green.png");
		redIcon = new ImageIcon("resources/red.png");
		rightIcon = new ImageIcon("resources/right.png");
		toLeftIcon = new ImageIcon("resources/toLeft.png");
		toRightIcon = new ImageIcon("resources/toRight.png");
		switchIcon = new ImageIcon("resources/switch.png");
		calendarIcon = new ImageIcon("resources/calendar.png");
		webInfoIcon = new ImageIcon("resources/webInfo.png");
		messageIcon = new ImageIcon("resources/message.png");
		summaryIcon = new ImageIcon("resources/summary.png");
		preferencesIcon = new ImageIcon("resources/preferences.gif");
		htmlIcon = new ImageIcon("resources/html.png"); 
		// encodedKey stays null until this method runs; it receives the first 800 characters of
		// encodedData, and substring would throw StringIndexOutOfBoundsException if encodedData
		// were shorter.
		encodedKey = encodedData.substring(0, 800);
	}

	/**
	 * Fills the icon fields declared near the end of the class; thinkTimeAltIcon and thinkTimeIcon
	 * both load thinktime.png, and the transaction and paste icons are reloaded from the same
	 * files they already use.
	 */
	public static void initLightIcons() {
		lightIcon = new ImageIcon("resources/light.png");
		lightOffIcon = new ImageIcon("resources/light_off.png");
		cancelIcon = new ImageIcon("resources/cancel.png");
		thinkTimeAltIcon = new ImageIcon("resources/thinktime.png");
		nextClickIcon = new ImageIcon("resources/nextClick.png");
		replaceParaIcon = new ImageIcon("resources/replacePara.png");
		addHeaderIcon = new ImageIcon("resources/addheader.png");
		deleteHeaderIcon = new ImageIcon("resources/deleteHeader.png");
		listIcon = new ImageIcon("resources/list.png");
		recorderIcon = new ImageIcon("resources/recoder.png");
		endIcon = new ImageIcon("resources/end.png");
		thinkTimeIcon = new ImageIcon("resources/thinktime.png");
		startTransactionIcon = new ImageIcon("resources/startTransaction.png");
		endTransactionIcon = new ImageIcon("resources/endTransaction.png");
		pasteIcon = new ImageIcon("resources/paste.gif");
		insertPreviousIcon = new ImageIcon("resources/insert_previous.png");
		insertNextIcon = new ImageIcon("resources/insert_next.png");
		insertChildIcon = new ImageIcon("resources/insert_child.png");
		expandIcon = new ImageIcon("resources/expand.gif");
		collapseIcon = new ImageIcon("resources/collapse.gif");
		findIcon = new ImageIcon("resources/find.png");
		insertIcon = new ImageIcon("resources/insert.gif");
		messageAltIcon = new ImageIcon("resources/message.png");
		requestIcon = new ImageIcon("resources/request.png");
		responseIcon = new ImageIcon("resources/response.png");
	}

	/**
	 * Shares chart, html, threshold, log, summary, red, green, open and webInfo icons with
	 * initChartIcons, so calling both only reloads those fields; cross, merge, filter, zoom,
	 * compare and all icons are set only here.
	 */
	public static void initAnalysisIcons() {
		chartIcon = new ImageIcon("resources/chart.png");
		crossIcon = new ImageIcon("resources/cross.png");
		htmlIcon = new ImageIcon("resources/html.png");
		mergeIcon = new ImageIcon("resources/merge.png");
		thresholdIcon = new ImageIcon("resources/threshold.png");
		filterIcon = new ImageIcon("resources/filter.png");
		zoomIcon = new ImageIcon("resources/zoom.png");
		compareIcon = new ImageIcon("resources/compare.png");
		logIcon = new ImageIcon("resources/log.png");
		summaryIcon = new ImageIcon("resources/summary.png");
		allIcon = new ImageIcon("resources/all.png");
		redIcon = new ImageIcon("resources/red.png");
		openGifIcon = new ImageIcon("resources/open.gif");
		greenIcon = new ImageIcon("resources/green.png");
		webInfoIcon = new ImageIcon("resources/webInfo.png");
	}

	static {
		initPrintFlag();
		// The lowercased os.name is searched for "window", so a value such as "Windows 10" keeps
		// isWindows true and "Linux" sets it false.
		if (System.getProperty("os.name").toLowerCase().indexOf("window") < 0)
			isWindows = false;

		// 1909 stays the port when the override file is missing, empty, or cannot be read or
		// parsed.
		port = 1909;
		File xFile = new File("workspace/conf/onlyport");
		if (xFile.exists() && xFile.length() > 0L) {
			try {
				// The result of IllllIlIIIllIIIl._$5 for the file's absolute path becomes a
				// String, is trimmed and parsed as a decimal int; any exception, including a
				// non-numeric value, is swallowed and leaves port at 1909.
				port = Integer.valueOf(new String(IllllIlIIIllIIIl._$5(xFile.getAbsolutePath())).trim()).intValue();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each overload looks up the pattern by key and fills {0}, {1}, {2} in order; with the pattern
	 * "Step {0} of {1}", index 3 and max 10 give "Step 3 of 10". Integer arguments pass through
	 * MessageFormat's number format, so 1234 can appear as "1,234", and an unknown key throws
	 * MissingResourceException.
	 */
	public static String getMessage(String key, int index, int max, int rate) {
		return MessageFormat.format(messages.getString(key),
				new Object[] { new Integer(index), new Integer(max), new Integer(rate) });
	}

	public static String getMessage(String key, int index, int max) {
		return MessageFormat.format(messages.getString(key), new Object[] { new Integer(index), new Integer(max) });
	}

	public static String getMessage(String key, int index) {
		return MessageFormat.format(messages.getString(key), new Object[] { new Integer(index) });
	}

	/**
	 * The String overloads wrap each argument with new String, so a null argument throws
	 * NullPointerException before formatting.
	 */
	public static String getMessage(String key, String index) {
		return MessageFormat.format(messages.getString(key), new Object[] { new String(index) });
	}

	public static String getMessage(String key, String index, String max) {
		return MessageFormat.format(messages.getString(key), new Object[] { new String(index), new String(max) });
	}

	public static String getMessage(String key, String index, String max, String rate) {
		return MessageFormat.format(messages.getString(key),
				new Object[] { new String(index), new String(max), new String(rate) });
	}

	public static String codePage = "932";
	public static String dataTag = "dt", encodedKey;
	/**
	 * Read only by initChartIcons, which copies its first 800 characters into encodedKey.
	 */
	public static final String encodedData =
		"VTdyC5pxDEJwIXN5D6coLOcWo009gChocfwiLK4R5CE9lqBOZpX9/1aXh1jv3h0iU3F/VVvZlVdakMMtAtlqa9de81KOSU7gHWSE3odp2olD6FI1OeQNtF6yYYEQI6qgel2lBns7aQOxkq9jCxVdaZ3eZpvaCSWy/MLajlmJwbn61q76a5EQuKPyE8uj3ROP43f+Yv2bhK+zZV1Y0XaJgTqAIqiKipBoYrOC1cdqham17WGRsTYERWi1bMJFl5wMFObSEGP4ueSkdKzZxNaAAauj3k7hpcxif9j0Rwzp1SekMPDeozo5H6OBMoJZ/KsSKNO3WFaBzIxnE+hoDFTOkOPpm4kWYGBi4KN1EHlGlGSEMoDXHk2pDhnUAcpdVobKVAR7VnvMgP/ybBkgacRk4jdQLiu4oBfxa0BTNDYSmRrynw6UUaieElqbkyFwErDa3leoIpVAZ3IQxC4phIo6L789gZsbODnQDNBF2zEflC6G8UI4Xm4P64FLfgP+jO0gIrq27c+aAoSgLO7kc4N+KhAGZE+3gonP8aOzfM0i1tqXnM/ik/Ibk3Xlg160810x89004TgHiZxl9PVafSw4McX2i0Mzy8QDQXg8FdM9usdfLuuoL6hZJqcTOHqZThNKVQUO8EtIdQGBUgeuxdykiUC711GP/XBr6vDh8Nl37FpmmCh4pVNMC3juLIouBat70I3gEUqJA2YmS0Rg84z9WGtNBgJQ7EbE1wzTPRdZGWbcO/Ec/fzLz6MsRCYQNlAVp6ZE7HDf7lVqCTnU5NRktAlKe9i86Ks5KiDLtC3y0IWxTTHlUPKRBmCRaJ2GF4gLqflwGRdADfX/+8s82qmBuXtNtr6+mF4v18k7v9vvhrd7uhtkydZQ0YRG1mkOQymSO5lfekXV1vn6qqM9pR1+w7zUJRFo0727oRPqEPLU++U=";

	public static boolean debugPrint = false;
	/**
	 * port has no initializer here, so the value chosen by the static block is kept; portMode
	 * starts at 1.
	 */
	public static int portMode = 1, port;

	/**
	 * Checks the local hardware addresses against the configured ones.
	 *
	 * @return true if none are configured or one of them matches
	 */
	public static boolean checkAddress() {
		// An empty configured list means no address restriction, so the method returns true
		// without loading anything.
		if (IIIlIll1IIllIlll._$7.length() == 0)
			return true;
		// Failures from loadNative, including Error subclasses such as UnsatisfiedLinkError, are
		// logged and not rethrown, so the fallback sources below still get a chance.
		try {
			MacInfo.loadNative();
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(getModuleId(), "", e);
		} catch (Error e) {
			lllllIlIIIllIIIl._$1(getModuleId(), e.getMessage(), e);
		}

		// MacInfo.nics is tried from the native load, then refreshFromJar, then collectMacs; if
		// all three leave it null no address can match and the result is false.
		if (MacInfo.nics == null) {
			MacInfo.refreshFromJar();

			if (MacInfo.nics == null) {
				try {
					MacInfo.collectMacs();
				} catch (Exception e) {
					lllllIlIIIllIIIl._$1(getModuleId(), "", e);
				}

				if (MacInfo.nics == null)
					return false;
			}
		}

		// The configured list may be separated by semicolons, spaces or commas; each token is
		// lowercased because toHexString produces lowercase hex.
		StringTokenizer st = new StringTokenizer(IIIlIll1IIllIlll._$7, "; ,");
		String caddr;
		while (st.hasMoreElements()) {
			caddr = st.nextToken().toLowerCase();

			for (int xi = 0; xi < MacInfo.nics.length; xi++) {
				StringBuilder sb = new StringBuilder(20);
				byte[] address = MacInfo.nics[xi].bytes;
				for (byte b : address) {
					// Masking with 0xFF makes the byte unsigned and the "00" prefix pads to two
					// digits: byte -1 gives "ff", byte 10 gives "0a", so an address reads like
					// "00-1a-2b-3c-4d-5e-" with a trailing dash.
					String s = Integer.toHexString(b & 0xFF);
					s = "00".substring(0, 2 - s.length()) + s;
					sb.append(s + "-");
				}
				if (debugPrint) {
					lllllIlIIIllIIIl._$4(getModuleId(), caddr + "," + sb);
				}

				// This is a substring test, so a configured "00-1a-2b-3c-4d-5e" matches
				// "00-1a-2b-3c-4d-5e-", and a shorter token such as "2b-3c" matches any address
				// containing it.
				if (sb.indexOf(caddr) >= 0)
					return true;
			}
		}

		// Reached only when no token matched any address; IIIlIll1IIllIlll._$4 is set to 0.0
		// before returning false.
		if (IIIlIll1IIllIlll._$7.length() > 0) {
			IIIlIll1IIllIlll._$4 = 0.0D;
		}
		return false;
	}

	/**
	 * Both spellings are checked because file names can be case-sensitive; any exception leaves
	 * debugPrint unchanged.
	 */
	public static void initPrintFlag() {
		try {
			debugPrint = new File("workspace/printInfo").exists()
					|| new File("workspace/printinfo").exists();
		} catch (Exception e) {
		}
	}

	/**
	 * Lists the local hardware addresses, one per line.
	 */
	public static String getAddressList() {
		// Unlike checkAddress, the native load is tried only when nics is still null, and only
		// Exception and UnsatisfiedLinkError are caught, so other Error types propagate to the
		// caller.
		if (MacInfo.nics == null) {
			try {
				MacInfo.loadNative();
			} catch (Exception e) {
				lllllIlIIIllIIIl._$1(getModuleId(), "", e);
			} catch (UnsatisfiedLinkError e) {
				lllllIlIIIllIIIl._$4(getModuleId(), e.getMessage());
			}
		}
		if (MacInfo.nics == null) {
			MacInfo.refreshFromJar();
			if (MacInfo.nics == null) {
				try {
					MacInfo.collectMacs();
				} catch (Exception e) {
					lllllIlIIIllIIIl._$1(getModuleId(), "", e);
				}

				// An empty string means no address source produced any result.
				if (MacInfo.nics == null)
					return "";
			}
		}

		StringBuilder ret = new StringBuilder(40);

		// Each address becomes one CRLF-terminated line in the same dashed format, so two
		// interfaces give "00-1a-2b-3c-4d-5e-\r\n" followed by the second address and another
		// "\r\n".
		for (int xi = 0; xi < MacInfo.nics.length; xi++) {
			StringBuilder sb = new StringBuilder(20);
			byte[] address = MacInfo.nics[xi].bytes;
			for (byte b : address) {
				String s = Integer.toHexString(b & 0xFF);
				s = "00".substring(0, 2 - s.length()) + s;
				sb.append(s + "-");
			}
			ret.append(sb);
			ret.append("\r\n");
		}
		if (debugPrint) {
			lllllIlIIIllIIIl._$4(getModuleId(), ret.toString());
		}

		return ret.toString();
	}

	public static String getModuleId() {
		return "PET298";
	}

	public static int threadCount = 1, retryCount = 1;

	public static ImageIcon lightIcon, lightOffIcon, cancelIcon, thinkTimeAltIcon;

	public static ImageIcon nextClickIcon;

	public static ImageIcon replaceParaIcon;

	public static ImageIcon addHeaderIcon;

	public static ImageIcon deleteHeaderIcon;

	public static ImageIcon listIcon;

	public static ImageIcon recorderIcon;

	public static ImageIcon endIcon;

	public static ImageIcon thinkTimeIcon;
	public static ImageIcon insertChildIcon, insertNextIcon, insertPreviousIcon, expandIcon, collapseIcon, findIcon,
			insertIcon, messageAltIcon, requestIcon, responseIcon, reservedIcon53,
			reservedIcon52, reservedIcon51;

	public static ImageIcon crossIcon, mergeIcon, filterIcon, zoomIcon, compareIcon, allIcon;

	public static ImageIcon lightSettingIcon;

	/**
	 * No assignment appears in this class, so it must be set elsewhere before any getMessage call,
	 * which otherwise throws NullPointerException.
	 */
	public static ResourceBundle messages;

	public static String logLevel = "2", logFormat = "2";
}
