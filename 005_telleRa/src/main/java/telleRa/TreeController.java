package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Handles mouse and popup-menu events for the tree and carries out each menu command, deferring
 * changes to the tree onto the Swing event thread.
 */
public class TreeController implements MouseListener, ActionListener {
    ResultTree tree;

    public TreeController(ResultTree tree) {
        this.tree = tree;
    }

    /**
     * Opens a leaf node in one of the two slots StatisticsTree._$32 and StatisticsTree._$28.
     * StatisticsTree._$29 picks the slot: 0 fills _$32, any other value fills _$28.
     */
    void openNode(final ResourceNode node)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // With ControllerGlobals._$21 unset or an empty root, both slots are reset to _$24
                // and _$22 and nothing is opened.
                if(ControllerGlobals._$21 ==null||tree._$36.getChildCount()==0)
                {
                    StatisticsTree.selectedNode = StatisticsTree.runningUsersNode;
                    StatisticsTree.lastNode = StatisticsTree.failedUsersNode;
                    return;
                }
                // A node already shown in either slot, a non-leaf, or a node with _$6 of 5000 is
                // ignored.
                if(node==StatisticsTree.selectedNode||node==StatisticsTree.lastNode)
                    return;
                if(node.isLeaf()==false)
                    return;
                if(node._$6==5000)
                    return;
                // A node with _$6 of 93 that is not an ItemNode switches the card to
                // "media". Any other node switches back to "chart", but only when a slot still
                // held a 93 node before this assignment.
                if (node._$6 != 93 || node instanceof ItemNode) {
                    // The slots are tested before the new node is stored, so this sees the
                    // previously opened nodes.
                    if (StatisticsTree.selectedNode._$6 != 93 && StatisticsTree.lastNode._$6 != 93 || StatisticsTree.selectedNode instanceof ItemNode)
                {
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
                        ControllerGlobals._$32._$29.show(ControllerGlobals._$32._$28, "chart");
                    } else
                    {
                        StatisticsTree.lastNode = node;
                        ControllerGlobals._$32._$29.show(ControllerGlobals._$32._$28, "chart");
                    }
                }
            }
                else {
                    if (StatisticsTree.count == 0) {
                        StatisticsTree.selectedNode = node;
                        ControllerGlobals._$32._$29.show(ControllerGlobals._$32._$28, "media");
                    } else {
                        StatisticsTree.lastNode = node;
                        ControllerGlobals._$32._$29.show(ControllerGlobals._$32._$28, "media");
                    }
                }
                tree.repaint();
                // The fields passed here must belong to the same slot that was just filled.
                if (StatisticsTree.count == 0) {
                    ControllerGlobals._$32._$1(StatisticsTree.selectedNode,
                            ControllerGlobals._$32._$35,
                            ControllerGlobals._$32._$34,
                            false);
                } else {
                    ControllerGlobals._$32._$1(StatisticsTree.lastNode,
                            ControllerGlobals._$32._$33,
                            ControllerGlobals._$32._$32,
                            false);
                }
                // Switches tab index 1 back to index 0 after opening; other tabs are left as they
                // are.
                if(ControllerGlobals._$32._$43.getSelectedIndex()==1)
                    ControllerGlobals._$32._$43.setSelectedIndex(0);
            }});
    }

    /**
     * The double-click test comes first, so a double right-click opens a node rather than showing
     * the popup.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            // Opening needs exactly one selected node; every tree node is cast to
            // ResourceNode.
            if (tree.getSelectionCount() != 1)
                return;
            openNode((ResourceNode) tree.
                     getLastSelectedPathComponent());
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
        if (e.getSource() == tree.menuHandler.disconnectItem)
            markSelected();
        else if (e.getSource() == tree.menuHandler.enableItem)
            markUnselected();
        else if (e.getSource()==tree.menuHandler.onePointsItem)
            editLevel();
        else if (e.getSource() == tree.menuHandler.refreshTreeItem)
            saveAll();
        else if (e.getSource()==tree.menuHandler.thresholdItem)
            editProperties();
        else if (e.getSource() == tree.menuHandler.disableItem)
            editItem();
        else if (e.getSource()==tree.menuHandler.monitorAgentsItem)
            editFile();
        else if(e.getSource()==tree.menuHandler.mediaAgentsItem)
            deleteSelected();
        else if (e.getSource() == tree.menuHandler.deleteItem)
            reloadSelected();
        else if (e.getSource()==tree.menuHandler.connectItem)
            rebuildSelected();
    }
    /**
     * Builds and shows the popup. When ControllerGlobals._$40 is set, seven items are hidden; _$2,
     * _$3, _$4 and _$7 stay visible.
     */
    public void showPopup(MouseEvent e)
    {
        TreePath path = tree.getPathForLocation(e.getX(),
                                                e.getY());
        if (ControllerGlobals._$40)
        {
            tree.menuHandler.chartMenu.setVisible(false);
            tree.menuHandler.onePointsItem.setVisible(false);
            tree.menuHandler.disableItem.setVisible(false);
            tree.menuHandler.thresholdItem.setVisible(false);
            tree.menuHandler.refreshTreeItem.setVisible(false);
            tree.menuHandler.mediaAgentsItem.setVisible(false);
            tree.menuHandler.deleteItem.setVisible(false);
        }
        else
        {
            tree.menuHandler.chartMenu.setVisible(true);
            tree.menuHandler.onePointsItem.setVisible(true);
            tree.menuHandler.disableItem.setVisible(true);
            tree.menuHandler.thresholdItem.setVisible(true);
            tree.menuHandler.refreshTreeItem.setVisible(true);
            tree.menuHandler.mediaAgentsItem.setVisible(true);
            tree.menuHandler.deleteItem.setVisible(true);
        }
        if (path != null && tree.rootNode.getChildCount()!=0) {
            tree.menuHandler.popupMenu.show(tree, e.getX(),
                                e.getY());
            ResourceNode node;
            int count = tree.getSelectionCount();
            // A right-click with one or no nodes selected moves the selection to the clicked row.
            // A larger selection is kept, so the items apply to all of it.
            if (count <= 1) {
                tree.setSelectionPath(path);
                count = 1;
            }
            // delete, reload and rebuild apply only to nodes of type 5000 or 90
            if (count != 1) {
                boolean deletable = true;
                TreePath[] paths = tree.getSelectionPaths();
                // One node whose _$6 is neither 5000 nor 90 disables the items for the whole
                // selection.
                for (int i = 0; i < paths.length; i++) {
                    node = (ResourceNode) paths[i].
                        getLastPathComponent();
                    if (node._$6 != 5000 && node._$6 != 90) {
                        deletable = false;
                        break;
                    }
                }
                if (deletable == false) {
                    tree.menuHandler.mediaAgentsItem.setEnabled(false);
                    tree.menuHandler.deleteItem.setEnabled(false);
                    tree.menuHandler.connectItem.setEnabled(false);
                }
                else {
                    tree.menuHandler.mediaAgentsItem.setEnabled(true);
                    tree.menuHandler.deleteItem.setEnabled(true);
                    tree.menuHandler.connectItem.setEnabled(true);
                }
            }
            else {
                node = (ResourceNode) tree.
                                                  getSelectionPath().
                                                  getLastPathComponent();
                if (node._$6 != 5000 &&
                    node._$6 != 90) {
                    tree.menuHandler.mediaAgentsItem.setEnabled(false);
                    tree.menuHandler.deleteItem.setEnabled(false);
                    tree.menuHandler.connectItem.setEnabled(false);
                }
                else {
                    // Returns without touching the three items, so they keep the enabled state
                    // left by the previous popup.
                    if (ControllerGlobals._$40 && node._$6 == 90)
                        return;
                    tree.menuHandler.mediaAgentsItem.setEnabled(true);
                    tree.menuHandler.deleteItem.setEnabled(true);
                    tree.menuHandler.connectItem.setEnabled(true);
                }
            }
        }
        else
        {
            tree.menuHandler.popupMenu.show(tree, e.getX(),
                                e.getY());
            tree.menuHandler.mediaAgentsItem.setEnabled(false);
            tree.menuHandler.deleteItem.setEnabled(false);
            tree.menuHandler.connectItem.setEnabled(false);
        }
    }
    public void markSelected()
    {
        // The paths are taken now, so selection changes before the deferred run do not affect
        // which nodes are marked. A null result means nothing is selected.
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
     * Sets _$1 on every selected node from the modal dialog's choice; nothing changes when the
     * dialog's _$1 is false.
     */
    public void editLevel()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if(paths==null)
            return;
        PointsTypeDialog dialog=new PointsTypeDialog(paths);
        dialog.setModal(true);
        ControllerGlobals._$1(dialog,dialog.getWidth(),dialog.getHeight());
        dialog.setVisible(true);
        if(dialog.confirmed==false)
            return;
        // The choice is read while the dialog is still at hand, before the deferred update runs.
        final int index=dialog.typeCombo.getSelectedIndex();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int count = paths.length;
                for (int i = 0; i < count; i++) {
                    ResourceNode node = (
                        ResourceNode) paths[i].
                        getLastPathComponent();
                    node._$1 = index;
                    // A node with _$6 of -1 passes the value to its direct children only, not to
                    // deeper levels.
                    if (node._$6 == -1)
                    {
                        int subCount = node.getChildCount();
                        if (subCount > 0)
                        {
                            for (int k = 0; k < subCount; k++)
                                ((ResourceNode)node.getChildAt(k))._$1=index;

                        }
                    }
                }
                ControllerGlobals._$32._$17();
            }});
    }
    /**
     * Sets _$4 on each node. As in editLevel, a node with _$6 of -1 passes the flag one level
     * down.
     */
    public void setFlag(TreePath[] paths,boolean flag)
    {
        int count=paths.length;
        for(int i=0;i<count;i++)
        {
            ResourceNode node=(ResourceNode)paths[i].
                getLastPathComponent();
            node._$4=flag;
            if (node._$6 == -1)
            {
                int subCount = node.getChildCount();
                if (subCount > 0)
                {
                    for (int k = 0; k < subCount; k++)
                        ((ResourceNode)node.getChildAt(k))._$4=flag;
                }
            }
        }
    }
    public void saveAll()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // tree._$2(true) runs only when _$1(false) reports true.
                if (ControllerGlobals._$32._$44._$7._$1(false))
                    tree._$2(true);
            }});

    }
    public void editProperties()
    {
        ThresholdDialog dialog = new ThresholdDialog(ControllerGlobals._$32._$20,
            null,ControllerGlobals._$40);
        dialog.setModal(true);

        ControllerGlobals._$1(dialog,dialog.getWidth(),dialog.getHeight());
        dialog.setVisible(true);

        if(dialog._$14)
            ControllerGlobals._$32._$3(false);
        dialog = null;
    }
    public void editFile()
    {
        AgentListDialog dialog=new AgentListDialog(ControllerGlobals._$32._$24,
                                                      ControllerGlobals._$23);
        // Cleared before the modal dialog opens, so a true value afterwards can only have come
        // from the dialog.
        dialog._$12 = false;
        dialog.setModal(true);

        ControllerGlobals._$1(dialog, dialog.getWidth(),
                             dialog.getHeight());
        dialog.setVisible(true);

        if (dialog._$12)
        {
            ControllerGlobals._$32._$3(false);

            ControllerGlobals._$32._$20._$1();

            dialog._$2._$1.clear();
            if (tree.extraNodes != null)
            {
                int count = tree.extraNodes.size();
                for (int i = 0; i < count; i++)
                {
                    final MonitorAgentNode item =
                        tree.extraNodes.get(i);
                    // Only items with _$11 set are handled, and the flag is cleared so the next
                    // edit does not repeat them.
                    if (item._$11)
                    {
                        item._$5();
                        item._$11 = false;
                        if (ControllerGlobals._$40)
                        {
                            if(item._$12._$9())
                            {
                                // _$2 runs on its own thread so the event thread is not held.
                                // getBytes uses the platform default charset.
                                Thread t=new Thread()
                                {
                                    public void run()
                                    {
                                        item._$12._$2(item.tree.getBytes());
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
        AgentListDialog dialog=new AgentListDialog(ControllerGlobals._$32._$24,
                                                      ControllerGlobals._$22);
        dialog._$12 = false;
        dialog.setModal(true);

        ControllerGlobals._$1(dialog, dialog.getWidth(),
                             dialog.getHeight());
        dialog.setVisible(true);

        if (dialog._$12)
        {
            ControllerGlobals._$32._$3(false);

            ControllerGlobals._$32._$20._$1();
        }

        dialog = null;
    }
    public void deleteSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return;
        // Nothing is removed unless the user presses OK; cancelling or closing the dialog leaves
        // the tree unchanged.
        int opt=JOptionPane.showConfirmDialog(tree,Resources.bundle.
                                              getString("deleteAsk"),
                                              "Warnnig",JOptionPane.OK_CANCEL_OPTION);
        if(opt==JOptionPane.OK_OPTION)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() {
                    ResourceNode node;
                    for (int i = paths.length - 1; i >= 0; i--)
                    {
                        node = (ResourceNode) paths[i].
                            getLastPathComponent();
                        // Nodes that are neither MonitorAgentNode nor MediaStatsNode are
                        // skipped.
                        if (node instanceof MonitorAgentNode)
                        {
                            final MonitorAgentNode item=(MonitorAgentNode)node;
                            ControllerGlobals._$32._$20._$1(item);
                            // _$8 runs on a new thread after the node is removed through _$20._$1,
                            // and the task leaves _$23 at once without waiting for that thread.
                            Thread t=new Thread()
                            {
                                public void run()
                                {
                                    item._$12._$8();
                                }
                            };
                            t.start();
                            ControllerGlobals._$23.remove(item._$12);
                        }
                        else if (node instanceof MediaStatsNode)
                        {
                            final MediaStatsNode item=(MediaStatsNode)node;
                            ControllerGlobals._$32._$20._$1(item);
                            Thread t=new Thread()
                            {
                                public void run()
                                {
                                    item._$24._$8();
                                }
                            };
                            t.start();
                            ControllerGlobals._$22.remove(item._$24);
                        }
                    }
                    // Called once after the whole selection is processed, not once per node.
                    ControllerGlobals._$32._$3(false);
                }});
        }
    }
    public void reloadSelected()
    {
        final TreePath[] paths = tree.getSelectionPaths();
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
                    // popup enables this only for nodes whose _$6 is 5000 or 90.
                    reloadNode(node,
                               node instanceof MonitorAgentNode ? ( (
                                   MonitorAgentNode) node)._$12 : ( (
                                       MediaStatsNode) node)._$24);
                }
            }});
    }
    /**
     * Runs _$1(false) on a background thread. The tree model reloads the node only when _$9()
     * turned true with _$10 null, or turned from false to true.
     */
    public void reloadNode(final ResourceNode node,final AgentConnection task)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                // Read before _$1(false) so the state before and after the call can be compared.
                boolean flag = task._$9();
                task._$1(false);
                if (flag && task.socket == null ||
                    flag == false && task._$9())
                    tree.treeModel.reload(node);
                if(node instanceof MonitorAgentNode)
                    ((MonitorAgentNode)node)._$4();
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
                    final AgentConnection task =
                        node instanceof MonitorAgentNode ? ( (
                            MonitorAgentNode) node)._$12 : ( (
                            MediaStatsNode) node)._$24;
                    // Only tasks whose _$9() is true are rebuilt; the rest are skipped.
                    if(task._$9())
                        rebuildNode(node, task);
                }
            }
        });
    };
    /**
     * Runs _$8 on a background thread, then reloads the node in the tree model when _$10 is null.
     */
    public void rebuildNode(final ResourceNode node,
                            final AgentConnection task)
    {
        Thread t=new Thread()
        {
            public void run()
            {
                task._$8();
                if(task.socket==null)
                    tree.treeModel.reload(node);
            }
        };
        t.start();
    }
}
