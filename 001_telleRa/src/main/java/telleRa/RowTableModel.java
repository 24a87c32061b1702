/*
 * Presents a list of DisplayInfo entries as a read-only three-column table: a 1-based row number,
 * the entry text passed through ByteFileUtil.urlText, and its count. Callers change the rows list
 * directly, then call rowInserted, rowDeleted or rowUpdated so the table repaints.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// table model listing names with their totals 
public class RowTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112453L;
	public String columnNames[] = {"", Resources.bundle.getString("name"), Resources.bundle.getString("total")};
	public ArrayList<DisplayInfo> rows = null; // rows of the table 

	public Class getColumnClass(int column) {
		if (column == 0 || column == 2)
			return(Long.class);
		else
			return(String.class);
	}
	
	public int getColumnCount() {
		return(columnNames.length);
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() { 
		// While rows is still null, the table shows zero rows.
		return(rows == null ? 0 : rows.size());
	} 

	public boolean isCellEditable(int row, int column) {
		return(false);
	}
	
	public Object getValueAt(int row, int column) {
		// Column 0 is computed rather than stored, so row index 0 shows 1.
		if (column == 0)
			return(row + 1);
		else if (column == 1)
			return(ByteFileUtil.urlText(rows.get(row).text));
		else if (column == 2)
			return(rows.get(row).count);
		else
			return(-1);
	}	
	 
	public void rowInserted(int row) {
        fireTableRowsInserted(row, row);
	}

	public  void rowDeleted(int row) {
        fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(int row) {
		fireTableRowsUpdated(row, row);
	}
}
