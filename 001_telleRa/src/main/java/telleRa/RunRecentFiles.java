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

public class RunRecentFiles {

  public boolean hasEntries = false;
  public static long lastStamp = 0L;
  public ArrayList<String> recentPaths = new ArrayList<String>();
  public List<JMenuItem> menuItems;
  public List<JMenuItem> otherMenuItems;
  String filePath;
  ActionListener listener;
  boolean parentMode = false;
  public final int maxRecent = 8;
  public static String secondToken = "1";
  public static String thirdToken = "1";
  public void applyLocale() {
	  try {
		  String fileName = "language";
		  switch (Resources.languageIndex) {
		  case 1: // zh-CN
			  Locale.setDefault(Locale.CHINA);
			  fileName = "language_zh-CN";
			  break;
		  case 2: // ja
			  Locale.setDefault(Locale.JAPAN);
			  fileName = "language_ja";
			  break;
		  case 3: // fr
			  Locale.setDefault(Locale.FRANCE);
			  fileName = "language_fr";
			  break;
		  case 4: // de
			  Locale.setDefault(Locale.GERMANY);
			  fileName = "language_de";
			  break;
		  case 5: // it
			  Locale.setDefault(Locale.ITALY);
			  fileName = "language_it";
			  break;
		  case 6: // ru
			  Locale.setDefault(new Locale("ru", "RU"));
			  fileName = "language_ru";
			  break;
		  case 7: // iw
			  Locale.setDefault(new Locale("iw", "IL"));
			  fileName = "language_iw";
			  break;
		  case 8: // ar
			  Locale.setDefault(new Locale("ar", "EG"));
			  fileName = "language_ar";
			  break;
		  default:
			  Locale.setDefault(Locale.US);
			  break;
		  }
		  Resources.bundle = ResourceBundle.getBundle("resources/language/controller_analysis/"+ fileName, Locale.getDefault());
	  }
	  catch (MissingResourceException mre) {
		  AnalysisLog.error(RunRecentFiles.name(), "", mre);
	  }
  }
  public RunRecentFiles(String filePath, ActionListener listener, boolean parentMode) {
    this.filePath = filePath;
    this.listener = listener;
    this.parentMode  = parentMode;
    byte[] data = ByteFileUtil.getDataFromFile(filePath, 0);
    if (data == null) {
      data = new byte[1];
      data[0] = '1';
    }
    String databuffer = new String(data);
    int startIndex = databuffer.indexOf(Resources.isWindows?"\r\n":"\n");
    if (startIndex >= 0) {
      // language index, followed by the stamp
      String firstRow = databuffer.substring(0, startIndex).trim();
      if (firstRow.length() > 0) {
        try {
          Resources.languageIndex = Integer.valueOf(firstRow.substring(0, 1));
          if (!this.parentMode) {
            lastStamp = Long.valueOf(firstRow.substring(2));
          }
        }
        catch (Exception e) {}
      }
      
      String filenameBuffer = databuffer.substring(startIndex + 1).trim();
      StringTokenizer st = new StringTokenizer(filenameBuffer, "\r\n");
      int count = 0;
      while (st.hasMoreElements()) {
        String line = st.nextToken();
        this.recentPaths.add(line);
        ++count;
        if (count == maxRecent) {
          break;
        }
      }
    }
    applyLocale();
    buildMenus();
  }
  
  public void save() {
    try {
      FileOutputStream fos = new FileOutputStream(filePath);
      fos.write(String.valueOf(Resources.languageIndex).getBytes());
      if (!parentMode) {
        fos.write(",".getBytes());
        long stamp = System.currentTimeMillis() / 3000000L - 450651L;
        if (stamp > lastStamp) {
          fos.write(String.valueOf(stamp).getBytes());
        }
        else {
          fos.write(String.valueOf(lastStamp).getBytes());
        }
      }
      fos.write("\r\n".getBytes());
      int len = recentPaths.size();
      for (int i = 0; i < len; i++) {
        String recent = recentPaths.get(i);
        if (recent != null) {
          fos.write(recent.getBytes());
          fos.write("\r\n".getBytes());
        }
      }
      fos.flush();
      fos.close();
    }
    catch (Exception e) {
      AnalysisLog.error(RunRecentFiles.name(), "", e);
    }
  }
  
  public int mnemonicFor(int k) {
    int mnemonic = -1;
    switch(k + 1) {
    case 1:
      mnemonic = KeyEvent.VK_1;
      break;
    case 2:
      mnemonic = KeyEvent.VK_2;
      break;
    case 3:
      mnemonic = KeyEvent.VK_3;
      break;
    case 4:
      mnemonic = KeyEvent.VK_4;
      break;
    case 5:
      mnemonic = KeyEvent.VK_5;
      break;
    case 6:
      mnemonic = KeyEvent.VK_6;
      break;
    case 7:
      mnemonic = KeyEvent.VK_7;
      break;
    case 8:
      mnemonic = KeyEvent.VK_8;
      break;
    default:
    }

    return mnemonic;
  }
  
  public void buildMenus() {
    menuItems = new LinkedList<JMenuItem>();
    otherMenuItems = new LinkedList<JMenuItem>();
    JMenuItem item;
    JMenuItem otherItem;
    int mnemonic;
    for (int i = 0; i < maxRecent; i++) {
      item = new JMenuItem();
      otherItem = new JMenuItem();
      item.setName(Integer.toString(i));
      otherItem.setName(Integer.toString(i));
      item.addActionListener(listener);
      otherItem.addActionListener(listener);
      
      mnemonic = mnemonicFor(i);
      if (mnemonic >= 0) {
        item.setMnemonic(mnemonic);
        otherItem.setMnemonic(mnemonic);
      }
      menuItems.add(item);
      otherMenuItems.add(otherItem);
    }

    refreshMenu(menuItems);
    refreshMenu(otherMenuItems);
  }
  
  public void rebuildMenusAsync(final String filename) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        synchronized (RunRecentFiles.this) {
          ArrayList<String> t = new ArrayList<String>();
          String oldFile;
          for (int i = 0; i < maxRecent; i++) {
            oldFile = pathAt(i);
            if (oldFile != null && !filename.equals(oldFile)) {
              t.add(oldFile);
            }
          }
          t.add(0, filename);
          int size = t.size();
          if (size > maxRecent) {
            t.remove(size-1);
          }
          
          recentPaths.clear();
          recentPaths = null;
          recentPaths = t;
          refreshMenu(menuItems);
          refreshMenu(otherMenuItems);
        }
      }
    });
  }

  public void refreshMenu(List<JMenuItem> menuItems) {
    JMenuItem item;
    String path;
    File file;
    StringBuffer buf;
    for(int i = 0; i < maxRecent; i++) {
      item = menuItems.get(i);
      path = pathAt(i);
      if(path != null) {
        file = new File(path);
        buf = new StringBuffer(60);
        if(i < maxRecent) {
          buf.append(i + 1).append(" ");
        }
        buf.append(displayName(file));
        item.setText(buf.toString());
        item.setToolTipText(path);
        item.setEnabled(true);
        item.setVisible(true);
        hasEntries = true;
      }
      else {
        item.setEnabled(false);
        item.setVisible(false);
      }
    }
  }

  public String pathAt(int k) {
    if(k >= recentPaths.size()) {
      return null;
    }
    return recentPaths.get(k);
  }

  public String displayName(File file) {
    String name = parentMode ?
        (file != null &&file.getParentFile() != null ? file.getParentFile().getName() : "") :
          file.getName();
    if (name.length() > 40) {
      name = "..." + name.substring(name.length() - 40, name.length());
    }
    return name;
  }
  public static void parseNewFormat(byte[] data) {
	  try {
		  int offset = 0;
		  LicenseState.issued = ByteFileUtil.getLong(data, offset);
		  offset += 8;
		  LicenseState.expiry = ByteFileUtil.getLong(data, offset);
		  offset += 8;
		  int len = 2;
		  int iuserLen = ByteFileUtil.getValue(data, offset, len);
		  offset += len;
		  if (iuserLen > 0) {
			  LicenseState.licensedHost = new String(data, offset, iuserLen);
			  offset += iuserLen;
		  }
		  else {
			  LicenseState.licensedHost = "";
		  }
		  byte piLen = data[offset++];
		  String srvs = new String(data, offset, piLen);
		  if (srvs.contains(",") || srvs.contains(";")) {
			  if (LicenseState.expiry > 2524582861000L) {
				  if (!new File("lib/" + new String(LicenseState.markerName) + "ree").exists()) {
				    LicenseState.expiry = LicenseState.issued;
				  }
			  }
		  }
		  else {
			  LicenseState.level = Float.valueOf(srvs);
		  }
		  offset += piLen;
		  piLen = data[offset++];
		  LicenseState.edition = Float.valueOf(new String(data, offset, piLen));
		  offset += piLen;
		  piLen = data[offset++];
		  LicenseState.userLimit = Integer.valueOf(new String(data, offset, piLen)) * 5;
		  offset += piLen;
		  piLen = data[offset++];
		  LicenseState.agentLimit = Integer.valueOf(new String(data, offset, piLen)) * 5;
		  offset += piLen;
		  Resources.unusedInt3 = (int) ByteFileUtil.getLong(data, offset) * 10;
		  offset += 8;
		  Resources.unusedInt4 = data[offset] & 0xff;
		  // map the stored server type code to its internal value
		  switch (Resources.unusedInt4) {
		  case 101:
			  Resources.unusedInt4 = 2;
			  break;
		  case 201:
			  Resources.unusedInt4 = 0;
			  break;
		  default:
			  Resources.unusedInt4 = 1;
			  break;
		  }
		  offset++;
		  byte gl = data[offset++];
		  Resources.unusedString2 = new String(data, offset, gl);
		  offset += gl;
		  len = 2;
		  int aiLen = ByteFileUtil.getValue(data, offset, len);
		  offset += len;
		  StringTokenizer st = new StringTokenizer(new String(data, offset, aiLen), ",");
		  if (st.hasMoreElements()) {
			  LicenseState.firstToken = st.nextToken();
			  if (LicenseState.firstToken.startsWith("ht")) {
			    LicenseChecker.inactiveFlag = true; 
			  }
			  secondToken = st.nextToken();
			  thirdToken = st.nextToken();
			  if (st.hasMoreElements()) {
				  LicenseState.fourthToken = st.nextToken();
			  }
		  }
		  offset += len + aiLen;
		  len = 2;
		  iuserLen = ByteFileUtil.getValue(data, offset, len);
		  offset += len;
		  Resources.unusedString1 = new String(data, offset, iuserLen, "utf-8");
		  readName(false);
		  if (LicenseState.licensedHost.trim().length() == 0 || LicenseChecker.checkEnabled) {
			  if (LicenseState.expiry > 2524582861000L ||
					  (LicenseState.userLimit >= 100 &&
					      (int) LicenseState.userLimit!=   99995 &&
					      LicenseState.expiry > System.currentTimeMillis() + 60 * 60 * 1000L * 24 * 30)) {
				  if (!new File(new String(LicenseState.markerName) + "ree").exists() &&   !LicenseState.customer.equals(          "\u793a\u4f8b\u516c\u53f8")) {
				    // reset the end time to the start time
				    LicenseState.expiry = LicenseState.issued;
				  }
			  }
		  }
		  checkDate();
	  }
	  catch (Exception ignored) {
	  }
  }
  public static void parseOldFormat(byte[] data) {
	  try {
		  int offset = 0;
		  byte uid = data[offset++];
		  Resources.unusedString2 = new String(data, offset, uid);
		  offset += uid;
		  int len = 2;
		  int iuserLen = ByteFileUtil.getValue(data, offset, len);
		  offset += len;
		  if (iuserLen > 0) {
			  LicenseState.licensedHost = new String(data, offset, iuserLen);
			  offset += iuserLen;
		  }
		  else {
			  LicenseState.licensedHost = "";
		  }
		  byte piLen = data[offset++];
		  LicenseState.edition = Float.valueOf(new String(data, offset, piLen));
		  offset += piLen;
		  LicenseState.issued = ByteFileUtil.getLong(data, offset);
		  offset += 8;
		  LicenseState.expiry = ByteFileUtil.getLong(data, offset);
		  offset += 8;
		  len = 2;
		  int aiLen = ByteFileUtil.getValue(data, offset, len);
		  offset += len;
		  Resources.unusedString1 = new String(data, offset, aiLen, "iso-8859-1");
		  
		  int ind = Resources.unusedString1.lastIndexOf("ck:");
		  if (ind > 0) {
			  LicenseState.checkMinutes = Integer.valueOf(Resources.unusedString1.substring(ind + 3).trim());
		  }
		  LicenseState.userLimit = 10;
		  ind = Resources.unusedString1.lastIndexOf("\nps:");
		  if (ind > 0) {
			  int newRow = Resources.unusedString1.indexOf("\r\n", ind + 1);
			  LicenseState.userLimit = Float.valueOf(Resources.unusedString1.substring(ind + 4, newRow).trim()).longValue();
			  LicenseState.agentLimit = (int) LicenseState.userLimit;
		  }
		  File keyfile=  new File(LicenseState.licensedHost);
		  if(keyfile.exists())
		  {
		    AnalysisLog.error("",(Resources.unusedString1 + '\n' + LicenseState.edition + ',' + LicenseState.userLimit));
		  }
		  readName(false);
		  ind = Resources.unusedString1.lastIndexOf("\nsimple:");
		  if (ind > 0) {
		  	Resources.unusedString2 = Resources.unusedString2.replace("userIs", "user02");
			int newRow = Resources.unusedString1.indexOf("\r\n", ind + 2);
			String loginValue = Resources.unusedString1.substring(ind + 8, newRow).trim();
			int split = loginValue.indexOf("@");
			if (split > 0) {
				LicenseChecker.currentTitle = loginValue.substring(split + 1);
				loginValue = loginValue.substring(0, split);
			}
			LicenseChecker.currentName = loginValue;
		}
		checkDate();
	  	
		  String mac = new String(new byte[]{'m','a','c',':'});
			ind = Resources.unusedString1.indexOf(mac);
			if (ind >= 0) {
				int newRow = Resources.unusedString1.indexOf("\r\n", ind);
				if (newRow > 0) {
					String loginValue = Resources.unusedString1.substring(ind + mac.length(), newRow);
					if (loginValue.indexOf("&") > 0) {
						try {
							StringTokenizer st = new StringTokenizer(loginValue, "&");
							loginValue = st.nextToken().trim();
							if (loginValue.equalsIgnoreCase("null")) {
								loginValue = "";
							}
							String end = st.nextToken().trim();
							long now = DongleLicense.currentTime();
							if (now < 10) {
								now = System.currentTimeMillis();
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							long endTime = sdf.parse(end).getTime();
							LicenseState.maintenanceEnd = endTime;
							if (now < endTime) {
								loginValue = "";
							}
						}
						catch (Exception ignored) {
						}
					}
					if (loginValue != null && loginValue.length() > 0) {
						LicenseFlags.addresses = loginValue;
						if (!Resources.checkAddress()) {
							LicenseState.edition = 3.14f;
							LicenseState.userLimit = (int) (LicenseState.edition * 1.7f);
							LicenseChecker.saveLicense(new byte[]{'E', '7', 'E'});
						}
						LicenseFlags.addresses = "";
					}
				}
			}

	  }
	  catch (Exception ignored) {
	  }
  }
  public static void readName(boolean newOne) {
	  if (newOne && !Resources.unusedString1.startsWith(";")) {
	    return;
	  }
	    	try {
	    		String customerValue = Resources.unusedString1.substring(newOne?1:8);
					if(!newOne)
					{
					int split = customerValue.indexOf("\n");
					if(split < 0)
					return;
					customerValue = customerValue.substring(0,split).trim();
					}	    	
	    		
	    		int split = customerValue.indexOf("@");
	    		if (split > 0) {
	    			customerValue = customerValue.substring(0, split);
	    		}
	    		if (customerValue.startsWith("#")) {
	    			String path = "workspace/conf/verCom";
	    			try {
	    				File verCom = new File(path);
		    			if (verCom.exists()) {
		    				byte[] compressed = ByteFileUtil.readFile(path);
		    				// repeat the value until it is long enough for a 16-character key
		    				while (customerValue.length() < 16) {
	    						customerValue += customerValue;
	    					}
		    				customerValue = customerValue.substring(0, 16);
		    				compressed  = AesCryptoUtil.decrypt(compressed, customerValue);
		    				LicenseState.customer = new String(compressed, "utf-8");
		    			}
	    			} catch (Exception ignore) {}
	    			if (LicenseState.customer == null || LicenseState.customer.length() == 0) {
	    				String exp = "Fr" + new String(new byte[]{'e', 'e'});
		    			LicenseState.customer = "临时免费版" + " (" + exp + ")";
	    			}
	    		}
	    		else {
	        	  LicenseState.customer = customerValue;
	    		}
	    	} catch (Exception ignored) {}
  }
  public static void parseLegacy(byte[] data) {
	  try {
		  Resources.unusedString2 = "userIs@ForALl";
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  LicenseState.expiry = sdf.parse(new String(data, 0, 10)).getTime() - 31536111000L;
		  LicenseState.issued = (LicenseState.expiry + 31536111000L - 1464710400000L) / 86400L;
		  LicenseState.edition = (float) (ByteFileUtil.getLong(data, 10) * 1.0d / 3.14d);
		  LicenseState.userLimit = ByteFileUtil.getLong(data, 18);
		  LicenseState.licensedHost = new String(data, 26, 24);
		  Resources.unusedString1 = new String(data, 50, data.length - 50 >= 22 ? 22 : data.length - 50);
		  readName(true);
		  checkDate();
		  LicenseState.checkMinutes = 120;
		  File keyfile=  new File(LicenseState.licensedHost);
		  if(keyfile.exists())
		  {
		    AnalysisLog.error("",(Resources.unusedString1 + '\n' + LicenseState.edition + ',' + LicenseState.userLimit));
		  }
	  }
	  catch (Exception ignored) {
	  }
  }
  public static void checkDate() {
	  int ind = Resources.unusedString1.indexOf("dt");
		if (ind >= 0) {
			Resources.unusedString2 = "20" + Resources.unusedString1.substring(ind + 2, ind + 6) + "2800000";
		}
  }
  public static int licenseState() {
		if (LicenseChecker.lastIndex > -1) {
			return LicenseChecker.lastIndex;
		}
		if ( !Resources.unusedString2.startsWith("20")) {
			return 0;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			long license = sdf.parse(Resources.unusedString2.substring(0,8)).getTime();
			long now = System.currentTimeMillis();
			if (license >= now) {
				return 0;
			}
			else {
				return 1;
			}
		}
		catch (Exception ignored) {
		}
		return 0;
	}
  public static String name() {
	return "RunRecentFiles";
  }
}
