package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of StatsTableDialog: one per agent and failure, with the agent's name (key), the failure
 * text (description) and how often it happened (timestamp holds the count).
 */
public class RecordStatsTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781009112456L;
	public ArrayList<KeyValueEntry> rows;

	String[] columnNames = { Resources.bundle.getString("index"), Resources.bundle.getString("agent"), "",
			Resources.bundle.getString("failed") };

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public Class<?> getColumnClass(int column) {
		return column == 0 || column == 3 ? Long.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		KeyValueEntry entry = rows.get(row);
		if (column == 0)
			return Long.valueOf(row + 1);
		if (column == 1)
			return entry.key;
		if (column == 2)
			return entry.description;
		return Long.valueOf(entry.timestamp);
	}
}
