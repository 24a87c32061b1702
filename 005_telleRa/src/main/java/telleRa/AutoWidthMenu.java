/*
 * Offers a popup menu whose single item makes the owning PetTablePanel resize its columns.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AutoWidthMenu implements ActionListener {
	public JPopupMenu popupMenu;
	JMenuItem autoWidthItem;
	PetTablePanel owner;

	/**
	 * Must run before popupMenu is used; until then popupMenu and owner are null.
	 */
	public void init(PetTablePanel owner) {
		this.owner = owner;

		popupMenu = new JPopupMenu();
		autoWidthItem = new JMenuItem("Auto Width");
		autoWidthItem.addActionListener(this);
		popupMenu.add(autoWidthItem);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if (arg0.getSource() == autoWidthItem) {
			owner.resizeColumns();
		}
	}

}
