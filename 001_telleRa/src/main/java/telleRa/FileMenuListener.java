package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FileMenuListener implements ActionListener {

	RecentFiles owner;

	public void setOwner(RecentFiles owner) {
		this.owner = owner;
	}

	/**
	 * The menu item's name holds its list index, and a non-numeric name makes parseInt throw.
	 */
	public void actionPerformed(ActionEvent e) {
		JMenuItem menu = (JMenuItem) e.getSource();
		int index = Integer.parseInt(menu.getName());
		String filePath = owner._$1(Integer.parseInt(menu.getName()));
		File file = new File(filePath);
		// A missing file clears its slot and hides the item instead of opening.
		if (!file.exists()) {
			JOptionPane.showMessageDialog(ToolConfig._$29, ResourceLoader._$1("errorFile", filePath), "Warnnig", JOptionPane.ERROR_MESSAGE);
			owner.recentPaths.set(index, null);
			menu.setVisible(false);
			return;
		}
		ToolConfig._$29._$12();
		owner._$1(filePath);
		// The current file and its directory are set before the open is queued on the event
		// thread.
		ToolConfig._$28 = filePath;
		ToolConfig._$27 = file.getParent();
		ToolConfig._$29._$15._$7();
		SwingUtilities.invokeLater(new ReportLoader(ToolConfig._$28, ToolConfig._$29._$18, null, false));
	}

}
