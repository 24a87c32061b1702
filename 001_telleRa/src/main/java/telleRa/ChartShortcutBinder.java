package telleRa;

import java.awt.event.KeyEvent;

/**
 * Build B's analyser shortcuts (the first-commit ShortcutBinder, which build A took over). Registers global shortcuts. The int passed to bind() picks which method of the action object
 * each key combination calls.
 */
public class ChartShortcutBinder {
	
	public ChartShortcutBinder(final ChartTreeListener treeActions, final TimeChartPopupMenu rowActions){
		
		bind(treeActions, 0, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_E); // ctrl+alt+E
		bind(treeActions, 1, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_M); // ctrl+alt+M
		bind(treeActions, 2, KeyEvent.VK_DELETE);

		bind(rowActions, 0, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_F); // ctrl+alt+F
		bind(rowActions, 1, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_Z); // ctrl+alt+Z
		bind(rowActions, 2, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_C); //  ctrl+alt+C
		bind(rowActions, 3, KeyEvent.VK_ALT, KeyEvent.VK_S);  // alt+s
	}

	/**
	 * Each call registers a separate listener that captures its own action index.
	 */
	public void bind(final ChartTreeListener actions, final int action, final int... keycodes){

		// listener from external class, so declare final here
		ShortcutManager.getInstance().register(new ShortcutManager.ShortcutListener() {
			@Override
			public void onShortcut() {
				// No tree shortcut does anything while rootNode has no children.
				if(ToolConfig.analyserFrame.monitorTree.rootNode.getChildCount() == 0){
					return;
				}
				
				switch(action){
				case 0:
					actions.showThresholdDialog();
					break;
				case 1:
					// Needs lastNode to be set, with id at most 1000 or lastNode a MonitorResourceNode, and
					// id not equal to 93.
					if(RunStatisticsTree.lastNode != null && 
							(RunStatisticsTree.lastNode.id <= 1000 || RunStatisticsTree.lastNode instanceof MonitorResourceNode)
							&& RunStatisticsTree.lastNode.id != 93){
						actions.addChart();
					}
					break;
				case 2: // delete
					// Delete acts only while the tree has focus, so the key pressed in other
					// components leaves the tree alone.
					if(ToolConfig.analyserFrame.monitorTree.hasFocus()){
						actions.delete();
					}
					break;
				}
			}
		}, keycodes);
		
	}

	public void bind(final TimeChartPopupMenu actions, final int action, final int... keycodes){

		// listener from external class, so declare final here
		ShortcutManager.getInstance().register(new ShortcutManager.ShortcutListener() {
			@Override
			public void onShortcut() {
				// No row shortcut does anything while lastNode is null.
				if(RunStatisticsTree.lastNode == null){
					return;
				}
				
				switch(action){
				case 0:
					actions.showRangeDialog(true);
					break;
				case 1:
					actions.showRangeDialog(false);
					break;
				case 2:
					if(ToolConfig.analyserFrame.chartController.hasExtra){
						actions.showCompareDialog();
					}
					break;
				case 3: // alt+s
					actions.saveChart();
					break;
				}
			}
		}, keycodes);
	}



}
