/*
 * Backs a statistics table with one StatsRecorder per row and either the simple or full column
 * set, assigned to columns, whose last column is a Boolean checkbox. getRowCount pads the table to
 * MIN_ROWS and caches the real count in rowCount. getValueAt, isCellEditable and setValueAt rely
 * on that cached count. In forward mode the checkbox reflects flagB and cannot be edited.
 * Otherwise, ticking it adds or removes the row's series on the RealtimeChart callback and resets
 * the chart range. getValueAt also raises static maxima on StatisticsTree while formatting.
 */
package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TaskStatTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040206006112455L;
	
	public static int MIN_ROWS = 3;
	
	/**
	 * Refreshed only in getRowCount, so it can lag behind rows until that is called.
	 */
	int rowCount = 0;
	public ArrayList<StatsRecorder> rows = new ArrayList<StatsRecorder>();
	public static String[] COLUMNS_SIMPLE = new String[]{
		Resources.bundle.getString("name"),
		Resources.bundle.getString("total"),
		Resources.bundle.getString("max"),
		Resources.bundle.getString("min"),
		Resources.bundle.getString("ave"),
		Resources.bundle.getString("show")};
	
	public static String[] COLUMNS_FULL = new String[]{
		Resources.bundle.getString("name"),
		Resources.bundle.getString("total"),
		Resources.bundle.getString("max"),
		Resources.bundle.getString("min"),
		Resources.bundle.getString("ave"),
		"50%/90%/95%/99%",
		Resources.bundle.getString("show")};
	
	/**
	 * Must be set to COLUMNS_SIMPLE or COLUMNS_FULL before use, since every column method
	 * dereferences it.
	 */
	public String[] columns = null;
	boolean forward = true;
	RealtimeChart callback = null;
	public static DecimalFormat PRECISE_FORMAT = new DecimalFormat("0.000");
	public static DecimalFormat SHORT_FORMAT = new DecimalFormat("0.###");
	public TaskStatTableModel(boolean forward, RealtimeChart callback) {
		super();
		this.forward = forward;
		// The callback is kept only when forward is false, the mode in which setValueAt can be
		// reached.
		if (!forward) {
			this.callback = callback;
		}
	}
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (!forward) {
			
		}
		// Returning Boolean for the last column makes JTable render it as a checkbox.
		if (columnIndex == columns.length -1) {
			return Boolean.class;
		}
		return String.class;
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}
	
	public int getRowCount() {
		if (rows == null) {
			return MIN_ROWS;
		}
		rowCount = rows.size();
		// With one real row the table still shows 3 rows. The two padding rows get null from
		// getValueAt because row >= rowCount.
		if (rowCount < MIN_ROWS) return MIN_ROWS;
		
		return rowCount;
	}
	
	
	public boolean isCellEditable(int row, int column) {
		// Only the checkbox column is editable, only when more than one real row exists, and only
		// when forward is false, the one mode with a callback for setValueAt.
		if (!forward && rowCount > 1 && row < rowCount && column == columns.length -1) {
			return true;
		}
		
		return false;
	}
	
	public Object getValueAt(int row, int column) {
		if (rows != null && rowCount > row) {
			StatsRecorder ele = rows.get(row);
			if (ele == null) return null;
			if (column == 0) {
				return ele.name;
			} else if (column == 1) {
				// inMillis or flagA rows show "/" instead of a total.
				if (ele.inMillis || ele.flagA) return "/";
				if (ele.scaled128) {
					// A positive sumC takes precedence. Otherwise totalTime is divided by 128 when scaled128
					// is set, so 256 shows as "2".
					return SHORT_FORMAT.format(ele.sumC > 0.0 ? ele.sumC :ele.totalTime * 1.0/128);
				}
				return SHORT_FORMAT.format(ele.sumC > 0.0 ? ele.sumC :ele.totalTime);
			} else if (column == 2) {
				if (ele.inMillis && ele.maxReported > 0.0) {
					// The bracketed value falls back to extraSumA when maxValue is exactly 0.0.
					return PRECISE_FORMAT.format(ele.maxReported) 
					+ " [" + PRECISE_FORMAT.format(ele.maxValue == 0.0?ele.extraSumA:ele.maxValue) + "]";
				} else if (StatsRecorder.useShortWindows) {
					// Reading this cell also raises StatisticsTree.maxValue or maxTime, chosen by
					// whether StatisticsTree.count is zero.
					if (StatisticsTree.count == 0) {
						if (ele.maxValue > StatisticsTree.maxValue) {
							StatisticsTree.maxValue = ele.maxValue;
						}
					} else {
						if (ele.maxValue > StatisticsTree.maxTime) {
							StatisticsTree.maxTime = ele.maxValue;
						}
					}
				}
				return SHORT_FORMAT.format(ele.maxValue == 0.0?ele.extraSumA:ele.maxValue);
			} else if (column == 3) {
				if (ele.inMillis && ele.maxReported > 0.0) {
					return PRECISE_FORMAT.format(ele.minReported) 
							+ " [" + PRECISE_FORMAT.format(ele.minValue > 1.147483E6 ? ele.extraSumB : ele.minValue) + "]";
				} else {
					// A minValue above this threshold is treated as having no minimum. It falls
					// back to extraSumB, or to "0" if that is above the threshold as well.
					if (ele.minValue > 1.147483E6) {
						return ele.extraSumB > 1.147483E6 ? "0" : 
							SHORT_FORMAT.format(ele.extraSumB);
					} else {
						return SHORT_FORMAT.format(ele.minValue);
					}
				}
			} else if (column == 4) {
				if (ele.inMillis && ele.maxReported > 0.0) {
					return ByteFileUtil.formatNumber(ele.reportedAverage)
						+ " [" + ByteFileUtil.formatNumber(ele.average) + "]";
				}
				// Rows with these two resource names always show the unscaled average, even when
				// scaled128 is set.
				if (Resources.bundle.getString("wholeTranStd").equals(ele.name) 
						|| Resources.bundle.getString("connectionTime").equals(ele.name)) {
					return PRECISE_FORMAT.format(ele.average);
				}
				return !ele.scaled128 ? PRECISE_FORMAT.format(ele.average) 
						: PRECISE_FORMAT.format(ele.average * 1.0/128);
				
			} else if (column == 5 && columns == COLUMNS_FULL) {
				return ele.describe((StringBuilder)null, false);
			} else if (column == columns.length - 1) {
				if (forward) {
					return !ele.flagB;
				}
				
				// The box is checked while accumulator >= 0, so a row toggled to -1 shows unchecked.
				return ele.accumulator >= 0;
			}
		}
		return null;
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		StatsRecorder data = rows.get(row);
		if (data == null) return;
		// Flips accumulator between -1 and 1 whatever aValue holds; any value other than -1 becomes -1.
		data.accumulator = data.accumulator == -1 ? 1 : -1;
		if (data.accumulator == -1) {
			callback.removeSeriesFromAxis(data.rawSeries, row);
		} else {
			callback.addSeriesToAxis(data.rawSeries, row);
		}
		
		// Takes the maximum sumA over rows not set to -1; if every row is excluded, 0.0 is passed.
		double tMax = 0.0;
		StatsRecorder nData;
		// Loops over the cached rowCount, so padding rows beyond rows are never read.
		for (int i = 0; i < rowCount; i++) {
			nData = rows.get(i);
			if (nData.accumulator == -1) continue;
			if (nData.sumA > tMax) {
				tMax = nData.sumA;
			}
		}
		
		// The recomputed maximum is applied after the series change, so the range matches the
		// visible series.
		callback.updateRange(tMax);
		
		fireTableCellUpdated(row, column);
	}
	
	/**
	 * Each helper fires a single-row table event, so the caller must update rows first.
	 */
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
