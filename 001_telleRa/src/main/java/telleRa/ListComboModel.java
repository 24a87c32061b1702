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
		selectedValue = (String) anItem;
	}

	public Object getElementAt(int index) {
		return items.get(index)._$26;
	}

	public int getSize() {
		return items.size();
	}

	public void updateItems(SettingNode list, ResourceNode node) {
		items.clear();
		if (node instanceof MonitorResourceNode) {
			items.add(((MonitorResourceNode) node)._$8);
		} else if (node._$6 > 90 && node._$6 < 100) {
			StatsNode stackNode = (StatsNode) node.getParent();
			if (node._$6 == 91) {
				items.add(stackNode._$19);
			} else if (node._$6 == 92) {
				items.add(stackNode._$18);
			}
		} else {
			ToolConfig._$22._$13._$1((ToolConfig._$22 == list ? list : null),
					node._$6, items);
		}
	}

}
