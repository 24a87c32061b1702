/*
 * Shows the children of a MonitorAgentNode as read-only rows of name, resource type and remark,
 * taken from each child's parentItem path, typeName and description. A null root gives no rows;
 * otherwise every child must be an ItemNode. Code that adds or removes children of root calls
 * rowInserted or rowDeleted with that child's index to keep the view in step.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

public class NodeTableModel extends AbstractTableModel
{
	public static final long serialVersionUID=-2487040781006112455L;
	public String[] columnNames={Resources.bundle.getString("name"),Resources.bundle.getString("resources"),Resources.bundle.getString("remark")};
	MonitorAgentNode root;
	
	public Class<String> getColumnClass(int columnIndex)
	{
		return String.class;
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return root==null?0:root.getChildCount();
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public String getValueAt(int row,int column)
	{
		ItemNode node=(ItemNode)root.getChildAt(row);
		if(column==0) return node.parentItem.path;
		else if(column==1) return node.parentItem.typeName();
		else return node.parentItem.description;
	}
	
	public void rowInserted(int index)
	{
		fireTableRowsInserted(index,index);
	}
	
	public void rowDeleted(int index)
	{
		fireTableRowsDeleted(index,index);
	}

	@Override
	public boolean isCellEditable(int row,int column)
	{
		return false;
	}	
	
}
