package telleRa;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only model. Column order in columnNames, getColumnClass and getValueAt must change
 * together.
 */
public class LogResultTableModel extends AbstractTableModel
{
    public static final long serialVersionUID = -2587040781010112453L;
    public String[] columnNames = {
            Resources.bundle.getString("index"),
            Resources.bundle.getString("runTimeRange"),
            Resources.bundle.getString("user") + " " + Resources.bundle.getString("index"),
            Resources.bundle.getString("origin"),
            Resources.bundle.getString("isSuccess"),
            Resources.bundle.getString("failReason"),
            Resources.bundle.getString("scripterRunTime") + " " + Resources.bundle.getString("timeMill"),
            Resources.bundle.getString("diffValue"),
            Resources.bundle.getString("totalRequest"),
            "socket " + Resources.bundle.getString("port") };

    public ArrayList<TaskLogInfo> rows = new ArrayList<TaskLogInfo>();
    /**
     * This is compared against row field code in column 7. A value of 0 or less turns the diff off.
     */
    int baseline = 0; //diff
    JTable table;

    public LogResultTableModel(int mValue, JTable table_) {
        super();
        baseline = mValue;
        table = table_;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 1 || columnIndex == 3 ||
                columnIndex == 4 || columnIndex == 5 ||
                columnIndex == 6 || columnIndex == 9) {
            return String.class;
        } else if (columnIndex == 2) {
            return Long.class;
        }
        return Integer.class;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Object getValueAt(int row, int col) {
        // An index past the list end returns null instead of throwing.
        if (row >= getRowCount()) {
            return null;
        }
        TaskLogInfo task = null;
        if (col == 0) {

            return rows.get(row).phase;

        } else if (col == 1) {
            return ByteFileUtil.formatSeconds(rows.get(row).step);
        } else if (col == 2) {
            return rows.get(row).timestamp;
        } else if (col == 3) {
            String name = MonitorState.codeToName.get(rows.get(row).total);
            if (rows.get(row).suffix >= 0) {
                if (MonitorState.names != null &&
                        MonitorState.names.containsKey(rows.get(row).suffix))
                {
                    name += " / " + MonitorState.names.get(rows.get(row).suffix);
                    // Headers are relabelled only while rendering row 0 and only when its suffix key
                    // is known to the merge map.
                    if (row == 0) {
                        updateHeaders();
                    }
                }
            }
            return name;
        } else if (col == 4) {
            return rows.get(row).count == 0 ? Resources.bundle.getString("successDes")
                    : Resources.bundle.getString("isFail");
        } else if (col == 5) {
            task = rows.get(row);
            // This column is empty whenever column 4 shows success.
            return task.count == 0 ? "" :
                    failText(task.errors, task.text);
        } else if (col == 6) {
            return ByteFileUtil.formatNumber((long) rows.get(row).code);
        } else if (col == 7) {
            task = rows.get(row);
            // Only time above the baseline is shown. For example, 1500 against a baseline of 1200
            // shows 300, an Integer as the column class says, and anything at or below the baseline shows 0.
            if (baseline <= 0 || MonitorState.overTimeout == 100000000) {
                return 0;
            }
            int temp = task.code - baseline;
            if (temp > 0) {
                return temp;
            }
            return 0;
        } else if (col == 8) {
            return rows.get(row).flag;
        } else if (col == 9) {

            // A port of 0 or less shows as blank.
            return rows.get(row).rounds > 0 ? String.valueOf(rows.get(row).rounds) : "";
        }
        return 0;
    }

    public void rowInserted(int row) {
        super.fireTableRowsInserted(row, row);
    }

    public void rowDeleted(int row) {
        super.fireTableRowsDeleted(row, row);
    }

    public void rowUpdated(int row) {
        super.fireTableRowsUpdated(row, row);
    }

    /**
     * Relabels the headers when merged results are shown.
     */
    public void updateHeaders() {
        table.getColumnModel().getColumn(3).setHeaderValue(Resources.bundle.getString("origin") + " / " + Resources.bundle.getString("mergeSelect"));
        table.getColumnModel().getColumn(columnNames.length - 1).setHeaderValue(Resources.bundle.getString("mergeLoop"));
        table.getTableHeader().repaint();
    }

    /**
     * failText:String
     * @param state int
     * @param message String shown for states without a fixed text
     * @return String
     */
    public static String failText(int state, String message) {
        // States 2 to 9 map to fixed texts. Any other state, including 0 and 1, returns the
        // message, and a null message becomes "".
        if (state == 2) {
            return Resources.bundle.getString("overTime");
        } else if (state == 3) {
            return Resources.bundle.getString("tcpFail");
        } else if (state == 4) {
            return Resources.bundle.getString("assetFail");
        } else if (state == 8) {
            return Resources.bundle.getString("sslFail");
        } else if (state == 6) {
            return Resources.bundle.getString("serverClose");
        } else if (state == 9) {
            return "callJava";
        } else if (state == 7) {
            return "DNS";
        } else if (state == 5) {
            return Resources.bundle.getString("other");
        } else {
            return message == null ? "" : message;
        }
    }
}
