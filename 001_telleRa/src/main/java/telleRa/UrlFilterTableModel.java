package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only model. Column order in columnNames must match the indexes in getValueAt.
 */
public class UrlFilterTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;
	
	/**
	 * Column 0 has an empty header and shows the row number.
	 */
	public String[] columnNames = {
		"", 
		Resources.bundle.getString("name"), 
		"Host",			
		Resources.bundle.getString("total"),
		Resources.bundle.getString("success"),
		Resources.bundle.getString("percent") + " %",			
		Resources.bundle.getString("failed"),
		Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"),
		Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"),
		Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"),
		Resources.bundle.getString("record"),
		"50%",
		"90% ",
		"95% ",
		"99% ",
	};

	/**
	 * Consulted only by the Host column (2).
	 */
	public String filter = null;
	
	public void setFilter(String f) {
		filter = f;
	}
	
	public ArrayList<TaskStatistics> rows = new ArrayList<TaskStatistics>();
	@Override
	public Class getColumnClass(int columnIndex) {	   
		return String.class;
	}
	public int getColumnCount() {		
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {		
		return columnNames[columnIndex];
	}

	public int getRowCount() {
		// A null rows list counts as zero rows.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {		
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {			
			// 1-based model row number: row 0 shows 1.
			return rowIndex + 1;		
		}
		else if(columnIndex == 1) {
			return ByteFileUtil.urlText(rows.get(rowIndex).url);
		}
		else if(columnIndex == 2) {
			if(rows.get(rowIndex).host == null) return "";
			//选择多host才显示ip
			if(AreaTaskDialog.areaTaskChecked && filter != null && AreaTaskMerger.areaNames.contains(filter)) {
				int flag = rows.get(rowIndex).taskDes.indexOf("@");
				if(flag > 0) return rows.get(rowIndex).taskDes.substring(flag + 1) + "|" + rows.get(rowIndex).host;
				else return Resources.bundle.getString("all") + "|" + rows.get(rowIndex).host;
			}
			else
				return rows.get(rowIndex).host;
		}
		else if(columnIndex == 3) {
			return rows.get(rowIndex).totalNumber;
		}
		else if(columnIndex == 4) {
			return rows.get(rowIndex).successNumber;
		}	
		else if(columnIndex == 5) {//成功率
			long s = rows.get(rowIndex).successNumber;
			// Zero successes returns "0" without dividing; 45 of 50 gives 90 before formatting.
			if(s == 0) {
				return "0";
			}
			else {
				return ByteFileUtil.percentFormat.format(s*100.0/rows.get(rowIndex).totalNumber);
			}
		}
		else if(columnIndex == 6) {//失败数				
			return rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
		}
		else if(columnIndex == 7) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).maxTime);
		}
		else if(columnIndex == 8) {
			// Integer.MAX_VALUE is shown as 0 instead of being formatted.
			if(rows.get(rowIndex).minTime == Integer.MAX_VALUE) return 0;
			else 
				return ByteFileUtil.formatNumber((long) rows.get(rowIndex).minTime);
		}
		else if(columnIndex == 9) {
			long suc = rows.get(rowIndex).successNumber;
            if(suc == 0) suc = 1;//防止除0
			// Long division truncates: 1005 / 10 gives 100.
			return ByteFileUtil.formatNumber(rows.get(rowIndex).totalTime / suc);
		}
		else if(columnIndex == 10) {
			int type = rows.get(rowIndex).rtTemp;
			if(type == 100000000) {//websocket类型
				// Type 100000000 shows total bytes divided by total number, plus a label.
				return rows.get(rowIndex).getTotalBytes()/rows.get(rowIndex).getTotalNumber()+
						"(" + Resources.bundle.getString("websocketAve") + ")";
			}			
			else 
				return type <= 0 ? 0 : type;
		}
		else if(columnIndex == 11) {
			// Columns 11 to 14 read percentTime[0..3], matching the 50/90/95/99% headers.
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[0]);
		}
		else if(columnIndex == 12) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[1]);
		}
		else if(columnIndex == 13) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[2]);
		}
		else if(columnIndex == 14) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[3]);
		}
		else return -1;
	}	
	
	/**
	 * These only fire events, so callers must change rows before calling them.
	 */
	public void rowInserted(int row) {
		fireTableRowsInserted(row, row);
	}

	public void rowDeleted(int row) {
		fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(final int row) {
		fireTableRowsUpdated(row, row);
	}
}
