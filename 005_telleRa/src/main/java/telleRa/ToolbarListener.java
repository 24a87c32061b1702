package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Each event is matched by identity against components of owner.toolBar; where two sources share a
 * branch, both trigger the same action.
 */
public class ToolbarListener
  implements ActionListener
{
  public ControllerFrame owner;
  /**
   * Records which of the two card pages ("1" or "2") is shown; it starts true and only toggleMode
   * flips it.
   */
  boolean showingFirst = true;
  
  public ToolbarListener(ControllerFrame owner)
  {
    this.owner = owner;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if ((e.getSource() == owner.toolBar.newItem) || (e.getSource() == owner.toolBar.newButton))
    {
      reloadLater();
    }
    else if ((e.getSource() == owner.toolBar.openButton) || (e.getSource() == owner.toolBar.openItem))
    {
      openFile();
    }
    else if (e.getSource() == owner.toolBar.comboButton)
    {
      if (owner.mainModel == null) {
    	  owner.mainModel = new PopupMenuHolder();
      }
      // Right-aligns the popup with the button and places it just below. A 40 px button and a 120
      // px popup give x = 40 - 120 = -80 and y = button height.
      owner.mainModel.popupMenu.show(owner.toolBar.comboButton, owner.toolBar.comboButton.getWidth() - owner.mainModel.popupMenu.getPreferredSize().width, owner.toolBar.comboButton.getHeight());
    }
    else if (e.getSource() == owner.toolBar.saveButton)
    {
      saveFile(false, true);
    }
    else if (e.getSource() == owner.toolBar.saveItem)
    {
      saveFile(false, false);
    }
    else if (e.getSource() == owner.toolBar.saveAsItem)
    {
      saveFile(true, false);
    }
    else if (e.getSource() == owner.toolBar.exitItem)
    {
      if (owner.confirmClose()) {
        owner.exitApp();
      }
    }
    else if ((e.getSource() == owner.toolBar.agentsItem) || (e.getSource() == owner.toolBar.agentsButton)) {
      showSettings();
    }
    else if (e.getSource() == owner.toolBar.sourceIpItem0)
    {
      hideView();
    }
    else if (e.getSource() == owner.toolBar.sourceIpItem1)
    {
      switchView(1);
    }
    else if (e.getSource() == owner.toolBar.sourceIpItem2)
    {
      switchView(2);
    }
    else if ((e.getSource() == owner.toolBar.logItem) || (e.getSource() == owner.toolBar.logButton))
    {
      showDialogA();
    }
    else if ((e.getSource() == owner.toolBar.dnsItem) || (e.getSource() == owner.toolBar.dnsButton))
    {
      showDialogB();
    }
    else if ((e.getSource() == owner.toolBar.sslItem) || (e.getSource() == owner.toolBar.sslButton))
    {
      ignoreFirst();
    }
    else if ((e.getSource() == owner.toolBar.mailItem) || (e.getSource() == owner.toolBar.mailButton))
    {
      ignoreSecond();
    }
    else if (e.getSource() == owner.toolBar.levelItem0)
    {
      setMode(0);
    }
    else if (e.getSource() == owner.toolBar.levelItem1)
    {
      setMode(1);
    }
    else if (e.getSource() == owner.toolBar.levelItem2)
    {
      setMode(2);
    }
    else if (e.getSource() == owner.toolBar.averageItem)
    {
      TimeDialog dialog = new TimeDialog();
      dialog.setModal(true);
      ControllerGlobals.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
      dialog.setVisible(true);
      if (dialog.confirmed) {
        try
        {
          // Non-numeric text throws NumberFormatException, which is swallowed, so the average
          // stays unchanged.
          int average = Integer.valueOf(dialog.timeField.getText()).intValue();
          setAverage(average);
        }
        catch (Exception e1) {}
      }
    }
    else if ((e.getSource() == owner.toolBar.monitorItem) || (e.getSource() == owner.toolBar.monitorButton)) {
      // Index 1 is selected first whenever index 0 is showing, before the call below runs.
      if (ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0) {
    	  ControllerGlobals.frame.mainTabs.setSelectedIndex(1);
      }
      ControllerGlobals.frame.monitorList.mouseHandler.editFile();
    } else if ((e.getSource() == owner.toolBar.mediaItem) || (e.getSource() == owner.toolBar.mediaButton)) {
      if (ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0) {
    	  ControllerGlobals.frame.mainTabs.setSelectedIndex(1);
      }
      ControllerGlobals.frame.monitorList.mouseHandler.editItem();
    } else if ((e.getSource() == owner.toolBar.thresholdItem) || (e.getSource() == owner.toolBar.thresholdButton)) {
      if (ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0) {
    	  ControllerGlobals.frame.mainTabs.setSelectedIndex(1);
      }
      ControllerGlobals.frame.monitorList.mouseHandler.editProperties();
    } else if ((e.getSource() == owner.toolBar.scripterItem) || (e.getSource() == owner.toolBar.scripterButton)) {
      // "cmd /c start" launches the tool detached, so exec returns at once. A quoted path is
      // appended only when ControllerGlobals.running is false.
      String cmd = "cmd /c start ./jre6_windows/bin/javaw -Djava.library.path=\"./lib\" -Xms128m -Xmx256m -jar scripter.jar";
      if (!ControllerGlobals.running) {
        if (ControllerTaskTree.lastNode != null) {
          if (ControllerTaskTree.lastNode.agent == null) {
            if (ControllerTaskTree.lastNode.script.scriptPath != null) {
              cmd = cmd + " \"" + ControllerTaskTree.lastNode.script.scriptPath + "\"";
            }
          } else {
            TaskNode root = (TaskNode)ControllerTaskTree.lastNode.getParent();
            if (root.script.scriptPath != null) {
              cmd = cmd + " \"" + root.script.scriptPath + "\"";
            }
          }
        }
      }
      runCommand(cmd);
    } else if ((e.getSource() == owner.toolBar.analysisItem) || (e.getSource() == owner.toolBar.analysisButton)) {
      String cmd = "cmd /c start ./jre6_windows/bin/javaw -Djava.library.path=\"./lib\" -Xms128m -Xmx512m -jar analysis.jar";
      if (!ControllerGlobals.running && ControllerGlobals.resultFile != null) {
        cmd = cmd + " \"" + ControllerGlobals.resultFile + "\"";
      }
      runCommand(cmd);
    } else if ((e.getSource() == owner.toolBar.startItem) || (e.getSource() == owner.toolBar.startButton)) {
      if (ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0) {
    	  ControllerGlobals.frame.mainTabs.setSelectedIndex(1);
      }
      ControllerGlobals.frame.controlBar.controller.runNormal();
    } else if ((e.getSource() == owner.toolBar.stopItem) || (e.getSource() == owner.toolBar.stopButton)) {
      // Option type 2 is OK_CANCEL_OPTION. Any result but 0 (OK_OPTION), including closing the
      // dialog, leaves state untouched.
      if (JOptionPane.showConfirmDialog(ControllerGlobals.frame, Resources.bundle.getString("stopAsk"), "Warnnig", 2) != 0) {
        return;
      }
      ControllerGlobals.stopRequested = true;
    } else if ((e.getSource() == owner.toolBar.quickStopButton) || (e.getSource() == owner.toolBar.quickStopItem)) {
      if (JOptionPane.showConfirmDialog(ControllerGlobals.frame, Resources.bundle.getString("quickStopAsk"), "Warnnig", 2) != 0) {
        return;
      }
      ControllerGlobals.running = false;
    } else if (e.getSource() == owner.switchButton) {
      toggleMode();
    }
  }

  public void reloadLater()
  {
    if (owner.confirmClose())
    {
      // Deferred with invokeLater, so the reload runs after the current event finishes.
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          owner.resetTasks(false);
          owner.initTree();
        }
      };
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void openFile()
  {
    if (owner.confirmClose())
    {
      String nowFile = ControllerGlobals.planPath;
      if (nowFile == null) {
    	  nowFile = ControllerGlobals.paths.get("toolPath") + "/workspace/Controller";
      }
      FileChooserDialog fileDialog = new FileChooserDialog(owner, nowFile, "Open File", "Controller (.cpet)", new String[] { "cpet" }, true);
      // result == 1 is treated as cancel, and planPath keeps its old value.
      if (fileDialog.result == 1) {
        return;
      }
      String filePath = fileDialog.selectedFile.getAbsolutePath();
      // Paths not ending in "cpet" are rejected with a message, before planPath is overwritten.
      if (!filePath.endsWith("cpet"))
      {
        JOptionPane.showMessageDialog(owner, Resources.message("errorFile", filePath), "Warnnig", 0);
        return;
      }
      ControllerGlobals.planPath = filePath;
      Runnable fileRun = new ProjectFile(ControllerGlobals.planPath, true);
      SwingUtilities.invokeLater(fileRun);
      owner.toolBar.recentFiles.pushRecent(ControllerGlobals.planPath);
      owner.toolBar.recentSeparator.setVisible(true);
    }
  }

  /**
   * justToAutoSave forces modified true, so that path always continues past the next check. A plain
   * save with modified false does nothing.
   */
  public void saveFile(boolean saveAs, boolean justToAutoSave)
  {
    if (justToAutoSave)
    {
      ControllerGlobals.frame.requestFocus();
      ControllerGlobals.modified = true;
    }
    if ((!saveAs) && (!ControllerGlobals.modified)) {
      return;
    }
    // With no current path and no children under taskTree.rootNode there is nothing to save, so no dialog
    // opens.
    if ((ControllerGlobals.planPath == null) && ((owner.taskTree == null) || (owner.taskTree.rootNode.getChildCount() == 0))) {
      return;
    }
    // A dialog opens when there is no path yet or for Save As, which starts from the current path.
    if ((ControllerGlobals.planPath == null) || (saveAs))
    {
      String currentPath = null;
      if (saveAs) {
    	  currentPath = ControllerGlobals.planPath;
      }
      if (currentPath == null) currentPath = ControllerGlobals.paths.get("toolPath") + "/workspace/Controller";
      FileChooserDialog fileDialog = new FileChooserDialog(owner, currentPath, "Save File", "Controller (.cpet)", new String[] { "cpet" }, false);
      if (fileDialog.result == 1) {
        return;
      }
      ControllerGlobals.planPath = fileDialog.selectedFile.getAbsolutePath();
      // Adds the extension when it is missing, e.g. "plan" becomes "plan.cpet".
      if (!ControllerGlobals.planPath.endsWith(".cpet")) {
    	  ControllerGlobals.planPath = (ControllerGlobals.planPath + ".cpet");
      }
      owner.toolBar.recentFiles.pushRecent(ControllerGlobals.planPath);
    }
    Runnable fileRun = new ProjectFile(ControllerGlobals.planPath, false);
    // Writing runs on a new thread, not the event thread.
    new Thread(fileRun).start();
  }

  public void showSettings()
  {
    AgentListDialog dialog = new AgentListDialog(owner.taskTree, ControllerGlobals.agents);
    dialog.changed = false;
    dialog.setModal(true);
    ControllerGlobals.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
    dialog.setVisible(true);
    if (dialog.changed) {
      owner.markModified(false);
    }
    dialog = null;
  }

  public void switchView(int view)
  {
    // The previous view is captured before setSourceIpMode(view) runs, and selecting the current view is a
    // no-op.
    int oldView = ControllerToolBar.sourceIpMode;
    if (ControllerToolBar.sourceIpMode == view) {
      return;
    }
    owner.toolBar.setSourceIpMode(view);
    if (view == 1)
    {
      owner.propertyPanel.interfacePanel.setVisible(false);
    }
    else
    {
      owner.propertyPanel.interfacePanel.setVisible(true);
      if ((ControllerTaskTree.lastNode != null) && (ControllerTaskTree.lastNode.agent != null)) {
        owner.propertyPanel.loadInterfaces(ControllerTaskTree.lastNode.agent, true, owner.propertyPanel.interfaceCombo, owner.propertyPanel);
      }
    }
    owner.markModified(true);
    // The remaining steps run only when coming from view 0.
    if (oldView > 0) {
      return;
    }
    if ((ControllerTaskTree.lastNode != null) && (ControllerTaskTree.lastNode.agent != null))
    {
      owner.propertyPanel.ipRangePanel.setVisible(true);
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          owner.propertyPanel.ipRangePanel.setRanges(ControllerTaskTree.lastNode.agent.entries);
        }
      };
      SwingUtilities.invokeLater(runnable);
    }
  }

  public void hideView()
  {
    // Already at view 0, so there is nothing to hide.
    if (ControllerToolBar.sourceIpMode == 0) {
      return;
    }
    owner.toolBar.setSourceIpMode(0);
    owner.markModified(true);
    if (ControllerTaskTree.lastNode.agent != null)
    {
      owner.propertyPanel.interfacePanel.setVisible(false);
      owner.propertyPanel.ipRangePanel.setVisible(false);
    }
  }

  public void setAverage(int average) {
	  RealtimeChart.defaultTickCount = average;
    owner.upChartTwo.resetTicks();
    owner.downChartTwo.resetTicks();
    // The label shows the average only on the first page; otherwise updateStatusText refreshes instead.
    if (showingFirst) {
      updateAverageLabel();
    }
    else {
      owner.updateStatusText();
    }
  }

  public void showDialogA()
  {
    LogOptionsDialog alertDialog = new LogOptionsDialog();
    alertDialog.setModal(true);
    ControllerGlobals.centerWindow(alertDialog, alertDialog.getWidth(), alertDialog.getHeight());
    alertDialog.setVisible(true);
    if (alertDialog.confirmed) {
      owner.markModified(false);
    }
    alertDialog = null;
  }

  public void showDialogB() {
    DnsDialog alertDialog = new DnsDialog();
    alertDialog.setModal(true);
    ControllerGlobals.centerWindow(alertDialog, alertDialog.getWidth(), alertDialog.getHeight());
    alertDialog.setVisible(true);
    if (alertDialog.confirmed) {
      owner.markModified(false);
    }
    alertDialog = null;
  }

  public void ignoreFirst() {
  }

  public void ignoreSecond() {
  }

  public void setMode(int mode) {
    // Reselecting the current mode does nothing.
    if (mode != ControllerToolBar.statisticsLevel) {
      owner.toolBar.setStatisticsLevel(mode);
      owner.markModified(false);
    }
  }

  public void toggleMode()
  {
    if (!showingFirst)
    {
      updateAverageLabel();
      owner.upperDeckLayout.show(owner.upperChartDeck, "1");
      owner.lowerDeckLayout.show(owner.lowerChartDeck, "1");
      owner.updateStatusText();
    }
    else
    {
      owner.switchButton.setText(" " + Resources.bundle.getString("switchSecond"));
      owner.upperDeckLayout.show(owner.upperChartDeck, "2");
      owner.lowerDeckLayout.show(owner.lowerChartDeck, "2");
      owner.updateStatusText();
    }
    // The flag flips only after both card layouts have switched.
    showingFirst = (!showingFirst);
  }

  public void updateAverageLabel() {
    // An average of 5 is passed as "5s".
    owner.switchButton.setText(" " + Resources.message("switchAve", RealtimeChart.defaultTickCount + "s"));
  }

  public void runCommand(String cmd)
  {
    try
    {
      // Runtime.exec(String) splits the command on whitespace, so the quotes reach cmd as literal
      // text and cmd groups the quoted path. Failures are printed, not rethrown.
      Runtime.getRuntime().exec(cmd);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
