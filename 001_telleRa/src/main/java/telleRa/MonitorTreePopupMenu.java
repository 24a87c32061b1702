package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class MonitorTreePopupMenu {
	public JPopupMenu popupMenu;
	JMenu chartMenu;
	JMenuItem thresholdItem;
	JMenuItem mergeItem;
	JMenuItem deleteItem;
	JMenuItem enableItem;
	JMenuItem disableItem;

	/**
	 * Every item reports to the same listener, so it has to tell the items apart by their source.
	 * Calling this again builds a new popup.
	 */
	public void build(ChartTreeListener listener) {
		popupMenu = new JPopupMenu();

		chartMenu = new JMenu(Resources.bundle.getString("showChart"));
		chartMenu.setMnemonic('S');
		chartMenu.setIcon(Resources.chartIcon);
		popupMenu.add(chartMenu);

		// Enable and disable have only mnemonics, no accelerators.
		enableItem = new JMenuItem(Resources.bundle.getString("enable"),
				KeyEvent.VK_E);
		enableItem.setIcon(Resources.lightIcon);
		chartMenu.add(enableItem);
		enableItem.addActionListener(listener);

		disableItem = new JMenuItem(Resources.bundle.getString("disable"),
				KeyEvent.VK_D);
		disableItem.setIcon(Resources.lightOffIcon);
		chartMenu.add(disableItem);
		disableItem.addActionListener(listener);

		thresholdItem = new JMenuItem(Resources.bundle
				.getString("threshold"), KeyEvent.VK_T);
		thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		thresholdItem.setIcon(Resources.thresholdIcon);
		thresholdItem.addActionListener(listener);
		popupMenu.add(thresholdItem);

		mergeItem = new JMenuItem(Resources.bundle.getString("mergeChart"),
				KeyEvent.VK_M);
		mergeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		mergeItem.setIcon(Resources.mergeIcon);
		mergeItem.addActionListener(listener);
		popupMenu.add(mergeItem);

		// This shares mnemonic D with disableItem, but disableItem sits in the submenu, so the two
		// never compete.
		deleteItem = new JMenuItem(Resources.bundle.getString("delete"),
				KeyEvent.VK_D);
		// A modifier mask of 0 means the plain Delete key.
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				0));
		deleteItem.setIcon(Resources.deleteIcon);
		deleteItem.addActionListener(listener);
		popupMenu.add(deleteItem);

	}
}
