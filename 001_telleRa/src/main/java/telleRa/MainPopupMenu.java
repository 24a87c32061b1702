/*
 * Builds a right-click menu of five items: refresh, current task, show agent, show chart and
 * change caps. Each item gets a localized label from Resources.bundle, a keyboard mnemonic, an
 * icon and the one ResultTreeListener passed in. build must run before popupMenu or taskItem is
 * read, since all fields stay null until then.
 */
package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Main popup menu.
 */
public class MainPopupMenu
{
	/**
	 * Popup menu object.
	 */
    public JPopupMenu popupMenu;
    
    /**
     * Refresh button.
     */
    JMenuItem refreshItem;
    
    /**
     * Agent button.
     */
    JMenuItem agentItem;
    
    /**
     * Charts button.
     */
    JMenuItem chartItem;
    
    /**
     * Change caps button.
     */
    JMenuItem capsItem;

    /**
     * Task button.
     */
    public JMenuItem taskItem;
    
	/**
	 * Initialize popup menu object.
	 * 
	 * @param listener Action listener for the menu items
	 */
    public void build(ResultTreeListener listener)
    {
        // Each call makes a new menu, so calling build again drops the old items; the old items
        // keep their listener.
        popupMenu = new JPopupMenu();
        // The second argument is the mnemonic, the key that picks this item while the menu is
        // open.
        refreshItem = new JMenuItem(Resources.bundle.getString("refresh"), KeyEvent.VK_R);
        refreshItem.setIcon(Resources.refreshIcon);
        // Every item is given this same listener, so its events arrive together with those of the
        // other four items.
        refreshItem.addActionListener(listener);
        // Items appear top to bottom in the order they are added here.
        popupMenu.add(refreshItem);
        taskItem = new JMenuItem(Resources.bundle.getString("currentTask"), KeyEvent.VK_T);
        taskItem.setIcon(Resources.taskIcon);
        taskItem.addActionListener(listener);
        popupMenu.add(taskItem);
        agentItem = new JMenuItem(Resources.bundle.getString("showAgent"), KeyEvent.VK_A);
        agentItem.setIcon(Resources.agentIcon);
        agentItem.addActionListener(listener);
        popupMenu.add(agentItem);
        chartItem = new JMenuItem(Resources.bundle.getString("showChart"), KeyEvent.VK_S);
        chartItem.setIcon(Resources.chartIcon);
        chartItem.addActionListener(listener);
        popupMenu.add(chartItem);
        capsItem = new JMenuItem(Resources.bundle.getString("changeCaps"), KeyEvent.VK_C);
        capsItem.setIcon(Resources.taskIcon);
        capsItem.addActionListener(listener);
        popupMenu.add(capsItem);
    }
}
