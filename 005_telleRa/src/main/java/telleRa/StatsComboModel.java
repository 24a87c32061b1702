package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model whose selection is kept as a String apart from items. A list entry shows the name
 * field of each item.
 */
public class StatsComboModel extends AbstractListModel implements ComboBoxModel{
	public ArrayList<StatsRecorder> items = new ArrayList<StatsRecorder>();
	String selected = null;
	
	public Object getSelectedItem()
	{
		return this.selected;
	}
	
	public void setSelectedItem(Object anItem)
	{
		// A non-String argument throws ClassCastException.
		this.selected = (String)anItem;
	}
	
	public Object getElementAt(int index) {
		return items.get(index).name;
	}

	public int getSize() {
		return items.size();
	}
	
	public void populate(TaskNode tv, ResourceNode tn) {
		this.items.clear();
		if(tn instanceof ItemNode) {
			this.items.add(((ItemNode)tn).node);
			return;
		}
		else 
			if(tn.id > 90 && tn.id < 100) {
			MediaStatsNode scenario = (MediaStatsNode)tn.getParent();
			if(tn.id == 91) {
				this.items.add(scenario.runningStats);
			}
			else if(tn.id == 92) {
				this.items.add(scenario.throughputStats);
			}
			return;
		}
		
		// tv is passed only when it is the same instance as ToolConfig.currentTask, otherwise null.
		ToolConfig.currentTask.metrics.addNodeStat(
				(ToolConfig.currentTask == tv) ? tv:null
				, tn.id, this.items);
	}
}
