/*
 * Presents each threshold node as four string columns: name, first value, second value, and an
 * action word. Every call reads ThresholdStore.thresholds afresh, so the table always reflects the
 * current list. Code that adds or removes entries must then call rowInserted or rowDeleted with
 * the affected index so that an attached JTable repaints.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over the list ThresholdStore.thresholds. Headers come from Resources.bundle at
 * construction, so the bundle must be loaded first.
 */
public class ThresholdTableModel extends AbstractTableModel{

	public static final long serialVersionUID = -2487040781006112455L;
	public String[] columnNames;

	public ThresholdTableModel(){
		String[] arrayOfString = new String[4];
		arrayOfString[0] = Resources.bundle.getString("name");
		arrayOfString[1] = Resources.bundle.getString("min");
		arrayOfString[2] = Resources.bundle.getString("max");
		arrayOfString[3] = Resources.bundle.getString("action");
		columnNames = arrayOfString;
	}
	
	public Class<String> getColumnClass(int paramInt){
		return String.class;
	}
	public int getColumnCount(){
		return columnNames.length;
	}
	public String getColumnName(int paramInt) {
		return columnNames[paramInt];
	}
	public int getRowCount(){
		return ThresholdStore.thresholds.size();
	}
	public boolean isCellEditable(int paramInt1, int paramInt2){
		return false;
	}
	/**
	 * Column 0 casts the node's user object to String and throws if it holds another type. Columns
	 * 1 and 2 print info.first and info.second. Column 3 maps info.third: 0 gives "log", 1 gives
	 * "pause", and any other value, such as 2 or -1, gives "stop".
	 */
	public String getValueAt(int paramInt1, int paramInt2){
		ResourceNode node = ThresholdStore.thresholds.get(paramInt1);
		if (paramInt2 == 0) 
			return (String)node.getUserObject(); 
		if (paramInt2 == 1) 
			return String.valueOf(node.info.first);
				
		if (paramInt2 == 2) 
			return String.valueOf(node.info.second); 
		if (node.info.third == 0) 
			return "log";
		if (node.info.third == 1) 
			return "pause"; 
		return "stop";		
	}
	/**
	 * The index must be the row's position after it has been added to ThresholdStore.thresholds.
	 */
	public void rowInserted(int paramInt){
		fireTableRowsInserted(paramInt, paramInt);
	}
	/**
	 * The index must be the position the row held before it was removed.
	 */
	public void rowDeleted(int paramInt){
		fireTableRowsDeleted(paramInt, paramInt);
	}
}
