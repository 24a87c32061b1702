/*
 * Adapts a shared list of AgentConnection objects to a read-only Swing table with four string
 * columns, whose headers come from the resource bundle. Each cell is read through the row's
 * getField with the column index, and the table is padded with blank rows up to minRowCount.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * 代理服务器列表的模式
 */
public class AgentListTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040781006112455L;
	public String[] columnNames = {Resources.bundle.getString("name"), Resources.bundle.getString("ipAddress"), //
			Resources.bundle.getString("port"), Resources.bundle.getString("state")};

	public ArrayList<AgentConnection> rows;

	public static int minRowCount = 10;// 最小行数

	/** 构造方法 */
	protected AgentListTableModel(ArrayList<AgentConnection> rows) {
		this.rows = rows;
	}

	public Class<String> getColumnClass(int c) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public int getRowCount() {
		int a = rows.size();
		// With 3 agents the table still reports 10 rows; with 12 agents it reports 12.
		return a < minRowCount ? minRowCount : a;
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
		return false;
	}

	public String getValueAt(int rowIndex, int colIndex) {
		// Padding rows have no agent behind them, so they read as null rather than indexing past
		// the list.
		if (rows.size() <= rowIndex) {
			return null;
		}
		return rows.get(rowIndex).getField(colIndex);
	}

}
