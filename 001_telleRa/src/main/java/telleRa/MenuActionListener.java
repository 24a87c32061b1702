/*
 * Routes toolbar buttons and menu items of a RunControllerFrame to actions, using one if/else
 * chain that compares the event source against fields of owner.toolBar. Most actions open a modal
 * dialog, centre it with LicenseChecker.centerWindow, and call owner.markChanged(false) when the
 * dialog reports a change, while source-IP view changes and model batches pass true. Other
 * branches start separate JVMs for analysis.jar and scripter.jar through javaCommand and
 * runCommand, or queue work on the Swing event thread with invokeLater. Shared state lives in
 * static fields of LicenseChecker, RunTaskTree and ControlToolBar, plus the static switchFlag that
 * toggleSwitch and applySwitchMode both read.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MenuActionListener
  implements ActionListener
{
  /**
   * Frame whose toolBar components are matched against event sources and whose panels, charts and
   * tabs the actions update; set once by the constructor.
   */
  public RunControllerFrame owner;
  /**
   * Static, so every listener instance shares it. After toggleSwitch runs, true means the "1"
   * chart cards with the average label are showing and false means the "2" cards; applySwitchMode
   * reads it to choose between relabelling and a plain refresh.
   */
  public static boolean switchFlag = true;
	
  public MenuActionListener(RunControllerFrame owner)
  {
    this.owner = owner;
  }

  /**
   * Sources are compared by reference with ==, so only those exact component instances match; an
   * event from any other source falls through every branch and does nothing.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == this.owner.toolBar.newItem || evt.getSource() == this.owner.toolBar.newButton)
    {
      refreshState();
    }
    else if (evt.getSource() == this.owner.toolBar.openButton || evt.getSource() == this.owner.toolBar.openItem)
    {
      openFile();
    }
    else if (evt.getSource() == this.owner.toolBar.comboButton)
    {
      // The popup builder is created on the first click and then reused for later clicks.
      if (this.owner.runState == null)
        this.owner.runState = new RunMenuBuilder();
      // The x offset is the button width minus the menu's preferred width, so the menu's right
      // edge lines up with the button's; y equals the button height so it opens just below.
      // Example: a 30-pixel button and a 120-pixel menu give x = -90.
      this.owner.runState.menu.show(this.owner.toolBar.comboButton, this.owner.toolBar.comboButton.getWidth() - this.owner.runState.menu.getPreferredSize().width, this.owner.toolBar.comboButton.getHeight());
    }
    else if (evt.getSource() == this.owner.toolBar.saveButton)
    {
      saveTask(false, true);
    }
    else if (evt.getSource() == this.owner.toolBar.saveItem)
    {
      saveTask(false, false);
    }
    else if (evt.getSource() == this.owner.toolBar.saveAsItem)
    {
      saveTask(true, false);
    }
    else if (evt.getSource() == this.owner.toolBar.exitItem)
    {
      if (this.owner.confirmClose())
        this.owner.exitApp();
    }
    else if (evt.getSource() == this.owner.toolBar.agentsItem || evt.getSource() == this.owner.toolBar.agentsButton)
    {
      openSettingsA();
    }
    else if (evt.getSource() == this.owner.toolBar.sourceIpItem0)
    {
      showOverview();
    }
    else if (evt.getSource() == this.owner.toolBar.sourceIpItem1)
    {
      switchView(1);
    }
    else if (evt.getSource() == this.owner.toolBar.sourceIpItem2)
    {
      switchView(2);
    }
    else if (evt.getSource() == this.owner.toolBar.logItem || evt.getSource() == this.owner.toolBar.logButton)
    {
      openHelp();
    }
    else if (evt.getSource() == this.owner.toolBar.settingItem)
    {
      openAbout();
    }
    else if (evt.getSource() == this.owner.toolBar.webDetailItem || evt.getSource() == this.owner.toolBar.webDetailButton)
    {
      // A licenseState above zero shows a message and returns before checkLicense is reached.
      if (RunRecentFiles.licenseState() > 0)
      {
        JOptionPane.showMessageDialog(this.owner, "专业版才可支持");
        return;
      }
      checkLicense();
    }
    else if (evt.getSource() == this.owner.toolBar.areaItem)
    {
      openProfile();
    }
    else if (evt.getSource() == this.owner.toolBar.dnsItem || evt.getSource() == this.owner.toolBar.dnsButton)
    {
      openSettingsB();
    }
    else if (evt.getSource() == this.owner.toolBar.sslItem || evt.getSource() == this.owner.toolBar.sslButton)
    {
      editSettings();
    }
    else if (evt.getSource() == this.owner.toolBar.mailItem || evt.getSource() == this.owner.toolBar.mailButton)
    {
      openSettingsC();
    }
    else if (evt.getSource() == this.owner.toolBar.levelItem0)
    {
      setLevel(0);
    }
    else if (evt.getSource() == this.owner.toolBar.levelItem1)
    {
      setLevel(1);
    }
    else if (evt.getSource() == this.owner.toolBar.levelItem2)
    {
      setLevel(2);
    }
    else if (evt.getSource() == this.owner.toolBar.averageItem)
    {
      // The dialog is modal, so setVisible blocks until it closes and confirmed is read only
      // afterwards.
      TimeInputDialog dialog = new TimeInputDialog();
      dialog.setModal(true);
      LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setVisible(true);
      if (dialog.confirmed)
      {
        try
        {
          // Text that is not a plain integer, such as "5s", throws NumberFormatException, which
          // the catch swallows, so nothing is applied. Example: "10" sets the tick count to 10.
          int switchMode = Integer.valueOf(dialog.timeField.getText()).intValue();
          applySwitchMode(switchMode);
        }
        catch (Exception err)
        {
          return;
        }
      }
    }
    else if (evt.getSource() == this.owner.toolBar.monitorItem || evt.getSource() == this.owner.toolBar.monitorButton)
    {
      // selectTab only queues the tab change, so editFile starts before the tab has actually
      // switched.
      selectTab();
      LicenseChecker.currentShell.monitorList.mouseListener.editFile();
    }
    else if (evt.getSource() == this.owner.toolBar.mediaItem || evt.getSource() == this.owner.toolBar.mediaButton)
    {
      selectTab();
      LicenseChecker.currentShell.monitorList.mouseListener.editItem();
    }
    else if (evt.getSource() == this.owner.toolBar.thresholdItem || evt.getSource() == this.owner.toolBar.thresholdButton)
    {
      selectTab();
      LicenseChecker.currentShell.monitorList.mouseListener.editProperties();
    }
    else if (evt.getSource() == this.owner.toolBar.scripterItem || evt.getSource() == this.owner.toolBar.scripterButton)
    {
      runScripter();
    }
    else if (evt.getSource() == this.owner.toolBar.analysisItem || evt.getSource() == this.owner.toolBar.analysisButton)
    {
      String cmdStr = null;
      // On Windows the command goes through "cmd /c start" and is passed to exec as one string;
      // elsewhere runCommand tokenizes it with splitArgs.
      if (Resources.isWindows)
        cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      else {
        cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      }
      // The current path is appended only when debugMode is false and a path is set.
      if ((!LicenseChecker.debugMode) && (LicenseChecker.extraPath != null)) {
        cmdStr = cmdStr + " \"" + LicenseChecker.extraPath + "\"";
      }
      runCommand(cmdStr);
    }
    else if (evt.getSource() == this.owner.toolBar.reportButton)
    {
      // Builds the same command as the analysis branch, but adds a "report" argument after the
      // quoted path; without a path, no "report" argument is added either.
      String cmdStr = null;
      if (Resources.isWindows)
        cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      else {
        cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1280m -jar analysis.jar";
      }
      if ((!LicenseChecker.debugMode) && (LicenseChecker.extraPath != null)) {
        cmdStr = cmdStr + " \"" + LicenseChecker.extraPath + "\" report";
      }
      runCommand(cmdStr);
    }
    else if ((evt.getSource() == this.owner.toolBar.startItem) || (evt.getSource() == this.owner.toolBar.startButton))
    {
      // The startRun call is queued after the tab change that selectTab queued, so both run in
      // that order on the event thread.
      selectTab();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          LicenseChecker.currentShell.controlPanel.controller.startRun();
        }
      });
    }
    else if (evt.getSource() == this.owner.toolBar.stopItem || evt.getSource() == this.owner.toolBar.stopButton)
    {
      // Option type 2 is OK/Cancel, and only OK (0) continues. This branch only sets verifyEnabled and
      // stops nothing itself.
      int optionValue = JOptionPane.showConfirmDialog(LicenseChecker.currentShell, Resources.bundle.getString("stopAsk"), "Warnnig", 2);
      if (optionValue != 0) {
        return;
      }
      LicenseChecker.verifyEnabled = true; 
    }
    else if (evt.getSource() == this.owner.toolBar.quickStopButton || evt.getSource() == this.owner.toolBar.quickStopItem)
    {
      // Same confirmation as the stop branch, but this one clears debugMode.
      int optionValue = JOptionPane.showConfirmDialog(LicenseChecker.currentShell, Resources.bundle.getString("quickStopAsk"), "Warnnig", 2);
      if (optionValue != 0) {
        return;
      }
      LicenseChecker.debugMode = false;
    }
    else if ((evt.getSource() == this.owner.switchButton) || (evt.getSource() == this.owner.toolBar.switchButton))
    {
      toggleSwitch();
    }
    else if (evt.getSource() == this.owner.toolBar.batchButton)
    {
      // A batch needs at least two children under taskTree.root. With fewer it warns and returns.
      if (this.owner.taskTree.root.getChildCount() < 2)
      {
        JOptionPane.showMessageDialog(this.owner, Resources.bundle.getString("modelBatchError"), "Warnnig", 0);
        return;
      }

      // The batch dialog works on the owner's task tree, and confirmed is read after the modal
      // dialog closes.
      ModelBatchDialog dialog = new ModelBatchDialog(this.owner.taskTree);
      LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setModal(true);
      dialog.setVisible(true);
      if (dialog.confirmed) {
        this.owner.markChanged(true);
        // The refresh is queued, so it reads RunTaskTree.current.stats when it runs rather than
        // now.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            MenuActionListener.this.owner.propertiesPanel.showModel(RunTaskTree.current.stats);
            MenuActionListener.this.owner.propertiesPanel.chartPanel.updateUI();
            ModelEditDialog.refreshOwner(MenuActionListener.this.owner.propertiesPanel.modelChart, RunTaskTree.current.stats);
          }
        });
      }
    }
    else if (evt.getSource() == this.owner.toolBar.pinpointButton)
    {
      // Prefers workDir and falls back to extraPath. If neither is set, it warns and stops.
      String saveFile = LicenseChecker.workDir;
      if (saveFile == null) {
        saveFile = LicenseChecker.extraPath;
      }
      if (saveFile == null) {
        JOptionPane.showMessageDialog(this.owner, "not task!", "Warnnig", 0);
        return;
      }
      // A file path gives the name of its parent directory, and any other path gives its own last
      // element. Example: "/w/taskA/run.cpet", when it is an existing file, gives "taskA".
      File file = new File(saveFile);
      String taskName = file.getName();
      if (file.isFile()) {
        taskName = file.getParentFile().getName();
      }
      PinpointBrowserDialog dialog = new PinpointBrowserDialog(LicenseChecker.maxTimestamp, SimulationThread.tick, taskName);
      dialog.setModal(true);
      dialog.setVisible(true);
    }
  }

  /**
   * Starts scripter.jar in its own JVM. Outside debugMode it passes the current task's file path
   * as an argument, or a row's log name or the merge source in its place.
   */
  public void runScripter()
  {
    String option = "";
    String version = System.getProperty("java.version");
    // A java.version string containing "131" adds a boot classpath option that prepends the
    // bundled xmlpull jar.
    if ((version != null) && (version.indexOf("131") >= 0)) {
      option = " -Xbootclasspath/p:lib/xmlpull-1.1.3.1.jar";
    }

    String cmdStr = null;
    if (Resources.isWindows)
      cmdStr = "cmd /c start " + javaCommand(true) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1024m" + option + " -jar scripter.jar";
    else {
      cmdStr = javaCommand(false) + " -Djava.library.path=\"./lib\" -Dfile.encoding=UTF-8 -Xms128m -Xmx1024m" + option + " -jar scripter.jar";
    }

    // Index 0 of rows is excluded, so the first entry never replaces filePath. Any lookup failure is
    // swallowed and leaves filePath as the argument.
    if ((!LicenseChecker.debugMode) && (RunTaskTree.current != null)) {
      // A node with no data uses its own info; a node with data takes the file path from its
      // parent node instead.
      if (RunTaskTree.current.data == null) {
        if (RunTaskTree.current.info.filePath != null) {
          String fileName = RunTaskTree.current.info.filePath;
          try {
            // Example: selectedRow 2 with three rows uses rows.get(2).name, provided that name is
            // not blank after trimming.
            if ((RunTaskTree.current.info.selectedRow > 0) && (RunTaskTree.current.info.selectedRow < RunTaskTree.current.info.rows.size())) {
              String logFile = RunTaskTree.current.info.rows.get(RunTaskTree.current.info.selectedRow).name;
              if ((logFile != null) && (logFile.trim().length() > 0))
                fileName = logFile;
            }
          }
          catch (Exception err) {
          }
          // A name containing "meRge" is swapped for mergeSource, but only when mergeSource is set.
          if ((fileName.contains("meRge")) && (RunTaskTree.current.info.mergeSource != null))
            fileName = RunTaskTree.current.info.mergeSource;
          cmdStr = cmdStr + " \"" + fileName + "\"";
        }
      } else {
        // The cast throws ClassCastException if the parent is not a SettingNode.
        SettingNode taskPanel = (SettingNode)RunTaskTree.current.getParent();
        if (taskPanel.info.filePath != null) {
          cmdStr = cmdStr + " \"" + taskPanel.info.filePath + "\"";
        }
      }

    }

    runCommand(cmdStr);
  }

  /**
   * A workspace/localjava marker file selects the java or javaw found on the PATH; otherwise the
   * bundled ./jre/bin launcher is used. On Windows it picks javaw, which runs without a console
   * window.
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

  /**
   * Does nothing unless confirmClose agrees; then the reset and the new node are queued together,
   * so addNewNode always runs after resetAll.
   */
  public void refreshState() {
    if (this.owner.confirmClose()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          MenuActionListener.this.owner.resetAll(false);
          MenuActionListener.this.owner.addNewNode();
        }
      });
    }
  }

  public void openFile() {
    if (this.owner.confirmClose()) {
      ScriptListDialog dialog = new ScriptListDialog(1);
      dialog.setModal(true);
      LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setVisible(true);
      String selectedFile = null;
      // A null selectedPath is how the chooser signals that the user cancelled.
      if (dialog.panel.selectedPath == null) {
        return;
      }
      selectedFile = dialog.panel.selectedPath;
      // Adds the extension only when the name lacks the "cpet" ending. Example: "task" becomes
      // "task.cpet", while "a.cpet" stays as it is.
      if (!selectedFile.endsWith("cpet")) {
        selectedFile = selectedFile + ".cpet";
      }
      File file = new File(selectedFile);
      if (!file.exists()) {
        JOptionPane.showMessageDialog(this.owner, Resources.message("errorFile", selectedFile), "Warnnig", 0);
        return;
      }
      // The current file name is set before the load is queued, so later saves target this file. A
      // true flag here loads; saveTask passes false to save.
      LicenseChecker.currentFileName = selectedFile;
      SwingUtilities.invokeLater(new ConfigFileTask(LicenseChecker.currentFileName, true));

      this.owner.toolBar.recentFiles.rebuildMenusAsync(LicenseChecker.currentFileName);
      this.owner.toolBar.recentSeparator.setVisible(true);
    }
  }

  /**
   * The toolbar button calls this with (false, true), the Save item with (false, false), and Save
   * As with (true, false).
   */
  public void saveTask(boolean isAs, boolean isSave) {
    // Save forces displayEnabled true so the save proceeds. Otherwise a non-Save-As call saves only if displayEnabled
    // was already true.
    if (isSave) {
      LicenseChecker.currentShell.requestFocus();
      LicenseChecker.displayEnabled = true;
    }
    if ((isAs) || (LicenseChecker.displayEnabled))
    {
      // With no current file and no tree, or a tree with no children, there is nothing to save.
      if ((LicenseChecker.currentFileName == null) && (
        (this.owner.taskTree == null) || (this.owner.taskTree.root.getChildCount() == 0))) {
        return;
      }if ((LicenseChecker.currentFileName == null) || (isAs))
      {
        // Save As opens the chooser at the current file; a first save opens it at toolPath plus
        // /workspace/Controller.
        String workDir = null;
        if (isAs) {
          workDir = LicenseChecker.currentFileName;
        }
        if (workDir == null) {
          workDir = LicenseChecker.resourcePaths.get("toolPath") + "/workspace/Controller";
        }
        FileChooserDialog dlg = new FileChooserDialog(this.owner, workDir, "Save File", "Controller (.cpet)", new String[] { "cpet" }, false);
        // A result of 1 aborts the save and leaves currentFileName unchanged.
        if (dlg.result == 1) {
          return;
        }
        LicenseChecker.currentFileName = dlg.selectedFile.getAbsolutePath();
        if (!LicenseChecker.currentFileName.endsWith(".cpet")) {
          LicenseChecker.currentFileName = LicenseChecker.currentFileName + ".cpet";
        }
        this.owner.toolBar.recentFiles.rebuildMenusAsync(LicenseChecker.currentFileName);
      }

      // The save runs on a new thread rather than the event thread, so the UI is not blocked while
      // the file is written.
      ConfigFileTask saver = new ConfigFileTask(LicenseChecker.currentFileName, false);
      new Thread(saver).start();
    }
  }

  public void openSettingsA() {
    RunAgentListDialog dlg = new RunAgentListDialog(this.owner.taskTree, LicenseChecker.agentGroup1);
    // changed is reset before the dialog is shown, so only edits made in this session mark the
    // task as changed.
    dlg.changed = false;
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.changed) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  /**
   * Switches the source-IP view to type 1 or 2, and shows or hides the interface panel to match.
   */
  public void switchView(int type) {
    int oldType = ControlToolBar.sourceIpMode;
    // Selecting the current view does nothing. Type 1 hides interfacePanel, and any other type shows it and
    // reloads interfaceCombo.
    if (ControlToolBar.sourceIpMode == type) {
      return;
    }
    this.owner.toolBar.setSourceIpMode(type);
    if (type == 1) {
      this.owner.propertiesPanel.interfacePanel.setVisible(false);
    }
    else {
      this.owner.propertiesPanel.interfacePanel.setVisible(true);
      if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
        this.owner.propertiesPanel.loadInterfaces(RunTaskTree.current.data, true, this.owner.propertiesPanel.interfaceCombo, this.owner.propertiesPanel, false);
      }
    }
    this.owner.markChanged(true);

    // The IP range panel is shown and filled only when the old mode was 0. Example: going from 0
    // to 2 fills the ranges, while going from 1 to 2 returns here.
    if (oldType > 0) {
      return;
    }
    if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
      this.owner.propertiesPanel.ipRangePanel.setVisible(true);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          MenuActionListener.this.owner.propertiesPanel.ipRangePanel.setRanges(RunTaskTree.current.data.entries);
        }
      });
    }
  }

  /**
   * Mode 0 hides both the interface panel and the IP range panel, but only while the current node
   * has data.
   */
  public void showOverview()
  {
    if (ControlToolBar.sourceIpMode == 0) {
      return;
    }
    this.owner.toolBar.setSourceIpMode(0);
    this.owner.markChanged(true);
    if ((RunTaskTree.current != null) && (RunTaskTree.current.data != null)) {
      this.owner.propertiesPanel.interfacePanel.setVisible(false);
      this.owner.propertiesPanel.ipRangePanel.setVisible(false);
    }
  }

  /**
   * Sets RealtimeChart.defaultTickCount, which updateSwitchLabel also reads, and resets all four
   * secondary charts so they use the new count.
   */
  public void applySwitchMode(int switchFrequency)
  {
    RealtimeChart.defaultTickCount = switchFrequency;
    // The new value is stored before the four panels refresh. The label is rebuilt only while
    // switchFlag is true; otherwise onRefresh() runs.
    this.owner.upperChart2.resetTicks();
    this.owner.lowerChart2.resetTicks();
    this.owner.detailUp2.resetTicks();
    this.owner.detailDown2.resetTicks();
    if (switchFlag) {
      updateSwitchLabel();
    }
    else this.owner.onRefresh();
  }

  public void openHelp()
  {
    LogSettingsDialog dlg = new LogSettingsDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.fanhui) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void openAbout() {
    SettingDialog dlg = new SettingDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.confirmed) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void openSettingsB() {
    DnsSettingsDialog dlg = new DnsSettingsDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.accepted) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void checkLicense() {
    String log = LicenseChecker.resourcePaths.get("log");
    // When config "log" equals "1", the message comes from the byte array, WebDetailDialog.savedEnabled
    // is cleared, and the dialog is never opened.
    if ((log != null) && (log.equals("1"))) {
      // The bytes become the message text through the platform default charset.
      byte[] licenseT = { 108, 105, 99, 101, 110, 115, 101, 32, 108, 105, 109, 105, 116 };
      WebDetailDialog.savedEnabled = false;
      JOptionPane.showConfirmDialog(LicenseChecker.currentShell, new String(licenseT), "Warnnig", -1);
      return;
    }
    WebDetailDialog dlg = new WebDetailDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.confirmed) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void openProfile() {
    // Moves the selection from tab 1 to tab 0 before the dialog opens; any other selected tab is
    // left as it is.
    if (this.owner.mainTabs.getSelectedIndex() == 1) {
      this.owner.mainTabs.setSelectedIndex(0);
    }
    AreaTaskDialog dialog = new AreaTaskDialog();
    dialog.setModal(true);
    LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    if (dialog.confirmed) {
      this.owner.markChanged(false);
    }
    dialog = null;
  }

  /**
   * Opens the SSL dialog, then copies its four text fields into KeystoreSettings.
   */
  public void editSettings() {
    SslDialog dlg = new SslDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    // Each field is copied back only when it differs. A null static field also counts as changed.
    // Any change makes markChanged(false) run once.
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
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void openSettingsC() {
    MailSettingsDialog dlg = new MailSettingsDialog();
    dlg.setModal(true);
    LicenseChecker.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());
    dlg.setVisible(true);
    if (dlg.modified) {
      this.owner.markChanged(false);
    }
    dlg = null;
  }

  public void setLevel(int level) {
    // Re-selecting the current level returns without calling markChanged.
    if (level == ControlToolBar.statisticsLevel) {
      return;
    }
    this.owner.toolBar.setStatisticsLevel(level);
    this.owner.markChanged(false);
  }

  public void toggleSwitch() {
    // The branch is chosen on the old flag value, which is flipped only at the end. Example: false
    // shows the "1" cards with the average label and then becomes true.
    if (!switchFlag) {
      updateSwitchLabel();
      this.owner.upperCardLayout.show(this.owner.upperChartCards, "1");
      this.owner.lowerCardLayout.show(this.owner.lowerChartCards, "1");
      this.owner.upperDetailLayout.show(this.owner.upperDetailCards, "1");
      this.owner.lowerDetailLayout.show(this.owner.lowerDetailCards, "1");
      this.owner.onRefresh();
    } else {
      this.owner.switchButton.setText(" " + Resources.bundle.getString("switchSecond"));
      this.owner.toolBar.switchButton.setToolTipText(" " + Resources.bundle.getString("switchSecond"));
      this.owner.upperCardLayout.show(this.owner.upperChartCards, "2");
      this.owner.lowerCardLayout.show(this.owner.lowerChartCards, "2");
      this.owner.upperDetailLayout.show(this.owner.upperDetailCards, "2");
      this.owner.lowerDetailLayout.show(this.owner.lowerDetailCards, "2");
      this.owner.onRefresh();
    }
    switchFlag = !switchFlag;
  }

  public void updateSwitchLabel() {
    // The label has a leading space and puts the tick count with an "s" into the switchAve
    // message. Example: 10 gives "10s".
    String label = " " + Resources.message("switchAve", RealtimeChart.defaultTickCount + "s");
    this.owner.switchButton.setText(label);
    this.owner.toolBar.switchButton.setToolTipText(label);
  }

  public void selectTab() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Only a selection on tab 0 moves to tab 1; any other selected tab is left.
        if (LicenseChecker.currentShell.mainTabs.getSelectedIndex() == 0)
          LicenseChecker.currentShell.mainTabs.setSelectedIndex(1);
      }
    });
  }

  /**
   * Starts the process and does not wait for it. Exceptions are printed and not rethrown, so the
   * calling action just carries on.
   */
  public void runCommand(String cmdStr) {
    try {
      // exec(String) splits on whitespace without regard to quotes, while splitArgs keeps a quoted
      // path with spaces together as one argument.
      if (Resources.isWindows)
        Runtime.getRuntime().exec(cmdStr);
      else
        Runtime.getRuntime().exec(splitArgs(cmdStr));
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Splits on spaces outside double quotes and drops the quote characters. Example: java -jar
   * a.jar "/my dir/x" gives four arguments, the last being /my dir/x. Runs of spaces produce no
   * empty arguments, but "" produces one empty argument because a quote sets hasToken.
   */
  private static String[] splitArgs(String cmdStr) {
    List<String> args = new ArrayList<String>();
    StringBuilder cur = new StringBuilder();
    boolean inQuote = false;
    boolean hasToken = false;
    for (char c : cmdStr.toCharArray()) {
      if (c == '"') {
        inQuote = !inQuote;
        hasToken = true;
      } else if (c == ' ' && !inQuote) {
        if (hasToken) {
          args.add(cur.toString());
          cur.setLength(0);
          hasToken = false;
        }
      } else {
        cur.append(c);
        hasToken = true;
      }
    }
    // Adds the last token, since no trailing space follows it to trigger the add.
    if (hasToken) {
      args.add(cur.toString());
    }
    return args.toArray(new String[0]);
  }
}
