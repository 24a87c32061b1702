package telleRa;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model whose selection is kept as a String apart from items. A list entry shows the _$33
 * field of each item.
 */
public class IllIIlIIIIllIIII extends AbstractListModel implements ComboBoxModel{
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
			this.items.add(((ItemNode)tn)._$8);
			return;
		}
		else 
			if(tn._$6 > 90 && tn._$6 < 100) {
			MediaStatsNode scenario = (MediaStatsNode)tn.getParent();
			if(tn._$6 == 91) {
				this.items.add(scenario._$19);
			}
			else if(tn._$6 == 92) {
				this.items.add(scenario._$18);
			}
			return;
		}
		
		// tv is passed only when it is the same instance as ToolConfig._$22, otherwise null.
		ToolConfig._$22._$8._$1(
				(ToolConfig._$22 == tv) ? tv:null
				, tn._$6, this.items);
	}
}
