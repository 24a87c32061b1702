package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Context menu of build B's task tree. Every item reports to the tree's handler, which tells them
 * apart by source.
 */
public class TaskTreeMenu {
	public JPopupMenu popupMenu;
	public JMenuItem refreshItem;
	public JMenuItem newTaskItem;
	public JMenuItem itsAgentItem;
	public JMenuItem renameItem;
	public JMenuItem toAgentsItem;
	public JMenuItem cutItem;
	public JMenuItem pasteItem;
	public JMenuItem deleteItem;
	public JMenuItem sameAsItem;
	public JMenuItem connectItem;
	public JMenuItem disconnectItem;
	public JMenuItem updateStateItem;
	public JMenuItem startAgentItem;

	public void build(RunTreeMouseHandler lis) {
		popupMenu = new JPopupMenu();

		newTaskItem = new JMenuItem(Resources.bundle.getString("newTask"), KeyEvent.VK_N);
		newTaskItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK));
		newTaskItem.setIcon(Resources.saveIcon);
		newTaskItem.addActionListener(lis);
		popupMenu.add(newTaskItem);

		itsAgentItem = new JMenuItem(Resources.bundle.getString("itsAgent"), KeyEvent.VK_I);
		itsAgentItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.ALT_MASK));
		itsAgentItem.setIcon(Resources.splitIcon);
		itsAgentItem.addActionListener(lis);
		popupMenu.add(itsAgentItem);

		renameItem = new JMenuItem(Resources.bundle.getString("renameTask"), KeyEvent.VK_R);
		renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK));
		renameItem.setIcon(Resources.calculatorIcon);
		renameItem.addActionListener(lis);
		popupMenu.add(renameItem);

		toAgentsItem = new JMenuItem(Resources.bundle.getString("toAgents"), KeyEvent.VK_M);
		toAgentsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.ALT_MASK));
		toAgentsItem.setIcon(Resources.mediaIcon);
		toAgentsItem.addActionListener(lis);
		popupMenu.add(toAgentsItem);

		popupMenu.add(new JSeparator());

		cutItem = new JMenuItem(Resources.bundle.getString("cut"), KeyEvent.VK_T);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		cutItem.setIcon(Resources.cutIcon);
		cutItem.addActionListener(lis);
		popupMenu.add(cutItem);

		pasteItem = new JMenuItem(Resources.bundle.getString("paste"), KeyEvent.VK_P);
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		pasteItem.setIcon(Resources.pauseIcon);
		pasteItem.addActionListener(lis);
		popupMenu.add(pasteItem);

		deleteItem = new JMenuItem(Resources.bundle.getString("delete"), KeyEvent.VK_D);
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		deleteItem.setIcon(Resources.stopIcon);
		deleteItem.addActionListener(lis);
		popupMenu.add(deleteItem);

		popupMenu.add(new JSeparator());

		sameAsItem = new JMenuItem(Resources.bundle.getString("sameAs"), KeyEvent.VK_S);
		sameAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
		sameAsItem.setIcon(Resources.lightIcon);
		sameAsItem.addActionListener(lis);
		popupMenu.add(sameAsItem);

		popupMenu.add(new JSeparator());

		connectItem = new JMenuItem(Resources.bundle.getString("connect"), KeyEvent.VK_C);
		connectItem.setIcon(Resources.connectIcon);
		connectItem.addActionListener(lis);
		popupMenu.add(connectItem);

		disconnectItem = new JMenuItem(Resources.bundle.getString("disConnect"), KeyEvent.VK_T);
		disconnectItem.setIcon(Resources.disconnectIcon);
		disconnectItem.addActionListener(lis);
		popupMenu.add(disconnectItem);

		updateStateItem = new JMenuItem(Resources.bundle.getString("updateState"), KeyEvent.VK_U);
		updateStateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK));
		updateStateItem.setIcon(Resources.monitorIcon);
		updateStateItem.addActionListener(lis);
		popupMenu.add(updateStateItem);

		startAgentItem = new JMenuItem(Resources.bundle.getString("startAgent"), KeyEvent.VK_A);
		startAgentItem.setIcon(Resources.dnsIcon2);
		startAgentItem.addActionListener(lis);
		startAgentItem.setEnabled(false);
		popupMenu.add(startAgentItem);

		popupMenu.add(new JSeparator());

		refreshItem = new JMenuItem(Resources.bundle.getString("refresh"), KeyEvent.VK_F);
		refreshItem.setIcon(Resources.refreshIcon);
		refreshItem.addActionListener(lis);
		popupMenu.add(refreshItem);
	}
}
