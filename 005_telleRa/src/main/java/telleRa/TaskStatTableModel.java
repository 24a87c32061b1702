package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TaskStatTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040206006112455L;
	
	public static int MIN_ROWS = 3;
	
	int rowCount = 0;
	public ArrayList<StatsRecorder> rows = new ArrayList<StatsRecorder>();
	public static String[] COLUMNS_SIMPLE = new String[]{
		Resources._$10.getString("name"),
		Resources._$10.getString("total"),
		Resources._$10.getString("max"),
		Resources._$10.getString("min"),
		Resources._$10.getString("ave"),
		Resources._$10.getString("show")};
	
	public static String[] COLUMNS_FULL = new String[]{
		Resources._$10.getString("name"),
		Resources._$10.getString("total"),
		Resources._$10.getString("max"),
		Resources._$10.getString("min"),
		Resources._$10.getString("ave"),
		"50%/90%/95%/99%",
		Resources._$10.getString("show")};
	
	public String[] columns = null;
	boolean forward = true;
	IlIllllIlllIIIIl callback = null;
	public static DecimalFormat PRECISE_FORMAT = new DecimalFormat("0.000");
	/**
	 * SHORT_FORMAT drops trailing zeros and PRECISE_FORMAT keeps three decimals, so 2.5 shows as
	 * "2.5" in one and "2.500" in the other.
	 */
	public static DecimalFormat SHORT_FORMAT = new DecimalFormat("0.###");
	/**
	 * The callback is kept only when forward is false; setValueAt calls it, so only that mode
	 * supports toggling the last column.
	 */
	public TaskStatTableModel(boolean forward, IlIllllIlllIIIIl callback) {
		super();
		this.forward = forward;
		if (!forward) {
			this.callback = callback;
		}
	}
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (!forward) {
			
		}
		// The last column is typed Boolean so it renders as a checkbox. columns must be assigned
		// before the table queries the model.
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
	
	/**
	 * Pads the table to at least MIN_ROWS rows. It also refreshes rowCount, which the other
	 * methods read instead of rows.size().
	 */
	public int getRowCount() {
		if (rows == null) {
			return MIN_ROWS;
		}
		rowCount = rows.size();
		if (rowCount < MIN_ROWS) return MIN_ROWS;
		
		return rowCount;
	}
	
	
	public boolean isCellEditable(int row, int column) {
		// Only the checkbox column is editable, and only when more than one real row exists.
		if (rowCount > 1 && column == columns.length -1) {
			return true;
		}
		
		return false;
	}
	
	public Object getValueAt(int row, int column) {
		// Padding rows at or beyond rowCount render as blank cells.
		if (rows != null && rowCount > row) {
			StatsRecorder ele = rows.get(row);
			if (ele == null) return null;
			if (column == 0) {
				return ele._$33;
			} else if (column == 1) {
				if (ele._$8 || ele._$6) return "/";
				if (ele._$9) {
					// A positive _$3 takes precedence. Otherwise _$31 is divided by 128 when _$9
					// is set, so 256 shows as "2".
					return SHORT_FORMAT.format(ele._$3 > 0.0 ? ele._$3 :ele._$31 * 1.0/128);
				}
				return SHORT_FORMAT.format(ele._$3 > 0.0 ? ele._$3 :ele._$31);
			} else if (column == 2) {
				if (ele._$8 && ele._$24 > 0.0) {
					// The bracketed value falls back to _$21 when _$28 is exactly 0.0.
					return PRECISE_FORMAT.format(ele._$24) 
					+ " [" + PRECISE_FORMAT.format(ele._$28 == 0.0?ele._$21:ele._$28) + "]";
				} else if (StatsRecorder._$34) {
					if (StatisticsTree._$29 == 0) {
						if (ele._$28 > StatisticsTree._$31) {
							StatisticsTree._$31 = ele._$28;
						}
					} else {
						if (ele._$28 > StatisticsTree._$27) {
							StatisticsTree._$27 = ele._$28;
						}
					}
				}
				return SHORT_FORMAT.format(ele._$28 == 0.0?ele._$21:ele._$28);
			} else if (column == 3) {
				if (ele._$8 && ele._$24 > 0.0) {
					return PRECISE_FORMAT.format(ele._$23) 
							+ " [" + PRECISE_FORMAT.format(ele._$27 > 1.147483E6 ? ele._$20 : ele._$27) + "]";
				} else {
					if (ele._$27 > 1.147483E6) {
						return ele._$20 > 1.147483E6 ? "0" : 
							SHORT_FORMAT.format(ele._$20);
					} else {
						return SHORT_FORMAT.format(ele._$27);
					}
				}
			} else if (column == 4) {
				if (ele._$8 && ele._$24 > 0.0) {
					return IlIIllIlllllIIIl._$1(ele._$25)
						+ " [" + IlIIllIlllllIIIl._$1(ele._$29) + "]";
				}
				if (Resources._$10.getString("wholeTranStd").equals(ele._$33) 
						|| Resources._$10.getString("connectionTime").equals(ele._$33)) {
					return PRECISE_FORMAT.format(ele._$29);
				}
				return !ele._$9 ? PRECISE_FORMAT.format(ele._$29) 
						: PRECISE_FORMAT.format(ele._$29 * 1.0/128);
				
			} else if (column == 5 && columns == COLUMNS_FULL) {
				return ele._$1((StringBuilder)null, false);
			} else if (column == columns.length - 1) {
				if (forward) {
					return !ele._$5;
				}
				
				// The box is checked while _$16 >= 0, so a row toggled to -1 shows unchecked.
				return ele._$16 >= 0;
			}
		}
		return null;
	}
	
	public void setValueAt(Object aValue, int row, int column) {
		StatsRecorder data = rows.get(row);
		if (data == null) return;
		// Flips _$16 between -1 and 1 whatever aValue holds; any value other than -1 becomes -1.
		data._$16 = data._$16 == -1 ? 1 : -1;
		if (data._$16 == -1) {
			callback._$2(data._$19, row);
		} else {
			callback._$1(data._$19, row);
		}
		
		// Takes the maximum _$12 over rows not set to -1; if every row is excluded, 0.0 is passed.
		double tMax = 0.0;
		StatsRecorder nData;
		for (int i = 0; i < rowCount; i++) {
			nData = rows.get(i);
			if (nData._$16 == -1) continue;
			if (nData._$12 > tMax) {
				tMax = nData._$12;
			}
		}
		
		callback._$1(tMax);
		
		fireTableCellUpdated(row, column);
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
