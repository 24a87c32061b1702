/*
 * Presents a list of TranTaskStats records as a read-only Swing table with one row per record.
 * Column headers come from the Resources bundle. getValueAt works out each cell from the record's
 * counters and timing fields every time it is called, so nothing is cached. Code that edits the
 * rows list calls rowInserted, rowDeleted or rowUpdated afterward to tell the table.
 */
package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AnalysisTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;

	public String[] columnNames = {
			"",
			Resources.bundle.getString("name"), 
			Resources.bundle.getString("total"), 
			Resources.bundle.getString("failed"), 
			Resources.bundle.getString("percent") + " %", 
			Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"), 
			Resources.bundle.getString("errorCode"), 
			
			Resources.bundle.getString("overTime"),
			Resources.bundle.getString("tcpFail"),
			Resources.bundle.getString("assetFail"),
			Resources.bundle.getString("sslFail"),
			Resources.bundle.getString("serverClose"),
			Resources.bundle.getString("other")
			};

	public ArrayList<TranTaskStats> rows = new ArrayList<TranTaskStats>();

	DecimalFormat percentFormat = new DecimalFormat("######0.0");

	/**
	 * Columns 1 and 4 are declared String, column 4 because it holds text from percentFormat.
	 * Every other column, including all from 5 upward, is declared Long.
	 */
	public Class getColumnClass(int col) {
		if (col == 0 || col == 2 || col == 3 || col >= 5) {
			return Long.class;
		}
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public int getRowCount() {
		// A null list counts as zero rows instead of throwing.
		return rows == null ? 0 : rows.size();
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Object getValueAt(int row, int col) {
		if (col == 0) {
			// Column 0 is a 1-based row number worked out from the index, not a stored field.
			return row + 1;
		} else if (col == 1) {
			return rows.get(row).name;
		} else if (col == 2) {
			return rows.get(row).totalN;
		} else if (col == 3) {
			// Failed count is totalN minus successN; for example 200 and 150 give 50.
			return rows.get(row).totalN - rows.get(row).successN;
		} else if (col == 4) {
			// 50 failed out of 200 formats as "25.0". A zero totalN gives NaN through floating
			// division, not an exception.
			return percentFormat.format((rows.get(row).totalN - rows.get(row).successN) * 100.0 / rows.get(row).totalN);
		} else if (col == 5) {
			return rows.get(row).failMaxTime;
		} else if (col == 6) {
			// A failMinTime still at Integer.MAX_VALUE is displayed as 0.
			if (rows.get(row).failMinTime == Integer.MAX_VALUE) {
				return 0;
			} else {
				return rows.get(row).failMinTime;
			}
		} else if (col == 7) {
			// The failure count is clamped to at least 1, so a record with no failures never
			// divides by zero. For example, failTime 900 over 3 failures gives 300.
			long count = rows.get(row).totalN - rows.get(row).successN;
			if (count < 1) {
				count = 1;
			}
			return rows.get(row).failTime / count;
		} else if (col == 8) {
			return rows.get(row).failed[0];
		} else if (col == 9) {
			return rows.get(row).failed[1];
		} else if (col == 10) {
			return rows.get(row).failed[2];
		} else if (col == 11) {
			return rows.get(row).failed[3];
		} else if (col == 12) {
			// The failed[] slots are read out of index order: column 12 shows slot 7, column 13
			// shows slot 5, and column 14 sums slots 4, 6 and 8.
			return rows.get(row).failed[7];
		} else if (col == 13) {
			return rows.get(row).failed[5];
		} else if (col == 14) {
			return rows.get(row).failed[4] + rows.get(row).failed[6] + rows.get(row).failed[8];
		}

		return -1;
	}

	/**
	 * Each notifier covers a single row index and runs after rows has already changed, so the
	 * table reads the new size.
	 */
	public void rowInserted(int index) {
		this.fireTableRowsInserted(index, index);
	}

	public void rowDeleted(int index) {
		this.fireTableRowsDeleted(index, index);
	}

	public void rowUpdated(int index) {
		this.fireTableRowsUpdated(index, index);
	}

}
