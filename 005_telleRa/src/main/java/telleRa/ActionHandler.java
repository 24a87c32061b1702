package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Serves right-clicks on the table and the actions of the owner's buttons and popup items.
 * selectedRow is kept from the last click, and the popup actions use that stored row, not the
 * table's current selection.
 */
public class ActionHandler implements MouseListener, ActionListener {
    ControlPanel owner;
    int selectedRow = 0;

    public ActionHandler(ControlPanel mtn) {
        this.owner = mtn;
    }

    public void mouseClicked(MouseEvent e) {
        // Button 3 is MouseEvent.BUTTON3. The row under the pointer is selected first so the popup
        // acts on it. A click below the last row gives -1 and leaves the selection as it was.
        if (e.getButton() == 3) {
            int size = this.owner.tableModel.nodes.size();
            int row = this.owner.table.rowAtPoint(e.getPoint());
            if (row >= 0) {
                this.owner.table.setRowSelectionInterval(row, row);
            }
            this.owner.dispatcher.popupMenu.show(this.owner, e.getX(), e.getY());
            this.selectedRow = this.owner.table.getSelectedRow();
            updateButtons(this.selectedRow);
            // chartItem is enabled only when ControllerToolBar.statisticsLevel is 1, the row is inside the list, and the list holds
            // at least two entries.
            if (ControllerToolBar.statisticsLevel == 1 && this.selectedRow >= 0 && this.selectedRow < size && size > 1) {
                this.owner.dispatcher.chartItem.setEnabled(true);
                return;
            } else {
                this.owner.dispatcher.chartItem.setEnabled(false);
                return;
            }
        }
        // Any other button refreshes from the table's selection and does not touch the popup item
        // capsItem.
        updateButtons(-2);
    }

    // -2 re-reads the selection from the table and leaves the popup menu item untouched
    public void updateButtons(int row) {
        if (row == -2) {
            this.selectedRow = this.owner.table.getSelectedRow();
        }
        // Enabling needs ControllerGlobals.stopRequested to be false and a row index inside the list. A stale index left
        // after the list shrank falls through to the disabled branch.
        if (!ControllerGlobals.stopRequested && this.selectedRow > -1 && this.selectedRow < this.owner.tableModel.nodes.size()) {
            if (row != -2) {
                this.owner.dispatcher.capsItem.setEnabled(true);
            }
            this.owner.changeCapsButton.setEnabled(true);
            TaskNode node = this.owner.tableModel.nodes.get(this.selectedRow);
            // The label depends on the row's runConfig. It is "changeCaps" when runConfig is null or its isCaps
            // is nonzero, otherwise "changeVuser".
            if (node.runConfig == null || node.runConfig.isCaps != 0) {
                this.owner.changeCapsButton.setText(Resources.bundle.getString("changeCaps"));
                return;
            } else {
                this.owner.changeCapsButton.setText(Resources.bundle.getString("changeVuser"));
                return;
            }
        }
        if (row != -2) {
            this.owner.dispatcher.capsItem.setEnabled(false);
        }
        this.owner.changeCapsButton.setEnabled(false);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.owner.dispatcher.refreshItem) {
            ControllerGlobals.frame.refreshTaskList();
            this.owner.table.updateUI();
        } else if (e.getSource() != this.owner.dispatcher.agentItem) {
            if (e.getSource() == this.owner.dispatcher.chartItem) {
                TaskNode node = this.owner.tableModel.nodes.get(this.selectedRow);
                // Picking the entry that is already set schedules nothing.
                if (ControllerGlobals.currentTask != node) {
                    ControllerGlobals.currentTask = node;
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ControllerGlobals.frame.refreshMonitors();
                        }
                    });
                }
            } else if (e.getSource() == this.owner.dispatcher.capsItem || e.getSource() == this.owner.changeCapsButton) {
                final TaskNode node2 = this.owner.tableModel.nodes.get(this.selectedRow);
                if (node2.runConfig != null && node2.runConfig.modelType == 0) {
                    ChangeCapsDialog dlgCaps = new ChangeCapsDialog(node2.runConfig.caps);
                    // The dialog is modal, so setVisible blocks until it closes and confirmed and the
                    // text are read afterwards.
                    dlgCaps.setModal(true);
                    ControllerGlobals.centerWindow(dlgCaps, dlgCaps.getWidth(), dlgCaps.getHeight());
                    dlgCaps.setVisible(true);
                    if (dlgCaps.confirmed) {
                        String capsText = dlgCaps.textField.getText();
                        // The text is stored before it is parsed. Non-numeric text makes
                        // Integer.valueOf throw after the stored value has already changed, and
                        // nothing is sent.
                        node2.runConfig.caps = capsText;
                        final int caps = Integer.valueOf(capsText).intValue();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                System.err.println("change caps");
                                if (node2.agent == null || node2.hasError) {
                                    // spread the value over the agents, the first one takes the remainder
                                    int size = 0;
                                    for (int i = 0; i < node2.getChildCount(); i++) {
                                        if (!((TaskNode) node2.getChildAt(i)).hasError) {
                                            size++;
                                        }
                                    }
                                    if (size == 0) {
                                        return;
                                    }
                                    // Example: 10 over 3 children gives 3 each, and the first
                                    // unflagged child gets 3 + 1 = 4. Children flagged hasError are
                                    // not counted in size and are skipped. With no unflagged
                                    // children nothing is sent.
                                    int sender_each = caps / size;
                                    int remainder = caps % size;
                                    boolean first = true;
                                    for (TaskNode child = (TaskNode) node2.getNextNode(); child != null; child = (TaskNode) child.getNextSibling()) {
                                        if (!child.hasError) {
                                            // Each child gets its own frame: length 4, type 'f',
                                            // then the count filled by ByteFileUtil.putValue.
                                            byte[] buffer = {0, 0, 0, 4, 'f', 0, 0, 0, 0};
                                            if (first) {
                                                ByteFileUtil.putValue(sender_each + remainder, 4, buffer, 5);
                                                first = false;
                                            } else {
                                                ByteFileUtil.putValue(sender_each, 4, buffer, 5);
                                            }
                                            child.agent.sendData(buffer);
                                        }
                                    }
                                    return;
                                }
                                // A node with its own agent, not flagged hasError, receives the whole
                                // value.
                                byte[] buffer2 = {0, 0, 0, 4, 'f', 0, 0, 0, 0};
                                ByteFileUtil.putValue(caps, 4, buffer2, 5);
                                node2.agent.sendData(buffer2);
                            }
                        });
                    }
                }
            } else if (e.getSource() == this.owner.startButton) {
                runNormal();
            } else if (e.getSource() == this.owner.stopButton) {
                // While active is true, a confirmed press sets ControllerGlobals.stopRequested and switches the button to its
                // quick-stop label and icon. The next press, with active false, only clears ControllerGlobals.running.
                if (this.owner.active) {
                    if (confirm(Resources.bundle.getString("stopAsk"))) {
                        ControllerGlobals.stopRequested = true;
                        this.owner.active = false;
                        this.owner.stopButton.setText(Resources.bundle.getString("quickStop"));
                        this.owner.stopButton.setIcon(Resources.scripterIcon);
                        return;
                    }
                    return;
                }
                ControllerGlobals.running = false;
            } else if (e.getSource() == this.owner.testButton) {
                runSpecial();
            }
        } else if (TaskTableModel.treeMode) {
            TaskTableModel.treeMode = false;
            this.owner.dispatcher.agentItem.setText(Resources.bundle.getString("showAgent"));
            this.owner.tableModel.columnNames = TaskTableModel.flatColumnNames;
            this.owner.tableModel.nodes = TaskTableModel.pendingNodes;
            this.owner.tableModel.fireTableStructureChanged();
        } else {
            TaskTableModel.treeMode = true;
            this.owner.dispatcher.agentItem.setText(Resources.bundle.getString("hindAgent"));
            this.owner.tableModel.columnNames = TaskTableModel.treeColumnNames;
            this.owner.tableModel.nodes = TaskTableModel.cachedNodes;
            this.owner.tableModel.fireTableStructureChanged();
            // The renderer is set after fireTableStructureChanged, because with JTable's default
            // autoCreateColumnsFromModel the structure change rebuilds the columns and drops
            // earlier renderers.
            this.owner.table.getColumnModel().getColumn(1).setCellRenderer(new StatusIconRenderer());
        }
    }

    /**
     * ControllerGlobals.debugRun and the combo index controlTabs are kept in step: false and 0 here, true and 1 in runSpecial.
     */
    public void runNormal() {
        ControllerGlobals.debugRun = false;
        ControllerGlobals.frame.controlTabs.setSelectedIndex(0);
        startRun();
    }

    public void runSpecial() {
        ControllerGlobals.debugRun = true;
        ControllerGlobals.frame.controlTabs.setSelectedIndex(1);
        startRun();
    }

    public void startRun() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if ((Resources.ratio * 10.0d) - 100.0d != 1.0d) {
                    return;
                }
                boolean canRun = checkBeforeRun();
                if (canRun) {
                    System.nanoTime();
                    ControllerGlobals.stopRequested = false;
                    ControllerGlobals.frame.runOrReset(true);
                    ControllerGlobals.running = true;
                    ControllerGlobals.addingPaused = false;
                    // prepareTree returns false when no task reported a change. In that case the
                    // node flags are cleared and the two null fields fall back to their defaults.
                    if (!ActionHandler.this.prepareTree(true)) {
                        resetFlags();
                        if (StatisticsTree.selectedNode == null) {
                            StatisticsTree.selectedNode = StatisticsTree.runningUsersNode;
                        }
                        if (StatisticsTree.lastNode == null) {
                            StatisticsTree.lastNode = StatisticsTree.failedUsersNode;
                        }
                    } else {
                        ControllerGlobals.frame.monitorList.updateView(false);
                    }
                    ControllerGlobals.frame.refreshMonitors();
                    applyPending();
                    initNodes();
                    // ControllerGlobals.scriptLogDone is set right after, so the script log object is built only on the first
                    // run.
                    if (!ControllerGlobals.scriptLogDone) {
                        TreeLayout scriplog = new TreeLayout(ControllerGlobals.frame.taskTree.rootNode);
                        scriplog.layoutAll();
                        scriplog = null;
                    }
                    ControllerGlobals.scriptLogDone = true;
                    ControllerGlobals.frame.running = false;
                    RunService service = null;
                    // The service object exists only for a normal run. In a special run null is
                    // passed on.
                    if (!ControllerGlobals.debugRun) {
                        service = new RunService();
                    }
                    startMonitors();
                    refresh();
                    boolean validtree = validateTree(service);
                    if (validtree) {
                        if (service != null) {
                            service.start();
                        }
                        new RunThread(service).start();
                        return;
                    }
                    // When validation fails ControllerGlobals.running is cleared, but the thread is still started with
                    // the same service, which may be null.
                    ControllerGlobals.running = false;
                    RunThread ts = new RunThread(service);
                    ts.start();
                }
            }
        });
    }

    /**
     * Clears selected on every node after the root of monitorList, reached through getNextNode, then repaints
     * the tree once.
     */
    public void resetFlags() {
        ResourceNode node0 = (ResourceNode) ControllerGlobals.frame.monitorList.rootNode.getNextNode();
        while (true) {
            ResourceNode node0_1 = node0;
            if (node0_1 == null) {
                ControllerGlobals.frame.monitorList.updateUI();
                return;
            } else {
                node0_1.selected = false;
                node0 = (ResourceNode) node0_1.getNextNode();
            }
        }
    }

    /**
     * The result directory is created lazily, only when at least one enabled monitor exists.
     * Monitors whose connection.isSocketConnected() is false get count set to 0 instead of a thread.
     */
    public void startMonitors() {
        if (ControllerGlobals.frame.monitorList.extraNodes != null && ControllerGlobals.frame.monitorList.extraNodes.size() > 0) {
            int size = ControllerGlobals.frame.monitorList.extraNodes.size();
            for (int i = 0; i < size; i++) {
                MonitorAgentNode monitor = ControllerGlobals.frame.monitorList.extraNodes.get(i);
                if (monitor.connection.isSocketConnected()) {
                    if (ControllerGlobals.workDir == null) {
                        createResultDir();
                    }
                    MonitorSender ts = new MonitorSender(monitor);
                    ts.start();
                } else {
                    monitor.count = 0;
                }
            }
        }
    }

    public void refresh() {
    }

    /**
     * Top-level tasks are visited through getNextSibling. The inner walk follows getNextNode while
     * agent is non-null, so it stops at the next task node.
     */
    public boolean validateTree(RunService ts) {
        boolean valid = false;
        TaskNode node0 = (TaskNode) ControllerGlobals.frame.taskTree.rootNode.getNextNode();
        if ((int) Resources.unusedDouble5 != 60) {
            return false;
        }
        AgentReceiver.agentNames.clear();
        AgentReceiver.agentCodes.clear();
        while (node0 != null) {
            if (!node0.hasError) {
                TaskNode agentnode1 = (TaskNode) node0.getNextNode();
                while (agentnode1 != null && agentnode1.agent != null) {
                    if (!agentnode1.hasError) {
                        if (ControllerGlobals.workDir == null) {
                            createResultDir();
                        }
                        ControllerGlobals.frame.beginActive();
                        new AgentRunThread(agentnode1, ts).start();
                        valid = true;
                    } else {
                        LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "agent [" + agentnode1.getUserObject() + "] can't run,because it has error.");
                    }
                    agentnode1 = (TaskNode) agentnode1.getNextNode();
                }
            } else if (node0.getChildCount() > 0) {
                LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "task [" + node0.getUserObject() + "] can't run,because it has error.");
            }
            node0 = (TaskNode) node0.getNextSibling();
        }
        return valid;
    }

    public void createResultDir() {
        // Does nothing for a special run.
        if (!ControllerGlobals.debugRun) {
            try {
                Date date = new Date();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // Example: "dir/plan.xml" gives toolPath + "/workspace/ResultData/plan_" followed
                // by the yyyy_MM_dd_HH_mm_ss stamp. A name with no dot, or only a leading dot,
                // returns and leaves ControllerGlobals.workDir null, so later callers try again.
                if (ControllerGlobals.planPath != null) {
                    int p0 = ControllerGlobals.planPath.lastIndexOf(".");
                    if (p0 <= 0) {
                        return;
                    }
                    // The backslash is looked for only when the path has no forward slash.
                    int p1 = ControllerGlobals.planPath.lastIndexOf("/");
                    if (p1 < 0) {
                        p1 = ControllerGlobals.planPath.lastIndexOf("\\");
                    }
                    ControllerGlobals.workDir = ControllerGlobals.paths.get("toolPath") + "/workspace/ResultData/" + ControllerGlobals.planPath.substring(p1 + 1, p0) + "_" + sf.format(date);
                } else {
                    ControllerGlobals.workDir = ControllerGlobals.paths.get("toolPath") + "/workspace/ResultData/" + "new_" + sf.format(date);
                }
                File file = new File(ControllerGlobals.workDir);
                // mkdir creates only the last path level.
                file.mkdir();
            } catch (Exception e) {
                LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0, "can't create directory " + ControllerGlobals.workDir);
            }
        }
    }

    /**
     * Rebuilds the top-level tasks and their agents and merges the task settings into the root.
     * Once any task's script.refreshIfChanged() reports a change, hideAgent stays true for every later task. A
     * task that is not rebuilt is skipped together with its agents.
     */
    public boolean prepareTree(boolean rchange) {
        TaskNode agentnode;
        boolean hideAgent = false;
        boolean set_0 = false;
        TaskNode task = ControllerGlobals.frame.taskTree.rootNode;
        for (TaskNode node = (TaskNode) task.getNextNode(); node != null; node = (TaskNode) node.getNextSibling()) {
            if (!node.hasError) {
                boolean vchange = node.script.refreshIfChanged();
                if (vchange) {
                    hideAgent = true;
                }
                if (hideAgent || rchange) {
                    if (ControllerToolBar.statisticsLevel == 1 || (ControllerToolBar.statisticsLevel == 0 && (task.getChildCount() == 1 || TaskTableModel.pendingNodes.size() == 1))) {
                        node.detailed = true;
                    } else {
                        node.detailed = false;
                    }
                    // the root takes the first task's settings, later tasks narrow them down
                    if (!set_0) {
                        task.script.majorVersion = node.script.majorVersion;
                        task.script.minorVersion = node.script.minorVersion;
                        task.script.hasSecondFlag = node.script.hasSecondFlag;
                        task.script.hasNames = node.script.hasNames;
                        set_0 = true;
                    } else {
                        // majorVersion falls to 0 on any mismatch, and minorVersion to 0 if any task has 0. hasSecondFlag and
                        // hasNames end up true if any task has them true.
                        if (node.script.majorVersion != task.script.majorVersion) {
                            task.script.majorVersion = 0;
                        }
                        if (task.script.minorVersion != 0 && node.script.minorVersion == 0) {
                            task.script.minorVersion = 0;
                        }
                        if (!task.script.hasSecondFlag) {
                            task.script.hasSecondFlag = node.script.hasSecondFlag;
                        }
                        if (!task.script.hasNames) {
                            task.script.hasNames = node.script.hasNames;
                        }
                    }
                    node.updateMetrics();
                } else {
                    continue;
                }
                // Stops at the first node without agent, which is the next task.
                for (agentnode = (TaskNode) node.getNextNode(); agentnode != null && agentnode.agent != null; agentnode = (TaskNode) agentnode.getNextNode()) {
                    if (!agentnode.hasError) {
                        if (ControllerToolBar.statisticsLevel == 1 || (ControllerToolBar.statisticsLevel == 0 && task.getChildCount() == 1 && (node.getChildCount() == 1 || node.shared))) {
                            agentnode.detailed = true;
                        } else {
                            agentnode.detailed = false;
                        }
                        agentnode.updateMetrics();
                    } else {
                        agentnode.metrics.setEnabled(false);
                    }
                }
            } else {
                node.metrics.setEnabled(false);
                // A flagged task gets a fresh metrics after the old one is told false.
                node.metrics = new MetricsCollector(false, false);
            }
        }
        if (rchange || hideAgent) {
            task.updateMetrics();
        }
        return hideAgent;
    }

    public void initNodes() {
        if (ControllerGlobals.frame.monitorList.extraNodes != null && ControllerGlobals.frame.monitorList.extraNodes.size() > 0) {
            int size = ControllerGlobals.frame.monitorList.extraNodes.size();
            for (int i = 0; i < size; i++) {
                MonitorAgentNode monitor = ControllerGlobals.frame.monitorList.extraNodes.get(i);
                if (monitor.connection.isSocketConnected()) {
                    for (ItemNode child = (ItemNode) monitor.getChildAt(0); child != null; child = (ItemNode) child.getNextSibling()) {
                        child.refresh();
                    }
                }
            }
        }
    }

    public void applyPending() {
        if (ControllerGlobals.frame.monitorList.otherNodes != null && ControllerGlobals.frame.monitorList.otherNodes.size() > 0) {
            int size = ControllerGlobals.frame.monitorList.otherNodes.size();
            for (int i = 0; i < size; i++) {
                MediaStatsNode m = ControllerGlobals.frame.monitorList.otherNodes.get(i);
                if (m.view.isSocketConnected()) {
                    m.reset();
                }
            }
        }
        // Runs even when there are no pending entries.
        showChartTab();
    }

    public void showChartTab() {
        if (StatTableModel.current != null) {
            // StatTableModel.current is cleared even when StatisticsTree.selectedNode.id is not 93, so the chart view is switched to at most
            // once per setting.
            StatTableModel.current = null;
            if (StatisticsTree.selectedNode.id == 93) {
                ResultTree.selectedNode = ResultTree.runningUsersNode;
                ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "chart");
                ControllerGlobals.frame.monitorList.setSelectionRow(1);
            }
        }
    }

    public boolean checkBeforeRun() {
        if ((int) Resources.unusedDouble6 != 50) {
            return false;
        }
        TaskNode ttask = (TaskNode) ControllerGlobals.frame.taskTree.rootNode.getNextNode();
        if (ttask == null) {
            JOptionPane.showConfirmDialog(ControllerGlobals.frame, Resources.bundle.getString("notask"), "Warnnig", -1);
            return false;
        }
        // Collects a numbered warning for each faulty task or agent, starting from 1. Monitor and
        // media lines are added without numbers.
        StringBuffer warnsb = new StringBuffer(80);
        int warninCount = 1;
        while (ttask != null) {
            // hasError is cleared before the checks, so flags from a previous run do not carry over.
            ttask.hasError = false;
            if (ttask.agent == null) {
                if (ttask.getChildCount() == 0) {
                    warnsb.append(warninCount);
                    warninCount++;
                    warnsb.append(". ").append(Resources.message("noagent", (String) ttask.getUserObject())).append("\r\n");
                    ttask.hasError = true;
                    ttask = (TaskNode) ttask.getNextSibling();
                    // A task with no agents, or with bad settings, moves on to the next sibling.
                    // Its agents are not visited and keep the flag cleared above.
                    continue;
                } else if (ttask.script.scriptPath == null || (ttask.script.enabled && ttask.runConfig == null)) {
                    // a faulty task is skipped together with its agents
                    warnsb.append(warninCount);
                    warninCount++;
                    warnsb.append(". ").append(Resources.message("taskerror", (String) ttask.getUserObject())).append("\r\n");
                    ttask.hasError = true;
                    ttask = (TaskNode) ttask.getNextSibling();
                    continue;
                }
            } else if (!ttask.agent.isSocketConnected()) {
                warnsb.append(warninCount);
                warninCount++;
                warnsb.append(". ").append(Resources.message("agentdisconnect", (String) ttask.getUserObject())).append("\r\n");
                ttask.hasError = true;
            } else {
                TaskNode task = (TaskNode) ttask.getParent();
                if (task.script.enabled || ttask.runConfig != null) {
                    if (ControllerToolBar.sourceIpMode > 0 && ttask.agent.entryCount == 0) {
                        warnsb.append(warninCount);
                        warninCount++;
                        warnsb.append(". ").append(Resources.message("noiplist", (String) ttask.getUserObject())).append("\r\n");
                        ttask.hasError = true;
                    }
                } else {
                    warnsb.append(warninCount);
                    warninCount++;
                    warnsb.append(". ").append(Resources.message("nomodel", (String) ttask.getUserObject())).append("\r\n");
                    ttask.hasError = true;
                }
            }
            // getNextNode is used so that the agents under a good task are visited as well.
            ttask = (TaskNode) ttask.getNextNode();
        }
        if (ControllerGlobals.frame.monitorList.extraNodes != null && ControllerGlobals.frame.monitorList.extraNodes.size() > 0) {
            int size = ControllerGlobals.frame.monitorList.extraNodes.size();
            for (int i = 0; i < size; i++) {
                MonitorAgentNode monitor = ControllerGlobals.frame.monitorList.extraNodes.get(i);
                if (!monitor.connection.isSocketConnected()) {
                    warnsb.append(Resources.message("monitoragentdisconnect", (String) monitor.getUserObject())).append("\r\n");
                }
            }
        }
        if (ControllerGlobals.frame.monitorList.otherNodes != null && ControllerGlobals.frame.monitorList.otherNodes.size() > 0) {
            int size2 = ControllerGlobals.frame.monitorList.otherNodes.size();
            for (int k = 0; k < size2; k++) {
                MediaStatsNode m = ControllerGlobals.frame.monitorList.otherNodes.get(k);
                if (!m.view.isSocketConnected()) {
                    warnsb.append(Resources.message("mediaagentdisconnect", (String) m.getUserObject())).append("\r\n");
                }
            }
        }
        // Any warning makes the start depend on the user. Cancel or closing the dialog aborts the
        // run.
        if (warnsb.length() > 0) {
            warnsb.append(Resources.bundle.getString("stillrun"));
            boolean bb = confirm(warnsb.toString());
            return bb;
        }
        return true;
    }

    public boolean confirm(String ss) {
        // Option 2 is OK_CANCEL_OPTION. Only the OK answer (0) counts as yes, and closing the
        // dialog returns -1.
        int confirmAns = JOptionPane.showConfirmDialog(ControllerGlobals.frame, ss, "Warnnig", 2);
        if (confirmAns == 0) {
            return true;
        }
        return false;
    }
}
