/*
 * Flips the enabled flag of the cipher-suite entry behind the selected row of the owner dialog's
 * cipher list, on a left click near the row's left edge or a space key press, then repaints the
 * list and marks the owner as modified.
 */
package telleRa;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;

@SuppressWarnings("serial")
 public class ItemToggleListener  implements MouseListener, KeyListener{
	
	SslDialog owner;
	protected JList list;
	
	
	public ItemToggleListener(SslDialog owner){
		this.owner = owner;
		this.list = owner.cipherList;
	}
	
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton()!=MouseEvent.BUTTON1) {
			return;
		}
		
		// Only clicks with an x coordinate under 20 toggle, so a click at x=35 leaves the entry
		// unchanged.
		if (e.getX()<20) {
			toggleSelected();
    }
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyChar() == ' ')
			toggleSelected();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	protected void toggleSelected(){
		int index = list.getSelectedIndex();
		// The selected index is -1 when no row is selected, so nothing is toggled.
		if(index < 0) return;
		// The list row index is used directly in CipherSuiteTable.suites, so both must keep the same order.
		OptionEntry item = CipherSuiteTable.suites.get(index);
		item.enabled = !item.enabled;
		list.repaint();
		owner.modified = true;
	}
}
