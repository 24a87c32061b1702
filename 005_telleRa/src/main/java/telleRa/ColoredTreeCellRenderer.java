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
		
		// Not opaque, so the tree background shows through. The empty border adds 10 px of right
		// padding.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// The superclass call goes first so its label state is set before the icon and colour are
		// replaced.
		super.getTreeCellRendererComponent(tree, value, sel,
				expanded, leaf, row, hasFocus);
		
		RequestNode node = (RequestNode)value;
		
		// For type 1, the icon depends on the prefix of _$39: G matches case 3 and PO matches case
		// 2. Case 20 shares case 4's icon.
		switch(node._$20) {
		case 0:
			this.setIcon(Resources._$101);
			break;
		case 1:
			
			if(node._$21._$2._$39.startsWith("G")) {
				this.setIcon(Resources._$13);
			}
			else if(node._$21._$2._$39.startsWith("PO")) {
				this.setIcon(Resources._$12);
			}
			else {
				this.setIcon(Resources._$11);
			}
			break;
		case 2:
			this.setIcon(Resources._$12);
			break;
		case 3:
			this.setIcon(Resources._$13);
			break;
		case 4:
			this.setIcon(Resources._$80);
			break;
		case 5:
			this.setIcon(Resources._$79);
			break;
		case 6:
			this.setIcon(Resources._$78);
			break;
		case 20:
			this.setIcon(Resources._$80);
			break;
		default:
			this.setIcon(Resources._$11);
			break;
		}

		
		// Green needs _$41. The default branch reads node._$21._$2 for every node type, so those
		// nodes must have it set.
		switch(node._$7) {
		case 0:
			setForeground(Color.lightGray);
			break;
		case 1:
			if(node._$20 == 1 && node._$21._$2._$41) {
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
			if(node._$21._$2._$41) {
				setForeground(new Color(34,139,34));
			}
			else {	
				setForeground(Color.BLACK);
			}
			break;
		}
		
		
	    return this;
	}

}
