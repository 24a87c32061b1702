package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Client certificates of the SSL settings: a key file and its password per row, both editable.
 * The list is static, shared by every model and saved with the plan.
 */
public class CertTableModel extends AbstractTableModel {

	public static final long serialVersionUID = -2487040781006112456L;

	public String columnNames[] = { Resources.bundle.getString("filename"), Resources.bundle.getString("password") };

	/** Null is shown as an empty table. */
	public static ArrayList<StringPair> certs = new ArrayList<StringPair>();

	SslDialog owner;

	public CertTableModel(SslDialog owner) {
		super();
		this.owner = owner;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return certs == null ? 0 : certs.size();
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		StringPair cert = certs.get(rowIndex);
		return columnIndex == 0 ? cert.key : cert.value;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		StringPair cert = certs.get(rowIndex);
		if (columnIndex == 0)
			cert.key = (String) value;
		else
			cert.value = (String) value;
		// Every edit marks the dialog as having unsaved changes.
		owner.modified = true;
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
