/*
 * Builds a popup menu of four items, each with a label from the resource bundle, a mnemonic key
 * and an icon, and all reporting to the one listener passed to build. popupMenu and the items stay
 * null until build is called, and each call replaces them with new ones.
 */
package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ControlPopupMenu {
	public JPopupMenu popupMenu;
	JMenuItem refreshItem;
	JMenuItem agentItem;
	JMenuItem chartItem;
	JMenuItem capsItem;
	public void build(ActionHandler listener){
		this.popupMenu = new JPopupMenu();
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
		capsItem = new JMenuItem(Resources.bundle.getString("changeCaps"), KeyEvent.VK_C);
		capsItem.setIcon(Resources.copyIcon);
		capsItem.addActionListener(listener);
		popupMenu.add(capsItem);				

	}
}
