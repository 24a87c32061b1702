package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Build B's task check list of the report settings (the first-commit TaskTableModel.3, which build A took
 * over as TaskListTableModel). Wraps the caller's tasks list. Column 0 is a Boolean checkbox; the other columns are text.
 */
public class SettingListTableModel extends AbstractTableModel
{
	public static final long serialVersionUID=-2487040781006112455L;
	public String[] columnNames = { " ", Resources.bundle.getString("name"), Resources.bundle.getString("des")};
    ArrayList<SettingNode> tasks;

    public SettingListTableModel(ArrayList<SettingNode> tasks)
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
	     return task.editable; 
	  else if(col == 1)
	     return task.getUserObject();
	  else
	     return (task.data==null?Resources.bundle.getString("task"):Resources.bundle.getString("agent"));
	}
	
	/**
	 * Toggles editable instead of storing value; only column 0 changes, but the update event is fired
	 * for any column.
	 */
	public void setValueAt(Object value, int row, int col)  
	{
	  SettingNode task=tasks.get(row);
	  if(col==0)
		task.editable=!task.editable;
	  fireTableCellUpdated(row, col);
	}
	
}
