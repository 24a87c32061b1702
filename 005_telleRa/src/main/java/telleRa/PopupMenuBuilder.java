/*
 * Assembles the tree's right-click popup: a chart submenu holding enable and disable items,
 * followed by items for the points type, tree refresh, threshold, monitor agents, media agents,
 * delete, connect and disconnect. Every item is wired to the one TreeController passed to build,
 * so that controller receives all their action events. The fields stay null until build runs, and
 * each call creates a fresh menu and items, replacing the earlier references.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class PopupMenuBuilder {

    /**
     * Null until build is called.
     */
    public JPopupMenu popupMenu;

    JMenu chartMenu;


    JMenuItem onePointsItem;
    JMenuItem refreshTreeItem;
    JMenuItem thresholdItem;
    JMenuItem monitorAgentsItem;
    JMenuItem mediaAgentsItem;

    JMenuItem deleteItem;
    JMenuItem connectItem;
    JMenuItem disconnectItem;

    JMenuItem enableItem;
    JMenuItem disableItem;


    /**
     * Items are added in the order they appear on screen; the submenu is added first so it sits at
     * the top of the popup.
     */
    public void build(TreeController listener)
    {
        popupMenu = new JPopupMenu();

        chartMenu = new JMenu(Resources.bundle.getString("showChart"));
        chartMenu.setIcon(Resources.toRightIcon);
        chartMenu.setMnemonic('S');
        popupMenu.add(chartMenu);

        enableItem=new JMenuItem(Resources.bundle.getString("enable"),'E');
        enableItem.setIcon(Resources.agentIcon);
        chartMenu.add(enableItem);
        enableItem.addActionListener(listener);

        // Shares the mnemonic 'D' with deleteItem, which lives in the top-level popup rather than
        // in this submenu.
        disableItem=new JMenuItem(Resources.bundle.getString("disable"),'D');
        disableItem.setIcon(Resources.sslIcon);
        chartMenu.add(disableItem);
        disableItem.addActionListener(listener);


        onePointsItem = new JMenuItem(Resources.bundle.getString("onePointsType"),'P');
        onePointsItem.setIcon(Resources.switchIcon);
        // Replaces the 'P' mnemonic given to the constructor, so the item's mnemonic is 'A'.
        onePointsItem.setMnemonic('A');
        onePointsItem.addActionListener(listener);
        popupMenu.add(onePointsItem);

        refreshTreeItem = new JMenuItem(Resources.bundle.getString("refreshTree"),'R');
        // Ctrl+Alt combinations are used for refresh (R), threshold (E), monitor agents (M) and
        // media agents (I).
        refreshTreeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        refreshTreeItem.setIcon(Resources.monitorIcon);
        refreshTreeItem.addActionListener(listener);
        popupMenu.add(refreshTreeItem);

        thresholdItem=new JMenuItem(Resources.bundle.getString("threshold"));
        thresholdItem.setMnemonic('T');
        thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        thresholdItem.setIcon(Resources.thresholdIcon);
        thresholdItem.addActionListener(listener);
        popupMenu.add(thresholdItem);


        monitorAgentsItem = new JMenuItem(Resources.bundle.getString("monitorAgents"));
        monitorAgentsItem.setMnemonic('M');
        monitorAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        monitorAgentsItem.setIcon(Resources.pasteIcon);
        monitorAgentsItem.addActionListener(listener);
        popupMenu.add(monitorAgentsItem);

        mediaAgentsItem = new JMenuItem(Resources.bundle.getString("mediaAgents"));
        mediaAgentsItem.setMnemonic('I');
        mediaAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        mediaAgentsItem.setIcon(Resources.refreshIcon);
        mediaAgentsItem.addActionListener(listener);
        popupMenu.add(mediaAgentsItem);


        deleteItem=new JMenuItem(Resources.bundle.getString("delete"),'D');
        // Bound to the plain Delete key, with no modifier mask.
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.setIcon(Resources.stopIcon);
        deleteItem.addActionListener(listener);
        popupMenu.add(deleteItem);

        connectItem = new JMenuItem(Resources.bundle.getString("connect"),'C');
        connectItem.setIcon(Resources.connectIcon);
        connectItem.addActionListener(listener);
        popupMenu.add(connectItem);

        disconnectItem = new JMenuItem(Resources.bundle.getString("disConnect"),'T');
        disconnectItem.setIcon(Resources.disconnectIcon);
        disconnectItem.addActionListener(listener);
        popupMenu.add(disconnectItem);
    }

}
