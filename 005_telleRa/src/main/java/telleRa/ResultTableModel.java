/*
 * A read-only table model over a list of IntCounters. Column 0 is a 1-based row number, columns
 * 1–3 show first, second and third, and column 4 shows second as a percentage of third.
 */
package telleRa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

public class ResultTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112055L;

	/**
	 * Locale.ROOT keeps '.' as the decimal separator, so Float.valueOf can parse the formatted
	 * text whatever the default locale is.
	 */
	public DecimalFormat percentFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

	public String[] columnNames = { "", Resources.bundle.getString("second"), 
			Resources.bundle.getString("loss"), 
			Resources.bundle.getString("mediaLossHope"),
			Resources.bundle.getString("lossPercent") };

	public ArrayList<IntCounters> rows = null;

	public Class<?> getColumnClass(int col) {
		// Columns 0–3 report Integer and column 4 Float, so the table picks number renderers for
		// them.
		if (col <= 3)
			return Integer.class;
		else
			return Float.class;
	}
	public int getColumnCount() {
		return columnNames.length;
	}
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}
	public int getRowCount() {
		// While rows is null the table reports no rows, so getValueAt is never asked for a cell.
		return rows == null ? 0 : rows.size();
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return rows.get(rowIndex).first;
		} else if (columnIndex == 2) {
			return rows.get(rowIndex).second;
		} else if (columnIndex == 3) {
			return rows.get(rowIndex).third;
		} else {
			// 100 * second / third is rounded to two decimals by "#.##" and then parsed back. For
			// example, 3 of 7 gives 42.86.
			double percent = 100 * (double) rows.get(rowIndex).second / (double) rows.get(rowIndex).third;
			// A zero third gives NaN (0/0) or Infinity. These are returned as they are, because
			// their formatted text would not parse back as a Float.
			if (Double.isNaN(percent) || Double.isInfinite(percent))
				return (float) percent;
			return (Float) Float
					.valueOf(percentFormat .format(percent));
		}
	}
	/**
	 * Each of these three notifies listeners about exactly one row index, so rows must already
	 * hold the change.
	 */
	public void rowInserted(int row) {
		fireTableRowsInserted(row, row);
	}

	public void rowDeleted(int row) {
		fireTableRowsDeleted(row, row);
	}
	public void rowUpdated(int row) {
		fireTableRowsUpdated(row, row);
	}

}
