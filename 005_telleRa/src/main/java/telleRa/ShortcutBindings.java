package telleRa;

import java.awt.event.KeyEvent;

import javax.swing.tree.TreePath;

public class ShortcutBindings {

	/**
	 * Each bind registers its key combination through KeyShortcutManager.getInstance().addListener. The command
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

		KeyShortcutManager.getInstance().addListener(new KeyShortcutManager.ShortcutListener() {

			public void onPressed() {

				switch (command) {
				case 0:
					target.toggleMode();
					break;

				default:
					break;
				}
			}
		}, shortcuts);
	}
	
	public void bind(TreeController panelActions, TreeMouseHandler nodeActions, int command, int... shortcuts) {

		KeyShortcutManager.getInstance().addListener(new KeyShortcutManager.ShortcutListener() {

			public void onPressed() {

	            switch (command) {
	            case 0:

	            	// Nothing happens while ControllerGlobals.running is set or while mainTabs has index 0
	            	// selected.
	            	if (ControllerGlobals.running || ControllerGlobals.frame.mainTabs.getSelectedIndex() == 0)
	            		return;

	            	panelActions.saveAll();

	            	break;

	            case 1:

	            	if (ControllerGlobals.running)
	            		return;

	            	// The Delete key goes to whichever of taskTree or monitorList has focus. If neither has
	            	// focus, the key is ignored.
	            	if (ControllerGlobals.frame.taskTree.hasFocus())
	            		nodeActions.deleteSelected();

	    			else if (ControllerGlobals.frame.monitorList.hasFocus())
	    				panelActions.deleteSelected();

	    			break;
	            default:
	                    break;
	            }

			}
		}, shortcuts);
		}

	public void bind(TreeMouseHandler nodeActions, int command, int... shortcuts) {

		KeyShortcutManager.getInstance().addListener(new KeyShortcutManager.ShortcutListener() {

			public void onPressed() {

			    if (ControllerGlobals.running)
			    	return;

			    // Node commands fire only while taskTree holds keyboard focus. Otherwise the key is
			    // dropped, even if its command is handled below.
			    if (ControllerGlobals.frame.taskTree.hasFocus()) {

			            switch (command) {
			            case 0:
			            	nodeActions.newNode();
			                    break;
			            case 1:
			            	nodeActions.expandOrOpen(true);
			                    break;
			            case 2:
			            	nodeActions.renameNode();
			                    break;
			            case 3:
			            	nodeActions.editGroup();
			                    break;
			            case 4:

			            	// Command 4 aborts if any selected path ends in a node whose agent is
			            	// null.
			            	TreePath[] nodes = ControllerGlobals.frame.taskTree.getSelectionPaths();
			            	if (nodes == null)
			            		return;
				            for (int i = 0; i < nodes.length; i++)
				            	if (((TaskNode) nodes[i].getLastPathComponent()).agent == null)
				            		return;
			                nodeActions.cutSelected();
			                break;


			            case 5:
			            	nodeActions.pasteCut();
			            	break;

			            case 6:
			            	nodeActions.deleteSelected();
			            	break;

			            case 7:
			            	nodeActions.copyToNamed();
			            	break;

			            case 8:
			            	nodeActions.refreshAll();
			            	break;

						default:

							break;
			            }
			        }

			}
		}, shortcuts);
		}
}
