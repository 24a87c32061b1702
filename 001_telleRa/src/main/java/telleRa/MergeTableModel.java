/*
 * Backs a five-column JTable of CounterSpec rows showing row number, name, percent (interval),
 * loop (factor) and path (unit). Rows with a blank name display as empty cells and are counted
 * neither as valid rows nor toward the percent total. Edits to percent or loop are written into
 * the CounterSpec and mark the owner frame as changed. A percent edit also recomputes the summed
 * header through updatePercentHeader. The fireRow helpers let callers notify the table after
 * changing the rows list directly.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class MergeTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2487040707006112435L;
	/**
	 * May be null; getRowCount and getValueAt treat that as empty, while countValidRows and
	 * setValueAt expect a non-null list.
	 */
	public ArrayList<CounterSpec> rows;
	/**
	 * Entry 2 is rewritten by updatePercentHeader to carry the running percent total.
	 */
	public String[] columnNames = { "", Resources.bundle.getString("mergeTips"),
			Resources.bundle.getString("mergePercent"), Resources.bundle.getString("mergeLoop"),
			Resources.bundle.getString("paraPath") };
	RunControllerFrame owner;
	JTable table;

	public MergeTableModel(RunControllerFrame owner, JTable table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public Class<String> getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Editing needs at least two rows, a row in range, column 2 or 3, and a non-blank name.
		if (rows == null || rows.size() <= 1)
			return false;
		if (rows.size() <= row)
			return false;
		if (col != 2 && col != 3)
			return false;
		if (rows.get(row).name == null
				|| rows.get(row).name.trim().length() <= 0)
			return false;
		return true;
	}

	public String getValueAt(int row, int col) {
		if (rows == null)
			return null;
		CounterSpec item = rows.get(row);
		if (item == null || item.name == null || item.name.trim().length() == 0)
			return null;
		if (col == 0)
			return String.valueOf(row + 1);
		else if (col == 1)
			return item.name == null ? "" : item.name;
		else if (col == 2) {
			// A lone valid row always shows 100 whatever its stored interval; otherwise a blank
			// interval shows "50" and a blank factor shows "1".
			if (countValidRows() == 1)
				return "100";
			else
				return (item.interval == null || item.interval.trim().length() == 0) ? "50"
						: item.interval;
		} else if (col == 3)
			return (item.factor == null || item.factor.trim().length() == 0) ? "1"
					: item.factor;
		else
			return item.unit == null ? "" : item.unit;
	}

	public int countValidRows() {
		int rowCount = 0;
		for (int r = 0; r < rows.size(); r++) {
			CounterSpec item = rows.get(r);
			if (item.name == null || item.name.trim().length() == 0)
				continue;
			rowCount++;
		}
		return rowCount;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col != 2 && col != 3)
			return;
		CounterSpec item = rows.get(row);
		if (col == 2) {
			// The cast works because getColumnClass reports String for every column, so the
			// table's default editor hands back a String.
			item.interval = (String) value;
			updatePercentHeader();
		} else
			item.factor = (String) value;
		owner.markChanged(true);
		fireTableCellUpdated(row, col);
	}

	public void updatePercentHeader() {
		if (rows == null)
			return;
		float percent = 0;
		for (int r = 0; r < rows.size(); r++) {
			CounterSpec item = rows.get(r);
			if (item.name == null || item.name.trim().length() == 0)
				continue;
			if (item.interval == null || item.interval.trim().length() == 0)
				continue;
			try {
				// Intervals that don't parse as a number are skipped without affecting the total.
				percent += Float.valueOf(item.interval.trim());
			} catch (Exception ex) {
			}
		}
		// E.g. valid intervals "30" and "45" give a header ending "[75%]"; a single valid row
		// always gives "[100%]".
		if (countValidRows() == 1)
			percent = 100;
		columnNames[2] = Resources.bundle.getString("mergePercent") + " [" + Math.round(percent) + "%]";
		// The column's existing header value does not follow columnNames, so it is set directly
		// and the header repainted.
		table.getColumnModel().getColumn(2).setHeaderValue(columnNames[2]);
		table.getTableHeader().repaint();
	}

	public void fireRowInserted(int row) {
		fireTableRowsInserted(row, row);
	}

	public void fireRowDeleted(int row) {
		fireTableRowsDeleted(row, row);
	}

	public void fireRowUpdated(int row) {
		fireTableRowsUpdated(row, row);
	}
}
