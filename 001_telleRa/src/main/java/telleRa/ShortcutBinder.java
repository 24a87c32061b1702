package telleRa;

import java.awt.event.KeyEvent;

/**
 * Registers global shortcuts. The int passed to bind() picks which method of the action object
 * each key combination calls.
 */
public class ShortcutBinder {
	
	public ShortcutBinder(final ChartTreeListener treeActions, final TimeChartPopupMenu rowActions){
		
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
		ShortcutManager._$1()._$1(new ShortcutManager.ShortcutListener() {
			@Override
			public void _$$1() {
				// No tree shortcut does anything while _$35 has no children.
				if(ToolConfig._$29._$17._$35.getChildCount() == 0){
					return;
				}
				
				switch(action){
				case 0:
					actions._$3();
					break;
				case 1:
					// Needs _$29 to be set, with _$6 at most 1000 or _$29 an MonitorResourceNode, and
					// _$6 not equal to 93.
					if(StatisticsTree._$29 != null && 
							(StatisticsTree._$29._$6 <= 1000 || StatisticsTree._$29 instanceof MonitorResourceNode)
							&& StatisticsTree._$29._$6 != 93){
						actions._$2();
					}
					break;
				case 2: // delete
					// Delete acts only while the tree has focus, so the key pressed in other
					// components leaves the tree alone.
					if(ToolConfig._$29._$17.hasFocus()){
						actions._$1();
					}
					break;
				}
			}
		}, keycodes);
		
	}

	public void bind(final TimeChartPopupMenu actions, final int action, final int... keycodes){

		// listener from external class, so declare final here
		ShortcutManager._$1()._$1(new ShortcutManager.ShortcutListener() {
			@Override
			public void _$$1() {
				// No row shortcut does anything while _$29 is null.
				if(StatisticsTree._$29 == null){
					return;
				}
				
				switch(action){
				case 0:
					actions._$1(true);
					break;
				case 1:
					actions._$1(false);
					break;
				case 2:
					if(ToolConfig._$29._$14._$4){
						actions._$3();
					}
					break;
				case 3: // alt+s
					actions._$2();
					break;
				}
			}
		}, keycodes);
	}



}
