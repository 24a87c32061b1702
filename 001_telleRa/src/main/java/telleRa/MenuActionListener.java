package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Routes every menu and toolbar action of the owner window through one handler by comparing the
 * event source. Many branches accept two sources, so a menu item and its button share the same
 * behaviour.
 */
public class MenuActionListener
  implements ActionListener
{
  public II1l1IlIIIllIlll owner;
  /**
   * Static, so it is shared by every listener. True while card "1" of the four switchable panels
   * is showing. toggleSwitch flips it, and applySwitchMode reads it to pick how to refresh.
   */
  public static boolean switchFlag = true;
	
  public MenuActionListener(II1l1IlIIIllIlll owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == this.owner.configBytes._$60 || evt.getSource() == this.owner.configBytes._$22)
    {
      refreshState();
    }
    else if (evt.getSource() == this.owner.configBytes._$20 || evt.getSource() == this.owner.configBytes._$59)
    {
      openFile();
    }
    else if (evt.getSource() == this.owner.configBytes._$19)
    {
      if (this.owner.mainTabs == null)
        this.owner.mainTabs = new lIIIlIllllllIIIl();
      // The popup is built lazily on first use and then reused. It is placed just below the button
      // with its right edge aligned to the button's right edge: x = button width - popup width, so
      // an 80 px button and a 200 px popup give x = -120.
      this.owner.mainTabs._$1.show(this.owner.configBytes._$19, this.owner.configBytes._$19.getWidth() - this.owner.mainTabs._$1.getPreferredSize().width, this.owner.configBytes._$19.getHeight());
    }
    else if (evt.getSource() == this.owner.configBytes._$21)
    {
      saveTask(false, true);
    }
    else if (evt.getSource() == this.owner.configBytes._$57)
    {
      saveTask(false, false);
    }
    else if (evt.getSource() == this.owner.configBytes._$56)
    {
      saveTask(true, false);
    }
    else if (evt.getSource() == this.owner.configBytes._$53)
    {
      if (this.owner._$27())
        this.owner._$28();
    }
    else if (evt.getSource() == this.owner.configBytes._$38 || evt.getSource() == this.owner.configBytes._$12)
    {
      openSettingsA();
    }
    else if (evt.getSource() == this.owner.configBytes._$41)
    {
      showOverview();
    }
    else if (evt.getSource() == this.owner.configBytes._$40)
    {
      switchView(1);
    }
    else if (evt.getSource() == this.owner.configBytes._$39)
    {
      switchView(2);
    }
    else if (evt.getSource() == this.owner.configBytes._$50 || evt.getSource() == this.owner.configBytes._$17)
    {
      openHelp();
    }
    else if (evt.getSource() == this.owner.configBytes._$49)
    {
      openAbout();
    }
    else if (evt.getSource() == this.owner.configBytes._$45 || evt.getSource() == this.owner.configBytes._$18)
    {
      // Any positive value blocks this action with a message and returns before checkLicense runs.
      if (RecentFiles._$2() > 0)
      {
        JOptionPane.showMessageDialog(this.owner, "专业版才可支持");
        return;
      }
      checkLicense();
    }
    else if (evt.getSource() == this.owner.configBytes._$44)
    {
      openProfile();
    }
    else if (evt.getSource() == this.owner.configBytes._$48 || evt.getSource() == this.owner.configBytes._$16)
    {
      openSettingsB();
    }
    else if (evt.getSource() == this.owner.configBytes._$47 || evt.getSource() == this.owner.configBytes._$15)
    {
      editSettings();
    }
    else if (evt.getSource() == this.owner.configBytes._$46 || evt.getSource() == this.owner.configBytes._$14)
    {
      openSettingsC();
    }
    else if (evt.getSource() == this.owner.configBytes._$36)
    {
      setLevel(0);
    }
    else if (evt.getSource() == this.owner.configBytes._$35)
    {
      setLevel(1);
    }
    else if (evt.getSource() == this.owner.configBytes._$34)
    {
      setLevel(2);
    }
    else if (evt.getSource() == this.owner.configBytes._$33)
    {
      TimeInputDialog dialog = new TimeInputDialog();
      dialog.setModal(true);
      LicenseChecker._$1(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setVisible(true);
      if (dialog.confirmed)
      {
        try
        {
          // Empty or non-numeric text makes Integer.valueOf throw. The catch then returns, so a
          // bad entry is ignored and the mode stays unchanged.
          int switchMode = Integer.valueOf(dialog.timeField.getText()).intValue();
          applySwitchMode(switchMode);
        }
        catch (Exception err)
        {
          return;
        }
      }
    }
    else if (evt.getSource() == this.owner.configBytes._$30 || evt.getSource() == this.owner.configBytes._$11)
    {
      selectTab();
      LicenseChecker._$47._$28._$38._$7();
    }
    else if (evt.getSource() == this.owner.configBytes._$29 || evt.getSource() == this.owner.configBytes._$10)
    {
      selectTab();
      LicenseChecker._$47._$28._$38._$6();
    }
    else if (evt.getSource() == this.owner.configBytes._$31 || evt.getSource() == this.owner.configBytes._$9)
    {
      selectTab();
      LicenseChecker._$47._$28._$38._$8();
    }
    else if (evt.getSource() == this.owner.configBytes._$27 || evt.getSource() == this.owner.configBytes._$5)
    {
      runScripter();
    }
    else if (evt.getSource() == this.owner.configBytes._$28 || evt.getSource() == this.owner.configBytes._$4)
    {
      String cmdStr = null;
      // When the flag is set, the tool is started through "cmd /c start" with the javaw command.
      // Otherwise the java command is run directly.
      if (ResourceLoader.chartIcon)
        cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      else {
        cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      }
      // The current path is appended only when _$55 is false and a path is set.
      if ((!LicenseChecker._$55) && (LicenseChecker._$17 != null)) {
        cmdStr = cmdStr + " \"" + LicenseChecker._$17 + "\"";
      }
      runCommand(cmdStr);
    }
    else if (evt.getSource() == this.owner.configBytes._$3)
    {
      String cmdStr = null;
      if (ResourceLoader.chartIcon)
        cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      else {
        cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      }
      if ((!LicenseChecker._$55) && (LicenseChecker._$17 != null)) {
        // Same launch as the previous branch plus a trailing "report" argument. The argument is
        // added only together with the path, so without a path no "report" is passed.
        cmdStr = cmdStr + " \"" + LicenseChecker._$17 + "\" report";
      }
      runCommand(cmdStr);
    }
    else if ((evt.getSource() == this.owner.configBytes._$25) || (evt.getSource() == this.owner.configBytes._$8))
    {
      selectTab();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          LicenseChecker._$47._$60._$7._$12();
        }
      });
    }
    else if (evt.getSource() == this.owner.configBytes._$24 || evt.getSource() == this.owner.configBytes._$7)
    {
      // Option type 2 is OK/Cancel, and only OK (0) continues. This branch only sets _$54 and
      // stops nothing itself.
      int optionValue = JOptionPane.showConfirmDialog(LicenseChecker._$47, ResourceLoader.filterIcon.getString("stopAsk"), "Warnnig", 2);
      if (optionValue != 0) {
        return;
      }
      LicenseChecker._$54 = true; 
    }
    else if (evt.getSource() == this.owner.configBytes._$6 || evt.getSource() == this.owner.configBytes._$23)
    {
      // Same confirmation as the stop branch, but this one clears _$55.
      int optionValue = JOptionPane.showConfirmDialog(LicenseChecker._$47, ResourceLoader.filterIcon.getString("quickStopAsk"), "Warnnig", 2);
      if (optionValue != 0) {
        return;
      }
      LicenseChecker._$55 = false;
    }
    else if ((evt.getSource() == this.owner.detailDown2) || (evt.getSource() == this.owner.configBytes._$2))
    {
      toggleSwitch();
    }
    else if (evt.getSource() == this.owner.configBytes._$13)
    {
      // A batch needs at least two children under _$32._$3. With fewer it warns and returns.
      if (this.owner.switchPanel._$3.getChildCount() < 2)
      {
        JOptionPane.showMessageDialog(this.owner, ResourceLoader.filterIcon.getString("modelBatchError"), "Warnnig", 0);
        return;
      }

      ModelBatchDialog dialog = new ModelBatchDialog(this.owner.switchPanel);
      LicenseChecker._$1(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setModal(true);
      dialog.setVisible(true);
      if (dialog.confirmed) {
        this.owner._$3(true);
        // Deferred so the refresh runs after the modal dialog has closed and this event has
        // finished.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            MenuActionListener.this.owner.dummyTabs._$1(RunTaskTree.current.stats);
            MenuActionListener.this.owner.dummyTabs._$29.updateUI();
            IllIIIlIllllIIIl._$1(MenuActionListener.this.owner.dummyTabs._$22, RunTaskTree.current.stats);
          }
        });
      }
    }
    else if (evt.getSource() == this.owner._$68._$1)
    {
      // Prefers _$18 and falls back to _$17. If neither is set, it warns and stops.
      String saveFile = LicenseChecker._$18;
      if (saveFile == null) {
        saveFile = LicenseChecker._$17;
      }
      if (saveFile == null) {
        JOptionPane.showMessageDialog(this.owner, "not task!", "Warnnig", 0);
        return;
      }
      File file = new File(saveFile);
      String taskName = file.getName();
      // For a file path the parent directory's name becomes the task name. A directory keeps its
      // own name.
      if (file.isFile()) {
        taskName = file.getParentFile().getName();
      }
      PinpointBrowserDialog dialog = new PinpointBrowserDialog(LicenseChecker._$48, SimulationThread.tick, taskName);
      dialog.setModal(true);
      dialog.setVisible(true);
    }
  }

  public void runScripter()
  {
    String option = "";
    String version = System.getProperty("java.version");
    // Matches any version string containing "131", such as "1.8.0_131", not only one exact
    // release.
    if ((version != null) && (version.indexOf("131") >= 0)) {
      option = " -Xbootclasspath/p:lib/xmlpull-1.1.3.1.jar";
    }

    String cmdStr = null;
    if (ResourceLoader.chartIcon)
      cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1024m" + option + " -jar scripter.jar";
    else {
      cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1024m" + option + " -jar scripter.jar";
    }

    // Index 0 of _$15 is excluded, so the first entry never replaces _$31. Any lookup failure is
    // swallowed and leaves _$31 as the argument.
    if ((!LicenseChecker._$55) && (RunTaskTree.current != null)) {
      if (RunTaskTree.current.data == null) {
        if (RunTaskTree.current.info.filePath != null) {
          String fileName = RunTaskTree.current.info.filePath;
          try {
            if ((RunTaskTree.current.info.selectedRow > 0) && (RunTaskTree.current.info.selectedRow < RunTaskTree.current.info.rows.size())) {
              String logFile = RunTaskTree.current.info.rows.get(RunTaskTree.current.info.selectedRow).name;
              if ((logFile != null) && (logFile.trim().length() > 0))
                fileName = logFile;
            }
          }
          catch (Exception err) {
          }
          // A name containing "meRge" is swapped for _$12, but only when _$12 is set.
          if ((fileName.contains("meRge")) && (RunTaskTree.current.info.mergeSource != null))
            fileName = RunTaskTree.current.info.mergeSource;
          cmdStr = cmdStr + " \"" + fileName + "\"";
        }
      } else {
        // The cast throws ClassCastException if the parent is not an IIIllllIlllIIIIl.
        SettingNode taskPanel = (SettingNode)RunTaskTree.current.getParent();
        if (taskPanel.info.filePath != null) {
          cmdStr = cmdStr + " \"" + taskPanel.info.filePath + "\"";
        }
      }

    }

    runCommand(cmdStr);
  }

  /**
   * If workspace/localjava exists, java or javaw is taken from the PATH. Otherwise the bundled
   * ./jre/bin is used. isWindow selects javaw.
   */
  public String javaCommand(boolean isWindow) {
    File file = new File("workspace/localjava");
    String strCmd;
    if (file.exists()) {
      if (isWindow)
        strCmd = "javaw";
      else
        strCmd = "java";
    }
    else if (isWindow)
      strCmd = "./jre/bin/javaw";
    else {
      strCmd = "./jre/bin/java";
    }
    return strCmd;
  }

  public void refreshState() {
    if (this.owner._$27()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          MenuActionListener.this.owner._$4(false);
          MenuActionListener.this.owner._$16();
        }
      });
    }
  }

  public void openFile() {
    if (this.owner._$27()) {
      ControllerDialog dialog = new ControllerDialog(1);
      dialog.setModal(true);
      LicenseChecker._$1(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setVisible(true);
      String selectedFile = null;
      if (dialog._$2._$13 == null) {
        return;
      }
      selectedFile = dialog._$2._$13;
      // The check omits the dot. "a" becomes "a.cpet", while "acpet" is kept as is.
      if (!selectedFile.endsWith("cpet")) {
        selectedFile = selectedFile + ".cpet";
      }
      File file = new File(selectedFile);
      if (!file.exists()) {
        JOptionPane.showMessageDialog(this.owner, ResourceLoader._$1("errorFile", selectedFile), "Warnnig", 0);
        return;
      }
      // The path is stored before the load is queued, because the menu entry below reads it.
      LicenseChecker._$46 = selectedFile;
      SwingUtilities.invokeLater(new ConfigFileTask(LicenseChecker._$46, true));

      this.owner.configBytes._$63._$1(LicenseChecker._$46);
      this.owner.configBytes._$54.setVisible(true);
    }
  }

  public void saveTask(boolean isAs, boolean isSave) {
    // Save forces _$44 true so the save proceeds. Otherwise a non-Save-As call saves only if _$44
    // was already true.
    if (isSave) {
      LicenseChecker._$47.requestFocus();
      LicenseChecker._$44 = true;
    }
    if ((isAs) || (LicenseChecker._$44))
    {
      // Nothing is saved when there is no path and no children.
      if ((LicenseChecker._$46 == null) && (
        (this.owner.switchPanel == null) || (this.owner.switchPanel._$3.getChildCount() == 0))) {
        return;
      }if ((LicenseChecker._$46 == null) || (isAs))
      {
        String workDir = null;
        // Save As starts the dialog at the current file. A first save starts at
        // toolPath/workspace/Controller.
        if (isAs) {
          workDir = LicenseChecker._$46;
        }
        if (workDir == null) {
          workDir = LicenseChecker._$23.get("toolPath") + "/workspace/Controller";
        }
        FileChooserDialog dlg = new FileChooserDialog(this.owner, workDir, "Save File", "Controller (.cpet)", new String[] { "cpet" }, false);
        // A result of 1 leaves the path unchanged and saves nothing.
        if (dlg.result == 1) {
          return;
        }
        LicenseChecker._$46 = dlg.selectedFile.getAbsolutePath();
        if (!LicenseChecker._$46.endsWith(".cpet")) {
          LicenseChecker._$46 = LicenseChecker._$46 + ".cpet";
        }
        this.owner.configBytes._$63._$1(LicenseChecker._$46);
      }

      ConfigFileTask saver = new ConfigFileTask(LicenseChecker._$46, false);
      // The save runs on its own thread so the event thread is not blocked.
      new Thread(saver).start();
    }
  }

  public void openSettingsA() {
    lIIIllIlllllIIIl dlg = new lIIIllIlllllIIIl(this.owner.switchPanel, LicenseChecker._$38);
    dlg._$13 = false;
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg._$13) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void switchView(int type) {
    int oldType = IllllIllllllIIIl._$65;
    // Selecting the current view does nothing. Type 1 hides _$25, and any other type shows it and
    // reloads _$16.
    if (IllllIllllllIIIl._$65 == type) {
      return;
    }
    this.owner.configBytes._$2(type);
    if (type == 1) {
      this.owner.dummyTabs._$25.setVisible(false);
    }
    else {
      this.owner.dummyTabs._$25.setVisible(true);
      if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
        this.owner.dummyTabs._$1(RunTaskTree.current.data, true, this.owner.dummyTabs._$17, this.owner.dummyTabs, false);
      }
    }
    this.owner._$3(true);

    // The code below runs only when leaving view 0 or lower.
    if (oldType > 0) {
      return;
    }
    if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
      this.owner.dummyTabs._$24.setVisible(true);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          MenuActionListener.this.owner.dummyTabs._$24._$1(RunTaskTree.current.data._$8);
        }
      });
    }
  }

  public void showOverview()
  {
    // No-op when view 0 is already selected.
    if (IllllIllllllIIIl._$65 == 0) {
      return;
    }
    this.owner.configBytes._$2(0);
    this.owner._$3(true);
    if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
      this.owner.dummyTabs._$25.setVisible(false);
      this.owner.dummyTabs._$24.setVisible(false);
    }
  }

  public void applySwitchMode(int switchFrequency)
  {
    IIIllllIlllIIIIl._$18 = switchFrequency;
    // The new value is stored before the four panels refresh. The label is rebuilt only while
    // switchFlag is true; otherwise _$23() runs.
    this.owner.lowerCardLayout._$3();
    this.owner.upperChart2._$3();
    this.owner.lowerDetailLayout._$3();
    this.owner.detailUp2._$3();
    if (switchFlag) {
      updateSwitchLabel();
    }
    else this.owner._$23();
  }

  public void openHelp()
  {
    LogSettingsDialog dlg = new LogSettingsDialog();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.fanhui) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void openAbout() {
    SettingDialog dlg = new SettingDialog();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.confirmed) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void openSettingsB() {
    DnsSettingsDialog dlg = new DnsSettingsDialog();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.accepted) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void checkLicense() {
    String log = LicenseChecker._$23.get("log");
    // When config "log" equals "1", the message comes from the byte array, WebDetailDialog._$14
    // is cleared, and the dialog is never opened.
    if ((log != null) && (log.equals("1"))) {
      byte[] licenseT = { 108, 105, 99, 101, 110, 115, 101, 32, 108, 105, 109, 105, 116 };
      WebDetailDialog.savedEnabled = false;
      JOptionPane.showConfirmDialog(LicenseChecker._$47, new String(licenseT), "Warnnig", -1);
      return;
    }
    WebDetailDialog dlg = new WebDetailDialog();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.confirmed) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void openProfile() {
    // Tab 1 is switched back to tab 0 before the dialog opens.
    if (this.owner.toolBar.getSelectedIndex() == 1) {
      this.owner.toolBar.setSelectedIndex(0);
    }
    AreaTaskDialog dialog = new AreaTaskDialog();
    dialog.setModal(true);
    LicenseChecker._$1(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    if (dialog.confirmed) {
      this.owner._$3(false);
    }
    dialog = null;
  }

  public void editSettings() {
    SslDialog dlg = new SslDialog();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    // Each field is copied back only when it differs. A null static field also counts as changed.
    // Any change makes _$3(false) run once.
    String text = dlg.serverCertField.getText();
    if (!text.equals(KeystoreSettings.keystoreFile)) {
      KeystoreSettings.keystoreFile = text;
      dlg.modified = true;
    }
    text = dlg.serverPasswordField.getText();
    if (!text.equals(KeystoreSettings.keystoreAlias)) {
      KeystoreSettings.keystoreAlias = text;
      dlg.modified = true;
    }
    text = dlg.trustKeyField.getText();
    if (!text.equals(KeystoreSettings.storePassword)) {
      KeystoreSettings.storePassword = text;
      dlg.modified = true;
    }
    text = dlg.trustPasswordField.getText();
    if (!text.equals(KeystoreSettings.keyPassword)) {
      KeystoreSettings.keyPassword = text;
      dlg.modified = true;
    }

    if (dlg.modified) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void openSettingsC() {
    lllIIlllIllIIIIl dlg = new lllIIlllIllIIIIl();
    dlg.setModal(true);
    LicenseChecker._$1(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg._$26) {
      this.owner._$3(false);
    }
    dlg = null;
  }

  public void setLevel(int level) {
    // Re-selecting the current level returns without calling _$3.
    if (level == IllllIllllllIIIl._$64) {
      return;
    }
    this.owner.configBytes._$1(level);
    this.owner._$3(false);
  }

  public void toggleSwitch() {
    // The flag flips last, so both branches test the old value. False restores card "1" and the
    // average label, and true shows card "2".
    if (!switchFlag) {
      updateSwitchLabel();
      this.owner.upperChartCards.show(this.owner.chartGrid, "1");
      this.owner.lowerChartCards.show(this.owner.chartGridLayout, "1");
      this.owner.upperDetailCards.show(this.owner.lowerChart1, "1");
      this.owner.lowerDetailCards.show(this.owner.lowerChart2, "1");
      this.owner._$23();
    } else {
      this.owner.detailDown2.setText(" " + ResourceLoader.filterIcon.getString("switchSecond"));
      this.owner.configBytes._$2.setToolTipText(" " + ResourceLoader.filterIcon.getString("switchSecond"));
      this.owner.upperChartCards.show(this.owner.chartGrid, "2");
      this.owner.lowerChartCards.show(this.owner.chartGridLayout, "2");
      this.owner.upperDetailCards.show(this.owner.lowerChart1, "2");
      this.owner.lowerDetailCards.show(this.owner.lowerChart2, "2");
      this.owner._$23();
    }
    switchFlag = !switchFlag;
  }

  public void updateSwitchLabel() {
    // The argument is the value plus "s", so 5 gives "5s". The label starts with a space.
    String label = " " + ResourceLoader._$1("switchAve", IIIllllIlllIIIIl._$18 + "s");
    this.owner.detailDown2.setText(label);
    this.owner.configBytes._$2.setToolTipText(label);
  }

  public void selectTab() {
    // Only tab 0 is moved to tab 1, and any other selection is kept. The change is deferred to the
    // event queue.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (LicenseChecker._$47._$67.getSelectedIndex() == 0)
          LicenseChecker._$47._$67.setSelectedIndex(1);
      }
    });
  }

  public void runCommand(String cmdStr) {
    try {
      // Launch failures are printed and otherwise ignored. The process is not waited on, and its
      // output is not read.
      Runtime.getRuntime().exec(cmdStr);
    } catch (Exception err) {
      err.printStackTrace();
    }
  }
}
