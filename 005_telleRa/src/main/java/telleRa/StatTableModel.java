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
		return current == null ? 0 : (current._$11 == null ? 0 : current._$11.size());
	}
    
    public String getColumnName(int column) {
		return current._$11.get(column);
	}
	
	/**
	 * Keeps at most one decimal: 3.14 shows as "3.1" and 2.0 as "2".
	 */
	public DecimalFormat format = new DecimalFormat("#.#");
	
	public int getRowCount() {
		return current == null ? 0 : (current._$17 == null ? 0 : current._$17.size());
	}
	
	public boolean isCellEditable(int rowIndex, int col) {
		return false;
	}
	public Object getValueAt(int rowIndex, int columnId) {
		MediaSeriesRecord task = current._$17.get(rowIndex);
		switch(columnId) {
			// Shown one-based.
			case 0: return task._$22 + 1L;
			case 1: return task._$21;
			case 2: {
				if (current._$20._$19 || current._$20._$17)
					return task._$20 + " (MR: " + task._$8 + ")";
				else
					return task._$20;
			}
			case 3: return task._$17;
			case 4: return task._$16;
			default: {
				if (!StatsRecorder._$34) { //普通模式
					if (columnId == 5) {
						// Returns 1 if any entry of _$6 is set or _$2 is set, otherwise 0.
						boolean mR = false;
						for (int i=0; i<task._$6.length; i++) {
							if (task._$6[i]) {
								mR = true;
								break;
							}
						}
						if (mR) {
							return 1;
						}
						if (task._$2)  {
							return 1;
						}
						return 0;
					}
					if (columnId == 6) {
						return task._$15;
					}
					if (columnId == 7) {
						return task._$18;
					}
					// From column 8 on, columns come in threes per group g = (col - 8) / 3 and
					// show _$7[g], _$5[2g] and _$5[2g+1]. For column 15, g = 2 with remainder 1,
					// so it shows _$5[4].
					columnId -= 8;
					final int i = columnId % 3;
					switch (i) {
						case 0: {
							int visual = columnId / 3;
							return format.format(task._$7[visual]);
						}
						case 1: {
							int visual = 2 * (columnId / 3);
							return format.format(task._$5[visual]);
						}
						case 2: {
							int visual = 2 * (columnId / 3) + 1;
							return format.format(task._$5[visual]);
						}
					}
					return "";
				}
				else {
					// In this branch the flag is set, so column 5 maps to _$7[0].
					int gapCol = StatsRecorder._$34 ? 5 : 8;
					int visual = columnId - gapCol;
					return format.format(task._$7[visual]);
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
