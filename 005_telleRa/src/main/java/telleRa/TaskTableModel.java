/*
 * Feeds a task table from a list of TaskNode entries in one of two layouts, chosen by the static
 * treeMode flag: a flat layout, and a tree layout with an extra agent column. The row count never
 * drops below minRows, so a short or absent list still shows blank padding rows, for which
 * getValueAt returns null. Metric cells are read from each task's requestStats, using an index
 * derived from the column.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TaskTableModel extends AbstractTableModel{
	
	public static final long serialVersionUID = -2487040707006112455L;
	
	static int minRows=5;
	public static boolean treeMode=false;

	public ArrayList<TaskNode>nodes;
	public static ArrayList<TaskNode>cachedNodes
		=new ArrayList<TaskNode>();
	public static ArrayList<TaskNode>pendingNodes
		=new ArrayList<TaskNode>();

	int nc=0;
	
	// 8 columns for the flat task view
	public static String flatColumnNames[]={
		Resources.bundle.getString("task"),
		Resources.bundle.getString("state"),
		Resources.bundle.getString("success"),
		Resources.bundle.getString("failed"),
		Resources.bundle.getString("running"),
		Resources.bundle.getString("stop"),
		Resources.bundle.getString("failedPercent"),
		Resources.bundle.getString("caps")};

	// 9 columns for the tree view, with an agent column
	public static String treeColumnNames[]={
		Resources.bundle.getString("task"),
		Resources.bundle.getString("agent"),
		Resources.bundle.getString("state"),
		Resources.bundle.getString("success"),
		Resources.bundle.getString("failed"),
		Resources.bundle.getString("running"),
		Resources.bundle.getString("stop"),
		Resources.bundle.getString("failedPercent"),
		Resources.bundle.getString("caps")};
	
	/**
	 * Stays null until a caller assigns one of the two name arrays; getColumnCount and
	 * getColumnName need it set first.
	 */
	public String columnNames[]=null;

	@Override
	public Class<String> getColumnClass(int columnindex) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}
	
    public int getRowCount() {
    	if(nodes==null) return minRows;
    	// nc keeps this count for getValueAt, so rows are judged against the size seen by the last
    	// getRowCount call; before any call nc is 0 and every row reads as empty. With 3 nodes
    	// this returns 5, and rows 3 and 4 give null.
    	nc=nodes.size();
        if(nc<minRows) return minRows;
        else return nc;
    }
    
    public boolean isCellEditable(int row,int col) {
    	return false;
    }

    public String getValueAt(int row,int col) {
    	if(nodes==null) return null;
    	if(nc<=row) return null;
		
    	TaskNode task=nodes.get(row);
		if(task==null) return null;
		
		if(!treeMode) return getCellText(col,task);
		
		// A row whose agent is null shows its name in column 0. Its column 1 shows the child's
		// agent.agentName only when it has exactly one child. Rows with agent set show their name in
		// column 1.
		if(col==0){
			if(task.agent==null) 
				return (String)task.getUserObject();
			else return null;
		}
		else if(col==1) {
			if(task.agent==null){
				if(task.getChildCount()==1){
					TaskNode child=
						(TaskNode)task.getChildAt(0);
					return child.agent.agentName;
				}
				return null;
			}
			else return (String)task.getUserObject();
		}
		else {
			// The agent column shifts metrics by one: tree column 3 reads getValue(2), the same
			// value that flat column 2 reads.
			return task.metrics.requestStats.getValue(col-1);
		}
    }

	public String getCellText(int col, TaskNode task) {
		if(col==0) 
			return (String)task.getUserObject();
		// getValueAt calls this only in flat mode, so the shift applies only when getCellText is
		// called directly while treeMode is set.
		if(treeMode) col--;
		return task.metrics.requestStats.getValue(col);
	}
	
	public void rowInserted(int rows){
    	fireTableRowsInserted(rows,rows);
	}
	
    public void rowDeleted(int rows){
    	fireTableRowsDeleted(rows,rows);
	}
    
    public void rowUpdated(int row){
    	fireTableRowsUpdated(row,row);
    }
}
