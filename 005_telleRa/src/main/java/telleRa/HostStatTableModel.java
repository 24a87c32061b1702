/*
 * Read-only Swing table model with one TaskStatistics per row. Ten fixed columns (row number, url,
 * host, record code, totals, percent failed and fail times) are followed by one column per failure
 * key. The constructor builds columnNames and a parallel keys list. When checkedKeys is non-empty,
 * its keys replace the single errorCode column at index 10; otherwise the default names are kept,
 * with key "error" in that slot. The eight keys from "tcpSyn" to "other" always follow. getValueAt
 * maps each column from 10 on to keys.get(column-10) and reads that count from the row's
 * failedNumber map. Callers change rows directly and then call rowInserted, rowDeleted or
 * rowUpdated so views refresh.
 */
package telleRa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.table.AbstractTableModel;

public class HostStatTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112453L;
	public ArrayList<TaskStatistics> rows = new ArrayList<TaskStatistics>();
	public String defaultColumnNames[] = {"", Resources.bundle.getString("name"), "Host", Resources.bundle.getString("recordCode"), Resources.bundle.getString("total"), 
									Resources.bundle.getString("failed"), Resources.bundle.getString("percent")+" %", Resources.bundle.getString("max")+Resources.bundle.getString("timeDes"),
									Resources.bundle.getString("min")+Resources.bundle.getString("timeDes"), Resources.bundle.getString("ave")+" "+Resources.bundle.getString("timeMill"),
									Resources.bundle.getString("errorCode"), Resources.bundle.getString("errorKeyTCPSyn"), Resources.message("receiveOver2", String.valueOf(Settings.overConfigSecond/1000)),
									Resources.bundle.getString("overTime"), Resources.bundle.getString("tcpFail"), Resources.bundle.getString("assetFail"), Resources.bundle.getString("sslFail"), Resources.bundle.getString("serverClose"), Resources.bundle.getString("other")};
	
	ArrayList<String> keys = new ArrayList<String>();
	public String columnNames[] ;
	public String hostFilter = null;
	public HostStatTableModel(ConcurrentHashMap<String, Boolean> checkedKeys ){
		keys.clear();
		if(checkedKeys!=null&&checkedKeys.size()>0){
			// One slot fewer for the replaced errorCode name, plus one per checked key, so 3 keys
			// give 19-1+3 = 21 columns.
			columnNames = new String[defaultColumnNames.length-1+checkedKeys.size()];
			for(int i=0;i<10;i++) columnNames[i] = defaultColumnNames[i];
			int len = checkedKeys.size();
			int index =0;
			// Columns follow the map's iteration order, and keys is filled in that same order so
			// each column stays aligned with its key.
			Iterator<String> it = checkedKeys.keySet().iterator();
			while(it.hasNext()){
				columnNames[index+10] = it.next();
				keys.add(columnNames[index+10]);
				index++;
			}
			// The remaining defaults shift by len-1; with 3 keys, default index 11 lands at 13 and
			// 18 at 20.
			for(int i=11;i< defaultColumnNames.length;i++) columnNames[i-1+len] = defaultColumnNames[i];
		}else{
			keys.add("error");
			// The model shares the defaultColumnNames array itself.
			columnNames = defaultColumnNames;
		}
		keys.add("tcpSyn");
		
		keys.add("over");
		keys.add("time");
		keys.add("tcp");
		keys.add("asset");
		keys.add("tls");
		keys.add("serverTcp");
		keys.add("other");
	}
	
	public void setHostFilter(String host){
		this.hostFilter = host;
	}
	
	/**
	 * Reporting String.class for every column means JTable never picks its Number renderer, so
	 * every cell is drawn from its toString value.
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}
	public int getRowCount() {
		// A null list is treated as empty.
		return rows==null?0:rows.size();
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    } 
	
	public Object getValueAt(int row, int column){
		if(column==0) return row+1;
		if(column==1) return ByteFileUtil.urlText(rows.get(row).url);
		if(column==2){
			if(rows.get(row).host!=null){
				// With area mode on and the filter naming an area, the host shows the part of
				// taskDes after '@'. For example, "job@north" with host h gives "north|h". An '@'
				// missing or at position 0 shows the localized "all" instead.
				if(DnsServerDialog.enableArea && hostFilter!=null&&AreaTaskMerger.areaNames.contains(hostFilter)){
					int idx = rows.get(row).taskDes.indexOf("@");
					if(idx>0) return rows.get(row).taskDes.substring(idx+1)+"|"+rows.get(row).host;
					return Resources.bundle.getString("all")+"|"+rows.get(row).host;
				}
				return rows.get(row).host;				
			}
			return "";
		}
		if(column==3){
			if(rows.get(row).rCode!=null) return rows.get(row).rCode;
			return "";
		}
		if(column==4) return rows.get(row).totalNumber;
		if(column==5) return rows.get(row).totalNumber-rows.get(row).successNumber;
		// Total 8 with 6 successes gives 25. A totalNumber of 0 makes 0/0 in double arithmetic,
		// which yields NaN rather than an exception.
		if(column==6) return ByteFileUtil.percentFormat.format( (rows.get(row).totalNumber-rows.get(row).successNumber)*100.0/rows.get(row).totalNumber);
		if(column==7) return ByteFileUtil.formatNumber((long) rows.get(row).failMaxTime);
		// A failMinTime still at Integer.MAX_VALUE is shown as 0.
		if(column==8) { if(rows.get(row).failMinTime==Integer.MAX_VALUE) return 0; return ByteFileUtil.formatNumber((long) rows.get(row).failMinTime);}
		if(column==9){
			long total = (rows.get(row).totalNumber-rows.get(row).successNumber);
			// Clamped to 1 so a zero count never divides by zero. For example, failTime = 5000 over 4
			// gives 1250.
			if(total==0) total = 1;
			return ByteFileUtil.formatNumber(rows.get(row).failTime/total);
		}
		
		TaskStatistics str = rows.get(row);
		
		// Column 12, for example, reads keys.get(2).
		int idx =column-10;
		if(idx<keys.size()){
			String key = keys.get(idx);
			// Sums the callJava, file and dns counts, with a missing entry counting as 0, so 2 and
			// 3 with no dns gives 5.
			if(key.equals("other")){
				Integer val1 = str.failedNumber.get("callJava");
				Integer val3 = str.failedNumber.get("file");
				Integer val4 = str.failedNumber.get("dns");
				int otherVal = 0;
				if(val1!=null) otherVal+=val1;
				if(val3!=null) otherVal+=val3;
				if(val4!=null) otherVal+=val4;
				return otherVal;
			}
				
				Integer val = str.failedNumber.get(key);
				if(val==null) return 0;
				return val;
		}
		
		// The column count always equals 10 plus keys.size(), so this is reached only for an index
		// beyond getColumnCount.
		return -1 ;
	}
	
	/**
	 * Each notifier reports a single row, so callers signal every changed index separately.
	 */
	public void rowInserted(int index) {
		fireTableRowsInserted(index, index);
	}
	
	public void rowDeleted(int index) {
		fireTableRowsDeleted(index, index);
	}
	
	public void rowUpdated(int index) {
		fireTableRowsUpdated(index, index);
	}
	
}
