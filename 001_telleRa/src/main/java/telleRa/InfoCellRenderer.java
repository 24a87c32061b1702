package telleRa;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class InfoCellRenderer extends DefaultTableCellRenderer {
	public ArrayList<SeriesOptions> items;
	HashMap<Integer, ResponseInfo> map;
	int index;

	public InfoCellRenderer(ArrayList<SeriesOptions> items,
		HashMap<Integer, ResponseInfo> map, int index) {
		this.items = items;
		this.map = map;
		this.index = index;
	}
	
	/**
	 * An entry in this instance's own map wins. The shared table selected by index is consulted
	 * only when the map has no entry for the id.
	 */
	public ResponseInfo lookup(int id) {
		ResponseInfo result = map.get(id);
		if(result == null) {
			result = MonitorState._$33.get(index).get(id);
		}
		return result;
	}

	/**
	 * One instance paints every cell, so icon, border, colour and alignment are set on every call.
	 * A branch that skipped the colour would carry the previous cell's red into the next cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		this.setIcon(null);
		this.setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// the first column holds the 1-based position of the item in the list
		int methodId = (int) table.getValueAt(row, 0);
		SeriesOptions itemInfo = items.get(methodId - 1);
		boolean isSet = false;
		// This rule takes precedence over the rest; the threshold checks below run only when it
		// does not match.
		if ((itemInfo._$11 == 0
			|| itemInfo._$11 == 1
			|| itemInfo._$11 == 10)
			&& itemInfo._$10 > 0
			&& (column == 1 || column == 4)) {
			this.setForeground(Color.RED);
			isSet = true;
		} else {
			ResponseInfo detail = lookup(itemInfo._$13);

			if (detail._$5 > 0) {
				if (itemInfo._$11 == 3) {
					// For example, 500 − 100 − 300 = 100 turns columns 1 and 10 red when the limit
					// is below 100.
					if (itemInfo._$5 - itemInfo._$9 - detail._$5 > MonitorState._$24) {
						if (column == 10 || column == 1) {
							this.setForeground(Color.RED);
							isSet = true;
						}
					}
				} else if (itemInfo._$11 == 0) {
					if (itemInfo._$5 - itemInfo._$9 - detail._$5 > MonitorState._$23) {
						if (column == 10 || column == 1) {
							this.setForeground(Color.RED);
							isSet = true;
						}
					}
				}
			}
		
			if (itemInfo._$12 == 2) {
				if (column == 1 || column == 4) {
					this.setForeground(Color.RED);
					isSet = true;
				}
			}
		}
		
		if (!isSet) {
			if (itemInfo._$11 == 2
				|| itemInfo._$11 == 3) {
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
