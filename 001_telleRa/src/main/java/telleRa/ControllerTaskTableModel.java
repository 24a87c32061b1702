package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Shows rows followed by the shared extraRows. showTree selects the tree or flat column layout,
 * and columnNames must be set before the table asks for columns.
 */
public class ControllerTaskTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040707006112455L;

	/**
	 * Never reports fewer than 5 rows; the padding rows return null values.
	 */
	static int minRows = 5;

	public static boolean showTree = false;

	public ArrayList<SettingNode> rows;

	public static ArrayList<SettingNode> extraRows;

	public static ArrayList<SettingNode> pending = new ArrayList<SettingNode>();

	public static ArrayList<SettingNode> finished = new ArrayList<SettingNode>();

	int rowCount = 0;

	public static String[] treeHeaders = {

			Resources.bundle.getString("task"), 

			Resources.bundle.getString("state"), 

			Resources.bundle.getString("success"), 

			Resources.bundle.getString("failed"), 

			Resources.bundle.getString("running"), 

			Resources.bundle.getString("stop"), 

			Resources.bundle.getString("failedPercent"),

			Resources.bundle.getString("caps"), 

			Resources.bundle.getString("request_s"), 

			Resources.bundle.getString("throughput_s") + "(Mb)", 

			Resources.bundle.getString("sendThroughput_s"), 

			Resources.bundle.getString("rendezvous") 
	};

	public static String[] flatHeaders = {

	Resources.bundle.getString("task"), 

			Resources.bundle.getString("agent"), 

			Resources.bundle.getString("state"), 

			Resources.bundle.getString("success"), 

			Resources.bundle.getString("failed"), 

			Resources.bundle.getString("running"), 

			Resources.bundle.getString("stop"), 

			Resources.bundle.getString("failedPercent"),

			Resources.bundle.getString("caps"), 

			Resources.bundle.getString("request_s"), 

			Resources.bundle.getString("throughput_s"), 

			Resources.bundle.getString("sendThroughput_s"),

			Resources.bundle.getString("rendezvous") 
	};

	public String[] columnNames = null;

	public Class<String> getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public int getRowCount() {
		if (rows == null)
			return minRows;

		// rowCount is cached here, and getValueAt bounds-checks against it, so getRowCount must
		// run after rows change.
		rowCount = rows.size();

		if (extraRows != null && extraRows.size() > 0)
			rowCount += extraRows.size();

		if (rowCount < minRows)
			return minRows;

		return rowCount;

	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {

		return false;
	}

	/**
	 * Throughput columns are divided by 128 before formatting, e.g. 640 shows as 5. The rendezvous
	 * value is shown on row 0 only.
	 */
	public String getValueAt(int rowIndex, int columnIndex) {

		if (rows == null)
			return null;

		if (rowCount <= rowIndex)
			return null;

		SettingNode node = null;

		// Indexes past rows map into extraRows: with 3 rows, index 4 reads extraRows.get(1).
		if (rowIndex >= rows.size() && extraRows != null
				&& extraRows.size() > 0)
			return getExtraValue(rowIndex, columnIndex, extraRows
					.get(rowIndex - rows.size()));

		node = (SettingNode) rows.get(rowIndex);
		if (node == null)
			return null;

		if (!showTree)
			return getFlatValue(rowIndex, columnIndex, node);

		if (columnIndex == 0) {
			if (node.data == null) {
				String res = ""; 
				// The showResouce suffix needs more than one row. It goes on row 0 when savedPath is
				// null, otherwise on the row whose text equals savedPath, ignoring case.
				if (rows.size() > 1) {
					if (rowIndex == 0
							&& RunControllerFrame.savedPath == null)
						res = Resources.bundle.getString("showResouce"); 
					else {
						if (RunControllerFrame.savedPath != null
								&& RunControllerFrame.savedPath
										.equalsIgnoreCase((String) node
												.getUserObject()))
							res = Resources.bundle.getString("showResouce"); 

					}
				}
				return ((String) node.getUserObject()) + res;
			} else
				return null;
		} else if (columnIndex == 1) {
			if (node.data == null) {
				// A parent row shows its child's value only when it has exactly one child.
				if (node.getChildCount() == 1) {
					SettingNode rmtn = (SettingNode) node
							.getChildAt(0);
					return rmtn.data.agentName;
				} else
					return null;
			} else
				return (String) node.getUserObject();

		}

		else if (columnIndex == 9)
			return String.valueOf(node.state.tertiary.request.current);
		else if (columnIndex == 10)
			return StatItemTableModel.preciseFormatter
					.format(node.state.throughput.current * 1.0 / 128);
		else if (columnIndex == 11)
			return StatItemTableModel.preciseFormatter
					.format(node.state.sendThroughput.current * 1.0 / 128);
		else if (columnIndex == 12) {
			if (rowIndex == 0)
				return String.valueOf(RouteManager.lastTotal);
			return ""; 
		}

		// The tree layout has one more column than the flat one, so the remaining columns shift
		// down by one to share the same lookup.
		return node.state.primary.getValue(columnIndex - 1);
	}

	public String getFlatValue(int rowIndex, int columnIndex,
			SettingNode node) {
		if (columnIndex == 0) {
			String res = ""; 
			if (rows.size() > 1) {
				if (rowIndex == 0 && RunControllerFrame.savedPath == null)
					res = Resources.bundle.getString("showResouce"); 
				else {
					if (RunControllerFrame.savedPath != null
							&& RunControllerFrame.savedPath
									.equalsIgnoreCase((String) node
											.getUserObject()))
						res = Resources.bundle.getString("showResouce"); 

				}
			}
			return ((String) node.getUserObject()) + res;
		}

		else if (columnIndex == 8)
			return String.valueOf(node.state.tertiary.request.current);
		else if (columnIndex == 9)
			return StatItemTableModel.preciseFormatter
					.format(node.state.throughput.current * 1.0 / 128);
		else if (columnIndex == 10)
			return StatItemTableModel.preciseFormatter
					.format(node.state.sendThroughput.current * 1.0 / 128);
		else if (columnIndex == 11) {
			if (rowIndex == 0)
				return String.valueOf(RouteManager.lastTotal);
			return ""; 
		}

		if (showTree)
			columnIndex--;

		return node.state.primary.getValue(columnIndex);
	}

	/**
	 * Extra rows are indented by four spaces. Column 4 shows "0" once the state equals stopState.
	 * Column 6 is failures over total, e.g. 3 ok and 1 failed gives 25. With both 0 the result is
	 * NaN, which Math.round turns into 0.
	 */
	public String getExtraValue(int rowIndex, int columnIndex,
			SettingNode rmtn) {
		if (columnIndex == 0)
			return "    " + (String) rmtn.getUserObject(); 
		else if (columnIndex == 1) {
			return rmtn.comment == null ? "" : rmtn.comment;
		} else if (columnIndex == 2)
			return String.valueOf(rmtn.count2);
		else if (columnIndex == 3)
			return String.valueOf(rmtn.count3);

		else if (columnIndex == 4)
			return Resources.bundle.getString("stopState").equals(
					rmtn.comment) ? "0" : String.valueOf(rmtn.count4); 
		else if (columnIndex == 5)
			return String.valueOf(rmtn.count2 + rmtn.count3);
		else if (columnIndex == 6)
			return String.valueOf(Math.round(rmtn.count3 * 100.0
					/ (rmtn.count2 + rmtn.count3)));

		return ""; 
	}

	/**
	 * These only notify listeners; the row lists must already hold the change.
	 */
	public void insertRow(int index) {
		fireTableRowsInserted(index, index);
	}

	public void removeRow(int index) {
		fireTableRowsDeleted(index, index);
	}

	public void updateRow(int index) {
		fireTableRowsUpdated(index, index);
	}

}
