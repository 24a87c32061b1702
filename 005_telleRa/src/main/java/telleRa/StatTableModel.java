package telleRa;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

public class StatTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112455L;

	/**
	 * Shared by every instance. While it or its lists are null, the table reports no rows and no
	 * columns, so the cell and name methods are not reached.
	 */
	public static MediaStatsNode current = null;
	
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 2)
			return String.class;
		else if (columnIndex == 0 || columnIndex == 1 || columnIndex == 3)
			return Integer.class;
		else 
			return Float.class;
	}
    
    public int getColumnCount() {
		return current == null ? 0 : (current.runningStats == null ? 0 : current.runningStats.size());
	}
    
    public String getColumnName(int column) {
		return current.runningStats.get(column);
	}
	
	/**
	 * Keeps at most one decimal: 3.14 shows as "3.1" and 2.0 as "2".
	 */
	public DecimalFormat format = new DecimalFormat("#.#");
	
	public int getRowCount() {
		return current == null ? 0 : (current.owner == null ? 0 : current.owner.size());
	}
	
	public boolean isCellEditable(int rowIndex, int col) {
		return false;
	}
	public Object getValueAt(int rowIndex, int columnId) {
		MediaSeriesRecord task = current.owner.get(rowIndex);
		switch(columnId) {
			// Shown one-based.
			case 0: return task.label + 1L;
			case 1: return task.maxValue;
			case 2: {
				if (current._$20._$19 || current._$20._$17)
					return task.minValue + " (MR: " + task.xValues + ")";
				else
					return task.minValue;
			}
			case 3: return task.value;
			case 4: return task.index;
			default: {
				if (!StatsRecorder.useShortWindows) { //普通模式
					if (columnId == 5) {
						// Returns 1 if any entry of _$6 is set or _$2 is set, otherwise 0.
						boolean mR = false;
						for (int i=0; i<task.yValues.length; i++) {
							if (task.yValues[i]) {
								mR = true;
								break;
							}
						}
						if (mR) {
							return 1;
						}
						if (task.loaded)  {
							return 1;
						}
						return 0;
					}
					if (columnId == 6) {
						return task.minX;
					}
					if (columnId == 7) {
						return task.count;
					}
					// From column 8 on, columns come in threes per group g = (col - 8) / 3 and
					// show _$7[g], _$5[2g] and _$5[2g+1]. For column 15, g = 2 with remainder 1,
					// so it shows _$5[4].
					columnId -= 8;
					final int i = columnId % 3;
					switch (i) {
						case 0: {
							int visual = columnId / 3;
							return format.format(task.valid[visual]);
						}
						case 1: {
							int visual = 2 * (columnId / 3);
							return format.format(task.size[visual]);
						}
						case 2: {
							int visual = 2 * (columnId / 3) + 1;
							return format.format(task.size[visual]);
						}
					}
					return "";
				}
				else {
					// In this branch the flag is set, so column 5 maps to _$7[0].
					int gapCol = StatsRecorder.useShortWindows ? 5 : 8;
					int visual = columnId - gapCol;
					return format.format(task.valid[visual]);
				}
			}
		}
	}
	
   	public void rowInserted(int row) {
		fireTableRowsInserted(row, row);
 	}
   	
   	public void rowDeleted(int row) {
		fireTableRowsDeleted(row, row);
 	}
 
   	public void rowUpdated(int row) {
    	fireTableRowsUpdated(row, row);
	}

	
}
