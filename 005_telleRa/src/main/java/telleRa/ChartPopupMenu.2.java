package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ChartPopupMenu {

	public JPopupMenu popupMenu;

	JMenuItem showChartItem;

	public void build(final llllIIllIIlIlIIl listener) {
		popupMenu = new JPopupMenu();

		showChartItem = new JMenuItem(lIIIlIlIllIlIIIl._$10.getString("showChart"), KeyEvent.VK_S);
		showChartItem.setIcon(lIIIlIlIllIlIIIl._$49);
		showChartItem.addActionListener(listener);
		popupMenu.add(showChartItem);

	}
}
