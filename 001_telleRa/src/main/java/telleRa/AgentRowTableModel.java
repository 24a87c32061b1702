package telleRa;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// a customized model for result table      

public class AgentRowTableModel extends AbstractTableModel {
	public static final long serialVersionUID = -2487040781006112455L;
	public String columnNames[] = {Resources.bundle.getString("name"),	// 0
		Resources.bundle.getString("ipAddress"), // 1
		Resources.bundle.getString("port"),		// 2
		Resources.bundle.getString("state")};	// 3
	public ArrayList<AgentLink> items; // all data are maintained in the model.
	public static int minRowCount = 10;

	protected AgentRowTableModel(ArrayList<AgentLink> items) {
		this.items = items;
	}
	
	public Class<String> getColumnClass(int column) {
		return String.class;        	
	}
	
	public int getColumnCount() {
		return(columnNames.length);
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		int len = items.size(); 
		// Short lists are padded to minRowCount rows, so the table always shows at least that many
		// lines even when items is empty.
		if (len < minRowCount) return(minRowCount);
		return(len);
	}

	public boolean isCellEditable(int row, int column) {
		return(false);
	}
	
	public String getValueAt(int row, int column) {
		// Padding rows past the end of items have no record and return null, which leaves those
		// cells blank.
		if (items.size() <= row) return null;		
		return items.get(row).getValue(column);
	}
}
