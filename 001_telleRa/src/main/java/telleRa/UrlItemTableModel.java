package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model over items; column 0 is the 1-based row number, not stored data.
 */
public class UrlItemTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2587040781010112453L;
	public String[] columnNames = {"", Resources.bundle.getString("name"), Resources.bundle.getString("type"),
			Resources.bundle.getString("total"), Resources.bundle.getString("success"),
			Resources.bundle.getString("max")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("min")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("ave")+" "+Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("record"),
			"50% "+Resources.bundle.getString("requestUnit"), "90% "+Resources.bundle.getString("requestUnit"),
			Resources.bundle.getString("failed"),
			Resources.bundle.getString("failed").substring(0, 2)+Resources.bundle.getString("max")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("min")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("ave")+" "+Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("des")};
	public ArrayList<TaskStatistics> items = new ArrayList<TaskStatistics>();
	DecimalFormat decimalFormat = new DecimalFormat("0.000");;
	
	public String filter = null;
	
	public void setFilter(String filter){
		this.filter = filter;
	}
	
	@Override
	public Class getColumnClass(int column){		
		// Only columns 1 and 15 report String; every other column reports Long for sorting and
		// rendering.
		if(column == 1 || column == 15)
			return String.class;
		return Long.class;
	}
	
	@Override
	public int getColumnCount(){
		return this.columnNames.length;
	}
	
	public String getColumnName(int column){
		return columnNames[column];
	}
	
	@Override
    public int getRowCount(){
		return items == null ? 0 : items.size();
    }
    
    @Override
	public boolean isCellEditable(int rowIndex,int ColumnIndex){
    	return false;
    }
    
	@Override
	public Object getValueAt(int displayRowIndex, int columnIndex){
		if(columnIndex == 0){
			return (displayRowIndex+1);
		}
		if(columnIndex == 1)
			return ByteFileUtil.urlText(items.get(displayRowIndex).url);
		else if(columnIndex == 2)
			return RequestTableModel.httpTypeName(items.get(displayRowIndex).getHttpType());
		else if(columnIndex == 3)
			return items.get(displayRowIndex).totalNumber ;
		else if(columnIndex == 4)
			return items.get(displayRowIndex).successNumber;
		else if(columnIndex == 5)
			return items.get(displayRowIndex).maxTime;
		else if(columnIndex == 6){
			// A minimum still at Integer.MAX_VALUE is shown as 0.
			if(items.get(displayRowIndex).minTime == Integer.MAX_VALUE)
				return 0;
			return items.get(displayRowIndex).minTime;
		}else if(columnIndex == 7){
			long succeessCount = items.get(displayRowIndex).successNumber;
			// A zero count is replaced by 1 so the average never divides by zero; for example, a
			// sum of 600 over 3 gives 200.
			if(succeessCount == 0) succeessCount = 1;
			return items.get(displayRowIndex).totalTime /succeessCount;
		}
		else if(columnIndex == 8){
			int end = items.get(displayRowIndex).rtTemp;
			// Values of zero or less are shown as 0.
			if(end <= 0) return 0;
			return end;
		}
		else if(columnIndex == 9)
			return items.get(displayRowIndex).percentTime[0];
		else if(columnIndex == 10)
			return items.get(displayRowIndex).percentTime[1];
		else if(columnIndex == 11)
			return items.get(displayRowIndex).totalNumber  - items.get(displayRowIndex).successNumber;
		else if(columnIndex == 12)
			return items.get(displayRowIndex).failMaxTime ;
		else if(columnIndex == 13){
			if(items.get(displayRowIndex).failMinTime == Integer.MAX_VALUE)
				return 0;
			return items.get(displayRowIndex).failMinTime;
		}else if(columnIndex == 14){
			// The failure count is the total minus successes, for example 10 - 7 = 3; zero becomes
			// 1, as in column 7.
			long failCount = items.get(displayRowIndex).totalNumber  - items.get(displayRowIndex).successNumber;
			if(failCount == 0) failCount = 1;
			return items.get(displayRowIndex).failTime / failCount;
		}else if(columnIndex == 15){
			// Keys must be numeric strings and values Integer, or the parse or cast throws. Keys 0
			// to 3 each get a labelled count, and all other keys are summed into one "other" entry
			// placed last.
			if(items.get(displayRowIndex).failedNumber.size() > 0){
				Iterator iter = items.get(displayRowIndex).failedNumber.entrySet().iterator();
				StringBuffer sb = new StringBuffer();
				long otherCount = 0;
				while (iter.hasNext()) {
					if(sb.length()>0) sb.append(", ");
				    Map.Entry entry = (Map.Entry) iter.next();
				    int index = Integer.valueOf((String)entry.getKey());
				    if(index == 0){
				    	sb.append(Resources.bundle.getString("errorCode")).append(": ").append(entry.getValue());
				    }else if(index == 1){
				    	sb.append(Resources.bundle.getString("overTime")).append(": ").append(entry.getValue());
				    }else if(index == 2){
				    	sb.append(Resources.bundle.getString("tcpFail")).append(": ").append(entry.getValue());
				    }else if(index == 3){
				    	sb.append(Resources.bundle.getString("assetFail")).append(": ").append(entry.getValue());
				    }else{
				    	otherCount += (Integer)entry.getValue();
				    }
				}
				if(otherCount > 0){
					if(sb.length()>0) sb.append(", ");
			    	sb.append(Resources.bundle.getString("other")).append(": ").append(otherCount);
				}
				String desStr = sb.toString();
				// The full text is stored on the item before the display copy is cut to 30
				// characters plus "...".
				items.get(displayRowIndex).belongT  = desStr;
				if(sb.length() > 30){
					desStr = sb.substring(0, 30)+"...";
				}
				return desStr;
			}
			return "";
		}
		// Any column outside 0 to 15 returns -1.
		return -1;
	}
	
	public void fireRowInserted(int row){
		fireTableRowsInserted(row, row);
	}
	
	
	public void fireRowDeleted(int row){
		fireTableRowsDeleted(row, row);
	}
	
	
	public void fireRowUpdated(int row){
		fireTableRowsUpdated(row, row);
	}
	
}
