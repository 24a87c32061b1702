/*
 * Builds a single-entry popup menu whose chart item sends its clicks to the given handler.
 */
package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TableChartMenu {

	public JPopupMenu popupMenu;

	JMenuItem showChartItem;

	/**
	 * popupMenu stays null until this runs, and each call replaces it with a new menu.
	 */
	public void build(final PopupMenuHandler listener) {
		popupMenu = new JPopupMenu();

		// The label comes from the resource bundle, and S is the keyboard mnemonic.
		showChartItem = new JMenuItem(Resources.bundle.getString("showChart"), KeyEvent.VK_S);
		showChartItem.setIcon(Resources.toRightIcon);
		showChartItem.addActionListener(listener);
		popupMenu.add(showChartItem);

	}
}
