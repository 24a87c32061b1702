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
        // Each call builds a new menu, replacing any earlier one. Items appear in the order they
        // are added, each with its mnemonic key. All items share one listener, which must tell
        // them apart by source.
        popupMenu = new JPopupMenu();
        refreshItem = new JMenuItem(ResourceLoader._$8.getString("refresh"), KeyEvent.VK_R);
        refreshItem.setIcon(ResourceLoader._$31);
        refreshItem.addActionListener(listener);
        popupMenu.add(refreshItem);
        taskItem = new JMenuItem(ResourceLoader._$8.getString("currentTask"), KeyEvent.VK_T);
        taskItem.setIcon(ResourceLoader._$83);
        taskItem.addActionListener(listener);
        popupMenu.add(taskItem);
        agentItem = new JMenuItem(ResourceLoader._$8.getString("showAgent"), KeyEvent.VK_A);
        agentItem.setIcon(ResourceLoader._$41);
        agentItem.addActionListener(listener);
        popupMenu.add(agentItem);
        chartItem = new JMenuItem(ResourceLoader._$8.getString("showChart"), KeyEvent.VK_S);
        chartItem.setIcon(ResourceLoader._$46);
        chartItem.addActionListener(listener);
        popupMenu.add(chartItem);
        capsItem = new JMenuItem(ResourceLoader._$8.getString("changeCaps"), KeyEvent.VK_C);
        capsItem.setIcon(ResourceLoader._$83);
        capsItem.addActionListener(listener);
        popupMenu.add(capsItem);
    }
}
