package telleRa;

import javax.swing.table.AbstractTableModel;

/**
 * Build B: read-only table over LogMessageRecord.entries. Rows are read live, so whoever changes that list
 * must fire the matching row event.
 */
public class RunLogTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2487040707111112455L;
	/**
	 * The sixth column has an empty header.
	 */
	public static String[] columnNames = { Resources.bundle.getString("timeStamp"), Resources.bundle.getString("origin"), Resources.bundle.getString("level"),
	Resources.bundle.getString("user"), Resources.bundle.getString("des"), "" };
	public RunLogTableModel()
	{
	}
	public Class<String> getColumnClass(int col)
	{
		return String.class;
	}
	public int getColumnCount()
	{
		return columnNames.length;
	}
	public String getColumnName(int col)
	{
		return columnNames[col];
	}
	public int getRowCount()
	{
		return LogMessageRecord.entries.size();
	}
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	public String getValueAt(int row, int col)
	{
		return LogMessageRecord.entries.get(row).getField(col);
	}
	public void rowInserted(int position)
	{
		fireTableRowsInserted(position, position);
	}
	public void rowDeleted(int position)
	{
		fireTableRowsDeleted(position, position);
	}
	public void rowUpdated(int position)
	{
		fireTableRowsUpdated(position, position);
	}
}
