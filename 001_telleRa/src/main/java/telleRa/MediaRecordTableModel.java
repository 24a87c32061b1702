package telleRa;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

/**
 * Build B: the table of the media records of one media-agent statistics node.
 */
public class MediaRecordTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112455L;

	/**
	 * Shared by every instance. While it or its lists are null, the table reports no rows and no
	 * columns, so the cell and name methods are not reached.
	 */
	public static StatsNode current = null;
	
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 2)
			return String.class;
		else if (columnIndex == 0 || columnIndex == 1 || columnIndex == 3)
			return Integer.class;
		else if (columnIndex == 4 || (!Statistic.multiResolution && columnIndex < 8))
			return Float.class;
		else
			return String.class;
	}
    
    public int getColumnCount() {
		return current == null ? 0 : (current.headers == null ? 0 : current.headers.size());
	}
    
    public String getColumnName(int column) {
		return current.headers.get(column);
	}
	
	/**
	 * Keeps at most one decimal: 3.14 shows as "3.1" and 2.0 as "2".
	 */
	public DecimalFormat format = new DecimalFormat("#.#");
	
	public int getRowCount() {
		return current == null ? 0 : (current.list == null ? 0 : current.list.size());
	}
	
	public boolean isCellEditable(int rowIndex, int col) {
		return false;
	}
	public Object getValueAt(int rowIndex, int columnId) {
		MediaSeriesRecord task = current.list.get(rowIndex);
		switch(columnId) {
			// Shown one-based.
			case 0: return task.index + 1L;
			case 1: return task.seconds;
			case 2: {
				if (current.options.querySet || current.options.refSet)
					return task.stream + " (MR: " + task.mrValue + ")";
				else
					return task.stream;
			}
			case 3: return task.packets;
			case 4: return Float.valueOf(task.lossPercent);
			default: {
				if (!Statistic.multiResolution) { //普通模式
					if (columnId == 5) {
						// Returns 1 if any entry of valid is set or warned is set, otherwise 0.
						boolean mR = false;
						for (int i=0; i<task.valid.length; i++) {
							if (task.valid[i]) {
								mR = true;
								break;
							}
						}
						if (mR) {
							return 1;
						}
						if (task.warned)  {
							return 1;
						}
						return 0;
					}
					if (columnId == 6) {
						return task.points;
					}
					if (columnId == 7) {
						return task.throughput;
					}
					// From column 8 on, columns come in threes per group g = (col - 8) / 3 and
					// show xValues[g], yValues[2g] and yValues[2g+1]. For column 15, g = 2 with remainder 1,
					// so it shows yValues[4].
					columnId -= 8;
					final int i = columnId % 3;
					switch (i) {
						case 0: {
							int visual = columnId / 3;
							return format.format(task.xValues[visual]);
						}
						case 1: {
							int visual = 2 * (columnId / 3);
							return format.format(task.yValues[visual]);
						}
						case 2: {
							int visual = 2 * (columnId / 3) + 1;
							return format.format(task.yValues[visual]);
						}
					}
					return "";
				}
				else {
					// In this branch the flag is set, so column 5 maps to xValues[0].
					int gapCol = Statistic.multiResolution ? 5 : 8;
					int visual = columnId - gapCol;
					return format.format(task.xValues[visual]);
				}
			}
		}
	}

	
}
