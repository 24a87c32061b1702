/*
 * A read-only table model that turns each TranTaskStats in rows into one line of 17 columns,
 * computing display values such as success percentage, failure count and averages on each
 * getValueAt call. Headers come from the resource bundle, and the row methods at the end let
 * callers notify the table after they change rows themselves.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class StatisticsTableModel extends AbstractTableModel {

    public static final long serialVersionUID = -2587040781010112453L;

    /**
     * Seventeen headers, so valid column indices run 0 to 16; getValueAt must keep the same order.
     */
    public String[] columnNames = new String[]{"", Resources.bundle.getString("name"),
            Resources.bundle.getString("total"),
            Resources.bundle.getString("success"),
            Resources.bundle.getString("percent") + " %",
            Resources.bundle.getString("failed"),
            Resources.bundle.getString("max") + Resources.bundle.getString("timeDes"),
            Resources.bundle.getString("min") + Resources.bundle.getString("timeDes"),
            Resources.bundle.getString("ave") + " " + Resources.bundle.getString("timeMill"),
            Resources.bundle.getString("record"),
            "50% " + Resources.bundle.getString("user"),
            "90% " + Resources.bundle.getString("user"),
            "95% " + Resources.bundle.getString("user"),
            "99% " + Resources.bundle.getString("user"),
            Resources.bundle.getString("totalRequest"),
            Resources.bundle.getString("ave"),
            Resources.bundle.getString("record")};
    public ArrayList<TranTaskStats> rows = new ArrayList<TranTaskStats>();


    @Override
    public Class getColumnClass(int column) {
        // Reports String for every column, whatever type getValueAt returns for it.
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    /**
     * 不允许编辑单元格
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A 1-based row number, so row 0 shows 1.
        if (column == 0)
            return row + 1;
        if (column == 1)
        {
            String s = "";
            // The bracketed suffix is added only when nameToCount has entries, the name is
            // non-null and type is 2 or more; for a name like "task-3" the key "3" is looked up in
            // stringMap and a hit yields " [value]", while a miss, or a '-' that is absent or at
            // index 0, leaves the plain name.
            if (Settings.nameToCount.size() > 0 && rows.get(row).name != null && rows.get(row).type >= 2) {
                // the part after the last '-' is looked up for a display suffix
                int lastIndexOf = rows.get(row).name.lastIndexOf("-");
                if (lastIndexOf > 0) {
                    String s1 = Settings.stringMap.get(rows.get(row).name.substring(lastIndexOf + 1));
                    if (s1 == null) s = "";
                    else s = " [" + s1 + "]";
                }
            }
            return rows.get(row).name + s;
        }
        if (column == 2)
            return rows.get(row).totalN;
        if (column == 3)
            return rows.get(row).successN;

        if (column == 4)
            return ByteFileUtil.percentFormat.format(rows.get(row).successN * 100.0 / rows.get(row).totalN);

        if (column == 5)
            return rows.get(row).totalN - rows.get(row).successN;

        if (column == 6)
            return ByteFileUtil.formatNumber((long) rows.get(row).maxTime);

        if (column == 7) {
            // While minTime still holds Integer.MAX_VALUE, 0 is shown instead of that large value.
            if (rows.get(row).minTime == Integer.MAX_VALUE)
                return 0;
            return ByteFileUtil.formatNumber((long) rows.get(row).minTime);
        }

        // A positive tag is shown directly. Otherwise totalTime is divided by successN, with the divisor
        // raised to 1 when it is 0, for example 900 / 3 gives 300.0.
        if (column == 8)
            return rows.get(row).tag > 0 ? ByteFileUtil.formatNumber((long) rows.get(row).tag)
                    : ByteFileUtil.formatNumber(rows.get(row).totalTime * 1.0 / (rows.get(row).successN == 0L ? 1L : rows.get(row).successN));

        if (column == 9)
            return ByteFileUtil.formatNumber((long) rows.get(row).trtTemp);

        // Values above 2147483 are displayed as 0. Columns 10 to 13 read elements 0 to 3 of percent.
        if (column == 10)
            return ByteFileUtil.formatNumber(rows.get(row).percent[0] > 2147483 ? 0L : rows.get(row).percent[0]);

        if (column == 11)
            return ByteFileUtil.formatNumber(rows.get(row).percent[1] > 2147483 ? 0L : rows.get(row).percent[1]);

        if (column == 12)
            return ByteFileUtil.formatNumber(rows.get(row).percent[2] > 2147483 ? 0L : rows.get(row).percent[2]);
        if (column == 13)
            return ByteFileUtil.formatNumber(rows.get(row).percent[3] > 2147483 ? 0L : rows.get(row).percent[3]);

        if (column == 14)
            return rows.get(row).totalR;

        if (column == 15) {
            // Returns 0 for rows with no total, avoiding a division by zero.
            if (rows.get(row).totalN == 0L)
                return 0;
            return rows.get(row).totalR / rows.get(row).totalN;
        }

        if (column == 16)
            return rows.get(row).scripter;

        // Any column outside 0 to 16 yields -1.
        return -1;
    }


    /**
     * Each of these fires a one-row event for the given index; rows must already be changed so the
     * table's row count matches when it reacts.
     */
    public void rowInserted(int rowIndex) {
        fireTableRowsInserted(rowIndex, rowIndex);
    }

    public void rowDeleted(int rowIndex) {
        fireTableRowsDeleted(rowIndex, rowIndex);
    }

    public void rowUpdated(int rowIndex) {
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
