/*
 * Swing table model over the static rows list of ReportModel items, showing a checkbox for
 * enabled, an editable title and a read-only display name. Edits change the ReportModel objects in
 * place and set the owning dialog's modified flag.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SelectionTableModel extends AbstractTableModel {

    public static final long serialVersionUID = -2487040781006112455L;

    public String[] columnNames = {" ", Resources.bundle.getString("des"), Resources.bundle.getString("dir")};

    /**
     * Static, so it is shared by every instance; null counts as zero rows.
     */
    public static ArrayList<ReportModel> rows = null;

	CrossResultDialog owner = null;

	public SelectionTableModel(CrossResultDialog parent) {
		super();
		owner = parent;
	}

    /**
     * Returning Boolean for column 0 makes the table draw and edit that column as a checkbox.
     */
    public Class<?> getColumnClass(int column) {
        if (column == 0)
            return Boolean.class;
        return String.class;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column != 2);
    }

    public Object getValueAt(int row, int column) {
        if (rows == null)
            return null;
        ReportModel item = rows.get(row);
        if (column == 0) {
            return item.enabled;
        }
        if (column == 1) {
            return item.title;
        }
        return item.displayName;
    }

    @Override
    public void setValueAt(Object obj, int row, int column) {
        ReportModel item = rows.get(row);
        if (column == 0) {
            // Toggles the stored flag instead of reading obj, so each edit flips the value once.
            item.enabled = !item.enabled;
        } else {
            item.title = (String) obj;
        }

		owner.modified = true;
        fireTableCellUpdated(row, column);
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
