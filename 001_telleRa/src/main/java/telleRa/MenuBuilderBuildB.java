package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuBuilderBuildB {
	public JPopupMenu menu;

	/**
	 * Adding a JMenuItem to this menu removes it from any previous parent container.
	 */
	public MenuBuilderBuildB() {
		super();
		menu = new JPopupMenu();

		Iterator<?> iter = LicenseChecker._$47._$68._$63._$4.iterator();
		while (iter.hasNext()) {
			JMenuItem item = (JMenuItem) iter.next();
			menu.add(item);
		}
	}
}
