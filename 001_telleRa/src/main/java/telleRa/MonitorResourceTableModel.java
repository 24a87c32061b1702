package telleRa;

import javax.swing.table.AbstractTableModel;

public class MonitorResourceTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2487040781006112455L;
	public String[] columnNames = {Resources.bundle.getString("name"), Resources.bundle.getString("resources"), Resources.bundle.getString("remark") };
	MonitorHostNode root;
	public MonitorResourceTableModel()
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
		// Rows are the children of root, so there are zero rows while root is null.
		return root == null ? 0 : root.getChildCount();
	}
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	/**
	 * Column 0 gives the name, column 1 the computed resources text, and any other column the
	 * remark.
	 */
	public String getValueAt(int row, int col)
	{
		MonitorResourceNode e = (MonitorResourceNode) root.getChildAt(row);
		if (col == 0)
			return e.source.path;
		else if (col == 1)
			return e.source.typeName();
		else
			return e.source.description;
	}
	public void rowInserted(int position)
	{
		fireTableRowsInserted(position, position);
	}
	public void rowDeleted(int position)
	{
		fireTableRowsDeleted(position, position);
	}
}
