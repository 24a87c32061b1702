/*
 * Table model for a fixed grid of 3 rows and 6 columns: the first column holds the row labels, and
 * the other cells stay null until setValueAt fills them.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

public class GridTableModel extends AbstractTableModel {
	public String[] columnNames = null;
	public Object[][] data;

	public String[] labels;
	
	/**
	 * labels needs at least three entries, and titles needs one entry for each of the six columns,
	 * since getColumnName indexes it directly.
	 */
	public GridTableModel(String[] titles, String[] labels) {
		this.columnNames = titles;
		data = new Object[3][6];
		data[0][0] = labels[0];
		data[1][0] = labels[1];
		data[2][0] = labels[2];
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public int getRowCount() {
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		data[row][column] = value;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
}
