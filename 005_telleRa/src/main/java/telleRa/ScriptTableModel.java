/*
 * Presents rows of string arrays as a four-column table that cannot be edited. Column 0 is
 * computed as a row number and the other columns are read from the arrays. Callers change rows
 * themselves and then call the row notifiers, so that listeners refresh that one row.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ScriptTableModel extends AbstractTableModel{

	public static final long serialVersionUID = -2587040781010712455L;

	public String columnNames[]={
		"",
		Resources.bundle.getString("name"),
		Resources.bundle.getString("lastModify"),
		Resources.bundle.getString("scriptPath")};

	public ArrayList<String[]>rows;

	@Override
	public Class<String> getColumnClass(int columnindex) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}
	
    public int getRowCount() {
    	if(rows==null) return 0;
        return rows.size();
    }
    
    public boolean isCellEditable(int row,int col) {
    	return false;
    }

    public String getValueAt(int row,int col) {
    	// Row numbers are 1-based and need no data: row 0 shows "1".
    	if(col==0) return String.valueOf(row+1);
    	if(rows==null || rows.size()<=row) return null;
		// Column 3 reads array index 2, so each array needs at least three entries.
		return rows.get(row)[col-1];
    }

	public void rowInserted(int rows){
    	fireTableRowsInserted(rows,rows);
	}

	public void rowDeleted(int rows){
		fireTableRowsDeleted(rows,rows);
	}

	public void rowUpdated(int row){
    	fireTableRowsUpdated(row,row);
    }
}
