package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model with one row per entry of rows. Every cell is computed on demand in
 * getValueAt, so the column order there must match columnNames.
 */
public class UrlResultTableModel extends AbstractTableModel{
	public String[] columnNames = {"", Resources.bundle.getString("name"),
			"Host", Resources.bundle.getString("total"), Resources.bundle.getString("success"), Resources.bundle.getString("percent") + " %", Resources.bundle.getString("failed"),
			Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"), Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("ave") +" " + Resources.bundle.getString("timeMill"), Resources.bundle.getString("record"), "50%", "90% ", "95% ","99% "};
	
	public ArrayList<TaskStatistics> rows = new ArrayList<TaskStatistics>();
	public static final long serialVersionUID = -2587040781010112453L;
	public String selectedKey = null;
	
	public void setSelectedKey(final String key){
		selectedKey = key;
	}
	public Class getColumnClass(final int c) {
        return String.class;
    }
	public int getColumnCount() {
        return this.columnNames.length;
    }
	public String getColumnName(final int col){
		return columnNames[col];
	}
	
	@Override
	public int getRowCount() {
		// A null rows list is treated as an empty table rather than throwing.
		return rows==null ? 0 : rows.size();
	}
	
    @Override
	public boolean isCellEditable(final int rowIndex, final int colIndex) {
        return false;
    }
	
	@Override
	public Object getValueAt(final int rowIndex, final int colIndex) {
		if (colIndex == 0) {
			// Column 0 shows a 1-based row number, not stored data.
			return rowIndex+1;
		}else if (colIndex == 1) {
			return ByteFileUtil.urlText(rows.get(rowIndex).url);
		}else if (colIndex == 2) {
			if(rows.get(rowIndex).host != null){
				// The host is prefixed with the text after the first "@" in taskDes only when all
				// three conditions hold. An "@" that is missing or at index 0 gives the "all"
				// label instead.
				if(DnsServerDialog.enableArea && selectedKey != null && AreaTaskMerger.areaNames.contains(selectedKey)){
					final int pos = rows.get(rowIndex).taskDes.indexOf("@");
					if(pos > 0){
						return rows.get(rowIndex).taskDes.substring(pos + 1) + "|" + rows.get(rowIndex).host;
					}else{
						return Resources.bundle.getString("all")+"|"+rows.get(rowIndex).host;
					}
				}else{
					return rows.get(rowIndex).host;
				}
			} else {
				return "";
			}
		}else if (colIndex == 3) {
			return rows.get(rowIndex).totalNumber;
		}else if (colIndex == 4) {
			return rows.get(rowIndex).successNumber;
		}else if (colIndex == 5) {
			final long succ = rows.get(rowIndex).successNumber;
			// Zero successes returns "0" without dividing. Otherwise, 45 of 200 gives 22.5 before
			// formatting.
			if(succ == 0){
				return "0";
			}
			return ByteFileUtil.percentFormat.format(succ*100.0/rows.get(rowIndex).totalNumber);
		}else if (colIndex == 6) {
			return rows.get(rowIndex).totalNumber - rows.get(rowIndex).successNumber;
		}else if (colIndex == 7) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).maxTime);
		}else if (colIndex == 8) {
			// A minTime equal to Integer.MAX_VALUE is shown as 0 instead of being formatted.
			if(rows.get(rowIndex).minTime == Integer.MAX_VALUE){
				return 0;
			}
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).minTime);
		}else if (colIndex == 9) {
			long succ = rows.get(rowIndex).successNumber;
			// The divisor is raised to 1 when there are no successes. For example, totalTime = 900 with
			// 0 successes yields 900, not a division error.
			if(succ == 0){
				succ = 1;
			}
			return ByteFileUtil.formatNumber(rows.get(rowIndex).totalTime/succ);
		}else if (colIndex == 10) {
			final int r = rows.get(rowIndex).rtTemp;
			// this marker value means the row shows the average websocket size instead
			if(r == 100000000){
				return rows.get(rowIndex).getTotalBytes()/rows.get(rowIndex).getTotalNumber() + "(" + Resources.bundle.getString("websocketAve") + ")";
			}else{
				// Zero or negative counts display as 0.
				return r<=0 ? 0 : r;
			}
		}else if (colIndex == 11) {
			// Indices 0 to 3 of percentTime feed the 50%, 90%, 95% and 99% columns, so percentTime needs at
			// least four entries.
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[0]);
		}else if (colIndex == 12) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[1]);
		}else if (colIndex == 13) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[2]);
		}else if (colIndex == 14) {
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).percentTime[3]);
		}else {
			// Any column past 14 shows -1.
			return -1;
		}
	}
	
	public void rowInserted(final int rowIndex) {
		fireTableRowsInserted(rowIndex, rowIndex);
	}

	public void rowDeleted(final int rowIndex) {
		fireTableRowsDeleted(rowIndex, rowIndex);
	}	

	public void rowUpdated(final int rowIndex) {
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
}
