package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for task rows. Columns 0 to 4 are fixed and one column per agent follows.
 */
public class AgentTaskTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;

	public String[] columnNames = { "", Resources.bundle.getString("task"), Resources.bundle.getString("name"), Resources.bundle.getString("total"), Resources.bundle.getString("urlNodes") };
	public ArrayList<StatResult> rows = new ArrayList<StatResult>();

	DecimalFormat decimalFormat = new DecimalFormat("######0.0");

	public AgentTaskTableModel(int agentCount) {
		// At most 20 agent columns are built. Agents beyond the twentieth are not shown.
		if (agentCount > 20) {
			agentCount = 20;
		}
		columnNames = new String[5 + agentCount];
		columnNames[0] = "";
		columnNames[1] = Resources.bundle.getString("task");
		columnNames[2] =  Resources.bundle.getString("name");
		columnNames[3] = Resources.bundle.getString("total");
		columnNames[4] = Resources.bundle.getString("urlNodes");
		if (agentCount > 0) {
			for (int i = 0; i < agentCount; i++) {
				columnNames[i + 5] = "Agent " + (i + 1);
			}
		}
	}

	public Class getColumnClass(int c) {
		if (c == 0 || c == 3 || c == 4)
			return Long.class;
		else
			return String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return false;

	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return rows.get(rowIndex).taskDes;
		} else if (columnIndex == 2) {
			return rows.get(rowIndex).displayName;
		} else if (columnIndex == 3) {
			return rows.get(rowIndex).totalNumber;
		} else if (columnIndex == 4) {
			return rows.get(rowIndex).urlNumber.size();
		} else {
			ArrayList<int[]> agentCounts = rows.get(rowIndex).agentTotalNumberList;
			// Entry i of agentCounts fills column 5 + i. Each int[] holds a name id at [0] and a
			// count at [1]. Columns without an entry stay blank.
			if (agentCounts != null && agentCounts.size() > columnIndex - 5) {
				int[] names = agentCounts.get(columnIndex - 5);
				return MonitorState.codeToName.get(names[0]) + ": " + names[1];
			}
			return "";
		}
	}
	public void fireInserted(int row) {
		this.fireTableRowsInserted(row, row);
	}
	public void fireDeleted(int row) {
		this.fireTableRowsDeleted(row, row);
	}
	public void fireUpdated(int row) {
		this.fireTableRowsUpdated(row, row);
	}

}
