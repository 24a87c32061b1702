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
	/**
	 * Each call creates a new menu, replacing the earlier one. All four items share one listener,
	 * so it must tell them apart by source. The mnemonics are R, A, S and C.
	 */
	public void build(ActionHandler listener){
		this.popupMenu = new JPopupMenu();
		refreshItem = new JMenuItem(Resources._$10.getString("refresh"), KeyEvent.VK_R);
		refreshItem.setIcon(Resources._$37);
		refreshItem.addActionListener(listener);
		popupMenu.add(refreshItem);		
		agentItem = new JMenuItem(Resources._$10.getString("showAgent"), KeyEvent.VK_A);
		agentItem.setIcon(Resources._$44);
		agentItem.addActionListener(listener);
		popupMenu.add(agentItem);
		chartItem = new JMenuItem(Resources._$10.getString("showChart"), KeyEvent.VK_S);
		chartItem.setIcon(Resources._$49);
		chartItem.addActionListener(listener);
		popupMenu.add(chartItem);		
		capsItem = new JMenuItem(Resources._$10.getString("changeCaps"), KeyEvent.VK_C);
		capsItem.setIcon(Resources._$86);
		capsItem.addActionListener(listener);
		popupMenu.add(capsItem);				

	}
}
