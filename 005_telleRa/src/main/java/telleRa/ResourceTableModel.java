/*
 * Read-only table model over a list of NamedValue rows: column 0 shows the 1-based row number,
 * then text, code and value. A null list shows as zero rows. Callers that change rows must call
 * the matching row event method with the changed index.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ResourceTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112453L;
    public String[] columnNames = {
            "", Resources.bundle.getString("name"),
            Resources.bundle.getString("type"),
            Resources.bundle.getString("total") };
    public ArrayList<NamedValue> rows = null;

	/**
	 * Columns 0 and 2 report Long, although column 0 returns row + 1 as an Integer.
	 */
	public Class getColumnClass(int c) {
		return ((c == 0 || c == 2) ? Long.class : String.class);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Object getValueAt(int row, int col) {
		if (col == 0)
			return (row + 1);
		if (col == 1)
			return rows.get(row).text;
		else if (col == 2)
			return rows.get(row).code;
		else if (col == 3)
			return rows.get(row).value;

		// Any column past 3 shows -1.
		return -1;
	}

	public void rowInserted(int row) {
		this.fireTableRowsInserted(row, row);
	}

	public void rowDeleted(int row) {
		this.fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(int row) {
		this.fireTableRowsUpdated(row, row);
	}
}
