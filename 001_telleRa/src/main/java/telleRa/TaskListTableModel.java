package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Wraps the caller's tasks list. Column 0 is a Boolean checkbox; the other columns are text.
 */
public class TaskListTableModel extends AbstractTableModel
{
	public static final long serialVersionUID=-2487040781006112455L;
	public String[] columnNames = { " ", ResourceLoader._$8.getString("name"), ResourceLoader._$8.getString("des")};
    ArrayList<SettingNode> tasks;

    public TaskListTableModel(ArrayList<SettingNode> tasks)
    {
       this.tasks=tasks;
    }
 
	public Class getColumnClass(int c) 
	{
		if(c ==0) 
		 return Boolean.class; 
		else 
		 return String.class;
	}
	
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public String getColumnName(int c) 
	{
		return columnNames[c];
	}
	
	public int getRowCount()  
	{
		return tasks.size();
	}
	
	public boolean isCellEditable(int row, int col) 
	{
        // With a single task nothing is editable, so its checkbox cannot be changed.
        if(tasks.size()==1)
        return false;
		if(col == 0)
		  return true; 
	    else 
	      return false;
	}
	
	public Object getValueAt(int row, int col) 
	{
      SettingNode task=tasks.get(row);
	  if(col == 0)
	     return task._$8; 
	  else if(col == 1)
	     return task.getUserObject();
	  else
	     return (task._$16==null?ResourceLoader._$8.getString("task"):ResourceLoader._$8.getString("agent"));
	}
	
	/**
	 * Toggles _$8 instead of storing value; only column 0 changes, but the update event is fired
	 * for any column.
	 */
	public void setValueAt(Object value, int row, int col)  
	{
	  SettingNode task=tasks.get(row);
	  if(col==0)
		task._$8=!task._$8;
	  fireTableCellUpdated(row, col);
	}
	
	public void rowInserted(int row) 
	{
	    fireTableRowsInserted(row, row);
	}			
	
	public void rowDeleted(int row) 
	{
	    fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(int row) 
	{
	    fireTableRowsUpdated(row, row);	
	}
	
}
