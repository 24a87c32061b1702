package telleRa;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusIconCellRenderer extends DefaultTableCellRenderer {

	public StatusIconCellRenderer() {
	}

	/**
	 * The renderer is reused for every cell, so icon and border are cleared first. Only column 3
	 * gets an icon, and its value must be a String. The text is always blanked.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setIcon(null);
		setBorder(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value != null && column == 3) {
			if (((String) value).equals("1")) {
				setIcon(Resources.connectIcon);
			} else {
				setIcon(Resources.disconnectIcon);
			}
		}

		setText("");
		return this;
	}
}
