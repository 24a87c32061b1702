/*
 * Builds the right-click menu for the chart area. It holds a submenu with enable and disable
 * items, followed by threshold, merge and delete items. build creates every item anew, so
 * popupMenu is null until it runs. All five items share the one AnalysisTreeController passed in
 * as their action listener; the submenu itself gets none.
 */
package telleRa;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * 图表区的鼠标右键弹出菜单
 */
public class ChartPopupMenu {

	public JPopupMenu popupMenu;
	JMenu chartMenu;
	JMenuItem thresholdItem;
	JMenuItem mergeItem;
	JMenuItem deleteItem;
	JMenuItem enableItem;
	JMenuItem disableItem;

	/** 创建图表区的鼠标右键弹出菜单 */
	public void build(AnalysisTreeController listener) {
		popupMenu = new JPopupMenu();
		//显示图表子菜单
		chartMenu = new JMenu(Resources.bundle.getString("showChart"));
		chartMenu.setMnemonic('S');
		chartMenu.setIcon(Resources.toRightIcon);
		popupMenu.add(chartMenu);

		enableItem = new JMenuItem(Resources.bundle.getString("enable"), 'E');
		enableItem.setIcon(Resources.agentIcon);
		chartMenu.add(enableItem);
		// Enable and disable live only inside the submenu, so they carry mnemonics but no keyboard
		// accelerators.
		enableItem.addActionListener(listener);

		disableItem = new JMenuItem(Resources.bundle.getString("disable"), 'D');
		disableItem.setIcon(Resources.sslIcon);
		chartMenu.add(disableItem);
		disableItem.addActionListener(listener);

		//阈值设置
		thresholdItem = new JMenuItem(Resources.bundle.getString("threshold"), 'T');
		// Ctrl+Alt+E is shown beside the item as its shortcut; the 'T' mnemonic applies while the
		// menu is open.
		thresholdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		thresholdItem.setIcon(Resources.thresholdIcon);
		thresholdItem.addActionListener(listener);
		popupMenu.add(thresholdItem);

		//合并图表
		mergeItem = new JMenuItem(Resources.bundle.getString("mergeChart"), 'M');
		mergeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		mergeItem.setIcon(Resources.parentIcon);
		mergeItem.addActionListener(listener);
		popupMenu.add(mergeItem);

		//删除
		deleteItem = new JMenuItem(Resources.bundle.getString("delete"), 'D');
		// Delete uses the plain Delete key, hence the modifier mask of 0.
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		deleteItem.setIcon(Resources.stopIcon);
		deleteItem.addActionListener(listener);
		popupMenu.add(deleteItem);
	}

}
