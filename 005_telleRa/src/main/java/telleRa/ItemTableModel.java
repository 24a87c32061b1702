/*
 * Read-only table model over a list of DataRecord rows, each cell read through getValue with the
 * column index.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * 表格模型
 *
 */
public class ItemTableModel extends AbstractTableModel {

	public String[] 					columnNames = null;

	public ArrayList<DataRecord> 	rows;

	public ItemTableModel(String[] columnNames, ArrayList<DataRecord> rows) {
		super();
		this.columnNames  = columnNames;
		this.rows = rows;
	}

	public int getColumnCount() {
		// Fixed at five columns whatever the length of columnNames.
		return 5;
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return rows.get(rowIndex).getValue(columnIndex);
	}
	
	/**
	 * 不能修改单元格。
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
	
	@Override
	public String getColumnName(int column) {
		// Headers are shifted by one: column 0 shows columnNames[1], so with five columns the
		// array needs at least six entries.
		return columnNames[column + 1];
	}
}
