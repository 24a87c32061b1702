package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * 列表的模型
 */
public class ChartDetailTableModel extends AbstractTableModel
{
	//--------------------------列表内容------------------------------------------------
	public ArrayList<StatValueRecord> rows;
	public String[] columnNames = null;
	
	public ChartDetailTableModel(String[] columnNames, ArrayList<StatValueRecord> objectTestResultsList)
	{
		this.columnNames = columnNames;
		this.rows = objectTestResultsList;
	}
	
	public int getColumnCount()
	{
		return 5;
	}

	public int getRowCount()
	{
		return rows == null ? 0 : rows.size();
	}

	public Object getValueAt(int row, int col)
	{
		return rows.get(row).getValue(col);
	}

	public void setValueAt(Object value, int row, int column)
	{
	}
	
	public String getColumnName(int c) 
	{
	    return columnNames[c + 1];
	}
}
