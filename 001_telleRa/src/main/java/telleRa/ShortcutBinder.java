package telleRa;

import java.awt.event.KeyEvent;

/**
 * Registers global shortcuts. The int passed to bind() picks which method of the action object
 * each key combination calls.
 */
public class ShortcutBinder {
	
	public ShortcutBinder(final AnalysisTreeController treeActions, final ReportChartMenu rowActions){
		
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
	public void bind(final AnalysisTreeController actions, final int action, final int... keycodes){

		// listener from external class, so declare final here
		ShortcutManager.getInstance().register(new ShortcutManager.ShortcutListener() {
			@Override
			public void onShortcut() {
				// No tree shortcut does anything while rootNode has no children.
				if(ToolConfig.mainFrame.monitorTree.rootNode.getChildCount() == 0){
					return;
				}
				
				switch(action){
				case 0:
					actions.showDetailDialog();
					break;
				case 1:
					// Needs selectedNode to be set, with id at most 1000 or selectedNode an ItemNode, and
					// id not equal to 93.
					if(StatisticsTree.selectedNode != null && 
							(StatisticsTree.selectedNode.id <= 1000 || StatisticsTree.selectedNode instanceof ItemNode)
							&& StatisticsTree.selectedNode.id != 93){
						actions.showMergeDialog();
					}
					break;
				case 2: // delete
					// Delete acts only while the tree has focus, so the key pressed in other
					// components leaves the tree alone.
					if(ToolConfig.mainFrame.monitorTree.hasFocus()){
						actions.deleteSelected();
					}
					break;
				}
			}
		}, keycodes);
		
	}

	public void bind(final ReportChartMenu actions, final int action, final int... keycodes){

		// listener from external class, so declare final here
		ShortcutManager.getInstance().register(new ShortcutManager.ShortcutListener() {
			@Override
			public void onShortcut() {
				// No row shortcut does anything while selectedNode is null.
				if(StatisticsTree.selectedNode == null){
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
					if(ToolConfig.mainFrame.chartHost.hasExtra){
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
