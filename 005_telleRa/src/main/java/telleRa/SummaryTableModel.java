/*
 * Presents a list of StatResult rows as a read-only table. It has five fixed columns (row number,
 * task, name, total and URL-node count), followed by one column per agent, capped at 20. Callers
 * change rows themselves and then call insertRow, deleteRow or updateRow so the view refreshes
 * that one row.
 */
package telleRa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * 汇总数据表的模式
 */
public class SummaryTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2587040781010112453L;

	/**
	 * These are placeholder headers; the constructor replaces the array with one sized to include
	 * the agent columns.
	 */
	public String[] columnNames = {"", Resources.bundle.getString("task"), Resources.bundle.getString("name"), //
			Resources.bundle.getString("total"), Resources.bundle.getString("urlNodes")};
	public ArrayList<StatResult> rows = new ArrayList<StatResult>();
	DecimalFormat decimalFormat = new DecimalFormat("######0.0");

	/** 构造函数 */
	public SummaryTableModel(int any) {
		// any must be at least 0. For example, 25 agents are capped to 20, giving 25 columns, and
		// 3 agents give 8 columns.
		if (any > 20) {// 代理数量大于20 显示20个
			any = 20;
		}
		columnNames = new String[any + 5];
		columnNames[0] = "";
		columnNames[1] = Resources.bundle.getString("task");
		columnNames[2] = Resources.bundle.getString("name");
		columnNames[3] = Resources.bundle.getString("total");
		columnNames[4] = Resources.bundle.getString("urlNodes");
		if (any > 0) {
			for (int i = 0; i < any; i++) {
				columnNames[5 + i] = "Agent " + (i + 1);
			}
		}
	}

	public Class getColumnClass(int col) {
		//序号、总数、网址节点数 等列的值是数字
		if (col == 0 || col == 3 || col == 4) {
			return Long.class;
		}
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
		return false;
	}

	public Object getValueAt(int rowIndex, int colIndex) {
		if (colIndex == 0) {
			// Column 0 is a 1-based row number computed from the index, not a value stored in
			// StatResult.
			return rowIndex + 1;
		} else if (colIndex == 1) {
			return rows.get(rowIndex).taskDes;
		} else if (colIndex == 2) {
			return rows.get(rowIndex).displayName;
		} else if (colIndex == 3) {
			return rows.get(rowIndex).totalNumber;
		} else if (colIndex == 4) {
			return rows.get(rowIndex).urlNumber.size();
		}

		ArrayList list = rows.get(rowIndex).agentTotalNumberList;
		// Agent column k reads list entry k-5; a null or shorter list leaves the cell empty.
		if (list != null && list.size() > colIndex - 5) {
			int[] values = (int[]) list.get(colIndex - 5);
			// Each entry is an int pair: the first value is looked up in Settings.integerStringMap
			// for a label and the second is shown after it, so {3, 42} displays as the label for
			// 3, then ': 42'.
			return Settings.integerStringMap.get(Integer.valueOf(values[0])) + ": " + values[1];
		}
		return "";
	}

	/**
	 * Only fires the event, so the row must already be in rows; deleteRow likewise expects it to
	 * be removed already.
	 */
	public void insertRow(int row) {
		fireTableRowsInserted(row, row);
	}

	public void deleteRow(int row) {
		fireTableRowsDeleted(row, row);
	}

	public void updateRow(int row) {
		fireTableRowsUpdated(row, row);
	}

}
