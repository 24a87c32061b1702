/*
 * Read-only Swing table model over the shared static LogRow.instances list, which supplies the row
 * count and every cell's text as a String. Code that changes the list must call rowInserted,
 * rowDeleted or rowUpdated with the row index so that attached tables refresh.
 */
package telleRa;

import javax.swing.table.AbstractTableModel;

public class LogTableModel extends AbstractTableModel {

    public static final long serialVersionUID = -2487040707111112455L;

    /**
     * Headers are looked up in the resource bundle once, when the class loads; the last column has
     * an empty header.
     */
    static public String[] columnNames = {
            Resources.bundle.getString("timeStamp"),
            Resources.bundle.getString("origin"),
            Resources.bundle.getString("level"),
            Resources.bundle.getString("user"),
            Resources.bundle.getString("des"), ""};

    public Class<String> getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return LogRow.instances.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public String getValueAt(int rowIndex, int columnIndex) {
        return LogRow.instances.get(rowIndex).getText(columnIndex);
    }

    public void rowInserted(int row) {
        fireTableRowsInserted(row, row);
    }

    public void rowDeleted(int row) {
        fireTableRowsDeleted(row, row);
    }

    public void rowUpdated(int row) {
        fireTableRowsUpdated(row, row);
    }
}
