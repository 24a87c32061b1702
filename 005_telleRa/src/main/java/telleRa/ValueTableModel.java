package telleRa;

import javax.swing.table.AbstractTableModel;

public class ValueTableModel extends AbstractTableModel {
	public static final long serialVersionUID =
			-2487040781116112455L;

	public String[] columnNames = new String[] {
			Resources.bundle.getString("timeStamp"),
			Resources.bundle.getString("value")
	};
	double data[][];

	public ValueTableModel(double data[][]) {
		this.data = data;
	}

	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return data == null ? 0 : data.length;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if( columnIndex == 0 )
			return ByteFileUtil.formatSeconds((int)data[rowIndex][columnIndex]);
		return TaskStatTableModel.PRECISE_FORMAT.format(
				data[rowIndex][columnIndex]);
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
