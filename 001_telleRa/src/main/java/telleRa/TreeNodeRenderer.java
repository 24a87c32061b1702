/*
 * Renders UrlTreeNode cells in a JTree: the default renderer sets text and selection, then the
 * node's depth picks the icon and its level picks the text colour.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer extends DefaultTreeCellRenderer {

	public static final long serialVersionUID = 1;
	public boolean flag = false;

	public TreeNodeRenderer(boolean useCheckBox) {
		flag = useCheckBox;
		// Not opaque, so the tree's own background shows behind each cell; the border adds 10
		// pixels on the right.
		this.setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);

		// Every node value must be a UrlTreeNode, or the cast throws ClassCastException.
		UrlTreeNode rmtn = (UrlTreeNode) value;

		switch (rmtn.depth) {
		case 0:
			setIcon(Resources.webInfoIcon);
			break;
		case 1:
			// At depth 1 the prefix of rmtn.source._$2._$39 chooses the icon: "G" gives getIcon,
			// "PO" gives postIcon, anything else elseIcon.
			if (rmtn.source._$2._$39.startsWith("G")) //$NON-NLS-1$
				setIcon(Resources.getIcon);
			else if (rmtn.source._$2._$39.startsWith("PO")) //$NON-NLS-1$
				setIcon(Resources.postIcon);
			else
				setIcon(Resources.elseIcon);
			break;
		case 2:
			setIcon(Resources.postIcon);
			break;
		case 3:
			setIcon(Resources.getIcon);
			break;
		case 4:
			setIcon(Resources.upIcon);
			break;
		case 5:
			setIcon(Resources.downIcon);
			break;
		case 6:
			setIcon(Resources.exportIcon);
			break;
		case 20:
			setIcon(Resources.upIcon);
			break;
		default:
			setIcon(Resources.elseIcon);
		}

		// Level 0 is light grey and level 2 red; green (34, 139, 34) appears at level 1 only for
		// depth-1 nodes with _$41 set, and at other levels whenever _$41 is set.
		switch (rmtn.level) {
		case 0:
			setForeground(Color.lightGray);
			break;
		case 1:
			if (rmtn.depth == 1
					&& rmtn.source._$2._$41)
				setForeground(new Color(34, 139, 34));
			else
				setForeground(Color.BLACK);
			break;
		case 2:
			setForeground(Color.RED);
			break;
		default:
			if (rmtn.source._$2._$41)
				setForeground(new Color(34, 139, 34));
			else
				setForeground(Color.BLACK);
		}

		// The same component is reused for every cell, so each call must set both icon and colour.
		return this;

	}

}
