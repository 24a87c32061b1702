/*
 * Builds the right-click popup menu for a tree. It has twelve items with icons and resource-bundle
 * labels, split into four groups by separators. Every item sends its ActionEvent to the one
 * TreeMouseHandler given to build, so that handler must tell items apart by event source; it can
 * compare against these package-visible fields. The fields stay null until build runs.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The context menu builder
 *
 */
public class ContextMenu {
	public JPopupMenu popupMenu;
	JMenuItem newTaskItem;
	JMenuItem itsAgentItem;
	JMenuItem renameItem;
	JMenuItem toAgentsItem;
	JMenuItem cutItem;
	JMenuItem pasteItem;
	JMenuItem deleteItem;
	JMenuItem sameAsItem;
	JMenuItem connectItem;
	JMenuItem disconnectItem;
	JMenuItem startAgentItem;
	JMenuItem updateStateItem;
	
	/**
	 * Each call creates a fresh JPopupMenu and fresh items and overwrites the fields, so
	 * references kept from an earlier call no longer match new event sources.
	 */
	public void build(TreeMouseHandler lis) {
		popupMenu = new JPopupMenu();
		
		// The second constructor argument is the mnemonic, the underlined key used while the menu
		// is open; the accelerator set next is a separate shortcut, here Alt+N.
		newTaskItem = new JMenuItem(Resources.bundle.getString("newTask"),
				KeyEvent.VK_N);
		newTaskItem.setAccelerator(
		        KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK));
		newTaskItem.setIcon(Resources.saveIcon);
		newTaskItem.addActionListener(lis);
		popupMenu.add(newTaskItem);

		itsAgentItem = new JMenuItem(Resources.bundle.getString("itsAgent"),
				KeyEvent.VK_I);
		itsAgentItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.ALT_MASK));
		itsAgentItem.addActionListener(lis);
        itsAgentItem.setIcon(Resources.splitIcon);
		popupMenu.add(itsAgentItem);
		
        
		renameItem = new JMenuItem(Resources.bundle.getString("renameTask"),
				KeyEvent.VK_R);
		renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK));
		renameItem.setIcon(Resources.calculatorIcon);
		renameItem.addActionListener(lis);
		popupMenu.add(renameItem);

		toAgentsItem = new JMenuItem(Resources.bundle.getString("toAgents"),
				KeyEvent.VK_M);
		toAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.ALT_MASK));
        toAgentsItem.setIcon(Resources.mediaIcon);
		toAgentsItem.addActionListener(lis);
		popupMenu.add(toAgentsItem);
		
		popupMenu.add(new JSeparator());

		// Here the mnemonic and accelerator differ: T is the underlined key, while Ctrl+X is the
		// usual cut shortcut.
		cutItem = new JMenuItem(Resources.bundle.getString("cut"), KeyEvent.VK_T);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		cutItem.setIcon(Resources.cutIcon);
		cutItem.setHorizontalAlignment(SwingConstants.LEFT);
		cutItem.addActionListener(lis);
		popupMenu.add(cutItem);
		
		// Built without a mnemonic argument, so setMnemonic supplies P, with the same effect as
		// passing it to the constructor.
		pasteItem=new JMenuItem(Resources.bundle.getString("paste"));
		pasteItem.setMnemonic(KeyEvent.VK_P);		
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		pasteItem.addActionListener(lis);
		pasteItem.setIcon(Resources.pauseIcon);
		popupMenu.add(pasteItem);
		
		deleteItem=new JMenuItem(Resources.bundle.getString("delete"),KeyEvent.VK_D);
		// A modifier value of 0 binds the bare Delete key.
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));
		deleteItem.setIcon(Resources.stopIcon);
		deleteItem.addActionListener(lis);
		popupMenu.add(deleteItem);

		popupMenu.add(new JSeparator());
		
		sameAsItem = new JMenuItem(Resources.bundle.getString("sameAs"),
				KeyEvent.VK_S);
		// Adding the masks works because they are distinct bits: CTRL_MASK 2 plus ALT_MASK 8 gives
		// 10, the same as OR, so the shortcut is Ctrl+Alt+S.
		sameAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK+ActionEvent.ALT_MASK));
		sameAsItem.setIcon(Resources.lightIcon);
		sameAsItem.addActionListener(lis);
		popupMenu.add(sameAsItem);

		popupMenu.add(new JSeparator());
		
		// Connect, disconnect and start-agent get mnemonics only, with no accelerator.
		connectItem = new JMenuItem(Resources.bundle.getString("connect"),
				KeyEvent.VK_C);
        connectItem.setIcon(Resources.connectIcon);
		connectItem.addActionListener(lis);
		popupMenu.add(connectItem);

		disconnectItem = new JMenuItem(
				Resources.bundle.getString("disConnect"),
				KeyEvent.VK_T);
        disconnectItem.setIcon(Resources.disconnectIcon);
		disconnectItem.addActionListener(lis);
		popupMenu.add(disconnectItem);
		
		updateStateItem = new JMenuItem(Resources.bundle.getString("updateState"),
				KeyEvent.VK_U);
		updateStateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK));
        updateStateItem.setIcon(Resources.monitorIcon);
		updateStateItem.addActionListener(lis);
		popupMenu.add(updateStateItem);

		startAgentItem = new JMenuItem(Resources.bundle.getString("startAgent"),
				KeyEvent.VK_A);
        startAgentItem.setIcon(Resources.dnsIcon2);
		startAgentItem.addActionListener(lis);
        // Built disabled, so it cannot be chosen until setEnabled(true) is called on this field.
        startAgentItem.setEnabled(false);
		popupMenu.add(startAgentItem);

	}
}
