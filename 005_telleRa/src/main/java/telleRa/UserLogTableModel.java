/*
 * A read-only table model that shows one TaskStatus per row in ten columns and maps each column to
 * a field of the row, often as formatted text. Callers fill rows directly and then call
 * rowInserted, rowDeleted or rowUpdated so the JTable hears of the change. The model keeps the
 * JTable so that getValueAt can rename two column headers through updateHeaders when row 0 has an
 * agent name.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class UserLogTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2587040781010112453L;
	/**
	 * The ten names give the column order that getColumnClass and getValueAt use through their
	 * index numbers.
	 */
	public String[] columnNames = {Resources.bundle.getString("index"), Resources.bundle.getString("runTimeRange"), 
		Resources.bundle.getString("user") + " " + Resources.bundle.getString("index"),
		Resources.bundle.getString("origin"), Resources.bundle.getString("isSuccess"), Resources.bundle.getString("failReason"),
		Resources.bundle.getString("scripterRunTime") + " " + Resources.bundle.getString("timeMill"), 
		Resources.bundle.getString("diffValue"), Resources.bundle.getString("totalRequest"), "socket " + Resources.bundle.getString("port")};
	public ArrayList<TaskStatus> rows = new ArrayList<TaskStatus>();
	/**
	 * baseTime is subtracted from each row's delay for column 7; a value of 0 or less switches
	 * that column to 0.
	 */
	int baseTime = 0;
	JTable table;
	
	public UserLogTableModel(int baseTime, JTable table)
	{
		this.baseTime = baseTime;
		this.table = table;
	}
	
	@SuppressWarnings({ "rawtypes" })
	@Override
	public Class getColumnClass(int columnIndex)
	{
		// Columns 1, 3 to 6 and 9 are declared String, column 2 Long, and columns 0, 7 and 8
		// Integer; the declared class drives how the sorter compares and the renderer draws each
		// column.
		if (columnIndex == 1 || (columnIndex >= 3 && columnIndex <= 6) || columnIndex == 9)
		{
			return String.class;
		}
		if (columnIndex == 2)
		{
			return Long.class;
		}
		return Integer.class;
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
		
	}

	@Override
	public int getRowCount()
	{
		// A null list counts as zero rows.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// An index past the end returns null instead of throwing.
		if (rowIndex >= this.getRowCount())return null;
		if (columnIndex == 0)
		{
			return rows.get(rowIndex).total;
		}
		else if (columnIndex == 1)
		{
			return ByteFileUtil.formatSeconds(rows.get(rowIndex).success);
		}
		else if (columnIndex == 2)
		{
			return rows.get(rowIndex).bytes;
		}
		else if (columnIndex == 3)
		{
			String txt = Settings.integerStringMap.get(rows.get(rowIndex).pending);
			// When agentIndex is non-negative and has an entry in the map, the origin gets a " / name"
			// suffix.
			if (rows.get(rowIndex).agentIndex >= 0 && Settings.indexToString != null && Settings.indexToString.containsKey(rows.get(rowIndex).agentIndex))
			{
				txt += " / " + Settings.indexToString.get(rows.get(rowIndex).agentIndex);
				// The headers are rewritten each time row 0 is rendered with an agent name, so the
				// rename happens only when the first row carries one.
				if (rowIndex == 0)
				{
					updateHeaders();
				}
			}
			return txt;
		}
		else if (columnIndex == 4)
		{
			if (rows.get(rowIndex).fails == 0)
			{
				return Resources.bundle.getString("successDes");
			}
			return Resources.bundle.getString("isFail");
		}
		else if (columnIndex == 5)
		{
			TaskStatus v = rows.get(rowIndex);
			// A reason is shown only for failed rows; successful rows leave the cell blank.
			return v.fails == 0 ? "" : getFailText(v.retries, v.message);
		}
		else if (columnIndex == 6)
		{
			// delay is widened to long before formatNumber.
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).delay);
		}
		else if (columnIndex == 7)
		{
			// Column 7 shows 0 when baseTime is unset or overConfigFirst equals 100000000. With delay=1500 and
			// baseTime=1200 it shows 300, an Integer as the column class says. A diff of zero or less falls through to 0.
			if (baseTime <= 0 || Settings.overConfigFirst == 100000000)
			{
				return 0;
			}
			int diff = rows.get(rowIndex).delay - baseTime;
			if (diff > 0)
			{
				return diff;
			}
		}
		else 
		{
			if (columnIndex == 8)
			{
				return rows.get(rowIndex).state;
			}
			else if (columnIndex == 9)
			{
				int count = rows.get(rowIndex).errors;
				// The error count is shown only when positive, so zero appears as a blank cell.
				return count > 0 ? String.valueOf(count) : "";
			}
		}
		// Any column not matched above, and column 7 with a diff of zero or less, returns 0.
		return 0;
	}

	public void rowInserted(int row)
	{
		// These helpers send single-row events; call each after changing rows at that index, so
		// the view reads the new list.
		this.fireTableRowsInserted(row, row);
	}

	public void rowDeleted(int row)
	{
		this.fireTableRowsDeleted(row, row);
	}

	public void rowUpdated(int row)
	{
		this.fireTableRowsUpdated(row, row);
	}
	
	public void updateHeaders()
	{
		this.table.getColumnModel().getColumn(3).setHeaderValue("" + Resources.bundle.getString("origin") + " / " + Resources.bundle.getString("mergeSelect") + "");
		// The last column, socket port, is renamed to mergeLoop, and column 3 becomes origin /
		// mergeSelect.
		this.table.getColumnModel().getColumn(this.columnNames.length - 1).setHeaderValue(Resources.bundle.getString("mergeLoop"));
		// Setting a header value raises no change event, so the header is repainted by hand.
		this.table.getTableHeader().repaint();
	}

	public static String getFailText(int failType, String originReason)
	{
		// Codes 2 to 9 map to fixed texts, most of them from the resource bundle. Any other code
		// returns originReason, or "" when it is null; for example, code 1 with "reset" returns
		// "reset".
		if (failType == 2)
		{
			return Resources.bundle.getString("overTime");
		}
		else if (failType == 3)
		{
			return Resources.bundle.getString("tcpFail");
		}
		else if (failType == 4)
		{
			return Resources.bundle.getString("assetFail");
		}
		else if (failType == 8)
		{
			return Resources.bundle.getString("sslFail");
		}
		else if (failType == 6)
		{
			return Resources.bundle.getString("serverClose");
		}
		else if (failType == 9)
		{
			return "callJava";
		}
		else if (failType == 7)
		{
			return "DNS";
		}
		else if (failType == 5)
		{
			return Resources.bundle.getString("other");
		}
		return originReason == null ? "" : originReason;
	}

}
