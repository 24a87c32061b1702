package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only model. Every column reports String as its class, even though several cells return
 * numbers.
 */
public class TaskStatsTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2587040781010112453L;
	public String[] columnNames = {"", Resources.bundle.getString("name"),
			Resources.bundle.getString("total"),
			Resources.bundle.getString("success"),
			Resources.bundle.getString("percent")+" %",	
			Resources.bundle.getString("failed"),
			Resources.bundle.getString("max")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("min")+Resources.bundle.getString("timeDes"), 
			Resources.bundle.getString("ave")+" "+Resources.bundle.getString("timeMill"),
			Resources.bundle.getString("record"),
			"50% "+Resources.bundle.getString("user"),
			"90% "+Resources.bundle.getString("user"),
			"95% "+Resources.bundle.getString("user"),
			"99% "+Resources.bundle.getString("user"),			
			Resources.bundle.getString("totalRequest"),
			Resources.bundle.getString("ave"),
			Resources.bundle.getString("record")};
	public ArrayList<TranTaskStats> rows = new ArrayList<TranTaskStats>();

	@Override
	public Class getColumnClass(int c)
	{
		return String.class;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public int getRowCount()
	{
		return rows == null ? 0 : rows.size();
	}

	@Override
	public boolean isCellEditable(int rowindex, int cellindex)
	{
		return false;
	}

	public Object getValueAt(int row, int col)
	{
		// Column 0 is the 1-based model row number, so it does not change when the view is sorted.
		if(col == 0)
			return row+1;
		else if(col == 1)
		{
			String showName = "";
			// Appends " [name]" only when the lookup map has entries, the name is set, type is at
			// least 2, and the name has a "-" after its first character. The text after the last
			// "-" is the key, so "login-7" looks up "7". An unknown key adds nothing.
			if(MonitorState.sizes.size() > 0  && 
				rows.get(row).name != null && rows.get(row).type >= 2)
			{
				int index = rows.get(row).name.lastIndexOf("-");
				if(index > 0)
				{
					String prefix = rows.get(row).name.substring(index+1);
					showName = MonitorState.values.get(prefix);
					if(showName == null)
						showName = "";
					else
						showName = " ["+showName+"]";
				}
			}
			
			return rows.get(row).name+showName;
		}
		else if(col == 2)
			return rows.get(row).totalN;
		else if(col == 3)
			return rows.get(row).successN;
		else if(col == 4)
			return ByteFileUtil.percentFormat.format(rows.get(row).successN*100.0/rows.get(row).totalN);
		else if(col == 5)
			return rows.get(row).totalN-rows.get(row).successN;
		else if(col == 6)
			return ByteFileUtil.formatNumber((long)rows.get(row).maxTime);
		else if(col == 7)
		{
			// Integer.MAX_VALUE means no minimum was recorded, so the cell shows 0.
			if(rows.get(row).minTime == Integer.MAX_VALUE)
				return 0;
			
			return ByteFileUtil.formatNumber((long)rows.get(row).minTime);
		}
		else if(col == 8)
		{
			// A positive tag is shown directly. Otherwise totalTime is divided by successN, with a divisor
			// of at least 1, so 1500 over 3 gives 500.
			if(rows.get(row).tag > 0)
				return ByteFileUtil.formatNumber((long)rows.get(row).tag);
			
			return ByteFileUtil.formatNumber(rows.get(row).totalTime*1.0/(rows.get(row).successN == 0 ? 1 : rows.get(row).successN));
		}
		else if(col == 9)
			return ByteFileUtil.formatNumber((long)rows.get(row).trtTemp);
		else if(col == 10)
			return ByteFileUtil.formatSeconds(rows.get(row).percent[0] > 2147483?0:rows.get(row).percent[0]);
		else if(col == 11)
			return ByteFileUtil.formatSeconds(rows.get(row).percent[1] > 2147483?0:rows.get(row).percent[1]);
		else if(col == 12)
			return ByteFileUtil.formatSeconds(rows.get(row).percent[2] > 2147483?0:rows.get(row).percent[2]);
		else if(col == 13)
			return ByteFileUtil.formatSeconds(rows.get(row).percent[3] > 2147483?0:rows.get(row).percent[3]);
		else if(col == 14)
			return rows.get(row).totalR;
		else if(col == 15)
		{
			// A zero total returns 0 instead of dividing by zero.
			if(rows.get(row).totalN == 0)
				return 0;
			
			return rows.get(row).totalR/rows.get(row).totalN;
		}
		else if(col == 16)
			return rows.get(row).scripter;
		else
			return -1;
	}

	/**
	 * These only notify listeners; the caller must already have changed rows at that index.
	 */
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
