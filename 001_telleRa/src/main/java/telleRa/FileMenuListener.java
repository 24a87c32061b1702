/*
 * Reopens a recently used analysis when one of the recent-file menu items is chosen. The item's
 * name is an index into `owner`'s list of recent paths. A missing file is reported, its slot set
 * to null and its item hidden. Otherwise the current analysis is saved, the menus rebuilt and the
 * shared `ToolConfig` paths updated, and the report is loaded later on the event thread.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FileMenuListener implements ActionListener {

	RunRecentFiles owner;

	public void setOwner(RunRecentFiles owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		JMenuItem menu = (JMenuItem) e.getSource();
		// The item's name must parse as an int index into `owner`'s paths; any other name throws
		// NumberFormatException.
		int index = Integer.parseInt(menu.getName());
		String filePath = owner.pathAt(Integer.parseInt(menu.getName()));
		File file = new File(filePath);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(ToolConfig.analyserFrame, Resources.message("errorFile", filePath), "Warnnig", JOptionPane.ERROR_MESSAGE);
			owner.recentPaths.set(index, null);
			menu.setVisible(false);
			return;
		}
		ToolConfig.analyserFrame.saveAnalysis();
		owner.rebuildMenusAsync(filePath);
		ToolConfig.baseDir = filePath;
		ToolConfig.baseName = file.getParent();
		ToolConfig.analyserFrame.menuController.updateProgressPaths();
		SwingUtilities.invokeLater(new ReportLoader(ToolConfig.baseDir, ToolConfig.analyserFrame.treeData, null, false));
	}

}
