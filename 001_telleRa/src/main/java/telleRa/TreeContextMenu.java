package telleRa;

import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//鼠标右键功能： 点击右键时弹出的快捷菜单
public class TreeContextMenu {
	public JPopupMenu popupMenu = new JPopupMenu();
	
	@SuppressWarnings("unchecked")
	public TreeContextMenu(){
		// Items keep the list's order; Swing moves each item out of any menu that held it before.
		Iterator<JMenuItem> it = ToolConfig.analyserFrame.toolBar.runConfig.otherMenuItems.iterator();
		while(it.hasNext()){
			popupMenu.add(it.next());
		}
	}
}
