/*
 * Supplies a read-only Swing table of per-task results: a row number, the task description,
 * display name and total, then one column per agent connection. Rows are the TaskStat list in the
 * public rows field, which callers change directly and then announce with rowInserted, rowDeleted
 * or rowUpdated so attached tables repaint that one row.
 */
package telleRa;

import static telleRa.Resources.bundle;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AgentResultTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2587040781010112453L;
	
    public String[] columnNames = {"",
    		bundle.getString("task"),
    		bundle.getString("name"),
    		bundle.getString("total")};
    public ArrayList<TaskStat> rows=new ArrayList<TaskStat>();
    
    @Override
	public Class getColumnClass(int column){
    	if(column==0 || column==3) return Long.class;
    	else return String.class;
    }
    /**
     * Replaces the initializer array with four fixed headers plus one "Agent n" header per
     * connection, so connCount 2 gives six columns ending in "Agent 1" and "Agent 2".
     */
    public AgentResultTableModel(int connCount){
    	columnNames=new String[connCount+4];
    	columnNames[0]="";
    	columnNames[1]=bundle.getString("task");
    	columnNames[2]=bundle.getString("name");
    	columnNames[3]=bundle.getString("total");
    	if(connCount>0){
    		for(int i=0;i<connCount;i++) columnNames[i+4]="Agent "+(i+1);
    	}
	}

    public int getColumnCount() {
        return columnNames.length;
    }
    @Override
	public String getColumnName(int column){
    	return columnNames[column];
    }
    public int getRowCount() {return rows==null? 0:rows.size();}
    @Override
	public boolean isCellEditable(int i, int j){return false;}

    /**
     * Column 0 is computed as a 1-based row number, not stored. An agent column c reads entry c-4
     * of the row's agentTotalNumberList, so column 5 reads entry 1; that entry's first element is
     * looked up in Settings.integerStringMap and its second is shown after a colon. A null or
     * too-short list gives an empty string.
     */
    public Object getValueAt(int row, int col) {
    	if(col==0) return row+1;
    	else if(col==1) return rows.get(row).taskDes;//task
    	else if(col==2) return rows.get(row).displayName;//name
    	else if(col==3) return rows.get(row).totalNumber;//total
    	else{
    		ArrayList<int []> userStats=rows.get(row).agentTotalNumberList;
    		if(userStats!=null && userStats.size()>col-4){
    			int [] stats = userStats.get(col-4);
    			return Settings.integerStringMap.get(stats[0])+": "+stats[1];
    		}
    	}
    	return "";
    }
    
    /**
     * Each notifier covers a single row index and should be called after rows already reflects the
     * change.
     */
    public void rowInserted(int index){
    	fireTableRowsInserted(index,index);
    }
    public void rowDeleted(int index){
    	fireTableRowsDeleted(index,index);
    }
    public void rowUpdated(int index){
    	fireTableRowsUpdated(index,index);
    }
}
