package telleRa;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for per-record statistics. Columns 0 to 9 are fixed, and each column from 10 on is
 * looked up through keys at index column - 10.
 */
public class KeyedStatsTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;
	public String[] baseColumnNames = { "", Resources.bundle.getString("name"), "Host", Resources.bundle.getString("recordCode"),
			Resources.bundle.getString("total"), Resources.bundle.getString("failed"), Resources.bundle.getString("percent") + " %",
			Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"), Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"), Resources.bundle.getString("errorCode"), 
			Resources.bundle.getString("errorKeyTCPSyn"), 
			Resources.message("receiveOver2", String.valueOf(MonitorState.overTimeout/1000)),
			Resources.bundle.getString("overTime"), Resources.bundle.getString("tcpFail"), Resources.bundle.getString("assetFail"),
			Resources.bundle.getString("sslFail"), Resources.bundle.getString("serverClose"), Resources.bundle.getString("other") };

	public String[] columnNames;
	public ArrayList<TaskStatistics> rows = new ArrayList<TaskStatistics>();
	ArrayList<String> keys = new ArrayList<String>();
	public String selectedKey = null;
	public KeyedStatsTableModel(ConcurrentHashMap<String, Boolean> errorKeys) {
		keys.clear();
		if (errorKeys != null && errorKeys.size() > 0) {
			// the single "errorCode" column is replaced by one column per error key
			columnNames = new String[baseColumnNames.length - 1 + errorKeys.size()];
			// Base columns 0 to 9 are copied unchanged. Base column 10 ("errorCode") is the one
			// replaced by the error-key columns.
			for (int i = 0; i < 10; i++) {
				columnNames[i] = baseColumnNames[i];
			}
			int errorCount = errorKeys.size();
			int i = 0;
			for (String key : errorKeys.keySet()) {
				columnNames[i + 10] = key;
				keys.add(columnNames[i + 10]);
				i++;
			}
			// The remaining base columns shift right by errorCount - 1. With 19 base names and 3
			// error keys there are 21 columns, and base[11] lands at index 13.
			for (i = 11; i < baseColumnNames.length; i++) {
				columnNames[i - 1 + errorCount] = baseColumnNames[i];
			}
		} else {
			keys.add("error");
			columnNames = baseColumnNames;
		}
		// These keys must stay in the same order as base columns 11 onward, because getValueAt
		// maps column to key purely by position.
		keys.add("tcpSyn");
		keys.add("over");
		keys.add("time");
		keys.add("tcp");
		keys.add("asset");
		keys.add("tls");
		keys.add("serverTcp");
		keys.add("other");
	}
	public void setSelectedKey(String key) {
		this.selectedKey = key;
	}
	public Class getColumnClass(int c) {
		return String.class;
	}
	public boolean isCellEditable(int row, int col) {
		return false;

	}
	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}
 
	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			String s = ByteFileUtil.urlText(rows.get(rowIndex).url);
			return s;
		} else if (columnIndex == 2) {
			if (rows.get(rowIndex).host != null) {
				// When multi-agent mode is on and a host filter is selected, the host is prefixed
				// with the part of taskDes after "@", or with the "all" label if there is none.
				if(AreaTaskDialog.areaTaskChecked && selectedKey != null && AreaTaskMerger.areaNames.contains(selectedKey)){
					int p = rows.get(rowIndex).taskDes.indexOf("@");
					if(p > 0){
						return rows.get(rowIndex).taskDes.substring(p+1)+"|"+rows.get(rowIndex).host;
					}else{
					return Resources.bundle.getString("all")+"|"+rows.get(rowIndex).host;
					}
				}
				return rows.get(rowIndex).host;
			} else {
				return "";
			}
		} else if (columnIndex == 3) {
			if(rows.get(rowIndex).rCode != null){
				return rows.get(rowIndex).rCode; 
			}else{
				return "";
			}
		} else if (columnIndex == 4) {
			return rows.get(rowIndex).totalNumber;
		} else if (columnIndex == 5) {
			return rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
		} else if (columnIndex == 6) {
			return ByteFileUtil.percentFormat.format((rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber) * 100.0 / rows.get(rowIndex).totalNumber);
		} else if (columnIndex == 7) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).failMaxTime);
		} else if (columnIndex == 8) {
			// Integer.MAX_VALUE means no minimum has been recorded yet, so 0 is shown.
			if (rows.get(rowIndex).failMinTime == Integer.MAX_VALUE) {
				return 0;
			} else {
				return ByteFileUtil.formatNumber((long) rows.get(rowIndex).failMinTime);
			}
		} else if (columnIndex == 9) {
			long count = rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
			// The average is failTime divided by (total - success). A count of 0 is treated as 1 to
			// avoid dividing by zero.
			if (count == 0) {
				count = 1;
			}
			return ByteFileUtil.formatNumber(rows.get(rowIndex).failTime / count);
		} else {
			TaskStatistics row = rows.get(rowIndex);
			int key_index = columnIndex - 10;
			if(key_index < keys.size()){
				String key = keys.get(key_index);
				// "other" has no count of its own. It is the sum of the callJava, file and dns
				// counts, with missing entries counted as 0.
				if (key.equals("other")) {
					Integer other1 = row.failedNumber.get("callJava");
					Integer other2 = row.failedNumber.get("file");
					Integer other3 = row.failedNumber.get("dns");
					int other = 0;
					if (other1 != null) {
						other = other + other1;
					}
					if (other2 != null) {
						other = other + other2;
					}
					if (other3 != null) {
						other = other + other3;
					}
					return other;
				}
				Integer error = row.failedNumber.get(key);
				if(error != null){
					return error;
				}else{
					return 0;
				}
			}
			
		}
		// Reached only for a column index past the end of keys.
		return -1;
	}
	public void fireInserted(int row) {
		this.fireTableRowsInserted(row, row);
	}
	public void fireDeleted(int row) {
		this.fireTableRowsDeleted(row, row);
	}
	public void fireUpdated(int row) {
		this.fireTableRowsUpdated(row, row);
	}

}
