package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Picks the icon from the node kind _$20 and the text colour from the state _$7, on top of the
 * default rendering.
 */
public class TreeNodeRenderer extends DefaultTreeCellRenderer {

	public static final long serialVersionUID = 1;
	public boolean flag = false;

	public TreeNodeRenderer(boolean useCheckBox) {
		flag = useCheckBox;
		this.setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// Called first so text and selection colours are set; the icon and foreground are then
		// overwritten.
		super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);

		// Every node in the tree must be this type, or the cast throws ClassCastException.
		UrlTreeNode rmtn = (UrlTreeNode) value;

		switch (rmtn._$20) {
		case 0:
			setIcon(ResourceLoader._$100);
			break;
		case 1:
			// The checks are case-sensitive and run in order: "G" first, then "PO", and anything
			// else gets the fallback icon.
			if (rmtn._$21._$2._$39.startsWith("G")) //$NON-NLS-1$
				setIcon(ResourceLoader._$11);
			else if (rmtn._$21._$2._$39.startsWith("PO")) //$NON-NLS-1$
				setIcon(ResourceLoader._$10);
			else
				setIcon(ResourceLoader._$9);
			break;
		case 2:
			setIcon(ResourceLoader._$10);
			break;
		case 3:
			setIcon(ResourceLoader._$11);
			break;
		case 4:
			setIcon(ResourceLoader._$77);
			break;
		case 5:
			setIcon(ResourceLoader._$76);
			break;
		case 6:
			setIcon(ResourceLoader._$75);
			break;
		case 20:
			setIcon(ResourceLoader._$77);
			break;
		default:
			setIcon(ResourceLoader._$9);
		}

		// State 0 is grey and 2 is red. For state 1 the green colour applies only to kind 1 nodes,
		// while other states check _$41 for any kind.
		switch (rmtn._$7) {
		case 0:
			setForeground(Color.lightGray);
			break;
		case 1:
			if (rmtn._$20 == 1
					&& rmtn._$21._$2._$41)
				setForeground(new Color(34, 139, 34));
			else
				setForeground(Color.BLACK);
			break;
		case 2:
			setForeground(Color.RED);
			break;
		default:
			if (rmtn._$21._$2._$41)
				setForeground(new Color(34, 139, 34));
			else
				setForeground(Color.BLACK);
		}

		return this;

	}

}
