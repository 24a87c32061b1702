/*
 * Combo-box model over a list of Statistic objects that shows each one's label; updateItems
 * refills the list from a tree node, and the selection is held separately as a String.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ListComboModel extends AbstractListModel implements ComboBoxModel {

	public ArrayList<Statistic> items = new ArrayList<Statistic>();

	String selectedValue = null;

	public Object getSelectedItem() {
		return selectedValue;
	}

	public void setSelectedItem(Object anItem) {
		// Casts to String, so selecting any other object type throws ClassCastException.
		selectedValue = (String) anItem;
	}

	public Object getElementAt(int index) {
		return items.get(index).label;
	}

	public int getSize() {
		return items.size();
	}

	/**
	 * Clears and refills items: a MonitorResourceNode gives its detail, ids 91 and 92 take the
	 * parent StatsNode's running or throughput value, ids 93 to 99 leave the list empty, and any
	 * other node goes to the current node's state, passing list only when it is the current node.
	 */
	public void updateItems(SettingNode list, ResourceNode node) {
		items.clear();
		if (node instanceof MonitorResourceNode) {
			items.add(((MonitorResourceNode) node).detail);
		} else if (node.id > 90 && node.id < 100) {
			StatsNode stackNode = (StatsNode) node.getParent();
			if (node.id == 91) {
				items.add(stackNode.runningValue);
			} else if (node.id == 92) {
				items.add(stackNode.throughputValue);
			}
		} else {
			ToolConfig.currentNode.state.collectNodeItems((ToolConfig.currentNode == list ? list : null),
					node.id, items);
		}
	}

}
