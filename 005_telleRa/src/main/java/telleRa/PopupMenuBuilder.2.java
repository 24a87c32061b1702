package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuBuilder {
	public JPopupMenu popupMenu;
	JMenuItem refreshItem;
	JMenuItem agentItem;
	JMenuItem chartItem;
	JMenuItem capsItem;
	/**
	 * Each call creates a new menu, replacing the earlier one. All four items share one listener,
	 * so it must tell them apart by source. The mnemonics are R, A, S and C.
	 */
	public void build(lIIlllIlIlIlIIIl listener){
		this.popupMenu = new JPopupMenu();
		refreshItem = new JMenuItem(lIIIlIlIllIlIIIl._$10.getString("refresh"), KeyEvent.VK_R);
		refreshItem.setIcon(lIIIlIlIllIlIIIl._$37);
		refreshItem.addActionListener(listener);
		popupMenu.add(refreshItem);		
		agentItem = new JMenuItem(lIIIlIlIllIlIIIl._$10.getString("showAgent"), KeyEvent.VK_A);
		agentItem.setIcon(lIIIlIlIllIlIIIl._$44);
		agentItem.addActionListener(listener);
		popupMenu.add(agentItem);
		chartItem = new JMenuItem(lIIIlIlIllIlIIIl._$10.getString("showChart"), KeyEvent.VK_S);
		chartItem.setIcon(lIIIlIlIllIlIIIl._$49);
		chartItem.addActionListener(listener);
		popupMenu.add(chartItem);		
		capsItem = new JMenuItem(lIIIlIlIllIlIIIl._$10.getString("changeCaps"), KeyEvent.VK_C);
		capsItem.setIcon(lIIIlIlIllIlIIIl._$86);
		capsItem.addActionListener(listener);
		popupMenu.add(capsItem);				

	}
}
