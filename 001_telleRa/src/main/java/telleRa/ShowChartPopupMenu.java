package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ShowChartPopupMenu{
	public JPopupMenu popupMenu;

	JMenuItem showChartItem;

	/**
	 * popupMenu is null until build runs. The listener gets the show-chart item's events, and S is
	 * the item's mnemonic.
	 */
	public void build(TaskRowPopupHandler listener) {
		popupMenu = new JPopupMenu();
		showChartItem = new JMenuItem(Resources.bundle.getString("showChart"), KeyEvent.VK_S);
		showChartItem.setIcon(Resources.chartIcon);
		showChartItem.addActionListener(listener);

		popupMenu.add(showChartItem);
	}
}
