package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.tree.TreePath;

public class ShortcutBindings {

	/**
	 * Each bind registers its key combination through KeyShortcutManager._$1()._$1. The command
	 * number picks the branch in that overload's switch.
	 */
	public ShortcutBindings(TreeController panelActions, TreeMouseHandler nodeActions, ToolbarListener actions) {
		
		// This overload acts only on command 0.
		bind(actions, 0, KeyEvent.VK_ALT, KeyEvent.VK_C);
		
		bind(panelActions, nodeActions, 0, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_R);
		bind(panelActions, nodeActions,  1,  KeyEvent.VK_DELETE);

		bind(nodeActions, 0, KeyEvent.VK_ALT, KeyEvent.VK_N);
		bind(nodeActions, 1, KeyEvent.VK_ALT, KeyEvent.VK_I);
		bind(nodeActions, 2, KeyEvent.VK_ALT, KeyEvent.VK_R);
		bind(nodeActions, 3, KeyEvent.VK_ALT, KeyEvent.VK_M);
		bind(nodeActions, 4, KeyEvent.VK_CONTROL, KeyEvent.VK_X);
		bind(nodeActions, 5, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		bind(nodeActions, 7, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_S);
		bind(nodeActions, 8, KeyEvent.VK_ALT, KeyEvent.VK_U);
	}

	public void bind(ToolbarListener target, int command, int... shortcuts) {

		KeyShortcutManager._$1()._$1(new KeyShortcutManager.ShortcutListener() {

			public void _$$1() {

				switch (command) {
				case 0:
					target._$2();
					break;

				default:
					break;
				}
			}
		}, shortcuts);
	}
	
	public void bind(TreeController panelActions, TreeMouseHandler nodeActions, int command, int... shortcuts) {

		KeyShortcutManager._$1()._$1(new KeyShortcutManager.ShortcutListener() {

			public void _$$1() {

	            switch (command) {
	            case 0:

	            	// Nothing happens while ControllerGlobals._$40 is set or while _$51 has index 0
	            	// selected.
	            	if (ControllerGlobals._$40 || ControllerGlobals._$32._$51.getSelectedIndex() == 0)
	            		return;

	            	panelActions._$7();

	            	break;

	            case 1:

	            	if (ControllerGlobals._$40)
	            		return;

	            	// The Delete key goes to whichever of _$24 or _$20 has focus. If neither has
	            	// focus, the key is ignored.
	            	if (ControllerGlobals._$32._$24.hasFocus())
	            		nodeActions._$8();

	    			else if (ControllerGlobals._$32._$20.hasFocus())
	    				panelActions._$3();

	    			break;
	            default:
	                    break;
	            }

			}
		}, shortcuts);
		}

	public void bind(TreeMouseHandler nodeActions, int command, int... shortcuts) {

		KeyShortcutManager._$1()._$1(new KeyShortcutManager.ShortcutListener() {

			public void _$$1() {

			    if (ControllerGlobals._$40)
			    	return;

			    // Node commands fire only while _$24 holds keyboard focus. Otherwise the key is
			    // dropped, even if its command is handled below.
			    if (ControllerGlobals._$32._$24.hasFocus()) {

			            switch (command) {
			            case 0:
			            	nodeActions._$13();
			                    break;
			            case 1:
			            	nodeActions._$1(true);
			                    break;
			            case 2:
			            	nodeActions._$12();
			                    break;
			            case 3:
			            	nodeActions._$11();
			                    break;
			            case 4:

			            	// Command 4 aborts if any selected path ends in a node whose _$11 is
			            	// null.
			            	TreePath[] nodes = ControllerGlobals._$32._$24.getSelectionPaths();
				            for (int i = 0; i < nodes.length; i++)
				            	if (((TaskNode) nodes[i].getLastPathComponent())._$11 == null)
				            		return;
			                nodeActions._$10();
			                break;


			            case 5:
			            	nodeActions._$9();
			            	break;

			            case 6:
			            	nodeActions._$8();
			            	break;

			            case 7:
			            	nodeActions._$6();
			            	break;

			            case 8:
			            	nodeActions._$4();
			            	break;

						default:

							break;
			            }
			        }

			}
		}, shortcuts);
		}
}
