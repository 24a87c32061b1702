package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of the run control table. All items report to the panel's controller, which tells
 * them apart by source.
 */
public class TableUpdater {
	public JPopupMenu popupMenu;
	public JMenuItem refreshItem;
	public JMenuItem agentItem;
	public JMenuItem chartItem;
	public JMenuItem capsItem;
	public JMenuItem taskChartItem;

	public void build(ResultTreeListener listener) {
		popupMenu = new JPopupMenu();
		refreshItem = new JMenuItem(Resources.bundle.getString("refresh"), KeyEvent.VK_R);
		refreshItem.setIcon(Resources.monitorIcon);
		refreshItem.addActionListener(listener);
		popupMenu.add(refreshItem);
		agentItem = new JMenuItem(Resources.bundle.getString("showAgent"), KeyEvent.VK_A);
		agentItem.setIcon(Resources.splitIcon);
		agentItem.addActionListener(listener);
		popupMenu.add(agentItem);
		chartItem = new JMenuItem(Resources.bundle.getString("showChart"), KeyEvent.VK_S);
		chartItem.setIcon(Resources.toRightIcon);
		chartItem.addActionListener(listener);
		popupMenu.add(chartItem);
		taskChartItem = new JMenuItem(Resources.bundle.getString("showChart"), KeyEvent.VK_S);
		taskChartItem.setIcon(Resources.toRightIcon);
		taskChartItem.addActionListener(listener);
		popupMenu.add(taskChartItem);
		capsItem = new JMenuItem(Resources.bundle.getString("changeCaps"), KeyEvent.VK_C);
		capsItem.setIcon(Resources.copyIcon);
		capsItem.addActionListener(listener);
		popupMenu.add(capsItem);
	}
}
