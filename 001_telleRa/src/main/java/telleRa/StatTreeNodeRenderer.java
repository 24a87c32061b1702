package telleRa;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class StatTreeNodeRenderer extends DefaultTreeCellRenderer {

	public static final long serialVersionUID = -2487030221002112455L;

	public StatTreeNodeRenderer() {
	}

	/**
	 * value must be the cast node type, or this throws ClassCastException.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		ResourceNode node = (ResourceNode) value;

		if (leaf) {
			// The super call above resets the foreground on every render, so the grey applies to
			// this cell only.
			if (node.enabled != true) {
				setForeground(java.awt.Color.LIGHT_GRAY);
			}

			// For leaves, a match in series by identity wins over every type-based icon.
			boolean flag = false;
			if (RunStatisticsTree.series != null) {
				for (int i = 0; i < RunStatisticsTree.series.length; i++) {
					if (RunStatisticsTree.series[i].node == node) {
						flag = true;
						break;
					}
				}
			}

			if (flag) {
				setIcon(Resources.rightIcon);
			} else if (node.id == 5000) {
				setFirstTypeIcon(node);
			} else if (node.id == 90) {
				setSecondTypeIcon(node);
			} else if (node.selected != true) {
				setIcon(Resources.chartIcon);
			} else {
				setIcon(Resources.redIcon);
			}
		} else if (node.id == 5000) {
			setFirstTypeIcon(node);
		} else if (node.id == 90) {
			setSecondTypeIcon(node);
		} else {
			setIcon(Resources.parentIcon);
		}
		return this;
	}

	/**
	 * Called here only when id is 5000, and the cast relies on such nodes being this subtype. A
	 * null connection gets the same icon as a false isConnected().
	 */
	public void setFirstTypeIcon(ResourceNode node) {
		MonitorHostNode typeFTFNode = (MonitorHostNode) node;
		if (typeFTFNode.connection == null || !typeFTFNode.connection.isConnected()) {
			setIcon(Resources.disconnectIcon);
		} else {
			setIcon(Resources.connectIcon);
		}
	}

	/**
	 * Same rule for id equal to 90. A null summary is treated like a false summary.isConnected().
	 */
	public void setSecondTypeIcon(ResourceNode node) {
		StatsNode typeSTFNode = (StatsNode) node;
		if (typeSTFNode.summary == null || !typeSTFNode.summary.isConnected()) {
			setIcon(Resources.disconnectIcon);
		} else {
			setIcon(Resources.connectIcon);
		}
	}
}
