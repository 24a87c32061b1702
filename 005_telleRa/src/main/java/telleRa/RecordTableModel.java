/*
 * Swing table model that shows one TranRecord per row and fills most columns from the ResourceInfo
 * found for that row's okCount. Callers change the public rows list themselves, then call
 * rowInserted, rowDeleted or rowUpdated with the same index so attached tables refresh. Columns 6
 * to 9 read only the TranRecord, while columns 1 to 4 and 10 to 13 need the request that
 * getRequest finds.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model. Each row finds its request by the row's okCount key, first in requestMap,
 * then in the session map chosen by sessionIndex.
 */
public class RecordTableModel extends AbstractTableModel
{
	public static final long serialVersionUID = -2587040781010112453L;
	HashMap<Integer, ResourceInfo> requestMap;
	public ArrayList<TranRecord> rows = null;
	int sessionIndex;

	public RecordTableModel(HashMap<Integer, ResourceInfo> requestMap, int capacity, int sessionIndex)
	{
		super();
		this.requestMap = requestMap;
		this.sessionIndex = sessionIndex;
		rows = new ArrayList<TranRecord>(capacity);
	}

	/**
	 * Fourteen headers; the first is blank because column 0 holds the row number. Most labels come
	 * from Resources.bundle, which must be loaded before a model is built.
	 */
	public String[] columnNames =
	{
	    "",
	    Resources.bundle.getString("name") ,
	    Resources.bundle.getString("method") , Resources.bundle.getString("type") , Resources.bundle.getString("resposeCode") , Resources.bundle.getString("record"),
	    "DNS "+Resources.bundle.getString("time"),
	    "TCP+SSL+Send", 
	    Resources.bundle.getString("firstTime"), Resources.bundle.getString("leftData"), Resources.bundle.getString("recordDiff") , Resources.bundle.getString("recordTime") ,
	    Resources.bundle.getString("length")+" Bytes",
	    Resources.bundle.getString("record")
	};

	@Override
	public Class	getColumnClass(int columnIndex)
	{
		// Column 7 is tested first so it stays String although the range test below would make it
		// Integer.
		if (columnIndex == 7)
			return String.class;
		if (columnIndex == 0 || columnIndex >= 6)
			return Integer.class;
		else
			return String.class;
	}
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	public int getRowCount() {
		return (rows == null)?0:rows.size();
	}
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
	/**
	 * Falls back to Settings.integerToTaskMap for this session when requestMap lacks the key. The
	 * result is still null when neither map holds it.
	 */
	public ResourceInfo getRequest(int rowIndex)
	{
		ResourceInfo request = requestMap.get(rows.get(rowIndex).okCount);
		if (request == null)
			request = Settings.integerToTaskMap.get(sessionIndex).get(rows.get(rowIndex).okCount);
		return request;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows past the end show null instead of failing on rows.get.
		if (rowIndex >= getRowCount())
			return null;
		// Row numbers are 1-based: index 0 shows 1.
		if (columnIndex == 0)
			return rowIndex + 1;
		// These columns dereference the request, so they show blank when no request is found;
		// column 5 handles a missing request itself.
		if ((columnIndex <= 4 || (columnIndex >= 10 && columnIndex <= 13)) && getRequest(rowIndex) == null)
			return "";
		if (columnIndex == 1)
		{
			String res = getRequest(rowIndex).url;
			if (res == null)
				return "";
			return ByteFileUtil.urlText(res);
		}
		else if (columnIndex==2)
		{
			ResourceInfo request = getRequest(rowIndex);
			if (request.ssl)
				return request.title+"-HTTPs";
			return request.title;
		}
		else if (columnIndex==3)
		{
			return RequestTableModel.httpTypeName(getRequest(rowIndex).category);
		}
		else if (columnIndex==4)
		{
			TranRecord row = rows.get(rowIndex);
			if (getRequest(rowIndex).depth == 100000000)// websocket send
				return Resources.bundle.getString("websocketSend")+row.name;
			// errorCount values other than 0 and 1 show a blank code.
			if (row.errorCount == 0 || row.errorCount == 1)
			{
				// A level above 1 is formatted in place of name, and a name of "99" shows as blank.
				if (row.level > 1)
					return UserLogTableModel.getFailText(row.level, null);
				else if (row.name != null && row.name.equals("99"))
					return "";
				else
					return row.name==null?"":row.name;
			}
			else
				return "";
		}
		else if (columnIndex==5)
		{
			// okCount above 10000 shows the embedded label without any request lookup.
			if (rows.get(rowIndex).okCount > 10000)
				return Resources.bundle.getString("embedded");
			else 
			{
				ResourceInfo request = getRequest(rowIndex);
				String res = request == null ? null : request.name;
				// A name of "0" shows as the text "null".
				if (res != null && res.equals("0"))
					return "null";
				else
					return res==null?"":res;
			}
		}
		else if (columnIndex==6)
		{
			return ByteFileUtil.formatNumber((long) rows.get(rowIndex).sampleCount);
		}
		else if (columnIndex==7)
		{
			TranRecord row = rows.get(rowIndex);
			// errorCount 1, 2 or 3 shows "0". Otherwise minTime minus totalTime is shown, prefixed
			// with "+ " when failCount is positive; for example minTime 1500, totalTime 1200 and
			// failCount 1 give "+ " followed by 300 formatted, and a gap of 0 or less with
			// failures shows "+ 0.001".
			if (row.errorCount == 2 || row.errorCount == 3 || row.errorCount == 1)
				return "0";		
			else if (row.failCount > 0)
			{
				long t = row.minTime - row.totalTime;
				if (t <= 0)
					return "+ 0.001";
				else
					return "+ " + ByteFileUtil.formatNumber(t);
			}
			else
				return ByteFileUtil.formatNumber(row.minTime - row.totalTime);
		}
		else if (columnIndex==8)
		{
			TranRecord row = rows.get(rowIndex);
			// errorCount 10 or 3 shows 0; otherwise the value is the gap from minTime to maxTime.
			if (row.errorCount == 10 || row.errorCount == 3)
				return 0;
			else
			{
				long t = row.maxTime - row.minTime;
				// A zero or negative gap shows a formatted 1 when level is 0, otherwise a plain 0.
				if (t <= 0) 
				{
					if (row.level == 0)
						return ByteFileUtil.formatNumber(1L);
					else
						return 0;
				}
				else
					return ByteFileUtil.formatNumber(t);
			}
		}
		else if (columnIndex==9)
		{
			TranRecord row = rows.get(rowIndex);
			// A negative gap is clamped to 0, so sumTime 800 and maxTime 900 show 0.
			long t = row.sumTime - row.maxTime;
			if (t < 0)
				return 0;
			else
				return ByteFileUtil.formatNumber(t);
		}
		else if (columnIndex==10)
		{
			TranRecord row = rows.get(rowIndex);
			ResourceInfo request = getRequest(rowIndex);
			if (request.depth > 0)
			{
				// Example: row sumTime = 500, totalTime = 100, request depth = 150 gives 250. Results of 0 or
				// less, and requests with depth of 0 or less, show 0.
				long t = row.sumTime - row.totalTime - request.depth;
				if ( t > 0)
					return ByteFileUtil.formatNumber(t);
			}
			return 0;
		}
		else if (columnIndex==11)
		{
			ResourceInfo request = getRequest(rowIndex);
			// Depth is shown formatted, except for websocket sends, which show blank.
			if (getRequest(rowIndex).depth == 100000000)// websocket send
				return "";
			return ByteFileUtil.formatNumber((long) request.depth);
		}
		else if (columnIndex==12)
		{
			// Websocket sends put the received-label text in front of the row's type.
			if (getRequest(rowIndex).depth == 100000000)// websocket send
				return Resources.bundle.getString("websocketRec")+rows.get(rowIndex).type;
			else 
				return rows.get(rowIndex).type;
		}
		else if (columnIndex==13)
		{
			return getRequest(rowIndex).port;
		}

		// Any column outside 0 to 13 returns -1.
		return -1;
	}
	/**
	 * Fires a one-row event for index; the row must already be in rows so the table can read it.
	 */
	public void rowInserted(int index)
	{
		fireTableRowsInserted(index, index);
	}
	public void rowDeleted(int index)
	{
		fireTableRowsDeleted(index, index);
	}
	public void rowUpdated(int index)
	{
		fireTableRowsUpdated(index, index);
	}
}
