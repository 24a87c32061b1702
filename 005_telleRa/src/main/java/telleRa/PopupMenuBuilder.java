package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Builds the tree context menu. Every item reports to one listener, so the fields stay
 * package-visible for telling items apart.
 */
public class PopupMenuBuilder {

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
     * Call this before using popupMenu. Each call creates new items, and only those get the
     * listener.
     */
    public void build(TreeController listener)
    {
        popupMenu = new JPopupMenu();

        chartMenu = new JMenu(Resources._$10.getString("showChart"));
        chartMenu.setIcon(Resources._$49);
        chartMenu.setMnemonic('S');
        popupMenu.add(chartMenu);

        // Enable and disable sit inside the chart submenu, not the top-level popup. Their 'D' and
        // deleteItem's 'D' are in different menus.
        enableItem=new JMenuItem(Resources._$10.getString("enable"),'E');
        enableItem.setIcon(Resources._$36);
        chartMenu.add(enableItem);
        enableItem.addActionListener(listener);

        disableItem=new JMenuItem(Resources._$10.getString("disable"),'D');
        disableItem.setIcon(Resources._$35);
        chartMenu.add(disableItem);
        disableItem.addActionListener(listener);


        onePointsItem = new JMenuItem(Resources._$10.getString("onePointsType"),'P');
        onePointsItem.setIcon(Resources._$48);
        // This replaces the 'P' mnemonic given to the constructor.
        onePointsItem.setMnemonic('A');
        onePointsItem.addActionListener(listener);
        popupMenu.add(onePointsItem);

        refreshTreeItem = new JMenuItem(Resources._$10.getString("refreshTree"),'R');
        // Ctrl+Alt+R. The threshold, monitor and media items use Ctrl+Alt with E, M and I.
        refreshTreeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        refreshTreeItem.setIcon(Resources._$37);
        refreshTreeItem.addActionListener(listener);
        popupMenu.add(refreshTreeItem);

        thresholdItem=new JMenuItem(Resources._$10.getString("threshold"));
        thresholdItem.setMnemonic('T');
        thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        thresholdItem.setIcon(Resources._$40);
        thresholdItem.addActionListener(listener);
        popupMenu.add(thresholdItem);


        monitorAgentsItem = new JMenuItem(Resources._$10.getString("monitorAgents"));
        monitorAgentsItem.setMnemonic('M');
        monitorAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        monitorAgentsItem.setIcon(Resources._$43);
        monitorAgentsItem.addActionListener(listener);
        popupMenu.add(monitorAgentsItem);

        mediaAgentsItem = new JMenuItem(Resources._$10.getString("mediaAgents"));
        mediaAgentsItem.setMnemonic('I');
        mediaAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        mediaAgentsItem.setIcon(Resources._$42);
        mediaAgentsItem.addActionListener(listener);
        popupMenu.add(mediaAgentsItem);


        deleteItem=new JMenuItem(Resources._$10.getString("delete"),'D');
        // Delete takes no modifier keys.
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.setIcon(Resources._$97);
        deleteItem.addActionListener(listener);
        popupMenu.add(deleteItem);

        connectItem = new JMenuItem(Resources._$10.getString("connect"),'C');
        connectItem.setIcon(Resources._$103);
        connectItem.addActionListener(listener);
        popupMenu.add(connectItem);

        disconnectItem = new JMenuItem(Resources._$10.getString("disConnect"),'T');
        disconnectItem.setIcon(Resources._$102);
        disconnectItem.addActionListener(listener);
        popupMenu.add(disconnectItem);
    }

}
