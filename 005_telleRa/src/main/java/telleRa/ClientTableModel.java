/*
 * Adapts a list of RemoteRunner clients to a read-only Swing table with four columns: row number,
 * agent name, host and state text, with headers taken from Resources.bundle. The list is kept by
 * reference, and this class fires no change events itself.
 */
package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ClientTableModel extends AbstractTableModel {	

	public static final long serialVersionUID = -2487040781006112455L;

	public String[] columnNames = {
			"",
			Resources.bundle.getString("name"),
			Resources.bundle.getString("ipAddress"),
			Resources.bundle.getString("state")
			};
	public ArrayList<RemoteRunner> clients;
		
	protected ClientTableModel(ArrayList<RemoteRunner> al) {		
		clients = al;
	}

	/**
	 * Every column, including the row number, is declared as String.
	 */
	public Class<String> getColumnClass(int column) {
			return String.class;
	}

	public int getColumnCount() {
		return columnNames.length;		
	}

	public String getColumnName(int column) {
		return columnNames[column];		
	}

	public int getRowCount() {
		// Row count follows the shared list's current size, so rows added elsewhere appear only
		// once the table is told to refresh.
		return clients.size();		
	}


	public boolean isCellEditable(int rowIndex, int columnIndex) {		
		return false;
	}

	public String getValueAt(int rowIndex, int columnIndex) {

		// Row numbers are 1-based. Any column index beyond 2 shows getStateText().
		if (columnIndex == 0) return String.valueOf(rowIndex + 1);
		else if (columnIndex == 1) return clients.get(rowIndex).agent.agentName;
		else if (columnIndex == 2) return clients.get(rowIndex).agent.host;
		else return clients.get(rowIndex).getStateText(); 			
			
	}

}
