/*
 * Handles double clicks, right clicks and popup-menu actions on a ResultTree. A double click opens
 * a leaf node into one of two chart slots kept in StatisticsTree static fields. A right click
 * shows the popup, whose items depend on ControllerGlobals.running and on the ids of the selected
 * nodes, and actionPerformed sends each menu item to its handler. Handlers read the tree's
 * selection on the calling thread and change nodes later on the event thread through invokeLater.
 * Calls to ensureConnected, closeSocket and sendData run on new threads, and tree model reloads
 * are posted back through invokeLater.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Holds no state of its own besides the tree; every decision reads the tree's selection or the
 * static fields in StatisticsTree and ControllerGlobals.
 */
public class TreeController implements MouseListener, ActionListener {
    /**
     * The tree whose selection, rootNode, menuHandler items, extraNodes and treeModel all handlers
     * read; it is set in the constructor.
     */
    ResultTree tree;

    /**
     * Only stores the tree; this constructor adds no listeners anywhere.
     */
    public TreeController(ResultTree tree) {
        this.tree = tree;
    }

    /**
     * Opens a leaf node in one of the two slots StatisticsTree.selectedNode and StatisticsTree.lastNode.
     * StatisticsTree.count picks the slot: 0 fills selectedNode, any other value fills lastNode.
     */
    void openNode(final ResourceNode node)
    {
        // The whole open runs later on the event thread, so node must be final for the anonymous
        // Runnable, and the slot checks see the slot values at run time rather than at the moment
        // of the click.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // With ControllerGlobals.currentTask unset or an empty root, both slots are reset to runningUsersNode
                // and failedUsersNode and nothing is opened.
                if(ControllerGlobals.currentTask ==null||tree.rootNode.getChildCount()==0)
                {
                    StatisticsTree.selectedNode = StatisticsTree.runningUsersNode;
                    StatisticsTree.lastNode = StatisticsTree.failedUsersNode;
                    return;
                }
                // A node already shown in either slot, a non-leaf, or a node with id of 5000 is
                // ignored.
                if(node==StatisticsTree.selectedNode||node==StatisticsTree.lastNode)
                    return;
                if(node.isLeaf()==false)
                    return;
                if(node.id==5000)
                    return;
                // A node with id of 93 that is not an ItemNode switches the card to
                // "media". Any other node switches back to "chart", but only when a slot still
                // held a 93 node before this assignment.
                if (node.id != 93 || node instanceof ItemNode) {
                    // Java groups this test as (selectedNode.id != 93 && lastNode.id != 93) ||
                    // selectedNode is an ItemNode. Example: slots with ids 12 and 40 and a new
                    // node with id 7 take this branch, so the slot is filled and the card is left
                    // as it is. If lastNode has id 93 instead, the else branch fills the slot and
                    // shows "chart". When selectedNode is an ItemNode this branch is taken even if
                    // lastNode has id 93.
                    if (StatisticsTree.selectedNode.id != 93 && StatisticsTree.lastNode.id != 93 || StatisticsTree.selectedNode instanceof ItemNode)
                {
                    // The same count test appears in every branch, so only the card switch differs
                    // between them.
                    if (StatisticsTree.count == 0) {
                        StatisticsTree.selectedNode = node;
                    } else {
                        StatisticsTree.lastNode = node;
                    }
                }
                else
                {
                    if (StatisticsTree.count == 0)
                    {
                        StatisticsTree.selectedNode = node;
                        ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "chart");
                    } else
                    {
                        StatisticsTree.lastNode = node;
                        ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "chart");
                    }
                }
            }
                else {
                    // Here the node has id 93 and is not an ItemNode; it fills the slot picked by
                    // count, and "media" is shown whatever the slots held before.
                    if (StatisticsTree.count == 0) {
                        StatisticsTree.selectedNode = node;
                        ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "media");
                    } else {
                        StatisticsTree.lastNode = node;
                        ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "media");
                    }
                }
                // Repaint follows the assignment, so anything drawn from the slots sees the new
                // values; every path that gets past the early returns reaches this line.
                tree.repaint();
                // The count test picks the chart pair. With count 0, selectedNode goes to
                // upChartOne and upChartTwo. With any other value, lastNode goes to downChartOne
                // and downChartTwo. The last argument is false on both paths.
                if (StatisticsTree.count == 0) {
                    ControllerGlobals.frame.selectItem(StatisticsTree.selectedNode,
                            ControllerGlobals.frame.upChartOne,
                            ControllerGlobals.frame.upChartTwo,
                            false);
                } else {
                    ControllerGlobals.frame.selectItem(StatisticsTree.lastNode,
                            ControllerGlobals.frame.downChartOne,
                            ControllerGlobals.frame.downChartTwo,
                            false);
                }
                // Moves controlTabs from index 1 to index 0 after an open; any other selected
                // index is left unchanged.
                if(ControllerGlobals.frame.controlTabs.getSelectedIndex()==1)
                    ControllerGlobals.frame.controlTabs.setSelectedIndex(0);
            }});
    }

    /**
     * The click count is checked before the button, so a right double click opens the node instead
     * of showing the popup; a single right click shows the popup.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            // Opening needs exactly one selected node; every tree node is cast to
            // ResourceNode.
            if (tree.getSelectionCount() != 1)
                return;
            // With a selection count of exactly 1, getLastSelectedPathComponent returns that one
            // selected node.
            openNode((ResourceNode) tree.
                     getLastSelectedPathComponent());
        }
        else if (e.getButton() == MouseEvent.BUTTON3)
            showPopup(e);
    }

    /**
     * The other MouseListener methods are empty; mouseClicked drives all mouse handling.
     */
    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity with the menuHandler items; an event from any other
        // source does nothing. The mapping is: enableItem and disableItem set enabled,
        // onePointsItem edits level, refreshTreeItem saves, thresholdItem edits properties,
        // mediaAgentsItem and monitorAgentsItem open agent dialogs, deleteItem deletes,
        // connectItem reloads and disconnectItem rebuilds.
        if (e.getSource() == tree.menuHandler.enableItem)
            markSelected();
        else if (e.getSource() == tree.menuHandler.disableItem)
            markUnselected();
        else if (e.getSource()==tree.menuHandler.onePointsItem)
            editLevel();
        else if (e.getSource() == tree.menuHandler.refreshTreeItem)
            saveAll();
        else if (e.getSource()==tree.menuHandler.thresholdItem)
            editProperties();
        else if (e.getSource() == tree.menuHandler.mediaAgentsItem)
            editItem();
        else if (e.getSource()==tree.menuHandler.monitorAgentsItem)
            editFile();
        else if(e.getSource()==tree.menuHandler.deleteItem)
            deleteSelected();
        else if (e.getSource() == tree.menuHandler.connectItem)
            reloadSelected();
        else if (e.getSource()==tree.menuHandler.disconnectItem)
            rebuildSelected();
    }
    /**
     * Builds and shows the popup. When ControllerGlobals.running is set, seven items are hidden; disableItem,
     * enableItem, disconnectItem and monitorAgentsItem stay visible.
     */
    public void showPopup(MouseEvent e)
    {
        // path is null when the click misses every row; the popup is then still shown, but delete,
        // connect and disconnect are disabled in the final else branch.
        TreePath path = tree.getPathForLocation(e.getX(),
                                                e.getY());
        // Both branches set the same seven items, so visibility left from an earlier popup never
        // carries over.
        if (ControllerGlobals.running)
        {
            tree.menuHandler.chartMenu.setVisible(false);
            tree.menuHandler.onePointsItem.setVisible(false);
            tree.menuHandler.mediaAgentsItem.setVisible(false);
            tree.menuHandler.thresholdItem.setVisible(false);
            tree.menuHandler.refreshTreeItem.setVisible(false);
            tree.menuHandler.deleteItem.setVisible(false);
            tree.menuHandler.connectItem.setVisible(false);
        }
        else
        {
            tree.menuHandler.chartMenu.setVisible(true);
            tree.menuHandler.onePointsItem.setVisible(true);
            tree.menuHandler.mediaAgentsItem.setVisible(true);
            tree.menuHandler.thresholdItem.setVisible(true);
            tree.menuHandler.refreshTreeItem.setVisible(true);
            tree.menuHandler.deleteItem.setVisible(true);
            tree.menuHandler.connectItem.setVisible(true);
        }
        // An empty root also takes the else branch, even when the click hit a row.
        if (path != null && tree.rootNode.getChildCount()!=0) {
            // The menu is shown first, and the enabled flags below are set afterwards in the same
            // call.
            tree.menuHandler.popupMenu.show(tree, e.getX(),
                                e.getY());
            ResourceNode node;
            int count = tree.getSelectionCount();
            // A right click with zero or one selected rows replaces the selection with the clicked
            // row, so the checks below read that row. With two or more selected rows the selection
            // is kept, even when the clicked row is outside it.
            if (count <= 1) {
                tree.setSelectionPath(path);
                count = 1;
            }
            // delete, reload and rebuild apply only to nodes of type 5000 or 90
            if (count != 1) {
                boolean deletable = true;
                TreePath[] paths = tree.getSelectionPaths();
                // One node whose id is neither 5000 nor 90 disables the items for the whole
                // selection.
                for (int i = 0; i < paths.length; i++) {
                    node = (ResourceNode) paths[i].
                        getLastPathComponent();
                    // Example: a selection with ids 5000, 90 and 12 stops the loop at 12 and
                    // disables all three items; a selection with ids 5000 and 90 enables them.
                    if (node.id != 5000 && node.id != 90) {
                        deletable = false;
                        break;
                    }
                }
                if (deletable == false) {
                    tree.menuHandler.deleteItem.setEnabled(false);
                    tree.menuHandler.connectItem.setEnabled(false);
                    tree.menuHandler.disconnectItem.setEnabled(false);
                }
                else {
                    tree.menuHandler.deleteItem.setEnabled(true);
                    tree.menuHandler.connectItem.setEnabled(true);
                    tree.menuHandler.disconnectItem.setEnabled(true);
                }
            }
            else {
                // Reads the single selected node, which is the clicked row when the selection was
                // just replaced above.
                node = (ResourceNode) tree.
                                                  getSelectionPath().
                                                  getLastPathComponent();
                if (node.id != 5000 &&
                    node.id != 90) {
                    tree.menuHandler.deleteItem.setEnabled(false);
                    tree.menuHandler.connectItem.setEnabled(false);
                    tree.menuHandler.disconnectItem.setEnabled(false);
                }
                else {
                    // During a run, a single node with id 90 returns before the three items are
                    // set. They keep whatever enabled state the previous popup left, even though
                    // connectItem and deleteItem are hidden.
                    if (ControllerGlobals.running && node.id == 90)
                        return;
                    tree.menuHandler.deleteItem.setEnabled(true);
                    tree.menuHandler.connectItem.setEnabled(true);
                    tree.menuHandler.disconnectItem.setEnabled(true);
                }
            }
        }
        else
        {
            tree.menuHandler.popupMenu.show(tree, e.getX(),
                                e.getY());
            // Clicks off any row, or on an empty tree, disable delete, connect and disconnect.
            tree.menuHandler.deleteItem.setEnabled(false);
            tree.menuHandler.connectItem.setEnabled(false);
            tree.menuHandler.disconnectItem.setEnabled(false);
        }
    }
    public void markSelected()
    {
        // The paths are read now and captured as final, and the flag change runs later on the
        // event thread. JTree returns null when nothing is selected, and then nothing happens.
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
        // The same as markSelected, with false passed to setFlag.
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
     * Sets level on every selected node from the modal dialog's choice; nothing changes when the
     * dialog's confirmed is false.
     */
    public void editLevel()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        PointsTypeDialog dialog=new PointsTypeDialog(paths);
        dialog.setModal(true);
        ControllerGlobals.centerWindow(dialog,dialog.getWidth(),dialog.getHeight());
        // The dialog is modal, so this call blocks until it closes; confirmed and typeCombo are
        // read only after the user has finished.
        dialog.setVisible(true);
        if(dialog.confirmed==false)
            return;
        // The combo index is stored as level directly. Example: choosing the third entry sets
        // level to 2 on each selected node.
        final int index=dialog.typeCombo.getSelectedIndex();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int count = paths.length;
                for (int i = 0; i < count; i++) {
                    ResourceNode node = (
                        ResourceNode) paths[i].
                        getLastPathComponent();
                    node.level = index;
                    // A node with id of -1 passes the value to its direct children only, not to
                    // deeper levels.
                    if (node.id == -1)
                    {
                        int subCount = node.getChildCount();
                        if (subCount > 0)
                        {
                            for (int k = 0; k < subCount; k++)
                                ((ResourceNode)node.getChildAt(k)).level=index;

                        }
                    }
                }
                // The status text is updated once, after all nodes have changed.
                ControllerGlobals.frame.updateStatusText();
            }});
    }
    /**
     * Sets enabled on each node. As in editLevel, a node with id of -1 passes the flag one level
     * down.
     */
    public void setFlag(TreePath[] paths,boolean flag)
    {
        // Callers run this on the event thread; it does not repaint, because markSelected and
        // markUnselected repaint after it returns.
        int count=paths.length;
        for(int i=0;i<count;i++)
        {
            ResourceNode node=(ResourceNode)paths[i].
                getLastPathComponent();
            node.enabled=flag;
            if (node.id == -1)
            {
                int subCount = node.getChildCount();
                if (subCount > 0)
                {
                    for (int k = 0; k < subCount; k++)
                        ((ResourceNode)node.getChildAt(k)).enabled=flag;
                }
            }
        }
    }
    public void saveAll()
    {
        // The prepare step and any view update both run later on the event thread, in that order.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // tree.updateView(true) runs only when prepareTree(false) reports true.
                if (ControllerGlobals.frame.controlBar.controller.prepareTree(false))
                    tree.updateView(true);
            }});

    }
    public void editProperties()
    {
        // ThresholdDialog receives the monitor list, a null second argument and the current
        // running flag.
        ThresholdDialog dialog = new ThresholdDialog(ControllerGlobals.frame.monitorList,
            null,ControllerGlobals.running);
        dialog.setModal(true);

        ControllerGlobals.centerWindow(dialog,dialog.getWidth(),dialog.getHeight());
        dialog.setVisible(true);

        // markModified(false) runs only when the dialog reports saved; closing without saving
        // changes nothing here.
        if(dialog.saved)
            ControllerGlobals.frame.markModified(false);
        // Clearing the variable only drops this method's reference to the dialog.
        dialog = null;
    }
    public void editFile()
    {
        // The same dialog class as editItem, but given ControllerGlobals.monitorAgents. changed is
        // cleared before showing, so true after the modal call means this session set it.
        AgentListDialog dialog=new AgentListDialog(ControllerGlobals.frame.taskTree,
                                                      ControllerGlobals.monitorAgents);
        dialog.changed = false;
        dialog.setModal(true);

        ControllerGlobals.centerWindow(dialog, dialog.getWidth(),
                             dialog.getHeight());
        dialog.setVisible(true);

        if (dialog.changed)
        {
            ControllerGlobals.frame.markModified(false);

            ControllerGlobals.frame.monitorList.expandAll();

            // The dialog's removedItems list is emptied once a change has been made.
            dialog.resourcesPanel.removedItems.clear();
            // When extraNodes is null, no node summary is rebuilt or sent.
            if (tree.extraNodes != null)
            {
                int count = tree.extraNodes.size();
                for (int i = 0; i < count; i++)
                {
                    final MonitorAgentNode item =
                        tree.extraNodes.get(i);
                    // Only items with connected set are handled, and the flag is cleared so the next
                    // edit does not repeat them.
                    if (item.connected)
                    {
                        // buildSummary runs before sendData reads item.content, so a send uses the
                        // content built here.
                        item.buildSummary();
                        item.connected = false;
                        // Sending happens only during a run and only with a connected socket;
                        // otherwise the rebuilt summary stays in the node and nothing is sent.
                        if (ControllerGlobals.running)
                        {
                            if(item.connection.isSocketConnected())
                            {
                                // sendData runs on its own thread so the event thread is not held.
                                // getBytes uses the platform default charset.
                                Thread t=new Thread()
                                {
                                    public void run()
                                    {
                                        item.connection.sendData(item.content.getBytes());
                                    }
                                };
                                t.start();
                            }
                        }
                    }
                }
            }
        }
        dialog = null;
    }
    public void editItem()
    {
        // Works like editFile with mediaAgents, except that nothing is rebuilt or sent after a
        // change.
        AgentListDialog dialog=new AgentListDialog(ControllerGlobals.frame.taskTree,
                                                      ControllerGlobals.mediaAgents);
        dialog.changed = false;
        dialog.setModal(true);

        ControllerGlobals.centerWindow(dialog, dialog.getWidth(),
                             dialog.getHeight());
        dialog.setVisible(true);

        if (dialog.changed)
        {
            ControllerGlobals.frame.markModified(false);

            ControllerGlobals.frame.monitorList.expandAll();
        }

        dialog = null;
    }
    public void deleteSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return;
        // The confirmation runs on the calling thread; only OK goes on, and Cancel or closing the
        // dialog leaves every node in place.
        int opt=JOptionPane.showConfirmDialog(tree,Resources.bundle.
                                              getString("deleteAsk"),
                                              "Warnnig",JOptionPane.OK_CANCEL_OPTION);
        if(opt==JOptionPane.OK_OPTION)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() {
                    ResourceNode node;
                    // The selected paths are handled from the last one to the first.
                    for (int i = paths.length - 1; i >= 0; i--)
                    {
                        node = (ResourceNode) paths[i].
                            getLastPathComponent();
                        // Nodes that are neither MonitorAgentNode nor MediaStatsNode are
                        // skipped.
                        if (node instanceof MonitorAgentNode)
                        {
                            final MonitorAgentNode item=(MonitorAgentNode)node;
                            ControllerGlobals.frame.monitorList.removeExtraNode(item);
                            // closeSocket runs on a new thread after the node is removed through monitorList.removeExtraNode,
                            // and the task leaves monitorAgents at once without waiting for that thread.
                            Thread t=new Thread()
                            {
                                public void run()
                                {
                                    item.connection.closeSocket();
                                }
                            };
                            t.start();
                            ControllerGlobals.monitorAgents.remove(item.connection);
                        }
                        else if (node instanceof MediaStatsNode)
                        {
                            final MediaStatsNode item=(MediaStatsNode)node;
                            ControllerGlobals.frame.monitorList.removeOtherNode(item);
                            Thread t=new Thread()
                            {
                                public void run()
                                {
                                    item.view.closeSocket();
                                }
                            };
                            t.start();
                            // As with MonitorAgentNode, the view leaves mediaAgents right after
                            // its close thread starts.
                            ControllerGlobals.mediaAgents.remove(item.view);
                        }
                    }
                    // markModified(false) runs once after the loop, even when no node matched
                    // either type.
                    ControllerGlobals.frame.markModified(false);
                }});
        }
    }
    public void reloadSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        // An empty selection array stops here, before anything is posted to the event thread.
        if(paths.length==0)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int count = paths.length;
                for (int i = 0; i < count; i++) {
                    final ResourceNode node = (
                        ResourceNode) paths[i].
                        getLastPathComponent();
                    // Any node that is not an MonitorAgentNode is cast to MediaStatsNode. The
                    // popup enables this only for nodes whose id is 5000 or 90.
                    reloadNode(node,
                               node instanceof MonitorAgentNode ? ( (
                                   MonitorAgentNode) node).connection : ( (
                                       MediaStatsNode) node).view);
                }
            }});
    }
    /**
     * Runs ensureConnected(false) on a background thread. The tree model reloads the node only when isSocketConnected()
     * turned true with socket null, or turned from false to true.
     */
    public void reloadNode(final ResourceNode node,final AgentConnection task)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                // Read before ensureConnected(false) so the state before and after the call can be compared.
                boolean flag = task.isSocketConnected();
                task.ensureConnected(false);
                // Java groups this as (flag && socket == null) || (!flag && now connected).
                // Example: connected before with socket now null causes a reload; not connected
                // before and connected after causes a reload; connected before with the socket
                // still set causes no reload.
                if (flag && task.socket == null ||
                    flag == false && task.isSocketConnected())
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tree.treeModel.reload(node);
                        }});
                // fetchInBackground runs on this same background thread for every
                // MonitorAgentNode, whether or not a reload was posted.
                if(node instanceof MonitorAgentNode)
                    ((MonitorAgentNode)node).fetchInBackground();
            }
        };
        t.start();
    }
    public void rebuildSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths.length == 0)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int count = paths.length;
                for (int i = 0; i < count; i++) {
                    final ResourceNode node = (
                        ResourceNode) paths[i].
                        getLastPathComponent();
                    // The same cast rule as reloadSelected: any node that is not a
                    // MonitorAgentNode is treated as a MediaStatsNode.
                    final AgentConnection task =
                        node instanceof MonitorAgentNode ? ( (
                            MonitorAgentNode) node).connection : ( (
                            MediaStatsNode) node).view;
                    // Only tasks whose isSocketConnected() is true are rebuilt; the rest are skipped.
                    if(task.isSocketConnected())
                        rebuildNode(node, task);
                }
            }
        });
    };
    /**
     * Runs closeSocket on a background thread, then reloads the node in the tree model when socket is null.
     */
    public void rebuildNode(final ResourceNode node,
                            final AgentConnection task)
    {
        // closeSocket runs off the event thread, and the reload is posted back to it, because
        // Swing tree models are meant to change only on the event thread.
        Thread t=new Thread()
        {
            public void run()
            {
                task.closeSocket();
                // If socket is still set after closeSocket, the node is not reloaded.
                if(task.socket==null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tree.treeModel.reload(node);
                        }});
            }
        };
        t.start();
    }
}
