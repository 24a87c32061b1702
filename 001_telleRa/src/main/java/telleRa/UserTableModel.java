/*
 * Read-only table model whose columns are a 1-based row number, two strings read from each row's
 * `_$12`, and the value of `_$4()`.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class UserTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040781006112455L;

	public String[] columnNames = {"", Resources.bundle.getString("name"), Resources.bundle.getString("ipAddress"), Resources.bundle.getString("state")};
	public ArrayList<llIllIIlIllIIIIl> rows;

	/**
	 * The list is stored as given; `getRowCount` needs it to be non-null.
	 */
	protected UserTableModel(ArrayList<llIllIIlIllIIIIl> v) {
		rows = v;
	}

	@SuppressWarnings({ "rawtypes" })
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
		return rows.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * For example, row index 0 shows "1" in column 0. Any column index above 2 returns `_$4()`.
	 */
	public String getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return String.valueOf(rowIndex + 1);
		else if (columnIndex == 1)
			return rows.get(rowIndex)._$12._$16;
		else if (columnIndex == 2)
			return rows.get(rowIndex)._$12._$15;
		else
			return rows.get(rowIndex)._$4();
	}
}
