package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TableChartMenu {

	public JPopupMenu popupMenu;

	JMenuItem showChartItem;

	public void build(final PopupMenuHandler listener) {
		popupMenu = new JPopupMenu();

		showChartItem = new JMenuItem(Resources._$10.getString("showChart"), KeyEvent.VK_S);
		showChartItem.setIcon(Resources._$49);
		showChartItem.addActionListener(listener);
		popupMenu.add(showChartItem);

	}
}
