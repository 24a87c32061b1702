/*
 * Keeps up to eight recent paths in a text file whose first line holds a language index and, when
 * useParentName is false, a stamp, and mirrors them into two parallel sets of menu items. The
 * constructor parses the file, loads the resource bundle for the language, then builds the menus;
 * pushRecent reorders the list on the Swing event thread and save writes the same layout back.
 * Static methods parse binary configuration records into LicenseState and Resources fields,
 * choosing between two layouts by the first byte.
 */
package telleRa;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class RecentFiles {

	public static long timestamp = 0;

	public boolean hasRecent = false;

	public ArrayList<String> recentPaths = new ArrayList<String>();

	public final int maxItems = 8;

	ActionListener listener;

	String filePath;

	public List<JMenuItem> menuItems, altMenuItems;

	boolean useParentName = false;

	public static String token1 = "1", token2 = "1";

	public RecentFiles(String filename, ActionListener listener, boolean useParentName) {

		this.filePath = filename;

		this.listener = listener;

		this.useParentName = useParentName;

		// With no data the single byte holds no line separator, so parsing is skipped and only
		// defaults are used.
		byte[] bytes = ByteFileUtil.getDataFromFile(filename, 0);
		if (bytes == null) {
			bytes = new byte[] { 1 };
		}

		String dataString = new String(bytes);
		// On Windows the first line must end with "\r\n"; elsewhere "\n" is searched, which save's
		// "\r\n" also contains, and trim drops the "\r".
		int index = dataString.indexOf(Resources.isWindows ? "\r\n" : "\n");

		if (index >= 0) {
			// First line: "<language>[,<timestamp>]"
			String firstLine = dataString.substring(0, index).trim();
			if (firstLine.length() > 0) {
				try {
					// Only the first character is the language and the stamp starts at offset 2,
					// after the comma: "3,12345" gives language 3, stamp 12345. A parse error
					// stops here and leaves earlier values.
					Resources.languageIndex = Integer.valueOf(firstLine.substring(0, 1));
					if (!useParentName) {
						timestamp = Long.valueOf(firstLine.substring(2));
					}
				} catch (Exception e) {

				}
			}

			String recents = dataString.substring(index + 1).trim();
			// Splitting on both '\r' and '\n' means blank lines never become entries.
			StringTokenizer st = new StringTokenizer(recents, "\r\n");

			int count = 0;
			while (true) {
				if (!st.hasMoreElements()) {
					break;
				}

				recentPaths.add(st.nextToken());
				count++;
				if (count == maxItems) {
					break;
				}
			}
		}
		loadLanguage();
		buildMenus();
	}

	public void loadLanguage() {
		try {
			String str = "language";
			// Indexes 1 to 8 pick a locale and bundle suffix; any other value falls back to US and
			// the base "language" bundle.
			switch (Resources.languageIndex) {
				case 1:
					Locale.setDefault(Locale.CHINA);
					str = "language_zh-CN";
					break;
				case 2:
					Locale.setDefault(Locale.JAPAN);
					str = "language_ja";
					break;
				case 3:
					Locale.setDefault(Locale.FRANCE);
					str = "language_fr";
					break;
				case 4:
					Locale.setDefault(Locale.GERMANY);
					str = "language_de";
					break;
				case 5:
					Locale.setDefault(Locale.ITALY);
					str = "language_it";
					break;
				case 6:
					Locale.setDefault(new Locale("ru", "RU"));
					str = "language_ru";
					break;
				case 7:
					Locale.setDefault(new Locale("iw", "IL"));
					str = "language_iw";
					break;
				case 8:
					Locale.setDefault(new Locale("ar", "EG"));
					str = "language_ar";
					break;
				default:
					Locale.setDefault(Locale.US);
					break;
			}
			Resources.bundle = ResourceBundle.getBundle("resources/language/controller_analysis/" + str, Locale.getDefault());

		} catch (MissingResourceException mre) {
			// If the bundle is missing, the error is reported and bundle keeps its previous value;
			// with none loaded yet the base bundle is taken.
			AnalysisLog.error(getVersion(), "", mre);
			if (Resources.bundle == null)
				Resources.bundle = ResourceBundle.getBundle("resources/language/controller_analysis/language", Locale.getDefault());
		}
	}

	public void save() {
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(String.valueOf(Resources.languageIndex).getBytes());

			if (!useParentName) {
				fos.write(",".getBytes());
				long current = (System.currentTimeMillis() / 3000000L) - 450651;
				// The larger of the computed value and the loaded stamp is written, so the stored
				// stamp never decreases.
				if (current > timestamp) {
					fos.write(String.valueOf(current).getBytes());
				} else {
					fos.write(String.valueOf(timestamp).getBytes());
				}
			}

			fos.write("\r\n".getBytes());
			for (int i = 0, size = recentPaths.size(); i < size; i++) {
				String path = recentPaths.get(i);
				if (path != null) {
					fos.write(path.getBytes());
					fos.write("\r\n".getBytes());
				}
			}
			fos.flush();
			fos.close();

		} catch (Exception ex) {
			AnalysisLog.error(getVersion(), "", ex);
		}
	}

	public void buildMenus() {
		menuItems = new LinkedList<JMenuItem>();
		altMenuItems = new LinkedList<JMenuItem>();

		// All eight items exist from the start; updateMenu hides unused slots instead of removing
		// them, and each name carries its slot index.
		for (int i = 0; i < maxItems; i++) {
			JMenuItem menuItem = new JMenuItem();
			JMenuItem altMenuItem = new JMenuItem();

			menuItem.setName(Integer.toString(i));
			altMenuItem.setName(Integer.toString(i));

			menuItem.addActionListener(listener);
			altMenuItem.addActionListener(listener);

			int mn = mnemonicFor(i);
			if (mn >= 0) {

				menuItem.setMnemonic(mn);
				altMenuItem.setMnemonic(mn);
			}

			menuItems.add(menuItem);
			altMenuItems.add(altMenuItem);

		}
		updateMenu(menuItems);
		updateMenu(altMenuItems);
	}

	public void pushRecent(final String path) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The list swap below happens under the instance lock.
				synchronized (RecentFiles.this) {
					ArrayList<String> tmpList = new ArrayList<String>();
					// Copying every entry except one equal to path moves a repeated path to the
					// front: [a,b,c] pushed with b gives [b,a,c].
					for (int i = 0; i < maxItems; i++) {
						String recentItem = getRecent(i);
						if (recentItem != null) {

							if (!path.equals(recentItem)) {
								tmpList.add(recentItem);
							}
						}
					}
					tmpList.add(0, path);

					int lastIndex = tmpList.size();
					// The list holds at most maxItems+1 entries here, so dropping one last entry
					// restores the limit.
					if (lastIndex > maxItems) {
						tmpList.remove(lastIndex - 1);
					}
					recentPaths.clear();
					recentPaths = null;
					recentPaths = tmpList;

					updateMenu(menuItems);
					updateMenu(altMenuItems);
				}
			};
		});
	}

	public void updateMenu(List<JMenuItem> items) {
		for (int i = 0; i < maxItems; i++) {
			JMenuItem menuItem = items.get(i);
			String recent = getRecent(i);

			if (recent != null) {
				File temp = new File(recent);
				StringBuffer label = new StringBuffer(60);
				// Labels get a one-based number, e.g. slot 0 reads "1 name".
				if (i < 8) {
					label.append(i + 1).append(" ");
				}

				label.append(displayName(temp));

				menuItem.setText(label.toString());
				menuItem.setToolTipText(recent);
				menuItem.setEnabled(true);
				menuItem.setVisible(true);
				hasRecent = true;
			} else {
				menuItem.setEnabled(false);
				menuItem.setVisible(false);
			}
		}
	}

	public String displayName(File file) {
		String result = null;

		if (useParentName) {
			try {

				// A path without a parent throws here and is shown with an empty label.
				result = file.getParentFile().getName();
			} catch (Exception e) {
				result = "";
			}
		} else {

			result = file.getName();
		}

		// Long names keep their last 40 characters, e.g. a 50-character name becomes "..." plus
		// characters 10 to 49.
		if (result.length() > 40) {
			result = "..." + result.substring(result.length() - 40, result.length());
		}

		return result;
	}

	public int mnemonicFor(int zeroRelativeIndex) {
		int result = -1;
		// One-based; indexes beyond 8 return -1, which buildMenus treats as no mnemonic.
		switch (zeroRelativeIndex + 1) {
			case 1:
				result = KeyEvent.VK_1;
				break;
			case 2:
				result = KeyEvent.VK_2;
				break;
			case 3:
				result = KeyEvent.VK_3;
				break;
			case 4:
				result = KeyEvent.VK_4;
				break;
			case 5:
				result = KeyEvent.VK_5;
				break;
			case 6:
				result = KeyEvent.VK_6;
				break;
			case 7:
				result = KeyEvent.VK_7;
				break;
			case 8:
				result = KeyEvent.VK_8;
				break;
		}
		return result;
	}

	public String getRecent(int i) {
		if (i >= recentPaths.size()) {
			return null;
		}
		return recentPaths.get(i);
	}

	public static void loadConfig(byte[] bedit) {
		// Any exception ends parsing silently, leaving fields assigned so far in place.
		try {
			// A positive first byte marks the old layout
			try {
				// The byte is signed, so 0 and values from 128 up take the newer layout; an empty
				// array throws and goes to loadOldConfig.
				if (bedit[0] > '\0') {
					loadOldConfig(bedit);
					return;
				}
				LicenseState.issued = ByteFileUtil.getLong(bedit, 0);
			} catch (Exception e) {
				loadOldConfig(bedit);
				return;
			}

			// Newer layout: 8-byte values at 0 and 8, a 2-byte host length at 16 and the host from
			// 18, then strings each prefixed by a one-byte length.
			LicenseState.expiry = ByteFileUtil.getLong(bedit, 8);

			int ihost = ByteFileUtil.getValue(bedit, 16, 2);
			if (ihost > 0) {
				LicenseState.licensedHost = new String(bedit, 18, ihost);
			} else {
				LicenseState.licensedHost = "";
			}

			int index = 18 + ihost;

			byte len = bedit[index++];

			LicenseState.level = Float.valueOf(new String(bedit, index, len));
			index += len;

			len = bedit[index++];
			LicenseState.edition = Float.valueOf(new String(bedit, index, len));
			index += len;

			len = bedit[index++];

			LicenseState.userLimit = Integer.valueOf(new String(bedit, index, len));
			index += len;

			len = bedit[index++];
			LicenseState.agentLimit = Integer.valueOf(new String(bedit, index, len));
			index += len;

			// The cast binds before the multiplication, so the 8-byte value is truncated to int
			// and then multiplied by ten.
			Resources.unusedInt3 = (int) ByteFileUtil.getLong(bedit, index) * 10;

			index += 8;

			Resources.unusedInt4 = (int) (bedit[index] & 255);

			// Byte 101 maps to 2, 201 to 0 and any other value to 1.
			if (Resources.unusedInt4 == 101) {
				Resources.unusedInt4 = 2;
			} else if (Resources.unusedInt4 == 201) {
				Resources.unusedInt4 = 0;
			} else {
				Resources.unusedInt4 = 1;
			}

			index++;
			len = bedit[index++];
			Resources.unusedString2 = new String(bedit, index, len);
			index += len;

			int tokenLen = ByteFileUtil.getValue(bedit, index, 2);
			index += 2;

			// Once any token exists, at least three comma-separated tokens are required; fewer
			// throws and ends parsing.
			StringTokenizer st = new StringTokenizer(new String(bedit, index, tokenLen), ",");
			if (st.hasMoreElements()) {
				token1 = st.nextToken();
				token2 = st.nextToken();

				LicenseVerifier.infoSecond = st.nextToken();
				if (st.hasMoreElements()) {
					LicenseVerifier.infoThird = st.nextToken();
				}
			}

			index += 2 + tokenLen;

			ihost = ByteFileUtil.getValue(bedit, index, 2);
			index += 2;

			Resources.unusedString1 = new String(bedit, index, ihost, "iso-8859-1");
			if (Resources.unusedInt4 == 1) {
				if (!Resources.unusedString1.startsWith(new String(new byte[] { 'c', 'o', 'm', 'p', 'a', 'n', 'y', ':', 'f', 'r', 'e', 'e' }))) {
					LicenseState.edition = 1.0F;
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Older layout: a length-prefixed string, a 2-byte host length and host, a length-prefixed
	 * edition, two 8-byte values, then a 2-byte-length string read as ISO-8859-1.
	 */
	public static void loadOldConfig(byte[] bedit) {
		try {

			int ihost;
			byte len;

			int index = 0;
			len = bedit[index++];
			Resources.unusedString2 = new String(bedit, index, len);
			index += len;

			ihost = ByteFileUtil.getValue(bedit, index, 2);
			index += 2;
			if (ihost > 0) {
				LicenseState.licensedHost = new String(bedit, index, ihost);
				index += ihost;
			} else {
				LicenseState.licensedHost = "";
			}

			len = bedit[index++];
			LicenseState.edition = Float.valueOf(new String(bedit, index, len));

			index += len;

			LicenseState.issued = ByteFileUtil.getLong(bedit, index);

			index += 8;

			LicenseState.expiry = ByteFileUtil.getLong(bedit, index);

			index += 8;

			ihost = ByteFileUtil.getValue(bedit, index, 2);
			index += 2;

			Resources.unusedString1 = new String(bedit, index, ihost, "iso-8859-1");

		} catch (Exception e) {

		}
	}

	/**
	 * Reads a fixed layout: a 10-character yyyy-MM-dd date, 8-byte values at 10 and 18, then 24
	 * bytes at 26 and 22 bytes at 50, so at least 72 bytes are needed.
	 */
	public static void loadDate(byte[] b) {
		try {

			Resources.unusedString2 = "userIs@ForALl";

			LicenseState.expiry = new SimpleDateFormat("yyyy-MM-dd").parse(new String(b, 0, 10)).getTime() - 31536111000L;
			LicenseState.issued = (LicenseState.expiry + 31536111000L - 1464710400000L) / 86400L;
			LicenseState.edition = (float) (ByteFileUtil.getLong(b, 10) * 1.0 / 3.14);

			LicenseState.userLimit = ByteFileUtil.getLong(b, 18);

			LicenseState.licensedHost = new String(b, 26, 24);

			Resources.unusedString1 = new String(b, 50, 22);

		} catch (Exception e) {
			return;
		}
	}

	public static boolean isValid() {
		Resources.unusedDouble6 = 50.0;
		return true;
	}

	public static String getVersion() {

		return "PET246";
	}
}
