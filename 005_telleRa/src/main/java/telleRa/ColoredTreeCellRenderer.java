/*
 * Renders each RequestNode in a JTree as a label. Its icon follows node.type and its text color
 * follows node.retryCount. The superclass call sets text and selection state first, then both
 * switches overwrite the icon and the foreground, and the same renderer instance is returned for
 * every cell.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 节点显示的render，显示不同颜色或图标等。
 *
 */
public class ColoredTreeCellRenderer extends DefaultTreeCellRenderer {
	
	public static final long serialVersionUID = 1L;
	
	public boolean dimmed = false;
	
	public ColoredTreeCellRenderer(boolean dimmed) {
		super();
		
		this.dimmed = dimmed;
		
		setOpaque(false);
		// Leaves 10 pixels of empty space to the right of the label and none on the other sides.
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// Must run before the switches: the superclass sets its own icon and foreground on every
		// call, so calling it afterwards would undo both.
		super.getTreeCellRendererComponent(tree, value, sel,
				expanded, leaf, row, hasFocus);
		
		// Every node shown in the tree must be a RequestNode, or this cast throws
		// ClassCastException.
		RequestNode node = (RequestNode)value;
		
		// For type 1, the icon depends on the prefix of authToken: G matches case 3 and PO matches case
		// 2. Case 20 shares case 4's icon.
		switch(node.type) {
		case 0:
			this.setIcon(Resources.errorIcon);
			break;
		case 1:
			
			if(node.task._first.authToken.startsWith("G")) {
				this.setIcon(Resources.zoomIcon);
			}
			else if(node.task._first.authToken.startsWith("PO")) {
				this.setIcon(Resources.filterIcon);
			}
			else {
				this.setIcon(Resources.mergeIcon);
			}
			break;
		case 2:
			this.setIcon(Resources.filterIcon);
			break;
		case 3:
			this.setIcon(Resources.zoomIcon);
			break;
		case 4:
			this.setIcon(Resources.upIcon);
			break;
		case 5:
			this.setIcon(Resources.downIcon);
			break;
		case 6:
			this.setIcon(Resources.exportIcon);
			break;
		case 20:
			this.setIcon(Resources.upIcon);
			break;
		default:
			this.setIcon(Resources.mergeIcon);
			break;
		}

		
		// Green needs useProxy. The default branch reads node.task._first for every node type, so those
		// nodes must have it set.
		switch(node.retryCount) {
		case 0:
			setForeground(Color.lightGray);
			break;
		case 1:
			if(node.type == 1 && node.task._first.useProxy) {
				setForeground(new Color(34,139,34));
			}
			else {	
				setForeground(Color.BLACK);
			}
			break;
		case 2:
			setForeground(Color.RED);
			break;
		default:
			if(node.task._first.useProxy) {
				setForeground(new Color(34,139,34));
			}
			else {	
				setForeground(Color.BLACK);
			}
			break;
		}
		
		
	    // Because this one instance is reused for all rows, each branch above sets both the icon
	    // and the color, so nothing carries over from the previous cell.
	    return this;
	}

}
