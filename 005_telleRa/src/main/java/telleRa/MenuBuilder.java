/*
 * Fills a popup menu with the alternative menu items held in the shared analysis configuration,
 * once, at construction.
 */
package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuBuilder {

	public JPopupMenu popupMenu = new JPopupMenu();

	public MenuBuilder() {
		for (Iterator it = ToolConfig.mainFrame.toolBar.analysisConfig.altMenuItems.iterator(); it.hasNext();) {
			// A Swing item has one parent, so adding it here removes it from any menu that held it
			// before.
			popupMenu.add((JMenuItem) it.next());
		}
	}

}
