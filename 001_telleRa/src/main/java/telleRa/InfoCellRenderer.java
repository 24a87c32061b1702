/*
 * Colors and aligns the cells of a table row by row, using the TranRecord whose position sits in
 * column 0 and, for some rows, a ResourceInfo found through lookup. Red rules run first and set
 * isSet. The blue or black fallback runs only when no red rule fired. Foreground and alignment are
 * set on every call because one renderer component draws every cell.
 */
package telleRa;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class InfoCellRenderer extends DefaultTableCellRenderer {
	public ArrayList<TranRecord> items;
	HashMap<Integer, ResourceInfo> map;
	int index;

	public InfoCellRenderer(ArrayList<TranRecord> items,
		HashMap<Integer, ResourceInfo> map, int index) {
		this.items = items;
		this.map = map;
		this.index = index;
	}
	
	/**
	 * Checks the map given to the constructor first, then the Settings.integerToTaskMap entry for
	 * index. Can return null, which the caller checks before using depth.
	 */
	public ResourceInfo lookup(int id) {
		ResourceInfo result = map.get(id);
		if(result == null) {
			result = Settings.integerToTaskMap.get(index).get(id);
		}
		return result;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		// Clears any icon left from the previous cell this shared component drew.
		this.setIcon(null);
		this.setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// the first column holds the 1-based position of the item in the list
		int methodId = (int) table.getValueAt(row, 0);
		// A value of 1 in column 0 reads items index 0; a value outside 1 to items.size() throws.
		TranRecord itemInfo = items.get(methodId - 1);
		boolean isSet = false;
		// An errorCount of 0 with level above zero is red only in columns 1 and 4; other columns
		// of that row fall to the else branch.
		if ((itemInfo.errorCount == 0
			|| itemInfo.errorCount == 1
			|| itemInfo.errorCount == 10)
			&& itemInfo.level > 0
			&& (column == 1 || column == 4)) {
			this.setForeground(Color.RED);
			isSet = true;
		} else {
			ResourceInfo detail = lookup(itemInfo.okCount);

			if (detail != null && detail.depth > 0) {
				if (itemInfo.errorCount == 3) {
					// Example: sumTime 500, totalTime 100 and depth 150 leave 250, which colors
					// columns 1 and 10 red only if it exceeds overConfigFirst.
					if (itemInfo.sumTime - itemInfo.totalTime - detail.depth > Settings.overConfigFirst) {
						if (column == 10 || column == 1) {
							this.setForeground(Color.RED);
							isSet = true;
						}
					}
				} else if (itemInfo.errorCount == 0) {
					if (itemInfo.sumTime - itemInfo.totalTime - detail.depth > Settings.overConfigSecond) {
						if (column == 10 || column == 1) {
							this.setForeground(Color.RED);
							isSet = true;
						}
					}
				}
			}
		
			if (itemInfo.failCount == 2) {
				if (column == 1 || column == 4) {
					this.setForeground(Color.RED);
					isSet = true;
				}
			}
		}
		
		// Black is set outright because otherwise a red or blue from an earlier cell would
		// persist.
		if (!isSet) {
			if (itemInfo.errorCount == 2
				|| itemInfo.errorCount == 3) {
				if (column == 1) {
					this.setForeground(Color.BLUE);
				} else {
					this.setForeground(Color.BLACK);
				}
			} else {
				this.setForeground(Color.BLACK);
			}
		}
		
		if (column == 10 || column == 7) {
			setHorizontalAlignment(RIGHT);
		} else {
			setHorizontalAlignment(LEFT);
		}
		
		return this;
	}
}
