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
		// The menu item's name holds its index in the recent-file list; a name that is not a
		// number makes parseInt throw.
		int index = Integer.parseInt(source.getName());
		String fileName = recentFiles._$1(Integer.parseInt(source.getName()));
		File file = new File(fileName);
		if (!file.exists()) {
			// 打开记录中的文件不存在，删掉记录并隐藏此记录的菜单项
			JOptionPane.showMessageDialog(ToolConfig._$29, 
					Resources._$1("errorFile", fileName), "Warnnig", 
					JOptionPane.ERROR_MESSAGE);
			// The entry is nulled rather than removed, so the indices stored in the other menu
			// items' names still match their entries.
			recentFiles.recentPaths.set(index, null);
			source.setVisible(false);
		} else {
			ToolConfig._$29._$12();
			
			// 更新文件打开记录
			recentFiles._$1(fileName);
			
			// 重新加载数据
			ToolConfig._$28 = fileName;
			ToolConfig._$27 = file.getParent();
			ToolConfig._$29._$15._$7();
			SwingUtilities.invokeLater(new lllIIIIIIIllIIII(
					ToolConfig._$28, ToolConfig._$29._$18, null, false));		
		}
	}
	
}
