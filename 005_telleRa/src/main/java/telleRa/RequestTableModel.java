/*
 * Backs a read-only request statistics table with one TaskStatistics per row and seventeen
 * columns. getValueAt derives each cell from that row's counters, mostly as totals divided by the
 * success count. The filter string decides only the method column's prefix. The rowInserted,
 * rowDeleted and rowUpdated helpers notify the table about single-row changes.
 */
package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class RequestTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;
	public String[] columnNames = { 
			"",
			Resources.bundle.getString("name"),
			Resources.bundle.getString("method"),
			Resources.bundle.getString("type"),
			Resources.bundle.getString("total"),
			Resources.bundle.getString("success"),
			Resources.bundle.getString("max")+Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("min")+Resources.bundle.getString("timeDes"),
			Resources.bundle.getString("ave")+" "+Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("recordDiff"),
			"TCP",
			Resources.bundle.getString("firstBufferShort"),
			Resources.bundle.getString("leftData"),
			Resources.bundle.getString("length")+" Bytes",			
			Resources.bundle.getString("record"),
			"50% "+Resources.bundle.getString("requestUnit"),
			"90% "+Resources.bundle.getString("requestUnit")
			};
	
	/**
	 * Rows in display order; getValueAt indexes it directly by rowIndex.
	 */
	public ArrayList<TaskStatistics> requests = new ArrayList<TaskStatistics>();
	DecimalFormat decimalFormat = new DecimalFormat( "######0.0");
	public String filter = null;
			
	public void setFilter(String filter) {
		this.filter = filter;
	}
	

	/**
	 * Column 0 and every column from 4 on are declared Long; columns 1 to 3 are text.
	 */
	public Class getColumnClass(int column) {
		if (column == 0 || column >= 4 ) return Long.class;		
		else return String.class;		
	}

	public int getColumnCount() {
		return columnNames.length;		
	}

	public String getColumnName(int column) {
		return columnNames[column];		
	}

	public int getRowCount() {
		// A null list counts as zero rows.
		return (requests == null) ? 0 : requests.size();		
	}


	public boolean isCellEditable(int rowIndex, int columnIndex) {		
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return  rowIndex + 1;
		}
		
		if (columnIndex == 1) return ByteFileUtil.urlText(requests.get(rowIndex).getUrl());
		if (columnIndex == 2) {
			TaskStatistics request = requests.get(rowIndex);
			Object obj = null;
			// For example, a GET over HTTPS gives "GET-HTTPs".
			String httpType = request.isHTTPs() ? request.getMethod()+"-HTTPs" :request.getMethod();
			// The task prefix is added only when enableArea is set and the current filter is contained
			// in areaNames. Otherwise the cell shows just the method, with "-HTTPs" appended for HTTPS.
			if(DnsServerDialog.enableArea
					&& filter != null && AreaTaskMerger.areaNames.contains(filter)){
				// task description is "<prefix>@<name>"; show the part after '@'
				int index = requests.get(rowIndex).getTaskDes().indexOf("@");
				// index > 0 excludes an '@' in first position as well as a missing one; both show
				// the "all" label. Example: "grp@home" gives "home|GET-HTTPs".
				if(index > 0){
					obj = requests.get(rowIndex).getTaskDes().substring(index + 1) +"|"+httpType;
				}else{
					obj = Resources.bundle.getString("all")+"|"+httpType;
				}
			}else{
				obj = httpType;
			}
			return obj;
		}
		if (columnIndex == 3) return httpTypeName(requests.get(rowIndex).getHttpType());
		
		if (columnIndex == 4) return requests.get(rowIndex).getTotalNumber();
		if (columnIndex == 5) return requests.get(rowIndex).getSuccessNumber();
		if (columnIndex == 6) return ByteFileUtil.formatNumber((long)requests.get(rowIndex).getMaxTime());
		if (columnIndex == 7) return ByteFileUtil.formatNumber((long) requests.get(rowIndex).getMinTime()); 
		if (columnIndex == 8) {
			// Average time is total time over the success count, with zero successes replaced by
			// 1. Example: 1500 over 3 gives 500; 1500 over 0 shows 1500.
			return ByteFileUtil.formatNumber((long) (requests.get(rowIndex).getTotalTime()/(requests.get(rowIndex).getSuccessNumber() == 0 ? 1 : requests.get(rowIndex).getSuccessNumber()))); 
		}
		if (columnIndex == 9) {
			TaskStatistics request = requests.get(rowIndex);
			// An RT value of 0 means there is nothing to compare against, so the difference shows
			// 0.
			if(request.getRTTemp() == 0) return 0;
			// Average time minus the stored RT value, clamped at 0 below. Example: average 500 and
			// RT 420 give 80; RT 600 gives -100, shown as 0.
			int rtDiff = (int)(request.getTotalTime()/(request.getSuccessNumber() == 0 ? 1 : request.getSuccessNumber())) - request.getRTTemp();
			if(rtDiff < 0) rtDiff=0;
			return ByteFileUtil.formatNumber((long)rtDiff); 
		}
		// Columns 10 to 12 average the TCP/TLS, first-buffer and remaining-receive totals over
		// successes in the same way as column 8.
		if (columnIndex == 10) return ByteFileUtil.formatNumber((long) (requests.get(rowIndex).getTotalTCPTLSTime()/(requests.get(rowIndex).getSuccessNumber() == 0 ? 1 : requests.get(rowIndex).getSuccessNumber()))); 
		if (columnIndex == 11) return ByteFileUtil.formatNumber((long) (requests.get(rowIndex).getTotalFirstBufferTime()/(requests.get(rowIndex).getSuccessNumber() == 0 ? 1 : requests.get(rowIndex).getSuccessNumber()))); 
		if (columnIndex == 12) return ByteFileUtil.formatNumber((long) (requests.get(rowIndex).getTotalLeftReceiveTime()/(requests.get(rowIndex).getSuccessNumber() == 0 ? 1 : requests.get(rowIndex).getSuccessNumber()))); 
		
		// an RT value of 100000000 marks a websocket request
		if (columnIndex == 13) {
			if(requests.get(rowIndex).getRTTemp() == 100000000){
				return Resources.bundle.getString("websocketAve")+": " + requests.get(rowIndex).getTotalBytes()/requests.get(rowIndex).getTotalNumber();
			}
			// Bytes per request are computed against getTotalNumber, not the success count.
			return requests.get(rowIndex).getTotalBytes()/requests.get(rowIndex).getTotalNumber();
		}
		if (columnIndex == 14){
			if(requests.get(rowIndex).getRTTemp() == 100000000){
				return Resources.bundle.getString("websocketTotal")+ requests.get(rowIndex).getTotalBytes();
			}
			return requests.get(rowIndex).getRecordBytes();
		}
		// Entries 0 and 1 of getPercentTime match the 50% and 90% headers.
		if (columnIndex == 15) return ByteFileUtil.formatNumber((long) requests.get(rowIndex).getPercentTime()[0]);
		if(columnIndex == 16) return ByteFileUtil.formatNumber((long) requests.get(rowIndex).getPercentTime()[1]);
		// Any column index outside 0 to 16 yields -1.
		return -1;
	}

	/**
	 * Call after changing requests at that index, so the event matches the list the table reads.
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
	
	/**
	 * Only codes 0 to 5 and 10 have their own names; every other code, including 6 to 9, falls
	 * back to "other".
	 */
	public static String httpTypeName(int httpTyep) {
		switch (httpTyep) {
		case 0: return Resources.bundle.getString("other");
		case 1: return "html";
		case 2: return "js";
		case 3: return "css";
		case 4: return Resources.bundle.getString("image");
		case 5: return Resources.bundle.getString("media");
		case 10: return Resources.bundle.getString("xhr");
		default: return Resources.bundle.getString("other");
		}
		
	}
}
