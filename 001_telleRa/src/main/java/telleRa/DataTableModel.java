/*
 * Swing table model over a fixed grid of three rows and six columns. The constructor seeds column
 * 0 of each row from the caller's array. Every other cell starts null until setValueAt fills it.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {

	public String[] columnNames = null;

	public Object[][] data;

	public String[] extraNames;

	public DataTableModel(String[] columns, String[] extra) {
		this.columnNames = columns;
		this.data = new Object[3][6];
		// extra must hold at least three entries, or this throws ArrayIndexOutOfBoundsException;
		// only its first three are read.
		this.data[0][0] = extra[0];
		this.data[1][0] = extra[1];
		this.data[2][0] = extra[2];
	}
	
	public int getColumnCount() {
		// Fixed at 6 to match the row width, so columnNames needs at least six entries or
		// getColumnName throws for the later columns.
		return 6;
	}

	public int getRowCount() {
		if (this.data == null) {
			return 0;
		}
		return this.data.length;
	}

	public Object getValueAt(int row, int col) {
		return this.data[row][col];
	}

	public void setValueAt(Object paramObject, int row, int col) {
		this.data[row][col] = paramObject;
	}

	public String getColumnName(int col) {
		return this.columnNames[col];
	}
}
