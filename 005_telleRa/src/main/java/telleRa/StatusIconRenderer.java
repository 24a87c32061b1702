package telleRa;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusIconRenderer extends DefaultTableCellRenderer {
	public StatusIconRenderer() {
		super();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The same renderer draws every cell, so the previous cell's icon is cleared first.
		setIcon(null);
		setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Icons are drawn only when treeMode is set, and only in column 1, whose value is used as a
		// String lookup key.
		if(!TaskTableModel.treeMode||value==null) return this;
		if (column == 1) {
			TaskNode info = ControllerGlobals.taskNodes.get((String) value);
			if(info!=null){
				if(info.agent.getField(4).equals("1")) this.setIcon(Resources.connectIcon); 
				else this.setIcon(Resources.disconnectIcon);
			}
		}
		return this;
	}
}
