package telleRa;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TooltipCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {

		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, vColIndex);

		// Every cell in a row shows that row's displayName as its tooltip. rowIndex is used directly as
		// the list index, and a null list gives an empty tooltip.
		label.setToolTipText(SelectionTableModel.rows == null ? "" : SelectionTableModel.rows.get(rowIndex).displayName);

		return label;
	}
}
