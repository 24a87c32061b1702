/*
 * Read-only two-column Swing table model over rows of a double[][]. Column 0 is a time in seconds,
 * shown through ByteFileUtil.formatSeconds, and column 1 is the raw value. The row helpers fire
 * single-row change events, which callers must send after changing the array.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

/**
 * @Description 监控表格数据展示
 */
public class TimeValueTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2487040781116112455L;

	public String[] columnNames = { Resources.bundle.getString("timeStamp"),
			Resources.bundle.getString("value") };
	double[][] data;

	public TimeValueTableModel(double[][] data) {
		this.data = data;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Class<?> type = String.class;
		switch (columnIndex) {
		case 0:
			type = String.class;
			break;
		default:
			type = Integer.class;
		}
		return type;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int i) {
		return columnNames[i];
	}

	@Override
	public int getRowCount() {
		// A null array shows as an empty table.
		return data == null ? 0 : data.length;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0)
			return ByteFileUtil.formatSeconds((int) data[row][col]);
		return data[row][col];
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
