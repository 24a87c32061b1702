package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RunMenuBuilder {
	public JPopupMenu menu;

	/**
	 * Adding a JMenuItem to this menu removes it from any previous parent container.
	 */
	public RunMenuBuilder() {
		super();
		menu = new JPopupMenu();

		Iterator<?> iter = LicenseChecker.currentShell.toolBar.recentFiles.otherMenuItems.iterator();
		while (iter.hasNext()) {
			JMenuItem item = (JMenuItem) iter.next();
			menu.add(item);
		}
	}
}
