/*
 * Serves a read-only table with one row per TaskStatistics in rows and 16 localized columns,
 * working out each cell when it is asked for. Counts and times are read straight from the row,
 * averages are computed with a divisor of at least 1, and "never set" minimum times are shown as
 * 0. The last column sums up the failedNumber map by category; it saves the full text in the row's
 * belongT and shows at most 30 characters. The fireRow helpers send change events for a single
 * row.
 */
package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class UrlStatTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;
	/**
	 * Column 0 has no header because it holds the row number. The header for column 12 starts with
	 * the first two characters of the localized "failed" text.
	 */
	public String[] columnNames = { "" ,
			Resources.bundle.getString("name"), Resources.bundle.getString("type"),
			Resources.bundle.getString("total"), Resources.bundle.getString("success"),
			Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"),	
			Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("record"), "50% " + Resources.bundle.getString("requestUnit"), 
			"90% " + Resources.bundle.getString("requestUnit"),
			Resources.bundle.getString("failed"), 
			Resources.bundle.getString("failed").substring(0, 2) + Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("des")};
	public ArrayList<TaskStatistics> rows = new ArrayList<TaskStatistics>();
	DecimalFormat decimalFormat = new DecimalFormat("0.000");
	public String filter = null;
	
	public void setFilter(String filter) {
		this.filter = filter;	
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == 1 || columnIndex == 15) {
			return String.class;
		} else {
			return Long.class;
		}
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public int getRowCount() {
		// When rows is null the table has no rows.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// temp is reused as the divisor for averages and as the parsed failure key.
		long temp = 1;
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return ByteFileUtil.urlText(rows.get(rowIndex).url);
		} else if (columnIndex == 2) {
			return RequestTableModel.httpTypeName(rows.get(rowIndex).getHttpType());
		} else if (columnIndex == 3) {
			return rows.get(rowIndex).totalNumber;
		} else if (columnIndex == 4) {
			return rows.get(rowIndex).successNumber;
		} else if (columnIndex == 5) {
			return rows.get(rowIndex).maxTime;
		} else if (columnIndex == 6) {
			// Integer.MAX_VALUE marks a minimum that was never set, and is shown as 0.
			if (rows.get(rowIndex).minTime == Integer.MAX_VALUE) {
				return 0;
			}
			return rows.get(rowIndex).minTime;
		} else if (columnIndex == 7) {
			// The average is totalTime divided by successNumber using whole-number division; for
			// example, 900 over 3 gives 300. With no successes the divisor is 1.
			temp = rows.get(rowIndex).successNumber == 0 ? 1 : rows.get(rowIndex).successNumber;
			return rows.get(rowIndex).totalTime / temp;
		} else if (columnIndex == 8) {
			int peakSpeed = rows.get(rowIndex).rtTemp;
			// A negative or zero rtTemp is shown as 0.
			return peakSpeed <= 0 ? 0 : peakSpeed;
		} else if (columnIndex == 9) {
			return rows.get(rowIndex).percentTime[0];
		} else if (columnIndex == 10) {
			return rows.get(rowIndex).percentTime[1];
		} else if (columnIndex == 11) {
			return rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
		} else if (columnIndex == 12) {
			return rows.get(rowIndex).failMaxTime;
		} else if (columnIndex == 13) {
			if (rows.get(rowIndex).failMinTime == Integer.MAX_VALUE) {
				return 0;
			}
			return rows.get(rowIndex).failMinTime;
		} else if (columnIndex == 14) {
			// The failure average is failTime divided by the failure count; for example, 500 over
			// 4 gives 125. With no failures the divisor is 1.
			temp = rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
			temp = temp == 0 ? 1 : temp;
			return rows.get(rowIndex).failTime / temp;
		} else if (columnIndex == 15) {
			if (rows.get(rowIndex).failedNumber.size() > 0) {
				Iterator it = rows.get(rowIndex).failedNumber.entrySet().iterator();
				StringBuffer sb = new StringBuffer();
				Map.Entry entry;
				long more = 0;
				while (it.hasNext()) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					entry = (Map.Entry) it.next();
					// Keys are numeric strings. Keys 0 to 3 get their own labels and all other
					// keys are summed into "other"; for example, {"0":2,"5":1,"7":3} gives the
					// error-code label with 2 and "other" with 4.
					temp = Integer.valueOf((String) entry.getKey());
					if (temp == 0) {
						sb.append(Resources.bundle.getString("errorCode")).
							append(": ").append(entry.getValue());
					} else if (temp == 1) {
						sb.append(Resources.bundle.getString("overTime")).
							append(": ").append(entry.getValue());
					} else if (temp == 2) {
						sb.append(Resources.bundle.getString("tcpFail")).
							append(": ").append(entry.getValue());
					} else if (temp == 3) {
						sb.append(Resources.bundle.getString("assetFail")).
						append(": ").append(entry.getValue());
					} else {
						more += (Integer)entry.getValue();
					}
				}
				if (more > 0) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(Resources.bundle.getString("other")).
						append(": ").append(more);
				}
				
				String text = sb.toString();
				// The full text is saved in belongT before the display value is cut to 30
				// characters plus "...".
				rows.get(rowIndex).belongT = text;
				if (sb.length() > 30) {
					text = sb.substring(0, 30) + "...";
				}
				return text;
			} else {
				return "";
			}
		}

		// Any column outside 0 to 15 returns -1.
		return -1;
	}

	/**
	 * These helpers send an insert, delete or update event for just the given row.
	 */
	public void fireRowInserted(int row) {
		this.fireTableRowsInserted(row, row);
	}
	
	public void fireRowDeleted(int row) {
		this.fireTableRowsDeleted(row, row);
	}
	
	public void fireRowUpdated(int row) {
		this.fireTableRowsUpdated(row, row);
	}
	
}
