package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Build B: handles mouse and popup-menu events of the controller's monitor tree and carries out
 * each command of its ChartMenu, deferring changes to the tree onto the Swing event thread. A
 * double-click opens a statistic in the chart slot chosen by RunStatisticsTree.tickCount.
 */
public class MonitorTreeHandler implements MouseListener, ActionListener {
    AnalysisMonitorTree tree;

    public MonitorTreeHandler(AnalysisMonitorTree tree) {
        this.tree = tree;
    }

    void openNode(final ResourceNode node)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // With no current task or an empty root the four slots get their defaults back.
                if(LicenseChecker.currentTask==null||tree.rootNode.getChildCount()==0)
                {
                    RunStatisticsTree.resetSeries(true);
                    return;
                }
                // A node already shown in a slot, a non-leaf, or a monitor host is ignored.
                for(int i=0;i<RunStatisticsTree.series.length;i++)
                    if(RunStatisticsTree.series[i].node==node)
                        return;
                if(node.isLeaf()==false)
                    return;
                if(node.id==5000)
                    return;
                RunControllerFrame frame = LicenseChecker.currentShell;
                ChartSlot slot = RunStatisticsTree.series[RunStatisticsTree.tickCount];
                slot.node = node;
                // A media statistic (93) shows the media card, anything else the charts.
                if (node.id == 93 && !(node instanceof MonitorResourceNode))
                    frame.mediaCardLayout.show(frame.mediaCards, "media");
                else
                {
                    frame.chartSplit.setVisible(true);
                    frame.mediaCardLayout.show(frame.mediaCards, "chart");
                }
                tree.repaint();
                if (RunStatisticsTree.tickCount == 0)
                    frame.addSeries(node, frame.upperChart1, frame.upperChart2, false, slot.series);
                else if (RunStatisticsTree.tickCount == 1)
                    frame.addSeries(node, frame.lowerChart1, frame.lowerChart2, false, slot.series);
                else if (RunStatisticsTree.tickCount == 2)
                    frame.addSeries(node, frame.detailUp1, frame.detailUp2, false, slot.series);
                else
                    frame.addSeries(node, frame.detailDown1, frame.detailDown2, false, slot.series);
                frame.fillTable(node, slot.series);
                if(frame.resultTabs.getSelectedIndex()==1)
                    frame.resultTabs.setSelectedIndex(0);
            }});
    }

    /**
     * The double-click test comes first, so a double right-click opens a node rather than showing
     * the popup.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            if (tree.getSelectionCount() != 1)
                return;
            openNode((ResourceNode) tree.getLastSelectedPathComponent());
        }
        else if (e.getButton() == MouseEvent.BUTTON3)
            showPopup(e);
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    /**
     * Dispatches by the identity of the popup menu item that fired.
     */
    public void actionPerformed(ActionEvent e) {
        ChartMenu menu = tree.treeController;
        if (e.getSource() == menu.enableItem)
            markSelected();
        else if (e.getSource() == menu.disableItem)
            markUnselected();
        else if (e.getSource() == menu.onePointsTypeItem)
            editLevel();
        else if (e.getSource() == menu.refreshTreeItem)
            saveAll();
        else if (e.getSource() == menu.thresholdItem)
            editProperties();
        else if (e.getSource() == menu.mediaAgentsItem)
            editItem();
        else if (e.getSource() == menu.monitorAgentsItem)
            editFile();
        else if (e.getSource() == menu.jvmServerItem)
            editServers(LicenseChecker.agentGroup3);
        else if (e.getSource() == menu.iisServerItem)
            editServers(LicenseChecker.agentGroup5);
        else if (e.getSource() == menu.networkResItem)
            editServers(LicenseChecker.agentGroup4);
        else if (e.getSource() == menu.deleteItem)
            deleteSelected();
        else if (e.getSource() == menu.connectItem)
            reloadSelected();
        else if (e.getSource() == menu.disConnectItem)
            rebuildSelected();
        else if (e.getSource() == menu.importTreeItem)
            importTree();
        else if (e.getSource() == menu.exportTreeItem)
            exportTree();
    }

    /**
     * Builds and shows the popup. During a run the items that change the tree are hidden.
     */
    public void showPopup(MouseEvent e)
    {
        ChartMenu menu = tree.treeController;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        boolean idle = !LicenseChecker.debugMode;
        menu.showChartMenu.setVisible(idle);
        menu.onePointsTypeItem.setVisible(idle);
        menu.mediaAgentsItem.setVisible(idle);
        menu.thresholdItem.setVisible(idle);
        menu.refreshTreeItem.setVisible(idle);
        menu.deleteItem.setVisible(idle);
        menu.connectItem.setVisible(idle);
        menu.importTreeItem.setVisible(idle);
        if (path != null && tree.rootNode.getChildCount() != 0) {
            menu.popupMenu.show(tree, e.getX(), e.getY());
            ResourceNode node;
            int count = tree.getSelectionCount();
            // A right-click with one or no nodes selected moves the selection to the clicked row.
            if (count <= 1) {
                tree.setSelectionPath(path);
                count = 1;
            }
            // delete, connect and disconnect apply only to agent nodes (5000 monitor, 90 media)
            boolean deletable = true;
            TreePath[] paths = tree.getSelectionPaths();
            for (int i = 0; i < paths.length; i++) {
                node = (ResourceNode) paths[i].getLastPathComponent();
                if (node.id != 5000 && node.id != 90) {
                    deletable = false;
                    break;
                }
            }
            menu.deleteItem.setEnabled(deletable);
            menu.connectItem.setEnabled(deletable);
            menu.disConnectItem.setEnabled(deletable);
        }
        else
        {
            menu.popupMenu.show(tree, e.getX(), e.getY());
            menu.deleteItem.setEnabled(false);
            menu.connectItem.setEnabled(false);
            menu.disConnectItem.setEnabled(false);
        }
    }

    public void markSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setFlag(paths, true);
                tree.repaint();
            }});
    }

    public void markUnselected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setFlag(paths, false);
                tree.repaint();
            }});
    }

    /**
     * Sets level on every selected node from the modal dialog's choice; a node with id of -1
     * passes it to its direct children.
     */
    public void editLevel()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        PointsTypeDialog dialog=new PointsTypeDialog(paths);
        dialog.setModal(true);
        LicenseChecker.centerWindow(dialog,dialog.getWidth(),dialog.getHeight());
        dialog.setVisible(true);
        if(dialog.confirmed==false)
            return;
        final int index=dialog.typeCombo.getSelectedIndex();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < paths.length; i++) {
                    ResourceNode node = (ResourceNode) paths[i].getLastPathComponent();
                    node.level = index;
                    if (node.id == -1)
                    {
                        for (int k = 0; k < node.getChildCount(); k++)
                            ((ResourceNode)node.getChildAt(k)).level=index;
                    }
                }
                LicenseChecker.currentShell.onRefresh();
            }});
    }

    public void setFlag(TreePath[] paths,boolean flag)
    {
        for(int i=0;i<paths.length;i++)
        {
            ResourceNode node=(ResourceNode)paths[i].getLastPathComponent();
            node.enabled=flag;
            if (node.id == -1)
            {
                for (int k = 0; k < node.getChildCount(); k++)
                    ((ResourceNode)node.getChildAt(k)).enabled=flag;
            }
        }
    }

    /**
     * Refreshes the tree: it is rebuilt only when prepareTree(false) reports a change.
     */
    public void saveAll()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (LicenseChecker.currentShell.controlPanel.controller.prepareTree(false))
                    tree.update(true);
            }});
    }

    public void editProperties()
    {
        QueryControlPanel dialog = new QueryControlPanel(LicenseChecker.currentShell.monitorList,
            null, LicenseChecker.debugMode, false);
        dialog.setModal(true);
        LicenseChecker.centerWindow(dialog,dialog.getWidth(),dialog.getHeight());
        dialog.setVisible(true);
        if(dialog.saved)
            LicenseChecker.currentShell.markChanged(false);
        dialog = null;
    }

    public void editFile()
    {
        editServers(LicenseChecker.agentGroup2);
    }

    /**
     * Edits a list of monitor agents or servers. Afterwards each monitor host whose resources
     * changed gets its description rebuilt, and during a run sent to its agent.
     */
    public void editServers(ArrayList<AgentLink> agents)
    {
        RunAgentListDialog dialog=new RunAgentListDialog(LicenseChecker.currentShell.taskTree, agents);
        dialog.changed = false;
        dialog.setModal(true);
        LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
        dialog.setVisible(true);
        if (dialog.changed)
        {
            LicenseChecker.currentShell.markChanged(false);
            LicenseChecker.currentShell.monitorList.expandRoot();
            if (dialog.resourcesPanel != null)
                dialog.resourcesPanel.resourceMap.clear();
            if (tree.listItems != null)
            {
                for (int i = 0; i < tree.listItems.size(); i++)
                {
                    final MonitorHostNode item = tree.listItems.get(i);
                    if (item.stopRequested)
                    {
                        item.serialize();
                        item.stopRequested = false;
                        if (LicenseChecker.debugMode && item.connection.isConnected())
                        {
                            // sendData runs on its own thread so the event thread is not held.
                            new Thread()
                            {
                                public void run()
                                {
                                    item.connection.sendData(item.serializedForm.getBytes());
                                }
                            }.start();
                        }
                    }
                }
            }
        }
        dialog = null;
    }

    public void editItem()
    {
        RunAgentListDialog dialog=new RunAgentListDialog(LicenseChecker.currentShell.taskTree, LicenseChecker.agentGroup6);
        dialog.changed = false;
        dialog.setModal(true);
        LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
        dialog.setVisible(true);
        if (dialog.changed)
        {
            LicenseChecker.currentShell.markChanged(false);
            LicenseChecker.currentShell.monitorList.expandRoot();
        }
        dialog = null;
    }

    /**
     * Removes the selected monitor hosts and media agents, after the user confirms, from the tree
     * and from their agent lists.
     */
    public void deleteSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return;
        int opt=JOptionPane.showConfirmDialog(tree,Resources.bundle.getString("deleteAsk"),
                                              "Warnnig",JOptionPane.OK_CANCEL_OPTION);
        if(opt!=JOptionPane.OK_OPTION)
            return;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() {
                for (int i = paths.length - 1; i >= 0; i--)
                {
                    ResourceNode node = (ResourceNode) paths[i].getLastPathComponent();
                    if (node instanceof MonitorHostNode)
                    {
                        MonitorHostNode item=(MonitorHostNode)node;
                        // removeItem also disconnects the agent.
                        tree.removeItem(item);
                        LicenseChecker.agentGroup2.remove(item.connection);
                        LicenseChecker.agentGroup3.remove(item.connection);
                        LicenseChecker.agentGroup4.remove(item.connection);
                        LicenseChecker.agentGroup5.remove(item.connection);
                    }
                    else if (node instanceof StatsNode)
                    {
                        final StatsNode item=(StatsNode)node;
                        tree.removeSummary(item);
                        new Thread()
                        {
                            public void run()
                            {
                                item.summary.disconnect();
                            }
                        }.start();
                        LicenseChecker.agentGroup6.remove(item.summary);
                    }
                }
                LicenseChecker.currentShell.markChanged(false);
            }});
    }

    public void reloadSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < paths.length; i++) {
                    ResourceNode node = (ResourceNode) paths[i].getLastPathComponent();
                    reloadNode(node, node instanceof MonitorHostNode ? ((MonitorHostNode) node).connection
                            : ((StatsNode) node).summary);
                }
            }});
    }

    /**
     * Reconnects on a background thread; the node is reloaded in the tree model when its
     * connection state changed.
     */
    public void reloadNode(final ResourceNode node,final AgentLink task)
    {
        new Thread()
        {
            public void run()
            {
                boolean flag = task.isConnected();
                task.reconnect(false);
                if (flag && task.socket == null || flag == false && task.isConnected())
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tree.treeModel.reload(node);
                        }});
                if(node instanceof MonitorHostNode)
                    ((MonitorHostNode)node).startPolling();
            }
        }.start();
    }

    public void rebuildSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < paths.length; i++) {
                    ResourceNode node = (ResourceNode) paths[i].getLastPathComponent();
                    AgentLink task = node instanceof MonitorHostNode ? ((MonitorHostNode) node).connection
                            : ((StatsNode) node).summary;
                    if(task.isConnected())
                        rebuildNode(node, task);
                }
            }
        });
    }

    /**
     * Disconnects on a background thread, then reloads the node when the socket is gone.
     */
    public void rebuildNode(final ResourceNode node, final AgentLink task)
    {
        new Thread()
        {
            public void run()
            {
                task.disconnect();
                if(task.socket==null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tree.treeModel.reload(node);
                        }});
            }
        }.start();
    }

    /**
     * Adds the monitors and media agents of a saved file to the tree (a partial load).
     */
    public void importTree()
    {
        FileChooserDialog dlg = new FileChooserDialog(LicenseChecker.currentShell,
                LicenseChecker.resourcePaths.get("toolPath") + "/workspace/Controller", "Open File",
                "Controller (.cpet)", new String[] { "cpet" }, true);
        if (dlg.selectedFile == null)
            return;
        SwingUtilities.invokeLater(new ConfigFileTask(dlg.selectedFile.getAbsolutePath(), true, true));
        LicenseChecker.currentShell.markChanged(false);
    }

    /**
     * Writes the monitors and media agents of the tree to a file (a partial save).
     */
    public void exportTree()
    {
        FileChooserDialog dlg = new FileChooserDialog(LicenseChecker.currentShell,
                LicenseChecker.resourcePaths.get("toolPath") + "/workspace/Controller", "Save File",
                "Controller (.cpet)", new String[] { "cpet" }, false);
        if (dlg.selectedFile == null)
            return;
        String path = dlg.selectedFile.getAbsolutePath();
        if (!path.endsWith(".cpet"))
            path = path + ".cpet";
        new Thread(new ConfigFileTask(path, false, true)).start();
    }
}
