/*
 * Opens a file chosen from the recent-files menu; the clicked item's name holds its index in
 * RecentFiles, so setRecentFiles() must run before any click. A missing file brings up an error
 * dialog, clears its slot and hides the menu item. An existing file resets the main frame, moves
 * to the front of the list, becomes ToolConfig.baseDir (with its parent folder as baseName), and
 * is loaded by a queued ResultLoader.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RecentFileAction implements ActionListener {
	RecentFiles recentFiles;
	
	public void setRecentFiles(RecentFiles recentFiles) {
		this.recentFiles = recentFiles;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		JMenuItem source = (JMenuItem)arg0.getSource();
		// The item name must parse as an int, or NumberFormatException is thrown before anything
		// else happens.
		int index = Integer.parseInt(source.getName());
		String fileName = recentFiles.getRecent(Integer.parseInt(source.getName()));
		File file = new File(fileName);
		if (!file.exists()) {
			// 打开记录中的文件不存在，删掉记录并隐藏此记录的菜单项
			JOptionPane.showMessageDialog(ToolConfig.mainFrame, 
					Resources.message("errorFile", fileName), "Warnnig", 
					JOptionPane.ERROR_MESSAGE);
			recentFiles.recentPaths.set(index, null);
			source.setVisible(false);
		} else {
			ToolConfig.mainFrame.resetState();
			
			// 更新文件打开记录
			recentFiles.pushRecent(fileName);
			
			// 重新加载数据
			ToolConfig.baseDir = fileName;
			// baseDir gets the full file path, and baseName gets the folder that contains it.
			ToolConfig.baseName = file.getParent();
			ToolConfig.mainFrame.frameMenu.updateProgressPaths();
			SwingUtilities.invokeLater(new ResultLoader(
					ToolConfig.baseDir, ToolConfig.mainFrame.treeRoot, null, false));		
		}
	}
	
}
