package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SelectionTableModel extends AbstractTableModel {

    public static final long serialVersionUID = -2487040781006112455L;

    public String[] columnNames = {" ", Resources._$10.getString("des"), Resources._$10.getString("dir")};

    public static ArrayList<ReportModel> rows = null;

	CrossResultDialog owner = null;

	public SelectionTableModel(CrossResultDialog parent) {
		super();
		owner = parent;
	}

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
            return item._$5;
        }
        if (column == 1) {
            return item._$3;
        }
        return item._$4;
    }

    @Override
    public void setValueAt(Object obj, int row, int column) {
        ReportModel item = rows.get(row);
        if (column == 0) {
            item._$5 = !item._$5;
        } else {
            item._$3 = (String) obj;
        }

		owner._$8 = true;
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
