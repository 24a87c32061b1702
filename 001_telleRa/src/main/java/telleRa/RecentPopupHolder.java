package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The recent-plan list that build B's controller drops down under the toolbar's arrow button.
 */
public class RecentPopupHolder {
	public JPopupMenu popupMenu;

	@SuppressWarnings("rawtypes")
	public RecentPopupHolder() {
		popupMenu = new JPopupMenu();
		// Every element must be a JMenuItem, or the cast throws.
		Iterator it = LicenseChecker.currentShell.toolBar.recentFiles.otherMenuItems.iterator();
		while (it.hasNext()) {
			popupMenu.add((JMenuItem) it.next());
		}
	}
}
