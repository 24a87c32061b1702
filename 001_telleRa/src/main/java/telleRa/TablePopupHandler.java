package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TablePopupHandler implements ActionListener{
	
	public JPopupMenu popupMenu;
	JMenuItem autoWidthItem;
	MediaTablePanel owner;
	
	/**
	 * popupMenu stays null until init runs, so init must come before the menu is shown.
	 */
	public void init(MediaTablePanel owner) {
		this.owner = owner;
		popupMenu = new JPopupMenu();
		autoWidthItem = new JMenuItem("Auto Width");
		autoWidthItem.addActionListener(this);
		popupMenu.add(autoWidthItem);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == autoWidthItem){
			owner.resizeColumns();
		}
	}

	
}
