package telleRa;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over the static list RunThresholdStore.thresholds, with localized column titles.
 */
public class ThresholdListTableModel extends AbstractTableModel {
    public static final long serialVersionUID = -2487040781006112455L;
    public String[] columnNames;

    public ThresholdListTableModel() {
        String[] columns = new String[4];
        columns[0] = Resources.bundle.getString("name");
        columns[1] = Resources.bundle.getString("min");
        columns[2] = Resources.bundle.getString("max");
        columns[3] = Resources.bundle.getString("action");
        this.columnNames = columns;
    }

    public Class<String> getColumnClass(int column) {
        return String.class;
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    public int getRowCount() {
        // Rows come from a static list. Callers must call rowInserted or rowDeleted after changing
        // it.
        return RunThresholdStore.thresholds.size();
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public String getValueAt(int row, int column) {
        ResourceNode child = RunThresholdStore.thresholds.get(row);
        if (column == 0) {
            // For id from 12 to 15, the name is prefixed with info.name, and null counts as empty.
            return child.id >= 12 && child.id <= 15 ? (child.info.name == null ? "" : child.info.name) + (String) child.getUserObject() : (String) child.getUserObject();
        } else if (column == 1) {
            return String.valueOf(child.info.first);
        } else if (column == 2) {
            return String.valueOf(child.info.second);
        } else {
            // 0 shows "log", 1 shows "pause", and any other value shows "stop".
            return child.info.third == 0 ? "log" : (child.info.third == 1 ? "pause" : "stop");
        }
    }

    public void rowInserted(int index) {
        this.fireTableRowsInserted(index, index);
    }

    public void rowDeleted(int index) {
        this.fireTableRowsDeleted(index, index);
    }
}
