/*
 * Fills a new popup menu with the menu items in
 * ControllerGlobals.frame.toolBar.recentFiles.altMenuItems, in iteration order.
 */
package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuHolder {
	public JPopupMenu popupMenu;
	
	@SuppressWarnings("rawtypes")
	public PopupMenuHolder() {
		popupMenu = new JPopupMenu();
		Iterator it = ControllerGlobals.frame.toolBar.recentFiles.altMenuItems.iterator();
		while (it.hasNext()) {
			popupMenu.add((JMenuItem) it.next());
		}
	}
}
