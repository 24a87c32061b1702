/*
 * Holds process-wide static UI resources: image icons loaded from paths under "resources/", a
 * shared ResourceBundle for formatted messages, and a few configuration flags. Icons with
 * initializers load when the class is initialized. The others stay null until loadMonitorIcons,
 * loadRecorderIcons or loadReportIcons runs, and these loaders reassign several fields that are
 * shared between them. The two static blocks run in textual order on first use: the first sets the
 * platform flag and default numbers, and the second reads a debug flag and a port value from files
 * under "workspace". checkAddress and getAddressList use the same fallback chain to fill
 * MacInfo.nics, then render each address as lowercase hex bytes, each byte followed by a dash.
 */
package telleRa;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class Resources {

	/**
	 * Starts true and is cleared by the first static block when the OS name does not contain
	 * "window".
	 */
	public static boolean isWindows = true;
	public static boolean unusedFlag108 = false;
	
	/**
	 * The path is resolved against the working directory. A missing file does not throw; the icon
	 * reports a load error instead, so a wrong path only shows up as a blank icon.
	 */
	public static ImageIcon toolIcon = new ImageIcon("resources/tool.png");
	/**
	 * Fields declared without an initializer, like this one, stay null until one of the load
	 * methods assigns them.
	 */
	public static ImageIcon analysisIcon;
	public static ImageIcon helpIcon = new ImageIcon("resources/help.png");	
	public static ImageIcon taskIcon;
	public static ImageIcon connectIcon;
	public static ImageIcon disconnectIcon;
	public static ImageIcon errorIcon = new ImageIcon("resources/error.png");
	public static ImageIcon openIcon3;
	
	public static ImageIcon cutIcon = new ImageIcon("resources/cut.gif");
	
	public static ImageIcon pauseIcon = new ImageIcon("resources/pause.png");
	public static ImageIcon stopIcon = new ImageIcon("resources/stop.png");
	public static ImageIcon startIcon = new ImageIcon("resources/start.png");
	public static ImageIcon newIcon = new ImageIcon("resources/new.gif");
	public static ImageIcon openIcon = new ImageIcon("resources/open.gif");
	public static ImageIcon saveIcon = new ImageIcon("resources/save.gif");
	public static ImageIcon saveAsIcon = new ImageIcon("resources/saveas.gif");
	/**
	 * Set to dns.png here, but loadMonitorIcons replaces it with dnsSetting.png.
	 */
	public static ImageIcon dnsIcon = new ImageIcon("resources/dns.png");
	public static ImageIcon closeIcon = new ImageIcon("resources/close.gif");
	public static ImageIcon openIcon2 = new ImageIcon("resources/open.gif");
	public static ImageIcon deleteIcon = new ImageIcon("resources/delete.gif");
	public static ImageIcon calculatorIcon = new ImageIcon("resources/calculator.png");
	public static ImageIcon copyIcon = new ImageIcon("resources/copy.gif");
	
	public static ImageIcon replaceIcon = new ImageIcon("resources/replace.png");
	
	public static ImageIcon settingIcon = new ImageIcon("resources/setting.png");
	public static ImageIcon addIcon = new ImageIcon("resources/add.png");
	public static ImageIcon cancelIcon2 = new ImageIcon("resources/cancel.png");
	public static ImageIcon barIcon = new ImageIcon("resources/bar.png");
	public static ImageIcon upIcon = new ImageIcon("resources/up.gif");
	public static ImageIcon downIcon = new ImageIcon("resources/down.gif");
	public static ImageIcon exportIcon = new ImageIcon("resources/export.png");
	public static ImageIcon getIcon = new ImageIcon("resources/get.png");
	public static ImageIcon postIcon = new ImageIcon("resources/post.png");
	public static ImageIcon elseIcon = new ImageIcon("resources/else.png");
	public static ImageIcon startTransactionIcon = new ImageIcon("resources/startTransaction.png");
	public static ImageIcon endTransactionIcon = new ImageIcon("resources/endTransaction.png");
	public static ImageIcon jvmIcon = new ImageIcon("resources/jvm.png");
	public static ImageIcon dnsIcon2 = new ImageIcon("resources/dns.png");
	public static ImageIcon dbIcon = new ImageIcon("resources/db.png");
	public static ImageIcon stopButtonIcon;
	public static ImageIcon thinkTimeIcon2;
	public static ImageIcon nextClickIcon;
	
	static {
		// The OS name is lowercased before the search, so "Windows" matches at index 0 and keeps
		// the flag true, while "Linux" gives -1 and clears it.
		if (System.getProperty("os.name").toLowerCase().indexOf("window") < 0) {
			isWindows = false;
		}
		// These fields are declared further down without initializers, so the values set here
		// stand. unusedInt8 can still be overwritten by the second static block, which runs later.
		languageIndex = 0;
		unusedInt8 = 1909;
		ratio = 0.0D;
		unusedDouble6 = 0.0D;
		unusedDouble5 = 0.0D;
		unusedInt4 = 1;
		unusedInt3 = 1;
		unusedString2 = "2";
		unusedString1 = "2";
	}
		
	public static ImageIcon replaceParaIcon;
	public static ImageIcon addHeaderIcon;
	public static ImageIcon deleteHeaderIcon;
	public static ImageIcon listIcon;
	public static ImageIcon recorderIcon;
	public static ImageIcon endIcon;
	public static ImageIcon thinkTimeIcon;
	public static ImageIcon lightIcon;
	public static ImageIcon lightOffIcon;
	public static ImageIcon cancelIcon;
	
	public static ImageIcon unusedIcon56;
	
	public static ImageIcon unusedIcon55;
		
	public static ImageIcon unusedIcon54;
	
	public static ImageIcon greenIcon;
	public static ImageIcon redIcon;
	public static ImageIcon rightIcon;
	public static ImageIcon toLeftIcon;
	public static ImageIcon toRightIcon;
	public static ImageIcon switchIcon;
	public static ImageIcon calendarIcon;
	public static ImageIcon webInfoIcon;
	public static ImageIcon debugIcon;
	public static ImageIcon splitIcon;
	public static ImageIcon pasteIcon;
	public static ImageIcon refreshIcon;
	public static ImageIcon quickStopIcon;
	public static ImageIcon thresholdIcon;
	public static ImageIcon scripterIcon;
	public static ImageIcon mediaIcon;
	public static ImageIcon monitorIcon;
	public static ImageIcon agentIcon;
	
	public static ImageIcon sslIcon;
	public static ImageIcon logIcon;
	public static ImageIcon ipIcon;
	public static ImageIcon avePointsIcon;
	public static ImageIcon chartIcon;
	public static ImageIcon requestIcon;
	public static ImageIcon responseIcon;
	public static ImageIcon parentIcon;
	public static ImageIcon messageIcon2;
	public static ImageIcon insertIcon;
	public static ImageIcon expandIcon;
	public static ImageIcon collapseIcon;
	public static ImageIcon findIcon;
	public static ImageIcon insertChildIcon;
	public static ImageIcon insertNextIcon;
	public static ImageIcon insertPreviousIcon;
	public static ImageIcon messageIcon;
	public static ImageIcon allIcon;
	public static ImageIcon summaryIcon;
	public static ImageIcon htmlIcon;
	
	public static ImageIcon crossIcon;
	public static ImageIcon compareIcon;
	public static ImageIcon zoomIcon;
	public static ImageIcon filterIcon;
	
	public static ImageIcon mergeIcon;
	
	/**
	 * Not assigned in this class; it must be set before any message call or ThresholdTableModel
	 * construction, or those calls hit a null reference.
	 */
	public static ResourceBundle bundle;
		
	public static int languageIndex;
	
	public static int unusedInt8;
	
	public static double ratio;
	
	public static double unusedDouble6;
	
	public static double unusedDouble5;
	
	public static int unusedInt4;
	
	public static int unusedInt3;
	
	public static String unusedString2;

	public static String unusedString1;

	/**
	 * Builds new ImageIcon instances on every call, so calling it again replaces the icon objects
	 * rather than reusing them.
	 */
	public static void loadMonitorIcons(){
		chartIcon = new ImageIcon("resources/chart.png");
		avePointsIcon = new ImageIcon("resources/avePoints.png");
		dnsIcon = new ImageIcon("resources/dnsSetting.png");
		taskIcon = new ImageIcon("resources/task.png");
		ipIcon = new ImageIcon("resources/ip.png");
		logIcon = new ImageIcon("resources/log.png");
		sslIcon = new ImageIcon("resources/ssl.png");
		
		connectIcon = new ImageIcon("resources/connect.png");
		disconnectIcon = new ImageIcon("resources/disconnect.png");

		openIcon3 = new ImageIcon("resources/open.gif");
		parentIcon = new ImageIcon("resources/parent.png");
		agentIcon = new ImageIcon("resources/agent.png");
		monitorIcon = new ImageIcon("resources/monitor.png");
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
		messageIcon2 = new ImageIcon("resources/message.png");
		summaryIcon = new ImageIcon("resources/summary.png");
	}
	/**
	 * Also reassigns startTransactionIcon and endTransactionIcon, which were already loaded at
	 * declaration, and pasteIcon, which loadMonitorIcons sets too. thinkTimeIcon2 and
	 * thinkTimeIcon both load thinktime.png.
	 */
	public static void loadRecorderIcons(){
		lightIcon = new ImageIcon("resources/light.png");
		lightOffIcon = new ImageIcon("resources/light_off.png");
		cancelIcon = new ImageIcon("resources/cancel.png");
		thinkTimeIcon2 = new ImageIcon("resources/thinktime.png");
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
		insertNextIcon= new ImageIcon("resources/insert_next.png");
		insertChildIcon = new ImageIcon("resources/insert_child.png");
		expandIcon = new ImageIcon("resources/expand.gif");
		collapseIcon = new ImageIcon("resources/collapse.gif");
		findIcon = new ImageIcon("resources/find.png");
		insertIcon = new ImageIcon("resources/insert.gif");
		messageIcon = new ImageIcon("resources/message.png");
		
		requestIcon = new ImageIcon("resources/request.png");
		responseIcon = new ImageIcon("resources/response.png");
	}
	/**
	 * Shares chartIcon, thresholdIcon, logIcon, summaryIcon, redIcon, greenIcon, openIcon3 and
	 * webInfoIcon with loadMonitorIcons. Both methods load these from the same paths, so the call
	 * order does not change which image ends up in the field.
	 */
	public static void loadReportIcons(){
			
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
		exportIcon = new ImageIcon("resources/export.png");
		
		redIcon = new ImageIcon("resources/red.png");
		openIcon3 = new ImageIcon("resources/open.gif");
		greenIcon = new ImageIcon("resources/green.png");
		webInfoIcon = new ImageIcon("resources/webInfo.png");
	}

	/**
	 * Looks the pattern up by key and fills {0}, {1} and {2}. MessageFormat formats the numbers
	 * with the locale's grouping, so a pattern "Row {0} of {1} in {2}" with 3, 10 and 12000 gives
	 * "Row 3 of 10 in 12,000" in an English locale. An unknown key throws
	 * MissingResourceException.
	 */
	public static String message(String paramString, int paramInt1, int paramInt2, int paramInt3) {
		Object[] arrayOfObject = new Object[3];
		arrayOfObject[0] = new Integer(paramInt1);
		arrayOfObject[1] = new Integer(paramInt2);
		arrayOfObject[2] = new Integer(paramInt3);
		return MessageFormat.format(bundle.getString(paramString), arrayOfObject);
	}
	public static String message(String paramString, int paramInt1, int paramInt2) {
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = new Integer(paramInt1);
		arrayOfObject[1] = new Integer(paramInt2);
		return MessageFormat.format(bundle.getString(paramString), arrayOfObject);
	}
	public static String message(String paramString, int paramInt){
		Object[] arrayOfObject = new Object[1];
		arrayOfObject[0] = new Integer(paramInt);
		return MessageFormat.format(bundle.getString(paramString), arrayOfObject);
	}

	/**
	 * The string argument is inserted as it is; a null argument makes new String throw. Single
	 * quotes inside the bundle pattern act as MessageFormat escapes.
	 */
	public static String message(String paramString1, String paramString2){
		Object[] arrayOfObject = new Object[1];
		arrayOfObject[0] = new String(paramString2);
		return MessageFormat.format(bundle.getString(paramString1), arrayOfObject);
	}
	
	public static String message(String paramString1, String paramString2, String paramString3)  {
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = new String(paramString2);
		arrayOfObject[1] = new String(paramString3);
		return MessageFormat.format(bundle.getString(paramString1), arrayOfObject);
	}
	public static String message(String paramString1, String paramString2, String paramString3, String paramString4) {
		Object[] arrayOfObject = new Object[3];
		arrayOfObject[0] = new String(paramString2);
		arrayOfObject[1] = new String(paramString3);
		arrayOfObject[2] = new String(paramString4);
		return MessageFormat.format(bundle.getString(paramString1), arrayOfObject);
	}
	/**
	 * Sets ratio to 10.1 and returns true whatever the builder contains.
	 */
	public static boolean initRatio(StringBuilder paramStringBuilder) {
		ratio = 10.1D;
		return true;
	}
	public static String version(){
		return "PET249";
	}

	// Build B (part 001) uses this class too: what its ResourceLoader held beyond the above.

	public static boolean debugPrint = false;
	public static String codePage = "932";
	/**
	 * encodedKey stays null until initChartIcons runs.
	 */
	public static String dataTag = "dt", encodedKey;
	/**
	 * Read only through initChartIcons, which keeps its first 800 characters.
	 */
	public static final String encodedData =
		"VTdyC5pxDEJwIXN5D6coLOcWo009gChocfwiLK4R5CE9lqBOZpX9/1aXh1jv3h0iU3F/VVvZlVdakMMtAtlqa9de81KOSU7gHWSE3odp2olD6FI1OeQNtF6yYYEQI6qgel2lBns7aQOxkq9jCxVdaZ3eZpvaCSWy/MLajlmJwbn61q76a5EQuKPyE8uj3ROP43f+Yv2bhK+zZV1Y0XaJgTqAIqiKipBoYrOC1cdqham17WGRsTYERWi1bMJFl5wMFObSEGP4ueSkdKzZxNaAAauj3k7hpcxif9j0Rwzp1SekMPDeozo5H6OBMoJZ/KsSKNO3WFaBzIxnE+hoDFTOkOPpm4kWYGBi4KN1EHlGlGSEMoDXHk2pDhnUAcpdVobKVAR7VnvMgP/ybBkgacRk4jdQLiu4oBfxa0BTNDYSmRrynw6UUaieElqbkyFwErDa3leoIpVAZ3IQxC4phIo6L789gZsbODnQDNBF2zEflC6G8UI4Xm4P64FLfgP+jO0gIrq27c+aAoSgLO7kc4N+KhAGZE+3gonP8aOzfM0i1tqXnM/ik/Ibk3Xlg160810x89004TgHiZxl9PVafSw4McX2i0Mzy8QDQXg8FdM9usdfLuuoL6hZJqcTOHqZThNKVQUO8EtIdQGBUgeuxdykiUC711GP/XBr6vDh8Nl37FpmmCh4pVNMC3juLIouBat70I3gEUqJA2YmS0Rg84z9WGtNBgJQ7EbE1wzTPRdZGWbcO/Ec/fzLz6MsRCYQNlAVp6ZE7HDf7lVqCTnU5NRktAlKe9i86Ks5KiDLtC3y0IWxTTHlUPKRBmCRaJ2GF4gLqflwGRdADfX/+8s82qmBuXtNtr6+mF4v18k7v9vvhrd7uhtkydZQ0YRG1mkOQymSO5lfekXV1vn6qqM9pR1+w7zUJRFo0727oRPqEPLU++U=";

	static {
		// Runs first so that debugPrint is already set before anything else in class
		// initialization can log.
		initPrintFlag();
		// If the file exists and is non-empty, its trimmed text is parsed as an integer into
		// unusedInt8. A read or parse failure is swallowed and leaves the 1909 set by the first
		// static block.
		File xFile = new File("workspace/conf/onlyport");
		if (xFile.exists() && xFile.length() > 0L) {
			try {
				unusedInt8 = Integer.valueOf(new String(ByteFileUtil.readFile(xFile.getAbsolutePath())).trim()).intValue();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The controller's icons (loadMonitorIcons) and the key kept in encodedKey, the first 800
	 * characters of encodedData, which stays null until this runs.
	 */
	public static void initChartIcons() {
		loadMonitorIcons();
		encodedKey = encodedData.substring(0, 800);
	}

	/**
	 * Checks the local hardware addresses against the configured ones.
	 *
	 * @return true if none are configured or one of them matches
	 */
	public static boolean checkAddress() {
		// An empty list passes at once, before any attempt to load native code.
		if (LicenseFlags.addresses.length() == 0)
			return true;
		try {
			// Any Exception or Error thrown here, such as a failed native library link, is logged
			// and swallowed so that the fallbacks below can still run.
			MacInfo.loadNative();
		} catch (Exception e) {
			AnalysisLog.error(getModuleId(), "", e);
		} catch (Error e) {
			AnalysisLog.error(getModuleId(), e.getMessage());
		}

		// Each source is tried only while nics is still null, in the order loadNative, refreshFromJar, collectMacs. If none
		// of them fills it, the check fails.
		if (MacInfo.nics == null) {
			MacInfo.refreshFromJar();

			if (MacInfo.nics == null) {
				try {
					MacInfo.collectMacs();
				} catch (Exception e) {
					AnalysisLog.error(getModuleId(), "", e);
				}

				if (MacInfo.nics == null)
					return false;
			}
		}

		// Splits on semicolons, spaces and commas. For example, "00-1A-2B-3C-4D-5E;
		// aa-bb-cc-dd-ee-ff" gives two tokens, and each is lowercased to match the hex rendering.
		StringTokenizer st = new StringTokenizer(LicenseFlags.addresses, "; ,");
		String caddr;
		while (st.hasMoreElements()) {
			caddr = st.nextToken().toLowerCase();

			for (int xi = 0; xi < MacInfo.nics.length; xi++) {
				StringBuilder sb = new StringBuilder(20);
				byte[] address = MacInfo.nics[xi].bytes;
				for (byte b : address) {
					String s = Integer.toHexString(b & 0xFF);
					// Left-pads to two digits. A byte 0x0A gives "a", and "00".substring(0, 1)
					// adds "0", giving "0a". Two-digit values take substring(0, 0), which adds
					// nothing.
					s = "00".substring(0, 2 - s.length()) + s;
					sb.append(s + "-");
				}
				if (debugPrint) {
					AnalysisLog.error(getModuleId(), caddr + "," + sb);
				}

				// The match is a substring test on the rendered form, which ends with a dash. The
				// bytes 00 1a 2b 3c 4d 5e render as "00-1a-2b-3c-4d-5e-", so any token contained
				// in that text matches.
				if (sb.indexOf(caddr) >= 0)
					return true;
			}
		}

		if (LicenseFlags.addresses.length() > 0) {
			// When nothing matches, the address check is reset to 0.0 before false is returned.
			LicenseFlags.addressCheck = 0.0D;
		}
		return false;
	}

	/**
	 * Either spelling of the marker file turns debug output on. An exception during the check
	 * keeps the previous value.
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
		// Unlike checkAddress, this tries native loading only when nics is still null. It catches
		// Exceptions and UnsatisfiedLinkError only, so other Errors propagate to the caller.
		if (MacInfo.nics == null) {
			try {
				MacInfo.loadNative();
			} catch (Exception e) {
				AnalysisLog.error(getModuleId(), "", e);
			} catch (UnsatisfiedLinkError e) {
				AnalysisLog.error(getModuleId(), e.getMessage());
			}
		}
		if (MacInfo.nics == null) {
			MacInfo.refreshFromJar();
			if (MacInfo.nics == null) {
				try {
					MacInfo.collectMacs();
				} catch (Exception e) {
					AnalysisLog.error(getModuleId(), "", e);
				}

				// Returns an empty string when no source fills nics.
				if (MacInfo.nics == null)
					return "";
			}
		}

		// Each interface gives one line such as "00-1a-2b-3c-4d-5e-" followed by CRLF. An empty
		// nics array gives an empty string.
		StringBuilder ret = new StringBuilder(40);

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
			AnalysisLog.error(getModuleId(), ret.toString());
		}

		return ret.toString();
	}

	/**
	 * A constant used as the module tag in every AnalysisLog call in this class.
	 */
	public static String getModuleId() {
		return "PET298";
	}
}
